// Stand-in for the Airbridge SDK: the current user that events are tracked for.
package co.ab180.airbridge;

import java.util.Map;
import java.util.TreeMap;

public class AirbridgeUser {
    private String id;
    private String email;
    private final Map<String, String> alias = new TreeMap<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAlias(String key, String value) {
        alias.put(key, value);
    }

    @Override
    public String toString() {
        return "{id=" + id + ", email=" + email + ", alias=" + alias + "}";
    }
}
