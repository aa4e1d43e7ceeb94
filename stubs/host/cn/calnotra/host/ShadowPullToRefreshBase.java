/*
 * Stand-in for the part of the pull-to-refresh library the app's calls expect and the served
 * 2.1.1 apklib lacks: there setRefreshing() only shows the refreshing header (MANUAL_REFRESHING)
 * and nothing calls the refresh listener, which that release calls only when a finger lets go of
 * a pull; the app (RoamingMsgActivity's first page and search, the contact list's banner) calls
 * setRefreshing() to start a load, as later releases of the library do: the listener runs once
 * the header has scrolled in, on the main thread. Named in robolectric.properties (shadows=).
 */
package cn.calnotra.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLinearLayout;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

@Implements(value = PullToRefreshBase.class, isInAndroidSdk = false)
public class ShadowPullToRefreshBase extends ShadowLinearLayout {

	@RealObject
	private PullToRefreshBase<?> real;

	@ForType(PullToRefreshBase.class)
	interface Library {
		@Direct
		void onRefreshing(boolean doScroll);
	}

	@Implementation
	protected void onRefreshing(boolean doScroll) {
		reflector(Library.class, real).onRefreshing(doScroll);
		if (real.getState() == PullToRefreshBase.State.MANUAL_REFRESHING) {
			new Handler(Looper.getMainLooper()).post(this::callRefreshListener);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void callRefreshListener() {
		if (real.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
			return;
		}
		PullToRefreshBase.OnRefreshListener one = (PullToRefreshBase.OnRefreshListener) field("mOnRefreshListener");
		PullToRefreshBase.OnRefreshListener2 two = (PullToRefreshBase.OnRefreshListener2) field("mOnRefreshListener2");
		if (one != null) {
			one.onRefresh(real);
		} else if (two != null) {
			if (real.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				two.onPullUpToRefresh(real);
			} else {
				two.onPullDownToRefresh(real);
			}
		}
	}

	private Object field(String name) {
		try {
			Field f = PullToRefreshBase.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(real);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
