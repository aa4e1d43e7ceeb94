/*
 * Lists the shared files across every share space of the user by reusing ShareSpaceActivity's
 * paging, list and click handling and replacing only the requests. requestPage fetches file pages;
 * loadFirstPage also asks for the page count and, at the top level, the space size, without
 * waiting for one answer before sending the next. Each answer has its own listener and parser, and
 * onError tells them apart by request id. mTotalPage is shared between the page-count and file
 * listeners, so the pull-up mode comes out right whichever answer arrives first.
 */
package cn.calnotra.activitys.sharespace;

import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;
import cn.calnotra.lib.httpinterface.sharespace.allsharefilepage.AllSpaceFilePageControl;
import cn.calnotra.lib.httpinterface.sharespace.allsharefilepage.AllSpaceFilePageResponeModel;
import cn.calnotra.lib.httpinterface.sharespace.allsharefiles.AllSpaceFileControl;
import cn.calnotra.lib.httpinterface.sharespace.allsharefiles.AllSpaceFileResponeModel;
import cn.calnotra.lib.httpinterface.sharespace.spacesize.SpaceSizeControl;
import cn.calnotra.lib.httpinterface.sharespace.spacesize.SpaceSizeResponeModel;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.TextUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的共享空间
 * 
 * Every share space the user belongs to, from the Discover page and the web page: the top level
 * ("f_id" 0) lists the shared files and folders of all of them, with the used and total space
 * above; a folder ("f_id" and "folderName") lists its files. The page count comes from
 * AllSpaceFilePageControl, the pages (counting from 1) from AllSpaceFileControl. Same list and
 * paging as ShareSpaceActivity; uploading needs a chosen space, so there is no upload button here.
 */
public class AllShareSpaceActivity extends ShareSpaceActivity {

	/**
	 * Request ids given to each control; onError compares the failing request's id with
	 * AJAX_FILES.
	 */
	private static final int AJAX_PAGECOUNT = 1;
	private static final int AJAX_FILES = 2;
	private static final int AJAX_SPACESIZE = 3;

	/** 总页数，0表示尚未得到 */
	private int mTotalPage = 0;

	/**
	 * Created on first use and reused by every later request.
	 */
	private AllSpaceFilePageControl mPageControl;
	private AllSpaceFileControl mFileControl;
	private SpaceSizeControl mSpaceSizeControl;

	/**
	 * Replaced on each request; the listeners read isSuccess and getErrMsg from the latest one.
	 */
	private PageParser mPageParser;
	private FileParser mFileParser;
	private SpaceSizeParser mSpaceSizeParser;

	@Override
	protected void initIntentData() {
		// 0 because this screen is not tied to a single space; the folder id and name still come
		// from the intent.
		clan_id = 0;
		f_id = getIntent().getLongExtra(NAME_FID, 0L);
		f_name = getIntent().getStringExtra(NAME_FNAME);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		// The upload button is hidden, and onRightBtnClick is empty as well, so uploading cannot
		// start here.
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	protected String getTitleName() {
		// No group or department lookup, since there is no clan to name the screen after.
		return !TextUtil.isEmpty(f_name) ? f_name : getString(R.string.chat_bottom_item_sharespace);
	}

	/**
	 * Does not call super, so the base upload to toFileExplorer is not reached.
	 */
	@Override
	protected void onRightBtnClick() {
	}

	@Override
	protected void openFolder(Clanroom clanroom) {
		// A subfolder opens another AllShareSpaceActivity with the folder's id and name, so it
		// stays in all-spaces mode rather than opening ShareSpaceActivity, which reads a clan_id.
		ActivityUtil.toAllShareSpaceActivity(this, clanroom.f_id, clanroom.objname);
	}

	/**
	 * The first page comes with a fresh page count, and at the top level the space size.
	 */
	@Override
	protected boolean loadFirstPage() {
		// Offline: the base has already shown the toast and the empty text, and the extra requests
		// are skipped too.
		if (!super.loadFirstPage()) {
			return false;
		}
		if (mPageControl == null) {
			mPageControl = new AllSpaceFilePageControl(this);
		}
		// mTotalPage is not reset here, so a reload keeps the old count until the new one arrives.
		mPageParser = new PageParser();
		if (f_id == 0) {
			mPageControl.getRequestAllSpaceFilePage(AJAX_PAGECOUNT, null, mPageSuccessListener, this, mPageParser);
			requestSpaceSize();
		} else {
			mPageControl.getRequestAllSpaceFolderPage(AJAX_PAGECOUNT, (int) f_id, null, mPageSuccessListener, this, mPageParser);
		}
		return true;
	}

	@Override
	protected void requestPage(int page) {
		if (mFileControl == null) {
			mFileControl = new AllSpaceFileControl(this);
		}
		mFileParser = new FileParser();
		if (f_id == 0) {
			mFileControl.getRequestAllSpaceFile(AJAX_FILES, page, null, mFileSuccessListener, this, mFileParser);
		} else {
			mFileControl.getRequestAllFolderFiles(AJAX_FILES, page, (int) f_id, null, mFileSuccessListener, this, mFileParser);
		}
	}

	private void requestSpaceSize() {
		if (mSpaceSizeControl == null) {
			mSpaceSizeControl = new SpaceSizeControl(this);
		}
		mSpaceSizeParser = new SpaceSizeParser();
		mSpaceSizeControl.getRequestSpaceSize(AJAX_SPACESIZE, mSpaceSizeSuccessListener, this, mSpaceSizeParser);
	}

	private OnSuccessListener<AllSpaceFileResponeModel> mFileSuccessListener = new OnSuccessListener<AllSpaceFileResponeModel>() {

		@Override
		public void onSuccess(AllSpaceFileResponeModel data, Response response) {
			if (mFileParser != null && mFileParser.isSuccess() && data != null) {
				// If the page count has not arrived yet, mTotalPage is still 0 and onPageLoaded
				// keeps pull-up open while the page brought entries; the page-count listener
				// corrects this afterwards.
				onPageLoaded(mRequestPage, data.list, mTotalPage);
			} else {
				onPageFailed(mFileParser != null ? mFileParser.getErrMsg() : null);
			}
		}
	};

	private OnSuccessListener<AllSpaceFilePageResponeModel> mPageSuccessListener = new OnSuccessListener<AllSpaceFilePageResponeModel>() {

		@Override
		public void onSuccess(AllSpaceFilePageResponeModel data, Response response) {
			if (mPageParser != null && mPageParser.isSuccess() && data != null) {
				// Example: after page 2 is loaded, a total of 3 gives BOTH and a total of 2 gives
				// PULL_FROM_START. With mPage 0 no file page is in yet, so onPageLoaded sets the
				// mode later. A failed count is dropped without a message.
				mTotalPage = data.totalPage;
				// The files may have arrived first: correct the pull-up state.
				if (mPage > 0) {
					mListView.setMode(mPage < mTotalPage ? PullToRefreshBase.Mode.BOTH
							: PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	};

	private OnSuccessListener<SpaceSizeResponeModel> mSpaceSizeSuccessListener = new OnSuccessListener<SpaceSizeResponeModel>() {

		@Override
		public void onSuccess(SpaceSizeResponeModel data, Response response) {
			if (mSpaceSizeParser != null && mSpaceSizeParser.isSuccess() && data != null) {
				// Both sizes are formatted by FileUtils.getFileSize, and the text is made visible
				// only after a successful answer.
				mSizeText.setText(String.format("已用 %s / 共 %s", FileUtils.getFileSize(data.usedSize),
						FileUtils.getFileSize(data.totalSize)));
				mSizeText.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Only a failed file page is reported; the page count and the space size are extras.
	 */
	@Override
	public void onError(Ajax ajax, Response response) {
		// A failed page count or space size returns quietly, leaving the list and the refresh
		// state as they are; a null ajax still reaches the base handler.
		if (ajax != null && ajax.getId() != AJAX_FILES) {
			return;
		}
		super.onError(ajax, response);
	}

	/********************** 解析器 ************************/

	static class PageParser extends Parser<AllSpaceFilePageResponeModel> {
		/**
		 * Each parser only creates the model and lets it read the JSON itself.
		 */
		@Override
		protected AllSpaceFilePageResponeModel parseModel(JSONObject json) throws JSONException {
			AllSpaceFilePageResponeModel model = new AllSpaceFilePageResponeModel();
			model.parse(json);
			return model;
		}
	}

	static class FileParser extends Parser<AllSpaceFileResponeModel> {
		@Override
		protected AllSpaceFileResponeModel parseModel(JSONObject json) throws JSONException {
			AllSpaceFileResponeModel model = new AllSpaceFileResponeModel();
			model.parse(json);
			return model;
		}
	}

	static class SpaceSizeParser extends Parser<SpaceSizeResponeModel> {
		@Override
		protected SpaceSizeResponeModel parseModel(JSONObject json) throws JSONException {
			SpaceSizeResponeModel model = new SpaceSizeResponeModel();
			model.parse(json);
			return model;
		}
	}
}
