/*
 * Builds and sends the two phone-registration requests: one asks the server for a check code for
 * an account, the other submits the registration form. Both go to the domain from
 * Config.getOtherDomain with type simbaUnitRegist and differ only in subType. Each attaches the
 * caller's listeners and parser, registers the request with the proxy's helper, sets its id and
 * sends it, then returns the request object to the caller.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.util.CustomVersionUtil;

public class RegistCotrol extends BaseControl {

    public RegistCotrol(ActivityProxy proxy) {
        super(proxy);
    }

    /**
     * The phone number is sent under the key account, and the id passed in is stored on the
     * request.
     */
    public Ajax getRequestCheckCode(int id, String phone, GetCheckCodeParser parser, OnSuccessListener<GetCheckCodeResponseModel> success, OnErrorListener error) {
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
        ajax.setData("type", "simbaUnitRegist");
        ajax.setData("subType", "getValidCode");
        ajax.setData("account", phone);

        ajax.setOnSuccessListener(success);
        ajax.setOnErrorListener(error);
        ajax.setParser(parser);

        mProxy.getHelper().addAjax(ajax);
        ajax.setId(id);
        ajax.send();

        return ajax;
    }


    public Ajax getRequestRegist(int id, PhoneRegistData data, PhoneRegistParser parser, OnSuccessListener<RegistResponeModel> success, OnErrorListener error) {
        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), Config.getOtherDomain(mProxy.getActivity()));
        // The form fields come from the registration data's map; sid, type and subType are added
        // after them.
        ajax.setData(data.toMapData());
        // The sid is taken from CustomVersionUtil, not from the registration data.
        ajax.setData("sid", CustomVersionUtil.str_client_sid());
        ajax.setData("type", "simbaUnitRegist");
        ajax.setData("subType", "phoneRegist");

        ajax.setOnSuccessListener(success);
        ajax.setOnErrorListener(error);
        ajax.setParser(parser);

        mProxy.getHelper().addAjax(ajax);
        ajax.setId(id);
        ajax.send();
        return ajax;
    }


}
