package com.adobe.gl.runtime6.jdbc;

import com.adobe.gl.runtime6.utils.ContentSourceWrapper;
import com.adobe.gl.runtime6.utils.GLAction;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLNull;
import com.adobe.gl.runtime6.utils.GLUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action state built from a result-set content source. The columns and coltype arrays are indexed
 * from 1, like JDBC columns.
 */
public class GLJdbcAction
    extends GLAction
{
  public final String dbname;
  public final String sql;
  public final String[] columns;
  public final int[] coltype;
  public final String[] key;
  public final String pkey;
  /*
   * Were in add mode
   */
  public final boolean newRecord;
  /*
   * Record to work on
   */
  public Hashtable where;
  /**
   * Index of the current row key
   */
  private int keyx = 0;
  private Hashtable gen;
  private final static String NL = System.getProperty("line.separator");

  protected GLJdbcAction(GLContext context,
                         ContentSourceWrapper csw)
      throws GLException
  {
    super(context,csw);
    CSWResultSet thisCsw = (CSWResultSet)csw;
    context.runtimeDebugMessage(thisCsw.toString());
    /*
     * cols[0]="" by definition.
     */
    String[] cols = new String[1 + thisCsw.getColumnCount()];
    // Slot 0 is filler so that index i matches JDBC column i. Index 0 also serves as findcol's
    // not-found result, which maps to coltype[0], that is 0.
    cols[0] = "";
    for (int i = 1; i < cols.length; ++i)
    {
      cols[i] = thisCsw.getColumnName(i);
    }
    columns = cols;
    int[] ct = new int[columns.length];
    ct[0] = 0;
    for (int i = 1; i < ct.length; ++i)
    {
      ct[i] = thisCsw.getColumnType(i);
    }
    coltype = ct;
    gen = csw.GetGenerator(true);
    dbname = (String)gen.get("source");
    sql = (String)gen.get("sql");
    // key lists comma-separated row names. Each row name looks up that row's where table in gen,
    // and keyx starts at the first row.
    key = GLUtils.split(",",(String)gen.get("key"));
    pkey = (String)gen.get("pkey");
    newRecord = thisCsw.newRecord;
    where = (Hashtable)gen.get(key[keyx]);
    if (context.runtimeDebug)
    {
      context.runtimeDebugMessage("<p>");
      context.runtimeDebugMessage("" + gen);
      context.runtimeDebugMessage("<p>key=" + gen.get("key"));
      context.runtimeDebugMessage("<p>key[" + keyx + "]='" + key[keyx] + "':" + where);
      debugDump(context);
    }
  }

  public void debugDump(GLContext context)
  {
    if( !context.runtimeDebug )
    {
      return;
    }
    StringBuffer sb = context.runtimeDebugMessageBuffer();
    sb.append(NL).append("<h4>JdbcAction Session Parameters:</h4>\r\n").append("<table border='1' cellspacing='2' cellpadding='1'>");
    sb.append("<tr><td>dbname</td><td>").append(dbname).append("</td></tr>\r\n");
    sb.append("<tr><td>sql</td><td>").append(sql).append("</td></tr>\r\n");
    sb.append("<tr><td>pkey</td><td>").append(pkey).append("</td></tr>\r\n");
    for( int i=1; i<columns.length; i++ )
    {
      sb.append("<tr><td>columns[").append(i).append("]</td><td>").append(columns[i]).append("</td></tr>\r\n");
    }    
    for( int i=0; i<key.length; i++ )
    {
      sb.append("<tr><td>key[").append(i).append("]</td><td>").append(key[i]).append("</td></tr>\r\n");
    }    
    sb.append("<tr><td>where</td><td>").append(where).append("</td></tr>\r\n");
    sb.append("</table>\r\n");
  }

  /**
   * Fill a PreparedStatement with the values in the Hashtable h for the leading non-null entries
   * of keys. The first value goes into parameter index d+1. GLNull values are set as SQL NULL.
   */
  public void fillClause(PreparedStatement pst,
                         String[] keys,
                         Hashtable h,
                         int d)
      throws SQLException
  {
    // Only the leading non-null keys are bound, matching the array that makeWhereClause squeezes.
    // Binding starts at parameter d+1 so that d SET parameters can come first; d 3 with two keys
    // fills parameters 4 and 5. GLNull is bound as SQL NULL with the column's type.
    int n = GLJdbc.numKeys(keys);
    for (int i = 0; i < n; ++i)
    {
      String k = keys[i];
      Object v = h.get(k);
      if (GLNull.val.equals(v))
      {
        v = null;
      }
      pst.setObject(d + 1 + i,v,coltype[findcol(k)]);
    }
  }

  /**
   * Find the index of a column by name, ignoring case
   * @param s column name
   * @return index starting at 1, or 0 if not found
   */
  private int findcol(String s)
  {
    // The case-insensitive search returns the first matching column.
    for (int i = 1; i < columns.length; ++i)
    {
      if (s.equalsIgnoreCase(columns[i]))
      {
        return i;
      }
    }
    return 0;
  }

  /**
   * Get data from a content source wrapper. GLNull values are skipped. The Hashtable contains Objects
   * of Types corresponding to the column types
   * 
   * @param context
   * @param c
   * @throws GLException
   */
  public Hashtable getFormData(GLContext context,
                               ContentSourceWrapper c)
      throws GLException
  {
    Hashtable h = new Hashtable();
    for (int i = 1; i < columns.length; ++i)
    {
      // Each value must be a String or GLNull. It is converted with the type of column i.
      Object v = c.Value(this.columns[i]);
      if (!GLNull.val.equals(v))
      {
        h.put(columns[i],GLJdbc.toObject((String)v,coltype[i],context));
      }
    }
    return h;
  }
  
  /**
   * Get data from a request, using the current row name as suffix. The Hashtable contains Objects
   * of Types corresponding to the column types
   * 
   * @param context
   * @param data
   * @throws GLException
   */
  public Hashtable getFormData(GLContext context,
                               Hashtable data)
      throws GLException
  {
    return getFormData(context,data,key[keyx]);
  }

  /**
   * Get data from a request for the form variables whose names end with kx, optionally prefixed
   * by "~". Variables that do not name a column are ignored. The Hashtable contains Objects
   * of Types corresponding to the column types.
   * 
   * @param context
   * @param data
   * @param kx
   * @throws GLException
   */
  public Hashtable getFormData(GLContext context,
                               Hashtable data,
                               String kx)
      throws GLException
  {
    Hashtable h = new Hashtable();
    String variable;
    Object value;
    int prefixLen;
    int length = kx.length();
    context.runtimeDebugMessage("kx = " + kx);
    for( Enumeration e = data.keys() ; e.hasMoreElements() ;)
    {
      variable = (String)e.nextElement();
      // An empty kx matches every variable. After dropping an optional "~" and the kx suffix, the
      // rest must name a column. With kx "_2", "~price_2" gives column "price", read from
      // "price_2". If both forms are present, whichever is enumerated last wins.
      if( length<=0 || variable.endsWith(kx) )
      {
        prefixLen = ((variable.startsWith("~")) ? 1 : 0);
        String colName = variable.substring(prefixLen,variable.length() - length);
        int j = findcol(colName);
        if (j>0)
        {
          // don't complain if not found.
          value = GLJdbc.toObject(context.getFormValue(data,variable.substring(prefixLen)),coltype[j],context);
          h.put(colName,value);
        }
      }
    }
    return h;
  }

  public String getRowName()
  {
    return key[keyx];
  }

  public String getTableName()
      throws GLException
  {
    return GLJdbc.getTableName(this.sql);
  }

  public boolean nextRow(GLContext context)
  {
    // After false is returned, where is null and keyx is past the end. getRowName must not be
    // called then.
    if (++keyx >= key.length)
    {
      where = null;
      return false;
    }
    where = (Hashtable)gen.get(key[keyx]);
    return true;
  }

  /**
   * prepare the csw for one of a function. The function is one of "add", "delete",
   * "duplicate", "update" or "blank".
   * 
   * @param context
   * @param cc
   * @param d
   * @param success
   * @param failure
   * @throws GLException
   */
  public static void setup(GLContext context,
                           ContentSourceWrapper cc,
                           String d,
                           String success,
                           String failure)
      throws GLException
  {
    CSWResultSet csw = (CSWResultSet)cc;
    // "$return" is stored unchanged, and other targets go through getReturnNonDefaultURL. The keys
    // come from GLUtils.actionParam(d, ...), so each function keeps its own success and failure
    // entries.
    if (!deflink.equals(success))
    {
      success = getReturnNonDefaultURL(context,success);
    }
    if (!deflink.equals(failure))
    {
      failure = getReturnNonDefaultURL(context,failure);
    }
    csw.envelope.put(GLUtils.actionParam(d,"success"),success);
    csw.envelope.put(GLUtils.actionParam(d,"failure"),failure);
  }

  public static void setup(GLContext context,
                           ContentSourceWrapper cc,
                           boolean refresh)
      throws GLException
  {
    setup(context,cc,"Doh","$return","$return");
  }

  public static void setupAdd(GLContext context,
                              ContentSourceWrapper cc,
                              String success,
                              String failure)
      throws GLException
  {
    setupAdd(context,success,failure,cc);
  }

  public static void setupAdd(GLContext context,
                              String success,
                              String failure,
                              ContentSourceWrapper cc)
      throws GLException
  {
    CSWResultSet csw = (CSWResultSet)cc;
    // Add position to indices
    Integer position = new Integer(csw.AbsolutePosition());
    csw.indices.add(position);
    csw.envelope.put("$position",position);
    setup(context,cc,"add",success,failure);
  }

  public static void setupBlank(GLContext context,
                                ContentSourceWrapper cc,
                                String success,
                                String failure)
      throws GLException
  {
    setup(context,cc,"blank",success,failure);
  }

  public static void setupBlank(GLContext context,
                                String success,
                                String failure,
                                ContentSourceWrapper cc)
      throws GLException
  {
    setup(context,cc,"blank",success,failure);
  }

  public static void setupDelete(GLContext context,
                                 ContentSourceWrapper cc,
                                 String success,
                                 String failure)
      throws GLException
  {
    setup(context,cc,"delete",success,failure);
  }

  public static void setupDelete(GLContext context,
                                 String success,
                                 String failure,
                                 ContentSourceWrapper cc)
      throws GLException
  {
    setup(context,cc,"delete",success,failure);
  }

  public static void setupDuplicate(GLContext context,
                                    ContentSourceWrapper cc,
                                    String success,
                                    String failure)
      throws GLException
  {
    setup(context,cc,"duplicate",success,failure);
  }

  public static void setupDuplicate(GLContext context,
                                    String success,
                                    String failure,
                                    ContentSourceWrapper cc)
      throws GLException
  {
    setup(context,cc,"duplicate",success,failure);
  }

  /**
   * Set up a form for action.
   * 
   * @param context
   * @param ccsw
   * @throws GLException
   */
  public static void setupForm(GLContext context,
                               ContentSourceWrapper ccsw)
      throws GLException
  {
    CSWResultSet cc = (CSWResultSet)ccsw;
    /*
     * We must intern before setupHtml to reset any dup flag
     */
    cc.envelope.put("$csg",context.intern(new GLJdbcAction(context,cc)));
    cc.envelope.put("$cswName",cc.GetName());
    // The setup HTML is written from the envelope as it stands at this point. setupAdd,
    // setupDelete and the other setup calls must therefore come before setupForm, and entries
    // added after the clear are not written.
    context.writeSetupHtml(cc.envelope);
    /*
     * Nothing should depend on this after a form was set up.
     */
    cc.envelope.clear();
  }

  public static void setupUpdate(GLContext context,
                                 ContentSourceWrapper cc,
                                 String success,
                                 String failure)
      throws GLException
  {
    setup(context,cc,"update",success,failure);
  }

  public static void setupUpdate(GLContext context,
                                 String success,
                                 String failure,
                                 ContentSourceWrapper cc)
      throws GLException
  {
    setup(context,cc,"update",success,failure);
  }
}
