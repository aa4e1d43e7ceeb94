/*
 * Wires a layout of five resolution radio buttons and a checkbox to an OnVideoSetListener, so that
 * picking a button reports one of the Resolution_* codes. showSetPanel drives a panel view that is
 * already in the screen and hides itself after a pick, and closeSetPanel hides it without a pick.
 * createDialogSet builds a SimpleDailogBuilder dialog from the dialog_videoset layout; there a
 * pick leaves the dialog open and the checkbox reports to onShowParam. Both paths look up the
 * buttons by the same dialog_videoset ids, so the panel passed in must contain them.
 */
package cn.calnotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.calnotra.activity.R;
import cn.calnotra.dialog.custom.IDialogListener;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;

/**
 * The Resolution_* codes are handed unchanged to onSelectResolution, and nothing here computes
 * with them, so a receiver can only compare them against these constants.
 */
public class VideoCallDialog {

	/**
	 * 自动调节
	 */
	public static final int Resolution_auto = 0;
	/**
	 * 1080P
	 */
	public static final int Resolution_1080	= 125830200;		
	/**
	 * 240P
	 */
	public static final int Resolution_240 = 20971760;	
	/**
	 * 480P
	 */
	public static final int Resolution_480 = 41943520; 		
	/**
	 * 720P
	 */
	public static final int Resolution_720 = 83886800;		
	
	
	
	/**
	 * Each call replaces the checked-change listener on all five buttons, so only the latest
	 * onVideoSetListener receives picks. If an id is missing from panel, findViewById returns null
	 * and the setOnCheckedChangeListener call throws NullPointerException.
	 */
	public static void showSetPanel(final View panel,final OnVideoSetListener onVideoSetListener){

		final RadioButton rbtn_auto = (RadioButton) panel.findViewById(R.id.dialog_videoset_rbtn_auto);
		final RadioButton rbtn_1080 = (RadioButton) panel.findViewById(R.id.dialog_videoset_rbtn_1080);
		final RadioButton rbtn_240 = (RadioButton) panel.findViewById(R.id.dialog_videoset_rbtn_240);
		final RadioButton rbtn_480 = (RadioButton) panel.findViewById(R.id.dialog_videoset_rbtn_480);
		final RadioButton rbtn_720 = (RadioButton) panel.findViewById(R.id.dialog_videoset_rbtn_720);
		
		rbtn_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Acting only when isChecked is true keeps the button that a new pick unchecks
					// silent, so one pick yields one callback. Tapping the button that is already
					// checked fires no change, so the panel then stays open.
					if(isChecked){
						onVideoSetListener.onSelectResolution(Resolution_auto);
						panel.setVisibility(View.GONE);
					}
				}
		});
		
		rbtn_1080.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_1080);
					panel.setVisibility(View.GONE);
				}
			}
		});
		
		rbtn_240.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_240);
					panel.setVisibility(View.GONE);
				}
			}
		});
		
		rbtn_480.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_480);
					panel.setVisibility(View.GONE);
				}
			}
		});
		
		rbtn_720.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_720);
					panel.setVisibility(View.GONE);
				}
			}
		});
		
		// The panel is shown only after all five listeners are in place.
		panel.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Hides the panel from outside without a pick, the same way each listener above hides it after
	 * one. A null panel is ignored.
	 */
	public static void closeSetPanel(View panel)
	{
		if (panel != null)
		{
			panel.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Unlike showSetPanel, a pick here leaves the dialog open, so several picks in a row each
	 * produce an onSelectResolution call. The builder is shown before it is returned. Returning it
	 * as a Dialog depends on the builder type being a Dialog subclass.
	 */
	private static Dialog createDialogSet(Context context,final OnVideoSetListener onVideoSetListener)
	{
		SimpleDailogBuilder builder=new SimpleDailogBuilder(context);
		builder.withTitle("远端画面模式");
		builder.setCustomView(R.layout.dialog_videoset);
		
		final RadioButton rbtn_auto = (RadioButton) builder.mDialogView.findViewById(R.id.dialog_videoset_rbtn_auto);
		final RadioButton rbtn_1080 = (RadioButton) builder.mDialogView.findViewById(R.id.dialog_videoset_rbtn_1080);
		final RadioButton rbtn_240 = (RadioButton) builder.mDialogView.findViewById(R.id.dialog_videoset_rbtn_240);
		final RadioButton rbtn_480 = (RadioButton) builder.mDialogView.findViewById(R.id.dialog_videoset_rbtn_480);
		final RadioButton rbtn_720 = (RadioButton) builder.mDialogView.findViewById(R.id.dialog_videoset_rbtn_720);
		// Assumes dialog_videoset defines dialog_videoset_cbox in the same inflated view as the
		// radio buttons.
		CheckBox cbox = (CheckBox) builder.mDialogView.findViewById(R.id.dialog_videoset_cbox);
		
		// Reports every change in both directions, unlike the radio buttons, so onShowParam
		// receives false when the box is cleared.
		cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onVideoSetListener.onShowParam(isChecked);
			}
		});
		
		rbtn_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_auto);
				}
			}
		});
		
		rbtn_1080.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_1080);
				}
			}
		});
		
		rbtn_240.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_240);
				}
			}
		});
		
		rbtn_480.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_480);
				}
			}
		});
		
		rbtn_720.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onVideoSetListener.onSelectResolution(Resolution_720);
				}
			}
		});
		
		// Both callbacks are empty, so confirming or cancelling does only what the builder itself
		// does.
		builder.setOnClickDialogListener(new IDialogListener() {
			
			@Override
			public void onConfirm() {
			}
			
			@Override
			public void onCancel() {
			}
		});
		
		builder.show();
		return builder;
	}
	
	

	/**
	 * One implementation serves both entry points. onShowParam is reached only through the dialog
	 * path, because showSetPanel does not wire the checkbox.
	 */
	public interface OnVideoSetListener{
		
		/**
		 * 是否显示视频质量参数
		 * @param show
		 */
		public void onShowParam(boolean show);
		
		/**
		 * resolution is one of this class's Resolution_* constants, and Resolution_auto is 0.
		 */
		public void onSelectResolution(int resolution);
	}
}
