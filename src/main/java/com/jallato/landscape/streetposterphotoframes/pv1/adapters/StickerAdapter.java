/*
 * Lists stickers, with built-in paths from AssetLoader.stickers first and then StickerImage
 * entries from the given list. Each is shown as a thumbnail that Universal Image Loader loads at a
 * 50 by 50 target size. A click loads the full original image synchronously and moves the frame
 * highlight to that row only if the image loaded; the original path goes to the listener in every
 * case. selectedPosition restores the highlight when rows are rebound, and selectedView is the
 * view whose background is cleared on the next move.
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

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.StickerSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.StickerResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * An untyped list whose entries are cast to StickerImage when read, so an element of any other
     * type fails at the cast.
     */
    private final ArrayList items;
    private final StickerSelectionListener clickListener;
    private final DisplayImageOptions displayOptions;
    /**
     * The view currently drawn with the frame, cleared to the invisible stroke before the next one
     * is set.
     */
    private ImageView selectedView;
    /**
     * -1 until the first click whose image loads.
     */
    private int selectedPosition = -1;

    public StickerAdapter(Context context, ArrayList items, StickerSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;

        // Display options for the thumbnail loads: placeholder drawables, caching in memory and on
        // disk, and EXIF orientation applied.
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

    private void bindItem(StickerHolder holder, int position) {
        // A recycled view takes the selection look of the row it now shows.
        holder.imageView.setBackgroundResource(position == selectedPosition ? R.drawable.frame_stroke_visible : R.drawable.stroke_invisible);
        if (position == selectedPosition) {
            selectedView = holder.imageView;
        }

        holder.imageView.setOnClickListener(view -> {
            String originalPath;
            Bitmap bitmap = null;
            // With 8 built-ins, row 10 reads items.get(2).getOriginal().
            if (holder.getAdapterPosition() < AssetLoader.stickers.size()) {
                originalPath = AssetLoader.stickers.get(holder.getAdapterPosition());
            } else {
                originalPath = ((StickerResponse.StickerCategory.StickerImage) items
                        .get(holder.getAdapterPosition() - AssetLoader.stickers.size())).getOriginal();
            }
            try {
                // Blocks until the original is decoded. Any caught error leaves bitmap null, which
                // stops the highlight from moving.
                bitmap = ImageLoader.getInstance().loadImageSync(originalPath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Move the highlight only when the image is already cached
            if (bitmap != null) {
                Drawable stroke;
                // The old row goes back to the invisible stroke first, so the frame does not show
                // on two rows at once.
                if (selectedView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        stroke = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    } else {
                        stroke = context.getResources().getDrawable(R.drawable.stroke_invisible);
                    }

                    // Below API 16 setBackground does not exist, so setBackgroundDrawable is used
                    // there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        selectedView.setBackgroundDrawable(stroke);
                    } else {
                        selectedView.setBackground(stroke);
                    }
                }
                // findViewById with the view's own id returns the clicked view itself.
                selectedView = view.findViewById(view.getId());
                // Stored so that bind can put the frame back after this view is recycled.
                selectedPosition = holder.getAdapterPosition();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    stroke = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                } else {
                    stroke = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedView.setBackgroundDrawable(stroke);
                } else {
                    selectedView.setBackground(stroke);
                }
            }
            // The listener gets the path even when the image failed to load and the highlight
            // stayed where it was.
            clickListener.onStickerSelected(originalPath);
        });

        try {
            String bitmapSource;
            if (position < AssetLoader.stickers.size()) {
                bitmapSource = AssetLoader.stickers.get(position);
            } else {
                bitmapSource = ((StickerResponse.StickerCategory.StickerImage) items
                        .get(position - AssetLoader.stickers.size())).getOriginal();
            }
            // Asks for a bitmap sized for a 50 by 50 target rather than the full original, which
            // keeps thumbnails small in memory.
            ImageSize bitmapSize = new ImageSize(50, 50);
            // loadImage is given no ImageView, so the result is set by hand in the callback below.
            ImageLoader.getInstance().loadImage(bitmapSource, bitmapSize, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String loadedImageUri, View view, Bitmap loadedImage) {
                    try {
                        // A late result is dropped once the holder shows another row.
                        if (holder.getAdapterPosition() == position) {
                            holder.imageView.setImageBitmap(loadedImage);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return AssetLoader.stickers.size() + items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StickerHolder) holder, position);
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.adapter_paint, parent, false));
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        StickerHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
        }
    }
}
