/*
 * Shows a four-column grid of border images and lets the user pick one, with a banner ad strip
 * underneath. onCreateView records the activity and inflates the layout, onViewCreated finds the
 * ad container and attaches the adapter, and onStart/onStop fill and empty the ad strip each time
 * the fragment becomes visible. Each cell loads its thumbnail through the shared ImageLoader, and
 * a tap opens a confirm dialog whose answer drives BgBorderAdapter.saveImage. That method loads
 * the full-size image, optionally records it with BgBorderDao, and then reports its URL to the
 * BgBorderListener.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.BgBorderListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.BorderResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BgBorderDao;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import widget.recycler.list.decoration.SpacingItemDecoration;

public class BgBorderGridFragment extends Fragment {
    /**
     * Set in onCreateView and used later for the banner, the adapter's inflater and the confirm
     * dialog.
     */
    private FragmentActivity activity;
    /**
     * Stays null until onViewCreated, so loadAd must only run after the view exists, as it does
     * from onStart.
     */
    private RelativeLayout adView;
    /**
     * Null when the system recreates the fragment, so every call through it is null-checked.
     */
    private BgBorderListener listener;
    /**
     * This same list reference is handed to the adapter, so its size is the grid's item count.
     */
    private ArrayList<BorderResponse.BorderImage> images;
    private boolean saveToGallery;

    /**
     * The system recreates the fragment through this constructor; the listener and images can't be
     * rebuilt then, so it shows an empty grid.
     */
    public BgBorderGridFragment() {
        this(null, new ArrayList<>(), false);
    }

    @SuppressLint("ValidFragment")
    public BgBorderGridFragment(BgBorderListener borderSelectionListener, ArrayList<BorderResponse.BorderImage> images, boolean saveToGallery) {
        listener = borderSelectionListener;
        this.images = images;
        this.saveToGallery = saveToGallery;
    }

    /**
     * Adds the Facebook banner first, passing a listener whose onError calls back here with false
     * to add the fallback banner to the same container. The false branch registers no listener, so
     * the fallback can't recurse. If either banner throws while being created, the ad strip is
     * hidden instead.
     */
    private void loadAd(boolean loadFacebookAd) {
        try {
            if (loadFacebookAd) {
                adView.addView(AdManager.createFacebookBanner(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                }));
            } else {
                adView.addView(AdManager.createFallbackBanner(activity));
            }
        } catch (Exception unused) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Captured here because onViewCreated, which runs right after, passes it to the adapter.
        activity = getActivity();
        return layoutInflater.inflate(R.layout.fragment_sticker_grid, viewGroup, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Offline, no banner is attempted and the strip collapses. An exception from either
            // branch is swallowed so the grid still works.
            if (NetworkUtils.isNetworkAvailable()) {
                loadAd(true);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Clearing the container here keeps onStart from stacking a second banner on top of
            // the old one after each stop/start cycle.
            adView.removeAllViews();
        } catch (Exception unused) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.stickerRecyclerView);
        try {
            // A failure in the spacing decoration is ignored so it can't stop the grid from being
            // set up below.
            SpacingItemDecoration decoration = new SpacingItemDecoration();
            decoration.setSpacing(1);
            recyclerView.addItemDecoration(decoration);
        } catch (Exception unused) {
        }
        adView = (RelativeLayout) view.findViewById(R.id.adView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        // The adapter takes the fragment's list, so an empty list, as from the no-argument
        // constructor, gives an empty grid.
        recyclerView.setAdapter(new BgBorderAdapter(activity, images));
    }

    public class BgBorderAdapter extends RecyclerView.Adapter {
        private final ArrayList<BorderResponse.BorderImage> images;
        private final LayoutInflater inflater;
        /**
         * Built once and reused for every cell. It shows img_loading while loading and no_image
         * for an empty URI or a failure, caches in memory and on disk, honours EXIF orientation
         * and decodes at ARGB_8888.
         */
        private final DisplayImageOptions imageOptions;

        BgBorderAdapter(Context context, ArrayList<BorderResponse.BorderImage> images) {
            this.images = images;
            inflater = LayoutInflater.from(context);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.img_loading);
            builder.showImageForEmptyUri(R.drawable.no_image);
            builder.showImageOnFail(R.drawable.no_image);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            imageOptions = builder.build();
        }

        /**
         * The dialog can't be cancelled, so the user stays blocked until the image loader calls
         * either onLoadingComplete or onLoadingFailed. Both callbacks dismiss it. The full-size
         * image comes from getOriginalUrl, while the grid cells use getThumbUrl.
         */
        final void saveImage(final int position, final boolean storeLocally) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();
            final BorderResponse.BorderImage image = images.get(position);
            final String url = "http://assets.example/" + image.getOriginalUrl();
            BitmapUtils.loadImageSafely(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The dialog goes first, so a null bitmap or a failed save can't leave it up.
                    progressDialog.dismiss();
                    // When the bitmap is null, nothing is stored and the listener isn't told, so
                    // the pick silently does nothing.
                    if (bitmap != null) {
                        try {
                            if (storeLocally) {
                                // If saving throws, the listener is not called.
                                new BgBorderDao().save(getContext(), image.getImageId(), url);
                            }
                            if (listener != null) {
                                // The listener gets the full-size URL, not the decoded bitmap.
                                listener.onBorderSelected(0, url, true);
                            }
                        } catch (Exception unused) {
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        // A failed load only takes the dialog down. Nothing is saved and the
                        // listener is not called.
                        progressDialog.dismiss();
                    } catch (Exception unused) {
                    }
                }
            }, true);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((BgBorderViewHolder) holder, position);
        }

        void bindImage(final BgBorderViewHolder holder, int position) {
            // Thumbnails load asynchronously into the holder's ImageView, and the three callbacks
            // toggle that cell's spinner. Each callback swallows its own exceptions so a bad view
            // can't break the load.
            ImageLoader.getInstance().displayImage("http://assets.example/" + images.get(position).getThumbUrl(), holder.imageView, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception unused) {
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception unused) {
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception unused) {
                    }
                }
            }, null);
            // The click listener is set again on every bind, so a recycled holder never keeps an
            // older cell's handler. The save listener gets the adapter and holder, not the bound
            // position.
            holder.itemView.setOnClickListener(view -> ConfirmDialogs.showSimpleConfirmDialog(activity, getString(R.string.confirm_save_title),
                    new BgBorderSaveListener(this, holder)));
        }

        @Override
        public BgBorderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every cell uses the adapter_frame layout, whatever the view type.
            return new BgBorderViewHolder(inflater.inflate(R.layout.adapter_frame, viewGroup, false));
        }

        /**
         * Caches the cell's image and spinner so binding doesn't look them up each time.
         */
        public class BgBorderViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final ProgressBar progressBar;

            BgBorderViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
