/*
 * Lists past conferences, each row showing date, participants, member count, number, user name and
 * duration; tapping a row flips its expanded flag. An expanded row fills its nested ListView with
 * a new SubAdapter that turns the conference's members into contacts. When a select set has been
 * given, tapping a member or its checkbox adds or removes that contact in the set, posts a
 * matching event on the default EventBus and refreshes the outer adapter. That refresh rebinds the
 * rows, giving each expanded one a new SubAdapter that redraws the checkboxes from the set.
 */
package cn.calnotra.selectmember.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberInfo;
import cn.calnotra.activity.teleconference.base.BaseListAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史联系人adapter
 * 
 */
public class SelectHistoryMemberAdapter extends BaseListAdapter {
	/**
	 * setListConferenceInfo keeps the caller's list itself rather than a copy, and
	 * addListConferenceInfo appends into whatever list is held, so after a set the caller's list
	 * grows as well. getCount reads this list's size, so it must not be set to null.
	 */
	List<TmConferenceInfo> lst_conferenceInfo = new ArrayList<TmConferenceInfo>();
	/**
	 * Optional: while it is null, member checkboxes keep their current state and member taps do
	 * nothing.
	 */
	private AdapterSelectSet<SelectMemberItem> mSelectSet;

	public SelectHistoryMemberAdapter(Context context) {
		super(context);
	}

	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet){
		mSelectSet = selectSet;
	}

	@Override
	public int getCount() {
		return lst_conferenceInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return lst_conferenceInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TmConferenceInfo info = lst_conferenceInfo.get(position);
		ItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tm_item_history_meeting2, null);
			holder = new ItemHolder();
			holder.tv_members = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_tv_members);
			holder.tv_linesub = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_lineSub);
			holder.tv_createTime = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_tv_date);
			holder.tv_accessnumber = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_tv_accessNumber);
			holder.tv_memberCount = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_tv_memberCount);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_tv_username);
			holder.tv_duration = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_tv_duration);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_iv_arrow);
			holder.lv = (ListView) convertView.findViewById(R.id.tm_itemHistoryMeeting2_lv);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.tv_createTime.setText(info.getCreateFormatDataTime());
		List<TmMemberInfo> list_members = info.getTmMemberInfos();
		// Only the first member with role 1 is removed from the list that getTmMemberInfos
		// returns. The break ends the loop right after the removal, so no shifted index is read.
		// The count shown below comes from this list: members with roles 1, 2 and 2 give a count
		// of 2.
		for (int i = 0; i < list_members.size(); i++) {
			TmMemberInfo memb = list_members.get(i);
			if (memb.getMemberRole() == 1) {
				list_members.remove(i);
				break;
			}
		}
		holder.tv_members.setText("参会人:" + getParterStr(info));
		holder.tv_memberCount.setText("(" + list_members.size() + "人)");
		holder.tv_accessnumber.setText(info.getScheduserMobile());
		holder.tv_username.setText("(" + info.getUserName() + ")");
		holder.tv_duration.setText(info.getFormatDuration());
		// The expanded flag lives on the conference bean, so it survives row recycling. An
		// expanded row gets a new SubAdapter on every bind.
		if (info.isExpand) {
			holder.iv_arrow.setImageResource(R.drawable.tm_i_btn_arrowdown);
			holder.lv.setAdapter(new SubAdapter(list_members));
			holder.lv.setVisibility(View.VISIBLE);
			holder.tv_linesub.setVisibility(View.VISIBLE);
		} else {
			holder.iv_arrow.setImageResource(R.drawable.tm_i_btn_arrowleft);
			holder.lv.setVisibility(View.GONE);
			holder.tv_linesub.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so that it captures the conference now shown.
		// Flipping the flag and refreshing redraws the row as open or closed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				info.isExpand = !info.isExpand;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ItemHolder {
		TextView tv_members;
		TextView tv_linesub;
		TextView tv_createTime;
		TextView tv_accessnumber;
		TextView tv_memberCount;
		TextView tv_username;
		TextView tv_duration;
		ImageView iv_arrow;
		ListView lv;
	}

	public void setListConferenceInfo(List<TmConferenceInfo> lst_conferenceInfo) {
		this.lst_conferenceInfo = lst_conferenceInfo;
		notifyDataSetChanged();
	}

	public void addListConferenceInfo(List<TmConferenceInfo> lst_conferenceInfo) {
		this.lst_conferenceInfo.addAll(lst_conferenceInfo);
		notifyDataSetChanged();
	}

	/**
	 * 参会人名称，以"."分隔
	 * 
	 * @param info
	 * @return
	 */
	private String getParterStr(TmConferenceInfo info) {
		// Each name is followed by a dot, the last one included: names A and B give "A.B.".
		String str = "";
		List<TmMemberInfo> lst = info.getTmMemberInfos();
		for (int i = 0; i < lst.size(); i++) {
			str += lst.get(i).getMemberName() + ".";
		}
		return str;
	}

	/**
	 * 会议成员列表
	 */
	public class SubAdapter extends BaseAdapter {
		List<TmMemberInfo> lst_members = new ArrayList<TmMemberInfo>();
		private List<Contact> list;

		/**
		 * Each member becomes a contact with its name and mobile number; a null member list leaves
		 * the sub-list empty.
		 */
		public SubAdapter(List<TmMemberInfo> lst_members) {
			list = new ArrayList<Contact>();
			this.lst_members = lst_members;
			if (this.lst_members != null) {
				for (TmMemberInfo info : lst_members) {
					Contact bean = new Contact();
					bean.setName(info.getMemberName());
					bean.setPhoneNum(info.getMobile());
					list.add(bean);
				}
			}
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Contact bean = list.get(position);
			SubItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_select_history_member, parent, false);
				holder = new SubItemHolder();
				holder.name = (TextView) convertView.findViewById(R.id.selectcontact_text_name);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.itemLocalcontacts_iv_headimg);
				holder.tv_headtag = (TextView) convertView.findViewById(R.id.itemLocalcontacts_tv_headtag);
				holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.itemLocalcontacts_tv_left);
				holder.number = (TextView) convertView.findViewById(R.id.selectcontact_text_title);
				holder.bottomLine = convertView.findViewById(R.id.view_bottomline);
				holder.mCheckBox.setOnClickListener(holder.mOnClick);
				convertView.setOnClickListener(holder.mOnClick);
				convertView.setTag(holder);
			} else {
				holder = (SubItemHolder) convertView.getTag();
			}
			// The checkbox state is taken from the bean passed in. The holder's bean, which the
			// click listener reads, is updated right after.
			showCheckBox(holder, bean);
			holder.bean = bean;
			holder.name.setText(bean.getName());
			holder.number.setText(bean.getPhoneNum());

			// If TmCommonCache recognises the number, it is parsed as an integer id and mapped to
			// a user id through the cache. That user id is stored on the contact, and the avatar
			// is loaded for that user. Any other number gets a drawable drawn from the contact's
			// name.
			if (TmCommonCache.isSimbaNumber(bean.getPhoneNum())) {
				bean.setSimbaNumber(true);
				int simbaid = Integer.valueOf(bean.getPhoneNum());
				int userid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
				bean.setUserid(userid);
				SimbaImageLoader.displayUnGrayImage(holder.iv_head, userid);
			} else {
				holder.iv_head.setTag(null);
				SimbaImageLoader.displayTextDrawable(holder.iv_head, bean.getName(), SimbaApplication.headerOptions);
			}
			holder.tv_headtag.setVisibility(View.INVISIBLE);
			if (position == getCount() - 1) {
				holder.bottomLine.setVisibility(View.GONE);
			} else {
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private void showCheckBox(SubItemHolder holder, Contact bean) {
			// Without a select set or a contact the checkbox is left as the recycled row had it.
			if (mSelectSet == null || bean == null) {
				return;
			}

			int status = mSelectSet.contains(SelectMemberItem.obtainContact(bean));

			AdapterSelectSet.setCheckBoxStatus(holder.mCheckBox, status);
		}
	}

	/**
	 * The row and its checkbox share one listener, and that listener reads the contact stored
	 * here.
	 */
	public class SubItemHolder {
		TextView name;
		ImageView iv_head;
		TextView tv_headtag;
		CheckBox mCheckBox;
		TextView number;
		View bottomLine;

		Contact bean;

		View.OnClickListener mOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until a select set exists and the row has been bound.
				if(mSelectSet != null && bean!=null){

					final SelectMemberItem mSelectMemberItem = SelectMemberItem.createContact(bean);
					int selectedStatus = mSelectSet.contains(mSelectMemberItem);

					// 0: not selected, 1: selected
					switch(selectedStatus){
						case 1:

							// An event is posted only when the set reports that the remove or add
							// succeeded, so no event goes out for a change the set did not make.
							boolean succee = mSelectSet.remove(mSelectMemberItem);
							if(succee){
								EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
							}

							break;

						case 0:
							succee = mSelectSet.add(mSelectMemberItem);
                            if(succee){
                                EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
                            }

							break;
						default:
							break;
					}

					// The checkbox is not set here. This call refreshes the outer adapter, and its
					// rebind redraws the member checkboxes from the set.
					notifyDataSetChanged();
				}
			}
		};
	}
}
