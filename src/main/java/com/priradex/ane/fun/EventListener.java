package com.priradex.ane.fun;

/**
 * Implemented by the game; hears how a movie ended: "complete", "skip" or "error".
 */
public interface EventListener {
    /**
     * Called on the UI thread, after the player's view is removed.
     */
    void onEvent(String event);
}
