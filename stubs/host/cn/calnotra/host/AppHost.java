/*
 * Stand-in for the Android system around the app, for the start and the tests: it launches the
 * launcher, starts the activities and services the app asks for, finishes them and hands results
 * back, runs the main looper while the stand-in servers answer from their threads, and shows,
 * finds and works the views of the screen on top.
 */
package cn.calnotra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class AppHost {

	private static class Started {
		final ActivityController<? extends Activity> controller;
		final Activity parent;
		final int requestCode;
		final Intent intent;

		Started(ActivityController<? extends Activity> controller, Activity parent, int requestCode, Intent intent) {
			this.controller = controller;
			this.parent = parent;
			this.requestCode = requestCode;
			this.intent = intent;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Started> stack = new ArrayList<Started>();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private int toastsSeen;
	/** Intents the app handed to other apps, oldest first. */
	private final List<Intent> handedOut = new ArrayList<Intent>();
	/** What happened outside the screen since the last dump (intents handed out). */
	private final StringBuilder news = new StringBuilder();
	private final List<android.app.Notification> notificationsSeen = new ArrayList<android.app.Notification>();
	private boolean inBackground;
	/** The phone around the app: SD card, camera, album, location, contacts, call log. */
	public final Device device = ((HostApplication) app).device;
	/** An intent handed to another app for a result that waits for the user's pick (gallery, file picker). */
	private Started awaiting;
	private final java.util.Set<android.view.SurfaceHolder> surfacesShown = new java.util.HashSet<android.view.SurfaceHolder>();

	public AppHost() {
		// 设备上应用自带的声音（新消息提示音等）都能播放；Robolectric 的 MediaPlayer 只认登记过的媒体，这里每个都当作 1 秒长
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		bindAsAndroid();
	}

	/**
	 * bindService as Android does it: on connecting, the service is created (or the one already
	 * started is taken) and the binder its onBind returns goes to the ServiceConnection.
	 */
	private void bindAsAndroid() {
		try {
			for (android.content.pm.ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_SERVICES).services) {
				ComponentName component = new ComponentName(app, info.name);
				Intent intent = new Intent().setComponent(component);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, new android.os.Binder() {
					@Override
					public android.os.IInterface queryLocalInterface(String descriptor) {
						return service(info.name, intent).onBind(intent).queryLocalInterface(descriptor);
					}
				});
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity launch(Class<? extends Activity> launcher) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(app, launcher));
		start(intent, null, -1);
		settle();
		return current();
	}

	/** The activity on top, or null when the app has none left. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public Service service(Class<? extends Service> cls) {
		return services.get(cls.getName());
	}

	/** Runs what the main looper holds and what the app asked of the system, until nothing is left. */
	public void settle() {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			// 结束的界面等下一个界面起来、主线程又跑过一轮才销毁，和手机上一样
			boolean changed = startServices() | stopServices() | startActivities();
			changed = changed || reapFinished();
			if (current() != null) {
				showSurfaces(current().getWindow().getDecorView());
			}
			if (!changed) {
				return;
			}
		}
	}

	/** Lets the servers' threads answer for a while, running the main looper between. */
	public void waitFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			settle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		settle();
	}

	public boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
	}

	/** Real time passes for the servers' threads, and as much of the app's clock for its delayed messages. */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private boolean startServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			service(intent.getComponent().getClassName(), intent).onStartCommand(intent, 0, 1);
			changed = true;
		}
		return changed;
	}

	/** A service the app stops is destroyed and forgotten, as Android does. */
	private boolean stopServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			Service service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.onDestroy();
				changed = true;
			}
		}
		// 服务自己停下（stopSelf）也一样销毁
		for (Service service : new ArrayList<Service>(services.values())) {
			if (shadowOf(service).isStoppedBySelf()) {
				services.values().remove(service);
				service.onDestroy();
				changed = true;
			}
		}
		return changed;
	}

	/** The running service of that class, created first if there is none. */
	private Service service(String name, Intent intent) {
		Service service = services.get(name);
		try {
			if (service == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
				service = Robolectric.buildService(cls, intent).create().get();
				services.put(name, service);
			}
			return service;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no service " + name, e);
		}
	}

	private boolean startActivities() {
		boolean changed = false;
		// Robolectric hands the newest start out first; the system starts them in the order given
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			started.add(0, next);
		}
		for (IntentForResult each : started) {
			start(each.intent, current(), each.requestCode);
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, Activity parent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			// 隐式 Intent（拨号、浏览器、系统联系人等）交给系统里别的应用：记下并显示，这里不打开
			handedOut.add(intent);
			news.append("[to another app] ").append(describe(intent)).append('\n');
			if (parent != null && requestCode >= 0) {
				Intent result = device.answer(intent);
				if (result != null) {
					shadowOf(parent).receiveResult(intent, Activity.RESULT_OK, result);
				} else {
					awaiting = new Started(null, parent, requestCode, intent);
				}
			}
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + component.getClassName(), e);
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (Started each : stack) {
				each.controller.get().finish();
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || isSingleTask(cls)) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass() == cls) {
					while (stack.size() > i + 1) {
						destroy(stack.remove(stack.size() - 1));
					}
					Started top = stack.get(i);
					top.controller.newIntent(intent);
					top.controller.restart();
					top.controller.resume();
					return;
				}
			}
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(new Started(controller, parent, requestCode, intent));
		controller.setup();
	}

	private boolean isSingleTask(Class<? extends Activity> cls) {
		try {
			android.content.pm.ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0);
			return info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
					|| info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP && !stack.isEmpty()
							&& stack.get(stack.size() - 1).controller.get().getClass() == cls;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean reapFinished() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Started started = stack.get(i);
			if (started.controller.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				destroy(started);
				if (started.parent != null && started.requestCode >= 0) {
					shadowOf(started.parent).receiveResult(started.intent,
							shadowOf(started.controller.get()).getResultCode(),
							shadowOf(started.controller.get()).getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					Started top = stack.get(stack.size() - 1);
					if (!top.controller.get().isFinishing()) {
						top.controller.restart();
						top.controller.resume();
					}
				}
				changed = true;
			}
		}
		return changed;
	}

	private void destroy(Started started) {
		ActivityController<? extends Activity> controller = started.controller;
		try {
			controller.pause().stop().destroy();
		} catch (RuntimeException e) {
			// 已经停止的界面再走一遍生命周期会抛异常，直接销毁
			try {
				controller.destroy();
			} catch (RuntimeException ignored) {
			}
		}
	}

	// ---- 屏幕 ----

	/** the topmost dialog still showing (a dismissed one uncovers the one below), but none of an activity under the top one */
	private Dialog showingDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == current())) {
				return dialog;
			}
		}
		return null;
	}

	private PopupWindow showingPopup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/**
	 * The view trees of the screen, top window first, the app's floating windows last: id name,
	 * class, text and state a line.
	 */
	public String screen() {
		StringBuilder out = new StringBuilder();
		int toasts = ShadowToast.shownToastCount();
		if (toasts > toastsSeen) {
			toastsSeen = toasts;
			out.append("[toast] ").append(toastText()).append('\n');
		}
		// 响过的声音和震动（提示音、语音）
		for (String sound; (sound = ShadowSpeaker.played.poll()) != null;) {
			out.append("[sound] ").append(sound).append('\n');
		}
		for (int n = ShadowVibrationMotor.vibrations.getAndSet(0); n > 0; n--) {
			out.append("[vibration]\n");
		}
		out.append(news);
		news.setLength(0);
		for (android.app.Notification n : notifications()) {
			if (!containsSame(notificationsSeen, n)) {
				notificationsSeen.add(n);
				out.append("[notification] ").append(describe(n)).append('\n');
			}
		}
		if (inBackground) {
			out.append("[in the background]\n");
		}
		Dialog dialog = showingDialog();
		if (dialog != null) {
			out.append("[dialog]\n");
			dump(dialog.getWindow().getDecorView(), 1, out);
		}
		PopupWindow popup = showingPopup();
		if (popup != null && popup.getContentView() != null) {
			out.append("[popup]\n");
			dump(popup.getContentView(), 1, out);
		}
		Activity activity = current();
		if (activity == null) {
			out.append("[no activity: the app has closed]\n");
		} else {
			out.append("[").append(activity.getClass().getSimpleName()).append("]\n");
			dump(activity.getWindow().getDecorView(), 1, out);
		}
		for (View window : floatingWindows()) {
			out.append("[floating window]\n");
			dump(window, 1, out);
		}
		return out.toString();
	}

	/** The windows the app added through the WindowManager over other apps (the call's float view, the upload progress). */
	private List<View> floatingWindows() {
		List<View> out = new ArrayList<View>();
		WindowManager wm = (WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			if (view.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
				out.add(view);
			}
		}
		return out;
	}

	private void dump(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
		boolean interesting = id != null || text.length() > 0 || view.isClickable() || view instanceof AdapterView
				|| view instanceof android.webkit.WebView;
		int childDepth = depth;
		if (interesting) {
			for (int i = 0; i < depth; i++) {
				out.append("  ");
			}
			out.append(view.getClass().getSimpleName());
			if (id != null) {
				out.append(" #").append(id);
			}
			if (text.length() > 0) {
				out.append(" \"").append(text).append('"');
			}
			if (view instanceof CompoundButton) {
				out.append(((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]");
			}
			if (!view.isEnabled()) {
				out.append(" [disabled]");
			}
			if (view instanceof AdapterView) {
				out.append(" [").append(((AdapterView<?>) view).getCount()).append(" items]");
			}
			if (view instanceof com.handmark.pulltorefresh.library.PullToRefreshBase
					&& ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) view).isRefreshing()) {
				out.append(" [refreshing]");
			}
			if (view instanceof android.webkit.WebView) {
				out.append(" url=").append(((android.webkit.WebView) view).getUrl());
				out.append(" title=").append(((android.webkit.WebView) view).getTitle());
			}
			out.append('\n');
			childDepth = depth + 1;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), childDepth, out);
			}
		}
	}

	private String idName(View view) {
		if (view.getId() == View.NO_ID || view.getId() <= 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A shown view whose id name or text is the key, in the top window first. */
	public View find(String key) {
		return find(key, 1);
	}

	/**
	 * The n-th shown view (from 1) whose id name or text is the key, counting the top window's
	 * matches first (the floating windows last, as the dump shows them); a key "text#n" picks the
	 * n-th in the start's commands.
	 */
	public View find(String key, int nth) {
		List<View> roots = new ArrayList<View>();
		Dialog dialog = showingDialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		PopupWindow popup = showingPopup();
		if (popup != null && popup.getContentView() != null) {
			roots.add(popup.getContentView());
		}
		if (current() != null) {
			roots.add(current().getWindow().getDecorView());
		}
		roots.addAll(floatingWindows());
		List<View> found = new ArrayList<View>();
		for (View root : roots) {
			collect(root, key, found);
			if (found.size() >= nth) {
				return found.get(nth - 1);
			}
		}
		return null;
	}

	private void collect(View view, String key, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (key.equals(idName(view))
				|| view instanceof TextView && key.equals(((TextView) view).getText().toString())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), key, found);
			}
		}
	}

	/** "key" or "key#n" (the n-th match) */
	private View need(String key) {
		int nth = 1;
		int hash = key.lastIndexOf('#');
		if (hash > 0 && key.substring(hash + 1).matches("\\d+")) {
			nth = Integer.parseInt(key.substring(hash + 1));
			key = key.substring(0, hash);
		}
		View view = find(key, nth);
		if (view == null) {
			throw new IllegalArgumentException("nothing on the screen is called " + key);
		}
		return view;
	}

	/**
	 * What a finger does: the innermost view on the way up that handles a click gets it (a
	 * disabled one swallows it); a row of a list with no such view gets the list's item click; a
	 * view in a floating window gets a finger's press and release.
	 */
	public void tap(String key) {
		View view = need(key);
		if (floatingWindows().contains(view.getRootView())) {
			// 悬浮窗自己处理触摸（通话悬浮窗在抬起时回到通话界面）：像手指一样按下、抬起
			hold(key, 0, false);
			return;
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners() || v.isClickable()) {
				if (v.isEnabled()) {
					v.performClick();
				}
				settle();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (list.isEnabled()) {
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				}
				settle();
				return;
			}
		}
		settle();
	}

	/** As tap: the innermost view on the way up that handles a long click, else the list's item long click. */
	public void longTap(String key) {
		View view = need(key);
		View row = view;
		while (row != null) {
			if (row.isLongClickable()) {
				if (row.isEnabled()) {
					row.performLongClick();
				}
				settle();
				return;
			}
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				if (list.getOnItemLongClickListener() != null && list.isEnabled()) {
					list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
				}
				settle();
				return;
			}
			row = row.getParent() instanceof View ? (View) row.getParent() : null;
		}
		settle();
	}

	public void type(String key, String text) {
		View view = need(key);
		if (!(view instanceof EditText)) {
			throw new IllegalArgumentException(key + " is no text field");
		}
		// 手指先点进输入框，它得到焦点（时间选择器的数字框在失去焦点时才提交所打的数）
		view.requestFocus();
		((EditText) view).setText(text);
		// 打字后光标停在所打文字之后
		((EditText) view).setSelection(((EditText) view).length());
		settle();
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	public void menu() {
		key(KeyEvent.KEYCODE_MENU);
	}

	private void key(int code) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
		Dialog dialog = showingDialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else if (current() != null) {
			current().dispatchKeyEvent(down);
			current().dispatchKeyEvent(up);
		}
		settle();
	}

	// ---- 屏幕之外：Toast、通知、交给别的应用的 Intent ----

	/** The latest toast's text; a toast with its own view shows the texts in that view. */
	private static String toastText() {
		String text = ShadowToast.getTextOfLatestToast();
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (text == null && toast != null && toast.getView() != null) {
			StringBuilder texts = new StringBuilder();
			texts(toast.getView(), texts);
			return texts.toString().trim();
		}
		return text;
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The intents the app handed to other apps (dialer, SMS, contact editor, camera…), oldest first. */
	public List<Intent> handedOut() {
		return handedOut;
	}

	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			s.append(' ').append(intent.getData());
		}
		if (intent.getType() != null) {
			s.append(" type=").append(intent.getType());
		}
		if (intent.getExtras() != null) {
			for (String k : intent.getExtras().keySet()) {
				s.append(' ').append(k).append('=').append(intent.getExtras().get(k));
			}
		}
		return s.toString();
	}

	/** The notifications in the status bar now, in the order they were posted. */
	public List<android.app.Notification> notifications() {
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	private static boolean containsSame(List<android.app.Notification> list, android.app.Notification n) {
		for (android.app.Notification m : list) {
			if (m == n) {
				return true;
			}
		}
		return false;
	}

	/** Title | text → the screen a tap opens. */
	public static String describe(android.app.Notification n) {
		CharSequence title = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
		CharSequence text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
		String target = "";
		if (n.contentIntent != null) {
			Intent saved = shadowOf(n.contentIntent).getSavedIntent();
			target = saved == null ? "" : " → " + (saved.getComponent() != null ? saved.getComponent().getClassName().replaceFirst(".*\\.", "") : describe(saved));
		}
		return (title != null ? title : n.tickerText) + " | " + text + target;
	}

	/** The user pulls down the status bar and taps the n-th notification (from 1). */
	public void tapNotification(int nth) {
		List<android.app.Notification> all = notifications();
		if (nth < 1 || nth > all.size()) {
			throw new IllegalArgumentException("no notification " + nth + " (" + all.size() + " shown)");
		}
		android.app.Notification n = all.get(nth - 1);
		if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
			android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			for (android.service.notification.StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
				if (sbn.getNotification() == n) {
					nm.cancel(sbn.getTag(), sbn.getId());
				}
			}
		}
		if (n.contentIntent != null) {
			if (inBackground) {
				toForeground();
			}
			try {
				n.contentIntent.send();
			} catch (android.app.PendingIntent.CanceledException e) {
				throw new IllegalStateException(e);
			}
		}
		settle();
	}

	// ---- 从别的应用来的 Intent：分享、tel: 链接 ----

	/** Another app hands the intent to the app: the manifest's activity that takes it opens. */
	public void deliver(Intent intent) {
		List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		if (found.isEmpty()) {
			throw new IllegalArgumentException("no activity of the app takes " + describe(intent));
		}
		android.content.pm.ActivityInfo info = found.get(0).activityInfo;
		intent.setComponent(new ComponentName(info.packageName, info.name));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		inBackground = false;
		importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		start(intent, null, -1);
		settle();
	}

	/** Another app shares a text (ACTION_SEND text/plain). */
	public void shareText(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		deliver(intent);
	}

	/** Another app shares pictures: one (ACTION_SEND image/*) or several (SEND_MULTIPLE image/*). */
	public void shareImages(android.net.Uri... images) {
		Intent intent = new Intent(images.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		if (images.length == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, images[0]);
		} else {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<android.net.Uri>(java.util.Arrays.asList(images)));
		}
		deliver(intent);
	}

	/** The user taps a tel: link in another app and picks this app to call with. */
	public void openTel(String number) {
		deliver(new Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:" + number)));
	}

	// ---- 应用的生命 ----

	/** The home key: the screen on top stops, the app's process is in the background. */
	public void toBackground() {
		if (inBackground) {
			return;
		}
		inBackground = true;
		importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.userLeaving().pause().stop();
		}
		settle();
	}

	/** The user opens the app again from the launcher or the recent apps: its task comes back as it was. */
	public void toForeground() {
		if (!inBackground) {
			return;
		}
		inBackground = false;
		importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.restart().resume();
		}
		settle();
	}

	public boolean inBackground() {
		return inBackground;
	}

	/** What ActivityManager tells the app of its process (the app asks whether it is in front). */
	private void importance(int importance) {
		android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.RunningAppProcessInfo p = new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), new String[] { app.getPackageName() });
		p.importance = importance;
		shadowOf(am).setProcesses(java.util.Collections.singletonList(p));
	}

	// ---- 手势 ----

	/**
	 * A finger drags across the screen from the middle of the view, by a good part of the window
	 * (direction left, right, up or down): a list row slides its menu open, a page turns.
	 */
	public void swipe(String key, String direction) {
		View view = need(key);
		View root = view.getRootView();
		int dx = 0;
		int dy = 0;
		switch (direction) {
		case "left":
			dx = -root.getWidth() * 3 / 5;
			break;
		case "right":
			dx = root.getWidth() * 3 / 5;
			break;
		case "up":
			dy = -root.getHeight() * 2 / 5;
			break;
		case "down":
			dy = root.getHeight() * 2 / 5;
			break;
		default:
			throw new IllegalArgumentException("direction left, right, up or down: " + direction);
		}
		drag(view, dx, dy);
	}

	/**
	 * Pulls the pull-to-refresh list that holds the view (or is it) down from its top (down) or up
	 * from its end (!down), far enough to refresh, and lets go.
	 */
	public void pull(String key, boolean down) {
		View view = need(key);
		View list = view;
		while (list != null && !(list instanceof com.handmark.pulltorefresh.library.PullToRefreshBase)) {
			list = list.getParent() instanceof View ? (View) list.getParent() : null;
		}
		if (list == null) {
			throw new IllegalArgumentException(key + " is in no pull-to-refresh list");
		}
		int distance = list.getHeight() * 4 / 5;
		drag(list, 0, down ? distance : -distance);
	}

	/**
	 * Presses the view and holds it for the time (real time passes: a recording runs), then lets
	 * go; with slideUp the finger first slides up off the view (the voice button's cancel).
	 */
	public void hold(String key, long millis, boolean slideUp) {
		View view = need(key);
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long downTime = android.os.SystemClock.uptimeMillis();
		touch(root, android.view.MotionEvent.ACTION_DOWN, x, y, downTime);
		waitFor(millis);
		if (slideUp) {
			y = at[1] - view.getHeight() * 2f;
			touch(root, android.view.MotionEvent.ACTION_MOVE, x, y, downTime);
			settle();
		}
		touch(root, android.view.MotionEvent.ACTION_UP, x, y, downTime);
		settle();
	}

	/** Down in the middle of the view, moves by (dx, dy) in steps, up; through its window as a finger's touch goes. */
	private void drag(View view, int dx, int dy) {
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long downTime = android.os.SystemClock.uptimeMillis();
		touch(root, android.view.MotionEvent.ACTION_DOWN, x, y, downTime);
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			sleep(10);
			touch(root, android.view.MotionEvent.ACTION_MOVE, x + dx * i / (float) steps, y + dy * i / (float) steps, downTime);
		}
		touch(root, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, downTime);
		settle();
	}

	private static void touch(View root, int action, float x, float y, long downTime) {
		android.view.MotionEvent e = android.view.MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	// ---- 设备 ----

	/**
	 * The user picks in the gallery or file picker the app opened for a result: album pictures by
	 * number (from 1), or files by path; nothing picked cancels.
	 */
	public void pick(List<String> items) {
		if (awaiting == null) {
			throw new IllegalStateException("no other app is waiting for a pick");
		}
		Started request = awaiting;
		awaiting = null;
		shadowOf(request.parent).receiveResult(request.intent, items.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				items.isEmpty() ? null : device.picked(items));
		settle();
	}

	/** A surface on the screen is there to draw on: its holder's callbacks hear of it once. */
	private void showSurfaces(View view) {
		if (view instanceof android.view.SurfaceView && view.getVisibility() == View.VISIBLE) {
			org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
			if (!holder.getCallbacks().isEmpty() && surfacesShown.add(holder)) {
				for (android.view.SurfaceHolder.Callback c : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
					c.surfaceCreated(holder);
					c.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	// ---- 重新打开应用 ----

	/**
	 * The app's process ends (the system reclaims it, or the user swipes it away) and the user
	 * opens the app again from the launcher: what it saved (settings, databases, files on the card)
	 * stays; its screens, services and receivers go, and its connection to the IM server closes.
	 * The JVM keeps the app's singletons (Robolectric can't run a class initializer twice), so the
	 * login state they hold is cleared as a new process would start without it, the way the tests
	 * start (AppTestBase). The phone and the servers stay as they are.
	 */
	public Activity restart(Class<? extends Activity> launcher) {
		while (!stack.isEmpty()) {
			destroy(stack.remove(stack.size() - 1));
		}
		for (Service s : services.values()) {
			try {
				s.onDestroy();
			} catch (RuntimeException | LinkageError e) {
				// 进程已经没了，服务怎么收尾都无所谓（通话服务的 SIP 库这里可能还没有替身）
			}
		}
		services.clear();
		awaiting = null;
		ImServer server = ImServer.get();
		synchronized (server) {
			for (ImServer.Session s : server.sessions()) {
				ImData.Account was = s.online ? s.account : null;
				s.pending = null;
				s.account = null;
				s.token = "";
				s.online = false;
				s.watched.clear();
				s.subscribedTribes.clear();
				s.unsubscribedTribes.clear();
				s.subscribedDeps.clear();
				if (was != null) {
					server.presenceChanged(was);
				}
			}
		}
		shadowOf(app).clearRegisteredReceivers();
		while (shadowOf(app).getNextStartedService() != null) {
		}
		while (shadowOf(app).getNextStartedActivityForResult() != null) {
		}
		ShadowDialog.reset();
		cn.calnotra.data.GlobalVarData.getInstance().setCurrentUser(null);
		cn.calnotra.data.GlobalVarData.getInstance().mAccount = null;
		cn.calnotra.im.push.ImLoginStatusManager.getInstance().clear();
		// 新进程的 AotImCom 按现在保存的登录地址重新创建 IM 服务
		cn.calnotra.im.com.AotImCom.getInstance().initAotImSvc();
		inBackground = false;
		importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// 新进程：Application 重新创建
		app.onCreate();
		return launcher == null ? null : launch(launcher);
	}

	/**
	 * The system ends the app's process while it is in the background, then brings back the
	 * services that were running (sticky, with no intent): no screen opens.
	 */
	public void restartServices() {
		List<String> running = new ArrayList<String>(services.keySet());
		restart(null);
		for (String name : running) {
			service(name, new Intent().setClassName(app, name)).onStartCommand(null, 0, 1);
		}
		settle();
	}
}
