/*
 * Holds a user's avatar reference read from a JSON object or a DOM element, and turns it into
 * either a remote picture URL or local drawable resource ids. Each constructor fills userId, face
 * and faceUrl. If faceUrl is non-empty it builds picUrl, otherwise it resolves both default
 * resource ids. The resolvers cache their results in fields so later calls skip the lookup.
 */
package cn.calnotra.bean;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class UserImageBean
{
	private static final String TAG = "UserImageBean";
	
	public int userId;
	public String face;
	public String faceUrl;
	/**
	 * -1 marks the id as not yet resolved; 0 is stored when face is empty.
	 */
	private int defaultImageResId = -1;
	private int grayDefaultImageResId = -1;
	
	public String picUrl;
	
	public UserImageBean(){}
	
	public UserImageBean(JSONObject json){
		
		if(json != null){
			userId = JsonObjecthelper.getInt(json, "innerId");
			face = JsonObjecthelper.getString(json, "faceCustom");
			faceUrl = JsonObjecthelper.getString(json, "picUrl");
			if(!TextUtil.isEmpty(faceUrl)){
				picUrl = getUrl();
			}else{
				defaultImageResId = this.getDefaultImgResId();
				grayDefaultImageResId = this.getDefaultGrayImgResId();
			}
			
		}
	}
	
    public UserImageBean(Element node){
    	
    	if(node != null){
    		userId = RegexUtils.getInt(node.getAttribute("inner_id"));
    		face = node.getAttribute("face_custom");
    		faceUrl = node.getAttribute("pic_url");
    		if(!TextUtil.isEmpty(faceUrl)){
    			picUrl = getUrl();
    		}else{
    			defaultImageResId = this.getDefaultImgResId();
    			grayDefaultImageResId = this.getDefaultGrayImgResId();
    		}
    	}
	}
    
    private boolean isDefaultFace(){
    	return TextUtil.isEmpty(faceUrl)||TextUtil.isEmpty(face);
    }
    
    private static final String PNG = ".png";
    
    /*默认头像资源名：将.png替换为a，并把/替换为_
     */
	public int getDefaultImgResId()
	{
		if(defaultImageResId != -1){
			return defaultImageResId;
		}
		
		if (!TextUtil.isEmpty(face)) {
			// Example: face "x/y.png" becomes "x/ya" and then "x_ya", which is looked up as a
			// resource name through Smileyhelper.
			String name = face.replace(PNG, "a");
			name = name.replace("/", "_");
			defaultImageResId = Smileyhelper.getInstance().getResIdByName(SimbaApplication.mContext, name);
		}else{
			defaultImageResId = 0;
		}
		return defaultImageResId;
	}
	
	public int getDefaultGrayImgResId(){
		
		if(grayDefaultImageResId != -1){
			return grayDefaultImageResId;
		}
		
		if (!TextUtil.isEmpty(face)) {
			String name = face.replace(PNG, "a");
			// Uses the same name as the normal variant with a "gray_" prefix, so "x/y.png" gives
			// "gray_x_ya".
			name = "gray_" + name.replace("/", "_");
			grayDefaultImageResId = Smileyhelper.getInstance().getResIdByName(SimbaApplication.mContext, name);
		}else{
			grayDefaultImageResId = 0;
		}
		return grayDefaultImageResId;
	}
	
	private String getUrl(){
		// A non-null picUrl is the cached result of an earlier call.
		if(picUrl != null){
			return picUrl;
		}
		if(TextUtil.isEmpty(faceUrl) || TextUtil.isEmpty(face)){
			picUrl = faceUrl;
			return picUrl;
		}
		
		// Inserts "a" right after the second underscore of face. For face "x_y_z" and faceUrl
		// "base": firstPos is 1, subStr is "y_z", index is 1, pos is 5 - (3 - 1) = 3, and picUrl
		// becomes "base/x_y_az".
		int firstPos = face.indexOf("_");
		if(firstPos != -1){
		    String subStr = face.substring(firstPos + 1);
		    int index = subStr.indexOf("_");
			if(index != -1){
			    int pos = face.length() - (subStr.length() - index);
				// When the second underscore is the last character, picUrl is not assigned and its
				// current value is returned.
				if(pos + 1 < face.length()){
				  picUrl = faceUrl + "/" + face.substring(0, pos + 1) + "a" + face.substring(pos + 1);
				}
				return picUrl;
			}
		}
		
		// With fewer than two underscores the method returns empty without caching, so the next
		// call searches again.
		return "";
	}
}
