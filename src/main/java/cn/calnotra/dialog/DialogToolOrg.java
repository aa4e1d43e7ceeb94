/*
 * Static factories for organization dialogs: confirming added members, confirming a created
 * department, entering a new password and confirming a member deletion. Each builds its dialog,
 * attaches click handling and returns it. The first three call show themselves; the delete dialog
 * comes from DialogUtil.showCancelOrOkDialog. Results go back through small nested callback
 * interfaces, or straight to the activity for the added-members dialog.
 */
package cn.calnotra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.org.AddMemberByContactActivity;
import cn.calnotra.dialog.custom.IDialogListener;
import cn.calnotra.dialog.custom.NiftyDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.ToastUtils;

/**
 * 通讯录中相关的Dialog集合类
 */
public class DialogToolOrg {

	/**
	 * With a count of 3, the message reads "您已经成功添加了3名成员到[historyName]…".
	 */
	public static Dialog createDialogAddlistmemberSuccess(
			final AddMemberByContactActivity activity,
			int addlistmemberCount, String historyName) {
		final SimpleDailogBuilder builder = new SimpleDailogBuilder(activity);
		builder.withMessageText("您已经成功添加了" + addlistmemberCount + "名成员到[" + historyName
				+ "]，系统已经为您发送了邀请短信给对方。");
		builder.withTitle("添加成员");
		builder.withButton1Text("返回");
		builder.withButton2Text("继续添加");
		// With cancelling turned off, the dialog can only be left through one of its two buttons.
		builder.isCancelable(false);
		builder.isCancelableOnTouchOutside(false);
		builder.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder != null) {
					builder.dismiss();
				}
				// "返回" finishes the activity outright. "继续添加" instead goes through onBackPressed,
				// so the activity's own back handling decides what follows.
				activity.finish();
			}
		});
		builder.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder != null) {
					builder.dismiss();
				}
				activity.onBackPressed();
			}
		});
		builder.show();
		return builder;

	}

	/**
	 * Both buttons dismiss the dialog and then call the matching listener method. A null listener
	 * only dismisses.
	 */
	public static Dialog createDialogAddDepartSuccess(Activity context,String historyName,
			final CreateDepartSucceeListener listener) {

		final SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
		builder.withMessageText("您已经成功创建了部门[" + historyName + "]。");
		builder.withTitle("创建部门");
		builder.withButton1Text("返回");
		builder.withButton2Text("继续添加");
		builder.isCancelable(false);
		builder.isCancelableOnTouchOutside(false);
		builder.setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder != null) {
					builder.dismiss();
				}
				if(listener!=null) listener.onToMainActivity();
			}
		});
		builder.setButton2Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder != null) {
					builder.dismiss();
				}
				if(listener!=null) listener.reAddDepart();
			}
		});
		builder.show();
		return builder;

	}

	/**
	 * Receives the two choices from the department-created dialog: the first button calls
	 * onToMainActivity, the second reAddDepart.
	 */
	public static interface CreateDepartSucceeListener {
		void onToMainActivity();
		void reAddDepart();
	}

	/**
	 * 显示重置密码对话框
	 * @param context
	 * @param onClickOk 重置密码回调函数
	 * @return
	 */
	public static Dialog createDialogResetPwd(final Context context,final OnClickResetPwdOkListener onClickOk) {
		// Uses NiftyDialogBuilder, whose single IDialogListener handles both buttons instead of
		// separate click listeners.
		final NiftyDialogBuilder builder = new NiftyDialogBuilder(context);
		builder.setCustomView(R.layout.dialog_resetpwd);
		builder.withTitle("重置密码");
		builder.withButton1Text(R.string.cancel);
		builder.withButton2Text(R.string.ok);
		final EditText tv_noteMsg = (EditText) builder.mDialogView.findViewById(R.id.dialogResetpwd_edit_newpwd);

		builder.setOnClickDialogListener(new IDialogListener() {
			@Override
			public void onConfirm() {
				String newPwd = tv_noteMsg.getText().toString();
				// Empty input keeps the dialog open, shows a toast and puts focus back on the
				// field. Input of only spaces is not empty, so it is dismissed and passed to
				// resetPwd.
				if(newPwd.equals("")){
					ToastUtils.display(context, "请输入新密码");
					tv_noteMsg.requestFocus();
				}else{
					builder.dismiss();
					onClickOk.resetPwd(newPwd);
				}
			}
			@Override
			public void onCancel() {
				builder.dismiss();
			}
		});

		builder.show();
		return builder;
	}
	
	public static interface OnClickResetPwdOkListener{
		void resetPwd(String pwd);
	}

	/**
	 * 创建删除成员对话框
	 * @param context 上下文
	 * @param onClickOk 成功回调函数
	 * @param deleteUserName 成员名称
	 * @return
	 */
	public static Dialog createDialogDeleteMember(Context context,final OnClickDeleteMemberOkListener onClickOk,String deleteUserName) {

		// Only the confirm action is supplied here; it calls deleteMember and does nothing else.
		Dialog dialog = DialogUtil.showCancelOrOkDialog(context, "删除成员", "您将要删除["
				+ deleteUserName + "]，该操作不可撤销，是否继续？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOk.deleteMember();
			}
		});

		// Not cancelable, so the back key does not close it.
		dialog.setCancelable(false);
		return dialog;

	}
	public static interface OnClickDeleteMemberOkListener{
		void deleteMember();
	}
	
}
