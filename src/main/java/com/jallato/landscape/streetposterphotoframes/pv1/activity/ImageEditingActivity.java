package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.PosterAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.FrameAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.OverlayAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.StickerAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.FrameAdapter2;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.ShapeAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.PaintAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.album.AdjustmentFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.BgBorderGridFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.BackgroundGridFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.EffectFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.OverlayPagerFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.PaintGridFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.PhotoBorderGridFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.ShapeFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.StickerPagerFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.album.TextStyleFragment;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BlurUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.MediaScanNotifier;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.PermissionHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.BgBorderListener;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.BgListener;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.MultiTouchListener;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.OverlaySelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.PaintListener;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.PhotoBorderListener;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.StickerSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.ApiInterface;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BgBorderDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.FrameDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.OverlayDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.PaintDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.PhotoBorderDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.StickerDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.BorderResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.FrameResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.OverlayResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.PaintResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.StickerResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.sticker.ImageSticker;
import com.jallato.landscape.streetposterphotoframes.pv1.sticker.StickerBase;
import com.jallato.landscape.streetposterphotoframes.pv1.sticker.StickerView;
import com.jallato.landscape.streetposterphotoframes.pv1.sticker.TextSticker;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CustomImageView;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CustomViewPager;
import com.jallato.landscape.streetposterphotoframes.pv1.views.PaintView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.wysaid.nativePort.CGENativeLibrary;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the callbacks of the adjustment, shape and effect fragments and of the media scan
 * notifier, so those components report back here and each handler rebuilds the visible image from
 * the shared preview bitmap and the current layer state. As View.OnClickListener it also receives
 * the toolbar, banner and panel button clicks wired in onCreate and setupToolbar.
 */
public class ImageEditingActivity extends BaseActivity implements
        View.OnClickListener,
        AdjustmentFragment.AdjustListener,
        ShapeFragment.OnShapeSelectedListener,
        EffectFragment.EffectListener,
        MediaScanNotifier.OnScanFinishedListener {

    /**
     * Static handle to the most recently created instance, assigned at the top of the onCreate
     * block. Dialogs, toasts, the text pager and TextStyleFragment calls use it as their context,
     * so it points at this screen only after onCreate has run.
     */
    public static ImageEditingActivity instance;
    /**
     * When true, every rebuild of the main image passes the frame through
     * BitmapUtils.applyMaskedFrame with maskBitmap, and each place that restores the bottom
     * controls leaves shapeSeekLayout hidden. onShapeCancelled and resetEditor set it back to
     * false.
     */
    public static boolean useMask;
    /**
     * Shape mask paired with useMask. onShapeApplied does nothing while it is null, and the other
     * rebuild paths read it only when useMask is true.
     */
    public static Bitmap maskBitmap;
    /**
     * Static flag that makes a release of the shared opacitySeek blur the preview into frameImage
     * instead of changing an opacity. resetOpacityModes clears it, and onBackPressed checks it to
     * close the opacity row on its own.
     */
    public static boolean isBgBlurMode;
    /**
     * Static reference to the eraser size bar; onCreate sets its progress to 25 and attaches no
     * listener to it.
     */
    public static SeekBar eraseSeekBar;
    /**
     * Radius handed to createBlurredFrame on every rebuild, shared statically and kept in step
     * with blurSeek on its 0 to 255 scale. The blur bar stores 0 as 1, and setSourceBitmap,
     * onShapeCancelled and the reset tool put it back to 150.
     */
    public static int blurRadius = 150;
    ImageView backButton;
    private LinearLayout photoBorderLayout;
    private InputMethodManager inputMethodManager;
    private LinearLayout bgBorderLayout;
    private CustomViewPager viewPager;
    private LinearLayout bgLayout;
    private LinearLayout stickerLayout;
    private EffectFragment effectFragment;
    private LinearLayout opacityLayout;
    private ShapeFragment shapeFragment;
    private RecyclerView bottomRecycler;
    private AdjustmentFragment adjustFragment;
    private RecyclerView overlayRecycler;
    private int screenWidth;
    private RecyclerView paintRecycler;
    private int screenHeight;
    private LinearLayout imageOpacityLayout;
    /**
     * Set to true only by setSourceBitmap. Nearly every tool in the bottom row and the done button
     * check it and show a toast instead of acting while it is false.
     */
    private boolean hasSourceImage;
    private LinearLayout shapeSeekLayout;
    private SeekBar imageOpacitySeek;
    private SeekBar blurSeek;
    private LinearLayout stickerSeekLayout;
    private StickerView stickerView;
    /**
     * Last overlay bitmap that loaded; the overlay opacity path sets it on overlayImage again
     * before applying overlayAlpha.
     */
    private Bitmap overlayBitmap;
    private ProgressBar progressBar;
    /**
     * Border blended over bgBitmap by blendBitmaps; it is drawn only while hasBgBorder is true.
     */
    private Bitmap bgBorderBitmap;
    private ImageView overlayImage;
    /**
     * Border blended onto the rebuilt frame at photoBorderAlpha whenever hasPhotoBorder is true.
     */
    private Bitmap photoBorderBitmap;
    private RelativeLayout noImageLayout;
    /**
     * Background shown in frameImage. The no-background button sets it to null, after which the
     * background-border listener refuses to run and the rebuild and opacity paths skip the
     * background border.
     */
    private Bitmap bgBitmap;
    private SeekBar opacitySeek;
    /**
     * isBgOpacityMode, isOverlayOpacityMode and isBorderOpacityMode, together with the static
     * isBgBlurMode, choose what a release of opacitySeek changes. resetOpacityModes clears all
     * four, and each selection listener then sets the one that matches its layer.
     */
    private boolean isBgOpacityMode;
    private LinearLayout penSizeLayout;
    private boolean isOverlayOpacityMode;
    private LinearLayout penOpacityLayout;
    private boolean isBorderOpacityMode;
    private ImageView frameImage;
    private LinearLayoutManager bottomLayoutManager;
    private CustomImageView mainImage;
    private StickerPagerFragment stickerListFragment;
    private RecyclerView bgRecycler;
    private OverlayPagerFragment overlayListFragment;
    private RecyclerView stickerRecycler;
    private PhotoBorderGridFragment photoBorderListFragment;
    private RecyclerView photoBorderRecycler;
    private RecyclerView bgBorderRecycler;
    private BgBorderGridFragment bgBorderListFragment;
    private ImageView opacityImage;
    /**
     * True once a paint has been picked through paintListener. The eraser button checks it, and
     * the no-paint button clears it.
     */
    private boolean isPaintSelected;
    private TextView blurText;
    private BackgroundGridFragment bgListFragment;
    private RelativeLayout snackBarLayout;
    private PaintGridFragment paintListFragment;
    private RelativeLayout adContainer;
    /**
     * Each isLoading flag blocks a second request for the same item type while one is in flight or
     * its list fragment is open. It is cleared on network failure, on empty or unreadable data, on
     * a null body, when back removes the list fragment, and when the matching selection listener
     * removes it.
     */
    private boolean isLoadingFrames;
    private AdsResponse.AdsDetailItem bannerItem;
    private boolean isLoadingPaints;
    private RelativeLayout bannerLayout;
    private boolean isLoadingStickers;
    private ImageView bannerIcon;
    private boolean isLoadingOverlays;
    private Button installButton;
    private boolean isLoadingPhotoBorders;
    private TextView bannerTitle;
    private boolean isLoadingBgBorders;
    private TextView bannerDescription;
    /**
     * Read by saveImage so that a second save is ignored while one is marked running. onStart, the
     * save error paths and the share and wallpaper branches of onScanFinished set it back to
     * false.
     */
    private boolean isSaving;
    private TextView bannerRating;
    private TextView bannerInstalls;
    /**
     * Non-cancelable saving dialog, shown by the done button before saving and dismissed by
     * openSaveScreen or when the capture returns no bitmap.
     */
    private ProgressDialog progressDialog;
    /**
     * Selection callbacks handed both to the inline panel adapters and to the fetched list
     * fragments. Both paths call the same lambda, so an item picked from a local panel is applied
     * exactly like one picked from a downloaded grid.
     */
    private OverlaySelectionListener overlayListener;
    private PaintListener paintListener;
    private BgListener bgListener;
    private PhotoBorderListener photoBorderListener;
    private BgBorderListener bgBorderListener;
    private StickerSelectionListener stickerListener;
    private EditText addTxtEditText2;
    /**
     * hasPhotoBorder and hasBgBorder are set as a pair by the two border listeners, so at most one
     * is true after a pick. The rebuild methods test hasPhotoBorder first and look at hasBgBorder
     * only when it is false.
     */
    private boolean hasPhotoBorder;
    private boolean hasBgBorder;
    private LinearLayout overlayLayout;
    private LinearLayout paintLayout;
    RelativeLayout textEditLayout;
    private RelativeLayout eraseLayout;
    TextView doneText;
    private PaintView paintView;
    /**
     * Icons for the tool row, parallel to labels. Position i in both arrays is one tool, and that
     * same position is the index passed to onToolSelected, so reordering either array without its
     * switch changes what each button does.
     */
    private final int[] icons = new int[]{
            R.drawable.ic_action_change,
            R.drawable.ic_action_reset,
            R.drawable.ic_action_adjust,
            R.drawable.ic_action_bg,
            R.drawable.ic_action_shape_white2,
            R.drawable.ic_action_paint2,
            R.drawable.ic_action_overlay,
            R.drawable.ic_action_effect,
            R.drawable.ic_action_pic_border,
            R.drawable.ic_action_bg_border,
            R.drawable.ic_action_sticker,
            R.drawable.ic_action_text,
            R.drawable.ic_action_share,
            R.drawable.ic_action_wall_up,
            R.drawable.ic_action_album
    };

    /**
     * One label per icon above. getItemCount uses the icon count and bindItem indexes this array
     * by the same position, so both arrays must keep the same length.
     */
    private final int[] labels = new int[]{
            R.string.txt_change,
            R.string.txt_reset,
            R.string.txt_adjust,
            R.string.txt_frame,
            R.string.txt_shape2,
            R.string.txt_paint,
            R.string.txt_overlay,
            R.string.txt_effect,
            R.string.txt_photo_border,
            R.string.txt_bg_border,
            R.string.txt_sticker,
            R.string.txt_text,
            R.string.share,
            R.string.txt_set_wall,
            R.string.txt_album
    };
    /**
     * Brush bitmaps for the current paint. paintListener clears the list on each pick, and
     * addPaintBitmap passes the whole list to paintView after every addition.
     */
    private final ArrayList<Bitmap> paintBitmaps = new ArrayList<>();
    /**
     * Universal Image Loader options for the first background: loading, empty and failed
     * placeholders, memory and disk caching, EXIF orientation and ARGB_8888 decoding.
     */
    private final DisplayImageOptions displayOptions;
    /**
     * Hook registered with CGENativeLibrary at the end of onCreate so that the native filter code
     * can load images by name.
     */
    private final CGENativeLibrary.LoadImageCallback loadImageCallback;
    /**
     * Text sticker being edited. Null means the next apply creates a new TextSticker. A double tap
     * on a text sticker sets it; opening the text editor from the tool row or through request code
     * 800 clears it.
     */
    private TextSticker selectedTextSticker;
    /**
     * Layer alphas on the 0 to 255 scale. The borders start fully opaque at 255 and the overlay at
     * 191, about three quarters. The border listeners reset their alpha to 255 on each pick, and
     * the overlay listener resets overlayAlpha to 191.
     */
    private int photoBorderAlpha;
    private int bgBorderAlpha;
    private int overlayAlpha;
    /**
     * Blur amount last set through opacitySeek in blur mode, starting at 16.
     */
    private int bgBlurAmount;
    /**
     * Absolute path of the last JPEG written by saveImage. onCreate sets it to null, and
     * openSaveScreen and onScanFinished read it.
     */
    private String savedFilePath;
    /**
     * Alpha applied to mainImage after every rebuild through setImageOpacity. The image opacity
     * bar stores it inverted, as 255 minus its progress.
     */
    private int imageOpacity;

    /**
     * The final fields are filled here, once per instance and before onCreate: the loader options
     * and the native image callback. The lines after them set the layer alphas, blur amount, path
     * and image opacity to their starting values.
     */
    public ImageEditingActivity() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        displayOptions = builder.build();
        // Loads images requested by the native filter library from the app assets
        loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
            // Opens the requested name from the app assets and decodes it. try-with-resources
            // closes the stream, and an asset that cannot be opened yields null instead of an
            // exception.
            @Override
            public Bitmap loadImage(String name, Object arg) {
                AssetManager assets = ImageEditingActivity.this.getAssets();
                try (InputStream stream = assets.open(name)) {
                    return BitmapFactory.decodeStream(stream);
                } catch (IOException e) {
                    return null;
                }
            }

            // Recycles the bitmap once the native side reports it loaded, so a bitmap returned by
            // loadImage must not be kept or drawn afterwards.
            @Override
            public void loadImageOK(Bitmap bitmap, Object arg) {
                bitmap.recycle();
            }
        };
        selectedTextSticker = null;
        photoBorderAlpha = 255;
        bgBorderAlpha = 255;
        overlayAlpha = 191;
        bgBlurAmount = 16;
        savedFilePath = "";
        imageOpacity = 110;
    }

    /**
     * Each known request code runs one step, whatever the result code is: 200 and 950 add the
     * photo border list, 300 the overlay list, 400 opens the save screen, 500 adds the background
     * list, 600 the sticker list, 900 the paint list, and 800 opens a fresh text editor. The
     * fragment steps add the fields that the bind methods build, so those fields must already be
     * set. Unknown codes only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            showPhotoBorderFragment();
        } else if (requestCode == 300) {
            showOverlayFragment();
        } else if (requestCode == 400) {
            openSaveScreen();
        } else if (requestCode == 500) {
            showBgFragment();
        } else if (requestCode == 600) {
            showStickerListFragment();
        } else if (requestCode == 800) {
            textEditLayout.setVisibility(View.VISIBLE);
            TextStyleFragment.resetTextStyle(addTxtEditText2, instance);
            selectedTextSticker = null;
        } else if (requestCode == 900) {
            showPaintFragment();
        } else if (requestCode == 950) {
            showPhotoBorderFragment();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (adjustFragment != null && adjustFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(adjustFragment);
            transaction.commit();
        } else if (effectFragment != null && effectFragment.isVisible()) {
            // The effect fragment can keep itself open: it is removed only when its handleBack
            // returns true, and otherwise this press ends here. The shape fragment below follows
            // the same rule.
            if (effectFragment.handleBack()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(effectFragment);
                transaction.commit();
            }
        } else if (shapeFragment != null && shapeFragment.isVisible()) {
            if (shapeFragment.handleBack()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(shapeFragment);
                transaction.commit();
            }
        } else if (textEditLayout.getVisibility() == View.VISIBLE) {
            closeTextPanel();
        } else if (bgListFragment != null && bgListFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(bgListFragment);
            transaction.commit();
            // The background list comes from the Frames request, so its flag is isLoadingFrames.
            isLoadingFrames = false;
        } else if (overlayListFragment != null && overlayListFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(overlayListFragment);
            transaction.commit();
            isLoadingOverlays = false;
        } else if (photoBorderListFragment != null && photoBorderListFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(photoBorderListFragment);
            transaction.commit();
            isLoadingPhotoBorders = false;
        } else if (bgBorderListFragment != null && bgBorderListFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(bgBorderListFragment);
            transaction.commit();
            isLoadingBgBorders = false;
        } else if (paintListFragment != null && paintListFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(paintListFragment);
            transaction.commit();
            isLoadingPaints = false;
        } else if (stickerListFragment != null && stickerListFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(stickerListFragment);
            transaction.commit();
            isLoadingStickers = false;
        } else if (paintLayout.getVisibility() != View.VISIBLE &&
                stickerLayout.getVisibility() != View.VISIBLE &&
                eraseLayout.getVisibility() != View.VISIBLE &&
                bgLayout.getVisibility() != View.VISIBLE &&
                photoBorderLayout.getVisibility() != View.VISIBLE &&
                bgBorderLayout.getVisibility() != View.VISIBLE &&
                overlayLayout.getVisibility() != View.VISIBLE &&
                opacityLayout.getVisibility() != View.VISIBLE) {
            // A selected sticker takes the first back press: the selection is cleared and the
            // bottom controls return, with the shape row kept hidden while a mask is in use.
            if (stickerView.getHandlingSticker() != null) {
                clearStickerSelection();
                bottomRecycler.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
            } else {
                try {
                    // Leaving asks for confirmation. On confirm, resetEditor clears the layer
                    // state and the static caches before finish. An exception while showing the
                    // dialog is swallowed, so the press then does nothing.
                    ConfirmDialogs.showConfirmDialog(instance, "Do You Wants to Quite Current Page Editor?", new ProgressListener() {
                        @Override
                        public void onFinish() {
                            System.gc();
                            resetEditor();
                            finish();
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                } catch (Exception ignored) {

                }
            }
        } else {
            // Paint input is turned off first. The eraser block puts it back to PAINT, so closing
            // only the eraser row returns to drawing; when the paint panel is also visible, the
            // next block turns input off again in the same press.
            paintView.mode = PaintView.Mode.FALSE;
            if (eraseLayout.getVisibility() == View.VISIBLE) {
                penSizeLayout.setVisibility(View.GONE);
                penOpacityLayout.setVisibility(View.GONE);
                eraseLayout.setVisibility(View.GONE);
                paintView.mode = PaintView.Mode.PAINT;
            }
            if (paintLayout.getVisibility() == View.VISIBLE) {
                paintLayout.setVisibility(View.GONE);
                penSizeLayout.setVisibility(View.GONE);
                penOpacityLayout.setVisibility(View.GONE);
                eraseLayout.setVisibility(View.GONE);
                paintView.mode = PaintView.Mode.FALSE;
                penSizeLayout.setVisibility(View.GONE);
                penOpacityLayout.setVisibility(View.GONE);
                bottomRecycler.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
            }
            if (bgLayout.getVisibility() == View.VISIBLE) {
                bgLayout.setVisibility(View.GONE);
                bottomRecycler.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
            }
            if (stickerLayout.getVisibility() == View.VISIBLE) {
                stickerLayout.setVisibility(View.GONE);
                bottomRecycler.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
            }
            if (photoBorderLayout.getVisibility() == View.VISIBLE) {
                photoBorderLayout.setVisibility(View.GONE);
                bottomRecycler.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
            }
            if (bgBorderLayout.getVisibility() == View.VISIBLE) {
                bgBorderLayout.setVisibility(View.GONE);
                bottomRecycler.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
            }
            if (overlayLayout.getVisibility() == View.VISIBLE) {
                overlayLayout.setVisibility(View.GONE);
                bottomRecycler.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
            }
            // Of the four opacity modes, only blur closes the opacity row here on its own; in the
            // other modes the row is hidden by the block of the panel that owns it. The blur text
            // is swapped back for the opacity icon.
            if (opacityLayout.getVisibility() == View.VISIBLE && isBgBlurMode) {
                bottomRecycler.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
                opacityImage.setVisibility(View.VISIBLE);
                blurText.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                onBackPressed();
                break;
            // Every part of the banner opens the store page of the app in bannerItem, and only
            // once updateBanner has chosen an item that has a package.
            case R.id.btnInstall2:
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtRatingbanner:
                if (bannerItem != null && bannerItem.getAppPackage() != null) {
                    AppShare.openAppPage(instance, bannerItem.getAppPackage());
                }
                break;
            case R.id.donetext:
                // The save is started under a permission request; the ad and save screen follow
                // only once it has run.
                if (hasSourceImage) {
                    PermissionHelper.requestPermissionsWithRationale(this, snackBarLayout,
                            getString(R.string.permission_read_external_storage_rationale),
                            () -> {
                                // saveImage runs first on this thread, then showSaveWithAd opens
                                // the save screen after an ad or straight away. If saveImage
                                // throws, the dialog and progress bar are hidden, the save guard
                                // is released and a toast is shown.
                                if (progressDialog != null)
                                    progressDialog.show();
                                try {
                                    saveImage(false, false);
                                    showSaveWithAd(true, false);
                                } catch (Exception e) {
                                    progressDialog.dismiss();
                                    progressBar.setVisibility(View.GONE);
                                    isSaving = false;
                                    Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
                                }
                            });

                } else {
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                }
                break;
            // The eraser acts on paint strokes, so it is refused until a paint has been picked.
            case R.id.eraserImageView:
                if (isPaintSelected)
                    enableErase();
                else
                    Toast.makeText(this, "Pl's Select Paint First", Toast.LENGTH_SHORT).show();
                break;
            // The three views of each "more" button share one case. Offline taps only show a
            // toast. The loading flag, set before the fetch, turns repeated taps into no-ops until
            // that request ends or its list is closed.
            case R.id.moreBgBorderView:
            case R.id.moreBgBorderImageView:
            case R.id.moreBgBorderTextView:
                if (NetworkUtils.isOnline()) {
                    if (!isLoadingBgBorders) {
                        isLoadingBgBorders = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchBgBorders();
                    }
                } else {
                    Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.moreBgView:
            case R.id.moreBgImageView:
            case R.id.moreBgTextView:
                if (NetworkUtils.isOnline()) {
                    if (!isLoadingFrames) {
                        isLoadingFrames = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchFrames();
                    }
                } else {
                    Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.moreOverlayView:
            case R.id.moreOverlayImageView:
            case R.id.moreOverlayTextView:
                if (NetworkUtils.isOnline()) {
                    if (!isLoadingOverlays) {
                        isLoadingOverlays = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchOverlays();
                    }
                } else {
                    Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.morePaintView:
            case R.id.morePaintImageView:
            case R.id.morePaintTextView:
                if (NetworkUtils.isOnline()) {
                    if (!isLoadingPaints) {
                        isLoadingPaints = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchPaints();
                    }
                } else {
                    Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.morePhotoBorderView:
            case R.id.morePhotoBorderImageView:
            case R.id.morePhotoBorderTextView:
                if (NetworkUtils.isOnline()) {
                    if (!isLoadingPhotoBorders) {
                        isLoadingPhotoBorders = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchPhotoBorders();
                    }
                } else {
                    Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.moreStickerView:
            case R.id.moreStickerImageView:
            case R.id.moreStickerTextView:
                if (NetworkUtils.isOnline()) {
                    if (!isLoadingStickers) {
                        isLoadingStickers = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchStickers();
                    }
                } else {
                    Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            // Removing the background border puts the plain bgBitmap back into frameImage and
            // clears hasBgBorder so later rebuilds skip it. It then hides the opacity row and
            // reopens the border panel at its start.
            case R.id.noBgBorderImageView:
                frameImage.setImageBitmap(bgBitmap);
                setImageOpacity(mainImage, imageOpacity);
                opacityLayout.setVisibility(View.GONE);
                hasBgBorder = false;
                showBgBorderPanel(0);
                break;
            // Dropping the background hides frameImage and sets bgBitmap to null, which also makes
            // the background-border listener ask for a background first.
            case R.id.noBgImageView:
                frameImage.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                bgBitmap = null;
                showBgPanel(0);
                break;
            // Rebuilds the main image from the preview with no photo border: a fresh frame at
            // blurRadius, masked when useMask is set, and then the current imageOpacity.
            case R.id.noFrameImageView:
                Bitmap blurFrame = BitmapUtils.createBlurredFrame(BitmapHolder.previewBitmap, blurRadius);
                hasPhotoBorder = false;
                if (useMask) {
                    mainImage.setImageBitmap(BitmapUtils.applyMaskedFrame(blurFrame, maskBitmap));
                } else {
                    mainImage.setImageBitmap(blurFrame);
                }
                setImageOpacity(mainImage, imageOpacity);
                opacityLayout.setVisibility(View.GONE);
                showPhotoBorderPanel(0);
                break;
            // Only the overlay view is hidden; overlayBitmap stays and is replaced by the next
            // overlay picked.
            case R.id.noOverlayImageView:
                opacityLayout.setVisibility(View.GONE);
                overlayImage.setVisibility(View.GONE);
                showOverlayPanel(0);
                break;
            // Clears the painted canvas, hides the pen and eraser rows and turns paint input off.
            // isPaintSelected goes false, so the eraser is refused until a new paint is chosen.
            case R.id.noPaintImageView:
                paintView.resetCanvas();
                penSizeLayout.setVisibility(View.GONE);
                penOpacityLayout.setVisibility(View.GONE);
                eraseLayout.setVisibility(View.GONE);
                paintView.mode = PaintView.Mode.FALSE;
                isPaintSelected = false;
                showPaintPanel(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupToolbar();
        // Set up on every create, a recreated screen included.
        {
            instance = this;
            screenWidth = DisplayUtils.getScreenWidth(this);
            screenHeight = DisplayUtils.getScreenHeight(this);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The progress bar starts visible; setSourceBitmap hides it when a source bitmap
            // exists.
            progressBar.setVisibility(View.VISIBLE);
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            overlayImage = (ImageView) findViewById(R.id.imgViewOverlay);
            overlayImage.setVisibility(View.GONE);
            findViewById(R.id.eraserImageView).setOnClickListener(this);
            noImageLayout = (RelativeLayout) findViewById(R.id.relNoImage);
            noImageLayout.setVisibility(View.GONE);
            // With no source image, the empty-state layout is the way in: a tap asks for storage
            // permission and then opens the picker.
            noImageLayout.setOnClickListener(view -> requestPermissionAndPick());
            stickerView = (StickerView) findViewById(R.id.stickerView);
            bottomRecycler = (RecyclerView) findViewById(R.id.recyclerViewBottom);
            overlayRecycler = (RecyclerView) findViewById(R.id.recyclerViewOverlay);
            paintRecycler = (RecyclerView) findViewById(R.id.recyclerViewPaint);
            penSizeLayout = (LinearLayout) findViewById(R.id.layoutPenSize);
            penOpacityLayout = (LinearLayout) findViewById(R.id.layoutPenOpacity);
            frameImage = (ImageView) findViewById(R.id.imgViewFrame);
            mainImage = (CustomImageView) findViewById(R.id.myTouchView1);
            opacityImage = (ImageView) findViewById(R.id.img_opacity);
            blurText = (TextView) findViewById(R.id.txt_blur);
            snackBarLayout = (RelativeLayout) findViewById(R.id.relSnackBar);

            bannerIcon = (ImageView) findViewById(R.id.imgAppIconbanner);
            bannerIcon.setOnClickListener(this);
            bannerTitle = (TextView) findViewById(R.id.txtAppNamebanner);
            bannerTitle.setOnClickListener(this);
            bannerDescription = (TextView) findViewById(R.id.txtDescriptionbanner);
            bannerDescription.setOnClickListener(this);
            installButton = (Button) findViewById(R.id.btnInstall2);
            installButton.setOnClickListener(this);
            bannerRating = (TextView) findViewById(R.id.txtRatingbanner);
            bannerRating.setOnClickListener(this);
            bannerInstalls = (TextView) findViewById(R.id.txtInstallsbanner);
            bannerInstalls.setOnClickListener(this);
            bannerLayout = (RelativeLayout) findViewById(R.id.qctbanner);
            bannerLayout.setOnClickListener(this);

            opacitySeek = (SeekBar) findViewById(R.id.image_effect_Opacity);

            // The starting background is the third asset frame, loaded asynchronously. bgBitmap
            // stays null until the load completes, so a background border picked before then is
            // refused.
            ImageLoader.getInstance().displayImage(AssetLoader.frames.get(2), frameImage, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        bgBitmap = loadedImage;
                    } catch (Exception ignored) {

                    }
                }
            }, null);

            // Sticker pick: the image is loaded synchronously and drawn into a larger bitmap with
            // 50 px added on the left and right and 100 px on the top and bottom. A 200 x 150
            // image becomes 300 x 350, with the picture at (50, 100). Any load failure,
            // out-of-memory included, gives null and no sticker, but the list fragment is still
            // closed.
            stickerListener = filePath -> {
                Bitmap bitmap;
                try {
                    bitmap = ImageLoader.getInstance().loadImageSync(filePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                if (bitmap != null) {
                    Bitmap dstBmp = Bitmap.createBitmap(bitmap.getWidth() + 100, bitmap.getHeight() + 200, bitmap.getConfig());
                    new Canvas(dstBmp).drawBitmap(bitmap, 50.0F, 100.0F, null);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), dstBmp);
                    ImageSticker sticker = new ImageSticker(drawable);
                    stickerView.addSticker(sticker);
                    stickerLayout.setVisibility(View.GONE);
                }
                if (stickerListFragment != null && stickerListFragment.isVisible()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(stickerListFragment);
                    transaction.commit();
                    isLoadingStickers = false;
                }
            };

            // Overlay pick: the opacity bar is reset to 191 of 255 and switched to overlay mode
            // before the load, and a loaded bitmap is then shown at that alpha. When the load
            // fails, the previous overlay stays on screen. With reopenPanel true, the overlay
            // panel opens again scrolled to pos.
            overlayListener = (pos, filePath, reopenPanel) -> {
                progressBar.setVisibility(View.VISIBLE);
                opacitySeek.setMax(255);
                overlayAlpha = 191;
                opacitySeek.setProgress(191);
                resetOpacityModes();
                isOverlayOpacityMode = true;
                Bitmap bitmap;
                try {
                    bitmap = ImageLoader.getInstance().loadImageSync(filePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                if (bitmap != null) {
                    overlayBitmap = bitmap;
                    opacityLayout.setVisibility(View.VISIBLE);
                    setImageOpacity(overlayImage, overlayAlpha);
                    overlayImage.setVisibility(View.VISIBLE);
                    overlayImage.setImageBitmap(overlayBitmap);
                }
                progressBar.setVisibility(View.GONE);
                if (overlayListFragment != null && overlayListFragment.isVisible()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(overlayListFragment);
                    transaction.commit();
                    isLoadingOverlays = false;
                }
                if (reopenPanel) {
                    showOverlayPanel(pos);
                }
            };

            // Paint pick: input switches to PAINT, the brush list is rebuilt from the non-null
            // bitmaps, and the pen size and opacity rows appear with the eraser row hidden.
            // addPaintBitmap pushes the whole list each time, so three bitmaps with one null reach
            // paintView as a list of one and then a list of two.
            paintListener = (pos, bitmaps, reopenPanel) -> {
                paintView.mode = PaintView.Mode.PAINT;
                isPaintSelected = true;
                paintBitmaps.clear();
                for (int i = 0; i < bitmaps.size(); i++) {
                    Bitmap bmp = bitmaps.get(i);
                    if (bmp != null) {
                        addPaintBitmap(bmp);
                    }
                }

                if (paintListFragment != null && paintListFragment.isVisible()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(paintListFragment);
                    transaction.commit();
                    isLoadingPaints = false;
                }

                if (reopenPanel) {
                    showPaintPanel(pos);
                }
                penSizeLayout.setVisibility(View.VISIBLE);
                penOpacityLayout.setVisibility(View.VISIBLE);
                eraseLayout.setVisibility(View.GONE);
            };

            // Background pick: the opacity bar goes to 255 so the new background starts fully
            // opaque, matching the view alpha of 1.0 set below. Background opacity mode turns on
            // only when the load succeeds; the other modes are cleared either way.
            bgListener = (pos, filePath, reopenPanel) -> {
                Bitmap bitmap;
                try {
                    bitmap = ImageLoader.getInstance().loadImageSync(filePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                opacitySeek.setMax(255);
                opacitySeek.setProgress(opacitySeek.getMax());
                resetOpacityModes();
                if (bitmap != null) {
                    bgBitmap = bitmap;
                    isBgOpacityMode = true;
                    opacityLayout.setVisibility(View.VISIBLE);
                    frameImage.setVisibility(View.VISIBLE);
                    frameImage.setAlpha(1.0F);
                    frameImage.setImageBitmap(bgBitmap);
                }
                if (bgListFragment != null && bgListFragment.isVisible()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(bgListFragment);
                    transaction.commit();
                    isLoadingFrames = false;
                }
                if (reopenPanel) {
                    showBgPanel(pos);
                }
            };

            // Photo border pick: the main image is rebuilt from a fresh frame of the preview,
            // masked first when useMask is set and then blended with the border, so the mask does
            // not clip the border. The photo border becomes the active border, hasBgBorder is
            // cleared, and the opacity bar is set to 255 for this border.
            photoBorderListener = (pos, filePath, reopenPanel) -> {
                Bitmap bitmap;
                try {
                    bitmap = ImageLoader.getInstance().loadImageSync(filePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                resetOpacityModes();
                if (bitmap != null) {
                    Bitmap blurBitmap = BitmapUtils.createBlurredFrame(BitmapHolder.previewBitmap, blurRadius);
                    photoBorderBitmap = bitmap;
                    Bitmap applyBitmap = blendBitmaps(useMask ? BitmapUtils.applyMaskedFrame(blurBitmap, maskBitmap) : blurBitmap,
                            photoBorderBitmap, photoBorderAlpha);
                    mainImage.setImageBitmap(applyBitmap);
                    setImageOpacity(mainImage, imageOpacity);
                    isBorderOpacityMode = true;
                    hasPhotoBorder = true;
                    hasBgBorder = false;
                    opacityLayout.setVisibility(View.VISIBLE);
                    opacitySeek.setMax(255);
                    photoBorderAlpha = 255;
                    opacitySeek.setProgress(opacitySeek.getMax());
                }
                if (photoBorderListFragment != null && photoBorderListFragment.isVisible()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(photoBorderListFragment);
                    transaction.commit();
                    isLoadingPhotoBorders = false;
                }
                if (reopenPanel) {
                    showPhotoBorderPanel(pos);
                }
            };

            // Background border pick: the border is blended over bgBitmap, so a background is
            // required. With none, it shows a toast and returns at once, which also skips the
            // fragment removal and panel reopen below. On success frameImage shows the blend and
            // the background border becomes the active one.
            bgBorderListener = (pos, filePath, reopenPanel) -> {
                Bitmap bitmap;
                try {
                    bitmap = ImageLoader.getInstance().loadImageSync(filePath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                resetOpacityModes();
                if (bitmap != null) {
                    if (bgBitmap == null) {
                        Toast.makeText(instance, "Pl's Select BG First", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bgBorderBitmap = bitmap;
                    frameImage.setVisibility(View.VISIBLE);
                    frameImage.setImageBitmap(blendBitmaps(bgBitmap, bgBorderBitmap, bgBorderAlpha));
                    isBorderOpacityMode = true;
                    hasPhotoBorder = false;
                    hasBgBorder = true;
                    opacityLayout.setVisibility(View.VISIBLE);
                    opacitySeek.setMax(255);
                    bgBorderAlpha = 255;
                    opacitySeek.setProgress(opacitySeek.getMax());
                }
                if (bgBorderListFragment != null && bgBorderListFragment.isVisible()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(bgBorderListFragment);
                    transaction.commit();
                    isLoadingBgBorders = false;
                }
                if (reopenPanel) {
                    showBgBorderPanel(pos);
                }
            };

            // No file has been written yet; saveImage fills this in.
            savedFilePath = null;
            overlayLayout = (LinearLayout) findViewById(R.id.layoutOverlay);
            eraseLayout = (RelativeLayout) findViewById(R.id.layErase);
            paintLayout = (LinearLayout) findViewById(R.id.layout_paint);
            eraseSeekBar = (SeekBar) findViewById(R.id.resize_EraseSeek);
            paintView = (PaintView) findViewById(R.id.paintView);
            paintView.mode = PaintView.Mode.FALSE;
            photoBorderLayout = (LinearLayout) findViewById(R.id.layout_photo_border);
            bgBorderLayout = (LinearLayout) findViewById(R.id.layout_bg_border);
            bgLayout = (LinearLayout) findViewById(R.id.layout_bg);
            stickerLayout = (LinearLayout) findViewById(R.id.layout_sticker);
            opacityLayout = (LinearLayout) findViewById(R.id.layOpacity);
            shapeSeekLayout = (LinearLayout) findViewById(R.id.seekShapeLayout);
            imageOpacitySeek = (SeekBar) findViewById(R.id.seekImgOpacity);
            blurSeek = (SeekBar) findViewById(R.id.seekShapeBlur);
            stickerSeekLayout = (LinearLayout) findViewById(R.id.layoutSeekBars);

            setupTextEditor();
            setupStickerView();

            // Drag, scale and rotate gestures on the main image go through MultiTouchListener,
            // which is also handed frameImage.
            mainImage.setOnTouchListener(new MultiTouchListener(true, true, true, frameImage));
            findViewById(R.id.noBgImageView).setOnClickListener(this);
            findViewById(R.id.moreStickerImageView).setOnClickListener(this);
            findViewById(R.id.moreStickerTextView).setOnClickListener(this);
            findViewById(R.id.moreStickerView).setOnClickListener(this);
            findViewById(R.id.moreBgImageView).setOnClickListener(this);
            findViewById(R.id.moreBgTextView).setOnClickListener(this);
            findViewById(R.id.moreBgView).setOnClickListener(this);
            findViewById(R.id.morePaintImageView).setOnClickListener(this);
            findViewById(R.id.morePaintTextView).setOnClickListener(this);
            findViewById(R.id.morePaintView).setOnClickListener(this);
            findViewById(R.id.moreOverlayImageView).setOnClickListener(this);
            findViewById(R.id.moreOverlayTextView).setOnClickListener(this);
            findViewById(R.id.moreOverlayView).setOnClickListener(this);
            findViewById(R.id.morePhotoBorderImageView).setOnClickListener(this);
            findViewById(R.id.morePhotoBorderTextView).setOnClickListener(this);
            findViewById(R.id.morePhotoBorderView).setOnClickListener(this);
            findViewById(R.id.moreBgBorderImageView).setOnClickListener(this);
            findViewById(R.id.moreBgBorderTextView).setOnClickListener(this);
            findViewById(R.id.moreBgBorderView).setOnClickListener(this);
            findViewById(R.id.noPaintImageView).setOnClickListener(this);
            findViewById(R.id.noFrameImageView).setOnClickListener(this);
            findViewById(R.id.noBgBorderImageView).setOnClickListener(this);
            findViewById(R.id.noOverlayImageView).setOnClickListener(this);
            // The image opacity bar is inverted: its listener stores 255 minus the progress, so
            // progress 0 gives a fully opaque image and 200 gives alpha 55. This first setProgress
            // runs before the listener is attached, so it leaves imageOpacity at 110.
            imageOpacitySeek.setMax(255);
            imageOpacitySeek.setProgress(imageOpacity);
            imageOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    imageOpacity = seekBar.getMax() - seekBar.getProgress();
                    setImageOpacity(mainImage, imageOpacity);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The blur bar applies only when released, so dragging does not build a new frame at
            // each step.
            blurSeek.setMax(255);
            blurSeek.setProgress(blurRadius);
            blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    blurRadius = seekBar.getProgress();
                    // A radius of 0 is stored as 1.
                    if (blurRadius == 0) {
                        blurRadius = 1;
                    }
                    Bitmap blurBitmap = BitmapUtils.createBlurredFrame(BitmapHolder.previewBitmap, blurRadius);
                    // With a photo border active, the border is blended onto the new frame before
                    // any mask is applied.
                    if (hasPhotoBorder) {
                        blurBitmap = blendBitmaps(blurBitmap, photoBorderBitmap, photoBorderAlpha);
                        if (useMask) {
                            blurBitmap = BitmapUtils.applyMaskedFrame(BitmapUtils.createBlurredFrame(blurBitmap, photoBorderAlpha), maskBitmap);
                        }
                    } else if (useMask) {
                        blurBitmap = BitmapUtils.applyMaskedFrame(blurBitmap, maskBitmap);
                    }
                    mainImage.setImageBitmap(blurBitmap);
                    setImageOpacity(mainImage, imageOpacity);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
            });
            // The image opacity and shape rows stay hidden until setSourceBitmap shows them.
            imageOpacityLayout = (LinearLayout) findViewById(R.id.seekImgLayout);
            imageOpacityLayout.setVisibility(View.GONE);
            shapeSeekLayout.setVisibility(View.GONE);
            eraseSeekBar.setProgress(25);
            eraseSeekBar.setOnSeekBarChangeListener(null);
            SeekBar penSizeSeek = (SeekBar) findViewById(R.id.seekPenSize);
            // Pen size is 14 minus the progress, after 0 is raised to 1. The maximum set below is
            // 6, so sizes run from 13 at the left end down to 8 at the right: a larger progress
            // gives a thinner brush.
            penSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    int penProgress = seekBar.getProgress();
                    if (penProgress == 0) {
                        penProgress = 1;
                    }
                    if (penProgress != 10) {
                        paintView.setPenBrushSize(14 - penProgress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            penSizeSeek.setMax(6);
            SeekBar penOpacitySeek = (SeekBar) findViewById(R.id.seekPenOpacity);
            // Pen opacity sets the alpha of the whole paintView as progress / 255, so 128 gives
            // about 0.5 and 255 gives 1.0. 0 is raised to 1, so the layer never reaches alpha 0.
            penOpacitySeek.setMax(255);
            penOpacitySeek.setProgress(255);
            penOpacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    int progress = seekBar.getProgress();
                    if (progress == 0) {
                        progress = 1;
                    }
                    paintView.setAlpha(progress / 255.0F);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // One bar serves background opacity, background blur, overlay opacity and border
            // opacity. The mode flags are checked in that order, and the work runs when the bar is
            // released.
            opacitySeek.setMax(255);
            opacitySeek.setProgress(125);
            opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (isBgOpacityMode && seekBar != null) {
                        // Background opacity is a view alpha, so progress 125 gives about 0.49.
                        frameImage.setAlpha(seekBar.getProgress() / 255.0F);
                        progressBar.setVisibility(View.GONE);
                    } else if (isBgBlurMode && seekBar != null) {
                        bgBlurAmount = seekBar.getProgress();
                        try {
                            Bitmap blurred = BlurUtils.blurBitmap(BitmapHolder.previewBitmap, bgBlurAmount);
                            frameImage.setImageBitmap(blurred);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            frameImage.setImageBitmap(BitmapHolder.resultBitmap);
                        }
                        progressBar.setVisibility(View.GONE);
                    } else if (isOverlayOpacityMode && seekBar != null) {
                        overlayAlpha = seekBar.getProgress();
                        overlayImage.setImageBitmap(overlayBitmap);
                        setImageOpacity(overlayImage, overlayAlpha);
                        progressBar.setVisibility(View.GONE);
                    } else if (isBorderOpacityMode && seekBar != null) {
                        if (hasPhotoBorder) {
                            photoBorderAlpha = seekBar.getProgress();
                            Bitmap blurBitmap = BitmapUtils.createBlurredFrame(BitmapHolder.previewBitmap, blurRadius);
                            Bitmap applyBitmap = useMask ? BitmapUtils.applyMaskedFrame(blurBitmap, maskBitmap) : blurBitmap;
                            Bitmap bitmap = blendBitmaps(applyBitmap, photoBorderBitmap, photoBorderAlpha);
                            mainImage.setImageBitmap(bitmap);
                            setImageOpacity(mainImage, imageOpacity);
                        } else if (hasBgBorder) {
                            bgBorderAlpha = seekBar.getProgress();
                            if (bgBitmap != null) {
                                frameImage.setImageBitmap(blendBitmaps(bgBitmap, bgBorderBitmap, bgBorderAlpha));
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
            });
            // Each RecyclerView gets its own LinearLayoutManager, because one manager cannot be
            // attached to two recyclers. bottomLayoutManager is kept in a field since the tool row
            // adapter reads its visible range when scrolling.
            bottomLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            LinearLayoutManager paintLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            LinearLayoutManager bgLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            LinearLayoutManager photoBorderLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            LinearLayoutManager bgBorderLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            bottomRecycler.setLayoutManager(bottomLayoutManager);
            overlayRecycler.setLayoutManager(overlayLayoutManager);
            paintRecycler.setLayoutManager(paintLayoutManager);
            bgRecycler = (RecyclerView) findViewById(R.id.recyclerViewBG);
            bgRecycler.setLayoutManager(bgLayoutManager);
            stickerRecycler = (RecyclerView) findViewById(R.id.recyclerViewSticker);
            stickerRecycler.setLayoutManager(stickerLayoutManager);
            photoBorderRecycler = (RecyclerView) findViewById(R.id.recyclerViewPhotoBorder);
            photoBorderRecycler.setLayoutManager(photoBorderLayoutManager);
            bgBorderRecycler = (RecyclerView) findViewById(R.id.recyclerViewBgBorder);
            bgBorderRecycler.setLayoutManager(bgBorderLayoutManager);
            // A source bitmap waiting in BitmapUtils.tempBitmap starts the editor: stickers from
            // an earlier session are cleared, the tool row is built and the image is installed.
            // Without one, only the empty-state layout is shown and the tool row gets no adapter.
            if (BitmapUtils.tempBitmap != null) {
                stickerView.clear();
                stickerView.invalidate();
                setupBottomMenu();
                setSourceBitmap(BitmapUtils.tempBitmap);
            } else {
                noImageLayout.setVisibility(View.VISIBLE);
            }
            // Registers loadImageCallback with the native filter library; an exception here is
            // swallowed and the editor carries on.
            try {
                if (loadImageCallback != null) {
                    CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Clears all four opacity modes, so a release of opacitySeek does nothing until a selection
     * listener turns one of them back on.
     */
    private void resetOpacityModes() {
        isBgOpacityMode = false;
        isBgBlurMode = false;
        isOverlayOpacityMode = false;
        isBorderOpacityMode = false;
    }

    /**
     * Binds the toolbar title, the done text that starts the save flow, and the back button, which
     * leads to onBackPressed.
     */
    private void setupToolbar() {
        RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbarLayout.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.Home_app_name));
        doneText = (TextView) toolbarLayout.findViewById(R.id.donetext);
        doneText.setOnClickListener(this);
        backButton = (ImageView) toolbarLayout.findViewById(R.id.backbutton);
        backButton.setOnClickListener(this);
    }

    /**
     * Attaches the tool row built from the parallel icons and labels arrays; onCreate calls it
     * only when a source bitmap exists.
     */
    private void setupBottomMenu() {
        BottomMenuAdapter adapter = new BottomMenuAdapter(this, icons, labels);
        bottomRecycler.setAdapter(adapter);
    }

    /**
     * Returns a new ARGB bitmap the size of bg, with overlay drawn over it at the given alpha (0
     * to 255). Both layers take the full bounds, so a 300 x 300 border on a 600 x 800 background
     * is stretched to 600 x 800. The input bitmaps are only read.
     */
    private Bitmap blendBitmaps(Bitmap bg, Bitmap overlay, int alpha) {
        Bitmap bmp = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable[] layers = new Drawable[]{new BitmapDrawable(getResources(), bg), new BitmapDrawable(getResources(), overlay)};
        layers[1].setAlpha(alpha);
        LayerDrawable drawable = new LayerDrawable(layers);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Hides all panels and clears the sticker selection, then captures stickerView's bitmap and
     * writes it as JPEG to a new image file, passing the share and wallpaper flags to
     * BitmapUtils.saveJpegAndScan. Nothing happens when no file could be created or a save is
     * already marked running. BitmapUtils.cachedBitmap gets a cropped copy, while the file gets
     * the full capture.
     */
    private void saveImage(final boolean isShare, final boolean isWallpaper) throws IOException {
        hideAllPanels();
        final File cacheFile = FileUtils.createImageFile(this);
        if (cacheFile != null && !isSaving) {
            isSaving = true;
            final Bitmap bitmap = stickerView.getBitmap();
            progressBar.setVisibility(View.VISIBLE);
            if (bitmap != null) {
                BitmapUtils.cachedBitmap = BitmapUtils.cropToContent(bitmap);
                BitmapUtils.saveJpegAndScan(this, cacheFile, bitmap, isShare, isWallpaper);
                savedFilePath = cacheFile.getAbsolutePath();
            } else {
                // A null capture ends the save here: the dialog and progress bar are hidden and
                // the guard is released.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                isSaving = false;
            }
            // The bichooser folder under external storage is deleted after every save attempt that
            // gets this far, whether or not a bitmap was captured.
            BitmapUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory().toString() + "/bichooser"));
        }
    }

    /**
     * Shows an interstitial and adds the overlay list fragment when the ad is dismissed or reports
     * an error. Offline the fragment is added straight away, so in every case the list opens.
     */
    private void showOverlayWithAd() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitialAd(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showOverlayFragment();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showOverlayFragment();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            showOverlayFragment();
        }
    }

    /**
     * Inline paint panel: hides the tool row and the image and shape rows, fills the recycler from
     * the items stored through PaintDao with paintListener, and scrolls to pos, which the
     * listener's reopenPanel uses to return to the same place. The pen rows stay hidden until a
     * paint is chosen.
     */
    private void showPaintPanel(int pos) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeSeekLayout.setVisibility(View.GONE);
        bottomRecycler.setVisibility(View.GONE);
        paintLayout.setVisibility(View.VISIBLE);
        penSizeLayout.setVisibility(View.GONE);
        penOpacityLayout.setVisibility(View.GONE);
        ArrayList<PaintResponse.PaintItem> images = new PaintDao().loadAll(this);
        paintRecycler.setAdapter(new PaintAdapter(this, images, paintListener));
        paintRecycler.scrollToPosition(pos);
    }

    /**
     * Inline sticker panel, filled from the stickers stored through StickerDao; unlike the other
     * panels it takes no scroll position.
     */
    private void showStickerPanel() {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeSeekLayout.setVisibility(View.GONE);
        bottomRecycler.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.VISIBLE);
        ArrayList<StickerResponse.StickerCategory.StickerImage> images = new StickerDao().loadAll(this);
        StickerAdapter adapter = new StickerAdapter(this, images, stickerListener);
        stickerRecycler.setAdapter(adapter);
    }

    /**
     * Inline overlay panel, filled from OverlayDao items and scrolled to pos.
     */
    private void showOverlayPanel(int pos) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeSeekLayout.setVisibility(View.GONE);
        bottomRecycler.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.VISIBLE);
        ArrayList<OverlayResponse.OverlayCategory.OverlayImage> images = new OverlayDao().loadAll(this);
        overlayRecycler.setAdapter(new OverlayAdapter(this, images, overlayListener));
        overlayRecycler.scrollToPosition(pos);
    }

    /**
     * Inline photo border panel, filled from PhotoBorderDao items through FrameAdapter2 and
     * scrolled to pos.
     */
    private void showPhotoBorderPanel(int pos) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeSeekLayout.setVisibility(View.GONE);
        bottomRecycler.setVisibility(View.GONE);
        photoBorderLayout.setVisibility(View.VISIBLE);
        ArrayList<BorderResponse.BorderImage> images = new PhotoBorderDao().loadAll(this);
        photoBorderRecycler.setAdapter(new FrameAdapter2(this, images, photoBorderListener));
        photoBorderRecycler.scrollToPosition(pos);
    }

    /**
     * Inline background border panel, filled from BgBorderDao items through PosterAdapter and
     * scrolled to pos.
     */
    private void showBgBorderPanel(int pos) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeSeekLayout.setVisibility(View.GONE);
        bottomRecycler.setVisibility(View.GONE);
        bgBorderLayout.setVisibility(View.VISIBLE);
        ArrayList<BorderResponse.BorderImage> images = new BgBorderDao().loadAll(this);
        bgBorderRecycler.setAdapter(new PosterAdapter(this, images, bgBorderListener));
        bgBorderRecycler.scrollToPosition(pos);
    }

    /**
     * Inline background panel, filled from FrameDao items through FrameAdapter; these are the same
     * items the Frames request fetches more of.
     */
    private void showBgPanel(int pos) {
        imageOpacityLayout.setVisibility(View.GONE);
        shapeSeekLayout.setVisibility(View.GONE);
        bottomRecycler.setVisibility(View.GONE);
        bgLayout.setVisibility(View.VISIBLE);
        ArrayList<FrameResponse.FrameItem> bgs = new FrameDao().loadAll(this);
        bgRecycler.setAdapter(new FrameAdapter(this, bgs, bgListener));
        bgRecycler.scrollToPosition(pos);
    }

    /**
     * Follows the same ad flow as showOverlayWithAd, except that offline it only shows the
     * no-internet toast and the background border list is not opened.
     */
    private void showBgBorderWithAd() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitialAd(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showBgBorderFragment();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showBgBorderFragment();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends one brush bitmap and hands paintView the whole list, not just the new bitmap.
     */
    private void addPaintBitmap(Bitmap bitmap) {
        paintBitmaps.add(bitmap);
        paintView.setBitmap(paintBitmaps);
    }

    /**
     * A new EffectFragment is created on each call and added over the editor; onEffectChanged and
     * onBackPressed remove it.
     */
    private void showEffectFragment() {
        effectFragment = EffectFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, effectFragment);
        transaction.commit();
    }

    /**
     * Sets the image alpha on the 0 to 255 scale: below Jelly Bean through
     * ImageView.setAlpha(int), and from Jelly Bean on through setImageAlpha, which changes the
     * drawn image rather than the whole view.
     */
    private void setImageOpacity(ImageView imageView, int value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setAlpha(value);
        } else {
            imageView.setImageAlpha(value);
        }
    }

    /**
     * Configures stickerView and reacts to its events. Selecting a sticker shows the color and
     * alpha bars bound to it; deselecting brings the bottom controls back; the start and end of a
     * move hide the bars; a double tap on a text sticker opens it in the text editor.
     */
    private void setupStickerView() {
        stickerView.setup(this, false, true, true, true);
        stickerView.setOnStickerListener(new StickerView.OnStickerListener() {
            @Override
            public void onStickerDeselected(StickerBase sticker) {
                stickerSeekLayout.setVisibility(View.GONE);
                bottomRecycler.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.VISIBLE);
                if (!useMask)
                    shapeSeekLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStickerSelected(StickerBase sticker) {
                // The color bar starts at the sticker's saved position and then tints the selected
                // sticker with SRC_ATOP, which keeps its shape. The bar value is stored on the
                // sticker so that the bar can be set back when it is selected again.
                ColorSeekBar colorSeekBar = (ColorSeekBar) findViewById(R.id.sticker_seekBar1);
                colorSeekBar.setColorBarPosition(sticker.getColorPosition());
                colorSeekBar.setOnColorChangeListener((colorBarPosition, alphaBarPosition, color) -> {
                    StickerBase handlingSticker = stickerView.getHandlingSticker();
                    handlingSticker.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    handlingSticker.setColorValue((int) colorSeekBar.getColorBarValue());
                    stickerView.invalidate();
                });
                // Both bar listeners are replaced on every selection and act on
                // getHandlingSticker, so they always change whichever sticker is selected at that
                // moment.
                DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) findViewById(R.id.sticker_seekBar2);
                discreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // The alpha is set on the drawable for drawing and stored on the sticker,
                        // and setProgress below reads it back when the sticker is selected again.
                        StickerBase handlingSticker = stickerView.getHandlingSticker();
                        handlingSticker.getDrawable().setAlpha(seekBar.getProgress());
                        handlingSticker.setStickerAlpha(seekBar.getProgress());
                        stickerView.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                discreteSeekBar.setProgress(sticker.getStickerAlpha());
                bottomRecycler.setVisibility(View.GONE);
                stickerSeekLayout.setVisibility(View.VISIBLE);
                imageOpacityLayout.setVisibility(View.GONE);
                shapeSeekLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStickerMoveStarted(StickerBase sticker) {
                stickerSeekLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStickerMoveEnded(StickerBase sticker) {
                stickerSeekLayout.setVisibility(View.GONE);
            }

            @Override
            @SuppressLint("NewApi")
            public void onStickerDoubleTapped(StickerBase sticker) {
                // Only text stickers can be edited. The field is filled from the sticker's text,
                // font, color, alpha and background, with the background alpha taken from
                // TextStyleFragment.bgOpacity as a percent, so 50 gives round(127.5) = 128. The
                // pager goes to page 1, and the next apply updates this sticker instead of adding
                // one.
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) sticker;
                    textEditLayout.setVisibility(View.VISIBLE);
                    addTxtEditText2.setText(selectedTextSticker.getText());
                    addTxtEditText2.setTypeface(selectedTextSticker.getTypeface());
                    addTxtEditText2.setTextColor(selectedTextSticker.getTextColor());
                    addTxtEditText2.getPaint().setAlpha(selectedTextSticker.getTextAlpha());
                    addTxtEditText2.setBackground(selectedTextSticker.getDrawable());
                    addTxtEditText2.getBackground().setAlpha(Math.round(TextStyleFragment.bgOpacity / 100.0F * 255.0F));
                    viewPager.setCurrentItem(1, true);
                }
            }

            @Override
            public void onStickerDeleted(StickerBase sticker) {

            }

            @Override
            public void onStickerFlipped(StickerBase sticker) {

            }

            @Override
            public void onStickerScaled(StickerBase sticker) {

            }

            @Override
            public void onStickerRotated(StickerBase sticker) {

            }
        });
    }

    /**
     * Builds the text panel: the tab strip is inflated into its host, swipe paging is switched
     * off, and four TextStyleFragment pages are bound to icon tabs. Moving to page 0 brings up the
     * keyboard and moving to any other page hides it. The pager starts on page 1.
     */
    private void setupTextEditor() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        addTxtEditText2 = (EditText) findViewById(R.id.addTxtEditText2);
        textEditLayout = (RelativeLayout) findViewById(R.id.textFullLayout2);
        ViewGroup tabLayoutHost = (ViewGroup) findViewById(R.id.tabTextSticker2);
        tabLayoutHost.addView(LayoutInflater.from(this).inflate(R.layout.viewpager_text_sticker, tabLayoutHost, false));
        viewPager = (CustomViewPager) findViewById(R.id.viewPagerTextSticker2);
        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.view_pager_text_sticker);
        viewPager.setPagingEnabled(false);
        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        // Tabs are icons chosen by position. There are four pages, so positions 0 to 3 are the
        // only ones reached, and any other position throws.
        viewPagerTab.setCustomTabView((container, position, adapter) -> {
            ImageView img = (ImageView) inflater.inflate(R.layout.custom_tab_text_sticker_layout, container, false);
            switch (position) {
                case 0:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.keyboard_btn));
                    break;
                case 1:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.font_style_btn));
                    break;
                case 2:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.font_color_btn));
                    break;
                case 3:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.adjust_btn));
                    break;

                default:
                    throw new IllegalStateException("Invalid imagePosition: " + position);
            }
            return img;
        });

        FragmentPagerItems pages = new FragmentPagerItems(instance);
        pages.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of("Fragment_Text", TextStyleFragment.class));
        pages.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of("Fragment_Text", TextStyleFragment.class));
        pages.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of("Fragment_Text", TextStyleFragment.class));
        pages.add(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.of("Fragment_Text", TextStyleFragment.class));
        viewPager.setAdapter(new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(getSupportFragmentManager(), pages));
        viewPagerTab.setViewPager(viewPager);
        viewPager.setCurrentItem(1, true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    TextStyleFragment.enableTextInput(inputMethodManager, addTxtEditText2);
                } else {
                    TextStyleFragment.disableTextInput(inputMethodManager, addTxtEditText2);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Switches paintView to erasing and shows the eraser row in place of the pen rows.
     */
    private void enableErase() {
        paintView.mode = PaintView.Mode.ERASE;
        eraseLayout.setVisibility(View.VISIBLE);
        penOpacityLayout.setVisibility(View.GONE);
        penSizeLayout.setVisibility(View.GONE);
    }

    /**
     * Adds the background list after an interstitial closes or fails, or at once when offline.
     */
    private void showBgWithAd() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitialAd(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showBgFragment();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showBgFragment();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            showBgFragment();
        }
    }

    /**
     * Takes the next promoted app from ApiHolder.itemList in round-robin order, using the index
     * kept in AdManager: with three items, successive calls use 0, 1, 2 and then 0 again. An empty
     * icon hides the banner; otherwise the icon path is appended to a fixed server address and
     * loaded with Glide.
     */
    private void updateBanner() {
        bannerItem = ApiHolder.itemList.get(AdManager.bannerIndex);
        if (++AdManager.bannerIndex == ApiHolder.itemList.size()) {
            AdManager.bannerIndex = 0;
        }
        if (!bannerItem.getAppIcon().isEmpty()) {
            String iconUrl = "https://content.example/" + bannerItem.getAppIcon();
            Glide.with(getApplicationContext()).load(iconUrl).into(bannerIcon);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        if (!bannerItem.getAppName().isEmpty()) {
            bannerTitle.setText(bannerItem.getAppName());
        }
        bannerRating.setText(bannerItem.getRating());
        bannerInstalls.setText(bannerItem.getDownload());
        if (!bannerItem.getDescription().isEmpty()) {
            // Only the text before the first period is shown, so "Fast. Easy." shows "Fast". A
            // description that starts with a period leaves the old text in place.
            String[] desc = bannerItem.getDescription().split("\\.");
            if (!desc[0].isEmpty()) {
                bannerDescription.setText(desc[0]);
            }
        }
    }

    /**
     * Installs a new source. resultBitmap keeps the full image, and previewBitmap gets a copy
     * scaled to the screen, which every later rebuild starts from. The main image's translation,
     * scale, rotation and pivot go back to their defaults, the blur and opacity controls are
     * reset, a fresh frame is shown, the panels close and hasSourceImage becomes true.
     */
    private void setSourceBitmap(Bitmap bitmap) {
        stickerView.setVisibility(View.VISIBLE);
        imageOpacityLayout.setVisibility(View.VISIBLE);
        shapeSeekLayout.setVisibility(View.VISIBLE);
        BitmapHolder.resultBitmap = bitmap;
        BitmapHolder.previewBitmap = null;
        BitmapHolder.previewBitmap = BitmapUtils.scaleToFit(BitmapHolder.resultBitmap, screenWidth, screenHeight);

        mainImage.setTranslationX(0.0F);
        mainImage.setTranslationY(0.0F);
        mainImage.setScaleX(1.0F);
        mainImage.setScaleY(1.0F);
        mainImage.setRotation(0.0F);
        mainImage.setPivotX(0.0F);
        mainImage.setPivotY(0.0F);
        mainImage.invalidate();

        Bitmap preview = BitmapHolder.previewBitmap;
        blurRadius = 150;
        Bitmap blurFrame = BitmapUtils.createBlurredFrame(preview, 150);
        imageOpacity = 10;
        imageOpacitySeek.setProgress(10);
        blurRadius = 150;
        blurSeek.setProgress(150);
        // The shared opacity bar goes back to 125; nothing is applied until it is next released.
        opacitySeek.setProgress(125);

        mainImage.setImageBitmap(blurFrame);
        setImageOpacity(mainImage, imageOpacity);
        noImageLayout.setVisibility(View.GONE);
        hideAllPanels();
        hasSourceImage = true;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Adds the overlay list fragment built by bindOverlays into the source_fragment container; the
     * field must already be set.
     */
    private void showOverlayFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, overlayListFragment);
        transaction.commit();
    }

    /**
     * Adds the background list fragment built by bindFrames into the same container.
     */
    private void showBgFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, bgListFragment);
        transaction.commit();
    }

    /**
     * Adds the paint list after an interstitial closes or fails, or at once when offline.
     */
    private void showPaintWithAd() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitialAd(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showPaintFragment();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showPaintFragment();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            showPaintFragment();
        }
    }

    /**
     * Asks before setting the wallpaper; confirming saves with the wallpaper flag through
     * setAsWallpaper.
     */
    private void confirmWallpaper() {
        ConfirmDialogs.showConfirmDialog(instance, "Do You Want to Set Image As Wallpaper?", new ProgressListener() {
            @Override
            public void onFinish() {
                setAsWallpaper();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Opens the save screen when the interstitial is dismissed or reports an error, and straight
     * away when offline.
     */
    private void showSaveWithAd(final boolean isShare, final boolean isWallpaper) {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitialAd(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    openSaveScreen();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openSaveScreen();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } else {
            openSaveScreen();
        }
    }

    /**
     * Hides the saving dialog, posts the saved toast to the UI thread and starts PhotoSaveActivity
     * with the saved file path, a theme color resource id and orientation 0.
     */
    private void openSaveScreen() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        runOnUiThread(() -> Toast.makeText(instance, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show());
        Intent intent = new Intent(getApplicationContext(), PhotoSaveActivity.class);
        intent.putExtra("fromFrames", true);
        intent.putExtra("imgFilePath", savedFilePath);
        intent.putExtra("shareColor", R.color.color_theme_photo_editor);
        intent.putExtra("orientation", 0);
        startActivity(intent);
    }

    /**
     * Adds the paint list fragment built by bindPaints.
     */
    private void showPaintFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, paintListFragment);
        transaction.commit();
    }

    /**
     * Adds the photo border list fragment built by bindPhotoBorders.
     */
    private void showPhotoBorderFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, photoBorderListFragment);
        transaction.commit();
    }

    /**
     * Sends the ids of the backgrounds already stored locally, under the Frames key, to an
     * endpoint named after the package, parses the body into ApiHolder.frameResponse with Gson and
     * hands over to bindFrames. Retrofit on Android delivers these callbacks on the main thread,
     * so they update views directly. On success isLoadingFrames stays true until the list fragment
     * is removed.
     */
    private void fetchFrames() {
        final Gson gson = new Gson();
        ArrayList<FrameResponse.FrameItem> frames = new FrameDao().loadAll(this);
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) {
            selectedIds.add(Integer.valueOf(frames.get(i).getId()));
        }
        JsonObject jsonObject = ApiHolder.buildJsonObject("Frames", selectedIds);
        RetrofitClient.getClient().create(ApiInterface.class)
                .getUrlData("https://content.example/api/public/" + getPackageName() + "/Frames", jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure frees the flag so that the next tap retries, and
                        // reports that no frames were found.
                        isLoadingFrames = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            ConfirmDialogs.showNoDataDialog(instance, "Frames ", new ProgressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Retrofit leaves body() null for an unsuccessful HTTP status; that
                            // case only frees the flag and hides the progress bar, without a
                            // dialog.
                            if (response.body() != null) {
                                String jsonString = response.body().string();
                                ApiHolder.frameResponse = gson.fromJson(jsonString, FrameResponse.class);
                                bindFrames();
                            } else {
                                isLoadingFrames = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Reading or parsing the body failed, which is handled like a network
                            // failure.
                            isLoadingFrames = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                ConfirmDialogs.showNoDataDialog(instance, "Frames ", new ProgressListener() {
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
     * Opens the fetched backgrounds in a BackgroundGridFragment wired to bgListener, after an ad.
     * A missing or empty list frees the flag and shows the no-data dialog.
     */
    private void bindFrames() {
        FrameResponse frameResponse = ApiHolder.frameResponse;
        if (frameResponse != null &&
                frameResponse.getFrames() != null &&
                ApiHolder.frameResponse.getFrames().size() != 0) {
            bgListFragment = new BackgroundGridFragment(bgListener, ApiHolder.frameResponse, true);
            progressBar.setVisibility(View.GONE);
            showBgWithAd();
        } else {
            isLoadingFrames = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this, "Frames ", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Same request shape as fetchFrames, for background borders under the BGBorders key with image
     * ids. The result goes into ApiHolder.borderResponse, which fetchPhotoBorders also writes, so
     * each bind reads whichever border response arrived last.
     */
    private void fetchBgBorders() {
        final Gson gson = new Gson();
        ArrayList<BorderResponse.BorderImage> borders = new BgBorderDao().loadAll(this);
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < borders.size(); i++) {
            selectedIds.add(Integer.valueOf(borders.get(i).getImageId()));
        }
        JsonObject jsonObject = ApiHolder.buildJsonObject("BGBorders", selectedIds);
        RetrofitClient.getClient().create(ApiInterface.class)
                .getUrlData("https://content.example/api/public/" + getPackageName() + "/BGBorder", jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Frees the flag so the next tap can try again, then reports no data.
                        isLoadingBgBorders = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            ConfirmDialogs.showNoDataDialog(instance, "BG Borders ", new ProgressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                String jsonString = response.body().string();
                                ApiHolder.borderResponse = gson.fromJson(jsonString, BorderResponse.class);
                                bindBgBorders();
                            } else {
                                // A null body for background borders is handled quietly: flag
                                // freed, progress bar hidden.
                                isLoadingBgBorders = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            isLoadingBgBorders = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                ConfirmDialogs.showNoDataDialog(instance, "BG Borders ", new ProgressListener() {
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
     * Fetches more photo borders under the PhotoBorders key and stores them in the same
     * ApiHolder.borderResponse field that background borders use, then calls bindPhotoBorders.
     */
    private void fetchPhotoBorders() {
        final Gson gson = new Gson();
        ArrayList<BorderResponse.BorderImage> borders = new PhotoBorderDao().loadAll(this);
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < borders.size(); i++) {
            selectedIds.add(Integer.valueOf(borders.get(i).getImageId()));
        }
        JsonObject jsonObject = ApiHolder.buildJsonObject("PhotoBorders", selectedIds);
        RetrofitClient.getClient().create(ApiInterface.class)
                .getUrlData("https://content.example/api/public/" + getPackageName() + "/PhotoBorder", jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isLoadingPhotoBorders = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            ConfirmDialogs.showNoDataDialog(instance, "Photo Borders ", new ProgressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                String jsonString = response.body().string();
                                ApiHolder.borderResponse = gson.fromJson(jsonString, BorderResponse.class);
                                bindPhotoBorders();
                            } else {
                                // As with the other fetches, an unsuccessful status only frees the
                                // flag and hides the progress bar.
                                isLoadingPhotoBorders = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            isLoadingPhotoBorders = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                e.printStackTrace();
                                ConfirmDialogs.showNoDataDialog(instance, "Photo Borders ", new ProgressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
    }

    /**
     * Adds the background border list fragment built by bindBgBorders.
     */
    private void showBgBorderFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, bgBorderListFragment);
        transaction.commit();
    }

    /**
     * Adds the sticker list after an interstitial closes or fails; offline it only shows the
     * no-internet toast.
     */
    private void showStickerWithAd() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitialAd(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showStickerListFragment();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showStickerListFragment();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            Toast.makeText(instance, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches more stickers under the NormalStickers key, sending the ids already stored through
     * StickerDao, and passes the parsed response to bindStickers.
     */
    private void fetchStickers() {
        final Gson gson = new Gson();
        ArrayList<StickerResponse.StickerCategory.StickerImage> stickers = new StickerDao().loadAll(this);
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            selectedIds.add(Integer.valueOf(stickers.get(i).getId()));
        }
        JsonObject jsonObject = ApiHolder.buildJsonObject("NormalStickers", selectedIds);
        RetrofitClient.getClient().create(ApiInterface.class)
                .getUrlData("https://content.example/api/public/" + getPackageName() + "/NormalSticker", jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isLoadingStickers = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            ConfirmDialogs.showNoDataDialog(instance, "Stickers ", new ProgressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                String jsonString = response.body().string();
                                ApiHolder.stickerResponse = gson.fromJson(jsonString, StickerResponse.class);
                                bindStickers();
                            } else {
                                isLoadingStickers = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            isLoadingStickers = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                ConfirmDialogs.showNoDataDialog(instance, "Stickers ", new ProgressListener() {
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
     * Opens the fetched stickers in a StickerPagerFragment wired to stickerListener, after an ad.
     * A missing or empty list frees the flag and reports no data.
     */
    private void bindStickers() {
        StickerResponse stickerResponse = ApiHolder.stickerResponse;
        if (stickerResponse != null &&
                stickerResponse.getNormalStickers() != null &&
                ApiHolder.stickerResponse.getNormalStickers().size() != 0) {
            stickerListFragment = new StickerPagerFragment(stickerListener, ApiHolder.stickerResponse.getNormalStickers(), false);
            progressBar.setVisibility(View.GONE);
            showStickerWithAd();
        } else {
            isLoadingStickers = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this, "Stickers ", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Adds the photo border list after an interstitial closes or fails, or straight away when
     * offline.
     */
    private void showPhotoBorderWithAd() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitialAd(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showPhotoBorderFragment();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showPhotoBorderFragment();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            showPhotoBorderFragment();
        }
    }

    /**
     * Adds the sticker list fragment built by bindStickers.
     */
    private void showStickerListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, stickerListFragment);
        transaction.commit();
    }

    /**
     * Fetches more paints under the Paints key, sending the ids stored through PaintDao, and
     * passes the parsed response to bindPaints.
     */
    private void fetchPaints() {
        final Gson gson = new Gson();
        ArrayList<PaintResponse.PaintItem> paints = new PaintDao().loadAll(this);
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < paints.size(); i++) {
            selectedIds.add(Integer.valueOf(paints.get(i).getId()));
        }
        JsonObject jsonObject = ApiHolder.buildJsonObject("Paints", selectedIds);
        RetrofitClient.getClient().create(ApiInterface.class)
                .getUrlData("https://content.example/api/public/" + getPackageName() + "/Paint", jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isLoadingPaints = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            ConfirmDialogs.showNoDataDialog(instance, "Paints ", new ProgressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                String jsonString = response.body().string();
                                ApiHolder.paintResponse = gson.fromJson(jsonString, PaintResponse.class);
                                bindPaints();
                            } else {
                                isLoadingPaints = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            isLoadingPaints = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                ConfirmDialogs.showNoDataDialog(instance, "Paints ", new ProgressListener() {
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
     * Hides the pen rows, which only apply once a paint is picked, then opens the fetched paints
     * in a PaintGridFragment after an ad. An empty result frees the flag and shows the no-data
     * dialog.
     */
    private void bindPaints() {
        PaintResponse paintResponse = ApiHolder.paintResponse;
        if (paintResponse != null &&
                paintResponse.getPaints() != null &&
                ApiHolder.paintResponse.getPaints().size() != 0) {
            penSizeLayout.setVisibility(View.GONE);
            penOpacityLayout.setVisibility(View.GONE);
            paintListFragment = new PaintGridFragment(paintListener, ApiHolder.paintResponse, false);
            progressBar.setVisibility(View.GONE);
            showPaintWithAd();
        } else {
            isLoadingPaints = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this, "Paints ", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Fetches more overlays under the Overlays key, sending the ids stored through OverlayDao, and
     * passes the parsed response to bindOverlays.
     */
    private void fetchOverlays() {
        final Gson gson = new Gson();
        ArrayList<OverlayResponse.OverlayCategory.OverlayImage> overlays = new OverlayDao().loadAll(this);
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < overlays.size(); i++) {
            selectedIds.add(Integer.valueOf(overlays.get(i).getId()));
        }
        JsonObject jsonObject = ApiHolder.buildJsonObject("Overlays", selectedIds);
        RetrofitClient.getClient().create(ApiInterface.class)
                .getUrlData("https://content.example/api/public/" + getPackageName() + "/Overlay", jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isLoadingOverlays = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            ConfirmDialogs.showNoDataDialog(instance, "Overlay ", new ProgressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                String jsonString = response.body().string();
                                ApiHolder.overlayResponse = gson.fromJson(jsonString, OverlayResponse.class);
                                bindOverlays();
                            } else {
                                isLoadingOverlays = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            isLoadingOverlays = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                e.printStackTrace();
                                ConfirmDialogs.showNoDataDialog(instance, "Overlay ", new ProgressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                });
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
    }

    /**
     * Opens the fetched overlay categories in an OverlayPagerFragment wired to overlayListener,
     * after an ad; an empty result frees the flag and reports no data.
     */
    private void bindOverlays() {
        OverlayResponse overlayResponse = ApiHolder.overlayResponse;
        if (overlayResponse != null &&
                overlayResponse.getOverlays() != null &&
                ApiHolder.overlayResponse.getOverlays().size() != 0) {
            overlayListFragment = new OverlayPagerFragment(overlayListener, ApiHolder.overlayResponse.getOverlays());
            progressBar.setVisibility(View.GONE);
            showOverlayWithAd();
        } else {
            isLoadingOverlays = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this, "Overlays ", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Puts the screen back to its resting state: every inline panel and the opacity row hidden,
     * paint input off, the tool row and image opacity row shown, the shape row shown unless a mask
     * is in use, and the sticker selection cleared. Every tool except the album runs it first, and
     * saveImage runs it before the capture.
     */
    public void hideAllPanels() {
        overlayLayout.setVisibility(View.GONE);
        paintLayout.setVisibility(View.GONE);
        eraseLayout.setVisibility(View.GONE);
        paintView.mode = PaintView.Mode.FALSE;
        photoBorderLayout.setVisibility(View.GONE);
        bgBorderLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        bottomRecycler.setVisibility(View.VISIBLE);
        imageOpacityLayout.setVisibility(View.VISIBLE);
        if (!useMask)
            shapeSeekLayout.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.GONE);
        clearStickerSelection();
    }

    /**
     * Drops the sticker selection and hides the sticker bars. Both steps check first, so with
     * nothing selected the call has no effect.
     */
    public void clearStickerSelection() {
        if (stickerView.getHandlingSticker() != null) {
            stickerView.setHandlingSticker(null);
            stickerView.invalidate();
        }
        if (stickerSeekLayout.getVisibility() == View.VISIBLE) {
            stickerSeekLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard belongs to page 0, so it is hidden only from there. The pager returns to page 1
     * so the panel reopens on that page.
     */
    private void closeTextPanel() {
        if (viewPager.getCurrentItem() == 0) {
            TextStyleFragment.disableTextInput(inputMethodManager, addTxtEditText2);
        }
        textEditLayout.setVisibility(View.GONE);
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Public with a single View parameter, the form that a layout's onClick attribute calls; it
     * only applies the text.
     */
    public void addTextSticker(View view) {
        applyTextSticker();
    }

    /**
     * Turns the edit field into a sticker: an existing selectedTextSticker is updated, otherwise a
     * new TextSticker is added and becomes the selection. bgView is first sized to the field's
     * measured size so that a pattern background is drawn at the text's size, and is set back to
     * wrap content afterwards. Empty text changes nothing, but the panel still closes.
     */
    @SuppressLint("NewApi")
    private void applyTextSticker() {
        final View bgView = findViewById(R.id.viewBG);
        String text = addTxtEditText2.getText().toString();
        int width = addTxtEditText2.getMeasuredWidth();
        int height = addTxtEditText2.getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        params.height = height;
        params.width = width;
        bgView.setLayoutParams(params);
        bgView.requestLayout();

        if (!addTxtEditText2.getText().toString().equals("")) {
            // Editing copies the field's own typeface, color and alpha, which the style pages have
            // already applied to it.
            if (selectedTextSticker != null) {
                selectedTextSticker.setText(text);
                selectedTextSticker.setTypeface(addTxtEditText2.getTypeface());
                selectedTextSticker.setTextColor(addTxtEditText2.getCurrentTextColor());

                // The background stays transparent unless TextStyleFragment.bgEnabled is set.
                Drawable finalDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);  // temporary drawable
                if (TextStyleFragment.bgEnabled) {
                    if (TextStyleFragment.bgType == 0) {  //text pattern is color
                        Drawable d = instance.getResources()
                                .getDrawable(R.drawable.stroke_rect);
                        // A LightingColorFilter with bgColor as both the multiply and the add
                        // color tints the stroke shape toward bgColor.
                        d.setColorFilter(new LightingColorFilter(TextStyleFragment.bgColor, TextStyleFragment.bgColor));

                        int w = d.getIntrinsicWidth();
                        int h = d.getIntrinsicHeight();

                        // Bitmap.createBitmap rejects a zero or negative size, so a drawable with
                        // no intrinsic size is drawn at 1 x 1 and then scaled up.
                        if (w <= 0) {
                            w = 1;
                        }
                        if (h <= 0) {
                            h = 1;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        d.draw(canvas);
                        // The tinted shape is scaled to the field's measured size, with alpha
                        // taken from bgOpacity as a percent: 40 gives round(102.0) = 102.
                        finalDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
                        finalDrawable.setAlpha(Math.round(TextStyleFragment.bgOpacity / 100.0F * 255.0F));
                    } else {  //text pattern is image
                        // In pattern mode bgColor holds a drawable resource id. The decoded bitmap
                        // is tiled on bgView, and bgView is then drawn into a bitmap of the
                        // field's size.
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), TextStyleFragment.bgColor));
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        bgView.setBackground(drawable);
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        bgView.layout(bgView.getLeft(), bgView.getTop(), bgView.getRight(),
                                bgView.getBottom());
                        bgView.draw(canvas);
                        finalDrawable = new BitmapDrawable(getResources(), bitmap);
                        finalDrawable.setAlpha(Math.round(TextStyleFragment.bgOpacity / 100.0F * 255.0F));
                    }
                }

                selectedTextSticker.setDrawable(finalDrawable);

                selectedTextSticker.setShadow(TextStyleFragment.shadowRadius,
                        TextStyleFragment.shadowDx,
                        TextStyleFragment.shadowDy,
                        TextStyleFragment.shadowColor);

                // The sticker takes the field's paint alpha, then refresh lays it out again with
                // the new text and style.
                selectedTextSticker.setTextAlpha(addTxtEditText2.getPaint().getAlpha());
                selectedTextSticker.refresh();

                stickerView.invalidate();

            } else {
                Drawable finalDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);  // temporary drawable
                if (TextStyleFragment.bgEnabled) {
                    if (TextStyleFragment.bgType == 0) {  //text pattern is color
                        Drawable d = instance.getResources()
                                .getDrawable(R.drawable.stroke_rect);
                        d.setColorFilter(new LightingColorFilter(TextStyleFragment.bgColor, TextStyleFragment.bgColor));

                        int w = d.getIntrinsicWidth();
                        int h = d.getIntrinsicHeight();

                        if (w <= 0) {
                            w = 1;
                        }
                        if (h <= 0) {
                            h = 1;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        d.draw(canvas);
                        finalDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
                        finalDrawable.setAlpha(Math.round(TextStyleFragment.bgOpacity / 100.0F * 255.0F));
                    } else {  //text pattern is image
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), TextStyleFragment.bgColor));
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        bgView.setBackground(drawable);
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        bgView.layout(bgView.getLeft(), bgView.getTop(), bgView.getRight(),
                                bgView.getBottom());
                        bgView.draw(canvas);
                        finalDrawable = new BitmapDrawable(getResources(), bitmap);
                        finalDrawable.setAlpha(Math.round(TextStyleFragment.bgOpacity / 100.0F * 255.0F));
                    }
                }

                // A new sticker takes its font, shadow, color and opacity from TextStyleFragment's
                // static values rather than from the field.
                final TextSticker textSticker = new TextSticker(getApplicationContext());
                textSticker.setDrawable(finalDrawable);
                textSticker.setText(text);
                textSticker.refresh();
                stickerView.addSticker(textSticker);
                selectedTextSticker = textSticker;

                Typeface typeface = TextStyleFragment.currentTypeface;
                if (typeface != null) {
                    textSticker.setTypeface(typeface);
                }
                selectedTextSticker.setShadow(TextStyleFragment.shadowRadius,
                        TextStyleFragment.shadowDx,
                        TextStyleFragment.shadowDy,
                        TextStyleFragment.shadowColor);
                // The text color is applied only in color mode 0. The opacity percent becomes an
                // alpha, so 100 gives 255 and 50 gives 128.
                if (TextStyleFragment.textColorMode == 0) {
                    selectedTextSticker.setTextColor(TextStyleFragment.textColor);
                }
                selectedTextSticker.setTextAlpha(Math.round(TextStyleFragment.textOpacity / 100.0F * 255.0F));
                stickerView.invalidate();

            }
            // bgView goes back to wrap content once the background has been captured.
            bgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            bgView.requestLayout();
        }

        // The panel closes after every apply; the keyboard is hidden if it was on page 0, and the
        // pager returns to page 1.
        if (textEditLayout.getVisibility() == View.VISIBLE) {
            textEditLayout.setVisibility(View.GONE);
            if (viewPager.getCurrentItem() == 0) {
                TextStyleFragment.disableTextInput(inputMethodManager, addTxtEditText2);
            }
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Opens an empty text editor after an interstitial, or directly when offline. Styles are reset
     * and selectedTextSticker cleared, so the next apply adds a new sticker.
     */
    private void openTextEditor() {
        if (NetworkUtils.isOnline()) {
            AdManager.showInterstitialAd(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    textEditLayout.setVisibility(View.VISIBLE);
                    TextStyleFragment.resetTextStyle(addTxtEditText2, instance);
                    selectedTextSticker = null;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    textEditLayout.setVisibility(View.VISIBLE);
                    TextStyleFragment.resetTextStyle(addTxtEditText2, instance);
                    selectedTextSticker = null;
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } else {
            textEditLayout.setVisibility(View.VISIBLE);
            TextStyleFragment.resetTextStyle(addTxtEditText2, instance);
            selectedTextSticker = null;
        }
    }

    /**
     * Called by the effect fragment. It rebuilds the main image from a fresh frame of the preview,
     * blends in the photo border when one is active or else refreshes the background border blend
     * in frameImage, and with a mask runs the result through createBlurredFrame again before
     * masking. The effect fragment is then removed.
     */
    @Override
    public void onEffectChanged() {
        progressBar.setVisibility(View.VISIBLE);
        Bitmap blurFrame = BitmapUtils.createBlurredFrame(BitmapHolder.previewBitmap, blurRadius);
        if (hasPhotoBorder) {
            blurFrame = blendBitmaps(blurFrame, photoBorderBitmap, photoBorderAlpha);
        } else if (hasBgBorder) {
            if (bgBitmap != null) {
                frameImage.setImageBitmap(blendBitmaps(bgBitmap, bgBorderBitmap, bgBorderAlpha));
            }
        }

        Bitmap result = useMask
                ? BitmapUtils.applyMaskedFrame(BitmapUtils.createBlurredFrame(blurFrame, blurRadius), maskBitmap)
                : blurFrame;

        mainImage.setImageBitmap(result);
        setImageOpacity(mainImage, imageOpacity);

        if (effectFragment != null && effectFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(effectFragment);
            transaction.commit();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Finishes a save according to its flags. Share builds an image send intent and opens a
     * chooser on the UI thread. Wallpaper decodes the saved file and sets it as the wallpaper.
     * With neither flag, only the progress bar is hidden.
     */
    @Override
    public void onScanFinished(boolean share, boolean wallpaper) {
        if (share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            String appName = getResources().getString(R.string.app_name);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this small but powerful photo editing application and create some mesmerising photo with '" + appName + "' at\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n" +
                    "This Photo Frame has been shared with you..\n");
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(savedFilePath));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(new File(savedFilePath));
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            isSaving = false;
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            });
        } else if (wallpaper) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                final WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
                // The saved JPEG is decoded and set as the wallpaper, with the screen size as the
                // suggested dimensions. An IOException only shows a toast.
                wm.setBitmap(BitmapUtils.decodeBitmapFile(savedFilePath));
                wm.suggestDesiredDimensions(screenWidth, screenHeight);
                isSaving = false;
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_wall_msg), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                });
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show());
            }
        } else {
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        }
    }

    /**
     * Runs only when a mask exists. It rebuilds the frame, masks it when useMask is set and then
     * blends the photo border, so the border is laid over the masked shape. The shape fragment is
     * removed and the shape row hidden.
     */
    @Override
    public void onShapeApplied() {
        if (maskBitmap != null) {
            Bitmap blurFrame = BitmapUtils.createBlurredFrame(BitmapHolder.previewBitmap, blurRadius);
            if (useMask) {
                blurFrame = BitmapUtils.applyMaskedFrame(blurFrame, maskBitmap);
            }
            if (hasPhotoBorder) {
                blurFrame = blendBitmaps(blurFrame, photoBorderBitmap, photoBorderAlpha);
            } else if (hasBgBorder) {
                if (bgBitmap != null) {
                    frameImage.setImageBitmap(blendBitmaps(bgBitmap, bgBorderBitmap, bgBorderAlpha));
                }
            }

            mainImage.setImageBitmap(blurFrame);
            setImageOpacity(mainImage, imageOpacity);

            if (shapeFragment != null && shapeFragment.isVisible()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(shapeFragment);
                transaction.commit();
            }
            shapeSeekLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling a shape turns the mask off and rebuilds a plain frame with the defaults, writing
     * opacity 110 and blur 150 to both the fields and the bars. The static selected view in
     * ShapeAdapter is cleared so no shape stays marked.
     */
    @Override
    public void onShapeCancelled() {
        shapeSeekLayout.setVisibility(View.VISIBLE);
        useMask = false;
        opacityLayout.setVisibility(View.GONE);
        imageOpacity = 110;
        imageOpacitySeek.setProgress(110);
        blurRadius = 150;
        blurSeek.setProgress(150);
        Bitmap frame = BitmapUtils.createBlurredFrame(BitmapHolder.previewBitmap, blurRadius);
        mainImage.setImageBitmap(frame);
        setImageOpacity(mainImage, imageOpacity);
        ShapeAdapter.selectedView = null;
    }

    /**
     * Called by the adjustment fragment. It rebuilds the main image the same way onEffectChanged
     * does, then removes the adjust fragment.
     */
    @Override
    public void onAdjusted() {
        Bitmap blurFrame = BitmapUtils.createBlurredFrame(BitmapHolder.previewBitmap, blurRadius);
        if (hasPhotoBorder) {
            blurFrame = blendBitmaps(blurFrame, photoBorderBitmap, photoBorderAlpha);
        } else if (hasBgBorder) {
            if (bgBitmap != null) {
                frameImage.setImageBitmap(blendBitmaps(bgBitmap, bgBorderBitmap, bgBorderAlpha));
            }
        }

        Bitmap result = useMask
                ? BitmapUtils.applyMaskedFrame(BitmapUtils.createBlurredFrame(blurFrame, blurRadius), maskBitmap)
                : blurFrame;

        mainImage.setImageBitmap(result);
        setImageOpacity(mainImage, imageOpacity);
        if (adjustFragment != null && adjustFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(adjustFragment);
            transaction.commit();
        }
    }

    /**
     * Adapter for the tool row: one item per icon, each tinted with the normal text color or, for
     * the tapped item, the selected color. A tap recolors the old and new items, moves the scroll
     * so the neighbor stays in view, and passes the adapter position to onToolSelected.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public class BottomMenuAdapter extends RecyclerView.Adapter {
        /**
         * Views of the last tapped item, kept so that the next tap can give them back their normal
         * tint.
         */
        private ImageView selectedIcon;
        private TextView selectedLabel;
        /**
         * Position of the tapped item. lastIndex is the position bound last, used to choose the
         * slide-in direction.
         */
        private int selectedId;
        private int lastIndex;
        private final Context context;
        private final int[] iconIds;
        private final int[] labelIds;
        private final int textColor;
        private final int selectedColor;

        /**
         * Resources.getColor with a theme argument exists from Android M, so older versions use
         * the one-argument form.
         */
        BottomMenuAdapter(Context context, int[] iconIds, int[] labelIds) {
            this.context = context;
            this.iconIds = iconIds;
            this.labelIds = labelIds;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textColor = context.getResources().getColor(R.color.text_color);
                selectedColor = context.getResources().getColor(R.color.black2);
            } else {
                textColor = context.getResources().getColor(R.color.text_color, null);
                selectedColor = context.getResources().getColor(R.color.black2, null);
            }
        }

        @Override
        public int getItemCount() {
            return iconIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        /**
         * Items bound at a higher position than the last one slide in with left_to_right, lower
         * ones with right_to_left. The item layout's id is set to its position, and the click
         * handler reads it back as selectedId.
         */
        void bindItem(final ItemViewHolder holder, int position) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    position > lastIndex ? R.anim.left_to_right : R.anim.right_to_left);
            holder.itemView.startAnimation(animation);
            lastIndex = holder.getAdapterPosition();
            holder.layout.setId(position);
            // When this position is the selected one, the selected color goes to the stored views
            // of the tapped item rather than to this holder.
            if (selectedId == position && selectedIcon != null && selectedLabel != null) {
                selectedIcon.setColorFilter(selectedColor);
                selectedLabel.setTextColor(selectedColor);
            } else {
                holder.icon.setColorFilter(textColor);
                holder.label.setTextColor(textColor);
            }
            holder.icon.setImageResource(iconIds[position]);
            holder.label.setText(context.getResources().getText(labelIds[position]));
            // Restores the old item's tint, records this item and its views as selected, and
            // colors them before scrolling and running the tool.
            holder.layout.setOnClickListener(view -> {
                if (selectedIcon != null && selectedLabel != null) {
                    selectedIcon.setColorFilter(textColor);
                    selectedLabel.setTextColor(textColor);
                }
                selectedId = view.getId();
                selectedIcon = holder.icon;
                selectedLabel = holder.label;
                selectedIcon.setColorFilter(selectedColor);
                selectedLabel.setTextColor(selectedColor);
                int index = holder.getAdapterPosition();
                // Keep the neighbouring tools in view when an edge item is tapped
                if (bottomRecycler.getLayoutManager() != null) {
                    // With items 3 to 7 visible, a tap on 7 (above 6) scrolls to 8, and a tap on 3
                    // (below 4) scrolls to 2.
                    if (index > bottomLayoutManager.findLastVisibleItemPosition() - 1) {
                        bottomRecycler.getLayoutManager().scrollToPosition(bottomLayoutManager.findLastVisibleItemPosition() + 1);
                    } else if (index < bottomLayoutManager.findFirstVisibleItemPosition() + 1) {
                        bottomRecycler.getLayoutManager().scrollToPosition(bottomLayoutManager.findFirstVisibleItemPosition() - 1);
                    }
                }
                onToolSelected(index);
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_adapter_item, parent, false));
        }

        /**
         * Holds the icon, label and clickable layout of one tool item.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private final ImageView icon;
            private final TextView label;
            private final LinearLayout layout;

            ItemViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.imageView);
                label = (TextView) itemView.findViewById(R.id.textView);
                layout = (LinearLayout) itemView.findViewById(R.id.layoutBottom);
            }
        }
    }

    /**
     * The index is the position in icons and labels. 0 picks a new image, 1 resets, 2 opens
     * adjust, 3 the background panel, 4 shape, 5 paint, 6 overlay, 7 effect, 8 photo border, 9
     * background border, 10 stickers, 11 text, 12 share, 13 wallpaper and 14 the album. All but 14
     * close the panels first, and all but 0 and 14 need a source image.
     */
    private void onToolSelected(int index) {
        switch (index) {
            case 0:
                hideAllPanels();
                requestPermissionAndPick();
                break;
            case 1:
                hideAllPanels();
                // Reset puts the blur and opacity back to their defaults and reinstalls the
                // full-size result bitmap through setSourceBitmap so the preview is scaled again.
                // resetEditor then clears the layers, and every sticker is removed.
                if (hasSourceImage) {
                    imageOpacity = 110;
                    imageOpacitySeek.setProgress(110);
                    blurRadius = 150;
                    blurSeek.setProgress(150);
                    setSourceBitmap(BitmapHolder.resultBitmap);
                    resetEditor();
                    stickerView.clear();
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                hideAllPanels();
                if (hasSourceImage) {
                    adjustFragment = AdjustmentFragment.newInstance();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.source_fragment, adjustFragment);
                    transaction.commit();
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                hideAllPanels();
                if (hasSourceImage) {
                    showBgPanel(0);
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                hideAllPanels();
                if (hasSourceImage) {
                    showShapeFragment();
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                hideAllPanels();
                if (hasSourceImage) {
                    showPaintPanel(0);
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                hideAllPanels();
                if (hasSourceImage) {
                    showOverlayPanel(0);
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                hideAllPanels();
                if (hasSourceImage) {
                    showEffectFragment();
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 8:
                hideAllPanels();
                if (hasSourceImage) {
                    showPhotoBorderPanel(0);
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                hideAllPanels();
                if (hasSourceImage) {
                    showBgBorderPanel(0);
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 10:
                hideAllPanels();
                if (hasSourceImage) {
                    showStickerPanel();
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 11:
                hideAllPanels();
                if (hasSourceImage) {
                    openTextEditor();
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 12:
                hideAllPanels();
                if (hasSourceImage) {
                    // Share and wallpaper both go through the storage permission request first;
                    // the save starts only inside the granted callback.
                    PermissionHelper.requestPermissionsWithRationale(this, snackBarLayout,
                            getString(R.string.permission_read_external_storage_rationale),
                            () -> shareImage());
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 13:
                hideAllPanels();
                if (hasSourceImage) {
                    PermissionHelper.requestPermissionsWithRationale(this, snackBarLayout,
                            getString(R.string.permission_read_external_storage_rationale),
                            () -> confirmWallpaper());
                } else
                    Toast.makeText(getApplicationContext(), "Pl's Select Image .", Toast.LENGTH_SHORT).show();
                break;
            case 14:
                // The album opens without closing panels or needing a source image.
                startActivity(new Intent(this, ViewAlbumActivity.class).putExtra("fromFrames", true));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the fetched background borders in a BgBorderGridFragment wired to bgBorderListener,
     * after an ad. A missing or empty list frees the flag and reports no data.
     */
    private void bindBgBorders() {
        BorderResponse borderResponse = ApiHolder.borderResponse;
        if (borderResponse != null &&
                borderResponse.getBgBorders() != null &&
                ApiHolder.borderResponse.getBgBorders().size() != 0) {
            bgBorderListFragment = new BgBorderGridFragment(bgBorderListener, ApiHolder.borderResponse.getBgBorders(), true);
            progressBar.setVisibility(View.GONE);
            showBgBorderWithAd();
        } else {
            isLoadingBgBorders = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this, "BG Borders ", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Opens the fetched photo borders in a PhotoBorderGridFragment wired to photoBorderListener,
     * after an ad or straight away offline. A missing or empty list frees the flag and reports no
     * data.
     */
    private void bindPhotoBorders() {
        BorderResponse borderResponse = ApiHolder.borderResponse;
        if (borderResponse != null &&
                borderResponse.getPhotoBorders() != null &&
                ApiHolder.borderResponse.getPhotoBorders().size() != 0) {
            photoBorderListFragment = new PhotoBorderGridFragment(photoBorderListener, ApiHolder.borderResponse.getPhotoBorders(), true);
            progressBar.setVisibility(View.GONE);
            showPhotoBorderWithAd();
        } else {
            isLoadingPhotoBorders = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this, "Photo Borders ", new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Saves with the wallpaper flag. If saveImage throws, the progress bar is hidden, the guard
     * released and a toast shown.
     */
    private void setAsWallpaper() {
        try {
            saveImage(false, true);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            isSaving = false;
            Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves with the share flag, with the same error handling as setAsWallpaper.
     */
    private void shareImage() {
        try {
            saveImage(true, false);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            isSaving = false;
            Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the layer state: the static shape and effect caches, both border flags, the overlay
     * view, the painted canvas, paint input and the mask, and shows the shape row again. The
     * background goes back to the first asset frame, loaded synchronously on the calling thread.
     */
    private void resetEditor() {
        ShapeFragment.cachedImageView = null;
        hasPhotoBorder = false;
        hasBgBorder = false;
        overlayImage.setVisibility(View.GONE);
        paintView.resetCanvas();
        paintView.mode = PaintView.Mode.FALSE;
        shapeSeekLayout.setVisibility(View.VISIBLE);
        useMask = false;
        EffectFragment.savedEffectImage = null;
        EffectFragment.savedSubEffectImage = null;
        bgBitmap = ImageLoader.getInstance().loadImageSync(AssetLoader.frames.get(0));
        frameImage.setImageBitmap(bgBitmap);
        frameImage.setVisibility(View.VISIBLE);
    }

    /**
     * After the permission is granted, sets the picker's edit mode, loads the image list, starts
     * PicsSelectActivity with NEW_TASK and CLEAR_TOP and finishes this screen. Any exception is
     * swallowed, so the screen then stays open.
     */
    private void requestPermissionAndPick() {
        PermissionHelper.requestPermissionsWithRationale(instance, snackBarLayout,
                getString(R.string.permission_read_external_storage_rationale),
                () -> {
                    try {
                        MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
                        AppController.getInstance().loadImages();
                        startActivity(new Intent(instance, PicsSelectActivity.class)
                                .setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } catch (Exception ignored) {

                    }
                });
    }

    /**
     * A new ShapeFragment is created on each call and added over the editor; onShapeApplied and
     * onBackPressed remove it.
     */
    private void showShapeFragment() {
        shapeFragment = ShapeFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, shapeFragment);
        transaction.commit();
    }

    /**
     * Hides the keyboard when the text panel is open on its typing page, so it does not stay up
     * while the screen is paused.
     */
    @Override
    public void onPause() {
        if (textEditLayout.getVisibility() == View.VISIBLE && viewPager.getCurrentItem() == 0) {
            TextStyleFragment.disableTextInput(inputMethodManager, addTxtEditText2);
        }
        super.onPause();
    }

    /**
     * Moves the promoted-app banner on to its next item once the ads response exists, so each
     * resume shows the next one. The keyboard comes back if the text panel was left on its typing
     * page.
     */
    @Override
    public void onResume() {
        if (ApiHolder.adsResponse != null) {
            updateBanner();
        }
        if (textEditLayout.getVisibility() == View.VISIBLE && viewPager.getCurrentItem() == 0) {
            TextStyleFragment.enableTextInput(inputMethodManager, addTxtEditText2);
        }
        super.onResume();
    }

    /**
     * Releases the save guard each time the screen starts, then loads a banner ad when online;
     * offline the promoted-app banner is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isSaving = false;
        adContainer = (RelativeLayout) findViewById(R.id.adView);
        try {
            if (NetworkUtils.isOnline()) {
                loadBannerAd(true);
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a banner from AdManager to adContainer. When the primary banner reports an error, the
     * method calls itself with false to add the fallback banner. An exception while building
     * either one hides the container.
     */
    private void loadBannerAd(boolean isFb) {
        try {
            if (isFb) {
                adContainer.addView(AdManager.createBannerAd(instance, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadBannerAd(false);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }));
            } else {
                adContainer.addView(AdManager.createFallbackBannerAd(instance));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }
}
