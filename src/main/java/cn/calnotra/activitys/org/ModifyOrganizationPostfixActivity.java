/*
 * Lets the user change the company's login suffix (its domain). The stored company record fills
 * the edit box, typed text is echoed into an explanation line, and the "完成" button appears only
 * when the text is non-empty and differs from the stored domain. Pressing it builds a
 * ModifyCompanyData request and sends it through ModifyCompanyCotrol with a fresh
 * ModifyCompanyParser. On success the new values are written into the company record and passed to
 * OrganizationEditManager.editOrgInfo. The progress layer stays up until the
 * ORGDATA_EDIT_ORG_FINISH event arrives, which shows a toast and leaves the screen.
 */
package cn.calnotra.activitys.org;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderOrgActivity;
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
import cn.calnotra.lib.httpinterface.modifycompany.ModifyCompanyResponeModel;
import cn.calnotra.manager.OrganizationEditManager;
import cn.calnotra.util.ToastUtils;

/**
 * 修改企业后缀
 * 
 */
public class ModifyOrganizationPostfixActivity extends
		SimbaHeaderOrgActivity
{
	/**
	 * Company record read in initComponentValue; its domain is the baseline the watcher compares
	 * against, and onSuccess overwrites its fields from requestData.
	 */
	CompanyBean companyBean;

	/**
	 * Prefix for the explanation line; with domain "abc" the line reads this prefix followed by
	 * "abc".
	 */
	private String str_ahead = "成员登录账号：用户名@";

	EditText edit_lastname;

	TextView tv_explain;

	static final String TAG = "CreateOrganizationActivity";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_organizition_postfix);
		// Views must be found before the following init steps touch them.
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		edit_lastname = (EditText) findViewById(R.id.createOrg_tv_lastnameOfOrg);
		tv_explain = (TextView) findViewById(R.id.createOrg_tv_explain);
	}

	private void initTitle()
	{
		// 标题
		mTitleText.setText("修改登录后缀");
		mRightBtn.setText("完成");
		// Hidden at start; only the text watcher makes it visible.
		mRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();

		companyBean = DaoFactory.getInstance().getCompanyDao().search();
		edit_lastname.setText(companyBean.getDomain());
		if (companyBean.getDomain() != null
				&& companyBean.getDomain().length() > 0)
		{
			// Puts the cursor after the pre-filled domain.
			edit_lastname.setSelection(companyBean.getDomain().length());
		}
		// This setText and the one above run before initEvent adds the watcher, so the initial
		// fill doesn't toggle the button or the clear icon.
		tv_explain.setText(str_ahead + companyBean.getDomain());
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		findViewById(R.id.img_clear).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						edit_lastname.setText("");
					}
				});
		TextWatcher textWatcher = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// With stored domain "abc", typing "abcd" shows the button and deleting back to
				// "abc" hides it again; the comparison uses the untrimmed text.
				if (s == null || s.length() == 0
						|| s.toString().equals(companyBean.getDomain()))
				{
					mRightBtn.setVisibility(View.GONE);
				}
				else
				{
					mRightBtn.setVisibility(View.VISIBLE);
				}
				if (s != null)
				{
					tv_explain.setText(str_ahead + s.toString());
				}
				// The clear icon is shown only while there is text to clear.
				if (s == null || s.length() == 0)
				{
					findViewById(R.id.img_clear).setVisibility(View.GONE);
				}
				else
				{
					findViewById(R.id.img_clear).setVisibility(View.VISIBLE);
				}
			}
		};
		edit_lastname.addTextChangedListener(textWatcher);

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
		startRequest();
	}

	ModifyCompanyResponeModel responeModel;

	private void startRequest()
	{
		ModifyCompanyData requestData = buildRequestData();
		// Null means validation failed and a toast was already shown, so no request and no
		// progress layer.
		if (requestData != null)
		{
			// The control is created once and reused; the parser is new per request because
			// onSuccess reads the result from it.
			if (control == null)
			{
				control = new ModifyCompanyCotrol(this);
			}

			getHelper().showProgressLayer();
			parser = new ModifyCompanyParser();
			// This activity is passed for both listener arguments, and its onSuccess and onError
			// close the progress layer or wait for the finish event.
			control.getData(0, requestData, parser, this, this);
		}
	}

	ModifyCompanyData requestData;

	ModifyCompanyCotrol control;

	ModifyCompanyParser parser;

	private ModifyCompanyData buildRequestData()
	{
		// Kept in a field so onSuccess can copy the sent values back into companyBean.
		requestData = new ModifyCompanyData();
		requestData.setEnterName(companyBean.getName());
		requestData.setToken(AotImCom.getInstance().getToken());
		// Trimmed, so input of only spaces becomes "" and is rejected below.
		requestData.setEnterDomain(edit_lastname.getEditableText().toString()
				.trim());
		// 发短信 1
		requestData.setIsSendSms(1);
		if (requestData.getEnterDomain().equals(""))
		{
			ToastUtils.display(this, "后缀不能为空");
			return null;
		}
		return requestData;
	}

	@Override
	public void onSuccess(Object result, Response response)
	{
		super.onSuccess(result, response);
		if (parser.isSuccess())
		{
			// If either is null, control falls through and the progress layer is closed with no
			// toast.
			if (companyBean != null && requestData != null)
			{
				companyBean.domain = requestData.getEnterDomain();
				companyBean.name = requestData.getEnterName();
				companyBean.short_name = requestData.getShortName();
				companyBean.link_man = requestData.getLinkMan();
				companyBean.tel_no = requestData.getTelNo();
				companyBean.email = requestData.getEmail();
				OrganizationEditManager.editOrgInfo(companyBean);
				// the progress layer is closed when ORGDATA_EDIT_ORG_FINISH arrives
				return;
			}

		}
		else
		{
			// Server error code is mapped to a user message.
			ToastUtils.display(this,
					EosToastStringTool.getToastString(this, parser.getErrCode()));
		}
		// Reached on a parser failure or when companyBean or requestData is null.
		getHelper().closeProgressLayer();
	}

	@Override
	public void onError(Ajax ajax, Response response)
	{
		super.onError(ajax, response);
		getHelper().closeProgressLayer();
		ToastUtils.display(this, "网络错误");
	}

	/**
	 * Acts only on ORGDATA_EDIT_ORG_FINISH, which closes the progress layer left open by
	 * onSuccess.
	 */
	public void onEventMainThread(EventConstant.EventOrganizationData event)
	{
		switch (event)
		{
		// 编辑企业信息完成
			case ORGDATA_EDIT_ORG_FINISH:
				getHelper().closeProgressLayer();
				ToastUtils.display(this, "修改成功");
				// Leaves the screen after the edit has been stored.
				onBackPressed();
				break;

			default:
				break;
		}
	}

}
