/*
 * Draws a horizontal bar chart of the call history in TBL_TalkHistory, read through
 * DatabaseHelper. The preference "nowDisplayhistory" picks the mode: 1, which is also the default,
 * draws one bar per call with its talk time in seconds, oldest first and limited to
 * "prefHistoryRecortNumber" rows; 2 draws one bar per number with its call count, in ascending
 * order. Both modes share the filter from longtalk_common.makeHistrySqlWhere and the optional
 * prefix stripping from "removePrefixNumber", and each label is formatted as a Japanese national
 * number. Any other mode value leaves the chart with empty data.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class GraphActivity extends Activity {
	protected HorizontalBarChart mChart;
	private PieChart mPieChart;
	private DatabaseHelper mDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	// The layout has to be set before createHorizontalBarChart, which looks up R.id.chart1 in it.
	setContentView(R.layout.activity_graph_setting);

	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	createHorizontalBarChart();
	}

	/**
	 * 電話番号を整形して、フォーマットしたデータを返す
	 * @return 整形済みの電話番号（整形できない場合は元の値）
	 */
	private String getFormattedPhoneNumber(String DialNumber) {
		// 国際電話番号ライブラリ
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// With region "JP", numbers that have no country code are read as Japanese; NATIONAL
			// format turns, for example, "0312345678" into "03-1234-5678".
			PhoneNumber phoneNumber = phoneUtil.parse(DialNumber, "JP");
			DialNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);				
		} catch (NumberParseException e) {
			Log.e("app tag", "電話番号をフォーマットできませんでした", e);
		}
		return DialNumber;
	}

	/**
	 * 通話履歴のグラフを描画する
	 *
	 */
	private void createHorizontalBarChart() {
		// ラベルと値
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<BarEntry> valsComp1 = new ArrayList<BarEntry>();

		mChart = findViewById(R.id.chart1);

		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);

		mChart.setPinchZoom(false);

		mChart.setDrawGridBackground(false);
		mChart.animateY(1500, Easing.EasingOption.EaseInBack);

		// 凡例は表示しない
		Legend legend = mChart.getLegend();
		legend.setEnabled(false);

		XAxis xl = mChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawAxisLine(true);
		xl.setDrawGridLines(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawAxisLine(true);
		leftAxis.setDrawGridLines(true);

		// 履歴画面の時
		if (sp.getInt("nowDisplayhistory", 1) == 1) {
			mChart.setDescription("秒");

			mDBHelper = DatabaseHelper.getInstance(getApplicationContext());
			
			// 履歴テーブルのデータを取得する
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
	
			String SQL;
			SQLiteCursor cursor;

			SQL = "Select no,StartTime,DialNumber,OverRanTime,FreeNumberFLG,EndTime from TBL_TalkHistory ";
			// The text from makeHistrySqlWhere is followed directly by "order by", so it has to be
			// empty or end with a space for the SQL to stay valid.
			SQL += new longtalk_common().makeHistrySqlWhere(getApplicationContext());
			SQL += "order by StartTime ASC ";
			// Ordering ascending before the limit keeps the oldest N calls, 1000 by default.
			SQL += "limit " + String.valueOf(sp.getInt( "prefHistoryRecortNumber", 1000 ));

			try {
				cursor = 	(SQLiteCursor)db.rawQuery(SQL, null);
				// On an empty result moveToFirst returns false and the count is 0, so the loop
				// body never runs.
				cursor.moveToFirst();
				
				int histrorySize = cursor.getCount();
				Long logTime;
				SimpleDateFormat sdf;
				
				for (int i = 0; i < histrorySize; i++) {
					String DialNumber = cursor.getString(2);
					sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					logTime = 100000l + cursor.getLong(1);
					Long EndTime = cursor.getLong(5);
					
					// 終了時刻が保存されていない場合は通話時間を0とする
					Long talkTime = 0l;
					// Column 1 is StartTime and column 5 is EndTime, in milliseconds given the
					// /1000 below; for example, start 1000 and end 66500 give 65500, and integer
					// division then gives a bar of 65 seconds.
					if (EndTime > 0) {
						talkTime = cursor.getLong(5) - cursor.getLong(1);
					} else {
						talkTime = 0l;
					}

					// グラフ設定
					if (!sp.getString("removePrefixNumber", "").equals("")) {
						// The prefix is matched literally and anchored at the start, so only a
						// leading match is removed. For example, prefix "99" turns
						// "990312345678" into "0312345678".
						DialNumber = DialNumber.replaceAll("^" + Pattern.quote(sp.getString("removePrefixNumber", "")), "");
					}
					labels.add(getFormattedPhoneNumber(DialNumber));
					
					// The x index i pairs this bar with labels.get(i), since both lists grow
					// together once per row.
					valsComp1.add(new BarEntry((long)Math.floor((talkTime/1000)) , i));
	
					cursor.moveToNext();
				}
	
				// 履歴が無い場合はグラフを無効にする
				if (cursor.getCount() < 1) {
					mChart.setEnabled(false);
				} else {
					// グラフバインド
					BarDataSet set1 = new BarDataSet(valsComp1, "秒");
				    set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
					dataSets.add(set1);
				}
			cursor.close();

			} catch(SQLException e) {
				Log.e("ERROR", e.toString());

			}
		} else if (sp.getInt("nowDisplayhistory", 1) == 2) {
			mChart.setDescription("回数");

			mDBHelper = DatabaseHelper.getInstance(getApplicationContext());
			
			// 履歴テーブルのデータを取得する
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
	
			String SQL;
			SQLiteCursor cursor;
			
			// 番号ごとの通話回数を取得する
			SQL = "Select DialNumber,count(*) as callcnt from TBL_TalkHistory ";
			SQL += new longtalk_common().makeHistrySqlWhere(getApplicationContext());
			SQL += "Group by DialNumber ORDER BY callcnt ASC";

			try {
				cursor = 	(SQLiteCursor)db.rawQuery(SQL, null);
				cursor.moveToFirst();
				String DialNumber;
				for (int i = 0; i < cursor.getCount(); i++) {
					Map<String, String> item = new HashMap<String, String>();
					DialNumber = cursor.getString(0);
					// Stripping happens after grouping, so two stored numbers that differ only in
					// the prefix stay separate bars with the same label.
					if (!sp.getString("removePrefixNumber", "").equals("")) {
						DialNumber = DialNumber.replaceAll("^" +  Pattern.quote(sp.getString("removePrefixNumber", "")), "");
					}
					labels.add(getFormattedPhoneNumber(DialNumber));
					// The count is already a whole number, so the floor leaves it unchanged.
					valsComp1.add(new BarEntry((long)Math.floor(cursor.getLong(1)) , i));

					cursor.moveToNext();
				}
	
				// 履歴が無い場合はグラフを無効にする
				if (cursor.getCount() < 1) {
					mChart.setEnabled(false);
				} else {
					BarDataSet set1 = new BarDataSet(valsComp1, "回数");
					set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
					dataSets.add(set1);
				}
			cursor.close();

			} catch(SQLException e) {
				Log.e("ERROR", e.toString());

			}


		}
		// Labels and data sets come from whichever branch ran; for any other mode value both are
		// empty.
		BarData data = new BarData(labels, dataSets);

		mChart.setData(data);
		// invalidate forces a redraw with the new data.
		mChart.invalidate();
	}
}
