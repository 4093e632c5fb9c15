/*
 * Shows overlay categories as a swipeable pager, with an icon-and-name tab strip above it and a
 * banner ad in its own container. The category list and selection listener arrive through the
 * constructor. onViewCreated finds the views, installs the custom tab factory, then builds one
 * page per category, so tabs and pages share list indexes. onCreateView stores the host activity
 * that the ad code needs later, and onStart reloads the banner each time the fragment starts.
 * Overlay picks are reported by the page fragments, which get the same listener.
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
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.OverlaySelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.OverlayResponse;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Pager of overlay categories: one grid page and one custom tab per entry in overlays, in list
 * order, with a banner ad above.
 */
public class OverlayPagerFragment extends Fragment {
    //@Get Views
    private ViewPager viewPager;
    /**
     * Draws its tabs through createTabView rather than from the adapter's page titles.
     */
    private SmartTabLayout tabLayout;
    /**
     * Holds the banners added since the last onStart cleared it; it is hidden when there is no
     * network or when creating a banner throws.
     */
    private RelativeLayout adContainer;
    //@Get Variables
    private FragmentActivity activity;
    /**
     * Not called here; it is handed to each page fragment in createPageFragment.
     */
    private OverlaySelectionListener listener;
    /**
     * Index i feeds both page i and tab i, so the list must stay unchanged between setupPager and
     * tab creation.
     */
    private ArrayList<OverlayResponse.OverlayCategory> overlays;
    /**
     * Built once per instance and shared by every tab icon: a placeholder while loading, no_image
     * for an empty URI or a failure, caching in memory and on disk, EXIF rotation applied, and
     * 32-bit colour.
     */
    private DisplayImageOptions displayOptions;

    /**
     * The system recreates the fragment through this constructor; the listener and overlays can't
     * be rebuilt then, so it shows no pages.
     */
    public OverlayPagerFragment() {
        this(null, new ArrayList<>());
    }

    /**
     * Arguments go through the constructor rather than a Bundle, so a fragment the system
     * recreates after process death has no listener or overlays; setRetainInstance in
     * onViewCreated only covers configuration changes.
     */
    @SuppressLint("ValidFragment")
    public OverlayPagerFragment(OverlaySelectionListener listener,ArrayList<OverlayResponse.OverlayCategory> overlays)
    {
        // Both values are stored as given, with no copy and no null check.
        this.listener = listener;
        this.overlays = overlays;

        //display configuration
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        displayOptions = builder.build();
    }

    /**
     * Keeps pages and titles in two parallel lists, so entry i of each belongs to page i;
     * addFragment is the only way to grow them and keeps them the same length.
     */
    static class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {

        private final ArrayList<Fragment> mFragments = new ArrayList<>();
        private final ArrayList<String> mFragmentTitles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when the child FragmentManager holds no
            // fragment for this position yet; after a restore it reuses the existing fragment, and
            // this list entry is not shown.
            return this.mFragments.get(position);
        }

        @Override
        public int getCount() {
            return this.mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupPager gives every page the same fixed title; the visible tab text comes from
            // createTabView instead.
            return mFragmentTitles.get(position);
        }

        void addFragment(Fragment fragment, String title)
        {
            this.mFragments.add(fragment);
            this.mFragmentTitles.add(title);
        }
    }

    private void setupPager()
    {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // An empty overlays list gives an adapter with zero pages and no tabs; a null list throws
        // here.
        for (int i=0;i<overlays.size();i++)
            adapter.addFragment(createPageFragment(i), "FragmentOverlay");
        // The adapter must be set before tabLayout.setViewPager, which reads the page count to
        // build the tabs.
        viewPager.setAdapter(adapter);
        // SmartTabLayout builds one tab per page at this point, using whatever custom tab factory
        // is already installed.
        tabLayout.setViewPager(viewPager);
    }

    private Fragment createPageFragment(int pos)
    {
        // Each page gets the shared listener and its own category from overlays.
        return new FrameGridFragment(listener,overlays.get(pos),true);
    }

    private View createTabView(ViewGroup container, int position) {
        @SuppressLint("InflateParams")
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_icon, container, false);
        ImageView imageView = tab.findViewById(R.id.imageView);
        TextView textView = tab.findViewById(R.id.textView);

        // The icon field is a path appended to the media host; a missing icon gives a URL that
        // fails to load, and displayOptions then shows no_image.
        String url = "http://media.example/" + overlays.get(position).getIcon();
        // Loads asynchronously; the empty listener reacts to nothing, and the null progress
        // listener skips byte progress reporting.
        ImageLoader.getInstance().displayImage(url,imageView,displayOptions, new SimpleImageLoadingListener(){
        },null);

        textView.setText(overlays.get(position).getCategory());
        return tab;
    }

    /**
     * Adds the Facebook banner when facebook is true, otherwise the fallback banner; onError
     * recurses once with false, so a failed Facebook load ends in the fallback and goes no
     * further.
     */
    private void loadAd(boolean facebook)
    {
        try {
            if (facebook)
                adContainer.addView(AdManager.createFacebookBanner(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // The fallback goes into the same container without the failed Facebook
                        // view being removed.
                        loadAd(false);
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
            else
                adContainer.addView(AdManager.createFallbackBanner(activity));
        } catch (Exception e) {
            // Any exception from building or adding a banner hides the whole ad area.
            adContainer.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        // Must run before setupPager calls setViewPager, because that is when the tab views are
        // created; installed later, it would not change tabs already built.
        tabLayout.setCustomTabView((container, position, adapter) -> createTabView(container, position));
        // Every callback is empty, so page scrolls and selections run no extra code here.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before the view is returned; onStart, which runs later, and the ad listener
        // read it.
        activity = getActivity();
        // Uses the fragment_sticker layout, which must contain adView, viewpager_tab and viewpager
        // for onViewCreated.
        return inflater.inflate(R.layout.fragment_sticker,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // onStart runs on every return to the foreground, so the earlier banner is removed
            // before a new one is added.
            adContainer.removeAllViews();
            // Without a network the container is hidden and no banner is requested.
            if (NetworkUtils.isNetworkAvailable())
                loadAd(true);
            else
                adContainer.setVisibility(View.GONE);
        } catch (Exception ignored) { }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three views must be assigned before setupTabs and setupPager, which use them.
        adContainer = view.findViewById(R.id.adView);
        tabLayout = view.findViewById(R.id.viewpager_tab);
        viewPager = view.findViewById(R.id.viewpager);

        setupTabs();
        setupPager();
        setRetainInstance(true);
    }
}
