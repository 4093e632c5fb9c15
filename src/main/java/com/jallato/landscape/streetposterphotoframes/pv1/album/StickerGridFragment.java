/*
 * Shows one sticker category as a six-column grid and lets the user pick a sticker. onViewCreated
 * builds a StickerAdapter only when the category has images; each cell shows the sticker's
 * original image and, on tap, opens a confirm dialog with a StickerSaveListener that calls
 * saveImage. saveImage loads that same original image behind a progress dialog, optionally records
 * it through StickerDao, and hands its address to the StickerSelectionListener.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.StickerSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.StickerDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.StickerResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import widget.recycler.list.decoration.SpacingItemDecoration;

public class StickerGridFragment extends Fragment {
    /**
     * Its image list backs the adapter directly; a null or empty list leaves the grid with no
     * adapter.
     */
    private StickerResponse.StickerCategory data;
    /**
     * Captured in onCreateView and used as the adapter context, dialog owner and DAO context.
     */
    private FragmentActivity activity;
    /**
     * May be null, in which case a completed load only dismisses the dialog and, when asked,
     * stores the sticker.
     */
    private StickerSelectionListener listener;
    private boolean saveEnabled;

    /**
     * The system recreates the fragment through this constructor; with no listener or category it
     * shows an empty grid.
     */
    public StickerGridFragment() {
    }

    /**
     * Arguments are kept only in fields, not in the arguments Bundle, so a system-rebuilt instance
     * has none of them.
     */
    @SuppressLint("ValidFragment")
    public StickerGridFragment(StickerSelectionListener listener, StickerResponse.StickerCategory stickers, boolean saveEnabled, boolean disableAd) {
        this.listener = listener;
        this.data = stickers;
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
        // FrameGridFragment inflates the same layout and hides its adView container; this fragment
        // leaves it as the layout defines it.
        RecyclerView stickerRecyclerView = (RecyclerView) view.findViewById(R.id.stickerRecyclerView);

        // Any failure building or adding the spacing is swallowed, so the layout manager and
        // adapter are still set.
        try {
            SpacingItemDecoration decoration = new SpacingItemDecoration();
            decoration.setSpacing(1);
            stickerRecyclerView.addItemDecoration(decoration);
        } catch (Exception e) { }
        // Six columns, scrolling vertically, not reversed.
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6, LinearLayoutManager.VERTICAL, false));
        if (data != null) {
            StickerResponse.StickerCategory stickerCategory = this.data;

            // A null list would throw in getItemCount, so both checks must pass before an adapter
            // is set.
            if (stickerCategory.getImages() != null && stickerCategory.getImages().size() != 0) {
                StickerAdapter adapter = new StickerAdapter(activity, stickerCategory.getImages());
                stickerRecyclerView.setAdapter(adapter);
            }
        }
    }

    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        private final DisplayImageOptions options;
        private final ArrayList<StickerResponse.StickerCategory.StickerImage> stickers;
        private final LayoutInflater inflater;

        StickerAdapter(Context context, ArrayList<StickerResponse.StickerCategory.StickerImage> stickers) {
            this.stickers = stickers;
            this.inflater = LayoutInflater.from(context);
            // Placeholder drawables for loading, empty and failed addresses, memory and disk
            // caching, EXIF orientation, and ARGB_8888 at four bytes per pixel.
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

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            StickerViewHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imageView);
            }
        }

        // When doLoadAfter is set, the sticker is also stored through the DAO before it is handed to the listener.
        final void saveImage(final int position, final boolean doLoadAfter) {
            // Non-cancelable, so it blocks the screen until one of the two callbacks below
            // dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(StickerGridFragment.this.getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();
            final StickerResponse.StickerCategory.StickerImage sticker = this.stickers.get(position);
            // The same original-image address the cell displays; the third loadImageSafely
            // argument is false here, where the frame grid passes true.
            final String url = "http://assets.example/" + sticker.getOriginal();
            BitmapUtils.loadImageSafely(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String failedUrl, View view, FailReason failReason) {
                    super.onLoadingFailed(failedUrl, view, failReason);
                    // Guarded so an exception from dismissing, for example once the host window is
                    // gone, doesn't escape the callback.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Dismissed first, so the dialog closes even when the bitmap is null or the
                    // DAO or listener throws; those later exceptions are swallowed.
                    progressDialog.dismiss();
                    if (loadedImage != null) {
                        try {
                            if (doLoadAfter) {
                                // Stores the sticker's id with exactly the url the listener
                                // receives.
                                new StickerDao().save(activity, sticker.getId(), url);
                            }
                            if (listener != null) {
                                listener.onStickerSelected(url);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }, false);
        }

        @Override
        public int getItemCount() {
            return this.stickers.size();
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        void bindItem(final StickerViewHolder holder, final int position) {
            // Cells show the full original image rather than a thumbnail; the empty listener
            // reacts to nothing.
            ImageLoader.getInstance().displayImage("http://assets.example/" + this.stickers.get(position).getOriginal(), holder.imageView, this.options, new SimpleImageLoadingListener() {
            }, null);
            // The holder, not position, goes to StickerSaveListener, which reads the current
            // adapter position only when the dialog calls back.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showSimpleConfirmDialog(activity, getString(R.string.confirm_save_title), new StickerSaveListener(this, holder)));
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // adapter_sticker must contain an imageView for the holder.
            return new StickerViewHolder(this.inflater.inflate(R.layout.adapter_sticker, parent, false));
        }
    }
}
