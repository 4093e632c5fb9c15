/*
 * Applies GPU filter effects to the working picture in two steps: a horizontal list of effect
 * categories, then the effects inside the chosen category, with an opacity slider that sets filter
 * intensity. mainGlView renders the full-size result while kept invisible, and each result bitmap
 * is copied into previewView. effectGlView holds a 320-pixel-wide copy that the adapters use to
 * draw their thumbnails. Selection state lives in static fields here and on
 * EffectAdapter/EffectAdapter2. It is snapshotted when Done is pressed and replayed once the main
 * GL surface exists, so a new instance reopens on the last applied effect. Finished results go to
 * BitmapHolder.previewBitmap, and the host activity, which must implement EffectListener, is
 * notified.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.FullScreenAdBasic;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.FullScreenAdGradient;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.FullScreenAdRoundRect;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.EffectAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.EffectAdapter2;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.RecyclerItemClickListener;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterConfig;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CircleImageView;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectFragment extends Fragment implements View.OnClickListener {
    /**
     * Category whose effects are being applied. selectEffect copies it from selectedCategory, and
     * it picks the row of AssetLoader.tileIndexes used to find the filter config.
     */
    public static int effectCategoryIndex;
    /**
     * Snapshot fields written only by the Done button and read back in the main surface's creation
     * callback.
     */
    private static int savedSelectedId;
    private static int savedSelectedGroup;
    private static int savedCategoryIndex;
    private static String savedFilterConfig = "";
    /**
     * Static positions in the effect list and the category list. In each, position 0 is the "no
     * effect" entry, which clears the selection.
     */
    private static int selectedEffect;
    private static int selectedCategory;
    /**
     * Snapshot of EffectAdapter.selectedView taken on Done. When it is non-null, a newly created
     * surface restores the whole saved selection.
     */
    public static CircleImageView savedEffectImage;
    public static CircleImageView savedSubEffectImage;
    /**
     * Read in onCreate, then used to scale the source bitmap and to turn a touch's y position into
     * a slider value.
     */
    private int screenWidth;
    private int screenHeight;
    private EffectListener listener;
    private ProgressBar progressBar;
    private ImageView previewView;
    private LinearLayoutManager categoryLayoutManager;
    private LinearLayoutManager subLayoutManager;
    private LinearLayout categoryLayout;
    @SuppressLint("StaticFieldLeak")
    private LinearLayout subLayout;
    private RecyclerView categoryList;
    private RecyclerView subList;
    private RecyclerItemClickListener.EffectSelectionListener onCategorySelected;
    private RecyclerItemClickListener.EffectSelectionListener onEffectSelected;
    private LinearLayout opacityLayout;
    private SeekBar opacitySeekBar;
    /**
     * Starts as the source picture scaled to the screen. Every render replaces it with the latest
     * filtered result, and Done publishes it.
     */
    private Bitmap currentBitmap;
    /**
     * Full-size renderer, kept at alpha 0 so only previewView is seen.
     */
    private ImageGLSurfaceView mainGlView;
    /**
     * Renders the small copy that category and effect thumbnails are drawn from.
     */
    private ImageGLSurfaceView effectGlView;
    private FragmentActivity activity;
    /**
     * Remember which item to apply after an ad activity returns through onActivityResult.
     */
    private int pendingEffectPosition;
    private int pendingCategoryPosition;
    /**
     * Toggles between 0 and 1 on ad turns, so ad turns alternate between an interstitial and a
     * full-screen ad activity.
     */
    int adCounter = 0;
    /**
     * Filter config handed to both the live render and the Done snapshot. It is cleared whenever
     * "no effect" is chosen.
     */
    private String currentFilterConfig = "";
    /**
     * Starts at 250. selectEffect sets it to 125 for a real effect, and applyOpacity sets it to
     * the value it applied.
     */
    private int opacityValue = 250;

    /**
     * If either the effect or the category position is 0, all three indexes are reset first, so
     * the list opens scrolled to the start. A new EffectAdapter2 is built each time so its
     * thumbnails come from effectGlView's current image.
     */
    private void showCategories() {
        if (selectedEffect == 0 || selectedCategory == 0) {
            effectCategoryIndex = 0;
            selectedCategory = 0;
            selectedEffect = 0;
        }
        categoryLayout.setVisibility(View.VISIBLE);
        EffectAdapter2 categoryAdapter = new EffectAdapter2(activity, effectGlView, onCategorySelected);
        categoryList.setAdapter(categoryAdapter);
        if (categoryList.getLayoutManager() != null) {
            categoryList.getLayoutManager().scrollToPosition(effectCategoryIndex);
        }
    }

    private void showEffects() {
        categoryLayout.setVisibility(View.GONE);
        subLayout.setVisibility(View.VISIBLE);
        EffectAdapter subAdapter = new EffectAdapter(activity, selectedCategory, effectGlView, onEffectSelected);
        subList.setAdapter(subAdapter);
        if (subList.getLayoutManager() != null) {
            subList.getLayoutManager().scrollToPosition(selectedEffect);
        }
    }

    /**
     * Nudges the list so a neighbour of the tapped item comes into view. With items 3 to 7
     * visible, tapping 7 scrolls to 8 and tapping 3 scrolls to 2. Category 0 clears every
     * selection and renders the picture with no filter, then publishes it at once. Any other
     * category opens its effect list.
     */
    private void selectCategory(int index) {
        if (categoryList.getLayoutManager() != null) {
            if (index > categoryLayoutManager.findLastVisibleItemPosition() - 1) {
                categoryList.getLayoutManager().scrollToPosition(categoryLayoutManager.findLastVisibleItemPosition() + 1);
            } else if (index < categoryLayoutManager.findFirstVisibleItemPosition() + 1) {
                categoryList.getLayoutManager().scrollToPosition(categoryLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        }
        selectedCategory = index;
        if (index == 0) {
            effectCategoryIndex = 0;
            selectedEffect = 0;
            savedSubEffectImage = null;
            savedEffectImage = null;
            EffectAdapter2.selectedEffectView = null;
            EffectAdapter.selectedView = null;
            opacityLayout.setVisibility(View.GONE);
            currentFilterConfig = "";
            // Runs after the surface has its pending work. The result callback switches back to
            // the UI thread before any view or shared field is touched.
            mainGlView.post(() -> {
                try {
                    mainGlView.setFilterWithConfig(currentFilterConfig);
                    mainGlView.getResultBitmap(bitmap -> activity.runOnUiThread(() -> {
                        currentFilterConfig = "";
                        currentBitmap = bitmap;
                        previewView.setImageBitmap(bitmap);
                        BitmapHolder.previewBitmap = currentBitmap;
                        progressBar.setVisibility(View.GONE);
                        notifyListener();
                    }));
                } catch (Exception unused) {
                }
            });
        } else {
            showEffects();
        }
    }

    /**
     * Shows the spinner, nudges the effect list the same way selectCategory nudges categories, and
     * records which category and effect are chosen. A real effect reveals the slider at the
     * midpoint 125 and renders with the category's config. Only the "no effect" choice publishes
     * to BitmapHolder and notifies the host right away; other effects wait for Done.
     */
    final void selectEffect(int index) {
        progressBar.setVisibility(View.VISIBLE);
        if (subList.getLayoutManager() != null) {
            if (index > subLayoutManager.findLastVisibleItemPosition() - 1) {
                subList.getLayoutManager().scrollToPosition(subLayoutManager.findLastVisibleItemPosition() + 1);
            } else if (index < subLayoutManager.findFirstVisibleItemPosition() + 1) {
                subList.getLayoutManager().scrollToPosition(subLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        }
        effectCategoryIndex = selectedCategory;
        selectedEffect = index;
        if (index == 0) {
            currentFilterConfig = "";
            opacityLayout.setVisibility(View.GONE);
            // Keeps the category view that was selected so that picking a real effect later can
            // restore it as selectedEffectView.
            EffectAdapter2.previewEffectView = EffectAdapter2.selectedEffectView;
            EffectAdapter2.selectedEffectView = null;
            EffectAdapter.selectedView = null;
            savedSubEffectImage = null;
            savedEffectImage = null;
        } else {
            opacityLayout.setVisibility(View.VISIBLE);
            opacityValue = 125;
            opacitySeekBar.setProgress(125);
            CircleImageView preview = EffectAdapter2.previewEffectView;
            if (preview != null) {
                EffectAdapter2.selectedEffectView = preview;
            } else {
                EffectAdapter2.previewEffectView = null;
            }
            // Two-step lookup: tileIndexes maps the category and effect positions to an index into
            // FilterConfig.configs.
            currentFilterConfig = FilterConfig.configs[AssetLoader.tileIndexes.get(effectCategoryIndex).get(index)];
        }
        mainGlView.post(() -> {
            try {
                mainGlView.setFilterWithConfig(currentFilterConfig);
                mainGlView.getResultBitmap(bitmap -> activity.runOnUiThread(() -> {
                    previewView.setImageBitmap(bitmap);
                    currentBitmap = bitmap;
                    progressBar.setVisibility(View.GONE);
                    if (index == 0) {
                        BitmapHolder.previewBitmap = currentBitmap;
                        notifyListener();
                    }
                }));
            } catch (Exception unused) {
            }
        });
    }

    /**
     * A null progress becomes 0, then 0 becomes 1, so the intensity is always at least 0.01. With
     * the slider's maximum of 250 the range is 0.01 to 2.5; for example, 125 gives an intensity of
     * 1.25. Alpha is reset to 0 before and during the render so the GL view never shows over
     * previewView. The result updates only the preview; Done publishes it.
     */
    private void applyOpacity(Integer num) {
        if (num == null) {
            num = 0;
        }
        if (num == 0) {
            num = 1;
        }
        float intensity = num / 100.0f;
        opacityValue = num;
        mainGlView.setAlpha(0.0f);
        mainGlView.post(() -> {
            try {
                mainGlView.setAlpha(0.0f);
                mainGlView.setFilterWithConfig(currentFilterConfig);
                if (intensity != 0.0f) {
                    mainGlView.setFilterIntensity(intensity);
                }
                mainGlView.getResultBitmap(bitmap -> {
                    mainGlView.setAlpha(0.0f);
                    activity.runOnUiThread(() -> {
                        mainGlView.setAlpha(0.0f);
                        currentBitmap = bitmap;
                        previewView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                    });
                });
            } catch (Exception unused) {
            }
        });
    }

    /**
     * Clears the live adapter selection but leaves the saved snapshot alone, so the next surface
     * creation can still restore the last applied effect.
     */
    private void resetSavedEffect() {
        EffectAdapter.selectedView = null;
        EffectAdapter.selectedId = 0;
        EffectAdapter.selectedGroup = 0;
        EffectAdapter2.selectedEffectView = null;
        effectCategoryIndex = 0;
    }

    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onEffectChanged();
        }
    }

    /**
     * At category level it resets the live selection and returns true, telling the caller the back
     * press wasn't consumed here. From the effect list it returns to the categories and returns
     * false.
     */
    public boolean handleBack() {
        if (subLayout.getVisibility() != View.VISIBLE) {
            resetSavedEffect();
            return true;
        }
        subLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        showCategories();
        return false;
    }

    /**
     * The result code is ignored. Request 100 replays the effect chosen before the ad, and request
     * 200 replays the pending category.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                selectEffect(pendingEffectPosition);
                break;
            case 200:
                selectCategory(pendingCategoryPosition);
                break;
        }
    }

    /**
     * The host must implement EffectListener; any other host fails fast when the fragment is
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EffectListener) {
            listener = (EffectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEffectFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Done copies the adapters' static selection and the current config into the saved fields
        // before publishing, so a recreated fragment can show the same effect.
        if (view.getId() == R.id.imgEffectDone) {
            savedEffectImage = EffectAdapter.selectedView;
            savedSelectedId = EffectAdapter.selectedId;
            savedSelectedGroup = EffectAdapter.selectedGroup;
            savedSubEffectImage = EffectAdapter2.selectedEffectView;
            savedCategoryIndex = effectCategoryIndex;
            savedFilterConfig = currentFilterConfig;
            if (currentBitmap != null) {
                BitmapHolder.previewBitmap = currentBitmap;
                notifyListener();
            } else {
                // currentBitmap is null only when there was no source bitmap and no render has
                // finished yet.
                Toast.makeText(activity, "Please Select Effect First", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there is no activity yet, the screen size stays 0.
        activity = getActivity();
        if (activity != null) {
            screenWidth = DisplayUtils.getScreenWidth(activity);
            screenHeight = DisplayUtils.getScreenHeight(activity);
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        opacitySeekBar = view.findViewById(R.id.adjustOpacity);
        // The slider runs from 0 to 250 and starts at the midpoint.
        opacitySeekBar.setMax(250);
        opacitySeekBar.setProgress(125);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Renders only when the finger lifts, so a drag costs one render rather than
                    // one per step.
                    applyOpacity(seekBar.getProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // Touches anywhere on this strip drive the slider by vertical position. For example, y =
        // 960 on a 1920-pixel screen gives 960 / 1920 × 250 = 125, and 0 is raised to 1. Every
        // event moves the slider, but only the lift renders. The listener returns true, so it
        // consumes all touches.
        view.findViewById(R.id.relSnackBar).setOnTouchListener((touchedView, event) -> {
            int progress = (int) (event.getY() / screenHeight * opacitySeekBar.getMax());
            if (progress == 0) {
                progress = 1;
            }
            opacitySeekBar.setProgress(progress);
            int action = event.getAction();
            try {
                // AND-ing the raw action with the masked action equals ACTION_UP only for a plain
                // ACTION_UP. Down, move, cancel and pointer-up events give other values, so they
                // never trigger a render.
                if ((action & event.getActionMasked()) == MotionEvent.ACTION_UP) {
                    applyOpacity(progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });
        onCategorySelected = index -> selectCategory(index);
        // Offline, effects always apply directly. Online, clickCount goes 0, 1, 2 with direct
        // application, hits the ad branch at 3, then wraps to 0. If ApiHolder.itemList is null,
        // the ad turn applies the effect directly but still bumps fullScreenAdType.
        onEffectSelected = index -> {
            if (NetworkUtils.isNetworkAvailable()) {
                // every fourth selection goes through an ad before the effect is applied
                if (AdManager.clickCount != 3) {
                    selectEffect(index);
                } else {
                    if (ApiHolder.itemList != null) {
                        pendingEffectPosition = index;
                        if (adCounter == 1) {
                            adCounter = 0;
                            if (AdManager.fullScreenAdType == 1) {
                                // The request code 100 brings the user back through
                                // onActivityResult, which applies pendingEffectPosition.
                                startActivityForResult(new Intent(activity, FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                            } else if (AdManager.fullScreenAdType == 2) {
                                startActivityForResult(new Intent(activity, FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                            } else {
                                // Type 3, or more after interstitial turns also counted up, wraps
                                // to 0 before the increment below, so a full-screen turn always
                                // starts one.
                                AdManager.fullScreenAdType = 0;
                                startActivityForResult(new Intent(activity, FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                            }
                        } else {
                            adCounter = 1;
                            // The interstitial path gets an EffectAdCallback that holds this
                            // fragment and the tapped index.
                            AdManager.showInterstitial(getActivity(), new EffectAdCallback(EffectFragment.this, index));
                        }
                    } else {
                        selectEffect(index);
                    }
                    AdManager.fullScreenAdType++;
                }
                AdManager.clickCount++;
                if (AdManager.clickCount > 3) {
                    AdManager.clickCount = 0;
                }
            } else {
                selectEffect(index);
            }
        };
        if (BitmapHolder.resultBitmap != null) {
            // Without a source bitmap, currentBitmap stays null, and Done shows a toast instead of
            // publishing.
            currentBitmap = BitmapUtils.scaleToFit(BitmapHolder.resultBitmap, screenWidth, screenHeight);
        }
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        previewView = view.findViewById(R.id.myTouchView1);
        // Shows the last published preview straight away while the GL surfaces are still being
        // created.
        previewView.setImageBitmap(BitmapHolder.previewBitmap);
        previewView.setScaleX(1.0f);
        previewView.setScaleY(1.0f);
        previewView.invalidate();
        mainGlView = view.findViewById(R.id.imageGlSurfaceView);
        mainGlView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        effectGlView = view.findViewById(R.id.imageGlSurfaceViewEffect);
        effectGlView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        // The source picture can only go onto mainGlView once its surface exists. If a Done
        // snapshot exists, the adapters' statics, category and config are restored and the saved
        // effect is rendered again into previewView.
        mainGlView.setSurfaceCreatedCallback(() -> activity.runOnUiThread(() -> {
            mainGlView.setAlpha(0.0f);
            mainGlView.setImageBitmap(currentBitmap);
            if (savedEffectImage != null) {
                EffectAdapter.selectedView = savedEffectImage;
                EffectAdapter.selectedId = savedSelectedId;
                EffectAdapter.selectedGroup = savedSelectedGroup;
                EffectAdapter2.selectedEffectView = savedSubEffectImage;
                effectCategoryIndex = savedCategoryIndex;
                currentFilterConfig = savedFilterConfig;
                mainGlView.setFilterWithConfig(currentFilterConfig);
                mainGlView.getResultBitmap(bitmap -> activity.runOnUiThread(() -> {
                    mainGlView.setAlpha(0.0f);
                    currentBitmap = bitmap;
                    previewView.setImageBitmap(bitmap);
                }));
            }
            progressBar.setVisibility(View.GONE);
        }));
        // Gives the thumbnail renderer a 320-pixel-wide copy with the first config. The category
        // list appears only after this surface is ready. That callback runs after onCreateView
        // returns, so categoryLayout and categoryList are already set by then.
        effectGlView.setSurfaceCreatedCallback(() -> activity.runOnUiThread(() -> {
            effectGlView.setImageBitmap(BitmapUtils.scaleToWidth(currentBitmap, 320));
            effectGlView.setFilterWithConfig(FilterConfig.configs[0]);
            effectGlView.setAlpha(0.0f);
            showCategories();
        }));
        categoryLayout = view.findViewById(R.id.layout_effect);
        subLayout = view.findViewById(R.id.layout_effect_sub);
        // Horizontal orientation, not reversed.
        categoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Same orientation for the effect list. Both layout managers are kept as fields so the
        // nudge logic can ask for their visible positions.
        subLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryList = view.findViewById(R.id.recyclerViewEffect);
        subList = view.findViewById(R.id.recyclerViewEffectSub);
        categoryList.setLayoutManager(categoryLayoutManager);
        subList.setLayoutManager(subLayoutManager);
        opacityLayout = view.findViewById(R.id.layAdjustOpacity);
        // Hidden until a real effect is chosen in selectEffect.
        opacityLayout.setVisibility(View.GONE);
        view.findViewById(R.id.imgEffectDone).setOnClickListener(this);
        return view;
    }

    /**
     * Called every time a finished result has been put in BitmapHolder.previewBitmap.
     */
    public interface EffectListener {
        void onEffectChanged();
    }
}
