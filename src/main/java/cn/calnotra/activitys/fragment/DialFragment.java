/*
 * A dialer screen that combines a numeric keypad, two call-log lists (missed calls and all calls)
 * and a contact search list that filters on the typed digits. Calls go either through
 * OptToMainServiceTool or to the system dialer. onCreateView builds the adapters, binds the views,
 * wires the listeners, may create a loading dialog, fills the logs from CallRecordCacheManager and
 * prepares key sounds. The input field's TextWatcher drives the mode: text present switches to
 * contact search, empty text switches back to the all-calls log. A static flag carries the
 * keypad's shown or hidden state to later instances. Event callbacks refresh the log, refilter
 * contacts and drop the loading dialog.
 */
package cn.calnotra.activitys.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.DialActivity;
import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.adapter.CallRecordAdapter;
import cn.calnotra.adapter.DialContactsAdapter;
import cn.calnotra.application.EventConstant;
import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.cache.CallRecordCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.service.OptToMainServiceTool;
import cn.calnotra.util.Contact;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.SoundTool;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cn.task.GenericTask;
import com.mitatec.SIPhone;

/**
 * 拨号fragment
 */
public class DialFragment extends VoipBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener
{

	private static final String TAG = "DialFragment";

	// 是否显示拨号面板
	private static boolean isShowBaoHaoPan = true;

	/**
	 * The three modes setCallRecord switches on: TYPE_MISS shows the missed-call list, TYPE_ALL
	 * shows the all-calls list, and TYPE_search shows the contact search list instead of both
	 * logs.
	 */
	public static final int TYPE_MISS = 0;
	public static final int TYPE_ALL = 1;
	public static final int TYPE_search = 2;
	/**
	 * Current mode, written by setCallRecord and by the TextWatcher. onEventMainThread reruns the
	 * contact filter only while this is TYPE_search.
	 */
	private int showType = TYPE_ALL;

	/**
	 * Assigned only when contacts are still loading at view creation. onLoadFinishLoacalAllContact
	 * dismisses it and sets it back to null.
	 */
	private Dialog pDialog;

	/**
	 * If still running, this task is cancelled in onDestroyView.
	 */
	protected GenericTask queryCallRecordTask;
	protected GenericTask queryContactTask;

	// #############------- 拨号盘相关 -------#############
	private View view;

	private DialContactsAdapter contactsAdapter;
	private CallRecordAdapter mCallRecordAdapter_miss;
	private CallRecordAdapter mCallRecordAdapter_all;

	private Context ctx;
	private TextView tv_simbacall;
	private TextView btn_miss;
	private TextView btn_all;
	private ImageView dial_hide;
	private ImageView mDeleteBtn;
	private ListView mContactsListView;
	private SwipeMenuListView listView_miss;
	private SwipeMenuListView listView_all;
	private TextView subTitleText;
	private ImageView keyboard_show;

	private AnimationDrawable animDraw;

	/**
	 * Mirrors the input text and is updated on every text change, so a contact-change event can
	 * rerun the same filter without reading the view.
	 */
	private String currentNumber = "";

	private View scrollLayout;

	private LinearLayout bohaopanLayout;

	private EditText inputEditText;
	/**
	 * Each keypad press is ignored, with no sound, once the text length reaches this value.
	 */
	private static final int INPUT_LENGTH = 900;// 拨号盘的输入框输入框限制长度
	private View btn_simbacall;
	/**
	 * Cleared only in the hide animation's onAnimationEnd.
	 */
	private boolean startHide = false;// 防止拨号盘隐藏动画执行期间多次点击空白处后，动画执行超过1次

	private View btn_GSMcall;

	private DialFragment instance;

	/**
	 * Creates the fragment with no arguments, so onStart starts with an empty input field.
	 */
	public static DialFragment newInstance()
	{
		return new DialFragment();
	}

	/**
	 * Starts SoundTool's initialisation ahead of any key press, so play() has sounds to use.
	 */
	private void initKeySound()
	{
		SoundTool st = SoundTool.getInstance();
		st.initInThread();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Clearing the field fires the TextWatcher, which resets showType to TYPE_ALL and restores
		// the gray call button. The number DialActivity was opened with fills it the first time
		// only: it is removed from the arguments once used.
		Bundle args = getArguments();
		inputEditText.setText(args == null ? "" : args.getString(DialActivity.PHONENUMBER, ""));
		if (args != null)
			args.remove(DialActivity.PHONENUMBER);
		// Applies the static flag, so a keypad hidden in one instance stays hidden in the next.
		bohaopanLayout.setVisibility(isShowBaoHaoPan ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to the foreground clears the missed-call notification.
		onShow();
	}

	/**
	 * 当fragment切换到前台时的处理
	 */
	public void onShow()
	{
		// U话通来电横幅处理
		NotificationCall.getInstance().cancelNotificationMiss();
	}


	/**
	 * EventBus回调
	 * 
	 * @param type
	 */
	public void onEventMainThread(EventConstant.EventPhoneDB type)
	{
		// 如果改变通话记录
		if (type == EventConstant.EventPhoneDB.CALLS_RECORD_CHANGE)
		{
			// refreshLv rebinds the adapters only when the cache reports an update. Whatever the
			// event type, the callback ends by dismissing the loading dialog.
			refreshLv();
		}
		// 如果改变联系人
		if (type == EventConstant.EventPhoneDB.CONTACT_CHANGE)
		{
			// A contact change matters only while search results are visible and text is present.
			// In log modes the filter is left alone.
			if (showType == TYPE_search)
			{
				if (!TextUtils.isEmpty(currentNumber))
					contactsAdapter.getFilter().filter(currentNumber);
			}
		}
		//监听通讯录加载完成
		onLoadFinishLoacalAllContact();
	}

	public void setCallingStatus()
	{
		//拨号状态
		SIPhone.getInstanceOpt().getCurrentLineState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept for the TextWatcher's colour lookups and the SharePrefs calls made from listeners.
		ctx = getActivity();
	}

	private void showProgress()
	{
		// 通讯录未加载完成时创建加载对话框
		boolean isLoading = LocalAllContactsCache.getInstance().isLoadFinish == false;
		// When contacts have already finished loading, pDialog stays null and the later dismissal
		// finds nothing to do.
		if(isLoading)
			pDialog = new LoadingProgressDialogBuilder(getActivity());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// animDraw may be null here, so it is checked before stopping.
		if (animDraw != null)
		{
			if (animDraw.isRunning()) animDraw.stop();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		NotificationCall.getInstance().cancelNotificationMiss();

		// Order matters below. The adapters must exist before initComponent attaches them and
		// applies the initial mode. initEvent uses the views that initComponent looked up.
		// refreshLv needs both adapters.
		view = inflater.inflate(R.layout.fragment_dial, container, false);

		initAdapter();
		initComponent(view);
		initEvent();
		showProgress();
		refreshLv();
		initKeySound();
		return view;
	}

	public void initAdapter()
	{
		// The two log lists get separate CallRecordAdapter instances, so each keeps its own data
		// set.
		contactsAdapter = new DialContactsAdapter(getActivity(), null);
		mCallRecordAdapter_miss = new CallRecordAdapter(getActivity());
		mCallRecordAdapter_all = new CallRecordAdapter(getActivity());
	}

	protected void initComponent(View view)
	{
		// Container of both call-log lists. Search mode hides it as a whole.
		scrollLayout = view.findViewById(R.id.call_log_scroll);

		listView_miss = (SwipeMenuListView) view.findViewById(R.id.call_log_listmiss);
		listView_all = (SwipeMenuListView) view.findViewById(R.id.call_log_listall);

		mContactsListView = (ListView) view.findViewById(R.id.contact_swiplist);

		subTitleText = (TextView) view.findViewById(R.id.dial_tv_title);
		bohaopanLayout = (LinearLayout) view.findViewById(R.id.bohaopan);

		inputEditText = (EditText) view.findViewById(R.id.et_input);
		keyboard_show = (ImageView) view.findViewById(R.id.dial_iv_showKeyboard);

		btn_GSMcall = view.findViewById(R.id.btn_dial);
		btn_simbacall = view.findViewById(R.id.includeBohaopan_btn_simbacall);
		tv_simbacall = (TextView) view.findViewById(R.id.includeBohaopan_tv_simbacall);
		// Starts with the gray background, matching what afterTextChanged sets for empty text.
		btn_simbacall.setBackgroundResource(R.drawable.x_dial_num0);

		dial_hide = (ImageView) view.findViewById(R.id.dial_hide);
		mDeleteBtn = (ImageView) view.findViewById(R.id.delete);

		btn_miss = (TextView) view.findViewById(R.id.dial_iv_miss);
		btn_all = (TextView) view.findViewById(R.id.dial_tv_all);

		mContactsListView.setAdapter(contactsAdapter);
		initSwipeListView(listView_miss, mCallRecordAdapter_miss);
		initSwipeListView(listView_all, mCallRecordAdapter_all);
		
		 // Applies the current showType (TYPE_ALL on a fresh fragment), so the correct list and
		 // tab colours show before any input.
		 showCallRecordSelectUI(showType);
	}

	protected void initEvent()
	{
		// Each key's view tag supplies the character that onClick appends.
		view.findViewById(R.id.dialNum1).setOnClickListener(this);
		view.findViewById(R.id.dialNum2).setOnClickListener(this);
		view.findViewById(R.id.dialNum3).setOnClickListener(this);
		view.findViewById(R.id.dialNum4).setOnClickListener(this);
		view.findViewById(R.id.dialNum5).setOnClickListener(this);
		view.findViewById(R.id.dialNum6).setOnClickListener(this);
		view.findViewById(R.id.dialNum7).setOnClickListener(this);
		view.findViewById(R.id.dialNum8).setOnClickListener(this);
		view.findViewById(R.id.dialNum9).setOnClickListener(this);
		view.findViewById(R.id.dialNum0).setOnClickListener(this);
		view.findViewById(R.id.dialx).setOnClickListener(this);
		view.findViewById(R.id.dialj).setOnClickListener(this);

		keyboard_show.setOnClickListener(this);
		dial_hide.setOnClickListener(this);

		mDeleteBtn.setOnClickListener(this);
		mDeleteBtn.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// Clears the whole number. The TextWatcher then switches back to the all-calls
				// log. Returning false leaves the long press unconsumed.
				inputEditText.setText("");
				return false;
			}
		});

		btn_GSMcall.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// false routes through the system dialer, and true places the call through
				// OptToMainServiceTool (see startCall).
				startCall(false);
			}
		});

		btn_simbacall.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startCall(true);
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Updated before branching, so the value is current even when the text becomes
				// empty.
				currentNumber = s.toString();
				if (s.length() < 1)// 输入内容为空
				{
					// Empty input returns to the all-calls log.
					showType = TYPE_ALL;
					showCallRecordSelectUI(showType);
				} else
				{
					// Any text switches to search mode and filters the contacts by the whole typed
					// string, once per change.
					showType = TYPE_search;
					showCallRecordSelectUI(TYPE_search);// 这里必须写成提交查询
					if (!TextUtils.isEmpty(s.toString()))
					{
						contactsAdapter.getFilter().filter(s.toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Recolours the app-call button: gray background, dark text and gray icon when
				// empty, call styling otherwise.
				if (s.toString() == null || s.toString().equals(""))
				{
					btn_simbacall.setBackgroundResource(R.drawable.x_dial_num0);
					tv_simbacall.setTextColor(ctx.getResources()
							.getColor(R.color.dial_word_bohaoBlack));

					UIUtils.setTvDirectionImg(ctx, tv_simbacall, R.drawable.i_dial_simbacall_gray, 1);
					
				} else
				{
					btn_simbacall.setBackgroundResource(R.drawable.x_dial_call);
					tv_simbacall.setTextColor(ctx.getResources().getColor(R.color.white));
					UIUtils.setTvDirectionImg(ctx, tv_simbacall, R.drawable.i_dial_simbacall, 1);
					
				}
			}
		});

		mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The number is saved as lastCall before dialing, so an empty-input press of the
				// call button can refill it later.
				if (position != -1)
				{
					Contact bean = (Contact) parent.getAdapter().getItem(position);
					if (bean != null)
					{
						SharePrefs.set(ctx, "lastCall", bean.getPhoneNum());
						OptToMainServiceTool._call(bean.getName(), bean.getPhoneNum());
					}
				}
			}
		});
		mContactsListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Starting a finger drag on the results while the keypad shows hides it through
				// toggleBoHaoPan, which ignores the request if a hide is already running.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL
						&& bohaopanLayout.getVisibility() == View.VISIBLE)
				{
					toggleBoHaoPan();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{

			}
		});

		btn_miss.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The tabs change mode without clearing the input, so a tab can leave search mode
				// while text remains. The next keystroke returns to search.
				showCallRecordSelectUI(TYPE_MISS);
			}
		});
		btn_all.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showCallRecordSelectUI(TYPE_ALL);
			}
		});

		// A ListView holds one item-click listener, so the anonymous listener set below for
		// listView_all replaces this one.
		listView_all.setOnItemClickListener(this);

		// One creator is shared by both log lists. Each row gets a single 90dp remove item.
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{

			@Override
			public void create(SwipeMenu menu)
			{
				SwipeMenuItem removeItem = new SwipeMenuItem(getActivity());
				// set item background
				removeItem.setBackground(new ColorDrawable(getActivity().getResources().getColor(
						R.color.dial_word_bottomtv_check)));
				// set item width
				removeItem.setWidth(UIUtils.dp2px(getActivity(), 90));
				// set item title
				removeItem.setTitle(R.string.remove);
				// set item title color
				removeItem.setTitleColor(Color.WHITE);
				removeItem.setTitleSize(14);
				menu.addMenuItem(removeItem);
			}
		};

		listView_miss.setMenuCreator(creator);
		listView_all.setMenuCreator(creator);
		listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				// Tapping a log row calls the stored number through the service, then records it
				// as lastCall.
				Object obj = mCallRecordAdapter_all.getItem(position);
				if (obj != null)
				{
					CallRecordBean mCallRecordBean = (CallRecordBean) obj;
					OptToMainServiceTool._call(mCallRecordBean.nickname,
							mCallRecordBean.phone_number);
					SharePrefs.set(getActivity(), "lastCall", mCallRecordBean.phone_number);
				}
			}
		});

		listView_all.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// A source of 1 is deleted through SystemContactDBHelper by _ID. Any other value
				// is deleted from the app DAO by id as a string. The bean is then removed from
				// both cached lists, since a missed call appears in each, and refreshLv runs.
				// refreshLv rebinds only if the cache reports an update.
				CallRecordBean bean = mCallRecordAdapter_all.getMlist().get(position);
				if (bean.source == 1)
					SystemContactDBHelper.deletePhoneCallRecord(bean._ID);
				else
					DaoFactory.getInstance().getCallRecordDao().deleteById(bean.id + "");	
				CallRecordCacheManager.getInstance().getAllList().remove(bean);
				CallRecordCacheManager.getInstance().getMissList().remove(bean);
				refreshLv();
				return false;
			}
		});

		listView_miss.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				Object obj = mCallRecordAdapter_miss.getItem(position);
				if (obj != null)
				{
					CallRecordBean mCallRecordBean = (CallRecordBean) obj;
					OptToMainServiceTool._call(mCallRecordBean.nickname,
							mCallRecordBean.phone_number);
					SharePrefs.set(getActivity(), "lastCall", mCallRecordBean.phone_number);
				}
			}
		});
		listView_miss.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Same deletion path as the all-calls list, indexed into the missed adapter's
				// list.
				CallRecordBean bean = mCallRecordAdapter_miss.getMlist().get(position);
				if (bean.source == 1)
					SystemContactDBHelper.deletePhoneCallRecord(bean._ID);
				else
					DaoFactory.getInstance().getCallRecordDao().deleteById(bean.id + "");	
				CallRecordCacheManager.getInstance().getAllList().remove(bean);
				CallRecordCacheManager.getInstance().getMissList().remove(bean);
				refreshLv();
				return false;
			}

		});

	}

	private void play(int id)
	{
		// Digit keys pass their own digit as the sound id, and the two symbol keys pass 11 and 12.
		// Every key plays at a fixed volume of 0.24.
		SoundTool.getInstance().playAlice(id, 0.24f);
	}

	private void input(String value)
	{
		String text = inputEditText.getText().toString();
		text += value;
		// setText replaces the text and fires the TextWatcher, so each key press triggers a mode
		// check and a filter pass. The selection is then moved back to the end.
		inputEditText.setText(text);
		inputEditText.setSelection(text.length());
	}

	/**
	 * 删除拨号盘输入框一个字符
	 */
	private void delete()
	{
		String text = inputEditText.getText().toString();
		// Empty text is left untouched, so no TextWatcher callback fires. For example, "138"
		// becomes "13" and refilters on "13".
		if (text.length() > 0)
		{
			text = text.substring(0, text.length() - 1);
			inputEditText.setText(text);
			inputEditText.setSelection(text.length());
		}
	}

	@Override
	public void onClick(View v)
	{
		// Shared by the keypad, the show/hide buttons and the delete button. Each character key
		// checks the length limit before playing and appending.
		switch (v.getId())
		{
		case R.id.dial_iv_showKeyboard:
		case R.id.dial_hide:
			// 控制显隐
			toggleBoHaoPan();
			break;

		case R.id.dialNum1:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(1);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum2:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(2);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum3:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(3);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum4:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(4);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum5:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(5);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum6:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(6);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum7:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(7);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum8:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(8);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum9:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(9);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialx:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(11);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialNum0:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(0);
				input(v.getTag().toString());
			}
			break;
		case R.id.dialj:
			if (inputEditText.getText().length() < INPUT_LENGTH)
			{
				play(12);
				input(v.getTag().toString());
			}
			break;
		case R.id.delete:
			delete();
			break;
		}
	}

	/**
	 * 切换底部按钮样式
	 * 
	 * @param type
	 */
	private void setCallRecord(int type)
	{
		// Search mode hides scrollLayout but leaves the inner lists' visibility as it was.
		// Returning to a log mode then explicitly picks one list again.
		showType = type;
		switch (showType)
		{
		case TYPE_MISS:
			scrollLayout.setVisibility(View.VISIBLE);
			mContactsListView.setVisibility(View.GONE);
			listView_all.setVisibility(View.GONE);
			listView_miss.setVisibility(View.VISIBLE);
			subTitleText.setText(R.string.call_records);
			btn_miss.setTextColor(getResources().getColor(R.color.white));
			btn_all.setTextColor(getResources().getColor(R.color.dial_word_bottomtv_check));
			btn_miss.setBackgroundResource(R.drawable.x_dial_bottomleft_bg);
			btn_all.setBackgroundResource(R.drawable.x_dial_bottomright_bg_0);
			break;
		case TYPE_ALL:
			scrollLayout.setVisibility(View.VISIBLE);
			mContactsListView.setVisibility(View.GONE);
			listView_miss.setVisibility(View.GONE);
			listView_all.setVisibility(View.VISIBLE);
			subTitleText.setText("通话记录");
			btn_miss.setTextColor(getResources().getColor(R.color.dial_word_bottomtv_check));
			btn_all.setTextColor(getResources().getColor(R.color.white));
			btn_miss.setBackgroundResource(R.drawable.x_dial_bottomleft_bg_0);
			btn_all.setBackgroundResource(R.drawable.x_dial_bottomright_bg);
			break;
		case TYPE_search:
			// In search mode both tabs are drawn unselected.
			subTitleText.setText(R.string.search_result);
			scrollLayout.setVisibility(View.GONE);
			mContactsListView.setVisibility(View.VISIBLE);
			btn_miss.setTextColor(getResources().getColor(R.color.dial_word_bottomtv_check));
			btn_all.setTextColor(getResources().getColor(R.color.dial_word_bottomtv_check));
			btn_miss.setBackgroundResource(R.drawable.x_dial_bottomleft_bg_0);
			btn_all.setBackgroundResource(R.drawable.x_dial_bottomright_bg_0);
			break;
		}
	}

	/**
	 * 拨号盘事件
	 * 
	 * @param type
	 */
	private void showCallRecordSelectUI(int type)
	{
		// Every mode change in this class goes through here.
		setCallRecord(type);
	}

	/** 显示或隐藏拨号盘 */
	public void toggleBoHaoPan()
	{
		// A show is never started during a hide, because the panel stays VISIBLE until the hide
		// animation ends, so this branch is not taken then. startHide blocks a second hide.
		if (bohaopanLayout.getVisibility() == View.GONE)
		{
			showBohaoPan();
		} else
		{
			if (startHide == false)
				hideBohaopan();
		}
	}

	public void showBohaoPan()
	{
		// Unlike the hide path, the static flag is set at once rather than when the animation
		// ends.
		Animation animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
		animationIn.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				bohaopanLayout.clearAnimation();
			}
		});
		bohaopanLayout.setVisibility(View.VISIBLE);
		bohaopanLayout.startAnimation(animationIn);
		isShowBaoHaoPan = true;
	}

	protected void hideBohaopan()
	{
		// Set before the animation starts, so taps during the slide-out are ignored by
		// toggleBoHaoPan.
		startHide = true;
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// GONE is applied only at the end, so the panel stays drawn throughout the
				// slide-out animation.
				bohaopanLayout.setVisibility(View.GONE);
				isShowBaoHaoPan = false;
				startHide = false;
				bohaopanLayout.clearAnimation();
			}
		});
		// Kept VISIBLE so the out animation has something to draw.
		bohaopanLayout.setVisibility(View.VISIBLE);
		bohaopanLayout.startAnimation(animation);
	}

	/**
	 * 刷新适配器数据
	 */
	private void refreshLv()
	{
		// Only a return value of 2 rebinds the adapters. Any other value leaves both lists showing
		// their current data.
		boolean isUpdate = CallRecordCacheManager.getInstance().initCallRecordData() == 2;
		if (isUpdate)
		{
			mCallRecordAdapter_miss.setList(CallRecordCacheManager.getInstance().getMissList());
			mCallRecordAdapter_all.setList(CallRecordCacheManager.getInstance().getAllList());
			mCallRecordAdapter_miss.notifyDataSetChanged();
			mCallRecordAdapter_all.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView()
	{
		// The query task is stopped before the view is torn down.
		if (queryCallRecordTask != null
				&& queryCallRecordTask.getStatus() == AsyncTask.Status.RUNNING)
				queryCallRecordTask.cancel(true);
		super.onDestroyView();
	}

	/**
	 * The call-state callbacks from the base fragment are left empty, so this screen does not
	 * react to them.
	 */
	@Override
	public void onCalloutRing(int index, String msg)
	{

	}

	@Override
	public void onCalloutFalse(int index, String msg)
	{

	}

	@Override
	public void onLineReleased(int index, String msg)
	{

	}

	@Override
	public void handleConnectedTimeAndStates(int index)
	{

	}

	@Override
	public void onBeHangup(int index, String msg)
	{

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Unlike the contact list's own scroll listener, this one calls hideBohaopan directly
		// instead of toggling.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL
				&& bohaopanLayout.getVisibility() == View.VISIBLE)
		{
			hideBohaopan();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
	{
		// Assumes the clicked list's adapter is a CallRecordAdapter. A null item is skipped.
		CallRecordAdapter ad = (CallRecordAdapter) parent.getAdapter();
		Object obj = ad.getItem(position);

		if (obj != null)
		{
			CallRecordBean mCallRecordBean = (CallRecordBean) obj;
			OptToMainServiceTool._call(mCallRecordBean.nickname, mCallRecordBean.phone_number);
			SharePrefs.set(getActivity(), "lastCall", mCallRecordBean.phone_number);
		}
	}

	private void startCall(boolean isSimabaCall)
	{
		// username starts as the typed number and is replaced only by a Simba user name or a
		// matching contact name.
		String phoneNum = inputEditText.getText().toString();
		String username = phoneNum;
		if (phoneNum == null || phoneNum.length() < 1)// 输入框空输入最后一次拨打的号码
		{
			// Empty input does not dial. It fills the field with the last called number (empty if
			// none), and a second press dials it.
			inputEditText.setText(SharePrefs.get(ctx, "lastCall", ""));
		} else
		{
			// Any '#' rejects the number. A '*' is accepted only as the first character: "*123"
			// passes, "1*23" shows the toast.
			if (phoneNum.contains("#"))// 忽略输入框中的#号
			{
				ToastUtils.display(getActivity(), R.string.note_for_noNumber);
			} else if (phoneNum.contains("*") && !phoneNum.startsWith("*"))// 忽略输入框中除首字符外的*号
			{
				ToastUtils.display(getActivity(), R.string.note_for_noNumber);
			} else
			{
				// 确保是一个合法电话后保存至拨号记录
				SharePrefs.set(ctx, "lastCall", phoneNum);

				// simba号码则取对应用户名
				if (UserCacheManager.getInstance().isSimbaNumber(phoneNum))
				{
					username = UserCacheManager.getInstance().getUserNameBySimbaId(phoneNum);
				} else
				{// 如果当前列表中有符合条件的联系人，使用联系人的手机号和姓名
					// Only the top filtered contact is checked. Example: typed "12345" and stored
					// "+8612345" match, so the call uses the contact's name and "+8612345".
					if (contactsAdapter.getCount() > 0)
					{
						Contact bean = contactsAdapter.getItem(0);
						String name = bean.getName();
						String num = bean.getPhoneNum();
						// An empty or null contact name skips the substitution.
						if (name == null || "".equals(name));
						else
						{
							if (phoneNum.equals(num) || ("+86" + phoneNum).equals(num))
							{
								username = name;
								phoneNum = num;
							}
						}
					}
				}

				// The system-dialer path uses only the number, so username affects only the
				// service call.
				if (isSimabaCall)// simba拨打个人
				{
					OptToMainServiceTool._call(username, phoneNum);
				} else
				{
					SimbaVoipUtils.startSystemCall_main(phoneNum, getActivity());
				}
			}
		}
	}
	/**
	 * 初始化SwipListView 侧滑edip拉动右侧显示删除
	 */
	private void initSwipeListView(SwipeMenuListView listView, CallRecordAdapter adapter) {
		listView.setAdapter(adapter);
		// Removes the row dividers.
		listView.setDivider(null); // 去除间隔线
		// A cache colour hint of 0 is transparent, so rows keep their own background while
		// scrolling.
		listView.setCacheColorHint(0);
	}
	
	/**
	 * 通讯录全部加载完毕
	 */
	public void onLoadFinishLoacalAllContact() {
		// Any exception from dismiss is printed and swallowed. finally clears pDialog either way,
		// so later events skip the dismissal.
		try {
			if (pDialog != null) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pDialog = null;
		}
	}

}
