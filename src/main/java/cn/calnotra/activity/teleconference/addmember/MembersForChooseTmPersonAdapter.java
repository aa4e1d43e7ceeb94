/*
 * Builds avatar rows from item_hlistview (an ImageView plus a name TextView) for a list of
 * TmMemberBean. getView picks the avatar source in a fixed order. A bean flagged as a simba number
 * gets a user image by userId, looked up from its phone number when the id is still 0. Otherwise a
 * contact photo is shown when photoId is positive. Failing that, the phone number is checked as a
 * simba number, and if that fails too, a text drawable of the name is used. setList only swaps the
 * backing list; refreshing the views is left to the caller.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activity.teleconference.TmMemberBean;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MembersForChooseTmPersonAdapter extends BaseAdapter  {
	
	/**
	 * Member's type for HorizontalListView adapter
	 */
	List<TmMemberBean> list_data ;
	private LayoutInflater inflater;
	
	private Context ctx;
	public MembersForChooseTmPersonAdapter( Activity act) {
		list_data = new ArrayList<TmMemberBean>();
		this.ctx = act;
		this.inflater = act.getLayoutInflater();
	}
	
	/**
	 * The list is kept by reference, not copied, and must not be null because getCount calls
	 * size() unchecked.
	 */
	public void setList(List<TmMemberBean> list){
		this.list_data = list;
	}

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// The inflated row's views are cached in a ViewHolder stored as the tag, so a recycled row
		// skips findViewById.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_hlistview,null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.item_hlistview_iv);
			holder.tv_headtag = (TextView) convertView.findViewById(R.id.item_hlistview_tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		TmMemberBean bean = list_data.get(position);
		
		if(bean.isSimbaNumber()){
			// A userId of 0 means not yet resolved. The phone number is parsed as an integer simba
			// id (a non-numeric value throws), and the result is written back into the bean so
			// later calls skip the lookup.
			if(bean.getUserId() == 0){
				bean.setUserId(UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(bean.getPhoneNum())));
			}
			SimbaImageLoader.displayUnGrayImage(holder.iv_head, bean.getUserId());
			// The name label is cleared for simba users, since their image carries the identity.
			holder.tv_headtag.setText("");
			
		}else{
			if(bean.photoId > 0){
				MembersForChooseTmPersonAdapter.this.setPhoneContactHeadImage(bean, holder);
			}else{
				
				//判断是否是simba号, 是则按simba号查找userId
				if(TmCommonCache.isSimbaNumber(bean.getPhoneNum())){
					bean.setUserId(UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(bean.getPhoneNum())));
					SimbaImageLoader.displayUnGrayImage(holder.iv_head, bean.getUserId());
				}else {
					MembersForChooseTmPersonAdapter.this.setColorHeadImage(bean, holder);
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * Falls back to the text avatar when the photo bitmap is null or loading throws. The photoId
	 * check repeats the caller's check, so this also works when called on its own.
	 */
	private void setPhoneContactHeadImage(TmMemberBean cb, ViewHolder holder) {
		try {
			if (cb.photoId > 0) {
				Bitmap bitmap = TmCommonCache.getBitmapByPhotoId(cb.getContactId(),ctx);
				if(bitmap != null){
					holder.iv_head.setImageBitmap(bitmap);
					holder.tv_headtag.setVisibility(View.INVISIBLE);
				}else{
					setColorHeadImage(cb, holder);
				}
			} else {
				setColorHeadImage(cb, holder);
			}
		} catch (Exception e) {
			setColorHeadImage(cb, holder);
		}
	}
	
	/**
	 * The label is hidden because the text drawable already shows the name.
	 */
	private void setColorHeadImage(TmMemberBean cb, ViewHolder holder) {
		SimbaImageLoader.displayTextDrawable(holder.iv_head, cb.getName(), SimbaApplication.headerOptions);
		
		holder.tv_headtag.setVisibility(View.INVISIBLE);
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_headtag;
	}

}
