/*
 * Shows a saved photo, or a swipeable run of album photos, full screen, with buttons to share the
 * image on screen, a promotional app banner and an ad area. onCreate reads the intent. With
 * fromFrames it replaces the shared AlbumFragment.currentImages list with one record for the given
 * file; otherwise it takes the mPosition index into that list. onResume binds the next promo app,
 * rebuilds AlbumPagerAdapter and jumps to the static currentPosition; the adapter loads each
 * page's image from currentImages with Glide. Page changes keep imagePath in step, so the share
 * buttons send the page being viewed, as a FileProvider content URI on API 24 and later.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.album.AlbumFragment;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ImageRecord;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CustomViewPager;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it outlives any one instance of this activity. onResume and
     * onRestoreInstanceState read it to reselect the page, and each onPageSelected overwrites it.
     */
    private static int currentPosition = 0;
    /**
     * Self-reference set in onCreate and passed to AdManager and AppShare as the context.
     */
    private ImageViewActivity activity;
    /**
     * File sent by every share button. It is set from the intent, from the album list, from saved
     * state and on each page change.
     */
    private String imagePath;
    private CustomViewPager viewPager;
    private AlbumPagerAdapter pagerAdapter;
    /**
     * True when the activity is opened with one new image; the pager then reports exactly one
     * page.
     */
    private boolean fromFrames;
    private RelativeLayout adContainer;
    /**
     * Promo entry shown in the banner. It stays null until bindBanner runs, so banner clicks
     * before then do nothing.
     */
    private AdsResponse.AdsDetailItem currentApp;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView ratingView;
    private TextView installsView;
    private TextView descriptionView;
    private Button installButton;
    private RelativeLayout bannerView;

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception maps
     * to false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fallback chain: a native ad first, then a banner ad in the same container if that fails. If
     * the banner also fails, the call with both flags false does nothing, so the chain ends there.
     * Any exception thrown while building ads is dropped and leaves the container as it was.
     */
    private void loadAd(boolean isNativeAd, boolean isBannerAd) {
        try {
            if (isNativeAd) {
                AdManager.showNativeAd(ImageViewActivity.this.activity, this.adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A native ad error retries with a banner ad.
                        ImageViewActivity.this.loadAd(false, true);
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
            } else if (isBannerAd) {
                View adView = AdManager.createBannerAdView(ImageViewActivity.this.activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Passing both flags false ends the chain without showing anything.
                        ImageViewActivity.this.loadAd(false, false);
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
                // The banner view is added at once, before it has finished loading.
                this.adContainer.addView(adView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends imagePath to one named app only. If that package is not installed, a toast asks the
     * user to install it and nothing is sent.
     */
    private void shareToApp(String packageName, String appName) {
        Uri imageUri;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(ImageViewActivity.this, getPackageName() + ".fileprovider", new File(this.imagePath));
            // Without read permission the receiving app cannot open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            imageUri = Uri.fromFile(new File(this.imagePath));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        if (isAppInstalled(packageName, this)) {
            // setPackage limits the chooser to that one app's share targets.
            shareIntent.setPackage(packageName);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_SHORT).show();
        }
    }

    private void bindBanner() {
        // Promo apps rotate round-robin through ApiHolder.itemList, one per call. With size 3 and
        // index 2, item 2 is shown and the index wraps from 3 to 0. An empty list throws here, and
        // onResume catches it.
        this.currentApp = ApiHolder.itemList.get(AdManager.promoAppIndex);
        AdManager.promoAppIndex++;
        if (AdManager.promoAppIndex == ApiHolder.itemList.size()) {
            AdManager.promoAppIndex = 0;
        }
        // An empty icon name hides the whole banner instead of leaving a blank icon; the text
        // fields below are still filled.
        if (!this.currentApp.getAppIcon().isEmpty()) {
            Glide.with(getApplicationContext()).load("http://promo.example/" + this.currentApp.getAppIcon()).into(this.appIconView);
        } else {
            this.bannerView.setVisibility(View.GONE);
        }
        if (!this.currentApp.getAppName().isEmpty()) {
            this.appNameView.setText(this.currentApp.getAppName());
        }
        // Rating and installs are set with no empty check, unlike name and description.
        this.ratingView.setText(this.currentApp.getRating());
        this.installsView.setText(this.currentApp.getDownload());
        if (!this.currentApp.getDescription().isEmpty()) {
            // Only the text before the first period is shown: "Edit photos. Add frames." shows
            // "Edit photos". A description made only of periods splits to an empty array, so
            // sentences[0] throws, and onResume catches it. When the first part is empty, as in
            // ".Fast", the view keeps its earlier text.
            String[] sentences = this.currentApp.getDescription().split("\\.");
            if (!sentences[0].isEmpty()) {
                this.descriptionView.setText(sentences[0]);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen; nothing else happens on the way out.
        this.finish();
    }

    @Override
    public void onClick(View view) {
        // The banner and all its child views open the store page of currentApp. The image buttons
        // share imagePath.
        switch (view.getId()) {
            case R.id.btnInstall2:
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtRatingbanner:
                // A banner without a package name ignores the click.
                if (this.currentApp != null && this.currentApp.getAppPackage() != null) {
                    AppShare.openAppPage(this.activity, this.currentApp.getAppPackage());
                }
                break;
            case R.id.imgShare:
                // Unlike shareToApp, this share is not limited to one package, so any app that
                // accepts images can receive it.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpg");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(ImageViewActivity.this, getPackageName() + ".fileprovider", new File(this.imagePath));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else{
                    uri = Uri.fromFile(new File(this.imagePath));
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The generic share also attaches a text that recommends this app by name, with
                // its store page.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this small but powerful photo editing application and create some mesmerising photo with '" + ImageViewActivity.this.getString(R.string.app_name) + "' at\nhttps://play.google.com/store/apps/details?id=" + ImageViewActivity.this.getPackageName() + "\nThis photo has been shared with you...\n");
                ImageViewActivity.this.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                break;
            case R.id.imgFacebook:
                shareToApp("com.facebook.katana", "Facebook");
                break;
            case R.id.imgInstagram:
                shareToApp("com.instagram.android", "Instagram");
                break;
            case R.id.imgWhatsApp:
                shareToApp("com.whatsapp", "Whatsapp");
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageViewActivity.this.setContentView(R.layout.activity_done);
        // Hides the status bar for a full-screen view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageViewActivity.this.activity = ImageViewActivity.this;
        try {
            // Extras are read only when the intent has any. Without them, imagePath stays null
            // until a page change or saved state sets it. Exceptions here, such as an mPosition
            // outside the list, are printed and the activity carries on.
            if (!(ImageViewActivity.this.getIntent() == null || ImageViewActivity.this.getIntent().getExtras() == null)) {
                Bundle extras = ImageViewActivity.this.getIntent().getExtras();
                ImageViewActivity.this.fromFrames = extras.getBoolean("fromFrames", false);
                ImageViewActivity.this.imagePath = extras.getString("imgFilePath");
                if (ImageViewActivity.this.fromFrames) {
                    // Replaces the list that album screens also read, so from here on it holds
                    // only this one image.
                    AlbumFragment.currentImages = new ArrayList<>();
                    ImageRecord imageRecord = new ImageRecord();
                    imageRecord.setPath(ImageViewActivity.this.imagePath);
                    if (AlbumFragment.currentImages != null) {
                        AlbumFragment.currentImages.add(imageRecord);
                    }
                } else {
                    // mPosition indexes the list left in AlbumFragment.currentImages by the album
                    // screen, defaulting to the first photo.
                    ImageViewActivity.currentPosition = extras.getInt("mPosition", 0);
                    if (AlbumFragment.currentImages != null) {
                        ImageViewActivity.this.imagePath = AlbumFragment.currentImages.get(ImageViewActivity.currentPosition).getPath();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageViewActivity.this.findViewById(R.id.imgWhatsApp).setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.findViewById(R.id.imgFacebook).setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.findViewById(R.id.imgInstagram).setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.findViewById(R.id.imgShare).setOnClickListener(ImageViewActivity.this);
        // Saved values are used only when the bundle holds "chooser_type", and then they override
        // what the intent gave.
        if (savedInstanceState != null && savedInstanceState.containsKey("chooser_type")) {
            ImageViewActivity.this.imagePath = savedInstanceState.getString("imgFilePath");
            ImageViewActivity.currentPosition = savedInstanceState.getInt("currentPosition");
        }
        ImageViewActivity.this.viewPager = (CustomViewPager) ImageViewActivity.this.findViewById(R.id.view_pager_album);
        // The page the user moves to is the one resumed and shared.
        ImageViewActivity.this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ImageViewActivity.currentPosition = position;
                // Reads the shared list directly. In album mode a null list gives zero pages, so
                // this callback never fires.
                ImageViewActivity.this.imagePath = AlbumFragment.currentImages.get(position).getPath();
            }
        });
        // Every banner view gets this activity as its click listener, so all of them reach the
        // same branch of onClick.
        ImageViewActivity.this.appIconView = (ImageView) ImageViewActivity.this.findViewById(R.id.imgAppIconbanner);
        ImageViewActivity.this.appIconView.setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.appNameView = (TextView) ImageViewActivity.this.findViewById(R.id.txtAppNamebanner);
        ImageViewActivity.this.appNameView.setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.descriptionView = (TextView) ImageViewActivity.this.findViewById(R.id.txtDescriptionbanner);
        ImageViewActivity.this.descriptionView.setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.installButton = (Button) ImageViewActivity.this.findViewById(R.id.btnInstall2);
        ImageViewActivity.this.installButton.setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.ratingView = (TextView) ImageViewActivity.this.findViewById(R.id.txtRatingbanner);
        ImageViewActivity.this.ratingView.setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.installsView = (TextView) ImageViewActivity.this.findViewById(R.id.txtInstallsbanner);
        ImageViewActivity.this.installsView.setOnClickListener(ImageViewActivity.this);
        ImageViewActivity.this.bannerView = (RelativeLayout) ImageViewActivity.this.findViewById(R.id.qctbanner);
        ImageViewActivity.this.bannerView.setOnClickListener(ImageViewActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_album, menu);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same "chooser_type" condition as in onCreate. The adapter built here is rebuilt again by
        // onResume, which runs afterwards.
        if (savedInstanceState != null && savedInstanceState.containsKey("chooser_type")) {
            this.imagePath = savedInstanceState.getString("imgFilePath");
            this.pagerAdapter = new AlbumPagerAdapter(getApplicationContext());
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The banner is bound only once the ad response exists. An empty item list or a
            // malformed entry throws inside bindBanner and is only printed, leaving the banner as
            // it was last set.
            if (ApiHolder.adsResponse != null) {
                this.bindBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter on every resume makes the pager re-read currentImages, which may have
        // changed while paused. setCurrentItem then restores the static position, so a position of
        // 4 returns to the fifth photo.
        this.pagerAdapter = new AlbumPagerAdapter(getApplicationContext());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate and onRestoreInstanceState read back.
        outState.putString("imgFilePath", imagePath);
        outState.putInt("currentPosition", ImageViewActivity.currentPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The ad container is looked up again on each start.
            this.adContainer = (RelativeLayout) this.findViewById(R.id.adView);
            // getRequestedOrientation returns the requested orientation, not the current rotation.
            // Ads load only when portrait was requested and the network is up; in every other case
            // the ad container and the promo banner are both hidden.
            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (NetworkUtils.isNetworkAvailable()) {
                    this.loadAd(true, false);
                } else {
                    this.adContainer.removeAllViews();
                    this.adContainer.setVisibility(View.GONE);
                    this.bannerView.setVisibility(View.GONE);
                }
            } else {
                this.adContainer.removeAllViews();
                this.adContainer.setVisibility(View.GONE);
                this.bannerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clears the ad views so the next onStart adds a fresh ad instead of stacking a second
            // one.
            this.adContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Builds each pager page on demand from AlbumFragment.currentImages, indexed by page position.
     */
    class AlbumPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        /**
         * Holds the page built most recently; each instantiateItem call overwrites it.
         */
        private View currentView;

        AlbumPagerAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself serves as the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            this.currentView = this.inflater.inflate(R.layout.album_pager_item, container, false);
            RelativeLayout mainView = (RelativeLayout) this.currentView.findViewById(R.id.mainView);
            // The ImageView is created in code and added to the inflated mainView. Glide decodes
            // the file as a Bitmap asynchronously and sets it when ready, so a page first appears
            // empty.
            final ImageView imageView = new ImageView(ImageViewActivity.this.getBaseContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mainView.addView(imageView);
            if (AlbumFragment.currentImages != null) {
                Glide.with(ImageViewActivity.this.getApplicationContext()).asBitmap().load(AlbumFragment.currentImages.get(position).getPath()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                    }
                });
            }
            container.addView(this.currentView);
            return this.currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the page root to be a RelativeLayout; any other root type throws
            // ClassCastException.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            // fromFrames always gives one page, matching the one-item list built in onCreate.
            // Album mode uses the list size, or 0 when the list is null.
            if (ImageViewActivity.this.fromFrames) {
                return 1;
            } else {
                return AlbumFragment.currentImages != null ? AlbumFragment.currentImages.size() : 0;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as stale on notifyDataSetChanged and
            // rebuild all of them.
            return POSITION_NONE;
        }
    }
}
