/*
 * Performs one HTTP GET with DefaultHttpClient, using the server, params, headers and timeouts
 * held by HttpClientRequest, and packs the outcome into an android.os.Message. On success, what is
 * 1 and obj is the ResponseResult the listener builds from the body text. On failure, what is 0
 * and arg1 is a string resource id chosen by the exception type. close aborts the current HttpGet
 * before delegating to the superclass.
 */
package com.fenrenor.net_utils;

import android.os.Message;

import com.fenrenor.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ClientGetRequestUtil extends HttpClientRequest
{
	private ResponseResultListener mlistener;

	/**
	 * Kept in a field so that close, called from another thread, can abort the request.
	 */
	private HttpGet mget = null;

	public ClientGetRequestUtil(String server, ResponseResultListener listener)
	{
		super(server);
		mlistener = listener;
	}

	@Override
	public void close()
	{
		if (mget != null)
			mget.abort();
		super.close();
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
			// Params are appended after "&" to the server string as given: server s?a=1 with the
			// pair b=2 gives s?a=1&b=2.
			if (mparams != null && !mparams.isEmpty())
			{
				String params = URLEncodedUtils.format(mparams, "UTF-8");
				url.append("&").append(params);
			}
			mget = new HttpGet(url.toString());
			if (mheaders != null)
			{
				mget.setHeaders(mheaders);
			}
			HttpResponse response = hc.execute(mget);
			int statusCode = response.getStatusLine().getStatusCode();
			// For 503, 502 and 504, arg2 is set to -1 before the throw. The generic catch then
			// sets arg1 to response_error, so arg2 is the only value that marks a gateway failure.
			if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE || statusCode == HttpStatus.SC_BAD_GATEWAY || statusCode == HttpStatus.SC_GATEWAY_TIMEOUT)
			{
				msg.arg2 = -1;
				throw new Exception();
			}
			else
			{
				// The 301 and 302 redirect codes are treated like 200: their body is read and
				// parsed.
				if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_OK)
				{
					HttpEntity entity = response.getEntity();
					if (entity == null)
						throw new Exception();
					String json = readTxt(entity.getContent());
					ResponseResult rr = mlistener.reponse(json);
					msg.what = 1;
					msg.obj = rr;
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
