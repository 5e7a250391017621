package com.elrolor.hdbaselibrary.common.callback;

import rx.functions.Action1;

/**
 * The error handler of an API call: a NetworkException goes to onFailed with its code and
 * message, anything else to onException.
 */
public class ElroLorAction implements Action1<Throwable> {
    private final YRequestCallback<?> callback;

    public ElroLorAction(YRequestCallback<?> callback) {
        this.callback = callback;
    }

    @Override
    public void call(Throwable throwable) {
        if (callback == null) {
            return;
        }
        if (throwable instanceof NetworkException) {
            callback.onFailed(((NetworkException) throwable).getCode(), throwable.getMessage());
        } else {
            callback.onException(throwable);
        }
    }
}
