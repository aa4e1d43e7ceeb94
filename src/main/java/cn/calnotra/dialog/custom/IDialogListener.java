/*
 * Implementations must dismiss the dialog themselves in both callbacks, as SendMsgDialog does.
 */
package cn.calnotra.dialog.custom;

/**
 * 对话框两个按钮的回调：按钮二为确认，按钮一为取消。
 * 设置了回调时按钮不会自动关闭对话框，由回调决定是否 dismiss。
 */
public interface IDialogListener {

	public void onConfirm();

	public void onCancel();
}
