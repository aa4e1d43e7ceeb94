/*
 * Binds a list of search results to list rows, each row showing a name, an icon and, for some
 * results, a memo line. setList copies the results into the adapter's own list. getView reuses
 * inflated rows through a holder kept in the row's tag, then picks icon and memo handling by the
 * result's numeric type. Type 0 fills the memo from the department route cache and loads a user
 * image, type 1 shows a group icon and type 2 a department icon; any other type gets only the
 * name.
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
import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.cache.DepartRouteCacheManager;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	
	private static final String TAG = "SearchAdapter";
	private Context mContext;
	
	private List< SearchResultBean> mList;
	
	private boolean isUnGray = true;
	
	private int showModule = 0;
	
	public SearchAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * @param context
	 * @param isGray   true为彩色头像
	 */
	public SearchAdapter(Context context, boolean isGray) {
		// Stores the flag in isUnGray; the one-argument constructor leaves it at its default of
		// true.
		mContext = context;
		this.isUnGray = isGray;
	}
	
	/**
	 * After the first call the same list object is cleared and refilled, so later changes to the
	 * caller's list do not reach the adapter; nothing is redrawn until notifyDataSetChanged is
	 * called.
	 */
	public void setList(List< SearchResultBean> list) {
		if(mList == null)
			mList = new ArrayList< SearchResultBean>();
		else
			mList.clear();
		if(list != null)
			mList.addAll(list);
	}
	
	@Override
	public int getCount() {
		
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns null for a position at or past the end instead of throwing.
		return (mList != null && mList.size() > position) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A row is inflated only when the list has none to recycle; the holder saved in the tag
		// avoids repeating the findViewById lookups on reuse.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_search_user_item, null);
			holder = new HolderView();
			holder.mImageView = (ImageView)convertView.findViewById(R.id.adapter_search_user_item_img_icon);
			holder.mNameText = (TextView)convertView.findViewById(R.id.adapter_search_user_item_text_name);
			holder.mMemoText = (TextView)convertView.findViewById(R.id.adapter_search_user_item_text_memo);
			convertView.setTag(holder);
		}
		else {
			holder = (HolderView)convertView.getTag();
		}
		if (mList != null) {
			SearchResultBean searchResult = mList.get(position);
			
			if(searchResult != null) {
				holder.mNameText.setText(searchResult.getName());
				switch (searchResult.type) {
					
					case 0:
						// The memo is made visible again here because a recycled row may have been
						// hidden by an earlier type 1 or type 2 result.
						holder.mMemoText.setVisibility(View.VISIBLE);
						//部门展示
						DepartRouteCacheManager.getInstance().setDepartRoutName(searchResult.getUserid(), holder.mMemoText);
						if (searchResult.user != null) {
							SimbaImageLoader.displayUnGrayImage(holder.mImageView, searchResult.user.userid);
						} else {
							// Without a user object the row falls back to the default face
							// drawable.
							holder.mImageView.setImageResource(R.drawable.face_male);
						}
						break;
						
					case 1:
						holder.mMemoText.setVisibility(View.GONE);
						
						//显示讨论组或群的图标  
						if (searchResult.group != null) {
							// Group type 1 gets a discussion image built from its gid, and type 0
							// gets its own picture; any other group type keeps whatever image the
							// recycled row already showed.
							if(searchResult.group.type == 1) {
								DiscussionImageHelper.displayDiscussionImage(holder.mImageView, searchResult.group.gid);
							} else if(searchResult.group.type == 0) {
								SimbaImageLoader.displayGroupSystemIcon(holder.mImageView, searchResult.group.pic);
							}
						}
						
						break;
						
					case 2:
						holder.mMemoText.setVisibility(View.GONE);
						SimbaImageLoader.displayDepartSystemIcon(holder.mImageView);
						break;
					default:
						break;
						
				}
				
			}
			
		}
		
		
		return convertView;
	}
	
	
	class HolderView{
		ImageView mImageView;
		TextView mNameText;
		TextView mMemoText;
	}
	
	

}
