/*
 * Fills a response model from the JSON reply to a check-code request, reading the check code, its
 * description and a numeric status code.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckCodeResponseModel extends BaseModel {

    public String validCode;

    public int code;


    @Override
    public void parse(JSONObject json) throws JSONException {
        // Absent keys give empty strings and a zero code, because org.json's optString and optInt
        // return those defaults instead of throwing.
        validCode = json.optString("validCode");
        describe = json.optString("describe");
        code = json.optInt("code");
    }

    @Override
    public BaseModel parseByGson(JSONObject json) throws JSONException {
        return null;
    }
}
