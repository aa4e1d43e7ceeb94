package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.util.CommonUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class DiscussionImageHelper {

	public static void displayDiscussionImage(ImageView imageView, int gid) {
		SimbaImageLoader.displayDiscussionImage(imageView, gid);
	}

	public static void clearDiscussionImage(int gid) {
		ImageSize targetSize = new ImageSize(CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F), CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F));
		// This key must match the one getDiscussionImage builds, with the same URI and 48dp size,
		// or the cached entry will not be found.
		String memoryCacheKey = MemoryCacheUtils.generateKey("discussion://" + gid, targetSize);

		ImageLoader.getInstance().getMemoryCache().remove(memoryCacheKey);
		ImageLoader.getInstance().getDiskCache().remove(memoryCacheKey);
	}

	public static void clearAllDiscussionImage() {
		// This clears the entire memory cache, not only the discussion entries.
		ImageLoader.getInstance().getMemoryCache().clear();
	}

	public static Bitmap getDiscussionImage(int gid) {
		
		ImageSize targetSize = new ImageSize(CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F), CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F));
		String memoryCacheKey = MemoryCacheUtils.generateKey("discussion://" + gid, targetSize);

		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);

		// A recycled bitmap can no longer be drawn, so it is handled like a cache miss.
		if((bitmap == null)||(bitmap.isRecycled())){
			
			bitmap=getDiscussionImageByDisc(gid);
			
			if((bitmap == null)||(bitmap.isRecycled()))
				bitmap = BitmapFactory.decodeResource(SimbaApplication.mContext.getResources(), R.drawable.face_group);
		}
		return bitmap;
	}
	
	public static Bitmap getDiscussionImageByDisc(int gid){
		
		Bitmap bitmap=null;

		GroupBean group = GroupCacheManager.getInstance().getGroup(gid);

		if (group != null && group.gid == gid) {
			List<GroupRelationBean> list = group.getGroupMemberList();

			// Groups with zero or one member get no montage and null is returned, which leads
			// getDiscussionImage to the default drawable.
			if (list != null && list.size() > 1) {

				int count = list.size();
				// At most four member avatars are used. For a group of seven, only the first four
				// in list order are fetched, and the loop breaks once index reaches 4.
				if (count > 4)
					count = 4;

				Bitmap[] bitmaps = new Bitmap[count];

				int index = 0;

				for (GroupRelationBean user : list) {
					Bitmap temp = SimbaImageLoader.getBitmapByUserId(user.userid, user.username);

					temp = Bitmaphelper.getRoundedCornerBitmapbAastrict(temp, 0);

					bitmaps[index] = temp;
					index++;

					if (index == 4)
						break;
				}
				int width = CommonUtil.Dp2Px(SimbaApplication.mContext, 48.0F);
				int height = width;
				bitmap = MontageHelper.getMontageBitmaps(bitmaps, width, height);
			}
		}
		return bitmap;
	}

}
