/*
 * Builds GET requests to the business middleware for service messages. getRequestMsg fetches one
 * page asynchronously, and getRequestSynSetMsgRead marks one message read on the calling thread.
 * Both first resolve a context. They then fill the shared type, token and sid fields plus their
 * own subType and arguments, and attach the caller's parser and listeners. Finally they hand the
 * request to the page helper or to this control, set its id, and only then send it.
 */
package cn.calnotra.lib.httpinterface.servicemsg;

import android.content.Context;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.CustomVersionUtil;

/**
 * 服务消息：分页获取某类消息、把一条消息标为已读。
 * GET 业务中间件 Config.getOtherDomain，参数 type=mbMsg、subType、token、sid。
 * 页面里使用时传入页面代理，请求随页面销毁中止；不依赖页面时（无参构造）由cancelAjaxRequest中止。
 */
public class ServiceMsgListControl extends BaseControl {

	/**
	 * Value of the type field shared by both requests; the subType constants below pick the
	 * operation.
	 */
	public static final String TYPE_mbMsg = "mbMsg";
	public static final String SUBTYPE_getMsgList = "getMsgList";
	public static final String SUBTYPE_setMsgRead = "setMsgRead";

	public ServiceMsgListControl() {
		super();
	}

	public ServiceMsgListControl(ActivityProxy proxy) {
		super(proxy);
	}

	/**
	 * Prefers the page's activity. With no proxy, or a proxy whose activity is gone, it falls back
	 * to the application context, so the no-argument constructor still has a context.
	 */
	private Context getContext() {
		if (mProxy != null && mProxy.getActivity() != null) {
			return mProxy.getActivity();
		}
		return SimbaApplication.mContext;
	}

	/**
	 * Registers the request with whoever may need to abort it: the page helper when one exists,
	 * otherwise this control's own list.
	 */
	private void manage(Ajax ajax) {
		if (mProxy != null && mProxy.getHelper() != null) {
			mProxy.getHelper().addAjax(ajax);
		} else {
			addAjax(ajax);
		}
	}

	/**
	 * 分页获取某类服务消息（异步），请求id为页码
	 * 
	 * @param page 页码，从1开始
	 * @param pageSize 每页条数
	 * @param status 0：全部，1：只要未读的
	 * @param msgType 消息类型，如"OA"
	 */
	public Ajax getRequestMsg(int page, int pageSize, int status, String msgType, ServiceMsgListParser parser,
			OnSuccessListener<ServiceMsgListResponseModel> success, OnErrorListener error) {
		Context context = getContext();
		Ajax ajax = AjaxUtil.get(context, Config.getOtherDomain(context));
		ajax.setData("type", TYPE_mbMsg);
		ajax.setData("subType", SUBTYPE_getMsgList);
		ajax.setData("token", AotImCom.getInstance().getToken());
		// A null msgType is sent as an empty value rather than the text "null".
		ajax.setData("msgType", msgType == null ? "" : msgType);
		// Numbers go out as decimal strings, e.g. page 2, pageSize 20 and status 1 send "2", "20"
		// and "1".
		ajax.setData("page", page + "");
		ajax.setData("pageSize", pageSize + "");
		ajax.setData("status", status + "");
		ajax.setData("sid", CustomVersionUtil.str_client_sid());

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);

		manage(ajax);
		// The page number doubles as the request id, so concurrent page requests carry distinct
		// ids.
		ajax.setId(page);
		ajax.send();
		return ajax;
	}

	/**
	 * 把一条服务消息标为已读。同步请求：在调用线程中执行，返回前已经回调，不要在主线程调用。
	 * 
	 * @param id 请求id
	 * @param msgId 消息id
	 */
	public Ajax getRequestSynSetMsgRead(int id, int msgId, ServiceMsgListParser parser,
			OnSuccessListener<ServiceMsgListResponseModel> success, OnErrorListener error) {
		Context context = getContext();
		Ajax ajax = AjaxUtil.get(context, Config.getOtherDomain(context));
		ajax.setData("type", TYPE_mbMsg);
		ajax.setData("subType", SUBTYPE_setMsgRead);
		ajax.setData("token", AotImCom.getInstance().getToken());
		ajax.setData("msgId", msgId + "");
		ajax.setData("sid", CustomVersionUtil.str_client_sid());

		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);

		manage(ajax);
		ajax.setId(id);
		// sendSyn blocks until the reply has been handled, so the returned Ajax is already
		// finished.
		ajax.sendSyn();
		return ajax;
	}
}
