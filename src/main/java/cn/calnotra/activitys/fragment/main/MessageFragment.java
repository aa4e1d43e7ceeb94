/*
 * Shows the main screen's list of chat conversations, with a search overlay for users, groups and
 * departments on top of it. Conversation data lives in the ChatContactData singleton.
 * refreshChatContacts asks it to reload, and onEventMainThread rebinds the adapter when a
 * RefreshChatContactEvent arrives, then updates the empty view, title and unread badge. Swipe
 * menus remove a conversation or toggle its pinned state, and a tap opens a screen chosen by the
 * conversation type. Typing in the search bar starts a SearchTask that fills the shared
 * mSearchList, which mSearchTaskListener then shows; initComponent must run first, since it binds
 * every view and creates both adapters.
 */
package cn.calnotra.activitys.fragment.main;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.event.RefreshChatContactEvent;
import cn.calnotra.activitys.notice.NoticesListActivity;
import cn.calnotra.adapter.ChatContactAdapter;
import cn.calnotra.adapter.SearchAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.DepartRouteCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.manager.ContactSetTopManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.ComparatorSearchResultUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.UIUtils;
import cn.calnotra.util.UmenUtil;
import cn.calnotra.view.SearchBarWidgetStyle3;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cn.task.GenericTask;
import com.cn.task.TaskAdapter;
import com.cn.task.TaskListener;
import com.cn.task.TaskParams;
import com.cn.task.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MessageFragment
 * @Description: 消息
 */
public class MessageFragment extends BaseMainFragment implements View.OnClickListener {
    protected String TAG = MessageFragment.class.getName();
    private Dialog pdialog = null;
    protected SwipeMenuListView mSwipeListView;
    protected ChatContactAdapter mAdapter;
    private LinearLayout noHasMsgLayout ;
    protected List<ChatContactBean> list;
    private LinearLayout mSearchContentLayout;                  //搜索的内容
    private ListView mSearchListView;

    /**
     * Filled by SearchTask and read by mSearchTaskListener. It is created on the first search and
     * cleared, not replaced, on later ones.
     */
    private ArrayList<SearchResultBean> mSearchList;            //搜索结果集
    private SearchAdapter mSearchAdapter;
    private LinearLayout mSearchEmptyLayout;                    //搜索为空
    private SearchBarWidgetStyle3 mSearchBar;
    private TextView mEmptyResultText;                          //搜索为空的文字

    /**
     * The most recent search task. searchChange checks its status before starting a replacement.
     */
    private GenericTask mSearchListTask;

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only inflated here; binding and listener setup wait for onViewCreated.
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the base class has already seen the view before initComponent binds
        // the shared widgets.
        initComponent(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the conversations and closes any search left open, so returning to the fragment
        // shows the plain list.
        this.refreshChatContacts();
        cancelSearchBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Forwards list scroll state to three PauseOnScrollListeners. The local one pauses ImageLoader
     * requests during both scroll and fling; the two cache managers' listeners get the same state.
     */
    SwipeMenuListView.OnScrollListener mOnScrollListener = new SwipeMenuListView.OnScrollListener() {

        private PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            pauseOnScrollListener.onScrollStateChanged(view, scrollState);
            LastMsgCacheManager.getInstance().getPauseOnScrollListener().onScrollStateChanged(view, scrollState);
            DepartRouteCacheManager.getInstance().getPauseOnScrollListener().onScrollStateChanged(view, scrollState);
        }

        // Left empty: only scroll-state changes matter for pausing image loads here.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * @Title: refreshChatContacts
     * @Description: 刷新联系人
     */
    public void refreshChatContacts() {
        // setFragmentTitle calls getString, which needs the fragment attached to an activity, so
        // the title is skipped while detached.
        if (isAdded()) {
            //提示未读消息
            setFragmentTitle();
        }

        // mAdapter is null until firstInit has run. The reload itself does not touch the adapter;
        // the new list reaches it in onEventMainThread, which reads
        // ChatContactData.getChatContacts.
        if (mAdapter != null) {
            ChatContactData.getInstance().initChatContacts();

        }
    }

    /**
     * 是否处于搜索状态
     * @return
     */
    public boolean isSearching(){
        // Valid only after initComponent has bound mSearchBar.
        return mSearchBar.isSearching();
    }
    /**
     * @Title: toggleMsgLayout
     * @Description: 切换布局
     */
    public void toggleMsgLayout() {
        // Chooses between the placeholder and the list by adapter count. For example, removing the
        // last conversation leaves a count of 0, so the placeholder becomes visible and the list
        // is set to GONE.
        if (mAdapter != null) {
            if (mAdapter.getCount() == 0) {
                noHasMsgLayout.setVisibility(View.VISIBLE);
                mSwipeListView.setVisibility(View.GONE);
            } else {
                noHasMsgLayout.setVisibility(View.GONE);
                mSwipeListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts as a toggle. If the bar is visible, it hides the results, clears the bar and hides it;
     * otherwise it logs an analytics event and shows the bar in state 2.
     */
    @Override
    public void rightImgClick1() {
        super.rightImgClick1();

        if (mSearchBar.isShown()) {
            dismissSearchLayout();
            mSearchBar.cancel();
            mSearchBar.setVisibility(View.GONE);
        } else {
            UmenUtil.onEvent_msg_to_search(getActivity());

            mSearchBar.setVisibility(View.VISIBLE);
            mSearchBar.setSearchBarState(2);
        }
    }

    /**
     * Binds the views, configures the search bar, then calls firstInit, initEvent and
     * refreshChatContacts in that order. The listeners use both adapters, and refreshChatContacts
     * does nothing without mAdapter.
     */
    @Override
    protected void initComponent(View view) {
        super.initComponent(view);
        mRightImg1.setVisibility(View.VISIBLE);
        mRightImg2.setVisibility(View.VISIBLE);
        mRightImg2.setImageResource(R.drawable.icon_creatediscussion_bg);
        noHasMsgLayout = (LinearLayout)view.findViewById(R.id.contact_layout_nohasmsg);
        mSwipeListView = (SwipeMenuListView) view.findViewById(R.id.contact_swiplist);
        mSearchContentLayout = (LinearLayout) view.findViewById(R.id.search_contain);
        mSearchBar = (SearchBarWidgetStyle3) view.findViewById(R.id.search_bar);
        mSearchEmptyLayout = (LinearLayout) view.findViewById(R.id.search_layout_empty);

        mEmptyResultText = (TextView) view.findViewById(R.id.search_text_emptyresult);
        // A cache colour hint of 0 is transparent, so rows do not get a solid background while the
        // list scrolls.
        mSwipeListView.setCacheColorHint(0);
        mSearchListView = (ListView) view.findViewById(R.id.search_listview);
        mSearchContentLayout.setVisibility(View.GONE);

        // The search bar is set up here but stays hidden until rightImgClick1 shows it.
        mSearchBar.setSearchBarState(2);
        mSearchBar.setToggleCancelBtnStatusEnable(true);
        mSearchBar.setVisibility(View.GONE);
        mDialogRbt.setChecked(true);
        // fragmentid is a base-class field; 1 identifies this fragment there.
        fragmentid = 1;
        firstInit();
        this.initEvent();
        this.refreshChatContacts();
    }

    protected void firstInit() {
        // The hint names the searchable categories: colleagues, departments, groups and discussion
        // groups.
        mSearchBar.setEditHit("搜索:同事，部门，群组，讨论组");
        mSearchAdapter = new SearchAdapter(getActivity());
        mSearchListView.setAdapter(mSearchAdapter);
        // Both adapters exist from here on, so mSearchTaskListener's fallback that creates a
        // SearchAdapter only matters if this step has not run.
        mAdapter = new ChatContactAdapter(getActivity());
        mSwipeListView.setAdapter(mAdapter);
    }

    /**
     * Logs an analytics event, then opens the create-discussion screen.
     */
    @Override
    protected void rightImgClick2() {
        super.rightImgClick2();
        UmenUtil.onEvent_msg_to_createDiscussion(getActivity());
        ActivityUtil.toCreateDiscussion(getActivity());
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // 搜索栏事件
        mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener() {
            @Override
            public void onSearchChange(String search) {
                // A null search text is ignored. Otherwise the text is trimmed, so "  li "
                // searches for "li". Text that is blank after trimming clears the old results and
                // shows the empty layout instead of starting a task.
                if(search!=null)
                {
                    String s = search.trim();
                    if (s.length() > 0) {
                        searchChange(s);
                    } else {
                        if (mSearchAdapter != null) {
                            mSearchAdapter.setList(null);
                            mSearchAdapter.notifyDataSetChanged();
                        }
                        mSearchListView.setVisibility(View.GONE);
                        mSearchEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSearchCancel() {
                dismissSearchLayout();
            }

            // Opens the overlay, hides the bottom bar and any old results, and leaves the list
            // hidden until mSearchTaskListener reports a result.
            @Override
            public void prepareSearch() {
                mSearchContentLayout.setVisibility(View.VISIBLE);

                mEmptyResultText.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.GONE);
            }
        });

        // Opens a chat only when the result's user, group or department bean matches its type and
        // is set; other types do nothing. After opening, the search bar is cancelled.
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = mSearchAdapter.getItem(position);
                if (obj != null) {
                    SearchResultBean sr = (SearchResultBean) obj;
                    // 搜索结果类型：0 用户，1 群组，2 部门
                    switch (sr.type) {
                        case 0:
                            if (sr.user != null) {
                                OpenChatActivityUtil.openChatActivityByUser(sr.user.userid, getActivity());
                                UmenUtil.onEvent_search_to_chat(getActivity());
                                mSearchBar.cancel();
                            }
                            break;
                        case 1:
                            if (sr.group != null) {
                                OpenChatActivityUtil.openChatActivityByGroup(sr.group.gid, sr.group.groupName, getActivity());
                                UmenUtil.onEvent_search_to_chat(getActivity());
                                mSearchBar.cancel();
                            }
                            break;
                        case 2:
                            if (sr.depart != null) {
                                OpenChatActivityUtil.openChatActivityByDepart(sr.depart.departId, sr.depart.departName, getActivity());
                                UmenUtil.onEvent_search_to_chat(getActivity());
                                mSearchBar.cancel();
                            }
                            break;
                    }
                }
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The adapter's view type for the row picks the menu. Type 0 gets remove and pin,
                // type 1 gets remove and unpin, type 2 gets remove only. Item order sets the index
                // that onMenuItemClick receives.
                switch (menu.getViewType()) {
                    case 0:
                        createMenu1(menu);
                        break;
                    case 1:
                        createMenu2(menu);
                        break;
                    case 2:
                        createMenu3(menu);
                        break;
                }


            }

            /**
             * 创建菜单1
             *
             * @param menu
             */
            private void createMenu1(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5,
                        0x18, 0x5E)));
                // set item width
                deleteItem.setWidth(UIUtils.dp2px(getActivity(), 90));
                // set item title
                deleteItem.setTitle(R.string.remove);
                // Each menu item is 90dp wide, converted to pixels for the current screen.
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(14);
                // add to menu
                menu.addMenuItem(deleteItem);

                //创建置顶的菜单
                SwipeMenuItem setTopitem =
                        new SwipeMenuItem(getActivity());
                // Added second, so tapping it reaches onMenuItemClick with index 1, the pin-toggle
                // branch.
                setTopitem.setBackground(new ColorDrawable(Color.rgb(0x00, 0xAC, 0x8F)));
                setTopitem.setWidth(UIUtils.dp2px(getActivity(), 90));
                setTopitem.setTitle(R.string.set_top);
                setTopitem.setTitleColor(Color.WHITE);
                setTopitem.setTitleSize(14);
                menu.addMenuItem(setTopitem);
            }

            /**
             * 创建菜单2
             *
             * @param menu
             */
            private void createMenu2(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5,
                        0x18, 0x5E)));
                // set item width
                deleteItem.setWidth(UIUtils.dp2px(getActivity(), 90));
                // set item title
                deleteItem.setTitle(R.string.remove);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(14);
                // add to menu
                menu.addMenuItem(deleteItem);

                //创建取消置顶的菜单
                SwipeMenuItem setTopitem =
                        new SwipeMenuItem(getActivity());
                // Also at index 1. The click handler toggles the pinned state, so the same branch
                // serves both pin and unpin.
                setTopitem.setBackground(new ColorDrawable(Color.rgb(0x00, 0xAC, 0x8F)));
                setTopitem.setWidth(UIUtils.dp2px(getActivity(), 90));
                setTopitem.setTitle(R.string.cancel_set_top);
                setTopitem.setTitleColor(Color.WHITE);
                setTopitem.setTitleSize(14);
                menu.addMenuItem(setTopitem);
            }

            /**
             * 创建菜单3
             *
             * @param menu
             */
            private void createMenu3(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE5,
                        0x18, 0x5E)));
                // set item width
                deleteItem.setWidth(UIUtils.dp2px(getActivity(), 90));
                // set item title
                deleteItem.setTitle(R.string.remove);
                // Rows of view type 2 get only this item, so index 1 never occurs for them.
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(14);
                // add to menu
                menu.addMenuItem(deleteItem);

            }

        };

        // set creator
        mSwipeListView.setMenuCreator(creator);

        // step 2. listener item click event
        mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // Index 0 removes the conversation from ChatContactData and from the adapter at once,
            // then refreshes the dependent views. Index 1 toggles pinning and reloads, and the new
            // list comes back through onEventMainThread. Returning false lets the swipe menu
            // close.
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                if (mAdapter.getItem(position) != null) {
                    ChatContactBean contact = (ChatContactBean) mAdapter.getItem(position);
                    if (contact == null) {
                        return false;
                    }
                    switch (index) {
                        case 0:
                            // 删除会话
                            ChatContactData.getInstance().removeContact(contact);
                            mAdapter.removeItem(position);
                            // 判断是否显示空界面
                            toggleMsgLayout();
                            setFragmentTitle();
                            setMsgCountText();
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            // 切换置顶
                            ContactSetTopManager.toggleSetTopStatus(getActivity(), contact);
                            ChatContactData.getInstance().initChatContacts();
                            break;
                    }
                }
                return false;
            }

        });
        mSwipeListView.setOnScrollListener(mOnScrollListener);

        // Conversation types 1 to 4 and 7 open a chat screen. Type 5 opens system messages, 6 the
        // notice list, 8 settings, and 9 a push-message list titled with contactName. Any other
        // type is ignored.
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.getItem(position) != null) {
                    ChatContactBean contact = (ChatContactBean) mAdapter.getItem(position);
                    if (contact == null) {
                        return;
                    }
                    // 按会话类型打开对应界面
                    switch (contact.type) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                            OpenChatActivityUtil.openChatActivityByContact(contact, getActivity(), getString(R.string.dialog));
                            UmenUtil.onEvent_msg_to_chat(getActivity());
                            break;
                        case 5:
                            ActivityUtil.toSysMsgActivity(getActivity());
                            break;
                        case 6:
                            ActivityUtil.toActivity(getActivity(), NoticesListActivity.class);
                            break;
                        case 8:
                            ActivityUtil.toSettings(getActivity());
                            break;
                        case 9:
                            ActivityUtil.toPushMsgListActivity(getActivity(), contact.contactName);
                            break;
                    }
                }
            }
        });
        // Tapping the empty search area cancels the search; onClick handles only this view.
        mSearchEmptyLayout.setOnClickListener(this);


        // Any scroll-state change hides the keyboard, and image loading pauses during scroll and
        // fling. Both states are also forwarded to DepartCacheManager's listener.
        mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mPauseOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mSearchBar.hideInputStatus();
                mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScrollStateChanged(view, scrollState);

            }
        });
    }

    /**
     * A notice is handled like a chat message, so it also refreshes the title and reloads the
     * conversations.
     */
    @Override
    public void receiveNoticeMsg() {
        super.receiveNoticeMsg();
        receiveChatMsg();
    }

    /**
     * A new chat message refreshes the title and reloads the conversations; the list itself
     * updates later, through onEventMainThread.
     */
    @Override
    public void receiveChatMsg() {
        super.receiveChatMsg();
        this.refreshChatContacts();
    }

    /**
     * A system message also causes a title refresh and a conversation reload.
     */
    @Override
    public void receiveSysMsg() {
        super.receiveChatMsg();
        this.refreshChatContacts();
    }

    /**
     * The unread count from MsgQueue is appended only when it is positive and the list has rows.
     * The prefix depends on connection state. For example, 3 unread while online gives
     * "<main_activity_dialog>(3)"; offline with 0 unread shows just the disconnected text.
     */
    public void setFragmentTitle() {
        int msgCount = MsgQueue.getInstance().getCount();
        if (msgCount > 0 && mAdapter.getCount() > 0) {
            if (AotImCom.getInstance().isOnLine()) {
                mTitleText.setText(String.format("%s(%s)", getString(
                        R.string.main_activity_dialog), msgCount));
            } else {
                mTitleText.setText(String.format("%s(%s)", getString(
                        R.string.link_has_been_disconnected),
                        msgCount));
            }
        } else {
            if (AotImCom.getInstance().isOnLine()) {
                mTitleText.setText(getString(R.string.dialog));
            } else {
                mTitleText.setText(R.string.link_has_been_disconnected);
            }
        }
    }

    /**
     * Uses the same condition as the title. INVISIBLE rather than GONE keeps the badge's space in
     * the layout. setNewMsgNotice from the base class runs afterwards in both cases.
     */
    @Override
    public void setMsgCountText() {
        int msgCount = MsgQueue.getInstance().getCount();
        if (msgCount > 0 && mAdapter.getCount() > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(msgCount + "");
        } else {
            msgCountText.setVisibility(View.INVISIBLE);
        }

        setNewMsgNotice();
    }

    /**
     * A status change for the current user reloads the whole conversation list. A change for
     * anyone else only redraws the existing rows, for example to update an online marker.
     */
    @Override
    public void userStatusChange(int userid) {
        super.userStatusChange(userid);
        this.setFragmentTitle();
        if (userid == GlobalVarData.getInstance().getCurrentUserId()) {
            this.refreshChatContacts();
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only mSearchEmptyLayout is registered with this listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_layout_empty:
                mSearchBar.cancel();
                break;
        }
    }

    /**
     * 隐藏搜索布局
     */
    public void dismissSearchLayout() {
        mSearchContentLayout.setVisibility(View.GONE);
        mEmptyResultText.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mSearchBar.hideInputStatus();
        mSearchBar.setVisibility(View.GONE);
    }

    /**
     * 取消搜索
     */
    public void cancelSearchBar(){
        mSearchBar.cancel();
        dismissSearchLayout();
    }

    /**
     * 刷新联系人列表
     * @param event 事件
     */
    public void onEventMainThread(RefreshChatContactEvent event) {

        // A null event is ignored. The adapter is rebound before the other updates because
        // toggleMsgLayout, setFragmentTitle and setMsgCountText all read mAdapter.getCount().
        if (event != null) {
            mAdapter.setList(ChatContactData.getInstance().getChatContacts());
            mAdapter.notifyDataSetChanged();
            toggleMsgLayout();
            setFragmentTitle();
            setMsgCountText();
        }

    }

    /**
     * Called for every non-blank change in the search text. Each call builds a new SearchTask with
     * the filter under the key "filter", which _doInBackground reads back.
     */
    private void searchChange(String filter) {
        // A running search is cancelled so that the latest filter is always searched.
        if (mSearchListTask != null && mSearchListTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchListTask.cancel(true);
        }
        mSearchListTask = new SearchTask();
        mSearchListTask.setListener(mSearchTaskListener);
        TaskParams param = new TaskParams();
        param.put("filter", filter);
        mSearchListTask.execute(param);
    }

    /**
     * Acts only on TaskResult.OK. A non-empty mSearchList is bound to the search adapter and
     * shown. An empty one hides the list and shows the empty layout with its text. Other results
     * leave the views as they were.
     */
    public TaskListener mSearchTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }

            if (TaskResult.OK == result) {
                // 更新搜索列表
                if (mSearchListView != null && mSearchList.size() != 0) {
                    if (mSearchAdapter == null) {
                        mSearchAdapter = new SearchAdapter(getActivity());
                        mSearchListView.setAdapter(mSearchAdapter);
                    }
                    mSearchListView.setVisibility(View.VISIBLE);
                    mEmptyResultText.setVisibility(View.GONE);
                    mSearchAdapter.setList(mSearchList);
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    mSearchListView.setVisibility(View.GONE);
                    mSearchEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyResultText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 搜索任务
     */
    public class SearchTask extends GenericTask {

        /**
         * Runs the search for one filter. Matching users, then groups, then departments are
         * wrapped in SearchResultBean and appended to mSearchList, and the combined list is
         * sorted. The task returns OK even with no matches, and the listener turns that into the
         * empty state.
         */
        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            String filter = (String) params[0].get("filter"); // 过滤条件
            // Reuses the one shared list, so mSearchList holds only the current task's results.
            if (mSearchList == null) {
                mSearchList = new ArrayList<>();
            } else {
                mSearchList.clear();
            }

            // A null filter becomes an empty string, so the trim below cannot throw.
            if (filter != null) {
                filter.replaceAll("%", "/%");
                filter.replaceAll("_", "/%");
            } else {
                filter = "";
            }
            filter = filter.trim(); // 去除首尾空格
            // 查找用户
            List<UserInfoBean> listUser = DaoFactory.getInstance().getUserInfoDao().searchUserByKey(filter);
            if (listUser != null) {
                for (UserInfoBean userInfo : listUser) {
                    SearchResultBean rstUser = new SearchResultBean(userInfo);
                    mSearchList.add(rstUser);
                }
            }

            List<GroupBean> listGroups = DaoFactory.getInstance().getGroupDao().searchByKey(filter);
            if (listGroups != null) {
                for (GroupBean groupBean : listGroups) {
                    SearchResultBean rstGroup = new SearchResultBean(groupBean);
                    mSearchList.add(rstGroup);
                }
            }

            // Departments are wrapped with the two-argument constructor and a second argument of
            // 0, unlike users and groups.
            List<DepartBean> listDepart = DaoFactory.getInstance().getDepartDao().searchByKey(filter);
            if (listDepart != null) {
                for (DepartBean departBean : listDepart) {
                    SearchResultBean rstDepart = new SearchResultBean(departBean, 0);
                    mSearchList.add(rstDepart);
                }
            }

            // The three categories are appended in query order, then the whole list is handed to
            // ComparatorSearchResultUtil for sorting before OK is returned.
            ComparatorSearchResultUtil.sortChildClassRelation(mSearchList);
            return TaskResult.OK;
        }
    }
}
