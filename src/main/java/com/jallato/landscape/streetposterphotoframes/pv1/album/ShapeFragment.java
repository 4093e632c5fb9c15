/*
 * Lets the user pick a shape mask for the edited photo, previews it over a blurred copy of the
 * photo, and tunes the blur with a slider. Shapes stored on the device fill a horizontal list, and
 * tapping "more" posts the stored ids to a remote endpoint, shows an interstitial ad and then adds
 * a grid of the returned shapes. A pick from either the list or the grid goes through one shared
 * loadCallback, which loads the shape bitmap, redraws the preview and closes the grid. Done copies
 * the mask and blur into ImageEditingActivity statics and records the choice in static fields of
 * this class, which onViewCreated reads to restore it the next time this view is created.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.ShapeAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.ShapeSelectionListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.ApiInterface;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.dao.PhotoShapeDao;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports the outcome to the host activity through OnShapeSelectedListener, which onAttach
 * requires the host to implement.
 */
public class ShapeFragment extends Fragment implements View.OnClickListener {

    private ImageView previewView;
    private ShapeSelectionListener loadCallback;
    /**
     * Mask bitmap of the shape last loaded by loadCallback or the restore step; null means no
     * shape is chosen, and Done refuses to apply in that case.
     */
    private Bitmap shapeBitmap;
    /**
     * Grid built on each successful fetch; the grid counts as open only while this is non-null and
     * isVisible() is true, which is the test used by handleBack and loadCallback.
     */
    private ShapeGridFragment shapeFragment;
    /**
     * Starts at 1 and is raised to 1 whenever the slider ends at 0, so the blur helper is never
     * given 0 from here; Done copies it to ImageEditingActivity.blurRadius.
     */
    private int blurRadius = 1;
    private RecyclerView shapeList;
    private FragmentActivity activity;
    /**
     * Unblurred photo from BitmapHolder.previewBitmap; every redraw blurs this base rather than
     * the last preview, so repeated slider moves do not stack blur.
     */
    private Bitmap originalBitmap;
    private OnShapeSelectedListener listener;
    private ProgressBar progressBar;
    private LinearLayout opacityLayout;
    /**
     * Static, so they outlive this fragment instance: currentPath is the path of the latest loaded
     * shape, and savedPath keeps the one committed by Done for restoring later.
     */
    private static String savedPath = "";
    private static String currentPath = "";
    @SuppressLint("StaticFieldLeak")
    public static ImageView cachedImageView;
    /**
     * Adapter selectedId at the time of Done, written back to ShapeAdapter.selectedId on restore.
     */
    private static int savedIndex;

    /**
     * Set when a fetch starts and cleared on null body, error, empty result, grid removal by a
     * pick, or back; it stays true while the grid is open.
     */
    private boolean loadingShapes;  // prevent multiple clicks

    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }

    // ================= Setup Shape List =================
    private void setupShapeList(int selectedIndex) {

        ArrayList<ShapeResponse.ShapeItem> shapes =
                new PhotoShapeDao().loadAll(activity);

        ShapeAdapter adapter = new ShapeAdapter(
                activity,
                R.drawable.frame_stroke_visible,
                2,
                shapes,
                AssetLoader.photoIcons,
                AssetLoader.photoFrames,
                null,
                loadCallback
        );

        shapeList.setAdapter(adapter);
        // The index is 0 from onViewCreated and the "no shape" button, and the picked index when
        // loadCallback runs with notify set.
        shapeList.scrollToPosition(selectedIndex);
    }


    // ================= Fetch Shapes from API =================
    private void fetchShapes() {

        Gson gson = new Gson();

        ArrayList<ShapeResponse.ShapeItem> cached =
                new PhotoShapeDao().loadAll(activity);

        ArrayList<Integer> ids = new ArrayList<>();
        // Collects the ids of shapes already stored locally, which go into the request body under
        // the label PhotoShapes.
        for (int i = 0; i < cached.size(); i++) {
            ids.add(cached.get(i).getId());
        }

        JsonObject request =
                ApiHolder.buildJsonObject("PhotoShapes", ids);

        ApiInterface apiInterface =
                RetrofitClient.getClient().create(ApiInterface.class);

        // The request path includes the activity's package name, so nothing is sent without an
        // activity.
        if (activity == null) return;

        apiInterface.getUrlData(
                        "https://content.example/api/public/"
                                + activity.getPackageName() + "/PhotoShape",
                        request
                )
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(
                            Call<ResponseBody> call,
                            Response<ResponseBody> response) {

                        try {
                            if (response.body() != null) {

                                // The body stream can be read only once, so it is read to a string
                                // and then parsed.
                                String body = response.body().string();

                                ShapeResponse parsed =
                                        gson.fromJson(body, ShapeResponse.class);

                                // Stored in a static holder so onShapesLoaded reads it without a
                                // parameter.
                                ApiHolder.shapeResponse = parsed;

                                onShapesLoaded();

                            } else {
                                // A missing body resets the loading state silently, without the
                                // no-data dialog that errors and empty results show.
                                loadingShapes = false;
                                progressBar.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {

                            // Any failure while reading or parsing the body ends here, so the
                            // "more" buttons work again.
                            loadingShapes = false;

                            // Failures from hiding the bar or showing the dialog are swallowed so
                            // the callback itself never throws.
                            try {
                                progressBar.setVisibility(View.GONE);

                                ConfirmDialogs.showNoDataDialog(
                                        activity,
                                        "Shapes ",
                                        new ProgressListener() {
                                            @Override
                                            public void onStart() {}
                                            @Override
                                            public void onFinish() {}
                                        }
                                );

                                e.printStackTrace();
                            } catch (Exception ignored) {}
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<ResponseBody> call,
                            Throwable t) {

                        // Network failure takes the same path as a parse error: reset the flag,
                        // hide the bar, show the no-data dialog.
                        loadingShapes = false;

                        try {
                            progressBar.setVisibility(View.GONE);

                            ConfirmDialogs.showNoDataDialog(
                                    activity,
                                    "Shapes ",
                                    new ProgressListener() {
                                        @Override
                                        public void onStart() {}
                                        @Override
                                        public void onFinish() {}
                                    }
                            );

                            t.printStackTrace();
                        } catch (Exception ignored) {}
                    }
                });
    }

    // ================= When Shapes Loaded =================
    private void onShapesLoaded() {

        // A null response, a null list and an empty list all count as "no data", reset the loading
        // flag and show the dialog.
        if (ApiHolder.shapeResponse == null ||
                ApiHolder.shapeResponse.getPhotoShapes() == null ||
                ApiHolder.shapeResponse.getPhotoShapes().size() == 0) {

            loadingShapes = false;
            try {
                progressBar.setVisibility(View.GONE);

                ConfirmDialogs.showNoDataDialog(
                        activity,
                        "Shapes ",
                        new ProgressListener() {
                            @Override public void onStart() {}
                            @Override public void onFinish() {}
                        }
                );
            } catch (Exception ignored) {}

            return;
        }

        // 1. Create Shape grid
        shapeFragment = new ShapeGridFragment(
                loadCallback,
                true,
                2,
                ApiHolder.shapeResponse.getPhotoShapes(),
                false
        );

        // Hidden before the ad so the bar is not left showing behind it or after it.
        progressBar.setVisibility(View.GONE);

        // 2. Show interstitial, then the shape grid
        showAdThenClose();
    }

    // ================= Show Interstitial Ad =================
    private void showAdThenClose() {

        if (!NetworkUtils.isConnected()) {
            showShapeFragment();
            return;
        }

        AdManager.showInterstitial(
                getActivity(),
                new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // run once the ad screen is gone
                        showShapeFragment();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // fallback if the ad fails
                        showShapeFragment();
                    }

                    // unused but required
                    @Override public void onLoggingImpression(Ad ad) {}
                    @Override public void onAdLoaded(Ad ad) {}
                    @Override public void onAdClicked(Ad ad) {}
                    @Override public void onInterstitialDisplayed(Ad ad) {}
                }
        );
    }

    // ================= Back Handling =================
    public boolean handleBack() {

        if (shapeFragment != null &&
                shapeFragment.isVisible()) {

            if (activity != null &&
                    activity.getSupportFragmentManager() != null) {

                FragmentTransaction transaction =
                        activity.getSupportFragmentManager().beginTransaction();

                transaction.remove(shapeFragment);
                transaction.commit();
            }

            // Cleared so the "more" buttons can start a new fetch after the grid is closed by
            // back.
            loadingShapes = false;
            return false;
        }

        // With no applied shape to restore, the adapter's static selection is cleared so the next
        // list shows nothing selected; an applied shape keeps its selection.
        if (cachedImageView == null) {
            ShapeAdapter.selectedView = null;
            ShapeAdapter.selectedId = 0;
        }

        return true;
    }

    // ================= Show Shape Fragment =================
    private void showShapeFragment() {

        if (activity == null ||
                activity.getSupportFragmentManager() == null) return;

        FragmentTransaction transaction =
                activity.getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.source_fragment, shapeFragment);
        transaction.commit();
    }

    // ================= OnActivityResult =================
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {

        // Request code 100 brings the grid back into the container.
        if (requestCode == 100) {
            showShapeFragment();
        }

        super.onActivityResult(requestCode,
                resultCode,
                data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast when the host does not implement the callback interface, so later listener
        // calls have a target until onDetach.
        if (context instanceof OnShapeSelectedListener) {
            listener = (OnShapeSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnShapeSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {

        // The three "more" ids share one case; R.id.layoutBottom is also registered but matches no
        // case, so its clicks do nothing here.
        switch (v.getId()) {

            case R.id.noShapeImageView:

                // "No shape" puts the plain photo back, hides the slider, clears the mask state in
                // this class, the adapter and ImageEditingActivity, and rebuilds the list at
                // position 0.
                originalBitmap =
                        BitmapHolder.previewBitmap;

                if (previewView != null)
                    previewView.setImageBitmap(originalBitmap);

                if (opacityLayout != null)
                    opacityLayout.setVisibility(View.GONE);

                ShapeAdapter.selectedView = null;

                ImageEditingActivity.useMask = false;
                ImageEditingActivity.maskBitmap = null;
                shapeBitmap = null;
                cachedImageView = null;
                setupShapeList(0);
                if (listener != null)
                    listener.onShapeCancelled();
                break;

            case R.id.imgShapeDone:

                // Assigned before the null check, so Done with no shape also sets the activity
                // mask to null.
                ImageEditingActivity.maskBitmap =
                        shapeBitmap;

                if (shapeBitmap != null) {

                    ImageEditingActivity.useMask = true;

                    // These statics let onViewCreated restore the applied shape, its selected view
                    // and index the next time the view is created.
                    savedPath = currentPath;
                    cachedImageView = ShapeAdapter.selectedView;
                    savedIndex = ShapeAdapter.selectedId;

                    // The slider's blur is committed together with the mask.
                    ImageEditingActivity.blurRadius =
                            blurRadius;

                    if (listener != null)
                        listener.onShapeApplied();

                } else {
                    Toast.makeText(getActivity(),
                            "Please Select Shape First",
                            Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.moreShapeImageView:
            case R.id.moreShapeTextView:
            case R.id.moreShapeView:
                // Offline clicks show a message and never set the loading flag.
                if (!NetworkUtils.isConnected()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.no_internet_message),
                            Toast.LENGTH_LONG).show();
                    break;
                }

                // Returning here has the same effect as break, because nothing follows the switch.
                if (loadingShapes) return;  // ignore repeat clicks

                loadingShapes = true;

                // Stays visible until a response, error or empty result hides it.
                progressBar.setVisibility(View.VISIBLE);

                fetchShapes();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_shape,
                container,
                false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach; click handling checks for null before calling it.
        listener = null;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        super.onViewCreated(view,
                savedInstanceState);

        // Cached for the fragment manager, the DAO and the request path used later by callbacks.
        activity = getActivity();

        progressBar =
                view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        originalBitmap =
                BitmapHolder.previewBitmap;

        previewView =
                view.findViewById(R.id.myTouchView1);
        // The preview starts as the plain photo at scale 1 until a shape is loaded or restored.
        previewView.setImageBitmap(originalBitmap);
        previewView.setScaleX(1f);
        previewView.setScaleY(1f);
        previewView.invalidate();

        SeekBar seekBar =
                view.findViewById(R.id.adjustOpacity);

        // The range is 0..255 with a starting value of 1, matching the initial blur radius.
        seekBar.setMax(255);
        seekBar.setProgress(1);

        // Only onStopTrackingTouch redraws, once per drag, instead of on every progress step.
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(
                            SeekBar seekBar) {

                        // Example: releasing at 0 gives radius 1, and releasing at 40 gives 40.
                        blurRadius =
                                seekBar.getProgress();

                        if (blurRadius == 0)
                            blurRadius = 1;

                        progressBar.setVisibility(View.VISIBLE);

                        // Blurs the base photo and masks it with the current shape; this runs in
                        // the touch callback before the bar is hidden again.
                        Bitmap blurred =
                                BitmapUtils.createBlurredFrame(
                                        originalBitmap,
                                        blurRadius
                                );

                        Bitmap result =
                                BitmapUtils.applyMaskedFrame(
                                        blurred,
                                        shapeBitmap
                                );

                        previewView.setImageBitmap(result);

                        progressBar.setVisibility(View.GONE);
                    }

                    public void onStartTrackingTouch(
                            SeekBar seekBar) {}

                    public void onProgressChanged(
                            SeekBar seekBar,
                            int progress,
                            boolean fromUser) {}
                });

        // Horizontal, not reversed, so the shape list scrolls sideways from position 0.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(
                        getActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false);

        shapeList =
                view.findViewById(R.id.recyclerViewShape);
        shapeList.setLayoutManager(layoutManager);

        opacityLayout =
                view.findViewById(R.id.layAdjustOpacity);

        // Kept hidden until loadCallback loads a shape; the restore step below does not show it.
        opacityLayout.setVisibility(View.GONE);

        view.findViewById(R.id.noShapeImageView)
                .setOnClickListener(this);

        view.findViewById(R.id.imgShapeDone)
                .setOnClickListener(this);

        view.findViewById(R.id.moreShapeImageView)
                .setOnClickListener(this);

        view.findViewById(R.id.moreShapeTextView)
                .setOnClickListener(this);

        view.findViewById(R.id.moreShapeView)
                .setOnClickListener(this);

        view.findViewById(R.id.layoutBottom)
                .setOnClickListener(this);

        // Shared pick handler for the list and the grid; index is the picked position and notify
        // decides whether the list is rebuilt and scrolled to it.
        loadCallback =
                (index, imagePath, folderName, notify) -> {

                    progressBar.setVisibility(View.VISIBLE);

                    Bitmap bmp = null;

                    try {
                        // loadImageSync blocks until the image is decoded; OutOfMemoryError and
                        // other failures are caught and leave bmp null.
                        bmp = ImageLoader
                                .getInstance()
                                .loadImageSync(imagePath);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When loading fails, the previous shape, path and preview are kept as they
                    // were.
                    if (bmp != null) {

                        opacityLayout.setVisibility(View.VISIBLE);

                        shapeBitmap = bmp;
                        // Recorded so that a later Done can save it as savedPath.
                        currentPath = imagePath;

                        // Uses the current slider radius, so a new shape keeps the blur already
                        // chosen.
                        Bitmap blurred =
                                BitmapUtils.createBlurredFrame(
                                        originalBitmap,
                                        blurRadius
                                );

                        Bitmap result =
                                BitmapUtils.applyMaskedFrame(
                                        blurred,
                                        shapeBitmap
                                );

                        previewView.setImageBitmap(result);
                    }

                    // A pick made while the grid is open closes the grid and frees the "more"
                    // buttons.
                    if (shapeFragment != null &&
                            shapeFragment.isVisible()) {

                        if (activity != null &&
                                activity.getSupportFragmentManager() != null) {

                            FragmentTransaction transaction =
                                    activity
                                            .getSupportFragmentManager()
                                            .beginTransaction();

                            transaction.remove(shapeFragment);
                            transaction.commit();
                            loadingShapes = false;
                        }
                    }

                    // Rebuilding re-reads stored shapes and scrolls to the picked index.
                    if (notify) {
                        setupShapeList(index);
                    }

                    // Looked up again from the view this lambda holds before being hidden.
                    progressBar =
                            view.findViewById(
                                    R.id.progressBar);

                    progressBar.setVisibility(
                            View.GONE);
                };

        // Restore cached
        if (cachedImageView != null) {

            ShapeAdapter.selectedView =
                    cachedImageView;

            ShapeAdapter.selectedId =
                    savedIndex;

            currentPath = savedPath;

            Bitmap bmp = null;

            try {
                bmp = ImageLoader
                        .getInstance()
                        .loadImageSync(currentPath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the saved image cannot be loaded, the selection statics are restored but the
            // preview stays plain.
            if (bmp != null) {

                shapeBitmap = bmp;
                // The preview and the slider take the blur that was applied with the shape.
                blurRadius = ImageEditingActivity.blurRadius;
                // setProgress does not call onStopTrackingTouch, so the preview is built
                // explicitly below.
                seekBar.setProgress(blurRadius);

                Bitmap blurred =
                        BitmapUtils.createBlurredFrame(
                                originalBitmap,
                                blurRadius
                        );

                Bitmap result =
                        BitmapUtils.applyMaskedFrame(
                                blurred,
                                shapeBitmap
                        );

                previewView.setImageBitmap(result);
            }
        }

        // Always setup list
        setupShapeList(0);
    }

    /**
     * The host activity implements this: onShapeApplied follows Done with a shape, and
     * onShapeCancelled follows "no shape".
     */
    public interface OnShapeSelectedListener {
        void onShapeApplied();
        void onShapeCancelled();
    }
}
