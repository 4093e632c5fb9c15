/*
 * Builds a photo adjustment screen: a horizontal list of eleven tools (two flips and nine
 * slider-driven adjustments) is served by FilterAdapter, whose item clicks call selectTool to
 * raise one mode flag and show the matching sliders. Releasing a slider, or touching the overlay
 * layout, stores the value for the active mode and calls refreshPreview. refreshPreview either
 * flips currentBitmap with a Matrix, or lets applyAdjustment build a config string rendered by the
 * hidden ImageGLSurfaceView or run a GPUImage filter in AdjustTask. Each completed render replaces
 * currentBitmap and the visible ImageView. The bitmap is read from BitmapHolder.previewBitmap when
 * the view is built and written back there on Done, after which the host AdjustListener is
 * notified.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterConfig;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterIntensityAdjuster;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CustomRelativeLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import org.wysaid.view.ImageGLSurfaceView;

public class AdjustmentFragment extends Fragment implements View.OnClickListener {
    /**
     * Host callback, set in onAttach and cleared in onDetach; notifyListener skips the call while
     * it is null.
     */
    private AdjustListener listener;
    /**
     * Screen height captured in onCreate; the touch handler divides the touch Y by it to get a
     * fraction of the slider range.
     */
    private int viewHeight;
    /**
     * True for the slider tools, so overlay touches drive mainSeekBar; false (the flip tools)
     * routes them to highlightSeekBar instead.
     */
    private boolean primarySliderActive;
    /**
     * Mode flags: clearModes resets all of them before selectTool raises one, so at most one is
     * set at a time, and the if/else chains elsewhere test them in a fixed order.
     */
    private boolean brightnessActive;
    private boolean saturationActive;
    private boolean contrastActive;
    private boolean warmthActive;
    private boolean exposureActive;
    private boolean hueActive;
    private boolean sketchActive;
    /**
     * Raw slider value handed to AdjustTask; applyAdjustment writes it just before each execute,
     * and the task reads it on its background thread.
     */
    private int intensity;
    private boolean shadowActive;
    private boolean vignetteActive;
    /**
     * Working image: starts as BitmapHolder.previewBitmap, is replaced by each flip or render
     * result, and is published back on Done.
     */
    private Bitmap currentBitmap;
    private ImageView previewView;
    /**
     * Off-screen renderer: it is made fully transparent and renders the bitmap it was given when
     * its surface was created, and its results are copied into previewView.
     */
    private ImageGLSurfaceView glView;
    private ProgressBar progressBar;
    private androidx.fragment.app.FragmentActivity activity;
    /**
     * Flip direction for flipBitmap: 1 flips vertically, 2 horizontally.
     */
    private int flipMode = 2;
    /**
     * Set only by the two flip tools; while true, refreshPreview flips the bitmap instead of
     * calling applyAdjustment.
     */
    private boolean flipPending;
    /**
     * Remembered slider positions per tool, restored onto the bars by selectTool; the signed
     * mappings in applyAdjustment treat 25 as the neutral point.
     */
    private int brightnessValue = 62;
    private int saturationValue = 62;
    private int contrastValue = 25;
    private int warmthValue = 25;
    private int exposureValue = 25;
    /**
     * Shadow and highlight start at 1, which applyAdjustment maps to -192 and -96 respectively.
     */
    private int shadowValue = 1;
    private int highlightValue = 1;
    private int hueValue = 25;
    private int sketchValue = 25;
    private int vignetteValue = 25;
    /**
     * Vignette range lives on highlightSeekBar, whose max is 50.
     */
    private int vignetteRange = 25;
    /**
     * Config string for glView; every GL-rendered mode overwrites it just before previewing.
     */
    private String filterConfig = "";
    private RecyclerView filterList;
    private LinearLayoutManager layoutManager;
    private LinearLayout opacityLayout;
    private SeekBar mainSeekBar;
    private LinearLayout highlightLayout;
    private SeekBar highlightSeekBar;
    private TextView titleView1;
    private TextView titleView2;

    /**
     * Posts to the GL view so the config is applied on its queue, then hops back with
     * runOnUiThread before touching views; any exception is swallowed. Used for hue, whose
     * previews fire on every progress change.
     */
    private void previewFilter() {
        progressBar.setVisibility(View.VISIBLE);

        glView.post(() -> {
            try {
                glView.setFilterWithConfig(filterConfig);
                glView.getResultBitmap(bitmap -> activity.runOnUiThread(() -> {
                    currentBitmap = bitmap;
                    previewView.setImageBitmap(bitmap);
                    progressBar.setVisibility(View.GONE);
                }));
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Identical steps to previewFilter; applyAdjustment calls this one for the GL-rendered modes.
     */
    private void previewFilterAsync() {
        progressBar.setVisibility(View.VISIBLE);

        glView.post(() -> {
            try {
                glView.setFilterWithConfig(filterConfig);
                glView.getResultBitmap(bitmap -> activity.runOnUiThread(() -> {
                    currentBitmap = bitmap;
                    previewView.setImageBitmap(bitmap);
                    progressBar.setVisibility(View.GONE);
                }));
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Called after any committed slider value or flip selection. Because a flip works on
     * currentBitmap, choosing the same flip twice returns the image to its earlier orientation.
     */
    private void refreshPreview() {
        if (flipPending) {
            currentBitmap = flipBitmap(currentBitmap, flipMode);
            previewView.setImageBitmap(currentBitmap);
        } else {
            applyAdjustment();
        }
    }

    /**
     * Builds a new bitmap through a scaling Matrix; an orientation other than 1 or 2 leaves the
     * identity matrix, which yields an unflipped copy.
     */
    private Bitmap flipBitmap(Bitmap source, int orientation) {
        Matrix matrix = new Matrix();

        // 1 flips vertically, 2 flips horizontally
        if (orientation == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (orientation == 2) {
            matrix.preScale(-1.0f, 1.0f);
        }

        Bitmap flipped = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, false);
        // Scales the 160 dpi default by the factor from DisplayUtils.getDensity, e.g. a factor of
        // 2.0 gives 320.
        int density = (int) (DisplayMetrics.DENSITY_DEFAULT * DisplayUtils.getDensity(activity));
        flipped.setDensity(density);

        return flipped;
    }

    /**
     * Positions match the order of iconIds and labelIds, from 0 (horizontal flip) to 10
     * (vignette). Flip cases render at once. Slider cases only restore the stored value and
     * titles, then wait for a release; any other position does nothing.
     */
    private void selectTool(int type) {
        switch (type) {
            case 0:
                clearModes();
                flipMode = 2;
                flipPending = true;
                primarySliderActive = false;
                opacityLayout.setVisibility(View.GONE);
                highlightLayout.setVisibility(View.GONE);
                refreshPreview();
                break;
            case 1:
                clearModes();
                flipMode = 1;
                flipPending = true;
                primarySliderActive = false;
                opacityLayout.setVisibility(View.GONE);
                highlightLayout.setVisibility(View.GONE);
                refreshPreview();
                break;
            case 2:
                clearModes();
                brightnessActive = true;
                // For hue (case 7), hueActive is already set when setProgress runs, so the seek
                // bar's progress callback can preview hue right away.
                mainSeekBar.setProgress(brightnessValue);
                primarySliderActive = true;
                titleView1.setText(getString(R.string.txt_brightness));
                titleView2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightLayout.setVisibility(View.GONE);
                break;
            case 3:
                clearModes();
                saturationActive = true;
                primarySliderActive = true;
                mainSeekBar.setProgress(saturationValue);
                titleView1.setText(getString(R.string.txt_saturation));
                titleView2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightLayout.setVisibility(View.GONE);
                break;
            case 4:
                clearModes();
                contrastActive = true;
                primarySliderActive = true;
                mainSeekBar.setProgress(contrastValue);
                titleView1.setText(getString(R.string.txt_contrast));
                titleView2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightLayout.setVisibility(View.GONE);
                break;
            case 5:
                clearModes();
                warmthActive = true;
                primarySliderActive = true;
                mainSeekBar.setProgress(warmthValue);
                titleView1.setText(getString(R.string.txt_warmth));
                titleView2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightLayout.setVisibility(View.GONE);
                break;
            case 6:
                clearModes();
                exposureActive = true;
                primarySliderActive = true;
                mainSeekBar.setProgress(exposureValue);
                titleView1.setText(getString(R.string.txt_exposure));
                titleView2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightLayout.setVisibility(View.GONE);
                break;
            case 7:
                clearModes();
                hueActive = true;
                primarySliderActive = true;
                mainSeekBar.setProgress(hueValue);
                titleView1.setText(getString(R.string.txt_hue));
                titleView2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightLayout.setVisibility(View.GONE);
                break;
            case 8:
                clearModes();
                sketchActive = true;
                primarySliderActive = true;
                mainSeekBar.setProgress(sketchValue);
                titleView1.setText(getString(R.string.txt_sketch));
                titleView2.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                highlightLayout.setVisibility(View.GONE);
                break;
            case 9:
                clearModes();
                // Shadow and vignette are the only tools that show the second slider, which
                // carries highlight or range.
                shadowActive = true;
                primarySliderActive = true;
                mainSeekBar.setProgress(shadowValue);
                highlightSeekBar.setProgress(highlightValue);
                highlightLayout.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.VISIBLE);
                titleView1.setText(getString(R.string.txt_shadow));
                titleView2.setText(getString(R.string.txt_highlight));
                titleView2.setVisibility(View.VISIBLE);
                break;
            case 10:
                clearModes();
                vignetteActive = true;
                primarySliderActive = true;
                mainSeekBar.setProgress(vignetteValue);
                highlightSeekBar.setProgress(vignetteRange);
                titleView1.setText(getString(R.string.txt_vignette));
                titleView2.setText(getString(R.string.txt_range));
                highlightLayout.setVisibility(View.VISIBLE);
                titleView2.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public static AdjustmentFragment newInstance() {
        return new AdjustmentFragment();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onAdjusted();
        }
    }

    /**
     * One branch per slider mode, tested in the flag order. Hue is absent because it is previewed
     * directly from the seek listener and the touch handler, and flips are handled in
     * refreshPreview.
     */
    private void applyAdjustment() {
        if (brightnessActive) {
            float brightness;
            // Maps 25 to 0 on a scale of 60 per unit: the default 62 gives (62 - 25) / 60 ≈ 0.617,
            // 10 gives -0.25, and the bar's max of 125 gives about 1.667.
            if (brightnessValue > 25) {
                brightness = (brightnessValue - 25) / 60.0F;
            } else {
                brightness = -((25 - brightnessValue) / 60.0F);
            }

            filterConfig = "@adjust brightness " + brightness;
            previewFilterAsync();
        } else if (saturationActive) {
            // Saturation, contrast and warmth pass the raw slider value through intensity to
            // AdjustTask rather than to a GL config.
            intensity = saturationValue;
            new AdjustTask().execute("sat");
        } else if (contrastActive) {
            // Moves the slider back to 25 before rendering, while contrastValue keeps the chosen
            // value.
            mainSeekBar.setProgress(25);
            intensity = contrastValue;
            new AdjustTask().execute("contrast");
        } else if (warmthActive) {
            intensity = warmthValue;
            new AdjustTask().execute("warmth");
        } else if (exposureActive) {
            float exposure;
            // One unit per 25 steps, doubled into the config: 50 gives 1, written as 2.0; 0 gives
            // -2.0; 125 gives 8.0.
            if (exposureValue > 25) {
                exposure = (exposureValue - 25) / 25.0F;
            } else {
                exposure = -((25 - exposureValue) / 25.0F);
            }

            filterConfig = "@adjust exposure " + exposure * 2.0f;
            previewFilterAsync();
        } else if (sketchActive) {
            float sketch;
            // Same mapping as exposure without the doubling, e.g. 50 gives 1.0 and 0 gives -1.0.
            if (sketchValue > 25) {
                sketch = (sketchValue - 25) / 25.0F;
            } else {
                sketch = -((25 - sketchValue) / 25.0F);
            }

            filterConfig = "@style sketch " + sketch;
            previewFilterAsync();
        } else if (shadowActive) {
            float shadowStrength;
            float highlightStrength;
            // Asymmetric scales: above 25, shadow uses 100 per unit and highlight 200; below,
            // shadow uses 200 and highlight 100. For example, shadow 50 gives 100, shadow 0 gives
            // -200, highlight 50 gives 200 and highlight 0 gives -100.
            if (shadowValue > 25) {
                shadowStrength = (shadowValue - 25) / 25.0F * 100.0F;
            } else {
                shadowStrength = -((25 - shadowValue) / 25.0F) * 200.0F;
            }

            if (highlightValue > 25) {
                highlightStrength = (highlightValue - 25) / 25.0F * 200.0F;
            } else {
                highlightStrength = -((25 - highlightValue) / 25.0F) * 100.0F;
            }

            filterConfig = "@adjust shadowhighlight " + shadowStrength + " " + highlightStrength;
            previewFilterAsync();
        } else if (vignetteActive) {
            // Both values are divided by 50, so the defaults 25 and 25 give "@vignette 0.5 0.5".
            filterConfig = "@vignette " + vignetteValue / 50.0F + " " + vignetteRange / 50.0F;
            previewFilterAsync();
        }
    }

    /**
     * Also clears flipPending, so picking a slider tool after a flip makes refreshPreview adjust
     * instead of flipping again.
     */
    private void clearModes() {
        flipPending = false;
        brightnessActive = false;
        saturationActive = false;
        contrastActive = false;
        warmthActive = false;
        exposureActive = false;
        hueActive = false;
        sketchActive = false;
        shadowActive = false;
        vignetteActive = false;
    }

    /**
     * Built from the application context and the two parallel resource arrays.
     */
    private void setupFilterList() {
        FilterAdapter adapter = new FilterAdapter(activity.getApplicationContext(), iconIds, labelIds);

        filterList.setAdapter(adapter);
    }

    /**
     * The host activity must implement AdjustListener; otherwise attaching fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AdjustListener) {
            listener = (AdjustListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEffectFragmentListener");
        }
    }

    /**
     * Done publishes the working bitmap through the shared BitmapHolder before notifying the host;
     * while currentBitmap is null it only shows a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAdjustDone:
                if (currentBitmap != null) {
                    BitmapHolder.previewBitmap = currentBitmap;
                    notifyListener();
                } else {
                    Toast.makeText(activity, "Please Do Adjustment First", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the view setup and the renderer callbacks use activity.
        activity = getActivity();
        viewHeight = DisplayUtils.getScreenHeight(activity);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adjustment, container, false);

        mainSeekBar = view.findViewById(R.id.adjustOpacity);
        // Range 0 to 125 for the main slider, starting at the neutral 25.
        mainSeekBar.setMax(125);
        mainSeekBar.setProgress(25);
        mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commits the released position into the field of the active mode, then renders
                // once per release rather than on every step.
                if (brightnessActive) {
                    brightnessValue = seekBar.getProgress();
                } else if (saturationActive) {
                    saturationValue = seekBar.getProgress();
                } else if (contrastActive) {
                    contrastValue = seekBar.getProgress();
                } else if (warmthActive) {
                    warmthValue = seekBar.getProgress();
                } else if (sketchActive) {
                    sketchValue = seekBar.getProgress();
                } else if (exposureActive) {
                    exposureValue = seekBar.getProgress();
                } else if (shadowActive) {
                    shadowValue = seekBar.getProgress();
                } else if (vignetteActive) {
                    vignetteValue = seekBar.getProgress();
                }

                // Hue is skipped here because onProgressChanged already previews it.
                if (!hueActive) {
                    refreshPreview();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Android calls this for programmatic setProgress calls as well, so the touch
                // handler's setProgress also drives hue previews. The value is halved and then
                // divided by the constant before being written into the config.
                if (hueActive) {
                    hueValue = seekBar.getProgress();

                    float hue = hueValue / 2.0F;
                    hue /= 3.97887F;

                    filterConfig = "@adjust hue " + hue;

                    // A slider at 0 sends a literal zero hue.
                    if (hueValue == 0) {
                        filterConfig = "@adjust hue 0";
                    }

                    previewFilter();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

        highlightSeekBar = view.findViewById(R.id.adjustHighlightOpacity);
        // The second slider runs from 0 to 50, with 25 as its midpoint.
        highlightSeekBar.setMax(50);
        highlightSeekBar.setProgress(25);
        highlightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only shadow (highlight) and vignette (range) use this bar; for other modes a release
            // does nothing.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (shadowActive) {
                    highlightValue = seekBar.getProgress();
                    refreshPreview();
                } else if (vignetteActive) {
                    vignetteRange = seekBar.getProgress();
                    refreshPreview();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
        CustomRelativeLayout layout = view.findViewById(R.id.relSnackBar);
        // Turns touches on the overlay into slider positions, so dragging anywhere on it works
        // like the active slider.
        layout.setOnTouchListener((touchedView, motionEvent) -> {
            // Maps the touch height onto the seek bar's range
            int currentProgress = (int) (motionEvent.getY() / viewHeight * mainSeekBar.getMax());

            // A top-edge touch is raised to 1.
            if (currentProgress == 0) {
                currentProgress = 1;
            }

            if (primarySliderActive) {
                mainSeekBar.setProgress(currentProgress);
            } else {
                highlightSeekBar.setProgress(currentProgress);
            }

            int action = motionEvent.getAction();
            // Hue previews on touch down, and every other tool commits its value and renders on
            // release.
            int registeredEvent = motionEvent.getActionMasked() & action;

            switch (registeredEvent) {
                case MotionEvent.ACTION_DOWN:
                    // Hue previews as soon as the finger lands; other tools wait for the release.
                    if (primarySliderActive && hueActive) {
                        hueValue = currentProgress;

                        float hue = currentProgress / 2.0F;
                        hue /= 3.97887F;

                        filterConfig = "@adjust hue " + hue;

                        previewFilter();
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // Mirrors the main slider's release logic: it stores the touch value for the
                    // active mode and renders, except for hue.
                    if (primarySliderActive) {
                        if (brightnessActive) {
                            brightnessValue = currentProgress;
                        } else if (saturationActive) {
                            saturationValue = currentProgress;
                        } else if (contrastActive) {
                            contrastValue = currentProgress;
                        } else if (warmthActive) {
                            warmthValue = currentProgress;
                        } else if (sketchActive) {
                            sketchValue = currentProgress;
                        } else if (exposureActive) {
                            exposureValue = currentProgress;
                        } else if (shadowActive) {
                            shadowValue = currentProgress;
                        } else if (vignetteActive) {
                            vignetteValue = currentProgress;
                        }

                        if (!hueActive) {
                            refreshPreview();
                        }
                    } else if (shadowActive) {
                        highlightValue = currentProgress;
                        refreshPreview();
                    } else if (vignetteActive) {
                        vignetteRange = currentProgress;
                        refreshPreview();
                    }
                    break;
            }
            // Consumes every event so the layout keeps receiving the move and up events of the
            // gesture.
            return true;

        });
        // Read before glView is set up, so the surface callback loads this same bitmap.
        currentBitmap = BitmapHolder.previewBitmap;

        glView = view.findViewById(R.id.imageGlSurfaceView);
        // Runs once the GL surface exists: it loads the bitmap and applies the first preset while
        // keeping the view invisible.
        glView.setSurfaceCreatedCallback(() -> activity.runOnUiThread(() -> {
            glView.setAlpha(0.0F);
            glView.setImageBitmap(currentBitmap);
            glView.setFilterWithConfig(FilterConfig.presets[0]);
        }));
        glView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        previewView = view.findViewById(R.id.myTouchView1);
        // Shows the untouched input until the first render replaces it.
        previewView.setImageBitmap(currentBitmap);
        previewView.setScaleX(1.0F);
        previewView.setScaleY(1.0F);
        previewView.invalidate();
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        filterList = view.findViewById(R.id.recyclerViewAdjust);
        filterList.setLayoutManager(layoutManager);
        opacityLayout = view.findViewById(R.id.layoutAdjustOpacity);
        opacityLayout.setVisibility(View.GONE);

        highlightLayout = view.findViewById(R.id.layoutAdjustHighlightOpacity);
        highlightLayout.setVisibility(View.GONE);

        titleView1 = view.findViewById(R.id.txtFunName1);
        titleView2 = view.findViewById(R.id.txtFunName2);

        ImageButton doneBtn = view.findViewById(R.id.imgAdjustDone);
        doneBtn.setOnClickListener(this);

        setupFilterList();
        // Keeps this fragment instance, and with it the mode flags and stored values, across
        // configuration changes.
        setRetainInstance(true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here makes notifyListener a no-op after detach.
        listener = null;
    }

    /**
     * Parallel to labelIds; index i is the tool that selectTool(i) activates.
     */
    private final int[] iconIds = {
            R.drawable.button_fliph, R.drawable.button_flipv,
            R.drawable.button_brightness, R.drawable.button_saturation, R.drawable.button_contrast,
            R.drawable.button_warmth, R.drawable.button_exposure, R.drawable.button_hue2,
            R.drawable.button_sketch, R.drawable.button_shadow, R.drawable.button_vignette
    };
    private final int[] labelIds = {
            R.string.txt_flip_h, R.string.txt_flip_v,
            R.string.txt_brightness, R.string.txt_saturation, R.string.txt_contrast,
            R.string.txt_warmth, R.string.txt_exposure, R.string.txt_hue,
            R.string.txt_sketch, R.string.txt_shadow, R.string.txt_vignette
    };

    /**
     * Implemented by the host activity; called once the adjusted bitmap is in BitmapHolder.
     */
    public interface AdjustListener {
        void onAdjusted();
    }

    /**
     * Adapter for the tool strip: it tracks one selected item by position and keeps its icon and
     * label tinted black, while the others use text_color.
     */
    public class FilterAdapter extends RecyclerView.Adapter {
        private final int[] iconResIds;
        private final int[] labelResIds;
        private final int textColor;
        private final int blackColor;
        private final Context context;
        /**
         * Position of the selected item and the views that were tinted for it; the next click
         * resets those views to the normal tint.
         */
        private int selectedId;
        private ImageView selectedIcon;
        private TextView selectedLabel;
        /**
         * Adapter position of the last bound item; bindItem compares it with the next one to
         * choose the slide-in direction.
         */
        private int lastPosition;

        public class FilterViewHolder extends RecyclerView.ViewHolder {
            private final ImageView icon;
            private final TextView label;
            private final LinearLayout itemLayout;

            FilterViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageView);
                label = itemView.findViewById(R.id.textView);
                itemLayout = itemView.findViewById(R.id.layoutBottom);
            }
        }

        FilterAdapter(Context ctx, int[] icons, int[] labels) {
            context = ctx;
            iconResIds = icons;
            labelResIds = labels;

            // From API 23 the theme-aware getColor overload is used; older releases fall back to
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                blackColor = ctx.getResources().getColor(R.color.black, null);
                textColor = ctx.getResources().getColor(R.color.text_color, null);
            } else {
                blackColor = ctx.getResources().getColor(R.color.black);
                textColor = ctx.getResources().getColor(R.color.text_color);
            }
        }

        @Override
        public int getItemCount() {
            return iconResIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FilterViewHolder) holder, position);
        }

        void bindItem(FilterViewHolder holder, int position) {
            // Positions past the last bound one slide left to right and earlier ones right to
            // left, so scrolling back reverses the animation.
            Animation animation = AnimationUtils.loadAnimation(context, position > lastPosition ? R.anim.left_to_right : R.anim.right_to_left);
            holder.itemView.startAnimation(animation);
            lastPosition = holder.getAdapterPosition();
            // The item's id is set to its position, so the click listener reads the selected
            // position from view.getId().
            holder.itemLayout.setId(position);

            // Recycled holders get the normal tint; only the selected position is re-tinted black,
            // through the stored views.
            if (selectedId != position || selectedIcon == null || selectedLabel == null) {
                holder.icon.setColorFilter(textColor);
                holder.label.setTextColor(textColor);
            } else {
                selectedIcon.setColorFilter(blackColor);
                selectedLabel.setTextColor(blackColor);
            }

            holder.icon.setImageResource(iconResIds[position]);
            holder.label.setText(context.getResources().getText(labelResIds[position]));

            // Untints the previous selection, records and tints the new one, nudges the list at
            // the edges, then activates the tool.
            holder.itemLayout.setOnClickListener(view -> {
                if (selectedIcon != null && selectedLabel != null) {
                    selectedIcon.setColorFilter(textColor);
                    selectedLabel.setTextColor(textColor);
                }

                selectedId = view.getId();
                selectedIcon = holder.icon;
                selectedLabel = holder.label;

                selectedIcon.setColorFilter(blackColor);
                selectedLabel.setTextColor(blackColor);

                int clickedPosition = holder.getAdapterPosition();
                if (filterList.getLayoutManager() != null) {
                    // Scrolls one past the visible edge: with items 2 to 6 visible, clicking 6
                    // (greater than 5) scrolls to 7, and clicking 2 (less than 3) scrolls to 1.
                    if (clickedPosition > layoutManager.findLastVisibleItemPosition() - 1) {
                        filterList.getLayoutManager().scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
                    } else if (clickedPosition < layoutManager.findFirstVisibleItemPosition() + 1) {
                        filterList.getLayoutManager().scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
                    }
                }

                // The click position indexes the same tool order that selectTool switches on.
                selectTool(clickedPosition);
            });
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_adapter_item, parent, false));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AdjustTask extends AsyncTask<String, Void, Bitmap> {
        private Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The command string selects an index, and the index selects a GPUImage filter; a command
         * with no match leaves the filter null.
         */
        protected Bitmap doInBackground(String... params) {
            String cmd = params[0];
            GPUImage gpuImage = new GPUImage(activity);
            byte filterIndex;
            // Warmth maps to the sepia tone filter, contrast to contrast and sat to saturation.
            switch (cmd) {
                case "contrast":
                    filterIndex = 2;
                    break;
                case "sat":
                    filterIndex = 3;
                    break;
                case "warmth":
                    filterIndex = 1;
                    break;
                case "blur":
                    filterIndex = 4;
                    break;
                case "bright":
                    filterIndex = 0;
                    break;
                default:
                    filterIndex = -1;
            }

            GPUImageFilter filter;

            switch (filterIndex) {
                case 0:
                    filter = new GPUImageBrightnessFilter();
                    break;
                case 1:
                    filter = new GPUImageSepiaToneFilter();
                    break;
                case 2:
                    filter = new GPUImageContrastFilter();
                    break;
                case 3:
                    filter = new GPUImageSaturationFilter();
                    break;
                case 4:
                    filter = new GPUImageGaussianBlurFilter();
                    break;
                default:
                    filter = null;
                    break;
            }

            // The filter is wrapped in FilterIntensityAdjuster with the raw slider value before
            // rendering; any exception is printed and the method returns null.
            try {
                gpuImage.setFilter(filter);
                FilterIntensityAdjuster adjuster = new FilterIntensityAdjuster(filter);

                adjuster.setIntensity(intensity);

                gpuImage.requestRender();
                bitmap = gpuImage.getBitmapWithFilterApplied(currentBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * The field and the parameter hold the same bitmap, since doInBackground returns the
         * field; a null result makes Done show the toast.
         */
        protected void onPostExecute(Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
            currentBitmap = this.bitmap;
            previewView.setImageBitmap(bitmap);
        }
    }
}
