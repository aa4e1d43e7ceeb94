/*
 * Pages through the images in the "imgUrls" extra and opens on the page whose URL equals "imgUrl".
 * Position is shown by a dot indicator for fewer than ten images and by "(n/total)" text for ten
 * or more; onPageSelected keeps the text current. onCreate reads both extras before
 * initComponentValue because the adapter and start page are built from them.
 */
package cn.calnotra.activitys;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.view.HackyViewPager;
import cn.calnotra.view.viewpager.indicator.CirclePageIndicator;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class ImageViewPagerActivity extends SimbaBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/** viewpager */
	private ViewPager mViewPager;
	/** 显示页码 */
	private TextView msgCountText;
	/** 显示点 */
	private CirclePageIndicator indicator;
	
	private String url = "";
	private String[] urls = null;
	
	/**
	 * count is the total shown in "(n/count)" and stays 1 when no imgUrls array was passed. index
	 * is the position of imgUrl in urls, or -1 when it is absent.
	 */
	int count = 1;
	int index = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager);
		
		initComponent();
		initEvent();
		url = getIntent().getStringExtra("imgUrl");
		urls = getIntent().getStringArrayExtra("imgUrls");
		initComponentValue();
	}
	@Override
	protected int getSystemBarResid() {
		return R.color.black;
	}
	@Override
	protected void initComponent() {
		super.initComponent();
		
		mViewPager = (HackyViewPager) findViewById(R.id.imageViewPager_hackyViewpager);
		msgCountText = (TextView) this.findViewById(R.id.imageViewPager_text_count);
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		mViewPager.setAdapter(new SamplePagerAdapter(urls));
		
		
		//获取viewpager具体显示哪一项
		if(urls != null)
		{
			// For example, 12 URLs give count 12, so the dots are hidden and the text counter is
			// shown.
			count = urls.length;
			if(count >= 10)
			{
				indicator.setVisibility(View.GONE);
				msgCountText.setVisibility(View.VISIBLE);
			}
			else
			{
				indicator.setVisibility(View.VISIBLE);
				msgCountText.setVisibility(View.GONE);
			}
			int i = 0;
			// Finds the first entry equal to imgUrl, skipping null entries. If imgUrl sits at
			// position 2, the pager opens on the third page and shows "(3/12)".
			for(String str: urls)
			{
				if(str!=null && str.equals(url))
				{
					index = i;
					break;
				}
				i++;
			}
		}
		
		indicator.setViewPager(mViewPager);
		
		// When imgUrl is not found, the pager stays on the first page and the text reads
		// "(1/count)".
		if(index != -1)
		{
			mViewPager.setCurrentItem(index);
			msgCountText.setText(String.format("(%s/%s)", index+1, count));
		}else
		{
			msgCountText.setText(String.format("(%s/%s)", 1, count));
		}
		indicator.invalidate();
	}
	
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		mViewPager.setOnPageChangeListener(this);
		
		indicator.setOnPageChangeListener(this);
	}
	
	/**
	 * Updates the counter and enables the base activity's swipe-back only on the first page.
	 */
	@Override
	public void onPageSelected(int position) {
		msgCountText.setText(String.format("(%s/%s)", position+1, count));
		if(position == 0) {
			this.setSwipBack(true);
		} else {
			this.setSwipBack(false);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onClick(View v) {
	}

	
	/**
	 * Creates one PhotoView per page; getCount returns 0 for a null array.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		public String[] urls;
		
		public SamplePagerAdapter(String urls[]) {
			this.urls = urls;
		}
		
		@Override
		public int getCount() {
			return urls==null?0:urls.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			
			String uri = urls[position];
			if(uri.startsWith("storage") || uri.startsWith("/storage")){
				//本地路径的图片需要带上file://
				uri = "file://" + uri;
				ImageLoader.getInstance().displayImage(uri, photoView, SimbaApplication.roundOptions);
			}else {
				ImageLoader.getInstance().displayImage(uri, photoView, SimbaApplication.options);
			}

			container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Clicks go to the activity's onClick, whose body is empty, so tapping a page does
			// nothing.
			photoView.setOnClickListener(ImageViewPagerActivity.this);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's view is its own key object, so removal here and the identity check in
			// isViewFromObject both work on the view instantiateItem returned.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
