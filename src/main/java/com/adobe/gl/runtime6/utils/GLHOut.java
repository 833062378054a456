/*
 * Static helpers that print HTML or XML-style tags to a JspWriter, indenting with tabs and ending
 * each line with CRLF. stag prints the tag text verbatim, attributes included, while etag and
 * oneElement close with tagOnly, which cuts at the first space, so "TD align='left'" closes as
 * "</TD>". oneElement prints msg unencoded, while oneMessage HTML-encodes its text first.
 */
package com.adobe.gl.runtime6.utils;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

// HTML output helper

public class GLHOut{

	private GLHOut(){}	// do not instantiate

	public static void crlf(JspWriter out) throws IOException{
		out.print("\r\n");
	}

	public static String dummy(Object x){
		return dummy(x,"");
	}

	public static String dummy(Object x,String def){
		// Returns def for null, so the one-argument form yields "".
		return x!=null?x.toString():def;
	}

	public static void etag(JspWriter out,String tag,int x) throws IOException{
		indent(out,x);
		out.print("</"); out.print(tagOnly(tag)); out.print( '>' );
		crlf(out);
	}

	public static void hiddenInput(JspWriter out,String name,String val) throws IOException{
		out.print("<input type='hidden' name='"); out.print(GLUtils.htmlEncode(name));
		out.print("' value='"); out.print(GLUtils.htmlEncode(val));
		out.print("'>");
		crlf(out);
	}

	public static void indent(JspWriter out,int x) throws IOException{
		// Prints x tabs; zero or a negative count prints nothing.
		while(--x>=0){ out.print('\t'); }
	}

	public static void oneElement(JspWriter out,String tag,Object msg,int indent) throws IOException{
		indent(out,indent);
		out.print('<');
		out.print(tag);
		out.print('>');
		out.print(msg);
		out.print("</");
		out.print(tagOnly(tag));
		out.print('>');
		crlf(out);
	}

	public static void oneMessage(JspWriter out,String msg) throws IOException{
		oneElement(out,"MESSAGE",GLUtils.htmlEncode(msg),1);
	}

	public static void stag(JspWriter out,String tag,int x) throws IOException{
		indent(out,x);
		out.print('<'); out.print(tag); out.print( '>' );
		crlf(out);
	}

	public static String tagOnly(String tag){
		int i = tag.indexOf(" ");
		return i<0?tag:tag.substring(0,i);
	}
}
