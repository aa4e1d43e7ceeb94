/*
 * Holds the channel list and a count of channels flagged as new. The first getList loads channels
 * from the database and calls initChannel. initChannel fetches channels from the server on the
 * shared thread pool, replaces the stored rows and the list contents, and recounts new channels.
 * It posts the EventBus event 1 after every attempt, whether or not it succeeded.
 */
package cn.calnotra.com;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.Channel;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.VersionReadSharePrefsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelQuery {

	protected static final String TAG = "ChannelQuery";
	private static ChannelQuery instance = null;

	private List<Channel> mList = null;;
	private final AtomicBoolean isRunning = new AtomicBoolean(false);
	/**
	 * Number of channels that VersionReadSharePrefsUtil reports as new; reset before each rebuild
	 * from the server.
	 */
	private AtomicInteger newChannel = new AtomicInteger(0); // 似乎不是主线程调用，所以需要采用原子变量
	private AtomicBoolean isInitSuccee = new AtomicBoolean(false);

	private ChannelQuery() {
	}

	public void addNewChannel() {
		newChannel.set(newChannel.get()+1);;
	}
	public boolean isInitSuccee()
	{
		return isInitSuccee.get();
	}

	/**
	 * Never decrements below zero.
	 */
	public void subtractionNewChannel() {
		
		if(newChannel.get()!=0)
		{
		newChannel.set(newChannel.get()-1);;
		}
	}

	public int getNewChannel() {
			return newChannel.get();
	}

	public static ChannelQuery getInstance() {
		if (instance == null) {
			synchronized (ChannelQuery.class) {
				instance = new ChannelQuery();
			}
		}
		return instance;
	}

	/**
	 * CopyOnWriteArrayList iterators work on a snapshot and don't throw while the refresh thread
	 * clears and adds entries.
	 */
	public List<Channel> getList() {
		if (mList == null) {
			// 第一次获取的时候从数据库获取
			mList = new CopyOnWriteArrayList<Channel>(DaoFactory.getInstance().getChannelDao().search());
			initChannel();
		}
		return mList;
	}

	public void clear() {

		if (mList != null) {
			mList.clear();
		}
		mList = null;
		newChannel.set(0);
		isInitSuccee.set(false);
	}

	public void initChannel() {
		String token = AotImCom.getInstance().getToken();

		// Skipped without a token, or while a refresh is already running.
		if (TextUtil.isEmpty(token) || isRunning.get()) {
			return;
		}

		isRunning.set(true);
		SimbaApplication.simbaThreadpool.execute(new Runnable() {

			@Override
			public void run() {
				try {

					JSONObject json = EOSCom.getChannel();
					int code = JsonObjecthelper.getInt(json, "code");
					// Codes 0, 200 and 201 count as success; the stored channel rows are deleted
					// before the response is parsed.
					if (code == 0 || code == 200 || code == 201) {
						 DaoFactory.getInstance().getChannelDao().delete();// 删除数据库数据
						// 刷新条目
						GlobalVarData.getInstance().setUpdate(true);
						// The existing list object is reused, so callers holding the result of
						// getList see the new contents.
						List<Channel> list = mList;
						if (list == null) {
							list = new CopyOnWriteArrayList<Channel>();
							mList = list;
						} else {
							list.clear();
						}
						isInitSuccee.set(true);
						if (json != null) {
							SimbaLog.i(TAG, "json:" + json);
							JSONArray array = JsonObjecthelper.getJSONArray(
									json, "channelInfoList");
							if (array != null && array.length() > 0) {
								// The counter is reset and the database is refilled only when the
								// array has entries.
								newChannel.set(0);
								for (int i = 0; i < array.length(); i++) {
									Channel channel = new Channel(
											JsonObjecthelper.getJSONObject(
													array, i));
									list.add(channel);
									if(VersionReadSharePrefsUtil.isShowNewVersion(channel.getKey())){
										addNewChannel();
									
									}

								}
								// 批量添加到数据库
								DaoFactory.getInstance().getChannelDao()
										.inserts(list);
							}
						}
					}

				} catch (HttpException e) {
					e.printStackTrace();
				} finally {
					// 通知频道列表已刷新
					EventBus.getDefault().post(1);
					isRunning.set(false);
				}
			}
		});

	}

}
