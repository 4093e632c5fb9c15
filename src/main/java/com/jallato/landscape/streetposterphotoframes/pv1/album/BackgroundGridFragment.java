/*
 * Wires a grid of background thumbnails and a banner ad into the fragment lifecycle. onCreateView
 * keeps the activity, and onViewCreated sets up the three-column grid and finds the ad container.
 * onStart then fills that container and onStop empties it, so the banner is rebuilt on each start.
 * BackgroundAdapter loads each thumbnail with a spinner and opens a confirm dialog on tap;
 * saveBackground downloads the full image and reports its URL to the BgListener given at
 * construction.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.BgListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.FrameDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.FrameResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import widget.recycler.list.decoration.SpacingItemDecoration;

/**
 * Shows a 3-column grid of background thumbnails with a banner ad. Tapping an item confirms the
 * choice, downloads the full image and passes its URL to the listener.
 */
public class BackgroundGridFragment extends Fragment {

    /**
     * Set in onCreateView and used for the banner, the confirm dialog and the adapter's inflater.
     */
    private FragmentActivity activity;
    private BgListener listener;
    /**
     * Source of the grid items; the grid stays empty when it or its frame list is null or empty.
     */
    private FrameResponse backgrounds;
    /**
     * Comes only from the three-argument constructor; false otherwise.
     */
    private boolean cacheEnabled = false;
    /**
     * Found in onViewCreated, which runs before onStart adds a banner to it.
     */
    private RelativeLayout adContainer;

    /**
     * The system recreates the fragment through this constructor; with no listener or backgrounds it
     * shows an empty grid.
     */
    public BackgroundGridFragment() {
    }

    /**
     * These values live only in fields, not in the arguments Bundle, so a recreated fragment comes
     * through the empty constructor without them.
     */
    @SuppressLint("ValidFragment")
    public BackgroundGridFragment(BgListener listener, FrameResponse backgrounds, boolean cacheEnabled) {
        this.listener = listener;
        this.backgrounds = backgrounds;
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Tries the Facebook banner first; its error callback calls this again with false to add the
     * fallback banner to the same container. Any exception while building a banner hides the
     * container.
     */
    private void loadAd(boolean isFbAd) {
        try {
            if (isFbAd) {

                // Only onError acts; the other callbacks are left empty.
                AdListener adListener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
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
                };

                adContainer.addView(AdManager.createFacebookBanner(activity, adListener));

            } else {
                adContainer.addView(AdManager.createFallbackBanner(activity));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // With no connection the container is hidden and no ad is requested; exceptions, such
            // as a missing container, are ignored.
            if (NetworkUtils.isConnected()) {
                loadAd(true);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clearing here keeps banners from stacking, since each onStart adds a new one.
            adContainer.removeAllViews();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView stickerListView = view.findViewById(R.id.stickerRecyclerView);
        try {
            SpacingItemDecoration dataSpacing = new SpacingItemDecoration();
            dataSpacing.setSpacing(1);
            stickerListView.addItemDecoration(dataSpacing);
        } catch (Exception e) {}

        // Three columns, with spacing 1 between cells from the decoration above.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        stickerListView.setLayoutManager(layoutManager);

        adContainer = view.findViewById(R.id.adView);

        // No adapter is set when there is nothing to show.
        if (backgrounds != null && backgrounds.getFrames() != null && backgrounds.getFrames().size() != 0) {
            BackgroundAdapter adapter = new BackgroundAdapter(activity, backgrounds.getFrames());
            stickerListView.setAdapter(adapter);
        }
    }

    public class BackgroundAdapter extends RecyclerView.Adapter {

        /**
         * Shadows the fragment's field of the same name; this is the frame list passed to the
         * constructor.
         */
        private final ArrayList<FrameResponse.FrameItem> backgrounds;
        private final LayoutInflater inflater;
        private final DisplayImageOptions displayOptions;

        BackgroundAdapter(Context context, ArrayList<FrameResponse.FrameItem> backgrounds) {
            this.backgrounds = backgrounds;
            inflater = LayoutInflater.from(context);
            // Thumbnail options: a loading placeholder, no_image for empty or failed URIs, memory
            // and disk caching, EXIF rotation and ARGB_8888.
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
         * Shows a dialog that cannot be dismissed while the full image loads. Both the failure and
         * success paths dismiss it, a success with a null bitmap too.
         */
        final void saveBackground(int position, final boolean cache) {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setCancelable(false);
            pd.setMessage("Saving Image ...");
            pd.show();

            // The full image comes from the item's original path, while the grid cell shows its
            // thumb path.
            final FrameResponse.FrameItem item = backgrounds.get(position);
            String url = "http://cdn.example/" + item.getOriginal();
            BitmapUtils.loadImageSafely(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    pd.dismiss();
                    if (loadedImage != null) {
                        try {
                            // Only when cache is set does the background id and URL get recorded
                            // through FrameDao. The listener gets the URL, not the bitmap.
                            if (cache)
                                new FrameDao().save(getContext(), item.getId(), url);
                            if (listener != null)
                                listener.onFrameSelected(0, url, true);
                        } catch (Exception e) {}
                    }
                }
            }, true);
        }

        @Override
        public int getItemCount() {
            // Never zero here, since onViewCreated only builds the adapter for a non-empty list.
            return backgrounds.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindBackground((BackgroundViewHolder) holder, position);
        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundViewHolder(inflater.inflate(R.layout.adapter_frame, parent, false));
        }

        void bindBackground(final BackgroundViewHolder holder, int position) {
            // Each cell loads the thumb path under the fixed base URL.
            String url = "http://cdn.example/" + backgrounds.get(position).getThumb();
            // The listener only toggles the cell's spinner: shown on start and hidden on success
            // or failure; the trailing null passes no progress listener.
            ImageLoader.getInstance().displayImage(url, holder.imageView, displayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            try {
                                holder.progressBar.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                holder.progressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            try {
                                holder.progressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    }, null);

            // The holder's position is read when the dialog is confirmed, so it uses the row's
            // position at that moment rather than the bound one.
            holder.itemView.setOnClickListener(view -> ConfirmDialogs.showSimpleConfirmDialog(activity,
                    getString(R.string.confirm_save_title),
                    new BgSaveListener(this, holder)));
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final ProgressBar progressBar;

            /**
             * itemView is the view passed to super, so both lookups search the same row.
             */
            BackgroundViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageView);
                progressBar = itemView.findViewById(R.id.progressBar);
            }

        }
    }
}
