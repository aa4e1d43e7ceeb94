package cn.calnotra.activitys.offlinefile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.DownloadFileActivity;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesBean;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线文件列表适配器
 * 
 * Each row shows the file's type icon, name, send time and description, with a check box. The
 * check box always toggles the file's selection. A tap on the row opens the file's download
 * page in view mode (2) and toggles the selection in the other modes (edit, or 3 when picking
 * files to send).
 */
public class OfflineFileAdapter extends BaseAdapter {

	/** 查看模式 */
	public static final int MODE_VIEW = 2;
	/** 选择发送模式 */
	public static final int MODE_SEND = 3;

	/** 当前模式，由CloudLayout设置 */
	public int currentMode = MODE_VIEW;

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Kept by reference: CloudLayout clears and refills the same list and then notifies.
	 */
	private List<ImOfflineFilesBean> mList;

	/**
	 * Selected files by file id, in the order they were selected. Keyed by id so a selection
	 * survives a reload that brings new objects for the same files.
	 */
	private Map<Long, ImOfflineFilesBean> mSelectMap = new LinkedHashMap<Long, ImOfflineFilesBean>();

	private OnCheckClickListener1 mListener;

	public OfflineFileAdapter(Context context, List<ImOfflineFilesBean> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * 选中状态改变的回调
	 */
	public interface OnCheckClickListener1 {
		public void onCheckClick(ImOfflineFilesBean offlineFileGetBean);
	}

	public void setListener(OnCheckClickListener1 listener) {
		mListener = listener;
	}

	/**
	 * Takes the list by reference. Selected files missing from the new list are dropped; the
	 * others are kept and point at the new objects.
	 */
	public void resetData(List<ImOfflineFilesBean> list) {
		mList = list;
		if (mSelectMap.isEmpty()) {
			return;
		}
		Map<Long, ImOfflineFilesBean> current = new LinkedHashMap<Long, ImOfflineFilesBean>();
		if (mList != null) {
			for (ImOfflineFilesBean bean : mList) {
				if (bean != null) {
					long id = bean.getId();
					current.put(id, bean);
				}
			}
		}
		Iterator<Map.Entry<Long, ImOfflineFilesBean>> it = mSelectMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, ImOfflineFilesBean> entry = it.next();
			if (current.containsKey(entry.getKey())) {
				entry.setValue(current.get(entry.getKey()));
			} else {
				it.remove();
			}
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList != null && position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelectedSize() {
		return mSelectMap.size();
	}

	/**
	 * 已选文件，按选中先后排列；没有选中时为空数组
	 */
	public ImOfflineFilesBean[] getSelectList() {
		ImOfflineFilesBean[] array = new ImOfflineFilesBean[mSelectMap.size()];
		return mSelectMap.values().toArray(array);
	}

	/**
	 * 全选
	 */
	public void onSelectAll() {
		if (mList != null) {
			for (ImOfflineFilesBean bean : mList) {
				if (bean != null) {
					long id = bean.getId();
					if (!mSelectMap.containsKey(id)) {
						mSelectMap.put(id, bean);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 清除全部选择
	 */
	public void clearSelected() {
		mSelectMap.clear();
		notifyDataSetChanged();
	}

	public boolean isSelected(ImOfflineFilesBean bean) {
		if (bean == null) {
			return false;
		}
		long id = bean.getId();
		return mSelectMap.containsKey(id);
	}

	/**
	 * Toggles one file and tells the listener, which updates the counts and buttons.
	 */
	private void toggleSelect(ImOfflineFilesBean bean) {
		long id = bean.getId();
		if (mSelectMap.containsKey(id)) {
			mSelectMap.remove(id);
		} else {
			mSelectMap.put(id, bean);
		}
		notifyDataSetChanged();
		if (mListener != null) {
			mListener.onCheckClick(bean);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.offlinefile_list_row, parent, false);
			holder = new Holder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.offlinefile_row_check);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.offlinefile_row_img_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.offlinefile_row_text_name);
			holder.detailText = (TextView) convertView.findViewById(R.id.offlinefile_row_text_detail);
			// The same holder listens on the row and on its check box, and acts on whatever file
			// the row shows at the time of the tap.
			convertView.setOnClickListener(holder);
			holder.checkBox.setOnClickListener(holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImOfflineFilesBean bean = (ImOfflineFilesBean) getItem(position);
		holder.bean = bean;
		if (bean != null) {
			holder.nameText.setText(TextUtil.getFliteStr(bean.getFileName()));
			SimbaImageLoader.displayFileTypeIcon(holder.iconImg, bean.getFileName());
			String time = TimeUtils.parseDate(TimeUtils.getDate(bean.getSendTime()), TimeUtils.TYPE_OFFLINEFILE);
			String dis = bean.getFileDis();
			if (TextUtil.isEmpty(dis)) {
				holder.detailText.setText(time == null ? "" : time);
			} else {
				holder.detailText.setText(String.format("%s  %s", time == null ? "" : time, dis));
			}
			holder.checkBox.setChecked(isSelected(bean));
		}
		return convertView;
	}

	class Holder implements View.OnClickListener {
		CheckBox checkBox;
		ImageView iconImg;
		TextView nameText;
		TextView detailText;
		ImOfflineFilesBean bean;

		@Override
		public void onClick(View v) {
			if (bean == null) {
				return;
			}
			if (v == checkBox || currentMode != MODE_VIEW) {
				toggleSelect(bean);
			} else {
				// 查看模式下打开文件下载页
				ActivityUtil.toDownLoadOfflineFileActivity(mContext, bean.getId(), bean.getFilePath(), bean.getFileName(),
						bean.getFileSize(), DownloadFileActivity.OFFLINEFILE, 0, 0, bean);
			}
		}
	}
}
