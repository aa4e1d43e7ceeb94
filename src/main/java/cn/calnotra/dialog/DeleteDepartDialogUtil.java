/*
 * Builds and shows the same department-deletion confirmation on a plain SimpleDailogBuilder,
 * keeping all state in final locals captured by the listeners rather than in fields. show sets up
 * the two exclusive choices, with the selection held in view tags, wires both buttons, shows the
 * dialog and returns it. Confirm maps the choice to an operation type, dismisses, opens a progress
 * dialog and hands it to requestDeleteDep. Its callbacks close the progress dialog and, on a
 * success code, apply the deletion through OrganizationEditManager.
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

public class DeleteDepartDialogUtil {
	
	/**
	 * 创建删除部门对话框
	 * @param context
	 * @param departid 部门ID
	 * @return
	 */
	public static SimpleDailogBuilder show(final Activity context,final int departid) {
		
		// The builder is final so the button listeners can dismiss it.
		final SimpleDailogBuilder dialog = new SimpleDailogBuilder(context);
		
		dialog.withTitle("删除部门");
		dialog.withButton1Text(R.string.cancel);
		dialog.withButton2Text(R.string.ok);
		dialog.isCancelable(true);
		dialog.isCancelableOnTouchOutside(true);
		
		dialog.setCustomView(R.layout.dialog_delete_dep);
		final TextView tv_checkPoint = (TextView) dialog.mDialogView.findViewById(R.id.dialog_deletDep_tv_checkPoint);
		final TextView tv_checkAll = (TextView) dialog.mDialogView.findViewById(R.id.dialog_deletDep_tv_checkAll);
		
		// checkPoint starts selected. The confirm handler unboxes this tag, so it must be set
		// before the dialog is shown.
		tv_checkPoint.setTag(true);
		tv_checkAll.setTag(false);
		
		// The drawables come from the activity's resources once and are shared by both toggle
		// listeners.
		final Drawable d_check_1 = context.getResources().getDrawable(R.drawable.i_deletedep_check_1);
		// / 这一步必须要做,否则不会显示.
		d_check_1.setBounds(0, 0, d_check_1.getMinimumWidth(), d_check_1.getMinimumHeight());
		final Drawable d_check_0 = context.getResources().getDrawable(R.drawable.i_deletedep_check_0);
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
		
		dialog.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With the default selection the checkPoint tag is true and optype becomes 1.
				// After checkAll is tapped it stays 2.
				int optype = 2;
				boolean isCheckPoint = (Boolean) tv_checkPoint.getTag();
				if(isCheckPoint){
					optype = 1;
				}
				dialog.dismiss();
				// The progress dialog is a local passed into requestDeleteDep, so each confirm
				// gets its own and the callbacks close that one.
				Dialog progressDialog = ProgressDialogBuilder.show(context);
				requestDeleteDep(progressDialog,departid, optype);
			}
		});
		
		dialog.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog is already visible when returned. The caller can keep the reference to
		// dismiss it.
		dialog.show();
		return dialog;
	}
	
	/**
	 * Only dismisses. The null check lets the callbacks pass whatever they received.
	 */
	protected static void dismissDialog(Dialog mDialog) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * 请求服务器执行删除部门操作
	 */
	private static void requestDeleteDep(final Dialog dialog, final int departid,int optype){
		// Both callbacks close the progress dialog before handling the outcome.
		OrganizitionManagerApi.deleteDepart(departid, optype, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissDialog(dialog);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissDialog(dialog);
				try {
					JSONObject json = new JSONObject(responseString);
					String description = JsonObjecthelper.getString(json, "description");
					int code = JsonObjecthelper.getInt(json, "code");
					// A code of 0 or 200 means success. Other codes show the server's description,
					// and a non-JSON body is only printed.
					if(code==0||code==200){
						OrganizationEditManager.deleteDepart(departid, optype);
					}else{
						// No activity reaches this static method, so the toast borrows the
						// progress dialog's context. The dialog was dismissed above, but its
						// context is still usable. The check skips the toast when either the
						// dialog or its context is null.
						if(dialog!=null && dialog.getContext()!=null){
							ToastUtils.display(dialog.getContext(), description);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
