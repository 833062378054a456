package com.adobe.gl.runtime6.utils;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
   Utilities that may be of use by code that implements an
   {@link GLDesign}.
 */
public class GLXOut
{
/**
   The default constructor is made private to prevent the class, which
   only implements static methods, from being instantiated.
 */
  private GLXOut()
  {
  }

  //
  // The following section consists of static string utilities.
  //

/**
   Add a newline to a JspWriter using the platform-independent CRLF string.
 */
  public static void crlf(JspWriter out)
  throws IOException
  {
    // CRLF is always written, whatever line separator the platform uses.
    out.print(GLUtils.CRLF);
  }

/**
   Return the string representation of an object, or return the empty
   string if the object is null.
 */
  public static String dummy(Object obj)
  {
    return dummy(obj, "");
  }

/**
   Return the string representation of an object, or return a dummy
   String if the object is null.
 */
  public static String dummy(Object obj, String dummy)
  {
    return (obj != null) ? obj.toString() : dummy;
  }

/**
   Indicates that a singleton is used.
 */
  public static final boolean SINGLETON = true;

  //
  // The following section consists of utilties that may facilitate
  // output of APML or errors.  Note that the methods in here will 
  // generate ordinary, non-CDATA, fully-escaped XML element
  // contents.
  //

/**
   Output the tags necessary to deliver the data sources contained in
   an array of Strings, using given indent for the top element.
 */
  public static void dumpDataSources(JspWriter out, String[] sources)
  throws IOException
  {
    // The wrapper tag sits at indent 0 and each source at indent 1. Every source is XML-escaped
    // first.
    stag(out, "DATASOURCES", 0);
    for (int i = 0; i < sources.length; ++i)
      oneElement(out, "DATASOURCE", xmlEncode(sources[i]), 1);
    etag(out, "DATASOURCES", 0);
  }

/**
   Convenience method to generate an APML <ERROR> tag, using given
   number and description.
 */
  public static void errorMessage(JspWriter out, String number, String description)
  throws IOException
  {
    // Attribute values are single-quoted. xmlEncode escapes the apostrophe, so a value cannot
    // close the attribute, and a null value prints as "".
    out.print("<ERROR Number='"); out.print(xmlEncode(number));
    out.print("' ");
    out.print("Description='"); out.print(xmlEncode(description));
    out.print("' ");
    // println ends the line with the writer's own separator, not CRLF.
    out.println("/>");
  }

/**
   Output an end-tag with initial indentation and trailing CRLF.
 */
  public static void etag(JspWriter out, String name, int indent)
  throws IOException
  {
    indent(out, indent);
    // tagOnly drops attributes, so a name like "ITEM id='1'" closes as "</ITEM>".
    out.print("</"); out.print(tagOnly(name)); out.print('>');
    crlf(out);
  }

/**
   Output a multi-line comment, using the specified indent.
 */
  public static void headerComment(JspWriter out, String comment, int indent)
  throws IOException
  {
    indent(out, indent);
    out.println("<!--");
    indent(out, 1 + indent);
    // "--" may not appear inside an XML comment, so the text is undashed first.
    out.println(undash(comment));
    indent(out, indent); out.println("  -->");
  }

/**
   Output the indent specified.
 */
  public static void indent(JspWriter out, int indent)
  throws IOException
  {
    // An indent of zero or less writes nothing.
    while ( --indent>=0)
      out.print('\t');
  }

/**
   Output an inline comment, using the specified indent.
 */
  public static void inlineComment(JspWriter out, String comment, int indent)
  throws IOException
  {
    indent(out, indent); 
    out.print("<!-- "); 
    out.print(undash(comment));
    // No line end is written; the caller adds one if needed.
    out.print(" -->");
  }

/**
   Output an element with the given name and content, with the
   given indentation and a trailing CRLF.  The content is written
   as given.
 */
  public static void oneElement(JspWriter out, String name, Object content, int indent)
  throws IOException
  {
    indent(out, indent); out.print('<'); out.print(name); out.print('>');
    // Content is printed unescaped, so callers pass already-escaped text, as oneMessage does.
    out.print(content);
    out.print("</"); out.print(tagOnly(name)); out.print('>');
    crlf(out);
  }

/**
   Convenience method to generate an APML message, using given text.
 */
  public static void oneMessage(JspWriter out, String message)
  throws IOException
  {
    oneElement(out, "MESSAGE", xmlEncode(message), 1);
  }

/**
   Output a start-tag with initial indentation and trailing CRLF.
 */
  public static void stag(JspWriter out, String name, int indent)
  throws IOException
  {
    indent(out, indent);
    out.print('<'); out.print(name); out.print('>');
    crlf(out);
  }

/**
   Return the portion of a tag string up to the first whitespace
   character, or the entire string if there is no whitespace.
*/
  public static String tagOnly(String tag)
  {
    for (int i = 0, len = tag.length(); i < len; ++i)
      if (Character.isWhitespace(tag.charAt(i)))
        return tag.substring(0, i);
    return tag;
  }

/**
   Return a copy of a string with all occurrences of "--"
   collapsed to "-&#45;" to prevent the string from breaking a
   comment.
 */
  static public String undash(String str)
  {
    if (str.indexOf("--") < 0)
      return str;
    // "a---b" becomes "a-&#45;-b", which holds no "--".
    return GLUtils.replace(str, "--", "-&#45;");
  }

/**
   Return the equivalent of str after XML escaping it.  Escaped
   characters include &lt;, &gt;, &amp;, ", and '.
 */
  public static String xmlEncode(Object x)
  {
    // A null x becomes "". The scan below returns the same string when nothing needs escaping.
    String str = dummy(x);
    int len = str.length();
    
    int i = 0;
    for (; i < len; ++i)
    {
      char c = str.charAt(i);
      if (c == '<' || c == '>' || c == '&' || c == '"' || c == '\'')
        break;
    }
    if (i >= len)
      return str;

    StringBuffer dest = new StringBuffer();
    for (i = 0; i < len; ++i)
    {
      char c = str.charAt(i);
      switch (c)
      {
      case '<':
        dest.append("&lt;");
        break;

      case '>':
        dest.append("&gt;");
        break;

      case '&':
        dest.append("&amp;");
        break;

      case '"':
        dest.append("&quot;");
        break;

      case '\'':
        dest.append("&apos;");
        break;

      default:
        dest.append(c);
        break;
      }
    }
    return dest.toString();
  }
};
