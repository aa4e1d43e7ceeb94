/*
 * Requests one page of a clan's share-space listing from the space server. The page size is fixed
 * at 30, and the request can be filtered by file name and narrowed to one folder.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;

public class ShareSpaceControl extends BaseControl {
    /**
     * Sent as pagesize on every request, for example "30".
     */
    final int count = 30;

    public ShareSpaceControl(ActivityProxy proxy) {
        super(proxy);
    }

    public Ajax getRequestShareSpaceFile(String clan_id, int page, long foldId, String fileName, OnSuccessListener<ShareSpaceResponeModel> success, OnErrorListener error, Parser parser) {
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), ShareSpaceUrlUtil.getShareSpaceUrl());

        String token = AotImCom.getInstance().getToken();

        // The page number doubles as the request id, so a request for page 2 has id 2.
        ajax.setId(page);
        ajax.setData("token", token);
        ajax.setData("clan_id", clan_id);
        ajax.setData("pagesize", count + "");
        ajax.setData("page", page + "");
        // A null or empty fileName adds no filter field.
        if (fileName != null && !"".equals(fileName)) {
            ajax.setData("fileName", fileName);
        }
        // A foldId of 0 leaves out fold_id. Any other value is sent as a Long, unlike the other
        // fields, which are sent as strings.
        if (foldId != 0)
            ajax.setData("fold_id", Long.valueOf(foldId));
        ajax.setOnSuccessListener(success);
        ajax.setOnErrorListener(error);
        ajax.setParser(parser);

        mProxy.getHelper().addAjax(ajax);
        ajax.send();
        return ajax;
    }

}
