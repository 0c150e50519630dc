/*
 * Confirms the setup for plan subscribers. It stores a 240-second vibration alert and a 270-second
 * automatic hang-up, both switched on, animates two check marks and offers either closing or
 * moving on to MainActivity. As on the non-subscriber screen, the settings are committed in
 * onCreate, before the user does anything. The detail link is the only route that clears
 * BefActivity and sets firstSBboot to false.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

public class SBFirstBootSubscriberActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_first_boot_subscriber);

        //SaredPreferenceの取得
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor mPrefsEditor = prefs.edit();
        mPrefsEditor.putString("BefActivity", "SBFirstBootSubscriberActivity");

        // Timings are in seconds and match the two messages below: 240 / 60 = 4 minutes for the
        // alert and 270 = 4 min 30 s for the hang-up, so the call ends 30 seconds after the
        // vibration.
        mPrefsEditor.putInt("prefAlertSec1", 240);
        mPrefsEditor.putInt("prefFinCallSec1", 270);
        mPrefsEditor.putBoolean("prefAlertBootStatus", true);
        mPrefsEditor.putBoolean("prefFinCallBootStatus", true);
        mPrefsEditor.commit();

        ImageView imgSBVibConpCheck = findViewById(R.id.imgSBVibConpCheck);
        ImageView imgSBHungConpCheck = findViewById(R.id.imgSBHungConpCheck);

        // One animation instance is started on both check marks, so they grow together from zero
        // to full size around their centres over 1000 ms and stay at full size.
        ScaleAnimation scaleAnimOk = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimOk.setDuration(1000);
        scaleAnimOk.setFillAfter(true);
        imgSBVibConpCheck.startAnimation(scaleAnimOk);
        imgSBHungConpCheck.startAnimation(scaleAnimOk);

        // Html.FROM_HTML_MODE_LEGACY has the value 0, the same mode as the
        // HtmlCompat.FROM_HTML_MODE_LEGACY the other screens pass.
        Spanned resVibTxt = HtmlCompat.fromHtml("発信通話開始から<big><b>4分</b></big>後にバイブレーションでお知らせします。", Html.FROM_HTML_MODE_LEGACY);
        TextView txtVibConp = findViewById(R.id.txtSBVibConp);
        txtVibConp.setText(resVibTxt);

        Spanned resHungTxt = HtmlCompat.fromHtml("発信通話開始から<big><b>4分30秒</b></big>後に自動で終話します。", Html.FROM_HTML_MODE_LEGACY);
        TextView txtHungConp = findViewById(R.id.txtSBHungConp);
        txtHungConp.setText(resHungTxt);

        Button buttonSBbootSbscFin = findViewById(R.id.buttonSBbootSbscFin);
        // Closing keeps BefActivity as this class name and leaves firstSBboot as it is.
        buttonSBbootSbscFin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        final TextView buttonSBbootSbscDitail = findViewById(R.id.buttonSBbootSbscDitail);

        buttonSBbootSbscDitail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SBFirstBootSubscriberActivity.class);
                intent.putExtra("TransitionSource",getComponentName().getClassName());
                startActivity(intent);
                finish();
            }
        });

        // Underlines the link while it is pressed and restores it on release; returning false
        // keeps the click from being consumed here.
        buttonSBbootSbscDitail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Spanned text = HtmlCompat.fromHtml("<u>詳細設定</u>", HtmlCompat.FROM_HTML_MODE_LEGACY);
                    buttonSBbootSbscDitail.setText(text);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Spanned text = HtmlCompat.fromHtml("詳細設定", HtmlCompat.FROM_HTML_MODE_LEGACY);
                    buttonSBbootSbscDitail.setText(text);
                }
                return false;
            }
        });

        // A view holds only one click listener, so this one replaces the listener set above. A tap
        // therefore clears BefActivity, sets firstSBboot to false, and opens MainActivity with
        // this class as TransitionSource.
        buttonSBbootSbscDitail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //SaredPreferenceの取得
                SharedPreferences.Editor mPrefsEditor = prefs.edit();
                mPrefsEditor.putString("BefActivity", "");
                mPrefsEditor.putBoolean("firstSBboot", false);
                mPrefsEditor.commit();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("TransitionSource",getComponentName().getClassName());
                startActivity(intent);
                finish();
            }
        });
    }
}
