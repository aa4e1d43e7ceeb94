/*
 * Edits a department's name, parent and sort order, and can start deleting it. initIntentData
 * loads the department by id from the database and works out the parent's display name, using the
 * company name when the parent is the company. The parent is picked in ChooseDepartmentActivity,
 * and onActivityResult takes the returned id. The finish button compares the inputs with the
 * loaded values and only calls the server when something changed. A success response updates the
 * local record through OrganizationEditManager, and the screen closes when onEventMainThread
 * receives an edit-finish or delete-finish event.
 */
package cn.calnotra.activitys.org;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderOrgActivity;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.com.OrganizitionManagerApi;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.DeleteDepartDialogUtil;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.manager.OrganizationEditManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.InputFilterEdit;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDepartActivity extends SimbaHeaderOrgActivity {
	public static final String NAME_EXTRA_DEPID = "depid";
	public static final String NAME_EXTRA_DEPNAME = "depname";
	int departid;
	EditText mDepartNameEditT;
	LinearLayout mChooseLayout;
	EditText mOrderEdit;
	TextView mParentDepartNameText;
	String oldDepartName;
	DepartBean depart;
	String parentDepartName;
	int parentDepartid;
	LinearLayout mDeleteLayout;
	/**
	 * Shared between the save progress dialog and the delete dialog, so the isShowing guard in
	 * deleteDepart also covers an ongoing save.
	 */
	Dialog mDialog;
	CompanyBean companyBean;
	String order;
	int oldOrder;
	int oldParentDepartid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editdepart);
		initComponent();
		initIntentData();
		// Runs after initIntentData because it fills the views from depart and parentDepartName.
		initComponentValue();
		initEvent();
	}

	private void initIntentData() {
		Intent  intent=getIntent();
		departid=intent.getIntExtra(NAME_EXTRA_DEPID, 0);
		oldDepartName=intent.getStringExtra(NAME_EXTRA_DEPNAME);
		depart=DaoFactory.getInstance().getDepartDao().searchDepart(departid);
		// Requires the department to exist in the database; the original parent id is kept in
		// oldParentDepartid for change detection.
		parentDepartid=depart.parentDepartId;
		oldParentDepartid=parentDepartid;
		companyBean=DaoFactory.getInstance().getCompanyDao().search();
		//上级为公司时显示公司名称
		if(companyBean!=null&&parentDepartid!=0&&companyBean.id==parentDepartid){
			parentDepartName=companyBean.name;
		}else{
			parentDepartName=DepartCacheManager.getInstance().getDepartName(parentDepartid);
		}			
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mDepartNameEditT=(EditText) findViewById(R.id.editdepartment_edittext_departname);
		mChooseLayout=(LinearLayout) findViewById(R.id.editdepartment_layou_tochoose);
		mDeleteLayout=(LinearLayout) findViewById(R.id.layout_bottom);
		mOrderEdit=(EditText) findViewById(R.id.editdepartment_edit_order);
		mParentDepartNameText=(TextView) findViewById(R.id.editdepartment_text_parentdepartName);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		if(oldDepartName!=null&&oldDepartName.length()>0){
			mDepartNameEditT.setText(oldDepartName);
			mDepartNameEditT.setSelection(oldDepartName.length());
		}
		if(depart!=null){
			// The order is shown as text, and requestEditDepart later compares the edited text
			// against this same string form.
			mOrderEdit.setText(depart.orderid+"");
		}
		mParentDepartNameText.setText(parentDepartName);
		InputFilter[] filters = { new InputFilterEdit()};
		mDepartNameEditT.setFilters(filters);
		
		initTitle();
	}
	
	 
	private void initTitle() {
		mTitleText.setText("部门编辑");
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setText(R.string.finish);
		mRightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mChooseLayout.setOnClickListener(mOnClickListener);
		findViewById(R.id.editdepartment_layout_delete).setOnClickListener(mOnClickListener);
	}


	View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.editdepartment_layou_tochoose:
				chooseDepart();
				break;
			case R.id.editdepartment_layout_delete:
				deleteDepart();
				break;
			}
			
		}
	};
	
	/**
	 * 选择上级部门
	 */
	protected void chooseDepart() {
		// Request code 0; onActivityResult ignores the code and reacts to any result that carries
		// data.
		ActivityUtil.toChooseDepartmentActivityForResult(this, 0, parentDepartid);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			// Leaving the chooser with the back button gives null data, so the parent stays
			// unchanged; a result without the extra gives 0.
			parentDepartid=data.getIntExtra(ChooseDepartmentActivity.NAME_checkid, 0);
			//上级为公司时显示公司名称
			if (parentDepartid!=0 && companyBean != null && companyBean.id == parentDepartid) {
				parentDepartName = companyBean.name;
			}else{
				parentDepartName=DepartCacheManager.getInstance().getDepartName(parentDepartid);
			}
			mParentDepartNameText.setText(parentDepartName);
		}
	}
	
	protected void deleteDepart() {

		// Stops a second dialog from opening while one is still visible.
		if (mDialog != null && mDialog.isShowing())
			return;

		mDialog = DeleteDepartDialogUtil.show(this, departid);
	}
	
	@Override
	protected void onRightBtnClick() {
		requestEditDepart();
	}
	
	public void onEventMainThread(EventConstant.EventOrganizationData event){
		switch (event) {
		case ORGDATA_EDIT_DEPART_FINISH:
			ToastUtils.display(this, "修改成功");
			
			onBackPressed();
			
			break;
		case ORGDATA_DEL_DEPART_FINISH:
			ToastUtils.display(getActivity(), R.string.delete_success);		
			onBackPressed();
			// The dialog is dismissed after onBackPressed, so the delete dialog closes even though
			// the activity is already finishing.
			dismissDialog();
			break;

		default:
			break;
		}
	}
	protected void dismissDialog() {
		if(mDialog!=null){
			mDialog.dismiss();
			mDialog=null;
		}
	}
	private void requestEditDepart() {
		final String newName=TextUtil.formatDelteSpaceLeftAndRight(mDepartNameEditT.getText().toString());
		// Both inputs are stripped of surrounding spaces before comparing, so "  Sales " matches
		// an old name of "Sales".
		final String order=TextUtil.formatDelteSpaceLeftAndRight(mOrderEdit.getText().toString().trim());
		boolean isNoChange=true;
		// The do/while(false) lets each check end with break once a change is found; for example,
		// same name but parent 5 changed to 7 stops at the second check with isNoChange false.
		do {
			if(oldDepartName==null||!oldDepartName.equals(newName)){
				isNoChange=false;
				break;
			}
			//上级父级部门
			if(oldParentDepartid!=parentDepartid){
				isNoChange=false;
				break;
			}
			//排序是否相等
			if(depart==null||!order.equals(depart.orderid+"")){
				isNoChange=false;
				break;
			}
			
		} while (false);
		
		
		// Unchanged input closes the screen without a request, and an empty name is only rejected
		// after a change has been detected.
		if(isNoChange){
			onBackPressed();
		}else if(newName.equals("")){
			ToastUtils.display(this, "部门名称不能为空");
		}else{
			mDialog = ProgressDialogBuilder.show(this);
			OrganizitionManagerApi.editDepart(departid, newName, parentDepartid, order,"",new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					dismissDialog();
					try {
						JSONObject json = new JSONObject(responseString);
						String description = JsonObjecthelper.getString(json, "description");
						int code = JsonObjecthelper.getInt(json, "code");
						// Both 0 and 200 in the JSON "code" field count as success; any other code
						// shows the server's description if there is one.
						if (code == 0 || code == 200) {
							
							DepartBean depart=DaoFactory.getInstance().getDepartDao().searchDepart(departid);
							depart.departName=newName;
							depart.parentDepartId=parentDepartid;
							// Orders outside 1 to 999 are stored as 999, for example 0 gives 999,
							// 1200 gives 999 and 50 stays 50; the raw text is what was sent to the
							// server.
							int orderid=RegexUtils.getInt(order);
							if(orderid>999||orderid<1){
								orderid=999;
							}
							depart.orderid=orderid;
							OrganizationEditManager.editDepart(depart);	
							
						} else if (!TextUtil.isEmpty(description)) {
							ToastUtils.display(EditDepartActivity.this, description);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// On failure only a toast is shown and the screen stays open, so the user can
					// retry.
					ToastUtils.display(EditDepartActivity.this, "网络失败");
					dismissDialog();
				}
			});
		}		
	}
	
}
