/*
 * Holds the failure of an HTTP request. The status code stays -1 unless it comes from one of the
 * two constructors that take an int, so callers can tell a server reply from no reply.
 */
package cn.calnotra.com.http;

/**
 * HTTP请求异常：网络不通、超时、服务器返回的状态码不是2xx，或返回的内容无法读取。
 * statusCode为服务器返回的HTTP状态码，没有收到返回时为-1。
 */
public class HttpException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public HttpException(String msg)
	{
		super(msg);
	}

	public HttpException(Exception cause)
	{
		super(cause);
	}

	public HttpException(String msg, int statusCode)
	{
		super(msg);
		this.statusCode = statusCode;
	}

	public HttpException(String msg, Exception cause)
	{
		super(msg, cause);
	}

	public HttpException(String msg, Exception cause, int statusCode)
	{
		super(msg, cause);
		this.statusCode = statusCode;
	}

	/**
	 * @return HTTP状态码，没有收到服务器返回时为-1
	 */
	public int getStatusCode()
	{
		return this.statusCode;
	}
}
