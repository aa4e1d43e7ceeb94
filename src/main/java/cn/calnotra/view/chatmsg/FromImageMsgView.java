/*
 * Row view for a received image message. It inflates the incoming-image layout and loads the image
 * through Universal Image Loader with the shared round display options. Content under storage is
 * loaded as a local file. Any other content is treated as a remote URI, whose download progress
 * goes to the row's progress bar and is recorded by URI in ProgressBarCache. Clicking the image
 * opens a pager over the conversation's images, or a single-image screen when none are found.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.ImageActivity;
import cn.calnotra.activitys.ImageViewPagerActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.db.DaoFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class FromImageMsgView extends FromMsgBaseView
{

    protected ImageView   mReceiveImage;
    protected ProgressBar mReceiveProgressBar;

    public FromImageMsgView(Context context, MessageOperationListener listener)
    {
        super(context, listener);
    }

    @Override
    protected void initView(View convertView)
    {
        super.initView(convertView);
        mReceiveImage = (ImageView) convertView.findViewById(R.id.chatmessage_img_hesendimage);
        mReceiveProgressBar = (ProgressBar) convertView.findViewById(R.id.chatmessage_progressbar_he);
        convertView.setTag(R.id.from_msg_image, this);
    }

    @Override
    protected View inflateView()
    {
        return mInflater.inflate(R.layout.list_say_item_from_image, null);
    }

    public void initComponentValue(int position, SimbaChatMessage msg)
    {
        super.initComponentValue(position, msg);
        displayMseeageImage(msg);
    }

    /**
     * 显示对方图片消息
     * 
     * @param msg
     */
    public void displayMseeageImage(final SimbaChatMessage msg)
    {
        mReceiveImage.setTag(msg);
        if (mReceiveProgressBar != null)
        {
            if (msg.mContent.startsWith("storage") || msg.mContent.startsWith("/storage"))
            {
                mReceiveProgressBar.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("file://" + msg.mContent, mReceiveImage, SimbaApplication.roundOptions);
            }
            else
            {
                // Registers this progress bar against the content URI in ProgressBarCache before
                // the load starts.
                ProgressBarCache.getInstance().put(mReceiveProgressBar, msg.mContent);
                ImageLoader.getInstance().displayImage(msg.mContent, mReceiveImage, SimbaApplication.roundOptions, createImageLoadingListener(), new ImageLoadingProgressListener()
                {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total)
                    {
                        // A total of 0 gives no size to divide by, so no percentage is computed.
                        // Example: 512 of 2048 bytes gives 512 * 100.0 / 2048 = 25 percent, which
                        // is stored by URI and set on the bar.
                        if (total != 0)
                        {
                            int percent = (int) (current * 100.0 / total);
                            ProgressBarCache.getInstance().put(imageUri, percent);
                            if (mReceiveProgressBar != null)
                            {
                                mReceiveProgressBar.setProgress(percent);
                            }
                        }
                    }

                });
            }
        }
        else
        {
            // Without a progress bar the same two kinds of source are loaded, but remote loads get
            // no progress or state tracking.
            if (msg.mContent.startsWith("storage") || msg.mContent.startsWith("/storage"))
            {
                ImageLoader.getInstance().displayImage("file://" + msg.mContent, mReceiveImage, SimbaApplication.roundOptions);
            }
            else
            {
                ImageLoader.getInstance().displayImage(msg.mContent, mReceiveImage, SimbaApplication.roundOptions);
            }
        }
    }

    /***
     * 进度监听,更新进度
     * 
     * @return
     */
    private ImageLoadingListener createImageLoadingListener()
    {
        // Records final states in ProgressBarCache: 100 on completion, and 0 on failure or
        // cancellation. Loading start only swaps in the download placeholder.
        return new ImageLoadingListener()
        {

            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                mReceiveImage.setImageResource(R.drawable.image_download);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                ProgressBarCache.getInstance().put(imageUri, 0);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                ProgressBarCache.getInstance().put(imageUri, 100);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                ProgressBarCache.getInstance().put(imageUri, 0);
            }
        };
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        mReceiveImage.setOnLongClickListener(mLongClickListener);
        mReceiveImage.setOnClickListener(imageClickListener);
    }

    View.OnClickListener imageClickListener = new View.OnClickListener()
                                            {

                                                @Override
                                                public void onClick(View v)
                                                {

                                                    // Looks up the image URLs of type-2 messages that
                                                    // share this message's session, contact user and
                                                    // contact type.
                                                    String[] pImgs = DaoFactory.getInstance().getChatRecordDao().searchImageUrlMsgType(msg.mSessionid, msg.mCcUserid, msg.mContactType, 2);

                                                    Intent intent = null;
                                                    // When any are found, the pager gets the whole list
                                                    // as imgUrls; both screens receive the tapped image
                                                    // as imgUrl.
                                                    if (pImgs != null && pImgs.length > 0)
                                                    {
                                                        intent = new Intent(mContext, ImageViewPagerActivity.class);
                                                        intent.putExtra("imgUrls", pImgs);
                                                    }
                                                    else
                                                    {
                                                        intent = new Intent(mContext, ImageActivity.class);
                                                    }
                                                    intent.putExtra("imgUrl", msg.mContent);
                                                    mContext.startActivity(intent);
                                                }
                                            };
}
