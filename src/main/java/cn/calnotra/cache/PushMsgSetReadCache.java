/*
 * Batches read receipts for pushed messages. setLocalRead marks a message read locally, lowers the
 * unread count for its type and posts a refresh event. sendRemoteRead queues an id and starts a
 * background worker that sends queued ids to the server, working from the head of the queue.
 * Callers and the worker share both id lists, and an id that is already queued or already recorded
 * by setLocalRead is not queued again. clear stops the worker, drops the singleton and empties the
 * queue, so the next getInstance builds a fresh object.
 */
package cn.calnotra.cache;

import cn.calnotra.activity.teleconference.base.ThreadControl;
import cn.calnotra.application.EventConstant;
import cn.calnotra.im.msg.PushMsgObserver;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.servicemsg.MbMsgInfo;
import cn.calnotra.lib.httpinterface.servicemsg.ServiceMsgListControl;
import cn.calnotra.lib.httpinterface.servicemsg.ServiceMsgListParser;
import cn.calnotra.lib.httpinterface.servicemsg.ServiceMsgListResponseModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PushMsgSetReadCache {

	private static PushMsgSetReadCache mPushMsgCache = null;
	
	private ThreadControl threadRefreshStatus = null;
	
	private List<Integer> list_msgId = new ArrayList<Integer>();
	private List<Integer> list_msgId_readed = new ArrayList<Integer>();
	private boolean isSending = false;
	private boolean isLive = true;
	private ServiceMsgListControl control = null;
	
	public static PushMsgSetReadCache getInstance() {
		if (mPushMsgCache == null)
			mPushMsgCache = new PushMsgSetReadCache();
		
		return mPushMsgCache;
	}
	
	/**
	 * 只是将本地缓存标记为已读
	 * @param msgInfo
	 */
	public void setLocalRead(MbMsgInfo msgInfo) {
		if (msgInfo != null) {
			// The id goes through getInstance rather than this, so it lands in whichever instance
			// is current; sendRemoteRead later skips ids found in this list.
			PushMsgSetReadCache.getInstance().list_msgId_readed.add(msgInfo.getMsgId());
			msgInfo.status = 1;
			PushMsgObserver.getInstance().subtraction(msgInfo.getMsgType());
			EventBus.getDefault().post(EventConstant.PushMessageEvent.UNREAD_FREFRESH);
		}
	}
	
	public synchronized void sendRemoteRead(int msgId, final String msgType, MbMsgInfo msgInfo) {
		if (list_msgId.contains(msgId) || list_msgId_readed.contains(msgId))
			return;
		
		list_msgId.add(msgId);
		
		// Only one worker is started at a time; a call made while isSending is true just adds to
		// the queue that the running loop is draining.
		if (!isSending) {
			isSending = true;
			threadRefreshStatus = new ThreadControl() {
				
				@Override
				public void run() {
					while(isLive && list_msgId.size()>0) {
						control = new ServiceMsgListControl();
						final ServiceMsgListParser parser = new ServiceMsgListParser();
						
						OnSuccessListener<ServiceMsgListResponseModel> success = new OnSuccessListener<ServiceMsgListResponseModel>() {
							@Override
							public void onSuccess(ServiceMsgListResponseModel model, Response response) {
								if (parser.isSuccess()) {
									list_msgId.remove(0);
								} else {
									list_msgId.remove(0);
									if (response != null) {
										// Boxing to Integer makes remove take the object overload,
										// so the id value is removed rather than the element at
										// that index; the id can then be queued again.
										Integer msgId = (Integer) response.getId();
										list_msgId_readed.remove(msgId);
									}
								}
							}
						};
						
						OnErrorListener error = new OnErrorListener() {
							@Override
							public void onError(Ajax ajax, Response response) {
								list_msgId.remove(0);
								if (response != null) {
									Integer msgId = (Integer) response.getId();
									list_msgId_readed.remove(msgId);
								}
							}
						};
						
						int msgId = list_msgId.get(0);
						control.getRequestSynSetMsgRead(msgId, msgId, parser, success, error);
						
						if (isOver())
							break;
					}
					// This is cleared once the loop ends, so the next sendRemoteRead starts a new
					// worker.
					isSending = false;
				}
				
			};
			threadRefreshStatus.start();
		}

	}
	
	public void clear() {
		if (control != null)
			control.cancelAjaxRequest();
		mPushMsgCache = null;
		if (threadRefreshStatus != null)
			threadRefreshStatus.setOver(true);
		list_msgId.clear();
		isLive = false;
	}
	
}
