/*
 * Feeds a list of contact detail rows (phone, email, unit, post, address) to a list view,
 * delegating each row's construction to ViewBuild. ContactItemInfo holds one row: a type code, a
 * title chosen from that code, and the content text. ContactItemInfoViewHolder holds the title and
 * content views and three image views for whatever code reuses a row view.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.view.ViewBuild;

import java.util.ArrayList;
import java.util.List;

public class ContacItemInfoAdapter extends BaseAdapter {

	private List<ContactItemInfo> contactItemInfo = new ArrayList<ContactItemInfo>();
	private Context context;
	
	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public ContacItemInfoAdapter(Context context,List<ContactItemInfo> phoneList)
	{
		this.context = context;
		this.contactItemInfo = phoneList;
	}
	
	@Override
	public int getCount() {

		return contactItemInfo.size();
	}

	@Override
	public Object getItem(int position) {

		return contactItemInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled convertView is passed through, so ViewBuild decides whether to reuse it.
		ContactItemInfo phone = contactItemInfo.get(position);
		return ViewBuild.buildItem_ContactItemInfoView(convertView, phone,context);
	}
	
	/**
	 * 联系人信息的容器(电话，邮箱，单位，职务，公司地址)
	 */
	public static class ContactItemInfo
	{
		/**
		 * The type codes are not in display order: address is 8 and sits between the unit codes
		 * and the personal codes 6 and 7.
		 */
		public static final int TYPE_mobile_unit   = 0;
		public static final int TYPE_phone_unit    = 1;
		public static final int TYPE_ext_unit      = 2;
		public static final int TYPE_email_unit    = 3;
		
		public static final int TYPE_unitname_unit = 4;
		public static final int TYPE_duty_unit     = 5;
		public static final int TYPE_address_person = 8;
		
		public static final int TYPE_mobile_person = 6;
		public static final int TYPE_phone_person  = 7;
		
		
		private int type = 0;
		private String title = "";
		private String content = "";
		
		public ContactItemInfo()
		{
			
		}

		public int getType() {
			return type;
		}

		/**
		 * Sets the title to match the type code; a code with no case leaves the previous title in
		 * place. Calling this after setTitleForPhoneContact overwrites that custom title for known
		 * codes.
		 */
		public void setType(int type) {
			this.type = type;
			switch (type)
	  		{
	  			case TYPE_mobile_unit:
	  				setTitle("手机");
	  				break;
	  			case TYPE_phone_unit:
	  				setTitle("单位电话");
	  				break;
	  			case TYPE_ext_unit:
	  				setTitle("分机");
	  				break;
	  			case TYPE_email_unit:
	  				setTitle("邮箱");
	  				break;
	  			case TYPE_unitname_unit:
	  				setTitle("单位");
	  				break;	  			
	  			case TYPE_duty_unit:
	  				setTitle("职务");
	  				break;
	  			case TYPE_mobile_person:
	  				setTitle("手机");
	  				break;
	  			case TYPE_phone_person:
	  				setTitle("电话");
	  				break;
	  			case TYPE_address_person:
	  				setTitle("地址");
	  				break;
	  		}
		}

		public String getTitle() {
			return title;
		}

		private void setTitle(String title) {
			this.title = title;
		}
		/**
		 * Sets a title freely, unlike setType, which picks it from the type code.
		 */
		public void setTitleForPhoneContact(String title){
			this.title = title;
		}
		public String getContent() {
			return content;
		}

		public void setContent(String content) 
		{
			// Null is stored as "", so content is never null and equals can call content.equals
			// without a check.
			if(content == null)
			{
				this.content = "";
			}
			else 
			{
				this.content = content;
			}
		}

		@Override
		public boolean equals(Object o) {

			if(o != null && o instanceof ContactItemInfo)
			{
				ContactItemInfo c = (ContactItemInfo)o;
				
				if(this.type == c.type && this.content.equals(c.content))				
				{
					return true;
				}
			}
			return false;
		}

		
	}
	
	/**
	 * Holds the title and content text views and three image views of a row, so whoever builds the
	 * row can keep them with the row view and avoid looking them up again.
	 */
	public static class ContactItemInfoViewHolder
	{
		private TextView tv_title;
		
		private TextView tv_content;
		
		private ImageView iv_1;
		private ImageView iv_2;	
		private ImageView iv_0;	
		
		
		public TextView getTv_title() {
			return tv_title;
		}


		public void setTv_title(TextView tv_title) {
			this.tv_title = tv_title;
		}


		public TextView getTv_content() {
			return tv_content;
		}


		public void setTv_content(TextView tv_content) {
			this.tv_content = tv_content;
		}


		public ImageView getIv_1() {
			return iv_1;
		}


		public void setIv_1(ImageView iv_1) {
			this.iv_1 = iv_1;
		}


		public ImageView getIv_2() {
			return iv_2;
		}


		public void setIv_2(ImageView iv_2) {
			this.iv_2 = iv_2;
		}


		public ImageView getIv_0() {
			return iv_0;
		}


		public void setIv_0(ImageView iv_0) {
			this.iv_0 = iv_0;
		}
	}

}
