/*
 * Creates a sub-department under a chosen parent and records it locally once the server accepts
 * it. The parent id comes from the launching intent, and its label is resolved from the stored
 * company or department. The chooser row opens a department picker, and the result replaces the
 * parent and refreshes the label. The header's right button validates the name and posts the add
 * request; on a success code a DepartBean is handed to OrganizationEditManager. A later
 * ORGDATA_ADD_DEPART_FINISH event opens a dialog that either resets the form for another entry or
 * closes the screen.
 */
package cn.calnotra.activitys.org;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.com.OrganizitionManagerApi;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.DialogToolOrg;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.manager.OrganizationEditManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.KeyBoardUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDepartmentActivity extends SimbaHeaderActivity
{
	TextView tv_departName;
	LinearLayout tv_tochoose;
	ImageView iv_showPop;
	View view_mAnchor;
	CompanyBean cbean;
	//子部门名称、排序号
	EditText edit_subdepartName, edit_number;
	/**
	 * Intent extra key for the parent department id; when it is absent the id reads as 0, which is
	 * treated as the company root.
	 */
	public static final String NAME_bundle = "name_bundle";
	public static final int REQUEST_CODE = 11;// 跳转到选择部门页面的请求码
	// 部门ID
	int parentDepid = 0;
	int comanyid = 0;

	// 加载对话框
	protected Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddepartment);
		
		parentDepid = this.getIntent().getIntExtra(NAME_bundle, 0);
		
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		
		tv_departName = (TextView) this.findViewById(R.id.adddepartment_tv_departName);
		tv_tochoose = (LinearLayout) this.findViewById(R.id.adddepartment_ll_tochoose);
		iv_showPop = (ImageView) this.findViewById(R.id.adddepartment_iv_showSortNumpop);
		view_mAnchor = this.findViewById(R.id.view_mAnchor);
		edit_subdepartName = (EditText) this.findViewById(R.id.adddepartment_edit_subdepartName);
		edit_number = (EditText) this.findViewById(R.id.adddepartment_edit_number);
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle()
	{
		mTitleText.setText(R.string.add_depart);
		
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setText(getString(R.string.finish));
		mRightBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		
		// Re-run after the picker returns and after "add another", so the label always follows
		// parentDepid; with no stored company the label is left untouched and comanyid stays 0.
		cbean = DaoFactory.getInstance().getCompanyDao().search();
		
		if (cbean != null)
		{
			comanyid = cbean.id;
			
			// Example: parentDepid 0, or equal to cbean.id, shows the company name; any other
			// value, say 35, looks up department 35 in the local store and shows its name.
			if (parentDepid == 0 || parentDepid == comanyid)
			{
				tv_departName.setText(cbean.name);
			}
			else
			{
				DepartBean bean = DaoFactory.getInstance().getDepartDao().searchDepart(parentDepid);
				tv_departName.setText(bean.departName);
			}
		}
	}
	
	@Override
	protected void initEvent()
	{
		super.initEvent();
		
		tv_tochoose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The picker reports back through onActivityResult under REQUEST_CODE, starting
				// from the current parent.
				ActivityUtil.toChooseDepartmentActivityForResult(AddDepartmentActivity.this,REQUEST_CODE,parentDepid);
			}
		});
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Hides the keyboard whenever the screen loses the foreground.
		KeyBoardUtil.hideSoftInput(edit_subdepartName);
	}
	
	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		requestAdddepartment();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returned intent is accepted whatever the request or result code; a missing
		// "name_checkid" extra resets the parent to 0, i.e. the company.
		if (data != null)
		{
			parentDepid = data.getIntExtra("name_checkid", 0);
			initComponentValue();
		}
	}
	
	protected void dismissDialog()
	{
		// Nulling the field makes repeated calls harmless; both network callbacks call this.
		if (mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * 请求增加的接口
	 */
	private void requestAdddepartment()
	{
		// Both inputs are trimmed; only the name is required, so the order number may be empty.
		final String order = TextUtil.formatDelteSpaceLeftAndRight(edit_number.getEditableText().toString());
		final String departName = TextUtil.formatDelteSpaceLeftAndRight(edit_subdepartName.getText().toString());
		
		if(TextUtil.isEmpty(departName)){
			ToastUtils.display(getActivity(),R.string.departname_not_is_empty);
			edit_subdepartName.requestFocus();
		}else{
			// Kept in mDialog so either callback can close it.
			mDialog = ProgressDialogBuilder.show(this);
			
			OrganizitionManagerApi.addDepart(parentDepid, departName, order,"",new TextHttpResponseHandler()
			{
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					ToastUtils.display(getActivity(), R.string.network_error);
					
					dismissDialog();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString)
				{
					// Dismissed before parsing so a malformed body still closes the progress
					// dialog.
					dismissDialog();
					
					try
					{
						JSONObject json = new JSONObject(responseString);
						String description = json.optString("description");
						int code = json.optInt("code");
						JSONObject responseData = json.optJSONObject("responseData");
						// Falls back to 0 when the response carries no responseData object.
						int newDeptId = responseData != null ? responseData.optInt("newDeptId") : 0;
						// Only codes 0 and 200 count as success; the name is read again from the
						// field and the order text is converted with RegexUtils.getInt before
						// storing.
						if (code == 0||code == 200)
						{
							DepartBean depart = new DepartBean();
							depart.departId = newDeptId;
							depart.departName = TextUtil.formatDelteSpaceLeftAndRight(edit_subdepartName.getText().toString());
							depart.parentDepartId = parentDepid;
							RegexUtils.getInt(order);
							depart.orderid = RegexUtils.getInt(order);
							OrganizationEditManager.addDepart(depart);
						}
						// The server description is shown for success and failure codes alike.
						ToastUtils.display(AddDepartmentActivity.this, description);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
			});
		}
	}
	
	public void onEventMainThread(EventConstant.EventOrganizationData event)
	{
		switch (event)
		{
		case ORGDATA_ADD_DEPART_FINISH:
		{
			String departName_request = TextUtil.formatDelteSpaceLeftAndRight(edit_subdepartName.getText().toString());
			DialogToolOrg.createDialogAddDepartSuccess(AddDepartmentActivity.this, departName_request, new DialogToolOrg.CreateDepartSucceeListener()
			{
				@Override
				public void reAddDepart()
				{
					// Clearing the inputs while keeping parentDepid lets the user add a sibling
					// under the same parent.
					edit_subdepartName.setText("");
					edit_number.setText("");
					initComponentValue();
					edit_subdepartName.requestFocus();
				}
				
				@Override
				public void onToMainActivity()
				{
					AddDepartmentActivity.this.finish();
				}
			});
			break;
		}
		
		}
	}
}
