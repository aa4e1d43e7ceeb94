package cn.calnotra.activitys;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.SoundTool;

import com.mitatec.SIPhone;

public class CallingDialViewHelp implements View.OnClickListener {

	private CallingActivity callingActivity;

	/**
	 * Text shown as the dialled number; set once in initComponent.
	 */
	String phoneFormat = "";
	private ImageView calling_dial_iv_head;
	private TextView calling_dial_tv_name;
	private Button btn_hide_dialpad;
	private TextView tv_pressNumber;

	public CallingDialViewHelp(CallingActivity activity,String phoneFormat){
		this.callingActivity = activity;
		this.phoneFormat = phoneFormat;

	}

	public void initUI() {
		initData();
		initComponent();
		initEvent();
	}

	private LinearLayout ll_hang_up_small;
	private LinearLayout lin_bottom;

	private TextView tv_dial_number;

	private void initComponent(){
		ll_hang_up_small = (LinearLayout) callingActivity.findViewById(R.id.calling_ll_hang_up_small);
		lin_bottom = (LinearLayout) callingActivity.findViewById(R.id.lalyout_bottom_hangup);
		tv_pressNumber = (TextView) callingActivity.findViewById(R.id.calling_dial_tv_pressnumber);
		tv_dial_number = (TextView) callingActivity.findViewById(R.id.calling_dial_tv_number);
		btn_hide_dialpad = (Button) callingActivity.findViewById(R.id.btn_hide_dialpad);

		tv_dial_number.setText(phoneFormat);

		calling_dial_iv_head = (ImageView) callingActivity.findViewById(R.id.calling_dial_iv_head);
		calling_dial_tv_name = (TextView) callingActivity.findViewById(R.id.calling_dial_tv_name);

		// A phoneNum that does not parse as an integer leaves simbaid at 0, so the user-id lookup
		// below runs with 0.
		int simbaid = 0;
		try
		{
			simbaid = Integer.valueOf(callingActivity.phoneNum);
		}
		catch (Exception e)
		{
		}

		try
		{
			// The name comes from the SIP line state, not from the activity's name field.
			String name = SIPhone.getInstanceOpt().getCurrentLineState().getCurrentPhoneUserName();

			int userid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
			// Avatar precedence: a cached user for the Simba id, then the contact's photo when
			// contactId is positive, then a text drawable from the activity's name. If neither of
			// the first two conditions holds, the avatar view is left unchanged.
			if (userid != 0)
			{
				SimbaImageLoader.displayUnGrayImage(calling_dial_iv_head, UserCacheManager.getInstance().getUserIdBySimbaId(simbaid));
			}
			else if (callingActivity.contactId > 0)
			{
				Bitmap b = TmCommonCache.getBitmapByPhotoId(callingActivity.contactId, callingActivity);
				if (b != null)
				{
					calling_dial_iv_head.setImageBitmap(b);
				}
				else
				{
					SimbaImageLoader.displayTextDrawable(calling_dial_iv_head,callingActivity.name, SimbaApplication.headerOptions);
				}
			}
			// Any exception earlier in this block skips setting the name, because the catch below
			// discards it.
			calling_dial_tv_name.setText(name);
		}
		catch (Exception exception)
		{
		}
	}

	private void initData(){
	}

	protected void initEvent(){

		//数字按钮添加监听
		callingActivity.findViewById(R.id.dialNum1).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum2).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum3).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum4).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum5).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum6).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum7).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum8).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum9).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum0).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialx).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialj).setOnClickListener(this);
		// This helper handles both the keypad and hang-up clicks; onClick tells them apart by view
		// id.
		ll_hang_up_small.setOnClickListener(this);

		btn_hide_dialpad.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Hiding the pad is left to the activity, which decides which call controls to
				// show instead.
				callingActivity.showViewControl();
			}

		});


	}

	/**
	 * Plays a short sound for the given tag at volume 0.2 on a 0 to 1 scale.
	 */
	private void play(int tag){
		SoundTool.getInstance().play(tag, 0.2f);
	}

	@Override 
	public void onClick(View v)
	{ 
		// DTMF codes: digits 0-9, '*' is 10, '#' is 11; sent on line 1
		switch (v.getId())
		{
		case R.id.calling_ll_hang_up_small:
			callingActivity.onHangUp();
			break;
		case R.id.dialNum1:
			play(1);
			SIPhone.getInstanceOpt().digitDTMF(1, 1);
			// The shown sequence only grows while the pad is in use; pressing 1, 2 and # in turn
			// displays "12#".
			tv_pressNumber.setText(tv_pressNumber.getText() +"1");
			break;
		case R.id.dialNum2:
			play(2);
			SIPhone.getInstanceOpt().digitDTMF(1, 2);
			tv_pressNumber.setText(tv_pressNumber.getText() +"2");
			break;
		case R.id.dialNum3:
			play(3);
			SIPhone.getInstanceOpt().digitDTMF(1, 3);
			tv_pressNumber.setText(tv_pressNumber.getText() +"3");
			break;
		case R.id.dialNum4:
			play(4);
			SIPhone.getInstanceOpt().digitDTMF(1, 4);
			tv_pressNumber.setText(tv_pressNumber.getText() +"4");
			break;
		case R.id.dialNum5:
			play(5);
			SIPhone.getInstanceOpt().digitDTMF(1, 5);
			tv_pressNumber.setText(tv_pressNumber.getText() +"5");
			break;
		case R.id.dialNum6:
			play(6);
			SIPhone.getInstanceOpt().digitDTMF(1, 6);
			tv_pressNumber.setText(tv_pressNumber.getText() +"6");
			break;
		case R.id.dialNum7:
			play(7);
			SIPhone.getInstanceOpt().digitDTMF(1, 7);
			tv_pressNumber.setText(tv_pressNumber.getText() +"7");
			break;
		case R.id.dialNum8:
			play(8);
			SIPhone.getInstanceOpt().digitDTMF(1, 8);
			tv_pressNumber.setText(tv_pressNumber.getText() +"8");
			break;
		case R.id.dialNum9:
			play(9);
			SIPhone.getInstanceOpt().digitDTMF(1, 9);
			tv_pressNumber.setText(tv_pressNumber.getText() +"9");
			break;
		case R.id.dialx:
			// The sound tag passed to play for '*' (11) differs from the DTMF code sent (10).
			play(11);
			SIPhone.getInstanceOpt().digitDTMF(1, 10);
			tv_pressNumber.setText(tv_pressNumber.getText() +"*");
			break;
		case R.id.dialNum0:
			play(0);
			SIPhone.getInstanceOpt().digitDTMF(1, 0);
			tv_pressNumber.setText(tv_pressNumber.getText() +"0");
			break;
		case R.id.dialj:
			// Likewise, '#' plays tag 12 but sends DTMF code 11.
			play(12);
			SIPhone.getInstanceOpt().digitDTMF(1, 11);
			tv_pressNumber.setText(tv_pressNumber.getText() +"#");
			break;
		default:
			break;
		}

	}

}
