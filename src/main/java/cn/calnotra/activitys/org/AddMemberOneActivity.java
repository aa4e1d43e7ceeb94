/*
 * Adds one member to a department from a form of name, phone (also used as login name) and
 * position. The department comes from the intent and can be changed with a picker, while depidOld
 * keeps the entry department for the contacts-import shortcut. The right button builds
 * AddMemberOneData, checks name and phone, and sends it through AddMemberOneCotrol with request id
 * 0. A successful reply becomes a UserInfoBean passed to OrganizationEditManager, and a later
 * organization event closes the progress layer and leaves the screen. A prompt line previews the
 * resulting login account as phone@domain.
 */
package cn.calnotra.activitys.org;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderOrgActivity;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.DialogToolOrg;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneCotrol;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneData;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneParser;
import cn.calnotra.lib.httpinterface.addmemberone.AddMemberOneResponseModel;
import cn.calnotra.manager.OrganizationEditManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

/**
 * 添加成员
 */
public class AddMemberOneActivity extends SimbaHeaderOrgActivity implements DialogToolOrg.OnClickResetPwdOkListener, DialogToolOrg.OnClickDeleteMemberOkListener
{
	TextView tv_depName;
	LinearLayout tv_tochoose;
	EditText edit_name, edit_phoneOrLoginName, edit_duty;
	//提示文字
	TextView mPromptText;


	public static final String NAME_DEPID = "name_depid";
	public static final String NAME_USERID = "name_simbaid";

	//和部门选择页交换的部门id
	int depid = 0;
	/**
	 * Department the screen was opened with; the picker never changes it, and the contacts import
	 * is launched with it.
	 */
	int depidOld = 0;
	String depName = "";//部门名称
	CompanyBean companyBean;
	AddMemberOneCotrol control;
	AddMemberOneResponseModel model;
	/**
	 * Rebuilt on each submit and read again by handleSuccessAdd and the finish toast.
	 */
	AddMemberOneData data;
	AddMemberOneParser parser;
	/**
	 * Value 0, used as the picker's request code; the request itself and the onSuccess switch use
	 * the literal 0.
	 */
	public final int AJAXid_add = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmemberone);
		
		// Loaded before initIntentData, which needs it; with no company depName stays "" and the
		// label is empty.
		companyBean = DaoFactory.getInstance().getCompanyDao().search();
		
		initIntentData();
		initComponent();
		initComponentValue();
		initTitle();
		initEvent();
	}
	
	/**
	 * 从intent中获取数据
	 */
	private void initIntentData()
	{
		depid = getIntent().getIntExtra(NAME_DEPID, 0);
		// depidOld is fixed here and not updated by the picker.
		depidOld = depid;
		if(companyBean!=null)
		{
			if (depid == 0 || depid == companyBean.id)
			{
				depName = companyBean.name;
			}
			else
			{
				DepartBean bean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
				depName = bean.departName;
			}
		}
	}
	
	private void initTitle()
	{
		mTitleText.setText("添加成员");
		
		mRightBtn.setText("完成");
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		
		tv_depName = (TextView) this.findViewById(R.id.addmemberone_tv_nameOfDepart);
		tv_tochoose = (LinearLayout) this.findViewById(R.id.addmemberone_tv_tochoose);
		edit_name = (EditText) this.findViewById(R.id.addmemberone_edit_nameOfMember);
		edit_phoneOrLoginName = (EditText) this.findViewById(R.id.addmemberone_edit_phoneOrLoginName);
		mPromptText = (TextView) findViewById(R.id.addmemberone_tv_prompt);
		edit_duty = (EditText) this.findViewById(R.id.addmemberone_edit_dutyOfMember);
	}
	
	@Override
	protected int getSystemBarResid()
	{
		return R.color.header_bg;
	}
	
	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();

		tv_depName.setText(depName);
		// An empty number makes the prompt show the phone placeholder.
		setPromptText("");
	}
	
	@Override
	protected void initEvent()
	{
		super.initEvent();
		
		findViewById(R.id.addmemberone_layout_import_phonecontact).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityUtil.toAddmemberByContactActivity(AddMemberOneActivity.this,depidOld);
			}
		});

		tv_tochoose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ActivityUtil.toChooseDepartmentActivityForResult(AddMemberOneActivity.this, AJAXid_add,depid);
			}
		});

		edit_phoneOrLoginName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Refreshes the login preview on every edit of the phone field.
				if(s != null) {
					setPromptText(s.toString());
				}
			}
		});
	}

	/**
	 * Example: "123" with domain "abc" gives "123@abc(将作为该成员的登录帐号)"; empty input uses "手机号" before
	 * the @, and a missing company or domain uses "登录后缀" after it.
	 */
	private void setPromptText(String number) {
		StringBuilder builder = new StringBuilder();
		if (TextUtil.isEmpty(number)) {
			builder.append("手机号");
		} else {
			builder.append(number);
		}
		builder.append("@");
		if (companyBean != null && !TextUtil.isEmpty(companyBean.getDomain())) {
			builder.append(companyBean.getDomain());
		} else {
			builder.append("登录后缀");
		}
		builder.append("(将作为该成员的登录帐号)");
		mPromptText.setText(builder);
	}
	
	@Override
	protected void onLeftBtnClick()
	{
		super.onLeftBtnClick();

	}
	
	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();

		requestAddMemberOne();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent is accepted; a missing "name_checkid" gives 0, i.e. the company; the
		// label is only updated when a company is stored.
		if(data!=null)
		{
			depid = data.getIntExtra("name_checkid", 0);
			if(companyBean!=null)
			{
				if (depid == 0 || depid == companyBean.id)
				{
					depName = companyBean.name;
					
				}
				else
				{
					DepartBean bean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
					depName = bean.departName;
				}
				
				tv_depName.setText(depName);
			}
		}
	}
	
	@Override
	public void onError(Ajax ajax, Response response)
	{
		super.onError(ajax, response);
		// Closes the progress layer opened by requestAddMemberOne before reporting the failure.
		getHelper().closeProgressLayer();
		ToastUtils.display(AddMemberOneActivity.this, "网络失败");
	}
	
	@Override
	public void onSuccess(Object result, Response response)
	{
		super.onSuccess(result, response);
		switch (response.getAjax().getId())
		{
			case 0://添加成员
				// On success the progress layer stays open until the finish event arrives; on a
				// parser failure the error code is mapped to a message and the layer is closed
				// here.
				if (parser.isSuccess())
				{
					model = (AddMemberOneResponseModel) result;
					handleSuccessAdd();
				}
				else
				{
					ToastUtils.display(AddMemberOneActivity.this, EosToastStringTool.getToastString(AddMemberOneActivity.this, parser.getErrCode()));
					getHelper().closeProgressLayer();
				}
				
				break;
			
			default:
				getHelper().closeProgressLayer();
				break;
		}
	}
	
	private void buildPartOfAddDataFromEdit()
	{
		data = new AddMemberOneData();
		// One field supplies both login name and mobile.
		data.setLoginName(TextUtil.formatDelteSpaceLeftAndRight(edit_phoneOrLoginName.getEditableText().toString()));//登录名与手机号相同
		data.setMobile(TextUtil.formatDelteSpaceLeftAndRight(edit_phoneOrLoginName.getEditableText().toString()));
		data.setUserName(TextUtil.formatDelteSpaceLeftAndRight(edit_name.getEditableText().toString()));
		data.setPosition(TextUtil.formatDelteSpaceLeftAndRight(edit_duty.getEditableText().toString()));
	}
	
	private void requestAddMemberOne()
	{
		buildPartOfAddDataFromEdit();
		// Token and department are set before validation, so a rejected form still replaces data.
		data.setToken(AotImCom.getInstance().getToken());
		data.setDeptId(depid);
		
		// Checks run on trimmed values; only name and phone are required.
		if(data.getUserName().equals(""))
		{
			ToastUtils.display(AddMemberOneActivity.this, "姓名不能为空");
		}
		else if(data.getMobile().equals(""))
		{
			ToastUtils.display(AddMemberOneActivity.this, "手机号不能为空");
		}
		else
		{
			if(control == null)
				control = new AddMemberOneCotrol(this);
			parser = new AddMemberOneParser();
			getHelper().showProgressLayer();
			control.getAddMemberOneData(0, data, parser, this, this);
		}
	}
	
	/**
	 * 根据返回结果构建成员信息并添加到部门
	 */
	private void handleSuccessAdd()
	{
		UserInfoBean user = new UserInfoBean();
		
		String simbaId = model.getAccNbr();
		
		user.departId = data.getDeptId();
		// Both ids are parsed only when the account number is numeric; otherwise they keep the
		// bean's defaults.
		if (RegexUtils.isNumeric(simbaId))
		{
			user.simbaid = Integer.valueOf(simbaId);
			user.userid = Integer.valueOf(model.getInnerId());
		}
		
		user.loginName = data.getLoginName();
		user.setNickName(data.getUserName());
		user.mobile = data.getMobile();
		// The form only fills login name, mobile, user name and position, so these copy whatever
		// AddMemberOneData holds by default.
		user.sex = data.getSex();
		user.email = data.getEmail();
		user.birthday = data.getBirthday();
		user.workPhone = data.getOfficePhone();
		user.homePhone = data.getHomePhone();
		user.headship = data.getPosition();
		user.pinyin = PinYinHelper.getPinYin(data.getUserName());
		user.pinyin2 = PinYinHelper.getPinYinFirst(data.getUserName());
		
		// The department id is passed on its own as well as inside data; both hold depid at submit
		// time.
		OrganizationEditManager.addDepartMember(user, data, depid);
	}
	
	@Override
	public void resetPwd(String pwd1)
	{
		
	}
	
	@Override
	public void deleteMember()
	{
		
	}

	public void onEventMainThread(EventConstant.EventOrganizationData event)
	{
		switch (event)
		{
			case ORGDATA_ADD_MEMBER_FINISH:
				ToastUtils.displayTimeLong(AddMemberOneActivity.this, "已经成功邀请[" + data.getUserName() + "]进入本组织");
				break;
		}
		
		// These two steps run for any event received, not only ADD_MEMBER_FINISH, so every such
		// event closes the progress layer and leaves the screen.
		getHelper().closeProgressLayer();
		onBackPressed();
	}

}
