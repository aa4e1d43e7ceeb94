/*
 * Image view that shows a recording level meter. It decodes twelve amplitude frames once at
 * construction, and setVolume maps each volume reading to one frame index and shows that frame.
 * toggleCancel swaps in a cancel icon and blocks level updates while it is on; turning it off
 * shows the last computed frame again.
 */
package cn.calnotra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.calnotra.activity.R;

import java.util.ArrayList;

/**
 * 类功能: 语音发送图
 */
public class VolumeView extends ImageView
{
    private static final String TAG = "VolumeView";

    /* 最大语音监测音量 */
    private final int mMaxVolume = 16384;
    /**
     * Lowest volume seen so far; it starts at 0 and only decreases, forming the bottom of the
     * normalisation range.
     */
    private double mMinVolume = 0;

    /**
     * Index into list of the frame last shown, kept within 0..11 by setVolume.
     */
    int mVolume = 0;

    public boolean isCancel = false;

    ArrayList<Bitmap> list = new ArrayList<Bitmap>();
    Context mContext =  null;
    
    int marginTop = 0;   //向上偏移的距离 px
    
    int marginLeft = 0;   //向左偏移的距离 px

    public VolumeView(Context context)
    {
        // the delegated constructor already calls init
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public void init(Context context)
    {
        // mContext has to be set before the decodes below, because drawableToBitmap reads
        // resources through it.
        mContext = context;
        list.add(drawableToBitmap(R.drawable.icon_talk_amp0));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp1));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp2));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp3));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp4));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp5));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp6));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp7));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp8));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp9));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp10));
        list.add(drawableToBitmap(R.drawable.icon_talk_amp11));
    }

    /**
     * Returns null if decoding throws a RuntimeException, after requesting garbage collection;
     * that null is then added to list like any other frame.
     */
    public Bitmap drawableToBitmap(int resId)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        }
        catch (RuntimeException e)
        {
            System.gc();
        }
        return bitmap;
    }

    public void toggleCancel(boolean isCance)
    {
        // A call with the current state does nothing, so the image isn't reset needlessly.
        if (this.isCancel == isCance)
            return;

        this.isCancel = isCance;

        if (isCancel)
        {
            setImageResource(R.drawable.icon_talk_cancle);
        }
        else
        {
            setImageBitmap(list.get(mVolume));
        }
    }

    /**
     * 更新声音音量值
     * 
     * @param volume
     */
    public void setVolume(double volume)
    {

        if (isCancel)
            return;

        // 音量低于当前最小值时更新minVolume值
        if (volume < mMinVolume)
            mMinVolume = volume;

        // 归一化到0~11之间
        if (mMaxVolume - mMinVolume > 0)
        {
            // Example: with the minimum still 0, a reading of 8192 gives 8192 / 16384 * 11 = 5.5,
            // truncated to frame 5; 16384 gives 11, and anything louder is clamped to 11 below.
            mVolume = (int) ((volume - mMinVolume) / (mMaxVolume - mMinVolume) * 11);
        }
        else
        {
            mVolume = list.size() - 1;
        }

        if (mVolume >= list.size())
        {
            mVolume = list.size() - 1;
        }
        if (mVolume < 0)
        {
            mVolume = 0;
        }

        setImageBitmap(list.get(mVolume));
    }
}
