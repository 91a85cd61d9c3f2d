package com.base;

import com.squareup.otto.Bus;

/**
 * The app's one event bus; events are posted and delivered on the main thread.
 */
public class AppBus {
    private static final Bus bus = new Bus();

    public static Bus getInstance() {
        return bus;
    }
}
