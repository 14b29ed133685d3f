package com.solneria.toquesparawhatsapp;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service returns from onBind: it hands the bound client the service itself.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
