/*
 * Shows one entry of the shared ad list as a full-screen ad with a round icon, name, banner,
 * rating and installs, and no description. onCreate reads the caller's result code, then takes the
 * item at AdManager.index and advances that shared index, wrapping to 0 past the last entry. This
 * and the other templates therefore rotate through the same list. onClick opens the ad's app page
 * on a content tap or just finishes on close, handing back the stored result code either way.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.ApiHolder;
import com.jallato.landscape.streetposterphotoframes.bitmaputils.AppShare;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.AdsResponse;
import com.jallato.landscape.streetposterphotoframes.pv1.views.CircleImageView;

/**
 * Template for the Ads
 * Gradient
 */
@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdGradient extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private AdsResponse.AdsDetailItem ad;
    /**
     * Read from the "resultCode" extra, 0 if absent, and passed to setResult on every exit through
     * onClick.
     */
    private int resultCode;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rootView:
            case R.id.imgAppIcon:
            case R.id.txtAppName:
            case R.id.imgAppBanner:
            case R.id.txtRating:
            case R.id.txtInstalls:
                // Without a package name the tap is ignored and the ad stays open.
                if (ad != null && ad.getAppPackage()!=null) {
                    AppShare.openAppPage(activity, ad.getAppPackage());
                    setResult(resultCode);
                    finish();
                }
                break;
            // Close finishes even when ad is null, so the user can leave when nothing was loaded.
            case R.id.btnClose:
                setResult(resultCode);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_gradient);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        try {
            Bundle bundle=getIntent().getExtras();
            if (bundle!=null){
                resultCode=bundle.getInt("resultCode",0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // With a list of 5 and index 4: item 4 is shown and the index becomes 5, past the last
        // position 4, so the next launch starts again at 0.
        ad = ApiHolder.itemList.get(AdManager.index);
        AdManager.index++;
        if (AdManager.index > ApiHolder.itemList.size() - 1) {
            AdManager.index = 0;
        }
        View root = findViewById(R.id.rootView);
        root.setOnClickListener(this);
        CircleImageView imgAppIcon = findViewById(R.id.imgAppIcon);
        imgAppIcon.setOnClickListener(this);
        TextView txtAppName = findViewById(R.id.txtAppName);
        txtAppName.setOnClickListener(this);
        ImageView imgBanner = findViewById(R.id.imgAppBanner);
        imgBanner.setOnClickListener(this);
        TextView txtRating = findViewById(R.id.txtRating);
        txtRating.setOnClickListener(this);
        TextView txtInstalls = findViewById(R.id.txtInstalls);
        txtInstalls.setOnClickListener(this);
        TextView btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // Only a non-null item fills the views; otherwise the layout stays as defined and content
        // taps do nothing.
        if (ad != null) {
            // Image paths are joined to a fixed host and loaded by Glide; an empty path keeps the
            // layout's image.
            if (!ad.getAppIcon().isEmpty()) {
                String url = "http://ads.example/" + ad.getAppIcon();
                Glide.with(getApplicationContext()).load(url).into(imgAppIcon);
            }
            if (!ad.getAppName().isEmpty()) {
                txtAppName.setText(ad.getAppName());
            }
            if (!ad.getBanner().isEmpty()) {
                String url = "http://ads.example/" + ad.getBanner();
                Glide.with(getApplicationContext()).load(url).into(imgBanner);
            }
            // Rating and installs are set without an empty check, unlike the name and images.
            txtRating.setText(ad.getRating());
            txtInstalls.setText(ad.getDownload());

        }
    }
}
