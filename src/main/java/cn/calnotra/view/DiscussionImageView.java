/*
 * Holds four image slots found in a view supplied by the caller for one discussion group. While no
 * group id is set (gid 0), refreshImage hides all four slots; otherwise it looks up the group and
 * its member list in GroupCacheManager. Call setGid before refreshImage, because the id defaults
 * to 0.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;

import java.util.List;

public class DiscussionImageView {
	
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	
	private int gid;
	
	/**
	 * The context argument is not kept; only the passed view is searched for the four slots.
	 */
	public DiscussionImageView(Context context,View view){
		initView(view);
	}
	
	public void setGid(int gid){
		this.gid = gid;
	}
	
	public void initView(View view){
		img1 = (ImageView) view.findViewById(R.id.discussion_img1);
		img2 = (ImageView) view.findViewById(R.id.discussion_img2);
		img3 = (ImageView) view.findViewById(R.id.discussion_img3);
		img4 = (ImageView) view.findViewById(R.id.discussion_img4);
	}
	
	public void refreshImage(){
		if(gid!=0){
			GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
			
			if(group!=null){
				List<GroupRelationBean> list = group.getGroupMemberList();
				
				if(list!=null){
					list.size();
				}
			}
			
		}else{
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.INVISIBLE);
			img4.setVisibility(View.INVISIBLE);
		}
	}

}
