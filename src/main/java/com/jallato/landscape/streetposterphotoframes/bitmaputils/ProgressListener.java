/*
 * Declares two no-argument callbacks, onStart and onFinish, for implementers.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

public interface ProgressListener {

	public void onStart();

	public void onFinish();
}
