/*
 * Reads build-specific switches and strings from string resources through the application context.
 * The flag methods parse a resource value as a boolean, and the string methods return the resource
 * text. Both fall back to defaults when the context is null or the resource is missing.
 */
package cn.calnotra.util;

import android.content.res.Resources;

import cn.calnotra.activity.R;
import cn.calnotra.application.SimbaApplication;

public class CustomVersionUtil {
    
    public static boolean boolean_isNeedGuide () {
         return boolean_value(R.string.customstr_isNeedGuide);
    }
    
    public static boolean boolean_isNeedRegisterUI () {
        return boolean_value(R.string.customstr_isNeedRegisterUI);
    }
    
    public static boolean boolean_isNeedTestAcount () {
        return boolean_value(R.string.customstr_isNeedTestAcount);
    }

    public static boolean boolean_isNeedLoginSet(){
        return boolean_value(R.string.customstr_isNeedLoginSet);
    }
    
    /**
     * Gives the empty string when there is no context or the resource is missing; the other str_
     * methods behave the same way.
     */
    public static String str_wx_key () {
        String strTmp = "";
        if(SimbaApplication.mContext != null){
            try {
                strTmp = SimbaApplication.mContext.getResources().getString(R.string.customstr_wx_key);             
            } catch (Resources.NotFoundException e) {
            }
        }
        return strTmp;
    }
    
    public static String str_maintitle_color () {
        String strTmp = "";
        if(SimbaApplication.mContext != null){
            try {
                strTmp = SimbaApplication.mContext.getResources().getString(R.string.customstr_maintitle_color);             
            } catch (Resources.NotFoundException e) {
            }
        }
        return strTmp;
    }
    
    public static String str_client_sid () {
        String strTmp = "";
        if(SimbaApplication.mContext != null){
            try {
                strTmp = SimbaApplication.mContext.getResources().getString(R.string.customstr_client_sid);             
            } catch (Resources.NotFoundException e) {
            }
        }
        return strTmp;
    }
    
    public static String str_imserverUrl(){
    	String strTmp = "";
    	if(SimbaApplication.mContext != null){
            try {
                strTmp = SimbaApplication.mContext.getResources().getString(R.string.customstr_imserverUrl);             
            } catch (Resources.NotFoundException e) {
            }
    	}
    	return strTmp;
    }
    
   /**
    * Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true, while "yes"
    * or a missing resource ("") gives false.
    */
   private static boolean boolean_value (int int_id) {
       String strTmp = "";

       if(SimbaApplication.mContext != null){
           try {
               strTmp = SimbaApplication.mContext.getResources().getString(int_id);             
           } catch (Resources.NotFoundException e) {
           }
           return Boolean.valueOf(strTmp);
       }
       // With no application context, every flag reads as true.
       return true;
    }
}
