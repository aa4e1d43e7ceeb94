/*
 * Shows the contact picker's entry list above the search panel inherited from
 * BaseSelectUserFragment, with rows that depend on showContactType: organisation and departments,
 * then friends, groups, recent chats or phone entries. onViewCreated binds views and events
 * through the base class and then builds mAdapter in initChatContact. Setters called earlier only
 * store their values, except setAdapterSelectSet, which uses mAdapter directly. Search results of
 * type 8 are passed to mSingleClickListener with their chat details, and contact-toggle or
 * user-status events redraw the list.
 */
package cn.calnotra.selectmember.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activitys.event.UserStatusEvent;
import cn.calnotra.adapter.NewSelectContactAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.NewContactItem;
import cn.calnotra.bean.SelectMemberItem;
import cn.calnotra.bean.SelectUserTitle;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.listener.SingleClickListener;
import cn.calnotra.manager.NewContactItemManager;
import cn.calnotra.selectmember.SelectUserActivity;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.Contact;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 选择通信录,部门，历史会话
 * 
 *
 */
public class NewSelectContactFragment extends BaseSelectUserFragment{
	private static final String TAG = NewSelectContactFragment.class.getName();
	
	private ListView mListView;
	
	/**
	 * Rebuilt by initList as a mix of spacer rows, section entries, a title row and contact rows.
	 */
	private List<NewContactItem> mList;
	private NewSelectContactAdapter mAdapter;

	@Override
	public void setSingleClickListener(SingleClickListener singleClickListener)
	{
		// Sets the field itself instead of calling super and forwards it to whichever of the two
		// adapters already exists.
		this.mSingleClickListener = singleClickListener;
		if(mSearchAdapter != null)mSearchAdapter.setSingleClickListener(mSingleClickListener);
		if(mAdapter != null)mAdapter.setSingleClickListener(mSingleClickListener);
	}
	
	public NewSelectContactFragment() {}
	
	@Override
	public void setIsCheckModule(boolean isCheckModule) {
		super.setIsCheckModule(isCheckModule);
		if(mAdapter != null)mAdapter.setIsCheckModule(isCheckModule);
	}
	
	/**
	 * No view exists yet, so both adapters are still null and only the field assignment has
	 * effect; initChatContact and the search listener pass mSelectSet on later.
	 */
	public NewSelectContactFragment(AdapterSelectSet<SelectMemberItem> selectSet) {
		this.mSelectSet = selectSet;
		if(mAdapter != null) {
			
			mAdapter.setAdpaterSelectSet(mSelectSet);
			
		}
		if(mSearchAdapter != null) {
			mSearchAdapter.setAdpaterSelectSet(mSelectSet);
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_newselectcontact, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initComponent binds mListView and the search views that both initEvent and
		// initChatContact use, so the order matters.
		initComponent(view);
		initEvent();
		
		initChatContact();
		
	}
	
	@Override
	public void setAdapterSelectSet(AdapterSelectSet<SelectMemberItem> selectSet) {
		super.setAdapterSelectSet(selectSet);
		// mAdapter is used without a null check, so this may only be called after onViewCreated
		// has run initChatContact.
		mAdapter.setAdpaterSelectSet(mSelectSet);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化聊天联系人
	 */
	public void initChatContact(){
		
		// A new adapter on each call, given the listener, check mode and selection set stored on
		// the fragment.
		mAdapter = new NewSelectContactAdapter(getActivity());
        
		// The search adapter exists here only if a search already returned results.
		if(mSearchAdapter != null)mSearchAdapter.setSingleClickListener(mSingleClickListener);
		
        mAdapter.setSingleClickListener(mSingleClickListener);
        mAdapter.setIsCheckModule(isCheckModule);
        mListView.setAdapter(mAdapter);
        
        mAdapter.setAdpaterSelectSet(mSelectSet);
        
        initList();
	}
	protected void initList(){
		// Reusing and clearing the same list keeps the reference the adapter already holds valid.
		if(mList == null)
			mList = new CopyOnWriteArrayList<NewContactItem>();
		else
			mList.clear();
		
		// Every type starts with a spacer, the organisation entry (type 2) and the department
		// entries from NewContactItemManager; e.g. type 2 with a query result then adds spacer,
		// friends, spacer, title and one row per chat contact.
		mList.add(NewContactItem.genertEmpty());
		mList.add(new NewContactItem(2, R.drawable.icon_contact_org, "我的单位", "组织架构"));
		
		NewContactItemManager.addCommanDepart(mList);
		NewContactItemManager.addMyDepart(mList);
		
		List<ChatContactBean> mRecentContactList = null;
		// Any value other than 1, 2 or 3 keeps only the common head rows.
		switch (showContactType) {
		case 1:
			
			mList.add(NewContactItem.genertEmpty());
			mList.add(new NewContactItem(4, R.drawable.icon_contact_friend, "我的好友", ""));
			mList.add(NewContactItem.genertEmpty());
			mList.add(new NewContactItem(5, R.drawable.icon_contact_group, "我的群组", ""));
			mList.add(new NewContactItem(6, R.drawable.icon_contact_discussion, "讨论组", ""));
			
			
			mList.add(NewContactItem.genertEmpty());
			mList.add(NewContactItem.genertTitle());
			
			// In type 1 the title row is added before this query, so it shows even when the DAO
			// returns null.
			mRecentContactList = DaoFactory.getInstance().getChatContactDao().searchChatContact();
			
			if ( mRecentContactList != null ){
				for(ChatContactBean chatContact : mRecentContactList)
				{
					mList.add(new NewContactItem(chatContact));
				}
			}
			break;
		case 2:
			
			mList.add(NewContactItem.genertEmpty());
			mList.add(new NewContactItem(4, R.drawable.icon_contact_friend, "我的好友", ""));
			
			mRecentContactList = DaoFactory.getInstance().getChatContactDao().searchContactByContactType(1);
			
			// Here the spacer and title depend on a non-null result, but an empty list still adds
			// them with no contacts below.
			if ( mRecentContactList != null ){
				
				mList.add(NewContactItem.genertEmpty());
				mList.add(NewContactItem.genertTitle());
				for(ChatContactBean chatContact : mRecentContactList)
				{
					mList.add(new NewContactItem(chatContact));
				}
			}
			break;
		case 3 ://电话联系人，10->手工输入 ，11->历史会议
			mList.add(NewContactItem.genertEmpty());
			mList.add(new NewContactItem(4, R.drawable.icon_contact_friend, "我的好友", ""));
			mList.add(new NewContactItem(7, R.drawable.icon_contact_phonecontact, "手机通讯录", ""));
			
			mList.add(NewContactItem.genertEmpty());
			mList.add(new NewContactItem(11, R.drawable.icon_contact_history, "历史会议", ""));
			mList.add(new NewContactItem(10, R.drawable.icon_contact_manual, "手工输入", ""));
			
			
			mList.add(NewContactItem.genertEmpty());
			mList.add(NewContactItem.genertTitle());
			
			// Recent contacts from TmCache each become one row; null or empty adds nothing after
			// the title.
			List<Contact> mDataList = TmCache.initRecentContacts();
			if(mDataList != null && mDataList.size() > 0)
				for(Contact contact : mDataList)
				{
					mList.add(new NewContactItem(contact));
				}
			
			break;
		default:
			break;
		}
		
		// The adapter gets the list by reference, so a later initList clears and refills what it
		// shows.
		mAdapter.setList(mList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posting the title on each resume makes the host show this fragment's title whenever it
		// comes back.
		EventBus.getDefault().post(SelectUserTitle.SELECT_CONTACT_TITLE);
	}
	
	
	@Override
    protected void initComponent(View view) {
		super.initComponent(view);
	    // Bound after super so the base search views are ready as well.
	    mListView = (ListView)view.findViewById(R.id.selectcontact_listview);
	}
	/**
     * 初始化事件
     * 
     */
    @Override
    protected void initEvent() {
    	super.initEvent();
    	
    	// The main list only pauses image loading; unlike the search list, it neither hides the
    	// search input nor forwards to the department cache's listener.
    	mListView.setOnScrollListener( new PauseOnScrollListener( ImageLoader.getInstance(), true, true ));
    	
    	mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				if(mSingleClickListener != null)
				{
					Object clicked = parent.getItemAtPosition(position);
					// Rows that are not NewContactItem are ignored.
					if(!(clicked instanceof NewContactItem)) return;
					NewContactItem item = (NewContactItem) clicked;
					// Only type 8 rows, carrying a chat contact, are acted on; their session type,
					// session id, user id and name go to the listener, and a row without
					// mChatContact is skipped.
					switch (item.type) {
				   
					case 8:
						
						if(item.type == 8)
						{
							ChatContactBean bean = item.mChatContact;
							if(bean != null)mSingleClickListener.onSingleClick(bean.type, bean.sessionId, bean.ccuserid, bean.getContactName());
						}
						break;
				    default:
				        break;
					}
				}
			}
		});
    }
    
    /**
     * 切换通信录
     */
    @Override
	public void onEventMainThread(SelectUserActivity.ToggleContactEvent event)
    {
        super.onEventMainThread(event);
        // The base call redraws the search results; this redraws the main list.
        if(mAdapter!=null)
        	mAdapter.notifyDataSetChanged();
    }
    
    
	/**
	 * 状态改变
	 */
    public void onEventMainThread(UserStatusEvent event) 
    {
    	super.onEventMainThread(event);
    	// Redrawn so the rows pick up the changed user status.
    	if(mAdapter!=null)
    		mAdapter.notifyDataSetChanged();
		
	}
}
