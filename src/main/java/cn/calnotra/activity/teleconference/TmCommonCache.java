/*
 * Caches two kinds of lookup for the teleconference screens. Contact photos from the system
 * contacts provider are held as soft references keyed by contact id. Answers to whether a number
 * is a Simba number are stored after the first UserCacheManager lookup.
 * displayPhoneContactHeadImage applies the photo cache to an ImageView, showing the cached or
 * freshly decoded photo and falling back to a text drawable of the name.
 */
package cn.calnotra.activity.teleconference;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.Bitmaphelper;
import cn.calnotra.image.SimbaImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class TmCommonCache {

    /**
     * Soft references let the system reclaim photos under memory pressure; a cleared entry is
     * simply loaded again on the next lookup.
     */
    private static Map<Long, SoftReference<Bitmap>> imageCache = new HashMap<Long, SoftReference<Bitmap>>();// 以联系人id为key，图像数据为value，使图像缓存起来。
    /**
     * Holds both true and false answers, so each number goes to UserCacheManager once until
     * clearAll runs.
     */
    private static Map<String, Boolean> map_numberToIsSimbaNum = new HashMap<String, Boolean>();

    public static void addBitmapToCache(Long contactId, Bitmap bitmap) {
        // 转换成软引用
        SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
        TmCommonCache.imageCache.put(contactId, softBitmap);
    }

    /**
     * The key is the contact id. A live cache entry is returned directly; otherwise the photo
     * stream is read through ContactsContract, decoded, closed, passed to getRoundedCornerBitmap
     * with radius 0 and cached. Returns null when the contact has no photo or decoding fails; such
     * misses are not cached, so they query the provider again on every call.
     */
    public static Bitmap getBitmapByPhotoId(long contactId, Context context) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> softBitmap = TmCommonCache.imageCache.get(contactId);
        if ((softBitmap != null) && (softBitmap.get() != null)) {
            // 取出图像
            bitmap = softBitmap.get();
        } else {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            if (input != null) {
                Bitmap contactPhoto = BitmapFactory.decodeStream(input);
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (contactPhoto != null) {
                    bitmap = Bitmaphelper.getRoundedCornerBitmap(contactPhoto, 0);
                    TmCommonCache.addBitmapToCache(contactId, bitmap);
                }
            }
        }
        return bitmap;
    }

    public static boolean isSimbaNumber(String number) {
        boolean isSimba;
        if (TmCommonCache.map_numberToIsSimbaNum.containsKey(number)) {
            isSimba = TmCommonCache.map_numberToIsSimbaNum.get(number);
        } else {
            isSimba = UserCacheManager.getInstance().isSimbaNumber(number);
            TmCommonCache.map_numberToIsSimbaNum.put(number, isSimba);
        }
        return isSimba;
    }

    public static void clearAll() {
        // Only the number map is cleared; the photo cache keeps its entries.
        TmCommonCache.map_numberToIsSimbaNum.clear();
    }

    public static void displayPhoneContactHeadImage(long photoId, long contactId, String name, ImageView iv_head, Context ctx) {
        // A null context leaves the view unchanged.
        if (ctx != null) {
            try {
                // photoId only decides whether a photo is attempted. If it is positive but no
                // bitmap loads, or an exception is thrown, the text drawable is shown.
                if (photoId > 0) {
                    Bitmap bitmap = TmCommonCache.getBitmapByPhotoId(contactId, ctx);
                    if (bitmap != null) {
                        iv_head.setImageBitmap(bitmap);
                    } else {
                        TmCommonCache.setColorHeadImage(name, iv_head);
                    }
                } else {
                    TmCommonCache.setColorHeadImage(name, iv_head);
                }
            } catch (Exception e) {
                TmCommonCache.setColorHeadImage(name, iv_head);
            }
        }
    }

    private static void setColorHeadImage(String name, ImageView iv_head) {
        // Shows a drawable built from the name text, using the application's header options.
        SimbaImageLoader.displayTextDrawable(iv_head, name, SimbaApplication.headerOptions);
    }
}
