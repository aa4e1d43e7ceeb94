/*
 * Sends page-count queries to the all-sharing endpoint: one for the sharing file list as a whole,
 * one for the files inside the folder given by f_id. Both attach the IM token from AotImCom and
 * add a fileName filter only when it is non-empty. Both then register the request with the proxy's
 * helper, send it at once and return it. The type field selects the server operation:
 * getSharingFilesPages or getSharingFolderFilesCount.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefilepage;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.lib.httpinterface.sharespace.ShareSpaceUrlUtil;

public class AllSpaceFilePageControl extends BaseControl {
    public AllSpaceFilePageControl(ActivityProxy proxy) {
        super(proxy);
    }

    public Ajax getRequestAllSpaceFilePage(int id, String filterFiles, OnSuccessListener<AllSpaceFilePageResponeModel> success, OnErrorListener error, Parser parser) {
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), ShareSpaceUrlUtil.getAllShareSpaceUrl());

        // The token is fetched on each call rather than stored, so every request carries the value
        // AotImCom holds at that moment.
        String token = AotImCom.getInstance().getToken();

        ajax.setId(id);
        ajax.setData("token", token);
        ajax.setData("type", "getSharingFilesPages");
        // A null or empty filter sends no fileName field, which queries the whole list.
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
     * Same flow as the whole-list query, plus the folder id. f_id is sent as a decimal string, for
     * example 42 becomes "42".
     */
    public Ajax getRequestAllSpaceFolderPage(int id, int f_id, String filterFiles, OnSuccessListener<AllSpaceFilePageResponeModel> success, OnErrorListener error, Parser parser) {
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), ShareSpaceUrlUtil.getAllShareSpaceUrl());

        String token = AotImCom.getInstance().getToken();

        ajax.setId(id);
        ajax.setData("token", token);
        ajax.setData("type", "getSharingFolderFilesCount");
        ajax.setData("f_id", f_id + "");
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
}
