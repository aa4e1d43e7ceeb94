/*
 * Chooses how to fill an ImageView with a contact's avatar. Contacts flagged as Simba numbers, or
 * whose phone number TmCommonCache recognises as one, get an image loaded by user id through
 * SimbaImageLoader.displayUnGrayImage. All other contacts get their stored contact photo or,
 * failing that, a text drawable built from their name.
 */
package cn.calnotra.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;

public class DisplayContactImageUtil {

	/**
	 * 显示头像
	 * 
	 * @param cb
	 * @param imageView
	 */
	public static void displayHeaderImage(Contact cb, ImageView imageView) {

		if (cb.isSimbaNumber()) {
			setSimbaHeadImage(cb, imageView);
		} else if (TmCommonCache.isSimbaNumber(cb.getPhoneNum())){
			// The phone number is converted with Integer.valueOf, so a non-numeric value would
			// throw NumberFormatException. The Simba id is mapped to a user id, which is written
			// back onto the contact before setSimbaHeadImage reads it.
			cb.setUserid(UserCacheManager.getInstance().getUserIdBySimbaId(
					Integer.valueOf(cb.getPhoneNum())));
			setSimbaHeadImage(cb, imageView);
		}
		else {
			displayContactHeadImage(cb, imageView);
		}

	}

	private static void displayContactHeadImage(Contact cb, ImageView imageView) {
		try {
			// A photoId above 0 means a photo is recorded. A non-positive id, a null bitmap or any
			// exception all fall back to the name's text drawable, so the view always receives an
			// image.
			if (cb.photoId > 0) {
				Bitmap b = TmCommonCache.getBitmapByPhotoId(cb.getContactId(),
						SimbaApplication.mContext);
				if (null != b) {
					imageView.setImageBitmap(b);
				} else {
					SimbaImageLoader.displayTextDrawable(imageView,
							cb.getName(), SimbaApplication.headerOptions);
				}
			} else {
				SimbaImageLoader.displayTextDrawable(imageView,
						cb.getName(), SimbaApplication.headerOptions);
			}
		} catch (Exception e) {
			SimbaImageLoader.displayTextDrawable(imageView, cb.getName(),
					SimbaApplication.headerOptions);
		}
	}

	private static void setSimbaHeadImage(Contact cb, ImageView imageView) {
		SimbaImageLoader.displayUnGrayImage(imageView, cb.getUserid());
	}

}
