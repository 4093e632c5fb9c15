/*
 * Shows one group of paint items as a four-column grid under a banner ad; binding a cell shows the
 * item's category icon and starts loading every image of that item. Tapping a cell opens a confirm
 * dialog whose PaintSaveListener calls saveImages. saveImages fetches all of the item's images,
 * optionally records them on the server through PaintDao, and passes the bitmaps to the
 * PaintListener. The group and listener come through the constructor; onViewCreated attaches the
 * adapter only when the group has at least one item, and onStart replaces the banner each time.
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
import com.jallato.landscape.streetposterphotoframes.pv1.callback.PaintListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.PaintDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.PaintResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import widget.recycler.list.decoration.SpacingItemDecoration;

public class PaintGridFragment extends Fragment {
    //@Get Variables
    private boolean cacheOnDisk;
    /**
     * Set in onCreateView; the confirm dialog, the progress dialog, the DAO save and the banner
     * all use it.
     */
    private FragmentActivity activity;
    /**
     * May be null; onViewCreated then leaves the grid without an adapter.
     */
    private PaintResponse paintGroup;
    private RelativeLayout adContainer;
    /**
     * Only reached through saveImages, which needs an adapter and so a non-empty group; the
     * no-argument constructor never gets that far.
     */
    private PaintListener listener;

    /**
     * The system recreates the fragment through this constructor; with no listener or group it
     * shows an empty grid.
     */
    public PaintGridFragment() {
    }

    /**
     * Constructor arguments don't survive recreation by the system; see the note on
     * OverlayPagerFragment.
     */
    @SuppressLint("ValidFragment")
    public PaintGridFragment(PaintListener listener,PaintResponse paintGroup, boolean cacheOndisk)
    {
        this.listener = listener;
        this.paintGroup = paintGroup;
        this.cacheOnDisk = cacheOndisk;
    }

    /**
     * Binds paint items to grid cells and owns the save step that a confirmed tap starts; as an
     * inner class it uses the fragment's activity, listener and getString.
     */
    public class PaintGridAdapter extends RecyclerView.Adapter<PaintGridAdapter.PaintImageHolder>
    {

        private ArrayList<PaintResponse.PaintItem> items;
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;

        public class PaintImageHolder extends RecyclerView.ViewHolder
        {
            /**
             * Receives the category icon and, through displayOptions, the loading and failure
             * placeholders.
             */
            private ImageView imageView;

            PaintImageHolder(View v)
            {
                super(v);
                imageView = v.findViewById(R.id.imageView);
            }
        }

        PaintGridAdapter(Context context, ArrayList<PaintResponse.PaintItem> items)
        {
            // Stored without copying, so the adapter shows the list it was given.
            this.items = items;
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
            return items.size();
        }

        @Override
        public void onBindViewHolder(PaintImageHolder holder, int position) {
            bindHolder(holder,position);
        }

        void bindHolder(PaintImageHolder holder, int position)
        {
            // The dialog's listener reads the holder's position only when the dialog reports back,
            // so a recycled holder resolves to whatever row it shows at that moment.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showSimpleConfirmDialog(activity,getString(R.string.confirm_save_title),new PaintSaveListener(this, holder)));
            // Shows the item's category icon, appended to the media host, with the placeholder
            // drawables from displayOptions.
            ImageLoader.getInstance().displayImage("http://media.example/"+items.get(holder.getAdapterPosition()).getCategoryIcon(),holder.imageView,displayOptions,new SimpleImageLoadingListener(){
            }, null);

            // Requests every image of the item on each bind, so scrolling back to a cell requests
            // them again; the no-op listener ignores the results.
            for (int i=0;i<items.get(position).getImages().size();i++)
            {
                String image = "http://media.example/"+items.get(position).getImages().get(i);
                BitmapUtils.loadImageSafely(image,new SimpleImageLoadingListener(),false);
            }
        }

        @Override
        public PaintImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PaintImageHolder(inflater.inflate(R.layout.adapter_paint2,parent,false));
        }

        /**
         * Runs on the calling thread and blocks it until every image has been fetched; it then
         * optionally saves, notifies the listener and closes the dialog. pos comes from
         * getAdapterPosition in PaintSaveListener.
         */
        final void saveImages(int pos, boolean saveOnServer)
        {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            // Not cancellable, so the dialog stays until the dismiss at the end of this method.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();

            ArrayList<String> urls = new ArrayList<>();
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (int i=0;i<items.get(pos).getImages().size();i++)
            {
                String image = items.get(pos).getImages().get(i);
                String url = "http://media.example/"+image;
                urls.add(url);
                // Stays null when loading throws, including OutOfMemoryError, so that image is
                // left out of bitmaps.
                Bitmap bitmap = null;
                try {
                    // loadImageSync blocks until the image is decoded or fails.
                    bitmap = ImageLoader.getInstance().loadImageSync(url);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // bitmaps can be shorter than urls, which holds one entry per image path. Example:
                // three paths where the second fails give three urls but two bitmaps.
                if (bitmap != null)
                    bitmaps.add(bitmap);
            }
            // comma-separated list of all image urls
            StringBuilder builder = new StringBuilder();
            for (int i=0;i<urls.size();i++)
            {
                // Adds a comma after every URL but the last, so a, b, c become "a,b,c", and an
                // empty list gives an empty string.
                builder.append(i == urls.size() - 1 ? urls.get(i) : urls.get(i) + ",");
            }

            int id = items.get(pos).getId();
            // The icon goes to the server as a full URL, built from the category icon path.
            String icon = "http://media.example/"+items.get(pos).getCategoryIcon();
            if (saveOnServer)
            {
                PaintDao dao = new PaintDao();
                // Only the confirm path that passes true records the item; it sends the item id,
                // the icon URL and the comma-joined image URLs.
                dao.save(activity,id,icon,builder.toString());
            }
            // Called even when some or all images failed, so the list may be empty; the 0 and true
            // are the same on every call.
            listener.onItemSelected(0,bitmaps,true);
            progressDialog.dismiss();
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
        // Shares fragment_sticker_grid with PhotoBorderGridFragment; the layout must provide
        // stickerRecyclerView and adView.
        return inflater.inflate(R.layout.fragment_sticker_grid,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Every time onStart runs, the earlier banner is replaced with a new one.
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

        RecyclerView recyclerView = view.findViewById(R.id.stickerRecyclerView);

        try {
            // If building or adding the decoration throws, the grid is shown without spacing.
            SpacingItemDecoration decoration = new SpacingItemDecoration();
            decoration.setSpacing(1);
            recyclerView.addItemDecoration(decoration);
        }
        catch (Exception ignored){}

        // Must be assigned here, before onStart clears and refills it.
        adContainer = view.findViewById(R.id.adView);
        // Four equal columns, scrolling vertically, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4,RecyclerView.VERTICAL,false));
        // A null group, a null list or an empty list each leave the RecyclerView without an
        // adapter, so the grid shows nothing.
        if (paintGroup != null && paintGroup.getPaints() != null && paintGroup.getPaints().size() != 0)
            recyclerView.setAdapter(new PaintGridAdapter(activity,paintGroup.getPaints()));
    }
}
