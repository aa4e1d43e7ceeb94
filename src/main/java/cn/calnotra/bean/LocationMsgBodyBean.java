/*
 * Carries a location message built from a map search PoiItem: title, an address joined from four
 * parts, and coordinates.
 */
package cn.calnotra.bean;

import cn.calnotra.util.TextUtil;

import com.amap.api.services.core.PoiItem;

/**
 * 位置消息体
 * 
 *
 */
public class LocationMsgBodyBean{
    public int mLatitude=0;
    public int mLongitude=0;

    public String id;
    public String title;// 消息标题
    public String address;// 详细地址
    public PoiItem item;//poiItem
    
    public LocationMsgBodyBean(){
        
    }
    public LocationMsgBodyBean(PoiItem item){
        this.item = item;
        if(item != null){
            this.title = item.getTitle();
            this.address = TextUtil.getFliteStr(item.getProvinceName()) +TextUtil.getFliteStr(item.getCityName()) + TextUtil.getFliteStr(item.getDirection()) + TextUtil.getFliteStr(item.getSnippet());
            // Degrees are scaled to integer millionths and truncated, e.g. 30.5 becomes 30500000;
            // a null item leaves both at 0.
            this.mLatitude = (int) (item.getLatLonPoint().getLatitude() * 1e6);
            this.mLongitude = (int) (item.getLatLonPoint().getLongitude() * 1e6);
        }
    }
}
