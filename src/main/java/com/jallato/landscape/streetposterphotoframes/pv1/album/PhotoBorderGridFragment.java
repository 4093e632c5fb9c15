/*
 * Shows a list of photo frames as a four-column grid of thumbnails under a banner ad, with a
 * per-cell progress bar while a thumbnail loads. Tapping a cell opens a confirm dialog whose
 * PhotoBorderSaveListener calls saveFrame. saveFrame loads the full-size frame and, once it has a
 * bitmap, optionally records the frame through PhotoBorderDao and hands the frame's URL to the
 * PhotoBorderListener. The frames and listener arrive through the constructor and the adapter is
 * always attached, so an empty list gives an empty grid; onStart replaces the banner each time.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.PhotoBorderListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.PhotoBorderDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.BorderResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import widget.recycler.list.decoration.SpacingItemDecoration;

public class PhotoBorderGridFragment extends Fragment {
    //@Get Variable
    private boolean cacheOnDisk;
    /**
     * Set in onCreateView; the dialogs, the DAO save and the banner all use it.
     */
    private FragmentActivity activity;
    private RelativeLayout adContainer;
    /**
     * May be null; saveFrame checks it before notifying.
     */
    private PhotoBorderListener listener;
    /**
     * Passed by reference to the adapter, which keeps it under the same name.
     */
    private ArrayList<BorderResponse.BorderImage> frames;


    /**
     * The system recreates the fragment through this constructor; the listener and frames can't be
     * rebuilt then, so it shows an empty grid.
     */
    public PhotoBorderGridFragment() {
        this(null, new ArrayList<>(), false);
    }

    @SuppressLint("ValidFragment")
    public PhotoBorderGridFragment(PhotoBorderListener listener, ArrayList<BorderResponse.BorderImage> frames, boolean cacheOnDisk)
    {
        this.listener = listener;
        this.frames = frames;
        this.cacheOnDisk = cacheOnDisk;
    }

    /**
     * Binds frames to cells and owns the load-and-save step that a confirmed tap starts; as an
     * inner class it uses the fragment's activity, listener and getString.
     */
    public class FrameGridAdapter  extends RecyclerView.Adapter<FrameGridAdapter.FrameImageHolder>
    {
        /**
         * Shadows the fragment's frames field; both refer to the list that onViewCreated passes
         * in.
         */
        private final ArrayList<BorderResponse.BorderImage> frames;
        private final LayoutInflater inflater;
        private final DisplayImageOptions displayOptions;


        public class FrameImageHolder extends RecyclerView.ViewHolder
        {
            private final ImageView imageView;
            /**
             * Shown when a thumbnail load starts and hidden when it completes or fails.
             */
            private final ProgressBar progressBar;

            FrameImageHolder(View v)
            {
                super(v);
                imageView = v.findViewById(R.id.imageView);
                progressBar = v.findViewById(R.id.progressBar);
            }
        }

        FrameGridAdapter(Context context, ArrayList<BorderResponse.BorderImage> frames)
        {
            this.frames = frames;
            inflater = LayoutInflater.from(context);
            //display configuration
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.img_loading);
            builder.showImageForEmptyUri(R.drawable.no_image);
            builder.showImageOnFail(R.drawable.no_image);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            displayOptions = builder.build();
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public void onBindViewHolder(FrameImageHolder holder, int position) {
            bindHolder(holder,position);
        }

        void bindHolder(FrameImageHolder holder, int position)
        {
            // The thumbnail path is appended to the media host; the anonymous listener drives the
            // cell's progress bar, and the trailing null means no byte progress callback.
            ImageLoader.getInstance().displayImage("http://media.example/"+frames.get(position).getThumbUrl(),holder.imageView,displayOptions, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // findViewById returns null when adapter_frame has no progressBar; this
                        // catch, like the ones in the two callbacks below, then absorbs the
                        // NullPointerException.
                        try {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                        catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        try {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        catch (Exception ignored){}
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        try {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        catch (Exception ignored){}
                    }
            },null);
            // As in PaintGridFragment, the holder's position is looked up when the dialog reports
            // back, not at tap time.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showSimpleConfirmDialog(activity,getString(R.string.confirm_save_title),new PhotoBorderSaveListener(this, holder)));
        }

        /**
         * Unlike PaintGridAdapter.saveImages, this returns right after starting the load; the
         * loading callbacks close the dialog and notify the listener. pos must be a valid index
         * into frames.
         */
        final void saveFrame(int pos, boolean saveToServer)
        {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();

            // Captured now, so the callbacks use this frame even if the row later shows something
            // else.
            BorderResponse.BorderImage frame = frames.get(pos);
            // The full-size image URL; it is both loaded here and passed on as the result.
            String url = "http://media.example/"+frame.getOriginalUrl();

            BitmapUtils.loadImageSafely(url,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imgUri, View view, Bitmap loadedImage) {
                    // Dismissed before the null check, so a completed load with no bitmap closes
                    // the dialog but saves nothing and notifies no one.
                    progressDialog.dismiss();
                    if (loadedImage != null)
                    {
                        try {
                            if (saveToServer)
                            {
                                PhotoBorderDao photoBorderDao = new PhotoBorderDao();
                                // Records the frame's image id and full URL; this runs only on the
                                // confirm path that passes true.
                                photoBorderDao.save(activity,frame.getImageId(),url);
                            }
                            // The listener gets the URL rather than the loaded bitmap, and
                            // exceptions from the DAO or the listener are swallowed below after
                            // the dialog has already closed.
                            if (listener != null)
                                listener.onItemSelected(0,url,true);
                        }
                        catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // SimpleImageLoadingListener's own method is empty; what matters here is the
                    // dismissal, and on failure the frame is neither saved nor reported.
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        progressDialog.dismiss();
                    }
                    catch (Exception ignored) {
                    }
                }
            },true);
        }

        @Override
        public FrameImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses adapter_frame, which must provide imageView and progressBar for the holder.
            return new FrameImageHolder(inflater.inflate(R.layout.adapter_frame,parent,false));
        }
    }

    /**
     * Adds the Facebook banner first and the fallback banner when that one reports an error; the
     * container is hidden if creating either throws.
     */
    private void loadAd(boolean facebook)
    {
        try {
            if (facebook)
                adContainer.addView(AdManager.createFacebookBanner(activity, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        loadAd(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                }));
            else
                adContainer.addView(AdManager.createFallbackBanner(activity));
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Same layout as PaintGridFragment; it must contain adView and stickerRecyclerView.
        return inflater.inflate(R.layout.fragment_sticker_grid,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Each call to onStart replaces the earlier banner with a new one.
            adContainer.removeAllViews();
            // Without a network the container is hidden and no banner is requested.
            if (NetworkUtils.isNetworkAvailable())
                loadAd(true);
            else
                adContainer.setVisibility(View.GONE);
        } catch (Exception ignored) { }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned before onStart, which clears and refills it.
        adContainer = view.findViewById(R.id.adView);

        RecyclerView recyclerView = view.findViewById(R.id.stickerRecyclerView);

        // If building or adding the decoration throws, the grid is shown without spacing.
        try {
            SpacingItemDecoration decoration = new SpacingItemDecoration();
            decoration.setSpacing(1);
            recyclerView.addItemDecoration(decoration);
        }
        catch (Exception ignored){}

        // Four equal columns, scrolling vertically, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,4,RecyclerView.VERTICAL,false));
        // Always attached, unlike in PaintGridFragment; with the no-argument constructor frames is
        // an empty list, so the grid has zero cells instead of failing.
        recyclerView.setAdapter(new FrameGridAdapter(activity,frames));
    }
}
