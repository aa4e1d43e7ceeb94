/*
 * Builds and shows simple modal dialogs from SimpleDailogBuilder, ProgressDialogBuilder and
 * LoadingProgressDialogBuilder. The confirm, edit and OK helpers each set a title, message or
 * custom view and button labels on a SimpleDailogBuilder. Their button listeners dismiss that same
 * builder before passing control to the caller's callback. They then call show and return the
 * builder as a Dialog. The progress helpers only construct and configure a builder and return it
 * unshown, so callers must show it themselves. getContentDes resolves string resources through the
 * application-wide SimbaApplication.mContext.
 */
package cn.calnotra.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;

/**
 * 对话框工具类
 * 
 */
public class DialogUtil {
	
	/**
	 * Uses the application context rather than a caller's context, so it needs no Activity but
	 * does require SimbaApplication.mContext to be set before the call.
	 */
	public static final  String getContentDes(int resId){
		return SimbaApplication.mContext.getResources().getString(resId);
	}
	
	

	/**
	 * 该dialog包括两个按钮：取消和好的；取消关闭对话框，好的在关闭对话框之后执行某个操作
	 * 
	 * @param context
	 *            环境
	 * @param title
	 *            标题，为null时使用默认标题
	 * @param message
	 *            提示的信息
	 * @param onClickListener
	 *            对好的操作
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Dialog showCancelOrOkDialog(final Context context, String title,String message,
			final OnClickListener onClickListener) {
		// Declared final so the anonymous click listeners below can capture it and dismiss the
		// very dialog they are attached to.
		final SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
		builder.withMessageText(message);
		builder.withTitle(title);
		// A null title is replaced by the R.string.hint resource, while an empty string is kept as
		// given; showOkDialog treats the two the same.
		if(title==null)
		{
			builder.withTitle(R.string.hint);
		}
		// Button 1 (cancel) only closes the dialog; button 2 (ok) closes it first and then
		// forwards the clicked view to the caller's listener.
		builder.withButton1Text(R.string.cancel);
		builder.withButton2Text(R.string.ok);
		builder.setButton1Click(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (builder != null) {
					builder.dismiss();
				}
			}
		});
		builder.setButton2Click(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (builder != null) {
					builder.dismiss();
				}
				// With a null listener the ok button behaves exactly like cancel.
				if (onClickListener != null) {
					onClickListener.onClick(arg0);
				}
			}
		});
		// Shown before returning, so the caller receives an already visible dialog it can keep and
		// dismiss later.
		builder.show();
		return builder;
	}

	/**
	 * 显示loading
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static ProgressDialogBuilder showCustomDialog(Context context,
			String message) {
		// The builder is not shown here; the caller must call show on the returned builder.
		ProgressDialogBuilder builder = new ProgressDialogBuilder(context);
		builder.withMessageText(message);
		return builder;
	}

	/**
	 * 显示带圆圈的loading
	 * @param context
	 * @return
	 */
	public static LoadingProgressDialogBuilder loadingDialog(Context context) {
		LoadingProgressDialogBuilder builder = new LoadingProgressDialogBuilder(context);
		return builder;
	}
	
	/**
	 * 显示自定义进度条dailog
	 * @param context
	 * @return
	 */
	public static ProgressDialogBuilder showCustomDialog(Context context) {
		// Uses the please_wait string resource, resolved through the caller's context, as the
		// default message.
		return showCustomDialog(context,
				context.getResources().getString(R.string.please_wait));
	}

	/**
	 * 编辑内容确认notifier
	 * 
	 */
	public interface OnSureEditContentListener {

		/**
		 * Receives the trimmed, non-empty text entered in showEditDialog.
		 */
		public void onSureEditContent(String content);
	}

	/**
	 * 设置编辑框
	 * 
	 * @param context
	 *            上下文环境
	 * @param hint
	 *            编辑框提示内容
	 * @param onSureEditContentListener
	 *            确认后接收输入内容
	 */

	@SuppressWarnings("deprecation")
	public static Dialog showEditDialog(final Context context, String hint,
			final OnSureEditContentListener onSureEditContentListener) {

		final SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
		// The EditText is created in code and its background drawable is cleared so it sits inside
		// the dialog without the default field background.
		final EditText edit = new EditText(context);
		edit.setHint(hint);
		edit.setBackgroundDrawable(null);
		builder.setCustomView(edit, context);
		builder.withTitle(R.string.hint);
		builder.withButton1Text(R.string.cancel);
		builder.withButton2Text(R.string.ok);

		builder.setButton1Click(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 取消
				if (builder != null) {
					builder.dismiss();
				}
			}
		});
		builder.setButton2Click(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Input is trimmed first, so "   " becomes "" with length 0; a fixed toast appears
				// and the method returns without dismissing, leaving the dialog open for another
				// try.
				String content = edit.getText().toString().trim();
				if (content == null || content.length() < 1) {
					ToastUtils.display(context,"会议主题不能为空");
					return;
				}
				if (builder != null) {
					builder.dismiss();
				}
				if (onSureEditContentListener != null) {
					onSureEditContentListener.onSureEditContent(content);
				}
			}
		});
		builder.show();
		return builder;
	}

	/**
	 * 显示OK按钮的dialog
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Dialog showOkDialog(final Context context, String title ,String message) {

		final SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
		builder.withMessageText(message);
		// Both a null and an empty title fall back to R.string.hint here.
		if(title ==null ||(title.length()<1)){
			
			builder.withTitle(R.string.hint);
		} else {
			builder.withTitle(title);
		}
		// A single ok button, whose click only dismisses the dialog.
		builder.withButton1Text(R.string.ok);

		builder.setButton1Click(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 关闭
				if (builder != null) {
					builder.dismiss();
				}
			}
		});
		builder.show();
		return builder;
	}
	/**
	 * 该dialog包括两个按钮：取消和好的；取消关闭对话框，好的在关闭对话框之后执行某个操作,默认标题为提示
	 * 
	 * @param context
	 *            环境
	 * @param message
	 *            提示的信息
	 * @param onClickListener
	 *            对好的操作
	 * @return
	 */
	public static Dialog showCancelOrOkDialog(final Context context,
			String message,final OnClickListener onClickListener) {
		// Passes a null title so the other overload applies the R.string.hint default.
		return showCancelOrOkDialog(context, null,message, onClickListener);
	}
	
	

}
