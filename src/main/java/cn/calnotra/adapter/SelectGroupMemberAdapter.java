/*
 * Shows group members as checkable rows for picking users, reading each member from the user cache
 * by the user id in its relation record. setAdapterSelectSet supplies a shared selection set, and
 * getView checks each row's box against it. A tap on the row or on its box toggles the member in
 * that set and posts an add or remove event on the default EventBus. Each row's holder remembers
 * the user it currently shows, which is how the shared click listener knows whom to toggle. The
 * divider under the last row is indented less than the others.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupMemberAdapter extends BaseAdapter {

	private List<GroupRelationBean> mList = null;
	private AdapterSelectSet<SelectMemberItem> mSelectSet;
	private LayoutInflater inflater;
	private Context mContext;
	
	/**
	 * Divider left margins in pixels, converted once in the constructor: 15 dp for the last row
	 * and 45 dp for every other row.
	 */
	private int leftMargin1 = 0;
	private int leftMargin2 = 0;
	
	public SelectGroupMemberAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		leftMargin1 = UIUtils.dp2px(mContext, 15);
		leftMargin2 = UIUtils.dp2px(mContext, 45);
	}

	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> set) {
		this.mSelectSet = set;
	}

	@Override
	public int getCount() {
		
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Always returns null; getView reads its data straight from mList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_selectuser_item, null);
			holder = new ViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.nameText = (TextView) convertView.findViewById(R.id.selectcontact_text_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectcontact_check);
			holder.signText = (TextView) convertView.findViewById(R.id.selectcontact_text_title);
			holder.headerImg = (ImageView) convertView.findViewById(R.id.selectcontact_image_header);
			holder.layout = convertView.findViewById(R.id.layout);
			
			// The row and the check box share the holder's single listener, so tapping either one
			// toggles the same selection.
			holder.layout.setOnClickListener(holder.mOnClickListener);
			holder.checkBox.setOnClickListener(holder.mOnClickListener);
			
			holder.signText.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList != null && position < mList.size()) {
			GroupRelationBean grb = mList.get(position);
			// The name, sign and head image all come from the cached user record rather than from
			// the relation bean.
			UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(grb.userid);
			holder.nameText.setText(TextUtil.getFliteStr(user.getNickName()));
			// A blank sign hides the second text line, so the name stands alone.
			if (!TextUtil.isEmpty(user.sign)) {
				holder.signText.setText(user.sign);
				holder.signText.setVisibility(View.VISIBLE);
			} else {
				holder.signText.setVisibility(View.GONE);
			}

			// Points the holder at this row's user, so after recycling the click listener acts on
			// the member now shown.
			holder.setUser(user);
			// The check state is set both ways on every bind because a recycled row keeps the
			// previous member's state.
			if (mSelectSet != null
					&& mSelectSet.hasSelect(SelectMemberItem.obtainUserMember(grb.userid))) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			displayHeadImage(user, holder.headerImg);
			
			//设置线条相关
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.line.getLayoutParams();
			// Example: with 5 members only position 4 gets the 15 dp margin, and positions 0 to 3
			// get 45 dp.
			if(position == getCount() - 1){
				params.leftMargin = leftMargin1;
			}else{
				params.leftMargin = leftMargin2;
			}
		}
		return convertView;
	}
	
	private void displayHeadImage(UserInfoBean user, ImageView iv) {
		SimbaImageLoader.displayUnGrayImage(iv, user.userid);
	}
	
	/**
	 * Copies the given members into the adapter's own list, treating null as empty; callers must
	 * call notifyDataSetChanged to redraw.
	 */
	public void setList(List<GroupRelationBean> list) {
		if (mList == null)
			mList = new ArrayList<GroupRelationBean>();
		else
			mList.clear();
		if (list != null)
			mList.addAll(list);
	}
	
	private class ViewHolder {
		View line;
		TextView nameText;
		TextView signText;
		CheckBox checkBox;
		ImageView headerImg;
		View layout;
		
		UserInfoBean user;
		
		public void setUser(UserInfoBean info) {
			user = info;
		}
		
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Clicks are ignored on a row that has no user yet, or when no selection set
                    // was supplied.
                    if (user == null || mSelectSet == null) {
                            return;
                    }
                    SelectMemberItem item = SelectMemberItem.createUserMember(user.userid);
                    // A selected member is removed and unchecked. Otherwise it is added, and the
                    // box is checked and the add event posted only when add reports success, so a
                    // refused add leaves the row unchecked.
                    if(mSelectSet.hasSelect(item)) {
                            mSelectSet.remove(item);
                            checkBox.setChecked(false);
                            EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
                    } else {
                            boolean succee = mSelectSet.add(item);
                            if(succee) {
                                    checkBox.setChecked(true);
                                    EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
                                    
                            }

                    }

            }
	    };
	}
	

}
