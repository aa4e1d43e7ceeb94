/*
 * Mutable state for one call line: call-phase flags, video settings, display data and an optional
 * cache object. clearCallState resets the phase and video fields. clearUIdataState resets the
 * numbers, names, addresses, timestamps and display flags. clearAllState runs both. The cache is
 * created by initCacheState and dropped by clearCache, so getCacheState may return null.
 */
package com.mitatec;

public class SIPhoneLineState {

	/**
	 * Starts true; neither clear method resets it, so it keeps its last value across calls.
	 */
	protected boolean isCallout = true;//是否是主叫
	
	/**
	 * Only readable here and protected; clearCallState sets it back to false.
	 */
	protected boolean isTalking = false;//通话中
	protected boolean isCallouting = false;//主叫中
	protected boolean isRing = false;//来电中
	
	protected String calloutFalseReason = "";//外呼呼叫失败原因
	
	/**
	 * Restored as the camera resolution by clearCallState.
	 */
	public static final int defaultResolu = 41943520;//初始状态默认的camera最佳分辨率
	private int _camera_best_resolu = defaultResolu;//camera最佳分辨率
	private boolean isVideo = false;//当前是否是视频状态
	private boolean isLineReleasing = false;//挂断中
	
	public boolean isHadSavaRecord = false;
	
	public boolean isNeedCallfaseUI = false;
	
	
	
	/**
	 * Timestamps use 0 for unset and are reset to 0 by clearUIdataState.
	 */
	public long talkStartTime = 0;
	public long incomingStartTime = 0;
	
	
	private String currentPhoneNum = "";
	private String currentPhoneUserName = "";
	
	public boolean isMyHangup = false;
	public String callStatus = "";
	public boolean isSoundOutMute = false;//耳机和扬声器切换时判断是否是静音
	public boolean isSoundInMute = false;//耳机和扬声器切换时判断是否是静音
	
	public String myIP = "";
	public String ip_otherSide = "";
	public String numberAddress = "";
	public boolean isHoldSuccess = false;
	
	private boolean isLandscape = false;//上传的视频是不是横屏
	
	private int remoteResolu = 0;//对方视频的分辨率
	
	
	private SIPhoneCacheState cacheState = null;//缓存状态

	
	
	public SIPhoneCacheState getCacheState() {
		return cacheState;
	}
	public void setCacheState(SIPhoneCacheState cacheState) {
		this.cacheState = cacheState;
	}
	
	
	
	public boolean isTalking() {
		return isTalking;
	}
	
	public boolean isCallouting() {
		return isCallouting;
	}
	public void setIsCallouting(boolean isCallingouting) {
		this.isCallouting = isCallingouting;
	}
	public boolean isLineReleasing() {
		return isLineReleasing;
	}
	public void setLineReleasing(boolean isLineReleasing) {
		this.isLineReleasing = isLineReleasing;
	}
	public String getCalloutFalseReason() {
		return calloutFalseReason;
	}
	public boolean isRing() {
		return isRing;
	}
	public boolean isCallout() {
		return isCallout;
	}
	public void setCallout(boolean isCallout) {
		this.isCallout = isCallout;
	}
	public String getCurrentPhoneNum() {
		return currentPhoneNum;
	}
	public void setCurrentPhoneNum(String currentPhoneNum) {
		this.currentPhoneNum = currentPhoneNum;
	}
	
	
	
	/**
	 * Leaves isCallout, calloutFalseReason, callStatus, isHoldSuccess, the mute flags and the
	 * cache as they are.
	 */
	public void clearCallState(){
		this.isTalking = false;
		this.isCallouting = false;
		this.isRing = false;
		this.setIsVideo(false);
		this.setIsLandscape(false);
		this.setRemoteResolu(0);
		this._camera_best_resolu = defaultResolu;
		this.setLineReleasing(false);
	}
	
	/**
	 * @return the currentPhoneUserName
	 */
	public String getCurrentPhoneUserName() {
		return currentPhoneUserName;
	}
	/**
	 * @param currentPhoneUserName the currentPhoneUserName to set
	 */
	public void setCurrentPhoneUserName(String currentPhoneUserName) {
		this.currentPhoneUserName = currentPhoneUserName;
	}
	
	
	
	
	public int get_camera_best_resolu() {
		return _camera_best_resolu;
	}
	public void set_camera_best_resolu(int _camera_best_resolu) {
		this._camera_best_resolu = _camera_best_resolu;
	}
	
	public boolean isVideo() {
		return isVideo;
	}
	public void setIsVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}
	
	
	/**
	 * Clears isSoundOutMute but leaves isSoundInMute, callStatus and isHoldSuccess unchanged.
	 */
	public void clearUIdataState(){
		this.isHadSavaRecord = false;
		this.isNeedCallfaseUI = false;
		
		this.talkStartTime = 0L;
		this.incomingStartTime = 0L;
		
		this.currentPhoneNum = "";
		this.currentPhoneUserName = "";
		
		this.isMyHangup = false;
		this.isSoundOutMute = false;
		
		this.myIP = "";
		this.ip_otherSide = "";
		this.numberAddress = "";
	}
	
	
	public void clearAllState(){
		clearCallState();
		clearUIdataState();
	}
	
	
	public void initCacheState(){
		// Each call replaces any existing cache with a new empty one.
		this.cacheState = new SIPhoneCacheState();
	}
	
	
	public void clearCache(){
		this.cacheState = null;
	}
	
	
	public boolean isLandscape() {
		return isLandscape;
	}
	public void setIsLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}
	public int getRemoteResolu() {
		return remoteResolu;
	}
	public void setRemoteResolu(int remoteResolu) {
		this.remoteResolu = remoteResolu;
	}
	

}
