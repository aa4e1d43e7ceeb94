/*
 * Marks a reply that arrived but could not be used. When the constructor without a status code is
 * used, the inherited code stays -1.
 */
package cn.calnotra.com.http;

/**
 * 服务器有返回，但返回的内容不是预期的格式（如不是JSON对象）。
 * 继承HttpException，只捕获HttpException的调用者同样能收到。
 */
public class ResponseException extends HttpException
{
	private static final long serialVersionUID = 1L;

	public ResponseException(String msg)
	{
		super(msg);
	}

	public ResponseException(String msg, int statusCode)
	{
		super(msg, statusCode);
	}

	public ResponseException(String msg, Exception cause, int statusCode)
	{
		super(msg, cause, statusCode);
	}
}
