/*
 * Supplies swatch cells for a list or grid widget from a list of integers, which are either colors
 * or drawable resource ids depending on mode. The caller marks one cell with setSelectedIndex,
 * which redraws all cells. A cell shows its border only when its position equals that index.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Integer> colors;
    private final int mode;
    /**
     * The selected position held as text; the empty string set in the constructor means nothing is
     * selected yet.
     */
    private String selectedValue;

    public ColorAdapter(Activity activity, ArrayList<Integer> colors, int mode) {
        this.selectedValue = "";
        this.activity = activity;
        this.colors = colors;
        this.mode = mode;
    }

    public void setSelectedIndex(int index) {
        this.selectedValue = String.valueOf(index);
        // Every cell is redrawn, so the old border is hidden and the new one shown in the same
        // pass.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the color stored there.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A new view is inflated on every call, and convertView is not reused.
        convertView = inflater.inflate(R.layout.adapter_text_color, null, false);
        ColorHolder holder = new ColorHolder();
        holder.imageView = convertView.findViewById(R.id.imageView);
        holder.border = convertView.findViewById(R.id.border);

        // With no selection every border is hidden. Otherwise only the cell whose position text
        // matches shows it, for example "3" for position 3.
        if (this.selectedValue.equals("")) {
            holder.border.setVisibility(View.GONE);
        } else if (this.selectedValue.equals(String.valueOf(position))) {
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.border.setVisibility(View.GONE);
        }

        // Mode 1 tints a stroke shape with the color; otherwise the entry is a drawable resource
        if (mode == 1) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.stroke_rect);
            // LightingColorFilter multiplies each channel by the color and then adds the color,
            // clamped at 255. For 0xFF8000, red is always 255, green runs from 128 on black pixels
            // to 255 on white ones, blue stays 0, and alpha is kept.
            drawable.setColorFilter(new LightingColorFilter(colors.get(position), colors.get(position)));
            holder.imageView.setImageDrawable(drawable);
        } else {
            holder.imageView.setImageResource(colors.get(position));
        }
        return convertView;
    }

    class ColorHolder {
        ImageView border;
        ImageView imageView;
    }
}
