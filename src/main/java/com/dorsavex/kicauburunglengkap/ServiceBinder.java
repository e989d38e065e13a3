/*
 * Holds one service object in a Binder, so a client bound in the same process can call the
 * service's methods directly.
 */
package com.dorsavex.kicauburunglengkap;

import android.os.Binder;

/**
 * The binder a local service returns from onBind. A bound client gets the service itself from it.
 */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
