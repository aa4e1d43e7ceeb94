/*
 * Declares one static integer error-code constant and has no behavior.
 */
package cn.calnotra.lib.httpinterface;

/** 
 * 错误码类
 */
public class ErrorCode {

	public final static int TOKEN_UNAVIABLE = 2120;
}
