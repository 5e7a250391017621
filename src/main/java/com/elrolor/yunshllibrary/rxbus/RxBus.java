/*
 * Event bus shared by the whole app. send pushes an object into one subject, and toObservable
 * gives each listener only the events of its type.
 */
package com.elrolor.yunshllibrary.rxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus on RxJava: send(event) reaches every subscriber of toObservable(type).
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    /**
     * Wrapping in SerializedSubject lets several threads call send at once. PublishSubject
     * delivers only events sent after a listener subscribes.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return instance;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        // ofType also passes events whose class is a subclass of type.
        return bus.ofType(type);
    }
}
