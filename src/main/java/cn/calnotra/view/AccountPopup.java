/*
 * Drop-down list of stored accounts shown under an anchor view. Selecting an account reports it
 * through IAccountOper and closes the list. The popup actually shown is the inner PopupWindow held
 * in window, while the root view inflated by initView is also set as this object's own content.
 * Each show runs preShow first, which re-reads the accounts from the database, sizes the window to
 * the anchor and makes it focusable and outside-touchable. The window can be dismissed by a touch
 * outside it, by the menu key, by a selection, or by onDelete from the adapter.
 */
package cn.calnotra.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.calnotra.activity.R;
import cn.calnotra.adapter.AccountAdapter;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.DaoFactory;

import java.util.List;

public class AccountPopup extends PopupWindow implements AccountAdapter.IOnOper{

	protected final View anchor;

	/**
	 * The window that show and every dismiss act on. It closes itself on ACTION_OUTSIDE, which it
	 * only receives because preShow calls setOutsideTouchable(true).
	 */
	protected final PopupWindow window;

	private ListView lvUserList;

	private AccountAdapter mAdapter;

	protected View root;

	protected Drawable background = null;

	protected final WindowManager windowManager;

	protected final Context context;

	protected final LayoutInflater inflater;

	private IAccountOper mOper;

	public AccountPopup(View anchor,IAccountOper oper) {
	    super(anchor);
	    this.mOper = oper;
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());

		window.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();

					return true;

				}

				return false;
			}
		});
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		context = anchor.getContext();
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView();
	}

	/**
	 * 初始化popview
	 */
	protected void initView() {
		root = (ViewGroup) inflater.inflate(R.layout.account_popup, null);
		//设置一个layout可获得焦点
		root.setFocusableInTouchMode(true);
		
		root.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    boolean rs = false;
			    // The menu key only closes the window while it is showing, and returns true only
			    // in that case so that other keys pass through.
			    if(keyCode == KeyEvent.KEYCODE_MENU && window.isShowing()){
			        window.dismiss();
			        rs = true;
			    }
				return rs;
			}
		});
		lvUserList = (ListView) root.findViewById(R.id.account_popup_list);
		
		setContentView(root);
		
		lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // The adapter's item at the clicked position goes to the callback before the
			    // window closes.
			    AccountBean mUser  = (AccountBean)mAdapter.getItem(position);
			    mOper.onSelectAccount(mUser);
				window.dismiss();
			}
		});
	}
	
	/**
	 * Accounts are reloaded from the database on every show, so changes since the last opening
	 * appear. The adapter is created once and then reused with the new data.
	 */
	private void initData(){
	    List<AccountBean> users  = DaoFactory.getInstance().getAccountDao().search();
	    if(mAdapter == null){
	        mAdapter = new AccountAdapter(context, this);
	    }
	    mAdapter.setData(users);
	    lvUserList.setAdapter(mAdapter);
	}
	
	/**
	 * 显示popview
	 * 
	 * @param xoffset
	 */
	public void show(int xoffset) {
		// preShow must come first because it loads the list, sets the width and background, and
		// attaches root to the window that showAsDropDown displays.
		preShow();

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A y offset of -2 moves the list up by 2 pixels, so it overlaps the bottom of the anchor.
		window.showAsDropDown(anchor, 0, -2);

		// 显示动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		// The fade runs from 10% to full opacity over 100 ms.
		alphaAnimation.setDuration(100);
		root.startAnimation(alphaAnimation);

	}

	protected void preShow() {
	    initData();
		if (background == null) {
			// When no background is set, an empty BitmapDrawable is used.
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(background);
		}

		// The width copies the anchor's measured width, so it is 0 if the anchor has not been
		// measured yet.
		int width = anchor.getMeasuredWidth();
		window.setWidth(width);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	/**
	 * Called by the adapter through IOnOper. It selects the first remaining account, or reports
	 * null when the list is empty, then closes the window.
	 */
	@Override
	public void onDelete() {
	    //如果当前的用户数大于0  则选中第一个用户
	    if(mAdapter.getCount()>0){
	        AccountBean mUser  = (AccountBean)mAdapter.getItem(0);
	        mOper.onSelectAccount(mUser);
		}else{
		    mOper.onSelectAccount(null);
		}
	    
	    window.dismiss();
	}
	
	public interface IAccountOper{
	    /**
	     * 选中
	     * @param mUser
	     */
	    void onSelectAccount(AccountBean mUser);
	}

}
