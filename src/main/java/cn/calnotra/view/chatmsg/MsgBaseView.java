/*
 * Base for chat row views: it inflates a row once, rebinds it on each reuse, shows the time
 * header, and builds a long-press menu whose items depend on the message type. getView drives the
 * fixed order inflateView, initView, initEvent, initComponentValue, and subclasses override these
 * steps. The last bound message is kept in msg and read later by listeners, so a reused row acts
 * on its newest message. Deleting goes first to the listener, then to the chat record and contact
 * stores and the last-message cache.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.activitys.ForwardActivity;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UploadFileInfo;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.StringArrayDailogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UmenUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * Description 消息View基类
 */
public abstract class MsgBaseView
{
    protected static final String        TAG      = "MsgBaseView";
    
    protected LayoutInflater             mInflater;
    protected Context                    mContext;
    protected MessageOperationListener   mMessageOperationListener;
    protected MyOnLongClickListener      mLongClickListener;
    protected View                       mConvertView;
    /**
     * Holds the message from the latest bind; the long-press menu keeps the message it was
     * opened for, even if the recycled row is bound again.
     */
    protected SimbaChatMessage           msg;
    /**
     * Gap threshold for the time header. A row shows its time only when its mTime exceeds mPretime
     * by more than this value.
     */
    final long                           TIME     = 180000L;
    
    protected RelativeLayout mTimeLayout;
    protected TextView       mTimeText;
    
    public MsgBaseView( Context context, MessageOperationListener respView )
    {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // One long-click listener per view object, shared by every layout the subclass attaches it
        // to.
        mLongClickListener = new MyOnLongClickListener();
        mMessageOperationListener = respView;
    }
    
    protected void initView( View convertView ){
    	// A null row leaves the time fields unset, and displayMsgTime then skips the header.
    	if(convertView!=null){
    		mTimeText = (TextView) convertView.findViewById( R.id.chatmessage_text_time );
            mTimeLayout = (RelativeLayout) convertView.findViewById( R.id.chatmessage_layout_time );
    	}
    }
    
    protected abstract void initEvent();
    
    protected abstract View inflateView();
    
    /**
     * Inflates only when the list has no row to reuse. A reused row is bound again from scratch,
     * with views looked up and listeners set on every call. With a null message the row is
     * returned unbound. initView must run before initEvent, because subclasses attach listeners to
     * views found there.
     */
    public View getView( int position, View convertView, ViewGroup parent, SimbaChatMessage msg )
    {
        if ( convertView == null )
        {
            convertView = inflateView();
        }
        if ( msg != null )
        {
            initView( convertView );
            initEvent();
            initComponentValue( position, msg );
        }
        
        return convertView;
    }
    
    public void initComponentValue( int position, SimbaChatMessage msg )
    {
        // Stored for the listeners; subclasses call this first so the field is set before their
        // own display code runs.
        this.msg = msg;
        displayMsgTime( position, msg );
    }
    
    protected void displayMsgTime( int position, SimbaChatMessage msg )
    {
        if ( mTimeLayout != null && mTimeText != null )
        {
            
            // The first row always shows its time. Later rows show it only when the gap beats
            // TIME: mTime 400000 with mPretime 200000 gives 200000, so it is shown, while a gap of
            // exactly 180000 is hidden. The GONE branch matters because a reused row may still
            // show a header from its earlier message.
            if ( position == 0 )
            {
                mTimeText.setVisibility( View.VISIBLE );
                mTimeLayout.setVisibility( View.VISIBLE );
                mTimeText.setText( TextUtil.getFliteStr( TimeUtils.getMsgTime( msg.getDate() ) ) );
            }
            else if ( ( msg.mTime - msg.mPretime ) > TIME )
            {
                mTimeText.setText( TextUtil.getFliteStr( TimeUtils.getMsgTime( msg.getDate() ) ) );
                mTimeText.setVisibility( View.VISIBLE );
                mTimeLayout.setVisibility( View.VISIBLE );
            }
            else
            {
                mTimeText.setVisibility( View.GONE );
                mTimeLayout.setVisibility( View.GONE );
            }
        }
    }
    
    
    
    class MyOnLongClickListener implements View.OnLongClickListener
    {
        
        @Override
        public boolean onLongClick( View v )
        {
            // Returning true consumes the long press, so a click listener on the same view does
            // not fire as well.
            displayFunDialog();
            return true;
        }
        
    }
    
    /**
     * message操作接口,现在只有删除和刷新
     */
    public interface MessageOperationListener
    {
        public void refreshData();
        
        public void deleteMsg( SimbaChatMessage msg );
    }
    
    public void displayFunDialog()
    {
        // Copied into a final local so the item handlers, which run later, use the message this
        // menu was opened for.
        final SimbaChatMessage msg = this.msg;
        if ( msg != null )
        {
        	
            StringArrayDailogBuilder mDialog = new StringArrayDailogBuilder( mContext );
            mDialog.withTitle( msg.getContactName() );
            mDialog.isCancelable( true );
            mDialog.isCancelableOnTouchOutside( true );
            // Items are added in order: type-specific ones first, then delete, which every type
            // gets last.
            switch ( msg.mMsgType )
            {
                // For type 1, the content is copied to the clipboard with smileys filtered. It can
                // also be forwarded as text while the IM connection reports online.
                case 1:
                    mDialog.withItems( new StringArrayDailogBuilder.StringItem( "复制", new StringArrayDailogBuilder.ItemListener()
                    {
                        
                        @Override
                        public void onClick()
                        {
                            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService( Context.CLIPBOARD_SERVICE );
                            cmb.setText( Smileyhelper.getInstance().filterSmileyText( msg.mContent ) );
                            ToastUtils.display( mContext, "复制成功" );
                        }
                    } ) );
                    if ( AotImCom.getInstance().isOnLine() )
                    {
                        mDialog.withItems( new StringArrayDailogBuilder.StringItem( "转发", new StringArrayDailogBuilder.ItemListener()
                        {
                            
                            @Override
                            public void onClick()
                            {
                                Intent intent = new Intent();
                                intent.setClass( mContext, ForwardActivity.class );
                                intent.setType( "text" );
                                intent.putExtra( "msg", msg.mContent );
                                mContext.startActivity( intent );
                                UmenUtil.onEvent_chat_click_msgtransmit( mContext );
                            }
                        } ) );
                    }
                    
                    break;
                // For type 2, the content is a key into the image loader's disk cache. Save is
                // offered only when that cache already holds the file.
                case 2:
                    if (AotImCom.getInstance().isOnLine()) {
                        mDialog.withItems( new StringArrayDailogBuilder.StringItem( "转发", new StringArrayDailogBuilder.ItemListener()
                        {
                            
                            @Override
                            public void onClick()
                            {
                                Intent intent = new Intent();
                                intent.setClass( mContext, ForwardActivity.class );
                                intent.setType( "image" );
                                intent.putExtra( "msg", msg.mContent );
                                mContext.startActivity( intent );
                                UmenUtil.onEvent_chat_click_msgtransmit( mContext );
                            }
                        } ) );
                    }
                    
                    File file = ImageLoader.getInstance().getDiskCache().get( msg.mContent );
                    if(file != null && file.exists()){
                        mDialog.withItems( new StringArrayDailogBuilder.StringItem( "保存", new StringArrayDailogBuilder.ItemListener()
                        {
                            
                            @Override
                            public void onClick()
                            {
                                if(msg.mContent != null){
                                    // Looked up again on tap, since the cached file may have gone
                                    // while the menu was open; if so, the tap does nothing.
                                    File file = ImageLoader.getInstance().getDiskCache().get(msg.mContent);
                                    if(file != null && file.exists()){
                                        try
                                        {
                                            // The saved name is the tail of the content from its
                                            // last slash, slash included: "a/b.jpg" gives
                                            // "/b.jpg". Content with no slash gets the current
                                            // time in milliseconds plus ".png".
                                            int index = msg.mContent.lastIndexOf("/");
                                            String url = System.currentTimeMillis()+".png";
                                            
                                            if(index!=-1){
                                                url = msg.mContent.substring(index);
                                            }
                                            // A .nomedia file keeps the media scanner out of its
                                            // folder. It is removed from the user's image folder
                                            // before the copy, and the new file is scanned
                                            // afterwards.
                                            File nomedia = new File(FileHelper.getCurrentUserFilePath("image"), ".nomedia");
                                            if(nomedia!=null && nomedia.exists()) {
                                                nomedia.delete();
                                            }
                                            File newfile = new File(FileHelper.getCurrentUserFilePath("image"), url);
                                            FileUtils.copyFile( file, newfile );
                                            ToastUtils.display( mContext, "图片保存成功:"+newfile.getPath());
                                            
                                            FileUtils.scanMediaFile(newfile);
                                            
                                        }
                                        catch ( IOException e )
                                        {
                                            e.printStackTrace();
                                            ToastUtils.display( mContext, "图片保存失败" );
                                        }
                                    }
                                }
                            }
                        } ) );
                    }
                    
                    break;
                case 7:
                    // Type 7 is forwarded only while online and when the send status is none of
                    // failed, sending or 3. The handler then acts only if the message has an
                    // offline file, whose name and path go to the file forward screen.
                    if (msg.mMsgSendStatus != SimbaChatMessage.SENDMSGFAIL && AotImCom.getInstance().isOnLine()
                            && msg.mMsgSendStatus != SimbaChatMessage.SENDMSGING
                            && msg.mMsgSendStatus != 3 ) {
                        mDialog.withItems( new StringArrayDailogBuilder.StringItem( "转发", new StringArrayDailogBuilder.ItemListener()
                        {
                            
                            @Override
                            public void onClick()
                            {
                                if ( msg.getOfflineFile() != null )
                                {
                                    UploadFileInfo uploadFileInfo = new UploadFileInfo();
                                    uploadFileInfo.fileName = msg.getOfflineFile().filename;
                                    uploadFileInfo.fileUrl = msg.getOfflineFile().filepath;
                                    ActivityUtil.toForwardFileActivity( mContext, uploadFileInfo );
                                    UmenUtil.onEvent_chat_click_msgtransmit( mContext );
                                }
                            }
                        } ) );
                    }
                    
                    break;
                default:
                    break;
            }
            
            mDialog.withItems( new StringArrayDailogBuilder.StringItem( "删除", new StringArrayDailogBuilder.ItemListener()
            {
                
                @Override
                public void onClick()
                {
                    if ( msg != null )
                    {
                        if ( mMessageOperationListener != null ){
                            // The listener removes the message from the screen first; the database
                            // and caches are updated afterwards.
                            mMessageOperationListener.deleteMsg( msg );
                        }
                        DaoFactory.getInstance().getChatRecordDao().delete( msg.id );
                        LastMsgCacheManager.getInstance().clear( msg.getContact() );
                        // With the record gone and the cache cleared, the contact's last message
                        // is read again. If one remains with a non-zero session id, the contact
                        // entry is kept with it; otherwise the contact is deleted from the chat
                        // contact store.
                        MessageBean messageBean = LastMsgCacheManager.getInstance().synGetLastMsg( msg.getContact() );
                        if ( messageBean != null && messageBean.getContact() != null && messageBean.getContact().sessionId != 0 )
                        {
                            ChatContactData.getInstance().addContact( messageBean.getContact() );
                        }
                        else
                        {
                            DaoFactory.getInstance().getChatContactDao().deleteContact( msg.getContact() );
                        }
                        ToastUtils.display( mContext, "删除成功" );
                    }
                    
                }
            } ) );
            mDialog.show();
        }
    }
    
}
