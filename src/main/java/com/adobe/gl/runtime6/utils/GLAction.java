package com.adobe.gl.runtime6.utils;

import com.adobe.gl.runtime6.jdbc.CSWResultSet;

import java.util.Hashtable;

/**
 * <p>Base for actions. Captures how to return to the current page:
 * its URI, its query with navigation fixed up, and the record extents
 * of the current wrapper.</p>
 */
public abstract class GLAction {

    /**
     * URL which would link back to the current page
     */
    public final String fullReturnURL;
    /**
     * a version of fullReturnURL before the query is appended
     */
    public final String retURI;
    /**
     * the query which would return us to the action
     */
    public final Hashtable retQuery;
    /**
     * The link name that getReturnURL maps to fullReturnURL.
     */
    public static final String deflink = "$return";
    /**
     * record extents of the current page
     */
    public final int firstRecord;
    public final int lastRecord;

    /**
     * Here we take the current page, its query, the current record pointer,
     * and build the return information
     */
    public GLAction(GLContext gl, ContentSourceWrapper csw) {
        Hashtable tab;

        // have to feed them the raw query, not an entire newly-named URL
        tab = (Hashtable) gl.getRequestParameters().clone();
        // This must run before buildReturnURL, which reads the fixed-up table.
        fixupNavigation(tab, csw);

        retQuery = tab;
        retURI = gl.getRequest().getContextPath()
                + gl.getRequest().getServletPath();

        fullReturnURL = buildReturnURL(retURI, retQuery);

        // Without a wrapper, the extents default to 1..1.
        if (csw != null) {
            firstRecord = csw.FirstRecordOnPage();
            lastRecord = csw.LastRecordOnPage();
        } else {
            // could have a form which there is no record set.
            firstRecord = 1;
            lastRecord = 1;
        }
    }

    /**
     * given a return URI and a query of the reference used to find the current
     * page, return the full URI to get back to the page
     */
    private static String buildReturnURL(String retURI, Hashtable query) {
        String ret_val;

        ret_val = query == null ? "" : GLUtils.queryArrayToString(query);
        // An empty query adds no '?'.
        if ("".equals(ret_val)) {
            return retURI;
        }
        StringBuffer sb = new StringBuffer(retURI);
        sb.append('?').append(ret_val);
        return sb.toString();
    }

    /**
     * Update the query we will use as the return query, to (re)position
     * itself. A $lastRecord or $newRecord key is kept as is, a $copyRecord
     * key is kept with the copied record index for result sets; otherwise
     * the return goes to the first record on the page.
     */
    private void fixupNavigation(Hashtable tab, ContentSourceWrapper csw) {
        String recKey_s, recIndex_s;
        String recKey, recIndex;
        String[] primaryKey;

        // $key and FORMERR are always dropped from the return query, with or without a wrapper.
        tab.remove("$key");
        tab.remove(GLContext.FORMERR_NAME);

        if (csw == null) {
            return;
        }

        // For a wrapper named "orders", the keys are "RECORD_KEY[orders]" and
        // "RECORD_INDEX[orders]". A null name gives "RECORD_KEY[null]".
        recKey = "RECORD_KEY[" + csw.GetName() + "]";
        recIndex = "RECORD_INDEX[" + csw.GetName() + "]";
        recKey_s = (String) tab.get(recKey);
        recIndex_s = (String) tab.get(recIndex);
        tab.remove(recKey);
        tab.remove(recIndex);

        // Primary key columns do not travel in the return query.
        primaryKey = csw.PrimaryKey();
        if (primaryKey != null) {
            for (int jx = 0; jx < primaryKey.length; ++jx) {
                tab.remove(primaryKey[jx]);
            }
        }
        boolean saveExisting = false;
        // saveExisting becomes true only for $copyRecord. Because of short-circuiting, it is
        // assigned only when the key is not $lastRecord.
        if ("$lastRecord".equals(recKey_s)
                || (saveExisting = "$copyRecord".equals(recKey_s))
                || "$newRecord".equals(recKey_s)) {
            if (!saveExisting) {
                tab.put(recKey, recKey_s);
                return;
            } else if (csw instanceof CSWResultSet) {
                CSWResultSet ecsw = (CSWResultSet) csw;
                tab.put(recKey, recKey_s);
                tab.put(recIndex, String.valueOf(ecsw.copyRecord));
                return;
            } // otherwise treat as if no value was given
        }
        // For a page holding records 11..20, the result is RECORD_INDEX[name]=11.
        tab.put(recIndex, String.valueOf(csw.FirstRecordOnPage()));
        return;
    }

    /**
     * This works like getReturnURL but does not treat $return specially.
     */
    public static String getReturnNonDefaultURL(GLContext gl, String link) {
        String ret_val;
        StringBuffer sb;

        ret_val = gl.contextPathFrom(link);
        // Only links beginning with '/' get the context path. With context "/app", "/x.jsp"
        // becomes "/app/x.jsp".
        if (ret_val.indexOf('/') != 0) {
            return ret_val;
        }
        sb = new StringBuffer(String.valueOf(gl.getRequest().getContextPath()));
        sb.append(ret_val);
        return sb.toString();
    }

    /**
     * Return the URL for the link. The special link '$return' gives the URL
     * of the current page; a link starting with '/' gets the context path
     * prepended.
     */
    public String getReturnURL(GLContext gl, String link) {
        String ret_val;
        StringBuffer sb;

        if (deflink.equals(link)) {
            return fullReturnURL;
        }
        ret_val = gl.contextPathFrom(link);
        if (ret_val.indexOf('/') != 0) {
            return ret_val;
        }
        sb = new StringBuffer(String.valueOf(gl.getRequest().getContextPath()));
        sb.append(ret_val);
        return sb.toString();
    }
}
