/*
 * Shows one entry of the shared ad list as a full-screen ad with an icon, name, banner, rating,
 * installs and a description over two lines. onCreate reads the caller's result code. It then
 * takes the item at the shared AdManager.index and moves that index on, wrapping to 0 after the
 * last entry, so launches of this and the other ad templates step through the list in turn. Every
 * view reports to onClick, which opens the ad's app page on a content tap or only finishes on
 * close, handing back the stored result code either way.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Basic
 */

@SuppressLint("ClickableViewAccessibility")
public class FullScreenAdBasic extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate and used as the context for opening the app page.
     */
    private Activity activity;
    /**
     * The item shown, taken from ApiHolder.itemList in onCreate; when it is null no view is filled
     * and content taps do nothing.
     */
    private AdsResponse.AdsDetailItem ad;
    /**
     * Read from the "resultCode" extra, 0 when the intent has no extras or no such key, and
     * returned through setResult on both close and content taps.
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
            case R.id.txtDescription1:
            case R.id.txtDescription2:
                // A tap leaves the ad only when an app package is known; otherwise it is ignored
                // and the ad stays open.
                if (ad != null && ad.getAppPackage()!=null) {
                    AppShare.openAppPage(activity, ad.getAppPackage());
                    setResult(resultCode);
                    finish();
                }
                break;
            // Closing does not depend on the ad, so the user can leave even when no item was
            // loaded.
            case R.id.btnClose:
                setResult(resultCode);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ad_basic);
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
        // Example with a list of 3 and index 2: item 2 is shown and the index becomes 3, which is
        // past the last position 2, so it resets to 0 for the next ad.
        ad = ApiHolder.itemList.get(AdManager.index);
        AdManager.index++;
        if (AdManager.index > ApiHolder.itemList.size() - 1) {
            AdManager.index = 0;
        }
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
        TextView txtDescription1 = findViewById(R.id.txtDescription1);
        txtDescription1.setOnClickListener(this);
        TextView txtDescription2 = findViewById(R.id.txtDescription2);
        txtDescription2.setOnClickListener(this);
        LinearLayout btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        if (ad != null) {
            // Icon and banner are fetched by Glide from a fixed host with the item's path
            // appended; an empty path keeps the layout's own image.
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
            // Rating and install count are written without an empty check, so an empty value
            // blanks the view.
            txtRating.setText(ad.getRating());
            txtInstalls.setText(ad.getDownload());
            if (!ad.getDescription().isEmpty()){
                // The description is split on literal dots. Only the first two parts are shown,
                // and trailing empty parts are dropped by split. For example, "Fast. Easy. Free"
                // shows "Fast" and " Easy", while "Fast." gives one part, shown on line one.
                String[] addSplit=ad.getDescription().split("\\.");
                // A single sentence goes on the first line, and the second is hidden.
                if (addSplit.length==1){
                    txtDescription1.setText(addSplit[0]);
                    txtDescription2.setVisibility(View.GONE);
                }else {
                    // Index 0 fills or hides the first line, and every later index writes part 1
                    // to the second line, so with three or more parts the same text is set again
                    // and parts past the second never appear.
                    for (int i=0;i<addSplit.length;i++){
                        if (i==0){
                            if (!addSplit[0].isEmpty()){
                                txtDescription1.setText(addSplit[0]);
                            }else {
                                txtDescription1.setVisibility(View.GONE);
                            }
                        }
                        else {
                            if (!addSplit[1].isEmpty()){
                                txtDescription2.setText(addSplit[1]);
                            }else {
                                txtDescription2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }
}
