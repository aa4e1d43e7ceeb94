/*
 * Shows the contacts picked in ChooseContactFragment as a read-only list under a target
 * department, lets the user switch that department, and submits the picks to the server to add
 * them as members. The host AddMemberByContactActivity supplies the starting department and
 * company ids, and the public requestAddList starts the upload. The parser and response model are
 * kept in fields because onSuccess, isSomeFalse, getFalseMemberList and the finish event all read
 * them later. Results arrive in two steps: onSuccess stores the model and hands it on, then
 * onEventMainThread closes the progress layer and shows either the failures screen or a success
 * dialog.
 */
package cn.calnotra.activitys.org.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activitys.fragment.SimbaBaseFragment;
import cn.calnotra.activitys.org.AddMemberByContactActivity;
import cn.calnotra.activitys.org.AddMemberSomeFalseActivity;
import cn.calnotra.activitys.org.ChooseDepartmentActivity;
import cn.calnotra.application.EventConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.DialogToolOrg;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListControl;
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListData;
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListParser;
import cn.calnotra.lib.httpinterface.addmemberlist.AddMemberListResponseModel;
import cn.calnotra.manager.OrganizationEditManager;
import cn.calnotra.util.Contact;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectContactResultFragment extends SimbaBaseFragment implements ActivityProxy,OnErrorListener,OnSuccessListener{
	
	View view_frag;
	
	TextView tv_depName;
	RelativeLayout iv_chooseDep;
	ListView lv_chooselist;

	/**
	 * Target department id; starts from the host activity, is replaced by the department picked in
	 * onActivityResult, and is sent with the request.
	 */
	int depid;
	String depName;
	int companyid;
	
	/**
	 * Working copy of the picks, refilled in onStart; the adapter renders it and
	 * getFalseMemberList later strips successful entries out of it.
	 */
	List<Contact> listContactBean_choose=new ArrayList<Contact>();
	//adpater
	ChooseAdapter chooseAdapter;
	
	//parameter
	AddMemberListControl control;
	AddMemberListData data;
	AddMemberListParser parser;
	/**
	 * Set only in onSuccess when the parser reports success; isSomeFalse and getFalseMemberList
	 * read it, so they must run after a successful response.
	 */
	AddMemberListResponseModel model;
	
	AddMemberByContactActivity addMemberByContactAct;
	
	ActivityHelper helper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast ties this fragment to AddMemberByContactActivity; the host must be assigned
		// before the adapter is built, because the adapter's constructor takes its inflater from
		// it.
		addMemberByContactAct=(AddMemberByContactActivity) getActivity();
		depid=addMemberByContactAct.depid;
		depName=addMemberByContactAct.depName;
		companyid=addMemberByContactAct.companyid;
		
		chooseAdapter=new ChooseAdapter();
		
		helper = new ActivityHelper(addMemberByContactAct);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		view_frag=inflater.inflate(R.layout.frag_result_contact, container,false);
		initComponent(view_frag);
		initComponentValue();
		initEvent();
		return view_frag;
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		// Clearing first and then copying keeps the list from doubling each time the fragment
		// restarts, and picks up changes made in the choose screen meanwhile.
		listContactBean_choose.clear();
		if(ChooseContactFragment.list_choose!=null){
			for(Contact cb:ChooseContactFragment.list_choose){
				listContactBean_choose.add(cb);
			}
		}
		chooseAdapter.notifyDataSetChanged();
	}

	@Override
	public void initComponent(View view_frag) {
		tv_depName=(TextView) view_frag.findViewById(R.id.fragResultContact_tv_departName);
		iv_chooseDep=(RelativeLayout) view_frag.findViewById(R.id.fragResultContact_iv_chooseDep);
		lv_chooselist=(ListView) view_frag.findViewById(R.id.fragResultContact_lv_chooseList);
	}

	@Override
	public void initComponentValue() {
		tv_depName.setText(depName);
		lv_chooselist.setAdapter(chooseAdapter);
		
	}

	@Override
	public void initEvent() {
		iv_chooseDep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(addMemberByContactAct, ChooseDepartmentActivity.class);
				// Request code 0; the reply is handled in onActivityResult, which does not check
				// the code.
				startActivityForResult(intent, 0);
			}
		});
	}

	public class ChooseAdapter extends BaseAdapter{
		int marginLeft = 0;
		LayoutInflater inflater;
		public ChooseAdapter() {
			inflater=addMemberByContactAct.getLayoutInflater();
			marginLeft = UIUtils.dp2px(mContext, 35);
		}
		
		@Override
		public int getCount() {
			return listContactBean_choose.size();
		}

		@Override
		public Object getItem(int position) {
			return listContactBean_choose.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.adapter_choose_contact, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.nameText = (TextView) convertView.findViewById(R.id.selectcontact_text_name);
				holder.tv_check = (TextView) convertView.findViewById(R.id.item_addressbook_tv_check);
				holder.numberText = (TextView) convertView.findViewById(R.id.selectcontact_text_title);
				holder.iv = (ImageView) convertView.findViewById(R.id.selectcontact_image_header);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Rows reuse the contact-item layout, so the letter header and check mark are hidden;
			// this list only displays the result.
			holder.alpha.setVisibility(View.GONE);
			holder.tv_check.setVisibility(View.INVISIBLE);
			
			final Contact cb=listContactBean_choose.get(position);
			setHeadImage(cb, holder.iv);
			holder.nameText.setText(cb.getName());
			holder.numberText.setText(cb.getPhoneNum());
			return convertView;
		}
		
		private void setHeadImage(Contact cb,ImageView iv){
				try{
					// Only contacts with a positive photo id try the cached photo; a null bitmap,
					// a zero or negative id, or any exception all fall back to a text drawable
					// built from the name.
					if(cb.photoId>0){						
						Bitmap b = TmCommonCache.getBitmapByPhotoId(cb.getContactId(),getActivity());
						if(b!=null){
							iv.setImageBitmap(b);
						}else{
							setColorHeadImage(cb,iv);
						}
					}else{
						setColorHeadImage(cb,iv);
					}					
				}catch(Exception e){
					setColorHeadImage(cb,iv);
				}
		}
		private void setColorHeadImage(Contact cb,ImageView iv){
			SimbaImageLoader.displayTextDrawable(iv, cb.getName(), SimbaApplication.headerOptions);
		}
	}
	
	private static class ViewHolder {
		TextView alpha;
		TextView nameText;
		TextView numberText;	
		ImageView iv; 
		TextView tv_check; //textview check
		View line;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//取出从选择部门界面返回的部门id和部门名称
		if(data!=null){
			// Defaults to 0 when the extra is absent.
			depid=data.getIntExtra("name_checkid", 0);
			// Picking the company itself returns the company id, so the name comes from the
			// company record instead of the department table; if no company record exists, the
			// previous name is kept.
			if(depid==companyid){
				CompanyBean companybean = DaoFactory.getInstance().getCompanyDao().search();
				if(companybean!=null){
					depName=companybean.name;
				}
			}else{
				DepartBean departBean = DaoFactory.getInstance().getDepartDao().searchDepart(depid);
				depName = departBean.departName;
			}
			tv_depName.setText(depName);
		}
	}
	
	//判断是否部分添加失败
	private boolean isSomeFalse() {
		// Any mismatch counts, not only fewer successes; for example 3 picks with a successCount
		// of 2 gives true.
		if(listContactBean_choose.size()!=model.successCount){
			return true;
		}
		return false;
	}
	
	//添加人员到部门条目返回成功
	@Override
	public void onSuccess(Object v, Response response) {
		// A fresh parser is made for each request, so this reflects the response just parsed. On
		// success the progress layer stays up; it is closed when the finish event reaches
		// onEventMainThread.
		if(parser.isSuccess()){
			//解析成功
			model=(AddMemberListResponseModel) v;
			OrganizationEditManager.addDepartMembers(model,depid);
		}else{
			getHelper().closeProgressLayer();
			// The server's error code is turned into a message by EosToastStringTool.
			ToastUtils.display(addMemberByContactAct, EosToastStringTool.getToastString(addMemberByContactAct, parser.getErrCode()));
		}
	}
	
	//添加人员到部门条目返回失败
	@Override
	public void onError(Ajax ajax, Response response) {
		getHelper().closeProgressLayer();
		ToastUtils.display(addMemberByContactAct, "网络失败");
	}
	
	@Override
	public ActivityHelper getHelper() {
		return helper;
	}
	
	private void saveLocalDb(AddMemberListResponseModel model) {
		List<AddMemberListResponseModel.ResponseUser> listRUser=model.list_ruser;
		List<DepartRelationBean> list=new ArrayList<DepartRelationBean>();
		for(AddMemberListResponseModel.ResponseUser rUser:listRUser){
			UserInfoBean user=new UserInfoBean();
			String simbaId = rUser.getAccNbr();
			user.departId=depid;
			if(RegexUtils.isNumeric(simbaId)){
				user.simbaid=Integer.valueOf(simbaId);
				user.userid=Integer.valueOf(rUser.getInnerId());
			}
			user.setNickName(rUser.getUserName());
			user.mobile=rUser.getMobile();
			user.pinyin=PinYinHelper.getPinYin(rUser.getUserName());
			user.pinyin2=PinYinHelper.getPinYinFirst(rUser.getUserName());
			//插入非好友表
			DaoFactory.getInstance().getUnitUserInfoDao().insert(user);
			DaoFactory.getInstance().getUserInfoDao().insert(user);
			DepartRelationBean relationBean=new DepartRelationBean();
			CompanyBean companyBean=DaoFactory.getInstance().getCompanyDao().search();
			if(companyBean!=null){
			relationBean.companyid=companyBean.enter_id;
			}
			relationBean.departId=depid;
			relationBean.userid=user.userid;
			list.add(relationBean);
		}
		DaoFactory.getInstance().getDepartRelationDao().inserts(list);
	}
	
	/**
	 * 拼装请求的数据
	 * @return 是否有选中的人员
	 */
	private boolean buildRequestData(){
		boolean flag = true;
		// With nothing picked, no request data is built and requestAddList shows a prompt instead.
		if(listContactBean_choose.size()<1){
			flag = false;
			return flag;
		}else{
			List<AddMemberListData.User> list_user=new ArrayList<AddMemberListData.User>();
			for(Contact cbean:listContactBean_choose){
				AddMemberListData.User user=new AddMemberListData.User();
				user.mobile=RegexUtils.removeNonNumber(cbean.getPhoneNum());
				user.userName=cbean.getName();
				list_user.add(user);
			}
			// The session token and the current depid go with the users, so a department chosen in
			// onActivityResult before submitting is the one used.
			data=new AddMemberListData(AotImCom.getInstance().getToken(), depid, list_user);
		}
		return flag;
	}
	
	//向服务器提交选中的人员，添加到部门
	public void requestAddList(){
		if(!buildRequestData()){
			ToastUtils.display(addMemberByContactAct, "请选择人员");
		}else{
			// The control is created once and reused across later submissions.
			if(control==null){
				control=new AddMemberListControl(SelectContactResultFragment.this);
			}
			// The layer is closed on a parse failure, on a network error, or by the finish event.
			getHelper().showProgressLayer();
			parser = new AddMemberListParser();
			control.getAddMemberListData(0, data, parser, this, this);
		}
	}
	
	public ArrayList<Contact> getFalseMemberList() {
		ArrayList<Contact> list_false=new ArrayList<Contact>();
		
		ArrayList<Contact> list_success=new ArrayList<Contact>();
		// Each user the server returned becomes a Contact carrying only name and mobile, to be
		// matched against the picks.
		for(int i=0;i<model.list_ruser.size();i++){
			AddMemberListResponseModel.ResponseUser rUser=model.list_ruser.get(i);
			Contact cbean=new Contact();
			cbean.setName(rUser.getUserName());
			cbean.setPhoneNum(rUser.getMobile());
			list_success.add(cbean);
		}
		// removeAll matches through Contact.equals and changes the shared list itself, so
		// afterwards the adapter shows only the remaining picks and isSomeFalse compares against
		// the shorter list. With 3 picks and 2 returned users that match, 1 contact is left.
		listContactBean_choose.removeAll(list_success);
		chooseAdapter.notifyDataSetChanged();
		list_false.addAll(listContactBean_choose);
		return list_false;
	}

	public void onEventMainThread(EventConstant.EventOrganizationData event) {
		switch(event){
			case ORGDATA_ADD_MEMBER_LIST_FINISH:
				//失败后也要把具体失败原因展示在失败的情况下
				getHelper().closeProgressLayer();
				if (isSomeFalse()) { 
					Intent i = new Intent();
					i.setClass(addMemberByContactAct, AddMemberSomeFalseActivity.class);
					i.putExtra("data", getFalseMemberList());
					ArrayList<Integer> describe = new ArrayList<Integer>();
					// Failure codes are de-duplicated, keeping the order of first appearance;
					// codes 5, 5, 7 are sent as 5, 7.
					for(int j=0;j<model.list_rFail.size();j++){
						int description = model.list_rFail.get(j).getCode();
						if(!describe.contains(description)){
							describe.add(description);
						}
					}
					i.putExtra("describe", describe);
					addMemberByContactAct.startActivity(i);
					// The host is finished so the failures screen replaces it instead of stacking
					// on top.
					addMemberByContactAct.finish();
				}else{

					// When every pick succeeded, the dialog reports the server's success count and
					// the target department name.
					DialogToolOrg.createDialogAddlistmemberSuccess(addMemberByContactAct,model.successCount,depName);

				}
			break;
		}
	}  
}
