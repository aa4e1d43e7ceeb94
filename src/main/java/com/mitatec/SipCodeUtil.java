/*
 * Turns a SIP response status code string into a call-failure message for display: known codes get
 * fixed texts, other numbers go in parentheses, and non-numeric input is appended as is.
 */
package com.mitatec;

public class SipCodeUtil {

    public static String codeToString(String code) {
        try{
            int codeInt = Integer.valueOf(code);
            switch (codeInt) {
                case 402:
                    return "呼叫失败(余额不足)";
                case 403:
                    return "呼叫失败(对方正在通话中)";
                case 404:
                    return "呼叫失败(号码不存在)";
                case 408:
                    return "呼叫失败(对方未接听)";
                case 480:
                    return "呼叫失败(对方正在通话中)";
                case 486:
                    return "呼叫失败(对方正在通话中)";
                case 603:
                    return "呼叫失败(对方不在线)";
                default:
                    return "呼叫失败(" + codeInt + ")";
            }
        }catch(Exception e){
            //非数字状态码，直接拼接原始内容
        }
        // Reached only when parsing throws, e.g. for null or "abc", so the raw text follows with
        // no parentheses.
        return "呼叫失败" + code;
    }

}
