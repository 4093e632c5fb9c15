/*
 * Shows the apps hub as swipeable tabs whose categories come from the store endpoint, with a file
 * cache as fallback. When a network is up, onCreate asks the server. A reply that parses is stored
 * in the static storeData, written to the cache and turned into tabs. No network, a failed call, a
 * null parse or any exception reads the cache instead. Both paths end in setupTabs, which always
 * adds the three fixed tabs and then one tab per category it finds.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.album.AppHubFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.ApiInterface;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.CategoryResponse;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The apps hub: tabs for the home, top and new apps and one for each category of the store data.
 */
public class AppsHubActivity extends BaseActivity {

    /**
     * Passed unchanged to every hub fragment the adapter creates.
     */
    private static final int MUST_CAT_COUNT = 3;

    /**
     * Public and static, so it outlives this activity. If a cache read fails, the value left by an
     * earlier load is kept, and its categories are still shown.
     */
    public static CategoryResponse storeData;

    private Activity activity;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_hub);
        activity = this;
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        if (NetworkUtils.isNetworkAvailable()) {
            ApiInterface apiInterface = RetrofitClient.getClient().create(ApiInterface.class);
            // Retrofit runs these callbacks after onCreate has returned, so the pager has no
            // adapter until one of them reaches setupTabs.
            apiInterface.getStoreAdsData().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    loadStoreDataFromCache();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A Retrofit response with an error status has a null body, so this line
                        // throws, and the catch falls back to the cache.
                        String responseData = response.body().string();
                        storeData = new Gson().fromJson(responseData, CategoryResponse.class);
                        if (storeData != null) {
                            // Only a reply that parsed to a non-null object replaces the cache.
                            // The raw text is stored, so a later cache read parses it the same
                            // way.
                            FileUtils.writeStringToFile(FileUtils.getStoreAdDataDir(activity), responseData);
                            setupTabs();
                        } else {
                            loadStoreDataFromCache();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadStoreDataFromCache();
                    }
                }
            });
        } else {
            loadStoreDataFromCache();
        }
    }

    /**
     * Reads the cached reply line by line and adds the newlines back before parsing. A missing or
     * unreadable file is only logged.
     */
    private void loadStoreDataFromCache() {
        try (BufferedReader reader = new BufferedReader(new FileReader(FileUtils.getStoreAdDataDir(activity)))) {
            StringBuilder builder = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                builder.append(line).append("\n");
            }
            storeData = new Gson().fromJson(builder.toString(), CategoryResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the hub shows at least the three fixed tabs even when there is
        // no cache.
        setupTabs();
    }

    /**
     * Builds a new adapter on every call; setting it replaces any pages shown before.
     */
    private void setupTabs() {
        HubPagerAdapter adapter = new HubPagerAdapter(getSupportFragmentManager());
        adapter.addFragment("Home");
        adapter.addFragment("Top");
        adapter.addFragment("New");
        // If either value is null, the category tabs are skipped rather than causing a throw.
        if (storeData != null && storeData.getCatDetails() != null) {
            for (CategoryResponse.CategoryDetail category : storeData.getCatDetails()) {
                adapter.addFragment(category.getCatName());
            }
        }
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the tab strip takes its tabs and titles from this adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Keeps fragments and titles as two parallel lists that share an index. addFragment is the
     * only method that grows them, so they stay the same length.
     */
    class HubPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        HubPagerAdapter(FragmentManager fm) {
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

        void addFragment(String title) {
            // The list size before the add becomes the page's position, so the first fixed tab
            // gets 0 and the first category tab gets 3.
            fragments.add(AppHubFragment.newInstance(fragments.size(), title, MUST_CAT_COUNT));
            titles.add(title);
        }
    }
}
