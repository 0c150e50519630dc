/*
 * Edits one of three SQLite tables of numbers, chosen once in onCreate. Reads go straight to the
 * table through DatabaseHelper, while inserts, updates and deletes go through longtalk_common with
 * the same ActionPattern, so both sides must map a pattern to the same table. After each write
 * that passes the field checks, the edit fields are cleared and the whole list is reloaded, which
 * keeps the two backing lists aligned with the rows on screen. Closing returns RESULT_OK with the
 * pattern, so the caller knows which list was shown.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists and edits one number list, chosen by the "ActionPattern" extra: "1" TBL_Whitelist,
 * "2" TBL_FamilyChargeWhitelist, "3" TBL_SendDialogWhitelist. Every entry is matched as a prefix
 * of the dialled number by longtalk_common's WhiteListCkSQL* methods. Tapping a row loads it into
 * the two fields for update or delete.
 */
public class WhitelistActivity extends Activity {

	/**
	 * Holds the raw extra and may be null; the else branch below treats null like any other
	 * unknown value.
	 */
	private String ActionPattern;
	/**
	 * Only ever set to one of the three literal table names below, and loadList builds its query
	 * from it.
	 */
	private String strTableName;
	// no of the row loaded for editing, null while nothing is selected
	private String selectedNo = null;
	/**
	 * listNo and listRows are filled in the same loop, so index i in each matches ListView
	 * position i. listNo holds each row's no column, the key used for update and delete.
	 */
	private final List<String> listNo = new ArrayList<String>();
	private final List<Map<String, String>> listRows = new ArrayList<Map<String, String>>();

	longtalk_common longTalkCommon = new longtalk_common();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionPattern = getIntent().getStringExtra("ActionPattern");

		setContentView(R.layout.activity_whitelist);

		// insert/update/deleteTBL_WhiteListと同じ振り分け（"1","2",それ以外）
		TextView title = findViewById(R.id.whitelistTitle);
		// Any value other than "1" or "2", including a missing extra, opens
		// TBL_SendDialogWhitelist.
		if ("1".equals(ActionPattern)) {
			strTableName = "TBL_Whitelist";
			title.setText("ホワイトリスト（監視除外リスト）");
		} else if ("2".equals(ActionPattern)) {
			strTableName = "TBL_FamilyChargeWhitelist";
			title.setText("家族間通話無料リスト");
		} else {
			strTableName = "TBL_SendDialogWhitelist";
			title.setText("発信確認の指定リスト");
		}

		final ListView listView = findViewById(R.id.whitelistListView);
		// position indexes listNo and listRows directly. This holds because loadList rebuilds both
		// lists and the adapter together.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 選択した行を編集欄に読み込む
				selectedNo = listNo.get(position);
				((EditText) findViewById(R.id.whitelistEditPhoneNumber)).setText(listRows.get(position).get("PhoneNumber"));
				((EditText) findViewById(R.id.whitelistEditDisplayText)).setText(listRows.get(position).get("DisplayText"));
			}
		});

		// 追加
		((Button) findViewById(R.id.whitelistAddButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so a number made only of spaces is rejected; the display text is passed
				// untrimmed.
				String strPhoneNumber = ((EditText) findViewById(R.id.whitelistEditPhoneNumber)).getText().toString().trim();
				if (strPhoneNumber.length() <= 0) {
					Toast.makeText(WhitelistActivity.this, "電話番号を入力してください", Toast.LENGTH_LONG).show();
					return;
				}
				longTalkCommon.insertTBL_WhiteList(strPhoneNumber,
						((EditText) findViewById(R.id.whitelistEditDisplayText)).getText().toString(),
						getApplicationContext(), ActionPattern);
				// clearEdit also resets selectedNo, so after an add no earlier row stays selected
				// for update or delete.
				clearEdit();
				loadList();
			}
		});

		// 更新
		((Button) findViewById(R.id.whitelistUpdateButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strPhoneNumber = ((EditText) findViewById(R.id.whitelistEditPhoneNumber)).getText().toString().trim();
				// Checked before the number, so with no row selected the selection message appears
				// even when the number field is empty.
				if (selectedNo == null) {
					Toast.makeText(WhitelistActivity.this, "一覧から行を選択してください", Toast.LENGTH_LONG).show();
					return;
				}
				if (strPhoneNumber.length() <= 0) {
					Toast.makeText(WhitelistActivity.this, "電話番号を入力してください", Toast.LENGTH_LONG).show();
					return;
				}
				longTalkCommon.updateTBL_WhiteList(strPhoneNumber,
						((EditText) findViewById(R.id.whitelistEditDisplayText)).getText().toString(),
						selectedNo, getApplicationContext(), ActionPattern);
				clearEdit();
				loadList();
			}
		});

		// 削除
		((Button) findViewById(R.id.whitelistDeleteButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedNo == null) {
					Toast.makeText(WhitelistActivity.this, "一覧から行を選択してください", Toast.LENGTH_LONG).show();
					return;
				}
				// Deletes by no alone; the contents of the edit fields are ignored.
				longTalkCommon.deleteTBL_WhiteList(selectedNo, getApplicationContext(), ActionPattern);
				clearEdit();
				loadList();
			}
		});

		// 閉じる（FowordSettingDialogActivityと同じ返却値）
		((Button) findViewById(R.id.whiltelistdialog_close_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// Every table change is already stored, so the result carries only these two
				// extras and no list data.
				data.putExtra("SUB_RETUEN_ACTION", "cansel");
				data.putExtra("ActionPattern", ActionPattern);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// Filled once at start; after that, only the write handlers reload it.
		loadList();
	}

	private void clearEdit() {
		// With selectedNo null, the update and delete handlers refuse to run until a row is tapped
		// again.
		selectedNo = null;
		((EditText) findViewById(R.id.whitelistEditPhoneNumber)).setText("");
		((EditText) findViewById(R.id.whitelistEditDisplayText)).setText("");
	}

	/** Reads every row of the table into the list, oldest first. */
	private void loadList() {
		listNo.clear();
		listRows.clear();
		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
		// Columns are read by index 0, 1 and 2, so the order of the select list must match the
		// getString calls below.
		Cursor cursor = db.rawQuery("select no, PhoneNumber, DisplayText from " + strTableName + " order by no", null);
		// An empty table gives empty lists and an empty ListView.
		while (cursor.moveToNext()) {
			listNo.add(cursor.getString(0));
			Map<String, String> row = new HashMap<String, String>();
			row.put("PhoneNumber", cursor.getString(1));
			row.put("DisplayText", cursor.getString(2));
			listRows.add(row);
		}
		cursor.close();

		((ListView) findViewById(R.id.whitelistListView)).setAdapter(new SimpleAdapter(this, listRows,
				android.R.layout.simple_list_item_2,
				new String[]{"PhoneNumber", "DisplayText"},
				new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
