/*
 * Feeds a sectioned contact page with three row kinds chosen from each NewContactItem's type:
 * blank spacers, title rows and normal rows. getItemViewType maps an item to a view type, and
 * getView inflates or recycles the matching layout, then binds the title, optional subtitle, icon,
 * right-hand button or arrow, checkbox and divider line. Data is replaced through setList, and
 * setCheckModule toggles the checkboxes on every bound row. The edit button on type-2 items, shown
 * only for managers, opens OrganizationManagerActivity through one shared click listener.
 */
package cn.calnotra.adapter;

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
import cn.calnotra.activitys.org.OrganizationManagerActivity;
import cn.calnotra.bean.NewContactItem;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人page adapter
 */
public class NewContactAdapter extends BaseAdapter{
	
	/**
	 * Owned by the adapter: setList copies the caller's elements in, so later changes to the
	 * caller's list are not seen until setList is called again.
	 */
	private List<NewContactItem> mList = null;
	private Context mContext;
	
	/**
	 * 是否显示复选框
	 */
	private boolean isCheckModule = false;
	

	public NewContactAdapter(Context c){
		mContext = c;
	}
	
	public void setCheckModule(boolean isCheckModule) {
		this.isCheckModule = isCheckModule;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setCheckModule this does not call notifyDataSetChanged, so the caller must notify the
	 * list view after replacing the data.
	 */
	public void setList(List<NewContactItem> list){
		if(mList != null){
			mList.clear();
		}else{
			mList = new ArrayList<NewContactItem>();
		}
		if(list != null){
			mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 视图类型 0:空白项(item.type为1) 1:标题项(item.type为3) 2:普通项(其他)
	 */
	@Override
	public int getItemViewType(int position) {
		// A null item keeps type 0 and is drawn as a blank spacer.
		int type = 0;
		NewContactItem item = mList.get(position);
		if(item != null){
			switch (item.type) {
			case 1:
				break;
			case 3:
				type = 1;
				break;
			default:
				type = 2;
				break;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType returns (0, 1, 2), because the list view
		// keeps a separate recycle pool per type.
		return 3;
	}
		
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HolderView holderView = null;
		int currentItemType = getItemViewType(position);
		switch (currentItemType) {
		case 0:
			//空白项
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_empty_item, parent, false);
			return convertView;
		case 1:
			//标题
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_subtitle_item, parent, false);
				holderView = new HolderView();
				holderView.mSubTitleText = (TextView) convertView.findViewById(R.id.text_subtitle);
				holderView.mTitleText = (TextView) convertView.findViewById(R.id.text_title);
				holderView.line = convertView.findViewById(R.id.line);
				holderView.mArrowImg = (ImageView) convertView.findViewById(R.id.icon_arrow);
				holderView.mBtn = (Button) convertView.findViewById(R.id.btn_right);
				holderView.mIcon = (ImageView) convertView.findViewById(R.id.icon);
				holderView.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			break;
		case 2:
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_item, parent, false);
				holderView = new HolderView();
				holderView.mSubTitleText = (TextView) convertView.findViewById(R.id.text_subtitle);
				holderView.mTitleText = (TextView) convertView.findViewById(R.id.text_title);
				holderView.line = convertView.findViewById(R.id.line);
				holderView.mArrowImg = (ImageView) convertView.findViewById(R.id.icon_arrow);
				holderView.mBtn = (Button) convertView.findViewById(R.id.btn_right);
				holderView.mIcon = (ImageView) convertView.findViewById(R.id.icon);
				holderView.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			break;
		default:
			break;
		}
		
		NewContactItem item = mList.get(position);
		if(item != null){
			holderView.mTitleText.setText(item.title);
			//副标题
			if(!TextUtil.isEmpty(item.subtitle)){
				holderView.mSubTitleText.setText(item.subtitle);
				holderView.mSubTitleText.setVisibility(View.VISIBLE);
			}else{
				holderView.mSubTitleText.setVisibility(View.GONE);
			}
						
			//图标处理
			switch (item.type) {
			case 3:
				//什么都不做
				break;
			case 2:
				holderView.mIcon.setImageResource(item.iconResid);
				// isManager is read from the GlobalVarData singleton at bind time, so a change
				// shows only once rows are rebound.
				if(GlobalVarData.getInstance().isManager){
					holderView.mBtn.setVisibility(View.VISIBLE);
					holderView.mBtn.setOnClickListener(mOnClickListener);
					holderView.mArrowImg.setVisibility(View.GONE);
				}else{
					holderView.mBtn.setVisibility(View.GONE);
					holderView.mArrowImg.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				break;
			default:
				holderView.mIcon.setImageResource(item.iconResid);
				holderView.mBtn.setVisibility(View.GONE);
				holderView.mArrowImg.setVisibility(View.VISIBLE);
				break;
			}
			if(holderView.checkBox != null){
				if(isCheckModule){
					holderView.checkBox.setVisibility(View.VISIBLE);
				}else{
					holderView.checkBox.setVisibility(View.GONE);
				}
			}
			
			//处理每一行下面的分隔线：最后一行或下一行是空白项时靠父布局左侧，其他情况与中间区域左侧对齐
			if(holderView != null){
				if(holderView.line != null){
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holderView.line.getLayoutParams();
					// The last row is handled first because the other branch reads the view type
					// of position + 1, which would be out of range at the end.
					if(position == getCount() - 1){
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						holderView.line.setLayoutParams(lp);
					}else{
						int currenttype = getItemViewType(position + 1);
						switch (currenttype) {
						case 0:
							lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							break;
						default:
							lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.layout_center);
							holderView.line.setLayoutParams(lp);
							break;
						}
					}
				}
			}
		}
		
		return convertView;
	}
	
	class HolderView{
		TextView mTitleText;
		TextView mSubTitleText;
		View line;
		ImageView mIcon;
		ImageView mArrowImg;
		Button mBtn;
		CheckBox checkBox;
	}
	
	/**
	 * 组织架构右侧编辑按钮 点击事件
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityUtil.toActivity(mContext, OrganizationManagerActivity.class);
		}
	};

}
