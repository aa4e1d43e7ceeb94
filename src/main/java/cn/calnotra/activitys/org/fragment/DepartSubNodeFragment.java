/*
 * Shows the rows under one department for browsing: sub-departments, then members. The department
 * id comes from the "depart" argument; initData builds the rows with DepartSubNodeConstructor on
 * the app thread pool and posts an InitDataEvent, whose main-thread handler either fills the
 * adapter or shows the empty layout. Tapping a department row posts a NextDepartEvent with its id
 * and title, tapping a member opens a chat with that user, and the bottom bar opens the
 * department's chat. InitDataEvent carries no data, so every fragment that receives it shows its
 * own mList.
 */
package cn.calnotra.activitys.org.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.fragment.SimbaBaseFragment;
import cn.calnotra.activitys.org.adapter.NewDepartAdapter;
import cn.calnotra.activitys.org.bean.NewDepartSubNodeItem;
import cn.calnotra.activitys.org.bean.NextDepartEvent;
import cn.calnotra.activitys.org.constructor.DepartSubNodeConstructor;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.UmenUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DepartSubNodeFragment extends SimbaBaseFragment{
    static final String TAG = DepartSubNodeFragment.class.getName();

    public static final String DEPART = "depart";

    ListView mListView;
    NewDepartAdapter mDepartAdapter;
    FrameLayout mBottomLayout;
    protected LinearLayout mEmptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_departsubnode,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments()!=null){
            // Without arguments departid stays 0.
            departid = getArguments().getInt(DEPART);
        }

        initComponent();
        initEvent();

    }

    //当前部门id
    private int departid;

    protected void initComponent(){
        // Uses getView(), so it must run after the view is created; it ends by starting the data
        // load.
        mListView = (ListView) getView().findViewById(R.id.organization_listview);
        mDepartAdapter = new NewDepartAdapter(getActivity());
        mListView.setAdapter(mDepartAdapter);

        mBottomLayout = (FrameLayout) getView().findViewById(R.id.organization_layout_bottom);

        mEmptyLayout = (LinearLayout) getView().findViewById(R.id.organization_layout_nohasmsg);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mDepartAdapter!=null){
            mDepartAdapter.notifyDataSetChanged();
        }
    }

    List<NewDepartSubNodeItem> mList;

    protected void initData(){
        SimbaApplication.simbaThreadpool.execute(new Runnable() {
            @Override
            public void run() {
                // mList is set on a pool thread and read on the main thread only after the event
                // is handled.
                mList = DepartSubNodeConstructor.buildDepartSubNodes(departid);
                EventBus.getDefault().post(new InitDataEvent());


            }
        });
    }

    public void onEventMainThread(InitDataEvent event){
        // A hidden fragment skips the update and keeps what it last showed.
        if(!isHidden()){
            if(mList==null || mList.size()==0){
                mEmptyLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }else{
                mDepartAdapter.setList(mList);
                mDepartAdapter.notifyDataSetChanged();

                mEmptyLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initEvent() {
        mBottomLayout.setOnClickListener(mOnClickListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, the same list handed to the adapter; types
                // other than 1 and 2 are ignored.
                NewDepartSubNodeItem item = mList.get(position);
                switch(item.type){
                    case 1: // 部门
                        EventBus.getDefault().post(new NextDepartEvent(item.departid,item.getNodeTitle()));
                        break;
                    case 2: // 成员
                        OpenChatActivityUtil.openChatActivityByUser(item.userid, getActivity());
                        break;
                }
            }
        });

        // Pauses image loading while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void userStatusChange(int userid) {
        if(!isHidden()){
            mDepartAdapter.notifyDataSetChanged();
        }
    }

    class InitDataEvent{

    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.organization_layout_bottom:
                    // Opens the chat for this department, using the name from DepartCacheManager.
                    OpenChatActivityUtil.openChatActivityByDepart(departid, DepartCacheManager.getInstance().getDepartName(departid),getActivity());
                    UmenUtil.onEvent_org_to_chat(getActivity());
                    break;
            }
        }
    };


}
