/*
 * Shows a contact's phone numbers as list rows, each with its type label, the number and two
 * icons. getView tags both icons with the row's NumberInfoBean and routes their clicks to this
 * adapter's own onClick. onClick reads the tag back and either starts an SMS to that number or
 * opens a CheckCallTypeDialog with the contact's name and number.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.NumberInfoBean;
import cn.calnotra.dialog.CheckCallTypeDialog;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详细页
 */
public class ContactDeatailAdapter extends BaseAdapter implements View.OnClickListener{

	private List<NumberInfoBean> phoneList = new ArrayList<NumberInfoBean>();
	
	private Context context;
	
	/**
	 * The caller's list is kept by reference, so later changes to it show after
	 * notifyDataSetChanged, and the empty list from the field initializer is discarded.
	 */
	public ContactDeatailAdapter(Context context, List<NumberInfoBean> phoneList){
		this.context = context;
		this.phoneList = phoneList;
	}
	
	@Override
	public int getCount() {
		return phoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NumberInfoBean phone = phoneList.get(position);
		if(convertView == null){
			convertView = View.inflate(context, R.layout.activity_contact_detail_item, null);
		}
		TextView tv_label_tel  = ViewHolder.get(convertView, R.id.tv_label_tel);
		TextView tv_tel  = ViewHolder.get(convertView, R.id.tv_tel);
		ImageView iv_chat  = ViewHolder.get(convertView, R.id.iv_chat);
		ImageView iv_call  = ViewHolder.get(convertView, R.id.iv_call);
		
		tv_label_tel.setText(phone.getTypeName());
		tv_tel.setText(phone.getNumber());
		
		// Tags are reset on every bind because rows are recycled; without this a reused row's
		// icons would still carry an earlier position's number.
		iv_chat.setTag(phone);
		iv_call.setTag(phone);
		
		iv_chat.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		
		// Both icons carry the bean set in getView, so this cast holds for either id.
		NumberInfoBean phone = (NumberInfoBean)v.getTag();
		
		switch(v.getId()){
		case R.id.iv_chat://聊天
			CommonUtil.sendSMS(context, "", phone.getNumber());
			break;
		case R.id.iv_call://电话
			new CheckCallTypeDialog(context, 80, phone.getContactName(), phone.getNumber()).show();
			break;
		}
		
	}
}
