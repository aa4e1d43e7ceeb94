/*
 * Lists the child nodes of a department for editing: sub-departments (item type 1), members (type
 * 2), and anything else drawn as an empty spacer (view type 0). getItemViewType maps each item to
 * one of these three view types. getView inflates or reuses the matching layout, binds the title
 * and, for members, the avatar and login-mode image, and sets the divider's indent from the type
 * of the next row. Each row's HolderView carries the item it currently shows. Its one click
 * listener turns a tap into navigation: opening a member's edit screen or chat, or posting a
 * NextDepartEvent for a sub-department.
 */
package cn.calnotra.activitys.org.adapter;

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
import cn.calnotra.activitys.org.bean.NewDepartSubNodeItem;
import cn.calnotra.activitys.org.bean.NextDepartEvent;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 编辑部门中部门及成员的适配器
 */
public class EditDeaprtSubNodeAdapter extends BaseAdapter {

    /**
     * Null until setList is called; getCount reports 0 while it is null.
     */
    private List<NewDepartSubNodeItem> mList = null;
    private Context mContext;


    public EditDeaprtSubNodeAdapter(Context context){
        mContext = context;
    }

    public void setList(List<NewDepartSubNodeItem> list){
        // Stores the caller's list itself, not a copy, so edits to that list show on the next
        // refresh.
        this.mList = list;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, or one whose type is neither 1 nor 2, falls to view type 0.
        int type = 0;
        NewDepartSubNodeItem item = mList.get(position);
        if (item != null)
        {
            switch (item.type)
            {
                case 1: // 子部门
                    type = 1;
                    break;
                case 2: // 成员
                    type = 2;
                    break;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than the highest value getItemViewType returns (2), because the list
        // recycles views only within a type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        int currentItemType = getItemViewType(position);
        switch (currentItemType) {
            case 0: {
                // Type 0 rows are inflated afresh on each call and returned before binding, so
                // they need no holder and ignore convertView.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_empty_item,parent, false);
                return convertView;
            }
            case 1: {
                if (null == convertView) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_subtitle_item,
                            parent, false);
                    holderView = new HolderView();
                    holderView.mSubTitleText = (TextView) convertView.findViewById(R.id.text_subtitle);
                    holderView.mTitleText = (TextView) convertView.findViewById(R.id.text_title);
                    holderView.line = convertView.findViewById(R.id.line);
                    holderView.mArrowImg = (ImageView) convertView.findViewById(R.id.icon_arrow);
                    holderView.mBtn = (Button) convertView.findViewById(R.id.btn_right);
                    holderView.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                    holderView.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    // The checkbox is hidden in both layouts. The listener is attached once per
                    // new view, to the arrow and to the whole row, and it reads the holder's
                    // current item when tapped.
                    holderView.checkBox.setVisibility(View.GONE);
                    holderView.mArrowImg.setOnClickListener(holderView.mOnClickListener);
                    convertView.setOnClickListener(holderView.mOnClickListener);
                    convertView.setTag(holderView);
                } else {
                    holderView = (HolderView) convertView.getTag();
                }
                break;
            }
            case 2:
            {
                if (null == convertView) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_contact_member_item,
                            parent, false);
                    holderView = new HolderView();
                    holderView.mSubTitleText = (TextView) convertView.findViewById(R.id.text_subtitle);
                    holderView.mTitleText = (TextView) convertView.findViewById(R.id.text_title);
                    holderView.line = convertView.findViewById(R.id.line);
                    holderView.mArrowImg = (ImageView) convertView.findViewById(R.id.icon_arrow);
                    holderView.mBtn = (Button) convertView.findViewById(R.id.btn_right);
                    holderView.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                    holderView.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holderView.mLoginTypeImg = (ImageView) convertView.findViewById(R.id.img_logintype);
                    holderView.checkBox.setVisibility(View.GONE);
                    holderView.mArrowImg.setOnClickListener(holderView.mOnClickListener);
                    convertView.setOnClickListener(holderView.mOnClickListener);
                    convertView.setTag(holderView);
                } else {
                    holderView = (HolderView) convertView.getTag();
                }
                break;
            }

        }

        // holderView.item is reassigned on every bind, so a recycled row's listener acts on the
        // item now shown rather than the one the view was created for.
        NewDepartSubNodeItem item = mList.get(position);
        if (item != null) {
            holderView.item = item;
            holderView.mTitleText.setText(item.getNodeTitle());
            holderView.mSubTitleText.setVisibility(View.GONE);

            switch (item.type) {
                case 1:
                    // The arrow icon depends on the type: a right arrow for a sub-department, an
                    // edit icon for a member.
                    holderView.mArrowImg.setImageResource(R.drawable.userinfo_arrow_right);
                    break;
                case 2:
                    holderView.mArrowImg.setImageResource(R.drawable.icon_org_edit_bg);
                    break;
            }
            // Only members get an avatar and status image. Views recycle per type, so a department
            // row never holds a member's avatar.
            displayFace(holderView, item);

            if (null != holderView && null != holderView.line) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holderView.line.getLayoutParams();
                // The last row, and any row followed by a spacer, gets a full-width divider from
                // the parent's left. A row followed by a department or member is indented to
                // layout_center. Example: types 1, 2, 0 give an indented line under row 0 and a
                // full line under row 1.
                if (position == getCount() - 1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Passing 0 removes the other alignment rule, so a recycled row never keeps
                    // both rules at once.
                    lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
                } else {
                    int nextItemViewType = getItemViewType(position + 1);
                    if (nextItemViewType != 0) {
                        lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.layout_center);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    } else {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    }
                }

                holderView.line.setLayoutParams(lp);
            }
        }
        return convertView;
    }

    /**
     * Inner class so that its listener can reach mContext.
     */
    class HolderView {
        TextView mTitleText, mSubTitleText;
        View line;
        ImageView mArrowImg;
        Button mBtn;
        ImageView mIcon,mLoginTypeImg;
        CheckBox checkBox;
        NewDepartSubNodeItem item;

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow on a member opens the manual member screen with its department and
                // user ids; the arrow on a department does nothing.
                switch (v.getId()) {
                    case R.id.icon_arrow:
                        if (item != null) {
                            switch (item.type) {
                                case 1:
                                    break;
                                case 2:
                                    ActivityUtil.toAddmemberByManualActivity(mContext,item.departid,
                                            item.userid);
                                    break;
                            }
                        }
                        break;
                    // A tap anywhere else opens a chat with a member. For a department it posts a
                    // NextDepartEvent with the department id and title, for a subscriber to move
                    // into that department.
                    default:
                        switch (item.type) {
                            case 2:
                                OpenChatActivityUtil.openChatActivityByUser(item.userid, mContext);
                                break;
                            case 1:
                                EventBus.getDefault().post(new NextDepartEvent(item.departid,item.getNodeTitle()));
                                break;
                        }
                        break;
                }
            }
        };
    }

    private void displayFace(HolderView holderView, NewDepartSubNodeItem item) {
        switch (item.type) {
            case 2:
                SimbaImageLoader.displayImage(holderView.mIcon, item.userid);
                displayImageStatus(holderView.mLoginTypeImg, item.userid);
                break;
        }
    }


    private void displayImageStatus(ImageView imageView,int userId) {
        SimbaImageLoader.displayLoginModeImage(imageView,userId);
    }
}
