/*
 * Makes round avatar bitmaps that show short text taken from a name, colored by the name through
 * TmDataTool.getRoundColor. A static initializer builds two round builders, 48 dp and 24 dp
 * square, from the application context. That context must therefore be set before this class is
 * first used. Each drawable is painted onto a new bitmap by drawableToBitmap.
 */
package com.nostra13.universalimageloader.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIUtils;

import com.nostra13.universalimageloader.core.display.textdrawable.TextDrawable;

public class TextDrawableUtil {

	protected static TextDrawable.IBuilder mDrawableBuilder = null;
	protected static TextDrawable.IBuilder mDrawableBuilderSmall = null;
	
	static {
		int width = UIUtils.dp2px(SimbaApplication.mContext, 48);
		mDrawableBuilder = TextDrawable.builder().beginConfig()
                .width(width)  // width in px
                .height(width) // height in px
                .endConfig().round();
		
		int smallwidth = UIUtils.dp2px(SimbaApplication.mContext, 24);
		mDrawableBuilderSmall = TextDrawable.builder().beginConfig()
                .width(smallwidth)  // width in px
                .height(smallwidth) // height in px
                .endConfig().round();
	}
	
	
	/**
	 * Takes the last two characters of the trimmed text, or the only one. When they end with ")",
	 * the two before the bracket are used without "(": "Dept(X)" gives "X", "(AB)" gives "AB",
	 * "Alice" gives "ce". Null or blank input gives "".
	 */
	public static String crop(String content)
	{
		String name="";
		if(content!=null)
		{
			String username=content.trim();
			if(username.length()==1)
			{
				name=username.substring(0,1).trim();
			}
			else if(username.length()>=2)
			{
				name=username.substring(username.length()-2).trim();
				int index=name.indexOf(")");
				if(index>0)
				{
					//是分公司，用户名，避免显示成“)”
					if(username.length()>=3)
						name=username.substring(username.length()-3,username.length()-1).trim().replace("(", "");
					else
						name=name.replace(")", "");
				}
			}
		}
		
		return name;
	}
	
	/**
	 * The bitmap shows the title, not the cropped name; the crop only decides whether anything is
	 * drawn, and null is returned when it is empty.
	 */
	public static Bitmap createBitmap(String title,String name)
	{
		String str = crop(name);
		Bitmap bitmap = null;
		if(!TextUtil.isEmpty(str))
		{
			TextDrawable drawable = mDrawableBuilder.build(title, TmDataTool.getRoundColor(name));
			bitmap=drawableToBitmap(drawable);			
		}
		return bitmap;
	}
	
	public static Bitmap createSmallBitmap(String name)
	{
		// Draws the cropped name with no emptiness check, so a blank name still yields a colored
		// bitmap.
		TextDrawable drawable = mDrawableBuilderSmall.build(crop(name), TmDataTool.getRoundColor(name));
		Bitmap bitmap = drawableToBitmap(drawable);
		return bitmap;
	}
	
	
	public static Bitmap drawableToBitmap (Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		
		// Drawables without an intrinsic size are drawn at 48 dp square.
		if(w<=0||h<=0)
		{
			w = UIUtils.dp2px(SimbaApplication.mContext, 48);
			h = w;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, 
	                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, w, h);
	    drawable.draw(canvas);
	    return bitmap;
	}
}
