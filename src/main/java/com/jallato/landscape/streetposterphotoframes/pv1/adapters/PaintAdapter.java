/*
 * Lists paint items, with the built-in ones from AssetLoader.paints first and then the given
 * items, each shown by its category icon through Universal Image Loader. Binding also starts
 * loading every image of the item, and a click loads those images synchronously into a bitmap list
 * for the listener. The highlight moves to the clicked row only when all of its images loaded, but
 * the listener is called either way. selectedPosition lets rebinding restore the highlight on
 * recycled views, and selectedView is the view whose background is cleared on the next move.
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
import com.jallato.landscape.streetposterphotoframes.pv1.callback.PaintListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.PaintResponse.PaintItem;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PaintAdapter extends RecyclerView.Adapter {
    /**
     * Downloaded items, indexed after the built-ins; with 5 built-ins, row 7 uses items.get(2).
     */
    private final ArrayList<PaintItem> items;
    private final PaintListener listener;
    /**
     * Static, so every instance shares the last clicked view id; this file only writes it.
     */
    private static int selectedId;
    private ImageView selectedView;
    /**
     * -1 means no row has been highlighted yet.
     */
    private int selectedPosition = -1;
    private final Context context;
    private final DisplayImageOptions options;

    public PaintAdapter(Context context, ArrayList<PaintItem> items, PaintListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Icon display options: placeholder drawables while loading and for a failed load or empty
        // URI, caching in memory and on disk, and EXIF orientation applied.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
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
    public int getItemCount(){return AssetLoader.paints.size()+items.size();}

    @Override
    public PaintHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return new PaintHolder(LayoutInflater.from(context).inflate(R.layout.adapter_paint,parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((PaintHolder) holder, position);
    }

    private void bindView(PaintHolder holder, int position)   {
        // A recycled view takes the selection look of the row it now shows.
        holder.image.setBackgroundResource(position == selectedPosition ? R.drawable.frame_stroke_visible : R.drawable.stroke_invisible);
        if (position == selectedPosition) {
            selectedView = holder.image;
        }
        holder.image.setOnClickListener(v -> {
            // A new list for each click, holding only the bitmaps that loaded, in image order.
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            // Built-in paints come first, then the downloaded items
            PaintItem model;
            if(holder.getAdapterPosition()<AssetLoader.paints.size())
                model = AssetLoader.paints.get(holder.getAdapterPosition());
            else
                model = items.get(holder.getAdapterPosition()-AssetLoader.paints.size());


            boolean isLoadFinished = true;
            // Each image is loaded synchronously on the click's thread. Any null result, whether
            // from a failed load or a caught error, marks the set unfinished. For example, with
            // three images and the second failing, the list holds two bitmaps and the highlight
            // stays where it was.
            for (int i = 0; i < model.getImages().size(); i++) {
                boolean isBitmapLoaded;
                Bitmap bitmap =null;
                try {
                    bitmap = ImageLoader.getInstance().loadImageSync(model.getImages().get(i));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(bitmap!=null) {
                    bitmaps.add(bitmap);
                    isBitmapLoaded = true;
                }else
                    isBitmapLoaded=false;

                if(!isBitmapLoaded)isLoadFinished = false;
            }
            if(isLoadFinished){
                // The old row is reset to the invisible stroke before the new row gets the visible
                // frame.
                if(selectedView!=null)  {
                    Drawable drawable = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                        drawable = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    } else{
                        drawable = context.getResources().getDrawable(R.drawable.stroke_invisible);
                    }
                    // Below API 16 the background has to go through setBackgroundDrawable, because
                    // setBackground does not exist there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        selectedView.setBackgroundDrawable(drawable);
                    else
                        selectedView.setBackground(drawable);
                }
                // findViewById with the view's own id returns the clicked image view itself; the
                // id is also stored in the static selectedId.
                selectedView = (ImageView) v.findViewById(selectedId=v.getId());
                // Stored so that bind can restore the frame once this view is recycled.
                selectedPosition = holder.getAdapterPosition();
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
            // The listener always gets the holder's current position, the bitmaps that did load
            // and false, even when the highlight did not move.
            listener.onItemSelected(holder.getAdapterPosition(), bitmaps, false);
        });

        PaintItem item;
        // The branch tests position, but the lookup uses the holder's position, so both must give
        // the same index here.
        if(position<AssetLoader.paints.size()) {
            item=AssetLoader.paints.get(holder.getAdapterPosition());
        }
        else
            item = items.get(holder.getAdapterPosition()-AssetLoader.paints.size());
        // An out-of-memory error while starting the icon load is ignored and other exceptions are
        // printed, so binding still goes on to the preloading below.
        try {
            ImageLoader.getInstance().displayImage(item.getCategoryIcon(),holder.image,options,new SimpleImageLoadingListener(){},null);
        }catch (OutOfMemoryError e){

        }catch (Exception e){
            e.printStackTrace();
        }

        // Warm up the images of this item so a later click finds them loaded
        for (int i = 0; i < item.getImages().size(); i++) {
            BitmapUtils.loadImageSafely(item.getImages().get(i), new SimpleImageLoadingListener(), false);
        }
    }


    public class PaintHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        PaintHolder(View view){
            super(view);
            image= (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
