/*
 * Abstract base whose constructor accepts an Activity but stores nothing.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;

public abstract class BaseFilter {
	BaseFilter(Activity context) {
	}
}
