/*
 * Lets the user pick a photo from an album list and a three-column image grid, then hands it to
 * the next editing screen. In pencil-sketch mode the file URI goes straight to
 * PencilSketchActivity; in any other mode the image is cropped first, and the crop result is
 * compressed into BitmapUtils' static bitmaps before CutPasteActivity opens. Around this flow the
 * activity rotates ads. onStart builds a banner chain that tries Facebook, then the promo banner,
 * then the fallback. onResume advances the promo icon and the app banner through indices held
 * statically in AdManager, so the rotation carries over between instances. A native ad requested
 * in onCreate is rendered later inside the install dialog.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.ChoiceAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.FolderImageAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.NativeAdLoadListener;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ImageModel;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.bumptech.glide.Glide;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the promo banner parts and the rotating ad image all route to
 * onClick, which dispatches on the view id.
 */
public class PicsSelectActivity extends BaseActivity implements View.OnClickListener {

    // UI
    private Toolbar toolbar;
    private ImageView appIconBanner;
    /**
     * Text parts of the in-house app banner; showNextAppBanner fills them from currentApp.
     */
    private TextView appNameBanner, descriptionBanner, ratingBanner, installsBanner;
    private Button installButton;
    /**
     * promoBannerLayout replaces adContainer when the Facebook banner fails. adContainer is looked
     * up in onStart, not in bindViews, so it is null before the first start.
     */
    private RelativeLayout promoBannerLayout, adViewLayout, adContainer;
    private ImageView adImage;
    /**
     * albumRecycler lists folders vertically; imageRecycler shows the images as a grid.
     */
    private RecyclerView albumRecycler, imageRecycler;

    // Data
    private AppController appController;
    /**
     * Always this, set in onCreate; used where an explicit activity reference is passed to helpers
     * and listeners.
     */
    private PicsSelectActivity activityRef;
    private ChoiceAdapter albumAdapter;
    private FolderImageAdapter imageAdapter;
    /**
     * Filled by the loader callback in onCreate; showInstallDialog checks this field before
     * startAppNativeAd.
     */
    private NativeAd facebookNativeAd;
    private StartAppNativeAd startAppNativeAd;
    /**
     * Stays null until onResume runs showNextAppBanner, which is why onClick checks it before
     * opening a page.
     */
    private AdsResponse.AdsDetailItem currentApp;
    /**
     * Set by onImageUriPicked and reused when a result with request code 100 arrives.
     */
    private Uri pendingImageUri;
    /**
     * Lets onResume refresh the image grid only after a real pause, not on the first resume after
     * onCreate.
     */
    private boolean wasPaused = false;

    /**
     * Show a dialog offering to install the currently promoted app
     * @param mode 0 opens the promoted app's page when the user confirms
     */
    private void showInstallDialog(int mode) {
        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.user_share_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        final CardView cancelBtn = dialog.findViewById(R.id.cardclose);
        final CardView installBtn = dialog.findViewById(R.id.cardopen);
        final TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        final TextView cancelText = dialog.findViewById(R.id.no);
        final TextView installText = dialog.findViewById(R.id.yes);
        final ImageView dialogIcon = dialog.findViewById(R.id.image_icon);
        // Uses the shared AdManager.adImageIndex, the same entry showNextAdImage last displayed,
        // so the dialog icon matches the image the user tapped. It relies on at least one circle
        // ad existing; onResume hides the ad image otherwise.
        AdsResponse.AdBannerItem adDetails = ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.adImageIndex);
        Glide.with(this).load("http://promo-server.example/" + adDetails.getIcon()).into(dialogIcon);
        cancelText.setText("Cancel");
        installText.setText("Install");
        dialogTitle.setText("Would you like to install this App?");
        FrameLayout frameLayout = dialog.findViewById(R.id.NativeContainar);
        // Facebook wins when its field is set. If that ad is set but not yet loaded, nothing is
        // rendered here and neither the StartApp ad nor the AdManager fallback is tried.
        if (facebookNativeAd != null) {
            if (facebookNativeAd.isAdLoaded()) {
                try {
                    // The 300-dp-high template; a render exception is swallowed so the dialog
                    // still shows without an ad.
                    View adView = NativeAdView.render(this, facebookNativeAd, NativeAdView.Type.HEIGHT_300);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (startAppNativeAd != null) {
            final ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
            // Only the first StartApp ad is used; an empty list leaves the container empty.
            NativeAdDetails ad = ads.size() > 0 ? ads.get(0) : null;
            if (ad != null) {
                // Inflated with attachToRoot false, so it is added to the frame explicitly on the
                // next line.
                LinearLayout adContainerLayout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.startapp_large_native_ads, frameLayout, false);
                frameLayout.addView(adContainerLayout);
                if (ads != null) {
                    final ImageView appImage = adContainerLayout.findViewById(R.id.imgFreeApp);
                    final TextView appName = adContainerLayout.findViewById(R.id.txtFreeApp);
                    TextView appDescription = adContainerLayout.findViewById(R.id.txtDesc);
                    Button installAppButton = adContainerLayout.findViewById(R.id.native_ad_call_to_action);
                    LinearLayout adBackground = adContainerLayout.findViewById(R.id.StartAppNativeAdd);

                    appImage.setImageBitmap(ad.getImageBitmap());
                    appName.setText(ad.getTitle());
                    appDescription.setText(ad.getDescription());

                    final NativeAdDetails finalAd = ad;
                    // Builds the Play Store details URL from the ad's package name; NEW_TASK lets
                    // the store open in its own task.
                    installAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String appUrl = "https://play.google.com/store/apps/details?id=" + finalAd.getPackacgeName();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The whole ad background opens the same store page as the call-to-action
                    // button.
                    adBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String appUrl = "https://play.google.com/store/apps/details?id=" + finalAd.getPackacgeName();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            // Neither native ad has arrived from the loader, so AdManager fills the frame itself.
            AdManager.showNativeAd(this, frameLayout);
        }
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Only mode 0 opens the promoted page; any other mode just closes the dialog.
                if (mode == 0) {
                    try {
                        AppShare.openAppPage(activityRef,
                                ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.adImageIndex).getLink());
                        // Advances the shared index after opening, wrapping at the list size. With
                        // 3 ads, index 2 becomes 3, which resets to 0.
                        AdManager.adImageIndex++;
                        if (AdManager.adImageIndex == ApiHolder.adsResponse.getAdvCircleAds().size()) {
                            AdManager.adImageIndex = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Setup interaction listeners for selecting pictures
     */
    private void setupListeners() {
        try {
            // The album click passes nothing to imageAdapter; the grid is only refreshed, so the
            // folder it shows must come from state the adapters share.
            albumAdapter.setClickListener((view, item) -> imageAdapter.refresh());
            imageAdapter.setClickListener((view, selectedImage) -> {
                // MainActivity.editMode decides the route: pencil sketch skips cropping, and every
                // other mode crops first.
                switch (MainActivity.editMode) {
                    case PENCIL_SKETCH:
                        String[] toolTitles = {"CROP"};
                        // The chosen file travels to PencilSketchActivity through the static
                        // FileUtils.lastImageUri. finish() keeps Back from returning to this
                        // picker.
                        FileUtils.lastImageUri = Uri.parse("file://" + ((ImageModel) selectedImage).getImagePath());
                        Intent intent = new Intent(this, PencilSketchActivity.class);
                        intent.putExtra("isFromMain", true);
                        intent.putExtra("tool_title", toolTitles);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        // The crop screen's result comes back to onActivityResult under
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.ActivityBuilder builder = CropImage.activity(Uri.parse("file://" + ((ImageModel) selectedImage).getImagePath()));
                        builder.setGuidelines(CropImageView.Guidelines.ON);
                        builder.start(this);
                        break;
                }
            });
        } catch (Exception exc) {

        }
    }

    /**
     * UI element initializer method
     */
    private void bindViews() {
        // Must run before initViews, which configures these recyclers and installs the toolbar as
        // the action bar.
        albumRecycler = findViewById(R.id.rvAlbum);
        imageRecycler = findViewById(R.id.rvImageAlbum);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Stores the cropped image URI and opens the editor with it
     * @param uri value of image URI
     */
    private void onImageUriPicked(Uri uri) {
        // Keeping the URI lets a later result with request code 100 rerun openImageEditor on the
        // same image.
        pendingImageUri = uri;
        openImageEditor(uri);
    }

    /**
     * Open image editor from URI
     * @param imageUri value of image URI
     */
    private void openImageEditor(Uri imageUri) {
        try {
            // A URI without a path cannot be read as a file, so the user gets the generic error
            // and the picker closes.
            if (imageUri.getPath() != null) {
                // Compressor reads the file and returns a downscaled bitmap. CutPasteActivity
                // receives it through the static BitmapUtils fields, and the overlay refers to the
                // same bitmap object.
                BitmapUtils.backgroundBitmap = new Compressor(activityRef).compressToBitmap(new File(imageUri.getPath()));
                BitmapUtils.overlayBitmap = BitmapUtils.backgroundBitmap;
                startActivity(new Intent(activityRef, CutPasteActivity.class));
                finish();
            } else {
                Toast.makeText(activityRef, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * UI and data initializer method
     */
    private void initViews() {
        // Has to come before the getSupportActionBar calls below, or those would return null and
        // the up arrow would not appear.
        setSupportActionBar(toolbar);
        // Every part of the promo banner gets this activity as its listener, and onClick sends
        // them all to the same app page.
        appIconBanner = findViewById(R.id.imgAppIconbanner);
        appIconBanner.setOnClickListener(this);
        appNameBanner = findViewById(R.id.txtAppNamebanner);
        appNameBanner.setOnClickListener(this);
        descriptionBanner = findViewById(R.id.txtDescriptionbanner);
        descriptionBanner.setOnClickListener(this);
        installButton = findViewById(R.id.btnInstall2);
        installButton.setOnClickListener(this);
        ratingBanner = findViewById(R.id.txtRatingbanner);
        ratingBanner.setOnClickListener(this);
        installsBanner = findViewById(R.id.txtInstallsbanner);
        installsBanner.setOnClickListener(this);
        promoBannerLayout = findViewById(R.id.qctbanner);
        promoBannerLayout.setOnClickListener(this);
        // Each adapter takes the activity as its context; setupListeners later attaches their
        // click handlers, so these must exist first.
        albumAdapter = new ChoiceAdapter(this);
        imageAdapter = new FolderImageAdapter(this);
        // Both lists keep a fixed size and cache 10 item views to reduce rebinding while
        // scrolling.
        albumRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);
        albumRecycler.setItemViewCacheSize(10);
        albumRecycler.setAdapter(albumAdapter);
        // Three images per grid row.
        imageRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setItemViewCacheSize(10);
        imageRecycler.setAdapter(imageAdapter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    // Tries the Facebook banner first, then the promo banner, then the fallback banner
    private void loadBannerAd(boolean isFBFirstTry, boolean showPromoBanner) {
        try {
            if (isFBFirstTry) {
                // The Facebook banner view is added at once. If it fails to load, the callback
                // retries as (false, true), which switches to the promo banner.
                adContainer.addView(AdManager.createFacebookBanner(activityRef, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadBannerAd(false, true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {}

                    @Override
                    public void onAdLoaded(Ad ad) {}

                    @Override
                    public void onLoggingImpression(Ad ad) {}
                }));
            } else if (showPromoBanner) {
                if (ApiHolder.adsResponse != null) {
                    promoBannerLayout.setVisibility(View.VISIBLE);
                    // The promo layout takes the banner slot, so the ad container is hidden.
                    adContainer.setVisibility(View.GONE);
                    final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout_animation);
                    final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin_animation);
                    // Each animation starts the other when it ends, so the install button pulses
                    // in and out for as long as it is shown.
                    installButton.startAnimation(zoomInAnimation);
                    zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(zoomOutAnimation);
                        }
                    });
                    zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(zoomInAnimation);
                        }
                    });
                } else {
                    loadBannerAd(false, false);
                }
            } else {
                // Last step of the chain: the container is made visible again and gets the
                // fallback banner.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(AdManager.createFallbackBanner(activityRef));
            }
        } catch (Exception exc) {
            // Any failure in the chain leaves the banner area hidden instead of half-built.
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Advances first, then displays, so every resume shows the next icon. With 3 ads starting at
     * index 0, resumes show 1, then 2, then 0. The caller guarantees the list is non-empty.
     */
    private void showNextAdImage() {
        AdManager.adImageIndex++;
        if (AdManager.adImageIndex == ApiHolder.adsResponse.getAdvCircleAds().size()) {
            AdManager.adImageIndex = 0;
        }
        adViewLayout.setVisibility(View.VISIBLE);
        String imageAddress = "http://promo-server.example/" + ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.adImageIndex).getIcon();
        Glide.with(this.getApplicationContext()).load(imageAddress).into(adImage);
    }

    /**
     * Unlike showNextAdImage, this reads the current entry before advancing. With 2 items and
     * index 0, item 0 is shown and the index becomes 1.
     */
    private void showNextAppBanner() {
        currentApp = ApiHolder.itemList.get(AdManager.appBannerIndex);
        AdManager.appBannerIndex++;
        if (AdManager.appBannerIndex == ApiHolder.itemList.size()) {
            AdManager.appBannerIndex = 0;
        }
        // An empty icon hides the whole banner, though the texts below are still filled.
        if (!currentApp.getAppIcon().isEmpty()) {
            String imageAddress = "http://promo-server.example/" + currentApp.getAppIcon();
            Glide.with(this.getApplicationContext()).load(imageAddress).into(appIconBanner);
        } else {
            promoBannerLayout.setVisibility(View.GONE);
        }
        if (!currentApp.getAppName().isEmpty()) {
            appNameBanner.setText(currentApp.getAppName());
        }
        ratingBanner.setText(currentApp.getRating());
        installsBanner.setText(currentApp.getDownload());
        if (!currentApp.getDescription().isEmpty()) {
            // Only the first sentence is shown. For "Fast editor. Free frames." the banner reads
            // "Fast editor"; an empty first piece leaves the earlier text in place.
            String[] descArray = currentApp.getDescription().split("\\.");
            if (!descArray[0].isEmpty()) {
                descriptionBanner.setText(descArray[0]);
            }
        }
    }

    /**
     * Activity result handler
     *
     * @param requestCode value of incoming code
     * @param resultCode  value of request result
     * @param data        value of intent data
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop moves on; a cancelled crop leaves the user on the picker.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                onImageUriPicked(result.getUri());
            }
        }
        // Request code 100 reopens the editor with the stored URI, without checking resultCode.
        if (requestCode == 100) {
            openImageEditor(pendingImageUri);
        }
    }

    /**
     * Resets the shared AppController before leaving; a failure there is ignored so Back still
     * works.
     */
    @Override
    public void onBackPressed() {
        try {
            appController.reset();
        } catch (Exception e) {

        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgAd:
                // Debounces the ad image with the static lastClickTime. Taps at 5000 ms and 5600
                // ms open one dialog, because the second comes within 1000 ms.
                if ((SystemClock.elapsedRealtime() - AdManager.lastClickTime) < 1000) {
                    return;
                }
                AdManager.lastClickTime = SystemClock.elapsedRealtime();
                showInstallDialog(0);
                break;
            case R.id.qctbanner:
            case R.id.imgAppIconbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtRatingbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtDescriptionbanner:
            case R.id.btnInstall2:
                // currentApp is set only after a resume with network and an item list, hence the
                // null checks.
                if (currentApp != null && currentApp.getAppPackage() != null) {
                    AppShare.openAppPage(activityRef, currentApp.getAppPackage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity);
        // Runs the picker full screen, hiding the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appController = AppController.getInstance();
        activityRef = this;
        // Order matters: views are bound, then adapters are created, then their click listeners
        // are attached.
        bindViews();
        initViews();
        setupListeners();

        Animation adItemAnimationOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        Animation adItemAnimationIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        adViewLayout = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adImage.setOnClickListener(this);
        // The two animations restart each other, giving the rotating ad image an endless zoom
        // pulse.
        adViewLayout.startAnimation(adItemAnimationIn);
        adItemAnimationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                adViewLayout.startAnimation(adItemAnimationOut);
            }
        });
        adItemAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                adViewLayout.startAnimation(adItemAnimationIn);
            }
        });
        // The callback may deliver a Facebook NativeAd; anything else is cast to StartAppNativeAd.
        // If the dialog opens before this arrives, it falls back to AdManager.showNativeAd.
        AdManager.loadNativeAd(this, new NativeAdLoadListener() {
            @Override
            public void onNativeAdLoaded(Object object) {
                if (object instanceof NativeAd) {
                    facebookNativeAd = (NativeAd) object;
                } else {
                    startAppNativeAd = (StartAppNativeAd) object;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so the AppController reset also runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells onResume that it follows a real pause, for example after returning from another
        // screen.
        wasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (wasPaused) {
                wasPaused = false;
                // The grid is reloaded after a pause so images that changed on disk meanwhile are
                // shown.
                imageAdapter.refresh();
            }
            // Promo content is loaded over the network, so without a connection the ad image is
            // hidden.
            if (NetworkUtils.isNetworkAvailable()) {
                if (ApiHolder.adsResponse != null) {
                    // The app banner needs its own item list; the circle ads are handled
                    // separately below.
                    if (ApiHolder.itemList != null) showNextAppBanner();
                    // Hide the ad view when there are no ads
                    if (ApiHolder.adsResponse.getAdvCircleAds().size() == 0) {
                        adViewLayout.setVisibility(View.GONE);
                    } else {
                        showNextAdImage();
                    }
                } else {
                    adViewLayout.setVisibility(View.GONE);
                }
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Looked up on each start because loadBannerAd needs it and onCreate never assigns it.
        adContainer = findViewById(R.id.adView);
        // The banner of the previous start is dropped, so each start shows one.
        adContainer.removeAllViews();
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                // Load Facebook Ad
                loadBannerAd(true, false);
            } else {
                // Offline, both banner areas are hidden, since every banner source needs the
                // network.
                promoBannerLayout.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }
}
