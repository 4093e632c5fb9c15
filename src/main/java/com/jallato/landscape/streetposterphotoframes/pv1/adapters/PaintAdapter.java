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
import com.jallato.landscape.streetposterphotoframes.pv1.callback.BitmapLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.StickerResponse;

import d.e.a.b.g_2;
import d.e.a.b.h_2;
import d.e.a.b.n.e_2;
import d.e.a.b.s.c_2;

import java.util.ArrayList;

/**
 * Items are the stickers from AssetLoader first, then entries of items, which are cast to
 * StickerImage.
 */
public class PaintAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList items;
    private final BitmapLoader clickListener;
    private final g_2 displayOptions;
    /**
     * The selection belongs to this instance only, unlike the static one in ShapeAdapter.
     */
    private ImageView selectedView;

    public PaintAdapter(Context context, ArrayList items, BitmapLoader listener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;

        g_2.b_2 builder = new g_2.b_2();
        builder.C(R.drawable.img_loading);
        builder.A(R.drawable.no_image);
        builder.B(R.drawable.no_image);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.t(Bitmap.Config.ARGB_8888);
        displayOptions = builder.u();
    }

    private void bindItem(PaintHolder holder, int position) {

        holder.imageView.setOnClickListener(view -> {
            String originalPath;
            Bitmap bitmap = null;
            // A sticker index below AssetLoader.stickers.size() is local; the rest is offset into
            // items. For example, with 4 stickers, position 6 maps to items.get(2).
            if (holder.j() < AssetLoader.stickers.size()) {
                originalPath = AssetLoader.stickers.get(holder.j());
            } else {
                originalPath = ((StickerResponse.StickerCategory.StickerImage) items
                        .get(holder.j() - AssetLoader.stickers.size())).getOriginal();
            }
            try {
                // Asks the image loader for an already cached bitmap of the full image; null means
                // it has not been loaded yet.
                bitmap = h_2.g().m(originalPath, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Move the highlight only when the image is already cached
            if (bitmap != null) {
                Drawable stroke;
                if (selectedView != null) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        stroke = context.getResources().getDrawable(R.drawable.stroke_invisible, null);
                    } else {
                        stroke = context.getResources().getDrawable(R.drawable.stroke_invisible);
                    }

                    if (Build.VERSION.SDK_INT < 16) {
                        selectedView.setBackgroundDrawable(stroke);
                    } else {
                        selectedView.setBackground(stroke);
                    }
                }
                selectedView = view.findViewById(view.getId());
                if (Build.VERSION.SDK_INT >= 23) {
                    stroke = context.getResources().getDrawable(R.drawable.frame_stroke_visible, null);
                } else {
                    stroke = context.getResources().getDrawable(R.drawable.frame_stroke_visible);
                }
                if (Build.VERSION.SDK_INT < 16) {
                    selectedView.setBackgroundDrawable(stroke);
                } else {
                    selectedView.setBackground(stroke);
                }
            }
            // The listener is called even when nothing is cached, so the selection is reported
            // without the highlight.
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
            // The thumbnail is decoded at a 50 by 50 target size to limit memory per cell.
            e_2 bitmapSize = new e_2(50, 50);
            h_2.g().j(bitmapSource, bitmapSize, displayOptions, new c_2() {
                @Override
                public void a(String loadedImageUri, View view, Bitmap loadedImage) {
                    try {
                        // The callback sets the bitmap on whatever image view the holder has at
                        // that moment, so a recycled cell may briefly show an older result.
                        holder.imageView.setImageBitmap(loadedImage);
                    } catch (Exception e1) {
                    }
                }
            }, false);
        } catch (OutOfMemoryError e1) {
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return AssetLoader.stickers.size() + items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PaintHolder) holder, position);
    }

    @Override
    public PaintHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaintHolder(LayoutInflater.from(context).inflate(R.layout.adapter_paint, parent, false));
    }

    public class PaintHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        PaintHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
        }
    }
}
