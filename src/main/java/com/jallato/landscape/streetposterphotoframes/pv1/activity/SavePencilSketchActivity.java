/*
 * Displays the finished pencil sketch, held as a static bitmap by PencilSketchActivity, and lets
 * the user go back, return home or share the saved file, surrounded by several kinds of promotion.
 * onCreate builds the views through initViews. onStart runs the loadAds fallback chain into
 * adView, and onStop empties adView again. onResume fills the circle ad image and the app banner
 * from the shared ApiHolder data, advancing rotation indices kept as static fields of AdManager,
 * so the position carries over between visits. Every click, whether on navigation, share or
 * promotion views, goes through the one onClick switch on the view id.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;

import java.io.File;
import java.util.ArrayList;

public class SavePencilSketchActivity extends AppCompatActivity implements View.OnClickListener {
    Dialog dialog;
    private RelativeLayout adView;
    private TextView adsText;
    private RelativeLayout adLayout;
    private ImageView adImage;
    /**
     * Set to this in onCreate before initViews runs, so it is non-null wherever it is used as a
     * Context for the grid, the adapter and openAppPage.
     */
    private SavePencilSketchActivity activity;
    private ImageView appIconBanner;
    private TextView appNameBanner;
    private TextView descriptionBanner;
    private TextView ratingBanner;
    private TextView installsBanner;
    private RelativeLayout bannerLayout;
    private Button installButton;
    /**
     * Null until showAppBanner first runs, which only happens in onResume when the network is up
     * and ads data exists; the click handlers check for null because of this.
     */
    private AdsResponse.AdsDetailItem currentApp;

    /**
     * Must run after setContentView, since every findViewById here looks up views in that layout.
     */
    private void initViews() {
        View iv_back = findViewById(R.id.ic_back);
        ImageView final_img = (ImageView) findViewById(R.id.final_img);
        iv_back.setOnClickListener(this);
        // The bitmap comes from a static field filled by the sketch screen; if it is null the
        // image view is simply left empty.
        final_img.setImageBitmap(PencilSketchActivity.exportBitmap);

        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);

        adView = findViewById(R.id.adView);
        adsText = findViewById(R.id.txt_ads);

        Animation animationout = AnimationUtils.loadAnimation(this,
                R.anim.zoom_out_img_animation);
        final Animation animationin = AnimationUtils.loadAnimation(this,
                R.anim.zoom_in_img_animation);

        adLayout = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adImage.setOnClickListener(this);
        // Zoom the ad image in and out endlessly
        adLayout.startAnimation(animationin);
        animationin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(animationout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLayout.startAnimation(animationin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        LinearLayout ll_ads = (LinearLayout) findViewById(R.id.layoutAd);
        RecyclerView rv_ads = (RecyclerView) findViewById(R.id.recyclerViewAd);
        // Three columns; activity is already assigned at this point because onCreate sets it
        // before calling initViews.
        rv_ads.setLayoutManager(new GridLayoutManager(activity, 3));
        // The grid starts hidden and is shown only once an adapter has been set with a non-empty
        // list.
        ll_ads.setVisibility(View.GONE);
        try {
            // The checks short-circuit from left to right, so getAdvDetails is never called on a
            // null response and size is never read from a null list.
            if (ApiHolder.adsResponse == null || ApiHolder.adsResponse.getAdvDetails() == null || ApiHolder.adsResponse.getAdvDetails().size() == 0) {
                ll_ads.setVisibility(View.GONE);
            } else {
                AdsAdapter adsAdapter = new AdsAdapter(activity, ApiHolder.adsResponse.getAdvDetails());
                rv_ads.setAdapter(adsAdapter);
                ll_ads.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ll_ads.setVisibility(View.GONE);
        }

        // Every banner view registers this activity as its listener, and onClick sends all of them
        // to the same open-app-page case.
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

        bannerLayout = (RelativeLayout) findViewById(R.id.qctbanner);
        bannerLayout.setOnClickListener(this);

    }

    /**
     * Advances the index before reading it, so each call shows the ad after the previous one;
     * callers must make sure the list is not empty. Example with 3 ads and adIndex 2: it becomes
     * 3, equals the size, wraps to 0, and ad 0 is shown.
     */
    private void showAdImage() {
        AdManager.adIndex++;

        if (AdManager.adIndex == ApiHolder.adsResponse.getAdvCircleAds().size()) {
            AdManager.adIndex = 0;
        }

        adLayout.setVisibility(View.VISIBLE);

        // The image URL is the server base with the ad's icon path appended.
        String url = "http://ads-server.example/" + ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.adIndex).getIcon();
        Glide.with(getApplicationContext()).load(url).into(adImage);
        adsText.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showAdImage, reads the current item first and only then advances the index. Example
     * with 2 apps and appIndex 1: app 1 is shown, the index becomes 2 and wraps to 0 for the next
     * call. An empty itemList makes get throw, which the catch in onResume swallows, so the circle
     * ad step after it is skipped.
     */
    private void showAppBanner() {

        currentApp = ApiHolder.itemList.get(AdManager.appIndex);

        AdManager.appIndex++;

        if (AdManager.appIndex == ApiHolder.itemList.size())
            AdManager.appIndex = 0;

        if (!currentApp.getAppIcon().isEmpty()) {
            String url = "http://ads-server.example/" + currentApp.getAppIcon();
            Glide.with(getApplicationContext()).load(url).into(appIconBanner);
        } else {
            // An empty icon hides the whole banner; only the own-banner branch of loadAds makes it
            // visible again.
            bannerLayout.setVisibility(View.GONE);
        }

        // An empty name keeps whatever text the view already had.
        if (!currentApp.getAppName().isEmpty()) {
            appNameBanner.setText(currentApp.getAppName());
        }

        ratingBanner.setText(currentApp.getRating());
        installsBanner.setText(currentApp.getDownload());

        if (!currentApp.getDescription().isEmpty()) {
            // The regex escapes the period, so the text is split on literal dots and only the
            // first sentence is shown. Example: "Fast editor. Free filters." shows "Fast editor".
            String[] splitsentence = currentApp.getDescription().split("\\.");
            if (!splitsentence[0].isEmpty()) {
                descriptionBanner.setText(splitsentence[0]);
            }
        }

    }


    @Override
    public void onClick(View v) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(PencilSketchActivity.savedFilePath));

        switch (v.getId()) {

            case R.id.ic_back:
                finish();
                break;
            // NEW_TASK together with CLEAR_TOP brings an existing MainActivity to the front and
            // clears the activities above it; finish then removes this screen as well.
            case R.id.home:
                Intent homeIntent = new Intent(this, MainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("ToHome", true);
                startActivity(homeIntent);
                finish();
                break;
            case R.id.imgShare:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpg");

                Uri picUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    picUri = FileProvider.getUriForFile(SavePencilSketchActivity.this, getPackageName() + ".fileprovider", new File(PencilSketchActivity.savedFilePath));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Older versions still accept a plain file URI.
                    picUri = Uri.fromFile(new File(PencilSketchActivity.savedFilePath));
                }

                share.putExtra(Intent.EXTRA_STREAM, picUri);
                // Wrapping the intent in a chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(share, "Share Image"));
                break;

            case R.id.imgAd:
                try {
                    // The link opened is the ad at the current index, which is the one showAdImage
                    // displayed. The index then moves on, so the next resume skips ahead by one
                    // more.
                    AppShare.openAppPage(activity, ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.adIndex).getLink());
                    AdManager.adIndex++;
                    if (AdManager.adIndex == ApiHolder.adsResponse.getAdvCircleAds().size()) {
                        AdManager.adIndex = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // All of these open the store page of currentApp, which is the app that showAppBanner
            // last displayed.
            case R.id.imgAppIconbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtRatingbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtDescriptionbanner:
            case R.id.btnInstall2:
            case R.id.qctbanner:
                if (currentApp != null && currentApp.getAppPackage() != null) {
                    AppShare.openAppPage(activity, currentApp.getAppPackage());
                }
                break;
            // Same action as the banner case, and it also closes the dialog if one is open.
            case R.id.imgAppBanner:
            case R.id.imgAppIcon:
            case R.id.txtAppName:
                if (currentApp != null && currentApp.getAppPackage() != null) {
                    AppShare.openAppPage(activity, currentApp.getAppPackage());
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, or every lookup inside it would return null.
        setContentView(R.layout.activity_save_pencil_sketch);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = SavePencilSketchActivity.this;

        initViews();
    }

    /**
     * Runs on every return to the screen, so each visit moves the app banner and the circle ad one
     * step further through their lists.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                if (ApiHolder.adsResponse != null) {
                    showAppBanner();
                    // An empty circle list hides the image rather than calling showAdImage, which
                    // cannot handle an empty list.
                    if (ApiHolder.adsResponse.getAdvCircleAds().size() == 0) {
                        adLayout.setVisibility(View.GONE);
                    } else {
                        showAdImage();
                    }

                } else {
                    adLayout.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                }
            } else {
                // Offline only the circle ad is hidden here; onStart, which runs first, has
                // already hidden the banner.
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs before onResume and starts the fallback chain at its first step, the network banner.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                loadAds(true, false, false);
            } else {
                // Offline, neither the network ad area nor the own banner is shown.
                adView.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clears the ad views added by loadAds, so the next onStart does not stack a new ad on
            // top of the old one.
            adView.removeAllViews();
        } catch (Exception ex) {
        }
    }

    // Falls back from the banner ad to a native ad, then to the own banner, then to the fallback view
    private void loadAds(boolean showBannerAd, boolean showSmallNativeAd, boolean showOwnBannerAd) {
        try {
            // Exactly one branch runs per call. Each error callback calls loadAds again with the
            // next flag set, so a failure moves the chain one step down without retrying the same
            // step.
            if (showBannerAd) {
                adView.setVisibility(View.VISIBLE);
                // The banner view is added at once; whether it loads is reported later through the
                // listener.
                adView.addView(AdManager.createBannerAd(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAds(false, true, false);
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
                }));
            } else if (showSmallNativeAd) {
                // adView is passed as the container, so the native ad is placed in the same area
                // the banner would have used.
                AdManager.loadNativeAd(activity, adView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAds(false, false, true);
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
            } else if (showOwnBannerAd) {
                // The own banner needs the ads data. Without it the call goes straight to the
                // final branch, because all flags are false.
                if (ApiHolder.adsResponse != null) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    // Hides the network ad area so the own banner takes its place.
                    adView.setVisibility(View.GONE);
                    // The install button starts with zoomInAnimation, and the two then alternate
                    // forever.
                    Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout_animation);
                    final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin_animation);

                    installButton.startAnimation(zoomInAnimation);
                    zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(zoomOutAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            installButton.startAnimation(zoomInAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else {
                    loadAds(false, false, false);
                }
            } else {
                // Last step of the chain; it is reached when the own banner has no data.
                adView.setVisibility(View.VISIBLE);
                adView.addView(AdManager.createFallbackView(activity));
            }
        } catch (Exception ex) {
            // Any failure in a step hides the ad area instead of moving on to the next step.
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the grid of promoted apps: each cell shows an icon loaded from the server, a name, and
     * opens that item's link on click. It keeps the list reference it is given and does not copy
     * it.
     */
    private class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdViewHolder> {

        private final Context context;
        private final ArrayList<AdsResponse.AdBannerItem> ads;

        AdsAdapter(Context context, ArrayList<AdsResponse.AdBannerItem> ads) {
            this.context = context;
            this.ads = ads;
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        @Override
        public void onBindViewHolder(AdsAdapter.AdViewHolder holder, final int position) {
            bindAd(holder, position);
        }

        void bindAd(final AdsAdapter.AdViewHolder holder, final int position) {
            String url = "http://ads-server.example/" + ads.get(position).getIcon();
            // Using the application context ties the Glide request to the application lifecycle
            // rather than to this activity's lifecycle.
            Glide.with(getApplicationContext()).load(url).into(holder.adIcon);
            holder.adName.setText(ads.get(position).getName());

            // The lambda captures the position given at bind time, so each cell opens the link of
            // the item it shows.
            holder.adContainer.setOnClickListener(v -> AppShare.openAppPage(activity, ads.get(position).getLink()));
        }

        @Override
        public AdsAdapter.AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the view itself; the parent
            // is still passed so the item's layout params are resolved.
            return new AdsAdapter.AdViewHolder(LayoutInflater.from(context).inflate(R.layout.start_bottom_ads_adapter_item, parent, false));
        }

        /**
         * Holds the three child views, found once per inflated cell, so binding does not search
         * the layout again.
         */
        private class AdViewHolder extends RecyclerView.ViewHolder {
            private final RelativeLayout adContainer;
            private final ImageView adIcon;
            private final TextView adName;

            AdViewHolder(View view) {
                super(view);
                this.adIcon = view.findViewById(R.id.imageAppIcon);
                this.adName = view.findViewById(R.id.txtAppName);
                this.adContainer = view.findViewById(R.id.layoutAd);
            }
        }
    }
}
