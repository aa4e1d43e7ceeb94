/*
 * Wraps the static SIPhone engine for a single-call VoIP client: it starts, registers and shuts
 * down the engine, places and ends calls, toggles mute, and reacts to engine events through
 * OnSiphoneEvent. Per-call status lives in the lineStates array, indexed by call id, and calls
 * always use slot 1. Each callback updates that slot, saves the call record at most once, starts
 * or stops the VoipService call timer, and broadcasts through CallReceiverHandle. _initOnly
 * chooses between a first startup and a re-registration, reading and writing its flags on the
 * object returned by SIPhone.getInstanceOpt().
 */
package com.mitatec;

import android.content.res.AssetManager;
import android.media.AudioManager;
import android.util.Log;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UssdDataSendCache;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.receiver.IPCdataReceiverHandle;
import cn.calnotra.receiver.VoipRegistReceiverHandle;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;

public class SiphoneOperater implements OnSiphoneEvent{
    public final String TAG = "SiphoneOperater";

    public String token = "";

    /**
     * Not used by any method shown here.
     */
    public Object siphoneLock = new Object();

    public boolean isInited = false;
    public String localIp = "";
    public boolean isIniting = false;
    public boolean isRegSuccess = false;
    /**
     * Lets _initOnly retry registration once while registration has not succeeded; only clearState
     * sets it back to true.
     */
    public boolean isFirstNoReg = true;

    /**
     * Call slot used for every outgoing call and by _logOut and _exit; the three constants all
     * equal 1.
     */
    public final int currentLine = 1;//默认为第一通道
    public final int LINE_CALL = currentLine;//呼叫、通话使用的通道
    public final int MAIN_LINE = currentLine;

    public String sipServer = "";
    public String user = "";
    public String pwd = "";

    /**
     * Five slots, so valid call ids are 0 to 4; any other cid passed to hangup, the mute setters
     * or the callbacks throws ArrayIndexOutOfBoundsException.
     */
    public SIPhoneLineState[] lineStates = new SIPhoneLineState[]{new SIPhoneLineState(),
            new SIPhoneLineState(),new SIPhoneLineState(),new SIPhoneLineState(),new SIPhoneLineState()};//各通道状态，下标为通道号

    //初始化
    public int startup(String uid,String pwd,String sip_srv,String stun_srv,String local_ip){
        // Engine-wide setting that allows one concurrent call, which matches the single call slot
        // used here.
        SIPhone.config("max-calls",1);//最大可接1个并发电话
        setSipLogState(true);

        user = uid;
        this.pwd = pwd;
        FileUtils.writeVoipDebugToFile("startup user=" + user);
        // Returns the engine's start code; _initOnly treats 0 as success and anything else as
        // failure.
        return SIPhone.start(uid,pwd,sip_srv,stun_srv);
    }

    private void setSipLogState(boolean needLog) {
        if(needLog){
            SIPhone.config("sip-log",1);
        }
    }


    //销毁电话本地引擎
    public void cleanup(){
        SIPhone.quit();
    }

    public void setEnableP2p(int enableP2p){
        //目前不实现
    }

    //注册电话系统的素材资源
    public int load_resource(final AssetManager mgr){
        SIPhone.set_asset(mgr);
        return 0;
    }


    /**
     * @param to   number or uid
     * @param name
     * @return
     */
    public int invite(String to, String name){
        // Returns -1 for a null or empty target, and otherwise the engine's call id.
        int cid = -1;
        if (to == null || to.equals("")) {
            Log.e(TAG,"invite false: number==null");
            return cid;
        }
        String numfo = SIPhoneUtil.formatPhoneNumberForCall(to);
        // A bare formatted number becomes a SIP URI on sipServer; for example, "1001" with
        // sipServer "srv" becomes "sip:1001@srv". If sipServer is still empty, the result is
        // "sip:1001@".
        if(numfo!= null && !numfo.startsWith("sip:"))
            numfo = "sip:" + numfo + "@" + sipServer;

        // Clears the slot before dialing so that callbacks for the new call start from a clean
        // state.
        lineStates[currentLine].clearAllState();
        lineStates[currentLine].clearCache();

        cid = SIPhone.invite(numfo, false);
        // Only a positive id counts as a placed call, so unmuting and the USSD send are skipped
        // when the engine refuses.
        if(cid > 0){
            setSoundMute(cid, false);  //取消声音通道的静音
            setMicMute(cid, false);
            UssdDataSendCache.getInstance().sendUssd(numfo,1, VoipService.getCurrentUserInfo());
        }

        // Number and name are stored even when the invite fails, and the name falls back to the
        // number when it is empty.
        lineStates[currentLine].setCurrentPhoneNum(to);
        lineStates[currentLine].setCurrentPhoneUserName(name);
        if(name == null || name.length()<1){
            lineStates[currentLine].setCurrentPhoneUserName(to);
        }
        return cid;
    }


    /**
     * 发出视频呼叫
     * @param to        number or uid
     * @param name
     * @param isVideo   是否建立视频呼叫
     * @return
     */
    public int invite(String to, String name, boolean isVideo){
        int cid = -1;
        if (to == null || to.equals("")) {
            Log.e(TAG,"invite false: number==null");
            return cid;
        }
        String numfo = SIPhoneUtil.formatPhoneNumberForCall(to);
        if(numfo!= null && !numfo.startsWith("sip:"))
            numfo = "sip:" + numfo + "@" + sipServer;

        lineStates[currentLine].clearAllState();
        lineStates[currentLine].clearCache();
        // Works like the audio-only invite, but for video calls the unmute and USSD steps below
        // are skipped.
        cid = SIPhone.invite(numfo, isVideo);
        if(cid > 0){
            if (!isVideo) {
                setSoundMute(cid, false);  //取消声音通道的静音
                setMicMute(cid, false);
                UssdDataSendCache.getInstance().sendUssd(numfo,1, VoipService.getCurrentUserInfo());
            }
        }

        lineStates[currentLine].setCurrentPhoneNum(to);
        lineStates[currentLine].setCurrentPhoneUserName(name);
        if(name == null || name.length()<1){
            lineStates[currentLine].setCurrentPhoneUserName(to);
        }
        return cid;
    }


    /**
     * @param cid 通道id
     * @return
     */
    public int answer(int cid){
        return SIPhone.answer(cid);
    }

    /**
     * @param cid    通道id
     * @return
     */
    public int hangup(int cid){
        // Always returns 0: an engine failure is turned into an immediate local release. The slot
        // is read before hanging up, so a bad cid throws before the engine is called.
        int ret = -1;
        SIPhoneLineState currentLineState = lineStates[cid];
        ret = SIPhone.hangup(cid);
        //返回0，说明挂电话成功
        if(ret == 0){
            // On success the slot is only flagged as releasing; saving the record and resetting
            // state happen in onLineReleased.
            currentLineState.setLineReleasing(true);
            currentLineState.clearCache();
            no_ring(cid);
        }else{
            ret = 0;
            // The engine did not hang up, so the release handling runs directly to save the record
            // and reset the slot.
            onLineReleased(cid," java warn hangup error,");
        }
        return ret;
    };

    public int status_seq(int cid){
        return 0;
    }


    public String status_text(int cid){
        // Gives back the peer number the engine holds for the line, not a status string.
        String sts = SIPhone.get_number(cid);
        return sts;
    }

    public boolean isBusyLine(int cid){
        String sts = SIPhone.get_number(cid);
        // A line counts as busy when the engine reports a non-empty number for it.
        if (TextUtil.isEmpty(sts)) {
            return false;
        }else {
            FileUtils.writeVoipDebugToFile("isBusyLine sts="+sts);
            return true;
        }

    }

    /**
     * rtp 状态信息，目前不实现
     * @param cid
     * @return
     */
    public String rtp_status(int cid){
        return "";
    }


    public void set_local_ip(String ip){}


    /**
     * 静音对方
     * @param cid
     * @param isMute
     */
    public int setSoundMute(int cid, boolean isMute){
        int rid;
        // "speaker-mute" is a single engine-wide setting; cid only picks which slot records the
        // flag.
        SIPhoneLineState currentLineState = lineStates[cid];
        if(isMute){
            rid = SIPhone.config("speaker-mute", 1);
        }else{
            rid = SIPhone.config("speaker-mute", 0);
        }
        currentLineState.isSoundInMute = isMute;
        return rid;
    }

    /**
     * 静音自己
     * @param cid
     * @param isMute
     */
    public int setMicMute(int cid, boolean isMute){
        int rid;
        // Like setSoundMute, this sets the engine-wide "mic-mute" option, and cid only chooses
        // where the flag is stored.
        SIPhoneLineState currentLineState = lineStates[cid];
        if(isMute){
            rid = SIPhone.config("mic-mute", 1);
        }else{
            rid = SIPhone.config("mic-mute", 0);
        }
        currentLineState.isSoundOutMute = isMute;
        return rid;
    }



    /**
     * 停止响铃
     * @param cid
     */
    public void endNativeIncomingRing(int cid){
        SIPhone.stop_ring(cid);
    }



    /**
     * 停止响铃
     * @param cid	当前电话通道标记
     */
    public void no_ring(int cid){
        SIPhone.stop_ring(cid);
    }


    /**
     * DTMF 信号
     * @param cid	当前电话通道标记
     * @param event 0 -9
     */
    public void digitDTMF(int cid, int event){
        SIPhone.send_dtmf(cid, event);
    }

    /**
     * 获取通话对方IP
     * @param cid	当前电话通道标记
     * @return
     */
    public String get_peer_ip(int cid){
        return SIPhone.remote_ip(cid);
    }


    public int get_lossrate(int cid){
        return 0;
    }


    /**
     *@param cid
     *@param resolu
     *@return
     */
    public int set_remote_video(int cid, int resolu){
        return SIPhone.set_remote_video(cid, resolu);
    }

    public boolean isVideoMode(int cid){
        return SIPhone.is_videomode(cid);
    }

    public void register(String user,String pwd){
        // Stores the credentials so that _initOnly can later compare user with the id it is given.
        this.user = user;
        this.pwd = pwd;
        FileUtils.writeVoipDebugToFile("register user=" + user);
        SIPhone.register(user, pwd);
    }


    public void reStartSip(){
    }

    public void reRegister(){
        // Asks the engine to register again with null credentials, leaving user and pwd unchanged.
        SIPhone.register(null, null);
    }



    public void unregister(){
        FileUtils.writeVoipDebugToFile("unregister");
        SIPhone.unregister();
    }

    public int get_best_video_resolu(){
        return SIPhone.get_best_video_resolu();
    }

    public int get_signal_level(int cid){
        return SIPhone.get_signal_level(cid);
    }

    public String get_rt_stat(int cid){
        String stat = SIPhone.get_rt_stat(cid);
        // Normalizes a null engine result to "" so that callers can concatenate it directly.
        if (stat==null) {
            stat="";
        }
        return stat;
    }

    /**
     * Full reset: besides the registration and call state, this also clears the init flags and
     * local IP and re-arms the single registration retry.
     */
    public void clearState(){
        isInited = false;
        localIp = "";
        isIniting = false;
        isRegSuccess = false;
        isFirstNoReg = true;
        user = "";
        pwd = "";
        VoipService.isStartTiming = false;
        for(SIPhoneLineState ob: lineStates){
            ob.clearAllState();
        }
    }

    /**
     * Unlike clearState, this keeps isInited, localIp and isFirstNoReg, so a later _initOnly
     * re-registers without restarting the engine.
     */
    public void clearRegAndCallState(){
        isRegSuccess = false;
        user = "";
        pwd = "";
        VoipService.isStartTiming = false;
        for(SIPhoneLineState ob: lineStates){
            ob.clearAllState();
        }
    }

    public void startTiming(){
        // Raises the flag, then sends message 0 to start the timer handler; endTiming lowers the
        // flag and drops every pending message.
        VoipService.isStartTiming = true;
        VoipService.timeHandler.sendEmptyMessage(0);
    }

    public void endTiming(){
        VoipService.isStartTiming = false;
        VoipService.timeHandler.removeCallbacksAndMessages(null);
    }

    public SIPhoneLineState getCurrentLineState(){
        return lineStates[currentLine];
    }


    /**
     * The parameter is used as the call id index, not as a state value.
     */
    public SIPhoneLineState getLineState(int state){

        return lineStates[state];
    }

    //****************************功能函数**************************//
    public static boolean isSpeankMode(){
        // Speaker mode is inferred only from the audio mode being MODE_NORMAL.
        return VoipService.getAudioManager().getMode()== AudioManager.MODE_NORMAL;
    }

    public static void setIsSpeakMode(boolean isSpeak){
        if(isSpeak){
            // Speaker: normal audio mode with speakerphone on. Earpiece: communication mode with
            // speakerphone off.
            VoipService.getAudioManager().setMode(AudioManager.MODE_NORMAL);
            VoipService.getAudioManager().setSpeakerphoneOn(true);
        }else{
            VoipService.getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
            VoipService.getAudioManager().setSpeakerphoneOn(false);
        }
    }

    public   void saveRecordToDB(SIPhoneLineState currentLineState){
        // The isHadSavaRecord guard ensures one record per call, even when both onCalloutFalse and
        // onLineReleased run for the same slot.
        if(!currentLineState.isHadSavaRecord){
            currentLineState.isHadSavaRecord = true;
            if(currentLineState.isTalking){
                // For a connected call, the duration is whole seconds since talkStartTime; for
                // example, if the call started at 10000 ms and it is now 75500 ms, the duration is
                // 65. The third argument is true for incoming calls.
                IPCdataReceiverHandle.siphone_sendBroadSavaRecord(currentLineState.getCurrentPhoneNum(),
                        currentLineState.getCurrentPhoneUserName(),
                        !currentLineState.isCallout(),
                        currentLineState.isTalking,
                        (System.currentTimeMillis() - currentLineState.talkStartTime) / 1000,
                        currentLineState.isVideo());
            }else {
                // An outgoing call that never connected is logged with 0 seconds.
                if(currentLineState.isCallout){
                    IPCdataReceiverHandle.siphone_sendBroadSavaRecord(currentLineState.getCurrentPhoneNum(),
                            currentLineState.getCurrentPhoneUserName(),
                            !currentLineState.isCallout(),
                            currentLineState.isTalking,
                            0,
                            currentLineState.isVideo());
                }else {
                    // An unanswered incoming call is logged with the seconds it spent ringing,
                    // measured from incomingStartTime.
                    IPCdataReceiverHandle.siphone_sendBroadSavaRecord(currentLineState.getCurrentPhoneNum(),
                            currentLineState.getCurrentPhoneUserName(),
                            !currentLineState.isCallout(),
                            currentLineState.isTalking,
                            (System.currentTimeMillis() - currentLineState.incomingStartTime) / 1000,
                            currentLineState.isVideo());
                }
            }
        }
    }

    public synchronized void _logOut(){
        // Ends the call on slot 1, clears the credentials and call state, and unregisters, but
        // leaves the engine running; _exit also clears the init state and quits the engine.
        hangup(1);
        clearRegAndCallState();
        unregister();
    }
    public synchronized void _exit(){
        hangup(1);
        clearState();
        unregister();
        cleanup();
    }

    public void _initOnly(int simbaid,String password,String sip_srv,String stun_srv){
        // If the engine is already up, re-registration depends on whether the local IP or the user
        // id has changed; if it is not up, startup is attempted unless another init is in
        // progress.
        if(SIPhone.getInstanceOpt().isInited){
            LocalAddress local_addr_ = new LocalAddress();
            if(local_addr_.get_count()>0){
                String newip = local_addr_.get_at(0);
                if(newip != null){
                    if((SIPhone.getInstanceOpt().localIp.equals(newip) && this.user.equals(""+simbaid))||!SIPhone.getInstanceOpt().isInited) {
                        //ip 用户名 没变化，首次未注册成功时再次注册
                        if(!SIPhone.getInstanceOpt().isRegSuccess && isFirstNoReg){
                            isFirstNoReg = false;//这里的变量控制是否需要重新注册，防止一直调用
                            SIPhone.getInstanceOpt().reRegister();
                        }
                    }else{
                        //这里针对俩个状态：1、 用户名发生了变化，2、ip变化
                        SIPhone.getInstanceOpt().localIp = newip;
                        // A new IP or a different user: store the new address and register again
                        // with the given id and password.
                        SIPhone.getInstanceOpt().register(""+simbaid,password);
                        SIPhone.getInstanceOpt().set_local_ip(SIPhone.getInstanceOpt().localIp);
                    }
                }
            }
        }else if(!SIPhone.getInstanceOpt().isIniting){
            // Set before startup so that later calls skip this branch until it finishes; it is
            // cleared on every exit path below.
            SIPhone.getInstanceOpt().isIniting = true;
            SipLog.v(TAG,"SiphoneOperaterready to  initOnly() ");
            String user=""+ simbaid;
            LocalAddress local_addr_ = new LocalAddress();
            // With no local address there is nothing to bind to, so init is abandoned and the next
            // call retries.
            if(local_addr_.get_count()==0){
                SIPhone.getInstanceOpt().isIniting = false;
            }else{
                int error = SIPhone.getInstanceOpt().startup(user, password, sip_srv, stun_srv,local_addr_.get_at(0));
                // Only a 0 result marks the engine initialized and records the server, IP and
                // assets; on failure, isIniting is still cleared so a later call can retry.
                if(error==0){
                    SIPhone.getInstanceOpt().setEnableP2p(0);

                    SipLog.v(TAG,"SiphoneOperaterinitOnly() success"+sip_srv+"domain="+ SimbaVoipUtils.getVoipDomain());

                    SIPhone.getInstanceOpt().isInited = true;
                    SIPhone.getInstanceOpt().sipServer = sip_srv;
                    SIPhone.getInstanceOpt().localIp = local_addr_.get_at(0);

                    AssetManager mgr = SimbaApplication.mContext.getAssets();
                    SIPhone.getInstanceOpt().load_resource(mgr);
                }
                SIPhone.getInstanceOpt().isIniting = false;
            }
        }
    }

    /**
     * @Title: onRegistSuccess
     * @Description: 注册成功回调
     * @return void 返回类型
     */
    @Override
    public void onRegistSuccess() {
        // Broadcasts only on the change from unregistered to registered, so repeated success
        // events send nothing; failure events broadcast every time.
        if(!isRegSuccess){
            isRegSuccess=true;
            VoipRegistReceiverHandle.sendBroadRegSuccess(SimbaApplication.mContext);
        }
    }

    /**
     * @Title: onRegistFalse
     * @Description: 注册失败回调
     * @return void 返回类型
     */
    @Override
    public void onRegistFalse() {
        isRegSuccess = false;
        VoipRegistReceiverHandle.sendBroadRegFalse(SimbaApplication.mContext);
    }

    @Override
    public void onLineReleased(int cid,String extra) {
        SIPhoneLineState currentLineState = lineStates[cid];
        // The record is saved before clearCallState because it reads the number, name and start
        // times from the slot.
        saveRecordToDB(currentLineState);
        endTiming();
        // Restores the speaker and unmutes both directions so the next call starts with default
        // audio.
        setIsSpeakMode(true);
        setMicMute(cid,false);//恢复麦克风状态
        setSoundMute(cid,false);//恢复扬声器状态
        currentLineState.clearCallState();
        CallReceiverHandle.sendBroad_onLineReleased(cid);
    }


    @Override
    public void onConnected(int cid,String extra) {
        SIPhoneLineState currentLineState = lineStates[cid];
        currentLineState.isTalking = true;
        currentLineState.ip_otherSide = get_peer_ip(cid);
        // The start time set here gives the talk duration later used by saveRecordToDB.
        currentLineState.talkStartTime = System.currentTimeMillis();

        startTiming();
        CallReceiverHandle.sendBroad_onConnected(cid);
    }

    @Override
    public void onBeHangup(int cid,String extra) {
        // Only stops the timer and broadcasts; the record and the slot reset are handled in
        // onLineReleased.
        SIPhoneLineState currentLineState = lineStates[cid];
        endTiming();
        CallReceiverHandle.sendBroad_onBeHangup(cid);
    }

    @Override
    public void onCalloutRing(int cid,String extra) {
        SIPhoneLineState currentLineState = lineStates[cid];
        // Marks the slot as an outgoing call that is ringing, and takes the video flag from the
        // engine.
        currentLineState.isCallout = true;
        currentLineState.isCallouting = true;
        currentLineState.isRing = true;
        currentLineState.callStatus = "正在呼叫";
        currentLineState.setIsVideo(isVideoMode(cid));
        CallReceiverHandle.sendBroad_onCalloutRing(cid);
    }

    @Override
    public void onIncomingRing(int cid,String number) {
        SIPhoneLineState currentLineState = lineStates[cid];
        // An incoming call reuses the slot, so earlier state and cache are wiped before ringing
        // begins.
        currentLineState.clearAllState();
        currentLineState.clearCache();
        currentLineState.isCallout = false;
        currentLineState.isCallouting = false;
        currentLineState.isRing = true;
        currentLineState.setIsVideo(isVideoMode(cid));
        // Ring start time, used to compute the duration of a missed incoming call.
        currentLineState.incomingStartTime = System.currentTimeMillis();
        currentLineState.setCurrentPhoneNum(number );
        setIsSpeakMode(true);//来电时打开扬声器播放
        CallReceiverHandle.sendBroad_onIncomingRing(cid,number);
    }

    @Override
    public void onCalloutFalse(int cid,String reason) {
        SIPhoneLineState currentLineState = lineStates[cid];
        // Snapshots the number, name, video flag and readable reason into the cache before the
        // number is cleared below; for example, reason "486" maps to the busy text.
        currentLineState.initCacheState();
        currentLineState.getCacheState().setIsVideocall(currentLineState.isVideo());
        currentLineState.getCacheState().setNumber(currentLineState.getCurrentPhoneNum());
        currentLineState.getCacheState().setName(currentLineState.getCurrentPhoneUserName());
        currentLineState.getCacheState().setFalseReason(SipCodeUtil.codeToString(reason));

        // Must run before setCurrentPhoneNum(null), or the record would have no number.
        saveRecordToDB(currentLineState);
        currentLineState.calloutFalseReason = SipCodeUtil.codeToString(reason);
        currentLineState.isTalking = false;
        currentLineState.isCallouting = false;
        currentLineState.setCurrentPhoneNum(null );//清空当前电话号码;
        CallReceiverHandle.sendBroad_onCalloutFalse(cid);
    }

    public void onChangeResolution(int cid,int resolution) {
        // A cid of 0 is redirected to slot 1, the slot calls use.
        if(cid == 0) cid = 1;
        SIPhoneLineState currentLineState = lineStates[cid];
        //只处理有效的分辨率
        if (resolution >= 0) {
            // Broadcasts only when the resolution actually changes; repeats of the stored value
            // are ignored.
            if (resolution != currentLineState.get_camera_best_resolu()) {//保存新的摄像头分辨率
                currentLineState.set_camera_best_resolu(resolution);
                CallReceiverHandle.sendBroad_onChangeResolution(cid,resolution);
            }
        }
    }

}
