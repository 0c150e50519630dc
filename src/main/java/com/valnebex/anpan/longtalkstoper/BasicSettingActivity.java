/*
 * Loads two times and three switches from the default SharedPreferences into the form, and writes
 * all five back in one commit when OK is pressed. The OK handler parses both number fields before
 * it creates the editor, so a parse failure changes no key, including the checkbox keys, and the
 * screen stays open. Cancel finishes without calling setResult, so the caller receives
 * RESULT_CANCELED and no data.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

/**
 * Basic settings opened from the General tab: the alert and hang-up times in seconds and three
 * switches. OK stores them and returns RESULT_OK with "SUB_INPUT_STRING", after which fragment0
 * re-reads the preferences; cancel leaves them as they were.
 */
public class BasicSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_setting);

        // The application's default preferences file, the same one the other screens in this
        // package open, so the keys written here are the ones they read.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final EditText editAlertSec = findViewById(R.id.BasicSetting_editAlertSec);
        final EditText editFinCallSec = findViewById(R.id.BasicSetting_editFinCallSec);
        final CheckBox checkFreeDial = findViewById(R.id.BasicSetting_checkFreeDial);
        final CheckBox checkWhiteDial = findViewById(R.id.BasicSetting_checkWhiteDial);
        final CheckBox checkNotifiUpdating = findViewById(R.id.BasicSetting_checkNotifiUpdating);

        //前回値の設定（既定値は SimpleService が読む値と同じ）
        editAlertSec.setText(String.valueOf(sp.getInt("prefAlertSec1", 240)));
        // The defaults 240 and 270 only fill the fields while a key has never been stored; nothing
        // is written until OK.
        editFinCallSec.setText(String.valueOf(sp.getInt("prefFinCallSec1", 270)));
        checkFreeDial.setChecked(sp.getBoolean("prefFreeDialNonAlert", false));
        checkWhiteDial.setChecked(sp.getBoolean("prefWhiteDialNonAlert", false));
        checkNotifiUpdating.setChecked(sp.getBoolean("prefNotifiUpdating", true));

        Button okButton = findViewById(R.id.BasicSetting_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int alertSec;
                int finCallSec;
                try {
                    // Both parses share one try block. If the alert field holds letters or the
                    // hang-up field is empty, the method returns before any put, so neither time
                    // is saved even when the other field was valid.
                    alertSec = Integer.parseInt(editAlertSec.getText().toString());
                    finCallSec = Integer.parseInt(editFinCallSec.getText().toString());
                } catch (NumberFormatException e) {
                    // 空欄や範囲外の入力は保存しない
                    return;
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("prefAlertSec1", alertSec);
                editor.putInt("prefFinCallSec1", finCallSec);
                editor.putBoolean("prefFreeDialNonAlert", checkFreeDial.isChecked());
                editor.putBoolean("prefWhiteDialNonAlert", checkWhiteDial.isChecked());
                editor.putBoolean("prefNotifiUpdating", checkNotifiUpdating.isChecked());
                // commit blocks until the write finishes, so the values are stored before finish
                // delivers the result.
                editor.commit();

                Intent data = new Intent();
                data.putExtra("SUB_INPUT_STRING", "OK");
                setResult(RESULT_OK, data);
                finish();
            }
        });

        Button cancelButton = findViewById(R.id.BasicSetting_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call here, so the caller sees RESULT_CANCELED with no extras.
                finish();
            }
        });
    }
}
