/*
 * Shows one text row per font, each drawn in its own typeface. Row 0 uses the system default, rows
 * below fontNames.size() load fonts from the assets typeface folder, and any further rows load
 * files listed in the app's typefaces directory. The row set through setSelectedPosition is drawn
 * in the theme colour and all others in white.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.adapters;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;

import java.io.File;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private final Activity activity;
    private final File fontDir;
    private final List<String> fontNames;
    /**
     * Selected row as a decimal string; the empty string means no selection, so every row stays
     * white until setSelectedPosition is first called.
     */
    private String selectedPosition = "";
    private AssetManager assets;

    public FontAdapter(Activity activity, List<String> fontNames) {
        this.activity = activity;
        this.fontNames = fontNames;
        this.fontDir = FileUtils.getTypefacesDir(activity);
        assets = this.activity.getAssets();
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_font, parent, false));
    }

    @Override
    public int getItemCount() {
        // The directory is listed again on each call, so the count follows files added or removed
        // since construction. Example: 5 names and 2 files give 7 rows.
        return fontNames.size() + fontDir.list().length;
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, final int position) {
        if (selectedPosition.equals("")) {
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else if (position == Integer.parseInt(selectedPosition)) {
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.color_theme));
        } else {
            holder.label.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }

        Typeface typeface = Typeface.DEFAULT;
        // Position 0 keeps Typeface.DEFAULT whatever fontNames.get(0) holds.
        if (position != 0) {
            if (position < fontNames.size()) {
                typeface = Typeface.createFromAsset(assets, "typeface/" + fontNames.get(position));
            } else { // Custom font from folder
                // Example: with 5 names, row 6 maps to index 1 of the directory listing.
                int fileIndex = position - fontNames.size();
                try {
                    // If the file cannot be read as a font, the row keeps the default typeface.
                    typeface = Typeface.createFromFile(FileUtils.getTypefacesDir(activity).toString() + "/" + fontDir.list()[fileIndex]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        holder.label.setTypeface(typeface);
    }

    /**
     * Rebinds every row so both the old and the new selection repaint.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = String.valueOf(position);
        notifyDataSetChanged();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        FontViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.textView);
        }
    }

}
