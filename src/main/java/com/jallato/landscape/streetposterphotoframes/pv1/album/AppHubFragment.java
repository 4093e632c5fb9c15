/*
 * Fills one tab of an app showcase from the static catalogue in AppsHubActivity.storeData, picking
 * the source list by the tab title: the home, top or new list, or for any other title the category
 * at index position minus mustFragmentCount. The first group of that source supplies a clickable
 * banner. The apps inside that group are shuffled and split across a two-column top grid, a
 * vertical list and a second grid by populateAdLists and AdAdapter. Arguments must come through
 * newInstance so onCreate can read them before onCreateView runs, and any exception while building
 * the view switches the tab to its no-data layout.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.AppsHubActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.CategoryResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.CategoryResponse.AppGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import widget.recycler.list.decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class AppHubFragment extends Fragment {

    /**
     * Tab index; for category tabs the category index is position minus mustFragmentCount, so with
     * 3 fixed tabs, tab 5 reads category 2.
     */
    private int position = 0;
    /**
     * Name, banner path and package of the first group in the chosen source; they start empty so
     * the banner stays hidden when no source was found.
     */
    private String targetLink = "", imageUrl = "", appName = "";
    /**
     * Selects the data source in both switches of onCreateView; any title other than Home, Top and
     * New takes the category branch.
     */
    private String fragmentTitle = "";
    /**
     * Count of fixed tabs placed before the category tabs, subtracted from position to index
     * getCatDetails.
     */
    private int mustFragmentCount = 0;
    private LinearLayout mainLayout;
    private Activity activity;
    private DisplayImageOptions displayOptions;
    private TextView noDataView;
    /**
     * The three recyclers share one shuffled list: the top grid shows items 0 to 3, the list items
     * 4 to 9 and the bottom grid items from 10 on.
     */
    private RecyclerView gridTopView, listView, gridBottomView;
    /**
     * Card wrapping the middle list; hidden when the group has four apps or fewer.
     */
    private CardView adListCard;

    /**
     * Stores the values in the arguments Bundle so they survive the system recreating the
     * fragment; onCreate reads them back under the same keys.
     */
    public static AppHubFragment newInstance(int position, String tabTitle, int mustCatCount) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("fragmentTitle", tabTitle);
        args.putInt("mustFragmentCount", mustCatCount);
        AppHubFragment fragment = new AppHubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Swaps the content for the empty-state view; needs noDataView and mainLayout, which
     * onCreateView finds before any call.
     */
    private void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults stay: position 0, count 0 and an empty title, which falls
        // to the category branch.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            fragmentTitle = getArguments().getString("fragmentTitle");
            mustFragmentCount = getArguments().getInt("mustFragmentCount");
        }

        // Kept for the inflaters and for opening store pages from click listeners.
        activity = getActivity();
        // Shared by the banner and every icon: a loading placeholder, the no_image drawable for
        // empty or failed URIs, memory and disk caching, EXIF rotation and full ARGB_8888 colour.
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

    @SuppressLint("NonConstantResourceId")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_hub, container, false);
        mainLayout = rootView.findViewById(R.id.layoutMain);
        noDataView = rootView.findViewById(R.id.layout_noData);

        CardView bannerLayout = rootView.findViewById(R.id.layout_banner);
        ImageView imgBanner = rootView.findViewById(R.id.imgBanner);
        TextView txtAppName = rootView.findViewById(R.id.txtAppName);

        try {

            // First pass only picks the banner fields; a missing or empty source shows the no-data
            // view and leaves the fields empty, so the check below also hides the banner and skips
            // the lists.
            switch (fragmentTitle) {
                case "Home":
                    if (AppsHubActivity.storeData != null && AppsHubActivity.storeData.getHomeApps() != null && AppsHubActivity.storeData.getHomeApps().size() != 0) {
                        ArrayList<CategoryResponse.AppGroup> apps = AppsHubActivity.storeData.getHomeApps();
                        appName = apps.get(0).getAppName();
                        imageUrl = apps.get(0).getBanner();
                        targetLink = apps.get(0).getAppPackage();
                    } else {
                        showNoData();
                    }
                    break;
                case "Top":
                    if (AppsHubActivity.storeData != null && AppsHubActivity.storeData.getTopApps() != null && AppsHubActivity.storeData.getTopApps().size() != 0) {
                        ArrayList<CategoryResponse.AppGroup> apps = AppsHubActivity.storeData.getTopApps();
                        appName = apps.get(0).getAppName();
                        imageUrl = apps.get(0).getBanner();
                        targetLink = apps.get(0).getAppPackage();
                    } else {
                        showNoData();
                    }
                    break;
                case "New":
                    if (AppsHubActivity.storeData != null && AppsHubActivity.storeData.getNewApps() != null && AppsHubActivity.storeData.getNewApps().size() != 0) {
                        ArrayList<CategoryResponse.AppGroup> apps = AppsHubActivity.storeData.getNewApps();
                        appName = apps.get(0).getAppName();
                        imageUrl = apps.get(0).getBanner();
                        targetLink = apps.get(0).getAppPackage();
                    } else {
                        showNoData();
                    }
                    break;
                default:
                    if (AppsHubActivity.storeData != null && AppsHubActivity.storeData.getCatDetails() != null && AppsHubActivity.storeData.getCatDetails().size() != 0) {
                        ArrayList<CategoryResponse.CategoryDetail> category = AppsHubActivity.storeData.getCatDetails();
                        // An index below zero or past the end throws here, and the outer catch
                        // then shows the no-data view.
                        if (category.get(position - mustFragmentCount).getCatArray() != null && category.get(position - mustFragmentCount).getCatArray().size() != 0) {
                            ArrayList<CategoryResponse.AppGroup> apps = category.get(position - mustFragmentCount).getCatArray();
                            appName = apps.get(0).getAppName();
                            imageUrl = apps.get(0).getBanner();
                            targetLink = apps.get(0).getAppPackage();
                        } else {
                            showNoData();
                        }
                    } else {
                        showNoData();
                    }
                    break;
            }

            // A null from any of the three getters makes isEmpty throw, which also ends in the
            // no-data view.
            if (appName.isEmpty() || imageUrl.isEmpty() || targetLink.isEmpty()) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                txtAppName.setText(appName);

                // The server values are relative paths, turned into full URLs by prefixing a fixed
                // base.
                imageUrl = "http://cdn.example/" + imageUrl;
                // Load failures, out-of-memory included, are swallowed so the tab still builds;
                // the failure drawable fills the image.
                try {
                    ImageLoader.getInstance()
                            .displayImage(imageUrl, imgBanner, displayOptions, new SimpleImageLoadingListener() {});
                } catch (OutOfMemoryError e) {} catch (Exception e) {}

                bannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The click is counted in the static counter on AdManager before the store
                        // page for the banner's package opens.
                        AdManager.adClickCount++;
                        AppShare.openAppPage(activity, targetLink);
                    }
                });

                // Parent of the three recyclers; hidden when the group has no apps.
                LinearLayout layoutCategory = rootView.findViewById(R.id.layout_category);

                gridTopView = rootView.findViewById(R.id.recyclerViewAdGridTop);
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                gridTopView.setLayoutManager(layoutManager);
                // Nested scrolling is turned off on all three so they scroll with the outer layout
                // as one page.
                gridTopView.setNestedScrollingEnabled(false);

                adListCard = rootView.findViewById(R.id.layout_adList);
                listView = rootView.findViewById(R.id.recyclerViewAdList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                listView.setLayoutManager(linearLayoutManager);
                listView.setNestedScrollingEnabled(false);

                gridBottomView = rootView.findViewById(R.id.recyclerViewAdGridBottom);
                GridLayoutManager layoutManager1 = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                gridBottomView.setLayoutManager(layoutManager1);
                gridBottomView.setNestedScrollingEnabled(false);

                try {
                    // One decoration instance with spacing 5 is added to all three recyclers.
                    SpacingItemDecoration dataSpacing = new SpacingItemDecoration();
                    dataSpacing.setSpacing(5);
                    if (gridTopView != null) {
                        gridTopView.addItemDecoration(dataSpacing);
                    }
                    if (listView != null) {
                        listView.addItemDecoration(dataSpacing);
                    }
                    if (gridBottomView != null) {
                        gridBottomView.addItemDecoration(dataSpacing);
                    }
                } catch (Exception e) {}

                // Second pass repeats the source lookup to fill the recyclers from the first
                // group's app list; a null or empty list hides the whole category section.
                switch (fragmentTitle) {
                    case "Home":
                        if (AppsHubActivity.storeData != null && AppsHubActivity.storeData.getHomeApps() != null && AppsHubActivity.storeData.getHomeApps().size() != 0) {
                            ArrayList<CategoryResponse.AppGroup> apps = AppsHubActivity.storeData.getHomeApps();
                            ArrayList<CategoryResponse.AppGroup.AppItem> appsList = apps.get(0).getApps();
                            if (appsList == null || appsList.size() == 0) {
                                layoutCategory.setVisibility(View.GONE);
                            } else {
                                populateAdLists(appsList);
                            }
                        }
                        break;
                    case "Top":
                        if (AppsHubActivity.storeData != null && AppsHubActivity.storeData.getTopApps() != null && AppsHubActivity.storeData.getTopApps().size() != 0) {
                            ArrayList<CategoryResponse.AppGroup> apps = AppsHubActivity.storeData.getTopApps();
                            ArrayList<CategoryResponse.AppGroup.AppItem> appsList = apps.get(0).getApps();
                            if (appsList == null || appsList.size() == 0) {
                                layoutCategory.setVisibility(View.GONE);
                            } else {
                                populateAdLists(appsList);
                            }
                        }
                        break;
                    case "New":
                        if (AppsHubActivity.storeData != null && AppsHubActivity.storeData.getNewApps() != null && AppsHubActivity.storeData.getNewApps().size() != 0) {
                            ArrayList<CategoryResponse.AppGroup> apps = AppsHubActivity.storeData.getNewApps();
                            ArrayList<CategoryResponse.AppGroup.AppItem> appsList = apps.get(0).getApps();
                            if (appsList == null || appsList.size() == 0) {
                                layoutCategory.setVisibility(View.GONE);
                            } else {
                                populateAdLists(appsList);
                            }
                        } else {
                            layoutCategory.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        if (AppsHubActivity.storeData != null && AppsHubActivity.storeData.getCatDetails() != null && AppsHubActivity.storeData.getCatDetails().size() != 0) {
                            ArrayList<CategoryResponse.CategoryDetail> category = AppsHubActivity.storeData.getCatDetails();

                            // Reached only when the first pass filled the banner, so this category
                            // index already worked there.
                            if (category.get(position - mustFragmentCount).getCatArray() != null && category.get(position - mustFragmentCount).getCatArray().size() != 0) {

                                ArrayList<CategoryResponse.AppGroup> subCategory = category.get(position - mustFragmentCount).getCatArray();

                                ArrayList<CategoryResponse.AppGroup.AppItem> appsList = subCategory.get(0).getApps();
                                if (appsList == null || appsList.size() == 0) {
                                    layoutCategory.setVisibility(View.GONE);
                                } else {
                                    populateAdLists(appsList);
                                }
                            }
                        }
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            showNoData();
        }
        return rootView;
    }

    /**
     * Shuffles the given list in place, then hands the same list to up to three adapters that each
     * show one slice. With 13 apps: top grid 4, list 6 (items 4 to 9), bottom grid 3 (items 10 to
     * 12); with 7 apps the bottom grid is hidden; with 3 apps only the top grid shows.
     */
    private void populateAdLists(ArrayList<AppGroup.AppItem> appsList) {
        Collections.shuffle(appsList);

        AdAdapter adapter = new AdAdapter(appsList, true, false);
        gridTopView.setAdapter(adapter);

        if (appsList.size() > 4) {
            AdAdapter listAdapter = new AdAdapter(appsList, false, true);
            listView.setAdapter(listAdapter);

            if (appsList.size() > 10) {
                AdAdapter secAdapter = new AdAdapter(appsList, false, false);
                gridBottomView.setAdapter(secAdapter);
            } else {
                gridBottomView.setVisibility(View.GONE);
            }
        } else {
            adListCard.setVisibility(View.GONE);
            gridBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Slices one shared list by two flags: first group for the top grid, middle group for the
     * list, neither for the bottom grid. getItemCount sets each slice's length and bindAd adds the
     * offset 4 or 10 to reach the list index.
     */
    public class AdAdapter extends RecyclerView.Adapter {
        private final ArrayList ads;
        private final boolean isFirstGroup;
        private final boolean isMiddleGroup;

        AdAdapter(ArrayList ads, boolean isFirstGroup, boolean isMiddleGroup) {
            this.ads = ads;
            this.isFirstGroup = isFirstGroup;
            this.isMiddleGroup = isMiddleGroup;
        }

        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The middle group uses the list row layout; both grids use the grid cell layout.
            if (isMiddleGroup)
                return new AdViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_list_item_ad, parent, false));
            else
                return new AdViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_grid_item_ad, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindAd((AdViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Top slice holds at most 4: 3 apps give 3, 9 apps give 4.
            if (isFirstGroup) {
                return ads.size() <= 4 ? ads.size() : 4;
            } else if (isMiddleGroup) {
                // Middle slice is capped at 6 items; with 8 apps it holds 8 - 4 = 4.
                return ads.size() > 10 ? 6 : ads.size() - 4;
            } else {
                // Bottom slice holds everything past index 9; populateAdLists attaches it only
                // when there are more than 10 apps.
                return ads.size() - 10;
            }
        }

        @SuppressLint("NonConstantResourceId")
        void bindAd(final AdViewHolder holder, int position) {
            // Maps the row to a list index: middle row 2 reads item 6, bottom row 2 reads item 12,
            // and top rows read their own index.
            int pos = isMiddleGroup ? (position + 4) : position;
            final int ads_position = isMiddleGroup || isFirstGroup ? pos : (pos + 10);


            // Icon URL comes from the item at the mapped index, not the raw row position.
            String image_url = "http://cdn.example/" + ((AppGroup.AppItem) ads.get(ads_position)).getIcon();

            // Hides the divider on the last row of the middle list. For example, with 6 items the
            // last row is index 9 (6 + 4 - 1). Rows are recycled, so every other middle row shows it
            // again.
            if (isMiddleGroup) {
                holder.dividerLayout.setVisibility(ads_position == getItemCount() + 4 - 1 ? View.GONE : View.VISIBLE);
            }

            try {
                ImageLoader.getInstance()
                        .displayImage(image_url, holder.iconView, displayOptions, new SimpleImageLoadingListener() {
                            // Sets the loaded bitmap on the holder's icon again, wrapped with this
                            // fragment's resources.
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                try {
                                    holder.iconView.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
                                } catch (Exception e) {}
                            }
                        });
            } catch (OutOfMemoryError e) {} catch (Exception e) {}

            holder.nameView.setText(((AppGroup.AppItem) ads.get(ads_position)).getName());

            holder.adLayout.setOnClickListener(view -> {

                // Position is read at click time and run through the same offset mapping, so the
                // link matches the row as it is then.
                int pos1 = holder.getAdapterPosition();
                pos1 = isMiddleGroup ? (pos1 + 4) : pos1;
                final int position1 = isMiddleGroup || isFirstGroup ? pos1 : (pos1 + 10);

                AdManager.adClickCount++;
                AppShare.openAppPage(activity, ((AppGroup.AppItem) ads.get(position1)).getLink());
            });

        }

        /**
         * Both row layouts must provide these four ids; dividerLayout is only touched for the
         * middle group.
         */
        class AdViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;
            private final TextView nameView;
            private final RelativeLayout adLayout, dividerLayout;

            AdViewHolder(View view) {
                super(view);

                iconView = view.findViewById(R.id.imageAppIcon);
                nameView = view.findViewById(R.id.txtAppName);
                adLayout = view.findViewById(R.id.layoutAd);
                dividerLayout = view.findViewById(R.id.rel_divider);
            }
        }
    }
}
