/*
 * Runs the start screen: it shows a pulsing promoted-app icon, a horizontal strip of banners and a
 * three-column grid of promoted apps, and sends a tap on the start area through an interstitial to
 * MainActivity. The promotion data comes from a server call keyed by this package name. The raw
 * JSON is saved to a file and read back from that file when offline or when the call fails. The
 * parsed data lives in the static ApiHolder.adsResponse, and the rotating ad position and the tap
 * timer live in static AdManager fields, so they outlast this screen. The usual path is onCreate
 * fetching, then populateAdLists, then showNextAd; onResume also advances the icon. Back opens an
 * exit dialog, and tapping the icon opens an install dialog; both carry whichever native ad has
 * loaded.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.NativeAdLoadListener;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.PermissionHelper;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.ApiInterface;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import com.bumptech.glide.Glide;

import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The lint suppression covers the static activity field, which keeps a reference to the last
 * created instance so that adapters, dialogs and the cache path can use it as a Context.
 */
@SuppressLint("StaticFieldLeak")
public class StartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Label next to the circle icon, made visible by showNextAd once an icon load has been
     * requested.
     */
    TextView adsText;
    private RelativeLayout adViewLayout;
    /**
     * Shows the bg2 drawable until a banner or grid list arrives; populateAdLists then clears it
     * and tints the middle layout.
     */
    private RelativeLayout mainLayout;
    private LinearLayout middleLayout;
    private RecyclerView topAdRecycler;
    private RecyclerView bottomAdRecycler;
    /**
     * Created in onCreate; onResume opens the writable database and onPause closes it.
     */
    private ResourcesDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private ImageView adImage;
    private LinearLayout topAdLayout;
    private LinearLayout bottomAdLayout;
    /**
     * Assigned in onCreate, so it points to the most recently created StartActivity.
     */
    public static Activity activity;
    /**
     * Set by the native ad load callback in onCreate. Whichever of this and startAppNativeAd is
     * non-null decides what the two dialogs show.
     */
    private NativeAd nativeAd;
    private StartAppNativeAd startAppNativeAd;

    /**
     * Builds a full-screen exit dialog with a native ad block. A loaded com.facebook.ads NativeAd
     * is used first; otherwise the first StartApp ad is used; if neither has arrived, AdManager
     * fills the container. If nativeAd is set but not yet loaded, the container is left as
     * inflated. "Exit" opens ThankyouActivity, and "NO" only dismisses the dialog.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.exitdiliog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back does not dismiss this dialog, so the two cards are the only way out of it.
        dialog.setCancelable(false);

        final CardView close = dialog.findViewById(R.id.cardclose);
        final CardView open = dialog.findViewById(R.id.cardopen);
        final TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        final TextView dialog_wait_message2 = dialog.findViewById(R.id.dialog_wait_message2);
        final TextView txtNo = dialog.findViewById(R.id.no);
        final TextView txtYes = dialog.findViewById(R.id.yes);

        txtNo.setText("NO");
        txtYes.setText("Exit");
        dialog_title.setText("Exit Application");
        dialog_title.setTextColor(getResources().getColor(R.color.black));
        dialog_wait_message2.setText("Are you Sure to Exit ?");
        dialog_wait_message2.setTextColor(getResources().getColor(R.color.black));

        final FrameLayout NativeContainar = dialog.findViewById(R.id.NativeContainar);

        if (nativeAd != null) {
            if (nativeAd.isAdLoaded()) {
                try {
                    View adView = NativeAdView.render(this,
                            nativeAd, com.facebook.ads.NativeAdView.Type.HEIGHT_300);
                    // Clears whatever the layout placed in the container before the rendered ad
                    // view is added.
                    NativeContainar.removeAllViews();
                    NativeContainar.addView(adView);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (startAppNativeAd != null) {
                // Only the first ad in the list is shown, and nothing is added when the list is
                // empty.
                final ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                NativeAdDetails ad = null;
                if (ads.size() > 0)
                    ad = ads.get(0);
                if (ad != null) {
                    // Inflated with attachToRoot false so the layout params come from the
                    // container, then added explicitly on the next line.
                    LinearLayout nativeAdContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.startapp_large_native_ads, NativeContainar, false);
                    NativeContainar.addView(nativeAdContainer);
                    if (ads != null) {
                        final ImageView imgFreeApp = nativeAdContainer.findViewById(R.id.imgFreeApp);
                        final TextView txtAppName = nativeAdContainer.findViewById(R.id.txtFreeApp);
                        final TextView txtAppDesc = nativeAdContainer.findViewById(R.id.txtDesc);
                        final Button txtPlay = nativeAdContainer.findViewById(R.id.native_ad_call_to_action);
                        final LinearLayout StartAppNativeAdd = nativeAdContainer.findViewById(R.id.StartAppNativeAdd);

                        imgFreeApp.setImageBitmap(ad.getImageBitmap());
                        txtAppName.setText(ad.getTitle());
                        txtAppDesc.setText(ad.getDescription());

                        // The local ad is assigned twice, so it is not effectively final; this
                        // final copy is what the anonymous listeners capture.
                        final NativeAdDetails selectedDetails = ad;
                        txtPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedDetails.getPackacgeName()));
                                    // NEW_TASK lets the store view start as its own task.
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(goToMarket);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The whole card opens the same store page as the button, so a tap on
                        // either one has the same effect.
                        StartAppNativeAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedDetails.getPackacgeName()));
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(goToMarket);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } else {
                // No native ad has been delivered yet, so AdManager supplies the content.
                AdManager.showNativeAd(this, NativeContainar);
            }
        }
        open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is dismissed before the next screen starts so it does not stay
                // attached to this activity's window.
                startActivity(new Intent(StartActivity.this, ThankyouActivity.class));
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows an install prompt for the promoted app at AdManager.circleAdIndex, with the same
     * native ad choice as the exit dialog. The type argument selects the Install action, and only
     * 0 does anything beyond dismissing. It needs ApiHolder.adsResponse to be non-null and the
     * index to be inside the circle list, which showNextAd ensures before the icon becomes
     * tappable.
     */
    private void showShareDialog(final int type) {

        final Dialog dialog = new Dialog(this, R.style.NewDialog);
        dialog.setContentView(R.layout.user_share_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);

        final CardView close = dialog.findViewById(R.id.cardclose);
        final CardView open = dialog.findViewById(R.id.cardopen);
        final TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        final TextView txtNo = dialog.findViewById(R.id.no);
        final TextView txtYes = dialog.findViewById(R.id.yes);

        ImageView ic_launcher = dialog.findViewById(R.id.image_icon);

        // The icon is read at the current index, which is the same entry showNextAd last loaded
        // into adImage.
        String adsAppUrl = "http://adserver.example/" + ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.circleAdIndex).getIcon();

        Glide.with(this).load(adsAppUrl).into(ic_launcher);

        txtNo.setText("Cancel");
        txtYes.setText("Install");
        dialog_title.setText("Would you like to install this App?");
        final FrameLayout NativeContainar = dialog.findViewById(R.id.NativeContainar);

        if (nativeAd != null) {
            if (nativeAd.isAdLoaded()) {
                try {
                    View adView = NativeAdView.render(this,
                            nativeAd, com.facebook.ads.NativeAdView.Type.HEIGHT_300);
                    NativeContainar.removeAllViews();
                    NativeContainar.addView(adView);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (startAppNativeAd != null) {
                final ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                NativeAdDetails ad = null;
                if (ads.size() > 0)
                    ad = ads.get(0);
                if (ad != null) {
                    LinearLayout nativeAdContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.startapp_large_native_ads, NativeContainar, false);
                    NativeContainar.addView(nativeAdContainer);
                    if (ads != null) {
                        final ImageView imgFreeApp = nativeAdContainer.findViewById(R.id.imgFreeApp);
                        final TextView txtAppName = nativeAdContainer.findViewById(R.id.txtFreeApp);
                        final TextView txtAppDesc = nativeAdContainer.findViewById(R.id.txtDesc);
                        final Button txtPlay = nativeAdContainer.findViewById(R.id.native_ad_call_to_action);
                        final LinearLayout StartAppNativeAdd = nativeAdContainer.findViewById(R.id.StartAppNativeAdd);

                        imgFreeApp.setImageBitmap(ad.getImageBitmap());
                        txtAppName.setText(ad.getTitle());
                        txtAppDesc.setText(ad.getDescription());

                        final NativeAdDetails selectedDetails = ad;
                        txtPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedDetails.getPackacgeName()));
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(goToMarket);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        StartAppNativeAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedDetails.getPackacgeName()));
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(goToMarket);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } else {
                AdManager.showNativeAd(this, NativeContainar);
            }
        }
        open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                if (type == 0) {
                    try {
                        // Opens the link of the entry that was shown, then steps the index with
                        // wrap-around. For a list of 3, index 2 becomes 3 and then 0. The adImage
                        // is not reloaded here, so the next showNextAd call moves it forward once
                        // more.
                        AppShare.openAppPage(activity, ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.circleAdIndex).getLink());
                        AdManager.circleAdIndex++;
                        if (AdManager.circleAdIndex == ApiHolder.adsResponse.getAdvCircleAds().size()) {
                            AdManager.circleAdIndex = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Order matters here. AdManager is set up before the layout, the static activity is set before
     * any callback can use it, and the banner and grid sections are hidden before the fetch or
     * cache load can reveal them. The native ad load starts last and runs independently of the
     * promotion data.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdManager.init(this, savedInstanceState);
        setContentView(R.layout.activity_start);
        // The thread policy permits every operation on this thread, so the StrictMode policy
        // raises no penalties for disk or network work here, including the cache file read.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        activity = this;
        dbHelper = new ResourcesDatabaseHelper(this);

        // The completion callback is empty, so startup carries on without waiting for the
        // permission result.
        PermissionHelper.requestStoragePermissions(activity, () -> {
        });

        final Animation zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);
        this.adViewLayout = (RelativeLayout)findViewById(R.id.llAdView);
        mainLayout = findViewById(R.id.rlmain);
        this.adImage = (ImageView)findViewById(R.id.imgAd);
        adsText = (TextView)findViewById(R.id.txt_ads);
        this.middleLayout = (LinearLayout)findViewById(R.id.layoutMiddle);
        this.adImage.setOnClickListener(this);
        // Each animation's end starts the other, so the icon zooms in and out in a loop for as
        // long as the view exists. The listeners are attached right after the first start, which
        // works because the animation only begins on a later frame.
        this.adViewLayout.startAnimation(zoomInAnim);
        zoomInAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                StartActivity.this.adViewLayout.startAnimation(zoomOutAnim);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                StartActivity.this.adViewLayout.startAnimation(zoomInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.layoutStart).setOnClickListener(this);
        this.bottomAdLayout = (LinearLayout)findViewById(R.id.layoutAdBottom);
        this.topAdLayout = (LinearLayout)findViewById(R.id.layoutAdTop);
        this.topAdRecycler = (RecyclerView)findViewById(R.id.recyclerViewAdTop);
        this.topAdRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        this.bottomAdRecycler = (RecyclerView)findViewById(R.id.recyclerViewAdBottom);
        this.bottomAdRecycler.setLayoutManager(new GridLayoutManager(activity, 3));

        // Both lists start hidden, and populateAdLists shows each one only if its list has
        // entries.
        topAdLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
        middleLayout.setBackground(null);
        mainLayout.setBackgroundResource(R.drawable.bg2);

        final ApiInterface apiInterface = RetrofitClient.getClient().create(ApiInterface.class);

        // When offline, the server call is skipped and the cached JSON is used at once.
        if (NetworkUtils.isNetworkAvailable()) {
            apiInterface.getHomeAdsData(activity.getPackageName()).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        t.printStackTrace();
                    }catch (final Exception e) {
                    }
                    // A transport failure, such as a timeout or no route, falls back to the last
                    // saved response.
                    loadAdsFromCache();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A response with a null body (an error status) falls back to the cache.
                        if (response.body() != null) {
                            // The body can be read only once, so the same string is both parsed
                            // and written to the cache. The cache therefore holds the server JSON
                            // exactly as received.
                            String responseData = response.body().string();
                            ApiHolder.adsResponse = new com.google.gson.Gson().fromJson(responseData, AdsResponse.class);
                            if (ApiHolder.adsResponse != null) {
                                // Any exception in this block goes to the cache path. For example,
                                // with an empty circle list, showNextAd's index wraps to 0 and
                                // get(0) throws, and control then moves to loadAdsFromCache.
                                populateAdLists();
                                FileUtils.writeStringToFile(FileUtils.getHomeAdDataDir(activity), responseData);
                                showNextAd();
                            } else {
                                loadAdsFromCache();
                            }
                        } else {
                            loadAdsFromCache();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        loadAdsFromCache();
                    }
                }
            });
        } else {
            loadAdsFromCache();
        }

        // The listener receives either a NativeAd or an object that is cast to StartAppNativeAd.
        // Only the field for the type that arrives is set, which is what the dialogs check.
        AdManager.loadNativeAd(this, new NativeAdLoadListener() {
            @Override
            public void onNativeAdLoaded(Object o) {
                if (o instanceof NativeAd) {
                    nativeAd = (NativeAd) o;
                } else {
                    startAppNativeAd = (StartAppNativeAd) o;
                }
            }
        });
    }

    /**
     * Fills the banner strip and the grid and rebuilds the back-ad list from
     * ApiHolder.adsResponse. Because network availability is checked again here, a cache load
     * while offline leaves both lists hidden and only the circle icon can appear. The back-ad list
     * is replaced in place, so each call expects a freshly parsed response.
     */
    private void populateAdLists() {
        if (NetworkUtils.isNetworkAvailable()) {
            if (ApiHolder.adsResponse.getAdsDetails() != null && ApiHolder.adsResponse.getAdsDetails().size() != 0) {
                // The shared item list is replaced only by a non-empty list; otherwise its
                // previous value is kept.
                ApiHolder.itemList = ApiHolder.adsResponse.getAdsDetails();
            }

            if (ApiHolder.adsResponse.getSliderBanners() != null && ApiHolder.adsResponse.getSliderBanners().size() != 0) {
                TopAdsAdapter topAdsAdapter = new TopAdsAdapter(activity, ApiHolder.adsResponse.getSliderBanners());
                topAdRecycler.setAdapter(topAdsAdapter);
                topAdLayout.setVisibility(View.VISIBLE);
                // Once either list is shown, the full-screen drawable is removed and the middle
                // section gets a translucent color in its place.
                mainLayout.setBackgroundResource(0);
                middleLayout.setBackgroundColor(getResources().getColor(R.color.transparent2));
            }

            if (ApiHolder.adsResponse.getAdvDetails() != null && ApiHolder.adsResponse.getAdvDetails().size() != 0) {
                BottomAdsAdapter bottomAdsAdapter = new BottomAdsAdapter(activity, ApiHolder.adsResponse.getAdvDetails());
                bottomAdRecycler.setAdapter(bottomAdsAdapter);
                bottomAdLayout.setVisibility(View.VISIBLE);
                mainLayout.setBackgroundResource(0);
                middleLayout.setBackgroundColor(getResources().getColor(R.color.transparent2));
            }

            if (ApiHolder.adsResponse.getAdvBackDetails() != null && ApiHolder.adsResponse.getAdvBackDetails().size() != 0) {
                // A marker goes in only before a fifth app, never at the end. Ten apps become A A
                // A A M A A A A M A A, or 12 items. Eight apps become 9 items, with the single
                // marker after the fourth.
                ArrayList<AdsResponse.AdBannerItem> tempAdApps = new ArrayList<>();
                int appsSinceMarker = 0;
                // After every four apps an extra item of type 2 is inserted; the apps themselves get type 1.
                for (int i = 0; i < ApiHolder.adsResponse.getAdvBackDetails().size(); i++) {
                    if (appsSinceMarker == 4) {
                        AdsResponse.AdBannerItem item = new AdsResponse.AdBannerItem();
                        item.setIndex(2);
                        tempAdApps.add(item);
                        appsSinceMarker = 0;
                    }
                    AdsResponse.AdBannerItem adBannerItem = ApiHolder.adsResponse.getAdvBackDetails().get(i);
                    // Tagging changes the parsed item objects themselves; the new list holds the
                    // same instances plus the markers.
                    adBannerItem.setIndex(1);
                    tempAdApps.add(adBannerItem);
                    appsSinceMarker++;
                }
                ApiHolder.adsResponse.setAdvBackDetails(tempAdApps);
            }
        }
    }

    /**
     * Reads the saved JSON, rejoining its lines with newlines, and parses it into
     * ApiHolder.adsResponse. The lists are populated and the circle icon is shown only when the
     * circle list has entries; otherwise only the icon area is hidden. A missing file, a read
     * error or any other exception, such as a null circle list, hides the icon, banner and grid
     * sections.
     */
    private void loadAdsFromCache() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(FileUtils.getHomeAdDataDir(activity)));
            StringBuilder builder = new StringBuilder();

            // The newline re-added after each line keeps the text equivalent to the file for the
            // JSON parser.
            for(String line = reader.readLine(); line != null; line = reader.readLine()) {
                builder.append(line);
                builder.append("\n");
            }

            ApiHolder.adsResponse = (new com.google.gson.Gson()).fromJson(builder.toString(), AdsResponse.class);
            if (ApiHolder.adsResponse != null && ApiHolder.adsResponse.getAdvCircleAds().size() != 0) {
                populateAdLists();
                showNextAd();
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        } catch (FileNotFoundException notFound) {
            notFound.printStackTrace();
            try {
                topAdLayout.setVisibility(View.GONE);
                bottomAdLayout.setVisibility(View.GONE);
                adViewLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            try {
                topAdLayout.setVisibility(View.GONE);
                bottomAdLayout.setVisibility(View.GONE);
                adViewLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                topAdLayout.setVisibility(View.GONE);
                bottomAdLayout.setVisibility(View.GONE);
                adViewLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } finally {
            // Closes the reader on every path, including after a parse failure, because the reader
            // was opened before parsing began.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

        }

    }


    /**
     * When online, MainActivity opens only after the interstitial is dismissed or reports an
     * error. When offline, it opens at once.
     */
    private void showInterstitialThenMain(boolean paramBoolean1, boolean paramBoolean2) {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                    public void onAdClicked(Ad ad) {
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onError(Ad ad, AdError adError) {
                        StartActivity.this.openMainActivity();
                    }

                    public void onInterstitialDismissed(Ad ad) {
                        StartActivity.this.openMainActivity();
                    }

                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }
                }
            );
            // The return keeps the listener path from also reaching the direct call below, which
            // would start MainActivity twice.
            return;
        }
        openMainActivity();
    }

    private void showNextAd() {
        // The index moves forward before it is read. The first ad shown is therefore at index 1,
        // not 0, unless the list has one entry. With 3 ads and a starting index of 0, repeated
        // calls show 1, 2, 0, 1 and so on.
        // The index is a static field in AdManager, shared across activities and restarts of this
        // screen. onResume and both ad loaders each call this method, so a single launch can step
        // the index more than once.
        AdManager.circleAdIndex++;
        // The wrap uses >=, so an index saved from a longer list also starts over at 0.
        if (AdManager.circleAdIndex >= ApiHolder.adsResponse.getAdvCircleAds().size()) {
            AdManager.circleAdIndex = 0;
        }

        // The icon area is made visible again here because onResume or the cache path may have
        // hidden it earlier.
        adViewLayout.setVisibility(View.VISIBLE);

        String adsAppUrl = "http://adserver.example/" + ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.circleAdIndex).getIcon();

        // Glide is given the application context, so the image request follows the application's
        // lifecycle rather than this activity's.
        Glide.with(this.getApplicationContext()).load(adsAppUrl).into(adImage);
        adsText.setVisibility(View.VISIBLE);
    }

    private void openMainActivity() {
        // The static activity field is read through this, so the intent uses the instance most
        // recently assigned in onCreate.
        startActivity(new Intent(this.activity, MainActivity.class));
    }


    /**
     * Only request code 100 opens MainActivity; the result code and data are ignored for that
     * decision.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            openMainActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called, so back never closes this screen directly; leaving goes through the
     * exit dialog.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * A tap on the start area goes to the interstitial. A tap on the icon opens the install
     * dialog, but only if at least 1000 ms have passed since the last accepted icon tap. For
     * example, with an accepted tap at 5000, a tap at 5600 is ignored and a tap at 6100 goes
     * through. Ignored taps do not reset the timer, which is shared through AdManager.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.imgAd) {
            if (id == R.id.layoutStart) {
                showInterstitialThenMain(true, false);
            }
        } else {
            if ((SystemClock.elapsedRealtime() - AdManager.lastClickTime) < 1000L) {
                return;
            }
            AdManager.lastClickTime = SystemClock.elapsedRealtime();
            showShareDialog(0);
        }
    }

    public void onPause() {
        super.onPause();
        // Closing only an open handle lets onPause run safely even when onResume failed before the
        // database was opened.
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    /**
     * Reopens the database and refreshes the circle icon each time the screen comes back. On the
     * first launch this runs right after onCreate, so the icon can advance here from a response
     * already held in ApiHolder and again when the fetch completes. Any exception, including one
     * from opening the database, skips the rest without any other effect.
     */
    public void onResume() {
        super.onResume();

        try {
            this.database = this.dbHelper.getWritableDatabase();
            if (NetworkUtils.isNetworkAvailable()) {
                // The null check comes first so that an icon is never requested before any
                // response has been parsed.
                if (ApiHolder.adsResponse == null || ApiHolder.adsResponse.getAdvCircleAds().size() == 0) {
                    adViewLayout.setVisibility(View.GONE);
                } else {
                    showNextAd();
                }
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Only passes the call to the superclass.
     */
    protected void onStart() {
        super.onStart();
    }

    /**
     * Adapter for the three-column grid. Each cell shows an app icon and name from the adv list,
     * and a tap opens that app's link. The list is held by reference and not copied.
     */
    private class BottomAdsAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final ArrayList<AdsResponse.AdBannerItem> items;

        BottomAdsAdapter(Context context, ArrayList<AdsResponse.AdBannerItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast relies on onCreateViewHolder returning this adapter's ViewHolder for every
            // row.
            bind((ViewHolder) viewHolder, position);
        }

        void bind(final ViewHolder viewHolder, final int position) {
            String adsAppUrl = "http://adserver.example/" + items.get(position).getIcon();

            Glide.with(StartActivity.this.getApplicationContext()).load(adsAppUrl).into(viewHolder.iconView);

            viewHolder.titleView.setText(items.get(position).getName());
            // The lambda captures the position at bind time. This stays correct only because the
            // list never changes while the adapter holds it.
            viewHolder.itemLayout.setOnClickListener(view -> AppShare.openAppPage(activity, items.get(position).getLink()));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.start_bottom_ads_adapter_item, viewGroup, false));
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView iconView;
            private final TextView titleView;
            private final RelativeLayout itemLayout;

            ViewHolder(View itemView) {
                super(itemView);
                this.iconView = (ImageView) itemView.findViewById(R.id.imageAppIcon);
                this.titleView = (TextView) itemView.findViewById(R.id.txtAppName);
                this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.layoutAd);
            }
        }
    }

    /**
     * Adapter for the horizontal banner strip built from the slider list. It matches the grid
     * adapter except that it loads each item's banner image instead of its icon and uses its own
     * row layout.
     */
    private class TopAdsAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final ArrayList<AdsResponse.AdBannerItem> items;

        TopAdsAdapter(Context context, ArrayList<AdsResponse.AdBannerItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bind((ViewHolder) viewHolder, position);
        }

        void bind(final ViewHolder viewHolder, final int position) {
            // Items in this strip use getBanner, whereas the grid and the circle icon use getIcon.
            String adsAppUrl = "http://adserver.example/" + items.get(position).getBanner();

            Glide.with(StartActivity.this.getApplicationContext()).load(adsAppUrl).into(viewHolder.iconView);

            viewHolder.titleView.setText(items.get(position).getName());
            // A tap opens the banner's link through the static activity, just as a tap on a grid
            // cell does.
            viewHolder.itemLayout.setOnClickListener(view -> AppShare.openAppPage(activity, items.get(position).getLink()));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.home_top_ads_adapter_item, viewGroup, false));
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView iconView;
            private final TextView titleView;
            private final RelativeLayout itemLayout;

            ViewHolder(View itemView) {
                super(itemView);
                this.iconView = (ImageView) itemView.findViewById(R.id.imageAppIcon);
                this.titleView = (TextView) itemView.findViewById(R.id.txtAppName);
                this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.layoutAd);
            }
        }
    }

}
