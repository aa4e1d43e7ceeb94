/*
 * Shows a list of past conferences, and each row can expand to show its members and a playback
 * control for the recording. getView binds one conference per row. The expansion state is a single
 * conference id in mCurrentTmConfIdExpend, and a row click toggles it and rebuilds the list.
 * Playback goes through the shared RecordPlayer instance, so each bound row's play icon is derived
 * from that player's current URL and state. The nested SubAdapter lists the members of the
 * expanded row and toggles each one in TmCache's chosen-person list, then broadcasts the change.
 */
package cn.calnotra.activity.teleconference.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activity.teleconference.TmMemberBean;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberInfo;
import cn.calnotra.activity.teleconference.base.BaseListAdapter;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.RecordPlayer;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.ToolUtil;
import cn.calnotra.util.Contact;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.ProgressBarCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from lst_conferenceInfo. The list is replaced by setListConferenceInfo or extended by
 * addListConferenceInfo, and either call triggers a redraw.
 */
public class HistoryMeetingAdapter extends BaseListAdapter
{
    String tag ="HistoryMeetingAdapter3";

    /**
     * Only one row can be expanded at a time, because getView compares each row's getTmConfId
     * against this single value.
     */
    long mCurrentTmConfIdExpend = 0;//当前已展开的会议的ID,0则代表没有会议展开

    List<TmConferenceInfo> lst_conferenceInfo = new ArrayList<TmConferenceInfo>();

    private LayoutInflater mInflater;

    public boolean isNeedStartMeeting = true;

    //移动网络下只提示一次
    private boolean isNeedNoteMobileNet = true;

    /**
     * Set through setListView and used only by the row click to scroll. It must be set before any
     * row is clicked.
     */
    ListView lv;

    HistoryFragment historyFragment;

    public HistoryMeetingAdapter(HistoryFragment fragment, boolean isNeedStartMeeting)
    {
        super(fragment.getActivity());

        RecordPlayer.getInstance();

        this.historyFragment = fragment;
        mInflater = LayoutInflater.from(context);
        this.isNeedStartMeeting = isNeedStartMeeting;
    }


    @Override
    public int getCount()
    {
        return lst_conferenceInfo.size();
    }

    @Override
    public Object getItem(int position)
    {
        return lst_conferenceInfo.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ItemHolder holder;

        // The conference is fetched before the view is created or reused, so the listeners below
        // capture this row's conference even on a recycled view.
        final TmConferenceInfo info = lst_conferenceInfo.get(position);

        // Recycling: a new row is inflated and its child views are cached in an ItemHolder tag. A
        // reused row reads the holder back, so every field below must be reset on each bind.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.tm_item_history_meeting3, null);

            holder = new ItemHolder();

            holder.viiewGroup_members = (ViewGroup) convertView.findViewById(R.id.tm_itemHistoryMeeting3_viewgroup_members);
            holder.viiewGroup_play = (ViewGroup) convertView.findViewById(R.id.tm_itemHistoryMeeting3_viewgroup_play);

            holder.tv_members = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_tv_members);
            holder.tv_linesub = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_lineSub);
            holder.tv_createTime = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_tv_date);
            holder.tv_accessnumber = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_tv_accessNumber);
            holder.tv_memberCount = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_tv_memberCount);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_tv_username);
            holder.tv_theme = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_tv_theme);
            holder.tv_charge = (TextView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_tv_charge);
            holder.iv_arrow = (ImageView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_iv_arrow);
            holder.iv_play = (ImageView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_iv_play);
            holder.iv_record = (ImageView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_iv_record);
            holder.pbcustom_play = (ProgressBarCustom) convertView.findViewById(R.id.tm_itemHistoryMeeting3_pbcustom);
            holder.lv = (ListView) convertView.findViewById(R.id.tm_itemHistoryMeeting3_lv);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemHolder) convertView.getTag();
        }

        //pbcustom的tag放播放地址
        holder.pbcustom_play.setTag(info.getRecordFileUrl());
        holder.iv_play.setTag(info.getRecordFileUrl());


        holder.tv_createTime.setText(info.getCreateFormatDataTime());

        // The first member with role 1 is removed from this list. The count and the expanded
        // sub-list use what remains, so 4 members with one role-1 member show "(3人)".
        List<TmMemberInfo> list_members = info.getTmMemberInfos();

        for(int i=0;i<list_members.size();i++){//移除第一个角色为1的成员
            TmMemberInfo memb = list_members.get(i);
            if (memb.getMemberRole() == 1){
                list_members.remove(i);
                break;
            }
        }
        // getParterStr reads the member list again from info, after the removal above.
        holder.tv_members.setText("参会人:" + getParterStr(info));
        holder.tv_memberCount.setText("(" + list_members.size() + "人)");
        holder.tv_accessnumber.setText("(" + info.getScheduserMobile() + ")");
        holder.tv_username.setText(info.getUserName());
        holder.tv_theme.setText(info.getSubject());
        holder.tv_charge.setText("会议费用:" + info.getChargeSum().toString() + "元");


        // The expanded row builds a fresh SubAdapter on every bind. Redrawing the outer adapter is
        // therefore what refreshes the sub-list's check marks.
        if (info.getTmConfId() == mCurrentTmConfIdExpend){
            holder.iv_arrow.setImageResource(R.drawable.tm_i_btn_arrowdown);

            SubAdapter subAdapter = new SubAdapter( list_members);
            holder.lv.setAdapter(subAdapter);

            holder.lv.setVisibility(View.VISIBLE);
            holder.tv_linesub.setVisibility(View.VISIBLE);
        }
        else{
            holder.iv_arrow.setImageResource(R.drawable.tm_i_btn_arrowleft);
            holder.lv.setVisibility(View.GONE);
            holder.tv_linesub.setVisibility(View.GONE);
        }


        // Three cases. An expanded row with a recording hides the member summary and shows the fee
        // and play group. An expanded row without a recording shows only the fee. A collapsed row
        // shows only the member summary.
        if (info.getTmConfId() == mCurrentTmConfIdExpend && info.isHaveRecord()){
            holder.tv_charge.setVisibility(View.VISIBLE);
            holder.viiewGroup_members.setVisibility(View.GONE);
            holder.viiewGroup_play.setVisibility(View.VISIBLE);
        }
        else if (info.getTmConfId() == mCurrentTmConfIdExpend){
            holder.viiewGroup_members.setVisibility(View.GONE);
            holder.viiewGroup_play.setVisibility(View.GONE);
            holder.tv_charge.setVisibility(View.VISIBLE);//目前保存需要显示会议费用
        }
        else if (info.getTmConfId() != mCurrentTmConfIdExpend){
            holder.viiewGroup_members.setVisibility(View.VISIBLE);
            holder.viiewGroup_play.setVisibility(View.GONE);
            holder.tv_charge.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so rows without a recording keep the
        // same layout.
        if (info.isHaveRecord()){
            holder.iv_record.setVisibility(View.VISIBLE);
        }
        else{
            holder.iv_record.setVisibility(View.INVISIBLE);
        }


        // The icon follows the global player. Only the row whose URL equals the player's URL shows
        // pause, and it rebinds the player to this holder's views, because the previously bound
        // views may now belong to another row. Both conditions are evaluated, since the operator
        // is the non-short-circuit one.
        if (RecordPlayer.getInstance().isPreparing() | RecordPlayer.getInstance().isPlaying()){
            if(!RecordPlayer.getInstance().getUrl().equals(info.getRecordFileUrl())) {
                //表示不是当前播放的
                holder.iv_play.setImageResource(R.drawable.tm_i_btn_playrecord);
            }
            else{
                //是当前播放的，这里还要重置view的进度板
                RecordPlayer.getInstance().setBindView(holder.pbcustom_play, holder.iv_play);

                RecordPlayer.getInstance().setBindView(holder.pbcustom_play,holder.iv_play);

                holder.iv_play.setImageResource(R.drawable.tm_i_btn_pauserecord);
            }
        }
        else{
            holder.iv_play.setImageResource(R.drawable.tm_i_btn_playrecord);
        }


        /**
         * 点击展开项，点击播放项都需要停止冒泡，不然点击播放的时候，其父布局的onclick就会响应了
         */
        holder.viiewGroup_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // A final copy so the anonymous listeners below can capture the holder.
        final ItemHolder holder2 = holder;

        // With no network, tapping play only shows a toast. On a mobile network the first tap asks
        // for confirmation, and any other tap plays or stops directly.
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtils.isAvailable(context)){
                    ToastUtils.display(context,R.string.network_error);
                    return;
                }

                // The flag is cleared before the dialog is shown. Cancelling still uses up the
                // single prompt, and later taps in this adapter play without asking.
                if (NetWorkUtils.isMobileNetWork(context) && isNeedNoteMobileNet){
                    isNeedNoteMobileNet = false;

                    final SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
                    builder.withMessageText("当前非wifi网络环境，确定收听录音？");
                    builder.withButton1Text(R.string.cancel);
                    builder.withButton2Text(R.string.ok);

                    View.OnClickListener click2 = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            playRecord(info, holder2);
                            builder.dismiss();
                        }
                    };
                    builder.setButton2Click(click2);


                    View.OnClickListener click1 = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    };
                    builder.setButton1Click(click1);

                    builder.show();
                }
                else{
                    playRecord(info, holder2);
                }
            }
        });


        // Clicking the row toggles expansion. Clicking the expanded conference sets the value to
        // 0, which collapses every row. Clicking any other conference moves the expansion to it,
        // so the previously expanded row collapses on the redraw.
        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mCurrentTmConfIdExpend == info.getTmConfId()){//已展开的项被点击到了，设展开项状态为0
                    mCurrentTmConfIdExpend = 0;
                }
                else{//新的点击到了，哪就更新显示的展开项状态
                    mCurrentTmConfIdExpend = info.getTmConfId();
                }

                notifyDataSetChanged();
                // Scrolls to the clicked position so the expanded content comes into view. This
                // needs lv to have been set through setListView.
                lv.smoothScrollToPosition(position);
            }
        });

        return convertView;
    }



    /**
     * Acts as a toggle. If anything is playing or preparing, it is stopped first. If it was this
     * conference's URL, the icon goes back to play and the method returns, which gives stop on a
     * second tap. Otherwise a different recording was stopped, and this one starts with the player
     * bound to this row's progress bar and icon.
     */
    public void playRecord(TmConferenceInfo info, ItemHolder holder){

        if (RecordPlayer.getInstance().isPlaying() | RecordPlayer.getInstance().isPreparing()){//如果是在播放录音
            RecordPlayer.getInstance().stop();//先停止播放
            if(RecordPlayer.getInstance().getUrl().equals(info.getRecordFileUrl())) {
                holder.iv_play.setImageResource(R.drawable.tm_i_btn_playrecord);
                return;
            }
        }

        RecordPlayer.getInstance().setData(info.getRecordFileUrl());

        RecordPlayer.getInstance().setBindView(holder.pbcustom_play,holder.iv_play);

        RecordPlayer.getInstance().play();

        holder.iv_play.setImageResource(R.drawable.tm_i_btn_pauserecord);
    }



    /**
     * The given list is stored, not copied, so later addListConferenceInfo calls append into the
     * caller's list.
     */
    public void setListConferenceInfo(List<TmConferenceInfo> lst_conferenceInfo){
        this.lst_conferenceInfo = lst_conferenceInfo;

        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list is current, which is the initial empty list or the one last passed
     * to setListConferenceInfo.
     */
    public void addListConferenceInfo(List<TmConferenceInfo> lst_conferenceInfo){
        this.lst_conferenceInfo.addAll(lst_conferenceInfo);
        notifyDataSetChanged();
    }


    /**
     * Caches a row's child views so that recycled rows skip findViewById. It is stored as the row
     * view's tag.
     */
    public class ItemHolder
    {
        public TextView tv_charge;

        TextView tv_linesub;

        TextView tv_members, tv_createTime, tv_accessnumber, tv_memberCount, tv_username, tv_theme;

        ImageView iv_arrow, iv_play, iv_record;

        ViewGroup viiewGroup_members, viiewGroup_play;

        ListView lv;

        ProgressBarCustom pbcustom_play;

    }

    /**
     * Joins member names, each followed by a dot. Members X and Y give "X.Y.", and an empty list
     * gives "".
     */
    private String getParterStr(TmConferenceInfo info){
        List<TmMemberInfo> lst = info.getTmMemberInfos();
        String str = "";
        for (int i=0;i<lst.size();i++){
            str += lst.get(i).getMemberName()+".";
        }
        return str;
    }

    /**
     * 根据会议信息组合会议标题
     */
    private String getTitle(TmConferenceInfo info)
    {
        return "会议时间： " + ToolUtil.getChinaDate1(info.getStartTimeLong());
    }

    /**
     * Must be called with the hosting ListView before the user clicks a row, because the row click
     * scrolls through this field.
     */
    public void setListView(ListView lv) {
        this.lv = lv;
    }


    /**
     * Lists one conference's members as selectable contacts. The constructor copies each member's
     * name and mobile number into a Contact, and a null list gives an empty adapter.
     */
    public class SubAdapter extends BaseAdapter {

        List<TmMemberInfo> lst_members = new ArrayList<TmMemberInfo>();

        private List<Contact> list=new ArrayList<Contact>();

        public SubAdapter( List<TmMemberInfo> lst_members){
            this.lst_members = lst_members;
            if (this.lst_members != null){
                for (TmMemberInfo info : this.lst_members){
                    Contact bean = new Contact();
                    bean.setName(info.getMemberName());
                    bean.setPhoneNum(info.getMobile());
                    list.add(bean);
                }
            }
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SubItemHolder holder = null;

            final Contact bean = list.get(position);
            // Inflates a new view for every position and ignores convertView. The SubItemHolder is
            // never stored as a tag, so nothing is reused.
            View view = inflater.inflate(R.layout.tm_item_localcontacts_2, parent,false);

            holder=new SubItemHolder();
            holder.tv_bottomline =(TextView) view.findViewById(R.id.itemLocalcontacts_tv_bottomline);

            holder.alpha=(TextView)view.findViewById(R.id.alpha);
            holder.name=(TextView)view.findViewById(R.id.selectcontact_text_name);
            holder.iv_head =(ImageView)view.findViewById(R.id.itemLocalcontacts_iv_headimg);
            holder.tv_headtag=(TextView)view.findViewById(R.id.itemLocalcontacts_tv_headtag);
            holder.tv_left =(TextView)view.findViewById(R.id.itemLocalcontacts_tv_left);

            holder.number=(TextView)view.findViewById(R.id.selectcontact_text_title);

            // The check mark reflects whether an equivalent TmMemberBean is in TmCache's chosen
            // list. It is recomputed on each bind, so it follows changes made elsewhere after the
            // next redraw.
            TmMemberBean tmMemberBean = TmMemberBean.createBean(bean);
            if (TmCache.isChooseTmPersonListContain(tmMemberBean)){
                holder.tv_left.setBackgroundResource(R.drawable.i_choosemember_check_1);
            }
            else{
                holder.tv_left.setBackgroundResource(R.drawable.i_choosemember_check_0);
            }

            // Only the last row hides its bottom separator. For 3 members, position 2 is the only
            // one with the line invisible.
            if (position >= getCount()-1){
                holder.tv_bottomline.setVisibility(View.INVISIBLE);
            }
            else{
                holder.tv_bottomline.setVisibility(View.VISIBLE);
            }

            holder.name.setText(bean.getName());
            //电话号码
            holder.number.setText(bean.getPhoneNum());

            // A number accepted as a Simba number is parsed with Integer.valueOf to look up a user
            // id for the avatar. Integer.valueOf throws on text that is not a decimal int, so this
            // branch needs such a number.
            if(TmCommonCache.isSimbaNumber(bean.getPhoneNum())){
                // This marks the Contact that the click listener later turns into a TmMemberBean,
                // so the flag set here travels with it.
                bean.setSimbaNumber(true);
                int sim = Integer.valueOf(bean.getPhoneNum());
                SimbaImageLoader.displayUnGrayImage(holder.iv_head,
                        UserCacheManager.getInstance().getUserIdBySimbaId(sim));
            }else{
                // The tag is cleared before a text avatar is drawn, so a tag left from an image
                // load does not stay with this view.
                holder.iv_head.setTag(null);
                SimbaImageLoader.displayTextDrawable(holder.iv_head,bean.getName(), SimbaApplication.headerOptions);
            }
            holder.tv_headtag.setVisibility(View.INVISIBLE);
            holder.alpha.setVisibility(View.GONE);

            initEvent(view,bean);
            return view;
        }

        /**
         * A click adds the contact to TmCache's chosen list, or removes it if it is already there.
         * The outer adapter is then redrawn, which rebuilds the expanded row's SubAdapter with
         * updated check marks, and a broadcast tells other listeners that the chosen members
         * changed.
         */
        private void initEvent(View convertView, final Contact cb) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TmMemberBean tmMemberBean = TmMemberBean.createBean(cb);
                    if (TmCache.isChooseTmPersonListContain(tmMemberBean)){
                        TmCache.removeOneFromChooseTmPersonList(tmMemberBean);
                    }
                    else{
                        TmCache.addOneContactBeanToChooseTmPerson(true, tmMemberBean);
                    }

                    HistoryMeetingAdapter.this.notifyDataSetChanged();
                    MembersForTmChangeReceiverHandle.sendBroad(context);
                }
            });
        }
    }

    /**
     * Field set for a SubAdapter row. It is filled on each bind and is not kept as a view tag.
     */
    public class SubItemHolder
    {
        TextView name, number,tv_headtag,alpha,tv_left,tv_bottomline;

        ImageView iv_head;

    }
}
