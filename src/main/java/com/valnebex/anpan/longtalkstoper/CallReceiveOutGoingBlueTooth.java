/*
 * Resets the "isBluetoothConnected" preference to false and requests a headset profile proxy. When
 * the proxy connects, the listener writes true if any headset device is connected and false
 * otherwise. CallReceiveSample reads this flag to suppress its dialog. When prefSendCallCheck and
 * prefSendCallBlueToothCk are both on, onReceive waits 1500 ms before returning.
 */
package com.valnebex.anpan.longtalkstoper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.List;

public class CallReceiveOutGoingBlueTooth extends BroadcastReceiver{

	/**
	 * Set in onReceive so that the listener, which gets no context of its own, can open the
	 * preferences.
	 */
	Context pbContext;
	boolean isBluetoothConnected;
	protected BluetoothHeadset mBluetoothHeadset;
	protected BluetoothDevice mConnectedHeadset;

	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {

			SharedPreferences preff = PreferenceManager.getDefaultSharedPreferences(pbContext);

			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = (BluetoothHeadset) proxy;
				List<BluetoothDevice> deviceList = mBluetoothHeadset
						.getConnectedDevices();
				SharedPreferences.Editor editor = preff.edit();

				if (deviceList.size() > 0) {
					// 接続中
					editor.putBoolean("isBluetoothConnected",true);
					editor.commit();

				} else {
					// デバイスが見つからない
					editor.putBoolean("isBluetoothConnected",false);
					editor.commit();
				}

			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = null;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {



		pbContext = context;


		SharedPreferences preff = PreferenceManager.getDefaultSharedPreferences(context);

		// ヘッドセットの接続状態をリスナーで取得する
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Any exception is swallowed, for example a null adapter on a device without
			// Bluetooth, and the flag then stays false.
			adapter.getProfileProxy(context, mProfileListener,
					BluetoothProfile.HEADSET);
		}catch (Exception e){
		}

		SharedPreferences.Editor editor = preff.edit();
		editor.putBoolean("isBluetoothConnected",false);
		editor.commit();


		if (preff.getBoolean("prefSendCallCheck", false) == true) {
			if (preff.getBoolean("prefSendCallBlueToothCk", false) == true) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			}
		}
	}

}
