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

/**
 * Stand-in for the Android system around the app, for the start and the tests: it launches the
 * launcher, starts the activities and services the app asks for, finishes them and hands results
 * back, runs the main looper while the stand-in servers answer from their threads, and shows,
 * finds and works the views of the screen on top.
 */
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
					private android.os.IBinder bound;

					private android.os.IBinder bound() {
						if (bound == null) {
							bound = service(info.name, intent).onBind(intent);
						}
						return bound;
					}

					@Override
					public android.os.IInterface queryLocalInterface(String descriptor) {
						return bound().queryLocalInterface(descriptor);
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
			boolean changed = startServices() | startActivities() | reapFinished();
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
		IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			start(next.intent, current(), next.requestCode);
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, Activity parent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			// 隐式 Intent（拨号、浏览器等）交给系统里别的应用，这里不打开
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
			while (!stack.isEmpty()) {
				destroy(stack.remove(stack.size() - 1));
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

	private Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private PopupWindow showingPopup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The view trees of the screen, top window first: id name, class, text and state a line. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		int toasts = ShadowToast.shownToastCount();
		if (toasts > toastsSeen) {
			toastsSeen = toasts;
			out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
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
		return out.toString();
	}

	private void dump(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
		boolean interesting = id != null || text.length() > 0 || view.isClickable() || view instanceof AdapterView;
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
	 * matches first; a key "text#n" picks the n-th in the start's commands.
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
	 * disabled one swallows it); a row of a list with no such view gets the list's item click.
	 */
	public void tap(String key) {
		View view = need(key);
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

	public void longTap(String key) {
		View view = need(key);
		View row = view;
		while (row != null) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
				}
				settle();
				return;
			}
			if (row.isLongClickable()) {
				row.performLongClick();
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
		((EditText) view).setText(text);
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
}
