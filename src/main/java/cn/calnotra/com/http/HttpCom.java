/*
 * Runs blocking HTTP requests over HttpURLConnection. Each method builds the address or body and
 * opens a connection through open, which sets timeouts, charset and the optional token header. It
 * writes any body, then finish turns a 2xx reply into a Response and anything else into an
 * HttpException. On a connection failure the connection is disconnected and the error rethrown
 * with status -1; the one exception is a file upload cancelled through its listener, which returns
 * null.
 */
package cn.calnotra.com.http;

import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步HTTP请求（在调用线程中执行，不要在主线程调用）。
 * 
 * get：参数拼在地址后的查询串里；post：参数以表单提交；post(文件)：multipart/form-data，文件字段名为"upfile"。
 * 参数按UTF-8编码。构造时给出token的，请求头里带"token"。
 * 服务器返回2xx时得到Response；其他状态码、网络不通或超时抛出HttpException（getStatusCode为返回的状态码，没有返回为-1）。
 */
public class HttpCom
{
	private static final String TAG = "HttpCom";

	private static final String CHARSET = "UTF-8";

	/** 上传文件时文件字段的名称 */
	public static final String FILE_PART_NAME = "upfile";

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	/**
	 * Null or empty means no token header is sent. It is set only by the constructor and read by
	 * every request.
	 */
	private String token;

	public HttpCom()
	{
	}

	public HttpCom(String token)
	{
		this.token = token;
	}

	public Response get(String url) throws HttpException
	{
		return get(url, null);
	}

	/**
	 * GET请求，params加在查询串里（地址已带'?'时以'&'接上）
	 */
	public Response get(String url, Map<String, String> params) throws HttpException
	{
		String address = url == null ? "" : url;
		String query = encodeParams(params);
		if (query.length() > 0)
		{
			// Example: /s?x=1 with {a: "b c"} becomes /s?x=1&a=b+c, because URLEncoder writes a
			// space as '+'.
			address = address + (address.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection conn = null;
		try
		{
			conn = open(address);
			conn.setRequestMethod("GET");
			return finish(conn, address);
		}
		catch (IOException e)
		{
			disconnect(conn);
			throw new HttpException(e.getMessage() + ":" + address, e, -1);
		}
	}

	/**
	 * POST表单（application/x-www-form-urlencoded）
	 */
	public Response post(String url, Map<String, String> params) throws HttpException
	{
		String address = url == null ? "" : url;
		HttpURLConnection conn = null;
		try
		{
			byte[] body = encodeParams(params).getBytes(CHARSET);
			conn = open(address);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The encoded form is known in advance, so its exact length is declared and the
			// connection does not buffer the body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try
			{
				out.write(body);
				out.flush();
			}
			finally
			{
				out.close();
			}
			return finish(conn, address);
		}
		catch (IOException e)
		{
			disconnect(conn);
			throw new HttpException(e.getMessage() + ":" + address, e, -1);
		}
	}

	/**
	 * 上传文件：multipart/form-data，params为文本字段，file为"upfile"字段。
	 * 
	 * @param listener 上传进度/取消，可为null
	 * @return 服务器的返回；上传被listener取消时返回null
	 */
	public Response post(String url, File file, Map<String, String> params, CustomMultiPartEntity.ProgressListener listener) throws HttpException
	{
		String address = url == null ? "" : url;
		CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
		if (params != null)
		{
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				if (entry.getKey() != null)
				{
					entity.addPart(entry.getKey(), entry.getValue());
				}
			}
		}
		if (file != null)
		{
			entity.addPart(FILE_PART_NAME, file);
		}
		HttpURLConnection conn = null;
		try
		{
			conn = open(address);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			long length = entity.getContentLength();
			// When the entity cannot size itself, chunked 8 KB mode avoids a wrong Content-Length.
			// Otherwise the exact length lets the connection stream the file without buffering it.
			if (length >= 0)
			{
				conn.setFixedLengthStreamingMode(length);
			}
			else
			{
				conn.setChunkedStreamingMode(8 * 1024);
			}
			OutputStream out = conn.getOutputStream();
			try
			{
				entity.writeTo(out);
			}
			finally
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					// After a cancel, close may fail on the unfinished body. That error is
					// swallowed so the original InterruptedIOException reaches the catch below.
					if (!entity.isCancelled())
					{
						throw e;
					}
				}
			}
			return finish(conn, address);
		}
		catch (IOException e)
		{
			disconnect(conn);
			// Any IOException after a cancel, not only the one from the entity, is reported as a
			// null response instead of an error.
			if (entity.isCancelled())
			{
				SimbaLog.i(TAG, "upload cancelled:" + address);
				return null;
			}
			throw new HttpException(e.getMessage() + ":" + address, e, -1);
		}
	}

	private HttpURLConnection open(String address) throws IOException
	{
		SimbaLog.d(TAG, address);
		// 地址里未编码的中文（如漫游消息的搜索内容）按UTF-8百分号编码后再发出
		HttpURLConnection conn = (HttpURLConnection) new URL(toAscii(address)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Caching is off and redirects are followed. Connecting waits up to 15 s and each read up
		// to 60 s.
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		if (!TextUtil.isEmpty(token))
		{
			conn.setRequestProperty("token", token);
		}
		return conn;
	}

	/**
	 * 读取状态码：2xx返回Response，其他状态码读出返回内容作为异常信息抛出
	 */
	private Response finish(HttpURLConnection conn, String address) throws IOException, HttpException
	{
		Response response = new Response(conn);
		int code = response.getStatusCode();
		if (code < 200 || code >= 300)
		{
			String message;
			try
			{
				// The error body becomes the exception message when it can be read. If reading it
				// fails, a generic "HTTP code:address" message is used.
				message = response.asString();
			}
			catch (HttpException e)
			{
				message = null;
			}
			disconnect(conn);
			if (TextUtil.isEmpty(message))
			{
				message = "HTTP " + code + ":" + address;
			}
			throw new HttpException(message, code);
		}
		return response;
	}

	private static void disconnect(HttpURLConnection conn)
	{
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

	private static String toAscii(String address)
	{
		try
		{
			// URI re-encodes non-ASCII characters as UTF-8 percent escapes. An address that URI
			// rejects, such as one containing a space, is sent unchanged.
			return new URI(address).toASCIIString();
		} catch (URISyntaxException e)
		{
			return address;
		}
	}

	private static String encodeParams(Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		if (params != null)
		{
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				// Null keys are skipped and null values are sent as empty. The order of the pairs
				// follows the map's iteration order.
				if (entry.getKey() == null)
				{
					continue;
				}
				if (sb.length() > 0)
				{
					sb.append('&');
				}
				sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
		}
		return sb.toString();
	}

	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value == null ? "" : value, CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			// The platform always supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
