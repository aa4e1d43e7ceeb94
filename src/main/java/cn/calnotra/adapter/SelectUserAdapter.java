/*
 * Lists users as rows with a name, a department line and a head image, in one of two modes chosen
 * by isCheckModule. In check mode each row shows a check box tied to a shared selection set, and a
 * tap on the row or the box toggles the user in that set and posts an add or remove event on the
 * default EventBus. Otherwise the box is hidden and a tap goes to the SingleClickListener. The
 * constructor copies the starting list through setList, and each recycled row's holder remembers
 * its current user for the click listener.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.UIHelper;
import cn.calnotra.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectUserAdapter extends BaseAdapter {

	private List<UserInfoBean> mList;
	private Context mContext;
	private LayoutInflater inflater;
	// 模块选择，false：只作显示选用
	public boolean isCheckModule = true;
	private AdapterSelectSet<SelectMemberItem> mSelectSet;
	private SingleClickListener mSingleClickListener;
	private int leftMargin1 = 0;
	private int leftMargin2 = 0;
	
	//搜索过滤字符串
	public String filterStr = "";

	public SelectUserAdapter(Context context, List<UserInfoBean> list) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		// Divider left margins in pixels, converted once: 15 dp for the last row and 45 dp for
		// every other row.
		leftMargin1 = UIUtils.dp2px(mContext, 15);
		leftMargin2 = UIUtils.dp2px(mContext, 45);
		setList(list);
	}

	public void setSingleClickListener(SingleClickListener singleClickListener) {
		this.mSingleClickListener = singleClickListener;
	}

	public void setAdpaterSelectSet(AdapterSelectSet<SelectMemberItem> set) {
		this.mSelectSet = set;
	}

	public void setIsCheckModule(boolean flag) {
		isCheckModule = flag;
	}

	/**
	 * Copies the given users into the adapter's own list, treating null as empty; changes to the
	 * caller's list do not reach the adapter.
	 */
	public void setList(List<UserInfoBean> list) {
		if (mList == null)
			mList = new ArrayList<UserInfoBean>();
		else
			mList.clear();
		if (list != null)
			mList.addAll(list);
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList != null && position < mList.size()) ? mList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Uses the position itself as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_selectcontact_item,
					null);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.selectcontact_text_name);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.selectcontact_check);
			holder.departNameText = (TextView) convertView
					.findViewById(R.id.selectcontact_text_title);
			holder.headerImage = (ImageView) convertView
					.findViewById(R.id.selectcontact_image_header);
			holder.departNameText.setVisibility(View.VISIBLE);
			holder.layout = convertView.findViewById(R.id.layout);
			
			// The row and the check box share one listener, so either tap takes the same path.
			holder.layout.setOnClickListener(holder.mOnClickListener);
			holder.checkBox.setOnClickListener(holder.mOnClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mList != null && position < mList.size()) {
			UserInfoBean user = mList.get(position);
			// The row shows the unit nickname, while the single-click callback sends getNickName
			// instead.
			String unitName = user.getUnitNickName();
			holder.setUser(user);
	
			UIHelper.setFilterStr(holder.nameText, filterStr, unitName);
			
			//更新部门显示
			DepartCacheManager.getInstance().setDepartName(user.userid, holder.departNameText);
			// The check box visibility and the divider margin are set only in check mode; in
			// display mode the box is hidden.
			if (isCheckModule) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.setUser(user);
				// The check state is set both ways on every bind because a recycled row keeps the
				// previous user's state.
				if (mSelectSet != null
						&& mSelectSet.hasSelect(SelectMemberItem
								.obtainUserMember(user.userid))) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.line.getLayoutParams();
				// Example: with 3 users, position 2 gets the 15 dp margin, and positions 0 and 1
				// get 45 dp.
				if(position == getCount() - 1){
					lp.leftMargin = leftMargin1;
				}else{
					lp.leftMargin = leftMargin2;
				}
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			displayHeadImage(user, holder.headerImage);
		}

		return convertView;
	}

	private void displayHeadImage(UserInfoBean user, ImageView iv) {
		SimbaImageLoader.displayUnGrayImage(iv, user.userid);
	}

	private class ViewHolder {
		View line;
		TextView nameText;
		TextView departNameText;
		CheckBox checkBox;
		ImageView headerImage;
		View layout;
		
		UserInfoBean user = null;

		public void setUser(UserInfoBean User) {
			user = User;
		}

		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
					// Clicks on a row that has no user yet are ignored.
					if (user == null) {
						return;
					}
					// Check mode also needs a selection set; without one, a tap falls through to
					// the single-click path.
					if (isCheckModule && mSelectSet != null) {
						// 需要勾选判读状态
						SelectMemberItem item = SelectMemberItem
								.createUserMember(user.userid, 0);
						if (mSelectSet.hasSelect(item)) {
							mSelectSet.remove(item);
							checkBox.setChecked(false);
							EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
						} else {
							// The box is checked and the add event posted only when add reports
							// success.
							boolean succee = mSelectSet.add(item);
							if (succee) {
								checkBox.setChecked(true);
								EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
							}

						}
					} else {
						// 不需要勾选
						if (mSingleClickListener != null) {
							// Reports the tap with the user's id and nickname.
							mSingleClickListener.onSingleClick(1, user.userid,
									0, user.getNickName());
						}

					}
				

			}
		};

	}

}
