/*
 * Builds three full-window Yes/No dialogs that report the user's choice to a ProgressListener:
 * each button dismisses the dialog and then calls onFinish for Yes or onStart for No. All three
 * are non-cancelable, so within this code they close only through those two buttons.
 * showConfirmDialog and showNoDataDialog share one layout and also try to fill its ad container
 * with a native ad when the network is available, handing the container to a fallback ad on error
 * and hiding it when offline; showSimpleConfirmDialog uses a second layout and loads no ad.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.jallato.landscape.streetposterphotoframes.pv1.R;
import com.jallato.landscape.streetposterphotoframes.pv1.ads.AdManager;
import com.jallato.landscape.streetposterphotoframes.pv1.network.NetworkUtils;

public class ConfirmDialogs
{
    public static void showConfirmDialog(final Activity context, String message, final ProgressListener listener)
    {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.confirm_get_data);
        // The dialog fills the window in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        final CardView button_no = dialog.findViewById(R.id.cardclose);
        final CardView button_yes = dialog.findViewById(R.id.cardopen);
        final TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        final TextView dialog_wait_messsage = dialog.findViewById(R.id.dialog_wait_message2);
        final TextView no = dialog.findViewById(R.id.no);
        final TextView yes = dialog.findViewById(R.id.yes);
        // The labels are set in code as fixed English text, replacing any label from the layout.
        no.setText("No");
        yes.setText("Yes");
        // The message goes into both the title and the wait text, but the wait text is then
        // hidden, so only the title shows it.
        dialog_title.setText(message);
        dialog_title.setTextColor(context.getResources().getColor(R.color.black));
        dialog_wait_messsage.setText(message);
        dialog_wait_messsage.setTextColor(context.getResources().getColor(R.color.black));
        dialog_wait_messsage.setVisibility(View.GONE);

        final FrameLayout adContainer = dialog.findViewById(R.id.adView);
        // Offline, ad loading is skipped and the container is set to GONE, so it takes no space in
        // the layout.
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.loadNativeAd(context, adContainer, new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // On a load error, the same container is passed to the fallback ad; the other
                    // callbacks do nothing.
                    AdManager.showFallbackAd(context, adContainer);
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
            adContainer.setVisibility(View.GONE);
        }

        button_yes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Dismissing before the callback means the dialog is already closed when onFinish
                // runs, so the listener can open new UI without this dialog still on top.
                dialog.dismiss();
                listener.onFinish();
            }
        });
        button_no.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The No button reports through onStart rather than a separate cancel callback, so
                // callers must treat onStart as the negative answer.
                dialog.dismiss();
                listener.onStart();
            }
        });
        dialog.show();
    }

    /**
     * Same button wiring as showConfirmDialog, but with the confirm_get_data2 layout and no ad
     * loading.
     */
    public static void showSimpleConfirmDialog(Activity context, String message, final ProgressListener listener)
    {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.confirm_get_data2);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        final CardView button_no = dialog.findViewById(R.id.cardclose);
        final CardView button_yes = dialog.findViewById(R.id.cardopen);
        final TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        final TextView dialog_wait_messsage = dialog.findViewById(R.id.dialog_wait_message2);
        final TextView no = dialog.findViewById(R.id.no);
        final TextView yes = dialog.findViewById(R.id.yes);
        no.setText("No");
        yes.setText("Yes");
        dialog_title.setText(message);
        dialog_title.setTextColor(context.getResources().getColor(R.color.black));
        dialog_wait_messsage.setText(message);
        dialog_wait_messsage.setTextColor(context.getResources().getColor(R.color.black));
        dialog_wait_messsage.setVisibility(View.GONE);

        button_yes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                listener.onFinish();
            }
        });
        button_no.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                listener.onStart();
            }
        });
        dialog.show();
    }

    /**
     * Unlike the other two dialogs, this one keeps the wait text visible and labels the positive
     * button OK.
     */
    public static void showNoDataDialog(final Context context, String message, final ProgressListener listener)
    {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.confirm_get_data);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        final CardView button_no = dialog.findViewById(R.id.cardclose);
        final CardView button_yes = dialog.findViewById(R.id.cardopen);
        final TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        final TextView dialog_wait_messsage = dialog.findViewById(R.id.dialog_wait_message2);
        final TextView no = dialog.findViewById(R.id.no);
        final TextView yes = dialog.findViewById(R.id.yes);
        no.setText("No");
        yes.setText("OK");
        // Both texts append a localized string after the message with one space; for example,
        // message "Frames" gives "Frames " followed by the no_data_title string.
        dialog_title.setText(message + " " + context.getResources().getString(R.string.no_data_title));
        dialog_title.setTextColor(context.getResources().getColor(R.color.black));
        dialog_wait_messsage.setText(message + " " + context.getResources().getString(R.string.no_data_msg));
        dialog_wait_messsage.setTextColor(context.getResources().getColor(R.color.black));

        final FrameLayout adContainer = dialog.findViewById(R.id.adView);
        // Same ad handling as showConfirmDialog: a native ad when online, the fallback on error
        // and a hidden container when offline.
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.loadNativeAd(context, adContainer, new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdManager.showFallbackAd(context, adContainer);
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
            adContainer.setVisibility(View.GONE);
        }

        button_yes.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                listener.onFinish();
            }
        });
        button_no.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                listener.onStart();
            }
        });
        dialog.show();
    }
}
