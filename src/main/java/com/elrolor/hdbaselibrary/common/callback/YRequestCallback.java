package com.elrolor.hdbaselibrary.common.callback;

/**
 * The answer to a service call: its data, a failure the server or the app reports, or an
 * exception.
 */
public interface YRequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, String msg);

    void onException(Throwable ex);
}
