/*
 * Shows overlay thumbnails drawn from two lists in order: the built-in URLs in
 * AssetLoader.overlays, then the downloaded overlay images, whose original URL is used. Thumbnails
 * load through Universal Image Loader with shared cache options. The selected row is remembered by
 * position, so a rebound view repaints its stroke from selectedPosition rather than from its
 * previous row. A click loads the full image synchronously and, only when that yields a bitmap,
 * moves the stroke to the clicked view and records its position; the OverlaySelectionListener is
 * notified either way.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.OverlaySelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.OverlayResponse;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class OverlayAdapter extends RecyclerView.Adapter {

    private OverlaySelectionListener listener;
    private Context context;
    /**
     * Downloaded overlays, shown after all built-in overlays.
     */
    private ArrayList<OverlayResponse.OverlayCategory.OverlayImage> items;
    private DisplayImageOptions options;
    /**
     * View showing the selected row; bind repoints it so a click clears the stroke from whichever
     * view now shows that row.
     */
    private ImageView selectedImage;
    /**
     * Row drawn with the visible stroke, or -1 for none.
     */
    private int selectedPosition = -1;

    public OverlayAdapter(Context context, ArrayList<OverlayResponse.OverlayCategory.OverlayImage> items, OverlaySelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Built once and shared by every row: a loading placeholder, no_image for an empty or
        // failed URI, memory and disk caching, EXIF-based orientation and full ARGB_8888 bitmaps.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.img_loading);
        builder.showImageForEmptyUri(R.drawable.no_image);
        builder.showImageOnFail(R.drawable.no_image);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        options = builder.build();
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OverlayViewHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // Built-in overlays come first. Example: 6 overlays and 3 items give 9 rows, and row 7
        // maps to items.get(1).
        return AssetLoader.overlays.size() + items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((OverlayViewHolder) viewHolder, position);
    }


    public class OverlayViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView imageView;

        OverlayViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private void bindViewHolder(OverlayViewHolder holder, final int position) {
        // A recycled view takes the selection look of the row it now shows.
        holder.imageView.setBackgroundResource(position == selectedPosition ? R.drawable.frame_stroke_visible : R.drawable.stroke_invisible);
        // Keeping selectedImage on the view that now holds the selected row lets the next click
        // remove the stroke from the right view.
        if (position == selectedPosition) {
            selectedImage = holder.imageView;
        }

        // Both the URL and the position passed to the listener come from the position captured at
        // bind time.
        holder.imageView.setOnClickListener(v -> {
            String url;
            if (position < AssetLoader.overlays.size()) {
                url = AssetLoader.overlays.get(position);
            } else {
                url = items.get(position - AssetLoader.overlays.size()).getOriginal();
            }
            Bitmap bitmap = null;
            try {
                // loadImageSync blocks until the image is decoded or served from cache; a null
                // result or a caught error leaves the selection unchanged.
                bitmap = ImageLoader.getInstance().loadImageSync(url);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Selection highlight
            if (bitmap != null) {
                if (selectedImage != null) {
                    Drawable drawable;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        drawable = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    } else {
                        drawable = context.getResources().getDrawable(R.drawable.stroke_invisible);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        selectedImage.setBackgroundDrawable(drawable);
                    } else {
                        selectedImage.setBackground(drawable);
                    }
                }
                // findViewById on a view returns the view itself when its id matches, so this is
                // the clicked ImageView.
                selectedImage = v.findViewById(v.getId());
                // Storing the position lets bindViewHolder restore the stroke after the row
                // scrolls away and back.
                selectedPosition = position;
                Drawable drawable;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    drawable = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedImage.setBackgroundDrawable(drawable);
                } else {
                    selectedImage.setBackground(drawable);
                }
            }
            // Runs even when the bitmap failed to load, so the listener receives the URL either
            // way.
            listener.onOverlaySelected(position, url, false);
        });

        // Hidden first so a recycled view does not keep a spinner from its previous row;
        // onLoadingStarted shows it again once a load begins.
        holder.progressBar.setVisibility(View.GONE);

        try {
            String url;
            // Same split as the click handler, but using the holder's current adapter position.
            if (holder.getAdapterPosition() < AssetLoader.overlays.size()) {
                url = AssetLoader.overlays.get(holder.getAdapterPosition());
            } else {
                url = items.get(holder.getAdapterPosition() - AssetLoader.overlays.size()).getOriginal();
            }
            // This listener only toggles the row's progress bar: shown when loading starts, hidden
            // on completion or failure.
            ImageLoader.getInstance().displayImage(url, holder.imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }, null);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
