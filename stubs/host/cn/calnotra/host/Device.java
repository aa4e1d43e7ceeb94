/*
 * Stands in for the phone the app runs on, for the start and the tests: a mounted SD card with a
 * few pictures (in the media store) and files; the permissions the manifest asks for, granted as a
 * user grants them; location providers with a fix the user sets; a back and a front camera, whose
 * preview hands frames to the app (PhoneCamera), and the camera app, which takes a picture for
 * ACTION_IMAGE_CAPTURE; the gallery and file pickers, which hand back what the user picks; contacts
 * and a call log with a few entries that the user can add to or change, as in the phone's own apps.
 * The microphone is ShadowMicrophone; the providers are DeviceProvider.
 */
package cn.calnotra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

public class Device {

	private final Application app;
	private final ContentResolver resolver;

	Device(Application app) {
		this.app = app;
		this.resolver = app.getContentResolver();
		sdCard(true);
		try {
			String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (asked != null) {
				shadowOf(app).grantPermissions(asked);
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		for (String authority : new String[] { MediaStore.AUTHORITY, ContactsContract.AUTHORITY, CallLog.AUTHORITY }) {
			DeviceProvider provider = new DeviceProvider();
			ProviderInfo info = new ProviderInfo();
			info.authority = authority;
			provider.attachInfo(app, info);
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
		// 卡上已有的照片和文件
		picture(new File(card(), "DCIM/Camera/IMG_20261201_090000.jpg"), 0xd04040);
		picture(new File(card(), "DCIM/Camera/IMG_20261202_100000.jpg"), 0x4060d0);
		picture(new File(card(), "Pictures/Screenshots/Screenshot_20261203.jpg"), 0x40a060);
		file(new File(card(), "Download/会议纪要.txt"), "周一例会：项目进度、下周计划。\n");
		file(new File(card(), "Download/产品介绍.pdf"), "%PDF-1.4\n% 产品介绍\n%%EOF\n");
		file(new File(card(), "Documents/项目计划.doc"), "项目计划：一月完成第一版。\n");
		// 手机通讯录和通话记录
		contact("陈一", "13800000001");
		contact("周二", "13800000002");
		contact("吴三", "13900000003");
		call("13800000001", CallLog.Calls.INCOMING_TYPE, 60);
		call("13900000003", CallLog.Calls.MISSED_TYPE, 0);
		call("10086", CallLog.Calls.OUTGOING_TYPE, 30);
	}

	/** The SD card's root. */
	public File card() {
		return Environment.getExternalStorageDirectory();
	}

	/** The card is put in (mounted) or taken out. */
	public void sdCard(boolean mounted) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	/** The location providers report a fix (degrees), as a GPS would. */
	public void setLocation(double latitude, double longitude) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(latitude);
			l.setLongitude(longitude);
			l.setAccuracy(10);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
	}

	// ---------------------------------------------------------------- pictures and files

	/** Writes a JPEG of one colour and adds it to the media store, as the camera app does; returns its content URI. */
	public Uri picture(File file, int rgb) {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		try {
			ImageIO.write(image, "jpg", file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.SIZE, file.length());
		v.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		v.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// 按 content:// 地址读图片得到文件的内容
		shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
			try {
				return new java.io.FileInputStream(file);
			} catch (java.io.FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return uri;
	}

	/** The n-th picture of the album (from 1, newest first, as the gallery shows them). */
	public Uri albumPicture(int nth) {
		try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC, _id DESC")) {
			if (nth < 1 || !c.moveToPosition(nth - 1)) {
				throw new IllegalArgumentException("no picture " + nth + " in the album (" + c.getCount() + ")");
			}
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
		}
	}

	/** A file on the card with the text. */
	public File file(File file, String text) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	// ---------------------------------------------------------------- other apps of the phone

	/**
	 * What the phone's own app does with an intent the app hands out for a result, when it needs
	 * no choice of the user: the camera takes a picture (into EXTRA_OUTPUT, and the album). Returns
	 * the result data (RESULT_OK), or null when the intent waits for the user (see pick).
	 */
	Intent answer(Intent intent) {
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			File file = out != null && "file".equals(out.getScheme()) ? new File(out.getPath())
					: new File(card(), "DCIM/Camera/IMG_" + System.currentTimeMillis() + ".jpg");
			Uri taken = picture(file, 0x808080);
			return new Intent().setData(out != null ? out : taken);
		}
		return null;
	}

	/**
	 * The result of a gallery or file pick: each item is a number (the n-th album picture) or a
	 * path (absolute, or on the card).
	 */
	public Intent picked(List<String> items) {
		Intent data = new Intent();
		ClipData clip = null;
		for (String item : items) {
			Uri uri = item.matches("\\d+") ? albumPicture(Integer.parseInt(item))
					: Uri.fromFile(item.startsWith("/") ? new File(item) : new File(card(), item));
			if (clip == null) {
				data.setData(uri);
				clip = ClipData.newRawUri("", uri);
			} else {
				clip.addItem(new ClipData.Item(uri));
			}
		}
		if (items.size() > 1) {
			data.setClipData(clip);
		}
		return data;
	}

	// ---------------------------------------------------------------- contacts and call log

	/**
	 * As in the phone's contacts app: a contact of that name gets the number (replacing its first
	 * one), or is added with it when there is none. Returns the contact's id.
	 */
	public long contact(String name, String number) {
		long raw = 0;
		try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "raw_contact_id" },
				"mimetype = ? AND data1 = ?", new String[] { StructuredName.CONTENT_ITEM_TYPE, name }, null)) {
			if (c.moveToFirst()) {
				raw = c.getLong(0);
			}
		}
		ContentValues phone = new ContentValues();
		phone.put(Phone.NUMBER, number);
		phone.put(Phone.NORMALIZED_NUMBER, number.replaceAll("[^+\\d]", ""));
		if (raw != 0 && resolver.update(ContactsContract.Data.CONTENT_URI, phone, "raw_contact_id = ? AND mimetype = ?",
				new String[] { String.valueOf(raw), Phone.CONTENT_ITEM_TYPE }) > 0) {
			return raw;
		}
		if (raw == 0) {
			try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "max(raw_contact_id)" }, null, null, null)) {
				raw = c.moveToFirst() ? c.getLong(0) + 1 : 1;
			}
			ContentValues n = new ContentValues();
			n.put("raw_contact_id", raw);
			n.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			n.put(StructuredName.DISPLAY_NAME, name);
			n.put(StructuredName.GIVEN_NAME, name.substring(1));
			n.put(StructuredName.FAMILY_NAME, name.substring(0, 1));
			resolver.insert(ContactsContract.Data.CONTENT_URI, n);
		}
		phone.put("raw_contact_id", raw);
		phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
		return raw;
	}

	/** A call the phone made or took (CallLog.Calls type 1 in, 2 out, 3 missed), now, lasting the seconds. */
	public void call(String number, int type, long seconds) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis());
		v.put(CallLog.Calls.DURATION, seconds);
		resolver.insert(CallLog.Calls.CONTENT_URI, v);
	}

	// ---------------------------------------------------------------- network

	/** The network the phone had when it started; it comes back with network(true). */
	private final android.net.NetworkInfo network = ((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

	/**
	 * The phone's network goes off or comes back: off, the connection to the IM server breaks and
	 * no server can be reached; then the state the app reads changes and the system broadcasts it.
	 */
	public void network(boolean on) {
		HttpStandIn.phoneOffline = !on;
		ImServer server = ImServer.get();
		synchronized (server) {
			server.setReachable(on);
			for (ImServer.Session s : server.sessions()) {
				if (!on && s.online) {
					server.disconnect(s.account);
				}
			}
		}
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
	}

	// ---------------------------------------------------------------- cameras

	/**
	 * A camera of the phone (a shadow of Camera, in robolectric.properties shadows=): while its
	 * preview runs it hands a grey frame of the preview's size and format to the preview callback
	 * ten times a second, on the main looper (the app opens it there), into a buffer the app
	 * queued when the callback takes buffers (none queued: the frame is dropped).
	 */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		private final Handler looper = new Handler(Looper.getMainLooper());
		private final List<byte[]> buffers = new ArrayList<byte[]>();
		private Camera.PreviewCallback callback;
		private boolean withBuffer;
		private final Runnable frame = new Runnable() {
			@Override
			public void run() {
				Camera.Size size = getParameters().getPreviewSize();
				int length = size.width * size.height * ImageFormat.getBitsPerPixel(getParameters().getPreviewFormat()) / 8;
				byte[] data = !withBuffer ? new byte[length] : buffers.isEmpty() ? null : buffers.remove(0);
				if (callback != null && data != null) {
					Arrays.fill(data, (byte) 0x80);
					invokePreviewCallback(data);
				}
				looper.postDelayed(this, 100);
			}
		};

		@Implementation
		@Override
		protected void setPreviewCallback(Camera.PreviewCallback cb) {
			super.setPreviewCallback(cb);
			callback = cb;
			withBuffer = false;
		}

		@Implementation
		@Override
		protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
			super.setPreviewCallbackWithBuffer(cb);
			callback = cb;
			withBuffer = true;
		}

		@Implementation
		@Override
		protected void addCallbackBuffer(byte[] buffer) {
			super.addCallbackBuffer(buffer);
			buffers.add(buffer);
		}

		/** The camera's mounting (CameraInfo.orientation) stays; ShadowCamera would put the display's orientation in it. */
		@Implementation
		@Override
		protected void setDisplayOrientation(int degrees) {
		}

		@Implementation
		@Override
		protected void startPreview() {
			super.startPreview();
			looper.removeCallbacks(frame);
			looper.postDelayed(frame, 100);
		}

		@Implementation
		@Override
		protected void stopPreview() {
			super.stopPreview();
			looper.removeCallbacks(frame);
		}

		@Implementation
		@Override
		protected void release() {
			super.release();
			looper.removeCallbacks(frame);
		}
	}
}
