// Stand-in for the AlterCast SDK, which is not to be had here: only what ACSubstServlet calls.
package com.adobe.altercast.sdk;

import java.io.File;

public class AlterCast
{
	// The direct server would run this program; the stand-in does the work itself.
	public static Server
	createDirectServer (File program)
	{
		return new Server ();
	}

	public static Request
	createRequest ()
	{
		return new Request ();
	}
}
