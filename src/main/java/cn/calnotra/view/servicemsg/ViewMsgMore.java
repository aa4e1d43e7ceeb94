/*
 * Renders a multi-item service message: a large title image and title on top, then one
 * ViewMsgSubview row per sub-content. initData can be called again to rebind this view to another
 * message. It reuses the existing rows and adds or removes rows to match the new count. A click on
 * the card as a whole opens the parent message's detail page.
 */
package cn.calnotra.view.servicemsg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ServiceMsgBean;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgInfo;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgSubcontent;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewMsgMore extends FrameLayout {

	Context context;
	
	ImageView mIv_title=null;
	TextView mTv_title=null;
	
	ViewGroup mViewGroup_title=null;
	LinearLayout mll_parent=null;
	
	/**
	 * Rows currently attached to mll_parent, in display order; initData keeps this list in step
	 * with the layout's children.
	 */
	List<ViewMsgSubview> list_sub=new ArrayList<ViewMsgSubview>();
	
	/**
	 * 大图片宽和高的比例(宽：高)
	 */
	private final int wDividedH=2;
	/**
	 * 子图片的高度
	 */
	private int mSize_ivsub=80;
	
	public ViewMsgMore(Context context) {
		super(context);
		this.context=context;
		initUI();
	}
	
	public void initUI(){
		inflate(context, R.layout.view_msgmore, this);
		mIv_title=(ImageView)findViewById(R.id.msgmore_iv_img);
		mTv_title=(TextView)findViewById(R.id.msgmore_tv_title);
		
		mViewGroup_title=(ViewGroup)findViewById(R.id.msgmore_rl_title);
		mll_parent=(LinearLayout)findViewById(R.id.msgmore_ll_parent);
		
		// The title area gets the big-image width at a 2:1 ratio; for example, width 1030 gives
		// height 515 by integer division. The cast needs the title group to sit inside a
		// LinearLayout.
		LinearLayout.LayoutParams llParams_iv=(LinearLayout.LayoutParams) mViewGroup_title.getLayoutParams();
		llParams_iv.width=ConfigForViewMsg.getBigImgWidth();
		llParams_iv.height=llParams_iv.width/wDividedH;
		mViewGroup_title.setLayoutParams(llParams_iv);
		
	}
	
	public void initData(ServiceMsgBean bean){
		MbMsgInfo mbMsgInfo=bean.mbMsgInfo;
		ImageLoader.getInstance().displayImage(mbMsgInfo.getImageUrl(), mIv_title,SimbaApplication.serviceMsgOptions);
		mTv_title.setText(mbMsgInfo.getTitle());
		
		List<MbMsgSubcontent> listSubContent=mbMsgInfo.getMbMsgSubcontentList();
		int size=listSubContent.size();
		// Surplus rows are removed from index 0 each time. Every remaining row is rebound below,
		// so which rows go does not matter; for example, 5 rows and 3 sub-items removes 2.
		if(list_sub.size()>size){
			int cut=list_sub.size()-size;
			for(int i=0;i<cut;i++){
				mll_parent.removeView(list_sub.get(0));
				list_sub.remove(0);
			}
		}else if(list_sub.size()<size){
			int add=size-list_sub.size();
			for(int i=0;i<add;i++){
				ViewMsgSubview subview=new ViewMsgSubview(context);
				mll_parent.addView(subview);
				list_sub.add(subview);
			}
		}
		
		for(int i=0;i<size;i++){
			ViewMsgSubview subview=list_sub.get(i);
			MbMsgSubcontent subcontentBean=listSubContent.get(i);
			// Each sub-item takes the parent's read state before binding, because the sub-item
			// click decides whether to send the read request from that copy.
			subcontentBean.parentStatus=mbMsgInfo.isRead();
			subview.initData(subcontentBean,bean.mbMsgInfo);
		}
		
		initEvent(mbMsgInfo);
	}
	
	private void initEvent(final MbMsgInfo bean){
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigForViewMsg.toReadDetail(context,bean);
			}
		});
	}
}
