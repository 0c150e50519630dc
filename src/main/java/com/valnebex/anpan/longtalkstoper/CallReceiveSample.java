/*
 * Handles NEW_OUTGOING_CALL when prefProgramEnabled is on. It stops SimpleService and saves the
 * dialed number, then takes one of two paths. It may cancel the call and open
 * SendNumberConfirmDialog with the number. Otherwise it records the start time and starts
 * SimpleService unless an exclusion matches. Whether the dialog appears depends on
 * prefSendCallCheck, a one-call prefBootUserAgree pass, the whitelist mode and the
 * isBluetoothConnected flag written by the Bluetooth receiver.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Date;

public class CallReceiveSample extends BroadcastReceiver {

	private final String TAG = "CallReceiveSample";

	/**
	 * インテントを受け取った時に自動で呼ばれるメソッド
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v("messageAnpan","onReceive");

		Log.i(TAG, "onReceive" );

		longtalk_common longTalkCommon = new longtalk_common();


		String action = intent.getAction();

		if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {

			// APP環境の取得
			SharedPreferences preff = PreferenceManager.getDefaultSharedPreferences(context);

			if (preff.getBoolean("prefProgramEnabled", true)) {
				//これが出てくることがあるので・・・
				try {
					Intent callIntent = new Intent(context, SimpleService.class);
					context.stopService(callIntent);
				}catch (Exception e){
				}
				String getPhoneNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

				// 発信番号を保存する
				SharedPreferences.Editor tmpsP = preff.edit();
				// A null or empty extra is stored as an empty string, so the previous number is
				// always replaced.
				if (getPhoneNumber != null && getPhoneNumber.length() != 0) {
					tmpsP.putString("prefCallPhoneNumber", getPhoneNumber);
				} else {
					tmpsP.putString("prefCallPhoneNumber", "");
				}
				tmpsP.commit();
				tmpsP.putBoolean("prfFintimeBootOKFlg", true);
				tmpsP.commit();

				// 発信確認ダイアログを表示するかの判定
				if ((preff.getBoolean("prefSendCallCheck", false))
						&& (preff.getBoolean("prefBootUserAgree", false) == false)) {

					// A true prefBootUserAgree skips the dialog for one call. The path below
					// resets it to false, so the next call is checked again.
					boolean prfBootRegister = false;
					boolean prfBoot1Regis = false;
						//ホワイトリスト確認
						if(preff.getBoolean("prefSendCallFreeList", false) == true) {
							// Mode 0 shows the dialog for numbers that are not free dial, unless
							// WhiteListCkSQL matches. Mode 1 shows it when
							// WhiteListCkSQLSendDialog does not match, mode 2 only when it does,
							// and any other mode always. With the whitelist option off, the dialog
							// is always wanted.
							if(preff.getInt("prefSendDisplayBootmode",0) == 0) {
								//Freedialでなければ表示したい
								prfBootRegister = (longTalkCommon.FreeDialCk(context) == false);
								if(longTalkCommon.WhiteListCkSQL(context) == true){
									prfBootRegister = false;
								}
							}else if(preff.getInt("prefSendDisplayBootmode",0) ==1){
								prfBootRegister = (longTalkCommon.WhiteListCkSQLSendDialog(context) == false);
							}else if(preff.getInt("prefSendDisplayBootmode",0) == 2 ){
								//ホワイトリストが該当したら表示する
								prfBootRegister = (longTalkCommon.WhiteListCkSQLSendDialog(context) == true);
							}else {
								prfBootRegister = true;
							}
						}else {
							prfBootRegister = true;
						}

					// Bluetooth接続中は表示しない
					if ((preff.getBoolean("prefSendCallBlueToothCk", false) == false)
							|| (preff.getBoolean("isBluetoothConnected",false) == false)) {
						// The Bluetooth gate blocks the dialog only when prefSendCallBlueToothCk
						// and isBluetoothConnected are both true.
						prfBoot1Regis = true;
					}
					if ((prfBootRegister == true )&&(prfBoot1Regis == true)) {

						Intent bootDisplayIntent = new Intent(context, SendNumberConfirmDialog.class);

						bootDisplayIntent.setAction("show");
						bootDisplayIntent.putExtra("outCallNumber", getPhoneNumber);
						// Random request code from 0 to 99999; for example, 0.42 gives 42000.
						int requestID = (int) (Math.random() * 100000);
						PendingIntent contentIntent = PendingIntent.getActivity(
								context, requestID, bootDisplayIntent, PendingIntent.FLAG_IMMUTABLE);

						try {
							//Android9以上で動く
							if(preff.getBoolean("prefStrongSendDialog", false)) {
								try
									{
										// endCall is used only from API 28; a SecurityException is
										// ignored and the original call is still cancelled below.
										if (Build.VERSION.SDK_INT >= 28) {
											// 発信を切断する
											TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

											if (telecomManager != null) {
												telecomManager.endCall();
											}
										}
									}catch(SecurityException e){
									}
							}
							setResultData(null); // 元の発信を取り消す
							contentIntent.send(); // 確認ダイアログのActivityを起動する
						} catch (PendingIntent.CanceledException ce) {
							ce.printStackTrace();
						}
						// Returning here skips the start-time record and SimpleService for a call
						// replaced by the dialog.
						return;
					}

				}

				tmpsP.putLong("callStartTime", (new Date()).getTime());
				tmpsP.putBoolean("prefBootUserAgree", false);
				tmpsP.commit();

				// prefBootConditions true starts the service for every number. Otherwise each
				// enabled exclusion can turn it off, and the emergency exclusion is on by default.
				boolean bootServisekun = preff.getBoolean("prefBootConditions", false);
				// 無料・緊急・ホワイトリスト番号の場合は監視しない
				if (!bootServisekun) {
					bootServisekun = true;
					boolean prfFreefDialNonAlert = preff.getBoolean("prefFreeDialNonAlert",false);
					boolean prfEmagencyDialNonAlert = preff.getBoolean("prefEmagencyDialNonAlert",true);
					boolean prfWhiteDialNonAlert = preff.getBoolean("prefWhiteDialNonAlert",false);
					if(prfFreefDialNonAlert && longTalkCommon.FreeDialCk(context)){
						bootServisekun = false;
					}
					if(prfEmagencyDialNonAlert && longTalkCommon.EmagencyDialCk(context)){
						bootServisekun = false;
					}
					if(prfWhiteDialNonAlert && longTalkCommon.WhiteListCkSQL(context)){
						bootServisekun = false;
					}
				}
				if (bootServisekun) {
					// callStartTime above is written even when the service is not started;
					// prfOnhooktime is stamped only when it is.
					tmpsP.putLong("prfOnhooktime", System.currentTimeMillis());
					tmpsP.commit();

					Intent callIntent = new Intent(context, SimpleService.class);
					//サービスを起動する
					if(Build.VERSION.SDK_INT >= 26) {
						context.startForegroundService(callIntent);
					}else{
						context.startService(callIntent);
					}
				}
			}
		}

	}

	/**
	 * Maps a BluetoothDevice bond state to a Japanese label; any value other than the three known
	 * states yields the error label.
	 */
	String getBondState(int bondState){
		String bondStateStr;
		switch(bondState){
			case BluetoothDevice.BOND_NONE:
				bondStateStr ="接続履歴なし";
				break;
			case BluetoothDevice.BOND_BONDING:
				bondStateStr ="接続中";
				break;
			case BluetoothDevice.BOND_BONDED:
				bondStateStr ="接続履歴あり";
				break;
			default:
				bondStateStr ="エラー";
				break;
		}
		return bondStateStr;
	}
}
