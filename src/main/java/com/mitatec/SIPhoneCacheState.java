/*
 * Plain mutable holder with no validation. Every field starts as an empty string or false, so
 * reading before any setter gives those values rather than null.
 */
package com.mitatec;

/**
 * 呼叫失败时的缓存状态：保存失败那通电话的号码、名称、失败原因和是否视频呼叫，
 * 供呼叫失败界面显示和重拨使用（SiphoneOperater.onCalloutFalse 填写）。
 */
public class SIPhoneCacheState {

	private String number = "";//号码
	private String name = "";//名称
	private String falseReason = "";//失败原因
	private boolean isVideocall = false;//是否是视频呼叫

	public SIPhoneCacheState() {
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Setters store what they get, null included, and replace the empty default.
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFalseReason() {
		return falseReason;
	}

	public void setFalseReason(String falseReason) {
		this.falseReason = falseReason;
	}

	public boolean isVideocall() {
		return isVideocall;
	}

	public void setIsVideocall(boolean isVideocall) {
		this.isVideocall = isVideocall;
	}
}
