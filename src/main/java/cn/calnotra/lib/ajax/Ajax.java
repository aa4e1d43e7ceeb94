/*
 * Runs one HTTP request through HttpURLConnection and hands the result to listeners. send and
 * sendSyn each bump mGeneration; execute then connects, writes the body, reads the text and, if
 * the request is still current, runs the parser; deliver then calls the success or error listener.
 * isCurrent drops results from an older send or a cancelled request by comparing the generation
 * captured at send time with mGeneration and mCanceled under the object's lock. abort also
 * disconnects the connection held in mConnection, so a blocked read ends early.
 */
package cn.calnotra.lib.ajax;

import android.os.Handler;
import android.os.Looper;

import cn.calnotra.util.SimbaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 一次 HTTP 请求，由 AjaxUtil 创建。
 * 
 * GET：参数（setData）拼在地址后的查询串里，UTF-8 编码。
 * POST：参数以表单提交；设置了 JSON 正文（AjaxUtil.postJsonString）时以 application/json 提交正文。
 * 
 * send() 在后台线程请求并解析，在主线程回调；sendSyn() 在调用线程请求并回调。
 * 同一个 Ajax 可以再次 send（重试）；abort()/cancel() 之后正在进行的请求不再回调。
 */
public class Ajax {

	private static final String TAG = "Ajax";

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";

	/**
	 * One pool is shared by all requests. It starts threads as needed, and its daemon threads,
	 * named ajax-1, ajax-2 and so on, do not keep the process alive.
	 */
	private static ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ajax-" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private String mUrl;
	private int mMethod = METHOD_GET;
	private LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();
	/** JSON 正文，非空时 POST 提交正文 */
	private String mJsonBody;

	private int mId = 0;
	private Object mTag;
	@SuppressWarnings("rawtypes")
	private Parser mParser;
	@SuppressWarnings("rawtypes")
	private OnSuccessListener mSuccessListener;
	private OnErrorListener mErrorListener;

	/** 每次 send 加一，旧的请求结果与当前值不符时丢弃 */
	private int mGeneration = 0;
	/**
	 * Set by cancel and cleared by each send; it is volatile so worker threads see the change.
	 */
	private volatile boolean mCanceled = false;
	/**
	 * Holds the connection of the request in flight so that abort, running on another thread, can
	 * disconnect it; it is null between requests.
	 */
	private volatile HttpURLConnection mConnection;

	public Ajax(String url, int method) {
		mUrl = url;
		mMethod = method;
	}

	public void setData(String key, Object value) {
		if (key != null) {
			// A repeated key replaces its value but keeps its first position in the map.
			mParams.put(key, value);
		}
	}

	public void setData(Map<String, ?> data) {
		if (data != null) {
			for (Map.Entry<String, ?> entry : data.entrySet()) {
				setData(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * JSON 正文（POST）
	 */
	public void setJsonBody(String json) {
		mJsonBody = json;
	}

	public void setParser(Parser<?> parser) {
		mParser = parser;
	}

	public Parser<?> getParser() {
		return mParser;
	}

	public void setOnSuccessListener(OnSuccessListener<?> listener) {
		mSuccessListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	/**
	 * 异步发送：后台线程请求和解析，主线程回调
	 */
	public void send() {
		final int generation;
		synchronized (this) {
			mCanceled = false;
			// The new generation is captured under the lock, so a second send before the first
			// finishes makes the first one stale: after send (1) and then send (2), only result 2
			// is delivered.
			generation = ++mGeneration;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = execute(generation);
				// Checked here to skip posting stale work, and again on the main thread because
				// cancel can run between post and run.
				if (!isCurrent(generation)) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (isCurrent(generation)) {
							deliver(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 同步发送：在调用线程请求、解析并回调，请求结束后返回
	 */
	public void sendSyn() {
		int generation;
		synchronized (this) {
			mCanceled = false;
			generation = ++mGeneration;
		}
		Result result = execute(generation);
		if (isCurrent(generation)) {
			deliver(result);
		}
	}

	/**
	 * 中止请求：断开连接，不再回调
	 */
	public void abort() {
		cancel();
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			try {
				// Disconnecting makes the blocked read in execute throw; execute catches it, and
				// the result is dropped because mCanceled is already set.
				conn.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 取消请求：正在进行的请求结束后不回调
	 */
	public synchronized void cancel() {
		mCanceled = true;
	}

	private synchronized boolean isCurrent(int generation) {
		return !mCanceled && generation == mGeneration;
	}

	/** 一次请求的结果 */
	private static class Result {
		boolean ok;
		int statusCode = -1;
		String content;
		Object data;
	}

	@SuppressWarnings("unchecked")
	private Result execute(int generation) {
		Result result = new Result();
		HttpURLConnection conn = null;
		try {
			String params = encodeParams();
			String address = mUrl == null ? "" : mUrl;
			boolean post = mMethod == METHOD_POST;
			if (!post && params.length() > 0) {
				address = address + (address.indexOf('?') >= 0 ? "&" : "?") + params;
			}
			SimbaLog.d(TAG, (post ? "POST " : "GET ") + address);
			conn = (HttpURLConnection) new URL(address).openConnection();
			mConnection = conn;
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", CHARSET);
			if (post) {
				byte[] body;
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// When a JSON body is set it replaces the form parameters, which are then not sent
				// in the POST.
				if (mJsonBody != null) {
					conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
					body = mJsonBody.getBytes(CHARSET);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
					body = params.getBytes(CHARSET);
				}
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
					out.flush();
				} finally {
					out.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			result.statusCode = conn.getResponseCode();
			// For 4xx and 5xx the error stream is read, so the server's text still reaches
			// Response.getContent; ok stays false because only 200 to 299 counts.
			InputStream in = result.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			result.content = readAll(in, charsetOf(conn.getContentType()));
			result.ok = result.statusCode >= 200 && result.statusCode < 300;
			SimbaLog.d(TAG, "code=" + result.statusCode + " " + result.content);
		} catch (Exception e) {
			result.ok = false;
			SimbaLog.e(TAG, "request failed: " + mUrl + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			mConnection = null;
		}
		// For send, parsing runs on the worker thread. It is skipped for failed and stale
		// requests, so a parser only ever sees 2xx bodies.
		if (result.ok && isCurrent(generation)) {
			if (mParser != null) {
				result.data = mParser.parse(result.content);
			} else {
				result.data = result.content;
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private void deliver(Result result) {
		Response response = new Response(this, result.statusCode, result.content);
		if (result.ok) {
			if (mSuccessListener != null) {
				mSuccessListener.onSuccess(result.data, response);
			}
		} else {
			if (mParser != null) {
				// onNetError runs before the error listener, so the listener can read the network
				// message and status code from the parser; the code is -1 when no response
				// arrived.
				mParser.onNetError(result.statusCode);
			}
			if (mErrorListener != null) {
				mErrorListener.onError(this, response);
			}
		}
	}

	private String encodeParams() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
			sb.append('=');
			// Keys and values are URL-encoded in insertion order, and a null value is sent as an
			// empty value: {a:"x y", b:null} gives a=x+y&b=.
			sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), CHARSET));
		}
		return sb.toString();
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// For "text/html; charset=\"GBK\"" this yields GBK; with no charset part,
					// UTF-8 is assumed.
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	private static String readAll(InputStream in, String charset) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			try {
				return new String(out.toByteArray(), charset);
			} catch (UnsupportedEncodingException e) {
				return new String(out.toByteArray(), CHARSET);
			}
		} finally {
			in.close();
		}
	}
}
