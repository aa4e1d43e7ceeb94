/*
 * Lists the phone's image folders and hands the user's final selection back to whoever started
 * this screen. onCreate runs initComponent, initEvent and then initData; initData needs the
 * adapter that initComponent creates. initData reloads PhoneImageData from the media store and
 * empties its selection before filling the list. Tapping a folder opens SelectImageActivity with
 * the folder name as "filename". When that screen returns RESULT_OK, the shared selection and
 * original-size flag are packed into the result under IMAGE_PATH and ORIGIAL.
 */
package cn.calnotra.multimediaimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.adapter.ImageCatalogAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ImageCatalogActivity extends SimbaHeaderActivity{
    public static final String IMAGE_PATH = "path";
    public static final String ORIGIAL = "origial";
	
	protected ListView mListView;
	
	protected ImageCatalogAdapter mAdapter;
	

	
	@Override
	protected void initComponent() {
        super.initComponent();
        //设置页面内容
        mListView = (ListView)findViewById(R.id.imagecatalog_list);
        // Dropping decoded bitmaps held from earlier screens before this list starts loading its
        // folder covers.
        ImageLoader.getInstance().getMemoryCache().clear();
        // A cache color hint of 0 (transparent) keeps the list background from flashing a solid
        // color while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        
        //设置适配器
        mAdapter = new ImageCatalogAdapter(this );
        mListView.setAdapter(mAdapter);
		mTitleText.setText(R.string.personal_photo_album);
		
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		applyScrollListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions with no backing bean are ignored, so no folder screen opens for them.
				if(mAdapter.getItem(position) != null){
					ImageCatalogBean imageCatalog = (ImageCatalogBean) mAdapter.getItem(position);

					Intent intent = new Intent(ImageCatalogActivity.this, SelectImageActivity.class);
					intent.putExtra("filename", imageCatalog.mFileName);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

    private void applyScrollListener() {
        // With pauseOnScroll true and pauseOnFling false, image loading pauses while the list is
        // dragged but keeps running during a fling.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
    }
	
	protected void initData() {
		// init resets the folder lists, counts and original flag but not the selection. The
		// following clear empties the selection, so each visit starts with nothing picked.
		PhoneImageData.getInstance().init(this);
		PhoneImageData.getInstance().clear();
		mAdapter.setList(PhoneImageData.getInstance().getImageCatalogBeans());
	}
	/**
	 * 视图创建（初始化）
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagecatalog);
		
		initComponent();
		initEvent();
		initData();
		isAutoLink = false;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the folder screen finishes this one; any other result leaves the
		// folder list open.
		if(resultCode == RESULT_OK){
			onSelectFinish();
		}
	}
	protected void onSelectFinish(){
		Intent intent = new Intent();
		// The selection is read from the shared singleton because the child screen returns no
		// extras of its own.
		intent.putExtra(IMAGE_PATH , PhoneImageData.getInstance().getSelectImageUrls2());
        intent.putExtra(ORIGIAL , PhoneImageData.getInstance().isOriginal);
        setResult(RESULT_OK, intent);
		super.finish();
	}
}
