/*
 * A RecyclerView adapter that shows a grid of photo borders: first every built-in path in
 * AssetLoader.photoBorders, then the original URL of each downloaded BorderImage. Binding resolves
 * a row's path and hands it to Universal Image Loader, which shows a progress bar while the
 * thumbnail loads. A tap resolves the path again and loads the full bitmap synchronously. If that
 * load succeeds, the tap moves a visible stroke from the previously selected image to the tapped
 * one. The tap always reports the position and path to the PhotoBorderListener.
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

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.PhotoBorderListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.BorderResponse.BorderImage;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FrameAdapter2 extends RecyclerView.Adapter {
    private final ArrayList<BorderImage> items;
    private final PhotoBorderListener listener;
    private final DisplayImageOptions options;
    /**
     * The single image that currently wears the visible stroke, shared by every holder; it stays
     * null until the first tap whose bitmap loads.
     */
    private ImageView selectedView;

    private final Context context;

    public FrameAdapter2(Context context, ArrayList<BorderImage> items, PhotoBorderListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Shows img_loading while fetching and no_image for an empty or failed URI, caches in
        // memory and on disk, honours EXIF orientation, and decodes to full ARGB_8888.
        builder.showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888);
        options = builder.build();

    }

    @Override
    public int getItemCount(){return AssetLoader.photoBorders.size()+items.size();}

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return new FrameHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((FrameHolder) holder, position);
    }

    private void bindView(FrameHolder holder, int position)   {
        holder.image.setOnClickListener(v -> {

            // Built-in borders come first, then the downloaded items
            String borderPath;
            // The position is read at tap time rather than taken from the bind argument, since the
            // holder may have been rebound since. With 5 built-ins, position 6 maps to
            // items.get(1).
            if(holder.getAdapterPosition()<AssetLoader.photoBorders.size())
                borderPath =AssetLoader.photoBorders.get(holder.getAdapterPosition());
            else
                borderPath =items.get(holder.getAdapterPosition()-AssetLoader.photoBorders.size()).getOriginalUrl();

            Bitmap bitmap = null;
            try {
                // A blocking load on the tap; an OutOfMemoryError or other exception leaves bitmap
                // null, so the strokes stay as they were.
                bitmap = ImageLoader.getInstance().loadImageSync(borderPath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            if(bitmap!=null){
                // Resets the previous selection to the invisible stroke before the new one is
                // marked.
                if(selectedView!=null)  {
                    Drawable drawable = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                        drawable = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    } else{
                        drawable = context.getResources().getDrawable(R.drawable.stroke_invisible);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        selectedView.setBackgroundDrawable(drawable);
                    else
                        selectedView.setBackground(drawable);
                }
                // findViewById with the view's own id returns the view itself, so the tapped image
                // becomes the selection.
                selectedView = (ImageView) v.findViewById(v.getId());
                Drawable drawable = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                    drawable = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                } else{
                    drawable = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    selectedView.setBackgroundDrawable(drawable);
                else
                    selectedView.setBackground(drawable);
            }

            // Runs whether or not the bitmap loaded, passing the adapter position, the resolved
            // path and false.
            listener.onItemSelected(holder.getAdapterPosition(), borderPath, false);
        });

        // Starts hidden; the loading listener below shows the bar only while a load is in
        // progress.
        holder.progress.setVisibility(View.GONE);
        try {
            String borderPath;
            // Uses the same split as the tap handler: indexes below the built-in count read
            // photoBorders, and later ones are offset into items.
            if(position<AssetLoader.photoBorders.size())
                borderPath =AssetLoader.photoBorders.get(position);
            else
                borderPath =items.get(position-AssetLoader.photoBorders.size()).getOriginalUrl();

            // The callbacks toggle this holder's progress bar and ignore any exception from doing
            // so.
            ImageLoader.getInstance().displayImage(borderPath,holder.image,options, new SimpleImageLoadingListener(){
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    try { holder.progress.setVisibility(View.GONE); } catch (Exception e) {}
                }
                public void onLoadingStarted(String s, View view) {
                    try { holder.progress.setVisibility(View.VISIBLE); } catch (Exception e) {}
                }
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    try { holder.progress.setVisibility(View.GONE); } catch (Exception e) {}
                }
            },null);
        }catch (OutOfMemoryError e){

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Caches the image and progress bar found in frames_adapter_item so that binding does not
     * search the layout again.
     */
    public class FrameHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ProgressBar progress;

        FrameHolder(View view){
            super(view);
            image= (ImageView) view.findViewById(R.id.imageView);
            progress= (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
