package com.elrolor.hdbaselibrary.common.callback;

import java.io.IOException;

/**
 * A request that failed before a usable answer came back, with a code and a message to show.
 */
public class NetworkException extends IOException {
    private final int code;

    public NetworkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
