/*
 * Holds one entry of the chat bottom function bar: an image resource id, a display name and the
 * click listener, all set through the constructor.
 */
package cn.calnotra.view;

import cn.calnotra.adapter.ChatBottomFunctionAdapter;

public class ChatFunction {
    
    public int mImgResId;
    
    public String mName;
    
    public ChatBottomFunctionAdapter.OnItemOnClickListener mOnItemClick;

    public ChatFunction(int resid,String name,ChatBottomFunctionAdapter.OnItemOnClickListener onItemClick){
        this.mImgResId = resid;
        this.mName = name;
        this.mOnItemClick = onItemClick;
    }
}
