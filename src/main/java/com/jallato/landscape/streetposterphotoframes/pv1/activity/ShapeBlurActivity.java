/*
 * Builds a shape-blur editing screen. On create it binds the views, fills a horizontal shape strip
 * from the local shape store and loads the first frame and mask through the image loader. After a
 * short delay it scales the picked image to the screen width, blurs it, and hands the scaled,
 * blurred, frame and alpha-mask layers to a layered view placed in the preview container. Picking
 * a shape, from the strip or from a grid of fetched shapes, goes through one shared listener that
 * reloads both bitmaps and renders again. Saving captures the layered view to a JPEG, and when the
 * media scan reports back an ad may show before the image viewer opens, while the loadingShapes
 * and isSaving flags keep repeated taps from starting a second fetch or save.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BlurUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.MediaScanNotifier;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.PermissionHelper;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;
import com.jallato.landscape.streetposterphotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.ShapeSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.ApiInterface;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BlurShapeDao;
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

/**
 * Screen that previews a shape-masked photo over a blurred copy of the picked image, lets the user
 * pick other shapes (local or fetched), and saves the composed result. All state lives in fields;
 * the views are bound on every create, a recreated screen included.
 */
public class ShapeBlurActivity extends AppCompatActivity implements View.OnClickListener, MediaScanNotifier.OnScanFinishedListener {

    /**
     * Created once in onCreate and added to motionLayout by showBlurPreview; each shape pick
     * replaces its layers rather than creating a new view.
     */
    private LayeredImageView blurOverlayView;
    /**
     * Written together with alphaMask, both by showBlurPreview and by the shape listener, to the
     * last frame bitmap that was loaded.
     */
    private Bitmap sourceBitmap;
    /**
     * Alpha-only copy of the last mask, made with extractAlpha before it is handed to the layered
     * view.
     */
    private Bitmap alphaMask;

    /**
     * Read once in onCreate, in pixels; the width sets the preview scale and the height is used to
     * centre the preview vertically.
     */
    private int screenWidth, screenHeight;

    /**
     * Grid of fetched shapes; stays null until a fetch returns a non-empty list, and each
     * successful fetch replaces it with a new instance.
     */
    private ShapeGridFragment shapeFragment;
    private ShapeSelectionListener shapeClickListener;
    /**
     * loadingShapes is set by a "more shapes" tap and is cleared by any failed fetch or when the
     * grid is closed, not when the grid opens. isSaving is cleared on capture failure, on an
     * exception, or two seconds after the viewer starts.
     */
    private boolean loadingShapes, isSaving;
    private LinearLayout bottomView;
    private RecyclerView shapeRecyclerView;
    /**
     * Self-reference set in onCreate and used as the context for toasts, dialogs and the
     * permission request.
     */
    private ShapeBlurActivity activity;
    private RelativeLayout snackBarLayout, noImageLayout, motionLayout;
    private ProgressBar progressBar;
    /**
     * Absolute path of the last image file created by saveImage, passed to the image viewer as
     * "imgFilePath".
     */
    private String savedFilePath;

    /**
     * Asks for storage access, with the rationale shown in snackBarLayout. The callback switches
     * the main screen to photo-edit mode, reloads the image list, opens the picker with the task
     * flags and finishes this screen, swallowing any exception.
     */
    private void requestStoragePermission() {
        PermissionHelper.requestPermissionsWithRationale(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), () -> {
            try {
                MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
                AppController.getInstance().loadImages();
                Intent intent = new Intent(activity, PicsSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * When online, the grid is added once the interstitial is dismissed or fails, so it appears
     * whichever way the ad ends. When offline, only a toast is shown and the grid is not added.
     */
    private void showAdThenShowFragment() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showSourceFragment();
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

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showSourceFragment();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same ad pattern as showAdThenShowFragment, except that offline it opens the viewer straight
     * away, so the saved image is shown with or without a connection.
     */
    private void showAdThenOpenImageView() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    openImageViewActivity();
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

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openImageViewActivity();
                }
            });
        } else {
            openImageViewActivity();
        }
    }

    /**
     * Sends the ids of every locally stored shape in a JSON body and parses the reply
     * asynchronously through enqueue. Every failure path clears loadingShapes so that the next tap
     * can retry.
     */
    private void fetchShapes() {
        Gson gson = new Gson();
        ArrayList<ShapeResponse.ShapeItem> shapeList = new BlurShapeDao().loadAll(this);
        ArrayList<Integer> shapeIds = new ArrayList<>();
        // Collects only the ids. For example, stored shapes with ids 4, 7 and 9 give the list [4,
        // 7, 9] under the "BlurShapes" key.
        for (int k = 0; k < shapeList.size(); k++) {
            shapeIds.add(shapeList.get(k).getId());
        }

        JsonObject jsonObject = ApiHolder.buildJsonObject("BlurShapes", shapeIds);
        // The request path carries getPackageName(), so the endpoint is chosen per application
        // package.
        RetrofitClient.getClient().create(ApiInterface.class).getUrlData("http://api.frames-backend.example/api/public/" + getPackageName() + "/BlurShape", jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                // The guard is cleared before any UI work, so it is reset even if hiding the
                // spinner or showing the no-data dialog throws and the exception is swallowed.
                loadingShapes = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(ShapeBlurActivity.this, "Shapes ", new ProgressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                    e.printStackTrace();
                } catch (Exception ignored) {
                }
            }


            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body clears loadingShapes and hides the spinner; a thrown exception
                    // takes the failure branch.
                    if (response.body() != null) {
                        // The body can be read only once, so it is turned into a string a single
                        // time and then parsed.
                        String jsonString = response.body().string();
                        // The parsed response is stored in the shared static holder, and
                        // onShapesLoaded reads it from there rather than from a local variable.
                        ApiHolder.shapeResponse = gson.fromJson(jsonString, ShapeResponse.class);
                        onShapesLoaded();
                    } else {
                        loadingShapes = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A read or parse error is treated like a network failure: the guard is
                    // cleared, the spinner is hidden and the no-data dialog is shown.
                    loadingShapes = false;
                    try {
                        progressBar.setVisibility(View.GONE);
                        ConfirmDialogs.showNoDataDialog(ShapeBlurActivity.this, "Shapes ", new ProgressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                        e.printStackTrace();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Blurs the picked image and displays the layered view.
     */
    private void showBlurPreview(Bitmap imageBitmap, Bitmap maskBitmap) {
        // BitmapUtils.tempBitmap holds the picked photo; without it, the placeholder is shown, and
        // tapping it starts the permission and picker flow.
        if (BitmapUtils.tempBitmap == null) {
            noImageLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The preview size comes from this scaled bitmap, and the container is later fixed to that
        // width and height.
        Bitmap scaledTemp = BitmapUtils.scaleToWidth(BitmapUtils.tempBitmap, screenWidth);

        // Blur the scaled image
        Bitmap bigBlurBackground = BlurUtils.blurBitmap(scaledTemp, 20);

        // Measuring unconstrained before reading sizes; the layout is then fixed explicitly to
        // the scaled bitmap size.
        motionLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int previewWidth = scaledTemp.getWidth();
        int previewHeight = scaledTemp.getHeight();

        // Prepare alpha mask from maskBitmap
        alphaMask = maskBitmap.extractAlpha();
        sourceBitmap = imageBitmap;

        // Layer order as passed: the scaled photo, the alpha mask, the frame, the blurred
        // background, and null for the last slot.
        blurOverlayView.setLayers(scaledTemp, alphaMask, imageBitmap, bigBlurBackground, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        motionLayout.setLayoutParams(params);
        motionLayout.setX(0);
        // Centres the preview in the area above the bottom bar. For example, with a screen height
        // of 1920, a bar of 200 and a preview of 1080, the offset is (1920-200-1080)>>1 = 320. A
        // preview of 1900 would give a negative value, so the offset falls back to (1920-200)>>1 =
        // 860.
        float verticalOffset = (screenHeight - bottomView.getHeight() - previewHeight) >> 1;
        if (verticalOffset < 0) verticalOffset = (screenHeight - bottomView.getHeight()) >> 1;
        motionLayout.setY(verticalOffset);
        // From the second call on, the view already has this parent, so ViewGroup.addView throws
        // IllegalStateException, which is swallowed. The existing view keeps the new layers.
        try {
            motionLayout.addView(blurOverlayView);
        } catch (Exception ignored) {
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Nothing happens if createImageFile returns null. The save finishes asynchronously:
     * saveJpegAndScan writes the file, and onScanFinished later hides the spinner and opens the
     * viewer.
     */
    private void saveImage() {
        File photoFile = FileUtils.createImageFile(this);
        if (photoFile != null) {
            try {
                // While a save is running, a repeated tap skips the capture but still runs the
                // directory deletion below.
                if (!isSaving) {
                    isSaving = true;
                    Bitmap combinedBitmap = blurOverlayView.captureBitmap();
                    progressBar.setVisibility(View.VISIBLE);
                    if (combinedBitmap != null) {
                        BitmapUtils.saveJpegAndScan(this, photoFile, combinedBitmap, false, false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        isSaving = false;
                    }
                    // The path is recorded even when the capture returned null and nothing was
                    // written.
                    savedFilePath = photoFile.getAbsolutePath();
                }

                // The "bichooser" directory under external storage is deleted recursively on every
                // call that got a file.
                File dir = new File(Environment.getExternalStorageDirectory().toString() + "/bichooser");
                BitmapUtils.deleteRecursively(dir);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                isSaving = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Displays the result after a short delay
     */
    private void showBlurPreviewDelayed(Bitmap imageBitmap, Bitmap maskBitmap) {
        // The bottom bar is made visible 500 ms before rendering, so a layout pass can usually
        // measure it before showBlurPreview reads its height for centring. The Handler posts to
        // the looper of the calling thread.
        bottomView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> showBlurPreview(imageBitmap, maskBitmap), 500);
    }

    /**
     * Populates shape list
     */
    private void populateShapeList(int selectedPosition) {
        // Rebuilds the adapter from the local store on every call, then scrolls so that the
        // selected position stays visible.
        ArrayList<ShapeResponse.ShapeItem> shapeList = new BlurShapeDao().loadAll(ShapeBlurActivity.this);
        ShapeAdapter shapeAdapter = new ShapeAdapter(ShapeBlurActivity.this, R.drawable.shape_blur_stroke_visible, 0, shapeList, AssetLoader.blurIcons, AssetLoader.blurFrames, AssetLoader.blurMasks, shapeClickListener);
        shapeRecyclerView.setAdapter(shapeAdapter);
        shapeRecyclerView.scrollToPosition(selectedPosition);
    }

    private void showSourceFragment() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace. It is reached from the ad callbacks and from
        // onActivityResult.
        transaction.add(R.id.source_fragment, shapeFragment);
        transaction.commit();
    }

    /**
     * Loads the first local frame. On null or failure the spinner is hidden and no preview is
     * shown; the user can still pick another shape.
     */
    private void loadFirstShapeBitmap() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            Bitmap firstFrameBitmap = null;
            try {
                // get(0) needs at least one local frame; an empty list throws, the exception is
                // caught below, and the bitmap stays null. loadImageSync blocks the calling
                // thread, here the UI thread.
                firstFrameBitmap = ImageLoader.getInstance().loadImageSync(AssetLoader.blurFrames.get(0));
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // leave the bitmap null instead of crashing.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (firstFrameBitmap != null) {
                loadShapeBitmapPair(firstFrameBitmap);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same for the first mask; on success both bitmaps go to the delayed preview.
     */
    private void loadShapeBitmapPair(Bitmap firstFrameBitmap) {
        try {
            Bitmap firstMaskBitmap = null;
            try {
                // Mask index 0 is paired with frame index 0, so blurFrames and blurMasks must stay
                // aligned.
                firstMaskBitmap = ImageLoader.getInstance().loadImageSync(AssetLoader.blurMasks.get(0));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                firstMaskBitmap = null;
            }

            if (firstMaskBitmap != null) {
                showBlurPreviewDelayed(firstFrameBitmap, firstMaskBitmap);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The extras are read by the image viewer. isSaving is cleared two seconds after the viewer
     * starts, so save taps during the transition are ignored.
     */
    private void openImageViewActivity() {
        Intent imageViewIntent = new Intent(getApplicationContext(), ImageViewActivity.class);
        imageViewIntent.putExtra("fromFrames", true);
        imageViewIntent.putExtra("imgFilePath", savedFilePath);
        imageViewIntent.putExtra("shareColor", R.color.color_theme_3d_shape);
        imageViewIntent.putExtra("orientation", 1);
        startActivity(imageViewIntent);
        new Handler().postDelayed(() -> isSaving = false, 2000);
    }

    /**
     * A null response, a null list or an empty list counts as no data: the guard is cleared and
     * the dialog is shown. Otherwise a new grid is built with the shared listener, and
     * loadingShapes stays set until the grid is closed.
     */
    private void onShapesLoaded() {
        if (ApiHolder.shapeResponse == null || ApiHolder.shapeResponse.blurShapes == null || ApiHolder.shapeResponse.blurShapes.size() == 0) {
            loadingShapes = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(ShapeBlurActivity.this, "Shapes ", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            shapeFragment = new ShapeGridFragment(shapeClickListener, false, 0, ApiHolder.shapeResponse.blurShapes, false);

            progressBar.setVisibility(View.GONE);
            showAdThenShowFragment();
        }
    }


    /**
     * Runs on the UI thread through runOnUiThread, so spinner and toast updates work even if the
     * scanner reports from a worker thread.
     */
    @Override
    public void onScanFinished(boolean fromMediaStore, boolean fromSD) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show();
            showAdThenOpenImageView();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 adds the grid; every other result is left to the superclass.
        if(requestCode == 100){
            showSourceFragment();
        }
    }

    @Override
    public void onBackPressed() {
       // Back first closes an open grid and clears the fetch guard. Only when no grid is visible
       // does it ask before finishing.
       if(shapeFragment != null && shapeFragment.isVisible()){
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.remove(shapeFragment);
            transaction.commit();
            loadingShapes = false;
        } else {
            try {
                ConfirmDialogs.showConfirmDialog(activity, "Do You Wants to Quite Current Page Editor?", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // Requests a garbage collection, then finishes, once the user confirms in
                        // the dialog.
                        System.gc();
                        finish();
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three "more shapes" views share one case. The guard stops a second fetch while one
        // is pending, and offline only a toast is shown.
        switch (v.getId()) {
            case R.id.imgSave:
                saveImage();
                break;
            case R.id.relNoImage:
                requestStoragePermission();
                break;
            case R.id.moreShapeImageView:
            case R.id.moreShapeTextView:
            case R.id.moreShapeView:
                if (NetworkUtils.isOnline()) {
                    if (!loadingShapes) {
                        loadingShapes = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchShapes();
                    }

                } else {
                    Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_shape);
        // Fullscreen is set on the window after the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        // Set up on every create, a recreated screen included.
        {
            activity = this;
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            ImageButton imgSave = findViewById(R.id.imgSave);
            imgSave.setOnClickListener(this);
            // getColor(int, Theme) exists from API 23 on, so older devices fall back to the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                imgSave.setBackgroundColor(getResources().getColor(R.color.color_theme_3d_shape, null));
            else
                imgSave.setBackgroundColor(getResources().getColor(R.color.color_theme_3d_shape));

            snackBarLayout = findViewById(R.id.relSnackBar);
            TextView txtConnection = findViewById(R.id.txtConnection);
            txtConnection.setText(getResources().getText(R.string.enable_connection));
            txtConnection.setVisibility(View.GONE);
            noImageLayout = findViewById(R.id.relNoImage);
            noImageLayout.setVisibility(View.GONE);
            noImageLayout.setOnClickListener(this);

            // The motionLayout where we add the custom view
            motionLayout = findViewById(R.id.viewMotion);
            bottomView = findViewById(R.id.bottomView);

            // Initialize the custom view
            blurOverlayView = new LayeredImageView(this);

            LinearLayoutManager mHorizontalLayoutManager
                    = new LinearLayoutManager(ShapeBlurActivity.this, LinearLayoutManager.HORIZONTAL, false);
            shapeRecyclerView = findViewById(R.id.recyclerViewShape);
            shapeRecyclerView.setLayoutManager(mHorizontalLayoutManager);
            try {
                // Any exception while adding the spacing decoration is ignored, and the strip
                // works without spacing.
                SpacingItemDecoration itemDecoration = new SpacingItemDecoration();
                itemDecoration.setSpacing(5);
                shapeRecyclerView.addItemDecoration(itemDecoration);
            } catch (Exception e) {
            }

            // Handles a shape pick from the list or the grid. Either bitmap may still be null
            // after load errors; the view and the preview are updated only when both loaded,
            // else the spinner is hidden and the previous shape stays.
            shapeClickListener = (shapePosition, imageFile, maskFile, isFromAdapter) -> {
                progressBar.setVisibility(View.VISIBLE);
                Bitmap imageBitmap = null;
                try {
                    imageBitmap = ImageLoader.getInstance().loadImageSync(imageFile);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    imageBitmap = null;
                    e.printStackTrace();
                }

                Bitmap maskBitmap = null;
                try {
                    maskBitmap = ImageLoader.getInstance().loadImageSync(maskFile);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    maskBitmap = null;
                    e.printStackTrace();
                }


                // If bitmaps loaded, proceed
                if (imageBitmap != null && maskBitmap != null) {
                    // extract alpha
                    alphaMask = maskBitmap.extractAlpha();
                    sourceBitmap = imageBitmap;

                    // Pass the alpha mask and the shape image to the custom view
                    blurOverlayView.setBitmaps(alphaMask, imageBitmap);
                    // redraw
                    blurOverlayView.invalidate();
                }

                // A pick made from the grid closes it and clears the guard, so that more shapes
                // can be fetched again.
                if (shapeFragment != null && shapeFragment.isVisible()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(shapeFragment);
                    transaction.commit();
                    loadingShapes = false;
                }

                // On success the layers are set again through showBlurPreview, which blurs the
                // photo afresh 500 ms later. On failure only the spinner is hidden.
                if (imageBitmap != null && maskBitmap != null)
                    showBlurPreviewDelayed(imageBitmap, maskBitmap);
                else
                    progressBar.setVisibility(View.GONE);

                // Only picks from the strip rebuild it, scrolled to the picked position; picks
                // from the grid leave the strip as it was.
                if (isFromAdapter) {
                    populateShapeList(shapePosition);
                }
            };

            findViewById(R.id.moreShapeImageView).setOnClickListener(this);
            findViewById(R.id.moreShapeTextView).setOnClickListener(this);
            findViewById(R.id.moreShapeView).setOnClickListener(this);
            // The strip is filled before the first shape is loaded, so it already shows while the
            // blocking bitmap loads run.
            populateShapeList(0);

            // Loads frame and mask index 0 synchronously. Rendering is then posted with a delay,
            // so the first preview appears after onCreate returns.
            loadFirstShapeBitmap();
        }
    }

    /**
     * Only calls the superclass; this screen adds nothing at start.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
