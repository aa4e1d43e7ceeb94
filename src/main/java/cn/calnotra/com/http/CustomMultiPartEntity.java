/*
 * Builds a multipart/form-data body from text and file parts, in the order they were added, and
 * streams it through a wrapper that asks the listener before each write whether to stop.
 * getContentLength computes the exact byte count writeTo will produce, so HttpCom can use
 * fixed-length streaming; the two must change together. Cancelling sets a volatile flag once and
 * turns every later write into an InterruptedIOException, which HttpCom detects through
 * isCancelled.
 */
package cn.calnotra.com.http;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * multipart/form-data 请求体，写出时报告已发送的字节数，并可中途取消。
 * 
 * 文本字段用addPart(name, value)加入（UTF-8），文件用addPart(name, file)加入。
 * 写出过程中每写一块都询问isCancelUpload()，每写一块文件内容都调用ProgressListener.transferred(已写出的文件字节数)；
 * 返回true时调用cancelFileUpload()，停止写出并抛出InterruptedIOException，isCancelled()为true。
 */
public class CustomMultiPartEntity extends AbstractHttpEntity
{
	/**
	 * 上传进度监听
	 */
	public interface ProgressListener
	{
		/**
		 * @param num 到目前为止写出的文件内容字节数（不含表单头），写完时等于文件大小之和
		 */
		void transferred(long num);

		/**
		 * @return 是否取消上传，每写一块询问一次
		 */
		boolean isCancelUpload();

		/**
		 * 上传已被取消（isCancelUpload返回true之后调用一次）
		 */
		void cancelFileUpload();
	}

	private static final String CHARSET = "UTF-8";
	private static final String CRLF = "\r\n";
	private static final int BUFFER_SIZE = 8 * 1024;

	private final String boundary;
	private final ProgressListener listener;
	private final List<Part> parts = new ArrayList<Part>();
	private volatile boolean cancelled = false;

	/**
	 * A text part has value set and file null; a file part has file and fileName set. A non-null
	 * file is what every later method checks to tell the two apart.
	 */
	private static class Part
	{
		String name;
		String value;
		File file;
		String fileName;
	}

	public CustomMultiPartEntity(ProgressListener listener)
	{
		this.listener = listener;
		this.boundary = generateBoundary();
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	/**
	 * The fixed prefix is followed by 24 characters drawn from 62, so the boundary is unlikely to
	 * appear inside the uploaded content.
	 */
	private static String generateBoundary()
	{
		StringBuilder sb = new StringBuilder("----SimbaFormBoundary");
		Random rand = new Random();
		String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		for (int i = 0; i < 24; i++)
		{
			sb.append(chars.charAt(rand.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/**
	 * 文本字段
	 */
	public void addPart(String name, String value)
	{
		Part part = new Part();
		part.name = name;
		part.value = value == null ? "" : value;
		parts.add(part);
	}

	/**
	 * 文件字段，文件名取file.getName()
	 */
	public void addPart(String name, File file)
	{
		addPart(name, file, file != null ? file.getName() : "");
	}

	/**
	 * 文件字段，指定上传时的文件名
	 */
	public void addPart(String name, File file, String fileName)
	{
		Part part = new Part();
		part.name = name;
		part.file = file;
		part.fileName = fileName == null ? "" : fileName;
		parts.add(part);
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	private byte[] partHeader(Part part) throws UnsupportedEncodingException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append(CRLF);
		// Each part header is: dashes and boundary, CRLF, Content-Disposition with an optional
		// filename, CRLF, Content-Type, CRLF, then a blank CRLF before the content.
		sb.append("Content-Disposition: form-data; name=\"").append(escape(part.name)).append("\"");
		if (part.file != null)
		{
			sb.append("; filename=\"").append(escape(part.fileName)).append("\"").append(CRLF);
			sb.append("Content-Type: application/octet-stream").append(CRLF);
		}
		else
		{
			sb.append(CRLF);
			sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(CRLF);
		}
		sb.append(CRLF);
		return sb.toString().getBytes(CHARSET);
	}

	private static String escape(String s)
	{
		// Quotes become %22 and CR or LF become spaces, so a name cannot close the quoted value or
		// start a new header line.
		return s == null ? "" : s.replace("\"", "%22").replace("\r", " ").replace("\n", " ");
	}

	private byte[] closing() throws UnsupportedEncodingException
	{
		return ("--" + boundary + "--" + CRLF).getBytes(CHARSET);
	}

	@Override
	public boolean isRepeatable()
	{
		return true;
	}

	/**
	 * @return 请求体总长度，某个文件不可读时为-1
	 */
	@Override
	public long getContentLength()
	{
		try
		{
			long length = 0;
			for (Part part : parts)
			{
				// For each part the length is header bytes plus content bytes plus the trailing
				// CRLF, matching writeTo. Example: name a with value bc gives the header length
				// plus 2 plus 2. The closing boundary is added once at the end.
				length += partHeader(part).length;
				if (part.file != null)
				{
					// A missing or non-regular file makes the length unknown, so HttpCom switches
					// to chunked mode; writeTo then fails when it opens the file.
					if (!part.file.isFile())
					{
						return -1;
					}
					length += part.file.length();
				}
				else
				{
					length += part.value.getBytes(CHARSET).length;
				}
				length += CRLF.length();
			}
			length += closing().length;
			return length;
		}
		catch (UnsupportedEncodingException e)
		{
			return -1;
		}
	}

	@Override
	public InputStream getContent() throws IOException
	{
		// Builds the whole body, file contents included, in memory, and runs the same cancel
		// checks as writeTo.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new java.io.ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public boolean isStreaming()
	{
		return false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		if (outstream == null)
		{
			throw new IllegalArgumentException("Output stream may not be null");
		}
		CancelableOutputStream out = new CancelableOutputStream(outstream);
		// Counts file bytes only, summed over all file parts, so the listener sees a running total
		// rather than progress for each file.
		long fileBytes = 0;
		for (Part part : parts)
		{
			out.write(partHeader(part));
			if (part.file != null)
			{
				InputStream in = new FileInputStream(part.file);
				try
				{
					byte[] buf = new byte[BUFFER_SIZE];
					int len;
					while ((len = in.read(buf)) != -1)
					{
						out.write(buf, 0, len);
						fileBytes += len;
						if (listener != null)
						{
							listener.transferred(fileBytes);
						}
					}
				}
				finally
				{
					// Closing in finally releases the file even when a cancel check throws in the
					// middle of the copy.
					in.close();
				}
			}
			else
			{
				out.write(part.value.getBytes(CHARSET));
			}
			out.write(CRLF.getBytes(CHARSET));
		}
		out.write(closing());
		out.flush();
	}

	/**
	 * 每次写出前检查是否取消
	 */
	private class CancelableOutputStream extends OutputStream
	{
		private final OutputStream out;

		CancelableOutputStream(OutputStream out)
		{
			this.out = out;
		}

		private void checkCancel() throws IOException
		{
			if (listener != null && listener.isCancelUpload())
			{
				// The flag makes cancelFileUpload run only once, while every later write still
				// throws.
				if (!cancelled)
				{
					cancelled = true;
					listener.cancelFileUpload();
				}
				throw new InterruptedIOException("upload cancelled");
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			checkCancel();
			out.write(b, off, len);
		}

		@Override
		public void write(byte[] b) throws IOException
		{
			// Delegates, so a whole-array write is checked exactly once.
			write(b, 0, b.length);
		}

		@Override
		public void write(int b) throws IOException
		{
			checkCancel();
			out.write(b);
		}

		@Override
		public void flush() throws IOException
		{
			// flush has no cancel check, so writeTo's final flush passes straight through.
			out.flush();
		}
	}
}
