/*
 * Switches a screen among three sibling areas (loading, error and content) found by fixed ids in
 * an activity or in a fragment's root view. The loading area's background animation runs only
 * while loading is shown. In the error state the message comes from the network check or the Ajax
 * request's parser. The retry button shows loading again and resends that same request, and the
 * activity form also wires a back button.
 */
package cn.calnotra.activity.teleconference;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.util.NetWorkUtils;

public class ViewChooseTool {
	
	/**
	 * Values for view_id; any other value changes nothing.
	 */
	public static final int VIEW_LOAD = 0;
	public static final int VIEW_ERROE = 1;
	public static final int VIEW_CONTAINER = 2;
	
	/**
	 * The root view must hold all global_* ids, and the globalLoading_iv background must be an
	 * AnimationDrawable; otherwise a null or cast exception is thrown before the switch. The
	 * network check uses the application context.
	 */
	public static void showOneView(final View viewFragment, int view_id,final Ajax ajax) {
		final View view_load = viewFragment.findViewById(R.id.global_loading);
		final View view_error = viewFragment.findViewById(R.id.global_error);
		final View view_container = viewFragment
				.findViewById(R.id.global_container);
		
		View view = viewFragment.findViewById(R.id.globalLoading_iv);
		AnimationDrawable ad = (AnimationDrawable) view.getBackground();
		
		switch (view_id) {
		case VIEW_LOAD:
			view_load.setVisibility(View.VISIBLE);
			ad.start();
			// Makes the animation loop.
			ad.setOneShot(false);
			view_error.setVisibility(View.GONE);
			view_container.setVisibility(View.GONE);
			break;
		case VIEW_ERROE:
			ad.stop();
			view_load.setVisibility(View.GONE);
			view_container.setVisibility(View.GONE);
			view_error.setVisibility(View.VISIBLE);
			TextView tv_error = (TextView) viewFragment.findViewById(R.id.global_tv_error);
			// With a null ajax the error text is left as it was, and retry does nothing.
			if(ajax != null){
				if(!NetWorkUtils.isAvailable(SimbaApplication.mContext))
					tv_error.setText("当前网络无法连接");
				else
					tv_error.setText(ajax.getParser().getErrMsg());
			}
			Button btn = (Button)view_error.findViewById(R.id.global_button_error);
			// Each call replaces the previous listener, so retry resends the request from the
			// latest call.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(ajax != null){
						// Retry switches to the loading area before sending, so the error area is
						// hidden while the request runs.
						view_load.setVisibility(View.VISIBLE);
						view_container.setVisibility(View.GONE);
						view_error.setVisibility(View.GONE);
						ajax.send();
					}
				}
			});
			break;
		case VIEW_CONTAINER:
			ad.stop();
			view_load.setVisibility(View.GONE);
			view_error.setVisibility(View.GONE);
			view_container.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Convenience wrappers over the Activity overload below.
	 */
	public static void showLoadingView(Activity act,Ajax ajax){
		showOneView(act, VIEW_LOAD, ajax);
	}
	
	public static void showErrorView(Activity act,Ajax ajax){
		showOneView(act, VIEW_ERROE, ajax);
	}
	
	public static void showContainerView(Activity act,Ajax ajax){
		showOneView(act, VIEW_CONTAINER, ajax);
	}
	
	/**
	 * Same flow as the View overload, but views are looked up in the activity's layout and the
	 * network check uses the activity as context.
	 */
	public static void showOneView(final Activity act, int view_id,final Ajax ajax) {
		final View view_load = act.findViewById(R.id.global_loading);
		final View view_error = act.findViewById(R.id.global_error);
		final View view_container = act
				.findViewById(R.id.global_container);
		
		final View view = act.findViewById(R.id.globalLoading_iv);
		AnimationDrawable ad = (AnimationDrawable) view.getBackground();
		
		switch (view_id) {
		case VIEW_LOAD:
			view_load.setVisibility(View.VISIBLE);
			ad.start();
			ad.setOneShot(false);
			view_error.setVisibility(View.GONE);
			view_container.setVisibility(View.GONE);
			break;
		case VIEW_ERROE:
			ad.stop();
			view_load.setVisibility(View.GONE);
			view_container.setVisibility(View.GONE);
			view_error.setVisibility(View.VISIBLE);
			TextView tv_error = (TextView) act.findViewById(R.id.global_tv_error);
			if(ajax != null){
				if(!NetWorkUtils.isAvailable(act))
					tv_error.setText("当前网络无法连接");
				else
					tv_error.setText(ajax.getParser().getErrMsg());
			}
			
			// The error layout must also contain global_btn_back, which hands back navigation to
			// the activity.
			View btn_back = act.findViewById(R.id.global_btn_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					act.onBackPressed();
					
				}
			});
			
			Button btn = (Button)view_error.findViewById(R.id.global_button_error);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(ajax != null){
						view_load.setVisibility(View.VISIBLE);
						view_container.setVisibility(View.GONE);
						view_error.setVisibility(View.GONE);
						ajax.send();
					}
				}
			});
			break;
		case VIEW_CONTAINER:
			ad.stop();
			view_load.setVisibility(View.GONE);
			view_error.setVisibility(View.GONE);
			view_container.setVisibility(View.VISIBLE);
			break;
		}
	}
}
