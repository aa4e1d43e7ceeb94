/*
 * Lists roaming-message search hits, each showing the sender's avatar, name, time and content with
 * the search term highlighted. getView works out each bean's user id, time text, highlighted span
 * and match position once, stores them on the bean and reuses them on later binds.
 * setSearchContent must be called before the beans are first bound, because the highlight and
 * match position are fixed then.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.ViewHolder;

import java.util.ArrayList;

public class RoamingSearchMessageAdapter extends BaseAdapter {
	/**
	 * Never null, so the add and clear methods can be called before any data arrives.
	 */
	private ArrayList<RoamingMessageBean> mList = new ArrayList<RoamingMessageBean>();
	private Context mContext;

	public RoamingSearchMessageAdapter(Context context) {
		mContext = context;
	}

	public void addHeadList(ArrayList<RoamingMessageBean> list) {
		mList.addAll(0, list);
	}

	public void addFootList(ArrayList<RoamingMessageBean> list) {
		mList.addAll(list);
	}

	public void clearData() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public RoamingMessageBean getItem(int position) {
		if (getCount() <= 0) {
			return null;
		}

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns 0 for null and -1 when the message is not in the list.
	 */
	public int getIndex(RoamingMessageBean rm) {
		if (rm == null) {
			return 0;
		}
		return mList.indexOf(rm);
	}
	
	/**
	 * Gives the bean's currentPage, or 1 when the list is empty.
	 */
	public int getPage(int position){
		RoamingMessageBean rm = getItem(position);
		return rm == null ? 1 : rm.currentPage;
	}
	
	public int getMessageId(int position){
		RoamingMessageBean rm = getItem(position);
		return rm.messageId;
	}

	/**
	 * An empty default is used until setSearchContent is called.
	 */
	private String searchContent = "";

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RoamingMessageBean rm = mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_search_roaming_msg, null);
		}
		ImageView iv_head = (ImageView) ViewHolder.get(convertView, R.id.iv_head);
		TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		EditText et_content = (EditText) ViewHolder.get(convertView, R.id.et_content);
		// -1 means the user id has not been looked up yet; once resolved, it is stored on the bean
		// so that later binds skip the lookup.
		if (rm.userId == -1) {
			rm.userId = UserCacheManager.getInstance().getUserIdBySimbaId(rm.mSendAccNbr);
		}

		if (TextUtil.isEmpty(rm.time)) {
			rm.time = TextUtil.getFliteStr(TimeUtils.getMsgTime(rm.getDate()));
		}

		// The highlight is built from the search term current at the first bind; a later
		// setSearchContent does not change spans that already exist.
		if (rm.showSpan == null) {
			rm.showSpan = Smileyhelper.getInstance().getHtmlSpannableString(rm.mContent, searchContent);
		}

		// Same caching for the match start; for example, content "hello world" and term "world"
		// give 6.
		if(rm.index == -1){
			rm.index = rm.mContent.indexOf(searchContent);
		}

		SimbaImageLoader.displayUnGrayImage(iv_head, rm.userId, rm.mSendName);
		tv_time.setText(rm.time);
		tv_name.setText(rm.mSendName);
		et_content.setText(rm.showSpan);
		// The cursor is placed at the match start only when the term was found.
		if (rm.index != -1) {
			et_content.setSelection(rm.index);
		}

		return convertView;
	}

}
