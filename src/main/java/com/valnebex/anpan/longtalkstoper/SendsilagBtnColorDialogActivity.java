/*
 * Builds a colour picker from three parallel arrays. Each of the five buttons gets a name, a
 * background and a click handler that stores its colour string under prefKey() and closes the
 * screen. A subclass changes only prefKey() and titleText(), which onCreate calls, so the same
 * layout and loop serve each colour preference. The close button finishes without writing
 * anything.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

/**
 * Chooses the colour of the OK (call) button of SendNumberConfirmDialog. Started from fragment3;
 * a tap on a colour stores it as "#AARRGGBB" in prfSendDialogOKButtonColor and closes.
 * SendsilagBtnCanselColorDialogActivity does the same for the cancel button.
 */
public class SendsilagBtnColorDialogActivity extends Activity {

	static final String PREF_KEY_OK_COLOR = "prfSendDialogOKButtonColor";
	/**
	 * SendNumberConfirmDialog uses this as its fallback and passes it to Color.parseColor, so it
	 * must stay a parseable colour string.
	 */
	static final String DEFAULT_OK_COLOR = "#FF4CAF50";

	// 選べる色（ボタンの並び順）
	static final String[] COLOR_VALUES = {"#FF4CAF50", "#FF2196F3", "#FFFF9800", "#FFF44336", "#FF9E9E9E"};
	/**
	 * COLOR_VALUES, COLOR_NAMES and COLOR_BUTTON_IDS are indexed together. The loop runs over
	 * COLOR_BUTTON_IDS, so an extra value or name is ignored and a missing one throws.
	 */
	static final String[] COLOR_NAMES = {"緑", "青", "オレンジ", "赤", "グレー"};
	static final int[] COLOR_BUTTON_IDS = {R.id.colorSelectButton1, R.id.colorSelectButton2,
			R.id.colorSelectButton3, R.id.colorSelectButton4, R.id.colorSelectButton5};

	/** The preference this dialog writes. */
	String prefKey() {
		return PREF_KEY_OK_COLOR;
	}

	String titleText() {
		return "発信確認ダイアログの発信ボタンの色";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_color_select);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		((TextView) findViewById(R.id.colorSelectTitle)).setText(titleText());

		for (int i = 0; i < COLOR_BUTTON_IDS.length; i++) {
			// Copied into a final local so that each listener keeps its own colour.
			final String strColor = COLOR_VALUES[i];
			Button colorButton = findViewById(COLOR_BUTTON_IDS[i]);
			colorButton.setText(COLOR_NAMES[i]);
			colorButton.setBackgroundColor(Color.parseColor(strColor));
			colorButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = sp.edit();
					// prefKey() is resolved when the button is clicked, so a subclass override
					// chooses the key.
					editor.putString(prefKey(), strColor);
					editor.commit();
					finish();
				}
			});
		}

		// 閉じるボタン（保存しない）
		((Button) findViewById(R.id.colorSelectCloseButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
