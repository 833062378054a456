package com.adobe.gl.runtime6.jdbc;

import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLNeedsCloser;
import com.adobe.gl.runtime6.utils.GLNull;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class GLJdbc
{
  // database source file suffix
  public final static String JDBC_DSUF = ".jdbc.sbs" ;

  private GLJdbc()
  {};

  public static Connection getConnection(GLContext context, String dbname)
      throws GLException
  {
    Connection con = null;
    try
    {
      // getInstance may rebuild the data source if its parameters changed. The connection is
      // registered right away so the context closes it with its other closers.
      con = GLDataSourceFactory.getInstance(context,dbname).getConnection();
      registerConnection(context,con);
    }
    catch (SQLException x)
    {
      throw new GLException("SQL: " + x.toString());
    }
    if (con == null)
    {
      throw new GLException("No connection for " + dbname);
    }
    return con;
  }
    
  /**
   * Database source file "factory". It does not create the file.
   * @param name database source file name (root or full)
   * @return a File instance
   */
  public static File getDataSourceFile(GLContext context, String name)
  {
    /*
     * Create the ds file name
     */
    if (!name.endsWith(JDBC_DSUF))
    {
      name = name + JDBC_DSUF;
    }
    /*
     * All ds files in com.adobe.gl.datasources subdirectory
     */
    File dir = new File(context.configFileName("com.adobe.gl.datasources."));
    context.runtimeDebugMessage("ds directory " + dir.getAbsolutePath() + " file " + name);
    return new File(dir,name);
  }

  public static String[] getDataSources(GLContext context, boolean full)
  {
    return context.getDataSources(JDBC_DSUF,full);
  }

  /**
   * Get the number of rows selected from the given FROM clause.
   * 
   * @param con data base connection
   * @param sql text following "SELECT COUNT(*) FROM "
   * @return row count
   * @throws SQLException
   */
  public static int getRecordCountBySelectQuery(Connection con,
                                                String sql)
      throws SQLException
  {
    int result = 0;
    // The argument is appended as text after "SELECT COUNT(*) FROM ", so it may carry a WHERE
    // clause. The result is 0 if no row comes back.
    PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM " + sql);
    ResultSet r = ps.executeQuery();
    if (r.next())
    {
      result = r.getInt(1);
    }
    ps.close();
    return result;
  }

  /**
   * Get the table name from a query
   * 
   * @param sql query
   * @return the token following the first FROM
   * @throws GLException if there is no such token
   */
  public static String getTableName(String sql)
      throws GLException
  {
    // Splits on spaces only, so tabs or newlines around FROM are not separators. The match ignores
    // case: "select a from t where x" gives "t". A trailing FROM keeps the scan going and ends in
    // the exception.
    StringTokenizer tb = new StringTokenizer(sql, " ");
    while (tb.hasMoreTokens())
    {
      if ("FROM".equalsIgnoreCase(tb.nextToken()))
      {
        if (tb.hasMoreTokens())
        {
          return tb.nextToken();
        }
      }
    }
    throw new GLException("Can't decode " + sql);
  }

  /**
   * Create the value placeholder part of a SQL SET clause or a WHERE clause. These
   * are strings of the form "key1=? " followed by delim and "key2=? " and so on.
   *
   * @param keyList list of keys
   * @param delim separator between the key placeholders
   * @return "set" and "where" String, e.g. "key1=? and key2=? and key3=? etc."
   */
  public static String makeBlankClause(String[] keyList,
                                       String delim)
  {
    // The delimiter goes between entries only: {"a","b"} with ", " gives "a=? , b=? ". An empty
    // list gives "".
    StringBuffer sb = new StringBuffer();
    String d = "";
    for (int i = 0; i < keyList.length; ++i)
    {
      sb.append(d).append(keyList[i]).append("=? ");
      d = delim;
    }
    return sb.toString();
  }

  /**
   * Create the where clause corresp. to the primary key list AND the values
   */
  public static String makeWhereClause(String[] pt,
                                       Hashtable h)
  {
    // pt is changed in place. With b mapped to GLNull, {"a","b","c"} gives "a=? AND b IS NULL AND
    // c=?" and leaves pt as {"a","c",null}, which is the parameter order for fillClause.
    StringBuffer sb = new StringBuffer();
    String d = "";
    boolean iNulls = false;
    for (int i = 0; i < pt.length; ++i)
    {
      sb.append(d).append(pt[i]);
      if (GLNull.val.equals(h.get(pt[i])))
      {
        sb.append(" IS NULL");
        pt[i] = null; // IS NULL does not have a parameter in the statement
        iNulls = true;
      }
      else
      {
        sb.append("=?");
      }
      d = " AND ";
    }
    if (iNulls)
    { 
      // squeeze out the nulls in the list
      int j = 0;
      for (int i = 0; i < pt.length; ++i)
      {
        if (pt[i] != null)
        {
          pt[j++] = pt[i];
        }
      }
      for (int i = j; i < pt.length; ++i)
      {
        pt[i] = null;
      }
    }
    return sb.toString();
  }

  /**
   * Returns the position of the last non-null entry, so {"a","c",null} gives 2 and an all-null or
   * empty array gives 0.
   */
  public static int numKeys(String[] a)
  {
    for (int i = a.length; i > 0; --i)
    {
      if (a[i - 1] != null)
      {
        return i;
      }
    }
    return 0;
  }

  /**
   * Register a connection to be closed with this context
   */
  private static void registerConnection(GLContext context,
                                         final Connection con)
  {
    context.registerCloser(new GLNeedsCloser()
    {
      @Override
      public void close()
      {
        try
        {
          // Close errors are ignored.
          con.close();
        }
        catch (SQLException x)
        {
        }
      }
    });
  }

  public static Object toObject(String s,
                                int ct,
                                GLContext tc)
      throws GLException
  {
    // Parses a form string by java.sql.Types code. Bad numbers throw NumberFormatException rather
    // than GLException. BIT is true only for "true", ignoring case. All date and time types become
    // Timestamp.
    switch (ct)
    {
      case Types.BIGINT:
        return new Long(s);
      case Types.BIT:
        return new Boolean(s);
      case Types.CHAR:
      case Types.VARCHAR:
        return s;
      case Types.LONGVARCHAR:
        return s;
      case Types.DECIMAL:
      case Types.NUMERIC:
        return new BigDecimal(s);
      case Types.INTEGER:
      case Types.TINYINT:
      case Types.SMALLINT:
        return new Integer(s);
      case Types.REAL:
        return new Float(s);
      case Types.DOUBLE:
      case Types.FLOAT:
        return new Double(s);
      case Types.DATE:
      case Types.TIMESTAMP:
      case Types.TIME:
        return toTimestamp(s,tc);
      default:
        throw new GLException("Unsupported type " + ct);
    }
  }

  /**
   * Convert a string to a Timestamp. It first tries the canonical timestamp format
   * ("yyyy-mm-dd hh:mm:ss.fffffffff"), then the Date(String) constructor, and finally
   * the "yyyy-MM-dd" format.
   * 
   * @param s String 
   * @return java.sql.Timestamp 
   * @throws GLException when the string cannot be parsed
   */
  private static Timestamp toTimestamp(String s,
                                       GLContext tc)
      throws GLException
  {
    Timestamp ts = null;
    long l = 0;
    try
    {
      // The order matters: the canonical form comes first, then Date(String), then "yyyy-MM-dd".
      // The last form yields midnight in the default time zone.
      ts = Timestamp.valueOf(s); // this will fail if the string is not of the canonical timestamp format
    }
    catch (IllegalArgumentException x)
    {
    }
    if (ts != null)
    {
      return ts;
    }
    try
    {
      Date d = new Date(s);
      l = d.getTime();
      ts = new Timestamp(l);
    }
    catch (IllegalArgumentException x)
    {
    }
    if (ts != null)
    {
      return ts;
    }
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try
    {
      Date d = sdf.parse(s);
      l = d.getTime();
      ts = new Timestamp(l);
      return ts;
    }
    catch (ParseException px)
    {
      throw new GLException(s + ": " + px.toString());
    }
  }
}
