/*
 * Application subclass holding process-wide state: a static instance handle, an app name string,
 * and an in-memory index of device images grouped by MediaStore bucket id. onCreate stores the
 * instance, constructs an AdManager, reloads AssetLoader and configures Universal Image Loader,
 * then asynchronously asks a version endpoint whether an update is required. Screens call
 * loadImages or reset to build the bucket map from MediaStore, then read it through
 * getBucketImages or getImagesForBucket, with the selected bucket id kept in a shared field.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.ApiInterface;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.RetrofitClient;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AssetLoader;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ImageModel;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.VersionResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.google.gson.Gson;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppController extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static AppController instance;
    public static String appName = "";
    private final ArrayList<ImageModel> images = new ArrayList<>();
    /**
     * Maps bucket id to that folder's images; null until loadImages runs and again briefly inside
     * reset.
     */
    private HashMap<String, ArrayList<ImageModel>> bucketImages;
    private String bucketId = "";

    private void checkVersion() {
        // With no network the update check is skipped entirely, so the update flag keeps its
        // default.
        if (NetworkUtils.isNetworkAvailable()) {
            fetchVersion();
        }
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    private ArrayList<ImageModel> getImages() {
        return images;
    }

    private void fetchVersion() {

        ApiInterface apiInterface = RetrofitClient.getClient().create(ApiInterface.class);

        // The package name is placed in the request path, so each app id gets its own version
        // list.
        Call<ResponseBody> call = apiInterface.getVersionDataFromServer("http://versions.example/api/public/" + getPackageName() + "/Version");

        // enqueue runs the request off the calling thread; onCreate returns without waiting for
        // the result.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.body() != null) {
                        // The body is read as a string and parsed with Gson here rather than
                        // through a Retrofit converter.
                        final String result = response.body().string();

                        Gson gson = new Gson();
                        VersionResponse versionResponse = gson.fromJson(result, VersionResponse.class);

                        // get the latest version code
                        ArrayList<VersionResponse.VersionItem> versions = versionResponse.getVersions();

                        AdManager.latestVersionCode = versions.get(0).getVersionCode();
                        // a version code above 9 means an update is required
                        if (versions.size() != 0 && versions.get(0).getVersionCode() > 9) {
                            // The flag is only ever set to true here, never reset; for example, a
                            // first version code of 12 sets it, while 9 leaves it at whatever it
                            // already was.
                            VersionResponse.updateRequired = true;
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Network failures are ignored, as are parse errors above, so both static fields keep
            // their previous values.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files at attach time, before onCreate and before other app
        // classes are used.
        MultiDex.install(this);
    }

    public void reset() {
        try {
            bucketImages = null;
            getImages().clear();
            // Only requests a collection after the old lists are dropped; the runtime may ignore
            // it.
            System.gc();
            // Rebuilds bucketImages from MediaStore; any exception is swallowed, leaving the map
            // possibly null or partial.
            loadImages();
        } catch (Exception ignored) {
        }
    }

    public HashMap<String, ArrayList<ImageModel>> getBucketImages() {
        return bucketImages;
    }

    public void loadImages() {
        try {

            // Set up ArrayList and HashMap
            ArrayList<String> allKeys = new ArrayList<>();
            bucketImages = new HashMap<>();

            // Which image properties are we querying
            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.DATE_TAKEN
            };

            // Create the cursor over external images
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    "bucket_display_name DESC"); // Get all data in Descending order

            // Assumes query returned a cursor; a null cursor throws and the catch leaves
            // bucketImages as an empty map.
            if (cursor.moveToFirst()) { // Only do this if there are some images
                // Column indexes are looked up once outside the loop and reused for every row.
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                // Taken from the first row even if that row is a GIF, so the initial bucket may
                // contain no listed images.
                setBucketId(cursor.getString(bucketIdColumn)); // initialize with first bucket id

                do {

                    // Get relevant columns for use later.
                    ImageModel imageModel = new ImageModel();
                    imageModel.setImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

                    // Filtering is by path suffix only, case-sensitive, so ".GIF" files are kept.
                    if (!imageModel.getImagePath().endsWith(".gif")) { // Excluding GIFs

                        String bucket = cursor.getString(bucketColumn);
                        // This local shadows the field of the same name; the field is not changed
                        // inside the loop.
                        String bucketId = cursor.getString(bucketIdColumn);

                        if (!allKeys.contains(bucketId)) {
                            allKeys.add(bucketId);
                        }

                        // Example: rows a.jpg in bucket 5, b.gif in bucket 5, c.png in bucket 7
                        // produce {5: [a.jpg], 7: [c.png]}, each list keeping cursor order.
                        ArrayList<ImageModel> imageArrayList = bucketImages.get(bucketId);

                        if (imageArrayList == null) {
                            imageArrayList = new ArrayList<>();
                        }

                        imageModel.setFolderName(bucket);

                        imageArrayList.add(imageModel);

                        bucketImages.put(bucketId, imageArrayList);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ignored) {
        }
    }

    /**
     * Requires loadImages to have run since bucketImages starts null; an unknown id returns a
     * fresh empty list that is not stored in the map.
     */
    public ArrayList<ImageModel> getImagesForBucket(String bucketId) {
        // get the image models of the selected bucket id
        ArrayList<ImageModel> selectedFolderImages = getBucketImages().get(bucketId);

        // return if not null
        if (selectedFolderImages != null)
            return selectedFolderImages;
        else { // otherwise, return new blank list
            return new ArrayList<>();
        }
    }

    public void addImage(ImageModel image) {
        images.add(image);
        // Increments a counter on the passed model as well as appending it to the app-wide list.
        image.imageCount++;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so objects created below can reach the application through
        // getInstance.
        instance = this;

        new AdManager(AppController.this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // For example, name "Frames" and dev code "A1" give "Frames_A1".
        appName = getResources().getString(R.string.app_name) + "_" + getString(R.string.dev_code);

        AssetLoader.reload();

        initImageLoader(getApplicationContext());
        // check for app update
        checkVersion();
    }

    private static void initImageLoader(Context context) {

        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Sets loading thread priority to 3, below the normal priority of 5.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024);
        config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        // LIFO starts the most recently requested image first, which favours items just scrolled
        // into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
