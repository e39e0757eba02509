/*
 * A Runnable that stores URL parameters and headers and, when run, copies them into a
 * ClientGetRequestUtil, performs the GET and posts the resulting Message to the handler.
 * Parameters must be set before run starts, because they are copied only at that point.
 */
package com.fenrenor.net_utils;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class ClientGetRequestTask implements Runnable
{
	private ClientGetRequestUtil mutil;
	private Handler mhandler;

	private Header[] mheader = null;

	private List<NameValuePair> murlParams = null;

	public ClientGetRequestTask(Handler handler, String server, ResponseResultListener listener)
	{
		mhandler = handler;
		mutil = new ClientGetRequestUtil(server, listener);
	}

	/**
	 * Can be called from another thread to abort the request that run is performing.
	 */
	public void interrupt()
	{
		mutil.close();
	}

	public void buildUrlParams(List<NameValuePair> urlParams)
	{
		murlParams = urlParams;
	}

	public void buildHeader(Header[] header)
	{
		mheader = header;
	}

	@Override
	public void run()
	{
		mutil.buildUrlParams(murlParams);
		mutil.buildHeader(mheader);
		Message msg = mutil.done();
		mhandler.sendMessage(msg);
	}
}
