package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.org.adapter.AdderssBookChooseAdapter;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.util.Contact;

import java.util.List;

/**
 * 手机通讯录适配器
 * 
 * The same rows as AdderssBookChooseAdapter (letter header, avatar, name and number, both
 * highlighted by filterStr, and the letter index handed to the QuickAlphabeticBar), but without
 * the check box: the list is only browsed, and a tap opens the contact.
 */
public class AdderssBookAdapter extends AdderssBookChooseAdapter {

	/**
	 * alpha must not be null: setList, called here, passes the letter index to it.
	 */
	public AdderssBookAdapter(Context context, List<Contact> list, QuickAlphabeticBar alpha) {
		super(context, list, alpha);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// 不显示选择框
		View check = view.findViewById(R.id.item_addressbook_tv_check);
		if (check != null) {
			check.setVisibility(View.GONE);
		}
		return view;
	}
}
