// Stand-in for the AlterCast SDK, which is not to be had here: only what ACSubstServlet calls.
package com.adobe.altercast.sdk;

public class ResultContent
{
	private String	type;
	private byte[]	data;

	ResultContent (String type, byte[] data)
	{
		this.type = type;
		this.data = data;
	}

	public String
	getType ()
	{
		return type;
	}

	public byte[]
	getData ()
	{
		return data;
	}
}
