/*
 * Shows a contact card for a user looked up in the user cache by the number passed in the
 * launching intent, and offers back, free call and chat actions. onCreate runs four steps in a
 * fixed order: initData reads the extras and resolves user, initComponent binds the views and
 * attaches the adapter to the shared phones list, registerListener wires the clicks, and
 * initComponentValue fills the views from user. Each later step reads fields that an earlier one
 * sets, so this order must be kept.
 */
package cn.calnotra.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.HeaderFragmentActivityTitle2;
import cn.calnotra.adapter.ContacItemInfoAdapter;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.DataConvertUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.UmenUtil;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 联系人详情
 */
public class SimbaContactDetailActivity extends HeaderFragmentActivityTitle2 implements View.OnClickListener{

	/**
	 * Extra keys that initData reads back; callers put their values under these names.
	 */
	public static final String NAME_FROM = "from";
	public static final String NAME_name = "name";
	public static final String NAME_num = "number";
	public static final String NAME_contact_id = "cid";
	
	public static final String VALUE_FROM_simba = "simba";//simba号码
	public static final String VALUE_FROM_contact = "contact";//手机号码
	public static final String VALUE_FROM_callRecord = "callRecord";//拨号记录
	public static final String VALUE_FROM_callRecord_phone = "callRecord_phone";//拨号记录的电话号码
	
	private ImageView iv_contact_bg;
	private Button btn_back;
	
	private ImageView iv_head;
	private TextView tv_name;
	private ImageView iv_sex;
	private TextView tv_simba;
	
	private ListView lv_phone;//电话号码列表
	
	/**
	 * Indexed directly by user.sex, so sex must be 0, 1 or 2; both 0 and 1 show the male icon.
	 */
	private int[] sexId = new int[] { R.drawable.male, R.drawable.male, R.drawable.female};
	
	private RelativeLayout rl_free_call, rl_free_msg, rl_label_phone;
	
	private String from = "";
	private String name = "";
	private String number = "";
	private String contact_id = "";
	
	private UserInfoBean user = null;
	
	/**
	 * Shared with adapter, which is built over this same list instance, so the list is refilled in
	 * place rather than replaced.
	 */
	private List<ContacItemInfoAdapter.ContactItemInfo> phones = new ArrayList<ContacItemInfoAdapter.ContactItemInfo>();
	private ContacItemInfoAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		
		initData();
		initComponent();
		registerListener();
		initComponentValue();
	}
	
	private void initData() {
		Intent intent = getIntent();
	    from = intent.getStringExtra(NAME_FROM);
	    name = intent.getStringExtra(NAME_name);
	    number = intent.getStringExtra(NAME_num);
	    contact_id = intent.getStringExtra(NAME_contact_id);
	    
		// The number extra is parsed into a simba id with RegexUtils.getInt and used as the cache
		// key; initComponentValue and onClick dereference user without a null check, so the number
		// must resolve to a cached user.
		int simbaId = RegexUtils.getInt(number);
		user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaId);
	}

	@Override
	public void initComponent() {
		btn_back = (Button) findViewById(R.id.btn_back);
		iv_contact_bg = (ImageView) findViewById(R.id.iv_contact_bg);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_simba = (TextView) findViewById(R.id.tv_simba);
		lv_phone = (ListView) findViewById(R.id.lv_phone);
		rl_free_call = (RelativeLayout) findViewById(R.id.rl_free_call);
		rl_free_msg = (RelativeLayout) findViewById(R.id.rl_free_msg);
		rl_label_phone = (RelativeLayout) findViewById(R.id.rl_label_phone);
		
		adapter = new ContacItemInfoAdapter(this, phones);
		lv_phone.setAdapter(adapter);
	}
	
	private void registerListener(){
		btn_back.setOnClickListener(this);
		rl_free_call.setOnClickListener(this);
		rl_free_msg.setOnClickListener(this);
	}

	@Override
	public void initComponentValue() {
		tv_simba.setText(String.valueOf(user.simbaid));
		tv_name.setText(user.getUnitNickName());
		
		SimbaImageLoader.displayLocalIcon(iv_sex, sexId[user.sex]);
		
		SimbaImageLoader.displayUnGrayImage(iv_head, user.userid);
		
		user.getMobilePhone();
		user.getHomePhone();
		user.getWorkPhone();
		
		// Clearing and then calling addAll keeps the list instance the adapter holds;
		// DataConvertUtil builds the rows from the user's phone fields.
		phones.clear();
		phones.addAll(DataConvertUtil.convertUserInfoBeanToItemList(user));
		// With no phone rows the whole phone label section is hidden; otherwise it is shown and
		// the adapter is told that its backing list changed.
		if(phones.isEmpty()){
			rl_label_phone.setVisibility(View.GONE);
		}
		else{
			rl_label_phone.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_free_call:
			UmenUtil.onEvent_contactcard_click_call(this);
			// The display name comes from the intent extra, not from user, and the simba id
			// becomes a string by concatenation with an empty string.
			OptToMainServiceTool._call(name, "" + user.simbaid);
			break;
		case R.id.rl_free_msg:
			// Chat is opened by the user id rather than by the simba id.
			OpenChatActivityUtil.openChatActivityByUser(user.userid, this);
			break;
		}
	}

}
