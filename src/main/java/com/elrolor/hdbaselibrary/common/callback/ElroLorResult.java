package com.elrolor.hdbaselibrary.common.callback;

/**
 * The envelope every API answer comes in.
 */
public class ElroLorResult<T> {
    public boolean success;
    public String message;
    public T data;

    public boolean isSuccess() {
        return success;
    }
}
