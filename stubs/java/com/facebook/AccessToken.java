// Stand-in for the Facebook SDK (com.facebook.AccessToken): a signed-in Facebook account and the
// app's current session.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccessToken {
    private static AccessToken current;

    final String token;
    final String userId;
    final String name;
    final String email;
    final List<String> permissions;

    public AccessToken(String token, String userId, String name, String email, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = new ArrayList<>(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * Any set token counts as active in this stub, while the Facebook SDK also requires it to be
     * unexpired.
     */
    public static synchronized boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", permissions=" + permissions + "}";
    }
}
