/*
 * Lets the user add a participant by typing a phone number and an optional name. The add button is
 * enabled only while the number field is not empty by TextUtil.isEmpty; a click builds a Contact,
 * wraps it as a SelectMemberItem and adds it to the shared selection set. Contacts that pass the
 * duplicate check are appended to list_bean, which SelectMemberAdapter shows below the inputs. A
 * successful add posts ToggleContactEvent.ADD_EVENT on EventBus, and this fragment redraws its
 * list whenever such an event arrives.
 */
package cn.calnotra.selectmember.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activitys.fragment.SupportBaseFragment;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.selectmember.adapter.SelectMemberAdapter;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.Contact;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 人工输入fragment
 * 
 *
 */
public class ManualInputFragment extends SupportBaseFragment {
    String tag = "ManualInputFragment";
    ListView lv;
    ImageView btn_add;
    EditText edit_name;
    EditText edit_phonenum;
    View viewfrag;
    /**
     * Rows shown by the adapter; it only grows, through the add button.
     */
    List<Contact> list_bean = new ArrayList<Contact>();
    SelectMemberAdapter adapter;//被选中人员适配器
    
    /**
     * Shared selection set; when null, a click builds the contact but adds nothing and shows
     * nothing.
     */
    protected AdapterSelectSet<SelectMemberItem> mSelectSet;
    
    public ManualInputFragment() {
		
	}
    
    /**
     * Takes the set up front; setAdapterSelectSet can replace it later and redraws the list if the
     * adapter exists.
     */
    public ManualInputFragment(AdapterSelectSet<SelectMemberItem> singleSelectSet) {
		this.mSelectSet = singleSelectSet;
	}
    
    public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet) {
		this.mSelectSet = selectSet;
		if(adapter != null) {
			adapter.setAdapterSelectSet(selectSet);
			adapter.notifyDataSetChanged();
		}
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// initView must run before initEvent, which attaches listeners to the views it looks up.
    	viewfrag=inflater.inflate(R.layout.tm_frag_manual_input, container, false);
    	initView();
    	initEvent();
		return viewfrag;
	}

    /**
     * 初始化布局
     */
	public void initView() {
		lv = (ListView) viewfrag.findViewById(R.id.manul_lv);
		
		btn_add = (ImageView) viewfrag.findViewById(R.id.manul_btn_add);
		// Stays disabled until a number is typed.
		btn_add.setEnabled(false);
		edit_name = (EditText) viewfrag.findViewById(R.id.manul_edit_name);
		edit_phonenum = (EditText) viewfrag.findViewById(R.id.manul_edit_phonenum);
		adapter=new SelectMemberAdapter(getActivity(), list_bean);
		adapter.setAdapterSelectSet(mSelectSet);
		lv.setAdapter(adapter);
	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		
		//设置电话号码监听
		edit_phonenum.addTextChangedListener(new TextWatcher() {
		
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Only the number field decides the button state; the name is optional.
					if(s!=null)
					{
						String str=s.toString();
						if(!TextUtil.isEmpty(str))
						{
							btn_add.setEnabled(true);
							return;
						}
					}
					btn_add.setEnabled(false);
				}});
		
		//添加人员
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = edit_name.getText().toString().trim();
				String num = edit_phonenum.getText().toString().trim();
				Contact bean = new Contact();
				// The number is trimmed, so input of spaces only ends here with the prompt.
				if (num.equals("")) {
					ToastUtils.display(getActivity(), "请输入号码");
				} else {
					// For a number TmCommonCache recognises, the display name and user id come
					// from the cached user profile and any typed name is ignored.
					if(TmCommonCache.isSimbaNumber(num)) {
						
						UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoBySimbaid(Integer.valueOf(num));
						
						bean.setName(userInfo.getNickName());
						bean.setPhoneNum(num);
						bean.setSimbaNumber(true);
						bean.setUserid(userInfo.userid);
					} else {
						// Without a name, the number becomes the display name, e.g. name "" and
						// number "12345" gives a contact named "12345".
						if(name.equals(""))name = num;
						bean.setName(name);
						bean.setPhoneNum(num);
					}
					
					
					SelectMemberItem select = SelectMemberItem.createEmptyItem();
					select = SelectMemberItem.createContact(bean);
					
					if(mSelectSet != null) {
						// contains returns a code: 0 means not yet selected and is added, 1 and 2
						// both mean already selected, and any other value does nothing.
						int flag = mSelectSet.contains(select);
						switch (flag) {
						case 0:
							// The inputs are cleared before the add attempt, so they are emptied
							// even when the set is full.
							edit_name.setText("");
							edit_phonenum.setText("");
							
							boolean succee = mSelectSet.add(select);
							if(!succee) {
								ToastUtils.display(getActivity(), "超过最大的选择数");
							} else {
								EventBus.getDefault().post(SelectUserActivity.ToggleContactEvent.ADD_EVENT);
							}
														
							// Contact equality decides whether the row already exists, so a
							// repeated contact is not listed twice.
							if(!list_bean.contains(bean))list_bean.add(bean);
							adapter.notifyDataSetChanged();
							break;
						case 1:
						case 2:
							ToastUtils.display(getActivity(), "该号码已经选择");
							break;

						default:
							break;
						}
					}
				}
			}
		});
	}
	/**
	 * 切换通信录
	 */
	public void onEventMainThread(SelectUserActivity.ToggleContactEvent event) {
		// Redraws the rows so their selected state follows changes made in other tabs.
		super.onEventMainThread(event);
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
	/**
	 * Public hook for callers that change the selection set outside an event.
	 */
	public void refreshListData(){
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
}
