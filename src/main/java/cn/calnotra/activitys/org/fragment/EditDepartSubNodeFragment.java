/*
 * Editable view of one department's rows: the same background build as the browse view, plus
 * actions to add a member, add a sub-department and rename the department. The rename action and
 * its divider are made visible only when the department is not the company's own department.
 * InitDataEvent carries the department id, so a result is applied only by a fragment showing that
 * department. The rows are rebuilt after each listed organization-change event and whenever onShow
 * is called.
 */
package cn.calnotra.activitys.org.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.fragment.SimbaBaseFragment;
import cn.calnotra.activitys.org.adapter.EditDeaprtSubNodeAdapter;
import cn.calnotra.activitys.org.bean.NewDepartSubNodeItem;
import cn.calnotra.activitys.org.bean.NextDepartEvent;
import cn.calnotra.activitys.org.constructor.DepartSubNodeConstructor;
import cn.calnotra.application.EventConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EditDepartSubNodeFragment extends SimbaBaseFragment {
    static  String TAG = EditDepartSubNodeFragment.class.getName();

    public static final String DEPART = "depart";

    ListView mListView;
    EditDeaprtSubNodeAdapter mDepartAdapter;
    TextView mAddMemberText;
    TextView mAddDepartText;
    TextView mEditDepartText;
    View mEditDepartLine;

    protected LinearLayout mEmptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editdepartsubnode,container,false);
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


    private int departid;

    protected void initData(){
        SimbaApplication.simbaThreadpool.execute(new Runnable() {
            @Override
            public void run() {
                // Built on the app thread pool; mList is written there and read on the main thread
                // once the event arrives.
                mList = DepartSubNodeConstructor.buildDepartSubNodes(departid);
                EventBus.getDefault().post(new InitDataEvent(departid));
            }
        });
    }

    List<NewDepartSubNodeItem> mList;
    public void onEventMainThread(InitDataEvent event){
        // The id check drops results posted for another department; unlike the browse fragment,
        // this one updates even while hidden.
        if(event!=null&&event.departid==departid){
            if(mList==null||mList.size()==0){
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }else {
                mListView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                mDepartAdapter.setList(mList);
                mDepartAdapter.notifyDataSetChanged();
            }
        }
    }

    class InitDataEvent{
        int departid;

        public InitDataEvent(int departid){
            this.departid = departid;
        }
    }

    protected void initComponent(){
        mListView = (ListView) getView().findViewById(R.id.organization_listview);
        mDepartAdapter = new EditDeaprtSubNodeAdapter(getActivity());
        mListView.setAdapter(mDepartAdapter);
        mAddMemberText = (TextView) getView().findViewById(R.id.editdepartsubnode_text_add_member);
        mAddDepartText = (TextView) getView().findViewById(R.id.editdepartsubnode_text_add_depart);
        mEditDepartText = (TextView) getView().findViewById(R.id.editdepartsubnode_text_depart_edit);
        mEditDepartLine = getView().findViewById(R.id.editdepartsubnode_line_depart_edit);
        mEmptyLayout = (LinearLayout) getView().findViewById(R.id.organization_layout_nohasmsg);


        // The rename action and divider are only ever made visible here; for the company's
        // department they keep the layout's visibility.
        if(false== DepartCacheManager.getInstance().isCompanyDepartid(departid)){
            mEditDepartText.setVisibility(View.VISIBLE);
            mEditDepartLine.setVisibility(View.VISIBLE);
        }
        initData();

    }

    @Override
    protected void initEvent() {
        mAddMemberText.setOnClickListener(mOnClickListener);
        mAddDepartText.setOnClickListener(mOnClickListener);
        mEditDepartText.setOnClickListener(mOnClickListener);

        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, as in the browse fragment; types other than
                // 1 and 2 are ignored.
                NewDepartSubNodeItem item = mList.get(position);
                switch(item.type){
                    case 1: // 部门
                        EventBus.getDefault().post(new NextDepartEvent(item.departid,item.getNodeTitle()));
                        break;
                    case 2: // 成员
                        OpenChatActivityUtil.openChatActivityByUser(item.userid,getActivity());
                        break;
                }
            }
        });
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.editdepartsubnode_text_add_member:
                    // Each action opens an activity for this departid; renaming also passes the
                    // current name from DepartCacheManager.
                    ActivityUtil.toAddDepartMemberActivity(getActivity(), departid);
                    break;
                case R.id.editdepartsubnode_text_add_depart:
                    ActivityUtil.toAddDepartmentActivity(getActivity(), departid);
                    break;
                case R.id.editdepartsubnode_text_depart_edit:
                    ActivityUtil.toModifyDepNameActivity(getActivity(), departid, DepartCacheManager.getInstance().getDepartName(departid));
                    break;
            }
        }
    };

    @Override
    public void userStatusChange(int userid) {
        // Redraws on a user status change even while hidden.
        mDepartAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(EventConstant.EventOrganizationData event){
        if(event!=null){
            // Each listed completion event reloads the rows; other values are ignored.
            switch (event) {
                case ORGDATA_DEL_DEPART_FINISH:
                case ORGDATA_EDIT_DEPART_FINISH:
                case ORGDATA_EDIT_ORG_FINISH:
                case ORGDATA_DEL_MEMBER_FINISH:
                case ORGDATA_ADD_MEMBER_LIST_FINISH:
                case ORGDATA_ADD_MEMBER_FINISH:
                case ORGDATA_EDIT_MEMBER_FINISH:
                case ORGDATA_ADD_DEPART_FINISH:
                    //刷新子节点分组的数据
                    initData();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mDepartAdapter!=null){
            mDepartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the rows each time it is called.
     */
    public void onShow() {
        initData();
    }
}
