/*
 * Shows a confirmation dialog for deleting a department, with two mutually exclusive choices whose
 * selection is kept in each text view's tag. The constructor builds the view and calls initEvent,
 * which wires the two choice toggles and both buttons. On confirm, the choice becomes an operation
 * type, this dialog closes, a progress dialog is stored in mDialog, and requestDeleteDep sends the
 * request. Its callbacks close the progress dialog through dismissDialog and, on a success code,
 * pass the deletion to OrganizationEditManager.
 */
package cn.calnotra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.com.OrganizitionManagerApi;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.manager.OrganizationEditManager;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.ToastUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDepartDialog extends SimpleDailogBuilder {

	TextView tv_checkPoint,tv_checkAll;
	/**
	 * Holds the progress dialog shown while the delete request runs. dismissDialog closes it and
	 * clears it.
	 */
	Dialog mDialog;
	int departid;
	
	public DeleteDepartDialog(Activity context,int departid) {
		super(context);
		
		this.departid = departid;
		
		withTitle("删除部门");
		withButton1Text(R.string.cancel);
		withButton2Text(R.string.ok);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		setCustomView(R.layout.dialog_delete_dep);
		tv_checkPoint = (TextView) mDialogView.findViewById(R.id.dialog_deletDep_tv_checkPoint);
		tv_checkAll = (TextView) mDialogView.findViewById(R.id.dialog_deletDep_tv_checkAll);
		
		// The tags start with checkPoint selected. The confirm handler unboxes the checkPoint tag
		// as a Boolean, so the tag must be set before any click.
		tv_checkPoint.setTag(true);
		tv_checkAll.setTag(false);
		
		initEvent();
	}
	
	
	public void initEvent(){
		
		// Both drawables are loaded once and shared by the two listeners, which swap them between
		// the views so exactly one shows the checked image.
		final Drawable d_check_1 = mContext.getResources().getDrawable(R.drawable.i_deletedep_check_1);
		// / 这一步必须要做,否则不会显示.
		d_check_1.setBounds(0, 0, d_check_1.getMinimumWidth(), d_check_1.getMinimumHeight());
		final Drawable d_check_0 = mContext.getResources().getDrawable(R.drawable.i_deletedep_check_0);
		// / 这一步必须要做,否则不会显示.
		d_check_0.setBounds(0, 0, d_check_0.getMinimumWidth(), d_check_0.getMinimumHeight());
		
		tv_checkPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_checkPoint.setTag(true);
				tv_checkAll.setTag(false);
				tv_checkPoint.setCompoundDrawables(d_check_1, null, null, null);
				tv_checkAll.setCompoundDrawables(d_check_0, null, null, null);
			}
		});
		tv_checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_checkPoint.setTag(false);
				tv_checkAll.setTag(true);
				tv_checkPoint.setCompoundDrawables(d_check_0, null, null, null);
				tv_checkAll.setCompoundDrawables(d_check_1, null, null, null);
			}
		});
		
		setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The checkPoint tag still true (the default) gives optype 1. After checkAll is
				// tapped that tag is false, so optype stays 2.
				int optype = 2;
				boolean isCheckPoint = (Boolean) tv_checkPoint.getTag();
				if(isCheckPoint){
					optype = 1;
				}
				cancel();
				dismiss();
				// The progress dialog is kept in the field so the response callbacks can find and
				// close it.
				mDialog = ProgressDialogBuilder.show(mContext);
				requestDeleteDep(departid, optype);
			}
		});
		
		setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				dismiss();
			}
		});
	}
	
	/**
	 * Because the field is nulled after dismissing, later calls do nothing until a new progress
	 * dialog is stored.
	 */
	protected void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * 请求服务器执行删除部门操作
	 */
	private void requestDeleteDep(int departid,int optype){
		// Both outcomes close this dialog and the progress dialog before anything else.
		OrganizitionManagerApi.deleteDepart(departid, optype, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismiss();
				dismissDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismiss();
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseString);
					String descript = JsonObjecthelper.getString(json, "description");
					int code = JsonObjecthelper.getInt(json, "code");
					// A code of 0 or 200 counts as success. Any other code shows the server's
					// description as a toast. A body that is not JSON only prints a stack trace
					// and shows nothing to the user.
					if(code==0||code==200){
						OrganizationEditManager.deleteDepart(departid, optype);
					}else{
						ToastUtils.display(mContext, descript);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
