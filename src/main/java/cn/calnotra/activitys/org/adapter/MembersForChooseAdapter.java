/*
 * Supplies avatars for a horizontal strip of chosen contacts. getView chooses the image in this
 * order: contacts flagged as Simba numbers, then phone contacts with a photo id, then phone
 * numbers that TmCommonCache recognises as Simba numbers, and finally a text avatar made from the
 * name. For Simba contacts the user id is looked up from the phone number through UserCacheManager
 * and written back into the Contact object.
 */
package cn.calnotra.activitys.org.adapter;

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
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * HorizonListView item list
 */
public class MembersForChooseAdapter extends BaseAdapter{
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Starts empty so that getCount works before setList; setList then keeps the caller's list
	 * itself, not a copy.
	 */
	List<Contact> list_data = new ArrayList<Contact>();
	
	public MembersForChooseAdapter(Activity act){
		this.ctx = act;
		inflater = act.getLayoutInflater();
	}
	
	public void setList(List<Contact> list_data){
		this.list_data = list_data;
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_hlistview, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.item_hlistview_iv);
			holder.tv_headtag = (TextView) convertView.findViewById(R.id.item_hlistview_tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}

		Contact bean =list_data.get(position);
		
        if(bean.isSimbaNumber()){
			
        	// The user id is resolved only while it is still 0, and the result stays in the
        	// Contact. Integer.valueOf needs the phone number to be a decimal integer, or it
        	// throws NumberFormatException.
        	if (bean.getUserid() == 0) {
				bean.setUserid(UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(bean.getPhoneNum())));
			}
			
			SimbaImageLoader.displayUnGrayImage(holder.iv_head, bean.getUserid());
			holder.tv_headtag.setText("");
        }else if(bean.photoId > 0){
			setPhoneContactHeadImage(bean, holder);
		}else{
			String phoneNum = bean.getPhoneNum();
			if(TmCommonCache.isSimbaNumber(phoneNum)){
				// On this path the id is looked up on every bind and overwrites any stored value.
				bean.setUserid(UserCacheManager.getInstance().getUserIdBySimbaId(Integer.valueOf(bean.getPhoneNum())));
			    SimbaImageLoader.displayUnGrayImage(holder.iv_head, bean.getUserid());
			}else{
				setColorHeadImage(bean, holder);
			}	
		}
		return convertView;
	}
	
	/**
	 * 获取手机联系人头像
	 * */
	private void setPhoneContactHeadImage(Contact cb, ViewHolder holder){
		// Any exception while loading the photo falls back to the text avatar.
		try{
			if (cb.photoId > 0) {
				Bitmap bitmap = TmCommonCache.getBitmapByPhotoId(cb.getContactId(), ctx);
				if(bitmap != null){
					holder.iv_head.setImageBitmap(bitmap);
					// The name tag is hidden once the cached photo is shown.
					holder.tv_headtag.setVisibility(View.INVISIBLE);
				}else{
					setColorHeadImage(cb, holder);
				}
			}else{
				//没有photoid，显示文字头像
				setColorHeadImage(cb, holder);
			}
		}catch(Exception e){
			setColorHeadImage(cb, holder);
		}
	}
	
	private void setColorHeadImage(Contact cb, ViewHolder holder){
		
		SimbaImageLoader.displayTextDrawable(holder.iv_head,cb.getName(), SimbaApplication.headerOptions);
		// The name tag is hidden on this path as well, leaving only the generated avatar.
		holder.tv_headtag.setVisibility(View.INVISIBLE);
	}
	
	class ViewHolder{
		ImageView iv_head;
		TextView tv_headtag;
	}
}
