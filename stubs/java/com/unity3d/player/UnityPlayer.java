// Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer): holds the game's
// activity and delivers UnitySendMessage calls by printing and recording them, as the game would receive them.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** The activity that runs the game, set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Every message sent to the game, oldest first, as "gameObject.method:message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        messages.add(gameObject + "." + method + ":" + message);
    }
}
