/*
 * Builds the settings screen for outgoing-call confirmation and keeps it in step with the default
 * SharedPreferences. onCreateView inflates the layout, copies saved values into the check boxes
 * and the mode radio group, and then attaches listeners that write each change straight back with
 * commit(). Three header TextViews expand or collapse their sections, and each section's open
 * state lives in its LinearLayout tag as "0" or "1". The buttons open dialogs that edit the
 * confirmation message and the prefix number, or start other activities. The close button either
 * finishes the activity or ends the process, depending on whether CallManager reports a current
 * call.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.valnebex.anpan.longtalkstoper.incall.CallManager;

import java.util.Locale;

/**
 * Fragment whose whole setup happens in onCreateView; nothing is restored from savedInstanceState,
 * so every value shown comes from preferences.
 */
public class fragment3 extends Fragment{
	/**
	 * Static so the anonymous listeners can find child views at click time; it is replaced each
	 * time onCreateView inflates a new layout.
	 */
	static View rootView3;
	/**
	 * Static so the radio-group listener can look up button labels later; it is refreshed at the
	 * start of each onCreateView.
	 */
	static Resources res;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Assigned before any listener is attached, because the mode labels read from it both here
		// and in the radio listener.
		res = getResources();
		Locale lcl = Locale.getDefault();
		// Declared final so that every anonymous listener below reads and writes this same
		// preferences instance.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


		CheckBox checkBoxSendCallCheck;
        // One fade-in from fully transparent to opaque over 500 ms, shared by all three section
        // headers and played only when a section expands.
        final AlphaAnimation AlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation.setDuration(500);
		
		//Viewの設定(fragment3)
		// フラグメントが表示するViewを作成する
		rootView3 = inflater.inflate(R.layout.fragment3,container, false);

        // Each check box is filled from its own preference key below, and each has a click
        // listener further down that writes the new state back under that same key.
        checkBoxSendCallCheck = rootView3.findViewById(R.id.checkBoxSendCallCheck);
        final CheckBox checkSendCallFreeList = rootView3.findViewById(R.id.checkBoxSendCallFreeList);
		final CheckBox CheckPrefixNumberSet = rootView3.findViewById(R.id.checkBoxAutoPrefixNumberSet);
		final CheckBox CheckPrefixNumberContactSearch = rootView3.findViewById(R.id.checkPrefixNumberContactSearch);
		final CheckBox CheckViewContactSearch = rootView3.findViewById(R.id.checkViewContactSearch);
		final CheckBox checkBoxSendBtPairingHide = rootView3.findViewById(R.id.checkBoxSendBtPairingHide);
		final CheckBox checkBoxPrefStrongSendShow = rootView3.findViewById(R.id.checkBoxPrefStrongSendDialog);
		
		//前回値の設定
		checkBoxSendCallCheck.setChecked(sp.getBoolean("prefSendCallCheck", false));
        checkSendCallFreeList.setChecked(sp.getBoolean("prefSendCallFreeList", false));
		CheckPrefixNumberSet.setChecked(sp.getBoolean("prefPrefixAutoSet", false));
		CheckPrefixNumberContactSearch.setChecked(sp.getBoolean("prefPrefixContactSearch", true));
		CheckViewContactSearch.setChecked(sp.getBoolean("prefViewContactSearch", true));
		checkBoxSendBtPairingHide.setChecked(sp.getBoolean("prefSendCallBlueToothCk", false));
		checkBoxPrefStrongSendShow.setChecked(sp.getBoolean("prefStrongSendDialog", false));

		// This radio group picks the list mode, which is stored as prefSendDisplayBootmode.
		RadioGroup RadioSendListMode = rootView3.findViewById(R.id.RadioGRPDispSendCallBootMode);
		
		//前回値の取得
		if(sp.getInt("prefSendDisplayBootmode", 0)==0){
			RadioSendListMode.check(R.id.SendCallBootModeDefaultON);
			((Button) rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList))
										.setText(res.getString(R.string.Fragment3_WhiteBtn_kanshijogaiList));
		}else if(sp.getInt("prefSendDisplayBootmode", 0)==1){	
			RadioSendListMode.check(R.id.SendCallBootModeDefaultOriginallistOn);
			((Button) rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList))
										.setText(res.getString(R.string.Fragment3_WhiteBtn_DesignationList));
		}else if(sp.getInt("prefSendDisplayBootmode", 0)==2){
			RadioSendListMode.check(R.id.SendCallBootModeDefaultOFF);
			((Button) rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList))
										.setText(res.getString(R.string.Fragment3_WhiteBtn_DesignationList));
		}
		// The mode buttons are usable only while the free-list option is saved as on; the
		// free-list click listener applies the same rule again whenever the box is toggled.
		if(!sp.getBoolean("prefSendCallFreeList", false)){
			for(int intCount=0;intCount < RadioSendListMode.getChildCount();intCount++){
				RadioSendListMode.getChildAt(intCount).setEnabled(false);
			}
			Button btn = rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList);
			
		}else{
			for(int intCount=0;intCount < RadioSendListMode.getChildCount();intCount++){
				RadioSendListMode.getChildAt(intCount).setEnabled(true);
			}				
			Button btn = rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList);			
		}
		
		
		/** 各種アニメーションの設定 */
		
		//SendCallBootSetting
		final TextView TextSendCallBootSetting = rootView3.findViewById(R.id.TextSendCallBootSetting);
		// OR-ing UNDERLINE_TEXT_FLAG sets only the underline bit, and AND-ing with its complement
		// clears only that bit, so the other paint flags stay as they were.
		TextSendCallBootSetting.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
 				   TextSendCallBootSetting
			   			.setPaintFlags(TextSendCallBootSetting.getPaintFlags() 
			   			| Paint.UNDERLINE_TEXT_FLAG);   
                }else{
                	TextSendCallBootSetting.setPaintFlags(TextSendCallBootSetting.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
            }});
        
        // The section's tag is read as a string, so the layout must give
        // TextAfter_SendBootSettingInner a tag; a null tag would throw a NullPointerException at
        // equals.
        TextSendCallBootSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   final LinearLayout layoutAdditionalSetting =
		     		  rootView3.findViewById(R.id.TextAfter_SendBootSettingInner);
			   // Tag "0" means collapsed. Expanding shows the layout, flips the arrow to point up,
			   // stores "1" and plays the fade. Collapsing hides the layout at once with GONE, so
			   // it takes no space.
			   if(layoutAdditionalSetting.getTag().equals("0")){
				   layoutAdditionalSetting.setVisibility(View.VISIBLE);
				   TextSendCallBootSetting
				   		.setCompoundDrawablesWithIntrinsicBounds
				   		(0, 0, R.drawable.arrow_up_gray, 0);
				   layoutAdditionalSetting.setTag("1");
				   layoutAdditionalSetting.startAnimation(AlphaAnimation);
			   }else{
				   layoutAdditionalSetting.setVisibility(View.GONE);
				   TextSendCallBootSetting
				   		.setCompoundDrawablesWithIntrinsicBounds
				   		(0, 0, R.drawable.arrow_down_gray, 0);
				   layoutAdditionalSetting.setTag("0");				   
			   };
			}
		});
		
		//SendCallMenuSendBasicTitle
		final TextView TextSendCallMenuSendBasicTitle = rootView3.findViewById(R.id.TextSendCallMenuSendBasicTitle);
		// Same underline-on-focus handling as the boot-setting header.
		TextSendCallMenuSendBasicTitle.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
 				   TextSendCallMenuSendBasicTitle
			   			.setPaintFlags(TextSendCallMenuSendBasicTitle.getPaintFlags() 
			   			| Paint.UNDERLINE_TEXT_FLAG);   
                }else{
                	TextSendCallMenuSendBasicTitle.setPaintFlags(TextSendCallMenuSendBasicTitle.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
            }});
        
		// Same expand and collapse toggle, applied to TextAfter_SendBasicInner, which also needs a
		// tag in the layout.
		TextSendCallMenuSendBasicTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   final LinearLayout layoutAdditionalSetting =
		     		  rootView3.findViewById(R.id.TextAfter_SendBasicInner);
			   if(layoutAdditionalSetting.getTag().equals("0")){
				   layoutAdditionalSetting.setVisibility(View.VISIBLE);
				   TextSendCallMenuSendBasicTitle
				   		.setCompoundDrawablesWithIntrinsicBounds
				   		(0, 0, R.drawable.arrow_up_gray, 0);
				   layoutAdditionalSetting.setTag("1");
				   layoutAdditionalSetting.startAnimation(AlphaAnimation);
			   }else{
				   layoutAdditionalSetting.setVisibility(View.GONE);
				   TextSendCallMenuSendBasicTitle
				   		.setCompoundDrawablesWithIntrinsicBounds
				   		(0, 0, R.drawable.arrow_down_gray, 0);
				   layoutAdditionalSetting.setTag("0");				   
			   };
			}
		});

		//TextSendCallMenuPreFixTitle
		final TextView TextSendCallMenuPreFixTitle = rootView3.findViewById(R.id.TextSendCallMenuPreFixTitle);
		// Same underline-on-focus handling for the prefix header.
		TextSendCallMenuPreFixTitle.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
 				   TextSendCallMenuPreFixTitle
			   			.setPaintFlags(TextSendCallMenuPreFixTitle.getPaintFlags() 
			   			| Paint.UNDERLINE_TEXT_FLAG);   
                }else{
                	TextSendCallMenuPreFixTitle.setPaintFlags(TextSendCallMenuPreFixTitle.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                }
            }});
        
		// Same toggle again, for TextAfter_PreFixInner.
		TextSendCallMenuPreFixTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   final LinearLayout layoutAdditionalSetting =
		     		  rootView3.findViewById(R.id.TextAfter_PreFixInner);
			   if(layoutAdditionalSetting.getTag().equals("0")){
				   layoutAdditionalSetting.setVisibility(View.VISIBLE);
				   TextSendCallMenuPreFixTitle
				   		.setCompoundDrawablesWithIntrinsicBounds
				   		(0, 0, R.drawable.arrow_up_gray, 0);
				   layoutAdditionalSetting.setTag("1");
				   layoutAdditionalSetting.startAnimation(AlphaAnimation);
			   }else{
				   layoutAdditionalSetting.setVisibility(View.GONE);
				   TextSendCallMenuPreFixTitle
				   		.setCompoundDrawablesWithIntrinsicBounds
				   		(0, 0, R.drawable.arrow_down_gray, 0);
				   layoutAdditionalSetting.setTag("0");				   
			   };
			}
		});
		
    	
		/** 各ボタンのリスナーの設定 */
		
		//ボタンリスナー
		//メッセージ変更
		((Button) rootView3.findViewById(R.id.Fragment1_button_SendDialogMessageEdit)).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
				// The editor is filled with the saved message, or with the built-in default when
				// none has been saved yet.
				final EditText editViewSendCallMessage = new EditText(getActivity());
				editViewSendCallMessage.setText(sp.getString("prfSendCallMessage","この番号に発信します。よろしいですか？"));
            	new AlertDialog.Builder(getActivity())
        				.setIcon(android.R.drawable.ic_dialog_info)
            			.setTitle("発信確認ダイアログメッセージ")
            			.setView(editViewSendCallMessage)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                		@Override
	           				public void onClick(DialogInterface dialog, int which) {
	           					// An empty entry shows a toast and saves nothing, so the previous
	           					// message stays. The length check means text made only of spaces
	           					// is still accepted.
	           					if(editViewSendCallMessage.getText().toString().length() <=0){
									Toast.makeText(getActivity(), "空文字は指定できません", Toast.LENGTH_LONG).show();
	           					}else{
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("prfSendCallMessage", 
												editViewSendCallMessage.getText().toString());
									// commit() writes synchronously, so the new message is on disk
									// before the dialog finishes closing.
									editor.commit();
	           					};
	           			}})
                        .setNegativeButton("キャンセル",  new DialogInterface.OnClickListener() {
                             @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	 //何もしない
                             }})
                         .show();

            }});

		//プレフィックスナンバー変更
		((Button) rootView3.findViewById(R.id.Fragment1_button_PrefixDialogNumberEdit)).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
				// TYPE_CLASS_PHONE brings up the phone keypad; the saved prefix defaults to an
				// empty string.
				final EditText editViewPrefix = new EditText(getActivity());
				editViewPrefix.setInputType(InputType.TYPE_CLASS_PHONE);
				editViewPrefix.setText(sp.getString("prfPrefixNumber",""));
            	new AlertDialog.Builder(getActivity())
        				.setIcon(android.R.drawable.ic_dialog_info)
            			.setTitle("プレフィックスナンバー設定")
            			.setView(editViewPrefix)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                		@Override
	           				public void onClick(DialogInterface dialog, int which) {
								// There is no check here, so whatever was typed is stored, and an
								// empty entry replaces the prefix with an empty string.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("prfPrefixNumber",
											editViewPrefix.getText().toString());
								editor.commit();
	           			}})
                        .setNegativeButton("キャンセル",  new DialogInterface.OnClickListener() {
                             @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	 //何もしない
                             }})
                         .show();
            	
            }});
		
		//除外リストボタン
		((Button) rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList))
		.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	// This uses the radio button checked on screen at click time, not the stored
            	// preference.
            	RadioGroup rgSendCallButtonGrp = 
            			rootView3.findViewById(R.id.RadioGRPDispSendCallBootMode);
            	int id =  rgSendCallButtonGrp.getCheckedRadioButtonId();
            	// OFF and Originallist both open WhitelistActivity with ActionPattern "3", and ON
            	// opens it with "1". If no button is checked, getCheckedRadioButtonId returns -1
            	// and nothing starts.
            	if(R.id.SendCallBootModeDefaultOFF == id){
            		Intent propperGroupIntent = new Intent(getActivity().getApplicationContext(), 
            				WhitelistActivity.class);
            		propperGroupIntent.putExtra("ActionPattern", "3");
            		startActivity(propperGroupIntent);

            	}else if(R.id.SendCallBootModeDefaultOriginallistOn == id){
            		//全チェック項目は対象です。
            		Intent propperGroupIntent = new Intent(getActivity().getApplicationContext(), 
            				WhitelistActivity.class);
            		propperGroupIntent.putExtra("ActionPattern", "3");
            		startActivity(propperGroupIntent);
            		
            	}else if(R.id.SendCallBootModeDefaultON == id){
            		Intent propperGroupIntent = new Intent(getActivity().getApplicationContext(), 
            				WhitelistActivity.class);
            		propperGroupIntent.putExtra("ActionPattern", "1");
            		startActivity(propperGroupIntent);
            	}
            }});
		
		//確認ボタン色設定
		((Button) rootView3.findViewById(R.id.Fragment1_button_SendDialogButtonColorConfirm))
		.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
				// The activity is started from the application context rather than the activity.
				// Android requires FLAG_ACTIVITY_NEW_TASK for a start from a non-activity context,
				// which is why the flags are set.
				Intent colorDialogIntent = new Intent(getActivity().getApplicationContext(), SendsilagBtnColorDialogActivity.class);
				colorDialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); // これらを指定して起動する
				getActivity().getApplicationContext().startActivity(colorDialogIntent);
            }});

		//キャンセルボタン色設定
		((Button) rootView3.findViewById(R.id.Fragment1_button_SendDialogButtonColorCancel))
		.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
				// Same launch pattern as the confirm-color button, but for the cancel-button color
				// screen.
				Intent colorDialogIntent = new Intent(getActivity().getApplicationContext(), SendsilagBtnCanselColorDialogActivity.class);
				colorDialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); // これらを指定して起動する
				getActivity().getApplicationContext().startActivity(colorDialogIntent);
            }});
		

		
		/** 各種チェックボックスのリスナーの設定 */
		
		//発信画面の表示許可を設定
		checkBoxSendCallCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onClick runs after the box has toggled, so isChecked() already holds the new
				// state.
				final CheckBox cb = (CheckBox) v;
				final SharedPreferences.Editor editor = sp.edit();

				//初付与時メッセージ
				if(!sp.getBoolean("prefSendEmergencyCheck", false)){
					final TextView TextShow = new TextView(getActivity());
					TextShow.setText("安全のため110等の緊急連絡先宛には、発信確認を行いません。");
					TextShow.setPadding(20, 20, 20, 5);						
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("緊急連絡先の注意");
					builder.setView(TextShow);
					builder.setPositiveButton("閉じる", null);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					editor.putBoolean("prefSendEmergencyCheck",true);
					editor.commit();

				};
				// The checked state is saved on every click, including the first one that shows
				// the notice.
				editor.putBoolean("prefSendCallCheck",cb.isChecked());
				editor.commit();

			}});
	
		//起動時のリスト含有状況をセット
		RadioSendListMode.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
		    	final SharedPreferences.Editor editor = sp.edit();
		    	// Writes 0, 1 or 2 using the same mapping as the loading code and updates the list
		    	// button label to match. Because the preference changes right away, it also
		    	// affects which ActionPattern the list button sends.
		    	if(R.id.SendCallBootModeDefaultON ==checkId ){
					//全チェック項目は除外対象です。
					editor.putInt("prefSendDisplayBootmode", 0);
					editor.commit();
					((Button) rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList))
										.setText(res.getString(R.string.Fragment3_WhiteBtn_kanshijogaiList));
					editor.commit();
			
				}else if(R.id.SendCallBootModeDefaultOriginallistOn ==checkId ){
					//全チェック項目は指定リスト対象です。
					editor.putInt("prefSendDisplayBootmode", 1);
					editor.commit();
					((Button) rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList))
										.setText(res.getString(R.string.Fragment3_WhiteBtn_DesignationList));
			
				}else if(R.id.SendCallBootModeDefaultOFF ==checkId ){
					editor.putInt("prefSendDisplayBootmode", 2);
					editor.commit();
					((Button) rootView3.findViewById(R.id.Fragment1_button_SendCallWhiteList))
										.setText(res.getString(R.string.Fragment3_WhiteBtn_DesignationList));
			
				};
		    	
            }});			

		//フリーリストのチェックを行うか設定
		checkSendCallFreeList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the free-list state, then enables or disables every child of the mode
				// group to match it, as the loading code does.
				final SharedPreferences.Editor editor = sp.edit();
				final boolean blnBox = ((CheckBox) v).isChecked();
				editor.putBoolean("prefSendCallFreeList", blnBox);
				editor.commit();
				// The group is looked up again through rootView3 rather than captured, so this
				// always acts on the currently inflated layout.
				RadioGroup RadioSendListMode = rootView3.findViewById(R.id.RadioGRPDispSendCallBootMode);
				for(int intCount=0;intCount < RadioSendListMode.getChildCount();intCount++){
					RadioSendListMode.getChildAt(intCount).setEnabled(blnBox);
				};
							
			}});

		//プレフィックスナンバー設定
		CheckPrefixNumberSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefix auto-set is a plain boolean; only the check box state is saved here.
				final SharedPreferences.Editor editor = sp.edit();
				final boolean blnPrefixNumberSet = ((CheckBox) v).isChecked();
				editor.putBoolean("prefPrefixAutoSet", blnPrefixNumberSet);
				editor.commit();
			}});
		
		//プレフィックスナンバーの連絡先検索設定
		CheckPrefixNumberContactSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores whether a contact search is done for prefixed numbers; it defaults to
				// true when the screen loads.
				final SharedPreferences.Editor editor = sp.edit();
				final boolean blnPrefixContactSearch = ((CheckBox) v).isChecked();
				editor.putBoolean("prefPrefixContactSearch", blnPrefixContactSearch);
				editor.commit();
			}});
		
		//Viewコンタクト設定
		CheckViewContactSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the contact-search display option; it defaults to true when the screen
				// loads.
				final SharedPreferences.Editor editor = sp.edit();
				final boolean blnViewContactSearch = ((CheckBox) v).isChecked();
				editor.putBoolean("prefViewContactSearch", blnViewContactSearch);
				editor.commit();
			}});
		
		
		//BluetoothPairing対応
		checkBoxSendBtPairingHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences.Editor editor = sp.edit();
				// The new state is saved before the warning appears, so the setting is already on
				// even if the user just closes the dialog.
				final boolean boolBtPairingHide = ((CheckBox) v).isChecked();
			    editor.putBoolean("prefSendCallBlueToothCk",boolBtPairingHide);
				editor.commit();
				// The device-compatibility warning is shown every time the option is turned on,
				// and never when it is turned off.
				if(boolBtPairingHide){
					final TextView TextShow = new TextView(getActivity());
					TextShow.setText("一部の機種では正しく機能いたしません。\n" +
									"ご利用の際は数回の動作確認をお願いいたします。");
					TextShow.setPadding(20, 20, 20, 5);						
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Bluetooth設定のご注意");
					builder.setView(TextShow);
					builder.setPositiveButton("閉じる", null);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				};
				
			}});
		
		//prefStrongSendDialog設定
		checkBoxPrefStrongSendShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the stronger confirmation-dialog option with no further action.
				final SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("prefStrongSendDialog", ((CheckBox) v).isChecked());
				editor.commit();
			}});
		
		//アプリ終了ボタンの処理
		((Button) rootView3.findViewById(R.id.Fragment3_button_close)).setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			//通話中なら画面を閉じるのみ、それ以外はプロセスを終了する
			if(CallManager.INSTANCE.retCurrentCall() !=null){
				getActivity().finish();
				// Passing 0 and 0 suppresses the exit animation, so the activity disappears
				// without a transition.
				getActivity().overridePendingTransition(0, 0);
			}else{
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		};
		});
		// Viewを返す
		return rootView3;
	}
}
