/*
 * Sends the asynchronous controlLogin request that returns the conference control key. The
 * RequestDataTmControlKey is serialised to JSON as requestData. The parser and listeners are
 * attached, the request is registered with the proxy's helper, flagAjax is set as its id, and then
 * it is sent.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;

/**
 * 发起电话会议，得到返回Key
 */
public class TmControlKeyControl extends BaseControl {

    private String address = "";

    public TmControlKeyControl(ActivityProxy proxy) {
        super(proxy);
    }

    /**
     * The caller builds requestData, so the password rule is applied before this method is
     * reached.
     */
    public Ajax getData(RequestDataTmControlKey requestData, TmControlKeyParse parser, OnSuccessListener<TmControlKeyModel> success, OnErrorListener error, int flagAjax) {
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TmConfig.getSimbaMeetingMediaXDomain() + address);
        ajax.setData("opType", "controlLogin");
        ajax.setData("requestData", requestData.toJsonStr());
        ajax.setOnSuccessListener(success);
        ajax.setOnErrorListener(error);
        ajax.setParser(parser);
        mProxy.getHelper().addAjax(ajax);
        ajax.setId(flagAjax);
        ajax.send();
        return ajax;
    }

}
