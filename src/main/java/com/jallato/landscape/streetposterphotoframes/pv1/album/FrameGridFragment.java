/*
 * Shows one overlay category's images as a four-column grid of thumbnails and lets the user pick
 * one. The activity is captured in onCreateView, and onViewCreated then builds a FrameAdapter from
 * the category held since construction. Each bound cell loads its thumbnail with a spinner and, on
 * tap, opens a confirm dialog carrying a FrameSaveListener for that holder. saveImage loads the
 * full original image behind a progress dialog, optionally records it through OverlayDao, and
 * passes its address to the OverlaySelectionListener.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.OverlaySelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.OverlayDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.OverlayResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import widget.recycler.list.decoration.SpacingItemDecoration;

public class FrameGridFragment extends Fragment {

    /**
     * Its image list backs the adapter directly, so a null or empty list leaves the RecyclerView
     * with no adapter at all.
     */
    private OverlayResponse.OverlayCategory data;
    /**
     * Captured in onCreateView; the adapter uses it as its inflater context and the click handler
     * as the dialog owner.
     */
    private FragmentActivity activity;
    /**
     * May be null, in which case saveImage only shows and dismisses the dialog and, when asked,
     * stores the frame.
     */
    private OverlaySelectionListener listener;
    private boolean saveEnabled;

    /**
     * The system recreates the fragment through this constructor; with no listener or category it
     * shows an empty grid.
     */
    public FrameGridFragment() {
    }

    /**
     * The arguments are kept only in fields, not in the arguments Bundle, so an instance the
     * system rebuilds has none of them.
     */
    @SuppressLint("ValidFragment")
    public FrameGridFragment(OverlaySelectionListener listener, OverlayResponse.OverlayCategory overlayCategory, boolean saveEnabled) {
        this.listener = listener;
        this.data = overlayCategory;
        this.saveEnabled = saveEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView stickerRecyclerView = (RecyclerView) view.findViewById(R.id.stickerRecyclerView);

        // Spacing is optional: any failure building or adding the decoration is swallowed, so the
        // layout manager and adapter below are still set.
        try {
            SpacingItemDecoration decoration = new SpacingItemDecoration();
            decoration.setSpacing(1);
            stickerRecyclerView.addItemDecoration(decoration);
        } catch (Exception e) { }
        // Four columns, scrolling vertically, not reversed.
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL, false));
        if (data != null) {
            OverlayResponse.OverlayCategory overlayCategory = this.data;

            // Both checks matter: a null list would throw in getItemCount, and an empty one just
            // leaves the grid without an adapter.
            if (overlayCategory.getImages() != null && overlayCategory.getImages().size() != 0){
                FrameAdapter adapter = new FrameAdapter(activity, overlayCategory.getImages());
                stickerRecyclerView.setAdapter(adapter);
            }
        }
        ((RelativeLayout) view.findViewById(R.id.adView)).setVisibility(View.GONE);
    }

    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        private final DisplayImageOptions options;
        private final ArrayList<OverlayResponse.OverlayCategory.OverlayImage> frames;
        private final LayoutInflater inflater;

        FrameAdapter(Context context, ArrayList<OverlayResponse.OverlayCategory.OverlayImage> frames) {
            this.frames = frames;
            this.inflater = LayoutInflater.from(context);
            // Options shared by every cell: img_loading while a request runs, no_image for an
            // empty or failed address, memory and disk caching, EXIF orientation applied, and
            // ARGB_8888 at four bytes per pixel, so a 200 by 200 thumbnail takes 160,000 bytes.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.img_loading);
            builder.showImageForEmptyUri(R.drawable.no_image);
            builder.showImageOnFail(R.drawable.no_image);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            this.options = builder.build();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final ProgressBar progressBar;

            FrameViewHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imageView);
                // itemView is the view passed to super, so both lookups search the same cell
                // layout.
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }

        // When doLoadAfter is set, the frame is also stored through the DAO before it is handed to the listener.
        final void saveImage(final int position, final boolean doLoadAfter) {
            // The dialog can't be cancelled, so it blocks the screen until one of the two
            // callbacks below dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(FrameGridFragment.this.getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();
            // The full original image is fetched, not the thumbnail shown in the cell; the third
            // loadImageSafely argument is true here, the flag ShapeGridFragment fills from
            // cacheEnabled.
            final String url = "http://assets.example/" + frames.get(position).getOriginal();
            final OverlayResponse.OverlayCategory.OverlayImage frame = frames.get(position);
            BitmapUtils.loadImageSafely(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // Guarded so an exception from dismissing, for example once the host window is
                    // gone, doesn't escape the callback.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {}
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Dismissed first and unguarded, so the dialog closes even when the bitmap is
                    // null or the DAO or listener throws; those later exceptions are swallowed.
                    progressDialog.dismiss();
                    if (loadedImage != null) {
                        try {
                            if (doLoadAfter) {
                                // The stored address is built the same way as url, from the
                                // frame's original path.
                                new OverlayDao().save(getContext(), frame.getId(), "http://assets.example/" + frame.getOriginal());
                            }
                            if (listener != null) {
                                // The first argument is always 0 and the third true; only url
                                // depends on the chosen frame.
                                listener.onOverlaySelected(0, url, true);
                            }
                        } catch (Exception e) {}
                    }
                }
            }, true);
        }

        @Override
        public int getItemCount() {
            return this.frames.size();
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        void bindItem(final FrameViewHolder holder, final int position) {
            // The cell shows the thumb path; the spinner shown on start is hidden on failure or
            // completion, each step wrapped so an exception there is swallowed.
            ImageLoader.getInstance().displayImage("http://assets.example/" + this.frames.get(position).getThumb(), holder.imageView, this.options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) { }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) { }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) { }
                }
            }, null);
            // The listener is built from the holder rather than position, which can go stale once
            // cells are recycled or moved.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showSimpleConfirmDialog(activity, getString(R.string.confirm_save_title), new FrameSaveListener(this, holder)));
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // adapter_frame must contain both imageView and progressBar for the holder to find.
            return new FrameViewHolder(this.inflater.inflate(R.layout.adapter_frame, parent, false));
        }
    }
}
