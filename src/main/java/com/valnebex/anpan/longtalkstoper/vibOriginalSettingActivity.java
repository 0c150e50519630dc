/*
 * Editing screen for one numbered vibration pattern: five vibrate durations and four pauses in
 * milliseconds, read from preferences whose keys end with the "vibPtn" intent extra. Test clamps
 * each field and plays the pattern once, OK clamps and saves all nine values under the same keys
 * and then closes, and Cancel closes without saving. InputCheck runs before Long.parseLong on
 * every path so that parsing only sees text it has normalized.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

public class vibOriginalSettingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.vib_original_setting);

        Intent intent = getIntent();
        // The pattern number becomes the key suffix, e.g. "1" gives "pref_Vib1_miliSec1"; a
        // missing extra makes Java concatenation append "null" to the keys and title instead.
        final String vibPtn = intent.getStringExtra("vibPtn");

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Title設定
        TextView vibSetting_title = findViewById(R.id.txtViewVibsetting);
        vibSetting_title.setText(getResources().getText(R.string.vibSetting_Title)+ "(通知"+vibPtn+")");

        // The nine fields alternate vibrate and pause durations in the order they are played.
        final EditText vibSetting_Vib1_miliSec = findViewById(R.id.vibSetting_Vib1_miliSec);
        final EditText vibSetting_Space1_miliSec = findViewById(R.id.vibSetting_Space1_miliSec);
        final EditText vibSetting_Vib2_miliSec = findViewById(R.id.vibSetting_Vib2_miliSec);
        final EditText vibSetting_Space2_miliSec = findViewById(R.id.vibSetting_Space2_miliSec);
        final EditText vibSetting_Vib3_miliSec = findViewById(R.id.vibSetting_Vib3_miliSec);
        final EditText vibSetting_Space3_miliSec = findViewById(R.id.vibSetting_Space3_miliSec);
        final EditText vibSetting_Vib4_miliSec = findViewById(R.id.vibSetting_Vib4_miliSec);
        final EditText vibSetting_Space4_miliSec = findViewById(R.id.vibSetting_Space4_miliSec);
        final EditText vibSetting_Vib5_miliSec = findViewById(R.id.vibSetting_Vib5_miliSec);

        //pref
        vibSetting_Vib1_miliSec.setText(sp.getString("pref_Vib1_miliSec"+vibPtn,"500"));
        // Defaults used before anything is saved are 500 on, 350 off, 500 on and the rest 0, so a
        // new pattern buzzes twice.
        vibSetting_Space1_miliSec.setText(sp.getString("pref_Space1_miliSec"+vibPtn,"350"));
        vibSetting_Vib2_miliSec.setText(sp.getString("pref_Vib2_miliSec"+vibPtn,"500"));
        vibSetting_Space2_miliSec.setText(sp.getString("pref_Space2_miliSec"+vibPtn,"0"));
        vibSetting_Vib3_miliSec.setText(sp.getString("pref_Vib3_miliSec"+vibPtn,"0"));
        vibSetting_Space3_miliSec.setText(sp.getString("pref_Space3_miliSec"+vibPtn,"0"));
        vibSetting_Vib4_miliSec.setText(sp.getString("pref_Vib4_miliSec"+vibPtn,"0"));
        vibSetting_Space4_miliSec.setText(sp.getString("pref_Space4_miliSec"+vibPtn,"0"));
        vibSetting_Vib5_miliSec.setText(sp.getString("pref_Vib5_miliSec"+vibPtn,"0"));

        vibSetting_Vib1_miliSec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //CANCEL
        Button button_cancel = findViewById(R.id.vibSetting_button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without writing anything, discarding edits.
                finish();
            }
        });

        //Test
        Button button_TEst = findViewById(R.id.vibSetting_button_Test);
        button_TEst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

                // Each field is clamped first so the parseLong calls below receive integer text.
                InputCheck(vibSetting_Vib1_miliSec);
                InputCheck(vibSetting_Space1_miliSec);
                InputCheck(vibSetting_Vib2_miliSec);
                InputCheck(vibSetting_Space2_miliSec);
                InputCheck(vibSetting_Vib3_miliSec);
                InputCheck(vibSetting_Space3_miliSec);
                InputCheck(vibSetting_Vib4_miliSec);
                InputCheck(vibSetting_Space4_miliSec);
                InputCheck(vibSetting_Vib5_miliSec);


                // The leading 0 is the delay before the first vibration, after which entries
                // alternate on and off; with the defaults it buzzes 500 ms, pauses 350 ms and
                // buzzes 500 ms.
                long[] pattern = {0,Long.parseLong(vibSetting_Vib1_miliSec.getText().toString()),Long.parseLong(vibSetting_Space1_miliSec.getText().toString()),Long.parseLong(vibSetting_Vib2_miliSec.getText().toString()),Long.parseLong(vibSetting_Space2_miliSec.getText().toString()),Long.parseLong(vibSetting_Vib3_miliSec.getText().toString()),Long.parseLong(vibSetting_Space3_miliSec.getText().toString()),Long.parseLong(vibSetting_Vib4_miliSec.getText().toString()),Long.parseLong(vibSetting_Space4_miliSec.getText().toString()),Long.parseLong(vibSetting_Vib5_miliSec.getText().toString())};
                // A repeat index of -1 plays the pattern once without looping.
                vibrator.vibrate(pattern,-1);
            }
        });
        //OK
        Button button_OK = findViewById(R.id.vibSetting_button_ok);
        button_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same clamping runs before saving, so the stored strings are the normalized
                // values.
                InputCheck(vibSetting_Vib1_miliSec);
                InputCheck(vibSetting_Space1_miliSec);
                InputCheck(vibSetting_Vib2_miliSec);
                InputCheck(vibSetting_Space2_miliSec);
                InputCheck(vibSetting_Vib3_miliSec);
                InputCheck(vibSetting_Space3_miliSec);
                InputCheck(vibSetting_Vib4_miliSec);
                InputCheck(vibSetting_Space4_miliSec);
                InputCheck(vibSetting_Vib5_miliSec);

                //pref
                SharedPreferences.Editor editor = sp.edit();

                // These keys match those read in onCreate, so reopening the same pattern shows the
                // saved values.
                editor.putString("pref_Vib1_miliSec"+vibPtn, vibSetting_Vib1_miliSec.getText().toString());
                editor.putString("pref_Space1_miliSec"+vibPtn, vibSetting_Space1_miliSec.getText().toString());
                editor.putString("pref_Vib2_miliSec"+vibPtn, vibSetting_Vib2_miliSec.getText().toString());
                editor.putString("pref_Space2_miliSec"+vibPtn, vibSetting_Space2_miliSec.getText().toString());
                editor.putString("pref_Vib3_miliSec"+vibPtn, vibSetting_Vib3_miliSec.getText().toString());
                editor.putString("pref_Space3_miliSec"+vibPtn, vibSetting_Space3_miliSec.getText().toString());
                editor.putString("pref_Vib4_miliSec"+vibPtn, vibSetting_Vib4_miliSec.getText().toString());
                editor.putString("pref_Space4_miliSec"+vibPtn, vibSetting_Space4_miliSec.getText().toString());
                editor.putString("pref_Vib5_miliSec"+vibPtn, vibSetting_Vib5_miliSec.getText().toString());

                // commit writes synchronously, so the values are stored before the screen closes.
                editor.commit();
                finish();
            }
        });
    }

    /**
     * Parses the field as an int. Values above 5000 are replaced with "5000", and text that fails
     * to parse (empty, non-digit or beyond int range) becomes "0". Example: "7000" becomes "5000",
     * "12a" becomes "0", and "250" is kept.
     */
    private void InputCheck(EditText ET){
        if(ET.toString().equals("")){
            ET.setText("0");
        }else{
            try{
                int tInt = Integer.parseInt(ET.getText().toString());
                //ミリ秒最大値
                if(tInt > 5000){
                    ET.setText("5000");
                }

            }catch (Exception e){
                ET.setText("0");
            }
        }
    }

}
