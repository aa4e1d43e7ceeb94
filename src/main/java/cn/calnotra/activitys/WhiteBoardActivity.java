/*
 * A drawing screen where the background comes back through onActivityResult. The album result
 * carries its picture in the intent. The camera result uses mImageUri, which the dialog sets
 * through setmImageUri before taking the photo. setBackgroundPicture decodes the picture with
 * decodeBitmap, which reads the size first and then decodes a downsampled copy. The activity owns
 * the decoded bitmap in mBackgroundBitmap until it is replaced or onDestroy runs. The send button
 * calls saveBoard; a null path means nothing was written and only a toast follows.
 */
package cn.calnotra.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.dialog.ChoosePicSourceDialog;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.GriffitiView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 涂鸦
 * 
 * Drawing board on a GriffitiView. A picture from the album or the camera
 * (ChoosePicSourceDialog, request codes 2013 and 2014) goes under the drawing. "发送"
 * saves the board as a JPEG in the user's image folder and finishes with its path
 * (ActivityUtil.scrawlActivitySetResult, extra "canvas_filepath").
 */
public class WhiteBoardActivity extends SimbaHeaderActivity implements View.OnClickListener {

	/** ChoosePicSourceDialog 使用的请求码 */
	public static final int REQUEST_PICTURE = 2013;
	/**
	 * The camera result is read from mImageUri, not from the returned intent, so this code path
	 * works even when the intent is null.
	 */
	public static final int REQUEST_CAMERA = 2014;

	private GriffitiView mGriffitiView;

	/** 拍照保存的位置，由ChoosePicSourceDialog设置 */
	private Uri mImageUri;

	/**
	 * Kept so the previous background can be recycled when a new one is set, and again in
	 * onDestroy.
	 */
	private Bitmap mBackgroundBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_whiteboard);
		initComponent();
		initEvent();
		// Drawing must not start the swipe-back gesture.
		setNoSwipBackEnabled();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mGriffitiView = (GriffitiView) findViewById(R.id.scrwhiteboard_gview);
		mTitleText.setText(R.string.chat_bottom_item_send_scrawl);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText("发送");
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.scrwhiteboard_btn_background).setOnClickListener(this);
		findViewById(R.id.scrwhiteboard_btn_clear).setOnClickListener(this);
	}

	public void setmImageUri(Uri imageUri) {
		this.mImageUri = imageUri;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scrwhiteboard_btn_background:
			ChoosePicSourceDialog dialog = new ChoosePicSourceDialog(this, Gravity.BOTTOM);
			dialog.setGview(mGriffitiView);
			dialog.show();
			break;
		case R.id.scrwhiteboard_btn_clear:
			mGriffitiView.emptyAll();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or photo leaves the current background as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PICTURE:
			if (data != null && data.getData() != null) {
				setBackgroundPicture(data.getData());
			}
			break;
		case REQUEST_CAMERA:
			if (mImageUri != null) {
				setBackgroundPicture(mImageUri);
			}
			break;
		}
	}

	/**
	 * Decodes the picture scaled down to about the board's size and puts it under the drawing.
	 */
	private void setBackgroundPicture(Uri uri) {
		// Before layout the view measures 0, so the targets never fall below 480x800; a 0x0 view
		// asks for 480x800.
		Bitmap bitmap = decodeBitmap(uri, Math.max(mGriffitiView.getWidth(), 480),
				Math.max(mGriffitiView.getHeight(), 800));
		if (bitmap == null) {
			ToastUtils.display(this, "无法读取该图片");
			return;
		}
		mGriffitiView.setPicture(bitmap);
		// The new picture is handed to the view before the old one is recycled, so the view never
		// holds a recycled bitmap; the identity check keeps the new one alive.
		if (mBackgroundBitmap != null && mBackgroundBitmap != bitmap) {
			mBackgroundBitmap.recycle();
		}
		mBackgroundBitmap = bitmap;
	}

	private Bitmap decodeBitmap(Uri uri, int reqWidth, int reqHeight) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the width and height and allocates no pixels.
			opts.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			// That stream has been read through, so the same uri is opened again for the real
			// decode.
			in.close();

			int sample = 1;
			// Doubles while both halved sides still reach the target. For example, 3264x2448 with
			// a target of 480x800 gives sample 2, because 1632>=480 and 1224>=800; at 4, 612<800
			// stops it, so the bitmap is 1632x1224.
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			// New options are used so that inJustDecodeBounds is false and this decode returns
			// pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 保存并发送涂鸦
	 */
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		String path = saveBoard();
		if (path == null) {
			ToastUtils.display(this, R.string.SD_card_is_not_available);
			return;
		}
		ActivityUtil.scrawlActivitySetResult(this, path);
	}

	/**
	 * Writes what the board shows, picture included, into a JPEG file.
	 * 
	 * @return the file path, or null when it could not be written
	 */
	private String saveBoard() {
		FileOutputStream out = null;
		Bitmap bitmap = null;
		try {
			// The result is recycled in finally, even after a successful write, so nothing keeps
			// this bitmap.
			bitmap = mGriffitiView.getBitmap();
			if (bitmap == null) {
				return null;
			}
			// The timestamp gives each save its own file name.
			File file = new File(FileHelper.getImagePath(), "scrawl" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBackgroundBitmap != null) {
			// The view drops its reference first, so it does not draw a bitmap after it is
			// recycled.
			mGriffitiView.setPicture(null);
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
	}
}
