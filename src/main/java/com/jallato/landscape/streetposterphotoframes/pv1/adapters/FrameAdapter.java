/*
 * Shows frame thumbnails drawn from two lists in order: the built-in URLs in AssetLoader.frames,
 * then the downloaded items, whose original URL is used. Thumbnails load through Universal Image
 * Loader with shared cache options and a per-row progress bar. A click loads the full image
 * synchronously, and only when that yields a bitmap does the stroke highlight move from the
 * previously selected ImageView to the clicked one. The BgListener is then notified with the row's
 * position and URL whether or not the load succeeded.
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
import com.jallato.landscape.streetposterphotoframes.pv1.callback.BgListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.FrameResponse;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Adapter class to show all the frames
 */
public class FrameAdapter extends RecyclerView.Adapter {

    private final BgListener listener;
    private final Context context;
    private final ArrayList<FrameResponse.FrameItem> items;
    private final DisplayImageOptions options;
    /**
     * ImageView currently drawn with the visible stroke; null before the first successful click.
     */
    private ImageView selectedImage;

    public FrameAdapter(Context context, ArrayList<FrameResponse.FrameItem> items, BgListener listener) {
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
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // Built-in frames come first. Example: 10 frames and 4 items give 14 rows, and row 12 maps
        // to items.get(2).
        return AssetLoader.frames.size() + items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((FrameViewHolder) viewHolder, position);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        private final ImageView imageView;

        FrameViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            progressBar = view.findViewById(R.id.progressBar);
        }

        ImageView getImageView() {
            return imageView;
        }

        ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    private void bindViewHolder(FrameViewHolder holder, final int position) {

        // The URL comes from the position captured at bind time, while the callback below reports
        // holder.getAdapterPosition() read at click time.
        holder.getImageView().setOnClickListener(v -> {
            String url;
            if (position < AssetLoader.frames.size()) {
                url = AssetLoader.frames.get(position);
            } else {
                url = items.get(position - AssetLoader.frames.size()).getOriginal();
            }
            Bitmap bitmap = null;
            try {
                // loadImageSync blocks until the image is decoded or served from cache; a null
                // result or a caught error leaves the highlight unchanged.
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
                // findViewById on a view returns the view itself when its id matches, so this
                // picks up the clicked ImageView.
                selectedImage = v.findViewById(v.getId());
                if (selectedImage != null) {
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
            }
            // Runs even when the bitmap failed to load, so the listener receives the URL either
            // way.
            listener.onFrameSelected(holder.getAdapterPosition(), url, false);
        });
        try {
            String url;
            // Same split as the click handler, but using the holder's current adapter position.
            if (holder.getAdapterPosition() < AssetLoader.frames.size()) {
                url = AssetLoader.frames.get(holder.getAdapterPosition());
            } else {
                url = items.get(holder.getAdapterPosition() - AssetLoader.frames.size()).getOriginal();
            }
            // This listener only toggles the row's progress bar: shown when loading starts, hidden
            // on completion or failure; a failed load shows no_image through the options.
            ImageLoader.getInstance().displayImage(url, holder.getImageView(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try {
                        holder.getProgressBar().setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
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
        } catch (OutOfMemoryError ignored) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
