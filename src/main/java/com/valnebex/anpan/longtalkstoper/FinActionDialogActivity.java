/*
 * Shows a dialog for the phone number passed in the "CallPhoneNumber" intent extra and offers
 * three actions for it: open the dialer, compose an SMS, or close. The prompt is Japanese only
 * when the default locale equals Locale.JAPAN and English otherwise, and the SMS text comes from
 * the "prfSMSMessage" preference, with a Japanese default when that is unset.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class FinActionDialogActivity extends Activity {
	private AlertDialog m_dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The number is read once and captured by all three click listeners; if the extra is
		// absent it is null, and string concatenation turns it into the text "null" in the prompt
		// and in both URIs.
		final String CallPhoneNumber = getIntent().getStringExtra("CallPhoneNumber");
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_custom);
		
		TextView txtView = findViewById(R.id.message);
		
		Locale locale = Locale.getDefault();
		// Locale.JAPAN is exactly ja_JP, so a plain "ja" locale or any other country variant gets
		// the English prompt.
		if (Locale.JAPAN.equals(locale) ) {
			txtView.setText("番号「" + CallPhoneNumber + "」への操作を選択してください");
		} else {
			txtView.setText("Please Choice Action to「" + CallPhoneNumber + "」");
		}
		
	    Button DialButton = findViewById(R.id.ReDial_button);
	    DialButton.setOnClickListener(new android.view.View.OnClickListener() {
	      public void onClick(View v) {
	        String number = "tel:" + CallPhoneNumber;
	        Uri uri = Uri.parse(number);
	        // ACTION_DIAL opens the dialer with the number filled in but does not place the call
	        // itself.
	        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	      }
	    });

	    Button sendSMSButton = findViewById(R.id.sendSMS_button);
	    sendSMSButton.setOnClickListener(new android.view.View.OnClickListener() {
	      public void onClick(View v) {
	        String number = "sms:" + CallPhoneNumber;
	        Uri uri = Uri.parse(number);
	        // SENDTO with an "sms:" URI is handled by messaging apps, which read the "sms_body"
	        // extra as the prefilled message text.
	        Intent intent = new Intent("android.intent.action.SENDTO");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setData(uri);
	        intent.putExtra("sms_body", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("prfSMSMessage", "『通話時間タイマー』により自動切断されました。"));
	        startActivity(intent);
	      }
	    });

	    Button DialogCloseButton = findViewById(R.id.close_button);
	    DialogCloseButton.setOnClickListener(new android.view.View.OnClickListener() {
	      public void onClick(View v) {
	        // Closes without setting a result, so the caller receives no data from this dialog.
	        finish();
	      }
	    });
	}

}
