package net.tsz.afinal.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the afinal library's request parameters (no registry serves afinal).
 * Holds form fields and files; FinalHttp sends them as a urlencoded form, or as
 * multipart/form-data when a file is among them.
 */
public class AjaxParams {

	private static final String BOUNDARY = "----AjaxParamsBoundary7d4a6d158c9";

	private Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	// 空值不发送
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	/**
	 * Sets the content type on the connection and writes the body.
	 */
	public void send(HttpURLConnection conn, String charset) throws IOException {
		if (fileParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
						.append(URLEncoder.encode(e.getValue(), charset));
			}
			byte[] body = sb.toString().getBytes(charset);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		// 有文件时用 multipart 上传
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		conn.setChunkedStreamingMode(8192);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
			out.write(e.getValue().getBytes(charset));
			out.write("\r\n".getBytes(charset));
		}
		byte[] buf = new byte[8192];
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
			InputStream in = new FileInputStream(e.getValue());
			try {
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
		out.close();
	}

}
