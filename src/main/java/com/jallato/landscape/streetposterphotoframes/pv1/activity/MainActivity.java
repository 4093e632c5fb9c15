package com.jallato.landscape.streetposterphotoframes.pv1.activity;

/**
 * Home screen after the start screen; holds the tool the user chose.
 */
public class MainActivity extends BaseActivity {

    public enum EditMode {
        PHOTO_EDIT, BLUR_3D, BLUR_SHAPE, PENCIL_SKETCH
    }

    public static EditMode editMode = EditMode.PHOTO_EDIT;
}
