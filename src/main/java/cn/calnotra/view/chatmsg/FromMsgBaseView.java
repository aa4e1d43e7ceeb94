/*
 * Shared base for rows showing messages from the other party. On top of MsgBaseView it finds the
 * sender's avatar and name views, fills in the message time, avatar and name on each bind, and
 * handles avatar clicks. The audio, image and location row types extend initView,
 * initComponentValue and initEvent, calling this class's version first.
 */
package cn.calnotra.view.chatmsg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.TextUtil;

/***
 * 显示对方消息基类
 */
public abstract class FromMsgBaseView extends MsgBaseView
{

    //对方
    protected ImageView mSenderFaceImage;
    protected TextView  mSenderNameText;

    public FromMsgBaseView(Context context, MessageOperationListener listener)
    {
        super(context, listener);
    }

    /**
     * The base binding runs first, then the time, avatar and name are filled in.
     */
    public void initComponentValue(int position, SimbaChatMessage msg)
    {
        super.initComponentValue(position, msg);
        displayMsgTime(position, msg);
        displaySenderFaceImage(msg);
        displayMemberName(msg);
    }

    @Override
    protected void initView(View convertView)
    {
        super.initView(convertView);
        mSenderFaceImage = (ImageView) convertView.findViewById(R.id.chatmessage_image_face_he);

        mSenderNameText = (TextView) convertView.findViewById(R.id.chatmessage_text_membername);

        // The holder becomes the row view's plain tag; the row subclasses also store it under
        // their own keys.
        convertView.setTag(this);
    }

    @Override
    protected void initEvent()
    {
        mSenderFaceImage.setOnClickListener(headClickListener);
    }

    View.OnClickListener headClickListener = new View.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(View v)
                                        {

                                            // Sender ids of 1 or below are ignored. For contact
                                            // types other than 1, a click opens a chat with the
                                            // sender and finishes the current screen when the
                                            // context is an Activity; for type 1 it opens the
                                            // sender's user info instead.
                                            final int userId = msg.mFromId;
                                            if (msg.mContactType != 1)
                                            {
                                                if (userId > 1)
                                                {
                                                    OpenChatActivityUtil.openChatActivityByUser(userId, mContext);
                                                    if (mContext instanceof Activity)
                                                    {
                                                        ((Activity) mContext).finish();
                                                    }
                                                }
                                            }
                                            else if (userId > 1)
                                            {
                                                ActivityUtil.toUserInfoActivity(mContext, userId);
                                            }
                                        }
                                    };

    /***
     * 显示对方的名字
     * 
     * @param msg
     */
    public void displayMemberName(final SimbaChatMessage msg)
    {
        if (msg != null)
        {
            // Type 1 hides the name, and type 7 shows the fixed my-device label. Other types use
            // the cached nickname first, then the filtered sender name, then the session id, each
            // followed by a colon.
            switch (msg.mContactType)
            {
                case 1:
                    mSenderNameText.setVisibility(View.GONE);
                    mSenderNameText.setText("");
                    break;
                case 7:
                    mSenderNameText.setVisibility(View.VISIBLE);
                    mSenderNameText.setText("我的设备");
                    break;

                default:
                    String nickName = UserCacheManager.getInstance().getNickName(msg.mFromId);
                    if (!TextUtil.isEmpty(nickName))
                    {
                        mSenderNameText.setText(nickName + ":");
                        mSenderNameText.setVisibility(View.VISIBLE);
                    }
                    else if (!TextUtil.isEmpty(msg.mSenderName))
                    {
                        mSenderNameText.setVisibility(View.VISIBLE);
                        mSenderNameText.setText(TextUtil.getFliteStr(msg.mSenderName) + ":");
                    }
                    else
                    {
                        mSenderNameText.setVisibility(View.VISIBLE);
                        mSenderNameText.setText(msg.mSessionid + ":");
                    }
                    break;
            }
        }
    }

    public void displaySenderFaceImage(SimbaChatMessage msg)
    {
        if (mSenderFaceImage != null)
        {
            // Type 7 senders get the device icon. For other senders the view is tagged with the
            // sender id under the avatar view's id before the image loader fills it.
            if (msg.mContactType == 7)
            {
                SimbaImageLoader.displayMyDeviceIcon(mSenderFaceImage, msg.mFromId);
            }
            else
            {
                mSenderFaceImage.setTag(R.id.chatmessage_image_face_he, msg.mFromId);
                SimbaImageLoader.displayUnGrayImage(mSenderFaceImage, msg.mFromId, msg.mSenderName);
            }
        }
    }

}
