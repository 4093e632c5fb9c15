/*
 * Lists one round thumbnail per entry in AssetLoader.defaultNames, labelled from
 * FilterConfig.names, and renders each thumbnail by applying that row's filter config to the
 * shared ImageGLSurfaceView and reading back the result bitmap. Each bind also plays one of two
 * slide animations, chosen by whether the bound position moved forward or back. Selection lives in
 * static fields shared by every instance. Bind gives the row matching
 * EffectFragment.effectCategoryIndex the Stroke border, and a click resets the old border to
 * white, records the clicked view and reports the position to the EffectSelectionListener.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.adapters;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.album.EffectFragment;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.RecyclerItemClickListener;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterConfig;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CircleImageView;

import org.wysaid.view.ImageGLSurfaceView;

/**
 * Adapter class for image effects
 */
public class EffectAdapter2 extends RecyclerView.Adapter {

    /**
     * Position of the most recently bound row, compared with the next bound position to pick the
     * animation; starts at 0.
     */
    private int lastBoundPosition;
    private final Activity activity;
    private final RecyclerItemClickListener.EffectSelectionListener callback;
    /**
     * One surface renders every row's thumbnail, so each bind replaces its current filter with
     * that row's config.
     */
    private final ImageGLSurfaceView surface;

    /**
     * Static, so the highlighted thumbnail is shared by all adapter instances; null means nothing
     * is highlighted, which is also the state after row 0 is clicked.
     */
    public static CircleImageView previewEffectView;
    public static CircleImageView selectedEffectView;
    private static int selectedId;

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView thumbnail;
        private final TextView label;

        EffectViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.imageView);
            label = view.findViewById(R.id.txt_text);
        }
    }

    public EffectAdapter2(Activity activity, ImageGLSurfaceView surface, RecyclerItemClickListener.EffectSelectionListener callback) {
        this.activity = activity;
        this.surface = surface;
        this.callback = callback;
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(activity).inflate(R.layout.effects_adapter_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return AssetLoader.defaultNames.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        bindEffectViewHolder((EffectViewHolder) viewHolder, adapterPosition);
    }

    private void bindEffectViewHolder(EffectViewHolder holder, int position) {
        //Animation
        Animation animation;
        // Example: after binding row 4, binding row 5 loads left_to_right, while binding row 3 or
        // row 4 again loads right_to_left.
        if (position > lastBoundPosition) {
            animation = AnimationUtils.loadAnimation(activity, R.anim.left_to_right);
        } else {
            animation = AnimationUtils.loadAnimation(activity, R.anim.right_to_left);
        }
        holder.itemView.startAnimation(animation);
        lastBoundPosition = holder.getAdapterPosition();

        // The id holds the row position so onEffectClicked can read it back from the clicked view.
        holder.thumbnail.setId(position);
        // Every bind starts from a white border, which clears any highlight a recycled view
        // carried from its previous row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.thumbnail.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
        } else {
            holder.thumbnail.setBorderColor(activity.getResources().getColor(android.R.color.white));
        }

        // Row 0 is never highlighted, and a row is only highlighted while a selection exists; the
        // bound view then becomes the tracked selection so a later click resets the right view.
        if (EffectFragment.effectCategoryIndex == position && selectedEffectView != null && position != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.thumbnail.setBorderColor(activity.getResources().getColor(R.color.Stroke, null));
            } else {
                holder.thumbnail.setBorderColor(activity.getResources().getColor(R.color.Stroke));
            }
            selectedEffectView = holder.thumbnail;
        }

        // The position is read at click time, so the callback gets the row's current place even if
        // items moved after binding.
        holder.thumbnail.setOnClickListener(view -> onEffectClicked(view, holder.getAdapterPosition()));

        // The filter must be set before the result is requested so the bitmap shows this row's
        // effect; the result callback is moved to the UI thread before touching the view. Example:
        // row 3 applies FilterConfig.getConfig(3), then gets its rendered bitmap.
        surface.post(() -> {
            try {
                surface.setFilterWithConfig(FilterConfig.getConfig(holder.getAdapterPosition()));
                surface.getResultBitmap(bitmap -> activity.runOnUiThread(() -> {
                    // A late result is dropped once the holder shows another row.
                    if (holder.getAdapterPosition() == position) {
                        holder.thumbnail.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // FilterConfig.names needs at least getItemCount() entries, or this throws.
        holder.label.setText(FilterConfig.names[position]);
    }

    /**
     * findViewById on a view returns the view itself when its id matches, so the clicked thumbnail
     * becomes the selection; id 0, row 0, clears it instead. The listener is told the position in
     * every case.
     */
    private void onEffectClicked(View v, int adapterPosition) {
        if (selectedEffectView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedEffectView.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
            } else {
                selectedEffectView.setBorderColor(activity.getResources().getColor(android.R.color.white));
            }
        }
        selectedId = v.getId();
        selectedEffectView = (CircleImageView) v.findViewById(selectedId);
        if (selectedId == 0) {
            selectedEffectView = null;
        }
        callback.onEffectSelected(adapterPosition);
    }
}
