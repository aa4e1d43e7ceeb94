/*
 * Imports members from the phone's contacts in two steps shown in one screen: a contact chooser
 * and a review of the chosen people. Both fragments are added at creation into stacked layouts,
 * and switching between them only swaps visibility, with isChoose recording which one is shown.
 * initTitle re-binds the header buttons for the current step on every switch. The selection is
 * read from the static ChooseContactFragment.list_choose. The target department id, company id and
 * department name are resolved before the fragments are attached and exposed as public fields.
 */
package cn.calnotra.activitys.org;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.activitys.org.fragment.ChooseContactFragment;
import cn.calnotra.activitys.org.fragment.SelectContactResultFragment;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ToastUtils;

public class AddMemberByContactActivity extends SimbaBaseActivity implements ChooseContactFragment.OnClickBtnSureListener
{
	//从通讯录 添加、邀请成员全局变量
	public ChooseContactFragment chooseFrg;
	LinearLayout ll_choose, ll_result;
	public SelectContactResultFragment resultFrg;
	TextView tv_title, tv_right;
	private FragmentManager fm = getSupportFragmentManager();
	/**
	 * Drives initTitle: true binds the choose-step buttons, false binds the review-step buttons.
	 */
	boolean isChoose = true;// 标志此时是否是选择联系人页面，true是，false为选择结果页面

	// 成员所在部门id
	public int depid = 0;
	// 公司ID
	public int companyid = 0;
	// 部门名称
	public String depName = "";

	// 成员所在部门ID的传入key，value
	public static final String NAME_DEPID = "name_depid";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmemberbycontact);
		
		// Must run before initIntentData, which compares depid with companyid; with no stored
		// company companyid stays 0.
		CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
		if (companyBean != null)
		{
			companyid = companyBean.id;
		}
		
		initIntentData();
		initComponent();
		initComponentValue();
		initEvent();
		initTitle();
	}
	
	/**
	 * 从intent中获取数据
	 */
	private void initIntentData()
	{
		depid = getIntent().getIntExtra(NAME_DEPID, 0);
		// Example: depid 0 or equal to companyid takes the company name; any other id takes the
		// department name from the local store.
		if (depid == 0 || depid == companyid)
		{
			CompanyBean companyBean = DaoFactory.getInstance().getCompanyDao().search();
			if (companyBean != null)
			{
				depName = companyBean.name;
			}
		}
		else
		{
			DepartBean bean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
			depName = bean.departName;
		}
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle()
	{
		// Called on every step switch, so each call replaces the listeners on both header buttons.
		tv_title = (TextView) this.findViewById(R.id.addmemeberbycontact_tv_title);
		tv_right = (TextView) this.findViewById(R.id.addmemeberbycontact_tv_right);
		tv_title.setText(R.string.addressbook_add);
		
		if (isChoose)
		{
			tv_right.setText(R.string.ok);
			// Hidden in the choose step, so moving forward normally goes through the fragment's
			// onClickBtnSure callback.
			tv_right.setVisibility(View.INVISIBLE);
			tv_right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!hasCheckSomeBody())
					{
						ToastUtils.display(AddMemberByContactActivity.this, R.string.please_select_a_staff);
					}
					else
					{
						isChoose = false;
						ll_choose.setVisibility(View.INVISIBLE);
						ll_result.setVisibility(View.VISIBLE);
						// Showing an already-added fragment by visibility does not re-run its
						// lifecycle, so onStart is called directly each time the review step
						// appears.
						resultFrg.onStart();// 手动调用一下生命周期
						initTitle();
					}
				}
			});
			findViewById(R.id.header_layout_left).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}
		else
		{
			tv_right.setText(R.string.finish);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In the review step, finishing is delegated entirely to the result fragment.
					resultFrg.requestAddList();
				}
			});
			
			findViewById(R.id.header_layout_left).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Back in the review step returns to the chooser instead of leaving; nothing
					// here clears the selection.
					isChoose = true;
					ll_choose.setVisibility(View.VISIBLE);
					ll_result.setVisibility(View.INVISIBLE);
					initTitle();
				}
			});
		}
	}
	
	private boolean hasCheckSomeBody()
	{
		// True only when the chooser exists and the shared static list holds at least one contact.
		return chooseFrg != null && ChooseContactFragment.list_choose != null && ChooseContactFragment.list_choose.size() > 0;
	}
	
	@Override
	protected void initComponent()
	{
		ll_choose = (LinearLayout) findViewById(R.id.addmemeberbycontact_ll_choose);
		ll_result = (LinearLayout) findViewById(R.id.addmemeberbycontact_ll_result);
	}
	
	@Override
	protected void initComponentValue()
	{
		// Both fragments are added in one transaction and only the chooser starts visible; the
		// listener is attached to the fragment object after commit.
		ll_result.setVisibility(View.INVISIBLE);
		FragmentTransaction ft = fm.beginTransaction();
		chooseFrg = new ChooseContactFragment();
		resultFrg = new SelectContactResultFragment();
		ft.add(R.id.addmemeberbycontact_ll_choose, chooseFrg);
		ft.add(R.id.addmemeberbycontact_ll_result, resultFrg);
		ft.commit();
		chooseFrg.setListenerClickBtnSure(this);
	}
	
	@Override
	protected void initEvent()
	{
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClickBtnSure()
	{
		// Same transition as the header OK button, but without the empty-selection check.
		isChoose = false;
		ll_choose.setVisibility(View.INVISIBLE);
		ll_result.setVisibility(View.VISIBLE);
		resultFrg.onStart();// 手动调用一下生命周期
		initTitle();
	}
}
