/*
 * Softens the edges of the cut-out in BitmapUtils.frameBitmap and passes the result to the next
 * editor. The seek bar drives gpuBlur, which runs setFeather on a worker thread behind a modal
 * progress dialog. setFeather builds blurred shrunk and enlarged alpha masks through makeMask,
 * shrinkBitmap and enlargeBitmap, and keeps only the parts of myMask that both masks allow. The
 * dialog's dismiss listener publishes the result to the static featheredBitmap and to myView.
 * Saving snapshots myView into BitmapUtils.tempBitmap, shows an interstitial when the network is
 * up, and then opens the editor chosen by MainActivity.editMode.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;

public class FeatherActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the latest feathered result, or the unfeathered frame when the seek bar is released at
     * 0.
     */
    private static Bitmap featheredBitmap;
    private FeatherActivity context;
    /**
     * Mutable copy of frameBitmap that setFeather uses as the colour source for the output.
     */
    private Bitmap myMask;
    private ImageView myView;
    private Bitmap scaledBit = null;

    /**
     * Each non-zero change starts a fresh gpuBlur with the current progress as the blur radius.
     * Progress 0 is skipped there because BlurMaskFilter needs a radius above zero. Releasing the
     * bar at 0 shows the unfeathered frameBitmap instead.
     */
    class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
        BlurSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress != 0) {
                try {
                    FeatherActivity.this.gpuBlur(BitmapUtils.frameBitmap, seekBar.getProgress());
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (seekBar.getProgress() == 0) {
                    FeatherActivity.featheredBitmap = BitmapUtils.frameBitmap;
                    FeatherActivity.this.myView.setImageBitmap(FeatherActivity.featheredBitmap);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The dismissed and error callbacks both lead to openNextEditor, so the flow goes on whether
     * or not the ad shows. Without network the ad step is skipped.
     */
    private void showAdThenNextEditor() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openNextEditor();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    openNextEditor();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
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
            });
        } else {
            openNextEditor();
        }
    }

    /**
     * Renders the view into a new ARGB bitmap of the view's size, drawing its background first or
     * transparency if it has none, and stores the bitmap in BitmapUtils.tempBitmap. The view must
     * have been laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    private void takeScreenshot(View v) {
        Bitmap mScreenViewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mScreenViewBitmap);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }
        v.draw(c);
        BitmapUtils.tempBitmap = mScreenViewBitmap;
    }

    /**
     * Blurs the original's alpha channel by blurRadius into a bitmap of the same size and config.
     * It returns that bitmap shrunk at index 0 and enlarged at index 1, and setFeather relies on
     * that order.
     */
    private Bitmap[] makeMask(Bitmap original, int blurRadius) {
        Bitmap tempBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Bitmap originalExtractAlpha = original.extractAlpha();
        Canvas alphaCanvas = new Canvas();
        alphaCanvas.setBitmap(tempBitmap);
        Paint alphaPaint = new Paint();
        alphaPaint.setAntiAlias(true);
        alphaPaint.setMaskFilter(new BlurMaskFilter((float) blurRadius, BlurMaskFilter.Blur.NORMAL));
        alphaCanvas.drawBitmap(originalExtractAlpha, 0.0f, 0.0f, alphaPaint);
        return new Bitmap[]{shrinkBitmap(tempBitmap, blurRadius), enlargeBitmap(tempBitmap, blurRadius)};
    }

    /**
     * Scales the mask down by 2*featherAmt in each dimension and centres it, leaving a transparent
     * border featherAmt pixels wide. For a 400x300 mask and a featherAmt of 10, the copy is
     * 380x280 drawn at (10,10). A featherAmt of half the width or more gives a non-positive size,
     * which createScaledBitmap rejects.
     */
    private Bitmap shrinkBitmap(Bitmap bitmap, int featherAmt) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() - (featherAmt * 2), bitmap.getHeight() - (featherAmt * 2), true);
        Canvas myCanvas = new Canvas();
        myCanvas.setBitmap(output);
        myCanvas.drawBitmap(scaledBitmap, (float) featherAmt, (float) featherAmt, null);
        return output;
    }

    /**
     * Scales the mask up by 2*featherAmt and draws it at (-featherAmt,-featherAmt), so the opaque
     * area spreads outward and the edges are cropped. A 400x300 mask with a featherAmt of 10
     * becomes 420x320, with 10 pixels cut from each side.
     */
    private Bitmap enlargeBitmap(Bitmap bitmap, int featherAmt) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + (featherAmt * 2), bitmap.getHeight() + (featherAmt * 2), true);
        Canvas myCanvas = new Canvas();
        myCanvas.setBitmap(output);
        myCanvas.drawBitmap(scaledBitmap, (float) (-featherAmt), (float) (-featherAmt), null);
        return output;
    }

    /**
     * Two SRC_IN passes each keep source pixels scaled by the destination's alpha. The first keeps
     * myMask only where the enlarged mask has alpha, and the second keeps that result only where
     * the shrunk mask has alpha, so the output is myMask's colour times both blurred alphas. The
     * method is synchronized on the activity, so overlapping seek changes run one at a time. Any
     * Throwable, out-of-memory included, yields null.
     */
    private synchronized Bitmap setFeather(Bitmap original, int blurRadius) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
            // Rescales myMask to the original's size without filtering and keeps it in the field,
            // so later calls reuse the resized copy.
            this.myMask = Bitmap.createScaledBitmap(this.myMask, original.getWidth(), original.getHeight(), false);
            Bitmap[] masks = makeMask(original, blurRadius);
            Bitmap enlargedMask = masks[1];
            Canvas maskCanvas = new Canvas();
            maskCanvas.setBitmap(bitmap);
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            maskCanvas.drawBitmap(enlargedMask, 0.0f, 0.0f, borderPaint);
            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(this.myMask, 0.0f, 0.0f, borderPaint);
            Bitmap myEffected = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(myEffected);
            Paint photoPaint = new Paint();
            photoPaint.setAntiAlias(true);
            newCanvas.drawBitmap(masks[0], 0.0f, 0.0f, photoPaint);
            photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            newCanvas.drawBitmap(bitmap, 0.0f, 0.0f, photoPaint);
            // Only the two masks are recycled here; myEffected goes back to the caller.
            masks[0].recycle();
            masks[1].recycle();
            return myEffected;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a non-cancelable dialog, runs setFeather on a new thread, and dismisses the dialog
     * from that thread when it is done. The one-element array carries the result out of the
     * thread. The dismiss listener stores the result in featheredBitmap and shows it in myView.
     */
    private void gpuBlur(final Bitmap mBitmap, final int blurRadius) {
        final ProgressDialog PD = ProgressDialog.show(this, "", getString(R.string.processing_image), true);
        PD.setCancelable(false);
        final Bitmap[] mEffectedBitmap = new Bitmap[1];
        new Thread() {
            public void run() {
                mEffectedBitmap[0] = FeatherActivity.this.setFeather(mBitmap, blurRadius);
                PD.dismiss();
            }
        }.start();
        PD.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Bitmap myEffectedBitmap = FeatherActivity.featheredBitmap = mEffectedBitmap[0];
                FeatherActivity.this.myView.setImageBitmap(myEffectedBitmap);
            }
        });
    }

    /**
     * Chooses the next screen from MainActivity.editMode and finishes this one. Any other mode
     * leaves the user on this screen.
     */
    private void openNextEditor() {
        switch (MainActivity.editMode) {
            case PHOTO_EDIT:
                Intent intent = new Intent(this.context, ImageEditingActivity.class);
                startActivity(intent);
                finish();
                return;
            case BLUR_3D:
                Intent intent1 = new Intent(this.context, ShapeBlurActivity.class);
                startActivity(intent1);
                finish();
                return;
            case BLUR_SHAPE:
                Intent intent2 = new Intent(this.context, ShapeBwActivity.class);
                startActivity(intent2);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 100 also moves on to the next editor.
        if (requestCode == 100) {
            openNextEditor();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_img_back:
                finish();
                return;
            // Takes the snapshot first, so tempBitmap holds the shown image before the ad or the
            // next editor starts.
            case R.id.save_image_btn:
            case R.id.save_layout:
                myView.invalidate();
                takeScreenshot(myView);
                showAdThenNextEditor();
                return;
            default:
                return;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set up on every create, a recreated screen included.
        {
            this.context = this;
            findViewById(R.id.btn_back).setOnClickListener(this);
            findViewById(R.id.btn_img_back).setOnClickListener(this);
            findViewById(R.id.save_layout).setOnClickListener(this);
            findViewById(R.id.save_image_btn).setOnClickListener(this);
            this.myView = (ImageView) findViewById(R.id.main_img);
            try {
                // Both copies are mutable ARGB_8888. If copying throws, for example on a null
                // frameBitmap, the exception is printed and both fields keep their earlier values.
                this.myMask = BitmapUtils.frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
                featheredBitmap = BitmapUtils.frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Shows the unfeathered frame once the view's queue runs this runnable.
            this.myView.post(new Runnable() {
                public void run() {
                    try {
                        FeatherActivity.this.myView.setImageBitmap(BitmapUtils.frameBitmap);
                    } catch (Exception e) {
                    }
                }
            });
            SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
            // The progress is set before the listener is attached, so starting at 1 triggers no
            // blur.
            seekBar.setProgress(1);
            seekBar.setOnSeekBarChangeListener(new BlurSeekListener());
        }
    }

    @Override
    protected synchronized void onDestroy() {
        // Runs under the same lock as setFeather, so a blur still in progress finishes with myMask
        // before myMask is recycled.
        if (this.myMask != null) {
            this.myMask.recycle();
            this.myMask = null;
        }
        if (this.scaledBit != null) {
            this.scaledBit.recycle();
            this.scaledBit = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
