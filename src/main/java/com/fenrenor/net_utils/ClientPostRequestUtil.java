/*
 * Performs one HTTP POST with DefaultHttpClient. The request body is built into the inherited
 * mentity field as either a URL-encoded form or a multipart upload. done maps the response to a
 * Message the same way the GET util does: what 1 with a ResponseResult in obj, or what 0 with a
 * string resource id in arg1. The body builders must run before done, which sends whatever mentity
 * holds at that moment. close aborts the HttpPost in progress.
 */
package com.fenrenor.net_utils;

import android.os.Message;

import com.fenrenor.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ClientPostRequestUtil extends HttpClientRequest
{
	private ResponseResultListener mlistener;

	private HttpPost mpost = null;

	public ClientPostRequestUtil(String server, ResponseResultListener listener)
	{
		super(server);
		mlistener = listener;
	}

	@Override
	public void close()
	{
		if (mpost != null)
			mpost.abort();
		super.close();
	}

	/**
	 * Values are in milliseconds and are read only when done builds its HttpParams.
	 */
	public void setConnectTimeout(int ms)
	{
		mconnectionTimeout = ms;
	}

	public void setSoTimeout(int ms)
	{
		msoTimeout = ms;
	}

	/**
	 * Returns false and leaves mentity unchanged when params is null or UTF-8 encoding fails.
	 */
	public boolean buildUrlEncodedParams(List<NameValuePair> params)
	{
		boolean res = false;
		if (params != null)
		{
			try
			{
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
				mentity = formEntity;
				res = true;
			}
			catch (UnsupportedEncodingException e)
			{
			}
		}
		return res;
	}

	/**
	 * Builds a "bin" part holding the file, a "comment" part reading "File" plus the path, and one
	 * text part per map entry. For example, path /a.jpg with {uid: 7} gives parts bin, comment
	 * "File/a.jpg" and uid "7". Returns false and keeps the previous body when the name is null,
	 * the file is missing or any part fails.
	 */
	public boolean buildMultiParams(String fileName, HashMap<String, String> params)
	{
		boolean res = false;
		if (fileName == null)
			res = false;
		else
		{
			try
			{
				File file = new File(fileName);
				if (file.exists())
				{
					FileBody bin = new FileBody(file);
					StringBody comment = new StringBody("File" + fileName);
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("bin", bin);
					entity.addPart("comment", comment);
					if (params != null)
					{
						Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
						Map.Entry<String, String> entry;
						while (iter.hasNext())
						{
							entry = iter.next();
							entity.addPart(entry.getKey(), new StringBody(entry.getValue()));
						}
					}
					mentity = entity;
					res = true;
				}
			}
			catch (Exception e)
			{
			}
		}
		return res;
	}

	@Override
	public Message done()
	{
		Message msg = Message.obtain();
		msg.arg2 = 0;
		try
		{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, mconnectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, msoTimeout);
			HttpClient hc = new DefaultHttpClient(httpParams);
			StringBuilder url = new StringBuilder();
			url.append(mserver);
			// Query params are appended after "&", exactly as in the GET util.
			if (mparams != null && !mparams.isEmpty())
			{
				String params = URLEncodedUtils.format(mparams, "UTF-8");
				url.append("&").append(params);
			}
			mpost = new HttpPost(url.toString());
			mpost.setEntity(mentity);
			if (mheaders != null)
			{
				mpost.setHeaders(mheaders);
			}
			HttpResponse response = hc.execute(mpost);
			int statusCode = response.getStatusLine().getStatusCode();
			// A gateway status sets arg2 to -1 and then reaches the generic catch, which sets arg1
			// to response_error.
			if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE || statusCode == HttpStatus.SC_BAD_GATEWAY || statusCode == HttpStatus.SC_GATEWAY_TIMEOUT)
			{
				msg.arg2 = -1;
				throw new Exception();
			}
			else
			{
				// A 301 or 302 response is read and parsed just like a 200.
				if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
					if (entity == null)
						throw new Exception();
					else
					{
						// Unlike the GET util, the response stream is stored in the inherited
						// minstream field before it is read.
						minstream = entity.getContent();
						String json = readTxt(minstream);
						ResponseResult rr = mlistener.reponse(json);
						msg.what = 1;
						msg.obj = rr;
					}
				}
				else
					throw new Exception();
			}
		}
		catch (IllegalArgumentException e)
		{
			msg.what = 0;
			msg.arg1 = R.string.website_error;
		}
		catch (UnsupportedOperationException | UnsupportedEncodingException e)
		{
			msg.what = 0;
			msg.arg1 = R.string.client_error;
		}
		catch (ClientProtocolException e)
		{
			msg.what = 0;
			msg.arg1 = R.string.client_error;
		}
		catch (ConnectTimeoutException e)
		{
			msg.what = 0;
			msg.arg1 = R.string.network_error;
		}
		catch (InterruptedException e)
		{
			msg.what = 0;
			msg.arg1 = R.string.network_too_slow;
		}
		catch (IOException e)
		{
			msg.what = 0;
			msg.arg1 = R.string.network_error;
		}
		catch (Exception e)
		{
			msg.what = 0;
			msg.arg1 = R.string.response_error;
		}
		return msg;
	}
}
