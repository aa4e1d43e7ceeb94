/*
 * Renames the organization. The single company record is loaded and its name is shown in an edit
 * box. A text watcher shows the Done button only while the text is non-empty and differs from the
 * stored name. Done sends a ModifyCompanyCotrol request; on success the new values are copied into
 * companyBean and passed to OrganizationEditManager.editOrgInfo, and the progress layer closes
 * when ORGDATA_EDIT_ORG_FINISH arrives.
 */
package cn.calnotra.activitys.org;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.modifycompany.ModifyCompanyCotrol;
import cn.calnotra.lib.httpinterface.modifycompany.ModifyCompanyData;
import cn.calnotra.lib.httpinterface.modifycompany.ModifyCompanyParser;
import cn.calnotra.manager.OrganizationEditManager;
import cn.calnotra.util.ToastUtils;

public class ModifyOrganizationNameActivity extends SimbaHeaderActivity {
	final static String TAG = "ModifyOrganizationNameActivity";
	
	EditText edit_allname = null;//组织的完整名称
	
	ModifyCompanyCotrol control = null;//修改组织信息请求控制
	ModifyCompanyParser parser = null;//修改组织信息响应解析
	/**
	 * Kept as a field because onSuccess copies the submitted values from it into companyBean.
	 */
	ModifyCompanyData requestData = null;
	
	CompanyBean companyBean = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_organizition_name);
		
		// initEvent runs after initComponentValue, so the initial setText happens before the
		// watcher is attached and the Done button stays hidden at start.
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		edit_allname = (EditText) findViewById(R.id.createOrg_tv_allnameOfOrg);
	}
	
	private void initTitle() {
		mTitleText.setText("修改组织名称");
		mRightBtn.setText("完成");
		mRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		companyBean = DaoFactory.getInstance().getCompanyDao().search();
		edit_allname.setText(companyBean.getName());
		// Puts the cursor after the name; skipped for a null or empty name.
		if(companyBean.getName()!=null && companyBean.getName().length()>0)
			edit_allname.setSelection(companyBean.getName().length());
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.img_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text triggers the watcher, which hides both the Done button and the
				// clear icon.
				edit_allname.setText("");
			}
		});
		
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 // If the stored name is "ABC", typing "ABCD" shows Done, going back to "ABC"
				 // hides it, and empty text hides it. The comparison uses untrimmed text, while
				 // the request trims.
				 if(s!=null && s.length()!=0
						 && !s.toString().equals(companyBean.getName())){
					 mRightBtn.setVisibility(View.VISIBLE);
				 }
				 else{
					 mRightBtn.setVisibility(View.GONE);
				 }
				 
				 if(s!=null && s.length()!=0){
					 findViewById(R.id.img_clear).setVisibility(View.VISIBLE);
				 }
				 else{
					 findViewById(R.id.img_clear).setVisibility(View.GONE);
				 }
			}

		};
		edit_allname.addTextChangedListener(textWatcher);
	}
	
	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
	}
	
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		//开始去请求修改组织名字的功能
		startRequest();
	}

	private void startRequest() {
		
		ModifyCompanyData data = buildRequestData();
		if (data != null) {
			if (control == null)
				control = new ModifyCompanyCotrol(this);

			this.getHelper().showProgressLayer();

			parser = new ModifyCompanyParser();
			// Request id 0; the result comes back through onSuccess or onError on this activity.
			control.getData(0, data, parser,
					this, this);
		}
	}
	

	private ModifyCompanyData buildRequestData() {
		requestData  = new ModifyCompanyData();
		
		// The name is trimmed and the domain is taken from the stored company. Short name, link
		// man, phone and email are not set here, so onSuccess copies whatever the new data object
		// holds for them.
		requestData.setEnterName(edit_allname.getEditableText().toString().trim());
		requestData.setToken(AotImCom.getInstance().getToken());
		requestData.setEnterDomain(companyBean.getDomain());
		requestData.setIsSendSms(1);//发送短信
		
		// A whitespace-only name such as "  " trims to "", shows a toast and returns null, so no
		// request is sent.
		if (requestData.getEnterName().equals("")) {
			ToastUtils.display(this, "名称不能为空");
			return null;
		}
		return requestData;
	}
	
	@Override
	public void onSuccess(Object v, Response response) {
		super.onSuccess(v, response);
		
		// On success the progress layer stays open until the finish event. If companyBean or
		// requestData is null, control falls through to close it.
		if (parser.isSuccess()) {
			if(companyBean!=null && requestData!=null){
				//操作数据库需要的数据，其他数据能用的都修改了吧
				companyBean.domain = requestData.getEnterDomain();
				companyBean.name = requestData.getEnterName();
				companyBean.short_name = requestData.getShortName();
				companyBean.link_man = requestData.getLinkMan();
				companyBean.tel_no = requestData.getTelNo();
				companyBean.email = requestData.getEmail();
				
				//通知修改数据库，进度层在收到事件后关闭
				OrganizationEditManager.editOrgInfo(companyBean);
				return;
			}
		} else {
			ToastUtils.display(this, EosToastStringTool.getToastString(this, parser.getErrCode()));
		}
		this.getHelper().closeProgressLayer();
	}
	
	@Override
	public void onError(Ajax ajax, Response response) {
		super.onError(ajax, response);
		this.getHelper().closeProgressLayer();
		ToastUtils.display(this, "网络错误");
	}
	
	/**
	 * Only the edit-finished event is handled; any other event leaves the progress layer and
	 * screen as they are.
	 */
	public void onEventMainThread(EventConstant.EventOrganizationData event) {
		switch (event) {
		case ORGDATA_EDIT_ORG_FINISH:
			this.getHelper().closeProgressLayer();
			ToastUtils.display(this, "修改成功");
			onBackPressed();
			break;
		}

	}
}
