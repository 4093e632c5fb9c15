/*
 * Shows a cached photo, lets the user pick an effect group and then an effect from two horizontal
 * lists, and previews the result. Effects are rendered by an invisible GL view and its result
 * bitmap is shown in an ImageView. A seek bar sets filter intensity, and effect picks are
 * interleaved with interstitial or full-screen ads on a shared counter. Saving crops the photo
 * container to a JPEG and shows a progress dialog; onScanFinished then shows a toast, an ad when
 * online, and opens the image viewer. Effect selection state lives partly in static fields of the
 * two adapters, so it is reset before the activity finishes.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.EffectAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.EffectAdapter2;
import com.jallato.landscape.streetposterphotoframes.pv1.album.EffectFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.RecyclerItemClickListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterConfig;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.MediaScanNotifier;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CustomRelativeLayout;

import java.io.File;

import org.wysaid.view.ImageGLSurfaceView;

public class PhotoSaveActivity extends AppCompatActivity implements View.OnClickListener, MediaScanNotifier.OnScanFinishedListener
{
    /**
     * Preset string currently applied to mainGlView; empty means no filter, as set for the group
     * or effect at index 0.
     */
    private String currentFilterConfig = "";
    /**
     * Last seek value applied as intensity; applyOpacity maps 0 to 1, so it never stores 0 there.
     */
    private int opacityValue = 250;
    private CustomRelativeLayout photoContainer;
    private RecyclerView effectRecycler;
    private RecyclerView effectSubRecycler;
    private ImageGLSurfaceView mainGlView;
    private ImageGLSurfaceView effectGlView;
    private ImageView previewImage;
    private ProgressBar progressBar;
    private ProgressDialog savingDialog;
    private Bitmap currentBitmap;
    private LinearLayout effectLayout;
    private LinearLayout effectSubLayout;
    private LinearLayout opacityLayout;
    private SeekBar opacitySeekBar;
    private LinearLayoutManager effectLayoutManager;
    private LinearLayoutManager effectSubLayoutManager;
    private RecyclerItemClickListener.EffectSelectionListener effectClickListener;
    private RecyclerItemClickListener.EffectSelectionListener effectSubClickListener;
    /**
     * Index of the chosen effect group; 0 is the entry that shows the unfiltered photo.
     */
    private int currentGroupSelection;
    private int currentEffectSelection;
    /**
     * Effect index kept while a full-screen ad activity is open, so onActivityResult can apply it
     * afterwards.
     */
    private int effectToApply;
    private String imagePath = "";
    private int screenHeight;
    private PhotoSaveActivity activityRef;
    /**
     * Blocks a second save while one is running; cleared on a write failure or 2 s after the
     * viewer opens.
     */
    private boolean isSaving;
    /**
     * Toggles between 0 and 1 on each ad turn, so interstitial and full-screen ads alternate.
     */
    int adPending = 0;


    /**
     * Re-renders the current preset at value / 100 intensity, so the 0..250 seek range gives
     * 0.01..2.5 and the default 125 gives 1.25. The GL view is kept at alpha 0 on every step so
     * only the ImageView shows the result; the callback is sent through runOnUiThread before views
     * are touched.
     */
    private void applyOpacity(int value)
    {
        if (value == 0) value = 1;
        float intensity = value / 100f;
        opacityValue = value;
        mainGlView.setAlpha(0f);
        mainGlView.post(() -> {
            try {
                mainGlView.setAlpha(0f);
                mainGlView.setFilterWithConfig(currentFilterConfig);
                if (intensity != 0f) mainGlView.setFilterIntensity(intensity);
                mainGlView.getResultBitmap(bitmap -> {
                    mainGlView.setAlpha(0f);
                    runOnUiThread(() -> {
                        mainGlView.setAlpha(0f);
                        previewImage.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                    });
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Adapter selection fields are static, so they must be cleared before finishing or a later
     * instance would start with a stale highlighted view and group.
     */
    private void clearStaticState()
    {
        EffectAdapter.selectedView = null;
        EffectAdapter.selectedId = 0;
        EffectAdapter.selectedGroup = 0;
        EffectAdapter2.selectedEffectView = null;
    }

    /**
     * Both an ad error and a dismissed ad lead to the viewer, so the flow continues whether or not
     * the ad shows; without network the ad is skipped.
     */
    private void showAdThenExit()
    {
        try {
            if (savingDialog != null) savingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override public void onError(Ad ad, AdError error) { openImageViewer(); }
                @Override public void onInterstitialDismissed(Ad ad) { openImageViewer(); }
                @Override public void onAdClicked(Ad ad) {}
                @Override public void onAdLoaded(Ad ad) {}
                @Override public void onLoggingImpression(Ad ad) {}
                @Override public void onInterstitialDisplayed(Ad ad) {}
            });
        } else {
            openImageViewer();
        }
    }

    /**
     * A missing output file ends the save at once and hides the dialog; this check runs before the
     * isSaving guard, so it also applies during a running save.
     */
    private void saveImage()
    {
        opacityLayout.setVisibility(View.GONE);
        final File imageFile = FileUtils.createImageFile(this);
        if (imageFile == null) {
            try { if (savingDialog != null) savingDialog.dismiss(); } catch (Exception e) { e.printStackTrace(); }
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (isSaving) return;
        isSaving = true;
        writeImageFile(imageFile);
    }

    /**
     * The container bitmap is cropped to its content and kept in BitmapUtils.cachedBitmap, the
     * same static that onCreate reads as its starting image. On a write exception the progress,
     * guard and dialog are all reset so the user can try again.
     */
    private void writeImageFile(File destFile)
    {
        Bitmap raw = BitmapUtils.cropToContent(photoContainer.getBitmap());
        BitmapUtils.cachedBitmap = raw;
        try {
            BitmapUtils.saveJpegAndScan(this, destFile, raw, false, false);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            isSaving = false;
            if (savingDialog != null) savingDialog.dismiss();
            e.printStackTrace();
            return;
        }
        imagePath = destFile.getAbsolutePath();
        // After a successful write, the "bichooser" folder under external storage is deleted
        // recursively.
        File recordDir = new File(Environment.getExternalStorageDirectory().toString() + "/bichooser");
        BitmapUtils.deleteRecursively(recordDir);
    }

    /**
     * If either selection is 0, both selections and the shared category index go back to 0 so the
     * group list starts with nothing picked. A new adapter is built on each call, with
     * effectGlView supplied alongside the click listener.
     */
    private void showEffectList()
    {
        if (currentEffectSelection == 0 || currentGroupSelection == 0) {
            EffectFragment.effectCategoryIndex = 0;
            currentGroupSelection = 0;
            currentEffectSelection = 0;
        }
        effectLayout.setVisibility(View.VISIBLE);
        effectRecycler.setAdapter(new EffectAdapter2(this, effectGlView, effectClickListener));
    }

    /**
     * The sub list is built for currentGroupSelection, so that field must be set before this call,
     * as effectClickListener does.
     */
    private void showEffectSubList()
    {
        effectLayout.setVisibility(View.GONE);
        effectSubLayout.setVisibility(View.VISIBLE);
        effectSubRecycler.setAdapter(new EffectAdapter(this, currentGroupSelection, effectGlView, effectSubClickListener));
    }

    /**
     * isSaving is cleared 2 s after the viewer starts, so quick repeated taps on save during the
     * transition don't start another save.
     */
    private void openImageViewer()
    {
        Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
        intent.putExtra("fromFrames", true);
        intent.putExtra("imgFilePath", imagePath);
        intent.putExtra("shareColor", R.color.color_theme_photo_editor);
        intent.putExtra("orientation", 0);
        intent.putExtra("fromPhotoFrames", true);
        startActivity(intent);
        new Handler().postDelayed(() -> isSaving = false, 2000L);
    }

    /**
     * Scrolls the list one item past the visible edge when an edge item is tapped: with items 2..6
     * visible, tapping 6 (greater than 5) scrolls to 7 and tapping 2 (less than 3) scrolls to 1.
     * Index 0 clears the filter and hides the intensity bar; any other index resets the bar to 125
     * and looks up the preset through the group's tile table.
     */
    final void selectEffect(int index)
    {
        progressBar.setVisibility(View.VISIBLE);
        if (effectSubRecycler.getLayoutManager() != null) {
            if (index > effectSubLayoutManager.findLastVisibleItemPosition() - 1)
                effectSubRecycler.getLayoutManager().scrollToPosition(effectSubLayoutManager.findLastVisibleItemPosition() + 1);
            else if (index < effectSubLayoutManager.findFirstVisibleItemPosition() + 1)
                effectSubRecycler.getLayoutManager().scrollToPosition(effectSubLayoutManager.findFirstVisibleItemPosition() - 1);
        }
        EffectFragment.effectCategoryIndex = currentGroupSelection;
        currentEffectSelection = index;
        if (index == 0) {
            currentFilterConfig = "";
            opacityLayout.setVisibility(View.GONE);
            // The highlighted view is kept in previewEffectView, so picking a real effect later
            // can restore it as the selection.
            EffectAdapter2.previewEffectView = EffectAdapter2.selectedEffectView;
            EffectAdapter2.selectedEffectView = null;
            EffectAdapter.selectedView = null;
        } else {
            opacityLayout.setVisibility(View.VISIBLE);
            opacityValue = 125;
            opacitySeekBar.setProgress(125);
            if (EffectAdapter2.previewEffectView != null)
                EffectAdapter2.selectedEffectView = EffectAdapter2.previewEffectView;
            else
                EffectAdapter2.previewEffectView = null;
            // Two-step lookup: tileIndexes maps group and position to an index into
            // FilterConfig.presets.
            currentFilterConfig = FilterConfig.presets[AssetLoader.tileIndexes.get(currentGroupSelection).get(index)];
        }
        mainGlView.post(() -> {
            try {
                mainGlView.setFilterWithConfig(currentFilterConfig);
                mainGlView.getResultBitmap(bitmap -> runOnUiThread(() -> {
                    previewImage.setImageBitmap(bitmap);
                    // Only the unfiltered render is stored as currentBitmap; filtered results are
                    // shown but not kept.
                    if (index == 0) currentBitmap = bitmap;
                    progressBar.setVisibility(View.GONE);
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onScanFinished(boolean wasSaved, boolean wasShared)
    {
        // The scan flags are not read; every call hides the progress, shows the saved toast and
        // moves on to the ad and viewer.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activityRef, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show();
            showAdThenExit();
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes re-run the effect stored before the ad activity started, and the
        // result code is ignored, so the effect is applied however the ad screen was closed.
        if (requestCode == 100) selectEffect(effectToApply);
        if (requestCode == 206) selectEffect(effectToApply);
    }

    @Override
    public void onBackPressed()
    {
        // Back first steps from the effect sub list to the group list; only from the group list
        // does it ask to leave.
        if (effectSubLayout.getVisibility() == View.VISIBLE) {
            effectSubLayout.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.GONE);
            showEffectList();
        } else {
            try {
                ConfirmDialogs.showConfirmDialog(activityRef, "Do You Wants to Quite Current Page Editor?", new ProgressListener() {
                    @Override public void onStart() {}
                    @Override public void onFinish() {
                        // Static adapter state is cleared before finish, which ends this screen
                        // once the dialog reports onFinish.
                        System.gc();
                        clearStaticState();
                        PhotoSaveActivity.this.finish();
                    }
                });
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.imgSave) {
            // The dialog is shown only when no save is running, so a repeated tap does not stack
            // another show call.
            if (savingDialog != null && !isSaving) savingDialog.show();
            saveImage();
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_save);
        // screenHeight is read here because the touch bar maps its Y position against it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenHeight = DisplayUtils.getScreenHeight(this);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) imagePath = extras.getString("imgFilePath");
        } catch (Exception e) {
            e.printStackTrace();
        }

        activityRef = this;
        opacityLayout = findViewById(R.id.layAdjustOpacity);
        photoContainer = findViewById(R.id.photoView);
        effectRecycler = findViewById(R.id.recyclerViewEffect);
        effectSubRecycler = findViewById(R.id.recyclerViewEffectSub);
        mainGlView = findViewById(R.id.imageGlSurfaceView);
        effectGlView = findViewById(R.id.imageGlSurfaceViewEffect);
        previewImage = findViewById(R.id.myTouchView1);
        progressBar = findViewById(R.id.progressBar);
        effectLayout = findViewById(R.id.layoutEffect);
        effectSubLayout = findViewById(R.id.layoutEffectSub);
        opacitySeekBar = findViewById(R.id.adjustOpacity);
        // Range 0..250 with 125 in the middle; applyOpacity divides by 100, so the middle is
        // intensity 1.25.
        opacitySeekBar.setMax(250);
        opacitySeekBar.setProgress(125);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                applyOpacity(seekBar.getProgress());
            }
        });

        // Maps the touch height on the bar to a seek bar value; the filter is applied on release
        findViewById(R.id.relSnackBar).setOnTouchListener((v, event) -> {
            // Example: screenHeight 2000 and a touch at Y 1000 give 1000 / 2000 * 250 = 125; a
            // touch at the top gives 0, which is raised to 1.
            int progress = (int) ((event.getY() / screenHeight) * opacitySeekBar.getMax());
            if (progress == 0) progress = 1;
            opacitySeekBar.setProgress(progress);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) applyOpacity(progress);
            return true;
        });

        // Not cancelable, so the user cannot dismiss it while the file is written; it is closed in
        // showAdThenExit or on failure.
        savingDialog = new ProgressDialog(this);
        savingDialog.setCancelable(false);
        savingDialog.setMessage("Saving Image ...");

        // Group taps use the same edge-scroll rule as selectEffect. A non-zero group opens its sub
        // list. Group 0 clears all selections, renders the unfiltered photo, and stores it as
        // currentBitmap.
        effectClickListener = index -> {
            if (effectRecycler.getLayoutManager() != null) {
                if (index > effectLayoutManager.findLastVisibleItemPosition() - 1)
                    effectRecycler.getLayoutManager().scrollToPosition(effectLayoutManager.findLastVisibleItemPosition() + 1);
                else if (index < effectLayoutManager.findFirstVisibleItemPosition() + 1)
                    effectRecycler.getLayoutManager().scrollToPosition(effectLayoutManager.findFirstVisibleItemPosition() - 1);
            }
            currentGroupSelection = index;
            if (index != 0) {
                showEffectSubList();
                return;
            }
            EffectFragment.effectCategoryIndex = 0;
            currentEffectSelection = 0;
            EffectAdapter2.selectedEffectView = null;
            EffectAdapter.selectedView = null;
            currentFilterConfig = "";
            mainGlView.post(() -> {
                try {
                    mainGlView.setFilterWithConfig(currentFilterConfig);
                    mainGlView.getResultBitmap(bitmap -> runOnUiThread(() -> {
                        currentFilterConfig = "";
                        currentBitmap = bitmap;
                        previewImage.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        };

        // On every fourth selection an ad is shown before the effect is applied
        effectSubClickListener = index -> {
            // Ads are considered only online and only when adCycle is 3; every other call applies
            // the effect at once.
            if (NetworkUtils.isNetworkAvailable()) {
                if (AdManager.adCycle == 3) {
                    if (ApiHolder.itemList != null) {
                        effectToApply = index;
                        // Example starting with adFormat 0 and adPending 0: the first ad turn
                        // shows an interstitial and adFormat becomes 1, and the next shows the
                        // basic full-screen ad and adFormat becomes 2. The following two turns
                        // give an interstitial (format 3), then the round-rect ad with format
                        // reset to 0 and counted up to 1.
                        if (adPending == 1) {
                            adPending = 0;
                            if (AdManager.adFormat == 1) {
                                startActivityForResult(new Intent(activityRef, FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                            } else if (AdManager.adFormat == 2) {
                                startActivityForResult(new Intent(activityRef, FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                            } else {
                                // Format 3, or more after interstitial turns also counted up,
                                // wraps to 0, so a full-screen turn always starts one.
                                AdManager.adFormat = 0;
                                startActivityForResult(new Intent(activityRef, FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                            }
                        } else {
                            adPending = 1;
                            // The index is handed to PendingEffectAction with the interstitial
                            // instead of being applied here.
                            AdManager.showInterstitial(this, new PendingEffectAction(this, index));
                        }
                    } else {
                        // Without an item list no ad is shown, but adFormat is still counted up
                        // below.
                        selectEffect(index);
                    }
                    AdManager.adFormat++;
                } else {
                    selectEffect(index);
                }
                // Example: adCycle 0, 1 and 2 apply directly; at 3 it is an ad turn, and the
                // increment to 4 wraps it back to 0.
                if (++AdManager.adCycle > 3) AdManager.adCycle = 0;
            } else {
                selectEffect(index);
            }
        };

        progressBar.setVisibility(View.GONE);

        // The starting photo comes from the static BitmapUtils.cachedBitmap; the path extra only
        // decides whether setup runs. The GL views receive the bitmap only when their surfaces are
        // created.
        if (imagePath.length() != 0) {
            currentBitmap = BitmapUtils.cachedBitmap;
            previewImage.setImageBitmap(currentBitmap);
            previewImage.setScaleX(1f);
            previewImage.setScaleY(1f);
            previewImage.invalidate();
            mainGlView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
            effectGlView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
            // The main GL view stays invisible; it only renders filters whose result bitmaps go to
            // previewImage.
            mainGlView.setSurfaceCreatedCallback(() -> {
                try {
                    runOnUiThread(() -> mainGlView.setAlpha(0f));
                    mainGlView.setImageBitmap(currentBitmap);
                    mainGlView.setFilterWithConfig(FilterConfig.presets[0]);
                } catch (Exception ignored) {}
            });
            // Thumbnails render from a copy scaled to 320 px wide, and the group list is built
            // only once this surface exists, since its adapter draws with effectGlView.
            effectGlView.setSurfaceCreatedCallback(() -> runOnUiThread(() -> {
                try {
                    effectGlView.setImageBitmap(BitmapUtils.scaleToWidth(currentBitmap, 320));
                    effectGlView.setFilterWithConfig(FilterConfig.presets[0]);
                    effectGlView.setAlpha(0f);
                    showEffectList();
                } catch (Exception ignored) {}
            }));
        }

        // Both lists scroll horizontally; these managers are the ones the edge-scroll rules query
        // for visible positions.
        effectLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        effectSubLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        effectRecycler.setLayoutManager(effectLayoutManager);
        effectSubRecycler.setLayoutManager(effectSubLayoutManager);
        opacityLayout.setVisibility(View.GONE);
        // The save button is the only view wired to onClick, which acts only on imgSave.
        findViewById(R.id.imgSave).setOnClickListener(this);
    }

    @Override
    protected void onStart() { super.onStart(); }
}
