package cn.calnotra.multimediaimage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore.Images.Media;

import cn.calnotra.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhoneImageData {

    public static final boolean DEFAULT_ORIGINAL = false;
    public static PhoneImageData instance = null;

    private List<ImageCatalogBean> mBuckets;
    final String TAG = "PhoneImageData";

    /**
     * Bucket display name mapped to absolute file paths, kept in cursor order, so newest first.
     */
    private HashMap<String , ArrayList<String>> mImageUrls = null;

    /**
     * Mirrors the size of each list in mImageUrls, so getImageCount needs no list lookup.
     */
    private HashMap<String, Integer> mUrlCountMap = null;
    private Set<String> mSelectSet = null;

    /**
     * Upper bound on the selection set; a ninth distinct URL is refused.
     */
    final int MAX_IMAGE_COUNT = 8;
    public boolean isOriginal = DEFAULT_ORIGINAL;

    private PhoneImageData(){
        mSelectSet = new HashSet<String>();
        mUrlCountMap = new HashMap<String, Integer>();
        mImageUrls = new HashMap<String, ArrayList<String>>();
    }

    public static PhoneImageData getInstance(){
        if(instance == null){
            instance = new PhoneImageData();
        }
        return instance;
    }

    final String[] columns = { Media.BUCKET_DISPLAY_NAME, Media.DATA, Media._ID };
    final String orderBy = Media.DATE_TAKEN+" DESC";

    /**
     * loadInBackground is called directly, so the query runs on the caller's thread and blocks
     * until the cursor is read. getColumnIndex gives -1 for a missing column, and such rows are
     * skipped.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void init(Activity context){
        if(mImageUrls != null){
            mImageUrls.clear();
        }
        if(mBuckets != null){
            mBuckets.clear();
        }

        if(mUrlCountMap != null){
            mUrlCountMap.clear();
        }
        isOriginal = DEFAULT_ORIGINAL;
        Cursor imagecursor = new CursorLoader(context, Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy).loadInBackground();
        for (int i = 0; i < imagecursor.getCount(); i++) {
            imagecursor.moveToPosition(i);
            int dataColumnIndex = imagecursor.getColumnIndex(Media.DATA);
            int bucketColumnIndex= imagecursor.getColumnIndex( Media.BUCKET_DISPLAY_NAME);
            if(dataColumnIndex == -1 || bucketColumnIndex == -1){
                continue;
            }
            String bucket = imagecursor.getString(bucketColumnIndex);
            addToImageMap(bucket, imagecursor.getString(dataColumnIndex));
        }
        imagecursor.close();
    }

    /**
     * Example: rows (Camera,a), (Shots,b), (Camera,c) give Camera=[a,c] and Shots=[b], with counts
     * 2 and 1. mBuckets becomes [Camera cover a, Shots cover b], in first-seen order, so each
     * cover is that bucket's newest image.
     */
    private void addToImageMap(String bucket , String url){
        if(mImageUrls.containsKey(bucket)){
            mImageUrls.get(bucket).add(url);
            if(mUrlCountMap.containsKey(bucket)){
                int count = mUrlCountMap.get(bucket) + 1;
                mUrlCountMap.put(bucket , count);
            }
        }else{
            ArrayList<String> array = new ArrayList<String>();
            array.add(url);
            mImageUrls.put(bucket, array);
            ImageCatalogBean mImageCatalog = new ImageCatalogBean();
            mImageCatalog.mFileName = bucket ;
            mImageCatalog.mImagePath = url;
            if(mBuckets == null){
                mBuckets = new  ArrayList<ImageCatalogBean>();
            }
            mBuckets.add(mImageCatalog);

            mUrlCountMap.put(bucket, 1);
        }
    }

    private static List<ImageCatalogBean> setToOrderedStringArray(Set<String> keySet) {
        ArrayList<String> keys = new ArrayList<String>(keySet);
        ArrayList<ImageCatalogBean> list = new ArrayList<ImageCatalogBean>();
        Collections.sort(keys);
        for(String key : keys){
            ImageCatalogBean mImageCatalog = new ImageCatalogBean();
            mImageCatalog.mFileName = key ;
            list.add(mImageCatalog);
        }
        return list;
    }

    /**
     * Returns the live list, not a copy. It is null until the first bucket is ever added, and an
     * empty list after a later init finds no images.
     */
    public List<ImageCatalogBean> getImageCatalogBeans(){
        return mBuckets;
    }

    /**
     * Returns 0 for a null or unknown bucket name.
     */
    public int getImageCount(String filename){
        return filename != null && mUrlCountMap.containsKey(filename) ? mUrlCountMap.get(filename) : 0;
    }

    public String[] getImageUrls(String filename){
        String[] arrays = null;
        if(!TextUtil.isEmpty(filename) && mImageUrls.containsKey(filename)){
            List<String>  list = mImageUrls.get(filename);
            if(list != null){
                arrays = new String[list.size()];
                list.toArray(arrays);
                for (int i = 0, length = arrays.length; i < length; i++) {
                    arrays[i] = "file://" + arrays[i];
                }
            }

        }
        return arrays;
    }

    /**
     * Returns null rather than an empty array when nothing is selected.
     */
    public String[] getSelectImageUrls(){
        String[] ss = null;
        if(mSelectSet.size() > 0){
            ss = new String[mSelectSet.size()];
            mSelectSet.toArray(ss);
        }
        return ss;
    }

    public String[] getSelectImageUrls2(){
        String[] ss = null;
        if(mSelectSet.size() > 0){
            ss = new String[mSelectSet.size()];
            mSelectSet.toArray(ss);
            int index = 0;
            // drop the "file://" scheme of each selected URL, keeping the path absolute
            for(String url : ss){
                if(url.length() > 7){
                    ss[index++] = url.substring(7);
                }
            }

        }
        return ss;
    }

    /**
     * Once MAX_IMAGE_COUNT entries are held, new URLs are dropped silently; callers that need to
     * know should use toggleImageUrl.
     */
    public void addImageUrl(String url){
        if(MAX_IMAGE_COUNT > mSelectSet.size()){
            if(!mSelectSet.contains(url)){
                mSelectSet.add(url);
            }
        }

    }

    public void removeImageUrl(String url){
        if(mSelectSet.contains(url)){
            mSelectSet.remove(url);
        }
    }
    public void clear(){
        mSelectSet.clear();
    }

    public int getSelectUrlCount(){
        return mSelectSet.size();
    }

    /**
     * Returns false only when adding a new URL is refused at the cap. A removal or a successful
     * add returns true.
     */
    public boolean toggleImageUrl(String url){
        boolean result = true;
        if(!mSelectSet.contains(url)){
            if(MAX_IMAGE_COUNT > mSelectSet.size()){
                mSelectSet.add(url);
            }else{
                result =false;
            }

        }else{
            mSelectSet.remove(url);
        }
        return result;
    }

    public long getSelectImageFileSize(){
        long l = 0 ;
        if(mSelectSet.size() > 0){
            for(String url : mSelectSet){
                if(url.startsWith("file://")){
                    File file = new File(url.substring("file://".length()));
                    if(file != null && file.exists()){
                        l+=  file.length();
                    }
                }
            }

        }
        return l;
    }

    public void toggleOriginal(){
        isOriginal = !isOriginal;
    }

    /**
     * A null or empty URL is never reported as selected.
     */
    public boolean hasSelectImageUrl(String url){
        return !TextUtil.isEmpty(url) && mSelectSet.contains(url);
    }



}
