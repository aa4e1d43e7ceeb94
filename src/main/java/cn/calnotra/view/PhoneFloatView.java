package cn.calnotra.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.CallingActivity;
import cn.calnotra.activitys.sip.VideoActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.ToastUtils;

import com.mitatec.SIPhone;

/**
 * Floating overlay shown during a call: it loops an animation, shows a status text, can be
 * dragged, and opens the call screen when tapped. createView builds one instance into the static
 * myFV and adds it through the WindowManager. destroyView removes it and clears myFV, and
 * refreshTime updates its text while it exists. The last dragged position stays in the static
 * fields xRem and yRem, so a recreated overlay reappears where it was left. A touch counts as a
 * drag once it moves more than 8 px on either axis from where it went down.
 */
public class PhoneFloatView extends FrameLayout {

	
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;//相对屏幕
	private float y;
	private float xPre;
	private float yPre;
	private final boolean isCanDrag = true;
	private boolean isDrag = true;
	
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	/**
	 * (0, 0) means no position has been stored, so createView uses its default. A drag that ends
	 * exactly at (0, 0) is treated the same way.
	 */
	public static float xRem = 0,yRem = 0;//拖动后对应的参数，初始为0
	/**
	 * Holds the single shown overlay and is null whenever none is attached.
	 */
	public static PhoneFloatView myFV = null;
	
	public ImageView iv = null;//图片显示
	public TextView tv = null;//文字显示
	
	public PhoneFloatView(Context context) {
		super(context);

		// 获取WindowManager
		wm = (WindowManager) getContext().getApplicationContext().getSystemService("window");
		// These are the same params object createView configures, so updateViewPosition moves the
		// attached window by changing them.
		wmParams = ((SimbaApplication)getContext().getApplicationContext()).getMywmParams();
								
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_phonefloatview, this);
		tv = (TextView) findViewById(R.id.phonefloatview_tv);
		iv = (ImageView) findViewById(R.id.phonefloatview_iv);
		// The image's drawable must be an AnimationDrawable or this cast fails. setOneShot(false)
		// makes it loop.
		AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
		ad.setOneShot(false);
		ad.start();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each press resets the drag flag and records the raw start point, plus the grab
			// offset inside the view, so that moves keep the same spot under the finger.
			isDrag = false;
			xPre = x;
			yPre = y;
			// 获取相对View的坐标，即以此View左上角为原点
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves inside the threshold are consumed here and not passed to super. Once isDrag is
			// set, it stays set until the next press.
			if(canDrag()){
				isDrag = true;
				updateViewPosition();
			}else{
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// A release without any drag counts as a tap. The tap is handled here; the click
			// listener set in createView does nothing.
			if(!isDrag){
				//响应单击事件，跳转到通话页面
				toActTm();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void updateViewPosition() {
		// For example, a finger at raw (500, 800) that grabbed the view at (30, 20) places the
		// window at (470, 780).
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		// Remembering the position lets a later createView restore it.
		xRem = wmParams.x;
		yRem = wmParams.y;
		wm.updateViewLayout(this, wmParams);// 刷新显示
	}
	
	/**
	 * 是否可以拖动
	 * @return
	 */
	private boolean canDrag(){
		// Distance is measured from the press point, not from the last move, so slow drifting
		// still starts a drag after 9 px.
		if(Math.abs(x-xPre)>8.0f || Math.abs(y-yPre)>8.0f){
			return true;
		}
		return false;
	}
	
	/**
	 * 响应单击事件，跳转到通话页面
	 */
	private void toActTm(){
			//如果线路正在释放，不能响应切换
			if (SIPhone.getInstanceOpt().lineStates[SIPhone.getInstanceOpt().MAIN_LINE].isLineReleasing()) {
				// While the main line is releasing, a toast shows the line index followed by a
				// busy message, and no screen opens.
				ToastUtils.display(getContext(), SIPhone.getInstanceOpt().MAIN_LINE+"线路忙");
				return;
			}
		Intent intent = new Intent(getContext(), CallingActivity.class);
		//清除相关的 Activity并启动一个新的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK is needed because the view is built with the application context, not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// In video mode the intent is replaced by one for VideoActivity with the same flags.
		if(SIPhone.getInstanceOpt().isVideoMode(SIPhone.getInstanceOpt().MAIN_LINE)){
			intent = new Intent(getContext(), VideoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
		
	}
	
	/**
     * 创建悬浮view
     */
    public static void createView(){
        // Does nothing if an overlay already exists, so repeated calls never add a second window.
        if(PhoneFloatView.myFV == null)
        {
            	WindowManager wm = (WindowManager) SimbaApplication.mContext
                        .getSystemService(Context.WINDOW_SERVICE);
            	WindowManager.LayoutParams wmParams = ((SimbaApplication)SimbaApplication.mContext).getMywmParams();
            // NOT_TOUCH_MODAL passes touches outside the overlay to the windows behind it, and
            // NOT_FOCUSABLE keeps the overlay from taking key focus. With LEFT|TOP gravity, x and
            // y count from the top-left, the same origin as the raw coordinates used when
            // dragging.
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
            wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
            // 设置Window flag
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // 调整悬浮窗口至左上角，便于调整坐标
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
            if(PhoneFloatView.xRem == 0 && PhoneFloatView.yRem == 0){
                // Default position: on a 1080×1920 display this gives (992, 916).
                PhoneFloatView.xRem = ((wm
                        .getDefaultDisplay().getWidth() - 88));
                PhoneFloatView.yRem = ((wm.getDefaultDisplay()
                        .getHeight() / 2 - 44));
            }
            wmParams.x = (int)PhoneFloatView.xRem;
            wmParams.y = (int)PhoneFloatView.yRem;

            // 设置悬浮窗口长宽数据
            wmParams.width = LayoutParams.WRAP_CONTENT;
            wmParams.height = LayoutParams.WRAP_CONTENT;
            // 获取悬浮窗口view对象
            PhoneFloatView.myFV = new PhoneFloatView(
                   SimbaApplication.mContext);
            // Starts in the dialing state; refreshTime switches it to elapsed time once talking
            // begins.
            PhoneFloatView.myFV.tv.setText("拨号中");
            PhoneFloatView.myFV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
            // 添加悬浮窗口至窗口管理器
            wm.addView(PhoneFloatView.myFV, wmParams);
        }
    }
    /**
     * 销毁悬浮window
     */
    public static void destroyView(){

		// Safe to call repeatedly: after the first call myFV is null.
		if(PhoneFloatView.myFV != null){
		    WindowManager wm = (WindowManager) SimbaApplication.mContext
                    .getSystemService(Context.WINDOW_SERVICE);
			wm.removeViewImmediate(PhoneFloatView.myFV); // 清除悬浮窗口view对象，
			// Clearing the field lets the next createView build a new overlay.
			PhoneFloatView.myFV = null;
		}
    }
    
    /**
     * 更新通话时间
     */
    public static void refreshTime(){
    	// While talking, the elapsed time is the current time minus talkStartTime, in whole
    	// seconds. For example, 90,500 ms gives 90. This needs talkStartTime to be in milliseconds
    	// on the System.currentTimeMillis clock.
    	if(PhoneFloatView.myFV != null){
    		//悬浮窗存在的条件下，判断是否已经在通话中
    		if(!SIPhone.getInstanceOpt().getCurrentLineState().isTalking()){
    			//未在通话，显示为拨号中
    			PhoneFloatView.myFV.tv.setText("拨号中");
    			
    		}else{
    			// 说明已经建立了通话
    	    	long callStartTime = System.currentTimeMillis();
    	    	// 时间表现形式
    	    	PhoneFloatView.myFV.tv.setText(CommonUtil.formatCallingTimeStr((callStartTime-SIPhone.getInstanceOpt().getCurrentLineState().talkStartTime)/1000));
    		}
    	}
    }
}
