/*
 * Routes the home screen's six buttons. Four of them go through a storage-permission request, then
 * record the chosen EditMode, start image loading and open the picture picker. The album and apps
 * hub buttons open their screens straight away. The chosen mode is kept in a public static field.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.PermissionHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.R;

/**
 * Home screen after the start screen; holds the tool the user chose.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public enum EditMode {
        PHOTO_EDIT, BLUR_3D, BLUR_SHAPE, PENCIL_SKETCH
    }

    /**
     * Starts as PHOTO_EDIT and is changed only inside the permission callback, just before the
     * picker opens.
     */
    public static EditMode editMode = EditMode.PHOTO_EDIT;

    private void openPicker(EditMode mode) {
        PermissionHelper.requestPermissionsWithRationale(this, findViewById(R.id.main_layout),
                getString(R.string.permission_read_external_storage_rationale), () -> {
                    // The mode is stored before the picker starts, so anything that reads editMode
                    // from then on sees this choice.
                    editMode = mode;
                    AppController.getInstance().loadImages();
                    startActivity(new Intent(this, PicsSelectActivity.class));
                });
    }

    @Override
    public void onClick(View view) {
        // A switch on R.id values needs them to be compile-time constants, which holds in an app
        // module but not in a library module.
        switch (view.getId()) {
            case R.id.btnPhotoEditor:
                openPicker(EditMode.PHOTO_EDIT);
                break;
            case R.id.btnBlur3d:
                openPicker(EditMode.BLUR_3D);
                break;
            case R.id.btnShape:
                openPicker(EditMode.BLUR_SHAPE);
                break;
            case R.id.btnPencilSketch:
                openPicker(EditMode.PENCIL_SKETCH);
                break;
            case R.id.btnAlbum:
                startActivity(new Intent(this, ViewAlbumActivity.class));
                break;
            case R.id.btnAppsHub:
                startActivity(new Intent(this, AppsHubActivity.class));
                break;
            // Any other view that has this listener set does nothing.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnPhotoEditor).setOnClickListener(this);
        findViewById(R.id.btnBlur3d).setOnClickListener(this);
        findViewById(R.id.btnShape).setOnClickListener(this);
        findViewById(R.id.btnPencilSketch).setOnClickListener(this);
        findViewById(R.id.btnAlbum).setOnClickListener(this);
        findViewById(R.id.btnAppsHub).setOnClickListener(this);
    }
}
