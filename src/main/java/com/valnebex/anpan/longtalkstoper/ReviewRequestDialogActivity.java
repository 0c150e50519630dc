/*
 * Shows a one-time review request whose support button opens the app's store page. Pressing either
 * close button, or any stop of the activity, sets prefReViewNothanks to true, so leaving the
 * screen by any route records the flag.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

//レビュー依頼のポップアップ
public class ReviewRequestDialogActivity extends Activity {

    private AlertDialog m_dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 設定情報を読む
        SharedPreferences prfWrite = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        getIntent();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_review);
        //文章の記載
        TextView textView1 = findViewById(R.id.message);
        // Fixed message text shown in the dialog body.
        final String maessage = "一度限り失礼いたします。\n「通話時間タイマー」は皆様の💓で育ってきました。引き続き応援して頂ければ嬉しく思います。\n\n" +
                "本アプリが皆様のお役に立てていれば幸いです";
        textView1.setText(maessage);

        //応援ボタン
        Button Dialogbutton_review = findViewById(R.id.review_button);
        Dialogbutton_review.setText("💓応援する");
        Dialogbutton_review.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String PackageName = "com.valnebex.anpan.longtalkstoper";
                // Opens the Play Store page by ACTION_VIEW; if no app can handle the link,
                // startActivity throws ActivityNotFoundException.
                Intent intent =  new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id="+PackageName));

                startActivity(intent);

            }
        });


        //整形ボタン
        Button Dialogbutton_formClose = findViewById(R.id.formClose_button);
        Dialogbutton_formClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Records the flag but leaves the dialog open.
                SharedPreferences.Editor editor = prfWrite.edit();
                editor.putBoolean("prefReViewNothanks", true);
                editor.commit();

            }
        });

// 閉じるボタン
        Button Dialogbutton_close = findViewById(R.id.close_button);
        Dialogbutton_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Records the flag and then closes the dialog.
                SharedPreferences.Editor editor = prfWrite.edit();
                editor.putBoolean("prefReViewNothanks", true);
                editor.commit();

                finish();
            }
        });

    }
    @Override
    public void onStop() {
        super.onStop();
        // 設定情報を読む
        SharedPreferences prfWrite = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

//アクテビりをストップしたらフラグ変更
        SharedPreferences.Editor editor = prfWrite.edit();
        // Runs on every stop, so switching away, for example to the store page, also records the
        // flag.
        editor.putBoolean("prefReViewNothanks", true);
        editor.commit();
    }

}
