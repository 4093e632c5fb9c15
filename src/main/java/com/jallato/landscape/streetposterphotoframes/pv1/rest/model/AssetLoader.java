package com.jallato.landscape.streetposterphotoframes.pv1.rest.model;

import android.os.AsyncTask;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilterConfig;
import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.PaintResponse.PaintItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AssetLoader {
   
    /**
     * Each list is emptied and refilled in place by LoadAssetsTask; the final references never
     * change, so anyone holding a list sees its new contents after a reload.
     */
    public static final ArrayList<String> defaultNames = new ArrayList<>();
    public static final ArrayList<ArrayList<Integer>> tileIndexes = new ArrayList<>();
    public static final ArrayList<String> stickers = new ArrayList<>();
    public static final ArrayList<String> frames = new ArrayList<>();
    public static final ArrayList<String> photoBorders = new ArrayList<>();
    public static final ArrayList<String> bgBorders = new ArrayList<>();
    public static final ArrayList<PaintItem> paints = new ArrayList<>();
    public static final ArrayList<String> blurFrames = new ArrayList<>();
    public static final ArrayList<String> blurIcons = new ArrayList<>();
    public static final ArrayList<String> blurMasks = new ArrayList<>();
    
    public static final ArrayList<String> bwFrames = new ArrayList<>();
    public static final ArrayList<String> bwIcons = new ArrayList<>();
    public static final ArrayList<String> bwMasks = new ArrayList<>();
    public static final ArrayList<String> photoFrames = new ArrayList<>();
    public static final ArrayList<String> photoIcons = new ArrayList<>();

    public static final ArrayList<String> overlays = new ArrayList<>();

    

    /**
     * Maps a default-name position to its FilterConfig index array, 0 to firstIndexes through 7 to
     * eighthIndexes. Any other position, including 8 and above or a negative one, falls back to
     * firstIndexes; indexesFor(3) gives fourthIndexes and indexesFor(9) gives firstIndexes.
     */
    private static int[] indexesFor(int position) {
        if (position == 7) {
            return FilterConfig.eighthIndexes;
        }
        if (position == 6) {
            return FilterConfig.seventhIndexes;
        }
        if (position == 5) {
            return FilterConfig.sixthIndexes;
        }
        if (position == 4) {
            return FilterConfig.fifthIndexes;
        }
        if (position == 3) {
            return FilterConfig.fourthIndexes;
        }
        if (position == 2) {
            return FilterConfig.thirdIndexes;
        }
        if (position == 1) {
            return FilterConfig.secondIndexes;
        }
        if (position == 0) {
            return FilterConfig.firstIndexes;
        }
        return FilterConfig.firstIndexes;
    }
    
    
    /**
     * Starts a new LoadAssetsTask on each call; AsyncTask.execute is meant to be called on the
     * main thread, where onPreExecute then clears the lists.
     */
    public static void reload() {
        (new LoadAssetsTask()).execute();
    }

    private static ArrayList<String> listAssets(ArrayList<String> list, String assetDir) {
        String[] names;
        try {
            names = AppController.getInstance().getApplicationContext().getAssets().list(assetDir);
            if (names.length != 0) {
                for (String name : names) {
                    list.add("assets://" + assetDir + "/" + name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (list);
    }

    /**
     * Slot 0 of tileIndexes is an empty list, which makes tileIndexes.get(i + 1) match
     * defaultNames.get(i).
     */
    private static void loadDefaults() {
        // Appends rather than replaces, so defaultNames must already be empty; onPreExecute clears
        // it before this runs.
        defaultNames.addAll(Arrays.asList(Arrays.copyOf(FilterConfig.defaultNames, FilterConfig.defaultNames.length)));
        tileIndexes.add(new ArrayList<>());
        int size = defaultNames.size();
        // Positions from 8 up get firstIndexes.
        for (int i = 0; i < size; i++) {
            ArrayList<Integer> indexes = new ArrayList<>();
            // For i = 0 the firstIndexes values land at tileIndexes index 1, matching defaultNames
            // index 0.
            for (int index : indexesFor(i)) {
                indexes.add(index);
            }
            tileIndexes.add(indexes);
        }
    }

    /**
     * Treats each subfolder of assetDir as one paint category and adds one PaintItem per
     * subfolder, in listing order. An IOException ends the loop silently, and items already added
     * stay in the list.
     */
    private static void loadPaints(ArrayList<PaintItem> list, String assetDir) {
        try {
            String[] categories = AppController.getInstance().getApplicationContext().getAssets().list(assetDir);
            if (categories.length != 0) {
                for (String category : categories) {
                    PaintItem paintItem = new PaintItem();
                    // Each category folder needs at least two entries, since entries[0] and
                    // entries[1] are read without a length check.
                    String[] entries = AppController.getInstance().getApplicationContext().getAssets().list(assetDir + "/" + category);
                    // The first entry is the category icon, the second the folder with the images.
                    paintItem.setCategoryIcon("assets://" + assetDir + "/" + category + "/" + entries[0]);
                    ArrayList<String> images = new ArrayList<>();
                    listAssets(images, assetDir + "/" + category + "/" + entries[1]);
                    paintItem.setImages(images);
                    list.add(paintItem);
                }
            }
        } catch (IOException ignored) {
        }
    }

    
    static class LoadAssetsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing must come before loading because every loader appends; without it a second
            // reload would duplicate entries and shift the tileIndexes offset.
            defaultNames.clear();
            tileIndexes.clear();
            stickers.clear();
            frames.clear();
            paints.clear();

            blurFrames.clear();
            blurIcons.clear();
            blurMasks.clear();

            bwFrames.clear();
            bwIcons.clear();
            bwMasks.clear();

            photoFrames.clear();
            photoIcons.clear();

            overlays.clear();
            photoBorders.clear();
            bgBorders.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AssetLoader.loadDefaults();
            AssetLoader.listAssets(stickers, "stickers");
            AssetLoader.listAssets(frames, "frames");
            AssetLoader.loadPaints(paints, "paints");

            AssetLoader.listAssets(blurFrames, "shapes/blur_shape/frame");
            AssetLoader.listAssets(blurIcons, "shapes/blur_shape/icon");
            AssetLoader.listAssets(blurMasks, "shapes/blur_shape/mask");
            
            AssetLoader.listAssets(bwFrames, "shapes/bw_shape/frame");
            AssetLoader.listAssets(bwIcons, "shapes/bw_shape/icon");
            AssetLoader.listAssets(bwMasks, "shapes/bw_shape/mask");
            
            AssetLoader.listAssets(photoFrames, "shapes/photo_shape/frame");
            AssetLoader.listAssets(photoIcons, "shapes/photo_shape/icon");

            AssetLoader.listAssets(overlays, "overlays");
            AssetLoader.listAssets(photoBorders, "photo_borders");
            AssetLoader.listAssets(bgBorders, "bg_borders");
            return null;
        }
    }
}
