/*
 * Shows a guidance screen of help texts about keeping the app running under a device vendor's
 * power management, each loaded from string resources and rendered as HTML. One button tries to
 * open the vendor's app-protection settings by explicit class name, with a second screen as
 * fallback. One text opens a web search. The confirm text clears the firstHWboot preference and
 * closes the screen.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

public class HuaweiFirstBootActivity extends Activity {

    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_first_boot);

        // Declared final so the confirm listener below can capture it.
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        res = getResources();

        TextView Titlemessage = findViewById(R.id.Titlemessage);
        Titlemessage.setText(res.getString(R.string.str_Titlemessage));

        TextView txtHWReadMessage = findViewById(R.id.txtHWReadMessage);

        txtHWReadMessage.setText(HtmlCompat.fromHtml(res.getString(R.string.Huawei_txtHWReadMessage), HtmlCompat.FROM_HTML_MODE_LEGACY));

        Button btnHwSettingFAQ = findViewById(R.id.btnHwSettingFAQBattyManager);
        btnHwSettingFAQ.setText(res.getString(R.string.str_btnHwSettingFAQBattyManager));

        btnHwSettingFAQ.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The explicit component may be absent on a given device, in which case
                // startActivity throws and the catch tries a second screen in the same package.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

                    startActivity(intent);
                } catch (Exception e) {
                    // Fall back to the startup app control screen
                    try { Intent intent = new Intent();
                        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                        startActivity(intent);
                    }
                    catch (Exception couldNotAll) {

                    }
                }
            }
        });

        TextView txtHwSettingFAQDetailBattyManager= findViewById(R.id.txtHwSettingFAQDetailBattyManager);
        txtHwSettingFAQDetailBattyManager.setText(HtmlCompat.fromHtml(res.getString(R.string.Huawei_txtHwSettingFAQDetailBattyManager), HtmlCompat.FROM_HTML_MODE_LEGACY));

        final TextView txtHwSettingFAQ = findViewById(R.id.txtHwSettingFAQ);
        txtHwSettingFAQ.setText(HtmlCompat.fromHtml(res.getString(R.string.str_txtHwSettingFAQ), HtmlCompat.FROM_HTML_MODE_LEGACY));

        txtHwSettingFAQ.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The search URL is fixed, and it is handed to whichever app handles ACTION_VIEW.
                Uri uri = Uri.parse("https://www.google.co.jp/search?q=HUAWEI+%E3%82%A2%E3%83%97%E3%83%AA%E3%81%AE%E9%80%9A%E7%9F%A5%E3%81%8C%E5%B1%8A%E3%81%8B%E3%81%AA%E3%81%8F%E3%81%AA%E3%81%A3%E3%81%9F");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        TextView txtHwSettingFAQDetail= findViewById(R.id.txtHwSettingFAQDetail);
        txtHwSettingFAQDetail.setText(HtmlCompat.fromHtml(res.getString(R.string.Huawei_txtHwSettingFAQDetail), HtmlCompat.FROM_HTML_MODE_LEGACY));

        TextView txtHWReadMessageAfter = findViewById(R.id.txtHWReadMessageAfter);
        txtHWReadMessageAfter.setText(HtmlCompat.fromHtml(res.getString(R.string.txtHWReadMessageAfter), HtmlCompat.FROM_HTML_MODE_LEGACY));

        TextView txt_BootConditions_SettingsHWConfirmEnable = findViewById(R.id.txt_BootConditions_SettingsHWConfirmEnable);
        txt_BootConditions_SettingsHWConfirmEnable.setText(
                HtmlCompat.fromHtml(res.getString(R.string.strtxt_BootConditions_SettingsHWConfirmEnable), HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt_BootConditions_SettingsHWConfirmEnable.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // commit writes firstHWboot=false synchronously, so the stored flag is already
                // updated when finish closes the screen.
                final SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(("firstHWboot"), false);
                editor.commit();

                finish();
            }
        });

    }

}
