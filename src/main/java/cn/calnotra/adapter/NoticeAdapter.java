/*
 * Shows a list of notices, each row with title, sender and account number, publish time, reply
 * status, an attachment marker and read styling. The adapter keeps its own copy of NoticeBean
 * entries, filled by a constructor or setList. getView reuses rows through a Holder stored as the
 * view's tag. For each bind it prefers the cached NoticeCacheManager entry with the same noticeId
 * over the list entry, so cached reply and read state wins.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告适配器
 */
public class NoticeAdapter extends BaseAdapter {

    /**
     * Created with the adapter and never set to null, so setList can clear it without a null
     * check.
     */
    private List<NoticeBean> mList = new ArrayList<NoticeBean>();
    private Context mContext;
    
    private final int BLACKCOLOR = Color.rgb(0, 0, 0);
    /**
     * Text color used for the reply status wherever that status is shown.
     */
    private final int UNREPLYCOLOR = Color.rgb(0, 121, 255);

    public NoticeAdapter(Context context) {
        this.mContext = context;
    }

    public NoticeAdapter(Context context , List<NoticeBean> list) {
        this.mContext = context;
        if(list != null){
        	mList.addAll(list);
        }
    }

    /**
     * Replaces the contents with a copy of the given list. A null argument empties the adapter.
     * The caller must call notifyDataSetChanged afterwards.
     */
    public void setList(List<NoticeBean> list) {
        mList.clear();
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
        // Positions past the end return null instead of throwing.
        return mList != null && mList.size() > position ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_notice_item, null);
            holder = new Holder();
            holder.titleText = (TextView)convertView.findViewById(R.id.notice_item_text_title);
            holder.sendUserNameText = (TextView)convertView.findViewById(R.id.notice_item_text_sendUserName);
            holder.replyStatusText = (TextView)convertView.findViewById(R.id.notice_item_text_replyStatus);
            holder.timeText = (TextView)convertView.findViewById(R.id.notice_item_text_time);
            holder.readStatusImg = (ImageView)convertView.findViewById(R.id.notice_item_img_readstatus);
            holder.contentLayout = (ViewGroup)convertView.findViewById(R.id.notice_item_layout_content);
            holder.attachmentImg = (ImageView)convertView.findViewById(R.id.notice_item_img_attachment);
            holder.lineView = convertView.findViewById(R.id.notice_item_view_line);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        
        // The last row's divider runs flush to the left, and every other row's is indented by
        // 30dp. Example with three notices: rows 0 and 1 are indented and row 2 is flush.
        if(holder.lineView.getLayoutParams() != null){
        	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.lineView.getLayoutParams();
        	if(position == (mList.size() -1)){
        		layoutParams.leftMargin = 0;
            	holder.lineView.setLayoutParams(layoutParams);
        	}else{
        		int dp2px = UIUtils.dp2px(mContext, 30);
            	layoutParams.leftMargin = dp2px;
            	holder.lineView.setLayoutParams(layoutParams);
        	}
        }

        // The displayed fields are re-read from NoticeCacheManager by noticeId. When the cache
        // has no entry, the list entry itself is shown.
        NoticeBean notice = mList.get(position);
        if(notice != null && NoticeCacheManager.getInstance().getNoticeById(notice.noticeId) != null){
        	notice = NoticeCacheManager.getInstance().getNoticeById(notice.noticeId);
        }
        
        if(notice != null){
        	holder.titleText.setText(TextUtil.getFliteStr(notice.title));
        	// The sender appears as the filtered name followed by the account number in
        	// parentheses, for example "(1001)" for accNbr 1001.
        	holder.sendUserNameText.setText(String.format("%s(%s)", TextUtil.getFliteStr(notice.sendUserName),""+notice.accNbr));
        	holder.timeText.setText(TimeUtils.parseDate(TimeUtils.getDate(notice.publishTime), 1));
        	
        	// Reply status is shown in the reply color unless isReply() is true and isCanReply()
        	// is false. In that case it is shown only when the isReply field equals 1, and
        	// otherwise is hidden and emptied.
        	if(notice.isReply() && !notice.isCanReply()){
        		if(notice.isReply == 1 && !notice.isCanReply()){
        			holder.replyStatusText.setVisibility(View.VISIBLE);
        			holder.replyStatusText.setText(TextUtil.getFliteStr(notice.getReplyStatus()));
                         holder.replyStatusText.setTextColor(UNREPLYCOLOR);
        		}else{
        			// INVISIBLE rather than GONE keeps the row's layout the same whether or not a
        			// status is shown.
        			holder.replyStatusText.setVisibility(View.INVISIBLE);
        			holder.replyStatusText.setText("");
        		}
        	}else{
        		holder.replyStatusText.setVisibility(View.VISIBLE);
        		holder.replyStatusText.setText(TextUtil.getFliteStr(notice.getReplyStatus()));
        		holder.replyStatusText.setTextColor(UNREPLYCOLOR);
        	}
        	   
             if(notice.isHasAttachment()){
     			holder.attachmentImg.setVisibility(View.VISIBLE);
     		}else{
     			holder.attachmentImg.setVisibility(View.INVISIBLE);
     		}
             
             // Notices of type 1 get a blue title and never show the unread marker. Other notices
             // get a black title and show the marker only while unread. The sender color is the
             // same in all three cases.
             if(notice.noticeType == 1){
                  holder.readStatusImg.setVisibility(View.INVISIBLE);
                  holder.titleText.setTextColor(Color.BLUE);
                  holder.sendUserNameText.setTextColor(mContext.getResources().getColor(R.color.notice_unread));
             }else if(notice.isRead()){
        		    holder.readStatusImg.setVisibility(View.INVISIBLE);
        		    holder.titleText.setTextColor(BLACKCOLOR);
        		    holder.sendUserNameText.setTextColor(mContext.getResources().getColor(R.color.notice_unread));
             }else{
                   holder.readStatusImg.setVisibility(View.VISIBLE);
                   holder.titleText.setTextColor(BLACKCOLOR);
 			       holder.sendUserNameText.setTextColor(mContext.getResources().getColor(R.color.notice_unread));
             } 
        }
        
        return convertView;
    }
    
    /**
     * Holds the child views found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    class Holder{
    	View lineView;
    	TextView titleText , sendUserNameText , replyStatusText , timeText ;
    	ImageView readStatusImg , attachmentImg;
    	ViewGroup contentLayout;
    }
}
