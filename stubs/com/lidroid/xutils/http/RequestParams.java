package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's RequestParams (not served by any registry): the body of a request made
 * by HttpUtils. A body entity is sent as it is; otherwise files go as multipart/form-data with
 * the name/value pairs as text parts, and pairs alone go url-encoded.
 */
public class RequestParams {

	private StringEntity bodyEntity;
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void setBodyEntity(StringEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	/** The Content-Type the body written by writeBody needs, or null when there is no body. */
	public String getContentType(String boundary) {
		if (bodyEntity != null) {
			Header type = bodyEntity.getContentType();
			return type == null ? null : type.getValue();
		}
		if (!fileParams.isEmpty()) {
			return "multipart/form-data; boundary=" + boundary;
		}
		if (!bodyParams.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}
		return null;
	}

	/** Writes the body into out, in the form getContentType names. */
	public void writeBody(ByteArrayOutputStream out, String boundary) throws IOException {
		if (bodyEntity != null) {
			bodyEntity.writeTo(out);
		} else if (!fileParams.isEmpty()) {
			for (NameValuePair pair : bodyParams) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ pair.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
				out.write(valueOf(pair).getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> entry : fileParams.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"; filename=\"" + entry.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(entry.getValue());
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} else {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : bodyParams) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(valueOf(pair), "UTF-8"));
			}
			out.write(form.toString().getBytes("UTF-8"));
		}
	}

	private static String valueOf(NameValuePair pair) {
		return pair.getValue() == null ? "" : pair.getValue();
	}
}
