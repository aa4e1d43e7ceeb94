/*
 * Full-screen pager for previewing a list of images, where each one can be added to or removed
 * from the shared PhoneImageData selection and the original-size flag can be switched. The
 * starting intent supplies "imgUrls" and, optionally, "imgUrl" as the page to open on. onCreate
 * runs initComponent (view lookup), initEvent (listeners), initData (extras and display options)
 * and then initComponentValue, which needs urls and options from initData to build the pager and
 * pick the start page. Confirming returns RESULT_OK with no extras, so callers read the result
 * from PhoneImageData.
 */
package cn.calnotra.multimediaimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaBaseActivity;
import cn.calnotra.util.FileUtils;
import cn.calnotra.view.HackyViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uk.co.senab.photoview.PhotoView;

public class PreviewImageActivity extends  SimbaBaseActivity  implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager mViewPager;
    protected ImageView mSelectStatusImg;
    protected Button mSureBtn;
    private TextView mOriginalText;
    private ImageView mIsOriginalImg;

    private ViewGroup mBottomLeftLayout;
    protected ViewGroup mLeftLayout;
    /**
     * url is the entry to open on; index is its position in urls, or -1 if absent. currentid is
     * the page on screen, and it decides which URL a select tap toggles.
     */
    private String url = "";
    private String[] urls = null;
    private int count = 1;
    private int index = -1;
    private TextView mTitleText;
    private int currentid = 0;

    protected DisplayImageOptions options;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_imagepager);
        ImageLoader.getInstance().getMemoryCache().clear();
        initComponent();
        initEvent();
        initData();
        initComponentValue();
        isAutoLink = false;
    }


    public void initData(){
        url = getIntent().getStringExtra("imgUrl");
        urls = getIntent().getStringArrayExtra("imgUrls");
        // onBackPressed does not return from this method, so options are still built and
        // initComponentValue still runs. Its null checks on urls, and the adapter's zero count,
        // cover that case.
        if(urls == null || urls.length == 0){
            onBackPressed();
        }

        // One placeholder image is used for loading, empty URI and failure. Images are cached in
        // memory and on disk and downsampled by powers of two. RGB_565 uses 2 bytes per pixel
        // instead of ARGB_8888's 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_download)
                .showImageForEmptyUri(R.drawable.image_download)
                .showImageOnFail(R.drawable.image_download)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


    }
    @Override
    protected void initComponent() {
        super.initComponent();
        mOriginalText =  (TextView)findViewById(R.id.bottom_text_original);
        mIsOriginalImg =  (ImageView)findViewById(R.id.bottom_img_original);
        mBottomLeftLayout = (ViewGroup)findViewById(R.id.bottom_layout_left);
        mLeftLayout = (ViewGroup)findViewById(R.id.header_layout_left);
        mSelectStatusImg = (ImageView) findViewById(R.id.bottom_btn_right);
        mViewPager = (HackyViewPager)findViewById(R.id.previewimage_hackyViewpager);
        mSureBtn = (Button) findViewById(R.id.header_btn_right);
        mTitleText = (TextView)findViewById(R.id.header_text_title);
        // The status icon starts in the selected state until a page change or a toggle recomputes
        // it from the selection.
        mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_pressed);
        mSureBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The checkbox mirrors the shared isOriginal flag. The label appends the total size of the
     * selected files, formatted by FileUtils; it is shown bare when that total is 0, including
     * when nothing is selected.
     */
    public void setOriginalStatus(){
        if(PhoneImageData.getInstance().isOriginal){
            mIsOriginalImg.setImageResource(R.drawable.icon_select_img_status_pressed);
        }else{
            mIsOriginalImg.setImageResource(R.drawable.icon_select_img_status_normal);
        }

        long fileSize = PhoneImageData.getInstance().getSelectImageFileSize();
        if(fileSize > 0){
            mOriginalText.setText(String.format("原图(%s)", FileUtils.getFileSize(fileSize)));
        }else{
            mOriginalText.setText("原图");
        }

    }
    /**
     * The title is 1-based: currentid 2 with 5 URLs shows "(3/5)".
     */
    protected void displayTitleText(){
        if(urls != null){
            mTitleText.setText(String.format("(%s/%s)", currentid + 1 , urls.length));
        }
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();

        setOriginalStatus();

        mViewPager.setAdapter(new SamplePagerAdapter(urls));
        displayTitleText();

        // The start page is the first entry equal to url, otherwise the last page. Example: with
        // urls [a,b,c], url b opens page 1 and a missing url opens page 2.
        if(urls != null){
            count  =  urls.length;
            int i = 0;
            for(String str : urls){
                if(str != null && str.equals(url)){
                    index = i;
                    break;
                }
                i++;
            }
            if(index != -1){
                mViewPager.setCurrentItem(index);
                currentid = index;
            }else{
                if(urls.length > 0){
                    mViewPager.setCurrentItem(urls.length - 1);
                    currentid = urls.length - 1;
                }
            }

        }

        showSelectCount();


    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mViewPager.setOnPageChangeListener(this);
        mLeftLayout.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mBottomLeftLayout.setOnClickListener(this);
        mSelectStatusImg.setOnClickListener(this);
        findViewById(R.id.bottom_layout_right).setOnClickListener(this);
        findViewById(R.id.header_layout_right).setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        currentid = position;
        if(urls != null && urls.length != 0){
            displayTitleText();
            // The icon is read from the shared selection on every page change, because selections
            // made on other pages or screens persist there.
            if(PhoneImageData.getInstance().hasSelectImageUrl(urls[position])){
                mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_pressed);
            }else{
                mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_normal);
            }
        }
    }


    /**
     * Each page is a fresh PhotoView loaded by ImageLoader with the activity's options.
     * instantiateItem returns the view itself, so isViewFromObject compares by identity and
     * destroyItem removes that view.
     */
    class SamplePagerAdapter extends PagerAdapter {
        public String[] urls;
        public SamplePagerAdapter(String[] urls){
            this.urls = urls;
        }
        @Override
        public int getCount() {
            return urls == null ? 0 : urls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            String uri = urls[position];
            ImageLoader.getInstance().displayImage(uri, photoView, options);

            container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A new PhotoView has no id, so a tap on the photo reaches onClick but matches no
            // case.
            photoView.setOnClickListener(PreviewImageActivity.this);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_layout_right:
            case R.id.header_btn_right:
                // The header area still gets clicks when showSelectCount has disabled the button,
                // so the count is checked again here. With nothing selected the tap does nothing.
                if(PhoneImageData.getInstance().getSelectUrlCount() > 0){
                    setResult(RESULT_OK);
                    this.finish();
                }

                break;
            case R.id.header_layout_left:
                this.finish();
                break;
            case R.id.bottom_layout_left:
                // Flips the shared flag, then redraws the checkbox and size label.
                PhoneImageData.getInstance().toggleOriginal();
                setOriginalStatus();
                break;
            case R.id.bottom_btn_right:
            case R.id.bottom_layout_right:
                if(urls!= null && urls.length != 0){
                    // The toggle can be refused at the eight-image cap, so the icon is set from a
                    // fresh membership check rather than assumed. The send button and size label
                    // are then refreshed to match.
                    PhoneImageData.getInstance().toggleImageUrl(urls[currentid]);
                    if(PhoneImageData.getInstance().hasSelectImageUrl(urls[currentid])){
                        mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_pressed);
                    }else{
                        mSelectStatusImg.setImageResource(R.drawable.icon_select_img_status_normal);
                    }
                    showSelectCount();
                    setOriginalStatus();
                }

                break;
        }

    }

    /**
     * The button text is always the send string; only its enabled state follows the selection
     * count. The local count hides the field of the same name.
     */
    public void showSelectCount(){
        int count = PhoneImageData.getInstance().getSelectUrlCount();
        mSureBtn.setText(getString(R.string.send));
        if(count == 0){
            mSureBtn.setEnabled(false);
        }else{
            mSureBtn.setEnabled(true);
        }
    }

}
