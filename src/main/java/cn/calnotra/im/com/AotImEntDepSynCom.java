/*
 * Sends department-scoped message requests to the IM service held by AotImCom and exposes
 * accessors that read the results back. Each request follows the same order: create a parameter
 * handle from the service, fill it with pushback or set-value calls, send it with an MQUES call,
 * then destroy the handle right after the send. The offline-list and last-sync-list requests cover
 * the user's company plus the departments from DepartRelationPresenter.getDepartTree, each entry
 * tagged with the company's enterprise server id. The public result accessors pass their handle
 * unchanged to the service method of the same name.
 */
package cn.calnotra.im.com;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.ChatMsgKeyBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.cache.OfflineMsgGetStatusCache;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.presenter.DepartRelationPresenter;
import cn.calnotra.util.SharePrefs;

import java.util.HashSet;

public class AotImEntDepSynCom{
    /**
     * Suffix of the per-user preference key "<current user id>_init_depart_sync_msg", which
     * sendGetDepartLastSyncMsg sets to false after pushing the department entries.
     */
    public static final String INIT_DEPART_SYNC_MSG = "init_depart_sync_msg";

    /**
     * Each wrapper fetches the service from AotImCom on every call; the create wrappers also pass
     * the service's imSvc field and return the new handle as a long.
     */
    private static long CreateReadEntDepListOfflineMsgParam(){
        return AotImCom.getInstance().getAotImSvc().CreateReadEntDepListOfflineMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
    }

    private static void DestroyReadEntDepListOfflineMsgParam( long hparam){
        AotImCom.getInstance().getAotImSvc().DestroyReadEntDepListOfflineMsgParam(hparam);
    }

    /**
     * Appends one server id and department id pair to a handle that came from
     * CreateReadEntDepListOfflineMsgParam and has not yet been destroyed.
     */
    private static void ReadEntDepListOfflineMsgParamPushback( long hparam,long serv_id,long dep_id)
    {
        AotImCom.getInstance().getAotImSvc().ReadEntDepListOfflineMsgParamPushback(hparam, serv_id, dep_id);
    }

    /**
     *  读取部门离线消息清单
     * @param hparam
     * @return
     */
    private static boolean MQUESreadEntDepListOfflineMsg( long hparam){
        return AotImCom.getInstance().getAotImSvc().MQUESreadEntDepListOfflineMsg(AotImCom.getInstance().getAotImSvc().imSvc,hparam);
    }

    /**
     * 获取公司及所在部门的离线消息
     */
    public static boolean sendGetDepartOfflineMsgCmd() {
        // A missing company or a company id of 0 returns false before any handle is created, so
        // nothing needs destroying on that path.
        CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
        if(company == null||company.id==0){
            return false;
        }
        long param = CreateReadEntDepListOfflineMsgParam();

        // Each id is marked in OfflineMsgGetStatusCache as soon as it is pushed, so later calls
        // leave out ids already requested. The mark is set before the request is sent and stays
        // even if the send returns false.
        if (!OfflineMsgGetStatusCache.getInstance().containsDepart(company.id)) {
            ReadEntDepListOfflineMsgParamPushback(param, company.getEntServerId(), company.id);
            OfflineMsgGetStatusCache.getInstance().putDepart(company.id, true);
        }

        // Department ids come from the current user's department tree; a null set means only the
        // company entry, if unmarked, is pushed.
        HashSet<Integer> set = DepartRelationPresenter.getDepartTree(GlobalVarData.getInstance().getCurrentUserId());
        AotImCom.getInstance().getAotImSvc();
        if (set != null) {
            for (Integer departid : set) {
                if (!OfflineMsgGetStatusCache.getInstance().containsDepart(departid)) {
                    ReadEntDepListOfflineMsgParamPushback(param, company.getEntServerId(), departid);
                    OfflineMsgGetStatusCache.getInstance().putDepart(departid, true);
                }
            }
        }

        // The request is sent even when no id was pushed because all of them were already marked.
        boolean result = MQUESreadEntDepListOfflineMsg(param);
        // The result is kept in a local first, so the handle is released before the method
        // returns.
        DestroyReadEntDepListOfflineMsgParam(param);
        return result;
    }
    private static long CreateReadEntDepListLastSyncMsgParam(){
        return AotImCom.getInstance().getAotImSvc().CreateReadEntDepListLastSyncMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
    }

    private static void DestroyReadEntDepListLastSyncMsgParam(long hparam){
        AotImCom.getInstance().getAotImSvc().DestroyReadEntDepListLastSyncMsgParam((hparam));
    }
    private static void ReadEntDepListLastSyncMsgParamPushback( long hparam,long serv_id,long dep_id,long msg_tm,long msg_seq,String msg_key){
        // Concatenating with the empty string always hands the service a String, and a null
        // msg_key arrives as the text "null".
        AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgParamPushback(hparam, serv_id, dep_id, msg_tm, msg_seq, ""+msg_key);
    }
    private static void ReadEntDepListLastSyncMsgParamPushbackToEndList( long hparam,long serv_id,long dep_id,long msg_tm,long msg_seq,String msg_key){
        AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgParamPushbackToEndList(hparam, serv_id, dep_id, msg_tm, msg_seq, ""+msg_key);
    }

    /**
     * 读取用户部门列表最后一条同步消息的搜索关键字
     */
    private static boolean MQUESreadEntDepListLastSyncMsg( long hparam){
        return AotImCom.getInstance().getAotImSvc().MQUESreadEntDepListLastSyncMsg(AotImCom.getInstance().getAotImSvc().imSvc,hparam);
    }

    /**
     * 同步最后一条消息
     * @return 请求是否成功
     */
    public static boolean sendGetDepartLastSyncMsg() {
    	// Holds only the company key's timestamp.
    	long msgtm=0;
    	
    	//获取公司id
        CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
        if(company == null||company.id==0){
            return false;
        }
        long param = CreateReadEntDepListLastSyncMsgParam();
        
        //同步公司最后一条消息，如果寻不到，传空字符串
        ChatContactBean contact = DaoFactory.getInstance().getChatContactDao().searchContact(company.id, 0, 4);
        ChatMsgKeyBean key = DaoFactory.getInstance().getChatMsgKeyDao().search(company.id, 0, 4);
        // The company entry is pushed only when a contact exists whose sessionId equals the
        // company id; otherwise no company entry is sent. A matching key sends its time, seq and
        // msgKey, so timeStamp 1500 and seq 7 push (company id, 1500, 7, msgKey); without a
        // matching key the entry carries 0, 0 and "".
        if(contact!= null) {
            if (contact.sessionId == company.id) {
                if(key!=null && key.sessionid == company.id){
                    msgtm= key.timeStamp;
                    ReadEntDepListLastSyncMsgParamPushback(param, company.getEntServerId(), company.id, msgtm, key.seq, key.msgKey);
                }else {
                    ReadEntDepListLastSyncMsgParamPushback(param, company.getEntServerId(),company.id, 0, 0,"");
                }
            }
        }


        //同步部门列表最后一条消息，如果寻不到，传空字符串
        HashSet<Integer> set = DepartRelationPresenter.getDepartTree(GlobalVarData.getInstance().getCurrentUserId());
        AotImCom.getInstance().getAotImSvc();
        if(set!=null){
        	SharePrefs.get(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+INIT_DEPART_SYNC_MSG,true);
        	
        	for (Integer departid : set) {
            	key= DaoFactory.getInstance().getChatMsgKeyDao().search(departid,0,4);
                // Every department in the set gets one entry: its stored key when the key's
                // sessionid matches the department id, otherwise zeros and an empty key.
                if(key!=null && key.sessionid==departid){
                    ReadEntDepListLastSyncMsgParamPushback(param,company.getEntServerId(),departid,key.timeStamp,key.seq,key.msgKey);
                }else{
                    ReadEntDepListLastSyncMsgParamPushback(param,company.getEntServerId(),departid,0,0,"");
                }
            }
        	
        	// The flag is cleared only inside the non-null branch, so a null department set leaves
        	// it unchanged.
        	SharePrefs.set(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+INIT_DEPART_SYNC_MSG, false);
        }

        // Returns the service's send status, and the handle is destroyed afterwards either way.
        boolean result = MQUESreadEntDepListLastSyncMsg(param);
        DestroyReadEntDepListLastSyncMsgParam(param);
        return result;
    }

    /**
     * These accessors read the last-sync-list reply, and each one forwards the handle him
     * unchanged to the same-named service method.
     */
    public static long ReadEntDepListLastSyncMsgReslutSize(long him ){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgReslutSize((him));
    }
    public static void ReadEntDepListLastSyncMsgReslutGotoBegin( long him){
        AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgReslutGotoBegin((him));
    }
    public static void ReadEntDepListLastSyncMsgReslutGotoNext(long him){
        AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgReslutGotoNext(him);
    }
    public static boolean ReadEntDepListLastSyncMsgReslutIsEnd( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgReslutIsEnd(him);
    }
    public static long ReadEntDepListLastSyncMsgReslutIteratorGetDepID( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgReslutIteratorGetDepID((him));
    }
    public static long ReadEntDepListLastSyncMsgReslutIteratorGetSyncMsgCount( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgReslutIteratorGetSyncMsgCount((him));
    }
    public static long ReadEntDepListLastSyncMsgReslutIteratorGetOfflineMsgCount( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepListLastSyncMsgReslutIteratorGetOfflineMsgCount(him);
    }


    /**
     * 获取部门消息
     *
     * @param entid
     *            公司id
     * @param depid
     *            部门id
     * @param servid
     *            公司服务器id
     * @param msg_key_begin_tm
     *            上一条消息的时间
     * @param msg_key_end_tm
     *            结束消息的时间
     * @param msg_key_end_seq
     *            结束消息的序号
     * @param msg_key_end_strkey
     *            结束消息的搜索关键字
     */
    public static void sendGetDepartSynMsg(int entid,int depid,int servid,long msg_key_begin_tm,long msg_key_end_tm,long msg_key_end_seq,String msg_key_end_strkey){

        // Page limits: at most 50 messages and 32 * 1024 = 32768 length units per read.
        long max_count=50;//最大消息数
        long max_len=(32)*1024;//最大消息长度
        long how_read=0;//消息读取方式
        long how_write=0;//消息写入方式
        // The start seq and start search key are always 0 and "", so only msg_key_begin_tm marks
        // the starting point.
        long msg_key_begin_seq=0;//上一条消息的序号
        String msg_key_begin_strkey="";//上一条消息的搜索关键字

        // A start time of 0 switches the read mode from 0 to 4; any nonzero start time keeps mode
        // 0.
        if(msg_key_begin_tm==0){
            how_read=4;
        }

        long param= CreateReadEntDepSyncMsgParam();
        ReadEntDepSyncMsgParamSetVal(param,entid,depid,servid,max_count,max_len,how_read,how_write,msg_key_begin_tm,msg_key_begin_seq,msg_key_begin_strkey,msg_key_end_tm,msg_key_end_seq,msg_key_end_strkey);

        // The send status is discarded and the method returns nothing; the handle is destroyed
        // immediately afterwards.
        MQUESreadEntDepSyncMsg(param);
        DestroyReadEntDepSyncMsgParam(param);

    }

    private static long CreateReadEntDepSyncMsgParam(){
        return AotImCom.getInstance().getAotImSvc().CreateReadEntDepSyncMsgParam(AotImCom.getInstance().getAotImSvc().imSvc);
    }

    private static void DestroyReadEntDepSyncMsgParam(long hparam){
        AotImCom.getInstance().getAotImSvc().DestroyReadEntDepSyncMsgParam(hparam);
    }

    /**
     * Copies all fourteen values into the handle in one call, so the argument order must match the
     * service method's parameter order exactly.
     */
    private static void ReadEntDepSyncMsgParamSetVal( long hparam,long ent_id,long dep_id,long serv_id,long max_count,long max_len,long how_read,long how_write,
                                                      long msg_key_begin_tm,long msg_key_begin_seq,String msg_key_begin_strkey,long msg_key_end_tm,long msg_key_end_seq,String msg_key_end_strkey)
    {
        AotImCom.getInstance().getAotImSvc().ReadEntDepSyncMsgParamSetVal(hparam, ent_id, dep_id, serv_id, max_count, max_len, how_read, how_write, msg_key_begin_tm, msg_key_begin_seq, msg_key_begin_strkey, msg_key_end_tm, msg_key_end_seq, msg_key_end_strkey);
    }

    /**
     * 读取用户部门同步消息
     * @param hparam
     * @return 请求是否成功
     */
    private static boolean MQUESreadEntDepSyncMsg( long hparam){
        return AotImCom.getInstance().getAotImSvc().MQUESreadEntDepSyncMsg(AotImCom.getInstance().getAotImSvc().imSvc,hparam);
    }


    /**
     * These accessors read the sync-message reply, and each one forwards the handle him unchanged
     * to the same-named service method.
     */
    public static long ReadEntDepSyncMsgReslutGetMsgCount( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepSyncMsgReslutGetMsgCount(him);
    }
    public static long ReadEntDepSyncMsgReslutGetEntID( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepSyncMsgReslutGetEntID(him);
    }
    public static long ReadEntDepSyncMsgReslutGetDepID( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepSyncMsgReslutGetDepID(him);
    }
    public static boolean ReadEntDepSyncMsgReslutHaveNextMsg(long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepSyncMsgReslutHaveNextMsg(him);
    }
    public static long ReadEntDepSyncMsgReslutGetNextMsgTimeStamp( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepSyncMsgReslutGetNextMsgTimeStamp(him);
    }
    public static long ReadEntDepSyncMsgReslutGetNextMsgSeq(long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepSyncMsgReslutGetNextMsgSeq(him);
    }
    public static String ReadEntDepSyncMsgReslutGetNextMsgKey( long him){
        return AotImCom.getInstance().getAotImSvc().ReadEntDepSyncMsgReslutGetNextMsgKey(him);
    }

}
