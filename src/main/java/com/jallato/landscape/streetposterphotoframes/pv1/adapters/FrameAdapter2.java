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
import com.jallato.landscape.streetposterphotoframes.pv1.callback.FrameSaveCallback;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.BorderResponse.BorderImage;

import d.e.a.b.g_2;
import d.e.a.b.h_2;
import d.e.a.b.s.c_2;

import java.util.ArrayList;

/**
 * Lists built-in borders followed by downloaded borders and marks the last clicked thumbnail with
 * a stroke background.
 */
public class FrameAdapter2 extends RecyclerView.Adapter {
    private final ArrayList<BorderImage> items;
    private final FrameSaveCallback listener;
    private final g_2 options;
    private ImageView selectedView;

    private final Context context;

    public FrameAdapter2(Context context, ArrayList<BorderImage> items, FrameSaveCallback listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        g_2.b_2 builder = new g_2.b_2();
        builder.C(R.drawable.img_loading)
                .A(R.drawable.no_image)
                .B(R.drawable.no_image)
                .v(true)
                .w(true)
                .y(true)
                .t(Bitmap.Config.ARGB_8888);
        options = builder.u();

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
            // Positions below AssetLoader.photoBorders.size() give built-in paths, the rest give
            // getOriginalUrl of items shifted by that size; with 4 built-ins, position 6 reads
            // items.get(2).
            if(holder.j()<AssetLoader.photoBorders.size())
                borderPath =AssetLoader.photoBorders.get(holder.j());
            else
                borderPath =items.get(holder.j()-AssetLoader.photoBorders.size()).getOriginalUrl();

            Bitmap bitmap = null;
            try {
                // Any throwable, including OutOfMemoryError, leaves bitmap null, and the highlight
                // is then left unchanged.
                bitmap = h_2.g().m(borderPath, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            if(bitmap!=null){
                if(selectedView!=null)  {
                    Drawable dr = null;
                    // The two-argument getDrawable exists only from API 23, hence the version
                    // split.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                        dr = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    } else{
                        dr = context.getResources().getDrawable(R.drawable.stroke_invisible);
                    }
                    if (Build.VERSION.SDK_INT < 16)
                        selectedView.setBackgroundDrawable(dr);
                    else
                        selectedView.setBackground(dr);
                }
                // Unlike the paint adapter, the clicked id is not stored anywhere; only the view
                // reference is kept.
                selectedView = (ImageView) v.findViewById(v.getId());
                Drawable dr2 = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                    dr2 = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                } else{
                    dr2 = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
                }
                if (Build.VERSION.SDK_INT < 16)
                    selectedView.setBackgroundDrawable(dr2);
                else
                    selectedView.setBackground(dr2);
            }

            // The path goes to the listener even when the bitmap could not be loaded, so the
            // receiver must handle a path with no loaded image.
            listener.onItemSelected(holder.j(), borderPath, false);
        });

        // Progress starts hidden on every bind, so a recycled holder does not show a spinner left
        // over from an earlier row.
        holder.progress.setVisibility(View.GONE);
        try {
            String borderPath;
            // The same index split as in the click handler, using the bind position.
            if(position<AssetLoader.photoBorders.size())
                borderPath =AssetLoader.photoBorders.get(position);
            else
                borderPath =items.get(position-AssetLoader.photoBorders.size()).getOriginalUrl();

            h_2.g().d(borderPath,holder.image,options, new c_2(){
                // The progress bar stays visible only between load start and completion or
                // failure; errors on a detached holder are ignored.
                public void a(String s, View view, Bitmap bitmap) {
                    try { holder.progress.setVisibility(View.GONE); } catch (Exception e) {}
                }
                public void b(String s, View view) {
                    try { holder.progress.setVisibility(View.VISIBLE); } catch (Exception e) {}
                }
                public void c(String s, View view, d.e.a.b.n.b_2 failReason) {
                    try { holder.progress.setVisibility(View.GONE); } catch (Exception e) {}
                }
            },null, true);
        }catch (OutOfMemoryError e){

        }catch (Exception e){
            e.printStackTrace();
        }
    }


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
