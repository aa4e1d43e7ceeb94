/*
 * Shows the currently selected members as a row of heads followed by one trailing placeholder
 * cell. The count is the selection size plus one, and getItem returns null for that last position.
 * getView draws the placeholder frame for a null item; otherwise it picks an image by the item's
 * mType. Type 1 uses the user's image and login-mode badge, and type 0 always gets the
 * placeholder. Type 2 items, added by hand, go through showConfenerceContactImage, which resolves
 * a user from the number or falls back to a phone contact photo or a text drawable.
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
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

	/**
	 * @description 被选列表
	 */
	public class SelectedHeaderAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private Context mContext;

		/**
		 * setList keeps the caller's list object itself rather than a copy, so changes to it show
		 * after notifyDataSetChanged.
		 */
		List<SelectMemberItem> mSelectUserList = new ArrayList<SelectMemberItem>();

		public SelectedHeaderAdapter(Context act) {
			this.mContext = act;
			inflater = LayoutInflater.from(mContext);
			if (mSelectUserList == null)
				mSelectUserList = new ArrayList<SelectMemberItem>();
			
		}

		public void setList(List<SelectMemberItem> selectList) {
			this.mSelectUserList = selectList;
		}

		@Override
		public int getCount() {
			// Example: with 3 selected members the count is 4, positions 0 to 2 are members and
			// position 3 is the placeholder; a null list still yields the single placeholder.
			return mSelectUserList == null ? 1 : mSelectUserList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if(position == getCount() - 1){
				return null;
			}
			// With a null list the count is 1 and position 0 returns null above, so this line runs
			// only when a list exists.
			return mSelectUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_hlistview, null);
				holder = new HolderView();
				holder.mImageView = (ImageView) convertView.findViewById(R.id.item_hlistview_iv);
				holder.mTextView = (TextView) convertView.findViewById(R.id.item_hlistview_tv_name);
				holder.mLoginTypeImage = (ImageView)convertView.findViewById(R.id.item_hlistview_logintype);
				convertView.setTag(holder);
			}
			else {
				holder = (HolderView) convertView.getTag();
			}
			
			SelectMemberItem item = (SelectMemberItem) getItem(position);
			// The login badge is hidden on every bind; only the user-id paths call
			// displayLoginModeImage for it.
			holder.mLoginTypeImage.setVisibility(View.INVISIBLE);
			//先setTag为null
			holder.mImageView.setTag(null);
			if(item == null) {
				// Cancelling the Universal Image Loader task for this view stops an earlier load
				// on a recycled row from replacing the placeholder later.
				ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
				holder.mImageView.setImageResource(R.drawable.i_common_nullhead_frame);
			}else{
				switch(item.mType) {
					case 0: {
						//公司联系人
						ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
						holder.mImageView.setImageResource(R.drawable.i_common_nullhead_frame);
						break;
					}
					case 1: {
						//部门个人
						if(item.userid == 0) {
							ImageLoader.getInstance().cancelDisplayTask(holder.mImageView);
							holder.mImageView.setImageResource(R.drawable.i_common_nullhead_frame);
						} else {
							SimbaImageLoader.displayImage(holder.mImageView, item.userid);
							SimbaImageLoader.displayLoginModeImage(holder.mLoginTypeImage, item.userid);
						}
						break;
					}
					case 2: {
						// 手动添加， 为号码时，需要查看是否可以找到用户
						showConfenerceContactImage(holder, item);
						break;
					}
				}
			}
			
			return convertView;
		}
		
		//显示手动添加的图片--先根据number在userinfo 里面查询如果有用户信息，则显示；如果没有用户信息，则在联系人里面查询如果有联系信息，则显示
		private void showConfenerceContactImage(HolderView holderView, SelectMemberItem item) {
			if(item != null) {
				if(item.userid != 0) { // 已有用户ID，直接显示用户头像
					SimbaImageLoader.displayImage(holderView.mImageView, item.userid);
					SimbaImageLoader.displayLoginModeImage(holderView.mLoginTypeImage, item.userid);
				}
				else { // 根据number 去查找UserCacheManager 里面是否有相应的用户
					// A number that TmCommonCache.isSimbaNumber accepts is parsed to an int and
					// mapped to a user id. That id is written back into the item, so later binds
					// take the user-id branch above.
					if(TmCommonCache.isSimbaNumber(item.number)) {
						item.userid = UserCacheManager.getInstance().getUserIdBySimbaId(RegexUtils.getInt(item.number));
						SimbaImageLoader.displayImage(holderView.mImageView, item.userid);
						SimbaImageLoader.displayLoginModeImage(holderView.mLoginTypeImage, item.userid);
					}
					else {
						//为手机号
						if(item.getPhotoId() > 0) { //该联系人由用户手机联系人而来，则设置该联系人的本地头像
							TmCommonCache.displayPhoneContactHeadImage(item.getPhotoId(), item.getContactId(), item.name, holderView.mImageView, mContext);
						}
						else { //该联系人不是由手机联系人而来
							// Otherwise a text drawable is built from the name, or from the number
							// when the name is empty.
							if(!TextUtil.isEmpty(item.name)) {
								setColorHeadImage(item.name, holderView.mImageView);
							}
							else {
								setColorHeadImage(item.number, holderView.mImageView);
							}
						}
					}
				}
			}
		}

		private void setColorHeadImage(String name, ImageView iv_head){
			SimbaImageLoader.displayTextDrawable(iv_head, name, SimbaApplication.headerOptions);
		}
		
		class HolderView {
			ImageView mImageView;
			TextView mTextView;
			ImageView mLoginTypeImage;
		}
		
	}
