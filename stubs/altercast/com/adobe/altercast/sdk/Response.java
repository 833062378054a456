// Stand-in for the AlterCast SDK, which is not to be had here: only what ACSubstServlet calls.
package com.adobe.altercast.sdk;

public class Response
{
	private ResultContent[]	results;

	Response (ResultContent[] results)
	{
		this.results = results;
	}

	public ResultContent[]
	getResults ()
	{
		return results;
	}
}
