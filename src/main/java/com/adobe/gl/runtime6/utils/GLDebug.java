/*
 * Builds an HTML debugging report once per request, covering the exception's stack trace, the
 * request line and session, parameters, headers, attributes and runtime trace messages.
 * getInstance caches the instance as a request attribute, so every later call in the same request
 * gets the same report. The constructor derives an HTTP error code from the exception, decides
 * whether to log and whether to advise contacting an admin, then appends the sections to the
 * shared buffer out in a fixed order. The log receives the buffer before the trace section is
 * added, and toString returns whatever was accumulated.
 */
package com.adobe.gl.runtime6.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

// For all session pages that don't specify a custom error page, can report debugging data
public class GLDebug {

	public final boolean log;	// should we push a message to the log?
	public final boolean trace; // should trace data be reported?
	public final boolean advise;// should the user email an admin?

	public final int err;
	public final String admin_email;
	public final String logName;

	private StringBuffer out = new StringBuffer();
	private boolean disposed = false;
   	private static final String htmlTableStartTag = "<table border='1' cellspacing='2' cellpadding='1'>";	
	private static final String NL = "\r\n";

	private GLDebug( GLContext ctx, Throwable e ) {
		
		HttpServletRequest req = ctx.getRequest();
		
		if( disposed ) {
			throw new NullPointerException( "GLDebug" );
		}
			
		// 0 when there is no exception, the GLException's own code (500 unless set) for a
		// GLException, and 500 for any other Throwable.
		err = (e==null) ? 0		// if no exception -> return 0
			: (e instanceof GLException)	// if exception is GLException -> ask for its error code
			? ((GLException)e).getHttpError() : 500;

		// Server errors only: a GLException carrying 404 gives false, a plain RuntimeException
		// gives 500 and true; only then is the admin address read, a missing parameter becoming
		// "".
		advise = 500<=err;
	
		this.log =  (e!=null) || ctx.runtimeErrorOccurred ;
		// Trace output needs both runtimeDebug and friendly set on the context.
		this.trace = ctx.runtimeDebug && ctx.friendly;
		this.admin_email = advise ? GLNull.nonnull(ctx.getApplication().getInitParameter("com.adobe.gl.admin_email")).toString() : "";

		// With neither flag set no section is built, so out stays empty and toString returns "".
		if (log || trace){
			out.append("<h4>Exception</h4>").append(NL);
			if( e==null ) {
				out.append("none.").append(NL);
			} else {
				reportException( e );
			}
			reportRequest( req );
			reportRequestParameters( req );
			reportRequestHeaders( req );
			reportRequestAttributes( req );
			
			// Logging happens before reportTrace, so the logged text never includes the trace data
			// section.
			if( log ) {
				ctx.log(out.toString());
			}
			reportTrace( ctx );
		}

		logName = ctx.idstr;
	}
	
	public static GLDebug getInstance(GLContext gc){
		String nameInRequest = "com.adobe.gl.GLDebug";
		ServletRequest request = gc.getRequest();

		// A second call in the same request returns the first report even if ctx.exception has
		// changed since.
		GLDebug result = (GLDebug)request.getAttribute(nameInRequest);
		if (result == null){
			result = new GLDebug(gc);
			request.setAttribute(nameInRequest,result);
		}
		return result;
	}
	
	private GLDebug( GLContext ctx ) {
		this( ctx, ctx.exception );
	}
	
	/**
	 * Returns without a heading when the request has no cookies, and stops at the first null
	 * element, skipping any later cookies.
	 */
	private void reportCookies( HttpServletRequest req ) {
		Cookie[] cs = req.getCookies();
		
		if( cs==null ) {
			return;
		}
		
		out.append("<h4>Cookies:</h4>").append(NL);
		
		for( int i=0; i<cs.length; i++ ) {
			if( cs[i]==null ) {
				return;
			}
			out.append( "Cookie " ).append( GLUtils.htmlEncode(String.valueOf(cs[i].getName())) ).append( " = " ).append( GLUtils.htmlEncode(String.valueOf(cs[i].getValue())) ).append( NL );
			out.append( NL );
		}
	}
	
	/**
	 * The stack trace is HTML-encoded here, unlike the static overload, which appends raw text to
	 * the caller's buffer.
	 */
	private void reportException( Throwable e ) {
		StringBuffer sb = new StringBuffer();
		reportException( e, sb );
		out.append( GLUtils.htmlEncode(sb.toString()) );
	}
	
	/**
	 * Appends the printStackTrace output plus CRLF to the given buffer; e must be non-null.
	 */
	public static void reportException( Throwable e, StringBuffer out ) {
		StringWriter sw = new StringWriter();
		e.printStackTrace( new PrintWriter( sw ) );
		out.append( sw.getBuffer() );
		out.append(NL);
	}
	
	private void reportRequest( HttpServletRequest req ) {
		out.append("<h4>Request: </h4>");
		out.append(GLUtils.htmlEncode(String.valueOf(req.getMethod())));
		out.append(" ");
		out.append(GLUtils.htmlEncode(HttpUtils.getRequestURL(req).toString()));
		String tmp = req.getQueryString();
		if( tmp!=null && tmp.length()>0 ) {
			out.append( "?" );
			out.append( GLUtils.htmlEncode(tmp) );
		}
		out.append(NL);
		
		String rsid = req.getRequestedSessionId();
		
		out.append("<h4>Session: </h4>");
		
		// "none" when the request carried no session id, "invalid" when it carried one that is no
		// longer valid, otherwise the encoded id.
		if( rsid==null ) {
			out.append("none");
		} else {
			if( !req.isRequestedSessionIdValid() ) {
				out.append( "invalid" );
			} else {
				out.append( GLUtils.htmlEncode(rsid) );
			}
		}
	}
	
	private void reportRequestAttributes( HttpServletRequest req) {
		out.append("<h4>Request Attributes:</h4>");
		Enumeration e;
		String name;
        String none = " none";
		final String mykey = "com.adobe.gl.DebugTrace";

		out.append( htmlTableStartTag );
		
		e = req.getAttributeNames();
		
		while( e.hasMoreElements() ) {
			name = (String)e.nextElement();

            // The key held in mykey is left out of the table; " none" is printed after the table
            // only if no other attribute was listed, and null values print as "".
            if( !mykey.equals(name) )
            {
                out.append( "<tr><td>" ); // row start
                none = "";
                out.append( GLUtils.htmlEncode(name) ).append( "</td>" + NL + "<td>" );
				out.append( GLUtils.htmlEncode(GLNull.nonnull(req.getAttribute(name)).toString()) );
				out.append( "</td></tr>" + NL); // row end
			}
		}
		out.append( "</table>" + NL );
		out.append( none );
	}
	
	private void reportRequestHeaders( HttpServletRequest req ) {
		Enumeration e;
		String name;
        String none = " none";
		out.append("<h4>Request Headers:</h4>");
		
		out.append( htmlTableStartTag );
		
		e = req.getHeaderNames();
		
		// A null header enumeration is treated as having no headers.
		while( e!=null && e.hasMoreElements() ) {
			name = (String)e.nextElement();
            out.append( "<tr><td>" ); // row start
            none = "";
            out.append( GLUtils.htmlEncode(name) ).append( "</td>" + NL + "<td>" );
			out.append( GLUtils.htmlEncode(String.valueOf(req.getHeader(name))) );
			out.append( "</td></tr>" + NL ); // row end
		}
		out.append( "</table>" + NL);
		out.append( none );
	}	
	
	
	private void reportRequestParameters( HttpServletRequest req ) {
		out.append("<h4>Request Parameters:</h4>");
		Enumeration e;
		String name;
		String values[];
        String none = "<tr><td>none</td></tr>" + NL;
		out.append( htmlTableStartTag );
		
		e = req.getParameterNames();
		
		while( e.hasMoreElements() ) {
            none = "";
			name = (String)e.nextElement();
			values = req.getParameterValues(name);

			for( int i=0; i<values.length; i++ ) {
                out.append("<tr><td>").append( GLUtils.htmlEncode(name) ).append( "</td>" + NL + "<td>" );
				out.append( GLUtils.htmlEncode(String.valueOf(values[i])) ).append("</td></tr>" + NL);
				// Later values of the same parameter are labelled "+ ", so ?a=1&a=2 gives rows "a
				// | 1" and "+ | 2".
				name = "+ ";
			}
		}
		out.append( none );
        out.append( "</table>" + NL);
		out.append( NL ).append( "<h4>Character Encoding: </h4>" );
		out.append( GLUtils.htmlEncode(String.valueOf(req.getCharacterEncoding())) );
		out.append( NL );
	}

	private void reportTrace( GLContext ctx ) {
		StringBuffer traceData = ctx.runtimeDebugMessageBuffer();
		out.append("<h4>Trace Data:</h4>");
		// Trace messages are appended without HTML encoding.
		if( traceData.length()==0 ) {
			out.append(" none." );
		} else {
			out.append( NL );
			out.append(traceData);
		}
		out.append( NL );
	}
	
	public String toString() {
		return out.toString();
	}
}
