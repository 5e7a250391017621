package com.elrolor.hdbaselibrary.common.callback;

/**
 * What the screen in front is told by the library.
 */
public interface ShouldProcessListener {
    void networkAvailable();

    void networkLost();

    void unlogin(int statusCode);
}
