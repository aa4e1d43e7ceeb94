/*
 * Builds and sends one request for a page of past conferences. The full address is the meeting
 * domain from TmConfig followed by the address field. The page number, the page size and the token
 * TmConfig holds when getData runs go in as request data. The caller's parser and listeners get
 * the result. The request is registered with the proxy's helper, given flagAjax as its id and sent
 * asynchronously.
 */
package cn.calnotra.activity.teleconference.api.history;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

public class PageHistoryConfListControl extends BaseControl
{

	private String address = "ListHistoryConferences";

	private String key_currentPage = "currentPage";
	private String key_pageSize = "pageSize";
	private String key_token = "token";

	public PageHistoryConfListControl(ActivityProxy proxy)
	{
		super(proxy);
	}

	/**
	 * currentPage and pageSize pass through as strings unchanged. The returned Ajax is the same
	 * object that was registered and sent.
	 */
	public Ajax getData(String currentPage, String pageSize, PageHistoryConfListParse parser, OnSuccessListener<PageHistoryConfListModel> success, OnErrorListener error,
			int flagAjax)
	{
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingDomain() + address);
		ajax.setData(key_currentPage, currentPage);
		ajax.setData(key_pageSize, pageSize);
		ajax.setData(key_token, TmConfig.getToken());
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		mProxy.getHelper().addAjax(ajax);
		ajax.setId(flagAjax);
		ajax.send();
		return ajax;
	}
}
