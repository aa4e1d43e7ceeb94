/*
 * Lets the signed-in user change their password. A press on the header's right button checks the
 * three input fields locally, then modifyPassword encodes the old and new passwords with the
 * current id and sends them through EOSCom. The response handler dismisses the wait dialog and
 * reads code and describe from the JSON reply. On success it stores the new field's text in the
 * saved account and leaves the screen.
 */
package cn.calnotra.activitys;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.com.EOSCom;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends SimbaHeaderActivity
{
	public final static String	TAG	= "ModifyPasswordActivity";

	private EditText			oldPasswordEdit;
	private EditText			newPasswordEdit;
	private EditText			checkPasswordEdit;
	private TextView			simbaidText;

	/**
	 * Both fields are written by the response callback from the latest reply and are read only
	 * inside that callback.
	 */
	private int					code;
	private String				descript;
	/**
	 * Wait dialog shown while the request runs; each exit path dismisses it if it exists.
	 */
	private Dialog				pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);

		// initComponent must run first, because initComponentValue writes into simbaidText, which
		// is still null until it is bound there.
		initComponent();
		initEvent();
		initComponentValue();
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		oldPasswordEdit = (EditText) this.findViewById(R.id.modifypassword_edit_oldpassword);
		newPasswordEdit = (EditText) this.findViewById(R.id.modifypassword_edit_newpassword);
		checkPasswordEdit = (EditText) this.findViewById(R.id.modifypassword_edit_checkpassword);
		simbaidText = (TextView) this.findViewById(R.id.modifypassword_text_simbaid);

		// The right header button is the only submit trigger, so it is made visible here.
		mTitleText.setText(R.string.modify_password);
		mRightBtn.setText(R.string.finish);
		mRightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		// Appending "" turns the id into text; the same string is the first argument to EncodePwd
		// in modifyPassword.
		simbaidText.setText(GlobalVarData.getInstance().getCurrentSimbaId() + "");
	}

	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();

		// Checks run in order and stop at the first failure with a toast. Blank means empty after
		// trimming, but the untrimmed text is what gets compared and sent.
		String oldPassword = oldPasswordEdit.getText().toString();

		if (oldPassword == null || TextUtil.isEmpty(oldPassword.trim()))
		{
			ToastUtils.display(this, "旧密码不能为空");
			return;
		}

		String newPassword = newPasswordEdit.getText().toString();

		if (newPassword == null || TextUtil.isEmpty(newPassword.trim()))
		{
			ToastUtils.display(this, "新密码不能为空");
			return;
		}

		String checkPassword = checkPasswordEdit.getText().toString();

		if (checkPassword == null || TextUtil.isEmpty(checkPassword.trim()))
		{
			ToastUtils.display(this, "重复密码不能为空");
			return;
		}

		// Example: old "abc123" and new "abc123" stop here; new "abc12" with a matching repeat
		// passes both equality checks but fails the length check, since 5 < 6.
		if (newPassword.equals(oldPassword))
		{
			ToastUtils.display(this, "旧密码和新密码不能一样");
			return;

		}

		if (!newPassword.equals(checkPassword))
		{
			ToastUtils.display(this, "新密码和重复密码不相同");
			return;
		}
		if(newPassword.length()<6){
			ToastUtils.display(this, "新密码长度不能小于6位");
			return;
		}
		modifyPassword();
	}

	private void modifyPassword()
	{
		// The fields are read again rather than passed in from onRightBtnClick, and both passwords
		// are encoded with the current id.
		String oldPassword = AotImCom.getInstance().EncodePwd(GlobalVarData.getInstance().getCurrentSimbaId() + "", oldPasswordEdit.getText().toString());
		String newPassword = AotImCom.getInstance().EncodePwd(GlobalVarData.getInstance().getCurrentSimbaId() + "", newPasswordEdit.getText().toString());

		pdialog = DialogUtil.showCustomDialog(this, "请稍候...");

		String token = AotImCom.getInstance().getToken();

		// An empty token is treated as no connection: the dialog is dismissed and no request is
		// sent.
		if (TextUtil.isEmpty(token))
		{
			if (pdialog != null)
				pdialog.dismiss();
			ToastUtils.display(this, R.string.network_disconnect);
			return;
		}

		EOSCom.modifyPassword(oldPassword, newPassword, new TextHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				if (pdialog != null)
					pdialog.dismiss();

				if (!TextUtil.isEmpty(responseString))
				{
					try
					{
						JSONObject json = new JSONObject(responseString);
						descript = JsonObjecthelper.getFilterString(json, "describe");
						code = JsonObjecthelper.getInt(json, "code");
						// Both 200 and 0 count as success.
						if (code == 200 || code == 0)
						{
							ToastUtils.display(ModifyPasswordActivity.this, "密码修改成功");
							if (GlobalVarData.getInstance().getAccount() != null)
							{
								// The account keeps the raw text of the new field, not the encoded
								// value, and is saved only when an account exists.
								GlobalVarData.getInstance().getAccount().password = newPasswordEdit.getText().toString();
								GlobalVarData.getInstance().getAccount().save();
							}
							onBackPressed();
						} else
						{
							// On failure the server's describe text is shown if present, otherwise
							// a generic failure message.
							if (!TextUtil.isEmpty(descript))
							{
								ToastUtils.display(ModifyPasswordActivity.this, descript);
							} else
							{
								ToastUtils.display(ModifyPasswordActivity.this, "密码修改失败");
							}
						}
					} catch (JSONException e)
					{
						// For unparsable JSON or an empty response body the dialog is already gone
						// and no toast is shown.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				if (pdialog != null)
					pdialog.dismiss();

				// Any transport failure shows the same network error toast whatever the status
				// code.
				ToastUtils.display(ModifyPasswordActivity.this, "网络错误");
			}
		});

	}

}
