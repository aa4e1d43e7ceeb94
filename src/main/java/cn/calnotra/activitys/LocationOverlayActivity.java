/*
 * Either shows a given place or finds and returns the device's position, keeping coordinates as
 * integer microdegrees throughout. In pick mode onCreate starts locating: startLocate shows the
 * newest last known fix at once, then requests updates from every enabled non-passive provider and
 * arms a 30 s timeout. The first fresh fix, or the timeout, ends the updates through stopLocate.
 * Each fix also starts a geocoder lookup on a background thread, which fills the name box only if
 * the coordinates still match and the user has not typed over it. When permission is missing it is
 * requested, and onRequestPermissionsResult resumes locating.
 */
package cn.calnotra.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.base.SimbaHeaderActivity;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;

import java.util.List;
import java.util.Locale;

/**
 * 地理位置
 * 
 * Two uses, told apart by the "display" extra:
 * <ul>
 * <li>display true (a location message was tapped): shows the place given by "latitude" and
 * "longitude" (integer microdegrees) and "addressname", and can open it in a map app.</li>
 * <li>otherwise (chat "location" item, the web page's selectLocation): finds the device's current
 * position, lets the user name the place, and "发送" finishes with RESULT_OK and the same three
 * extras.</li>
 * </ul>
 */
public class LocationOverlayActivity extends SimbaHeaderActivity implements View.OnClickListener {

	public static final String DISPLAY = "display";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ADDRESSNAME = "addressname";

	private static final int REQUEST_PERMISSION = 1;
	/** 定位超时 */
	private static final long LOCATE_TIMEOUT = 30 * 1000;

	private TextView mStatusText;
	private TextView mAddressText;
	private EditText mAddressEdit;
	private TextView mCoordinateText;
	private Button mRelocateBtn;
	private Button mMapBtn;

	private boolean isDisplay = false;
	/** 坐标(微度)，定位成功或传入后有效 */
	private int mLatitude;
	private int mLongitude;
	/**
	 * True from the intent in display mode, or from the first fix in pick mode; onRightBtnClick
	 * refuses to send until then.
	 */
	private boolean hasLocation = false;
	private String mAddressName;
	/** 最近一次自动填入的地址名 */
	private String mAutoAddressName;

	private LocationManager mLocationManager;
	/**
	 * Created while the activity is constructed on the main thread, so the timeout also runs
	 * there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_location);

		Intent intent = getIntent();
		isDisplay = intent.getBooleanExtra(DISPLAY, false);
		if (isDisplay) {
			mLatitude = intent.getIntExtra(LATITUDE, 0);
			mLongitude = intent.getIntExtra(LONGITUDE, 0);
			mAddressName = intent.getStringExtra(ADDRESSNAME);
			hasLocation = true;
		}

		initComponent();
		initEvent();
		// Runs after initComponent so the views exist; in pick mode the coordinate line stays
		// empty until a fix.
		initComponentValue();

		if (!isDisplay) {
			startLocate();
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mStatusText = (TextView) findViewById(R.id.scrlocation_text_status);
		mAddressText = (TextView) findViewById(R.id.scrlocation_text_address);
		mAddressEdit = (EditText) findViewById(R.id.scrlocation_edit_address);
		mCoordinateText = (TextView) findViewById(R.id.scrlocation_text_coordinate);
		mRelocateBtn = (Button) findViewById(R.id.scrlocation_btn_relocate);
		mMapBtn = (Button) findViewById(R.id.scrlocation_btn_map);

		mTitleText.setText("位置");
		if (isDisplay) {
			mRightBtn.setVisibility(View.INVISIBLE);
			mAddressEdit.setVisibility(View.GONE);
			mRelocateBtn.setVisibility(View.GONE);
			mStatusText.setVisibility(View.GONE);
		} else {
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setText("发送");
			mAddressText.setVisibility(View.GONE);
			mMapBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mRelocateBtn.setOnClickListener(this);
		mMapBtn.setOnClickListener(this);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		if (isDisplay) {
			mAddressText.setText(TextUtil.getFliteStr(mAddressName));
		}
		showCoordinate();
	}

	private void showCoordinate() {
		if (hasLocation) {
			// Example: 39900000 and 116400000 show as 39.900000 and 116.400000; Locale.US keeps a
			// dot as the decimal mark.
			mCoordinateText.setText(String.format(Locale.US, "纬度 %.6f  经度 %.6f", mLatitude / 1e6, mLongitude / 1e6));
		} else {
			mCoordinateText.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scrlocation_btn_relocate:
			startLocate();
			break;
		case R.id.scrlocation_btn_map:
			openMap();
			break;
		}
	}

	/**
	 * 发送位置
	 */
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		if (!hasLocation) {
			ToastUtils.display(this, "尚未获取到位置，请稍候");
			return;
		}
		String name = mAddressEdit.getText().toString().trim();
		if (TextUtil.isEmpty(name)) {
			// An empty name box falls back to a default label, so the result always carries a
			// name.
			name = "我的位置";
		}
		Intent data = new Intent();
		data.putExtra(LATITUDE, mLatitude);
		data.putExtra(LONGITUDE, mLongitude);
		data.putExtra(ADDRESSNAME, name);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 用地图应用打开位置
	 */
	private void openMap() {
		double lat = mLatitude / 1e6;
		double lon = mLongitude / 1e6;
		// A name, when present, is URL-encoded and put in parentheses after the query point, the
		// label form of geo URIs.
		String label = TextUtil.isEmpty(mAddressName) ? "" : "(" + Uri.encode(mAddressName) + ")";
		Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f%s", lat, lon, lat, lon, label));
		try {
			// With no app that handles geo URIs, startActivity throws and the catch tells the
			// user.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			ToastUtils.display(this, "手机中没有可以查看地图的应用");
		}
	}

	/********************** 定位 ************************/

	private boolean hasLocationPermission() {
		// Before API 23 permissions are granted at install, so no runtime check is needed.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		// Either fine or coarse location is enough.
		return checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Takes the newest last known position at once, then waits for one fresh fix from every
	 * enabled provider, whichever answers first.
	 */
	@SuppressLint("MissingPermission")
	private void startLocate() {
		if (!hasLocationPermission()) {
			if (Build.VERSION.SDK_INT >= 23) {
				requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION,
						android.Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_PERMISSION);
			}
			// Locating resumes from onRequestPermissionsResult once the user answers.
			return;
		}
		// Removes any earlier listener and timeout first, so a relocate tap never leaves two sets
		// running.
		stopLocate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null) {
			mStatusText.setText("无法定位");
			return;
		}
		mStatusText.setText("正在定位…");
		try {
			List<String> providers = mLocationManager.getProviders(true);
			Location last = null;
			for (String provider : providers) {
				Location l = mLocationManager.getLastKnownLocation(provider);
				// Keeps the newest fix by time across all providers.
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				// Shown at once but not as fresh: the status stays on locating, and the update
				// requests keep running.
				onLocation(last, false);
			}
			boolean requested = false;
			for (String provider : providers) {
				// The passive provider only relays fixes that others request, so no request is
				// made to it.
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				// Zero time and distance ask for every update, though the first fresh one stops
				// them all.
				mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
				requested = true;
			}
			if (requested) {
				mHandler.postDelayed(mTimeoutRunnable, LOCATE_TIMEOUT);
			} else if (last == null) {
				mStatusText.setText("定位服务未开启，请在系统设置中开启");
			}
		} catch (SecurityException e) {
			mStatusText.setText("没有定位权限");
		} catch (IllegalArgumentException e) {
			mStatusText.setText("无法定位");
		}
	}

	private void stopLocate() {
		// Also cancels the pending timeout, so it cannot fire after a fix.
		mHandler.removeCallbacks(mTimeoutRunnable);
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(mLocationListener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			stopLocate();
			// A cached fix already shown counts as a result, so no failure message then.
			if (!hasLocation) {
				mStatusText.setText("定位失败，请重新定位");
			}
		}
	};

	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			onLocation(location, true);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private void onLocation(Location location, boolean isFresh) {
		if (location == null) {
			return;
		}
		if (isFresh) {
			// Only a fresh fix ends locating; a cached one leaves the requests and the timeout
			// running.
			stopLocate();
		}
		hasLocation = true;
		// The cast truncates toward zero: 39.9000005 degrees becomes 39900000.
		mLatitude = (int) (location.getLatitude() * 1e6);
		mLongitude = (int) (location.getLongitude() * 1e6);
		mStatusText.setText(isFresh ? "定位成功" : "正在定位…");
		showCoordinate();
		// Each fix starts its own lookup; the coordinate check below drops answers for older
		// fixes.
		findAddressName(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Fills in the place name from the system geocoder, off the main thread, unless the user has
	 * typed one.
	 */
	private void findAddressName(final double latitude, final double longitude) {
		if (!Geocoder.isPresent()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String name = null;
				try {
					Geocoder geocoder = new Geocoder(LocationOverlayActivity.this, Locale.getDefault());
					// A blocking call, hence the background thread; at most one result is asked
					// for.
					List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
					if (list != null && !list.isEmpty()) {
						Address address = list.get(0);
						StringBuilder sb = new StringBuilder();
						// getMaxAddressLineIndex is -1 when there are no lines, so the loop then
						// does nothing and the name stays empty.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							if (address.getAddressLine(i) != null) {
								sb.append(address.getAddressLine(i));
							}
						}
						name = sb.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String addressName = name;
				if (!TextUtil.isEmpty(addressName)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Drops the answer if the screen is finishing or a newer fix has moved
							// the coordinates; the same microdegree cast as onLocation makes the
							// match exact.
							if (!isFinishing() && (int) (latitude * 1e6) == mLatitude && (int) (longitude * 1e6) == mLongitude) {
								String typed = mAddressEdit.getText().toString().trim();
								// Overwrites only an empty box or the text it filled in last time,
								// so a name the user typed is kept.
								if (TextUtil.isEmpty(typed) || typed.equals(mAutoAddressName)) {
									mAutoAddressName = addressName.trim();
									mAddressEdit.setText(addressName);
								}
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION) {
			if (hasLocationPermission()) {
				// Retried even when only coarse location was granted, since either permission
				// suffices.
				startLocate();
			} else {
				mStatusText.setText("没有定位权限");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the listener and the timeout so neither calls into a destroyed screen.
		stopLocate();
		super.onDestroy();
	}
}
