package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import com.jallato.landscape.streetposterphotoframes.pv1.callback.Callbacks;

/**
 * Callback implementation with no members of its own; use the shared INSTANCE.
 */
public final class NoopListener implements Callbacks.Callback2 {
    public static final NoopListener INSTANCE = new NoopListener();

    private NoopListener() {
    }
}
