/*
 * Builds the rows of the discover list: six fixed feature entries followed by one entry per
 * channel from ChannelQuery, with a separate blank layout for any bean whose mType is -1. getView
 * binds each row through a recycled HolderView and picks a red unread dot by type. For notices it
 * also shows the newest notice title, either from the cache at once or later through a listener. A
 * click runs the bean's own listener if it has one; otherwise it opens a screen chosen by mType,
 * and channel rows open a web page with the login token and client sid appended.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmActivityUtil;
import cn.calnotra.activitys.DialActivity;
import cn.calnotra.bean.Channel;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.DiscoverBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.com.ChannelQuery;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.NewVersionFunctionSharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.VersionReadSharePrefsUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:发现页面listview适配器
 */
public class DiscoverAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<DiscoverBean> mListBean = new ArrayList<DiscoverBean>();
	public int channelSize = 0;
	/**
	 * Static, so every instance shares it and each constructor call rebuilds it; channel icons
	 * loaded from a URL use it to show the default channel drawable while loading, for an empty
	 * URL and on failure.
	 */
	public static DisplayImageOptions options;

	public DiscoverAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initList();
		// Runs after initList, so the options are not yet rebuilt while the list is first filled.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.i_discoverfrag_channel)
				.showImageForEmptyUri(R.drawable.i_discoverfrag_channel)
				.showImageOnFail(R.drawable.i_discoverfrag_channel)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 设置新列表的值
	 *
	 * @param list
	 */
	public void setList(List<DiscoverBean> list) {
		// Copies into the adapter's own list, so a later change to the caller's list does not
		// alter the rows; a null list leaves the adapter empty.
		if (mListBean != null)
			mListBean.clear();
		else
			mListBean = new ArrayList<DiscoverBean>();

		if (list != null)
			mListBean.addAll(list);
	}

	/**
	 * 初始化列表values
	 */
	public void initList() {
		// The fixed entries always come first, in this order, so channel rows start at index 6.
		if (mListBean != null)
			mListBean.clear();
		else
			mListBean = new ArrayList<DiscoverBean>();
		// 类型: 0通知公告 8语音通话 1电话会议 4我的文件 5共享空间 7历史电话会议 6频道
		mListBean.add(new DiscoverBean("通知公告", "单位重要通知", R.drawable.icon_discoverfrag_notice_bg, 0));
		mListBean.add(new DiscoverBean("语音通话", "免费通话", R.drawable.icon_discoverfrag_call_bg, 8));
		mListBean.add(new DiscoverBean("电话会议", "多人通话,会控,录音", R.drawable.icon_discoverfrag_phonemeet_bg, 1));
		mListBean.add(new DiscoverBean("我的文件", "记录所有收发的离线文件", R.drawable.icon_discoverfrag_minespace_bg, 4));
		mListBean.add(new DiscoverBean("共享空间", "部门群组的共享文件", R.drawable.icon_discoverfrag_sharespace_bg, 5));
		mListBean.add(new DiscoverBean("历史电话会议", "记录电话会议消费清单，听会议记录", R.drawable.icon_discoverfrag_phonemeet_history_bg, 7));
		GlobalVarData.getInstance().setUpdate(false);
		List<Channel> list = ChannelQuery.getInstance().getList();
		// channelSize is only assigned when at least one channel exists; an empty or null channel
		// list leaves its previous value.
		if(list != null && list.size() > 0){
			for (Channel channel : list) {
				mListBean.add(new DiscoverBean(channel));
			}
			channelSize = list.size();
		}
	}
	
	public int getChannelSize(){
		return channelSize;
	}
	

	@Override
	public int getCount() {
		return mListBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mListBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		DiscoverBean discover = mListBean.get(position);
		// Only mType -1 maps to view type 0, the blank row; every other bean shares view type 1.
		// The two values match getViewTypeCount.
		int type =discover.mType == -1 ? 0 :1;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		//(类型为-1的一项为空的一项,显示的是没有内容的item)
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		final HolderView holder;
		// The blank row is inflated fresh on each call and returned before any holder is touched,
		// so it never receives the click listener.
		if (type == 0) {
			convertView = mInflater.inflate(R.layout.item_discoveradapter_empty, parent, false);
			return convertView;
		}
			
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_discoveradapter, parent, false);

			holder = new HolderView();
			holder.titleText = (TextView) convertView.findViewById(R.id.itemdiscoverAdapter_text_title);
			holder.contentText = (TextView) convertView.findViewById(R.id.itemdiscoverAdapter_text_content);
			holder.redPromptImg = (ImageView) convertView.findViewById(R.id.itemdiscoverAdapter_img_unRead);
			holder.typeImg = (ImageView) convertView.findViewById(R.id.itemdiscoverAdapter_img_type);
			convertView.setTag(holder);

			// The listener belongs to the holder and reads holder.discover when clicked; because
			// that field is reassigned on every bind, a recycled view always acts on the bean it
			// currently shows.
			convertView.setOnClickListener(holder.mOnClickListener);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		DiscoverBean discover = mListBean.get(position);

		final ImageView typeImg = holder.typeImg;

		holder.discover = discover;
		holder.titleText.setText(discover.mName);

		// Clears the dot first so a recycled row does not keep the dot from its previous item;
		// each type branch below then sets it again.
		holder.redPromptImg.setVisibility(View.INVISIBLE);
		if (!TextUtil.isEmpty(discover.memo)) {
			holder.contentText.setText(discover.memo);
			holder.contentText.setVisibility(View.VISIBLE);
		} else {
			holder.contentText.setVisibility(View.GONE);
		}
		if (discover.mType == 0) {
			int mNoReadCount = MsgQueue.getInstance().getNoticeMsgCount();
			if (mNoReadCount < 1) {
				holder.redPromptImg.setVisibility(View.INVISIBLE);
			} else {
				holder.redPromptImg.setVisibility(View.VISIBLE);
			}
			// Called after memo is set, so a cached notice title replaces the memo text when one
			// exists.
			displayLastMsgForNotice(holder.contentText);

		} else if (discover.mType == 1) {
			// Conference rows show the dot while the new-feature flag read with arguments (1, 1)
			// is still set.
			if (NewVersionFunctionSharePrefs.isHaveNewFunctionNoClick_one(1, 1)) {
				holder.redPromptImg.setVisibility(View.VISIBLE);
			} else {
				holder.redPromptImg.setVisibility(View.INVISIBLE);
			}
		} else if (discover.mType == 6) {

				// Channel rows show the dot while the channel's key is still marked as a new
				// version; the click handler clears that mark.
				if (discover.channel != null && VersionReadSharePrefsUtil.isShowNewVersion(discover.channel.getKey())) {
					holder.redPromptImg.setVisibility(View.VISIBLE);
				}else{
					holder.redPromptImg.setVisibility(View.INVISIBLE);
				}
		}else{
			holder.redPromptImg.setVisibility(View.INVISIBLE);
		}
		displayIcon(discover, typeImg);

		// Resets the title colour on every bind, so a reused view always shows black text.
		holder.titleText.setTextColor(mContext.getResources().getColor(R.color.black));
		return convertView;
	}

	private void displayIcon(DiscoverBean discover, final ImageView typeImg) {
		// For channels, a local resource id wins over the image URL; with neither, the default
		// channel drawable is used. Other types use the bean's fixed mImgResid.
		if (discover.mType == 6) {
			if (discover.channel != null && discover.channel.imgResId != 0) {
				typeImg.setImageResource(discover.channel.imgResId);
			} else if (discover.channel != null
					&& !TextUtil.isEmpty(discover.channel.imageUrl)) {

				ImageLoader.getInstance().displayImage(
						discover.channel.imageUrl, typeImg, options);
			} else if (discover.channel != null
					&& TextUtil.isEmpty(discover.channel.imageUrl)) {
				typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
			} else {
				typeImg.setImageResource(R.drawable.i_discoverfrag_channel);
			}
		} else {
			typeImg.setImageResource(discover.mImgResid);
		}

	}

	/**
	 * Tags the TextView with a fresh type-6 contact, the same object the listener receives.
	 * Binding the view again replaces the tag, so a late callback for an earlier bind no longer
	 * matches.
	 */
	public void displayLastMsgForNotice(TextView contentText) {
		ChatContactBean noticeContact = new ChatContactBean();
		noticeContact.type = 6;
		contentText.setTag(noticeContact);
		MessageBean msg = LastMsgCacheManager.getInstance().getLastMsg(noticeContact, getSimpleLoadLastMsgListener(contentText, noticeContact));
		// A null result means no cached message; the listener may still fill the title later.
		if (msg == null)
			return;
		if (noticeContact.type == 6 && msg instanceof NoticeMsgBean) {
			NoticeMsgBean chatMsg = (NoticeMsgBean) msg;
			if (!TextUtil.isEmpty(chatMsg.title)) {
				contentText.setText(chatMsg.title);
			}
		}
	}

	public LastMsgCacheManager.LoadLastMsgListenerInterface getSimpleLoadLastMsgListener(final TextView contentText, final ChatContactBean contact) {
		LastMsgCacheManager.LoadLastMsgListenerInterface mLoadLastMsgListenerInterface = new LastMsgCacheManager.LoadLastMsgListenerInterface() {
			@Override
			public void refresh(ChatContactBean chatContact, MessageBean msg) {
				// Writes the title only while the view's tag still equals the reported contact and
				// the message is a NoticeMsgBean with a non-empty title.
				if(chatContact != null && contentText.getTag() != null && contentText.getTag() instanceof ChatContactBean
					&& contentText.getTag().equals(chatContact) && msg != null){
					if(chatContact.type == 6 && msg instanceof NoticeMsgBean){
						NoticeMsgBean chatMsg = (NoticeMsgBean) msg;
						if (!TextUtil.isEmpty(chatMsg.title)) {
							contentText.setText(chatMsg.title);
						}
					}
				}
				
			}
		};
		return mLoadLastMsgListenerInterface;
	}

	class HolderView {
		TextView titleText;
		TextView contentText;
		ImageView redPromptImg;
		ImageView typeImg;
		DiscoverBean discover;
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (discover != null) {
					// A bean-supplied listener takes priority and receives the content TextView,
					// not the clicked row view.
					if (discover.onClickListener != null) {
						discover.onClickListener
								.onClick(HolderView.this.contentText);
					} else {
						switch (discover.mType) {
						case 0:
							ActivityUtil.toNoticeListActivity(mContext, true);
							break;
						case 1:
							ActivityUtil.toConferenceMainActivity(mContext);
							break;
						case 4:
							ActivityUtil.toCompanyOfflineFileActivity(mContext);
							break;
						case 5:
							ActivityUtil.toAllShareSpaceActivity(mContext, 0L, "");
							break;
						case 6:
							if(discover.channel != null){
								final String url = discover.channel.channelUrl;
								final boolean isShowHeader = discover.channel.is_show_browser_head == 1?true:false;
								// A channel without a URL does nothing and keeps its red dot.
								if (url == null) {
									return;
								}
								// 拼接token和sid到基于web的链接后面
								String link = null;
								if(url.indexOf("?") >= 0){
									link = String.format("%s&token=%s&sid=%s", url, AotImCom.getInstance().getToken(),CustomVersionUtil.str_client_sid());
								}
								else{
									link = String.format("%s?token=%s&sid=%s", url, AotImCom.getInstance().getToken(),CustomVersionUtil.str_client_sid());
								}
								ActivityUtil.toWebViewActivity(mContext, link, isShowHeader);
								// Opening a channel that is marked new clears the mark, hides this
								// row's dot and lowers the new-channel count once, so later clicks
								// do not lower it again.
								if (VersionReadSharePrefsUtil.isShowNewVersion(discover.channel.getKey())) {
									//设置为不是新版
						    		VersionReadSharePrefsUtil.setShowNewVersion(discover.channel.getKey(), false);
						    		//点击后为已读状态,不显示右侧的红点点
									redPromptImg.setVisibility(View.INVISIBLE);
									ChannelQuery.getInstance().subtractionNewChannel();
								}
							}
							break;
						case 7:
							TmActivityUtil.toTmHistoryActivity(mContext);
							break;
						case 8:
							ActivityUtil.toActivity(mContext,DialActivity.class);
							break;
						}
					}
				}
			}
		};
	}
}
