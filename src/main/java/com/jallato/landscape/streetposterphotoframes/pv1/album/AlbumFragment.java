/*
 * Shows the images saved under one of the app's storage folders as a two-column grid, with the
 * folder picked by the type string the fragment is built with. onStart takes the host from
 * ViewAlbumActivity.current and runs LoadImagesTask. That task maps type to a folder, queries
 * MediaStore in the background for paths containing it, and then either attaches a fresh
 * AlbumAdapter or shows the empty-state layout. Each grid item offers delete, set-as-wallpaper and
 * share through a toolbar menu, and a tap opens ImageViewActivity with the list published in the
 * static currentImages. Tapping the empty-state layout asks for storage permission and then moves
 * on to PicsSelectActivity with the matching edit mode.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.album;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.PermissionHelper;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;
import com.jallato.landscape.streetposterphotoframes.pv1.AppController;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ImageEditingActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ImageViewActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.MainActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.PicsSelectActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.activity.ViewAlbumActivity;
import com.jallato.landscape.streetposterphotoframes.pv1.display.DisplayUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ImageRecord;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;

public class AlbumFragment extends Fragment {
    private AlbumAdapter adapter;
    /**
     * Static so ImageViewActivity can read the list handed over just before it starts; the tap
     * handler assigns the same list object as images to it.
     */
    public static ArrayList<ImageRecord> currentImages;
    private RelativeLayout noImageLayout;
    /**
     * Replaced with a new list on each loadImages call and shared by the adapter, the delete task
     * and the tap handler; getItemCount reads its size directly.
     */
    private ArrayList<ImageRecord> images;
    private RecyclerView recyclerView;
    /**
     * Screen size measured in onStart and later passed to suggestDesiredDimensions when a
     * wallpaper is set.
     */
    private int screenHeight;
    private int screenWidth;
    private String type;
    private boolean finishEditor;
    /**
     * Set in onStart from the static ViewAlbumActivity.current rather than from getActivity();
     * dialogs, Glide loads and intents below go through this field.
     */
    private ViewAlbumActivity activity;
    private RelativeLayout snackBarLayout;


    /**
     * The system recreates the fragment through this constructor; onCreate reads type and
     * finishEditor back from the arguments.
     */
    public AlbumFragment() {
    }

    /**
     * type and finishEditor are kept in fields and in the arguments Bundle.
     */
    @SuppressLint("ValidFragment")
    public AlbumFragment(String type, boolean finishEditor){
        this.type = type;
        this.finishEditor = finishEditor;
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putBoolean("finishEditor", finishEditor);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no Bundle was set, so the fragment
        // must come from the two-argument constructor or be given arguments another way.
        type = requireArguments().getString("type");
        finishEditor = requireArguments().getBoolean("finishEditor");
    }
    /**
     * Runs its action only once the permission helper grants read access, showing the rationale in
     * snackBarLayout. The action sets the global edit mode from type, optionally closes the
     * running editor, reloads the app-wide image list and replaces this album screen with
     * PicsSelectActivity.
     */
    private void openPicker() {
        // Check corresponding permission
        PermissionHelper
                .requestPermissionsWithRationale(activity, snackBarLayout,
                        getString(R.string.permission_read_external_storage_rationale),

                        () -> {


                            try{
                                // matches checks the whole of type against the resource string
                                // read as a regular expression; when none of the four strings
                                // fits, editMode keeps the value it already had.
                                if (type.matches(activity.getString(R.string.photo_editor))){
                                    MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
                                }
                                else  if (type.matches(activity.getString(R.string.blur_3d))){
                                    MainActivity.editMode = MainActivity.EditMode.BLUR_3D;
                                }
                                else  if (type.matches(activity.getString(R.string.txt_shape))){
                                    MainActivity.editMode = MainActivity.EditMode.BLUR_SHAPE;
                                }
                                else  if (type.matches(activity.getString(R.string.pencil_sketch))){
                                    MainActivity.editMode = MainActivity.EditMode.PENCIL_SKETCH;
                                }
                                // When finishEditor is set, the static editor instance, if one
                                // exists, is finished before the picker opens.
                                if (finishEditor){
                                    if (ImageEditingActivity.instance != null) {
                                        ImageEditingActivity.instance.finish();
                                    }
                                }
                                AppController.getInstance().loadImages();
                                // NEW_TASK with CLEAR_TOP starts the picker and clears any
                                // activities above an existing PicsSelectActivity in its task; the
                                // album activity is then finished.
                                startActivity(new Intent(activity, PicsSelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                activity.finish();
                            }
                            catch (Exception e){}

                        });
    }
    /**
     * Rebuilds images from MediaStore rows whose _data path contains the folder's path text,
     * newest datetaken first.
     */
    private void loadImages(File mFolder) {
        try {
            this.images = new ArrayList<>();
            // _data is the file path, _size the size in bytes, title the display title and
            // datetaken the capture time in milliseconds.
            String[] projection = {"_data", "_size", "title", "datetaken"};

            String mWhere = "_data like ?";
            // The folder's toString path is wrapped in %, e.g. /storage/emulated/0/Pictures/App
            // gives %/storage/emulated/0/Pictures/App%, so a path that merely contains this text,
            // such as one under /storage/emulated/0/Pictures/AppOld, also matches.
            String[] mWhereArgs = {"%" + mFolder + "%"};
            Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, mWhere, mWhereArgs, "datetaken" + " DESC");
            // A null cursor or an empty result leaves images as the new empty list, which
            // onPostExecute shows as the empty state.
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex("_size");
                int pathIndex = cursor.getColumnIndex("_data");
                int titleIndex = cursor.getColumnIndex("title");
                int dateIndex = cursor.getColumnIndex("datetaken");
                do {
                    // ImageRecord fields carry other data here: count holds the byte size, folder
                    // the title and id the datetaken time, and bindItem formats them back with
                    // that meaning.
                    ImageRecord aImage = new ImageRecord();
                    aImage.setCount(cursor.getInt(sizeIndex));
                    aImage.setPath(cursor.getString(pathIndex));
                    aImage.setFolder(cursor.getString(titleIndex));
                    aImage.setId(cursor.getLong(dateIndex));
                    File mFile = new File(aImage.getPath());
                    // Rows whose file no longer exists on disk are dropped, so the grid lists only
                    // files present at load time.
                    if (mFile.exists()) {
                        this.images.add(aImage);

                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
        }
    }
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
    /**
     * Decodes the whole file into one bitmap on the calling thread, which is the UI thread when
     * called from the dialog, then sets it as wallpaper. Only IOException is caught and reported
     * with a toast.
     */
    private void setWallpaper(ImageRecord image) {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            wallpaperManager.setBitmap(BitmapFactory.decodeFile(image.getPath()));
            wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
            Toast.makeText(activity, activity.getResources().getString(R.string.set_wall_msg), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(activity, "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ImageViewActivity is started with request code 103 in bindItem; here a result code of
        // 103 is what switches the screen to the empty-state layout.
        if (resultCode == 103) {
            noImageLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container; its views are looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_view_album,container,false);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
        activity = ViewAlbumActivity.current;
        screenWidth = DisplayUtils.getScreenWidth(activity);
        screenHeight = DisplayUtils.getScreenHeight(activity);

        // Images are reloaded on every onStart, so coming back to the screen rebuilds the list and
        // the adapter from MediaStore.
        new LoadImagesTask().execute();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.image_recyclerview);
        snackBarLayout = (RelativeLayout) view.findViewById(R.id.relSnackBar);
        noImageLayout = (RelativeLayout) view.findViewById(R.id.relNoImage);
        // The empty-state layout doubles as the button that leads to the image picker.
        noImageLayout.setOnClickListener(v -> {
            openPicker();
        });
        // Hidden until LoadImagesTask chooses between it and the grid.
        noImageLayout.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false));

    }
    /**
     * Binds each ImageRecord in images to an album item: a center-cropped Glide thumbnail, title,
     * date and size text, a tap target that opens the viewer, and a per-item toolbar menu. It
     * keeps no list of its own and reads the fragment's images on each call.
     */
    public class AlbumAdapter extends RecyclerView.Adapter {

        /**
         * Holds the item layout's views so bindItem does no lookups.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private final ImageView thumbnail;
            private final TextView titleView;
            private final TextView dateView;
            private final TextView sizeView;
            private final Toolbar toolbar;
            private final View clickView;
            private final FrameLayout frame;

            ItemViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.squareImageView);
                frame = (FrameLayout) view.findViewById(R.id.frameLayout);
                clickView = view.findViewById(R.id.viewClick);
                titleView = (TextView) view.findViewById(R.id.list_item_image_title);
                sizeView = (TextView) view.findViewById(R.id.list_item_image_size);
                dateView = (TextView) view.findViewById(R.id.list_item_image_date);
                toolbar = (Toolbar) view.findViewById(R.id.list_item_video_toolbar);
            }
        }

        /**
         * One listener is made per bind and keeps the record that the menu actions act on.
         */
        private class ItemMenuListener implements Toolbar.OnMenuItemClickListener {
            private final ImageRecord image;

            ItemMenuListener(ImageRecord image) {
                this.image = image;
            }

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every branch falls through to return false, as does an unknown item id.
                switch (menuItem.getItemId()) {


                    case R.id.action_delete:
                        // Deletion starts only when the confirm dialog calls onFinish; onStart
                        // does nothing.
                        ConfirmDialogs.showSimpleConfirmDialog(AlbumFragment.this.activity, AlbumFragment.this.activity.getString(R.string.delete_file), new ProgressListener() {
                            @Override
                            public void onFinish() {
                                new DeleteImageTask(ItemMenuListener.this.image).execute();
                            }

                            @Override
                            public void onStart() {

                            }
                        });
                        break;
                    case R.id.action_set_wallpaper:

                        // The wallpaper is set only on Yes; No just dismisses the dialog.
                        final AlertDialog.Builder playAlert = new AlertDialog.Builder(activity);

                        playAlert.setMessage("Do You Want to Set Image As Wallpaper?");
                        playAlert.setPositiveButton("Yes", (dialog, id) -> {
                            setWallpaper(image);
                        });
                        playAlert.setNegativeButton("No", (dialog, id) -> dialog.dismiss());

                        AlertDialog alert = playAlert.create();
                        alert.show();

                        break;
                    case R.id.action_share:
                         // Sends one image stream with the app name as subject and a text body
                         // promoting the app, whose store link is built from the package name.
                         Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent .setType("image/*");
                        String shareBody = activity.getString(R.string.app_name);
                        sharingIntent .putExtra(Intent.EXTRA_SUBJECT, shareBody);
                        sharingIntent .putExtra(Intent.EXTRA_TEXT,"Hey!\nTry this small but powerful photo editing application and create some mesmerising photo with '"+shareBody +"' at\n" +
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName() +
                                "\nThis photo has been shared with you...\n");

                        Uri photoURI ;
                        // From API 24 the file is shared as a FileProvider content URI with a
                        // read grant. The authority string must match the provider declared by the
                        // app. On older versions a plain file URI is used.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            photoURI = FileProvider.getUriForFile(AlbumFragment.this.activity, "com.jallato.landscape.streetposterphotoframes.pv1.fileprovider", new File(image.getPath()));
                            sharingIntent .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else{
                            photoURI = Uri.fromFile( new File(image.getPath()));
                        }

                        sharingIntent .putExtra(Intent.EXTRA_STREAM,photoURI);
                        // createChooser lets the user pick the receiving app under the title Share
                        // Via.
                        activity.startActivity(Intent.createChooser(sharingIntent , "Share Via"));
                        break;

                }

                return false;
            }
        }

        @Override
        public int getItemCount() {
            // The count follows images directly, so images must be filled before the adapter is
            // attached, and any change to it must be followed by a notify call.
            return AlbumFragment.this.images.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, which is why the cast to ItemViewHolder
            // holds.
            bindItem((ItemViewHolder) holder, position);
        }

        void bindItem(ItemViewHolder holder, int pos) {
            String path = "";

            try {
                // The path and texts are read at holder.getAdapterPosition(), while the click
                // intent and the menu listener use pos as passed at bind time.
                path = AlbumFragment.this.images.get(holder.getAdapterPosition()).getPath();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each bind resets the frame background to transparent.
            holder.frame.setBackgroundColor(ContextCompat.getColor(AlbumFragment.this.activity, android.R.color.transparent));
            // Glide loads the file path as a bitmap and center-crops it into the thumbnail view.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(AlbumFragment.this.activity).asBitmap();
            requestBuilder.load(path);
            requestBuilder.apply(new RequestOptions().centerCrop());
            requestBuilder.into(holder.thumbnail);
            holder.clickView.setOnClickListener(v -> {
                // The whole list is published through the static field before the viewer starts.
                // The viewer gets the bound position as mPosition and orientation 1, and request
                // code 103 routes its result to onActivityResult.
                AlbumFragment.currentImages=AlbumFragment.this.images;
                AlbumFragment.this.startActivityForResult(new Intent(AlbumFragment.this.activity, ImageViewActivity.class)
                        .putExtra("orientation", 1).putExtra("mPosition", pos), 103);
            });
            try {
                holder.titleView.setText(images.get(holder.getAdapterPosition()).getFolder());

                // id holds the datetaken milliseconds; DateFormat.format accepts the long as a
                // time since the epoch and prints it in the default date style of the device
                // locale.
                holder.dateView.setText(DateFormat.getDateInstance().format(images.get(holder.getAdapterPosition()).getId()));

                // count holds the byte size from _size, which formatFileSize turns into readable
                // text.
                holder.sizeView.setText(FileUtils.formatFileSize(images.get(holder.getAdapterPosition()).getCount()));

            } catch (Exception e) {
            }
            // A new listener on every bind makes the menu act on the record at pos for this
            // binding.
            setupToolbar(holder.toolbar, new ItemMenuListener(images.get(pos)));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(AlbumFragment.this.activity).inflate(R.layout.fragment_item_album, viewGroup, false));
        }


        private void setupToolbar(Toolbar toolbar, ItemMenuListener itemMenuListener) {
            // Clearing first keeps a recycled toolbar from gaining a second copy of the view_album
            // items.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.view_album);
            toolbar.setOnMenuItemClickListener(itemMenuListener);
        }


    }
    @SuppressLint("StaticFieldLeak")
    private class DeleteImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private final  ImageRecord image;

        DeleteImageTask(ImageRecord image) {
            this.image = image;
        }

        protected Void doInBackground(Void... params) {
            File imageFile = new File(image.getPath());
            mProgressDialog.dismiss();
            // The MediaStore row is deleted before the file, and neither return value is checked.
            AppController.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{imageFile.getAbsolutePath()});
            imageFile.delete();

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            AlbumFragment.this.refreshAdapter();
            images.remove(image);
            // Clears the activity's static backBlocked flag once deletion has finished.
            ViewAlbumActivity.backBlocked=false;

            // Once the list is empty the view switches to the empty-state layout, which leads to
            // the picker.
            if (images.size() == 0) {
                noImageLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        protected void onPreExecute() {
            // The dialog is built against the stored activity before the background step runs.
            this.mProgressDialog = new ProgressDialog(AlbumFragment.this.activity);
            mProgressDialog.isIndeterminate();
            mProgressDialog.setMessage("Pl's Wait");
            mProgressDialog.show();
        }
    }
    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        /**
         * Stays null when type matches none of the four strings, in which case loadImages is given
         * null.
         */
        private File file;

        protected Void doInBackground(Void... params) {
            AlbumFragment.this.loadImages(file);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // A new adapter is made on each load rather than notifying the old one, because
                // onPreExecute detached it.
                if (AlbumFragment.this.images.size() != 0) {
                    noImageLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    AlbumFragment.this.adapter = new AlbumAdapter();
                    AlbumFragment.this.recyclerView.setAdapter(AlbumFragment.this.adapter);
                } else {
                    noImageLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                this.mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loadImages replaces and fills images on the worker thread, so the grid lets go of
            // the adapter that reads it until onPostExecute sets a new one.
            recyclerView.setAdapter(null);
            this.mProgressDialog = new ProgressDialog(AlbumFragment.this.activity);
            // Not cancelable, so the user cannot dismiss the dialog while the query runs.
            this.mProgressDialog.setCancelable(false);
            this.mProgressDialog.setMessage("Loading Pl's Wait ...");
            this.mProgressDialog.show();
            // Each of the four type strings maps to its own app-prefixed storage folder under
            // FileUtils.getStorageDir.
            if (type.matches(AlbumFragment.this.activity.getString(R.string.photo_editor))){
                file = FileUtils.getStorageDir(AlbumFragment.this.activity, FileUtils.withAppPrefix(AlbumFragment.this.activity.getString(R.string.photo_editor)));
            }
            else if (type.matches(AlbumFragment.this.activity.getString(R.string.blur_3d))){
                file = FileUtils.getStorageDir(AlbumFragment.this.activity, FileUtils.withAppPrefix(AlbumFragment.this.activity.getString(R.string.blur_3d)));
            }
            else if (type.matches(AlbumFragment.this.activity.getString(R.string.txt_shape))){
                file = FileUtils.getStorageDir(AlbumFragment.this.activity, FileUtils.withAppPrefix(AlbumFragment.this.activity.getString(R.string.txt_shape)));
            }
            else if (type.matches(AlbumFragment.this.activity.getString(R.string.pencil_sketch))){
                file = FileUtils.getStorageDir(AlbumFragment.this.activity, FileUtils.withAppPrefix(AlbumFragment.this.activity.getString(R.string.pencil_sketch)));
            }
        }
    }
}
