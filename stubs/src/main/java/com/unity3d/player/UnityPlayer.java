// Stand-in for Unity's com.unity3d.player.UnityPlayer: the current Activity and messages sent to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** The game's Activity; Unity sets it, a test sets it. */
    public static Activity currentActivity;

    /** Every message sent, in order, as {gameObject, method, message}; for tests to read. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    /** Prints the message and keeps it in {@link #messages}. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}
