/*
 * Shows a list of shapes as a four-column grid of icons next to an ad container, and lets the user
 * pick one. The shapeType chosen at construction decides whether a mask is fetched, which DAO
 * stores a saved shape, and what the ShapeSelectionListener receives. onViewCreated finds the ad
 * container and builds a ShapeAdapter; onStart, which runs after it, refills that container on
 * every start. Tapping a cell opens a confirm dialog with a ShapeSaveListener, which calls
 * saveImage; saveImage loads the images on a worker thread and posts the listener call to the UI
 * thread.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.ShapeSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BlurShapeDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.BwShapeDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.PhotoShapeDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import widget.recycler.list.decoration.SpacingItemDecoration;

public class ShapeGridFragment extends Fragment {

    /**
     * Captured in onCreateView; serves as the adapter, ad and DAO context and as the thread that
     * listener calls are posted to.
     */
    private FragmentActivity activity;
    private ShapeSelectionListener listener;
    private boolean adsEnabled;
    private boolean cacheEnabled;
    /**
     * 0 stores through BlurShapeDao, 1 through BwShapeDao, 2 through PhotoShapeDao with no mask;
     * any other value loads the images but stores nothing and calls no listener.
     */
    private int shapeType;
    /**
     * Raw list whose elements are cast to ShapeResponse.ShapeItem when bound and saved, so any
     * other element type throws ClassCastException there.
     */
    private ArrayList shapes;
    private RelativeLayout adView;

    /**
     * The system recreates the fragment through this constructor; the listener and shapes can't be
     * rebuilt then, so it shows an empty grid.
     */
    public ShapeGridFragment() {
        this(null, false, 0, new ArrayList(), false);
    }

    /**
     * cacheEnabled is passed to every image load in the adapter.
     */
    @SuppressLint("ValidFragment")
    public ShapeGridFragment(ShapeSelectionListener listener, boolean adsEnabled, int shapeType, ArrayList shapes, boolean cacheEnabled) {
        this.listener = listener;
        this.shapeType = shapeType;
        this.shapes = shapes;
        this.adsEnabled = adsEnabled;
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * true requests a banner whose error callback calls this method again with false, adding the
     * placeholder view to the same container; the other three callbacks do nothing, and any
     * exception while building either view hides the container.
     */
    private void showAd(boolean show) {
        try {
            if (show) {
                adView.addView(AdManager.createBannerAd(activity, new AdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showAd(false);
                    }
                }));
            } else {
                adView.addView(AdManager.createPlaceholderAd(activity));
            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_shape_grid, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Each start replaces the earlier banner with a new one.
            adView.removeAllViews();
            // A banner is requested only when NetworkUtils reports a connection; otherwise the
            // container is hidden.
            if (NetworkUtils.isConnected()) {
                showAd(true);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) { }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView shapeRecyclerView = (RecyclerView) view.findViewById(R.id.shapeRecyclerView);

        // Any failure building or adding the spacing is swallowed, so the layout manager and
        // adapter are still set.
        try {
            SpacingItemDecoration decoration = new SpacingItemDecoration();
            decoration.setSpacing(1);
            shapeRecyclerView.addItemDecoration(decoration);
        } catch (Exception e) { }
        this.adView = (RelativeLayout) view.findViewById(R.id.adView);
        // Four columns, scrolling vertically, not reversed.
        shapeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL, false));
        shapeRecyclerView.setAdapter(new ShapeAdapter(activity, adsEnabled, shapes));
    }

    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
        private final DisplayImageOptions options;
        private final ArrayList shapes;
        private final LayoutInflater inflater;

        ShapeAdapter(Context context, boolean adsEnabled, ArrayList shapes) {
            this.shapes = shapes;
            inflater = LayoutInflater.from(context);
            // Same options as the other grids: placeholder drawables for loading, empty and failed
            // addresses, memory and disk caching, EXIF orientation, and ARGB_8888 at four bytes
            // per pixel.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.img_loading);
            builder.showImageForEmptyUri(R.drawable.no_image);
            builder.showImageOnFail(R.drawable.no_image);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            this.options = builder.build();
        }

        public class ShapeViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;

            ShapeViewHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imageView);
            }
        }

        // Loads the frame (and, except for shape type 2, the mask) on a worker thread, then optionally stores it and notifies the listener on the UI thread.
        final void saveImage(final int position, final boolean doLoadAfter) {
            // Both images are fetched on a worker thread while the dialog is shown, as a network
            // read on the UI thread fails, and the dialog is dismissed at the end in every path.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();
            // The item is read inside the thread at the position the caller passed; the DAO writes
            // also run on this thread, and only the listener call is posted to the UI thread.
            new Thread(() -> {
                ShapeResponse.ShapeItem item = (ShapeResponse.ShapeItem) shapes.get(position);
                String framesUrl = "http://assets.example/" + item.getFrames();
                Bitmap frameBitmap = null;
                try {
                    // loadImageSync blocks until the bitmap is decoded or fails; OutOfMemoryError
                    // is an Error, not an Exception, so it needs its own catch to keep the thread
                    // running on to the dismiss.
                    frameBitmap = ImageLoader.getInstance().loadImageSync(framesUrl);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap maskBitmap = null;
                // For type 2 no mask is fetched, and the listener receives an empty maskUrl.
                final String maskUrl = shapeType != 2 ? "http://assets.example/" + item.getMask() : "";
                if (shapeType != 2) {
                    try {
                        maskBitmap = ImageLoader.getInstance().loadImageSync(maskUrl);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The stored thumbnail is the same icon address bindItem displays.
                final String thumbnail = "http://assets.example/" + item.getIcon();
                // A failed frame load skips all storing and notifying; only the dismiss still
                // runs.
                if (frameBitmap != null) {
                    try {
                        // Types 0 and 1 also need the mask bitmap; when it failed, the case stores
                        // nothing and calls no listener.
                        switch (shapeType) {
                            case 0:
                                if (maskBitmap != null) {
                                    try {
                                        if (doLoadAfter) {
                                            new BlurShapeDao().save(activity, item.getId(), thumbnail, framesUrl, maskUrl);
                                        }
                                        if (listener != null) {
                                            // runOnUiThread posts the call, so the listener runs
                                            // on the main thread after the DAO save has already
                                            // finished here; the first argument is always 0 and
                                            // the last true.
                                            activity.runOnUiThread(() -> listener.onShapeSelected(0, framesUrl, maskUrl, true));
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 1:
                                if (maskBitmap != null) {
                                    try {
                                        if (doLoadAfter) {
                                            new BwShapeDao().save(activity, item.getId(), thumbnail, framesUrl, maskUrl);
                                        }
                                        if (listener != null) {
                                            activity.runOnUiThread(() -> listener.onShapeSelected(0, framesUrl, maskUrl, true));
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            // The photo case stores no mask address and never checks maskBitmap,
                            // which stays null for this type.
                            case 2:
                                try {
                                    if (doLoadAfter) {
                                        new PhotoShapeDao().save(activity, item.getId(), thumbnail, framesUrl);
                                    }
                                    if (listener != null) {
                                        activity.runOnUiThread(() -> listener.onShapeSelected(0, framesUrl, maskUrl, true));
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached whether or not the load succeeded, so the dialog never stays on screen
                // after the work ends; dismiss may be called from any thread.
                progressDialog.dismiss();
            }).start();
        }

        @Override
        public int getItemCount() {
            return this.shapes.size();
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        void bindItem(final ShapeViewHolder holder, final int position) {
            // The click listener keeps the holder, and ShapeSaveListener reads its adapter
            // position only when the dialog calls back, so a recycled or moved cell saves the item
            // it shows at that moment.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showSimpleConfirmDialog(activity, getString(R.string.confirm_save_title), new ShapeSaveListener(this, holder)));
            // The icon is both what the cell shows and what saveImage stores as the thumbnail.
            ImageLoader.getInstance().displayImage("http://assets.example/" + ((ShapeResponse.ShapeItem) this.shapes.get(position)).getIcon(), holder.imageView, this.options, new SimpleImageLoadingListener() {
            }, null);
            // The mask and frame are requested too, through BitmapUtils with empty listeners and
            // the cacheEnabled flag, so their bitmaps aren't used here; the mask is skipped for
            // type 2, as in saveImage.
            if (shapeType != 2) {
                BitmapUtils.loadImageSafely("http://assets.example/" + ((ShapeResponse.ShapeItem) this.shapes.get(holder.getAdapterPosition())).getMask(), new SimpleImageLoadingListener() {
                }, ShapeGridFragment.this.cacheEnabled);
            }
            BitmapUtils.loadImageSafely("http://assets.example/" + ((ShapeResponse.ShapeItem) this.shapes.get(holder.getAdapterPosition())).getFrames(), new SimpleImageLoadingListener() {
            }, ShapeGridFragment.this.cacheEnabled);
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // adapter_shape2 must contain an imageView for the holder.
            return new ShapeViewHolder(this.inflater.inflate(R.layout.adapter_shape2, parent, false));
        }
    }
}
