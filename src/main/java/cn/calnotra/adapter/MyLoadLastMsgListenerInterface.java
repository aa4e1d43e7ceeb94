/*
 * Fills one contact row's preview text, time and icon when the last-message cache delivers a
 * message for that contact. It holds the row's views only weakly, and it checks the content view's
 * tag so that a recycled row showing another contact is left alone. The contact's type selects
 * which message class is expected and how the time is shown; a missing or mismatched message
 * blanks the row. For type 7 it shows a fixed prompt instead.
 */
package cn.calnotra.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.PushMessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

class MyLoadLastMsgListenerInterface implements LastMsgCacheManager.LoadLastMsgListenerInterface {

	/**
	 * Weak references let a row view be collected while a cache load is still pending; refresh
	 * then finds null and does nothing.
	 */
	Reference<TextView> mContentTextRef;
	Reference<TextView> mTimeTextRef;
	Reference<ImageView> mHeaderImgRef;
	ChatContactBean mContact;

	public MyLoadLastMsgListenerInterface(TextView contentText, TextView time_tv, ImageView headerImg, ChatContactBean contact) {
		mContentTextRef = new WeakReference<TextView>(contentText);
		mTimeTextRef = new WeakReference<TextView>(time_tv);
		mHeaderImgRef = new WeakReference<ImageView>(headerImg);
		mContact = contact;
	}
	
	/**
	 * Clears the time and text, and hides the content view so the row collapses.
	 */
	protected void setEmptyContent(TextView contentText,TextView time_tv){
		time_tv.setText("");//话题不存在，时间为空
		contentText.setText("");
		contentText.setVisibility(View.GONE);
	}

	public void refresh(ChatContactBean contact, MessageBean msg) {
		TextView contentText = null;
		TextView time_tv = null;
		ImageView headerImg = null;
		
		// Each reference may be null or already cleared; any missing view skips the whole update.
		if(mContentTextRef!=null)contentText = mContentTextRef.get();
		if(mTimeTextRef!=null)time_tv = mTimeTextRef.get();
		if(mHeaderImgRef!=null)headerImg = mHeaderImgRef.get();
		
		// 视图可能已被复用给其他联系人，只在标签仍为该联系人时刷新
		if (contentText != null && time_tv != null && headerImg != null &&
				contact != null && contentText.getTag()!=null && contentText.getTag() instanceof ChatContactBean && ((ChatContactBean)contentText.getTag()).equals(contact)) {
			// Type 5 expects a SysMsgBean whose time is used as given. Type 6 expects a
			// NoticeMsgBean whose time goes through TimeUtils.getLastTime.
			if(contact.type==5){
				
				if(msg!=null && msg instanceof SysMsgBean){
					SysMsgBean sysMsg = (SysMsgBean)msg;
					time_tv.setText(sysMsg.getTime());
					contentText.setText(sysMsg.getContent());
					contentText.setVisibility(View.VISIBLE);
				}else{
					setEmptyContent(contentText, time_tv);
				}
				
			}else if(contact.type == 6){
				
				if(msg!=null && msg instanceof NoticeMsgBean){
					NoticeMsgBean chatMsg = (NoticeMsgBean)msg;
					contentText.setText(chatMsg.title);
					time_tv.setText(TimeUtils.getLastTime(chatMsg.getTime()));
					contentText.setVisibility(View.VISIBLE);
				}else{
					setEmptyContent(contentText, time_tv);
				}
				
			}
			else if(contact.type == 7){
				// For type 7, a null message or empty content shows a fixed prompt rather than
				// hiding the text. The null check comes first, so mContent is read only on a real
				// message.
				SimbaChatMessage chatMsg = (SimbaChatMessage)msg;
				if(msg == null || "".equals(chatMsg.mContent))
				{
					time_tv.setText("");//话题不存在，时间为空
					contentText.setText("你现在可以给我的设备发送消息了");
					contentText.setVisibility(View.VISIBLE);
				}
				else
				{
					contentText.setText(chatMsg.getLastMsgContent());
					time_tv.setText(chatMsg.getLastTime());
					contentText.setVisibility(View.VISIBLE);
				}
			}
			else if(contact.type == 9){
				
				// The header icon is replaced only when the push message carries a non-empty type
				// URL; otherwise the icon keeps what the row already showed.
				if(msg!=null && msg instanceof PushMessageBean){
					PushMessageBean pushmsg = (PushMessageBean)msg;
					contentText.setText(pushmsg.title);
					time_tv.setText(TimeUtils.getLastTime(pushmsg.getTime()));
					contentText.setVisibility(View.VISIBLE);
					
					//显示推送消息图标
					if(!TextUtil.isEmpty(pushmsg.msg_type_url))
						displayPushMessage(headerImg,pushmsg.msg_type_url);
				}else{
					setEmptyContent(contentText, time_tv);
				}
				
			}
			else {
				
				// Every other contact type is treated as a chat message, and a null message blanks
				// the row.
				SimbaChatMessage chatMsg = (SimbaChatMessage)msg;
				if(msg!=null){
					contentText.setText(chatMsg.getLastMsgContent());
					time_tv.setText(chatMsg.getLastTime());
					contentText.setVisibility(View.VISIBLE);
				}else{
					setEmptyContent(contentText, time_tv);
				}
				
			}
		}
		
	}
	
	/**
	 * A non-empty URL is loaded through ImageLoader with the push-message display options;
	 * otherwise the system-message icon is shown.
	 */
	private void displayPushMessage(ImageView imageView,String url){
		if(!TextUtil.isEmpty(url)){
			ImageLoader.getInstance().displayImage(url, imageView,SimbaImageLoader.pushMsgOptions);
		}else{
			SimbaImageLoader.displaySystemMsgIcon(imageView);
		}
	}
	
}
