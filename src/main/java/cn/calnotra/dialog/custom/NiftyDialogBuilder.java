/*
 * A dialog assembled entirely in code: init builds a white rounded panel holding a title row, a
 * content frame and a bottom bar of two equal buttons split by a hairline, all hidden until
 * filled, and sizes the window to 85% of the shorter screen side. The chained with* methods set
 * the texts and show or hide each part through toggleView and updateButtons, so
 * withButton1Text(null) hides button one again. Button clicks go to the IDialogListener when one
 * is set and otherwise dismiss the dialog. show does nothing for a finishing Activity; otherwise
 * it applies the status bar colour and then plays the chosen Effectstype on the panel.
 */
package cn.calnotra.dialog.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;

/**
 * 通用对话框：标题栏、自定义内容区、底部两个按钮。
 * 视图在代码中生成：mDialogView 为根视图，mLinearLayoutView 为对话框面板，
 * mLinearLayoutTopView 为标题栏，mFrameLayoutCustomView 为内容区，mLinearLayoutBottomView 为按钮栏。
 * 标题栏和按钮栏在设置了标题、按钮文字后才显示。
 * 子类覆盖 init 设置自己的内容（init 在构造中调用，此时子类的字段初始化还没有执行）。
 */
public class NiftyDialogBuilder extends Dialog {

	/** 动画时长 */
	private static final int DEFAULT_DURATION = 300;

	/**
	 * Used for resource lookups and for the finishing check in show.
	 */
	protected Context mContext;

	/** 根视图（外部用它查找自定义内容中的控件） */
	public View mDialogView;

	/** 对话框面板 */
	protected LinearLayout mLinearLayoutView;

	/** 标题栏 */
	protected LinearLayout mLinearLayoutTopView;

	/** 按钮栏 */
	protected LinearLayout mLinearLayoutBottomView;

	/** 自定义内容区 */
	protected FrameLayout mFrameLayoutCustomView;

	protected TextView mTitle;

	protected Button mButton1;

	protected Button mButton2;

	/** 两个按钮之间的分隔线 */
	protected View mButtonDivider;

	protected IDialogListener mDialogListener;

	/**
	 * null means show plays no animation.
	 */
	protected Effectstype type = null;

	/**
	 * show passes Math.abs of this to the effect, so a negative value still gives a positive
	 * duration.
	 */
	protected int mDuration = DEFAULT_DURATION;

	/** 状态栏颜色资源，0 为不设置 */
	protected int tinColor = 0;

	protected boolean isCancelable = true;

	public NiftyDialogBuilder(Context context) {
		// The default theme, for callers that give none.
		this(context, R.style.dialog_untran);
	}

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init(context);
	}

	public NiftyDialogBuilder(Context context, int theme, int tinColor) {
		super(context, theme);
		mContext = context;
		// Set before init runs, and applied to the window later by show.
		this.tinColor = tinColor;
		init(context);
	}

	/**
	 * 带标题和“取消”“确定”两个按钮
	 */
	public NiftyDialogBuilder(Context context, String title, IDialogListener listener) {
		// init has already built every view, so the with* calls below can run right away.
		this(context);
		withTitle(title);
		withButton1Text(R.string.cancel);
		// Both texts are set, so both buttons and the divider between them become visible.
		withButton2Text(R.string.ok);
		setOnClickDialogListener(listener);
	}

	/**
	 * 带标题和一个按钮（按钮一）
	 */
	public NiftyDialogBuilder(Context context, String title, String leftBtnText, IDialogListener listener) {
		this(context);
		withTitle(title);
		// No text is set for button two, so it stays hidden and button one spans the whole bar.
		withButton1Text(leftBtnText);
		setOnClickDialogListener(listener);
	}

	/**
	 * 带标题和两个按钮
	 */
	public NiftyDialogBuilder(Context context, String title, String leftBtnText, String rightBtnText,
			IDialogListener listener) {
		this(context);
		withTitle(title);
		withButton1Text(leftBtnText);
		withButton2Text(rightBtnText);
		setOnClickDialogListener(listener);
	}

	/**
	 * 生成视图
	 */
	protected void init(Context context) {
		// Falls back to the dialog's own context when null is passed.
		Context ctx = context != null ? context : getContext();

		FrameLayout root = new FrameLayout(ctx);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mLinearLayoutView = new LinearLayout(ctx);
		mLinearLayoutView.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(ctx, 6));
		mLinearLayoutView.setBackgroundDrawable(bg);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.CENTER;
		root.addView(mLinearLayoutView, panelParams);

		// 标题栏
		mLinearLayoutTopView = new LinearLayout(ctx);
		mLinearLayoutTopView.setOrientation(LinearLayout.HORIZONTAL);
		mLinearLayoutTopView.setGravity(Gravity.CENTER_VERTICAL);
		mLinearLayoutTopView.setPadding(dp(ctx, 16), dp(ctx, 14), dp(ctx, 16), dp(ctx, 8));
		mTitle = new TextView(ctx);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		// Width 0 with weight 1 lets the title fill whatever width the row has left.
		mLinearLayoutTopView.addView(mTitle, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		// The row stays hidden until withTitle is given non-empty text.
		mLinearLayoutTopView.setVisibility(View.GONE);
		mLinearLayoutView.addView(mLinearLayoutTopView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 内容区
		mFrameLayoutCustomView = new FrameLayout(ctx);
		mFrameLayoutCustomView.setPadding(dp(ctx, 16), dp(ctx, 8), dp(ctx, 16), dp(ctx, 12));
		mLinearLayoutView.addView(mFrameLayoutCustomView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 按钮栏
		mLinearLayoutBottomView = new LinearLayout(ctx);
		mLinearLayoutBottomView.setOrientation(LinearLayout.VERTICAL);
		View bottomLine = new View(ctx);
		// Given an id so that code holding mDialogView can find the line.
		bottomLine.setId(R.id.bottom_line);
		bottomLine.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
		mLinearLayoutBottomView.addView(bottomLine, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(ctx, 0.5f))));
		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mButton1 = createButton(ctx);
		mButton2 = createButton(ctx);
		mButtonDivider = new View(ctx);
		mButtonDivider.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
		// Both buttons have width 0 and weight 1, so they split the row equally; a GONE button
		// takes no space, and the visible one then fills the row.
		buttons.addView(mButton1, new LinearLayout.LayoutParams(0, dp(ctx, 48), 1));
		buttons.addView(mButtonDivider, new LinearLayout.LayoutParams(Math.max(1, dp(ctx, 0.5f)),
				ViewGroup.LayoutParams.MATCH_PARENT));
		buttons.addView(mButton2, new LinearLayout.LayoutParams(0, dp(ctx, 48), 1));
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
		mButtonDivider.setVisibility(View.GONE);
		mLinearLayoutBottomView.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The bar stays hidden until updateButtons finds a visible button.
		mLinearLayoutBottomView.setVisibility(View.GONE);
		mLinearLayoutView.addView(mLinearLayoutBottomView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 没有设置回调时按钮关闭对话框
		mButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener set, the click only calls it, and dismissing is left to the
				// listener.
				if (mDialogListener != null) {
					mDialogListener.onCancel();
				} else {
					dismiss();
				}
			}
		});
		mButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialogListener != null) {
					mDialogListener.onConfirm();
				} else {
					dismiss();
				}
			}
		});

		mDialogView = root;
		// Android requires requestWindowFeature before any content is set, so it must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mDialogView);
		Window window = getWindow();
		if (window != null) {
			// A transparent window lets the rounded panel background show its corners.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// For example, on a 1080x1920 screen this gives 918px in either orientation, because
			// it is based on the shorter side.
			int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85f);
			// Falls back to WRAP_CONTENT if the computed width is not positive.
			window.setLayout(width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private static Button createButton(Context ctx) {
		Button button = new Button(ctx);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		button.setGravity(Gravity.CENTER);
		button.setSingleLine(true);
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first state that matches and the empty state matches every
		// time, so the pressed entry must come first.
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0xee, 0xee, 0xee)));
		states.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		button.setBackgroundDrawable(states);
		return button;
	}

	/**
	 * Converts dp to pixels and truncates toward zero, e.g. 0.5dp at density 2.0 is 1px.
	 */
	protected static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * obj 为 null、空文字、false 或资源 id 0 时隐藏 view，否则显示
	 */
	protected void toggleView(View view, Object obj) {
		if (view == null) {
			return;
		}
		// Any type other than those checked below leaves the view shown.
		boolean show = true;
		if (obj == null) {
			show = false;
		} else if (obj instanceof CharSequence) {
			show = !TextUtils.isEmpty((CharSequence) obj);
		} else if (obj instanceof Boolean) {
			show = (Boolean) obj;
		} else if (obj instanceof Integer) {
			// A resource id of 0 hides the view, matching the way the int overloads below turn 0
			// into null.
			show = ((Integer) obj).intValue() != 0;
		}
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 按钮栏中有按钮显示时才显示按钮栏，两个都显示时才显示分隔线 */
	private void updateButtons() {
		// Both flags are read from the buttons' current visibility, so this has to run after
		// toggleView has changed them.
		boolean b1 = mButton1.getVisibility() == View.VISIBLE;
		boolean b2 = mButton2.getVisibility() == View.VISIBLE;
		mButtonDivider.setVisibility(b1 && b2 ? View.VISIBLE : View.GONE);
		mLinearLayoutBottomView.setVisibility(b1 || b2 ? View.VISIBLE : View.GONE);
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		toggleView(mLinearLayoutTopView, title);
		// The text is set even when toggleView has just hidden the row.
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withTitle(int textResid) {
		// A resource id of 0 becomes null, which hides the title row.
		return withTitle(textResid != 0 ? mContext.getResources().getString(textResid) : null);
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		toggleView(mButton1, text);
		mButton1.setText(text);
		// Keeps the divider and the whole bar in step with which buttons are visible.
		updateButtons();
		return this;
	}

	public NiftyDialogBuilder withButton1Text(int textResid) {
		return withButton1Text(textResid != 0 ? mContext.getResources().getString(textResid) : null);
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		toggleView(mButton2, text);
		mButton2.setText(text);
		updateButtons();
		return this;
	}

	public NiftyDialogBuilder withButton2Text(int textResid) {
		return withButton2Text(textResid != 0 ? mContext.getResources().getString(textResid) : null);
	}

	public NiftyDialogBuilder withButton1TextColor(int color) {
		mButton1.setTextColor(color);
		return this;
	}

	public NiftyDialogBuilder withButton1TextColor(ColorStateList color) {
		mButton1.setTextColor(color);
		return this;
	}

	public NiftyDialogBuilder withButton2TextColor(int color) {
		mButton2.setTextColor(color);
		return this;
	}

	public NiftyDialogBuilder withButton2TextColor(ColorStateList color) {
		mButton2.setTextColor(color);
		return this;
	}

	public NiftyDialogBuilder withButton1TextSize(int size) {
		mButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	public NiftyDialogBuilder withButton2TextSize(int size) {
		mButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	/**
	 * 设置按钮一的点击，替换默认处理（默认处理见 setOnClickDialogListener）
	 */
	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		// Replaces the listener-dispatching click set up in init, so from then on button one no
		// longer reaches mDialogListener.
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	/**
	 * 按钮回调：按钮一调用 onCancel，按钮二调用 onConfirm（没有用 setButtonClick 替换时）
	 */
	public NiftyDialogBuilder setOnClickDialogListener(IDialogListener listener) {
		// The field is read only at click time, so the listener can be set or changed after the
		// dialog has been built.
		mDialogListener = listener;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	/**
	 * 内容区换成布局
	 */
	public NiftyDialogBuilder setCustomView(int resId) {
		// Inflated with the frame as parent but not attached, which gives it FrameLayout params;
		// setCustomView then adds it.
		View customView = LayoutInflater.from(mContext).inflate(resId, mFrameLayoutCustomView, false);
		return setCustomView(customView, mContext);
	}

	/**
	 * 内容区换成视图
	 */
	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// Any earlier content is removed first, so the frame holds at most one custom view;
		// passing null leaves it empty.
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		if (view != null) {
			mFrameLayoutCustomView.addView(view);
		}
		return this;
	}

	/**
	 * 返回键能否关闭
	 */
	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		this.isCancelable = cancelable;
		// Stores the flag and passes it on to Dialog.setCancelable.
		setCancelable(cancelable);
		return this;
	}

	/**
	 * 点对话框外面能否关闭
	 */
	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	/**
	 * 设置状态栏颜色资源
	 */
	public NiftyDialogBuilder setSystemBar(int colorResid) {
		tinColor = colorResid;
		applySystemBar();
		return this;
	}

	/**
	 * 状态栏颜色资源，0 为不设置
	 */
	protected int getSystemBarResid() {
		return tinColor;
	}

	private void applySystemBar() {
		int resid = getSystemBarResid();
		Window window = getWindow();
		// setStatusBarColor needs API 21, and resource 0 means no colour was asked for.
		if (resid == 0 || window == null || Build.VERSION.SDK_INT < 21) {
			return;
		}
		try {
			// getColor throws when the id does not name a colour; the catch then leaves the status
			// bar unchanged.
			window.setStatusBarColor(mContext.getResources().getColor(resid));
		} catch (Exception e) {
			// 不是颜色资源
		}
	}

	@Override
	public void show() {
		// A finishing Activity gets no dialog: show returns without showing it.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		// Applied on every show, so a colour given to the constructor reaches the window here.
		applySystemBar();
		super.show();
		if (type != null && mLinearLayoutView != null) {
			// Runs after super.show, once the panel is on screen, and only when withEffect has
			// chosen an effect.
			type.start(mLinearLayoutView, Math.abs(mDuration));
		}
	}
}
