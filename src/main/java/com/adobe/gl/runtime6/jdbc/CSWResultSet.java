/*
 * Copies a whole JDBC query result into memory and serves it through a 1-based cursor `ix` that
 * the navigation methods move without bounds checks. The static factory runs the query and builds
 * the wrapper, then sets the name, fixes the page window from the block parameter and request
 * parameters, and attaches a matching error set. That order matters because `initPosition` and
 * `initErrors` both depend on the name. `Key`, `GetGenerator` and `MoveToKey` identify rows by
 * their primary-key values so a row can be found again later. Position `nrow + 1` doubles as
 * end-of-data and as a new record, which can be seeded from an existing row through `copyRecord`.
 */
package com.adobe.gl.runtime6.jdbc;

import com.adobe.gl.runtime6.utils.CSWError;
import com.adobe.gl.runtime6.utils.ContentSourceWrapper;
import com.adobe.gl.runtime6.utils.GLBlockParam;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLDebug;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLNull;
import com.adobe.gl.runtime6.utils.GLUtils;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/** ContentSourceWrapper implementation that wraps a JDBC
  * ResultSet. This is implemented as an eager buffer, i.e., the
  * entire ResultSet is copied into memory.
  */
public class CSWResultSet implements ContentSourceWrapper {
  
  /**
   * Set by `MoveToKey` for a new or copied record. `ov` then treats position `nrow + 1` as a blank
   * record instead of out of range, and `GetGenerator` emits a `$newRecord` entry for it.
   */
  public boolean newRecord = false;
  
  /**
   * When true, `ov` throws a `GLException` carrying position details for an out-of-range access
   * instead of returning null.
   */
  public boolean ovthrow;
  
  public Hashtable envelope = new Hashtable();
  
  /**
   * Integer row numbers whose key entries `GetGenerator` adds besides the current page's rows; it
   * clears this list on every call.
   */
  public ArrayList indices = new ArrayList();

  /**
   * Becomes 1 when `MoveToKey` sees `$copyRecord`, and `initPosition` then replaces it with the
   * `RECORD_INDEX` row. A positive value makes `ov` read that row when the cursor is at the
   * new-record position.
   */
  public int copyRecord = 0;

  private static final String NEW_RECORD = "$newRecord";

  
  private GLContext gl;
  
  /**
   * Number of buffered rows; valid positions are 1..`nrow`.
   */
  private int nrow;
  
  private int ncol;
  
  /**
   * Entry 0 is null and each row array leaves slot 0 unused, so `rows[r][c]` uses the same 1-based
   * numbers as JDBC.
   */
  private Object[][] rows;
  
  /**
   * Keys are lower-cased labels, so lookups ignore case; if two labels differ only in case, the
   * later column wins.
   */
  private Hashtable colnums;
  
  private int[] coltype;
  
  private String[] colname;
  
  private String[] coltypename;
  
  private CSWError errors;
  
  /**
   * Current row; `nrow + 1` is the end or new-record position, and `Move` may push it anywhere.
   */
  private int ix;
  
  /**
   * Rows per page; set to 1 after loading and replaced in `initPosition`.
   */
  private int blksize;
  
  /**
   * `firstRec` and `lastRec` bound the current page inclusively; `EOB` stops at `lastRec`.
   */
  private int firstRec;
  
  private int lastRec;
 
  private String name;
 
  private String source;
  
  private String sql;
 
  private String[] pkey;
  
  private CSWResultSet(
  ResultSet rst,
  String source,
  String sql,
  String pkeyStr,
  GLContext gl
  ) throws SQLException
  {
    this.gl = gl;
    gl.registerCSW(this);
    // Turns a comma-separated list such as "id,lang" into the key column names that `Key`,
    // `getWhere` and `PrimaryKey` use.
    pkey = GLUtils.split(",", pkeyStr);
    int i;
    this.source = source;
    this.sql = sql;
    ix = 1;
    try {
      ResultSetMetaData meta = rst.getMetaData();
      ncol = meta.getColumnCount();
      colnums = new Hashtable(ncol);
      colname = new String[ncol + 1];
      coltype  = new int[ncol + 1];
      coltypename  = new String[ncol + 1];
      // JDBC columns are numbered from 1, so index 0 of each metadata array stays unset.
      for (i = 1; i <= ncol; i++) {
        colname[i] = meta.getColumnLabel(i);
        colnums.put(meta.getColumnLabel(i).toLowerCase(), new Integer(i));
        coltype[i] = meta.getColumnType(i);
        coltypename[i] = meta.getColumnTypeName(i);
      }
      // row 0 is a placeholder so that rows are addressed from 1
      Vector valuev = new Vector();
      valuev.addElement(null);
      try {
        nrow = 0;
        while (rst.next()) {
          Object [] rowvals = new Object[ncol + 1];
          for (i = 1; i <= ncol; i++) {
            rowvals[i] = rst.getObject(i);
          }
          valuev.addElement(rowvals);
          nrow++;
        }
        // A working default of one row per page until `initPosition` applies the block parameter.
        blksize = 1;
      } catch (SQLException e) {
        gl.runtimeDebugMessage("Caught " + e);
        // A failure part-way through the rows discards every row already read, leaving an empty
        // set with block size 0, and is passed on.
        valuev.setSize(1);
        nrow = 0;
        blksize = 0;
        throw e;
      }
      // Holds `nrow + 1` entries, counting the placeholder row 0.
      rows = new Object[valuev.size()][ncol + 1];
      valuev.copyInto(rows);
    } catch (SQLException e) {
      // When the metadata or the rows cannot be read, the wrapper has no columns and no row
      // buffer, and the failure is passed on.
      ncol = 0;
      colnums = null;
      throw e;
    }
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#AbsolutePosition()
 */
  public int AbsolutePosition() {
    return ix;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#BlockSize()
 */
  public int BlockSize() {
    return blksize;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#Close()
 */
  public void Close() {
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#EOB()
 */
  public boolean EOB() {
    // True past the data or past the page end. For example, with `nrow` 25 and a page of 21..25,
    // the cursor at 26 ends both.
    return EOF() || ix > lastRec;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#EOF()
 */
  public boolean EOF() {
    // True for an empty result even at position 1; a cursor below 1 is not reported here.
    return nrow < ix;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#Error(java.lang.String)
 */
  public String Error(String name) {
    // Returns an empty string when no error set is attached; otherwise it reads the error set at
    // the current row.
    String value = "";
    if (errors != null) {
      errors.MoveTo(ix);
      value = errors.Error(name);
    }
    return value;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#FirstRecordOnPage()
 */
  public int FirstRecordOnPage() {
    return firstRec;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#GetGenerator(boolean)
 */
  public Hashtable GetGenerator(boolean withTypes) throws GLException {
    // Returns `source`, `sql`, `pkey`, one "[n]" entry per described row mapping key columns to
    // values, and `key` listing those entries, e.g. "[21],[22],[23]". The cursor is moved while
    // collecting and restored before returning.
    Hashtable gen = new Hashtable();
    gen.put("source", source);
    gen.put("sql", sql);
    gen.put("pkey", GLUtils.join(",", pkey));
    String key;
    String prefix = "";
    StringBuffer whereall = new StringBuffer();

    // The new record is keyed by the current position and carries only the `$newRecord` marker,
    // since it has no key values yet.
    if (newRecord) {
      key = "[" + ix + "]";
      Hashtable where = new Hashtable();
      where.put(NEW_RECORD, NEW_RECORD);
      gen.put(key, where);
      whereall.append(key);
      prefix = ",";
    }
    // The cursor is saved here because both loops below reposition it.
    int rix = this.ix;
    for (MoveTo(FirstRecordOnPage()); !EOB(); Move(1)) {
      key = "[" + this.ix +"]";
      Hashtable where = getWhere();
      gen.put(key, where);
      whereall.append(prefix).append(key);
      prefix = ",";
    }
    
    // Extra rows are added only when their "[n]" entry is not already present, so a row on the
    // page is never listed twice.
    for (int i = 0; i < indices.size(); i++) {
      int rec = ((Integer)indices.get(i)).intValue();
      MoveTo(rec);
      key = "[" + rec + "]";
      if (!gen.containsKey(key)) {
        gen.put(key, getWhere());
        whereall.append(prefix).append(key);
        prefix = ",";
      }
    }
    indices.clear();
    MoveTo(rix);
    
    gen.put("key", whereall.toString());
    return gen;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#GetName()
 */
  public String GetName() {
    return name;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#Key()
 */
  public String Key() throws GLException {
    // A position past the data describes a record that does not exist yet. Otherwise, key columns
    // 7 and "en" under pkey {id, lang} give "id,lang&id=7&lang=en", with each part URL-encoded.
    if (EOF()) return NEW_RECORD;
    StringBuffer key = new StringBuffer();
    StringBuffer where = new StringBuffer();
    String delim = "";
    String eq = "";
    for (int i = 0; i < pkey.length; i++) {
      Object v = Value(pkey[i]);
      if (v != null) {
        String ki = URLEncoder.encode(pkey[i]);
        key.append(delim).append(ki);
        delim = ",";
        where.append(eq).append(ki).append('=').append(URLEncoder.encode(v.toString()));
        eq = "&";
      }
    }
    return key.append('&').append(where).toString();
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#LastRecordOnPage()
 */
  public int LastRecordOnPage() {
    return lastRec;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#Move(int)
 */
  public void Move(int offset) {
    // No bounds check is made; callers detect the ends with `EOF`/`EOB`, and `ov` handles any
    // out-of-range read.
    ix += offset;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#MoveFirst()
 */
  public void MoveFirst() {
    ix = 1;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#MoveNext()
 */
  public void MoveNext() {
    ix++;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#MoveTo(int)
 */
  public void MoveTo(int row) {
    ix = row;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#MoveToKey(java.util.Hashtable)
 */
  public void MoveToKey(Hashtable v) throws GLException {
    String []keys; int j;
    // Three marker keys select special positions; any other key/value pairs are matched against
    // column values.
    boolean newRecord = v.get(NEW_RECORD) != null;
    
    boolean cr = v.get("$copyRecord") != null;
    boolean lastRecord = v.get("$lastRecord") != null;
    if (cr) {
      this.copyRecord = 1;
    }
    if (newRecord || cr) {
      this.newRecord = true;
      MoveTo(1 + nrow);
    } else if (lastRecord) {
      // Jumps to the start of the final page. With `nrow` 25 and a block of 10, `mod` is 5 and the
      // cursor goes to 21. With `nrow` 30, `mod` 0 becomes 10 and the cursor again goes to 21.
      int blk = blksize > 1 ? blksize : 1;
      int mod = nrow % blk;
      if (mod == 0) mod = blk;
      MoveTo(nrow - mod + 1);
    }
    if (!newRecord && !cr && !lastRecord) {
      // Linear scan for the first row whose every listed column equals the given string by
      // `eqstr`. If nothing matches, the cursor is left at `nrow + 1`, and no exception is raised.
      keys = GLUtils.hkeys(v);
      for (MoveFirst(); !EOF(); Move(1)) {
        for (j = 0; j < keys.length; j++) {
          String key = keys[j];
          if (!GLContext.eqstr(Value(key), (String)v.get(key))) break;
        } if (j < keys.length) continue;
        // else found a match
        break; // leave matching row
      } // either finish w/ EOF() or w/ ix = matching row
    }
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#NestedCSW(java.lang.String)
 */
  public ContentSourceWrapper NestedCSW(String name) throws GLException {
    // Only flat results are supported; every call fails.
    throw new GLException("CSWResultSet: I don't do NestedCSW");
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#PrimaryKey()
 */
  public String[] PrimaryKey() {
    // A copy is returned so that callers cannot change the key columns this wrapper uses.
    String[] keys = new String[pkey.length];
    for (int i = 0; i < keys.length; i++) keys[i] = pkey[i];
    return keys;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#RecordCount()
 */
  public int RecordCount() {
    return nrow;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#Value(int)
 */
  public Object Value(int column) throws GLException {
    Object ret = null;
    if (errors != null) {
      errors.MoveTo(ix);
      ret = errors.Value(colname[column]);
    }
    // The buffered cell is read through `ov` only when the error-set result compares equal to
    // `GLNull.val`; a null result is returned as `GLNull.val`.
    if (GLNull.val.equals(ret)) ret = ov(column);
    return ret != null ? ret : GLNull.val;
  }
  
  /* (non-Javadoc)
 * @see com.adobe.gl.runtime6.utils.ContentSourceWrapper#Value(java.lang.String)
 */
  public Object Value(String name) throws GLException {
    return Value(colnum(name));
  }

  
  private int colnum(String name) {
    // An unknown name maps to 0, which `ov` treats as an out-of-range column.
    Object num = colnums.get(name.toLowerCase());
    return num == null ? 0 : ((Integer)num).intValue();
  }
  
  
  public int getColumnCount() {
    return ncol;
  }
  
  public String getColumnName(int colnum) {
    return colname[colnum];
  }
  
  public int getColumnType(int colnum) {
    return coltype[colnum];
  }
  
  /**
   * A name that matches no column maps to index 0, whose slot is never filled, so the result is 0.
   */
  public int getColumnType(String name) {
    return getColumnType(colnum(name));
  }
  public String getColumnTypeName(int colnum) {
    return coltypename[colnum];
  }
  
  public String getColumnTypeName(String name) {
    // A name that matches no column reads the unfilled slot 0, so the result is null.
    return getColumnTypeName(colnum(name));
  }
  
  /**
   * Opens a separate connection just to read the table's primary-key metadata. Column 4 of
   * `getPrimaryKeys` is the column name, and the `Hashtable` removes duplicates before the names
   * are joined with commas.
   */
  private static String getPrimaryKey(
  GLContext gl, String source, String table
  ) throws SQLException, GLException
  {
    Connection db = GLJdbc.getConnection(gl, source);
    ResultSet key = db.getMetaData().getPrimaryKeys(null, null, table);
    Hashtable keys = new Hashtable();
    while (key.next()) {
      keys.put(key.getString(4), "");
    }
    key.close();
    db.close();
    return GLUtils.join(",", GLUtils.hkeys(keys));
  }
  
  /**
   * Maps each key column to its value at the current row; `GetGenerator` stores one such map per
   * row.
   */
  private Hashtable getWhere() throws GLException {
    Hashtable where = new Hashtable();
    for (int j = 0; j < pkey.length; j++) {
      Object vj = Value(pkey[j]);
      where.put(pkey[j], vj);
    }
    return where;
  }

  /**
   * Attaches the context's error set only when it carries this wrapper's name and every one of its
   * columns exists here; otherwise `errors` stays null.
   */
  private void initErrors(GLContext gl) {
    
    CSWError error = gl.getError();
   
    if (error == null) return;
    if (!(name != null && name.equals(error.GetName()))) return;
    // Verify errors, first, against the error set's columns
    for (int i = 1; i <= error.getColumnCount(); i++) {
      if (colnum(error.getColumnName(i)) == 0) return;
    }
    // Errors validated, now set them:
    errors = error;
  }
  
  private void initPosition(String blockparam) throws GLException {
    GLBlockParam bpobj = new GLBlockParam(blockparam);
    if (!bpobj.valid) throw new GLException("initPosition: unrecognized blocktype" + blockparam);
    // A block size of 0 makes the whole result a single page.
    blksize = bpobj.blksize == 0 ? nrow : bpobj.blksize;
    String rk = "RECORD_KEY[" + GetName() + "]";
    String rkv = gl.getRequest().getParameter(rk);
    try {
      if (rkv != null) {
        // A key that raises `GLException` falls back to row 1.
        MoveToKey(gl.mkkey(rkv));
      }
    } catch (GLException glmtk) {
      gl.runtimeDebugMessage(GLUtils.cat("No key ", rkv, " in ", sql));
      MoveTo(1);
    }
    int rv = -1;
    try {
      String ri = "RECORD_INDEX[" + GetName() + "]";
      String riv = gl.getRequest().getParameter(ri);
      // A missing or non-numeric `RECORD_INDEX` throws here and is swallowed, so the position
      // chosen from the key stands.
      rv = Integer.parseInt(riv);
      // The first row in a block insert is recognized by
      // newRecord being true AND copyRecord == 1.
      if (newRecord && copyRecord == 1) {
        MoveTo(1 + nrow);
        // The request's index becomes the row to copy from, while the cursor sits at the
        // new-record position.
        copyRecord = rv;
      } else MoveTo(rv < 1 ? 1 : rv > nrow ? nrow : rv);
    } catch (Exception k) {
    }
    firstRec = ix;
    // With the cursor at 21, a block of 10 and `nrow` 25, `lastRec` is 30, which is clipped to 25.
    lastRec = firstRec + blksize - 1;
    if (lastRec > nrow) lastRec = nrow;
  }
  
  private Object ov(int column) throws GLException {
      int rxi = ix;
      // Redirects a read of the new record to its copy source. With `nrow` 25 and `copyRecord` 3,
      // position 26 reads row 3.
      if (ix == 1 + nrow && newRecord && copyRecord > 0) {
        rxi = copyRecord;
      }
      if (rxi < 1 || rxi > nrow || column < 1 || column > ncol) {
        // A valid column of the new record reads as null (blank) regardless of `ovthrow`.
        if (newRecord && 1 + nrow == rxi && column >= 1 && column <= ncol) {
          return null;
          }
        if (ovthrow) {
          throw new GLException(xwhere("access out of range", column));
        } else return null;
      }
    Object [] row = (Object []) rows[rxi];
    return row[column];
  }
  
  public String toString() {
    // Builds an HTML table of the cursor and paging state for runtime debug output.
    return "<p><b>CSW " + name + "</b></p>" +
    "<table border='1' cellspacing='2' cellpadding='1'>\r\n" +
    "<tr><th>row</th><td>" + ix + "</td></tr>\r\n" +
    "<tr><th>source</th><td>" + source + "</td></tr>\r\n" +
    "<tr><th>sql</th><td>" + sql + "</td></tr>\r\n" +
    "<tr><th>newRecord</th><td>" + newRecord + "</td></tr>\r\n" +
    "<tr><th>copyRecord</th><td>" + copyRecord + "</td></tr>\r\n" +
    "<tr><th>block size</th><td>" + blksize + "</td></tr>\r\n" +
    "<tr><th>firstRec</th><td>" + firstRec + "</td></tr>\r\n" +
    "<tr><th>lastRec</th><td>" + lastRec + "</td></tr>\r\n" +
    "</table>\r\n";
  }

  /** Static creation operation. Executes the query on the
   *  given data source and calls an internal constructor
   *  to create and populate a CSWResultSet, positioned
   *  according to the block parameter. If no primary key is
   *  given, it is looked up from the table named in the query.
   */
  public static CSWResultSet wrapJDBCResultSet(GLContext gl, 
   String source, String sql, String parameter, String pkey)
   throws GLException 
  {
    // Uses the name "NoName", which then also appears in the `RECORD_KEY`/`RECORD_INDEX` parameter
    // names.
    return wrapJDBCResultSet(gl, source, sql, parameter, pkey, "NoName");
  }
  
  public static CSWResultSet wrapJDBCResultSet(GLContext gl, String source, 
    String sql, String parameter, String pkey, String name)
  throws GLException 
  {
    Connection db = null; Statement st = null; ResultSet rst = null;
    String emsg = ""; CSWResultSet ret = null;
    String method = "wrapJDBCResultSet";
    try {
      // An empty key list is replaced by the primary key of the table named in the SQL.
      if ("".equals(pkey)) {
        String tn = GLJdbc.getTableName(sql);
        pkey = getPrimaryKey(gl, source, tn);
      }
      db = GLJdbc.getConnection(gl, source);
      st = db.createStatement();
      gl.runtimeDebugMessage(
      GLUtils.cat(method, ": ", sql, "")
      );
      rst = st.executeQuery(sql);
      ret = new CSWResultSet(rst, source, sql, pkey, gl);
      
      // The name must be set before `initPosition`, which builds `RECORD_KEY[name]` from it, and
      // before `initErrors`, which compares it with the error set's name.
      ret.name = name;
      ret.initPosition(parameter);
      ret.initErrors(gl);
    } catch (Exception e) {
      try { // if you find an error in there, zap it
        if (ret != null) {
          ret.Close();
          ret = null;
        }
      } catch (Exception ignored) {}
      StringBuffer emsgb = new StringBuffer();
      emsgb.append("\r\n");
      GLDebug.reportException(e, emsgb);
      emsg = emsgb.toString();
      gl.exception = e;
    } finally {
      // Closing the result set, statement and connection here is possible because the constructor
      // has already copied every row into memory.
      try {
        if (rst != null) rst.close();
        if (st != null) st.close();
        if (db != null) db.close();
      } catch (Exception e) {}
    }
    
    if (ret != null) { 
      if (gl.runtimeDebug) gl.runtimeDebugMessage(ret.toString());
    } else {
      // A failed wrap always surfaces as a `GLException` naming this method, followed by the
      // exception report.
      throw new GLException(method + emsg);
    }
    return ret;
  }
  
  
  
  private String xwhere(String m, int column) {
    // Builds the message that `ov` throws for an out-of-range access, giving the row, column, data
    // source, SQL and new-record state.
    return m + ": row " + ix + ", column " + column + ", dbname " + source + 
    ", sql " + sql + ", newRecord " + newRecord +
    ", copyRecord " + copyRecord + "\r\n";
  }

  
}
