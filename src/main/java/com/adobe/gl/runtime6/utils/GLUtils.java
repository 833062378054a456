package com.adobe.gl.runtime6.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
   Static utilities, not related to any particular GL class.
 */
public class GLUtils
{
/**
   The default constructor is made private to prevent instantiation.
 */
  private GLUtils()
  {
  }

/**
   Use this as a prefix for GeneralLink internal attributes.
 */
  public static final String GL_PREFIX = "com.adobe.gl.";

/**
   The CRLF line terminator.
 */
  public static final String CRLF = "\r\n";

/**
   Return an instance of a FilenameFilter that will accept only those File
   with names that end with a particular suffix.
 */
  public static FilenameFilter acceptIfNameEndsWith(final String suffix)
  {
    // The suffix match is case-sensitive and the directory argument is ignored, so only the bare
    // file name is tested.
    return new FilenameFilter ()
    {
      public boolean accept(File dir, String name)
      {
        return name.endsWith(suffix);
      }
    };
  }

/**
   Construct a parameter name that might be submitted by an HTML form to
   action a particular submit-button, identified by name.
 */
  public static String actionParam(String actionName, String qualifier)
  {
    // For example, actionParam("Save", "x") gives "$Save_x".
    return cat("$", actionName, "_", qualifier);
  }

/**
   Test if any element of an array equals a key, ignoring case.
*/
  public static boolean any(String keys[], String key)
  {
    // The scan runs from the last element to the first; an empty array returns false, and a null
    // key matches nothing.
    int i = keys.length;
    while (--i >= 0)
      if (keys[i].equalsIgnoreCase(key))
        return true;
    return false;
  }

/**
   Return a concatenation of all the specified Strings.
 */
  public static String cat(String s1, String s2, String s3, String s4)
  {
    // The buffer is sized to the exact total, so it never grows; a null argument throws here when
    // its length is read.
    int size = s1.length() + s2.length() + s3.length() + s4.length();
    return new StringBuffer(size)
      .append(s1).append(s2).append(s3).append(s4).toString();
  }

/**
   Content-Source Wrapper Quack: complain about an unknown content source.
 */
  public static void cswQuack(String method, Object src)
  throws GLException
  {
    String srcname = null;
    if (src == null)
      srcname = "(null)";
    else if (src instanceof String)
      srcname = (String)src;
    else if (src instanceof ContentSourceWrapper)
      srcname = ((ContentSourceWrapper)src).GetName();
    else
      srcname = src.getClass().getName();
    // This method never returns normally; every path ends in this throw.
    throw new GLException(method + ": invalid content source: " + srcname);
  }

/**
   Write all the text from a Reader to a JspWriter, since there no 
   JspWriter.copy() method and it is too sucky to extract the Writer from
   the JspWriter.
 */
  public static void dumpTextFile(Reader in, JspWriter out)
  throws IOException
  {
    for (;;)
    {
      int c = in.read();
      // LF and CR LF are both written as CR LF. A CR not followed by LF is dropped and the
      // character read after it goes through the branches below, so "a\rb" comes out as "ab".
      if ((c == 10) || (c == 13 && (c = in.read()) == 10))
      {
        out.write(13);
        out.write(10);
      }
      else if (c < 0)
        break;
      else
        out.write(c);
    }
  }

/**
   Test if Hashtable has all keys named in a set.
*/
  public static boolean has(Hashtable h, String keys)
  {
    // Keys are separated by "&", so has(h, "a&b") needs both "a" and "b". A Hashtable cannot hold
    // null values, so a null result means the key is absent.
    String[] keyArray = split("&", keys);
    for (int i = 0; i < keyArray.length; ++i)
      if (h.get(keyArray[i]) == null)
        return false;
    return true;
  }

/**
   Return an array of the keys in a Hashtable.
*/
  public static String[] hkeys(Hashtable h)
  {
    // The first pass only counts keys so the array can be sized. Every key must be a String, or
    // the cast throws.
    int size = 0;
    for (Enumeration e = h.keys(); e.hasMoreElements(); )
    {
      String key = (String)e.nextElement();
      ++size;
    }

    String[] result = new String [size];
    size = 0;
    // The order follows Hashtable enumeration, not insertion order.
    for (Enumeration e = h.keys(); e.hasMoreElements(); )
    {
      String key = (String)e.nextElement();
      result[size++] = key;
    }
    return result;
  }

/**
   Return the equivalent of str with each newline turned into an HTML
   line break and carriage returns dropped.
 */
  public static String htmlBreaks(Object x)
  {
    String str = GLNull.nonnull(x).toString();
    int len = str.length();
    StringBuffer dest = new StringBuffer();
    for (int i = 0; i < len; ++i)
    {
      char c = str.charAt(i);
      // "\r\n" becomes a single "<br>\n", and a lone "\r" is removed.
      if (c == '\n')
        dest.append("<br>\n");
      else if (c != '\r')
        dest.append(c);
    }
    return dest.toString();
  }

/**
   Return the equivalent of str after HTML escaping it.
 */
  private static final String htmlc = "&<\"'";
  public static String htmlEncode(Object x)
  {
    String str = GLNull.nonnull(x).toString();
    int slen = str.length();

    /* Do a quick check to see if anything needs encoding. */
    int i = htmlc.length();
    // If none of the encoded characters occurs, the same string is returned and no buffer is
    // built.
    while ( --i>=0)
      if (str.indexOf(htmlc.charAt(i)) >= 0)
        break;
    /*  Return the original string unless we found a char to encode. */
    if (i < 0)
      return str;

    StringBuffer dest = new StringBuffer();

    for (i = 0; i < slen; ++i)
    {
      char c = str.charAt(i);
      if (htmlc.indexOf(c) < 0)
        dest.append(c);
      else
        dest.append("&#").append((int)c).append(";");
    }
    return dest.toString();
  }

/**
   Return the concatenation of all the specified String array 
   elements, inserting       the specified token between the elements.
 */
  public static String join(String token, String[] array)
  {
    return join(token, array, 0, array.length);
  }
    
/**
   Return the concatenation of the specified String array elements
   from index start through index end (optional), inserting 
   the specified token between the elements.
 */
  public static String join(String 	token, 
                            String[]  	array,
                            int       	start,
                            int         end)
  {
    String sep = "";
    StringBuffer buf = new StringBuffer();
    // Only end is clamped. join(",", {"a","b","c"}, 1, 9) gives "b,c", and start >= end gives "".
    if (end > array.length)
      end = array.length;
    for (int i = start; i < end; ++i)
    {
      buf.append(sep).append(array[i]);
      sep = token;
    }
    return buf.toString();
  }

/**
   Write the specified contents to the specified file.
 */
  public static int putFile(File f, String contents)
  {
    int status = 0;
    OutputStream os = null;
    PrintWriter fw = null;
    try
    {
      // The result is 0 on success, 400 for a NullPointerException, and 403 for a failed write or
      // any other exception, such as a file that cannot be opened.
      os = new FileOutputStream(f);
      fw = new PrintWriter(os);
      fw.print(contents);
      if (fw.checkError())
        status = HttpServletResponse.SC_FORBIDDEN;
    }
    catch (NullPointerException e)
    {
      System.out.println(e.toString());
      status = HttpServletResponse.SC_BAD_REQUEST;
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
      status = HttpServletResponse.SC_FORBIDDEN;
    }
    finally
    {
      try
      {
        // fw is closed before os so its buffered text is flushed into os first.
        if (fw != null)
          fw.close();
      }
      catch (Exception e)
      {
      }
      try
      {
        if (os != null)
          os.close();
      }
      catch (Exception e)
      {
      }
    }
    return status;
  }

/**
   Convert the elements in a Hashtable containing query variables
   into a query string, complete with query-escaped names and values.
 */
  public static String queryArrayToString(Hashtable att)
  {
    Enumeration opt = att.keys();
    StringBuffer s = new StringBuffer();
    String sep = "";
    // Pairs come out in Hashtable order, and an empty table gives "". Values must be Strings;
    // URLEncoder.encode(String) uses the platform default encoding.
    while (opt.hasMoreElements())
    {
      String key = (String)opt.nextElement();
      s.append(sep); sep = "&";
      s.append(URLEncoder.encode(key));
      s.append("=");
      s.append(URLEncoder.encode((String)att.get(key)));
    }
    return s.toString();
  }

/**
   Convert an array containing query variables into a query string,
   complete with query-escaped names and values.  The array should
   have an even number of elements, with each even-indexed element
   serving as a name and each odd-indexed element serving as a value
   for the name in front.
 */
  public static String queryArrayToString(Object[] attributes)
  {
    // The capacity is (length + 1) & ~1, which rounds an odd length up to even: 5 gives 6 and 4
    // stays 4. A duplicate name keeps its last value, and a null value makes put throw.
    Hashtable att = new Hashtable(attributes.length + 1 & ~1);
    for (int i = 0; i < attributes.length; i += 2)
      att.put((String)attributes[i], attributes[i + 1]);
    return queryArrayToString(att);
  }

/**
   Extract the record index from a Hashtable using the key returned by
   {@link #rx}.  If it isn't found, then return 1.
 */
  public static int queryIndex(Hashtable table, String name)
  {
    String r = (String)table.get(rx(name));
    // A value that is not a decimal integer makes parseInt throw NumberFormatException.
    return (r == null) ? 1 : Integer.parseInt(r);
  }

/**
   Replace one String in a larger string with another.
 */
  public static String replace(String big, String from, String to)
  {
    // replace("a.b.c", ".", "-") gives "a-b-c". An empty from inserts to between every character.
    return join(to, split(from, big));
  }

/**
   Return the request URI with the query string attached, if any.
 */
  public static String reqstr(HttpServletRequest request)
  {
    // getRequestURI excludes the query string, so it is reattached after '?'.
    StringBuffer buf = new StringBuffer(request.getRequestURI());
    String query = request.getQueryString();
    if (query != null)
      buf.append('?').append(query);
    return buf.toString();
  }

/**
   Return the query variable name that is used to denote the record
   selector for a given GeneralLink.
 */
  public static String rk(String name)
  {
    // The trailing "" only fills cat's four arguments; rk("list") gives "RECORD_KEY[list]".
    return cat("RECORD_KEY[", name, "]", "");
  }

/**
   Return the query variable name that is used to denote the record
   index for a given GeneralLink.
 */
  public static String rx(String name)
  {
    return cat("RECORD_INDEX[", name, "]", "");
  }

/**
   Split a String at instances of another, and return an array of the
   components separated by the token.
 */
  public static String[] split(String token, String big)
  {
    // An empty token yields one element per character, and an empty big yields an empty array.
    if ("".equals(token))
    {
      String[] result = new String [big.length()];
      for (int i = 0; i < result.length; ++i)
        result[i] = big.substring(i, i + 1);
      return result;
    }

    Vector v = new Vector();
    int blen = big.length();
    int tlen = token.length();
    int iNew = 0;
    // The do loop runs at least once, so an empty big gives {""}. Adjacent tokens give empty
    // pieces: split(",", "a,,b") is {"a", "", "b"}.
    do
    {
      int iPos = big.indexOf(token, iNew);
      if (iPos < 0)
        iPos = blen;
      v.add(big.substring(iNew, iPos));
      iNew = iPos + tlen;
    }
    while (iNew <= blen);

    String result[] = new String[v.size()];
    v.copyInto(result);
    return result;
  }

/**
   Return the equivalent of str after SQL escaping it.
 */
  public static String sqlEncode(String str)
  {
    if (str.indexOf("'") < 0)
      return str;
    // Each single quote is doubled, so "it's" becomes "it''s".
    return join("''", split("'", str));
  }

/**
   Return a string that consists of the specified string concatenated n times.
 */
  public static String x(String str, int n)
  {
    return x(str, n, "");
  }

/**
   Return a string that consists of the specified string concatenated n times,
   separated by a separator.
 */
  public static String x(String str, int n, String sep)
  {
    if (n < 1)
      return "";
    String s = "";
    // The capacity is exact: x("ab", 3, ",") needs 3*2 + 2*1 = 8 characters for "ab,ab,ab".
    StringBuffer out = new StringBuffer(n * str.length() + (n - 1) * sep.length());
    while ( --n >= 0)
    {
      out.append(s).append(str);
      s = sep;
    }
    return out.toString();
  }

};
