package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.TextUtil;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.utils.TextDrawableUtil;

import java.io.File;

public class SimbaImageLoader {
	private static final String TAG = "HeaderImageLoader";

	/**
	 * The same file-type drawable stands in while loading, on failure and for an empty URI;
	 * results are kept in memory but never written to the disk cache.
	 */
	public static DisplayImageOptions fileIconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.i_common_filetype_img_big)
			.showImageOnFail(R.drawable.i_common_filetype_img_big).showImageForEmptyUri(R.drawable.i_common_filetype_img_big)
			.cacheInMemory(true).cacheOnDisk(false).build();

	/**
	 * Same placeholders and caching as fileIconOptions, but drawn through RoundedBitmapDisplayer.
	 */
	public static DisplayImageOptions fileIconHalfRoundOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.i_common_filetype_img_big)
			.showImageOnFail(R.drawable.i_common_filetype_img_big).showImageForEmptyUri(R.drawable.i_common_filetype_img_big).cacheInMemory(true)
			.cacheOnDisk(false).displayer(new RoundedBitmapDisplayer()).build();

	/**
	 * Uses a different placeholder drawable and a RoundedVignetteBitmapDisplayer;
	 * displaySDFileRoundImage is the caller in this class.
	 */
	public static DisplayImageOptions fileIconRoundOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.i_common_offlinefiletype_default)
			.showImageOnFail(R.drawable.i_common_offlinefiletype_default).showImageForEmptyUri(R.drawable.i_common_offlinefiletype_default)
			.cacheInMemory(true).cacheOnDisk(false).displayer(new RoundedVignetteBitmapDisplayer(20, 0)).build();

	/**
	 * RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888; unlike the
	 * file-icon sets, these results are also cached on disk.
	 */
	public static DisplayImageOptions pushMsgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_notice)
			.showImageOnFail(R.drawable.img_notice).showImageForEmptyUri(R.drawable.img_notice).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer()).build();

	/**
	 * Decodes with power-of-two subsampling and caches in memory. Methods here with an options
	 * parameter shadow this field, and displaySDImage uses SimbaApplication.options, not this one.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).build();

	/**
	 * Resets both keyed tags to the values displayImage writes before it picks a source: 0 under
	 * the user id key and an empty string under the URL key.
	 */
	public static void clearImageTag(ImageView imageView) {
		imageView.setTag(R.drawable.face_male, 0);
		imageView.setTag(R.drawable.face_famale, "");
	}

	/**
	 * Shows a text drawable that carries only a name, with the caller's options.
	 */
	public static void displayTextDrawable(ImageView imageView, String name, DisplayImageOptions options) {
		String uri = generateDefaultTextDrawable(name);
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/**
	 * With no nickname given, displayImage falls back to the cached profile's nickname when a
	 * profile exists.
	 */
	public static void displayImage(ImageView imageView, int userId) {
		displayImage(imageView, userId, null);
	}

	/**
	 * Picks an avatar source in order: a nonzero default resource id, then a non-empty picUrl,
	 * then a text drawable from the nickname. The URL tag is reset to an empty string first and
	 * set only in the picUrl branch, so it never keeps an earlier user's URL.
	 */
	public static void displayImage(ImageView imageView, int userId, String nickName) {
		imageView.setTag(R.drawable.face_male, userId);
		imageView.setTag(R.drawable.face_famale, "");
		// A null status counts as offline, so every branch below then uses headerGrayOptions.
		AotImUserStatusInfo obj = ImStatusCacheManager.getInstance().getStatus(userId);
		UserImageBean userImg = UserImageCacheManager.getInstance().getUserImage(userId);
		if (userImg != null) {
			if (userImg.getDefaultImgResId() != 0) {
				if (obj != null && obj.isOnLine())
					ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://" + userImg.getDefaultImgResId(), imageView, SimbaApplication.headerNoDisckCacheOptions);
				else
					ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://" + userImg.getDefaultImgResId(), imageView, SimbaApplication.headerGrayOptions);
			} else if (!TextUtil.isEmpty(userImg.picUrl)) {
				imageView.setTag(R.drawable.face_famale, userImg.picUrl);
				if (obj != null && obj.isOnLine())
					ImageLoader.getInstance().displayImage(userImg.picUrl, imageView, SimbaApplication.headerOptions);
				else
					ImageLoader.getInstance().displayImage(userImg.picUrl, imageView, SimbaApplication.headerGrayOptions);
			} else {
				// The record has neither resource id nor URL. A non-empty nickName argument wins;
				// otherwise the cached profile's nickname is used, and if neither exists the text
				// drawable is built with a null name.
				UserInfoBean userinfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
				if ((nickName == null || "".equals(nickName)) && null != userinfo)
					nickName = userinfo.getNickName();
				if (obj != null && obj.isOnLine())
					ImageLoader.getInstance().displayImage(generateDefaultTextDrawable(nickName), imageView, SimbaApplication.headerNoDisckCacheOptions);
				else
					ImageLoader.getInstance().displayImage(generateDefaultTextDrawable(nickName), imageView, SimbaApplication.headerGrayOptions);
			}
		} else {
			// No image record at all: same nickname fallback and online check as the branch above.
			UserInfoBean userinfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
			if ((nickName == null || "".equals(nickName)) && null != userinfo)
				nickName = userinfo.getNickName();
			if (obj != null && obj.isOnLine())
				ImageLoader.getInstance().displayImage(generateDefaultTextDrawable(nickName), imageView, SimbaApplication.headerNoDisckCacheOptions);
			else
				ImageLoader.getInstance().displayImage(generateDefaultTextDrawable(nickName), imageView, SimbaApplication.headerGrayOptions);

		}
	}

	public static String generateDefaultTextDrawable(String name) {
		JsonObject json = new JsonObject();
		json.addProperty("name", name);
		return Scheme.TEXTDRAWABLE.name() + "://" + json.toString();
	}

	public static String generateTextDrawable(String title, String name) {
		JsonObject json = new JsonObject();
		json.addProperty("name", name);
		json.addProperty("title", title);
		return Scheme.TEXTDRAWABLE.name() + "://" + json.toString();
	}

	public static void displayTextDrawable(ImageView imageView, String title, String name, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(generateTextDrawable(title, name), imageView, options);
	}

	public static void displayTextDrawable(ImageView imageView, String title, String name) {
		ImageLoader.getInstance().displayImage(generateTextDrawable(title, name), imageView, SimbaApplication.headerOptions);
	}

	/**
	 * None of the displayUnGrayImage overloads consult online status, so they never use
	 * headerGrayOptions.
	 */
	public static void displayUnGrayImage(ImageView imageView, int userId, String nickName) {
		displayUnGrayImage(imageView, userId, nickName, SimbaApplication.headerOptions);
	}

	public static void displayUnGrayImage(ImageView imageView, int userId) {
		displayUnGrayImage(imageView, userId, null, SimbaApplication.headerOptions);
	}

	/**
	 * Works from a record the caller already fetched and has no text fallback: a null record, or
	 * one with neither resource id nor URL, leaves the view unchanged.
	 */
	public static void displayUnGrayImage(ImageView imageView, UserImageBean userImg) {
		if (userImg != null) {
			if (userImg.getDefaultImgResId() != 0) {
				ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://" + userImg.getDefaultImgResId(), imageView, SimbaApplication.headerNoDisckCacheOptions);
			} else if (!TextUtil.isEmpty(userImg.picUrl)) {
				imageView.setTag(R.drawable.face_famale, userImg.picUrl);
				ImageLoader.getInstance().displayImage(userImg.picUrl, imageView, SimbaApplication.headerOptions);
			}
		}
	}

	/**
	 * Same source order as displayImage, without the status check or the user id tag. The caller's
	 * options apply only to picUrl loads; resource and text drawables always use
	 * headerNoDisckCacheOptions. When nickName is empty and no profile is cached, nothing is
	 * requested and the view keeps its current image.
	 */
	public static void displayUnGrayImage(ImageView imageView, int userId, String nickName, DisplayImageOptions options) {
		UserImageBean userImg = UserImageCacheManager.getInstance().getUserImage(userId);
		if (userImg != null) {
			if (userImg.getDefaultImgResId() != 0) {
				ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://" + userImg.getDefaultImgResId(), imageView, SimbaApplication.headerNoDisckCacheOptions);
			} else if (!TextUtil.isEmpty(userImg.picUrl)) {
				imageView.setTag(R.drawable.face_famale, userImg.picUrl);
				ImageLoader.getInstance().displayImage(userImg.picUrl, imageView, options);
			} else {
				if (!TextUtil.isEmpty(nickName)) {
					ImageLoader.getInstance().displayImage(generateDefaultTextDrawable(nickName), imageView, SimbaApplication.headerNoDisckCacheOptions);
				} else {
					UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
					if (null != userInfo)
						ImageLoader.getInstance().displayImage(generateDefaultTextDrawable(userInfo.getNickName()), imageView, SimbaApplication.headerNoDisckCacheOptions);
				}
			}
		} else {
			if (!TextUtil.isEmpty(nickName)) {
				ImageLoader.getInstance().displayImage(generateDefaultTextDrawable(nickName), imageView, SimbaApplication.headerNoDisckCacheOptions);
			} else {
				UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
				if (null != userInfo)
					ImageLoader.getInstance().displayImage(generateDefaultTextDrawable(userInfo.getNickName()), imageView, SimbaApplication.headerNoDisckCacheOptions);
			}
		}
	}

	/**
	 * Passes a null nickname and headerOptions.
	 */
	public static boolean displayUnGrayImageToTm(ImageView imageView, int userId) {
		return displayUnGrayImageToTm(imageView, userId, null, SimbaApplication.headerOptions);
	}

	/**
	 * Returns true only when a resource id or picUrl load was started. Text-drawable fallbacks and
	 * the case with no profile return false. Text drawables here carry an empty title.
	 */
	public static boolean displayUnGrayImageToTm(ImageView imageView, int userId, String nickName, DisplayImageOptions options) {
		UserImageBean userImg = UserImageCacheManager.getInstance().getUserImage(userId);
		if (userImg != null) {
			if (userImg.getDefaultImgResId() != 0) {
				ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://" + userImg.getDefaultImgResId(), imageView, SimbaApplication.headerNoDisckCacheOptions);
				return true;
			} else if (!TextUtil.isEmpty(userImg.picUrl)) {
				imageView.setTag(R.drawable.face_famale, userImg.picUrl);
				ImageLoader.getInstance().displayImage(userImg.picUrl, imageView, options);
				return true;
			} else {
				if (!TextUtil.isEmpty(nickName)) {
					displayTextDrawable(imageView, "", nickName, SimbaApplication.headerNoDisckCacheOptions);
				} else {
					UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
					if (null != userInfo)
						displayTextDrawable(imageView, "", userInfo.getNickName(), SimbaApplication.headerNoDisckCacheOptions);
				}
			}
		} else {
			if (!TextUtil.isEmpty(nickName)) {
				displayTextDrawable(imageView, "", nickName, SimbaApplication.headerNoDisckCacheOptions);
			} else {
				UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
				if (null != userInfo)
					displayTextDrawable(imageView, "", userInfo.getNickName(), SimbaApplication.headerNoDisckCacheOptions);
			}
		}
		// Reached by every fallback path, whether or not a text drawable was requested.
		return false;
	}

	/**
	 * 系统发送图标
	 * 
	 * @param imageView 设置ImageView的图片
	 * @param picId
	 */
	public static void displayGroupSystemIcon(ImageView imageView, int picId) {
		// picId values 1 to 7 each select their own fixed drawable id. Any other value, including
		// 0 or a negative, gets the id in the default branch, and all use groupOptions.
		switch (picId) {
		case 1:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838164", imageView, SimbaApplication.groupOptions);
			break;
		case 2:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838166", imageView, SimbaApplication.groupOptions);
			break;
		case 3:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838168", imageView, SimbaApplication.groupOptions);
			break;
		case 4:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838170", imageView, SimbaApplication.groupOptions);
			break;
		case 5:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838172", imageView, SimbaApplication.groupOptions);
			break;
		case 6:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838174", imageView, SimbaApplication.groupOptions);
			break;
		case 7:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838176", imageView, SimbaApplication.groupOptions);
			break;
		default:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838050", imageView, SimbaApplication.groupOptions);
			break;
		}
	}

	public static void displayLocalIcon(ImageView imageView, int resId) {
		// No options argument, so the loader's default display options apply.
		ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://" + resId, imageView);
	}

	/**
	 * 文件图片
	 * 
	 * @param imageView 设置ImageView的图片
	 * @param filename
	 */
	public static void displayFileTypeIcon(ImageView imageView, String filename) {
		// Maps FileHelper's type code to a fixed drawable id. Codes 0, 1 and any unlisted code,
		// including negatives and values above 8, share one id; codes 3 and 7 share another.
		int fileType = FileHelper.analyzeFileType(filename);
		switch (fileType) {
		case 0:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838141", imageView, SimbaApplication.drawobleoptions);
			break;
		case 1:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838141", imageView, SimbaApplication.drawobleoptions);
			break;
		case 2:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838142", imageView, SimbaApplication.drawobleoptions);
			break;
		case 3:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838145", imageView, SimbaApplication.drawobleoptions);
			break;
		case 4:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838143", imageView, SimbaApplication.drawobleoptions);
			break;
		case 5:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838140", imageView, SimbaApplication.drawobleoptions);
			break;
		case 6:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838144", imageView, SimbaApplication.drawobleoptions);
			break;
		case 7:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838145", imageView, SimbaApplication.drawobleoptions);
			break;
		case 8:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838146", imageView, SimbaApplication.drawobleoptions);
			break;
		default:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838141", imageView, SimbaApplication.drawobleoptions);
			break;
		}

	}

	/**
	 * 系统消息
	 * 
	 * @param imageView 设置ImageView的图片
	 */
	public static void displaySystemMsgIcon(ImageView imageView) {
		// Same drawable id and options as displayNoticeMsgIcon.
		ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838674", imageView, SimbaApplication.headerOptions);
	}

	/**
	 * 聊天讨论组时加载讨论组图片的时候使用
	 * 
	 * @param imageView
	 * @param gid
	 */
	public static void displayDiscussionImage(ImageView imageView, int gid) {
		// The group id appears both in the DISCUSSION URI and as a separate argument to this
		// extended displayImage overload.
		ImageLoader.getInstance().displayImage(Scheme.DISCUSSION.name() + "://" + gid, gid, imageView, SimbaApplication.discussionOptions);
	}

	/**
	 * 通过资源ID加载我的设备图片
	 * 
	 * @param imageView
	 */
	public static void displayMyDeviceImage(ImageView imageView) {
		// Same drawable and options as displayMyDeviceIcon with type 1.
		ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838054", imageView, SimbaApplication.deviceOptions);
	}

	/**
	 * 部门消息
	 * */
	public static void displayDepartSystemIcon(ImageView imageView) {
		ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838669", imageView, SimbaApplication.headerOptions);
	}

	/**
	 * 公告消息
	 * */
	public static void displayNoticeMsgIcon(ImageView imageView) {
		ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838674", imageView, SimbaApplication.headerOptions);
	}

	/**
	 * 视频资源
	 * */
	public static void displayVideoImage(ImageView imageView, String filePath) {
		ImageLoader.getInstance().displayImage(Scheme.VIDEO.name() + "://" + filePath, imageView, SimbaApplication.roundOptions);
	}

	/**
	 * 显示本地文件图片
	 * */
	public static void displaySDImage(ImageView imageView, String filepath) {
		// When TextUtil.isEmpty reports the path empty, no load starts and the view keeps whatever
		// it showed before.
		if (!TextUtil.isEmpty(filepath)) {
			ImageLoader.getInstance().displayImage(Scheme.FILE.name() + "://" + filepath, imageView, SimbaApplication.options);
		}
	}

	/**
	 * 显示本地文件图片
	 * */
	public static void displaySDImage(ImageView imageView, String filepath, DisplayImageOptions options) {
		// Same empty-path rule as the two-argument form, with the caller's options instead of
		// SimbaApplication.options.
		if (!TextUtil.isEmpty(filepath)) {
			ImageLoader.getInstance().displayImage(Scheme.FILE.name() + "://" + filepath, imageView, options);
		}
	}

	public static void displayMyDeviceIcon(ImageView imageView, int type) {
		// Types 1, 2 and 4 pick device drawables. Type 1 and every other value share one id, so
		// type 3 is treated like an unknown type.
		switch (type) {
		case 1:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838054", imageView, SimbaApplication.deviceOptions);
			break;
		case 2:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838051", imageView, SimbaApplication.deviceOptions);
			break;
		case 4:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838048", imageView, SimbaApplication.deviceOptions);
			break;
		default:
			ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.name() + "://2130838054", imageView, SimbaApplication.deviceOptions);
			break;
		}
	}

	/** 显示登录mode */
	public static void displayLoginModeImage(ImageView statusImg, int userId) {

		// An offline or unknown status hides the indicator with INVISIBLE, which keeps its layout
		// space.
		AotImUserStatusInfo status = ImStatusCacheManager.getInstance().getStatus(userId);
		// Image and background are cleared first, so branches that set nothing never leave an icon
		// from an earlier bind.
		statusImg.setImageBitmap(null);
		statusImg.setBackgroundDrawable(null);
		if (status == null || !status.isOnLine()) {
			statusImg.setImageBitmap(null);
			statusImg.setVisibility(View.INVISIBLE);
		} else {
			// LoginType 1 picks a busy or leave icon by Status; LoginType 2 and 4 show a device
			// icon whatever the Status.
			switch (status.LoginType) {
			case 1:
				switch (status.Status) {
				// Status 0 makes the view visible but leaves it empty.
				case 0:
					statusImg.setImageBitmap(null);
					statusImg.setVisibility(View.VISIBLE);
					break;
				case 1:
					statusImg.setVisibility(View.VISIBLE);
					statusImg.setImageResource(R.drawable.status_busy);
					break;
				case 2:
					statusImg.setVisibility(View.VISIBLE);
					statusImg.setImageResource(R.drawable.status_leave);
					break;
				// An unknown Status leaves visibility as it was before this call, with the image
				// already cleared.
				default:
					break;
				}
				break;
			case 2:
				statusImg.setVisibility(View.VISIBLE);
				statusImg.setImageResource(R.drawable.status_iphone);
				break;
			case 4:
				statusImg.setVisibility(View.VISIBLE);
				statusImg.setImageResource(R.drawable.status_android);
				break;
			// An unknown LoginType behaves the same: image cleared, visibility untouched.
			default:
				break;
			}
		}

	}

	public static void displaySDFileImage(ImageView imageView, String filepath, String mFileName) {
		int fileType = FileHelper.analyzeFileType(mFileName);
		if (fileType == 2) {
			ImageLoader.getInstance().displayImage(Scheme.FILE.name() + "://" + filepath, imageView, fileIconOptions);
		} else if (fileType == 5) {
			ImageLoader.getInstance().displayImage(Scheme.APK.name() + "://" + filepath, imageView, fileIconOptions);
		} else {
			imageView.setTag(null);
			SimbaImageLoader.displayFileTypeIcon(imageView, mFileName);
		}
	}

	// 圆脚
	public static void displaySDFileRoundImage(ImageView imageView, String filepath, String mFileName) {
		// Same branching as displaySDFileImage, but FILE and APK loads use fileIconRoundOptions.
		// Other types still get their plain icon from displayFileTypeIcon.
		int fileType = FileHelper.analyzeFileType(mFileName);
		if (fileType == 2) {
			ImageLoader.getInstance().displayImage(Scheme.FILE.name() + "://" + filepath, imageView, fileIconRoundOptions);
		} else if (fileType == 5) {
			ImageLoader.getInstance().displayImage(Scheme.APK.name() + "://" + filepath, imageView, fileIconRoundOptions);
		} else {
			imageView.setTag(null);
			SimbaImageLoader.displayFileTypeIcon(imageView, mFileName);
		}
	}

	public static void displaySDImgAndApkFile(ImageView imageView, String filepath, String mFileName) {
		// Unlike displaySDFileImage there is no fallback: any type other than 2 or 5 leaves the
		// view untouched.
		int fileType = FileHelper.analyzeFileType(mFileName);
		if (fileType == 2) {
			ImageLoader.getInstance().displayImage(Scheme.FILE.name() + "://" + filepath, imageView, fileIconOptions);
		} else if (fileType == 5) {
			ImageLoader.getInstance().displayImage(Scheme.APK.name() + "://" + filepath, imageView, fileIconOptions);
		}
	}

	// 根据userId获取Bitmap
	public static Bitmap getBitmapByUserId(int userId) {
		return getBitmapByUserId(userId, null);
	}

	/**
	 * Builds a Bitmap synchronously on the caller's thread for use outside an ImageView. It tries,
	 * in order: decode the default resource; the loader's memory cache keyed by picUrl; then its
	 * disk cache, whose decoded result goes back into memory so the next call finds it there. When
	 * none of these gives a bitmap, a text bitmap is drawn from the nickname argument or the
	 * cached profile's nickname. If the profile nickname is empty, face_male is decoded instead.
	 */
	public static Bitmap getBitmapByUserId(int userId, String nickName) {
		Bitmap bitmap = null;
		try {
			UserImageBean userImg = UserImageCacheManager.getInstance().getUserImage(userId);
			if (userImg != null) {
				if (userImg.getDefaultImgResId() != 0) {
					bitmap = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), userImg.getDefaultImgResId());
					return bitmap;
				} else if (!TextUtil.isEmpty(userImg.picUrl)) {
					bitmap = ImageLoader.getInstance().getMemoryCache().get(userImg.picUrl);
					// A recycled bitmap can't be drawn, so it counts as a cache miss.
					if (bitmap != null && !bitmap.isRecycled()) {
						return bitmap;
					}
					// A URL found in neither memory nor disk cache falls through to the text
					// fallback; no download is started here.
					File file = ImageLoader.getInstance().getDiskCache().get(userImg.picUrl);
					if (file != null) {
						bitmap = BitmapFactory.decodeFile(file.getPath());
						if (bitmap != null) {
							ImageLoader.getInstance().getMemoryCache().put(userImg.picUrl, bitmap);
							return bitmap;
						}
					}
				}
			}
			// 生成文字Bitmap
			if (!TextUtil.isEmpty(nickName)) {
				bitmap = TextDrawableUtil.createBitmap(TextDrawableUtil.crop(nickName), nickName);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), userImg.getDefaultImgResId());
				}
			} else {
				// No nickname argument, so the cached profile supplies one.
				UserInfoBean userInfo = UserCacheManager.getInstance().getUserInfoByUserId(userId);
				if (!TextUtil.isEmpty(userInfo.getNickName())) {

					bitmap = TextDrawableUtil.createBitmap(TextDrawableUtil.crop(userInfo.getNickName()), userInfo.getNickName());
				} else {
					bitmap = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.face_male);
				}
			}
		} catch (Exception e) {
			// Catching Error as well covers OutOfMemoryError while decoding. Either way the method
			// returns whatever bitmap was assigned before the failure, which may be null.
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
