/*
 * Stand-in for xUtils 2's RequestParams (no registry serves xUtils 2): form fields, or one body
 * entity sent with its content type.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder form = new StringBuilder();
	private HttpEntity bodyEntity;
	private String contentType;

	public void addBodyParameter(String name, String value) {
		try {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setBodyEntity(HttpEntity entity) {
		this.bodyEntity = entity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** The content type the body goes with. */
	public String getContentType() {
		if (contentType != null) {
			return contentType;
		}
		if (bodyEntity != null && bodyEntity.getContentType() != null) {
			return bodyEntity.getContentType().getValue();
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The bytes of the body: the entity when one is set, else the form. */
	public byte[] getBody() throws IOException {
		if (bodyEntity == null) {
			return form.toString().getBytes("UTF-8");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bodyEntity.writeTo(out);
		return out.toByteArray();
	}
}
