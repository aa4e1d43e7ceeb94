/*
 * Shows which contacts could not be added and why. onCreate reads a contact list and a list of
 * integer reason codes from the launching Intent, then looks up the views. It binds ChooseAdapter
 * over the contact list and builds the header text by joining the message for each reason code.
 * Rows reuse a ViewHolder stored as the view tag, and the right header button just goes back.
 */
package cn.calnotra.activitys.org;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.util.Contact;

import java.util.ArrayList;

/**
 * 部分成员添加失败的提示页面
 */
public class AddMemberSomeFalseActivity extends SimbaHeaderActivity {
	/**
	 * Intent extra key for the ArrayList<Contact> of failed members; it is read with
	 * getSerializableExtra, so the caller must put a Serializable ArrayList.
	 */
	public static final String NAME_data = "data";
	public static final String NAME_describe = "describe";

	ListView lv_chooselist;
	TextView tv_reason;

	private ArrayList<Contact> listContactBean_choose; //已选择列表
	/**
	 * The initial empty list is replaced in initIntentData and becomes null if the extra is
	 * absent, which is why initComponentValue checks for null.
	 */
	ArrayList<Integer> describe = new ArrayList<Integer>();

	private ListAdapter chooseAdapter; //已选择人员的适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmembersomefalse);

		// Intent data must be read before initComponentValue, because both the adapter and the
		// reason text read these lists.
		initIntentData();
		initComponent();
		initComponentValue();
		initEvent();
		initTitle();

	}

	private void initIntentData() {
		Intent data = getIntent();
		listContactBean_choose = (ArrayList<Contact>) data.getSerializableExtra(NAME_data);
		describe = (ArrayList<Integer>) data.getSerializableExtra(NAME_describe);
	}

	private void initTitle() {
		mTitleText.setText("添加失败");
	}

	@Override
	protected void initComponent() {
		super.initComponent();

		lv_chooselist = (ListView) findViewById(R.id.addmembersomefalse_lv_chooseList);
		tv_reason = (TextView) findViewById(R.id.addmembersomefalse_tv_reason);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		chooseAdapter = new ChooseAdapter();
		lv_chooselist.setAdapter(chooseAdapter);
		// Reason messages are appended with no separator, so codes [a, b] give the text for a
		// followed directly by the text for b.
		String reasons = "";
		if( describe!=null){
			for(int  reasonCode:describe){
				reasons = reasons+ EosToastStringTool
						.getToastString(this, reasonCode);
			}
			// The count comes from the contact list, not from the number of reason codes; for
			// example, 3 contacts give "以下3名成员添加失败，可能的原因:" followed by the reasons.
			tv_reason.setText("以下"+listContactBean_choose.size()+"名成员添加失败，可能的原因:"+reasons);
		}
	}

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		onBackPressed();
	}

	/**
	 * 已选择适配器
	 */
	public class ChooseAdapter extends BaseAdapter {

		LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			// A null list is treated as empty, so the list view shows no rows instead of failing.
			return (listContactBean_choose == null ? 0 : listContactBean_choose
					.size());
		}

		@Override
		public Object getItem(int position) {
			return listContactBean_choose.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views in a ViewHolder only when there is no
			// recycled view; recycled rows get their holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_choose_contact,
						null);
				holder = new ViewHolder();

				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.selectcontact_text_name);
				holder.tv_check = (TextView) convertView
						.findViewById(R.id.item_addressbook_tv_check);
				holder.numberText = (TextView) convertView
						.findViewById(R.id.selectcontact_text_title);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.selectcontact_image_header);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The alpha and check views of the shared row layout are hidden here, so each row only
			// shows the avatar, name and phone number.
			holder.alpha.setVisibility(View.GONE);
			holder.tv_check.setVisibility(View.INVISIBLE);
			Contact cb = listContactBean_choose.get(position);

			setHeadImage(cb,holder.iv);

			holder.nameText.setText(cb.getName());
			holder.numberText.setText(cb.getPhoneNum());
			return convertView;
		}

		/**
		 * Avatar order: a positive photoId with a cached bitmap shows the bitmap; a missing
		 * bitmap, a photoId of zero or less, or any exception during lookup falls back to a text
		 * drawable built from the name.
		 */
		private void setHeadImage(Contact cb, ImageView iv) {
			try {

				if (cb.photoId > 0) {
					Bitmap b = TmCommonCache.getBitmapByPhotoId(cb.getContactId(),AddMemberSomeFalseActivity.this);
					if(b!=null){
						iv.setImageBitmap(b);
					}else{
						SimbaImageLoader.displayTextDrawable(iv, cb.getName(), SimbaApplication.headerOptions);
					}
				}else{
					SimbaImageLoader.displayTextDrawable(iv, cb.getName(), SimbaApplication.headerOptions);
				}

			} catch (Exception e) {
				SimbaImageLoader.displayTextDrawable(iv, cb.getName(), SimbaApplication.headerOptions);
			}
		}
	}

	private static class ViewHolder {
		TextView nameText;
		public TextView tv_check;
		public ImageView iv;
		public TextView numberText;
		public TextView alpha;
	}
}
