/*
 * Shows a call-confirmation screen for the number passed in the "getPhoneNumber" extra, reusing
 * the in-call layout. onCreate first calls setActivityDesign, which hides unused views and styles
 * the text, keys and background from the default shared preferences. It then calls
 * setButtonEnabled to hide and disable the marathon controls, and afterwards fills in the number
 * and the contact name and photo found through commonOriginalUtili. The answer button places the
 * call only when the carrier setting check and the CALL_PHONE permission both pass, and either
 * button closes the screen.
 */
package com.valnebex.anpan.longtalkstoper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import java.io.IOException;

public class CallActivitySendDialer extends Activity {


	Resources res;

 	/**
 	 * Shared helper for the contact lookup, photo loading, typefaces, key shapes and scale-type
 	 * mapping; one instance serves the whole activity.
 	 */
 	CommonOriginalUtili commonOriginalUtili = new CommonOriginalUtili();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// layoutセット
		setContentView(R.layout.activity_call);

		// 電話番号の取得
		final String getPhoneNumber = getIntent().getStringExtra("getPhoneNumber");


		// Activity制御処埋
		// 画面の色等に関する設定をActivityに指し示す
		setActivityDesign();
		// Activityでのボタン制御処埋
		// （メインのボタンのみ有効でマラソンメーターのボタンは無効化
		setButtonEnabled();


		//電話番号の表示
		TextView tvNumber = findViewById(R.id.textViewName);
		tvNumber.setVisibility(View.VISIBLE);
		// The extra must be non-null, since trim() is called on it directly. Only this display
		// copy drops the "tel:" scheme, so "tel:0123456789" is shown as 0123456789. This runs
		// after setActivityDesign wrote its "Display Name" placeholder here, so the call order
		// decides which text remains.
		tvNumber.setText(getPhoneNumber.trim().replace("tel:", ""));

		// 電話をかける
		ImageView answerbutton =  findViewById(R.id.answerbutton);
		answerbutton.setOnClickListener(
				new View.OnClickListener () {

					@Override
					public void onClick(View v) {

						// Parses the untouched extra, so ACTION_CALL receives the value with its
						// "tel:" scheme intact.
						Uri number = Uri.parse(getPhoneNumber); // 自分用ではなく　相手用電話番号

						// キャリア設定と発信権限を確認してから発信する
						longtalk_common gsdbCommon;
						gsdbCommon = new longtalk_common();
						// The call intent is sent only when GetCarrierAmazonSetting returns true
						// and CALL_PHONE is granted; otherwise nothing is dialed. finish() runs in
						// both cases, so the screen closes whether or not a call was placed.
						if(gsdbCommon.GetCarrierAmazonSetting(getApplicationContext())) {

							if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
								Intent it = new Intent(Intent.ACTION_CALL, number);
								startActivity(it);
							}
						}
						//UIの破棄
						finish();
					}
				}
		);

		// 電話を切る
		ImageView hungbutton =  findViewById(R.id.hungbutton);
		// No call has been started by this screen, so hang-up only has to close it.
		hungbutton.setOnClickListener(
				new View.OnClickListener () {

					@Override
					public void onClick(View v) {
						//UIの破棄
						finish();
					}
				}
		);

		//アイコンの表示：名前の表示
		TextView displayName = findViewById(R.id.textViewTimer);
		// The same stripped number as the display, used as the key for the contacts lookup.
		String gaipanNumber = getPhoneNumber.trim().replace("tel:", "");

		// Index 0 of the result is the display name, empty when no contact matched; index 1 is the
		// photo URI string used further down.
		String[] resutlString =  commonOriginalUtili.CommonGetNameFromContentsProvider(getApplicationContext(),gaipanNumber );
		// 登録されている電話番号でないかチェック
		if(resutlString[0].equals("")){
				// When the first lookup finds no name, the number is retried after
				// DeleteJapaneseCode81. The second result replaces the first one completely, photo
				// entry included.
				String kaigaiNumber = commonOriginalUtili.DeleteJapaneseCode81(gaipanNumber);
			resutlString =  commonOriginalUtili.CommonGetNameFromContentsProvider(getApplicationContext(), kaigaiNumber);

		}
		// A name that is still empty after both lookups means an unknown number. A fixed label
		// then overwrites the "Phone Status" placeholder.
		if(resutlString[0].equals("")){
			displayName.setText("発信確認...");
		}else{
			displayName.setText(resutlString[0]);
		}

		// The photo URI comes from whichever lookup ran last. If loading throws IOException, the
		// trace is printed and imageViewPhoto keeps its layout state.
		Uri photoURI = Uri.parse(resutlString[1]);
		Bitmap bmp;
		try {
			bmp = commonOriginalUtili.commonGetBitmapFromUri(getApplicationContext(), photoURI);

			ImageView imageViewPhoto = findViewById(R.id.imageViewPhoto);

			imageViewPhoto.setImageBitmap(bmp);
			imageViewPhoto.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void onDial(View v) {
		//   使用無し
	}

	/*******************************************************************************
	 * function       : setActivityDesign()
	 * 解説            : Activityの画面デザイン設計をメインメソッドより切り放し
	 * パラメータ：画面を各プレフを使って設計する
	 *******************************************************************************/
	public void setActivityDesign(){

		// Each setting below reads a "tmp_prf..." key and falls back to Constants.defaultValues.
		// Each stored color string must be one Color.parseColor accepts, such as "#FF000000".
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		//必要ないViewの設定

		//showSeemberDisconect
		SeekBar sb = findViewById(R.id.seekber_disconectAnswer);
		// The seek bar, its status text and the scrolling dial frame are not used on the
		// confirmation screen.
		sb.setVisibility(View.GONE);

		//SeekBarのステータス表示
		TextView seekStatus = findViewById(R.id.textSeekStatus);
		seekStatus.setVisibility(View.GONE);

		FrameLayout scroll = findViewById(R.id.sub_dialViewlayoutScroll);
		scroll.setVisibility(View.GONE);


		// アンサーボタン
		ImageView answerImage =  findViewById(R.id.answerbutton);
		answerImage.setVisibility(View.VISIBLE);


		//ディスプレイ名の部分のカラー
		TextView tv = findViewById(R.id.textViewName);
		tv.setVisibility(View.VISIBLE);
		// Placeholder; onCreate replaces it with the phone number after this method returns.
		String tmpString = "Display Name" ;
		tv.setText(tmpString);
		tv.setTypeface(commonOriginalUtili.makeTypeFase1(pref.getString("tmp_prfOriginalDialDisplayNameFontStyle1",Constants.defaultValues.KeyDisplayNameFontStyle1)) ,
				commonOriginalUtili.makeTypeFase2(pref.getString("tmp_prfOriginalDialDisplayNameFontStyle2",Constants.defaultValues.KeyDisplayNameFontStyle2)) );
		tv.setTextSize(pref.getInt("tmp_prfOriginalDialDisplayNameFontSize",Constants.defaultValues.KeyDisplayNameFontSize));
		tv.setTextColor(Color.parseColor(pref.getString("tmp_prfOriginalDialDisplayNameFontColor",Constants.defaultValues.KeyDisplayNameFontColor)));
		// テキストに白い影をつける
		tv.setShadowLayer(1.5f, 1.5f, 1.0f, Color.parseColor("#FFffffff"));

		//通話時間の部分を名刺ステータスに変化
		tv = findViewById(R.id.textViewTimer);
		tv.setVisibility(View.VISIBLE);
		// Placeholder; onCreate overwrites it with the contact name or the unknown-number label.
		tmpString ="Phone Status" ;
		tv.setText(tmpString);
		tv.setTypeface(commonOriginalUtili.makeTypeFase1(pref.getString("tmp_prfOriginalDialStatusFontStyle1",Constants.defaultValues.KeyStasusFontStyle1)) ,
				commonOriginalUtili.makeTypeFase2(pref.getString("tmp_prfOriginalDialStatusFontStyle2",Constants.defaultValues.KeyStasusFontStyle2)) );
		tv.setTextSize(pref.getInt("tmp_prfOriginalDialStatusFontSize",Constants.defaultValues.KeyStatusFontSize));
		tv.setTextColor(Color.parseColor(pref.getString("tmp_prfOriginalDialStatusFontColor",Constants.defaultValues.KeyStatusFontColor)));
		// テキストに白い影をつける
		tv.setShadowLayer(1.5f, 1.5f, 1.0f, Color.parseColor("#FFffffff"));

		//電話番号の部分
		tv = findViewById(R.id.textViewPhone);
		// The phone field reuses the status font keys rather than having keys of its own.
		tv.setTypeface(commonOriginalUtili.makeTypeFase1(pref.getString("tmp_prfOriginalDialStatusFontStyle1",Constants.defaultValues.KeyStasusFontStyle1)) ,
				commonOriginalUtili.makeTypeFase2(pref.getString("tmp_prfOriginalDialStatusFontStyle2",Constants.defaultValues.KeyStasusFontStyle2)) );
		tv.setTextSize(pref.getInt("tmp_prfOriginalDialStatusFontSize",Constants.defaultValues.KeyStatusFontSize));
		tv.setTextColor(Color.parseColor(pref.getString("tmp_prfOriginalDialStatusFontColor",Constants.defaultValues.KeyStatusFontColor)));
		// テキストに白い影をつける
		tv.setShadowLayer(1.5f, 1.5f, 1.0f, Color.parseColor("#FFffffff"));

		//テンキーボタンを設計する
		//ダイアル部分のカラーを読み込む


		int currentButton_Height = findViewById(R.id.buttonPad0).getHeight();

		// テンキーのデザイン設計を行う（0から9まで）
		for (int i = 0 ; i <= 9 ; i ++){
			// Ids buttonPad0 to buttonPad9 are resolved by name at run time. Each digit key in the
			// layout must follow that pattern, or findViewById returns null.
			Button ptlButton =  findViewById(getResources().getIdentifier("buttonPad"+String.valueOf(i), "id", getPackageName()) );
			ptlButton.setBackground(commonOriginalUtili.makeOriginalShapeTenKey(this,true));
			//テンキーのフォント、サイズ、カラー
			ptlButton.setTypeface(commonOriginalUtili.makeTypeFase1(pref.getString("tmp_prfOriginalDialDialKeyFontStyle1",Constants.defaultValues.KeyDialKeyFontStyle1)) ,
					commonOriginalUtili.makeTypeFase2(pref.getString("tmp_prfOriginalDialDialKeyFontStyle2",Constants.defaultValues.KeyDialKeyFontStyle2)) );
			ptlButton.setTextSize(pref.getInt("tmp_prfOriginalDialDialKeyFontSize",Constants.defaultValues.KeyDialKeyFontSize));
			ptlButton.setTextColor(Color.parseColor(pref.getString("tmp_prfOriginalDialDialKeyFontColor",Constants.defaultValues.KeyDialKeyFontColor)));
			ptlButton.setShadowLayer(1.5f, 1.5f, 1.0f, Color.parseColor("#FFffffff"));
			// Every key, including # and memo below, gets the height read from buttonPad0 before
			// the loop.
			ptlButton.setHeight(currentButton_Height);		//より自然なデザイン形
		}

		// テンキーのデザイン設計を行う ＃＊ラインの設計
		Button ptlButton =  findViewById(R.id.buttonPadSharp);
		Button ptlButton2 =  findViewById(R.id.buttonPadMemo);
		// The # and memo keys get the same shape, font, size, color, shadow and height as the
		// digits. They are styled separately because their ids do not fit the buttonPad<n>
		// pattern.
		ptlButton.setBackground(commonOriginalUtili.makeOriginalShapeTenKey(this,true));
		ptlButton2.setBackground(commonOriginalUtili.makeOriginalShapeTenKey(this,true));


		DisplayMetrics metric = getApplicationContext().getResources().getDisplayMetrics();
		// ダイアルキー各行の高さをプレフと画面密度から設定する
		for(int i = 1 ; i <= 4 ; i ++) {
			// Rows dialPadLine1 to dialPadLine4 are looked up by name; requestLayout makes the
			// changed height take effect.
			LinearLayout LinearLayoutTmp = findViewById(getResources().getIdentifier("dialPadLine"+String.valueOf(i), "id", getPackageName()));
			// The product is truncated, not the density. For example, 75 at density 2.625 gives
			// 196 px.
			LinearLayoutTmp.getLayoutParams().height = (int) (pref.getInt("tmp_prfOriginalDialDialKeyButtonHeight", Constants.defaultValues.KeyDialKeyButtonHeight) * metric.density);
			LinearLayoutTmp.requestLayout();
		}
		ptlButton.setTypeface( commonOriginalUtili.makeTypeFase1(pref.getString("tmp_prfOriginalDialDialKeyFontStyle1",Constants.defaultValues.KeyDialKeyFontStyle1)) ,
				commonOriginalUtili.makeTypeFase2(pref.getString("tmp_prfOriginalDialDialKeyFontStyle2",Constants.defaultValues.KeyDialKeyFontStyle2)) );
		ptlButton2.setTypeface( commonOriginalUtili.makeTypeFase1(pref.getString("tmp_prfOriginalDialDialKeyFontStyle1",Constants.defaultValues.KeyDialKeyFontStyle1)) ,
				commonOriginalUtili.makeTypeFase2(pref.getString("tmp_prfOriginalDialDialKeyFontStyle2",Constants.defaultValues.KeyDialKeyFontStyle2)) );
		ptlButton.setTextSize(pref.getInt("tmp_prfOriginalDialDialKeyFontSize",Constants.defaultValues.KeyDialKeyFontSize));
		ptlButton2.setTextSize(pref.getInt("tmp_prfOriginalDialDialKeyFontSize",Constants.defaultValues.KeyDialKeyFontSize));
		ptlButton.setTextColor(Color.parseColor(pref.getString("tmp_prfOriginalDialDialKeyFontColor",Constants.defaultValues.KeyDialKeyFontColor)));
		ptlButton2.setTextColor(Color.parseColor(pref.getString("tmp_prfOriginalDialDialKeyFontColor",Constants.defaultValues.KeyDialKeyFontColor)));
		// テキストに白い影をつける
		ptlButton.setShadowLayer(1.5f, 1.5f, 1.0f, Color.parseColor("#FFffffff"));
		ptlButton2.setShadowLayer(1.5f, 1.5f, 1.0f, Color.parseColor("#FFffffff"));
		ptlButton.setHeight(currentButton_Height);		//より自然なデザイン形
		ptlButton2.setHeight(currentButton_Height);		//より自然なデザイン形


		//hungButton
		ImageView hungbutton =  findViewById(R.id.hungbutton);
		// The answer button's shape goes on the answerImage reference taken earlier in this
		// method.
		hungbutton.setBackground(commonOriginalUtili.makeOriginalShapeHungbutton(this,true));
		answerImage.setBackground(commonOriginalUtili.makeOriginalShapeAnswerbutton(this,true));


		ImageView backgroundImageView = findViewById(R.id.imageBackground);
		// Any image is cleared first, so only the stored background color and the color filter
		// over it set the look.
		backgroundImageView.setImageBitmap(null);
		backgroundImageView.setBackgroundColor(Color.parseColor(pref.getString("tmp_prfBackGroundColor",Constants.defaultValues.BackGroundColor)));
		backgroundImageView.setColorFilter(Color.parseColor(pref.getString("tmp_prfBackGroundFilterColor",Constants.defaultValues.BackGroundFilterColor)));

		//背景画像のサイズ制御
		// プレフに保存されたスケーリング形態を設定
		backgroundImageView.setScaleType(commonOriginalUtili.mappingScaleType(pref.getInt("tmp_prfBackGroundScaleType",Constants.defaultValues.BackGroundScaleType)));

	}
	/**
	 * Hides the marathon row and disables the six feature toggles of the shared layout, so they
	 * cannot be used on this screen.
	 */
	public void setButtonEnabled() {
		LinearLayout maraAlbutton = findViewById(R.id.ActSampMarathon_ALButton);
		maraAlbutton.setVisibility(View.GONE);

		ToggleButton actSampTg = findViewById(R.id.ActSampToggleButton);
		actSampTg.setEnabled(false);

		actSampTg = findViewById(R.id.ActSampToggleButtonMaraSp);
		actSampTg.setEnabled(false);

		actSampTg = findViewById(R.id.ActSampToggleButtonMarathonalk);
		actSampTg.setEnabled(false);

		actSampTg = findViewById(R.id.ActSampToggleButtonMusic);
		actSampTg.setEnabled(false);

		actSampTg = findViewById(R.id.ActSampToggleButtonAlarm);
		actSampTg.setEnabled(false);

		actSampTg = findViewById(R.id.ActSampToggleButtonSystem);
		actSampTg.setEnabled(false);
	}

}
