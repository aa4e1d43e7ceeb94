/*
 * Lets the user pick images from one folder in a four-column grid and returns the pick to the
 * caller. Data setup reads the folder name from the intent and fetches its URLs from the
 * PhoneImageData singleton, which also holds the selection across screens. Each cell's click
 * listener toggles its URL there and reports back through ImageSelectChangeListener, which
 * refreshes the send button. Preview opens another activity with the selected URLs, and an OK
 * result from it, or a press of send, finishes this screen with RESULT_OK and no data.
 */
package cn.calnotra.multimediaimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calnotra.activity.R;
import cn.calnotra.activity.fileexplorer.Utils;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 图片选择界面
 *
 */
public class SelectImageActivity extends SimbaHeaderActivity implements View.OnClickListener {

	/**
	 * Grid whose adapter is built in initData; the scroll listener is attached in initEvent.
	 */
	protected GridView mGridView = null;
	
	protected Button mPreviewBtn;
	protected Button mSureBtn;
    protected ImageAdapter mImageAdapter;
    
    /**
     * Shared ImageLoader settings for every cell, built once in initComponent before any getView
     * call uses them.
     */
    protected DisplayImageOptions options;
    
    protected String[] mImageUrls;
    protected String mFilename = null;
    
    /**
     * Created in initEvent; each cell's click listener calls it after a successful toggle so the
     * send button's count stays current.
     */
    protected ImageSelectChangeListener mImageSelectChangeListener;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimage);
		
		// Clears ImageLoader's in-memory bitmaps before this grid fills it again.
		ImageLoader.getInstance().getMemoryCache().clear();
		
		// Order matters: initEvent sets listeners on the buttons and grid that initComponent
		// finds, and initComponentValue titles the screen with mFilename, which initData reads.
		this.initComponent();
		this.initEvent();
		this.initData();
		this.initComponentValue();
		
		this.setNoSwipBackEnabled();
		this.isAutoLink = false;
	}
	
	@Override
	protected void initComponentValue() {
		this.mTitleText.setText(TextUtil.getFliteStr(mFilename));
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		this.mGridView = (GridView) this.findViewById(R.id.selectimage_grid);
		this.mPreviewBtn = (Button) this.findViewById(R.id.selectimage_btn_preview);
		this.mSureBtn = (Button) this.findViewById(R.id.selectimage_btn_sure);
		
		// The same placeholder is used while loading, for an empty URI and on failure.
		// Power-of-two subsampling and RGB_565 keep grid thumbnails small in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_download)
				.showImageForEmptyUri(R.drawable.image_download)
				.showImageOnFail(R.drawable.image_download).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

    @Override
    protected void onResume() {
        super.onResume();
        this.displaySelectImageCount();
    }

    @Override
    protected void onRestart() {
        // Re-reads the selection count and redraws every cell, so check marks and the send label
        // match PhoneImageData when the screen comes back.
        super.onRestart();
        displaySelectImageCount();
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Labels the send button with the selected count, e.g. "send(3)" for three picks, and enables
     * it only when at least one image is selected.
     */
    public void displaySelectImageCount(){
        int size = PhoneImageData.getInstance().getSelectUrlCount();
        if(size > 0) {
            mSureBtn.setText(String.format("%s(%s)", getString(R.string.send), PhoneImageData.getInstance().getSelectUrlCount()));
            mSureBtn.setEnabled(true);
        }
        else {
            mSureBtn.setText(R.string.send);
            mSureBtn.setEnabled(false);
        }
    }

	@Override
	protected void initEvent() {
		super.initEvent();
		
		this.mImageSelectChangeListener = new ImageSelectChangeListener(){
            @Override
            public void changeSelectStatus(String url){
                displaySelectImageCount();
            }
        };
		
		applyScrollListener();
		this.mPreviewBtn.setOnClickListener(this);
		this.mSureBtn.setOnClickListener(this);
	}
	
	private void applyScrollListener() {
		// Pauses ImageLoader while the grid scrolls by touch but keeps loading during a fling.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
	}

	protected void initData() {
		this.mFilename = this.getIntent().getStringExtra("filename");
		// A folder name that yields null gives an empty grid, because getCount treats null as zero
		// items.
		this.mImageUrls = PhoneImageData.getInstance().getImageUrls(this.mFilename);
		this.mImageAdapter = new ImageAdapter();
		this.mGridView.setAdapter(this.mImageAdapter);
	}

	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(getActivity());

		/**
		 * Four square cells per row with five gaps of view_8dp; for example a 1080px screen with a
		 * 24px gap gives (1080 - 5*24) / 4 = 240px per side.
		 */
		private int gridSize = (Utils.getScreenWidth(getActivity())
				- getActivity().getResources().getDimensionPixelSize(R.dimen.view_8dp) * 5) / 4;

		private AbsListView.LayoutParams gridItemParams = new AbsListView.LayoutParams(gridSize,
				gridSize);

		ImageAdapter() {}

		@Override
		public int getCount() {
			return mImageUrls == null ? 0 : mImageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Fresh views get one holder and one click listener, attached to both the cell root
			// and the check overlay; recycled views reuse them through the tag.
			if (view == null) {
				view = inflater.inflate(
						R.layout.adapter_selectimage_item, parent, false);
				 holder = new ViewHolder();
				 assert view != null;
				 holder.rootLayout = view.findViewById(R.id.layout_root);
				 holder.imageView = (ImageView) view
						 .findViewById(R.id.select_img);
				 holder.checkbox = (LinearLayout) view.findViewById(R.id.checkView);
				 holder.mOnClickListener = new ImageOnClickListener();
				 holder.rootLayout.setOnClickListener(holder.mOnClickListener);
				 holder.checkbox.setOnClickListener(holder.mOnClickListener);
				 view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

	        holder.rootLayout.setLayoutParams(gridItemParams);
	        ImageLoader.getInstance().displayImage(mImageUrls[position], 
	        		holder.imageView, options);
	        // Rebinds the reused listener to this position's URL, so a click on a recycled view
	        // acts on the image it now shows.
	        holder.mOnClickListener.setSelectStatusImageView(holder.checkbox, mImageUrls[position]);
	        // Check visibility is set from PhoneImageData every time because a recycled view may
	        // still show the previous image's state.
	        if (PhoneImageData.getInstance().hasSelectImageUrl(
	                mImageUrls[position])) {
	            holder.checkbox.setVisibility(View.VISIBLE);
	        } else {
	            holder.checkbox.setVisibility(View.GONE);
	        }
			return view;
		}
	}

	static class ViewHolder {
	        ImageView imageView;
	        LinearLayout checkbox;
	        ImageOnClickListener mOnClickListener;
	        View rootLayout;
	}

	/**
	 * Holds the check overlay and URL of the cell it was last bound to; it does nothing until
	 * setSelectStatusImageView has been called.
	 */
	class ImageOnClickListener implements View.OnClickListener {
		LinearLayout selectStatusImageView;
		String url;
		public void setSelectStatusImageView(LinearLayout selectStatusImageView, String url) {
			this.selectStatusImageView = selectStatusImageView;
			this.url = url;
		}

		@Override
		public void onClick(View arg0) {
			if(selectStatusImageView != null){
				// A false result is treated as the selection limit being hit: a toast is shown and
				// the change listener is not called.
				boolean flag = PhoneImageData.getInstance().toggleImageUrl(url);
				if(!flag){
					ToastUtils.display(getActivity(), "一次最多只能发送" + 8 + "张图片!");
				}
				
				// Visibility is set from the stored state rather than from the result, so the
				// overlay matches PhoneImageData in both outcomes.
				if (PhoneImageData.getInstance().hasSelectImageUrl(url)) {
					selectStatusImageView.setVisibility(View.VISIBLE);
				} else {
					selectStatusImageView.setVisibility(View.GONE);
				}

				if(flag && mImageSelectChangeListener!= null){
                    mImageSelectChangeListener.changeSelectStatus(url);
				}
			}
		}
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.selectimage_btn_preview: {
			String[] urls = PhoneImageData.getInstance().getSelectImageUrls();
            // Preview opens only when something is selected; its result is handled in
            // onActivityResult.
            if(urls != null && urls.length > 0){
                Intent intent = new Intent(this, PreviewImageActivity.class);
                intent.putExtra("imgUrls", urls);
                startActivityForResult(intent, 0);
            }
			break;
		}
		case R.id.selectimage_btn_sure: {
			if(PhoneImageData.getInstance().getSelectUrlCount() > 0){
                setResult(RESULT_OK);
                super.finish();
            }
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Any OK result, whatever the request code, ends this screen with OK too, clearing the memory
	 * cache first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			ImageLoader.getInstance().getMemoryCache().clear();
			finish();
		}
	}

	interface ImageSelectChangeListener{
        public void changeSelectStatus(String url);
    }
}
