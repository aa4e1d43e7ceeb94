/*
 * Organisation-management hub that shows the stored company's name and login suffix and opens
 * editors for them or for the department structure. The values are reloaded in onResume as well as
 * onCreate, so changes made in the name or suffix screens show on return.
 */
package cn.calnotra.activitys.org;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ActivityUtil;

public class OrganizationManagerActivity extends SimbaHeaderActivity
{
	protected TextView mPostfixText;

	protected TextView mOrganizationNameText;

	protected CompanyBean company;

	@Override
	protected void initEvent()
	{
		super.initEvent();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_manager);
		initComponent();
		initEvent();
		// Runs here and again in onResume, so the first start reads the company record twice.
		initComponentValue();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initComponentValue();
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		setTitle("组织管理");

		mPostfixText = (TextView) findViewById(R.id.text_postfix);
		mOrganizationNameText = (TextView) findViewById(R.id.text_orginazition_name);
	}

	@Override
	protected void initComponentValue()
	{
		company = DaoFactory.getInstance().getCompanyDao().search();
		// With no stored company both fields keep their layout text.
		if (company != null)
		{
			mOrganizationNameText.setText(company.getName());
			mPostfixText.setText(company.getDomain());
		}
	}

	public void onClick(View view)
	{
		// Dispatches taps on the three rows by view id; other ids are ignored.
		switch (view.getId())
		{
			case R.id.organization_manager_layout_name:
				ActivityUtil.toActivity(OrganizationManagerActivity.this,
						ModifyOrganizationNameActivity.class);
				break;
			case R.id.organization_manager_layout_postfix:
				ActivityUtil.toActivity(OrganizationManagerActivity.this,
						ModifyOrganizationPostfixActivity.class);
				break;
			case R.id.organization_manager_layout_edit:
				ActivityUtil.toActivity(OrganizationManagerActivity.this,
						OrganizationEditActivity.class);
				break;

			default:
				break;
		}
	}
}
