/*
 * Holds the views of the video-call layout, looks them up from the activity after setContentView,
 * and applies their visibility, title text, mute icon and preview size. VideoActivity creates a
 * new instance on each layout rebuild, calls initComponent before anything else, and reads the
 * public fields directly to attach listeners. Remote video is drawn by _renderer; the local camera
 * preview uses _preview.
 */
package cn.calnotra.activitys.sip;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;

import com.mitatec.SIPhone;
import com.mitatec.VideoRenderer;

public class VideoCallViewHelp
{
	public VideoRenderer _renderer;

	public SurfaceView _preview = null;

	public View btn_changecamera = null;

	public View btn_hangup = null;

	public View btn_set = null;

	public View btn_mute = null;
	
	public View btn_back = null;

	public View panel_set = null;
	
	public View btn_changeOri = null;

	public TextView tv_title = null;

	public TextView tv_params = null;
	
	public ImageView iv_signal = null;

	RadioButton rbtn_auto = null;

	RadioButton rbtn_240 = null;

	RadioButton rbtn_480 = null;

	RadioButton rbtn_720 = null;

	RadioButton rbtn_1080 = null;

	CheckBox cbox = null;

	/**
	 * Must run after the activity's setContentView, because every lookup would otherwise return
	 * null. The orientation button starts invisible and the settings panel hidden; VideoActivity
	 * shows the button only once the call is talking.
	 */
	public void initComponent(Activity act)
	{
		btn_changecamera = act.findViewById(R.id.videocall_btn_changecamera);
		btn_hangup = act.findViewById(R.id.videocall_btn_hangup);
		btn_set = act.findViewById(R.id.videocall_btn_set);
		btn_mute = act.findViewById(R.id.videocall_btn_mute);
		btn_back = act.findViewById(R.id.videocall_btn_back);
		btn_changeOri = act.findViewById(R.id.videocall_btn_changeOri);
		btn_changeOri.setVisibility(View.INVISIBLE);
		tv_title = (TextView) act.findViewById(R.id.videocall_tv_title);
		tv_params = (TextView) act.findViewById(R.id.videocall_tv_params);
		
		panel_set = act.findViewById(R.id.videocall_include_set);
		panel_set.setVisibility(View.GONE);

		rbtn_auto = (RadioButton) act.findViewById(R.id.dialog_videoset_rbtn_auto);
		rbtn_1080 = (RadioButton) act.findViewById(R.id.dialog_videoset_rbtn_1080);
		rbtn_240 = (RadioButton) act.findViewById(R.id.dialog_videoset_rbtn_240);
		rbtn_480 = (RadioButton) act.findViewById(R.id.dialog_videoset_rbtn_480);
		rbtn_720 = (RadioButton) act.findViewById(R.id.dialog_videoset_rbtn_720);

		cbox = (CheckBox) act.findViewById(R.id.dialog_videoset_cbox);

		iv_signal = (ImageView)act.findViewById(R.id.videocall_iv_call_signal);
		_renderer = (VideoRenderer) act.findViewById(R.id.videocall_vr);
		_renderer.Init(false, 0, 0);
		_preview = (SurfaceView) act.findViewById(R.id.videocall_sf);
	}

	public void initComponentValue()
	{
		if (SIPhone.getInstanceOpt().getCurrentLineState().isSoundOutMute)
		{
			btn_mute.setBackgroundResource(R.drawable.x_videocall_btn_mute1);
		}
		else
		{
			btn_mute.setBackgroundResource(R.drawable.x_videocall_btn_mute0);
		}
	}

	/**
	 * Hides the settings panel along with the buttons, while showMenu brings back only the
	 * buttons, so the panel stays closed after the menu reappears.
	 */
	public void dismissMenu()
	{
		btn_changecamera.setVisibility(View.GONE);
		btn_hangup.setVisibility(View.GONE);
		btn_set.setVisibility(View.GONE);
		btn_mute.setVisibility(View.GONE);
		panel_set.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
		btn_changeOri.setVisibility(View.GONE);
	}

	public void showMenu()
	{
		btn_changecamera.setVisibility(View.VISIBLE);
		btn_hangup.setVisibility(View.VISIBLE);
		btn_set.setVisibility(View.VISIBLE);
		btn_mute.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		// The orientation button is offered only during a live talk, matching resetAllView and
		// onConnected.
		if(SIPhone.getInstanceOpt().getCurrentLineState().isTalking())
			btn_changeOri.setVisibility(View.VISIBLE);
		else
			btn_changeOri.setVisibility(View.GONE);
	}

	public void setTitle(String str)
	{
		tv_title.setText(str);
	}

	public void startRefreshRomoteVideo()
	{
		_renderer.startRefreshVideo();
	}

	public void onPauseRefreshRemoteVideo()
	{
		if (_renderer != null)
			_renderer.onPause();
	}
	
	public void onResumeRefreshRemoteVideo()
	{
		if (_renderer != null && _renderer.isRunning())
			_renderer.onResume();
	}

	public void stopRefreshRemoteVideo()
	{
		if (_renderer != null)
			_renderer.stopRefreshVideo();
	}

	/**
	 * The width is 29% of the display width, rounded up to a multiple of 16 by adding 15 and
	 * clearing the low four bits. For 1920x1080: 556 becomes 560, and the height 560*1080/1920 =
	 * 315 becomes 320. For 1080x1920: 313 becomes 320, and the portrait branch uses w/h, giving
	 * 180, which becomes 192. Both branches therefore give a box wider than it is tall.
	 */
	public void setDefaultPreviewSize(int _display_w, int _display_h)
	{
		int blockWidth;
		int blockHeight;
		if (_display_w > _display_h)
		{

			blockWidth = (_display_w *29/ 100 + 0xf) & (~0xf);
			blockHeight = (blockWidth * _display_h / _display_w + 0xf) & (~0xf);

		}
		else
		{
			blockWidth = (_display_w *29/ 100 + 0xf) & (~0xf);
			blockHeight = (blockWidth * _display_w / _display_h + 0xf) & (~0xf);
		}

		RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) _preview.getLayoutParams();
		pa.width = blockWidth;
		pa.height = blockHeight;
		_preview.setLayoutParams(pa);

		// Draws the preview's surface above non-overlay surfaces in the same window, so the small
		// preview stays visible over the remote video area.
		_preview.setZOrderMediaOverlay(true);
	}

}
