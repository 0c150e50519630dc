/*
 * Asks the user to confirm a number that the app has held back. It builds the number to call,
 * adding the stored prefix when auto-prefix is on, shows the stored message, and looks up a
 * contact name when that option is enabled. Both buttons take their colours from strings written
 * by the colour dialogs and passed to Color.parseColor. When CALL_PHONE is granted, OK commits
 * prefBootUserAgree before it starts ACTION_CALL, so the flag is already stored when the next
 * outgoing call is placed.
 */
package com.valnebex.anpan.longtalkstoper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

/**
 * Opened by CallReceiveSample (action "show", extra "outCallNumber") after it has cancelled an
 * outgoing call. OK sets prefBootUserAgree and places the call again, so the next
 * NEW_OUTGOING_CALL passes without this dialog; cancel closes without calling.
 */
public class SendNumberConfirmDialog extends Activity {

	CommonOriginalUtili commonOriginalUtili = new CommonOriginalUtili();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_send_number_confirm);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// The code below calls methods on this value without a null check, so the launching intent
		// must carry the extra.
		final String outCallNumber = getIntent().getStringExtra("outCallNumber");

		// 発信する番号（プレフィックス自動付与が有効で、まだ付いていなければ先頭に付ける）
		String strCallNumber = outCallNumber;
		String prefix = sp.getString("prfPrefixNumber", "");
		// Example: with prefix "123" and number "0312345678", the call goes to "1230312345678". A
		// number that already starts with "123" is left unchanged.
		if (sp.getBoolean("prefPrefixAutoSet", false) && !outCallNumber.startsWith(prefix)) {
			strCallNumber = prefix + outCallNumber;
		}
		final String callNumber = strCallNumber;

		// メッセージ（fragment3と同じ既定値）
		((TextView) findViewById(R.id.sendConfirmMessage))
				.setText(sp.getString("prfSendCallMessage", "この番号に発信します。よろしいですか？"));
		((TextView) findViewById(R.id.sendConfirmNumber)).setText(callNumber);

		// 連絡先の名前
		TextView nameView = findViewById(R.id.sendConfirmName);
		nameView.setVisibility(View.GONE);
		if (sp.getBoolean("prefViewContactSearch", true)) {
			// The lookup uses the number as it was dialled, without the prefix. An empty first
			// element of the result counts as no match.
			String[] resutlString = commonOriginalUtili.CommonGetNameFromContentsProvider(getApplicationContext(), outCallNumber);
			if (resutlString[0].equals("")) {
				// +81形式なら0始まりに直して再検索
				resutlString = commonOriginalUtili.CommonGetNameFromContentsProvider(getApplicationContext(),
						commonOriginalUtili.DeleteJapaneseCode81(outCallNumber));
			}
			// The name row stays GONE unless one of the two lookups returns a non-empty name.
			if (!resutlString[0].equals("")) {
				nameView.setText(resutlString[0]);
				nameView.setVisibility(View.VISIBLE);
			}
		}

		// 発信ボタン（色はSendsilagBtnColorDialogActivityで選んだもの）
		Button okButton = findViewById(R.id.sendConfirmOkButton);
		// The stored "#AARRGGBB" string is parsed here. The default applies until the OK-colour
		// dialog has written the key.
		okButton.setBackgroundColor(Color.parseColor(sp.getString(
				SendsilagBtnColorDialogActivity.PREF_KEY_OK_COLOR, SendsilagBtnColorDialogActivity.DEFAULT_OK_COLOR)));
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without CALL_PHONE nothing is dialled and the flag stays unset, as in
				// CallActivitySendDialer.
				if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					// 次の発信は確認せずに通す（CallReceiveSampleが戻す）
					SharedPreferences.Editor editor = sp.edit();
					// Committed before startActivity, so the flag is on disk before the new call
					// is placed.
					editor.putBoolean("prefBootUserAgree", true);
					editor.commit();

					// callNumber is the prefixed form. ACTION_CALL dials at once rather than
					// opening a dialer for the user.
					Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
					startActivity(it);
				}
				// Runs in both branches, so the screen always closes after one tap.
				finish();
			}
		});

		// キャンセルボタン（色はSendsilagBtnCanselColorDialogActivityで選んだもの）
		Button cancelButton = findViewById(R.id.sendConfirmCancelButton);
		cancelButton.setBackgroundColor(Color.parseColor(sp.getString(
				SendsilagBtnCanselColorDialogActivity.PREF_KEY_CANCEL_COLOR, SendsilagBtnCanselColorDialogActivity.DEFAULT_CANCEL_COLOR)));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 発信しないで閉じる
				finish();
			}
		});
	}
}
