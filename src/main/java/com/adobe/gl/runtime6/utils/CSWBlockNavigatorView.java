package com.adobe.gl.runtime6.utils;

import java.util.Hashtable;

/**
 * <p>A read-only view of the blocks of another Content Source Wrapper,
 * one record per block, for building pagers.
 * This Content Source Wrapper has the following columns:
 * Block_Size - block size of the viewed wrapper
 * First - first element in the block
 * Last - last element in the block
 * Link_URL - a URL to the current record number
 * Link_URL_checker - "OK" if there is such a link, else empty
 * Total_Records - record count of the viewed wrapper</p>
 */
public class CSWBlockNavigatorView extends CSWBase
        implements ContentSourceWrapper {

    private GLContext gl;
    private ContentSourceWrapper viewed_csw;

    /**
     * names of our column
     */
    private static final int T_BLOCKSIZE = 1;
    private static final int T_FIRST = 2;
    private static final int T_LAST = 3;
    private static final int T_LINK_URL = 4;
    private static final int T_LINK_URL_CHECKER = 5;
    private static final int T_TOTAL_RECORDS = 6;
    private static final String[] colname = {"",
        "Block_Size",
        "First",
        "Last",
        "Link_URL",
        "Link_URL_checker",
        "Total_Records"
    };

    protected CSWBlockNavigatorView(GLContext GL, ContentSourceWrapper viewed) {
        this.gl = GL;
        this.viewed_csw = viewed;
        // colname[0] is a placeholder, so the real columns are 1..6 and ncol is 6.
        ncol = colname.length - 1;

        // one row per block of the viewed wrapper; a block size below 1
        // counts as 1
        int vblksize = viewed.BlockSize();
        if (vblksize < 1) {
            vblksize = 1;
        }

        // Ceiling division: 25 records in blocks of 10 give 3 rows, and 0 records give 0 rows.
        nrow = (viewed.RecordCount() + vblksize - 1) / vblksize;
    }

////////////////////////////////////////////////////////////////////////////////
    // API
    ////////////////////////////////////////////////////////////////////////////
    public Hashtable GetGenerator(boolean withTypes)
            throws GLException {
        throw new GLException("GetGenerator");
    }

    /**
     * not supported by this view
     */
    public String Key()
            throws GLException {
        throw new GLException("Key");
    }

    public void MoveToKey(Hashtable keyvals)
            throws GLException {
        throw new GLException("MoveToKey");
    }

    /**
     * not supported by this view
     */
    public ContentSourceWrapper NestedCSW(String tableName)
            throws GLException {
        throw new GLException("CSWBlockNavigatorView: I don't do NestedCSW");
    }

    public String[] PrimaryKey() {
        String[] strv = {};
        return strv;
    }

    /**
     * given (1-based) column number, return value.
     */
    public Object Value(int column)
            throws GLException {
        int blksize, nrec;

        // this is a read-only view, so not much for "validation" if you will.
        blksize = viewed_csw.BlockSize();
        nrec = viewed_csw.RecordCount();
        switch (column) {
            case T_BLOCKSIZE:
                return new Integer(blksize);
            case T_FIRST:
                // Block ix starts at blksize*(ix-1)+1. For blksize 10 and ix 3, that is 21.
                return new Integer(blksize * (ix - 1) + 1);
            case T_LAST:
                // The end is clamped to the record count. For ix 3, blksize 10 and 25 records,
                // Last is 25, not 30.
                int last = blksize * ix;
                return new Integer(last < nrec ? last : nrec);
            case T_LINK_URL:
                // This links to record ix of this view; ufix strips the href= wrapper so only the
                // URL remains.
                return ufix(gl.linkToARecord(this, ix, true));
            case T_LINK_URL_CHECKER:
                String link = ufix(gl.linkToARecord(this, ix));
                // The result is "OK" only when the stripped link is non-empty.
                return ("".equals(link)) ? "" : "OK";
            case T_TOTAL_RECORDS:
                return new Integer(nrec);
            // Column 0, from an unknown name, lands here as well.
            default:
                // default is empty string.
                return "";
        }
    }

////////////////////////////////////////////////////////////////////////////
    // utilities
    ////////////////////////////////////////////////////////////////////////////
    /**
     * get the (1-based) column number given the column name
     */
    protected int getColumnByName(String column_name) {
        int ix;
        // Names match without regard to case. The loop stops before index 0, so the placeholder
        // name is never matched.
        for (ix = ncol; ix > 0; --ix) {
            if (colname[ix].equalsIgnoreCase(column_name)) {
                return ix;
            }
        }
        return 0;  // default is no match
    }

    public int getColumnCount() {
        return ncol;
    }

    public String getColumnName(int column) {
        // There is no bounds check: 0 gives "", and a number past 6 throws
        // ArrayIndexOutOfBoundsException.
        return colname[column];
    }

    /**
     * return the Content Source Wrapper we are viewing
     */
    public ContentSourceWrapper getViewedCSW() {
        return viewed_csw;
    }

    /**
     * given a description of how we want the positioning to work, set the
     * internal variables
     */
    private void initPosition(String param)
            throws GLException {
        GLBlockParam glp = new GLBlockParam(param);

        if (!glp.valid) {
            throw new GLException("CSWBlockNavigator.newView: unknown arg " + param);
        }

        // number of rows in a block; 0 means all of them
        this.blksize = glp.blksize == 0 ? nrow : glp.blksize;

        int vblksize = viewed_csw.BlockSize();
        if (vblksize < 1) {
            vblksize = 1;
        }
        // the viewed first row
        int vfirst = viewed_csw.FirstRecordOnPage();
        // the viewed block number, counting from 1
        int vblock = (vfirst + vblksize - 1) / vblksize;

        this.MoveTo(vblock);
        // Align to the start of the pager page that holds ix. For blksize 5 and ix 7, 7 - (6 % 5)
        // = 6, so lastRec becomes 10 before clamping to nrow.
        this.firstRec = blksize == 0 ? 1 : ix - (ix - 1) % blksize;
        this.lastRec = firstRec + blksize - 1;

        if (lastRec > nrow) {
            lastRec = nrow;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // none of these may be called except through GL
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Return a new CSWBlockNavigatorView with "paging" functionality over
     * viewed_csw, positioned according to arg.
     */
    static public CSWBlockNavigatorView newView(GLContext GL,
            String arg,
            ContentSourceWrapper viewed_csw,
            String csw_name)
            throws GLException {
        CSWBlockNavigatorView view;

        view = new CSWBlockNavigatorView(GL, viewed_csw);
        view.setName(csw_name);
        // This must come after the constructor, because positioning uses the nrow it computed.
        view.initPosition(arg);

        if (GL.runtimeDebug) {
            GL.runtimeDebugMessage(view.toString());
        }

        return view;
    }

    /**
     * for debugging purposes show me yourself
     */
    public String toString() {
        return new StringBuffer()
                .append("<p><b>CSW ").append(name).append("</b>\r\n")
                .append(super.toString())
                .append("viewed_csw {<br>\r\n").append(viewed_csw.toString()).append("<br>\r\n}<br>\r\n")
                .toString();
    }

    /**
     * given link stuff gotten from GL, strip the leading href= and its
     * quotes, leaving the bare URL
     */
    private String ufix(String link) {
        String atag = " href=";
        int ix = atag.length();

        // This message is written even when runtimeDebug is off.
        gl.runtimeDebugMessage(new StringBuffer("ufix ").append(link)
                .toString());
        // A string no longer than " href=" cannot also hold a quote, so it is returned unchanged.
        if (link.length() <= ix) {
            return link;  // safety's sake
        }
        if (!link.startsWith(atag)) {
            return link;
        }

        // the character after href= is the quote; find its partner
        int quotix = link.indexOf(link.charAt(ix), 1 + ix);

        if (quotix < 0) {
            // With no closing quote, everything after the opening quote is taken.
            quotix = link.length();  // bad, bad, bad
        }

        String url = link.substring(1 + ix, quotix);
        gl.runtimeDebugMessage(new StringBuffer("ufixed ").append(url)
                .toString());
        return url;
    }
}
