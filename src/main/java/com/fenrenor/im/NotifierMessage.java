/*
 * Wraps an IM Message and, for text content (type 1), parses its text as the JSON notifier
 * protocol described below. The constructor runs parseMessage once and caches the result in an
 * NMContent. The getters read that cache and the validity flag and return "", -1 or null when the
 * message is not valid. Only text messages set the valid flag.
 */
package com.fenrenor.im;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/*-
 * 消息协议：
 * {
 * 	"type":...,
 * 	"message":...,
 * 	"url":...,
 * 	"arg":[]
 * }
 */
public class NotifierMessage
{
	/**
	 * Values of the protocol's "type" field; TYPEDEFAULT is also given to plain, non-JSON text.
	 */
	public static final int TYPEDEFAULT = 0;
	public static final int TYPEFOCUS = 1;
	public static final int TYPEREPOST = 2;
	public static final int TYPEREREPOST = 3;
	public static final int TYPEDELPOST = 4;
	public static final int TYPEFORBID = 5;

	private boolean misValid = false;
	private Message mmsg = null;
	private NMContent mcontent = null;
	private boolean misNotifierMsg = false;

	public NotifierMessage(Message msg)
	{
		if (msg != null)
		{
			mmsg = msg;
			parseMessage();
		}
		else
			misValid = false;
	}

	public boolean isValid()
	{
		return misValid;
	}

	public boolean isNotifierMessage()
	{
		return misNotifierMsg;
	}

	public String getMessageBody()
	{
		// For a valid text message this returns the parsed message text, which is the raw text
		// when the message is not a notifier.
		return misValid == false ? "" : mmsg.messageContent().type() == 1 ? mcontent.content :
				mmsg.messageContent().type() == 2 ? ((MessageContent.ImageContent) mmsg.messageContent()).url() :
						mmsg.messageContent().type() == 3 ? ((MessageContent.AudioContent) mmsg.messageContent()).url() : "";
	}

	public String getMessageText()
	{
		return misValid == false ? "" : mmsg.messageContent().type() == 1 ? mcontent.content : "";
	}

	public int getMessageType()
	{
		return misValid == true ? mmsg.messageContent().type() : -1;
	}

	public int getNotifierType()
	{
		return misValid == true ? mcontent.type : -1;
	}

	public String getNotifierUrl()
	{
		// The url and the arg list are returned only for the two repost types (2 and 3); every
		// other type gets null.
		return misValid == false || mcontent == null || !(mcontent.type == TYPEREPOST || mcontent.type == TYPEREREPOST) ? null : mcontent.url;
	}

	public ArrayList<String> getNotifierArgs()
	{
		return misValid == false || mcontent == null || !(mcontent.type == TYPEREPOST || mcontent.type == TYPEREREPOST) ? null : mcontent.argsList;
	}

	private void parseMessage()
	{
		// Examples: the text hi parses as a String and becomes a TYPEDEFAULT message.
		// {"type":2,"message":"m","url":"u","arg":["a"]} becomes a repost with url u and one arg.
		// The text 42 parses as an Integer, the cast to JSONObject fails, and the catch falls back
		// to plain text.
		if (mmsg.messageContent().type() == 1)
		{
			NMContent nmc = new NMContent();
			try
			{
				JSONTokener jsonParse = new JSONTokener(((MessageContent.TextContent) (mmsg.messageContent())).text());
				Object obj = jsonParse.nextValue();
				if (obj.getClass().equals(String.class) == true)
				{
					nmc.type = TYPEDEFAULT;
					// The raw text is kept, not the parsed string, so a quoted JSON string keeps
					// its quotes.
					nmc.content = ((MessageContent.TextContent) (mmsg.messageContent())).text();
				}
				else
				{
					JSONObject result = (JSONObject) obj;
					nmc.type = result.getInt("type");
					nmc.content = result.getString("message");
					if (nmc.type == TYPEREPOST || nmc.type == TYPEREREPOST)
					{
						nmc.url = result.getString("url");
						JSONArray arg = result.getJSONArray("arg");
						int num = arg.length();
						for (int i = 0; i < num; i++)
							nmc.argsList.add(arg.getString(i));
					}
					// The flag is set only after every field has been read, so a missing key such
					// as "message" sends control to the catch with the flag still false.
					misNotifierMsg = true;
				}
				mcontent = nmc;
			}
			catch (Exception e)
			{
				nmc.type = TYPEDEFAULT;
				nmc.content = ((MessageContent.TextContent) (mmsg.messageContent())).text();
				mcontent = nmc;
			}
			misValid = true;
		}
		else if (mmsg.messageContent().type() == 2)
		{
		}
		else if (mmsg.messageContent().type() == 3)
		{
		}
		else
		{
		}
	}

	/**
	 * Holds the parsed fields; argsList starts empty and is filled only for repost types.
	 */
	private class NMContent
	{
		public int type;
		public String content;
		public String url;
		public ArrayList<String> argsList = new ArrayList<String>();

		public NMContent()
		{
		}
	}
}
