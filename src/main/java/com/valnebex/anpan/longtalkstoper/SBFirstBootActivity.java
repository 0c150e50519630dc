/*
 * Shows the first-launch question of whether the user subscribes to a particular carrier plan,
 * then sends them to the subscriber or non-subscriber setup screen. onCreate records this screen
 * under BefActivity in the default shared preferences and wires two buttons and a text link. It
 * then tries the hidden telephony endCall method through reflection. Each route clears
 * BefActivity, sets firstSBboot to false, starts its screen with this class name as
 * TransitionSource and finishes. If the reflective call throws SecurityException, the hang-up
 * preferences are switched off and firstBootSecureMessage shows a warning dialog.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class SBFirstBootActivity extends Activity {

    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_first_boot);

        //SaredPreferenceの取得
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Saves this class name under BefActivity before any answer is given; every route below
        // overwrites it with an empty string, so the key holds this name only while the question
        // is still open.
        SharedPreferences.Editor mPrefsEditor = prefs.edit();
        mPrefsEditor.putString("BefActivity", "SBFirstBootActivity");
        mPrefsEditor.commit();

        Spanned resTxt = HtmlCompat.fromHtml("あなたはSoftBankの<br><b>スマ放題ライト</b><br>に加入していますか？", HtmlCompat.FROM_HTML_MODE_LEGACY);
        TextView txtReadMsg = findViewById(R.id.txtSBReadMessage);
        txtReadMsg.setText(resTxt);

        Button buttonSmaLiteEnable = findViewById(R.id.buttonSmaLiteEnable);
        // Subscriber answer opens SBFirstBootSubscriberActivity, which itself writes the alert and
        // hang-up timings when it is created.
        buttonSmaLiteEnable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), SBFirstBootSubscriberActivity.class);
                intent.putExtra("TransitionSource",getComponentName().getClassName());
                startActivity(intent);

                //SaredPreferenceの取得
                SharedPreferences.Editor mPrefsEditor = prefs.edit();
                // The key is set to an empty string rather than removed, so it stays present;
                // commit writes synchronously, so both values are stored before finish closes this
                // screen.
                mPrefsEditor.putString("BefActivity","");
                mPrefsEditor.putBoolean("firstSBboot", false);
                mPrefsEditor.commit();

                finish();
            }
        });

        // Non-subscriber answer opens SBFirstBootNonSubscriberActivity and applies the same
        // preference reset as the subscriber route.
        Button buttonSmaLiteDisabled = findViewById(R.id.buttonSmaLiteDisabled);
        buttonSmaLiteDisabled.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SBFirstBootNonSubscriberActivity.class);
                intent.putExtra("TransitionSource",getComponentName().getClassName());
                startActivity(intent);
                //SaredPreferenceの取得
                SharedPreferences.Editor mPrefsEditor = prefs.edit();
                mPrefsEditor.putString("BefActivity","");
                mPrefsEditor.putBoolean("firstSBboot", false);
                mPrefsEditor.commit();
                finish();
            }
        });

        final TextView txtSmaLiteUnKnown = findViewById(R.id.txtSmaLiteUnKnown);
        // Underlines the text while it is pressed and restores the plain text on release;
        // returning false leaves the event unconsumed, so the click listener below still fires.
        txtSmaLiteUnKnown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Spanned text = HtmlCompat.fromHtml("<u>わからない</u>", HtmlCompat.FROM_HTML_MODE_LEGACY);
                    txtSmaLiteUnKnown.setText(text);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Spanned text = HtmlCompat.fromHtml("わからない", HtmlCompat.FROM_HTML_MODE_LEGACY);
                    txtSmaLiteUnKnown.setText(text);
                }
                return false;
            }
        });

        // Not knowing is handled like not subscribing: the same target screen and the same
        // preference reset.
        txtSmaLiteUnKnown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), SBFirstBootNonSubscriberActivity.class);
                intent.putExtra("TransitionSource",getComponentName().getClassName());
                startActivity(intent);

                //SaredPreferenceの取得
                SharedPreferences.Editor mPrefsEditor = prefs.edit();
                mPrefsEditor.putString("BefActivity","");
                mPrefsEditor.putBoolean("firstSBboot", false);
                mPrefsEditor.commit();
                finish();
            }
        });

        // Gets TelephonyManager's declared getITelephony method by reflection, makes it accessible
        // and calls endCall on the returned binder; this runs on every creation of this screen,
        // whatever the user answers.
        try {
            final TelephonyManager telMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            //TelefonyManagerからgetITelephonyメソッドを取得
            //Methodオブジェクトに格納
            final Method m = Class.forName(telMgr.getClass().getName()).getDeclaredMethod("getITelephony");
            //アクセス制御を無効化して実行命令をだす
            m.setAccessible(true);
            //m.invokeでmの命令を実行
            final com.android.internal.telephony.ITelephony telepony = (com.android.internal.telephony.ITelephony) m.invoke(telMgr);
            //終話
            telepony.endCall();
        } catch (SecurityException e) {
            // A SecurityException is taken to mean the platform blocks ending calls. The hang-up
            // button and automatic hang-up are switched off through the editor from the start of
            // onCreate, and the warning dialog is shown.
            mPrefsEditor.putBoolean("prefDispHungBtn", false);
            mPrefsEditor.putBoolean("prefFinCallBootStatus", false);
            mPrefsEditor.commit();
            firstBootSecureMessage();
        } catch (Exception | NoSuchMethodError e) {
            System.out.println("error on end call : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a red, padded TextView saying that automatic hang-up is unavailable but notifications
     * still work, and shows it as the custom content of an AlertDialog with a warning icon.
     */
    private void firstBootSecureMessage() {

        //SaredPreferenceの取得
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        TextView views = new TextView(this);
        views.setText("お使いのスマートフォンはAndroidOSの仕様変更を受けて自動終話機能が抑止されています。\n\n通知機能は使用できますが、自動終話されませんのでくれぐれもご注意ください。");
        views.setPadding(20,10,20,10);
        views.setTextColor(Color.RED);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("お使いの端末の制限事項");
        builder.setView(views);
        builder.setIcon(android.R.drawable.stat_sys_warning);

        //非表示ボタンの追加（OK)
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create();
        builder.show();

    }
}
