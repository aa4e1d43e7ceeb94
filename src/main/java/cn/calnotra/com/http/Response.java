/*
 * Wraps a connection whose request has been sent. The constructor reads the status, reason,
 * headers and charset, and picks the body stream. The body can be read once, either raw through
 * asStream or fully through asString, which caches the decoded text; asJSONObject builds on
 * asString. The streamConsumed flag ties the two paths together: after asStream, asString fails;
 * after asString, asStream serves the cached text.
 */
package cn.calnotra.com.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * HttpCom的一次请求返回。
 * 
 * 返回内容可以用asStream()按流读取（只能读一次，如下载文件），也可以用asString()/asJSONObject()一次读完，
 * 读完后内容被缓存，可以重复取。getHttpResponse()给出状态行和返回头。
 */
public class Response
{
	private static final String DEFAULT_CHARSET = "UTF-8";

	private HttpURLConnection mConnection;

	private int statusCode = -1;

	private HttpResponse mHttpResponse;

	private String mCharset = DEFAULT_CHARSET;

	private InputStream mStream;

	private boolean streamConsumed = false;

	private String mContent;

	Response(HttpURLConnection conn) throws IOException
	{
		mConnection = conn;
		// Fetching the status code can throw IOException, which leaves the constructor, so no
		// Response exists for a request that got no reply.
		statusCode = conn.getResponseCode();
		String reason = conn.getResponseMessage();
		// The status line is always labelled HTTP/1.1, and a missing reason phrase becomes an
		// empty string.
		mHttpResponse = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, statusCode, reason == null ? "" : reason));
		// 返回头，状态行（key为null）不计
		Map<String, List<String>> fields = conn.getHeaderFields();
		if (fields != null)
		{
			for (Map.Entry<String, List<String>> entry : fields.entrySet())
			{
				if (entry.getKey() == null || entry.getValue() == null)
				{
					continue;
				}
				for (String value : entry.getValue())
				{
					mHttpResponse.addHeader(entry.getKey(), value);
				}
			}
		}
		mCharset = charsetOf(conn.getContentType());
		// For a status of 400 or more, getInputStream would throw, so the error stream is used
		// instead; a 404 page's body is then still readable.
		mStream = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (mStream == null)
		{
			// The error stream is null when there is no body, so an empty stream stands in;
			// asString then returns "" instead of failing.
			mStream = new ByteArrayInputStream(new byte[0]);
		}
	}

	/**
	 * @return HTTP状态码
	 */
	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * @return 状态行和返回头
	 */
	public HttpResponse getHttpResponse()
	{
		return mHttpResponse;
	}

	/**
	 * 返回内容的输入流，调用者负责关闭。已经用asString读过时返回缓存内容的流。
	 */
	public InputStream asStream()
	{
		if (mContent != null)
		{
			try
			{
				return new ByteArrayInputStream(mContent.getBytes(mCharset));
			}
			catch (UnsupportedEncodingException e)
			{
				return new ByteArrayInputStream(mContent.getBytes());
			}
		}
		// Marks the raw stream as taken, so that a later asString cannot read a stream the caller
		// has partly consumed.
		streamConsumed = true;
		return mStream;
	}

	/**
	 * 读出全部返回内容（按返回头里的字符集，默认UTF-8）
	 */
	public String asString() throws HttpException
	{
		if (mContent != null)
		{
			return mContent;
		}
		if (streamConsumed)
		{
			// Thrown as a ResponseException, so callers that catch only HttpException still
			// receive it.
			throw new ResponseException("返回内容已经按流读取", statusCode);
		}
		streamConsumed = true;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = mStream.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
			try
			{
				mContent = new String(out.toByteArray(), mCharset);
			}
			catch (UnsupportedEncodingException e)
			{
				mContent = new String(out.toByteArray(), DEFAULT_CHARSET);
			}
			return mContent;
		}
		catch (IOException e)
		{
			// The status code is kept on the error. mContent stays null while streamConsumed is
			// true, so a second asString call throws ResponseException instead of retrying the
			// read.
			throw new HttpException(e.getMessage(), e, statusCode);
		}
		finally
		{
			try
			{
				// The stream is closed whether reading succeeded or failed; the cached text is all
				// that remains afterwards.
				mStream.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * 返回内容转为JSON对象
	 * 
	 * @throws ResponseException 返回内容不是JSON对象
	 */
	public JSONObject asJSONObject() throws HttpException
	{
		String content = asString();
		try
		{
			return new JSONObject(content == null ? "" : content.trim());
		}
		catch (JSONException e)
		{
			// The message carries the whole body text after the parser's message, to show what
			// arrived.
			throw new ResponseException(e.getMessage() + ":" + content, e, statusCode);
		}
	}

	/**
	 * 中止：断开连接，正在读的流随之结束
	 */
	public void abort()
	{
		HttpURLConnection conn = mConnection;
		if (conn != null)
		{
			try
			{
				conn.disconnect();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Finds the charset parameter in a Content-Type value, matching its key without regard to
	 * case. For example, text/html; charset="GBK" splits into two parts; the second loses its key
	 * and quotes and gives GBK. When there is no such parameter, or its value is empty, the result
	 * is UTF-8.
	 */
	static String charsetOf(String contentType)
	{
		if (contentType != null)
		{
			for (String part : contentType.split(";"))
			{
				part = part.trim();
				if (part.toLowerCase().startsWith("charset="))
				{
					String cs = part.substring("charset=".length()).replace("\"", "").trim();
					if (cs.length() > 0)
					{
						return cs;
					}
				}
			}
		}
		return DEFAULT_CHARSET;
	}

	@Override
	public String toString()
	{
		return "Response{statusCode=" + statusCode + "}";
	}
}
