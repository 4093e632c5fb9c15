/*
 * Shows a grid of the images in the folder whose id AppController currently holds, loading each
 * into its cell with Glide. The count and the items are read from AppController on every call, so
 * when the current folder changes the caller must call refresh for the rows to match. A click on a
 * cell whose image has loaded adds that image to AppController and then tells the listener.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.ItemClickListener;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ImageModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class FolderImageAdapter extends RecyclerView.Adapter<FolderImageAdapter.FolderImageHolder> {
    /**
     * All row data comes from this shared controller; the adapter keeps no list of its own.
     */
    private final AppController appController = AppController.getInstance();
    private final LayoutInflater inflater;
    private final RequestManager imageLoader;
    private ItemClickListener<Object> clickListener;

    public FolderImageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = Glide.with(context);
    }

    private ImageModel itemAt(int index) {
        // Looks the list up again on each call, so the index refers to whichever folder is current
        // at that moment.
        return appController.getImagesForBucket(appController.getBucketId()).get(index);
    }

    @Override
    public int getItemCount() {
        return appController.getImagesForBucket(appController.getBucketId()).size();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(FolderImageHolder holder, int position) {
        ImageModel image = itemAt(position);
        imageLoader.load(image.getImagePath()).into(holder.imageView);

        holder.clickableView.setOnClickListener(view -> {
            // An image that failed to decode cannot be picked
            if (holder.imageView.getDrawable() == null) {
                // The application object from AppController serves as the toast's context.
                Toast.makeText(appController, R.string.image_corrupted, Toast.LENGTH_LONG).show();
                return;
            }
            // The image is marked not selected before AppController gets it, and the cell is then
            // rebound at its current position.
            image.setSelected(false);
            appController.addImage(image);
            notifyItemChanged(holder.getAdapterPosition());
            if (clickListener != null) {
                // The listener runs only after the image is added, so it sees AppController
                // already updated.
                clickListener.onItemClick(view, image);
            }
        });
    }

    @Override
    public FolderImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderImageHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
    }

    /**
     * Rebinds every cell. Call it after the current folder id changes elsewhere, since the count
     * comes from that id.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener<Object> listener) {
        clickListener = listener;
    }

    class FolderImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final View clickableView;

        FolderImageHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView1);
            clickableView = v.findViewById(R.id.clickableView);
        }
    }
}
