/*
 * Feeds the search ListView from whichever of three lists was set most recently: directory users,
 * phone contacts, or a mixed list of section titles and people of both kinds. Each setter copies
 * the given list into the adapter's own list and switches currentType, which getCount, getItem and
 * getView all branch on, so the caller must call notifyDataSetChanged afterwards. getView uses one
 * row layout for every kind: for String titles it shows the type label and hides the person area,
 * and for people it does the reverse.
 */
package cn.calnotra.activity.teleconference.search;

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
import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的适配器
 *
 */
public class SearchAdapter extends BaseAdapter{

	private static final int DATATYPE_UserInfoBean = 0;
	private static final int DATATYPE_ContactBean = 1;
	private static final int DATATYPE_Object = 2;
	private static final String TAG = "SearchAdapter";
	/**
	 * Starts as the user type while mList is still null, so getCount returns 0 until a setter is
	 * called.
	 */
	private int currentType = DATATYPE_UserInfoBean;
	
	private Context mContext;
	
	private List<UserInfoBean> mList;
	List<Contact> mList_Contacts = new ArrayList<Contact>();
	List<Object> mList_object = new ArrayList<Object>();
	
	public SearchAdapter(Context ctx){
		mContext = ctx;
	}
	
	public void setList(List<UserInfoBean> list)
	{		
		currentType = DATATYPE_UserInfoBean;
		
		if(mList == null)
			mList = new ArrayList<UserInfoBean>();
		else
			mList.clear();
			
		// Entries are copied into the adapter's own list, so a later clear of the caller's list
		// does not change what is shown; null input gives an empty list.
		if(list!=null)
		{
			mList.addAll(list);
		}
			
	}
	
	public void setListObject(List<Object> list) 
	{
		currentType = DATATYPE_Object;
		if(mList_object == null) {
			mList_object = new ArrayList<Object>();
		}
		else
		{
			mList_object.clear();
		}
		
		if(list!=null)
		{
			mList_object.addAll(list);
		}
		
	}
	
	public void setListContactBean(List<Contact> list)
	{
		currentType = DATATYPE_ContactBean;
		if(mList_Contacts == null) {
			mList_Contacts = new ArrayList<Contact>();
		}
		else
		{
			mList_Contacts.clear();
		}
		
		if(list!=null)
		{
			mList_Contacts.addAll(list);
		}
	}
	
	@Override
	public int getCount() {
		int i = 0;
		if(currentType == DATATYPE_UserInfoBean){
			if(mList!=null)
			{
				i = mList.size();
			}else
			{
				i=0;
			}
		}
		else if(currentType == DATATYPE_ContactBean)
		{
			if(mList_Contacts!=null)
			{
				i = mList_Contacts.size();
			}else
			{
				i=0;
			}
		}
		else {
			// mList_object is created when the field is initialised and no setter ever sets it to
			// null, so this branch needs no null check.
			i = mList_object.size();
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		if(currentType == DATATYPE_UserInfoBean){
			if(mList!=null&&mList.size()>=position)
			{
				o = mList.get(position);
			}else
			{
				o = null;
			}
		}
		else if(currentType == DATATYPE_ContactBean)
		{
			if(mList_Contacts!=null&&mList_Contacts.size()>=position)
			{
				o = mList_Contacts.get(position);
			}else
			{
				o = null;
			}
		}
		else
		{
			if(mList_object!=null&&mList_object.size()>=position)
			{
				o = mList_object.get(position);
			}else
			{
				o = null;
			}
		}
		return o;
	}

	@Override
	public long getItemId(int arg0) {
		// The row position itself serves as the id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		// New rows cache their child views in a ViewHolder tag, and recycled rows reuse it. Since
		// one recycled row can show a title and later a person, each setUI method sets the
		// visibility of both tv_type and view_content.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tm_item_search, null);
			hold = new ViewHolder();
			
			hold.tv_name = (TextView)convertView.findViewById(R.id.itemSearch_tv_name);
			hold.tv_number = (TextView)convertView.findViewById(R.id.itemSearch_tv_number);
			hold.tv_type = (TextView)convertView.findViewById(R.id.itemSearch_tv_typename);
			hold.iv_head = (ImageView)convertView.findViewById(R.id.itemSearch_iv_headimg);
			hold.view_content = convertView.findViewById(R.id.itemSearch_view_content);
			
			convertView.setTag(hold);			
		}
		else
		{
			hold = (ViewHolder)convertView.getTag();
		}
				
		
		if(currentType == DATATYPE_UserInfoBean){
			UserInfoBean bean = mList.get(position);
			setUIByUserInfoBean(hold,bean);
		}
		else if(currentType == DATATYPE_ContactBean)
		{
			Contact bean = mList_Contacts.get(position);
			setUIByContactBean(hold,bean);
		}
		else if(currentType == DATATYPE_Object)
		{
			Object bean = mList_object.get(position);
			setUIByObject(hold,bean);
		}
		
		return convertView;
	}
	
	private void setUIByObject(ViewHolder hold,Object bean)
	{
		// A String entry is a section title: only the type label shows.
		if(bean instanceof String)
		{
			hold.tv_type.setVisibility(View.VISIBLE);
			hold.tv_type.setText(bean.toString());
			hold.view_content.setVisibility(View.GONE);
		}
		else if(bean instanceof Contact)
		{
			Contact c = (Contact)bean;
			setUIByContactBean(hold, c);
		}
		else if(bean instanceof UserInfoBean)
		{
			UserInfoBean c = (UserInfoBean)bean;
			setUIByUserInfoBean(hold, c);
		}
	}
	
	private void setUIByContactBean(ViewHolder hold,Contact bean)
	{
		hold.tv_name.setText(bean.getName());
		hold.tv_number.setText(bean.getPhoneNum());		
		hold.tv_type.setVisibility(View.GONE);
		hold.view_content.setVisibility(View.VISIBLE);
		
		// The head view's tag is cleared before the image is set from the contact's photo or name.
		hold.iv_head.setTag(null);
		setHeadImage(bean, hold.iv_head);
		
	}

	private void setUIByUserInfoBean(ViewHolder hold,UserInfoBean bean)
	{
		hold.tv_type.setVisibility(View.GONE);
		hold.view_content.setVisibility(View.VISIBLE);
		
		// When the attend phone number equals the simbaid, the id is shown as the number and the
		// nickname stands alone. Otherwise the nickname carries the id in brackets: nickname Sales
		// with simbaid 1001 and a different number shows "Sales(1001)" above that number.
		if(TmDataTool.getTmAttendPhoneNumber(bean).equals(""+bean.simbaid))
		{
			hold.tv_number.setText(""+bean.simbaid);
			hold.tv_name.setText(bean.getNickName());
		}
		else
		{
			hold.tv_name.setText(bean.getNickName() + "(" + bean.simbaid + ")");
			hold.tv_number.setText(TmDataTool.getTmAttendPhoneNumber(bean));  
		}
		SimbaImageLoader.displayUnGrayImage(hold.iv_head, bean.userid);
	}
	
	private void setHeadImage(Contact cb,ImageView iv)
	{
		try
		{
			// A contact whose photoId is above 0 gets its bitmap from TmCommonCache; a null
			// bitmap, no photo or any exception falls back to a text drawable built from the name.
			if(cb.photoId>0){
				Bitmap b = TmCommonCache.getBitmapByPhotoId(cb.getContactId(), mContext);
				if(b!=null){
					iv.setImageBitmap(b);
				}
				else
				{
					setColorHeadImage(cb, iv);
				}
			}
			else
			{
				setColorHeadImage(cb, iv);
			}
		}
		catch(Exception e)
		{
			setColorHeadImage(cb, iv);			
		}
	}
	
	private void setColorHeadImage(Contact cb, ImageView iv)
	{
		SimbaImageLoader.displayTextDrawable(iv, cb.getName(), SimbaApplication.headerOptions);
	}
	
	class ViewHolder{
		TextView tv_name;
		TextView tv_number;
		TextView tv_type;
		ImageView iv_head;
		
		View view_content;
		
	}

}
