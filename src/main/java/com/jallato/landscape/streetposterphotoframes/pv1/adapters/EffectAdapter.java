/*
 * Shows one round thumbnail per filter in a group. Each thumbnail is made by running that filter's
 * config string on a shared GL image view and copying the rendered bitmap back. The group number
 * picks which list of indexes into FilterConfig.configs the adapter shows. The selection lives in
 * static fields, so all instances share one selected thumb, and the group is stored with it so
 * that a list for another group does not highlight the same position. A click moves the highlight
 * border and reports the position to the selection listener.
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

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterConfig;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.RecyclerItemClickListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CircleImageView;

import java.util.ArrayList;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectAdapter extends RecyclerView.Adapter {
    /**
     * The last highlighted thumb, or null when nothing is highlighted or position 0 was chosen.
     */
    public static CircleImageView selectedView;
    /**
     * Position of the chosen row, which bind also writes as the thumb's view id.
     */
    public static int selectedId;
    public static int selectedGroup;
    private Activity activity;
    private int group;
    private RecyclerItemClickListener.EffectSelectionListener callback;
    /**
     * Maps a row position to an index into FilterConfig.configs; with entries [0, 5, 9], row 2
     * uses configs[9].
     */
    private ArrayList<Integer> filterIndices;
    private ImageGLSurfaceView glView;

    public EffectAdapter(Activity activity, int group, ImageGLSurfaceView glView, RecyclerItemClickListener.EffectSelectionListener listener) {
        this.activity = activity;
        this.group = group;
        this.glView = glView;
        this.callback = listener;
        filterIndices = AssetLoader.tileIndexes.get(group);
    }

    private void bindEffect(EffectHolder holder, int position) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fall_down);
        // The fall-down animation restarts on every bind, including rebinds of recycled views.
        holder.itemView.startAnimation(animation);

        // The id carries the position so that select can read it back from the clicked view.
        holder.thumb.setId(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Every thumb starts with a white border. The branch only picks the getColor overload
            // that exists on the device's API level.
            holder.thumb.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
        } else {
            holder.thumb.setBorderColor(activity.getResources().getColor(android.R.color.white));
        }

        // Position 0 is never drawn as selected, and the group check keeps a selection made in
        // another group's list from showing here. The rebound thumb becomes the tracked view, so
        // the next click clears the right one.
        if (position != 0 && selectedId == position && selectedView != null && selectedGroup == group) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.thumb.setBorderColor(activity.getResources().getColor(R.color.Stroke, null));
            } else {
                holder.thumb.setBorderColor(activity.getResources().getColor(R.color.Stroke));
            }
            selectedView = holder.thumb;
        }

        // The click reads the holder's current position rather than the bound one, so a row that
        // has moved reports where it is now.
        holder.thumb.setOnClickListener(view -> onItemClick(view, holder.getAdapterPosition()));

        String effectConfig = FilterConfig.configs[filterIndices.get(position)];

        // Render the preview with this filter on the GL view, then show it on the UI thread unless
        // the holder shows another row by then
        glView.post(() -> {
            try {
                glView.setFilterWithConfig(effectConfig);
                glView.getResultBitmap(bitmap -> activity.runOnUiThread(() -> {
                    if (holder.getAdapterPosition() == position) {
                        holder.thumb.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                    }
                }));
            } catch (Exception e) {
                // Render failures are only printed, and the thumb keeps whatever image it had.
                e.printStackTrace();
            }
        });
    }

    private void select(View view, int position) {
        // The old highlight goes back to white before the new thumb is chosen.
        if (selectedView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedView.setBorderColor(activity.getResources().getColor(android.R.color.white, null));
            } else {
                selectedView.setBorderColor(activity.getResources().getColor(android.R.color.white));
            }
        }

        selectedId = view.getId();
        selectedGroup = group;
        // findViewById on a view with its own id returns that view, so this is the clicked thumb.
        selectedView = view.findViewById(selectedId);

        // Choosing position 0 clears the highlight altogether, though the listener below is still
        // told about it.
        if (selectedId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedView.setBorderColor(activity.getResources().getColor(R.color.Stroke, null));
            } else {
                selectedView.setBorderColor(activity.getResources().getColor(R.color.Stroke));
            }
        } else {
            selectedView = null;
        }

        // Reports the position passed in by the click handler, which is the holder's current
        // adapter position.
        callback.onEffectSelected(position);
    }

    private void onItemClick(View view, int position) {
        select(view, position);
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectHolder(LayoutInflater.from(activity).inflate(R.layout.sub_effects_adapter_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return filterIndices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect((EffectHolder) holder, position);
    }

    public class EffectHolder extends RecyclerView.ViewHolder {
        private CircleImageView thumb;

        EffectHolder(View v) {
            super(v);
            thumb = v.findViewById(R.id.imageView);
        }
    }
}
