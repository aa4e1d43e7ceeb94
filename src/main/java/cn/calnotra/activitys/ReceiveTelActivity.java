/*
 * Handles an incoming tel: intent by taking the number from the URI and either placing the call
 * through the main service or sending the user to login first.
 */
package cn.calnotra.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.calnotra.data.GlobalVarData;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.SharePrefs;

/**
 * 接收拨号 intent（tel:）并发起呼叫
 */
public class ReceiveTelActivity extends Activity {
	String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		toCall();

	}

	private void getIntentData() {
		// Removes the scheme and encoded spaces, so "tel:138%20000" becomes "138000".
		phoneNumber = getIntent().getDataString().replaceAll("(tel:|%20)", "");
	}

	public void toCall() {
		GlobalVarData globalVarData=GlobalVarData.getInstance();
		// Login is required only when no user is held and auto-login is off.
		if (globalVarData.isCurrentUserEmpty() && !SharePrefs.getAutoLogin(this)) {
			toLoginActivity();
		} else {
			OptToMainServiceTool._call("", phoneNumber);

			finish();
		}

	}

	private void toLoginActivity() {

		// Reuses the incoming intent so the tel: data travels on to LoginActivity, marked with
		// param 4.
		Intent intent = getIntent();
		if (intent != null) {
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("param", 4);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}

	}

}
