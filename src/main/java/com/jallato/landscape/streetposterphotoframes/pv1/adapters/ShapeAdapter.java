/*
 * Lists shapes, local ones first and then remote ShapeItems. Each row shows an icon, and binding
 * preloads the frames image and, outside mode 2, the mask image that a pick will need. A local row
 * draws on three lists: localPaths for its icon, localFullPaths for its frames image and fullPaths
 * for its mask; a remote row takes all three from its item. A click loads the needed images
 * synchronously, moves the strokeResId highlight when they are available, and always passes the
 * position and both paths to the handler. The highlighted view and its id are static, so all
 * instances share them.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.adapters;

import android.annotation.SuppressLint;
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
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.ShapeSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ShapeAdapter extends RecyclerView.Adapter {
    @SuppressLint("StaticFieldLeak")
    public static ImageView selectedView;
    /**
     * Position of the highlighted row; it equals the view id that bind sets.
     */
    public static int selectedId;
    private final Context context;
    /**
     * Drawable shown behind the selected row; unselected rows get stroke_invisible.
     */
    private final int strokeResId;
    /**
     * Mode 2 uses the paint layout and skips masks entirely. Any other value uses the shape layout
     * and loads masks.
     */
    private final int mode;
    private final ArrayList<ShapeResponse.ShapeItem> remoteItems;
    /**
     * Icon sources for the local rows; their count decides how many rows are local in
     * getItemCount.
     */
    private final ArrayList<String> localPaths;
    /**
     * Frames images for the local rows. Remote offsets subtract this list's size, so it must be as
     * long as localPaths for a row to name the same remote item in every lookup.
     */
    private final ArrayList<String> localFullPaths;
    /**
     * Mask images for the local rows, with the same length rule as localFullPaths.
     */
    private final ArrayList<String> fullPaths;
    private final ShapeSelectionListener clickHandler;
    private final DisplayImageOptions displayOptions;

    public ShapeAdapter(Context context, int strokeResId, int mode,
                        ArrayList<ShapeResponse.ShapeItem> remoteItems,
                        ArrayList<String> localPaths,
                        ArrayList<String> localFullPaths,
                        ArrayList<String> fullPaths,
                        ShapeSelectionListener clickHandler) {
        this.context = context;
        this.strokeResId = strokeResId;
        this.mode = mode;
        this.remoteItems = remoteItems;
        this.localPaths = localPaths;
        this.localFullPaths = localFullPaths;
        this.fullPaths = fullPaths;
        this.clickHandler = clickHandler;

        // Icon display options: placeholder drawables while loading and for a failed load or empty
        // URI, caching in memory and on disk, and EXIF orientation applied.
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

    private void bindItem(ShapeHolder holder, int position) {

        holder.imageView.setOnClickListener(view -> {
            Bitmap bitmapFull;
            Bitmap bitmapFrames = null;
            String framesPath;
            String maskPath;

            // With 4 local rows and 6 remote items there are 10 rows, and row 6 reads
            // remoteItems.get(2).getFrames().
            if (holder.getAdapterPosition() < localFullPaths.size()) {
                framesPath = localFullPaths.get(holder.getAdapterPosition());
            } else {
                framesPath = remoteItems
                        .get(holder.getAdapterPosition() - localFullPaths.size()).getFrames();
            }
            try {
                // Blocks until the frames image is decoded. A failure of any kind leaves
                // bitmapFull null.
                bitmapFull = ImageLoader.getInstance().loadImageSync(framesPath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmapFull = null;
            } catch (Exception e) {
                e.printStackTrace();
                bitmapFull = null;
            }

            // In mode 2 the mask path stays empty and is passed to the handler that way.
            maskPath = "";
            if (mode != 2) {
                if (holder.getAdapterPosition() < fullPaths.size()) {
                    maskPath = fullPaths.get(holder.getAdapterPosition());
                } else {
                    maskPath = remoteItems
                            .get(holder.getAdapterPosition() - fullPaths.size()).getMask();
                }
                try {
                    bitmapFrames = ImageLoader.getInstance().loadImageSync(maskPath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmapFrames = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmapFrames = null;
                }
            }

            // Only highlight once the images needed for this mode are cached
            if (bitmapFull == null) {
                // Without the frames image the handler is still told of the pick, and the
                // highlight stays where it was.
                clickHandler.onShapeSelected(holder.getAdapterPosition(), framesPath, maskPath, false);
                return;
            }
            // Outside mode 2 the mask must also have loaded before the highlight moves; the
            // handler is called below in either case.
            if (mode != 2) {
                if (bitmapFrames != null) {
                    highlightSelected(view);
                }
            } else {
                highlightSelected(view);
            }
            clickHandler.onShapeSelected(holder.getAdapterPosition(), framesPath, maskPath, false);
        });

        // The id carries the position, and highlightSelected reads it back as selectedId.
        holder.imageView.setId(position);
        // A recycled view takes the selection look of the row it now shows; a selection made in
        // another screen's list is not shown here.
        boolean selected = selectedView != null && selectedView.getContext() == context && selectedId == position;
        holder.imageView.setBackgroundResource(selected ? strokeResId : R.drawable.stroke_invisible);
        if (selected) {
            selectedView = holder.imageView;
        }

        // Icons come from localPaths, not localFullPaths. An out-of-memory error while starting
        // the load is ignored so binding can go on.
        try {
            String iconPath;
            if (position < localPaths.size()) {
                iconPath = localPaths.get(position);
            } else {
                iconPath = remoteItems
                        .get(position - localPaths.size()).getIcon();
            }
            ImageLoader.getInstance().displayImage(iconPath, holder.imageView, displayOptions,
                    new SimpleImageLoadingListener() {
                    }, null);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts loading this row's mask before any click, except in mode 2, where no mask is
        // used.
        if (mode != 2) {
            String maskPath;
            if (position < fullPaths.size()) {
                maskPath = fullPaths.get(position);
            } else {
                maskPath = remoteItems
                        .get(position - fullPaths.size()).getMask();
            }
            BitmapUtils.loadImageSafely(maskPath,
                    new SimpleImageLoadingListener() {
                    }, false);
        }

        String framesPath;
        if (position < localFullPaths.size()) {
            framesPath = localFullPaths.get(position);
        } else {
            framesPath = remoteItems
                    .get(position - localFullPaths.size()).getFrames();
        }
        // The frames image is preloaded in every mode, because every click needs it.
        BitmapUtils.loadImageSafely(framesPath,
                new SimpleImageLoadingListener() {
                }, false);
    }

    /**
     * Resets the previous view to the invisible stroke, then records the clicked view and its id
     * and gives it the strokeResId background. The order matters: clearing after recording would
     * wipe the new highlight.
     */
    private void highlightSelected(View v) {
        Drawable stroke;
        if (selectedView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stroke = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
            } else {
                stroke = context.getResources().getDrawable(R.drawable.stroke_invisible);
            }


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                selectedView.setBackgroundDrawable(stroke);
            } else {
                selectedView.setBackground(stroke);
            }
        }

        selectedId = v.getId();
        // findViewById with the view's own id returns the clicked view itself.
        selectedView = v.findViewById(selectedId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stroke = context.getResources().getDrawable(strokeResId, null);
        } else {
            stroke = context.getResources().getDrawable(strokeResId);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            selectedView.setBackgroundDrawable(stroke);
        } else {
            selectedView.setBackground(stroke);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows localPaths, so the other two local lists are read on the
        // assumption that they have the same length.
        return localPaths.size() + remoteItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShapeHolder) holder, position);
    }

    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Layout choice follows the mode; both layouts must contain an ImageView with id imageView
        // for the holder.
        if (mode != 2) {
            v = LayoutInflater.from(context).inflate(R.layout.shapes_adapter_item, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.adapter_paint, parent, false);
        }
        return new ShapeHolder(v);
    }

    public class ShapeHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        ShapeHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
        }
    }
}
