/*
 * Opens Google Play pages and sends a plain-text ACTION_SEND intent from an Activity.
 * openDeveloperPage may first overwrite the shared static developer id using the ads response held
 * by ApiHolder. openAppPage and shareApp build a store details address from the package name
 * passed in. Each method fires one intent through startActivity on the caller's Activity.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.DeveloperConfig;

public class AppShare {

    public static void openDeveloperPage(Activity context) {
        // Needs a response with a non-empty policy list; otherwise whatever developerId already
        // holds is used unchanged.
        if (ApiHolder.adsResponse != null && ApiHolder.adsResponse.getPrivacyPolicies() != null && ApiHolder.adsResponse.getPrivacyPolicies().size() != 0) {
            // Kiểm tra Google Developer ID
            if (!TextUtils.isEmpty(ApiHolder.adsResponse.getPrivacyPolicies().get(0).getGdcName())) {
                // Writes a static field, so this id stays in effect for later calls even if a
                // later response lacks it.
                DeveloperConfig.developerId = ApiHolder.adsResponse.getPrivacyPolicies().get(0).getGdcName();
            }
        }


        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id="
                        + DeveloperConfig.developerId));
        context.startActivity(intent);
    }

    public static void openAppPage(Activity context, String packageName) {
        String appUrl = "https://play.google.com/store/apps/details?id="
                + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        context.startActivity(intent);
    }


    public static void shareApp(Activity context, String packageName) {

        final String appUrl = "https://play.google.com/store/apps/details?id="
                + packageName;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: "
                + Uri.parse(appUrl));
        // EXTRA_TEXT keeps one value per key, so this message, with the app name from resources,
        // replaces the text put just above.
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Hey!"
                        + "\n Try this small but powerful photo editing application and create some mesmerising photo with '"+context.getResources().getString(R.string.app_name)+"' at"  + "\n "+"https://play.google.com/store/apps/details?id="
                        + packageName);
        shareIntent.setType("text/plain");
        context.startActivity(shareIntent);

    }
}
