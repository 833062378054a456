// Stand-in for the AlterCast SDK, which is not to be had here: only what ACSubstServlet calls.
package com.adobe.altercast.sdk;

public class Request
{
	String	commands;

	public void
	setCommands (String commands)
	{
		this.commands = commands;
	}
}
