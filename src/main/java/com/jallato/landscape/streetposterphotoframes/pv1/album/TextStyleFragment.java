/*
 * Builds one of three text-styling tabs (font, colour and background, shadow), picked by the pager
 * tab position, and applies each choice straight to an EditText that lives in the host activity.
 * Every choice is also stored in public static fields (typeface, text colour, opacities,
 * background type and value, shadow geometry and colour) so that other code can read the current
 * style, and resetTextStyle puts the EditText back to its defaults. The font tab lists fonts
 * bundled as assets, followed by downloaded font files. Its retry button fetches font metadata
 * with Retrofit, caches the raw JSON to a file and then runs FetchFontsTask, which refreshes the
 * downloaded fonts and rebuilds the adapter. The activity, font list, recycler and adapter are
 * static, so every instance and the static task share them.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.etiennelawlor.discreteslider.library.ui.DiscreteSlider;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.ColorAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.adapters.FontAdapter;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.RecyclerItemClickListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.ApiInterface;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.FontResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShadowPreset;
import com.jallato.landscape.streetposterphotoframes.pv1.views.ToggleButton;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ColorPalettes;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FontDownloader;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;

import com.etiennelawlor.discreteslider.library.utilities.DisplayUtility;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lint's static-field-leak warning is suppressed because the activity and several views are kept
 * in static fields and read by the static nested task; whichever instance ran onCreateView or
 * setup last owns them.
 */
@SuppressLint("StaticFieldLeak")
public class TextStyleFragment extends Fragment {
    /**
     * 0 means bgColor is a solid ARGB colour from the palette; 1 means bgColor is a drawable
     * resource id that is decoded and tiled as a pattern.
     */
    public static int bgType = 1;
    public static boolean bgEnabled;
    /**
     * Holds either an ARGB colour or a drawable resource id, depending on bgType, so it must
     * always be read together with bgType.
     */
    public static int bgColor;
    public static Typeface currentTypeface;
    /**
     * Set to 0 whenever a palette text colour is picked; it starts at 1.
     */
    public static int textColorMode = 1;
    public static int textColor;
    /**
     * Opacities are kept as percentages and turned into 0–255 alphas with Math.round(p / 100f *
     * 255); for example 50 gives 128 and 100 gives 255.
     */
    public static int bgOpacity = 100;
    public static int textOpacity = 100;
    public static int shadowColor = 0xFFFF4081; // colorAccent
    /**
     * The three shadow values mirror the selected preset; they keep these 2/2/2 defaults until the
     * slider moves or createTickLabels copies the selected preset into them.
     */
    public static int shadowRadius = 2;
    public static int shadowDx = 2;
    public static int shadowDy = 2;
    private static ToggleButton opacityToggle;
    private static RecyclerView fontRecycler;
    private static FragmentActivity activity;
    /**
     * Position 0 is an empty placeholder for the default typeface, followed by the file names
     * under the "typeface" assets folder; adapter positions past its end refer to files in
     * fontDir.
     */
    private static ArrayList<String> fontNames;
    private static FontAdapter fontAdapter;
    /**
     * Ten presets, one per slider tick, indexed by the tick index.
     */
    private final ArrayList<ShadowPreset> shadowPresets = new ArrayList<>();
    /**
     * Starts on tick 4, the preset with radius 8, dx 6 and dy 0.
     */
    private int selectedTick = 4;
    private int layoutRes = R.layout.fragment_empty;
    private int tabPosition;
    private EditText editText;
    private File fontDir;
    private DiscreteSlider sizeSlider;
    private RelativeLayout tickLabelLayout;

    /**
     * Places one preview label over each slider tick. It needs the measured width, so it runs only
     * from the global layout listener, after layout. Worked case: a width of 1080 px with 32 dp =
     * 96 px margins and a tick radius of 10 gives an available width of 1080 − 96 − 96 − 20 = 868,
     * and 10 ticks give 868 / 9 = 96 px between ticks.
     */
    private void createTickLabels() {
        int tickMarks = sizeSlider.getTickMarkCount();
        float markRadius = sizeSlider.getTickMarkRadius();
        int width = tickLabelLayout.getMeasuredWidth();
        int r_margin = DisplayUtility.dp2px(activity, 32);
        int l_margin = DisplayUtility.dp2px(activity, 32);

        int availableWidth = width - r_margin - l_margin - (int) (markRadius + markRadius);
        // Needs at least two tick marks, or this divides by zero; the integer division drops the
        // remainder, so the last label may sit a few pixels short of its tick.
        int spaceBetweenTickMarks = availableWidth / (tickMarks - 1);

        // Holds ten entries, one per shadow preset, so the slider may have at most ten ticks.
        String[] tickLabels = new String[]{"A", "A", "A", "A", "A", "A", "A", "A", "A", "A"};
        int tickLabelWidth = DisplayUtility.dp2px(activity, 40);
        for (int i = 0; i < tickMarks; i++) {
            final TextView tickLabel = new TextView(getContext());
            RelativeLayout.LayoutParams tickLabelLP = new RelativeLayout.LayoutParams(
                    tickLabelWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            tickLabel.setText(tickLabels[i]);
            tickLabel.setTextColor(getResources().getColor(R.color.white));
            tickLabel.setTextSize(35);
            tickLabel.setTypeface(Typeface.DEFAULT);
            tickLabel.setGravity(Gravity.CENTER);
            // Each pass writes the same preset, so when the loop ends the shared shadow fields
            // hold selectedTick's preset even if the slider has not moved yet.
            shadowRadius = shadowPresets.get(selectedTick).getRadius();
            shadowDx = shadowPresets.get(selectedTick).getDx();
            shadowDy = shadowPresets.get(selectedTick).getDy();
            // Only the label over the selected tick is visible, and it previews that shadow; the
            // slider listener later switches visibility by child index.
            if (i == selectedTick) {
                tickLabel.setVisibility(View.VISIBLE);
            } else {
                tickLabel.setVisibility(View.INVISIBLE);
            }
            // The labels use the preset's geometry with a white shadow, not the user's
            // shadowColor.
            tickLabel.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.WHITE);
            // Centres the fixed-width label on its tick: the left margin plus the tick radius plus
            // i ticks, minus half the label width. In the example above, i = 2 gives 96 + 10 + 192
            // − 60 = 238 px.
            tickLabelLP.setMargins(r_margin + (int) markRadius + i * spaceBetweenTickMarks - (tickLabelWidth / 2), 0, 0, 0);

            tickLabel.setLayoutParams(tickLabelLP);
            tickLabelLayout.addView(tickLabel);
        }
    }

    /**
     * Load the font cache in object from local store
     **/

    private static void loadFontCache() {

        // Reads the saved font JSON into ApiHolder.fontResponse. If the file is missing or
        // unreadable, the exception is printed and fontResponse keeps its previous value.
        BufferedReader bufferedReader = null;
        try {

            //Read font json file present in local storage and update the value in object
            File fontDataFile = FileUtils.getTypefaceDataDir(activity);
            // Reads the whole file line by line into one string before parsing; the added newlines
            // do not affect the JSON.
            bufferedReader = new BufferedReader(new FileReader(fontDataFile));

            String receiveString;
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString).append("\n");
            }

            Gson g = new Gson();
            ApiHolder.fontResponse = g.fromJson(stringBuilder.toString(), FontResponse.class);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * disable the input text edittext
     *
     * @param imm      :  InputMethodManager object
     * @param editText : EditText object.
     **/

    public static void disableTextInput(InputMethodManager imm, EditText editText) {
        // All four flags are cleared so that touches can no longer focus the field or bring up the
        // keyboard; the keyboard is then hidden through the field's window token and focus is
        // dropped.
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setFocusableInTouchMode(false);
        editText.setClickable(false);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    /**
     * Fetch font from api.
     **/

    private void fetchFonts() {
        // Posts an empty JSON object to this package's font endpoint. A usable reply replaces
        // ApiHolder.fontResponse, is cached to the file that loadFontCache reads, and starts
        // FetchFontsTask. Nothing happens when no activity has been captured yet.
        final Gson g = new Gson();
        ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);
        if (activity != null) {
            String fontURL = "https://api.example/api/public/" + activity.getPackageName() + "/Font";
            // Make API call
            Call<ResponseBody> call = apiService.getUrlData(fontURL, new JsonObject());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        // Retrofit gives a null body for an unsuccessful response; that case
                        // returns quietly, without a dialog.
                        if (response.body() == null) {
                            return;
                        }

                        // string() consumes the response body, so the raw text is kept in jsonData
                        // and reused for both the parse and the cache file.
                        String jsonData = response.body().string();


                        ApiHolder.fontResponse = g.fromJson(jsonData, FontResponse.class);

                        // The cache is written and the download started only when the JSON parsed
                        // into an object; a parse exception goes to the catch below instead.
                        if (ApiHolder.fontResponse != null) {
                            File f = FileUtils.getTypefaceDataDir(activity);
                            // Writing the cache before refreshing the fonts means a later
                            // loadFontCache sees the same metadata that triggered the download.
                            FileUtils.writeStringToFile(f, jsonData);
                            new FetchFontsTask().execute();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while reading, parsing or caching shows the "no data"
                        // dialog; both of its progress callbacks do nothing.
                        ConfirmDialogs.showNoDataDialog(activity, "Fonts ", new ProgressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }


                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // A network failure shows the same dialog; any exception thrown while showing
                    // it is dropped, so the callback itself never throws.
                    try {
                        ConfirmDialogs.showNoDataDialog(activity, "Fonts ", new ProgressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        t.printStackTrace();
                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    private void setupFontView(View rootView) {
        // Each time the font tab is built, the shared typeface goes back to the default.
        currentTypeface = Typeface.DEFAULT;

        fontRecycler = rootView.findViewById(R.id.recyclerViewFont);

        RelativeLayout noDataLayout = rootView.findViewById(R.id.layout_no_data);
        Button btnRetryData = rootView.findViewById(R.id.buttonGetData);
        btnRetryData.setText(getResources().getString(R.string.text_fonts));
        // The retry button calls the API only when NetworkUtils reports a connection; otherwise it
        // shows a toast.
        btnRetryData.setOnClickListener(view -> {
            if (NetworkUtils.isNetworkAvailable()) {
                fetchFonts();
            } else {
                Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);

        fontRecycler.setLayoutManager(layoutManager);

        AssetManager assetManager = activity.getAssets();

        try {
            // If listing the assets throws, the assignment below is skipped and fontNames keeps
            // whatever value a previous instance left.
            String[] fontAssets = assetManager.list("typeface");

            fontNames = new ArrayList<>();
            fontNames.add("");

            if (fontAssets != null && fontAssets.length != 0) {
                Collections.addAll(fontNames, fontAssets);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        loadFontAdapter(true);

        // A tap maps the index as follows: 0 gives the default typeface, 1 to size−1 load an asset
        // font, and larger indexes pick the downloaded file at index − size. For example, with a
        // placeholder and 4 assets (size 5), index 7 loads fontFiles[2].
        fontRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, index -> {
            fontAdapter.setSelectedPosition(index);
            Typeface selectedTF = Typeface.DEFAULT;
            if (index != 0) {
                if (index < fontNames.size()) {
                    selectedTF = Typeface.createFromAsset(assetManager, "typeface/" + fontNames.get(index));
                } else {
                    try {
                        File f = fontDir;
                        String fontFiles[] = f.list();
                        String filePath = f.toString() + "/" + fontFiles[index - fontNames.size()];
                        selectedTF = Typeface.createFromFile(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The pick is stored in the shared field as well as applied, so other code can read it
            // after this tab is gone.
            currentTypeface = selectedTF;
            editText.setTypeface(selectedTF);
        }));
    }

    private void setupColorView(View rootView) {

        opacityToggle = rootView.findViewById(R.id.toggleButton);

        // The toggle always starts off; bgEnabled changes only when the toggle fires its listener.
        opacityToggle.setToggleOff();

        // Switching the background rebuilds it from bgType and bgColor: off gives transparent, on
        // gives a solid colour or a tiled pattern. The alpha is applied again after each change,
        // because the new background drawable does not carry the old alpha.
        opacityToggle.setOnToggleChanged(on -> {

            bgEnabled = on;

            if (!bgEnabled) {
                editText.setBackgroundColor(Color.TRANSPARENT);
                editText.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
            } else {

                if (bgType == 0) {
                    editText.setBackgroundColor(bgColor);
                    editText.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
                } else {
                    // Here bgColor is a drawable resource id; the bitmap is repeated in both
                    // directions to fill the field.
                    BitmapDrawable textBG = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), bgColor));
                    textBG.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    editText.setBackgroundDrawable(textBG);
                    editText.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
                }
            }
        });

        TextView txtOpacity = rootView.findViewById(R.id.txtOpacity);

        SeekBar txtOpacitySeekBar = rootView.findViewById(R.id.textOpacitySeekBar);

        txtOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                txtOpacity.setText(String.valueOf(i));
                textOpacity = i;
                // withAlpha keeps the current text colour and changes only its alpha; for example
                // a progress of 40 gives round(0.4 × 255) = 102.
                editText.setTextColor(editText.getTextColors().withAlpha(Math.round(textOpacity / 100f * 255)));

                // The hint colour is set back to the hint_color resource; from API M on, the
                // overload that takes a theme is used, with a null theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    editText.setHintTextColor(activity.getResources().getColor(R.color.hint_color, null));
                } else {
                    editText.setHintTextColor(activity.getResources().getColor(R.color.hint_color));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TextView txtBGOpacity = rootView.findViewById(R.id.bgOpacity);
        SeekBar txtBGOpacitySeekBar = rootView.findViewById(R.id.textOpacityBGSeekBar);

        txtBGOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the alpha of the current background changes; the background drawable is not
                // rebuilt.
                bgOpacity = i;
                txtBGOpacity.setText(String.valueOf(i));
                editText.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ColorAdapter colorAdapter = new ColorAdapter(activity, ColorPalettes.getColors(), 1);

        Gallery recyclerView = rootView.findViewById(R.id.recyclerViewTxtColor);

        recyclerView.setAdapter(colorAdapter);
        // The initial selection sets which palette entry is centred and highlighted when the tab
        // opens.
        recyclerView.setSelection(0);
        recyclerView.setSpacing(1);

        recyclerView.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // The full palette colour is applied first and the current text opacity
                // afterwards, so the new colour keeps the chosen transparency.
                textColorMode = 0;
                textColor = ColorPalettes.getColors().get(i);
                editText.setTextColor(ColorPalettes.getColors().get(i));
                editText.setTextColor(editText.getTextColors().withAlpha(Math.round(textOpacity / 100f * 255)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    editText.setHintTextColor(activity.getResources().getColor(R.color.hint_color, null));
                } else {
                    editText.setHintTextColor(activity.getResources().getColor(R.color.hint_color));
                }
                colorAdapter.setSelectedIndex(i);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });


        ColorAdapter bgColorAdapter = new ColorAdapter(activity, ColorPalettes.getColors(), 1);

        Gallery bgRecyclerView = rootView.findViewById(R.id.recyclerViewTxtBGColor);

        bgRecyclerView.setAdapter(bgColorAdapter);
        bgRecyclerView.setSelection(   2);
        bgRecyclerView.setSpacing(1);

        bgRecyclerView.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a solid colour switches bgType to 0 even while the background is off; it
                // is drawn only if bgEnabled, and otherwise it waits for the toggle.
                bgType = 0;

                bgColor = ColorPalettes.getColors().get(i);

                if (bgEnabled) {
                    editText.setBackgroundColor(bgColor);
                    editText.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
                }
                bgColorAdapter.setSelectedIndex(i);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });

        ColorAdapter patternColorAdapter = new ColorAdapter(activity, ColorPalettes.getPatterns(), 2);

        Gallery patternRecyclerView = rootView.findViewById(R.id.recyclerViewTxtPatternBGColor);

        patternRecyclerView.setAdapter(patternColorAdapter);
        patternRecyclerView.setSelection(3);
        patternRecyclerView.setSpacing(1);

        patternRecyclerView.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a pattern switches bgType to 1 and stores a drawable resource id in
                // bgColor, which the toggle listener and resetTextStyle then decode.
                bgType = 1;
                bgColor = ColorPalettes.getPatterns().get(i);

                if (bgEnabled) {
                    BitmapDrawable textBG = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), bgColor));
                    textBG.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    editText.setBackgroundDrawable(textBG);
                    editText.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
                }
                patternColorAdapter.setSelectedIndex(i);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });
    }

    private void setupShadowView(View rootView) {
        sizeSlider = rootView.findViewById(R.id.discreteSlider);
        tickLabelLayout = rootView.findViewById(R.id.tickMarkLabelsRelativeLayout);

        // A radius of 0 removes the shadow layer, so preset 0 means no shadow. Preset 1 is a
        // centred glow, and presets 2 to 9 move the offset around the text: up, up-right, right,
        // down-right, down, down-left, left, up-left.
        shadowPresets.add(new ShadowPreset(0, -20, -20));
        shadowPresets.add(new ShadowPreset(8, 0, 0));
        shadowPresets.add(new ShadowPreset(8, 0, -6));
        shadowPresets.add(new ShadowPreset(8, 6, -6));
        shadowPresets.add(new ShadowPreset(8, 6, 0));
        shadowPresets.add(new ShadowPreset(8, 6, 6));
        shadowPresets.add(new ShadowPreset(8, 0, 6));
        shadowPresets.add(new ShadowPreset(8, -6, 6));
        shadowPresets.add(new ShadowPreset(8, -6, 0));
        shadowPresets.add(new ShadowPreset(8, -6, -6));

        // A slider move applies the preset with the user's shadowColor and records the tick. The
        // label loop assumes that the labels' child order matches the tick order, which holds
        // because createTickLabels adds them by tick index.
        sizeSlider.setOnDiscreteSliderChangeListener(index -> {
            shadowRadius = shadowPresets.get(index).getRadius();
            shadowDx = shadowPresets.get(index).getDx();
            shadowDy = shadowPresets.get(index).getDy();

            selectedTick = index;

            editText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

            // Show only the label over the selected tick mark
            int childCount = tickLabelLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView childLabel = (TextView) tickLabelLayout.getChildAt(i);
                if (i == index) {
                    childLabel.setVisibility(View.VISIBLE);
                } else {
                    childLabel.setVisibility(View.INVISIBLE);
                }
                childLabel.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.WHITE);
            }
        });

        // Tick labels
        tickLabelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Clean up the listener
                tickLabelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Add the tick labels
                createTickLabels();
            }
        });


        final ColorAdapter colorAdapter = new ColorAdapter(activity, ColorPalettes.getColors(), 1);

        Gallery recyclerView = rootView.findViewById(R.id.recyclerViewTxtShadow);

        recyclerView.setAdapter(colorAdapter);
        recyclerView.setSelection(1);
        recyclerView.setSpacing(1);

        recyclerView.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // Only the shared shadowColor is stored; the EditText takes the new colour the
                // next time the slider changes.
                shadowColor = ColorPalettes.getColors().get(i);
                colorAdapter.setSelectedIndex(i);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reset text tab actions.
     *
     * @param editText1 :EditText object
     * @param activity1 :Activity object
     **/

    public static void resetTextStyle(EditText editText1, Activity activity1) {
        // The background is disabled first. The toggle is switched off only if the colour tab has
        // been built, because opacityToggle stays null until then.
        bgEnabled = false;
        if (opacityToggle != null) {
            opacityToggle.setToggleOff();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText1.setHintTextColor(activity1.getResources().getColor(R.color.hint_color, null));
        } else {
            editText1.setHintTextColor(activity1.getResources().getColor(R.color.hint_color));
        }
        // The shadow resets to radius 8 with offset 6,6 in black. The shared shadow fields are not
        // changed here, so they still hold the last preset and colour.
        editText1.setShadowLayer(8, 6, 6, Color.BLACK);
        editText1.setSelection(editText1.length());
        editText1.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            editText1.setTextColor(ContextCompat.getColor(activity1, android.R.color.white));
        } else {
            editText1.setTextColor(activity1.getResources().getColor(android.R.color.white));
        }
        // The shared currentTypeface is not reset here; only the EditText goes back to the default
        // typeface.
        editText1.setTypeface(Typeface.DEFAULT);

        if (!bgEnabled) {
            editText1.setBackgroundColor(Color.TRANSPARENT);
            editText1.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
        } else {

            if (bgType == 0) {
                editText1.setBackgroundColor(bgColor);
                editText1.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
            } else {
                BitmapDrawable textBG = new BitmapDrawable(BitmapFactory.decodeResource(activity1.getResources(), bgColor));
                textBG.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                editText1.setBackgroundDrawable(textBG);
                editText1.getBackground().setAlpha(Math.round(bgOpacity / 100f * 255));
            }
        }

    }

    /**
     * enable the input text edittext
     *
     * @param imm      :  InputMethodManager object
     * @param editText : EditText object.
     **/

    public static void enableTextInput(InputMethodManager imm, EditText editText) {
        // Reverses disableTextInput. toggleSoftInputFromWindow toggles rather than shows, so the
        // result depends on whether the keyboard was already visible.
        editText.setFocusable(true);
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.setClickable(true);
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        editText.requestFocus();
    }

    /**
     * Rebuilds the font adapter over fontNames and attaches it to the shared recycler. Before
     * that, it fills ApiHolder.fontResponse from the cached JSON file when the field is still
     * null. It is called when the font tab is built and again after FetchFontsTask finishes.
     */
    private static void loadFontAdapter(boolean setData) {

        File filePath = FileUtils.getTypefacesDir(activity);

        String[] fontFiles = filePath.list();

        int numberOfFonts = fontFiles.length;

        if (ApiHolder.fontResponse == null) {
            loadFontCache();
        }

        fontAdapter = new FontAdapter(activity, fontNames);
        fontRecycler.setAdapter(fontAdapter);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity is stored in the shared static field here, before any setup or task reads
        // it.
        activity = getActivity();
        fontDir = FileUtils.getTypefacesDir(activity);
        // The tab index comes from the arguments that the smarttablayout pager item attached to
        // this fragment.
        tabPosition = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());



        // Positions 1 to 3 choose the font, colour and shadow layouts; 0 and any other value keep
        // the empty layout.
        switch (tabPosition) {
            case 0:
                layoutRes = R.layout.fragment_empty;
                break;
            case 1:
                layoutRes = R.layout.fragment_text1;
                break;
            case 2:
                layoutRes = R.layout.fragment_text2;
                break;
            case 3:
                layoutRes = R.layout.fragment_text3;
                break;
        }
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The styled EditText belongs to the host activity's layout, not to this fragment's view.
        // If it is missing or of another type, editText stays unset.
        View view = activity.findViewById(R.id.addTxtEditText2);
        if (view instanceof EditText) {
            editText = (EditText) view;
        }

        //setup tab1
        if (tabPosition == 1) {
            setupFontView(v);
        }

        if (tabPosition == 2) {
            setupColorView(v);
        }

        if (tabPosition == 3) {
            setupShadowView(v);
        }
    }

    /**
     * Runs in this order: onPreExecute shows a progress dialog that cannot be cancelled,
     * doInBackground refreshes the downloaded font files off the main thread, and onPostExecute
     * rebuilds the adapter and closes the dialog. It reads the shared static activity.
     */
    private static class FetchFontsTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {

            File saveTypes = FileUtils.getTypefacesDir(activity);

            // Refreshes the font files inside the same typefaces folder that the click handler and
            // loadFontAdapter list.
            FontDownloader.refreshFiles(saveTypes);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadFontAdapter(false);
            // onPostExecute already runs on the main thread, so runOnUiThread dismisses the dialog
            // right away.
            activity.runOnUiThread(() -> progressDialog.dismiss());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Fetching Data");
            progressDialog.setMessage("Loading....");
            progressDialog.show();
        }
    }
}
