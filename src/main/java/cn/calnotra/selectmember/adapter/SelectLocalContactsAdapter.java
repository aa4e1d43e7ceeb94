/*
 * Shows phone contacts as rows with a checkbox, an avatar and a letter header, and keeps a shared
 * selection set in step with taps. The constructor maps each section letter to the first position
 * that carries it and hands that map to the alphabet bar. getView binds a recycled row, picks the
 * avatar source and reads the checkbox state from the selection set. It shows the letter header
 * only where the letter differs from the previous row. A tap on the row or its checkbox toggles
 * that contact in the set, posts an add or remove event on the EventBus and redraws the list.
 */
package cn.calnotra.selectmember.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectLocalContactsAdapter extends BaseAdapter {
    private Context ctx;
    private List<Contact> list;
    private LayoutInflater inflater;
    private QuickAlphabeticBar alpha;
    /**
     * Section letter to first list position; stays null when the constructor gets a null alphabet
     * bar.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Selection set shared with the rest of the picker; until setAdapterSelectSet is called, taps
     * do nothing and checkboxes are left as they are.
     */
    private AdapterSelectSet<SelectMemberItem> mSelectSet;

    public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet) {
        this.mSelectSet = selectSet;
    }

    public SelectLocalContactsAdapter(Context ctx, List<Contact> list, QuickAlphabeticBar alpha) {
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.list = list;
        // A null list becomes an empty one so getCount, getItem and the indexer loop below need no
        // null checks.
        if (this.list == null) {
            this.list = new ArrayList<Contact>();
        }
        if (alpha != null) {
            //[A-Z-#] 首字母
            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < this.list.size(); i++) {
                String name = this.list.get(i).pingYinName.indexer;
                // Only the first position of each letter is kept, e.g. letters A, A, B give A→0
                // and B→2; if one letter appears in two separate runs, the second run is not
                // indexed.
                if (!alphaIndexer.containsKey(name)) {
                    alphaIndexer.put(name, i);
                }
            }
            this.alpha = alpha;
            if (this.alpha != null) {
                this.alpha.setAlphaIndexer(alphaIndexer);
            }
        }
    }

    /**
     * Passing a null bar throws a NullPointerException here; if the constructor got a null bar,
     * alphaIndexer is still null and that null is what the bar receives.
     */
    public void setAlpha(QuickAlphabeticBar alpha) {
        this.alpha = alpha;
        this.alpha.setAlphaIndexer(alphaIndexer);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow the current order of the list.
        return position;
    }

    /**
     * One holder exists per inflated row and lives in the row's tag; its listener reads bean at
     * click time, so a recycled row always toggles the contact it shows now.
     */
    class ViewHolder {
        TextView alpha;
        TextView name;
        TextView number;
        ImageView iv_head;
        TextView tv_headtag;
        CheckBox tv_left;
        Contact bean;
        LinearLayout rootLayout;

        public void setBean(Contact beans) {
            this.bean = beans;
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mSelectSet != null && bean != null) {
                    SelectMemberItem mSelectMemberItem = SelectMemberItem.createContact(bean);
                    // A contains status of 0 leads to an add and 1 to a remove; any other value
                    // changes nothing but still redraws.
                    int selectedStatus = mSelectSet.contains(mSelectMemberItem);
                    switch (selectedStatus) {
                        case 0:
                            boolean succee = mSelectSet.add(mSelectMemberItem);
                            if (succee) {
                                // The event is posted only when the set accepted the add, so
                                // listeners see no event for a rejected add.
                                EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
                            }
                            break;

                        case 1:
                            succee = mSelectSet.remove(mSelectMemberItem);
                            if (succee) {
                                EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.REMOVE_EVENT);
                            }
                            break;
                    }
                    // Redrawing makes showCheckBox reread every visible row's state from the set,
                    // which is how the tapped checkbox ends up matching the set.
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_select_localcontacts_item, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView.findViewById(R.id.selectcontact_text_name);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.itemLocalcontacts_iv_headimg);
            holder.tv_headtag = (TextView) convertView.findViewById(R.id.itemLocalcontacts_tv_headtag); //头像TAG
            holder.tv_left = (CheckBox) convertView.findViewById(R.id.itemLocalcontacts_tv_left); //添加 删除
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.layout_root);
            holder.number = (TextView) convertView.findViewById(R.id.selectcontact_text_title);

            // The checkbox and the whole row share one listener, so a tap anywhere on the row
            // toggles the contact.
            holder.tv_left.setOnClickListener(holder.mOnClickListener);
            holder.rootLayout.setOnClickListener(holder.mOnClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = list.get(position);
        // Rebinding on every call is required because a recycled holder still points at the
        // contact of its previous position.
        holder.setBean(contact);
        String name = contact.getName();
        String number = contact.getPhoneNum();
        holder.bean = contact;

        holder.name.setText(name);
        holder.number.setText(number);

        // Contacts with a Simba number load their avatar by user id; other contacts use the device
        // photo or a text drawable.
        if (contact.isSimbaNumber()) {
            //头像
            setSimbaHeadImage(contact, holder);
        } else {
            //头像
            setPhoneContactHeadImage(contact, holder);
        }

        //add remove state
        showCheckBox(holder.tv_left, contact);

        //alpha
        String currentStr = contact.pingYinName.indexer;
        String previewStr;
        // The first row is compared against " ", so it shows a header unless its own letter is "
        // ". With letters A, A, B, headers appear at positions 0 and 2 only.
        if ((position - 1) >= 0) {
            previewStr = list.get(position - 1).pingYinName.indexer;
        } else {
            previewStr = " ";
        }
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 设置复选框的状态
     *
     * @param tv_left
     * @param bean
     */
    private void showCheckBox(CheckBox tv_left, Contact bean) {
        // Without a set or contact the checkbox keeps whatever state the recycled row last had.
        if (mSelectSet != null && bean != null) {
            int selectedStatus = mSelectSet.contains(SelectMemberItem.obtainContact(bean));
            AdapterSelectSet.setCheckBoxStatus(tv_left, selectedStatus);
        }
    }

    /**
     * 设置手机联系人头像信息 优先拍照之后的头像：其次颜色值+姓名第一个字
     */
    private void setPhoneContactHeadImage(Contact cb, ViewHolder holder) {
        try {
            // A cached bitmap is tried only for photoId > 0; a null bitmap or any exception falls
            // back to the coloured name drawable.
            if (cb.photoId > 0) {
                Bitmap bitmap = TmCommonCache.getBitmapByPhotoId(cb.getContactId(), ctx);
                if (bitmap != null) {
                    holder.iv_head.setImageBitmap(bitmap);
                    holder.tv_headtag.setVisibility(View.INVISIBLE);
                } else {
                    setColorHeadImage(cb, holder);
                }
            } else {
                setColorHeadImage(cb, holder);
            }
        } catch (Exception e) {
            setColorHeadImage(cb, holder);
        }
    }

    /**
     * 通过颜色值和姓名第一个字
     *
     * @param ct
     */
    private void setColorHeadImage(Contact ct, ViewHolder holder) {
        // The drawable is built from the contact's name with the app-wide header options.
        SimbaImageLoader.displayTextDrawable(holder.iv_head, ct.getName(), SimbaApplication.headerOptions);
        holder.tv_headtag.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置 SimbaId成员头像信息
     */
    private void setSimbaHeadImage(Contact cb, ViewHolder holder) {
        holder.tv_headtag.setVisibility(View.INVISIBLE);   //不再显示Simba Tag

        SimbaImageLoader.displayUnGrayImage(holder.iv_head, cb.getUserid());
    }

    /**
     * The caller must call notifyDataSetChanged; the letter index built in the constructor is not
     * rebuilt, so its positions stay as they were.
     */
    public void remove(int position) {
        list.remove(position);
    }
}
