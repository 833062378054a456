package com.adobe.gl.runtime6.utils;

import java.util.Hashtable;

/**
 * <p>A Content Source Wrapper exposes a record set with a cursor,
 * organized in blocks (pages) of records.</p>
 */
public interface ContentSourceWrapper {

    /**
     * Absolute position of the current record.
     */
    public int AbsolutePosition();

    /**
     * Number of records in a block.
     */
    public int BlockSize();

    /**
     * Close the underlying source and release the resources.
     */
    public void Close();

    /**
     * Is at end of block?
     */
    public boolean EOB();

    /**
     * Is at end of file?
     */
    public boolean EOF();

    /**
     * Given a column name, return the error for that column of the current
     * record.
     */
    public String Error(String column_name);

    /**
     * Record index of the first record in this block.
     */
    public int FirstRecordOnPage();

    /**
     * Implements the GENERATE functionality.
     */
    public Hashtable GetGenerator(boolean withTypes)
            throws GLException;

    /**
     * Return a key for the current record.
     */
    public String Key()
            throws GLException;

    /**
     * Record index of the last record in this block.
     */
    public int LastRecordOnPage();

    /**
     * Move by a relative number of records.
     */
    public void Move(int offset);

    /**
     * Move the result set to the first record.
     */
    public void MoveFirst();

    /**
     * Move the result set to the next record.
     */
    public void MoveNext();

    /**
     * Move the result set to the given record number.
     */
    public void MoveTo(int which);

    /**
     * Move to the row keyed by the given name-value pairs.
     */
    public void MoveToKey(Hashtable keyvals)
            throws GLException;

    /**
     * Return the nested wrapper for the given table.
     */
    public ContentSourceWrapper NestedCSW(String tableName)
            throws GLException;

    /**
     * Return the Primary Key column names.
     */
    public String[] PrimaryKey();

    /**
     * Number of records known to this CSW.
     */
    public int RecordCount();

    /**
     * Return the value from the Content Source Wrapper, given a (1-based) column
     * number.
     */
    public Object Value(int colnum)
            throws GLException;

    /**
     * Return the value for a column name. In these implementations an unknown name maps to column
     * 0, which gives "" in CSWBlockNavigatorView and GLNull.nonnull(null) in CSWError.
     */
    public Object Value(String colname)
            throws GLException;

    /**
     * return name of this ContentSourceWrapper
     */
    public String GetName();
}
