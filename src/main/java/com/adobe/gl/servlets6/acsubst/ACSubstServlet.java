/*
 * Turns each GET or POST request into an AlterCast command document and sends back the rendered
 * result. Request parameters become elements of an inline data block, _t names the template loaded
 * after it, and _d dumps that request. init must run first to supply the executable path and the
 * debug flag used by every request.
 */
package com.adobe.gl.servlets6.acsubst;

import com.adobe.altercast.sdk.AlterCast;
import com.adobe.altercast.sdk.Request;
import com.adobe.altercast.sdk.Response;
import com.adobe.altercast.sdk.ResultContent;
import com.adobe.altercast.sdk.Server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple servlet for AlterCast substituion (direct execution).
 */
public class ACSubstServlet extends HttpServlet
{
	//
	// Components:
	//
	private String	ac_exe_name;
	/**
	 * True only when the debug level init parameter parses to an integer above zero; it stays
	 * false when that parameter is absent or unparseable.
	 */
	private boolean	ac_debug;

	// 
	// Implementation:
	//
	private void
	acsubst (HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException
	{
		StringBuffer ac_data = new StringBuffer ();
		String ac_template = "";
		// Local copy, so a _d parameter turns on dumping for this request without changing the
		// servlet-wide flag.
		boolean debug = ac_debug;
		ac_data.append ("<commands>\n")
			.append ("\t<loadContent out=\"data\">\n")
			.append ("\t\t<data>\n");
		// getParameter yields only the first value, so further values of a repeated parameter are
		// dropped.
		for (Enumeration e = req.getParameterNames () ; e.hasMoreElements ();) {
			String n = (String) e.nextElement ();
			String v = req.getParameter (n);
			if ("_t".equals (n)) {
				ac_template = v;
			} else if ("_d".equals (n)) {
				debug = true;
			} else {
				// Translate HTML charz to numeric entities:
				ac_data.append ("\t\t\t<")
					.append (xmlEncode (n)).append (">");
				ac_data.append (xmlEncode (v));
				ac_data.append ("</")
					.append (xmlEncode (n)).append (">\n");
			}
		}
		ac_data.append ("\t\t</data>\n");
		ac_data.append ("\t</loadContent>\n");
		ac_data.append ("\t<loadContent source=\"")
			.append (xmlEncode (ac_template)).append ("\" />\n");
		ac_data.append ("</commands>\n");
		if (debug) {
			System.err.println ("ACSubstServlet request:");
			System.err.println (ac_data.toString ());
		}
		//
		// Talk to AlterCast (direct mode)
		//
		// Most uncaught exceptions thrown by the AlterCast server
		// remain accesible by calling Throwable.printStackTrace().
		// A possible NullPointerException has to be the last one...
		Response ac_resp = null;
		try {
			// A new direct server is created from the configured executable for every request.
			Server as = AlterCast.createDirectServer (
							new File (ac_exe_name));
			as.setLogStream (System.err);
			Request ar = AlterCast.createRequest ();
			ar.setCommands (ac_data.toString ());
			ac_resp = as.execute (ar);
		} catch (Exception e) {
			// Failures are only printed here; ac_resp stays null, and the NullPointerException at
			// the first result lookup below becomes a ServletException.
			e.printStackTrace ();
		}
		//
		// Parse the response:
		//
		try {
			// Only the first result is sent; an empty results array also ends in the catch below
			// and a ServletException.
			ResultContent rc = ac_resp.getResults ()[0];
			resp.setContentType (rc.getType ());
			byte[] rb = rc.getData ();
			// When the result has no bytes, nothing is written, so the reply carries only the
			// content type.
			if ((rb == null) || (rb.length <= 0)) {
				;	// Weird...
			} else {
				OutputStream os = resp.getOutputStream ();
				os.write (rb);
				os.close ();
			}
		} catch (Exception e) {
			e.printStackTrace ();
			throw new ServletException (e);
		}
	}

	public void
	doGet (HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException
	{
		acsubst (req, resp);
	}

	public void
	doPost (HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException
	{
		acsubst (req, resp);
	}

	public void
	init ()
	{
		ac_exe_name = getInitParameter ("com.adobe.gl.ALTERCAST_BINARY_PROGRAM");
		String p = getInitParameter("com.adobe.gl.ALTERCAST_DEBUG_LEVEL");
		if (p != null) {
			try {
				// For example " 2 " trims to 2 and enables debugging, while "0" or a negative
				// level leaves it off.
				ac_debug = (Integer.parseInt (p.trim ()) > 0);
			} catch (Exception e) {
				// silent as a grave...
			}
		}
		if (ac_debug) {
			System.err.print ("ACSubstServlet {exe} ");
			System.err.print (ac_exe_name);
			System.err.print (" {debug} ");
			System.err.println (ac_debug);
		}
	}

	//
	// Helper:
	//
	private static String
	xmlEncode (String s)
	{
		// First check if any special chars:
		boolean xmlEnc = false;
		int l = s.length ();
		for (int i = 0; i < l; i++) {
			char c = s.charAt (i);
			if ((c == '<') || (c == '>') || (c == '&') ||
			    (c == '\"') || (c == '\'')) {
				xmlEnc = true;
				break;
			}
		}
		// Strings with none of the five characters are returned as they are, without building a
		// copy.
		if (! xmlEnc)
			return s;
		// Translate:
		StringBuffer sb = new StringBuffer ();
		for (int i = 0; i < l; i++) {
			char c = s.charAt (i);
			if ((c == '<') || (c == '>') || (c == '&') ||
			    (c == '\"') || (c == '\'')) {
			    	// Each special character becomes a decimal reference, e.g. '<' (code 60)
			    	// becomes &#60; and '&' becomes &#38;.
			    	sb.append ("&#").append ((int) c).append (';');
			} else {
				sb.append (c);
			}
		}
		return sb.toString ();
	}
}
