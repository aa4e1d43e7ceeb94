package cn.calnotra.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calnotra.activity.R;

/**
 * Menu dropped from a title bar button ("+"): one row per function, an icon and a name. A tap on a
 * row closes the menu and reports the row's position through OrgFunOper; a tap outside or the
 * menu key only closes it.
 */
public class FunPopup extends PopupWindow {

	private final View mAnchor;
	private final Context mContext;
	private final OrgFunOper mOper;
	private final View mRoot;

	/**
	 * @param anchor the button the menu drops from
	 * @param names  the rows' names, in order
	 * @param icons  the rows' icon resources, by the same index; missing entries show no icon
	 * @param oper   told the position of the chosen row
	 */
	public FunPopup(View anchor, String[] names, int[] icons, OrgFunOper oper) {
		super(anchor.getContext());
		mAnchor = anchor;
		mContext = anchor.getContext();
		mOper = oper;

		mRoot = LayoutInflater.from(mContext).inflate(R.layout.vw_fun_popup, null);
		LinearLayout list = (LinearLayout) mRoot.findViewById(R.id.vw_fun_popup_list);
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				list.addView(createRow(list, i, names[i], icons != null && i < icons.length ? icons[i] : 0));
			}
		}
		// The menu key closes the menu, like the account list.
		mRoot.setFocusableInTouchMode(true);
		mRoot.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP
						&& isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		setContentView(mRoot);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a tap outside and the back key close the menu.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private View createRow(ViewGroup parent, final int position, String name, int icon) {
		View row = LayoutInflater.from(mContext).inflate(R.layout.vw_fun_popup_item, parent, false);
		ImageView iconView = (ImageView) row.findViewById(R.id.vw_fun_popup_item_icon);
		TextView nameView = (TextView) row.findViewById(R.id.vw_fun_popup_item_text);
		if (icon != 0) {
			iconView.setImageResource(icon);
		} else {
			iconView.setVisibility(View.GONE);
		}
		nameView.setText(name);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOper != null) {
					mOper.onSelectFun(position);
				}
			}
		});
		return row;
	}

	/**
	 * Drops the menu below anchor, its right edge on the anchor's right edge.
	 * 
	 * @param yOffset pixels further down, e.g. the space between the button and the title bar's
	 *            bottom edge
	 */
	public void show(View anchor, int yOffset) {
		View target = anchor != null ? anchor : mAnchor;
		mRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int xOffset = target.getWidth() - mRoot.getMeasuredWidth();
		showAsDropDown(target, xOffset, yOffset);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(100);
		mRoot.startAnimation(alphaAnimation);
	}

	/**
	 * 菜单选择回调
	 */
	public interface OrgFunOper {
		/**
		 * @param position index of the chosen row in the names given to the menu
		 */
		void onSelectFun(int position);
	}
}
