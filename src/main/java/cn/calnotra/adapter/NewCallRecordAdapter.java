/*
 * Binds CallRecordBean rows into item_newcallrecord views, showing the formatted time, the number
 * and a type line built from call_type. getView reuses recycled rows through a ViewHolder tag. The
 * type line is a label, str_div and a detail: a duration for received and outgoing calls, or a
 * ring count from CallRecordAdapter's constants for missed ones. Received and outgoing labels get
 * their own colour spans, while missed rows are red as a whole.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.UIHelper;

import java.util.List;

public class NewCallRecordAdapter extends BaseAdapter{
	
	Context context;
	private List<CallRecordBean> list;
	private LayoutInflater inflater;
	
	public NewCallRecordAdapter(Context context,List<CallRecordBean> lst)
	{
		
		this.list=lst;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	
	
	String str_out_0="未接通";
	String str_filter_in="已接";
	String str_filter_out="拨出";
	String str_filter_miss="未接";
	String str_div=": ";
	
	/**
	 * The three spans use SimbaApplication.mContext rather than the constructor's context, so that
	 * static context must be set before this adapter is created.
	 */
	private ForegroundColorSpan fcs_in = new ForegroundColorSpan(SimbaApplication.mContext.getResources().getColor(R.color.calltype_in_text));
	private ForegroundColorSpan fcs_out = new ForegroundColorSpan(SimbaApplication.mContext.getResources().getColor(R.color.calltype_out_text));
	private ForegroundColorSpan fcs_miss = new ForegroundColorSpan(SimbaApplication.mContext.getResources().getColor(R.color.calltype_miss_text));
	
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its TextViews; a recycled row reuses the holder
		// stored in its tag.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_newcallrecord, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.item_newCallRecord_tv_date);
		
			holder.tv_number = (TextView) convertView.findViewById(R.id.item_newCallRecord_tv_number);
			holder.tv_type = (TextView) convertView.findViewById(R.id.item_newCallRecord_tv_type);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CallRecordBean bean = list.get(position);
		holder.tv_date.setText(CommonUtil.parseLongTimeToFormat(bean.system_time));
		holder.tv_number.setText(bean.phone_number);
		
		String str_duration=CommonUtil.formatLongToTimeStr(bean.call_time);
		
		

		if(bean.call_type.equals("in"))
		{
			String content;
			
			// A received call whose formatted duration is empty still shows one second rather than
			// a bare label.
			if(str_duration.length()>0)
			{
				content=str_filter_in+str_div+str_duration;
			}else{
				content=str_filter_in+str_div+"1秒";
			}
			holder.tv_type.setText(content);
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.gray));
			// The whole line is set gray first, then the label, the full text and fcs_in are
			// passed to UIHelper.setFilterStr.
			UIHelper.setFilterStr(holder.tv_type,str_filter_in, content, fcs_in);
		}
		else if(bean.call_type.equals("out"))
		{
			String content;
			if(str_duration.length()>0)
			{
				 content=str_filter_out+str_div+str_duration;
			}
			else
			{
				 // An outgoing call with no duration shows str_out_0 instead of a zero time.
				 content=str_filter_out+str_div+str_out_0;
			}
		
			holder.tv_type.setText(content);
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.gray));
			UIHelper.setFilterStr(holder.tv_type, str_filter_out, content, fcs_out);
		}
		else if(bean.call_type.equals("miss"))
		{
			String content=str_filter_miss;
			
			if(bean.call_time>0)
			{
				// The cast truncates: a call_time of 2.5 times ONE_RING_OF_TIMES gives 2 rings,
				// and any positive call_time below one interval gives 0, which the else branch
				// shows as 1 ring.
				int temp=(int) (bean.call_time/CallRecordAdapter.ONE_RING_OF_TIMES);
				if(temp>0)
				{
					content+=str_div+CallRecordAdapter.RING_TIMES_NOTE+temp+CallRecordAdapter.UNIT_OF_RING_TIMES;
				}
				else
				{
					content+=str_div+CallRecordAdapter.RING_TIMES_NOTE+"1"+CallRecordAdapter.UNIT_OF_RING_TIMES;
				}
			}
			
			
			holder.tv_type.setText(content);
			// Missed calls get no span; the entire text, label included, is red.
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}


	private class ViewHolder
	{
		public TextView tv_date;
		public TextView tv_duration;
		public TextView tv_number;
		public TextView tv_type;
	}
}
