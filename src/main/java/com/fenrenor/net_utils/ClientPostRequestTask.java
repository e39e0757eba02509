/*
 * A Runnable that collects POST inputs (query params, headers, a URL-encoded form or a multipart
 * file upload). When run, it hands them to a ClientPostRequestUtil in a fixed order, performs the
 * request and sends the resulting Message to the handler. buildMultiParams runs after
 * buildUrlEncodedParams, so if both are set and the file exists, the multipart body replaces the
 * form body. Timeouts go straight to the util and take effect on the next done call.
 */
package com.fenrenor.net_utils;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class ClientPostRequestTask implements Runnable
{
	private ClientPostRequestUtil mutil;
	private Handler mhandler;

	private String mfileName = null;
	private HashMap<String, String> mmultiParams = null;
	private List<NameValuePair> murlencodedParams = null;
	private Header[] mheader = null;

	private List<NameValuePair> murlParams = null;

	public ClientPostRequestTask(Handler handler, String server, ResponseResultListener listener)
	{
		mhandler = handler;
		mutil = new ClientPostRequestUtil(server, listener);
	}

	public void interrupt()
	{
		mutil.close();
	}

	public void setConnectTimeout(int ms)
	{
		mutil.setConnectTimeout(ms);
	}

	public void setSoTimeout(int ms)
	{
		mutil.setSoTimeout(ms);
	}

	public void buildUrlParams(List<NameValuePair> urlParams)
	{
		murlParams = urlParams;
	}

	public void buildHeader(Header[] header)
	{
		mheader = header;
	}

	public void buildUrlEncodedParams(List<NameValuePair> urlencodedParams)
	{
		murlencodedParams = urlencodedParams;
	}

	public void buildMultiParams(String fileName, HashMap<String, String> params)
	{
		mfileName = fileName;
		mmultiParams = params;
	}

	@Override
	public void run()
	{
		mutil.buildUrlParams(murlParams);
		mutil.buildUrlEncodedParams(murlencodedParams);
		mutil.buildMultiParams(mfileName, mmultiParams);
		mutil.buildHeader(mheader);
		Message msg = mutil.done();
		mhandler.sendMessage(msg);
	}

	/**
	 * Sends a failure message with what 0 and the error text in obj, rather than a string resource
	 * id in arg1 as done produces.
	 */
	public void exception(String error)
	{
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = error;
		mhandler.sendMessage(msg);
	}
}
