/*
 * Shows a tabbed album screen with four AlbumFragment pages, surrounded by several ad surfaces.
 * onCreate reads the fromFrames extra, builds the toolbar and the tabs, and routes every banner
 * view and the circle-ad image to onClick. onStart looks up adView and, when online, starts
 * loadAd's fallback chain: native ad, then SDK banner, then in-house banner (or a plain ad view if
 * no ads response exists). onResume shows the next in-house banner and circle ad, using the
 * rotation indices kept in AdManager. onStop empties adView so the next onStart starts from a
 * clean container.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.album.AlbumFragment;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.google.android.material.tabs.TabLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class ViewAlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and passed as the context to every AdManager and AppShare call; being
     * static, it points at the most recently created instance.
     */
    public static ViewAlbumActivity current;
    /**
     * While true, onBackPressed does nothing, and so does the toolbar's home arrow, which calls
     * onBackPressed.
     */
    public static boolean backBlocked = false;
    /**
     * Filled by AlbumPagerAdapter.addFragment, keyed by page index.
     */
    private final SparseArray<AlbumFragment> fragmentsByPosition = new SparseArray<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Assigned in onStart rather than onCreate, so loadAd must not run before onStart; onStop
     * removes whatever loadAd put in it.
     */
    private RelativeLayout adView;
    /**
     * The circle-ad container, its image and its label; showNextAd makes them visible, and
     * onResume hides the container when there is nothing to show.
     */
    private RelativeLayout adContainer;
    private ImageView adImage;
    private TextView adsText;
    /**
     * Comes from the "fromFrames" intent extra (false when absent) and is handed to every
     * AlbumFragment.
     */
    private boolean fromFrames = false;

    /**
     * Root of the in-house banner; it is hidden when offline, when there is no ads response, or
     * when the current banner has no icon.
     */
    private RelativeLayout bannerLayout;
    private ImageView appIcon;
    private TextView appName, appDescription;
    private TextView appRating, appInstalls;
    private Button installButton;
    /**
     * The banner last shown by showNextBanner; onClick opens its package, and it stays null until
     * onResume has shown one.
     */
    private AdsResponse.AdsDetailItem currentBanner;

    // Falls back from a native ad to a banner, then to the in-house banner, then to a plain ad view.
    private void loadAd(boolean loadBig, boolean isBanner, boolean withoutAd) {
        // The flags pick the step: (true, _, _) native, (false, true, _) SDK banner, (false,
        // false, true) in-house banner, and (false, false, false) plain ad view. Each failure
        // callback calls loadAd with the next step's flags.
        try {
            if (loadBig) {
                AdManager.loadNativeAd(current, adView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A native ad failure falls through to the SDK banner.
                        loadAd(false, true, false);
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
            } else if (isBanner) {
                // The banner view is attached at once, before it has loaded; if loading fails, the
                // error callback moves on to the in-house banner.
                adView.addView(
                        AdManager.createBannerView(current, new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // An SDK banner failure falls through to the in-house banner.
                                loadAd(false, false, true);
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
                        })
                );
            } else {
                // withoutAd true selects the in-house banner; false is reached only through the
                // recursion at the no-response branch and adds a plain AdManager ad view.
                if (withoutAd) {
                    if (ApiHolder.adsResponse != null) {
                        // Only the visibility changes here; the icon, texts and rating are filled
                        // by showNextBanner in onResume.
                        bannerLayout.setVisibility(View.VISIBLE);
                        adView.setVisibility(View.GONE);

                        Animation zoomoutAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.zoomout_animation);
                        Animation zoominAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.zoomin_animation);

                        // The two listeners start each other's animation when one ends, so the
                        // install button keeps pulsing in and out.
                        installButton.startAnimation(zoominAnim);
                        zoominAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                installButton.startAnimation(zoomoutAnim);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        zoomoutAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                installButton.startAnimation(zoominAnim);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });


                    } else {
                        // Without an ads response there is no in-house data, so this recurses with
                        // all flags false and takes the plain ad view branch.
                        loadAd(false, false, false);
                    }
                } else {
                    adView.setVisibility(View.VISIBLE);
                    adView.addView(AdManager.createAdView(current));
                }
            }
        } catch (Exception e) {
            // Any exception in any step hides the whole ad area instead of trying further steps.
            adView.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        // Each page's AlbumFragment takes the same string resource that becomes its tab title,
        // plus fromFrames.
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(
                new AlbumFragment(getResources().getString(R.string.photo_editor), fromFrames), getResources().getString(R.string.photo_editor));

        adapter.addFragment(
                new AlbumFragment(getResources().getString(R.string.blur_3d), fromFrames), getResources().getString(R.string.blur_3d));

        adapter.addFragment(
                new AlbumFragment(getResources().getString(R.string.txt_shape), fromFrames), getResources().getString(R.string.txt_shape));

        adapter.addFragment(
                new AlbumFragment(getResources().getString(R.string.pencil_sketch), fromFrames), getResources().getString(R.string.pencil_sketch));

        viewPager.setAdapter(adapter);
        // The limit of 17 is far above the four pages, so every page stays alive once created
        // instead of being destroyed when swiped away.
        viewPager.setOffscreenPageLimit(17);

        viewPager.setCurrentItem(0);
        // Called after the adapter is set, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showNextAd() {
        // Advances the shared index before reading it and wraps at the list size, e.g. with 3 ads:
        // index 2 becomes 3, then resets to 0. onResume calls this only when the list is
        // non-empty.
        AdManager.adIndex++;
        if (AdManager.adIndex == ApiHolder.adsResponse.getAdvCircleAds().size()) {
            AdManager.adIndex = 0;
        }
        adContainer.setVisibility(View.VISIBLE);
        String urlImage = "http://ads.example/" + ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.adIndex).getIcon();
        // Loaded with the application context rather than the activity.
        Glide.with(getApplicationContext()).load(urlImage).into(adImage);
        adsText.setVisibility(View.VISIBLE);
    }

    private void showNextBanner() {
        // Unlike showNextAd, this reads at the current index and then advances it, e.g. with 2
        // items: index 1 shows item 1, then becomes 2 and wraps to 0. An empty list throws here,
        // and onResume's catch swallows the error.
        currentBanner = ApiHolder.itemList.get(AdManager.bannerIndex);
        AdManager.bannerIndex++;
        if (AdManager.bannerIndex == ApiHolder.itemList.size()) {
            AdManager.bannerIndex = 0;
        }

        if (!currentBanner.getAppIcon().isEmpty()) {
            String bannerUrl = "http://ads.example/" + currentBanner.getAppIcon();
            Glide.with(getApplicationContext()).load(bannerUrl).into(appIcon);
        } else {
            // A banner without an icon hides the whole banner layout, but the remaining fields are
            // still set.
            bannerLayout.setVisibility(View.GONE);
        }

        // An empty name keeps whatever text the view already had.
        if (!currentBanner.getAppName().isEmpty()) {
            appName.setText(currentBanner.getAppName());
        }

        appRating.setText(currentBanner.getRating());
        appInstalls.setText(currentBanner.getDownload());

        if (!currentBanner.getDescription().isEmpty()) {
            // Only the text before the first literal dot is shown, e.g. "Fast editor. Free." gives
            // "Fast editor"; ".Free" gives an empty first part, so the description is left
            // unchanged.
            String[] sentences = currentBanner.getDescription().split("\\.");
            String firstSentence = sentences[0];
            if (!firstSentence.isEmpty())
                appDescription.setText(firstSentence);
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onBackPressed() {
        // When blocked, the press is swallowed entirely; super.onBackPressed is never called in
        // either case.
        if (!backBlocked) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // All seven banner ids share one action. The null checks cover clicks that happen before
        // onResume has set a banner.
        switch (view.getId()) {
            case R.id.qctbanner:
            case R.id.imgAppIconbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtDescriptionbanner:
            case R.id.btnInstall2:
            case R.id.txtRatingbanner:
            case R.id.txtInstallsbanner:
                if (currentBanner != null && currentBanner.getAppPackage() != null)
                    AppShare.openAppPage(current, currentBanner.getAppPackage());
                break;
            case R.id.imgAd:
                try {
                    // Opens the link of the ad currently shown, then advances the index with the
                    // same wrap rule as showNextAd. Any exception, such as a missing ads response,
                    // is printed and ignored.
                    AppShare.openAppPage(current, ApiHolder.adsResponse.getAdvCircleAds().get(AdManager.adIndex).getLink());
                    AdManager.adIndex++;
                    if (AdManager.adIndex == ApiHolder.adsResponse.getAdvCircleAds().size()) {
                        AdManager.adIndex = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewfile);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // Missing extras leave fromFrames false, and any failure while reading them is only
            // printed.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                fromFrames = extras.getBoolean("fromFrames", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be set before onStart, where loadAd first uses it as the ad context.
        current = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Albums");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Same ping-pong pattern as the install button: each animation's end starts the other, so
        // the circle-ad container pulses continuously.
        Animation zoomoutAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        Animation zoominAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);

        adContainer = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        adsText = findViewById(R.id.txt_ads);
        adImage.setOnClickListener(this);
        adContainer.startAnimation(zoominAnim);
        zoominAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.startAnimation(zoomoutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.startAnimation(zoominAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tabLayout = findViewById(R.id.tab_modules);
        viewPager = findViewById(R.id.view_pager_modules);
        // setupTabs needs tabLayout and viewPager to be looked up first.
        setupTabs();


        // These views are bound here, before onStart and onResume hide or fill them, so they are
        // non-null by then.
        appIcon = findViewById(R.id.imgAppIconbanner);
        appIcon.setOnClickListener(this);
        appName = findViewById(R.id.txtAppNamebanner);
        appName.setOnClickListener(this);
        appDescription = findViewById(R.id.txtDescriptionbanner);
        appDescription.setOnClickListener(this);
        installButton = findViewById(R.id.btnInstall2);
        installButton.setOnClickListener(this);
        appRating = findViewById(R.id.txtRatingbanner);
        appRating.setOnClickListener(this);
        appInstalls = findViewById(R.id.txtInstallsbanner);
        appInstalls.setOnClickListener(this);
        bannerLayout = findViewById(R.id.qctbanner);
        bannerLayout.setOnClickListener(this);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item reports true as handled; only the home arrow does anything.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Online with a response: show a banner if itemList exists, and show the circle ad
            // only if its list is non-empty. Online without a response: hide both. Offline: hide
            // only the circle ad, since onStart already hides the banner when offline. Any
            // exception is swallowed.
            if (NetworkUtils.isOnline()) {
                if (ApiHolder.adsResponse != null) {
                    if (ApiHolder.itemList != null) showNextBanner();
                    if (ApiHolder.adsResponse.getAdvCircleAds().size() != 0)
                        showNextAd();
                    else
                        adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                }
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Looked up on every start; together with onStop's removeAllViews, this keeps loadAd
            // from stacking a second ad on top of the previous one.
            adView = findViewById(R.id.adView);
            if (NetworkUtils.isOnline()) {
                loadAd(true, false, false);
            } else {
                adView.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clearing here means a later onStart adds a fresh ad into an empty container.
            adView.removeAllViews();
        } catch (Exception ignored) {
        }
    }

    /**
     * Pages are added up front and the same instances are returned by getItem; the parallel
     * fragment and title lists are kept at equal length by addFragment, so index i is both a page
     * and its title.
     */
    class AlbumPagerAdapter extends FragmentPagerAdapter {

        private final List<AlbumFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        AlbumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(AlbumFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
            // size() - 1 is the index of the fragment just appended, e.g. 0 for the first page and
            // 3 for the fourth.
            fragmentsByPosition.put(fragments.size() - 1, fragment);
        }
    }
}
