package cn.calnotra.selectmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.FriendRelationBean;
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

/**
 * Friend list for member selection. Rows report themselves disabled, so taps come only from the
 * listeners placed on each row's layout and checkbox.
 */
public class SelectFriendAdapter extends SupportAdapter
{

	private List<FriendRelationBean> mList = null;
	private Context mContext;

	private LayoutInflater inflater;

	private int leftMargin1 = 0;
	private int leftMargin2 = 0;

	public SelectFriendAdapter(Context context)
	{
        mContext = context;
        inflater = LayoutInflater.from(context);
		// Divider insets: 15dp for the last row, 45dp for every other row.
		leftMargin1 = UIUtils.dp2px(mContext, 15);
		leftMargin2 = UIUtils.dp2px(mContext, 45);
	}
	
	
	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is enabled, so ListView item clicks never fire. Selection goes through the row's
		// own listeners instead.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_selectuser_item, null);
            holder = new ViewHolder();
            holder.line = convertView.findViewById(R.id.line);
            holder.nameText = (TextView)convertView.findViewById(R.id.selectcontact_text_name);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.selectcontact_check);
            holder.signText = (TextView)convertView.findViewById(R.id.selectcontact_text_title);
            holder.headerImg = (ImageView)convertView.findViewById(R.id.selectcontact_image_header);
            holder.layoutView = convertView.findViewById(R.id.layout);
            holder.signText.setVisibility(View.VISIBLE);
            // Listeners are attached only when a row is first inflated. The row itself always
            // listens (a single pick reaches mSingleClickListener); the checkbox only in check mode.
            holder.layoutView.setOnClickListener(holder.mOnClickListener);
            if(isCheckModule){
            	holder.checkBox.setOnClickListener(holder.mOnClickListener);
            }
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag(); 
		}
		if(mList!=null && position < mList.size()) {
			FriendRelationBean imuser = mList.get(position);
			// The holder's listener reads this bean. It is refreshed on every bind so a recycled
			// row acts on its current friend.
			holder.setFriendRlationBean(imuser);
			UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(imuser.userid);
			holder.nameText.setText(TextUtil.getFliteStr(userInfo.getNickName()));
			if(!TextUtil.isEmpty(userInfo.sign)) {
				holder.signText.setText(userInfo.sign);
				holder.signText.setVisibility(View.VISIBLE);
			}else{
				holder.signText.setVisibility(View.GONE);
			}
			displayHeadImage(userInfo, holder.headerImg);
			if(isCheckModule && mSelectSet != null){

				holder.checkBox.setVisibility(View.VISIBLE);
				int status = mSelectSet.contains(SelectMemberItem.obtainUserMember(imuser.userid));
				AdapterSelectSet.setCheckBoxStatus(holder.checkBox, status);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.line.getLayoutParams();
				// The last row gets the shorter inset. For example, with 5 rows, position 4 uses
				// leftMargin1.
				if(position == getCount() - 1){
					lp.leftMargin = leftMargin1;
				}else{
					lp.leftMargin = leftMargin2;
				}
			}else{
				// A recycled row may come from check mode, so the checkbox is fully reset here.
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
				holder.checkBox.setEnabled(false);
				holder.checkBox.setClickable(false);
			}
		}
		return convertView;
	}
	
    private void displayHeadImage(UserInfoBean userinfo, ImageView imageView)
    {
    	SimbaImageLoader.displayImage(imageView, userinfo.userid);
    	
    }

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list are
	 * not seen. A null list just empties it. The caller must refresh the view afterwards.
	 */
	public void setList(List<FriendRelationBean> list) {
		if(mList!=null)
			mList.clear();
		else
			mList = new ArrayList<FriendRelationBean>();
		if(list!=null)
			mList.addAll(list);
	}

	
	private class ViewHolder{
		ImageView headerImg;
		TextView nameText;
		TextView signText;
		CheckBox checkBox;
		View line;
		View layoutView;
		FriendRelationBean friendRelation;
		public void setFriendRlationBean(FriendRelationBean imuser) {
			this.friendRelation = imuser;
		}
		
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friendRelation == null) {
					return;
				}
				if(mSelectSet != null){

					SelectMemberItem member = SelectMemberItem.createUserMember(friendRelation.userid);
					int status = mSelectSet.contains(member);

					// 0: not selected, 1: selected
					switch(status){
						// Status values other than 0 or 1 leave the selection unchanged.
						case 1:
							checkBox.setChecked(false);
							mSelectSet.remove(member);
							EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
							break;

						case 0:
							checkBox.setChecked(true);
							// ADD_EVENT is posted only when the set accepts the member.
							// REMOVE_EVENT above is posted every time.
							boolean succee = mSelectSet.add(member);
							if(succee){
                                EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
							}
							break;
						default:
							break;
					}
				}else if(mSingleClickListener != null){
					UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(friendRelation.userid);
					if(userInfo != null){
						mSingleClickListener.onSingleClick(1, friendRelation.userid, 0, userInfo.getNickName());
					}
				}
			}
		};
		
		
	}
}
