/*
 * A single shared listener with no members of its own; the private constructor leaves INSTANCE as
 * the only instance.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import com.jallato.landscape.streetposterphotoframes.pv1.callback.MultiTouchListener;

public final class NoopListener implements MultiTouchListener.OnMultiTouchListener {
    public static final NoopListener INSTANCE = new NoopListener();

    private NoopListener() {
    }
}
