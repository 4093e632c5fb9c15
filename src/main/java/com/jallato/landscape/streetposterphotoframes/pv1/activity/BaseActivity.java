package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's AppCompat screens.
 */
public class BaseActivity extends AppCompatActivity {
}
