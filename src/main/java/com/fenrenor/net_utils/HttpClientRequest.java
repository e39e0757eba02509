package com.fenrenor.net_utils;

import android.os.Message;

import com.fenrenor.common_utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * Base of the request utils: what to send (server, url params, headers, body), the timeouts, and
 * the response stream in flight, which close() ends.
 */
public abstract class HttpClientRequest
{
	protected String mserver;
	protected List<NameValuePair> mparams = null;
	protected Header[] mheaders = null;
	protected HttpEntity mentity = null;
	protected InputStream minstream = null;
	protected int mconnectionTimeout = 10000;
	protected int msoTimeout = 20000;

	public HttpClientRequest(String server)
	{
		mserver = server;
	}

	public void buildUrlParams(List<NameValuePair> params)
	{
		mparams = params;
	}

	public void buildHeader(Header[] headers)
	{
		mheaders = headers;
	}

	public void close()
	{
		try
		{
			if (minstream != null)
				minstream.close();
		}
		catch (IOException e)
		{
		}
	}

	protected String readTxt(InputStream in) throws IOException
	{
		try
		{
			return new String(Utils.readBytes(in), "UTF-8");
		}
		finally
		{
			in.close();
		}
	}

	public abstract Message done();
}
