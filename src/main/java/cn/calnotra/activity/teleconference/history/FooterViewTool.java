/*
 * Builds and drives the "more / loading / failed" footer under the history list. getInstance
 * inflates the footer layout. resetFooterView shows one of its three child views for a state code
 * and wires two taps: tapping "more" asks the OnMoreClick callback for the next page, and tapping
 * "failed" switches to loading and sends the given request again.
 */
package cn.calnotra.activity.teleconference.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.lib.ajax.Ajax;

/***
 * 获得历史会议，底部的更多/加载中的view
 * instance
 * resetFooterView
 *
 */
public class FooterViewTool {
	/***
	 * 初始化footerView
	 * @param mContext
	 * @return
	 */
	public static View getInstance(Context mContext){
		// Inflated with a null parent, so the root's layout_* attributes are not applied until the
		// list attaches the view.
		View view_footer = LayoutInflater.from(mContext).inflate(
				R.layout.tm_global_listview_more, null);
		return view_footer;
	}
	
	/***
	 * 根据状态改变footerview的显示
	 * @param state_id 状态：0 更多，1 加载中，2 失败，3 全部隐藏
	 * @param view_footer
	 * @param ajax 失败后点击重发的请求
	 * @param onMoreClick 点击更多时的回调
	 */
	public static void resetFooterView(int state_id,View view_footer,final Ajax ajax, final OnMoreClick onMoreClick){
		final View v_more = view_footer.findViewById(R.id.global_footer_more);
		final View v_load = view_footer.findViewById(R.id.global_footer_loading);
		final View v_false = view_footer.findViewById(R.id.global_footer_failed);
		
		
		// The listeners are set again on every call and replace the earlier ones, so taps use the
		// ajax and callback from the most recent call.
		v_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMoreClick.getPageData();
			}
		});
		
		// The ajax must be non-null whenever state 2 can be shown, because this tap calls send on
		// it.
		v_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				v_more.setVisibility(View.GONE);
				v_load.setVisibility(View.VISIBLE);
				v_false.setVisibility(View.GONE);
				ajax.send();
			}
		});
		
		//choose visible
		switch (state_id) {
		case 0:// 更多
			v_more.setVisibility(View.VISIBLE);
			v_load.setVisibility(View.GONE);
			v_false.setVisibility(View.GONE);
			break;
		case 1:// 加载中
			v_more.setVisibility(View.GONE);
			v_load.setVisibility(View.VISIBLE);
			v_false.setVisibility(View.GONE);
			break;
		case 2:// 失败
			v_more.setVisibility(View.GONE);
			v_load.setVisibility(View.GONE);
			v_false.setVisibility(View.VISIBLE);
			break;
		case 3:// 全部隐藏
			v_more.setVisibility(View.GONE);
			v_load.setVisibility(View.GONE);
			v_false.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public interface OnMoreClick{
		public void getPageData();
	}
}
