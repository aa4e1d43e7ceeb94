/*
 * A floating-window view that inflates its layout into itself and lists every file that is
 * uploading, one row per file with a type icon, name, progress bar and cancel button. Its inner
 * adapter reads the upload list from the FileManager singleton. Calling notifyDataSetChanged
 * fetches that list again and redraws the rows. The percent each row shows is written by
 * FloatWindowService's upload listener.
 */
package cn.calnotra.activity.fileexplorer.speedshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activity.fileexplorer.FileManager;
import cn.calnotra.activity.fileexplorer.TFile;
import cn.calnotra.file.upload.FileUpload;
import cn.calnotra.util.ViewHolder;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用于展示所有文件详情
 * 
 */
public class BigWindowView extends RelativeLayout {
    
   /**
    * Public so code holding this view can refresh the rows through notifyDataSetChanged.
    */
   public UpdateAdapter adapter;

    /**
     * 记录大悬浮窗的宽度
     */
    public int viewWidth;

    /**
     * 记录大悬浮窗的高度
     */
    public int viewHeight;

    public BigWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
        View layoutBig = findViewById(R.id.rlLayoutBig);
        ListView lv_update = (ListView) findViewById(R.id.lv_update);
        adapter=new UpdateAdapter(context);
        lv_update.setAdapter(adapter);
        
        // The size comes from the layout params declared on the root layout in the inflated XML,
        // not from a measured size, so it is known right after construction, before any layout
        // pass.
        viewWidth = layoutBig.getLayoutParams().width;
        viewHeight = layoutBig.getLayoutParams().height;
    }

    class UpdateAdapter extends BaseAdapter {

        private Context context;

        private FileManager tFm;

        private List<TFile> updatingFiles;

        private DisplayImageOptions options;

        public UpdateAdapter(Context context) {
            this.context = context;
            tFm = FileManager.getInstance();
            // Keeps the list reference returned now; notifyDataSetChanged fetches it again so that
            // a replaced list is picked up.
            updatingFiles = tFm.getUpdatingFiles();
            // Shows the default picture while loading and caches decoded images in memory. It
            // decodes as RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bxfile_file_default_pic).cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-reading before notifying matters: if FileManager hands out a new list, the
            // adapter would otherwise keep counting the old one.
            updatingFiles = tFm.getUpdatingFiles();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return updatingFiles.size();
        }

        @Override
        public TFile getItem(int position) {
            return updatingFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set again on each bind and nothing from a
            // previous file lingers.
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.update_item, null);
            }
            final TFile bxFile = getItem(position);
            final Button btn_cancel = ViewHolder.get(convertView, R.id.btn_cancel);
            ImageView fileType = ViewHolder.get(convertView, R.id.fileType);
            TextView fileName = ViewHolder.get(convertView, R.id.fileName);
            NumberProgressBar num_loading = ViewHolder.get(convertView, R.id.num_loading);
            // The percent runs 0 to 100 and is written by the upload listener; for example, 250 of
            // 1000 bytes shows 25.
            num_loading.setProgress(bxFile.percent);

            fileName.setText(bxFile.getFileName());

            if (bxFile.getMimeType().equals(TFile.MimeType.IMAGE)) {
                fileType.setImageResource(R.drawable.bxfile_file_default_pic);
                ImageLoader.getInstance().displayImage(bxFile.getThumbnailUri(), fileType, options);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + tFm.getMimeDrawable(bxFile.getMimeType()), fileType, options);
            }

            // A fresh listener on each bind captures the file at this position, so a recycled row
            // cancels the file it currently shows.
            btn_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clan id, folder id and path are the same three values FloatWindowService
                    // passes when it starts the upload.
                    FileUpload.getInstance().cancelUploadShareFileTask(String.valueOf(bxFile.getClan_id()), bxFile.getFold_id(),bxFile.getFilePath());
                }
            });
            return convertView;
        }

    }
}
