package cn.calnotra.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.dialog.custom.IDialogListener;
import cn.calnotra.dialog.custom.NiftyDialogBuilder;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;

/**
 * Confirmation before forwarding or sharing to a chosen contact: the contact's picture and name,
 * then what will be sent. Text can still be edited in it; a shared picture is shown; files and
 * other content are described by the given text. "发送" closes the dialog and hands the contact
 * and the (edited) content to the listener; "取消" only closes it.
 */
public class SendMsgDialog {

	/** Forward types, as ForwardActivity numbers them. */
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_SHARE_IMAGE = 2;
	private static final int TYPE_IMAGE = 3;

	private SendMsgDialog() {
	}

	/**
	 * @param contact the receiver
	 * @param content the text to send, the local path of a picture, or a description of the files
	 * @param type    1 text, 2 shared picture, 3 picture, 4 files
	 * @param share   0 for content shared from another app, 1 for a forward inside the app
	 * @return the dialog, already shown
	 */
	public static NiftyDialogBuilder createCheckReceiveDialog(Activity activity,
			final ChatContactBean contact, final String content, final int type, int share,
			final OnSureClickListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.vw_send_msg_dialog, null);
		ImageView faceImg = (ImageView) view.findViewById(R.id.vw_sendmsg_img_face);
		TextView nameText = (TextView) view.findViewById(R.id.vw_sendmsg_text_name);
		TextView contentText = (TextView) view.findViewById(R.id.vw_sendmsg_text_content);
		final EditText contentEdit = (EditText) view.findViewById(R.id.vw_sendmsg_edit_content);
		ImageView contentImg = (ImageView) view.findViewById(R.id.vw_sendmsg_img_content);

		showContact(contact, faceImg, nameText);

		contentText.setVisibility(View.GONE);
		contentEdit.setVisibility(View.GONE);
		contentImg.setVisibility(View.GONE);
		if (type == TYPE_TEXT) {
			contentEdit.setVisibility(View.VISIBLE);
			contentEdit.setText(content == null ? "" : content);
			contentEdit.setSelection(contentEdit.getText().length());
		} else if ((type == TYPE_SHARE_IMAGE || type == TYPE_IMAGE) && !TextUtil.isEmpty(content)
				&& content.startsWith("/")) {
			contentImg.setVisibility(View.VISIBLE);
			SimbaImageLoader.displaySDImage(contentImg, content);
		} else {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(TextUtil.isEmpty(content) ? "" : content);
		}

		final NiftyDialogBuilder dialog = new NiftyDialogBuilder(activity);
		dialog.withTitle(share == 0 ? "分享给：" : "发送给：");
		dialog.setCustomView(view, activity);
		dialog.withButton1Text(R.string.cancel);
		dialog.withButton2Text("发送");
		dialog.setOnClickDialogListener(new IDialogListener() {

			@Override
			public void onConfirm() {
				dialog.dismiss();
				if (listener != null) {
					String sent = type == TYPE_TEXT ? contentEdit.getText().toString() : content;
					listener.onSureClick(contact, sent);
				}
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * The receiver's picture by contact type, and the name the forward screen gave it.
	 */
	private static void showContact(ChatContactBean contact, ImageView faceImg, TextView nameText) {
		if (contact == null) {
			nameText.setText("");
			return;
		}
		String name = contact.contactName;
		switch (contact.type) {
		case ChatContactBean.USERTYPE:
			SimbaImageLoader.displayUnGrayImage(faceImg, contact.sessionId, name);
			break;
		case ChatContactBean.GROUPTYPE:
			SimbaImageLoader.displayLocalIcon(faceImg, R.drawable.face_group);
			break;
		case ChatContactBean.DISCUSSIONTYPE:
			SimbaImageLoader.displayDiscussionImage(faceImg, contact.sessionId);
			break;
		case ChatContactBean.DEPARTTYPE:
			SimbaImageLoader.displayDepartSystemIcon(faceImg);
			break;
		case ChatContactBean.MYDEVICETYPE:
			SimbaImageLoader.displayMyDeviceImage(faceImg);
			name = MyDeviceBean.MYDEVICE_NAME;
			break;
		default:
			faceImg.setVisibility(View.GONE);
			break;
		}
		nameText.setText(TextUtil.getFliteStr(name == null ? "" : name));
	}

	/**
	 * 确认发送回调
	 */
	public interface OnSureClickListener {
		/**
		 * @param contact the receiver given to the dialog
		 * @param content the text as edited for a text message, otherwise the content given
		 */
		void onSureClick(ChatContactBean contact, String content);
	}
}
