/*
 * Loads one picked image, optionally lets the user crop it, and after a crop plays a brush
 * animation that uncovers the effect 6 result beneath a white sheet. It then offers a gallery of
 * effects and saves the chosen result as a JPEG before opening SavePencilSketchActivity. Slow work
 * runs in background tasks: LoadImageTask decodes three separate scaled copies into static
 * bitmaps, AnimationSetupTask computes effect 6 and adds SketchAnimationView, and EffectTask
 * filters originalBitmap for a tapped gallery entry. currentBitmap is the shown image, shared by
 * the tasks, the animation view and the save path. Effect taps are ignored until the animation
 * sets animationFinished, and each effect result is cached by its index.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ConfirmDialogs;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FadeFilter;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FileUtils;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.FilmEffect;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ProgressListener;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ShadowFilter;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.SketchEffect;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.VintageFilterA;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.VintageFilterB;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.theartofdev.edmodo.cropper.CropImageView;

import widget.recycler.list.decoration.SpacingItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("StaticFieldLeak")
public class PencilSketchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static handoff to the save screen: saveAndOpenResult points it at currentBitmap just before
     * starting SavePencilSketchActivity.
     */
    public static Bitmap exportBitmap;
    /**
     * Absolute path of the latest save target. It is set before the file is written, so it holds
     * the path even when the write then fails.
     */
    public static String savedFilePath;
    /**
     * Working sheet for the reveal animation. It starts as a copy of the image and is the input
     * for effect 6. SketchAnimationView then erases it to white and repaints it every frame with
     * the pixels uncovered so far.
     */
    private static Bitmap sketchBitmap;
    /**
     * Unchanged copy of the loaded or cropped image. EffectTask always filters this bitmap, so
     * effects replace each other rather than stacking.
     */
    private static Bitmap originalBitmap;
    /**
     * The image on screen and the one that gets saved. Because it is static, the background tasks,
     * the animation view and the save path all read and write the same reference.
     */
    private static Bitmap currentBitmap;
    private LinearLayout effectGallery;
    private RelativeLayout galleryLayout;
    /**
     * Decode target in pixels. computeTargetSize writes it and decodeScaledBitmap reads it, so the
     * size must be computed before any decode.
     */
    private int targetHeight;
    private int targetWidth;
    private LinearLayout applyLayout;
    private CropImageView cropImageView;
    private LinearLayout doneLayout;
    private ImageView imageMaker;
    private LinearLayout seekBarLayout;
    private TextView editorTitle;
    private RelativeLayout viewContainer;
    private PencilSketchActivity activityContext;
    private LinearLayout cropLayout;
    private RecyclerView cropRecyclerView;
    private AdsResponse.AdsDetailItem currentPromo;
    private RelativeLayout bannerLayout;
    private ImageView bannerIcon;
    private Button installButton;
    private TextView bannerName;
    private TextView bannerDescription;
    private TextView bannerRating;
    private TextView bannerInstalls;
    /**
     * Display width in pixels. It becomes the length of the image's longer side when decoding.
     */
    private int screenWidth;
    /**
     * Each animation is a single shared instance, and animateViewSwitch replaces its listener on
     * every call.
     */
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    /**
     * Runs parallel to effectIcons: entry i is labelled with name i, shown with icon i and applies
     * applyEffect index i. The gallery loop indexes both arrays by i, so they must stay the same
     * length. The last entry, index 8, has no case in applyEffect and shows the unfiltered image.
     */
    private final String[] effectNames = new String[]{"paint 1", "paint 2", "paint 3", "paint 4", "paint 5", "paint 6", "paint 7", "paint 8", "original"};
    private final Integer[] effectIcons = new Integer[]{R.drawable.pic_eff_0, R.drawable.pic_eff_1, R.drawable.pic_eff_2, R.drawable.pic_eff_3, R.drawable.pic_eff_4, R.drawable.pic_eff_5, R.drawable.pic_eff_6, R.drawable.pic_eff_7, R.drawable.pic_eff_9};
    /**
     * Sweep direction flags for the second animation phase. They live on the activity, so they
     * keep their values across animation views.
     */
    private boolean movingLeft = false;
    /**
     * The cachedEffect fields each hold one effect result once it has been computed. The cache key
     * is only the effect index, so a later call with a different input bitmap still gets the
     * earlier result.
     */
    private Bitmap cachedEffect2 = null;
    private Bitmap cachedEffect4 = null;
    /**
     * Stays true until the sweep phase first runs, at which point it moves the brush to the top
     * edge once.
     */
    private boolean firstFrame = true;
    private boolean movingRight = true;
    private Bitmap cachedEffect3 = null;
    private Bitmap cachedEffect1 = null;
    private Bitmap cachedEffect5 = null;
    private Bitmap cachedEffect6 = null;
    /**
     * Gate for effect taps. It is set when the sweep passes the bottom of the sheet, and gallery
     * clicks do nothing until then.
     */
    private boolean animationFinished = false;
    /**
     * Filled from FileUtils.lastImageUri rather than from the launching intent.
     */
    private Uri imageUri = null;
    private String imagePath = null;
    /**
     * Tool names from the "tool_title" extra. A "CROP" entry opens the crop panel once loading
     * finishes.
     */
    private String[] toolTags = null;
    private Bitmap cachedEffect0;

    /**
     * currentBitmap is static and outlives earlier instances, so each new activity starts with it
     * cleared.
     */
    public PencilSketchActivity() {
        currentBitmap = null;
    }

    // Stack blur with radius 7 (a 15-entry stack) over the red, green and blue channels.
    private Bitmap stackBlur(Bitmap bitmap) {
        // Works on a mutable copy, so the input bitmap is left unchanged. The alpha of every pixel
        // is carried over.
        Bitmap blurred = bitmap.copy(bitmap.getConfig(), true);
        int width = blurred.getWidth();
        int height = blurred.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        int[] offsets = new int[Math.max(width, height)];
        // Lookup table for dividing a weighted sum by 64, the total of the weights 8 - |k| for k
        // from -7 to 7 (8 + 2 × 28). Its 16384 entries cover the largest possible sum, 255 × 64 =
        // 16320.
        int[] divide = new int[16384];
        for (int i = 0; i < 16384; i++) {
            divide[i] = i / 64;
        }
        // Ring of 15 RGB entries holding the pixels currently inside the window. Both passes reuse
        // it.
        int[][] stack = new int[15][3];
        int index = 0;
        int rowStart = 0;
        for (int y = 0; y < height; y++) {
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            int outR = 0;
            int outG = 0;
            int outB = 0;
            int inR = 0;
            int inG = 0;
            int inB = 0;
            // Fills the window for the first pixel of the row. Positions left of 0 or right of
            // maxX are clamped, so the edge pixel is repeated. Entries with k up to 0 feed the
            // outgoing sums, and entries with k above 0 feed the incoming sums.
            for (int k = -7; k <= 7; k++) {
                int pixel = pixels[Math.min(maxX, Math.max(k, 0)) + index];
                int[] entry = stack[k + 7];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = 8 - Math.abs(k);
                sumR += entry[0] * weight;
                sumG += entry[1] * weight;
                sumB += entry[2] * weight;
                if (k > 0) {
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                } else {
                    outR += entry[0];
                    outG += entry[1];
                    outB += entry[2];
                }
            }
            // Index of the window's centre entry within the ring.
            int stackPointer = 7;
            for (int x = 0; x < width; x++) {
                // Horizontal results go into the separate channel arrays, so pixels keeps its
                // original values until the vertical pass reads the alpha.
                reds[index] = divide[sumR];
                greens[index] = divide[sumG];
                blues[index] = divide[sumB];
                // Slides the window one pixel: subtract the outgoing sum from the total, remove
                // the oldest entry (centre minus 7) from the outgoing sum, then overwrite that
                // slot with the pixel 8 to the right.
                int nextSumR = sumR - outR;
                int nextSumG = sumG - outG;
                int nextSumB = sumB - outB;
                int[] entry = stack[(stackPointer - 7 + 15) % 15];
                int nextOutR = outR - entry[0];
                int nextOutG = outG - entry[1];
                int nextOutB = outB - entry[2];
                // Column offsets are the same for every row, so they are computed on the first row
                // only and clamped to maxX.
                if (y == 0) {
                    offsets[x] = Math.min(x + 7 + 1, maxX);
                }
                int pixel = pixels[offsets[x] + rowStart];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int nextInR = inR + entry[0];
                int nextInG = inG + entry[1];
                int nextInB = inB + entry[2];
                sumR = nextSumR + nextInR;
                sumG = nextSumG + nextInG;
                sumB = nextSumB + nextInB;
                // Advances the centre. The new centre entry moves from the incoming sum to the
                // outgoing sum, which keeps both halves correct for the next pixel.
                stackPointer++;
                stackPointer %= 15;
                int[] current = stack[stackPointer % 15];
                outR = nextOutR + current[0];
                outG = nextOutG + current[1];
                outB = nextOutB + current[2];
                inR = nextInR - current[0];
                inG = nextInG - current[1];
                inB = nextInB - current[2];
                index++;
            }
            rowStart += width;
        }
        // Vertical pass over the horizontal results, one column at a time, with the same weights
        // and table.
        for (int x = 0; x < width; x++) {
            // Starts seven rows above the top. Math.max clamps those reads to row 0, and the
            // increment stops once k reaches maxY, so short images repeat their last row. For
            // height 3, row 0 is read eight times, row 1 once and row 2 six times.
            int yOffset = width * -7;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            int outR = 0;
            int outG = 0;
            int outB = 0;
            int inR = 0;
            int inG = 0;
            int inB = 0;
            for (int k = -7; k <= 7; k++) {
                int source = Math.max(0, yOffset) + x;
                int[] entry = stack[k + 7];
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int weight = 8 - Math.abs(k);
                sumR += reds[source] * weight;
                sumG += greens[source] * weight;
                sumB += blues[source] * weight;
                if (k > 0) {
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                } else {
                    outR += entry[0];
                    outG += entry[1];
                    outB += entry[2];
                }
                if (k < maxY) {
                    yOffset += width;
                }
            }
            int target = x;
            int stackPointer = 7;
            for (int y = 0; y < height; y++) {
                // Keeps the original alpha bits and replaces the RGB bits with the blurred
                // averages.
                pixels[target] = pixels[target] & ~0xffffff | divide[sumR] << 16 | divide[sumG] << 8 | divide[sumB];
                int nextSumR = sumR - outR;
                int nextSumG = sumG - outG;
                int nextSumB = sumB - outB;
                int[] entry = stack[(stackPointer - 7 + 15) % 15];
                int nextOutR = outR - entry[0];
                int nextOutG = outG - entry[1];
                int nextOutB = outB - entry[2];
                if (x == 0) {
                    // Row offsets are premultiplied by width and clamped to the last row. They are
                    // computed for the first column and reused for the rest.
                    offsets[y] = Math.min(y + 8, maxY) * width;
                }
                int source = offsets[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int nextInR = inR + entry[0];
                int nextInG = inG + entry[1];
                int nextInB = inB + entry[2];
                sumR = nextSumR + nextInR;
                sumG = nextSumG + nextInG;
                sumB = nextSumB + nextInB;
                stackPointer++;
                stackPointer %= 15;
                int[] current = stack[stackPointer];
                outR = nextOutR + current[0];
                outG = nextOutG + current[1];
                outB = nextOutB + current[2];
                inR = nextInR - current[0];
                inG = nextInG - current[1];
                inB = nextInB - current[2];
                target += width;
            }
        }
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Reads only the file's bounds and fits its longer side to screenWidth, keeping the aspect
     * ratio. For a 4000×3000 file and a width of 1080, the ratio is 1.333, which gives 1080×810. A
     * 3000×4000 file gives 810×1080. A square file takes the else branch and gives 1080×1080.
     */
    private void computeTargetSize(String path, float screenWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float aspectRatio = (float) options.outWidth / options.outHeight;
        if (aspectRatio > 1.0F) {
            targetHeight = (int) (screenWidth / aspectRatio);
            targetWidth = (int) screenWidth;
        } else {
            targetWidth = (int) (aspectRatio * screenWidth);
            targetHeight = (int) screenWidth;
        }
    }

    /**
     * Converts the EXIF orientation tag to clockwise degrees. It returns 0 for normal orientation,
     * for any other value including mirrored ones, and when the file cannot be read.
     */
    private float readExifRotation(String imagePath) {
        try {
            int orientation = (new ExifInterface(imagePath)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90.0F;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180.0F;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270.0F;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0.0F;
    }

    /**
     * Called from LoadImageTask.onPreExecute on the main thread, before doInBackground reads
     * imageUri and before openCropIfRequested loops over toolTags.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        imageUri = FileUtils.lastImageUri;
        toolTags = intent.getStringArrayExtra("tool_title");
    }

    /**
     * Looks up the file path behind a content URI through the "_data" column. When the query
     * returns no cursor, no row or no such column, the URI's own path is used instead.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = new String[]{"_data"};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int idx = cursor.getColumnIndex("_data");
            String path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
            cursor.close();
            return path;
        }
    }

    /**
     * Decodes the file at roughly targetWidth × targetHeight, then rotates it by rotationDegrees.
     * It returns null when the bounds read fails with an IOException.
     */
    private Bitmap decodeScaledBitmap(String imagePath, float rotationDegrees) {
        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int reqWidth = targetWidth;
            int reqHeight = targetHeight;
            int sampleSize = 1;

            // Only the width drives the power-of-two sample size, and the height is halved
            // alongside it so the scale factors below use the sampled size. For a 4000-pixel width
            // and a reqWidth of 1080, one halving gives 2000 with sampleSize 2, and 1000 stops the
            // loop.
            while (srcWidth / 2 > reqWidth) {
                srcWidth /= 2;
                srcHeight /= 2;
                sampleSize *= 2;
            }

            // The matrix finishes the scaling that sampling started. In the 2000-pixel example,
            // scaleX is 1080 / 2000 = 0.54.
            float scaleX = (float) reqWidth / (float) srcWidth;
            float scaleY = (float) reqHeight / (float) srcHeight;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = sampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Keeps retrying the decode until the file can be opened again
            while (true) {
                try {
                    FileInputStream stream = new FileInputStream(imagePath);
                    Bitmap sampledBitmap = BitmapFactory.decodeStream(stream, null, options);
                    stream.close();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleX, scaleY);
                    // Scaling is applied before rotation, and the target size came from the
                    // unrotated bounds. A 90 or 270 degree rotation therefore returns a bitmap
                    // with width and height swapped relative to the target.
                    matrix.postRotate(rotationDegrees);
                    return Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the result for one gallery index, computing it only on the first request and serving
     * the cached bitmap afterwards. Indexes 0 to 4 delegate to filter classes, 5 builds its result
     * here, 6 uses SketchEffect, and 7 tints effect 6 with sepia.
     */
    private Bitmap applyEffect(Bitmap input, int effectIndex) {
        // If a filter throws, result stays as the input. The caller then gets the unfiltered
        // bitmap back and nothing is cached for that index.
        Bitmap result = input;
        VintageFilterA vintageA;
        FilmEffect film;
        VintageFilterB vintageB;
        FadeFilter fade;
        ShadowFilter shadow;
        SketchEffect sketchEffect;
        switch (effectIndex) {
            case 0:
                // The filter object is constructed even when the cached result is returned.
                vintageA = new VintageFilterA(this);
                if (cachedEffect0 != null) {
                    result = cachedEffect0;
                } else {
                    try {
                        cachedEffect0 = vintageA.applyFilter(result);
                        result = cachedEffect0;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                film = new FilmEffect(this);
                if (this.cachedEffect1 != null) {
                    result = this.cachedEffect1;
                } else {
                    try {
                        this.cachedEffect1 = film.applyFilter(result);
                        result = this.cachedEffect1;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                vintageB = new VintageFilterB(this);
                if (this.cachedEffect2 != null) {
                    result = this.cachedEffect2;
                } else {
                    try {
                        this.cachedEffect2 = vintageB.applyFilter(result);
                        result = this.cachedEffect2;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                fade = new FadeFilter(this);
                if (this.cachedEffect3 != null) {
                    result = this.cachedEffect3;
                } else {
                    try {
                        this.cachedEffect3 = fade.applyFilter(result);
                        result = this.cachedEffect3;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                shadow = new ShadowFilter(this);
                if (cachedEffect4 != null) {
                    result = cachedEffect4;
                } else {
                    try {
                        cachedEffect4 = shadow.applyFilter(result);
                        result = cachedEffect4;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                if (this.cachedEffect5 != null) {
                    result = this.cachedEffect5;
                } else {
                    try {
                        // Steps: greyscale, invert, blur, colour-dodge the blur with the
                        // greyscale, then greyscale the dodged result again. Each intermediate is
                        // recycled once no later step reads it. inv is recycled right after
                        // blurring because only blur and gray feed the dodge.
                        Bitmap gray = this.toGrayscale(result);
                        Bitmap inv = this.invertColors(gray);
                        Bitmap blur = this.stackBlur(inv);
                        if (!inv.isRecycled()) {
                            inv.recycle();
                            System.gc();
                        }
                        Bitmap dodged = this.blendColorDodge(blur, gray);
                        this.cachedEffect5 = dodged;
                        if (!gray.isRecycled()) {
                            gray.recycle();
                            System.gc();
                        }
                        if (!blur.isRecycled()) {
                            blur.recycle();
                            System.gc();
                        }
                        // The final greyscale replaces the dodged bitmap in the cache, so the
                        // cached value is an RGB_565 bitmap.
                        this.cachedEffect5 = this.toGrayscale(this.cachedEffect5);
                        result = this.cachedEffect5;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 6:
                sketchEffect = new SketchEffect();
                if (this.cachedEffect6 != null) {
                    result = this.cachedEffect6;
                } else {
                    try {
                        this.cachedEffect6 = sketchEffect.createSketch(result);
                        result = this.cachedEffect6;
                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
                break;
            case 7:
                // Shares the effect 6 cache: it computes and stores the sketch if it is missing.
                // The sepia tint itself is recomputed on every call and never cached.
                if (this.cachedEffect6 != null) {
                    result = toSepia(this.cachedEffect6);
                } else {
                    try {
                        Bitmap sketch = new SketchEffect().createSketch(result);
                        this.cachedEffect6 = sketch;
                        result = this.toSepia(sketch);
                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
                break;
            // Index 8, "original", and any other unlisted index return the input bitmap itself.
            default:

                break;
        }
        return result;
    }


    /**
     * XOR with 0x00FFFFFF turns each colour channel into 255 minus itself and leaves alpha
     * untouched, so 0xFF102030 becomes 0xFFEFDFCF. The work is done on an ARGB_8888 copy.
     */
    private Bitmap invertColors(Bitmap src) {
        Bitmap inverted = src.copy(Bitmap.Config.ARGB_8888, true);
        int width = inverted.getWidth();
        int height = inverted.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        inverted.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < size; i++) {
            pixels[i] ^= 0x00FFFFFF;
        }

        inverted.setPixels(pixels, 0, width, 0, 0, width, height);
        return inverted;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current time to the second, so two
     * saves within the same second get the same file name. The broadcast asks the media scanner to
     * index the file. Exceptions are printed and the method returns normally.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        File folder = FileUtils.getStorageDir(this, FileUtils.withAppPrefix(getString(R.string.pencil_sketch)));
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)).format(new Date());
        String fileName = timeStamp + ".jpeg";
        File imageFile = new File(folder, fileName);
        savedFilePath = imageFile.getAbsolutePath();

        try {
            OutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the image view with the crop view holding currentBitmap. It then shows applyLayout
     * and hides doneLayout through the animation, and fills the ratio list. The order of the ratio
     * labels must match the position cases in CropRatioAdapter.bindCropRatio.
     */
    private void showCropPanel() {
        imageMaker.setVisibility(View.GONE);
        cropImageView.setImageBitmap(currentBitmap);
        cropImageView.setVisibility(View.VISIBLE);
        animateViewSwitch(applyLayout, doneLayout, 2);

        String[] ratios = new String[]{"custom", "1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "4:6", "4:5", "5:6", "5:7", "9:16", "16:9"};
        PencilSketchActivity.CropRatioAdapter adapter = new PencilSketchActivity.CropRatioAdapter(activityContext, ratios);
        cropRecyclerView.setAdapter(adapter);
        cropLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one inflated entry per effect name to effectGallery, each showing its icon and label.
     */
    private void populateEffectGallery() {
        for (int i = 0; i < effectNames.length; ++i) {
            View child = this.getLayoutInflater().inflate(R.layout.picture_effect_layout, null);
            ImageView image = (ImageView) child.findViewById(R.id.image);
            TextView label = (TextView) child.findViewById(R.id.txt_view);
            // The image's id is set to the effect index. The click listener reads it back as the
            // index passed to applyEffect.
            image.setId(i);
            image.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            // Decodes the full icon resource for each entry.
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), this.effectIcons[i]);
            label.setText(this.effectNames[i]);
            image.setImageBitmap(icon);
            this.effectGallery.addView(child);
            // Every case does the same thing: once animationFinished is true, it starts an
            // EffectTask for this image's index. Taps before then are dropped.
            image.setOnClickListener(v -> {
                switch (image.getId()) {
                    case 0:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                    case 1:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                    case 2:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                    case 3:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                    case 4:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                    case 5:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                    case 6:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                    case 8:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                    default:
                        if (animationFinished) {
                            new PencilSketchActivity.EffectTask().execute(new Integer[]{image.getId()});
                        }
                        break;
                }
            });
        }

    }

    /**
     * Fills the promo banner from the next item in ApiHolder.itemList.
     */
    private void showPromoBanner() {
        currentPromo = ApiHolder.itemList.get(AdManager.promoIndex);
        // Moves through the list round-robin. With 3 items and promoIndex 2, item 2 is shown and
        // the index wraps back to 0.
        ++AdManager.promoIndex;
        if (AdManager.promoIndex == ApiHolder.itemList.size()) {
            AdManager.promoIndex = 0;
        }

        // An empty icon name hides the whole banner layout, not just the icon.
        if (!currentPromo.getAppIcon().isEmpty()) {
            String iconUrl = "http://apps.example/" + currentPromo.getAppIcon();
            Glide.with(getApplicationContext()).load(iconUrl).into(bannerIcon);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        if (!currentPromo.getAppName().isEmpty()) {
            bannerName.setText(currentPromo.getAppName());
        }

        bannerRating.setText(currentPromo.getRating());
        bannerInstalls.setText(currentPromo.getDownload());
        if (!currentPromo.getDescription().isEmpty()) {
            // Shows only the text before the first period. "Fast. Free." shows "Fast".
            String[] words = currentPromo.getDescription().split("\\.");
            if (!words[0].isEmpty()) {
                bannerDescription.setText(words[0]);
            }
        }
    }

    /**
     * Commits an open crop, starts the reveal animation and brings up the effect gallery.
     */
    private void applyCropAndShowEffects() {
        Bitmap bitmap;

        // The crop is taken only when the crop panel is open. It produces three separate ARGB_8888
        // copies, so display, effects and the animation sheet never share pixels.
        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.GONE);
            bitmap = cropImageView.getCroppedImage();
            currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            sketchBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            cropImageView.setVisibility(View.GONE);
            cropImageView.setImageResource(0);
            imageMaker.setVisibility(View.VISIBLE);
            imageMaker.setImageBitmap(currentBitmap);
            // Effect 6 is computed from sketchBitmap and becomes the image that the animation
            // uncovers.
            new PencilSketchActivity.AnimationSetupTask().execute(new Integer[]{6});
        }

        if (effectGallery.getVisibility() == View.VISIBLE) {
            effectGallery.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
        }

        // This call and the one below pass the same two views and share slideUpAnim's single
        // listener slot. The listener from the later call, with step 1, is the one in place when
        // the animation ends.
        animateViewSwitch(doneLayout, applyLayout, 9);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera);
        populateEffectGallery();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        // hideAllPanels also hides effectGallery, which is why the gallery is made visible again
        // right after.
        hideAllPanels();
        effectGallery.setVisibility(View.VISIBLE);
        animateViewSwitch(doneLayout, applyLayout, 1);
    }

    /**
     * Slides hideView and the title up, then uses the listener to swap visibility and slide
     * showView and the title down. The visibility swap waits for the animation to end. step
     * chooses the title text: 1 and 2 both show the back text, and 7 or any unlisted value shows
     * the editor title.
     */
    private void animateViewSwitch(final View showView, final View hideView, final int step) {
        hideView.startAnimation(slideUpAnim);
        editorTitle.startAnimation(slideUpAnim);
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                editorTitle.startAnimation(slideDownAnim);
                hideView.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);
                showView.startAnimation(slideDownAnim);
                switch (step) {
                    case 1:
                        editorTitle.setText(getString(R.string.txt_back));
                        break;
                    case 2:
                        editorTitle.setText(getString(R.string.txt_back));
                        break;
                    case 3:
                        editorTitle.setText(getString(R.string.edt_vintage));
                        break;
                    case 4:
                        editorTitle.setText(getString(R.string.edt_frame));
                        break;
                    case 5:
                        editorTitle.setText(getString(R.string.edt_overlay));
                        break;
                    case 6:
                        editorTitle.setText(getString(R.string.edt_reset));
                        break;
                    case 8:
                        editorTitle.setText(getString(R.string.edt_border));
                        break;
                    case 9:
                        editorTitle.setText(getString(R.string.edt_orientation));
                        break;
                    case 10:
                        editorTitle.setText(getString(R.string.edt_editor));
                        break;
                    default:
                        editorTitle.setText(getString(R.string.edt_editor));
                }

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Hands currentBitmap to the save screen through the static exportBitmap, writes it to
     * storage, then opens SavePencilSketchActivity. Any exception shows a wait message instead.
     */
    private void saveAndOpenResult() {
        try {
            exportBitmap = currentBitmap;
            this.saveBitmapToGallery(exportBitmap);
            startActivity(new Intent(this, SavePencilSketchActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Effect Is Applying Now, Please Be Patient for a while and try after some time.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Colour-dodges background by overlay channel by channel and returns a new opaque ARGB_8888
     * bitmap. The overlay is copied to ARGB_8888 so an RGB_565 input, such as toGrayscale's
     * output, can be read as ints. Both bitmaps must have the same pixel count, because each
     * output pixel reads one pixel from each buffer.
     */
    private Bitmap blendColorDodge(Bitmap background, Bitmap overlay) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap foreground = overlay.copy(Bitmap.Config.ARGB_8888, false);
        IntBuffer bgBuffer = IntBuffer.allocate(result.getWidth() * result.getHeight());
        result.copyPixelsToBuffer(bgBuffer);
        bgBuffer.rewind();
        IntBuffer fgBuffer = IntBuffer.allocate(foreground.getWidth() * foreground.getHeight());
        foreground.copyPixelsToBuffer(fgBuffer);
        fgBuffer.rewind();
        IntBuffer drawBuffer = IntBuffer.allocate(result.getWidth() * result.getHeight());
        drawBuffer.rewind();

        while (drawBuffer.position() < drawBuffer.limit()) {
            int fgPixel = fgBuffer.get();
            int bgPixel = bgBuffer.get();
            int fgR = Color.red(fgPixel);
            int fgG = Color.green(fgPixel);
            int fgB = Color.blue(fgPixel);
            int bgR = Color.red(bgPixel);
            int bgG = Color.green(bgPixel);
            int bgB = Color.blue(bgPixel);
            int resultR = colorDodge(fgR, bgR);
            int resultG = colorDodge(fgG, bgG);
            int resultB = colorDodge(fgB, bgB);
            drawBuffer.put(Color.argb(255, resultR, resultG, resultB));
        }

        drawBuffer.rewind();
        result.copyPixelsFromBuffer(drawBuffer);
        foreground.recycle();
        return result;
    }

    /**
     * Every entry matching "CROP", in any letter case, calls showCropPanel, so a duplicated entry
     * opens the panel again.
     */
    private void openCropIfRequested() {
        String[] tools = toolTags;
        int toolCount = tools.length;

        for (int i = 0; i < toolCount; ++i) {
            String tool = tools[i];
            if ("CROP".equalsIgnoreCase(tool)) {
                showCropPanel();
            }
        }
    }

    /**
     * Applies the common sepia matrix to an ARGB_8888 copy. Red becomes 0.393R + 0.769G + 0.189B,
     * and green and blue follow the next two rows. Alpha passes through, and the filter clamps
     * each channel to 255, so white maps to (255, 255, 238).
     */
    private Bitmap toSepia(Bitmap input) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{0.393F, 0.769F, 0.189F, 0.0F, 0.0F,
                0.349F, 0.686F, 0.168F, 0.0F, 0.0F,
                0.272F, 0.534F, 0.131F, 0.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        Bitmap output = input.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(output, 0.0F, 0.0F, paint);
        return output;
    }

    /**
     * Draws the input through a zero-saturation colour matrix into a new RGB_565 bitmap. The
     * output has no alpha channel and lower colour precision.
     */
    private Bitmap toGrayscale(Bitmap input) {
        int width = input.getWidth();
        int height = input.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0F);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(input, 0.0F, 0.0F, paint);
        return output;
    }

    /**
     * Closes the crop view, crop ratio list and effect gallery if they are open. It brings
     * imageMaker back whenever the crop view was showing.
     */
    private void hideAllPanels() {
        if (cropImageView.getVisibility() == View.VISIBLE) {
            cropImageView.setVisibility(View.GONE);
            imageMaker.setVisibility(View.VISIBLE);
        }

        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.GONE);
        }

        if (effectGallery.getVisibility() == View.VISIBLE) {
            effectGallery.setVisibility(View.GONE);
        }

    }

    /**
     * Returns fg × 256 / (255 - bg), capped at 255, and 255 when bg is 255. For fg 50 and bg 55:
     * 12800 / 200 = 64. For fg 100 and bg 155: 25600 / 100 = 256, which caps to 255.
     */
    private int colorDodge(int fg, int bg) {
        float result = 255.0F;
        float foreground = (float) fg;
        float background = (float) bg;
        if (background != 255.0F) {
            result = Math.min(255.0F, ((long) foreground << 8) / (255.0F - background));
        }

        return (int) result;
    }

    /**
     * With a network connection, saving waits for the interstitial ad to be dismissed or to report
     * an error. Without one, it saves immediately.
     */
    private void saveWithOptionalAd() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                public void onInterstitialDisplayed(Ad ad) {
                }

                public void onInterstitialDismissed(Ad ad) {
                    saveAndOpenResult();
                }

                public void onError(Ad ad, AdError adError) {
                    saveAndOpenResult();
                }

                public void onAdLoaded(Ad ad) {
                }

                public void onAdClicked(Ad ad) {
                }

                public void onLoggingImpression(Ad ad) {
                }
            });
        } else {
            saveAndOpenResult();
        }

    }

    /**
     * Request code 200 triggers a save whatever the result code is. The super call comes
     * afterwards.
     */
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            saveAndOpenResult();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does not call super, so Back leaves the activity only when the confirm dialog's onFinish
     * runs.
     */
    public void onBackPressed() {
        try {
            ConfirmDialogs.showConfirmDialog(activityContext, "Do You Wants to Quite Current Page Editor?", new ProgressListener() {
                public void onStart() {
                }

                public void onFinish() {
                    System.gc();
                    PencilSketchActivity.this.finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares the clicked view's id against the small constants 1 to 8 and then against the
     * layout, title and banner view ids.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == 2 && effectGallery.getVisibility() == View.VISIBLE) {
            effectGallery.setVisibility(View.GONE);
        }

        if (id == 8) {
            hideAllPanels();
            animateViewSwitch(applyLayout, doneLayout, 8);
        }

        if (id == 1) {
            hideAllPanels();
            effectGallery.setVisibility(View.VISIBLE);
            animateViewSwitch(applyLayout, doneLayout, 1);
        }

        if (id == 3) {
            hideAllPanels();
            animateViewSwitch(applyLayout, doneLayout, 3);
        }

        if (id == 4) {
            hideAllPanels();
            animateViewSwitch(applyLayout, doneLayout, 4);
        }

        // Id 5 stops here. Every other id continues into the else block, which handles the apply,
        // done, title and banner views.
        if (id == 5) {
            hideAllPanels();
            animateViewSwitch(applyLayout, doneLayout, 5);
        } else {
            if (id == 7) {
                hideAllPanels();
            }

            if (id == 6) {
                hideAllPanels();
            }

            if (id == R.id.pic_apply_layout) {
                applyCropAndShowEffects();
            }

            if (id == R.id.pic_done_layout) {
                saveWithOptionalAd();
            }

            if (id == R.id.pic_txt_editor) {
                this.finish();
            }

            switch (view.getId()) {
                case R.id.btnInstall2:
                case R.id.imgAppIconbanner:
                case R.id.qctbanner:
                case R.id.txtAppNamebanner:
                case R.id.txtDescriptionbanner:
                case R.id.txtInstallsbanner:
                case R.id.txtRatingbanner:
                    // Opens the promoted app's store page only after onResume has loaded a promo
                    // that has a package name.
                    if (currentPromo != null && currentPromo.getAppPackage() != null) {
                        AppShare.openAppPage(activityContext, currentPromo.getAppPackage());
                    }
                    break;
            }
        }

    }

    /**
     * Binds the views, starts LoadImageTask, and locks the done button for 16 seconds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pencil_sketch);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activityContext = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        viewContainer = (RelativeLayout) findViewById(R.id.viewContainer);
        doneLayout = (LinearLayout) findViewById(R.id.pic_done_layout);
        applyLayout = (LinearLayout) findViewById(R.id.pic_apply_layout);
        galleryLayout = (RelativeLayout) findViewById(R.id.gallery_layout);
        galleryLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        applyLayout.setVisibility(View.GONE);
        effectGallery = (LinearLayout) findViewById(R.id.effect_gallery);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
        cropLayout = (LinearLayout) findViewById(R.id.layoutCrop);
        cropRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewCrop);
        // The crop ratio buttons scroll horizontally.
        cropRecyclerView.setLayoutManager(new LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false));

        // If the spacing decoration fails, the list is still usable without it.
        try {
            SpacingItemDecoration spacing = new SpacingItemDecoration();
            spacing.setSpacing(5);
            cropRecyclerView.addItemDecoration(spacing);
        } catch (Exception exception) {
            // Catch block intentionally ignored.
        }

        cropLayout.setVisibility(View.GONE);
        cropImageView = (CropImageView) findViewById(R.id.pic_CropImageView);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropImageView.setImageResource(0);
        cropImageView.setVisibility(View.GONE);
        effectGallery.setVisibility(View.GONE);
        editorTitle = (TextView) findViewById(R.id.pic_txt_editor);
        editorTitle.setOnClickListener(this);
        seekBarLayout = (LinearLayout) findViewById(R.id.seek_bar_layout);
        seekBarLayout.setVisibility(View.GONE);
        imageMaker = (ImageView) findViewById(R.id.iv_image_maker);
        doneLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        (new PencilSketchActivity.LoadImageTask()).execute(new Void[0]);
        // LoadImageTask was started above, but its onPostExecute runs on the main thread after
        // onCreate returns. These animations are therefore loaded before openCropIfRequested can
        // trigger animateViewSwitch.
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_up);
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_down);
        // On API 21 and above, both button layouts get the theme's selectable item background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] attrs = new int[]{R.attr.selectableItemBackground};
            TypedArray ta = obtainStyledAttributes(attrs);
            int backgroundResource = ta.getResourceId(0, 0);
            applyLayout.setBackgroundResource(backgroundResource);
            doneLayout.setBackgroundResource(backgroundResource);
            ta.recycle();
        }

        // This must come after setOnClickListener, which makes the view clickable. The done button
        // ignores taps for 16 seconds.
        doneLayout.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                doneLayout.setClickable(true);
            }
        }, 16000L);
        // Every banner view routes its clicks to onClick, which opens the promoted app.
        bannerIcon = (ImageView) findViewById(R.id.imgAppIconbanner);
        bannerIcon.setOnClickListener(this);
        bannerName = (TextView) findViewById(R.id.txtAppNamebanner);
        bannerName.setOnClickListener(this);
        bannerDescription = (TextView) findViewById(R.id.txtDescriptionbanner);
        bannerDescription.setOnClickListener(this);
        installButton = (Button) findViewById(R.id.btnInstall2);
        installButton.setOnClickListener(this);
        bannerRating = (TextView) findViewById(R.id.txtRatingbanner);
        bannerRating.setOnClickListener(this);
        bannerInstalls = (TextView) findViewById(R.id.txtInstallsbanner);
        bannerInstalls.setOnClickListener(this);
        bannerLayout = (RelativeLayout) findViewById(R.id.qctbanner);
        bannerLayout.setOnClickListener(this);
    }

    /**
     * Shows the next promo each time the activity resumes. Exceptions from showPromoBanner, such
     * as an empty item list, are printed and the banner keeps its previous content.
     */
    protected void onResume() {
        super.onResume();

        try {
            if (ApiHolder.adsResponse != null) {
                showPromoBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One button per crop ratio label. selectedButton is shared by all rows, so only one button is
     * highlighted at a time.
     */
    private class CropRatioAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final String[] ratios;
        private Button selectedButton;

        CropRatioAdapter(Context context, String[] ratios) {
            this.context = context;
            this.ratios = ratios;
        }

        @Override
        public int getItemCount() {
            return ratios.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindCropRatio((CropRatioHolder) viewHolder, position);
        }

        /**
         * Every bind resets the colours to unselected, so a recycled row never keeps an old
         * highlight. The listener switches on holder.getAdapterPosition(). Case 0 turns the fixed ratio off, and
         * the other cases fix a ratio.
         */
        void bindCropRatio(final CropRatioHolder holder, final int position) {
            holder.label.setText(ratios[position]);
            holder.label.setBackgroundColor(getResources().getColor(R.color.white));
            holder.label.setTextColor(getResources().getColor(R.color.black));
            holder.label.setOnClickListener(view -> {
                if (selectedButton != null) {
                    selectedButton.setBackgroundColor(getResources().getColor(R.color.white));
                    selectedButton.setTextColor(getResources().getColor(R.color.black));
                }

                // A view's findViewById matches its own id first, so this is the tapped button
                // itself.
                selectedButton = (Button) view.findViewById(view.getId());
                selectedButton.setBackgroundColor(getResources().getColor(R.color.color_theme));
                selectedButton.setTextColor(getResources().getColor(R.color.white));
                // Positions follow the label order in showCropPanel. setAspectRatio takes width
                // then height, so position 11, "9:16", gives a portrait crop.
                switch (holder.getAdapterPosition()) {
                    case 0:
                        cropImageView.setFixedAspectRatio(false);
                        break;
                    case 1:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(1, 1);
                        break;
                    case 2:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(2, 1);
                        break;
                    case 3:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(1, 2);
                        break;
                    case 4:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(3, 2);
                        break;
                    case 5:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(2, 3);
                        break;
                    case 6:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(4, 3);
                        break;
                    case 7:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(4, 6);
                        break;
                    case 8:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(4, 5);
                        break;
                    case 9:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(5, 6);
                        break;
                    case 10:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(5, 7);
                        break;
                    case 11:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(9, 16);
                        break;
                    case 12:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(16, 9);
                }
            });
        }

        @Override
        public PencilSketchActivity.CropRatioAdapter.CropRatioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to parent, because RecyclerView attaches item views
            // itself.
            View v = LayoutInflater.from(context).inflate(R.layout.picture_crop_layout, parent, false);
            return new CropRatioHolder(v);
        }

        /**
         * Holds the ratio button of one row.
         */
        private class CropRatioHolder extends RecyclerView.ViewHolder {
            private final Button label;

            CropRatioHolder(View itemView) {
                super(itemView);
                label = (Button) itemView.findViewById(R.id.btn_crop);
            }
        }
    }

    /**
     * Applies the effect whose index is passed as the first parameter. The filtering of
     * originalBitmap runs off the main thread, and the result replaces currentBitmap on the main
     * thread.
     */
    class EffectTask extends AsyncTask<Integer, Void, Void> {
        Bitmap result;
        Bitmap previous;
        ProgressDialog dialog;

        protected Void doInBackground(Integer... params) {
            result = applyEffect(originalBitmap, params[0]);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            currentBitmap = result;
            imageMaker.setImageBitmap(currentBitmap);
            dialog.dismiss();
            if (previous != null && !previous.isRecycled()) {
                previous.recycle();
                System.gc();
            }

            super.onPostExecute(aVoid);
        }

        /**
         * The dialog cannot be cancelled, so it blocks further gallery taps until the effect is
         * shown.
         */
        protected void onPreExecute() {
            dialog = ProgressDialog.show(PencilSketchActivity.this, "", "Sketching...");
            dialog.setCancelable(false);
            super.onPreExecute();
        }
    }

    /**
     * Computes the effect for the given index from sketchBitmap, then starts the reveal animation
     * over that result.
     */
    class AnimationSetupTask extends AsyncTask<Integer, Void, Void> {
        Bitmap result;
        Bitmap previous;
        ProgressDialog dialog;

        protected Void doInBackground(Integer... params) {
            result = applyEffect(sketchBitmap, params[0]);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            // currentBitmap must be set before the view is created, because SketchAnimationView
            // measures and draws from it.
            currentBitmap = result;
            viewContainer.setVisibility(View.VISIBLE);
            viewContainer.addView(new PencilSketchActivity.SketchAnimationView(PencilSketchActivity.this));
            currentBitmap = result;
            // imageMaker stays hidden while the animation runs. advanceAnimation shows it again
            // when the sweep ends.
            imageMaker.setVisibility(View.GONE);
            dialog.dismiss();
            if (previous != null && !previous.isRecycled()) {
                previous.recycle();
                System.gc();
            }

            super.onPostExecute(aVoid);
        }

        protected void onPreExecute() {
            dialog = ProgressDialog.show(PencilSketchActivity.this, "", "Sketching...");
            dialog.setCancelable(false);
            super.onPreExecute();
        }
    }

    /**
     * Uncovers currentBitmap beneath a white sheet by erasing brush circles from the sheet each
     * frame, with a hand image following the brush. The brush first wanders randomly for 200
     * frames, then sweeps back and forth in rows from top to bottom.
     */
    public class SketchAnimationView extends View {
        /**
         * position is the brush centre. startPoint and targetPoint bound the current wander
         * segment.
         */
        final PointF position = new PointF();
        final PointF startPoint = new PointF();
        final PointF targetPoint = new PointF();
        /**
         * Number of wander frames drawn so far; the sweep starts at 200.
         */
        int frameCount = 0;
        /**
         * Per-frame copy of the sheet with the current brush circle cleared.
         */
        final Bitmap strokeBitmap;
        final Canvas drawCanvas;
        /**
         * Uptime at which the current wander target was chosen.
         */
        long lastFrameTime;
        private final Paint brushPaint;

        public SketchAnimationView(Context context) {
            super(context);
            this.setFocusable(true);
            this.setBackgroundColor(Color.TRANSPARENT);
            this.brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.brushPaint.setColor(Color.TRANSPARENT);
            // SRC_OUT with a transparent source writes alpha 0, so drawing a circle clears those
            // pixels of strokeBitmap to transparent.
            this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            this.brushPaint.setAntiAlias(true);
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            // Sized like sketchBitmap, so the sheet copies onto it pixel for pixel.
            this.strokeBitmap = Bitmap.createBitmap(sketchBitmap.getWidth(), sketchBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.drawCanvas = new Canvas(this.strokeBitmap);
            // The sketch layer starts as a blank white sheet.
            sketchBitmap.eraseColor(Color.WHITE);
        }

        /**
         * Moves the brush one step for the next frame and ends the animation once the sweep passes
         * the bottom of the sheet.
         */
        void advanceAnimation() {
            if (this.frameCount < 200) {
                long now = SystemClock.uptimeMillis();
                // Every 100 ms the old target becomes the start point and a new random target is
                // picked inside the sheet.
                if (now - this.lastFrameTime > 100L) {
                    this.startPoint.set(this.targetPoint);
                    this.targetPoint.x = (float) (Math.random() * (double) sketchBitmap.getWidth());
                    this.targetPoint.y = (float) (Math.random() * (double) sketchBitmap.getHeight());
                    this.lastFrameTime = now;
                }

                // Smoothstep easing over the 100 ms segment. At 25 ms, t is 0.25 and becomes
                // 0.0625 × 2.5 = 0.156. At 50 ms it stays 0.5. Right after a new target is picked,
                // t is 0 and the brush sits at the start point.
                float step = (float) (now - this.lastFrameTime) / 100.0F;
                step = step * step * (3.0F - 2.0F * step);
                this.position.x = this.startPoint.x + (this.targetPoint.x - this.startPoint.x) * step;
                this.position.y = this.startPoint.y + (this.targetPoint.y - this.startPoint.y) * step;
                ++this.frameCount;
                return;
            } else if (PencilSketchActivity.this.firstFrame) {
                this.position.y = 0.0F;
                PencilSketchActivity.this.firstFrame = false;
            }

            // Moves by width / 20 per frame and reverses at either edge, dropping height / 20 each
            // time. For a 1000×800 sheet, that is 50 pixels per frame and 40 per row, so about 21
            // rows cover the sheet.
            if (this.position.y <= (float) sketchBitmap.getHeight()) {
                if (this.position.x <= 0.0F) {
                    PencilSketchActivity.this.movingRight = true;
                    PencilSketchActivity.this.movingLeft = false;
                    this.position.y += (float) (currentBitmap.getHeight() / 20);
                } else if (this.position.x >= (float) sketchBitmap.getWidth()) {
                    PencilSketchActivity.this.movingRight = false;
                    PencilSketchActivity.this.movingLeft = true;
                    this.position.y += (float) (currentBitmap.getHeight() / 20);
                }

                if (PencilSketchActivity.this.movingRight) {
                    this.position.x += (float) (sketchBitmap.getWidth() / 20);
                } else if (PencilSketchActivity.this.movingLeft) {
                    this.position.x -= (float) (currentBitmap.getWidth() / 20);
                }
            } else {
                // Finishing opens the effect gallery taps, hides the animation and shows the
                // uncovered image in imageMaker.
                PencilSketchActivity.this.animationFinished = true;
                viewContainer.setVisibility(View.INVISIBLE);
                imageMaker.setVisibility(View.VISIBLE);
                imageMaker.setImageBitmap(currentBitmap);
            }

        }

        /**
         * Each frame draws currentBitmap, copies the sheet into strokeBitmap, clears the brush
         * circle, draws that over the image so the circle shows through, and then stores the
         * combined result back into sketchBitmap.
         */
        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(currentBitmap, 0.0F, 0.0F, null);
            this.drawCanvas.drawBitmap(sketchBitmap, 0.0F, 0.0F, null);
            // The radius is height / 20, the same as the row drop. For an 800-pixel height,
            // circles of radius 40 on rows 40 apart overlap.
            this.drawCanvas.drawCircle(this.position.x, this.position.y, (float) (currentBitmap.getHeight() / 20), this.brushPaint);
            this.advanceAnimation();
            // Invalidating from inside onDraw schedules the next frame, which keeps the animation
            // running.
            this.invalidate();
            canvas.drawBitmap(this.strokeBitmap, 0.0F, 0.0F, null);
            // Writes the image and then the stroke layer back into the sheet, so every cleared
            // circle stays uncovered in later frames.
            Canvas tempCanvas = new Canvas(sketchBitmap);
            tempCanvas.drawBitmap(currentBitmap, 0.0F, 0.0F, null);
            tempCanvas.drawBitmap(this.strokeBitmap, 0.0F, 0.0F, null);
            Bitmap handDrawing = BitmapFactory.decodeResource(getResources(), R.drawable.hand_drawing);
            // The hand image's top-left corner is placed at the brush centre.
            canvas.drawBitmap(handDrawing, this.position.x, this.position.y, null);
        }

        /**
         * Takes exactly the size of currentBitmap, whatever the parent's constraints.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            this.setMeasuredDimension(currentBitmap.getWidth(), currentBitmap.getHeight());
        }

        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        /**
         * Returns true for every event, so touches stop at this view and only trigger a redraw.
         */
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    event.getX();
                    event.getY();
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                default:
                    break;
                case MotionEvent.ACTION_MOVE:
                    event.getX();
                    event.getY();
                    this.invalidate();
            }

            return true;
        }
    }

    /**
     * Resolves the picked image to a file path and decodes it into the three static bitmaps, then
     * shows it and opens the crop panel if the tools ask for it.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Clockwise rotation read from EXIF and applied to each decode.
         */
        Float rotation;
        ProgressDialog dialog;

        /**
         * Only paths ending in png, jpg, jpeg or bmp, in all-lower or all-upper case, are decoded.
         * For any other path, or none, the three bitmaps stay unset. Each bitmap is decoded
         * separately, so the three are independent objects.
         */
        protected Void doInBackground(Void... params) {
            imagePath = getRealPathFromUri(imageUri);
            if (imagePath != null && (imagePath.endsWith(".png") || imagePath.endsWith(".PNG") || imagePath.endsWith(".jpg") || imagePath.endsWith(".JPG") || imagePath.endsWith(".jpeg") || imagePath.endsWith(".JPEG") || imagePath.endsWith(".bmp") || imagePath.endsWith(".BMP"))) {

                // Rotation and target size are worked out before decoding, because
                // decodeScaledBitmap reads targetWidth and targetHeight.
                rotation = readExifRotation(imagePath);
                computeTargetSize(imagePath, screenWidth);

                currentBitmap = decodeScaledBitmap(imagePath, rotation);
                originalBitmap = decodeScaledBitmap(imagePath, rotation);
                sketchBitmap = decodeScaledBitmap(imagePath, rotation);
            }

            return null;
        }

        /**
         * Runs on the main thread once decoding ends. When the path was not a supported image,
         * currentBitmap is still null here.
         */
        protected void onPostExecute(Void aVoid) {
            galleryLayout.setVisibility(View.VISIBLE);
            imageMaker.setImageBitmap(currentBitmap);
            openCropIfRequested();
            dialog.dismiss();
            super.onPostExecute(aVoid);
        }

        /**
         * readIntentExtras runs here on the main thread, so imageUri and toolTags are set before
         * doInBackground and onPostExecute use them.
         */
        protected void onPreExecute() {
            dialog = ProgressDialog.show(PencilSketchActivity.this, "", "Loading...");
            dialog.setCancelable(false);
            readIntentExtras();
            super.onPreExecute();
        }
    }
}
