/*
 * Hosts the main settings screen for the call-length timer: a vibration alert delay and an
 * automatic hang-up delay, both stored in default SharedPreferences as seconds, two on/off
 * checkboxes, and buttons for basic settings, closing and a video that hides ads. onCreateView
 * reads the stored values into HTML labels and wires every button. The minute/second buttons open
 * MainFragmentDialog, which saves the new value and rewrites the label it was given. The dialog
 * finds that label through the static rootView and res, so fragment0's view must already exist. A
 * completed reward video stores a timestamp that getAdintervalMinute turns into elapsed minutes,
 * and onCreateView hides the ad areas while that is 30 or less.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.ad_stir.interstitial.AdstirVideoAds;
import com.ad_stir.videoreward.AdstirVideoReward;
import com.ad_stir.videoreward.AdstirVideoRewardListener;
import com.valnebex.anpan.longtalkstoper.incall.CallManager;

import java.util.Calendar;
import java.util.Locale;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdRewardedVideo;

public class fragment0 extends Fragment {
    /**
     * Static so that MainFragmentDialog and the reward listener can reach the inflated layout; it
     * is replaced on every onCreateView and always points at the latest inflated view.
     */
    static View rootView;
    private static final String ADMOB_AD_UNIT_ID_REWORD = "YOUR_ADMOB_REWARD_UNIT_ID" ;
    private static final String ADMOB_AD_UNIT_ID_NATIVE_VIDEO = "YOUR_ADMOB_NATIVE_VIDEO_UNIT_ID" ;
    /**
     * Stays null for VIP users, because onCreate returns before creating it; every use outside the
     * reward dialog checks for null first.
     */
    private AdstirVideoReward adstirVideoReward;
    /**
     * Set to true in onReward.
     */
    private boolean AdstirIsRewarded = false ;

    /**
     * Request code for the BasicSettingActivity launch; onActivityResult only acts on this value.
     */
    private static final int BasicSettingActibityNum = 2;

    NendAdRewardedVideo mNendAdRewardedVideo;

    /**
     * Static so the nested dialog class can read strings without its own Resources; it is set at
     * the start of onCreateView.
     */
    static Resources res;
	/*
	 * fragment 生成時の処理
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // VIP users skip all reward-video setup, so mNendAdRewardedVideo and adstirVideoReward
        // stay null for them.
        if( PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).getBoolean("adDispVipUser",false)) {
            return;
        }

        // The rewarded-video object is only constructed here; nothing in this class loads or shows
        // it.
        mNendAdRewardedVideo = new NendAdRewardedVideo(this.getActivity(),816397,"YOUR_NEND_API_KEY");

        int[] UsePlacementIndex={4,5};
        // The SDK is initialised for placements 4 and 5 before the reward object is created for
        // placement 4.
        AdstirVideoAds.init(this.getActivity(), "YOUR_ADSTIR_MEDIA_ID", UsePlacementIndex);
        // The listener is attached before load() so that onLoad, which enables the ad-remove
        // button, cannot be missed.
        adstirVideoReward = new AdstirVideoReward(this.getActivity(),"YOUR_ADSTIR_MEDIA_ID",4);
        // リスナーの設定
        adstirVideoReward.setAdstirVideoRewardListener(listener);

        // ロードを試みる
        adstirVideoReward.load();

    }

    /** Leaving by Back or a recreation skips the close button, so the reward ad is released here too. */
    @Override
    public void onDestroy() {
        // The null check covers VIP users, for whom onCreate never created the reward object.
        if (adstirVideoReward != null) {
            adstirVideoReward.destroy();
        }
        super.onDestroy();
    }

    /*
     * fragment画面 生成時の処理
     * 長通ストッパーのフラグメント呼び出し時の処理
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Has to run before any label is built, because the dialog and the listener read the same
        // static field.
        res = getResources();
		
		/* 端末のロケールを取得 */
        String myLocale = Locale.getDefault().toString();
        // One preferences instance is captured as final so the anonymous click listeners below can
        // use it.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		/* 初回起動時、履歴ログをONに変更   */
        if (!sp.getBoolean("oldPrefLoghistory", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("oldPrefLoghistory", true);
            editor.putBoolean("prefEnabldedHistoryLog", true);
            editor.commit();
        }


        //ﾌﾚｰﾑ生成！！(これ以前はFrameifLayoutのfind出来ない、setVisibleが出来ない）
        rootView = inflater.inflate(R.layout.fragment0, container, false);

        /*fragment1のインスタンスを保持*/
        fragment1 fragmentsub1 = new fragment1();


        // The interstitial is preloaded only for non-VIP users, which is the same condition
        // onCreate uses for the reward video.
        if( !PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).getBoolean("adDispVipUser",false)) {
            NendAdInterstitial.loadAd(this.getActivity(), "YOUR_NEND_INTERSTITIAL_API_KEY", 447219);
        }

        // VIP users lose both ad containers and the remove-ads button; hiding the button also
        // keeps them away from the reward dialog, where adstirVideoReward would be null.
        if (sp.getBoolean("adDispVipUser", false)) {
            ((RelativeLayout)rootView.findViewById(R.id.adLinerLayout)).setVisibility(View.GONE);;
            ((LinearLayout)rootView.findViewById(R.id.adLinerNendrectangle)).setVisibility(View.GONE);;
            ((Button)rootView.findViewById(R.id.Fragment0_btn_Ad_remove)).setVisibility(View.GONE);
         }

        // Ads stay hidden during the 30 minutes after a reward. For example, a reward at 10:00
        // gives 25 at 10:25, so the ads are hidden, and 31 at 10:31, so they show. A value that
        // was never set or lies in the future becomes huge, so the ads show.
        if (getAdintervalMinute() <=30) {
            ((RelativeLayout)rootView.findViewById(R.id.adLinerLayout)).setVisibility(View.GONE);
            ((LinearLayout)rootView.findViewById(R.id.adLinerNendrectangle)).setVisibility(View.GONE);

        }
		/*---------------------バイブ動作　パラメータ確認・設定　　　　　　　　　　---------------------*/

        final TextView txtVibtimeDetail = rootView.findViewById(R.id.txtVibtimeDetail);
        // The default is 240 seconds, which gives 4 minutes and 0 seconds in the label.
        int myMiVibtime1 = sp.getInt("prefAlertSec1", 240);
        int myvibminute1 = myMiVibtime1 / 60;
        int myvibsecond1 = myMiVibtime1 % 60;
        // The label is the resource text followed by a black "(m min s sec)" part, parsed as
        // legacy HTML so the font tag takes effect.
        txtVibtimeDetail.setText(HtmlCompat.fromHtml(res.getString(R.string.fragment0_VibrationTimeDtl)  + "<font color='black'>"
                + "(" + String.valueOf(myvibminute1) + res.getString(R.string.fragment0_Min)
                + String.valueOf(myvibsecond1) + res.getString(R.string.fragment0_AfterSec) + ")</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Both checkboxes are filled from preferences after inflation, and both default to checked
        // when no value is stored.
        CheckBox oCheckBoxUseAlert = rootView.findViewById(R.id.Fragment0_checkUseAlert); // start / stopの　おしたてCheckBox
        CheckBox oCheckBoxUseHungUp = rootView.findViewById(R.id.Fragment0_checkUseHungUP); // start / stopの　おしたてCheckBox

		/* チェックボックスの値を変更(xmlの読み込み後処理で実施しないと反映されない)  */
        oCheckBoxUseAlert.setChecked(sp.getBoolean("prefAlertBootStatus", true));
        oCheckBoxUseHungUp.setChecked(sp.getBoolean("prefFinCallBootStatus", true));

        /*-------------------------チェックボックス　クリック時の処理-----------------------------*/
        oCheckBoxUseAlert.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each click commits the new state at once and then mirrors it into fragment1's
                // radio group.
                SharedPreferences.Editor editor = sp.edit();
                CheckBox cb = (CheckBox) v;
                editor.putBoolean("prefAlertBootStatus", cb.isChecked());
                editor.commit();
                //---------------------fragment1のradioの状態も変更------------------------------
                RadioGroup objRadioGRP =  fragment1.rootView1.findViewById(R.id.RadioGRPDefaultCheckAlerm);
                // Reads back the value just committed, which is the same as cb.isChecked().
                if(sp.getBoolean("prefAlertBootStatus", true)) {
                    objRadioGRP.check(R.id.RadioAlermDelautOn);
                } else {
                    objRadioGRP.check(R.id.RadioAlermDelautOff);
                }
            }
        });

        final TextView txtFinteltimeDetail = rootView.findViewById(R.id.txtFinteltimeDetail);

        oCheckBoxUseHungUp.setOnClickListener(new View.OnClickListener() {

            // Same pattern as the alert box, but the radio group is set straight from
            // cb.isChecked() before the preference is committed.
            public void onClick(View v) {
                // Perform action on clicks
                SharedPreferences.Editor editor = sp.edit();
                CheckBox cb = (CheckBox) v;
                //---------------------fragment1のradioの状態も変更------------------------------
                RadioGroup objRadioGRP =  fragment1.rootView1.findViewById(R.id.RadioGRPDefaultCheckTalkFin);
                if(cb.isChecked()) {
                    objRadioGRP.check(R.id.RadioTalkFinDelautOn);

                } else {
                    objRadioGRP.check(R.id.RadioTalkFinDelautOff);
                }
                editor.putBoolean("prefFinCallBootStatus", cb.isChecked());
                editor.commit();
            }
        });

        /*-------------------バイブ時間設定ボタン----------------------------*/

        final Button oBtn_vibe = rootView.findViewById(R.id.Fragment0_button_vibe); //
        oBtn_vibe.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pattern 0 tells the dialog to read and write prefAlertSec1 and to leave out the
                // direct-entry button.
                show_minute_second_Dialog(0,res.getString(R.string.fragment0_VibrationDialogTitle), txtVibtimeDetail);
            }

        });

        // Default 270 seconds, shown as 4 minutes 30 seconds.
        int myFinSec1 = sp.getInt("prefFinCallSec1", 270);
        final int myfinminute1 = myFinSec1 / 60;
        final int myfinsecond1 = myFinSec1 % 60;

        txtFinteltimeDetail.setText(HtmlCompat.fromHtml(res.getString(R.string.fragment0_HangTimeDtl)
                + "<font color='black'>" + "(" + String.valueOf(myfinminute1)
                + res.getString(R.string.fragment0_Min) + String.valueOf(myfinsecond1)
                + res.getString(R.string.fragment0_AfterSec) + ")</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));

        final Button oBtn_finteltime = rootView.findViewById(R.id.Fragment0_button_Fintel); //

        oBtn_finteltime.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pattern 1 selects prefFinCallSec1 and adds the neutral direct-seconds button in
                // the dialog.
                show_minute_second_Dialog(1,res.getString(R.string.fragment0_HangUpDialogTitle), txtFinteltimeDetail);

            }

        });


		/* ----------------------------自動通話終了設定ボタン処理------------------------------*/
        final Button buttonBasicSetting = rootView.findViewById(R.id.Fragment1_button_BasicSetting);
        buttonBasicSetting.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                //キャリア設定を読み込む
                longtalk_common oLTCommon = new longtalk_common();
                // The carrier setting picks the path. The SB path starts SBFirstBootActivity and
                // finishes this activity, so no result comes back. The other path waits for a
                // result under BasicSettingActibityNum.
                boolean IsSBCarrier = oLTCommon.GetCarrierSBSetting(getActivity().getApplicationContext());
                Intent activity;
                if( IsSBCarrier ) {
                    //キャリアSoftbankなら基本設定一覧は不要
                    Intent intent = new Intent(getActivity().getApplicationContext(),SBFirstBootActivity.class);

                    startActivity(intent);
                    getActivity().finish();

                } else {
                    //通常通りBASIC SETTING ACTIVITY 起動
                    activity = new Intent(getActivity().getApplicationContext(), BasicSettingActivity.class);
                    // The result is handled in onActivityResult, which redraws the labels from
                    // preferences.
                    startActivityForResult(activity, BasicSettingActibityNum);
                }

            }
        });



		/* ----------------------------閉じる処理------------------------------*/
        final Button buttonClose = rootView.findViewById(R.id.Fragment0_button_close);
        buttonClose.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Releases the reward ad before leaving; onDestroy does the same for exits that
                // bypass this button.
                if (adstirVideoReward != null) {
                    adstirVideoReward.destroy();
                }

               // While a call is active the process must stay alive, so only the activity is
               // finished, with no transition animation.
               if (CallManager.INSTANCE.retCurrentCall() != null) {
                   getActivity().finish();

                    // 遷移アニメーションを抑制
                   getActivity().overridePendingTransition(0, 0);

               } else {
                  // Android 11 以降は終了のみ、それ以前はプロセスを終了
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            getActivity().finish();

                            // 遷移アニメーションを抑制
                            getActivity().overridePendingTransition(0, 0);

                } else {
                       // Below Android 11 with no active call, the whole process is killed instead
                       // of finishing the activity.
                       android.os.Process.killProcess(android.os.Process.myPid());
                   }

               }

            }
        });

        /* ----------------------------動画で広告非表示ボタン------------------------------*/
        final Button buttonAdRemove = rootView.findViewById(R.id.Fragment0_btn_Ad_remove);
        buttonAdRemove.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 広告を非表示にする。
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment0.this.getActivity());
                // アラートダイアログタイトル設定
                alertDialogBuilder.setTitle("広告非表示");
                // アラートダイアログのメッセージを設定
                alertDialogBuilder.setMessage("動画を最後までご覧になると、\n30分間広告を非表示にできます。\n\n※音声が流れます音量にご注意ください");
                // アラートダイアログの確定ボタンをクリックしたときに呼ばれるコールバックリスナ
                alertDialogBuilder.setPositiveButton("動画を見る",
                        new DialogInterface.OnClickListener() {
                            // Reached only through the remove-ads button, which is hidden for VIP
                            // users, for whom adstirVideoReward is null. The reward itself arrives
                            // later in listener.onReward.
                            public void onClick(DialogInterface dialog, int which) {
                                fragment0.this.adstirVideoReward.showRewardVideo();
                            }
                        });

                // アラートダイアログのキャンセルボタンをクリックしたときに呼ばれるコールバックリスナ
                alertDialogBuilder.setNegativeButton("キャンセル",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // NG（何もしない）
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();

                // アラートダイアログを表示します
                alertDialog.show();
            }
        });

        return rootView;
    }

    /*---------------------ダイアログ呼び出し　　　　　　　　　---------------------*/
    private void show_minute_second_Dialog(int ptnFlg, String prmdispTitle, TextView prmdispObj ) {
        // Only bundle-storable values go to the dialog, so the label is passed by view id and
        // looked up again in the static rootView.
        MainFragmentDialog oDialog = new MainFragmentDialog();
        Bundle bundle = new Bundle();
        // ptnFlg is put twice with the same value; the second put simply overwrites the first.
        bundle.putInt("ptnFlg", ptnFlg); //ALERM = 0 , Finiteme = 1
        bundle.putString("prmdispTitle", prmdispTitle);
        bundle.putInt("ptnFlg", ptnFlg);
        bundle.putInt("objectID", prmdispObj.getId());
        oDialog.setArguments(bundle);
        // Shown through the parent fragment manager, so the tag names a single settings dialog at
        // that level.
        oDialog.show(getParentFragmentManager(), "span_setting_dialog");
    }

    /*-----------------------------ダイアログに関する設定--------------------------------*/
    public static class MainFragmentDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker layout is inflated with no parent because the AlertDialog takes it
            // through setView.
            View view = getActivity().getLayoutInflater().inflate(R.layout.minute_second_dialog, null, false);
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            final int ptnFlg;
            final String prmdispTitle;
            final int objectID;
            final TextView dispOBJ;

            // The three arguments written by show_minute_second_Dialog are read back here; any
            // ptnFlg other than 0 is treated as the hang-up pattern.
            ptnFlg = getArguments().getInt("ptnFlg");
            prmdispTitle = getArguments().getString("prmdispTitle");
            objectID = getArguments().getInt("objectID");


            final int myIntSec1;

            if (ptnFlg == 0 ) {
                myIntSec1  = sp.getInt("prefAlertSec1", 240);
            } else {
                myIntSec1  = sp.getInt("prefFinCallSec1", 270);
            }

            // Finds the label to update in fragment0's static rootView, not in this dialog's view.
            dispOBJ  = rootView.findViewById(objectID);

            // Minutes run from 0 to 99 and seconds from 0 to 59, so the pickers can express at
            // most 5999 seconds.
            final NumberPicker oNP_minute = view.findViewById(R.id.numPicker_minute);
            oNP_minute.setMinValue(0);
            oNP_minute.setMaxValue(99);
            final NumberPicker oNP_second = view.findViewById(R.id.numPicker_second);
            oNP_second.setMinValue(0);
            oNP_second.setMaxValue(59);

            AlertDialog.Builder builderFin = new AlertDialog.Builder(getActivity());

            builderFin.setTitle(prmdispTitle);
            builderFin.setPositiveButton(res.getString(R.string.fragment0_DialogPositiveButton),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int myMiHangupTime = 0;
                    int myvibminute = oNP_minute.getValue();
                    int myvibsecond = oNP_second.getValue();
                    // Minutes and seconds are joined into total seconds. For example, 12 minutes
                    // and 5 seconds give 725.
                    myMiHangupTime = myvibminute * 60 + myvibsecond  ;
                    String SettingInfo ;

                    SharedPreferences.Editor editor = sp.edit();

                    // Pattern 0 writes the alert delay and pattern 1 writes the hang-up delay;
                    // each label is rebuilt from the value read back after commit.
                    if (ptnFlg == 0 ) {
                        editor.putInt("prefAlertSec1", myMiHangupTime);
                        editor.commit();

                        int myIntVibSec1 = sp.getInt("prefAlertSec1", 240);

                        SettingInfo = res.getString(R.string.fragment0_VibrationTimeDtl) + "<font color='black'>"
                                + "(" + String.valueOf(myIntVibSec1 / 60)
                                + res.getString(R.string.fragment0_Min) + String.valueOf(myIntVibSec1 % 60)
                                + res.getString(R.string.fragment0_AfterSec) + ")</font>";

                    } else {
                        editor.putInt("prefFinCallSec1", myMiHangupTime);
                        editor.commit();

                        int myIntFinSec1 = sp.getInt("prefFinCallSec1", 270);

                        SettingInfo = res.getString(R.string.fragment0_HangTimeDtl) + "<font color='black'>"
                                + "(" + String.valueOf(myIntFinSec1 / 60)
                                + res.getString(R.string.fragment0_Min) + String.valueOf(myIntFinSec1 % 60)
                                + res.getString(R.string.fragment0_AfterSec) + ")</font>";

                    }

                    // Updates fragment0's label directly, so the screen shows the new value
                    // without being recreated.
                    dispOBJ.setText(HtmlCompat.fromHtml(SettingInfo, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            });
            // A null listener means Cancel just dismisses the dialog and saves nothing.
            builderFin.setNegativeButton(res.getString(R.string.fragment0_DialogsetNegativeButton), null);
            // Only the hang-up pattern gets direct entry, which is the one way to store more than
            // the pickers' 5999 seconds.
            if ( ptnFlg != 0) {
                builderFin.setNeutralButton(res.getString(R.string.fragment0_DialogNeutralButton),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //---期間入力を直接入力モードに変更----
                        final EditText edittext = new EditText(getActivity());
                        edittext.setHint("秒を指定してください");
                        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Prefilled with the current hang-up seconds so the user edits the
                        // existing value.
                        edittext.setText(String.valueOf(sp.getInt("prefFinCallSec1", 270)));

                        new AlertDialog.Builder(getActivity())
                            .setTitle("秒直接指定")
                            .setMessage("時間を直接指定可能です。\n９９分(6000秒)以上の指定も可能です")
                            .setView(edittext)
                            .setNegativeButton(res.getString(R.string.fragment0_DialogsetNegativeButton), null)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String SettingInfo;
                                            int inputSec;
                                            try {
                                                // An empty field, or digits too large for an int,
                                                // throw NumberFormatException; the handler returns
                                                // without saving, and the label stays as it was.
                                                inputSec = Integer.parseInt(edittext.getText().toString());
                                            } catch (NumberFormatException e) {
                                                // 空欄や範囲外の入力は保存しない
                                                return;
                                            }
                                            SharedPreferences.Editor editor = sp.edit();

                                            editor.putInt("prefFinCallSec1", inputSec);

                                            editor.commit();
                                            // The label is rebuilt from the stored value. For
                                            // example, 7200 seconds shows as 120 minutes 0
                                            // seconds.
                                            int myFinSec1 = sp.getInt("prefFinCallSec1", 270);

                                            SettingInfo = res.getString(R.string.fragment0_HangTimeDtl) + "<font color='black'>"
                                                    + "(" + String.valueOf(myFinSec1 / 60)
                                                    + res.getString(R.string.fragment0_Min) + String.valueOf(myFinSec1 % 60)
                                                    + res.getString(R.string.fragment0_AfterSec) + ")</font>";

                                            dispOBJ.setText(HtmlCompat.fromHtml(SettingInfo, HtmlCompat.FROM_HTML_MODE_LEGACY));

                                        }
                            }).show();
                    }
                });
            }
            // The picker layout becomes the dialog body, and the pickers are then filled from the
            // stored seconds.
            builderFin.setView(view);

            // ピッカーの上限を超える設定値は最大値で表示
            if (myIntSec1 > 5999) {
                // Stored values above 5999 cannot be shown in the pickers, so the user gets a
                // toast pointing to direct entry and the pickers are set to 99:59.
                Toast.makeText(getActivity(), "設定値が99分より大きいため、直接指定ボタンより修正してください", Toast.LENGTH_LONG).show();

                // Pressing OK now would save 5999 and replace the larger stored value.
                oNP_minute.setValue(99);
                oNP_second.setValue(59);

            } else {
                // Splits the stored seconds into the pickers. For example, 270 gives minute 4 and
                // second 30.
                oNP_minute.setValue(myIntSec1 / 60);
                oNP_second.setValue(myIntSec1 % 60);

            }


            AlertDialog oDialog = builderFin.create();
            return oDialog;

        }


    }
    /*-------------------------Activityから戻ったときの処理-----------------------------*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent activityData) {
        // Runs when BasicSettingActivity returns. It redraws both labels from preferences and
        // syncs three checkboxes.
        super.onActivityResult(requestCode, resultCode, activityData);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        String SettingInfo = "";

        switch (requestCode) {
            case BasicSettingActibityNum:
                // Nothing is refreshed unless the result is RESULT_OK and the result intent
                // carries extras.
                if (resultCode == getActivity().RESULT_OK) {
                    Bundle bundle = activityData.getExtras();
                    if (bundle != null) {
                        Log.v("message", "SubActivityで入力した値:"  + bundle.getString("SUB_INPUT_STRING"));

                        TextView oTxtVibTimeD = rootView.findViewById(R.id.txtVibtimeDetail);
                        int myMiVibtime = sp.getInt("prefAlertSec1", 240);
                        int myvibminute = myMiVibtime / 60;
                        int myvibsecond = myMiVibtime % 60;

                        SettingInfo = res.getString(R.string.fragment0_VibrationTimeDtl)  + "<font color='black'>"
                                + "(" + String.valueOf(myvibminute)
                                + res.getString(R.string.fragment0_Min) + String.valueOf(myvibsecond)
                                + res.getString(R.string.fragment0_AfterSec) + ")</font>";
                        oTxtVibTimeD.setText(HtmlCompat.fromHtml(SettingInfo, HtmlCompat.FROM_HTML_MODE_LEGACY));


                        TextView txtFinteltimeDetail = rootView.findViewById(R.id.txtFinteltimeDetail);
                        int myMiFinteltime = sp.getInt("prefFinCallSec1", 270);
                        int myfinminute = myMiFinteltime / 60;
                        int myfinsecond = myMiFinteltime % 60;

                        SettingInfo = res.getString(R.string.fragment0_HangTimeDtl) + "<font color='black'>"
                                + "(" + String.valueOf(myfinminute)
                                + res.getString(R.string.fragment0_Min) + String.valueOf(myfinsecond)
                                + res.getString(R.string.fragment0_AfterSec) + ")</font>";

                        txtFinteltimeDetail.setText(HtmlCompat.fromHtml(SettingInfo, HtmlCompat.FROM_HTML_MODE_LEGACY));

                        // These checkboxes are looked up through the hosting activity's view tree
                        // rather than rootView, so they must be attached to the activity at this
                        // point.
                        CheckBox objCheckBox = getActivity().findViewById(R.id.checkBoxFreeDial);
                        objCheckBox.setChecked(sp.getBoolean("prefFreeDialNonAlert", false));
                        objCheckBox = getActivity().findViewById(R.id.checkBoxWhiteDial);
                        objCheckBox.setChecked(sp.getBoolean("prefWhiteDialNonAlert", false));

                        objCheckBox = getActivity().findViewById(R.id.checkBoxNotifiUpdating);
                        objCheckBox.setChecked(sp.getBoolean("prefNotifiUpdating", true));
                    } else {
                        Log.v("message", "SubActivityで入力した値:extra is null" );
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
     * 動画広告非表示日数（　日単位取得）
     */
    private int getAdintervalDay(){
        // Counts whole days from the saved reward date to today. Hour fields are left at the
        // current hour on both calendars, so they cancel out and only the date matters.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.MINUTE,0);
        cal1.set(Calendar.SECOND,0);
        cal1.set(Calendar.MILLISECOND,0);

        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.YEAR, sp.getInt("rewordYear",2000));
        cal2.set(Calendar.MONTH, sp.getInt("rewordMonth",0));
        cal2.set(Calendar.DAY_OF_MONTH, sp.getInt("rewordDate",1));
        cal2.set(Calendar.MINUTE,0);
        cal2.set(Calendar.SECOND,0);
        cal2.set(Calendar.MILLISECOND,0);

        long xdate = cal1.getTimeInMillis() - cal2.getTimeInMillis(); //ミリ秒で比較

        // The divisor is 86,400,000 ms per day. For example, a saved date of the 3rd and a current
        // date of the 5th give 2.
        int xoverdayFlg = (int)(xdate / ( 60 * 60 * 24  * 1000));

        // A saved date in the future gives a negative count, which becomes Integer.MAX_VALUE and
        // so reads as long expired.
        if( xoverdayFlg < 0 ) {
            xoverdayFlg = Integer.MAX_VALUE ;
        }

        //intを返す
        return xoverdayFlg;
    }

    /*
     * 動画広告非表示日付の設定（　日単位）
     */
    private void setAdintervalDay(){
        // Saves only today's year, month and date. Month is Calendar's zero-based value, and the
        // getters pass it back unchanged.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sp.edit();

        // セーブデータ
       Calendar cal = Calendar.getInstance();

        editor.putInt("rewordYear",cal.get(Calendar.YEAR));
        editor.putInt("rewordMonth",cal.get(Calendar.MONTH));
        editor.putInt("rewordDate",cal.get(Calendar.DAY_OF_MONTH));
        editor.commit();

    }

    /*
     * 動画広告非表示時間の取得（　分単位取得）
     */
    private long getAdintervalMinute(){
        // Counts whole minutes from the saved reward time to now; seconds and milliseconds are
        // zeroed on both sides so only minutes count.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.SECOND,0);
        cal1.set(Calendar.MILLISECOND,0);

        Calendar cal2 = Calendar.getInstance();
        // With nothing stored, the defaults point to midnight on 1 January 2000, so the result is
        // very large and ads are shown.
        cal2.set(Calendar.YEAR, sp.getInt("rewordYear",2000));
        cal2.set(Calendar.MONTH, sp.getInt("rewordMonth",0));
        cal2.set(Calendar.DAY_OF_MONTH, sp.getInt("rewordDate",1));
        cal2.set(Calendar.HOUR_OF_DAY, sp.getInt("rewordHour",0));
        cal2.set(Calendar.MINUTE, sp.getInt("rewordMinute",0) );
        cal2.set(Calendar.SECOND,0);
        cal2.set(Calendar.MILLISECOND,0);

        Long xdate = cal1.getTimeInMillis() - cal2.getTimeInMillis(); //ミリ秒で比較
        // Integer division drops partial minutes. For example, 29 minutes 50 seconds of difference
        // yields 29 once both seconds are zeroed.
        Long xoverminFlg =  xdate / (60  * 1000);

        // A saved time in the future, for example after the clock is set back, becomes
        // Long.MAX_VALUE, so the 30-minute window counts as over.
        if( xoverminFlg < 0 ) {
            xoverminFlg = Long.MAX_VALUE ;
        }
        //経過分数を返す
        return xoverminFlg;
    }

    /*
     * 動画広告非表示時間 設定
     */
    private void setAdintervalMinute(){
        // Stores the current date, hour and minute under the keys getAdintervalMinute reads;
        // called from onReward to start the 30-minute ad-free window.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sp.edit();

        // セーブデータ
        Calendar cal = Calendar.getInstance();

        editor.putInt("rewordYear",cal.get(Calendar.YEAR));
        editor.putInt("rewordMonth",cal.get(Calendar.MONTH));
        editor.putInt("rewordDate",cal.get(Calendar.DAY_OF_MONTH));
        editor.putInt("rewordHour",cal.get(Calendar.HOUR_OF_DAY));
        editor.putInt("rewordMinute",cal.get(Calendar.MINUTE));
        editor.commit();


    }

    /*
     * 動画広告イベントリスナ
     */
    private AdstirVideoRewardListener listener = new AdstirVideoRewardListener() {
			// 動画開始
        @Override
        public void onStart(int i) {
        }

			// 広告準備完了
        @Override
        public void onLoad(int i) {

                // The ad-remove button is enabled and restyled only once a video has loaded.
                Button btn = rootView.findViewById(R.id.Fragment0_btn_Ad_remove);

                btn.setEnabled(true);
                //画像の変更をするときはこのメソッドで。
                btn.setBackgroundResource(R.drawable.color_stateful);
                Log.d("messageAnpan","Adstir Video Reword OnLoad");
        }

			// 広告準備失敗
        @Override
        public void onFailed(int i) {

            Log.d("messageAnpan","Adstir Video Reword onFailed");
        }

			// 広告動画開始準備失敗
        @Override
        public void onStartFailed(int i) {
            Log.d("messageAnpan","Adstir Video Reword onStartFailed");
        }

			// リワードの付与処理
        @Override
        public void onReward(int i) {
            Log.d("messageAnpan","Adstir Video Reword onReward");

                // Saves the reward time first so that later onCreateView calls keep the ads hidden
                // for 30 minutes.
                AdstirIsRewarded = true ;
                setAdintervalMinute();

                ((RelativeLayout)rootView.findViewById(R.id.adLinerLayout)).setVisibility(View.GONE);;
                ((LinearLayout)rootView.findViewById(R.id.adLinerNendrectangle)).setVisibility(View.GONE);;


                // The new fragment1 instance is not attached anywhere; the static rootView1 is
                // reached through it, which needs fragment1's real view to have been inflated.
                fragment1 objfragment1 = new fragment1();
                ((RelativeLayout)objfragment1.rootView1.findViewById(R.id.adLinerLayoutFragment1)).setVisibility(View.GONE);


                // Only the ad containers of the two current views are hidden now; the toast asks
                // for a restart so the 30-minute check in onCreateView hides everything else.
                Toast.makeText(fragment0.this.getActivity(), "30分間広告を非表示にします。アプリを再起動してください。", Toast.LENGTH_LONG).show();

        }

			// リワードのキャンセル
        @Override
        public void onRewardCanceled(int i) {
        }

			// 動画終了
        @Override
        public void onFinished(int i) {
        }

        @Override
        public void onClose(int i) {
            // Closing only logs the event; the reward object is released by the close button or in
            // onDestroy.
            Log.d("messageAnpan","Adstir Video Reword onClose");
        }
    };

}
