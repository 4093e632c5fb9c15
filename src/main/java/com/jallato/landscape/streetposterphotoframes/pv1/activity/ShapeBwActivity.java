/*
 * Lets the user lay a shape over the image held in BitmapUtils.tempBitmap, with a grayscale paint,
 * and save the result as a JPEG. onCreate builds the views, the grayscale Paint and one selection
 * listener that both the horizontal list and the server-fetched grid fragment use. A selection
 * decodes an object image and a mask image, and after a 500 ms delay placeShapeOverlay sizes,
 * positions and fills the LayeredImageView. Saving captures that view and hands it to BitmapUtils;
 * onScanFinished then shows an interstitial before opening the image viewer. The flags
 * loadingShapes and savingInProgress stop repeat fetches and saves while one is pending.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.ShapeAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.album.ShapeGridFragment;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.MediaScanNotifier;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.PermissionHelper;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.ShapeSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.ApiInterface;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BwShapeDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.views.LayeredImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import widget.recycler.list.decoration.SpacingItemDecoration;

public class ShapeBwActivity extends AppCompatActivity implements View.OnClickListener, MediaScanNotifier.OnScanFinishedListener {
    private RecyclerView shapeRecycler;
    private RelativeLayout noImageLayout, motionLayout, snackBarLayout;
    private LayeredImageView motionView;
    private ShapeGridFragment shapeFragment;
    /**
     * alphaBitmap keeps only the alpha channel of the selected mask and shapeBitmap the object
     * image; each successful selection replaces both before they reach motionView.
     */
    private Bitmap alphaBitmap, shapeBitmap;
    private String savedImagePath;
    /**
     * Always this activity, assigned in onCreate so that lambdas, listeners and dialogs can reach
     * it.
     */
    private ShapeBwActivity context;
    private ProgressBar progressBar;
    private ShapeSelectionListener shapeClickListener;
    private int screenWidth, screenHeight;
    private Paint grayPaint;
    private LinearLayout bottomView;
    /**
     * Set when a "more shapes" tap starts a fetch and cleared when the fetch fails, returns no
     * shapes, or the grid fragment is removed, so only one request or grid is active at a time.
     */
    private boolean loadingShapes;
    /**
     * Set when a save starts; cleared if capture returns null or throws, and otherwise 2 s after
     * the viewer is opened.
     */
    private boolean savingInProgress;

    /**
     * Reached by tapping the no-image panel. Once permission is granted it switches MainActivity
     * to photo-edit mode, has AppController load images, then opens the picker with NEW_TASK |
     * CLEAR_TOP and finishes this screen; any exception in that step is swallowed.
     */
    private void requestStoragePermission() {
        PermissionHelper.requestPermissionsWithRationale(context, snackBarLayout,
                getString(R.string.permission_read_external_storage_rationale), () -> {
                    try {
                        MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
                        AppController.getInstance().loadImages();
                        startActivity(new Intent(context, PicsSelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } catch (Exception e) {
                    }
                });
    }

    /**
     * When online, the grid fragment is shown after the interstitial is dismissed or reports an
     * error; when offline, it is shown at once. The other ad callbacks do nothing.
     */
    private void showAdThenEditor() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showEditorFragment();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    showEditorFragment();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } else {
            showEditorFragment();
        }
    }

    /**
     * Same ad gate as showAdThenEditor, but it leads to the image viewer; it runs after a save has
     * been scanned.
     */
    private void showAdThenImageViewer() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openImageViewer();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    openImageViewer();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } else {
            openImageViewer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shape);
        // Full screen, so the screen height read below is the full display height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // screenWidth is the width the base image is scaled to, and screenHeight is used to centre
        // it vertically in placeShapeOverlay.
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // Set up on every create, a recreated screen included.
        {
            context = ShapeBwActivity.this;
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            ImageButton saveButton = findViewById(R.id.imgSave);
            saveButton.setOnClickListener(this);
            TextView txtConnection = findViewById(R.id.txtConnection);
            txtConnection.setText(getResources().getText(R.string.enable_connection));
            txtConnection.setVisibility(View.GONE);
            noImageLayout = findViewById(R.id.relNoImage);
            noImageLayout.setVisibility(View.GONE);
            noImageLayout.setOnClickListener(this);
            snackBarLayout = findViewById(R.id.relSnackBar);
            bottomView = findViewById(R.id.bottomView);
            motionLayout = findViewById(R.id.viewMotion);
            // Created in code rather than inflated; it joins motionLayout only when
            // placeShapeOverlay adds it.
            motionView = new LayeredImageView(this);
            grayPaint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // A saturation of 0 makes the matrix a grayscale filter; this paint is passed to
            // motionView with the layers.
            colorMatrix.setSaturation(0);
            grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            LinearLayoutManager horizontalManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            shapeRecycler = findViewById(R.id.recyclerViewShape);
            shapeRecycler.setLayoutManager(horizontalManager);
            // If the decoration cannot be built the list simply has no 5-unit spacing; the failure
            // is ignored.
            try {
                SpacingItemDecoration decoration = new SpacingItemDecoration();
                decoration.setSpacing(5);
                shapeRecycler.addItemDecoration(decoration);
            } catch (Exception e) {
            }
            // Shared by ShapeAdapter and ShapeGridFragment. isListClick tells a list tap from a
            // grid tap, and selectedPos is the tapped index. Both images are decoded synchronously
            // with loadImageSync on the calling thread.
            shapeClickListener = (selectedPos, selectedObj, selectedMask, isListClick) -> {
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                Bitmap objectBitmap = null;
                Bitmap maskBitmap = null;
                try {
                    // OutOfMemoryError is an Error, not an Exception, so it has its own catch;
                    // either failure leaves the bitmap null.
                    maskBitmap = ImageLoader.getInstance().loadImageSync(selectedMask);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    objectBitmap = ImageLoader.getInstance().loadImageSync(selectedObj);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (objectBitmap != null && maskBitmap != null) {
                    // The view is updated at once with the new alpha and object bitmaps; the full
                    // layer reset comes later through showOverlayDelayed.
                    alphaBitmap = maskBitmap.extractAlpha();
                    shapeBitmap = objectBitmap;
                    motionView.setBitmaps(alphaBitmap, shapeBitmap);
                    motionView.invalidate();
                    motionLayout.invalidate();
                }
                // A pick made from the grid closes it and clears loadingShapes, so "more shapes"
                // can fetch again.
                if (shapeFragment != null && shapeFragment.isVisible()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(shapeFragment);
                    ft.commit();
                    loadingShapes = false;
                }
                // Only when both decoded; placeShapeOverlay needs the mask. Else the spinner is
                // hidden and the previous shape stays.
                if (objectBitmap != null && maskBitmap != null)
                    showOverlayDelayed(objectBitmap, maskBitmap);
                else
                    progressBar.setVisibility(View.GONE);
                // A list tap rebuilds the adapter from the current DAO contents and scrolls back
                // to the tapped index.
                if (isListClick) {
                    setupShapeAdapter(selectedPos);
                }
            };
            findViewById(R.id.moreShapeImageView).setOnClickListener(this);
            findViewById(R.id.moreShapeTextView).setOnClickListener(this);
            findViewById(R.id.moreShapeView).setOnClickListener(this);
            // The adapter is built first at position 0, then the default shape starts loading and
            // shows the spinner.
            setupShapeAdapter(0);
            loadDefaultBitmap();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 leads to the shape grid and 200 to the image viewer, the same targets
        // the ad paths reach; any other code does nothing.
        if (requestCode == 100) {
            showEditorFragment();
        } else if (requestCode == 200) {
            openImageViewer();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible grid and clears loadingShapes; only with no grid showing
        // does it ask for confirmation before finishing.
        if (shapeFragment != null && shapeFragment.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(shapeFragment);
            ft.commit();
            loadingShapes = false;
        } else {
            try {
                ConfirmDialogs.showConfirmDialog(context, "Do You Wants to Quite Current Page Editor?", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        System.gc();
                        finish();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSave:
                saveImage();
                break;
            case R.id.relNoImage:
                requestStoragePermission();
                break;
            case R.id.moreShapeTextView:
            case R.id.moreShapeImageView:
            case R.id.moreShapeView:
                // When offline a toast is shown; when online, a tap while a fetch or grid is
                // already active is ignored.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (!loadingShapes) {
                        loadingShapes = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadShapesFromServer();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Sends the ids of the shapes already stored through BwShapeDao, wrapped by
     * ApiHolder.buildJsonObject under "BWShapes", to an endpoint path built from the package name.
     * enqueue runs the call asynchronously. A parsed response is stored in the static
     * ApiHolder.shapeResponse, which showShapeList then reads.
     */
    private void loadShapesFromServer() {
        Gson gson = new Gson();
        BwShapeDao shapeDao = new BwShapeDao();
        ArrayList<ShapeResponse.ShapeItem> shapeList = shapeDao.loadAll(ShapeBwActivity.this);
        ArrayList<Integer> idsList = new ArrayList<>();
        for (int i = 0; i < shapeList.size(); i++) {
            idsList.add(shapeList.get(i).getId());
        }
        JsonObject object = ApiHolder.buildJsonObject("BWShapes", idsList);
        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call;
        call = apiService.getUrlData("http://api.backend.example/api/public/" + getPackageName() + "/BWShape", object);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body only clears the flag and the spinner, with no dialog; a read or
                    // parse failure also shows the "no data" dialog.
                    if (response.body() != null) {
                        String mResponse = response.body().string();
                        ApiHolder.shapeResponse = gson.fromJson(mResponse, ShapeResponse.class);
                        showShapeList();
                    } else {
                        loadingShapes = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    loadingShapes = false;
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                    ConfirmDialogs.showNoDataDialog(ShapeBwActivity.this, "Shapes ", new ProgressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the flag is cleared before anything that could throw, so a
                // later tap can retry.
                loadingShapes = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(ShapeBwActivity.this, "Shapes ", new ProgressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                    t.printStackTrace();
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Without a base image in BitmapUtils.tempBitmap, only the no-image panel is shown, and
     * tapping it leads to the picker. Otherwise the image is scaled to screen width, and
     * motionLayout is given exactly that size and pinned to the left edge.
     */
    private void placeShapeOverlay(Bitmap objectBitmap, Bitmap maskBitmap) {
        if (BitmapUtils.tempBitmap != null) {
            Bitmap mOriginalBitmap = BitmapUtils.scaleToWidth(BitmapUtils.tempBitmap, screenWidth);
            motionLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = mOriginalBitmap.getWidth();
            int height = mOriginalBitmap.getHeight();
            alphaBitmap = maskBitmap.extractAlpha();
            shapeBitmap = objectBitmap;
            // The scaled base image goes in as both the first and the fourth layer, with grayPaint
            // as the paint.
            motionView.setLayers(mOriginalBitmap, alphaBitmap, shapeBitmap, mOriginalBitmap, grayPaint);
            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(width, height);
            motionLayout.setLayoutParams(rlLayoutParams);
            motionLayout.setX(0);
            // center vertically in the space above the bottom bar
            int topMarginScreen = ((screenHeight - bottomView.getHeight() - height) >> 1);
            if (topMarginScreen < 0) {
                topMarginScreen = ((screenHeight - bottomView.getHeight()) >> 1);
            }
            motionLayout.setY(topMarginScreen);
            try {
                // On later selections motionView already has this parent, and Android's addView
                // then throws; the exception is ignored and the existing view keeps the new
                // layers.
                motionLayout.addView(motionView);
            } catch (Exception e) {
            }
            progressBar.setVisibility(View.GONE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when no image file can be created. The saved JPEG is reported through
     * onScanFinished, since this activity is the scan listener. The temporary directory is deleted
     * on every call that gets a file, even when a save is already running and this call is
     * skipped.
     */
    private void saveImage() {
        File photo = FileUtils.createImageFile(this);
        if (photo != null)
            try {
                if (!savingInProgress) {
                    savingInProgress = true;
                    Bitmap bitmap = motionView.captureBitmap();
                    progressBar.setVisibility(View.VISIBLE);
                    if (bitmap != null)
                        BitmapUtils.saveJpegAndScan(this, photo, bitmap, false, false);
                    else {
                        progressBar.setVisibility(View.GONE);
                        savingInProgress = false;
                    }
                    savedImagePath = photo.getAbsolutePath();
                }
                File dir = new File(Environment.getExternalStorageDirectory().toString() + "/bichooser");
                BitmapUtils.deleteRecursively(dir);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                savingInProgress = false;
                e.printStackTrace();
            }
    }

    @Override
    public void onScanFinished(boolean status, boolean taskRunning) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show();
            showAdThenImageViewer();
        });
    }

    /**
     * The bottom bar is shown first and the overlay is placed 500 ms later, which
     * placeShapeOverlay relies on when it reads the bar's height.
     */
    private void showOverlayDelayed(Bitmap objectBitmap, Bitmap maskBitmap) {
        bottomView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> placeShapeOverlay(objectBitmap, maskBitmap), 500);
    }

    /**
     * Builds a new adapter on each call from the DAO's stored shapes plus the bundled
     * black-and-white icons, frames and masks from AssetLoader, wired to the shared listener.
     */
    private void setupShapeAdapter(int position) {
        BwShapeDao shapeDao = new BwShapeDao();
        ArrayList<ShapeResponse.ShapeItem> shapeList = shapeDao.loadAll(ShapeBwActivity.this);
        ShapeAdapter mAdapter = new ShapeAdapter(this, R.drawable.shape_blur_stroke_visible,
                1, shapeList, AssetLoader.bwIcons, AssetLoader.bwFrames, AssetLoader.bwMasks, shapeClickListener);
        shapeRecycler.setAdapter(mAdapter);
        shapeRecycler.scrollToPosition(position);
    }

    /**
     * shapeFragment is created in showShapeList, before the ad path that calls this method.
     */
    private void showEditorFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.source_fragment, shapeFragment);
        ft.commit();
    }

    /**
     * The first entry of bwFrames is passed as the object bitmap and the first entry of bwMasks as
     * the mask. On decode failure the spinner is hidden and no shape is shown.
     */
    private void loadDefaultBitmap() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            Bitmap maskBitmap;
            try {
                // get(0) on an empty list throws, and the inner catch turns that into null, which
                // hides the spinner.
                maskBitmap = ImageLoader.getInstance().loadImageSync(AssetLoader.bwFrames.get(0));
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                maskBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                maskBitmap = null;
            }
            if (maskBitmap != null) {
                loadSecondaryBitmap(maskBitmap);
            } else
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second half of the default load. The frame decoded earlier is passed as the object bitmap
     * and the first bwMasks entry as the mask, in that order, to showOverlayDelayed.
     */
    private void loadSecondaryBitmap(Bitmap filterBitmap) {
        try {
            Bitmap defaultObjectBitmap;
            try {
                defaultObjectBitmap = ImageLoader.getInstance().loadImageSync(AssetLoader.bwMasks.get(0));
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                defaultObjectBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                defaultObjectBitmap = null;
            }
            if (defaultObjectBitmap != null) {
                showOverlayDelayed(filterBitmap, defaultObjectBitmap);
            } else
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the path recorded by saveImage. savingInProgress stays set for 2 s after the viewer
     * starts, so a quick second save is ignored.
     */
    private void openImageViewer() {
        Intent viewIntent = new Intent(getApplicationContext(), ImageViewActivity.class);
        viewIntent.putExtra("fromFrames", true);
        viewIntent.putExtra("imgFilePath", savedImagePath);
        viewIntent.putExtra("shareColor", R.color.color_theme);
        viewIntent.putExtra("orientation", 1);
        startActivity(viewIntent);
        new Handler().postDelayed(() -> savingInProgress = false, 2000);
    }

    /**
     * With a non-empty black-and-white list, it builds the grid with the shared listener and shows
     * it after the ad, leaving loadingShapes set until the grid is closed. With a null or empty
     * list, it clears the flag and shows the "no data" dialog.
     */
    private void showShapeList() {
        if (ApiHolder.shapeResponse != null && ApiHolder.shapeResponse.getBwShapes() != null && ApiHolder.shapeResponse.getBwShapes().size() != 0) {
            shapeFragment = new ShapeGridFragment(shapeClickListener,
                    false,
                    1, ApiHolder.shapeResponse.getBwShapes(), false);
            progressBar.setVisibility(View.GONE);
            showAdThenEditor();
        } else {
            loadingShapes = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(ShapeBwActivity.this, "Shapes ", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception e) {
            }
        }

    }
}
