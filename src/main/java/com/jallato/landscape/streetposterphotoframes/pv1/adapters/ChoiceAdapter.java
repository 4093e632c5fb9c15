/*
 * Shows the image folders held by AppController as rows, each with a thumbnail and title taken
 * from that folder's first image. The constructor copies and sorts the folder keys once. Binding
 * and clicks both read and write the current folder id kept in AppController, so that id is the
 * selection, shared with any other code that reads it. A click makes the row's folder current,
 * passes that folder's first image to the listener and rebinds every row, so only the matching
 * row's checkbox stays checked.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.ItemClickListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ImageModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Collections;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceHolder> {
    private final AppController appController = AppController.getInstance();
    /**
     * Folder keys copied from the map's key set when the adapter is built and sorted ignoring
     * case, so "beach" sorts before "City"; later changes to the map are not seen here.
     */
    private ArrayList<String> keys;
    private RequestManager imageLoader;
    private LayoutInflater inflater;
    private ItemClickListener<Object> clickListener;

    public ChoiceAdapter(Context context) {
        // Any exception here is swallowed. With no folders, keys.get(0) throws and the inflater is
        // never set, but the item count is then zero, so no holder is created.
        try {
            keys = new ArrayList<>(appController.getBucketImages().keySet());
            imageLoader = Glide.with(context);
            Collections.sort(keys, String::compareToIgnoreCase);
            // The first folder in sorted order starts out selected
            appController.setBucketId(keys.get(0));
            inflater = LayoutInflater.from(context);
        } catch (Exception ignored) {
        }
    }

    private String keyAt(int index) {
        return keys.get(index);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public void onBindViewHolder(ChoiceHolder holder, int position) {
        try {
            String bucketKey = keyAt(position);
            // The row position picks a key in sorted order. A folder with no images throws here,
            // and the catch below leaves the row's views as they were.
            ImageModel firstImage = appController.getImagesForBucket(bucketKey).get(0);

            // setSelected(true) is what lets a TextView that uses marquee ellipsizing scroll.
            holder.titleView.setSelected(true);
            holder.titleView.setText(firstImage.getFolderName());
            imageLoader.load(firstImage.getImagePath()).into(holder.imageView);
            // The checked state is set on every bind, so a recycled row never keeps the check of
            // the row it showed before.
            holder.checkBox.setChecked(bucketKey.equals(appController.getBucketId()));

            holder.clickableView.setOnClickListener(view -> {
                appController.setBucketId(bucketKey);
                if (clickListener != null) {
                    clickListener.onItemClick(view, firstImage);
                }
                // The whole list is refreshed because the previously checked row may be anywhere,
                // and rebinding reads the new id back from AppController.
                notifyDataSetChanged();
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceHolder(inflater.inflate(R.layout.items, parent, false));
    }

    public void setClickListener(ItemClickListener<Object> listener) {
        clickListener = listener;
    }

    class ChoiceHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView imageView;
        final TextView titleView;
        private final View clickableView;

        ChoiceHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.cbSelect);
            imageView = v.findViewById(R.id.imageView1);
            titleView = v.findViewById(R.id.textView1);
            clickableView = v.findViewById(R.id.clickableView);
        }
    }
}
