/*
 * Fetches pages of shared files from the all-sharing endpoint, either across all sharing files or
 * within one folder chosen by f_id. Each method fills the request with the IM token, an operation
 * type (getSharingFiles or getSharingFolderFiles), the page number as a string and an optional
 * fileName filter. It then sets the listeners and parser, registers the request with the proxy's
 * helper, sends it and returns it.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefiles;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.lib.httpinterface.sharespace.ShareSpaceUrlUtil;

public class AllSpaceFileControl extends BaseControl {
    public AllSpaceFileControl(ActivityProxy proxy) {
        super(proxy);
    }

    /**
     * directorPage is sent as page, so 3 goes out as "3". Unlike ShareSpaceControl, no page size
     * is sent.
     */
    public Ajax getRequestAllSpaceFile(int id, int directorPage, String filterFiles, OnSuccessListener<AllSpaceFileResponeModel> success, OnErrorListener error, Parser parser) {
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), ShareSpaceUrlUtil.getAllShareSpaceUrl());

        String token = AotImCom.getInstance().getToken();

        ajax.setId(id);
        ajax.setData("token", token);
        ajax.setData("type", "getSharingFiles");
        ajax.setData("page", directorPage + "");
        // The fileName filter is only added for a non-null, non-empty string.
        if (filterFiles != null && !"".equals(filterFiles)) {
            ajax.setData("fileName", filterFiles);
        }
        ajax.setOnSuccessListener(success);
        ajax.setOnErrorListener(error);
        ajax.setParser(parser);

        mProxy.getHelper().addAjax(ajax);

        ajax.send();
        return ajax;
    }

    /**
     * Sends f_id and page together, so one folder's listing is fetched one page at a time. The
     * fileName filter is added before the other fields but, as elsewhere, only when it is
     * non-empty.
     */
    public Ajax getRequestAllFolderFiles(int id, int page, int f_id, String filterFiles, OnSuccessListener<AllSpaceFileResponeModel> success, OnErrorListener error, Parser parser) {
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), ShareSpaceUrlUtil.getAllShareSpaceUrl());
        String token = AotImCom.getInstance().getToken();
        ajax.setId(id);
        if (filterFiles != null && !"".equals(filterFiles)) {
            ajax.setData("fileName", filterFiles);
        }
        ajax.setData("token", token);
        ajax.setData("f_id", f_id + "");
        ajax.setData("type", "getSharingFolderFiles");
        ajax.setData("page", page + "");
        ajax.setOnSuccessListener(success);
        ajax.setOnErrorListener(error);
        ajax.setParser(parser);

        mProxy.getHelper().addAjax(ajax);

        ajax.send();
        return ajax;

    }
}
