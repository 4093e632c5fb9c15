/*
 * A farewell screen: it hides the action bar, goes full screen, animates the text container, and
 * after 2 s closes this activity and every activity below it in the task with finishAffinity.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.jallato.landscape.streetposterphotoframes.pv1.R;

public class ThankyouActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // finishAffinity after the default back handling closes the whole task stack, not just
        // this screen.
        super.onBackPressed();
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar can return null under a theme with no action bar; the exception
            // from that is ignored.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_thankyou);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View txtQuotes = findViewById(R.id.text_container);
        Animation animation = AnimationUtils.loadAnimation(ThankyouActivity.this, R.anim.goodby_activity);
        txtQuotes.startAnimation(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAffinity();
            }
        }, 2000);
    }


}
