/*
 * Shows sticker categories as a swipeable pager with an icon-and-name tab strip and a banner ad,
 * in either a landscape or a portrait tab style. The categories, listener and landscape flag
 * arrive through the constructor. onViewCreated finds the views, installs the tab factory, then
 * builds one StickerGridFragment per category, so tab i and page i both come from stickers.get(i).
 * onCreateView stores the activity the banner code needs, and onStart swaps in a fresh banner each
 * time; sticker picks are reported by the pages, which receive the same listener.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.StickerSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.StickerResponse;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class StickerPagerFragment extends Fragment {

    /**
     * Not called here; it is passed unchanged to each page.
     */
    private StickerSelectionListener pageListener;
    /**
     * Read by index in both createPage and createTabView, so it must stay unchanged between
     * setupPager and tab creation.
     */
    private ArrayList<StickerResponse.StickerCategory> stickers;
    private ViewPager viewPager;
    private RelativeLayout adContainer;
    /**
     * One set of options for every tab icon: placeholders while loading and for empty or failed
     * URIs, caching in memory and on disk, EXIF rotation, and 32-bit colour.
     */
    private DisplayImageOptions imageOptions;
    private FragmentActivity activity;
    /**
     * Chooses the tab layout and is forwarded to every page.
     */
    private boolean landscape;
    /**
     * Gets its tabs from createTabView rather than from the page titles.
     */
    private SmartTabLayout tabLayout;

    /**
     * The system recreates the fragment through this constructor; the listener and stickers can't
     * be rebuilt then, so it shows no pages.
     */
    public StickerPagerFragment() {
        this(null, new ArrayList<>(), false);
    }

    @SuppressLint("ValidFragment")
    public StickerPagerFragment(StickerSelectionListener pageListener, ArrayList<StickerResponse.StickerCategory> stickers, boolean landscape) {
        this.pageListener = pageListener;
        this.stickers = stickers;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        this.imageOptions = builder.build();

        this.landscape = landscape;
    }

    private void setupPager() {
        // The pages are attached to the child FragmentManager, so they live inside this fragment.
        StickerPagerAdapter adapter = new StickerPagerAdapter(getChildFragmentManager());

        for (int i = 0; i < stickers.size(); i++) {
            // Every title is the same fixed string; the tab text comes from createTabView.
            adapter.addPage(createPage(i), "FragmentSticker");
        }

        viewPager.setAdapter(adapter);
        // Tabs are built here from the adapter's count, using the factory installed in setupTabs;
        // that is why onViewCreated calls setupTabs first.
        tabLayout.setViewPager(viewPager);
    }

    private Fragment createPage(int position) {
        // Each page gets the listener, its own category and the landscape flag; the false is the
        // same for every page.
        return new StickerGridFragment(pageListener, stickers.get(position), false, landscape);
    }

    private View createTabView(ViewGroup container, final int position) {
        final View view;

        // Both layouts must contain imageView and textView for the lookups below.
        if (landscape) {
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.custom_tab_icon_landscape, container, false);
        } else {
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.custom_tab_icon, container, false);
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.imageView);
        TextView labelView = (TextView) view.findViewById(R.id.textView);

        // The icon path goes after the content host, not the media host that the other album
        // fragments use.
        String url = "http://content.example/" + stickers.get(position).getIcon();
        // Loads asynchronously; a failed load shows no_image through imageOptions.
        ImageLoader.getInstance().displayImage(url, iconView, imageOptions, new SimpleImageLoadingListener() {}, null);
        // The label comes from the category name, not from the adapter title.
        labelView.setText(stickers.get(position).getCategoryName());

        return view;
    }

    /**
     * Adds the banner from AdManager.loadBanner when useFacebook is true, otherwise the fallback
     * banner; onError calls back once with false, and the fallback path has no further retry.
     */
    private void showAd(boolean useFacebook) {
        try {
            if (useFacebook) {
                adContainer.addView(
                        AdManager.loadBanner(activity, new AdListener() {
                            @Override
                            public void onAdClicked(Ad ad) {}

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // The fallback joins the container next to the banner view that
                                // failed.
                                showAd(false);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {}

                            @Override
                            public void onLoggingImpression(Ad ad) {}
                        })
                );
            } else {
                adContainer.addView(
                        AdManager.loadFallbackBanner(activity)
                );
            }

        } catch (Exception e) {
            // Any exception while building or adding a banner hides the ad area.
            adContainer.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {

        tabLayout.setCustomTabView((container, position, adapter) -> createTabView(container, position));

        // All callbacks are empty, so selecting or scrolling pages runs no extra code here.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {}
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for showAd; onStart runs after this, so the banner code sees it set.
        activity = getActivity();
        // fragment_sticker must contain adView, viewpager_tab and viewpager.
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Each start replaces the earlier banner with a new one.
            adContainer.removeAllViews();
            // Uses NetworkUtils.isConnected, while the other album fragments call
            // isNetworkAvailable.
            if (NetworkUtils.isConnected()) {

                showAd(true);

            } else {

                adContainer.setVisibility(View.GONE);

            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three views must be set before setupTabs and setupPager run.
        adContainer = (RelativeLayout) view.findViewById(R.id.adView);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.viewpager_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        setupTabs();
        setupPager();

        // Keeps this instance, with its constructor fields, across configuration changes, but not
        // across process death.
        setRetainInstance(true);
    }

    // -----------------------------
    // Pager Adapter for Support Fragments
    // -----------------------------
    static class StickerPagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists: fragments.get(i) and titles.get(i) belong to page i, and addPage keeps
         * the two the same length.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is already
            // attached, so after a restore the stored fragment is reused and this entry is
            // ignored.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
