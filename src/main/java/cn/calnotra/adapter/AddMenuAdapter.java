/*
 * Supplies the entries of an add/create menu, each a DiscoverBean holding a title, a subtitle, an
 * icon resource, a visibility constant and a click listener. initData builds the entries from the
 * constructor. The two department entries come first and appear only when the global manager flag
 * is set. They are followed by the add-friend, create-group and create-discussion entries, each of
 * which opens a screen and logs an event through UmenUtil. getView binds only the icon and title
 * and does not attach the stored listeners.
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
import cn.calnotra.activitys.friendgroup.SearchFriendActivity;
import cn.calnotra.activitys.group.CreateDiscussionActivity;
import cn.calnotra.activitys.group.CreateGroupActivity;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DiscoverBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.UmenUtil;

import java.util.ArrayList;

public class AddMenuAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Created non-null at declaration, so the constructor's call to initData always takes the
     * clear branch.
     */
    ArrayList<DiscoverBean> mListBean = new ArrayList<DiscoverBean>();
    
    public AddMenuAdapter(Context context){
        this.mContext = context;
        initData();
    }

    @Override
    public int getCount() {
        return mListBean == null ? 0 : mListBean.size();
    }

    @Override
    public Object getItem(int position) {
        return mListBean == null ? null : position < mListBean.size() ? mListBean
                .get(position) : null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            // Inflating against the parent without attaching lets the row pick up the parent's
            // layout parameters.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_addmenu, parent, false);
            holderView.titleText = (TextView) convertView.findViewById(R.id.text_title);
            holderView.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            convertView.setTag(holderView);
        } 
        else {
            holderView = (HolderView) convertView.getTag();
        }
        // Goes through getItem, which returns null past the end of the list; in that case the
        // recycled row keeps its previous icon and title.
        DiscoverBean bean = (DiscoverBean) getItem(position);
        if (bean != null) {
            holderView.imageView.setImageResource(bean.mImgResid);
            holderView.titleText.setText(bean.mName);
        }
     
        return convertView;
    }
    
    /**
     * Clearing first means a repeated call rebuilds the same entries from the current manager flag
     * instead of appending duplicates. With the flag set there are five entries, otherwise three.
     * It does not call notifyDataSetChanged.
     */
    public void initData(){
        if(mListBean == null){
            mListBean = new ArrayList<DiscoverBean>();
        }
        else{
            mListBean.clear();
        }
        
        if(GlobalVarData.getInstance().isManager)
        {
	        mListBean.add(new DiscoverBean("添加部门", "为当前组织添加部门",
	                R.drawable.icon_menu_adddepart_bg, View.GONE,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The company is looked up at click time, and the screen opens only
							// when a company exists with a non-zero id; otherwise the click does
							// nothing.
							CompanyBean companyBean=DaoFactory.getInstance().getCompanyDao().search();
							if(companyBean!=null && companyBean.id != 0){
								ActivityUtil.toAddDepartmentActivity(mContext, companyBean.id);
							}
						}
					}));
	        mListBean.add(new DiscoverBean("添加成员", "可以从通讯录为当前组织添加新成员",
	                R.drawable.icon_menu_adddepartmember_bg, View.GONE, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CompanyBean companyBean=DaoFactory.getInstance().getCompanyDao().search();
							if(companyBean!=null && companyBean.id != 0){
								ActivityUtil.toAddDepartMemberActivity(mContext, companyBean.id);
							}
						}
					}));
        }
        mListBean.add(new DiscoverBean("添加好友", "手动添加好友", R.drawable.icon_menu_addfriend_bg,
                View.GONE,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each of the last three entries opens its screen first and then records a
						// UmenUtil event for that action.
						ActivityUtil.toActivity(mContext, SearchFriendActivity.class);	
						UmenUtil.onEvent_contact_to_addfriend(mContext);
					}
				}));
        mListBean.add(new DiscoverBean("创建群组", "多人固定群组聊天", R.drawable.icon_menu_creategroup_bg,
                View.GONE, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityUtil.toActivity(mContext, CreateGroupActivity.class);	
						UmenUtil.onEvent_contact_to_creategroup(mContext);
					}
				}));
        mListBean.add(new DiscoverBean("创建讨论组", "临时建立多人聊天", R.drawable.icon_menu_creatediscussion_bg,
                View.GONE, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityUtil.toActivity(mContext, CreateDiscussionActivity.class);	
						UmenUtil.onEvent_contact_to_createDiscussion(mContext);
					}
				}));
    }
    
    
    class HolderView{
        TextView titleText;
        ImageView imageView;
        
    }
    
}
