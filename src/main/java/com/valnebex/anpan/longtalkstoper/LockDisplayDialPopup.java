/*
 * Shows an incoming-call popup that can appear over the lock screen and turn the screen on. It
 * reads the caller's number from the launching intent, looks up name and photo through
 * CommonOriginalUtili, and styles the text with fonts from preferences. The answer and hang-up
 * buttons act on CallManager.INSTANCE and then close the popup, answering first opening
 * CallActivity. A static reference lets other code close the popup when the call ends.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.valnebex.anpan.longtalkstoper.incall.CallActivity;
import com.valnebex.anpan.longtalkstoper.incall.CallManager;

import java.io.IOException;

// ロック画面上に表示する着信ポップアップ
public class LockDisplayDialPopup extends Activity {
    private static final int REQUEST_CODE_MAIL_ADDRESS = 1;
    /**
     * Holds the most recently created popup so outCallEndActibiti can be reached when the call
     * ends. Each new instance overwrites it, and onDestroy clears it when it still holds that
     * popup.
     */
    public static LockDisplayDialPopup instanceLockDisplayDialPopup;

    // 共通関数の呼出
    CommonOriginalUtili commonOriginalUtili = new CommonOriginalUtili ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 電話番号の受け取り
        String stGetPhonenumber = this.getIntent().getStringExtra("getPhonenumber");
        super.onCreate(savedInstanceState);
        //インスタンスの保持
        instanceLockDisplayDialPopup = this;
        setContentView(R.layout.dialog_custom_popup_dialer);
        //ポップアップのアニメーション
        overridePendingTransition(R.anim.in_down_popup, R.anim.out_up_popup);

        //前提となるPrefsオブジェクト
        SharedPreferences prfWrite = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //文字設定
        TextView txtDispFontName = findViewById(R.id.popup_dialog_txtDispName);
        // Both parts of the typeface come from temporary preference keys, with defaults from
        // Constants when unset.
        txtDispFontName.setTypeface(commonOriginalUtili.makeTypeFase1(prfWrite.getString("tmp_prfOriginalDialDisplayNameFontStyle1", Constants.defaultValues.KeyDisplayNameFontStyle1)), commonOriginalUtili.makeTypeFase2( prfWrite.getString("tmp_prfOriginalDialDisplayNameFontStyle2", Constants.defaultValues.KeyDisplayNameFontStyle2)));

        //名前表示
        String[] ContactsInfo = commonOriginalUtili.CommonGetNameFromContentsProvider(getApplicationContext(), stGetPhonenumber);
        // With no name the number takes the name line instead.
        if(ContactsInfo[0].equals("")) {
            txtDispFontName.setText(stGetPhonenumber);
        }else {
            txtDispFontName.setText(ContactsInfo[0]);
        }

        //ユーザー画像の表示
        ImageView ivImage = findViewById(R.id.popup_dialog_userPhoto_button);
        if(ContactsInfo[1].equals("")) {
            ivImage.setImageBitmap(null);
        }else {
            // A failed photo load falls back to no image rather than ending onCreate.
            android.net.Uri photoUri = android.net.Uri.parse(ContactsInfo[1]);
            // commonOriginalUtili.commonGetBitmapFromUriで、Uriを画像に変換
            try {
                Bitmap bitmap = commonOriginalUtili.commonGetBitmapFromUri(getApplicationContext(), photoUri);
                ivImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                ivImage.setImageBitmap(null);
                e.printStackTrace();
            }
        }
        //電話番号表示
        TextView txtDispFontStatus= findViewById(R.id.popup_dialog_txtDispPhonenumber);
        txtDispFontStatus.setVisibility(View.VISIBLE);
        txtDispFontStatus.setTypeface(commonOriginalUtili.makeTypeFase1(prfWrite.getString("tmp_prfOriginalDialStatusFontStyle1", Constants.defaultValues.KeyStasusFontStyle1)), commonOriginalUtili.makeTypeFase2( prfWrite.getString("tmp_prfOriginalDialStatusFontStyle2", Constants.defaultValues.KeyStasusFontStyle2)));
        if(!ContactsInfo[0].equals("")) {
            txtDispFontStatus.setText(stGetPhonenumber);
        } else {
            //名前がない場合は番号を二重に表示しない
            txtDispFontStatus.setText("");
        }


        findViewById(R.id.popup_dialog_Answer_button).setBackground( commonOriginalUtili.makeOriginalShapeAnswerbutton(getApplicationContext(),false));
        findViewById(R.id.popup_dialog_Hangup_button).setBackground( commonOriginalUtili.makeOriginalShapeHungbutton(getApplicationContext(),false));

        //ーーー応答画面ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
        // 切断ボタン
        ImageView imageVIewHungup = findViewById(R.id.popup_dialog_Hangup_button);
        imageVIewHungup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
//通話を切断
                CallManager.INSTANCE.cancelCall();
                // finishAndRemoveTask exists from API 21 and also drops the task from recents;
                // older versions only finish.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    finish();
                } else {
                    finishAndRemoveTask();
                }
                //ロック画面のうえでポップアップ表示
                overridePendingTransition(R.anim.in_down_popup, R.anim.out_up_popup);
            }
        });
// 応答ボタン
        ImageView imageVIewAnser = findViewById(R.id.popup_dialog_Answer_button);
        imageVIewAnser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The call is answered before CallActivity starts, then the popup closes itself.
                CallManager.INSTANCE.acceptCall();
// 通話画面を起動
                Intent intent = new Intent(getApplicationContext(), CallActivity.class);
                startActivity(intent);
//アクテビずあ破棄
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    finish();
                } else {
                    finishAndRemoveTask();
                }
                //ロック画面のうえでポップアップ表示
                overridePendingTransition(R.anim.in_down_popup, R.anim.out_up_popup);
            }
        });

// 終了ボタン
        Button Dialogbutton01 = findViewById(R.id.popup_dialog_close_button);
        Dialogbutton01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
//アクテビずあ破棄
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    finish();
                } else {
                    finishAndRemoveTask();
                }
                //ロック画面のうえでポップアップ表示
                overridePendingTransition(R.anim.in_down_popup, R.anim.out_up_popup);
            }
        });

    }
    /**
     * ウィンドウ表示時の処理。ロック画面上に表示し、画面を点灯させる。
     */
    @Override
    public void onAttachedToWindow() {
        // Set on attach so the window shows above the keyguard, wakes the screen and keeps it on
        // while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    // ---------------------------------------------------------------------------------------------
// 通話終了時に画面を閉じる
    public void outCallEndActibiti() {

        if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }else{
            finishAndRemoveTask();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A newer popup may already have replaced the reference, so only this popup's own
        // reference is cleared.
        if (instanceLockDisplayDialPopup == this) instanceLockDisplayDialPopup = null;
        super.onDestroy();
    }

}
