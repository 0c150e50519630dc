/*
 * Confirms the setup for users without the plan. It stores a 1200-second vibration alert with
 * automatic hang-up off, animates a check mark and offers either closing or moving on to
 * MainActivity. The preferences are committed in onCreate, so they are set as soon as the screen
 * opens, before any button is pressed. Only the detail link clears BefActivity and sets
 * firstSBboot to false.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class SBFirstBootNonSubscriberActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_first_boot_non_subscriber);

        //SaredPreferenceの取得
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 1200 seconds is 20 minutes (1200 / 60), the figure shown in the message below.
        // prefFinCallBootStatus false turns automatic hang-up off for this case.
        SharedPreferences.Editor mPrefsEditor = prefs.edit();
        mPrefsEditor.putString("BefActivity", "SBFirstBootNonSubscriberActivity");
        mPrefsEditor.putInt("prefAlertSec1", 1200);
        mPrefsEditor.putBoolean("prefAlertBootStatus", true);
        mPrefsEditor.putBoolean("prefFinCallBootStatus", false);
        mPrefsEditor.commit();

        ImageView imgSBVibConpCheck = findViewById(R.id.imgSBVibConpCheckNon);

        // Scales the check mark from zero to full size around its centre (pivot 0.5, 0.5 of
        // itself) over 1000 ms; fillAfter keeps it at full size once the animation ends.
        ScaleAnimation scaleAnimOk = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimOk.setDuration(1000);
        scaleAnimOk.setFillAfter(true);
        imgSBVibConpCheck.startAnimation(scaleAnimOk);

        Spanned resNonSubTxt = HtmlCompat.fromHtml("長電話予防として発信通話開始から<big><b>20</big></b>分後にバイブレーションでお知らせします。", HtmlCompat.FROM_HTML_MODE_LEGACY);
        TextView txtNonSubscribe = findViewById(R.id.txtSBVibConpNonSbcsribe);
        txtNonSubscribe.setText(resNonSubTxt);

        Button buttonSBbootNonSbscFin = findViewById(R.id.buttonSBbootNonSbscFin);
        // Closing here leaves BefActivity set to this class name and does not touch firstSBboot,
        // unlike the detail link below.
        buttonSBbootNonSbscFin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        final TextView buttonSBbootNonSbscDitail = findViewById(R.id.buttonSBbootNonSbscDitail);
        // Gives the same press feedback as the first-boot link: underlined on down, plain on up.
        // Returning false lets the click listener run.
        buttonSBbootNonSbscDitail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Spanned text = HtmlCompat.fromHtml("<u>詳細設定</u>", HtmlCompat.FROM_HTML_MODE_LEGACY);
                    buttonSBbootNonSbscDitail.setText(text);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Spanned text = HtmlCompat.fromHtml("詳細設定", HtmlCompat.FROM_HTML_MODE_LEGACY);
                    buttonSBbootNonSbscDitail.setText(text);
                }
                return false;
            }
        });

        // Clears BefActivity, sets firstSBboot to false and commits, then opens MainActivity with
        // this class as TransitionSource before finishing.
        buttonSBbootNonSbscDitail.setOnClickListener(new View.OnClickListener() {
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
