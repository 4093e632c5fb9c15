/*
 * Shows one entry of the shared ad list as a full-screen ad in a rounded-rectangle layout with an
 * icon, name, banner, rating and installs. onCreate reads the caller's result code, then takes the
 * item at AdManager.index and advances that shared counter, wrapping to 0 after the last entry.
 * Launches of any of the ad templates therefore move through the list one by one. Content taps
 * open the ad's app page through onClick and then finish, while the close image only finishes;
 * both return the stored result code.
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

/**
 * Template for the Ads
 * Round Rect
 */
@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdRoundRect extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private AdsResponse.AdsDetailItem ad;
    /**
     * Comes from the "resultCode" extra, stays 0 without extras, and is what setResult hands back.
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
                // Both checks must pass before the page opens; if either fails the tap leaves the
                // ad on screen.
                if (ad != null && ad.getAppPackage()!=null) {
                    AppShare.openAppPage(activity, ad.getAppPackage());
                    setResult(resultCode);
                    finish();
                }
                break;
            // There is no ad check here, so closing works even with nothing loaded.
            case R.id.btnClose:
                setResult(resultCode);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_round_rect);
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
        // With a one-item list: item 0 is shown and the index becomes 1, past the last position 0,
        // so it resets to 0 and the same ad repeats.
        ad = ApiHolder.itemList.get(AdManager.index);
        AdManager.index++;
        if (AdManager.index > ApiHolder.itemList.size() - 1) {
            AdManager.index = 0;
        }
        // Each tappable view reports to onClick, which tells them apart by id.
        View root = findViewById(R.id.rootView);
        root.setOnClickListener(this);
        ImageView imgAppIcon = findViewById(R.id.imgAppIcon);
        imgAppIcon.setOnClickListener(this);
        TextView txtAppName = findViewById(R.id.txtAppName);
        txtAppName.setOnClickListener(this);
        ImageView imgBanner = findViewById(R.id.imgAppBanner);
        imgBanner.setOnClickListener(this);
        TextView txtRating = findViewById(R.id.txtRating);
        txtRating.setOnClickListener(this);
        TextView txtInstalls = findViewById(R.id.txtInstalls);
        txtInstalls.setOnClickListener(this);
        ImageView btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // Views are filled only for a non-null item; icon and banner come from Glide using a fixed
        // host plus the item's path, and are skipped when the path is empty.
        if (ad != null) {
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
            // Rating and installs have no empty check, unlike the name and images.
            txtRating.setText(ad.getRating());
            txtInstalls.setText(ad.getDownload());


        }
    }
}
