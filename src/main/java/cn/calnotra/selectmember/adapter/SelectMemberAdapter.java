/*
 * Lists contacts as rows with a title, a phone-number subtitle, an avatar, a checkbox and a
 * divider, and toggles each contact in a shared selection set when tapped. getView binds a
 * recycled row and reads the checkbox state from the set. It then sets the divider to full width
 * on the last row only. A tap on the row or the checkbox adds or removes the contact and posts the
 * matching event on the EventBus.
 */
package cn.calnotra.selectmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.Contact;
import cn.calnotra.util.DisplayContactImageUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectMemberAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * May be null; getCount then reports 0, and the constructor does not replace it.
	 */
	private List<Contact> list;
	private AdapterSelectSet<SelectMemberItem> mSelectSet;

	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet) {
		this.mSelectSet = selectSet;
	}

	public SelectMemberAdapter(Context ctx, List<Contact> list) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stored in the row's tag; conferenceContact is rebound in every getView so the shared
	 * listener always acts on the contact the row shows now.
	 */
	class HolderView {
		ImageView mFaceImage;

		TextView mTitleText;

		TextView mSubTitleText;

		ImageView mArrowImg;

		Button mBtn;

		View line;

		CheckBox checkBox;

		Contact conferenceContact;

		public void setContact(Contact item) {
			this.conferenceContact = item;
		}

		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (conferenceContact != null && mSelectSet != null) {
					SelectMemberItem item = SelectMemberItem.createContact(conferenceContact);
					int selectedStatus = mSelectSet.contains(item);
					// Status 0 adds the contact and posts ADD_EVENT only if the add succeeded.
					// Status 1 removes it, clears the checkbox directly and posts REMOVE_EVENT
					// whatever remove returned. There is no notifyDataSetChanged, so other rows
					// are not redrawn.
					switch (selectedStatus) {
						case 0:
							boolean succee = mSelectSet.add(item);
							if (succee) {
								EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
							}
							break;
						case 1:
							mSelectSet.remove(item);
							checkBox.setChecked(false);
							EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
							break;
						default:

							break;
					}
				}
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holderView = null;
		if (convertView == null) {
			// The row is inflated against the ListView parent without attaching it, so the row's
			// own layout params are kept.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.adapter_new_contact_item, parent, false);
			holderView = new HolderView();
			holderView.mSubTitleText = (TextView) convertView.findViewById(R.id.text_subtitle);
			holderView.mTitleText = (TextView) convertView.findViewById(R.id.text_title);
			holderView.line = convertView.findViewById(R.id.line);
			holderView.mArrowImg = (ImageView) convertView.findViewById(R.id.icon_arrow);
			holderView.mBtn = (Button) convertView.findViewById(R.id.btn_right);
			holderView.mFaceImage = (ImageView) convertView.findViewById(R.id.icon);
			holderView.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setOnClickListener(holderView.mOnClickListener);
			holderView.checkBox.setOnClickListener(holderView.mOnClickListener);

			convertView.setTag(holderView);

		} else {
			holderView = (HolderView) convertView.getTag();
		}

		Contact contact = list.get(position);
		String name = contact.getName();
		String number = contact.getPhoneNum();
		holderView.conferenceContact = contact;
		holderView.mTitleText.setText(name);
		holderView.mSubTitleText.setText(number);

		showCheckBox(holderView.checkBox, contact);// 设置checkbox的状态（选中或者未选中）

		showLine(holderView, position);
		DisplayContactImageUtil.displayHeaderImage(contact, holderView.mFaceImage);
		return convertView;
	}

	/**
	 * 显示listview的item的分割线
	 */
	private void showLine(HolderView holderView, int position) {
		if (holderView == null || holderView.line == null) {
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holderView.line.getLayoutParams();
		// The last row's divider aligns to the parent's left edge and runs full width; other rows
		// align it with layout_center. A rule value of 0 clears the opposite rule, which recycled
		// rows need because they keep the rules of their previous position. With 5 rows, only
		// position 4 gets the full-width divider.
		if (position == getCount() - 1) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
		} else {
			lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.layout_center);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		}
		holderView.line.setLayoutParams(lp);
	}

	/**
	 * 设置复选框的状态（选中或者未选中）
	 */
	private void showCheckBox(CheckBox checkBox, Contact bean) {
		// Rows without a checkbox are left unchanged.
		if (checkBox == null) {
			return;
		}
		if (mSelectSet != null && bean != null) {
			int selectedStatus = mSelectSet.contains(SelectMemberItem.obtainContact(bean));
			AdapterSelectSet.setCheckBoxStatus(checkBox, selectedStatus);
		}
	}

	/**
	 * The caller must call notifyDataSetChanged after removing.
	 */
	public void remove(int position) {
		list.remove(position);

	}
}
