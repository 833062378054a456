package com.adobe.gl.runtime6.utils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * <p>When you're binding to a GL form</p>
 */
public class CSWError extends CSWBase implements ContentSourceWrapper {

    /**
     * for keeping maps colname <--> colnum
     */
    private Hashtable colnamehash = new Hashtable();
    /**
     * for keeping the data as a Hashtable. The KEY
     * is built by ekey from row and column number.
     */
    private Hashtable data = new Hashtable();
    /**
     * for keeping stuff that starts with $ not to
     * be confused with data.
     */
    private Hashtable dollar = new Hashtable();
    /**
     * for keeping the errors that go with the names. KEY is
     * the same as data KEY.
     */
    private Hashtable errors = new Hashtable();

////////////////////////////////////////////////////////////////////////////////
    // API
    ////////////////////////////////////////////////////////////////////////////
    // This Content Source Wrapper has the same API as those that surround.
    // But it also has the need for a method to change values.
    ////////////////////////////////////////////////////////////////////////////
    public CSWError() {
        // lastRec 0 and a high firstRec let the first expandExtents call set both to the first
        // record seen. loadFormData checks whether firstRec still holds this value to detect that
        // no form data arrived.
        lastRec = 0;
        firstRec = 630507;
    }

    /**
     * change the value of a column in the current record
     */
    public void ChangeValue(String colname, Object ncolval) {
        // This only touches a cell with an existing row and a known column; anything else is
        // ignored without notice. A null value removes the cell.
        doSet(data, colname, ncolval);
    }

    /**
     * return the HashTable with all the $-stuff we picked up.
     */
    public Hashtable DollarData() {
        return dollar;
    }

    /**
     * return the error of a column in the current record, or "" if none
     */
    public String Error(String column_name) {
        int colnum = getColumnByName(column_name);
        String ret_val = null;

        // Only rows up to nrow and known columns are looked up. Anything else, or a cell with no
        // error, gives "".
        if (locValid(ix, colnum, false) == RV_YES) {
            ret_val = (String) errors.get(ekey(ix, colnum));
        }
        return ret_val == null ? "" : ret_val;
    }

    public Hashtable GetGenerator(boolean withTypes)
            throws GLException {
        throw new GLException("GetGenerator");
    }

    /**
     * not supported
     */
    public String Key()
            throws GLException {
        throw new GLException("Key");
    }

    /**
     * move to the first record on the page whose values match all the
     * given key values
     */
    public void MoveToKey(Hashtable keyvals)
            throws GLException {
        String key;

        // The search covers only the current page. If nothing matches, the pointer is left past
        // the block end. An empty table matches the first record on the page.
        MoveTo(FirstRecordOnPage());
        while (!EOB()) {
            boolean match = true;
            for (Enumeration en = keyvals.keys(); en.hasMoreElements();) {
                key = (String) en.nextElement();
                // Values compare with equals, so a stored String does not match an Integer key
                // value.
                if (!keyvals.get(key).equals(Value(key))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return;
            }
            Move(1);
        }
    }

    public ContentSourceWrapper NestedCSW(String tableName)
            throws GLException {
        throw new GLException("CSWError: I don't do NestedCSW");
    }

    public String[] PrimaryKey() {
        String[] s = {};
        return s;
    }

    /**
     * set value of error. We only allow that for existing values
     */
    public void SetError(String column_name, String error) {
        // The same range rules as ChangeValue apply, and a null error removes the entry.
        doSet(errors, column_name, error);
    }

    /**
     * given (1-based) column number, return value. Return GLNull if not
     * valid.
     */
    public Object Value(int column)
            throws GLException {
        Object ret_val = null;

        // out of range gives GLNull
        if (locValid(ix, column, false) == RV_YES) {
            ret_val = data.get(ekey(ix, column));
        }
        // A missing cell or an out-of-range location both go through GLNull.nonnull.
        return GLNull.nonnull(ret_val);
    }

    /**
     * given column name, return value.
     */
    public Object Value(String column_name)
            throws GLException {
        return Value(getColumnByName(column_name));
    }

////////////////////////////////////////////////////////////////////////////
    // utilities
    ////////////////////////////////////////////////////////////////////////////
    /**
     * common code for value and error. A null value removes the entry.
     */
    private void doSet(Hashtable table, String column_name, Object colval) {
        int colnum;
        String key;

        colnum = getColumnByName(column_name);
        if (locValid(ix, colnum, false) != RV_YES) {
            return;
        }
        key = ekey(ix, colnum);
        // Hashtable rejects null values, so null is turned into a removal.
        if (colval == null) {
            table.remove(key);
        } else {
            table.put(key, colval);
        }
    }

    /**
     * build a hash key for a row and column
     */
    private static String ekey(int ix, int colnum) {
        // Row 3, column 2 gives "row 3 col 2". The data and errors tables share this key.
        return new StringBuffer()
                .append("row ").append(ix)
                .append(" col ").append(colnum).toString();
    }

    /**
     * Given that we're about to insert a row at "ix", expand extents of the
     * record
     */
    private void expandExtents(int ix, String colname) {
        // Record 0, from an unparseable number, widens nothing and registers no column, so the
        // value set after it is dropped.
        if (ix < 1) {
            return;
        }
        // widen the page extents
        if (firstRec > ix) {
            firstRec = ix;
        }
        if (lastRec < ix) {
            lastRec = ix;
        }
        if (nrow < ix) {
            nrow = ix;
        }
        // you can be sure that THIS block is as big as it gets
        blksize = lastRec - firstRec + 1;
        if (colnamehash.get(colname) == null) {
            // Column numbers are handed out in the order names are first seen, and that order
            // follows Hashtable enumeration, which is not fixed.
            colnamehash.put(colname, new Integer(++ncol));
        }
    }

    /**
     * get the (1-based) column number given the column name
     */
    protected int getColumnByName(String column_name) {
        Integer ret_val = (Integer) colnamehash.get(column_name);

        return ret_val == null ? 0 : ret_val.intValue();
    }

    public int getColumnCount() {
        return ncol;
    }

    public String getColumnName(int column) {
        Integer in = new Integer(column);

        // This is a linear reverse lookup; it returns null when no name has that number.
        for (Enumeration en = colnamehash.keys(); en.hasMoreElements();) {
            String name = (String) en.nextElement();
            Integer id = (Integer) colnamehash.get(name);
            if (in.equals(id)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Left empty, so the error wrapper never connects to an error wrapper.
     */
    protected void initErrors(GLContext gl) {
    }

    /**
     * Load request parameters whose names start with a $.
     */
    private void loadDollarDataFromForm(GLContext gl) {
        Hashtable tab;
        String key;

        tab = gl.getRequestParameters();
        for (Enumeration en = tab.keys(); en.hasMoreElements();) {
            key = (String) en.nextElement();
            if (key.startsWith("$")) {
                dollar.put(key, tab.get(key));
            }
        }
    }

    /**
     * Load the form data from the request parameters
     */
    private void loadFormData(GLContext gl) {
        Hashtable tab;
        String key, colname;
        RE reg_exp = null;

        try {
            // The pattern is an optional leading ~, then a name, then [digits] at the end.
            // "~price[3]" gives "price" and 3. Because (.+) is greedy, "a[1][2]" gives "a[1]" and
            // 2.
            reg_exp = new RE("^~?(.+)\\[(\\d+)\\]$");
        } catch (RESyntaxException rex) {
            // we can't possibly get here...
            gl.runtimeDebugMessage("Couldn't parse RE: " + rex);
        }
        tab = gl.getRequestParameters();
        for (Enumeration en = tab.keys(); en.hasMoreElements();) {
            key = (String) en.nextElement();

            // might be of form column-name[recno]?
            if (!reg_exp.match(key)) {  // ignore junk
                continue;
            }

            // we got one
            colname = reg_exp.getParen(1);
            String recstring = reg_exp.getParen(2);
            int rec;
            try {
                // Only digits reach here, but a value beyond int range still throws, and then rec
                // is 0.
                rec = Integer.parseInt(recstring);
            } catch (Exception ex) {
                rec = 0;
            }

            // set up our current record pointer
            expandExtents(rec, colname);
            this.MoveTo(rec);
            ChangeValue(colname, gl.getFormValue(tab, key));
        }

        // it is possible that we had no such data. If so, re-initialize ourselves
        // to empty
        if (firstRec == 630507) {
            // it never changed. Go to empty
            firstRec = 1;
            lastRec = 0;
            nrow = 0;
            blksize = 0;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // none of these may be called except through GL
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Return a new CSWError loaded from the request parameters.
     */
    static public CSWError newError(GLContext GL, String csw_name) {
        CSWError error;

        error = new CSWError();
        error.loadFormData(GL);
        error.loadDollarDataFromForm(GL);

        error.setName(csw_name);
        // allow csw name to be set by a DOLLARTAG
        String s = (String) error.dollar.get("$cswName");
        if (s != null) {
            error.setName(s);
        }
        // Leave the pointer at the start of the page, as other wrappers start.
        error.MoveTo(error.FirstRecordOnPage());
        if (GL.runtimeDebug) {
            GL.runtimeDebugMessage(error.toString());
        }

        return error;
    }

    /**
     * for debugging purposes show me yourself
     */
    public String toString() {
        return new StringBuffer()
                .append("<p><b>CSW ").append(name).append("</b>\r\n")
                .append(super.toString())
                .append("data {<br>\r\n").append(data.toString()).append("<br>\r\n}<br>\r\n")
                .append("dollar {<br>\r\n").append(dollar.toString()).append("<br>\r\n}<br>\r\n")
                .append("errors {<br>\r\n").append(errors.toString()).append("<br>\r\n}<br>\r\n")
                .toString();
    }
}
