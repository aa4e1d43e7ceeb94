package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证消息列表适配器
 * 
 * A row a message: the sender's face (a friend request), the group's icon (a group invitation)
 * or the system icon (the guide), the name, time, title and content, and the result once handled
 * (已同意/已拒绝/消息无效). A request still open shows "未处理".
 */
public class SysMsgAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SysMsgBean> mList = new ArrayList<SysMsgBean>();

	public SysMsgAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the messages; null empties the list. The caller refreshes the view afterwards.
	 */
	public void setList(List<SysMsgBean> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sysmsg_list_row, parent, false);
			holder = new Holder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.sysmsg_row_img_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.sysmsg_row_text_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.sysmsg_row_text_time);
			holder.titleText = (TextView) convertView.findViewById(R.id.sysmsg_row_text_title);
			holder.contentText = (TextView) convertView.findViewById(R.id.sysmsg_row_text_content);
			holder.resultText = (TextView) convertView.findViewById(R.id.sysmsg_row_text_result);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SysMsgBean msg = (SysMsgBean) getItem(position);
		if (msg != null) {
			String name = msg.getName();
			holder.nameText.setText(TextUtil.getFliteStr(name));
			holder.timeText.setText(msg.getTime());
			holder.titleText.setText(msg.getTitle());
			holder.contentText.setText(msg.getContent());

			switch (msg.type) {
			case SysMsgBean.FRIENDSYSMSGTYPE:
				SimbaImageLoader.displayUnGrayImage(holder.headImg, msg.getSenderId(), name);
				break;
			case SysMsgBean.GROUPSYSMSGTYPE:
				GroupSysMsg gsm = msg.getGroupSysMsg();
				SimbaImageLoader.displayGroupSystemIcon(holder.headImg, gsm == null ? 0 : gsm.picid);
				break;
			default:
				SimbaImageLoader.displaySystemMsgIcon(holder.headImg);
				break;
			}

			// getResultContent re-reads the stored result, so a request handled elsewhere shows
			// its outcome on the next redraw.
			CharSequence result = msg.getResultContent();
			if (!TextUtil.isEmpty(result)) {
				holder.resultText.setText(result);
				holder.resultText.setVisibility(View.VISIBLE);
			} else if (msg.type != SysMsgBean.GUIDETYPE && !msg.isHandler()) {
				holder.resultText.setText("未处理");
				holder.resultText.setVisibility(View.VISIBLE);
			} else {
				holder.resultText.setText("");
				holder.resultText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class Holder {
		ImageView headImg;
		TextView nameText;
		TextView timeText;
		TextView titleText;
		TextView contentText;
		TextView resultText;
	}
}
