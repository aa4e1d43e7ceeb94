/*
 * Pages through the shared files of one folder, keeping the loaded entries in mList and copying
 * them into ShareSpaceAdapter after each page. loadFirstPage and loadNextPage set mRequestPage and
 * call requestPage; the success listener passes the answer to onPageLoaded with that page number,
 * or to onPageFailed, and transport errors arrive in onError. Each of these ends the refresh
 * spinner and updates the empty text. onPageLoaded decides whether pulling up stays possible.
 * Subclasses change the requests by overriding initIntentData, requestPage, loadFirstPage and
 * openFolder.
 */
package cn.calnotra.activitys.sharespace;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.DownloadFileActivity;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;
import cn.calnotra.lib.httpinterface.sharespace.ShareSpaceControl;
import cn.calnotra.lib.httpinterface.sharespace.ShareSpaceResponeModel;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享空间
 * 
 * The shared files of one group, discussion or department ("clan_id"), in the folder "f_id" (0
 * for the top level), named by the NAME_FNAME extra. Pages of 30 entries come from
 * ShareSpaceControl, counting from 1: pull down reloads, pull up loads the next page. Tapping a
 * folder opens it in a new screen; tapping a file opens the download screen. "上传" opens the file
 * explorer to upload into this folder.
 */
public class ShareSpaceActivity extends SimbaHeaderActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/** 文件夹名称 */
	public static final String NAME_FNAME = "folderName";
	/**
	 * Intent extra keys, also read by AllShareSpaceActivity.
	 */
	public static final String NAME_CLANID = "clan_id";
	public static final String NAME_FID = "f_id";

	/**
	 * Pages count from 1, and mPage 0 means nothing is loaded yet.
	 */
	protected static final int FIRST_PAGE = 1;

	protected PullToRefreshListView mListView;
	protected TextView mEmptyText;
	protected TextView mSizeText;
	protected ShareSpaceAdapter mAdapter;
	/**
	 * The entries collected so far across pages; the adapter keeps its own copy of them.
	 */
	protected List<Clanroom> mList = new ArrayList<Clanroom>();

	protected int clan_id;
	protected long f_id;
	protected String f_name;

	/** 已加载的页，0表示尚未加载 */
	protected int mPage = 0;
	/** 正在请求的页 */
	protected int mRequestPage = 0;

	/**
	 * Created on first use; a new parser is made for each request.
	 */
	private ShareSpaceControl mShareSpaceControl;
	private ShareSpaceParser mShareSpaceParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_sharespace);
		// The intent is read first because getTitleName, called from initComponentValue, needs
		// f_name and clan_id; the first load comes last, once the list view and its listeners
		// exist.
		initIntentData();
		initComponent();
		initEvent();
		initComponentValue();
		loadFirstPage();
	}

	protected void initIntentData() {
		// Missing extras give clan 0 and folder 0, the top level.
		clan_id = getIntent().getIntExtra(NAME_CLANID, 0);
		f_id = getIntent().getLongExtra(NAME_FID, 0L);
		f_name = getIntent().getStringExtra(NAME_FNAME);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mListView = (PullToRefreshListView) findViewById(R.id.scrsharespace_list);
		mEmptyText = (TextView) findViewById(R.id.scrsharespace_text_empty);
		mSizeText = (TextView) findViewById(R.id.scrsharespace_text_size);
		mAdapter = new ShareSpaceAdapter(this);
		mListView.setAdapter(mAdapter);
		// Only pull-down is enabled at the start; onPageLoaded switches to BOTH when more pages
		// remain.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// A transparent cache hint keeps the list background from turning dark while scrolling.
		mListView.getRefreshableView().setCacheColorHint(0);
		mListView.getLoadingLayoutProxy().setLastUpdatedLabel("");

		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText("上传");
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// getTitleName is overridable, so the subclass can skip the group lookup.
		mTitleText.setText(getTitleName());
	}

	/**
	 * The folder name, else the name of the group or department that owns the space.
	 */
	protected String getTitleName() {
		if (!TextUtil.isEmpty(f_name)) {
			return f_name;
		}
		GroupBean group = GroupCacheManager.getInstance().getGroup(clan_id);
		// The id is compared as well, so only a group whose gid matches clan_id names the screen.
		if (group != null && group.gid == clan_id && !TextUtil.isEmpty(group.groupName)) {
			return group.groupName;
		}
		// If no group matches, the space may belong to a department with the same id, looked up in
		// the local database.
		DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(clan_id);
		if (depart != null && depart.departId == clan_id && !TextUtil.isEmpty(depart.departName)) {
			return depart.departName;
		}
		// Fallback when the folder, group and department give no name.
		return getString(R.string.chat_bottom_item_sharespace);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header views of the inner ListView; with one header,
				// position 1 is mList entry 0. Taps on headers or out-of-range rows are ignored.
				int index = position - mListView.getRefreshableView().getHeaderViewsCount();
				if (index >= 0 && index < mList.size()) {
					onClanroomClick(mList.get(index));
				}
			}
		});
	}

	/**
	 * 上传文件到当前文件夹
	 */
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		// Uploads go into this clan and folder.
		ActivityUtil.toFileExplorer(clan_id, f_id, this);
	}

	protected void onClanroomClick(Clanroom clanroom) {
		// Folders open through openFolder so subclasses can choose the screen; files deleted on
		// the server only raise a toast.
		if (clanroom.isDir()) {
			openFolder(clanroom);
		} else if (!clanroom.isExist()) {
			ToastUtils.display(this, "该文件已被删除");
		} else {
			ActivityUtil.toDownLoadFileActivity(this, clanroom.downUrl, clanroom.objname, clanroom.objsize,
					DownloadFileActivity.SHARESPACE, clanroom.clan_id, clanroom.grouptype, clanroom);
		}
	}

	/**
	 * The folder opens in a new screen with the same clan_id.
	 */
	protected void openFolder(Clanroom clanroom) {
		ActivityUtil.toShareSpaceActitivty(this, clan_id, clanroom.f_id, clanroom.objname);
	}

	/********************** 分页加载 ************************/

	/**
	 * @return false when there is no network and nothing was requested
	 */
	protected boolean loadFirstPage() {
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
			// Ends the pull-down spinner even though no request was sent.
			mListView.onRefreshComplete();
			showEmpty();
			return false;
		}
		// Set before the request so the success listener knows which page the answer is for.
		mRequestPage = FIRST_PAGE;
		requestPage(FIRST_PAGE);
		return true;
	}

	protected void loadNextPage() {
		if (!NetWorkUtils.isAvailable(this)) {
			ToastUtils.display(this, R.string.network_disconnect);
			mListView.onRefreshComplete();
			return;
		}
		// The page after the last one loaded: with mPage 2 this asks for page 3.
		mRequestPage = mPage + 1;
		requestPage(mRequestPage);
	}

	/**
	 * 请求一页文件
	 */
	protected void requestPage(int page) {
		if (mShareSpaceControl == null) {
			mShareSpaceControl = new ShareSpaceControl(this);
		}
		// A new parser for each request; the listener reads this one's isSuccess and getErrMsg.
		mShareSpaceParser = new ShareSpaceParser();
		mShareSpaceControl.getRequestShareSpaceFile(clan_id + "", page, f_id, null,
				mShareSpaceSuccessListener, this, mShareSpaceParser);
	}

	private OnSuccessListener<ShareSpaceResponeModel> mShareSpaceSuccessListener = new OnSuccessListener<ShareSpaceResponeModel>() {

		@Override
		public void onSuccess(ShareSpaceResponeModel data, Response response) {
			if (mShareSpaceParser != null && mShareSpaceParser.isSuccess() && data != null) {
				// A parser that reports failure, or a null model, goes to onPageFailed with the
				// server's message if there is one.
				onPageLoaded(mRequestPage, data.list, data.totalPage);
			} else {
				onPageFailed(mShareSpaceParser != null ? mShareSpaceParser.getErrMsg() : null);
			}
		}
	};

	/**
	 * The first page replaces the list, later pages are appended. Pulling up stays possible while
	 * pages remain: up to totalPage when it is known, else while a page brings entries.
	 */
	protected void onPageLoaded(int page, List<Clanroom> list, int totalPage) {
		mListView.onRefreshComplete();
		// Page 1 (a pull-down reload) replaces the list; any later page is appended.
		if (page <= FIRST_PAGE) {
			mList.clear();
		}
		if (list != null) {
			for (Clanroom clanroom : list) {
				// contains uses Clanroom's equals, so an entry already in the list is not added a
				// second time.
				if (!mList.contains(clanroom)) {
					mList.add(clanroom);
				}
			}
		}
		mPage = page;
		// Example: totalPage 3 gives more after pages 1 and 2 but not after page 3; with totalPage
		// 0, a page of entries keeps pull-up open and an empty page closes it.
		boolean hasMore = totalPage > 0 ? page < totalPage : (list != null && !list.isEmpty());
		mListView.setMode(hasMore ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter copies mList and notifies, so later changes to mList reach the rows only
		// through another setList.
		mAdapter.setList(mList);
		showEmpty();
	}

	protected void onPageFailed(String msg) {
		mListView.onRefreshComplete();
		// Keeps what is already loaded; only the message and the empty text change.
		ToastUtils.display(this, TextUtil.isEmpty(msg) ? "获取共享文件失败" : msg);
		showEmpty();
	}

	protected void showEmpty() {
		if (mList.isEmpty()) {
			mEmptyText.setText("暂无共享文件");
			mEmptyText.setVisibility(View.VISIBLE);
		} else {
			mEmptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onError(Ajax ajax, Response response) {
		// The list is kept as it is; the spinner stops and a generic network message is shown.
		super.onError(ajax, response);
		mListView.onRefreshComplete();
		ToastUtils.display(this, "网络请求失败，请稍后再试");
		showEmpty();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadNextPage();
	}

	/********************** 列表 ************************/

	/**
	 * 共享文件列表：文件夹和文件，文件显示大小、时间和上传人
	 */
	protected static class ShareSpaceAdapter extends BaseAdapter {

		private Context mContext;
		private List<Clanroom> mItems = new ArrayList<Clanroom>();

		public ShareSpaceAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Copies the entries so the activity's list and the rows are not the same object; null
		 * empties the list.
		 */
		public void setList(List<Clanroom> list) {
			mItems.clear();
			if (list != null) {
				mItems.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null.
			return position < mItems.size() ? mItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.scr_sharespace_item, parent, false);
				holder = new Holder();
				holder.iconImg = (ImageView) convertView.findViewById(R.id.scrsharespaceitem_img_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.scrsharespaceitem_text_name);
				holder.detailText = (TextView) convertView.findViewById(R.id.scrsharespaceitem_text_detail);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Clanroom clanroom = mItems.get(position);
			holder.nameText.setText(TextUtil.getFliteStr(clanroom.objname));
			// Folders show the default folder icon and the time; files get an icon chosen by file
			// name, then size, time and uploader.
			if (clanroom.isDir()) {
				SimbaImageLoader.displayLocalIcon(holder.iconImg, R.drawable.bxfile_file_default_pic);
				holder.detailText.setText(TextUtil.getFliteStr(clanroom.showTime));
			} else {
				SimbaImageLoader.displayFileTypeIcon(holder.iconImg, clanroom.objname);
				holder.detailText.setText(String.format("%s  %s  %s", FileUtils.getFileSize(clanroom.objsize),
						TextUtil.getFliteStr(clanroom.showTime), TextUtil.getFliteStr(clanroom.user_name)));
			}
			return convertView;
		}

		class Holder {
			ImageView iconImg;
			TextView nameText;
			TextView detailText;
		}
	}

	/********************** 解析器 ************************/

	static class ShareSpaceParser extends Parser<ShareSpaceResponeModel> {
		@Override
		protected ShareSpaceResponeModel parseModel(JSONObject json) throws JSONException {
			// The model reads the JSON itself; this parser only creates it.
			ShareSpaceResponeModel model = new ShareSpaceResponeModel();
			model.parse(json);
			return model;
		}
	}
}
