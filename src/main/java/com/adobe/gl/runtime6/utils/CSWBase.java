package com.adobe.gl.runtime6.utils;

import java.util.Hashtable;

/**
 * <p>Common base for Content Source Wrappers. Keeps the record pointer,
 * block extents and column count, and optionally a connection to the
 * error wrapper of the same name, from which error data can be read.</p>
 */
public abstract class CSWBase implements ContentSourceWrapper {

    /**
     * the current record pointer, counting the first record as 1
     */
    protected int ix;

    /**
     * the logical blocksize
     */
    protected int blksize;

    /**
     * the logical number of values
     */
    protected int nrow;

    /**
     * the logical number of columns
     */
    protected int ncol;

    /**
     * the absolute record number of the first and last records in the block
     */
    protected int firstRec, lastRec;

    /**
     * Values for validation
     */
    protected static final int RV_NEW = 2;
    protected static final int RV_YES = 1;
    protected static final int RV_NO = 0;

    /**
     * the possible context connection for communicating our error state
     */
    protected ContentSourceWrapper cswerr;

    /**
     * possible name for this CSW
     */
    protected String name;

    /**
     * Records count from 1, so the pointer and both extents start at 1. With nrow 0, EOF() is true
     * at once.
     */
    protected CSWBase() {
        firstRec = lastRec = ix = 1; // the first record is named A[1]
        blksize = 1;  // 1 row in a block
        ncol = nrow = 0;  // no data yet
    }

////////////////////////////////////////////////////////////////////////////////
    // API
    ////////////////////////////////////////////////////////////////////////////
    public int AbsolutePosition() {
        return ix;
    }

    public int BlockSize() {
        return blksize;
    }

    public void Close() {
    }

    public boolean EOB() {
        // The block ends at lastRec or at the last record, whichever comes first. With firstRec
        // 11, lastRec 20 and nrow 15, EOB() turns true at ix 16.
        return EOF() || ix > lastRec;
    }

    /**
     * at end of file?
     */
    public boolean EOF() {
        return ix > nrow;
    }

    public String Error(String column_name) {
        return "";
    }

    public int FirstRecordOnPage() {
        return firstRec;
    }

    abstract public Hashtable GetGenerator(boolean withTypes)
            throws GLException;

    /**
     * return the name set for this ContentSourceWrapper
     */
    public String GetName() {
        return name;
    }

    /**
     * return the key of the current record
     */
    abstract public String Key()
            throws GLException;

    public int LastRecordOnPage() {
        return lastRec;
    }

    /**
     * move the record pointer by a relative number of records
     */
    public void Move(int offset) {
        // No clamping: the pointer can go below 1 or past nrow, so callers check EOF, EOB or
        // locValid before reading.
        ix += offset;
    }

    public void MoveFirst() {
        ix = 1;
    }

    public void MoveNext() {
        ++ix;
    }

    public void MoveTo(int numRecord) {
        ix = numRecord;
    }

    /**
     * move to the record matching the given key values
     */
    abstract public void MoveToKey(Hashtable values)
            throws GLException;

    /**
     * return the nested wrapper for the table named tableName
     */
    abstract public ContentSourceWrapper NestedCSW(String tableName)
            throws GLException;

    abstract public String[] PrimaryKey();

    /**
     * return the number of records known to this CSW
     */
    public int RecordCount() {
        return nrow;
    }

    /**
     * given column number, return value.
     */
    abstract public Object Value(int column)
            throws GLException;

    /**
     * given column name, return value.
     */
    public Object Value(String column_name)
            throws GLException {
        int which;
        // This base version maps every name to 0, so Value(int) receives column 0 unless the
        // subclass overrides getColumnByName.
        which = getColumnByName(column_name);
        return Value(which);
    }

////////////////////////////////////////////////////////////////////////////
    // utilities
    ////////////////////////////////////////////////////////////////////////////
    // Return the value of error data, or GLNull if none
    ////////////////////////////////////////////////////////////////////////////
    protected Object errorValue(int ix, String column)
            throws GLException {
        Object ret_val;

        // GLNull.val is the result when no error wrapper is connected.
        ret_val = GLNull.val;
        if (cswerr != null) {
            // This moves the error wrapper's own pointer and leaves it there; its earlier position
            // is not restored.
            cswerr.MoveTo(ix);
            ret_val = cswerr.Value(column);
        }
        return ret_val;
    }

    /**
     * get the (1-based) column number in the value array given the column name.
     * This is primarily
     * for subclasses whose value arrays are not dense. If the column name
     * is unknown, return 0.
     */
    protected int getColumnByName(String column_name) {
        return 0;
    }

    /**
     * initialize GL connection for communicating errors
     */
    protected void initErrors(GLContext gl) {
        CSWBase ecsw;

        // we want to set cswerr to the ecsw which corresponds to my error rec
        // if there is one...
        ecsw = gl.getError();
        if (ecsw == null) {
            return;
        }
        // Connect only when the names match; a wrapper with a null name never connects.
        if (GetName() == null || !GetName().equals(ecsw.GetName())) {
            return;
        }
        cswerr = ecsw;
    }

    /**
     * determine whether location given by record offset and column offset is in
     * the valid range.
     * If adding is true, then allow us to ADD the row right after the end.
     */
    protected int locValid(int ix, int ix2, boolean adding) {
        // Rows and columns are 1-based, and the column must not exceed ncol. With nrow 3 and ncol
        // 2: (4,1,true) gives RV_NEW, (4,1,false) gives RV_NO, and (3,2,false) gives RV_YES.
        if (ix < 1 || ix2 < 1) {
            return RV_NO;
        }
        if (ncol < ix2) {
            return RV_NO;
        }
        if (adding && nrow + 1 == ix) {
            return RV_NEW;
        }
        if (nrow < ix) {
            return RV_NO;
        }
        return RV_YES;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * for debugging purposes show me yourself
     */
    public String toString() {
        return new StringBuffer()
                .append("<p><b>CSW ").append(name).append("</b>\r\n")
                .append("ix ").append(ix).append("<br>\r\n")
                .append("blksize ").append(blksize).append("<br>\r\n")
                .append("nrow ").append(nrow).append("<br>\r\n")
                .append("ncol ").append(ncol).append("<br>\r\n")
                .append("firstRec ").append(firstRec).append("<br>\r\n")
                .append("lastRec ").append(lastRec).append("<br>\r\n")
                .append("cswerr {<br>\r\n").append(cswerr).append("<br>}<br>\r\n")
                .toString();
    }
}
