/*
 * Edits the call-history filter kept in default shared preferences and reports the outcome to the
 * activity that started it for a result. On open it fills the phone-number text, the from and to
 * dates (shown as yyyy/MM/dd, blank when the stored milliseconds are 0) and the free-dial checkbox
 * from the saved keys. Date buttons open a picker that writes into the date fields, and erase
 * buttons blank them; nothing is stored until a closing button is pressed. Set stores every field
 * with prefilter_StatusFLG true and returns retCode "1", Release only clears that flag and returns
 * "0", and Close stores nothing and returns "0" as cancelled.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FilterDialogActivity extends Activity {

    private AlertDialog m_dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("CallPhoneNumber");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom_filter);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        EditText filter_PhoneNumber = this.findViewById(R.id.filter_phonenumber);
        // An empty default leaves the field blank when no filter has been saved.
        filter_PhoneNumber.setText(pref.getString("prefilter_phonenumber",""));
        EditText filter_DateFrom = this.findViewById(R.id.filter_date_from);
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        // 0 stands for no date throughout: Set writes 0 for a blank or unparseable field, and here
        // 0 gives an empty field.
        if (pref.getLong("prefilter_date_fromlong",0L) != 0) {
            // SimpleDateFormat.format accepts the boxed long as epoch milliseconds and prints it
            // in the device's time zone.
            filter_DateFrom.setText(df.format(pref.getLong("prefilter_date_fromlong", 0L)));
        }else{
            filter_DateFrom.setText("");
        }

        EditText filter_DateTo = this.findViewById(R.id.filter_date_to);
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
        if (pref.getLong("prefilter_date_tolong",0L) != 0) {
            filter_DateTo.setText(df2.format(pref.getLong("prefilter_date_tolong", 0L)));
        }else{
            filter_DateTo.setText("");
        }

        CheckBox cbx_FreeDial = this.findViewById(R.id.checkBox_Fragment2_Filter_FreeDial);
        // Defaults to checked when the preference has never been written.
        cbx_FreeDial.setChecked(pref.getBoolean("prefilter_FreeDial", true));



        //Date_From削除
        ((Button) this.findViewById(R.id.Fragment2_btn_hisotry_Filter_date_from_erase)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 「開始日付削除」ボタン
                EditText filter_DateFrom = FilterDialogActivity.this.findViewById(R.id.filter_date_from);
                filter_DateFrom.setText("");
            }
        });
        //Date_From入力
        ((Button) this.findViewById(R.id.Fragment2_btn_hisotry_Filter_date_from)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 「開始日付入力」ボタン
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FilterDialogActivity.this.getApplicationContext());
                long datefromlong = pref.getLong("prefilter_date_fromlong",0L);
                Calendar cal = Calendar.getInstance();
                // The picker starts at the saved from-date, or today when none is saved; it reads
                // the stored preference, not the text now in the field, so a pick or erase not yet
                // saved is not reflected.
                if (datefromlong != 0){
                    Date dtfromlong = new Date(datefromlong);
                    cal.setTime(dtfromlong);
                }
                int _year  = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
                // adjustment is needed here.
                int _month = cal.get(Calendar.MONTH);
                int _day   = cal.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(FilterDialogActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int date) {
                        EditText filter_DateFrom = FilterDialogActivity.this.findViewById(R.id.filter_date_from);
                        // The picker reports a zero-based month, hence month + 1; for example
                        // month 2 and day 5 give "/03/05". %02d only pads, so a four-digit year is
                        // unchanged, and the result matches the pattern Set parses.
                        filter_DateFrom.setText(String.format("%1$02d", year) + "/" + String.format("%1$02d", month + 1) + "/" + String.format("%1$02d", date));
                    }
                },_year,_month,_day).show();
            }
        });
        //Date_To削除
        ((Button) this.findViewById(R.id.Fragment2_btn_hisotry_Filter_date_to_erase)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 「終了日付削除」ボタン
                EditText filter_DateTo = FilterDialogActivity.this.findViewById(R.id.filter_date_to);
                filter_DateTo.setText("");
            }
        });
        //Date_To入力
        ((Button) this.findViewById(R.id.Fragment2_btn_hisotry_Filter_date_to)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 「終了日付入力」ボタン
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FilterDialogActivity.this.getApplicationContext());
                long datetolong = pref.getLong("prefilter_date_tolong",0L);
                Calendar cal = Calendar.getInstance();
                // Same seeding as the from-date picker, using the saved to-date or today.
                if (datetolong != 0){
                    Date dttolong = new Date(datetolong);
                    cal.setTime(dttolong);
                }
                int _year  = cal.get(Calendar.YEAR);
                int _month = cal.get(Calendar.MONTH);
                int _day   = cal.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(FilterDialogActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int date) {
                        EditText filter_DateTo = FilterDialogActivity.this.findViewById(R.id.filter_date_to);
                        // Same formatting as the from-date, so Set can parse it with the same
                        // pattern.
                        filter_DateTo.setText(String.format("%1$02d", year) + "/" + String.format("%1$02d", month + 1) + "/" + String.format("%1$02d", date));
                    }
                },_year,_month,_day).show();
            }
        });

        // 解除ボタン
        ((Button) this.findViewById(R.id.Fragment2_btn_hisotry_Filter_Release_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FilterDialogActivity.this.getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();
                // Only the flag is cleared; the saved number, dates and checkbox stay and reappear
                // the next time this screen opens.
                editor.putBoolean("prefilter_StatusFLG",false);
                // commit writes synchronously, so the new flag is already stored when the caller
                // handles the result.
                editor.commit();

                //    返回値を編集
                String retCode = "0";
                Intent intent = new Intent();
                intent.putExtra("retCode", retCode);
                // Release and Close both return "0", but Release uses RESULT_OK and Close
                // RESULT_CANCELED, so a caller can tell them apart only by the result code.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // 設定ボタン
        ((Button) this.findViewById(R.id.Fragment2_btn_hisotry_Filter_set_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FilterDialogActivity.this.getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();

                editor.putBoolean("prefilter_StatusFLG", true);
                EditText filter_PhoneNumber = FilterDialogActivity.this.findViewById(R.id.filter_phonenumber);
                editor.putString("prefilter_phonenumber", filter_PhoneNumber.getText().toString());

                EditText filter_DateFrom = FilterDialogActivity.this.findViewById(R.id.filter_date_from);
                // A blank field stores 0, meaning no lower bound.
                if(filter_DateFrom.getText().toString().equals("")){
                    editor.putLong("prefilter_date_fromlong", 0L);
                }else {
                    String datefrom = filter_DateFrom.getText().toString();
                    // The from-date is taken from the start of its day and the to-date below from
                    // 23:59:59, so a from and to of the same day cover that whole day.
                    datefrom = datefrom + " 00:00:00";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    try {
                        // Parsing uses the device's time zone; text from the picker always fits
                        // the pattern, and typed text that cannot be parsed is stored as 0, as if
                        // left blank.
                        Date date = sdf.parse(datefrom);
                        editor.putLong("prefilter_date_fromlong", date.getTime());
                    } catch (ParseException e) {
                        editor.putLong("prefilter_date_fromlong", 0L);
                    }
                }

                EditText filter_DateTo = FilterDialogActivity.this.findViewById(R.id.filter_date_to);
                // A blank field stores 0, meaning no upper bound.
                if(filter_DateTo.getText().toString().equals("")){
                    editor.putLong("prefilter_date_tolong", 0L);
                }else {
                    String dateto = filter_DateTo.getText().toString();
                    dateto = dateto + " 23:59:59";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(dateto);
                        editor.putLong("prefilter_date_tolong", date.getTime());
                    } catch (ParseException e) {
                        editor.putLong("prefilter_date_tolong", 0L);
                    }
                }

                CheckBox cbx_FreeDial = FilterDialogActivity.this.findViewById(R.id.checkBox_Fragment2_Filter_FreeDial);
                // The checkbox state is stored as is, so the next open shows the same state.
                editor.putBoolean("prefilter_FreeDial", cbx_FreeDial.isChecked());

                // Everything is written at once, and synchronously, before the result is sent
                // back, so the caller reads the new filter.
                editor.commit();
                //    返回値を編集
                String retCode = "1";
                Intent intent = new Intent();
                intent.putExtra("retCode", retCode);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // 閉じるボタン
        ((Button) this.findViewById(R.id.filter_close_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //    返却値を編集
                String retCode = "0";
                Intent intent = new Intent();
                intent.putExtra("retCode", retCode);
                // RESULT_CANCELED tells the caller that no preference changed.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }
}
