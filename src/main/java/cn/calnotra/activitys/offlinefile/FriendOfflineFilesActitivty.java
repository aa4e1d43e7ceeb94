/*
 * Hosts a CloudLayout inflated from XML and points it at one contact's offline files, using the id
 * passed in the SIMBA extra. onCreate binds views, gives the layout this activity as its proxy and
 * the contact id, then wires the header buttons. All of this runs before the layout's posted first
 * load, so that load already uses the contact source.
 */
package cn.calnotra.activitys.offlinefile;

import android.os.Bundle;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;

/**
 * 联系人离线文件列表
 */
public class FriendOfflineFilesActitivty extends SimbaBaseActivity{

	public static final String NAME_SIMBA = "SIMBA";//跳转到历史文件所需要的参数
	
	CloudLayout cl = null; //组合布局 对应xml 
	
    //======headerView
    View mLeftLayout,mbtn_refresh;
    
    String simba = "";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendofflinefiles);
		initComponent();
		initComponentValue();
		initEvent();
	}
    /**
	 * 从根部配置过来 过来对应的id 
	 */
	public void initIntentData(){
		// A missing extra yields null, which initDataAndEvent ignores, leaving the company source.
		simba = getIntent().getStringExtra(NAME_SIMBA);
	}

    /**
     * 初始化视图组件
     */
    @Override
    protected void initComponent()
    {
        super.initComponent();
        cl = (CloudLayout)findViewById(R.id.friendofflinefile_cloudlayout);
        mLeftLayout = findViewById(R.id.header_layout_left);
        mbtn_refresh = findViewById(R.id.friendofflinefile_tv_refresh);
        mbtn_refresh.setVisibility(View.INVISIBLE);
    }
  
    /**
     * 初始化组件值
     */
    @Override
    protected void initComponentValue()
    {
        super.initComponentValue();
        cl.setmActivityproxy(FriendOfflineFilesActitivty.this);
        initIntentData();
        cl.initDataAndEvent(0, simba);
    }


    /**
     * 初始化事件监听
     */
    @Override
    protected void initEvent()
    {
        super.initEvent();
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回按钮 
				onBackPressed();
			}
		});
        
        mbtn_refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only resets the source flag and id on the layout and requests nothing; the
				// button is set invisible above.
				cl.initDataAndEvent(0, simba);
			}
        });
        
    }
}
