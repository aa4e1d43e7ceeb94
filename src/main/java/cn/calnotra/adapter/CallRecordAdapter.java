/*
 * Renders call-history rows from CallRecordBean items: alternating row backgrounds, a display
 * name, the number, a date, and a duration or ring-count line. The text and colour of that line,
 * the name colour and the type icon depend on the call type. setList copies the given records into
 * an adapter-owned list, and getView binds one record per recycled row. Each row's detail button
 * carries its bean as a tag, so MyOnClickListener can open the contact detail screen for that
 * record. getCallTime turns a missed call's call_time into the ring count shown for missed calls.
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
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class CallRecordAdapter extends BaseAdapter {
	private static final String TAG = "CallRecordAdapter";
	/**
	 * Divisor used by getCallTime: each ONE_RING_OF_TIMES units of call_time count as one ring. It
	 * is public and non-final, so changing it affects every instance.
	 */
	public static int ONE_RING_OF_TIMES = 3;
	// 响铃次数的单位
	public static String UNIT_OF_RING_TIMES = "声";
	// 响铃提示
	public static String RING_TIMES_NOTE = "响铃";
	/**
	 * Stays null until setList is first called; getCount and getItem treat null as an empty list.
	 */
	List<CallRecordBean> mList = null;

	/**
	 * Shown as the duration text for outgoing calls whose formatted duration is at most one
	 * character long.
	 */
	String str_out_0 = "未接通";
	
	Context context;
	private LayoutInflater inflater;

	public CallRecordAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public List<CallRecordBean> getMlist() {
		// Returns the adapter's own list, so changes made through it change what the adapter
		// shows.
		return mList;
	}
	
	public void setList(List<CallRecordBean> list) {
		// Once created, the list is reused: later calls clear it and copy the new records in, and
		// a null argument leaves it empty. The adapter is not notified here, so callers need to
		// call notifyDataSetChanged.
		if (mList == null) {
			mList = new ArrayList<CallRecordBean>();
		} else {
			mList.clear();
		}
		
		if (list != null) {
			mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : position < mList.size() ? mList
				.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		// Uses the position itself as the row id.
		return id;
	}

	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CallRecordBean bean = mList.get(position);
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_item_callrecord, null);
			holder = new ViewHolder();
			holder.v_parent = convertView.findViewById(R.id.parent);
			holder.v_front = convertView.findViewById(R.id.front);
			holder.btn_detail = (ImageView) convertView
					.findViewById(R.id.item_callrecord_btn_detail);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_date);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_time);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_name);

			holder.tv_number = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_number);
			holder.tv_duration = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_duration);
			holder.iv_type = (ImageView) convertView
					.findViewById(R.id.item_callrecord_iv_type);
			holder.onClickListener = new MyOnClickListener();

			holder.btn_detail.setOnClickListener(holder.onClickListener);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even positions get dial_list_bg2 and odd ones dial_list_bg. Both the parent and front
		// views are set on every bind, so a recycled row never keeps the other shade.
		if (position % 2 == 0) {
			holder.v_parent.setBackgroundResource(R.drawable.dial_list_bg2);
			holder.v_front.setBackgroundResource(R.drawable.dial_list_bg2);
		} else {
			holder.v_parent.setBackgroundResource(R.drawable.dial_list_bg);
			holder.v_front.setBackgroundResource(R.drawable.dial_list_bg);
		}
		
		long time = bean.system_time;

		holder.tv_date.setText(CommonUtil.parseDate(time));

		// For source 1 the nickname is a display name, falling back to the phone number when it is
		// null or empty. For other sources the nickname is passed to UserCacheManager as an id,
		// and the result goes through TextUtil.getFliteStr.
		if(bean.source == 1){
			if(bean.nickname != null && bean.nickname.length() >= 1)
			{
				holder.tv_name.setText(bean.nickname);
			}else{
				holder.tv_name.setText(bean.phone_number);
			}
		} else {
			
			holder.tv_name.setText(TextUtil.getFliteStr(
					UserCacheManager.getInstance().getUserNameBySimbaId(bean.nickname)));
		}
		holder.tv_number.setText((bean.phone_number));
		String str_duration = CommonUtil.formatLongToTimeStr(bean.call_time);

		// A missing or empty call_type is handled as an outgoing call.
		if (bean.call_type==null || bean.call_type.equals("") || bean.call_type.equals("out")) {

			// A formatted duration longer than one character is shown as is; otherwise the
			// not-connected text from str_out_0 is shown instead.
			if (str_duration.length() > 1) {
				holder.tv_duration.setVisibility(View.VISIBLE);
				holder.tv_duration.setText(str_duration);
			} else {
				holder.tv_duration.setVisibility(View.VISIBLE);
				holder.tv_duration.setText(str_out_0);
			}
			holder.tv_duration.setTextColor(context.getResources()
					.getColorStateList(R.color.phone_record_number));
			holder.iv_type.setVisibility(View.VISIBLE);
			holder.iv_type.setImageResource(R.drawable.dial_out_btn);
			// Every branch sets the name colour because a recycled row may still be red from a
			// missed call.
			holder.tv_name.setTextColor(context.getResources().getColorStateList(R.color.black));

		} else if(bean.call_type.equals("in")){

			if (str_duration.length() > 1) {
				holder.tv_duration.setVisibility(View.VISIBLE);
				holder.tv_duration.setText(str_duration);
				holder.tv_duration.setTextColor(context.getResources()
						.getColorStateList(R.color.phone_record_number));
			} else {
				// Incoming calls without a usable duration hide the duration line. The type icon
				// is set but kept invisible, so it still takes its space in the layout.
				holder.tv_duration.setVisibility(View.GONE);
			}
			holder.iv_type.setImageResource(R.drawable.dial_in_btn);
			holder.iv_type.setVisibility(View.INVISIBLE);
			holder.tv_name.setTextColor(context.getResources().getColorStateList(R.color.black));
			
		}// 未接

		else {

			// Any other call_type is treated as missed: the duration text and the name turn red,
			// and the line shows a ring count.
			holder.tv_duration.setTextColor(context.getResources()
					.getColorStateList(R.color.red));
			holder.tv_duration.setVisibility(View.VISIBLE);
			int i = getCallTime(bean.call_time);
			if (i > 0) {
				holder.tv_duration.setText(RING_TIMES_NOTE + i
						+ UNIT_OF_RING_TIMES);
			} else if (bean.call_time > 0) {
				holder.tv_duration.setText(RING_TIMES_NOTE + "1"
						+ UNIT_OF_RING_TIMES);
			} else {
				holder.tv_duration.setVisibility(View.GONE);
			}

			holder.iv_type.setImageResource(R.drawable.dial_miss_btn);
			holder.iv_type.setVisibility(View.INVISIBLE);
			holder.tv_name.setTextColor(context.getResources().getColorStateList(R.color.red));

		}

		// Rebinding the tag on every call keeps the detail button pointing at this row's record
		// after recycling.
		holder.btn_detail.setTag(bean);
		return convertView;
	}

	/*
	 * 根据通话时长求出响铃次数，最少1次，最多30次
	 */

	public int getCallTime(long callTime) {
		// The cast applies to callTime before the division, so this is integer division. For
		// example, 10 gives 3 rings, 2 gives 0 and is raised to 1, and 100 gives 33 and is capped
		// at 30.
		int rings = (int) callTime / ONE_RING_OF_TIMES;
		if (rings < 1) {
			rings = 1;
		} else if (rings > 30) {
			rings = 30;
		}
		return rings;

	}

	class MyOnClickListener implements View.OnClickListener {

		public void onClick(View arg0) {

			// Only a button tagged with a record opens details. Source 1 records open with the
			// callRecord_phone key and others with callRecord; both pass the nickname and phone
			// number.
			if (arg0.getTag() != null) {
				CallRecordBean bean = (CallRecordBean) arg0.getTag();

				if (bean.source == 1) {
					ActivityUtil.toContactDeatailActivity(context,
							"callRecord_phone", bean.nickname,
							bean.phone_number, "");

				} else {

					ActivityUtil.toContactDeatailActivity(context,
							"callRecord", bean.nickname, bean.phone_number, "");
				}

			}

		}
	}

	public class ViewHolder {
		View v_parent;
		View v_front;
		TextView tv_date;
		TextView tv_time;
		TextView tv_name;
		TextView tv_number;
		TextView tv_duration;
		MyOnClickListener onClickListener;
		ImageView iv_type;
		ImageView btn_detail;
	}

}
