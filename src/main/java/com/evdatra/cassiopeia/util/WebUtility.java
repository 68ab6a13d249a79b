/*
 * Wraps Apache HttpClient for GET, form POST, raw-file and multipart uploads, and image download.
 * Each call builds a new DefaultHttpClient with 10-second connect and read timeouts and treats any
 * status except 200 (or 201, for images) as failure. The text methods read the whole body into a
 * string through read, report a bad status as HttpFailException and protocol or I/O errors as
 * HttpErrorException, and shut down the connection manager on each of these paths.
 */
package com.evdatra.cassiopeia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdatra.cassiopeia.util.exception.HttpErrorException;
import com.evdatra.cassiopeia.util.exception.HttpFailException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 该类为对http请求的封装，供程序调用完成http访问。
 */
public class WebUtility {
	/**
	 * Both timeouts are in milliseconds.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int SO_TIMEOUT = 10000;

	public static String httpGet(String Url, List<Header> header)
			throws HttpFailException, HttpErrorException {
		HttpClient client = new DefaultHttpClient();
		try {
			// Only spaces are escaped; all other characters in the URL reach HttpGet as given.
			Url = Url.replace(" ", "%20");
			HttpGet request = new HttpGet(Url);
			HttpParams hps = request.getParams();
			HttpConnectionParams.setSoTimeout(hps, SO_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(hps, CONNECTION_TIMEOUT);
			request.setParams(hps);
			// A null header list sends no extra headers.
			if (header != null) {
				for (int i = 0; i < header.size(); i++) {
					request.addHeader(header.get(i));
				}
			}
			HttpResponse response = client.execute(request);
			StatusLine status = response.getStatusLine();

			// The client is shut down here because throwing skips the shutdown that follows read.
			if (status.getStatusCode() != 200) {
				client.getConnectionManager().shutdown();
				throw new HttpFailException();
			}
			String result = read(response);
			client.getConnectionManager().shutdown();
			return result;
		} catch (ClientProtocolException cpe) {
			client.getConnectionManager().shutdown();
			cpe.printStackTrace();
			throw new HttpErrorException();
		} catch (IOException ioe) {
			client.getConnectionManager().shutdown();
			ioe.printStackTrace();
			throw new HttpErrorException();
		}
	}

	public static String httpPost(String Url, List<NameValuePair> params, List<Header> header)
			throws HttpFailException, HttpErrorException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(Url);
			HttpParams hps = request.getParams();
			HttpConnectionParams.setSoTimeout(hps, SO_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(hps, CONNECTION_TIMEOUT);
			request.setParams(hps);
			if (header != null) {
				for (int i = 0; i < header.size(); i++) {
					request.addHeader(header.get(i));
				}
			}
			// Form parameters are sent as a UTF-8 application/x-www-form-urlencoded body.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(request);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() != 200) {
				client.getConnectionManager().shutdown();
				throw new HttpFailException();
			}
			String result = read(response);
			client.getConnectionManager().shutdown();
			return result;
		} catch (ClientProtocolException cpe) {
			client.getConnectionManager().shutdown();
			cpe.printStackTrace();
			throw new HttpErrorException();
		} catch (IOException ioe) {
			client.getConnectionManager().shutdown();
			ioe.printStackTrace();
			throw new HttpErrorException();
		}
	}

	/**
	 * 解析出返回结果
	 *
	 * @param resp
	 *            服务器返回的HttpResponse对象
	 * @return 返回结果转换为文本
	 */
	private static String read(HttpResponse resp) throws IllegalStateException,
			IOException {
		// Reads the entity to its end in 512-byte chunks, then decodes the bytes with the platform
		// default charset, not the charset the response declares.
		HttpEntity entity = resp.getEntity();
		InputStream inputStream = entity.getContent();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] sBuffer = new byte[512];
		while (true) {
			int readBytes = inputStream.read(sBuffer);
			if (readBytes == -1)
				break;
			content.write(sBuffer, 0, readBytes);
		}
		String result = new String(content.toByteArray());
		inputStream.close();
		return result;
	}

	/**
	 * Unlike the text methods, any status other than 200 or 201 throws a plain Exception. On every
	 * exit, the finally block closes the stream, consumes the entity and shuts the client down.
	 */
	public static Bitmap getImage(String urlpath) throws Exception {
		BufferedInputStream bis = null;
		HttpEntity entity = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet getMethod = new HttpGet(urlpath);
			HttpParams hps = getMethod.getParams();
			HttpConnectionParams.setSoTimeout(hps, SO_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(hps, CONNECTION_TIMEOUT);
			getMethod.setParams(hps);
			HttpResponse response = client.execute(getMethod);
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			if (statusCode != 200 && statusCode != 201) { // 失败
				client.getConnectionManager().shutdown();
				throw new Exception();
			}
			entity = response.getEntity();
			bis = new BufferedInputStream(entity.getContent());
			ByteArrayBuffer bab = new ByteArrayBuffer(1024);
			while (true) {
				// Reads one byte at a time, and the BufferedInputStream keeps each read from going
				// to the network.
				int end = bis.read();
				if (end == -1) {
					break;
				}
				bab.append(end);
			}
			// decodeByteArray returns null when the bytes are not a decodable image, so callers
			// can get null without an exception.
			Bitmap bmp = BitmapFactory.decodeByteArray(bab.toByteArray(), 0,
					bab.length());
			return bmp;
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (entity != null) {
				entity.consumeContent();
			}
			client.getConnectionManager().shutdown();
		}
	}


	/**
	 * Sends the file's raw bytes as the whole request body, with content type binary/octet-stream
	 * and no extra headers.
	 */
	public static String httpPostUploadFile(String Url,String filename)
			throws  HttpFailException, HttpErrorException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(Url);

			HttpParams hps = request.getParams();
			HttpConnectionParams.setSoTimeout(hps, SO_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(hps, CONNECTION_TIMEOUT);
			request.setParams(hps);

			FileEntity fe = new FileEntity(new File(filename), "binary/octet-stream");

			request.setEntity(fe);

			HttpResponse response = client.execute(request);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() != 200) {
				client.getConnectionManager().shutdown();
				throw new HttpFailException();
			}
			String result = read(response);
			client.getConnectionManager().shutdown();
			return result;
		} catch (ClientProtocolException cpe) {
			client.getConnectionManager().shutdown();
			cpe.printStackTrace();
			throw new HttpErrorException();
		} catch (IOException ioe) {
			client.getConnectionManager().shutdown();
			ioe.printStackTrace();
			throw new HttpErrorException();
		}
	}

	/**
	 * Handles status and errors like httpPost, but the body is the caller's MultipartEntity.
	 */
	public static String httpPostUploadFile(String Url,MultipartEntity entity,List<Header> header)
			throws HttpFailException, HttpErrorException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(Url);
			HttpParams hps = request.getParams();
			HttpConnectionParams.setSoTimeout(hps, SO_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(hps, CONNECTION_TIMEOUT);
			request.setParams(hps);

			if (header != null) {
				for (int i = 0; i < header.size(); i++) {
					request.addHeader(header.get(i));
				}
			}
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() != 200) {
				client.getConnectionManager().shutdown();
				throw new HttpFailException();
			}
			String result = read(response);
			client.getConnectionManager().shutdown();
			return result;
		} catch (ClientProtocolException cpe) {
			client.getConnectionManager().shutdown();
			cpe.printStackTrace();
			throw new HttpErrorException();
		} catch (IOException ioe) {
			client.getConnectionManager().shutdown();
			ioe.printStackTrace();
			throw new HttpErrorException();
		}
	}
}
