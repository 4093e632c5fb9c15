/*
 * Lets the user cut a subject out of BitmapUtils.backgroundBitmap by painting on a MaskPaintView,
 * then passes the result to FeatherActivity. onCreate binds the views and seek bars and posts
 * setupMaskViews, which builds the two mask views once main_rel runs its message queue. Each tool
 * button then switches panel visibility, button artwork, and the mask's touch flag and mode
 * number. The three seek listeners and the undo/redo runnables all reach the mask through the
 * static maskPaintView, so those paths depend on setupMaskViews having run first. Saving writes
 * the mask's final bitmap into BitmapUtils.frameBitmap, which FeatherActivity reads when it
 * starts.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.BitmapUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.callback.MultiTouchListener;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;
import com.jallato.landscape.streetposterphotoframes.pv1.views.MaskPaintView;

public class CutPasteActivity extends Activity implements View.OnClickListener {
    /**
     * Static so the nested seek listeners and posted runnables reach it as
     * CutPasteActivity.maskPaintView; it stays null until setupMaskViews runs after the first
     * layout pass.
     */
    private static MaskPaintView maskPaintView;
    private ImageView btn_zoom;
    private ImageView btn_target_area;
    private ImageView btn_extract;
    private ImageView btn_restore;
    /**
     * Screen width in pixels, read in onCreate before setupMaskViews is posted, and used there to
     * scale the background bitmap to fit the screen.
     */
    private int deviceWidth;
    private ImageView ivHalo;
    private ImageView ivPreview;
    private LinearLayout lnr_brush;
    private LinearLayout lnr_cut_btn;
    private LinearLayout lnr_size_seek;
    private LinearLayout lnr_threshold_container;
    private LinearLayout lnr_width_seek;
    private LinearLayout lnr_xy_seek;
    private RelativeLayout main_rel;
    private ImageView btn_erase;
    private SeekBar seekBar_radius;
    private SeekBar seekBar_threshold;
    private SeekBar seekBar_xy;
    private TextView txt_inside_cut;
    private TextView txt_outside_cut;

    /**
     * Maps the offset seek bar to the mask offset by subtracting 250, so progress 225 gives -25
     * and progress 250 gives 0. Any exception, such as from maskPaintView still being null before
     * setupMaskViews, is dropped.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        OffsetSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                CutPasteActivity.maskPaintView.setOffset(progress - 250);
                CutPasteActivity.maskPaintView.invalidate();
            } catch (Exception e) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The radius is progress plus 2, so progress 0 still gives a radius of 2 and the default
     * progress of 18 gives 20.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        RadiusSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                CutPasteActivity.maskPaintView.setRadius(progress + 2);
                CutPasteActivity.maskPaintView.invalidate();
            } catch (Exception e) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The threshold is progress plus 10, so the default progress of 20 gives a threshold of 30.
     */
    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
        ThresholdSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                CutPasteActivity.maskPaintView.setThreshold(seekBar.getProgress() + 10);
            } catch (Exception e) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Ends in openFeather whatever the network check returns, so saving always moves on to
     * FeatherActivity.
     */
    private void forward_Feather_activity() {
        if (NetworkUtils.isNetworkAvailable()) {
            openFeather();
        } else {
            openFeather();
        }
    }

    /**
     * Runs from the runnable posted in onCreate, and again in each new instance started by the
     * reset button. It builds the editable mask and a hidden preview mask and scales the
     * background bitmap to deviceWidth. It also resets main_rel's scale to 1, so the fresh masks
     * start unscaled.
     */
    private void setupMaskViews() {
        maskPaintView = new MaskPaintView(this);
        // Second mask layer behind the editable one, shown only in restore mode
        ivPreview = new MaskPaintView(this);
        maskPaintView.setImageBitmap(BitmapUtils.scaleToWidth(BitmapUtils.backgroundBitmap, this.deviceWidth));
        // Starts with touch off and mode 0, the same pair the zoom button sets, so nothing is
        // painted until a tool is picked.
        maskPaintView.setTouchEnabled(false);
        maskPaintView.setMODE(0);
        maskPaintView.invalidate();
        // The mask is assigned above, before these calls. If a setProgress changes the value and
        // fires its seek listener, the listener therefore finds a non-null mask: 225 gives an
        // offset of -25, 18 gives a radius of 20, and 20 gives a threshold of 30.
        this.seekBar_xy.setProgress(225);
        this.seekBar_radius.setProgress(18);
        this.seekBar_threshold.setProgress(20);
        // Clears whatever the layout placed in main_rel. The preview is added first, so the
        // editable mask added after it draws on top.
        this.main_rel.removeAllViews();
        this.main_rel.setScaleX(1.0f);
        this.main_rel.setScaleY(1.0f);
        this.main_rel.addView(this.ivPreview);
        this.main_rel.addView(maskPaintView);
        maskPaintView.invalidate();
        this.ivPreview.setVisibility(View.GONE);
    }

    /**
     * Finishes this screen after starting FeatherActivity, so pressing back on the feather screen
     * does not return here.
     */
    private void openFeather() {
        startActivity(new Intent(getApplicationContext(), FeatherActivity.class));
        finish();
    }

    /**
     * Any result with request code 100 also leads on to FeatherActivity, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            openFeather();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Each tool button follows one pattern: set its own icon to the pressed drawable and the
     * others to unpressed, show only the panels that tool uses, then set the mask's touch flag and
     * mode and invalidate. The modes are 3 for extract, 1 for erase, 2 for target area, 4 for
     * restore and 0 for zoom. Each tool except zoom also clears main_rel's touch listener so that
     * touches reach the mask.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_brush:
            case R.id.imgg:
                // Only the brush-shape toggle checks for null. The other cases assume
                // setupMaskViews has already run.
                if (maskPaintView == null) {
                    return;
                }
                // Toggles rect mode. The halo shows the square drawable when leaving rect mode and
                // the circle drawable when entering it.
                if (maskPaintView.isRectMode()) {
                    maskPaintView.setRectMode(false);
                    maskPaintView.invalidate();
                    this.ivHalo.setBackgroundResource(R.drawable.brush_square);
                    return;
                }
                maskPaintView.setRectMode(true);
                maskPaintView.invalidate();
                this.ivHalo.setBackgroundResource(R.drawable.brush_circle);
                return;
            // Extract shows the inside/outside cut buttons and hides the size and threshold
            // panels.
            case R.id.btn_extract:
                this.btn_target_area.setImageResource(R.drawable.effect_unpressed);
                this.btn_extract.setImageResource(R.drawable.lasso_tool_pressed);
                this.btn_erase.setImageResource(R.drawable.rubber_unpressed);
                this.btn_restore.setImageResource(R.drawable.brush_img_unpressed);
                this.btn_zoom.setImageResource(R.drawable.zoom_unpressed);
                this.lnr_size_seek.setVisibility(View.GONE);
                this.lnr_xy_seek.setVisibility(View.VISIBLE);
                this.ivPreview.setVisibility(View.GONE);
                this.lnr_width_seek.setVisibility(View.VISIBLE);
                maskPaintView.setTouchEnabled(true);
                this.main_rel.setOnTouchListener(null);
                maskPaintView.setMODE(3);
                maskPaintView.invalidate();
                this.lnr_threshold_container.setVisibility(View.GONE);
                this.lnr_cut_btn.setVisibility(View.VISIBLE);
                return;
            case R.id.eraseBtn:
                this.btn_extract.setImageResource(R.drawable.lasso_tool_unpressed);
                this.btn_target_area.setImageResource(R.drawable.effect_unpressed);
                this.btn_erase.setImageResource(R.drawable.rubber_pressed);
                this.btn_restore.setImageResource(R.drawable.brush_img_unpressed);
                this.btn_zoom.setImageResource(R.drawable.zoom_unpressed);
                this.lnr_cut_btn.setVisibility(View.GONE);
                this.lnr_size_seek.setVisibility(View.VISIBLE);
                this.lnr_xy_seek.setVisibility(View.VISIBLE);
                this.ivPreview.setVisibility(View.GONE);
                // +250 maps the offset back to seek progress, undoing OffsetSeekListener's -250.
                this.seekBar_xy.setProgress(maskPaintView.getOffset() + 250);
                maskPaintView.setTouchEnabled(true);
                this.main_rel.setOnTouchListener(null);
                maskPaintView.setMODE(1);
                maskPaintView.invalidate();
                this.lnr_width_seek.setVisibility(View.VISIBLE);
                this.lnr_threshold_container.setVisibility(View.GONE);
                return;
            // Inside and outside cut both call applyFillMode, with true for inside and false for
            // outside. The chosen label gets the accent colour and the other goes white.
            case R.id.inside_cut_lay:
                this.lnr_cut_btn.setVisibility(View.VISIBLE);
                maskPaintView.applyFillMode(true);
                this.txt_inside_cut.setTextColor(Color.parseColor("#cc3f6d"));
                this.txt_outside_cut.setTextColor(Color.parseColor("#ffffff"));
                return;
            case R.id.outside_cut_lay:
                this.lnr_cut_btn.setVisibility(View.VISIBLE);
                maskPaintView.applyFillMode(false);
                this.txt_inside_cut.setTextColor(Color.parseColor("#ffffff"));
                this.txt_outside_cut.setTextColor(Color.parseColor("#cc3f6d"));
                return;
            // Redo runs on a short-lived thread that posts the redo to the UI thread and then
            // sleeps for 500 ms. The sleep holds only that worker thread; the redo itself happens
            // on the UI thread, where the view may be touched.
            case R.id.redoBtn:
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            CutPasteActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    CutPasteActivity.maskPaintView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return;
            // Restore is the only tool that shows ivPreview, the lower mask layer. Like erase, it
            // reloads the offset bar from the mask's current offset.
            case R.id.restoreBtn:
                this.btn_target_area.setImageResource(R.drawable.effect_unpressed);
                this.btn_extract.setImageResource(R.drawable.lasso_tool_unpressed);
                this.btn_erase.setImageResource(R.drawable.rubber_unpressed);
                this.btn_restore.setImageResource(R.drawable.brush_img_pressed);
                this.btn_zoom.setImageResource(R.drawable.zoom_unpressed);
                this.lnr_cut_btn.setVisibility(View.GONE);
                this.lnr_size_seek.setVisibility(View.VISIBLE);
                this.lnr_xy_seek.setVisibility(View.VISIBLE);
                this.ivPreview.setVisibility(View.VISIBLE);
                this.seekBar_xy.setProgress(maskPaintView.getOffset() + 250);
                this.lnr_width_seek.setVisibility(View.VISIBLE);
                this.lnr_threshold_container.setVisibility(View.GONE);
                maskPaintView.setTouchEnabled(true);
                this.main_rel.setOnTouchListener(null);
                maskPaintView.setMODE(4);
                maskPaintView.invalidate();
                return;
            // Passes the cut result to the next screen through the shared static
            // BitmapUtils.frameBitmap, which FeatherActivity copies in its onCreate.
            case R.id.saveBtn:
                BitmapUtils.frameBitmap = maskPaintView.getFinalBitmap();
                forward_Feather_activity();
                return;
            // Target area is the only tool that shows the threshold panel.
            case R.id.targetAreaBtn:
                this.btn_extract.setImageResource(R.drawable.lasso_tool_unpressed);
                this.btn_target_area.setImageResource(R.drawable.effect_pressed);
                this.btn_erase.setImageResource(R.drawable.rubber_unpressed);
                this.btn_restore.setImageResource(R.drawable.brush_img_unpressed);
                this.btn_zoom.setImageResource(R.drawable.zoom_unpressed);
                this.lnr_cut_btn.setVisibility(View.GONE);
                this.lnr_size_seek.setVisibility(View.GONE);
                this.lnr_xy_seek.setVisibility(View.VISIBLE);
                this.ivPreview.setVisibility(View.GONE);
                this.lnr_width_seek.setVisibility(View.VISIBLE);
                this.lnr_threshold_container.setVisibility(View.VISIBLE);
                maskPaintView.setTouchEnabled(true);
                this.main_rel.setOnTouchListener(null);
                maskPaintView.setMODE(2);
                maskPaintView.invalidate();
                return;
            // Uses the same worker-thread pattern as redo, posting the undo to the UI thread.
            case R.id.undoBtn:
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            CutPasteActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    CutPasteActivity.maskPaintView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return;
            // Zoom hides every seek panel except the width container.
            case R.id.zoomBtn:
                this.btn_target_area.setImageResource(R.drawable.effect_unpressed);
                this.btn_extract.setImageResource(R.drawable.lasso_tool_unpressed);
                this.btn_erase.setImageResource(R.drawable.rubber_unpressed);
                this.btn_restore.setImageResource(R.drawable.brush_img_unpressed);
                this.btn_zoom.setImageResource(R.drawable.zoom_pressed);
                this.lnr_cut_btn.setVisibility(View.GONE);
                this.lnr_size_seek.setVisibility(View.GONE);
                this.lnr_xy_seek.setVisibility(View.GONE);
                this.lnr_width_seek.setVisibility(View.VISIBLE);
                this.lnr_threshold_container.setVisibility(View.GONE);
                this.ivPreview.setVisibility(View.GONE);
                maskPaintView.setTouchEnabled(false);
                // Zoom mode hands touch to main_rel's MultiTouchListener and turns off painting on
                // the mask.
                this.main_rel.setOnTouchListener(new MultiTouchListener(false, true, true, NoopListener.INSTANCE));
                maskPaintView.setMODE(0);
                maskPaintView.invalidate();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_paste_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        this.deviceWidth = localDisplayMetrics.widthPixels;
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        this.txt_inside_cut = (TextView) findViewById(R.id.txt_inside);
        this.txt_outside_cut = (TextView) findViewById(R.id.txt_outside);
        this.lnr_width_seek = (LinearLayout) findViewById(R.id.width_container);
        this.lnr_threshold_container = (LinearLayout) findViewById(R.id.threshold_container);
        ImageView btn_reset = (ImageView) findViewById(R.id.resetBtn);
        this.btn_zoom = (ImageView) findViewById(R.id.zoomBtn);
        LinearLayout undoBtn = (LinearLayout) findViewById(R.id.undoBtn);
        LinearLayout redoBtn = (LinearLayout) findViewById(R.id.redoBtn);
        LinearLayout btn_save = (LinearLayout) findViewById(R.id.saveBtn);
        this.ivHalo = (ImageView) findViewById(R.id.imgg);
        this.lnr_brush = (LinearLayout) findViewById(R.id.btn_brush);
        this.btn_erase = (ImageView) findViewById(R.id.eraseBtn);
        this.btn_target_area = (ImageView) findViewById(R.id.targetAreaBtn);
        this.btn_restore = (ImageView) findViewById(R.id.restoreBtn);
        this.btn_extract = (ImageView) findViewById(R.id.btn_extract);
        this.seekBar_radius = (SeekBar) findViewById(R.id.widthSeekBar);
        this.seekBar_xy = (SeekBar) findViewById(R.id.offsetSeekBar);
        // The listeners are attached here, but the mask they drive is only built later, when the
        // posted setupMaskViews runs.
        this.seekBar_xy.setOnSeekBarChangeListener(new OffsetSeekListener());
        this.seekBar_threshold = (SeekBar) findViewById(R.id.thresholdSeekBar);
        this.seekBar_radius.setOnSeekBarChangeListener(new RadiusSeekListener());
        this.seekBar_threshold.setOnSeekBarChangeListener(new ThresholdSeekListener());
        this.main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        this.lnr_cut_btn = (LinearLayout) findViewById(R.id.lin_cut_btn);
        this.lnr_size_seek = (LinearLayout) findViewById(R.id.size_seek);
        this.lnr_xy_seek = (LinearLayout) findViewById(R.id.offset_seek);
        RelativeLayout lnr_outside_cut = (RelativeLayout) findViewById(R.id.outside_cut_lay);
        RelativeLayout lnr_inside_cut = (RelativeLayout) findViewById(R.id.inside_cut_lay);
        // Posting defers mask creation until main_rel is attached and its message queue reaches
        // this runnable, which is after onCreate returns.
        this.main_rel.post(new Runnable() {
            public void run() {
                CutPasteActivity.this.setupMaskViews();
            }
        });
        this.btn_erase.setOnClickListener(this);
        this.btn_target_area.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        this.btn_zoom.setOnClickListener(this);
        this.btn_restore.setOnClickListener(this);
        this.btn_extract.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        this.lnr_brush.setOnClickListener(this);
        this.ivHalo.setOnClickListener(this);
        lnr_outside_cut.setOnClickListener(this);
        lnr_inside_cut.setOnClickListener(this);
        // The cut, size and offset panels start hidden until a tool button shows them.
        this.lnr_cut_btn.setVisibility(View.GONE);
        this.lnr_size_seek.setVisibility(View.GONE);
        this.lnr_xy_seek.setVisibility(View.GONE);
        // Reset relaunches this activity with its own intent and finishes the current one. The new
        // instance reruns setupMaskViews, which replaces the static maskPaintView with a fresh
        // mask built from BitmapUtils.backgroundBitmap.
        btn_reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CutPasteActivity.this.startActivity(CutPasteActivity.this.getIntent());
                CutPasteActivity.this.finish();
            }
        });
        // Back goes through onBackPressed, so both exits end in finish.
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CutPasteActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
