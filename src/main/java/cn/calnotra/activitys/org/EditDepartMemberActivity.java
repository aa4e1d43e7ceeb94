/*
 * Edits one organization member. The member is loaded from the local database by the user id
 * passed in the intent, and the screen shows their name, mobile, duty and department. The user can
 * pick a target department and then send modify, delete or reset-password requests through a
 * shared ModifyMemberCotrol. onSuccess routes each response by its ajax id. A successful modify or
 * delete is handed to OrganizationEditManager, and the progress layer stays open until
 * onEventMainThread receives the finish event, which shows a toast and leaves the screen.
 * oldDepartid keeps the department the screen was opened from, while depid tracks the chosen
 * target.
 */
package cn.calnotra.activitys.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderOrgActivity;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DutyManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.DialogToolOrg;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.modifymember.DeleteMemberData;
import cn.calnotra.lib.httpinterface.modifymember.DeleteMemberParser;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberCotrol;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberData;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberParser;
import cn.calnotra.lib.httpinterface.modifymember.ModifyMemberResponseModel;
import cn.calnotra.lib.httpinterface.modifymember.ResetMemberPwdData;
import cn.calnotra.manager.OrganizationEditManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

/**
 * 编辑成员信息
 */
public class EditDepartMemberActivity extends SimbaHeaderOrgActivity implements DialogToolOrg.OnClickResetPwdOkListener, DialogToolOrg.OnClickDeleteMemberOkListener {
	
	/**
	 * Intent extra keys: the department the member was opened under and the member's user id. A
	 * missing extra reads as 0.
	 */
	public static final String NAME_DEPID = "name_depid";
	public static final String NAME_USERID = "name_simbaid";
	
	//所属部门  
	TextView tv_depName = null;
	LinearLayout tv_tochoose = null;
	//姓名
	EditText edit_name = null;
	//手机
	EditText edit_mobile = null;
	//职务
	EditText edit_duty = null;
	View view_mAnchor = null;
	//删除
	Button btn_delete = null;
	//重置密码
	Button btn_resetpwd = null;
	//整个修改文本区域
	View ll_modify = null;

	/**
	 * companyBean is the organization root; a department id equal to its id means the whole
	 * company rather than a sub-department.
	 */
	CompanyBean companyBean = null;
	UserInfoBean userinfoBean = null;
	
	/**
	 * depid is the target department and changes when the user picks another one. oldDepartid
	 * stays fixed and is the source department for the duty lookup, the sort-order lookup, modify
	 * and delete.
	 */
	int depid = 0;
	int oldDepartid = 0;//被点击进来的部门id
	String depName = "";

	/**
	 * sex is only set in initIntentData, so the modify request sends back the stored value, with
	 * anything other than 2 sent as 1; for example, a stored 0 is sent as 1.
	 */
	private final int SEX_MAN = 1;
	private final int SEX_WOMAN = 2;
	int sex = SEX_MAN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmemberbymanul);
		// initIntentData runs first because initComponentValue reads depName, userid and
		// userinfoBean. initComponent must come before initComponentValue and initEvent, since
		// both use the views it looks up.
		initIntentData();
		initComponent();
		initComponentValue();
		initTitle();
		initEvent();
	}

	private void initIntentData() {
		depid = getIntent().getIntExtra(NAME_DEPID, 0);
		oldDepartid = depid;
		// userid is declared further down; 0 means no member was passed, in which case the modify
		// area is hidden and Save sends nothing.
		userid = getIntent().getIntExtra(NAME_USERID, 0);
		
		if(userid!=0){
			userinfoBean = DaoFactory.getInstance().getUnitUserInfoDao().searchByUserId(userid);
			if(userinfoBean!=null && userinfoBean.sex==SEX_WOMAN){
				sex = SEX_WOMAN;
			}
		}
		
		//搜索组织架构
		companyBean = DaoFactory.getInstance().getCompanyDao().search();
		// A nonzero id that differs from the company id names a sub-department; otherwise the
		// company name is shown. For example, depid 0 shows the company name.
		if(depid!=0 && companyBean!=null && depid!=companyBean.id){
			//表示是子孙部门
			DepartBean bean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
			depName = bean.departName;
		}else{
			//如果不传depid过来表示是在所有部门里面
			depName = companyBean.name;
		}
	}

	private void initTitle() {
		
			// The title and Save text are set only when editing, but the right button is made
			// visible in both cases.
			if(userid!=0){
				mTitleText.setText("修改成员");
				mRightBtn.setText("保存");
			}
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		tv_depName = (TextView) findViewById(R.id.addmemberbymanul_tv_nameOfDepart);
		tv_tochoose = (LinearLayout) findViewById(R.id.addmemberbymanul_tv_tochoose);
		edit_name = (EditText) findViewById(R.id.addmemberbymanul_edit_nameOfMember);
		edit_mobile = (EditText) findViewById(R.id.addmemberbymanul_edit_mobile);
		edit_duty = (EditText) findViewById(R.id.addmemberbymanul_edit_duty);
		view_mAnchor = findViewById(R.id.view_mAnchor);
		
		btn_delete = (Button)findViewById(R.id.addmemberbymanul_btn_delete);
		btn_resetpwd = (Button)findViewById(R.id.addmemberbymanul_btn_resetpwd);
		ll_modify = findViewById(R.id.addmemberbymanul_ll_modify);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		tv_depName.setText(depName);
			//编辑状态
			if(userid!=0){
				edit_name.setText(userinfoBean.getUnitNickName());
				// The duty text is looked up for this user in the department the screen was opened
				// from, not the chosen target.
				edit_duty.setText(DutyManager.getUserDutys(userid, oldDepartid));
				edit_mobile.setText(userinfoBean.getMobilePhone());
				btn_delete.setVisibility(View.VISIBLE);
				btn_resetpwd.setVisibility(View.VISIBLE);
			}else{
				ll_modify.setVisibility(View.GONE);
			}
		
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		tv_tochoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the department chooser with request code 0 and the current target; the
				// chosen id comes back in onActivityResult.
				ActivityUtil.toChooseDepartmentActivityForResult(EditDepartMemberActivity.this, 0, depid);
			}
		});
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deleting the currently logged-in user is refused with a toast. Otherwise a
				// confirmation dialog opens, and its OK calls deleteMember.
				if(GlobalVarData.getInstance().getCurrentUserId()==userinfoBean.userid){
					ToastUtils.display(EditDepartMemberActivity.this, "系统默认管理员不能被删除");
				}else{
					DialogToolOrg.createDialogDeleteMember(getActivity(), EditDepartMemberActivity.this, userinfoBean.getUnitNickName());
				}
				
			}
		});
		
		btn_resetpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog's OK calls resetPwd with the entered password.
				DialogToolOrg.createDialogResetPwd(getActivity(), EditDepartMemberActivity.this);
			}
		});
	}
	

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
			//编辑
			if(userid!=0){
				requestEditMember();
			}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result is accepted whatever the request and result codes. A missing
		// "name_checkid" reads as 0, which shows the company name. oldDepartid is untouched, so
		// the next save moves the member from the old department to this one.
		if(data !=null){
			depid = data.getIntExtra("name_checkid", 0);
			if(depid!=0 && depid!=companyBean.id){
				//表示是子孙部门
				DepartBean bean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
				depName = bean.departName;
			}else{
				//如果不传depid过来表示是在所有部门里面
				depName = companyBean.name;
			}
			tv_depName.setText(depName);
		}
	}

	@Override
	public void onError(Ajax ajax, Response response) {
		super.onError(ajax, response);
		getHelper().closeProgressLayer();
		ToastUtils.display(this, "网络失败");
	}

	@Override
	public void onSuccess(Object v, Response response) {
		super.onSuccess(v, response);
		// Each response is routed by the id given when its request was sent. A successful modify
		// or delete returns without closing the progress layer; every other path falls through to
		// the close at the end.
		switch (response.getAjax().getId()) {
		case AJAXid_delete:
			if(deleteParser.isSuccess()){
				modifyModel = (ModifyMemberResponseModel) v;
				handlerSuccessDelete();
				//进度层在收到组织数据事件后关闭
				return;
			}
			else{
				ToastUtils.display(this, EosToastStringTool.getToastString(this, deleteParser.getErrCode()));
			}
			break;
		case AJAXid_modify:
			if(editParser.isSuccess()){
				modifyModel = (ModifyMemberResponseModel) v;
				handlerSuccessEdit();
				return;
			}
			else{
				ToastUtils.display(this, EosToastStringTool.getToastString(this, editParser.getErrCode()));
			}
			break;
			
		case AJAXid_resetPwd:
			// The reset response is read through editParser because requestResetPwd stores its
			// ModifyMemberParser there.
			if(editParser.isSuccess()){
				ToastUtils.display(this, "重置成功");
			}
			else{
				ToastUtils.display(this, EosToastStringTool.getToastString(this, editParser.getErrCode()));
			}
			break;
		default:
			break;
		}
		getHelper().closeProgressLayer();
	}
	
	int userid = 0;
	/**
	 * 构造修改时候需要用的数据的基本数据
	 */
	private void buildPartOfEditDataFromEdit(){
		// Only name, mobile and duty come from the form; login name, email, birthday, office phone
		// and home phone are copied from the stored record, and every value is trimmed.
		editData = new ModifyMemberData();
		//登录名
		editData.setLoginName(TextUtil.formatDelteSpaceLeftAndRight(userinfoBean.loginName));
		//手机
		editData.setMobile(TextUtil.formatDelteSpaceLeftAndRight(edit_mobile.getEditableText().toString()));
		//名字--昵称
		editData.setUserName(TextUtil.formatDelteSpaceLeftAndRight(edit_name.getEditableText().toString()));
		//职务
		editData.setPosition(TextUtil.formatDelteSpaceLeftAndRight(edit_duty.getEditableText().toString()));
		//排序值沿用原部门关系中的值
		DepartRelationBean dr = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelation(oldDepartid, userid);
		// Sort order is kept from the member's relation in the original department, with 0
		// replaced by 999. If there is no relation, or its departId is 0, no sort number is set.
		if(dr!=null && dr.departId!=0){
			if(dr.order!=0)
				editData.setSortNo(dr.order);
			else
				editData.setSortNo(999);
		}
		//邮箱
		editData.setEmail(TextUtil.formatDelteSpaceLeftAndRight(userinfoBean.email));
		//生日
		editData.setBirthday(TextUtil.formatDelteSpaceLeftAndRight(userinfoBean.birthday+""));
		//座机
		editData.setOfficePhone(TextUtil.formatDelteSpaceLeftAndRight(userinfoBean.officePhone));
		//住宅电话
		editData.setHomePhone(TextUtil.formatDelteSpaceLeftAndRight(userinfoBean.homePhone));
	}

	ModifyMemberCotrol modifyControl = null;
	ModifyMemberData editData = null;
	DeleteMemberData deleteData = null;
	ModifyMemberParser editParser = null;
	DeleteMemberParser deleteParser = null;
	ModifyMemberResponseModel modifyModel = null;
	
	/**
	 * Request ids that onSuccess uses to tell the three response kinds apart.
	 */
	public final int AJAXid_delete = 1;
	public final int AJAXid_modify = 2;
	public final int AJAXid_resetPwd = 3;
	
	private void requestEditMember(){
		// The form data is built first; the mobile format check then runs on the untrimmed field
		// text, before the empty checks on the trimmed values.
		buildPartOfEditDataFromEdit();
		
		//校验号码
		String mobileNumber = edit_mobile.getText().toString();
		
		if(!RegexUtils.isMobileNum(mobileNumber)){
			ToastUtils.display(this, "请输入正确的手机号码");
			return;
		}
		
		editData.setAccNbr(""+userinfoBean.simbaid);
		editData.setToken(AotImCom.getInstance().getToken());
		// deptId is the original department and targetDeptId the chosen one; they are equal when
		// no other department was picked.
		editData.setDeptId(oldDepartid);
		editData.setTargetDeptId(depid);
		editData.setSex(sex);
		if(editData.getUserName().equals("")){
			ToastUtils.display(this, "姓名不能为空");
			return;
		}
		if(editData.getMobile().equals("")){
			ToastUtils.display(this, "手机号不能为空");
			return;
		}
		
		// The controller is created once and shared by all three requests. A new parser is made
		// per request, so onSuccess reads the parser of the latest request.
		if(modifyControl == null){
			modifyControl = new ModifyMemberCotrol(this);
		}
		editParser = new ModifyMemberParser();
		getHelper().showProgressLayer();
		modifyControl.getModifyMemberData(AJAXid_modify, editData,editParser,this, this);
	}
	
	/**
	 * 删除
	 */
	private void requestDeleteMember(){
		// Delete identifies the member by account number and removes them from the original
		// department.
		deleteData = new DeleteMemberData();
		deleteData.setAccNbr(""+userinfoBean.simbaid);
		deleteData.setDeptId(oldDepartid);
		deleteData.setToken(AotImCom.getInstance().getToken());
		
		if(modifyControl == null){
			modifyControl = new ModifyMemberCotrol(this);
		}
		deleteParser = new DeleteMemberParser();
		getHelper().showProgressLayer();
		modifyControl.getDeleteMemberData(AJAXid_delete, deleteData,deleteParser,this, this);
	}

	private void handlerSuccessDelete() {
		
		// Updates local organization data; the resulting ORGDATA_DEL_MEMBER_FINISH event arrives
		// in onEventMainThread.
		OrganizationEditManager.deleteDepartMember(oldDepartid, userid);
	}
	
	/**
	 * Receives organization-data events. Every event, including ones not named in the switch,
	 * closes the progress layer and leaves the screen; only the two finish events show a toast.
	 */
	public void onEventMainThread(EventConstant.EventOrganizationData event) {
		switch(event){
		case ORGDATA_DEL_MEMBER_FINISH:
			ToastUtils.displayTimeLong(this, "删除成功");
			break;
			
		case ORGDATA_EDIT_MEMBER_FINISH:
			ToastUtils.displayTimeLong(this, "修改成功");
			break;
		}
			
		getHelper().closeProgressLayer();
		onBackPressed();
	}

	private void handlerSuccessEdit() {
		
		// The updated record is built from the submitted values rather than the stored record,
		// with departId set to the target department and both pinyin fields derived from the new
		// name. It is passed along with oldDepartid so the manager knows where the member came
		// from.
		UserInfoBean user = new UserInfoBean();
		user.departId = editData.getTargetDeptId();	
		user.simbaid = userinfoBean.simbaid;
		user.userid = Integer.valueOf(userinfoBean.userid);
		user.loginName = editData.getLoginName();
		user.setNickName(editData.getUserName());
		user.mobile = editData.getMobile();
		user.sex = editData.getSex();
		user.email = editData.getEmail();
		user.birthday = editData.getBirthday();
		user.workPhone = editData.getOfficePhone();
		user.headship = editData.getPosition();
		user.homePhone = editData.getHomePhone();
		user.pinyin = PinYinHelper.getPinYin(editData.getUserName());
		user.pinyin2 = PinYinHelper.getPinYinFirst(editData.getUserName());
		
		OrganizationEditManager.editMember(user, oldDepartid, editData);
		
	}
	
	ResetMemberPwdData resetData = null;
	/**
	 * 重置密码
	 * @param newPwd
	 */
	private void requestResetPwd(String newPwd){
		// The reset request carries only the account number, token and new password; no department
		// is involved.
		resetData = new ResetMemberPwdData();
		resetData.setAccNbr(""+userinfoBean.simbaid);
		resetData.setToken(AotImCom.getInstance().getToken());
		resetData.setPassword(newPwd);
		
		if(modifyControl == null){
			modifyControl = new ModifyMemberCotrol(this);
		}
		editParser = new ModifyMemberParser();
		getHelper().showProgressLayer();
		modifyControl.getResetMemberPwdData(AJAXid_resetPwd, resetData,editParser,this, this);
	}

	@Override
	public void resetPwd(String newPwd) {
		requestResetPwd(newPwd);
	}
	
	@Override
	public void deleteMember() {
		requestDeleteMember();
	}
}
