/*
 * Offers ways to recommend the app: by SMS to a given number, or through two share targets reached
 * with IWXAPI. The caller picks the screen edge, and onCreate sets the window up before finding
 * and wiring the buttons. When CustomVersionUtil.str_wx_key() is empty, the two share buttons are
 * hidden and only SMS remains. A share click closes the dialog only if the app checks pass;
 * otherwise it stays open.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.R;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.CustomVersionUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UmenUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class RecommendDialog extends AlertDialog implements View.OnClickListener {
	private static final String TAG = RecommendDialog.class.getSimpleName();
    
    private Context mContext;
    private Button btn_cancel;
    private Button btn_sms_recommend,btn_wx_recommend,btn_wxf_recommend;

    private int mOp;
    /**
     * Recipient for the SMS recommendation. The empty default is replaced by whatever the
     * constructor receives.
     */
    private String phoneNumber = "";
    
    public RecommendDialog(Context context,int op, String phoneNumber) {
        super(context);
        
        this.mContext = context;
        this.mOp = op;
        this.phoneNumber = phoneNumber;
    }
    
    /**
     * Creates and shows the dialog in one step. No reference is returned, so the caller can
     * neither dismiss it nor keep it.
     */
    public static void showInstance(Context context, String phoneNumber){
    	new RecommendDialog(context, Gravity.NO_GRAVITY, phoneNumber).show();
    }
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
          
        setContentView(R.layout.dialog_recommend);  
        
        Window window = getWindow();
        // showInstance passes Gravity.NO_GRAVITY, which matches none of TOP, LEFT or RIGHT and so
        // ends in the bottom branch.
        if(mOp == Gravity.TOP){
            window.setGravity(Gravity.TOP);  
            window.setWindowAnimations(R.style.mystyle_top);
            
        }else if(mOp == Gravity.LEFT){
            window.setGravity(Gravity.LEFT);
            window.setWindowAnimations(R.style.mystyle_left);
            
        }else if(mOp == Gravity.RIGHT){
            window.setGravity(Gravity.RIGHT);
            window.setWindowAnimations(R.style.mystyle_right);
            
        }else{
            window.setGravity(Gravity.BOTTOM);  
            window.setWindowAnimations(R.style.mystyle_bottom);
        }
        
        // Full width, content height, 95% opacity, and a 0.8 dim behind the dialog once
        // FLAG_DIM_BEHIND is added.
        WindowManager.LayoutParams lp = window.getAttributes(); 
        lp.alpha = 0.95f; 
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        
        initComponent();
        initEvent();
    }  
    
    private void initComponent(){
        btn_cancel = (Button)findViewById(R.id.dialog_btn_cancel);
        btn_sms_recommend = (Button)findViewById(R.id.dialog_recommend_btn_sms);
        btn_wx_recommend = (Button)findViewById(R.id.dialog_recommend_wx);
        btn_wxf_recommend = (Button)findViewById(R.id.dialog_recommend_btn_wxf);
        
        // without a WeChat key only SMS recommendation is offered
        if(TextUtil.isEmpty(CustomVersionUtil.str_wx_key())){
        	btn_wx_recommend.setVisibility(View.GONE);
        	btn_wxf_recommend.setVisibility(View.GONE);
        	// With one button left, SMS takes the single-item background in place of its stacked
        	// one.
        	btn_sms_recommend.setBackgroundResource(R.drawable.x_itemone_bg);
        }
    }
    
    private void initEvent(){
        btn_cancel.setOnClickListener(this);
        // Hidden buttons still get the listener. While GONE they cannot be clicked.
        btn_wx_recommend.setOnClickListener(this);
        btn_sms_recommend.setOnClickListener(this);
        btn_wxf_recommend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_recommend_wx:
        	UmenUtil.onEvent_weixin_recommond(mContext);
        	// A client is built with the same key on each click. If the app is missing, or its
        	// version lacks API support, a toast is shown and the method returns before dismiss,
        	// leaving the dialog open.
        	IWXAPI api = WXAPIFactory.createWXAPI(mContext, CustomVersionUtil.str_wx_key());
        	if(!api.isWXAppInstalled())
        	{
        		ToastUtils.display(mContext, "您还未安装微信app");
        		return;
        	}
        	else if(!api.isWXAppSupportAPI())
        	{
        		ToastUtils.display(mContext,"对不起，当前版本微信不支持");
        		return;
        	}
            // Both share buttons run the same checks and the same event call. They differ only in
            // the integer passed to ActivityUtil.toWX: 0 here and 1 below.
            ActivityUtil.toWX(mContext,0);
            break;
        case R.id.dialog_recommend_btn_wxf:
        	UmenUtil.onEvent_weixin_recommond(mContext);
        	IWXAPI apif = WXAPIFactory.createWXAPI(mContext, CustomVersionUtil.str_wx_key());
        	if(!apif.isWXAppInstalled())
        	{
        		ToastUtils.display(mContext, "您还未安装微信app");
        		return;
        	}
        	else if(!apif.isWXAppSupportAPI())
        	{
        		ToastUtils.display(mContext,"对不起，当前版本微信不支持");
        		return;
        	}
            ActivityUtil.toWX(mContext,1);
            break;
        	
        case R.id.dialog_recommend_btn_sms:
        	UmenUtil.onEvent_sms_recommond(mContext);
            // The message body is the sms_content string resource, addressed to the phoneNumber
            // passed in at construction.
            CommonUtil.sendSMS(mContext, mContext.getResources().getString(R.string.sms_content), phoneNumber);
            break;
        default:
            break;
        }
        // Reached after SMS, a passed share check, cancel or any other click. The early returns
        // above are the only way to skip it.
        dismiss();
    }
}
