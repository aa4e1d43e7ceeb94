/*
 * Small view helpers: screen size lookups (width and height are cached), soft-keyboard hiding,
 * dp-to-pixel conversion, and setting one compound drawable on a TextView.
 */
package cn.calnotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class UIUtils {
	/**
	 * Cached screen size in pixels. Once a lookup returns a value above 0, later calls reuse it
	 * without asking the display again.
	 */
	private static int width = 0;
	private static int height = 0;
	
	public static int getScreenWidth(Context context) {
		if (width > 0) {
			return width;
		} else {
			try {
				int sysVersion = RegexUtils.getInt(Build.VERSION.SDK);
				
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				// Display.getSize exists from API level 13, and older levels use getWidth.
				// RegexUtils.getInt turns the SDK string into a number.
				if (sysVersion >= 13) {
					Point outSize = new Point();
					wm.getDefaultDisplay().getSize(outSize);
					width = outSize.x;
				} else {
					width = wm.getDefaultDisplay().getWidth();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			
			return width;
		}
	}
	
	public static int getScreenHeight(Context context) {
		if (height > 0) {
			return height;
		} else {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Same split as in getScreenWidth but without a catch, so failures reach the caller.
			if (RegexUtils.getInt(Build.VERSION.SDK) >= 13) {
				Point outSize = new Point();
				wm.getDefaultDisplay().getSize(outSize);
				height = outSize.y;
			} else {
				height = wm.getDefaultDisplay().getHeight();
			}
			return height;
		}
	}
	
	/**
	 * 获得屏幕的尺寸
	 * @param context
	 * @return int[],int[0]:width int[1]:height
	 */
	@SuppressWarnings("deprecation")
	public static int[] getScreenWidthHight(Activity context) {
		if(context==null){
			return null;
		}
		int[] sizes = null;
		DisplayMetrics metric = new DisplayMetrics();
		// Read fresh on each call, unlike the cached width and height; a null activity gives null.
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		int height = metric.heightPixels;  // 屏幕高度（像素）
		sizes = new int[]{width, height};
		return sizes;
	}
	
	
	/**
	 * 关闭edittext软键盘
	 * @param mcontext
	 */
	public static void closeBoard(Activity mcontext) {
		InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(mcontext.INPUT_METHOD_SERVICE);//隐藏软件盘
		// Acts only when softInputMode is unspecified. Hides the keyboard attached to this
		// activity's window, if one is shown.
		if (mcontext.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			imm.hideSoftInputFromWindow(mcontext.getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void closeBoard(Context mcontext, View view) {
		// Does nothing when view is null or not attached to a window, since there is then no token
		// to hide the keyboard from.
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(mcontext.INPUT_METHOD_SERVICE);//隐藏软件盘
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static int dp2px(Context context, int size) {
		// Scales by display density and truncates: 3 dp at density 1.5 is 4.5, which is returned
		// as 4.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics()); 
	}
	
	/**
	 * 给TextView的文字左侧或右侧加图标
	 * 
	 * @param tv
	 *            要加图标的 TextView对象
	 * @param resId
	 *            图标未id
	 * @param drawableId
	 *            1为左
	 *            第2，3，4，为右边，上边，下边
	 */
	public static void setTvDirectionImg(Context context,TextView tv, int resId,
			int drawableId) {

		// 如果可用
		if (context != null) {
			// A resId of 0 clears all four compound drawables instead of loading one.
			if(resId==0){
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				return;
			}
			Resources res = context.getResources();
			Drawable d = res.getDrawable(resId);
			if (d != null) {
				switch (drawableId) {
				case 1:
					tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
							null);
					break;
				case 2:
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
							null);
					break;
				case 3:
					tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null,
							null);
					break;
				case 4:
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							d);
					break;
				// Any drawableId other than 1 to 4 puts the icon on the left.
				default:
					tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
							null);
				}

			}
		}
	}
}
