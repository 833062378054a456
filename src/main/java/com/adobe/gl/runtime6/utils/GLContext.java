package com.adobe.gl.runtime6.utils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 A container for the state of a single GL request being processed.
 */
public class GLContext {

    /* Set once the caller has been accepted as a friend */
    public boolean friendly = false;
    /* Enables runtime debug messages */
    public boolean runtimeDebug = false;
    public boolean runtimeErrorOccurred = false;
    public boolean defaultedRecordIndex = false;

    public Throwable exception = null;

    public final long starttime;
    public static final long firststart = System.currentTimeMillis();
    public final int id;
    public final String idstr;

    public static final String idstrName = "com.adobe.gl.requestID";
    private PageContext pc;
    private Hashtable requestParameters;
    private Vector needsClosing = new Vector();
    private int internID;
    private String aspec;
    private Vector avec;
    private boolean doRecode = true;

    private final static String CACHE_MTIME =
                "  #mtime  ";

    public final static String GL_NAME = "gl";
    private final static String friendlyName =
                "com.adobe.gl.friendly";

    private final static String FSP = File.separator;
    public final static String JDBC_DSUF = ".jdbc.sbs";
    public final static String NL = System.getProperty("line.separator");

    public final static boolean SUCCESS = true, FAILURE = false;

    public final static String FORMERR_NAME = "FORMERR";
    public final static String REDIRECT_NAME = "$$redirect";
    public final static String REDIRECT_OK_NAME = "$$redirect-OK";

    private final static String IDGEN_NAME =
                "com.adobe.gl.idgen";

    private final static Hashtable cfmap = new Hashtable();

    static {
        cfmap.put("com.adobe.gl.datasources.",
                  new StringBuffer("config").append(FSP).
                  append("datasources").append(FSP).
                  append("?").append(JDBC_DSUF).toString());
        cfmap.put("com.adobe.gl.friends",
                  new StringBuffer("WEB-INF").append(FSP).append("friends.xml").toString());
        cfmap.put("com.adobe.gl.ui-info.",
                  new StringBuffer("config").append(FSP).append("info").append(FSP).append("?.ui6.xml").toString());
    }

    /**
     Construct a new GLContext for a servlet request.
     Establishes the request identifier, unique to this request.
     Stores this context in the page scope for use by the compiled code.

     @param pc  The Java Servlet PageContext
     */
    public GLContext(PageContext pc) {
        this.pc = pc;
        starttime = System.currentTimeMillis();
        runtimeDebug = getDebug(getApplication());
        doRecode = getDoRecode(getApplication());

        id = nextID();
        idstr = new StringBuffer().append(firststart).append('#').append(GLNumberFormat.Number(this, new Integer(id), 0, 0, 4, 0)).toString();
        pc.setAttribute(GL_NAME, this, PageContext.PAGE_SCOPE);

        HttpServletRequest request = getRequest();
        // Get session if available, without creating one
        HttpSession session = request.getSession(false);
        friendly = (session != null)
                   && truth(session.getAttribute(friendlyName));

        runtimeDebugMessage("<p>START "+request.getRequestURI());
        // Publish the request ID unless one is already set
        if (request.getAttribute(idstrName) == null) {
            request.setAttribute(idstrName, idstr);
        }
    }

    /**
     Encodes a "$newRecord" string as the value for the named parameter;
     creates a "RECORD_KEY[keyname]=$newRecord" string.
     @param csw  The Record Source
     @return the "keyname=$newRecord" string
     */
    public String AddNewRecordKey(ContentSourceWrapper csw) {
        String key = GLUtils.rk(csw.GetName());
        StringBuffer sb = new StringBuffer(URLEncoder.encode(key)).append('=').append(URLEncoder.encode("$newRecord"));
        return sb.toString();
    }

    /**
     Adds a "RECORD_KEY[keyname]=keyvalue" string to the query string.
     @param csw  The Record Source
     @return the "keyname=keyvalue" string
     */
    public String AddRecordKey(ContentSourceWrapper csw) {
        String key = GLUtils.rk(csw.GetName());
        String val = null;
        try {
            val = csw.Key();
        } catch (Exception e){
            runtimeDebugMessage("Caught "+e.toString());
            val = URLEncoder.encode("$newRecord");
        }
        StringBuffer sb = new StringBuffer(URLEncoder.encode(key)).append('=').append(val);
        return  sb.toString();
    }

    /**
     Get named Cookie.
     @param name  The name of the desired cookie.
     @return null or the cookie.
     */
    public Object Cookie(String name) {
        Cookie[] c = getRequest().getCookies();
        if (c == null) {
            return null;
        }
        for (int i = c.length; --i >= 0;) {
            if (name.equalsIgnoreCase(c[i].getName())) {
                return c[i];
            }
        }
        return null;
    }

    /**
     Puts original HTTP request parameters into a URL query string in
     the order in which they were received by the servlet.
     @return the query string as it would fit into a URL
     */
    public String URLArgs() {
        return GLUtils.queryArrayToString(getRequestParameters());
    }

    /**
     Adds URL arguments (names and values) to query string
     @param args  the arguments as an arrary of Objects
     (alternating names and values expected)
     @return the adjusted query string
     */
    public String URLArgs(Object[] args) {
        Hashtable ht = new Hashtable();
        for (int i = 0, n = args.length & ~1; i < n; i += 2) {
            ht.put(args[i], args[i + 1]);
        }
        return GLUtils.queryArrayToString(ht);
    }

    /**
     The compiled code must build a String encoding of an alternation.

     @param n  index into alternation (offset from 1 to index a list element)
     @param attr  the attribute name to be used in the <code>name</code> portion of the name='value' attribute
     @param spec  a comma-seperated list of count:value pairs, e.g. "1:a,3:b,1:c"
     @return one of the "values" picking them cyclically from left to right per count
     */
    public String alternate(int n, String attr, String spec) {
        Vector v = spec.equals(aspec) ? avec : null;
        if (v == null) {
            String[] vals = GLUtils.split(",", spec);
            v = new Vector();
            for (int i = 0; i < vals.length; i++) {
                int cix = vals[i].indexOf(":");
                int count = Integer.parseInt(vals[i].substring(0, cix));
                String name = vals[i].substring(cix + 1);
                while (--count >= 0) {
                    v.add(name);
                }
            }
            aspec = spec;
            avec = v;
        }
        int size = v.size();
        if (size == 0) {
            return "";
        }
        String value = (String)v.get(((((n - 1) % size) + size) % size));
        if ("_no_attr".equals(value)) {
            return "";
        }
        return GLUtils.cat(GLUtils.htmlEncode(attr), "='", GLUtils.htmlEncode(value), "'");
    }

    /**
     True => no cache entry time or cache entry is older than the given time.

     @param excltime  the time to compare to the cached item
     @param cache  the cache entry to test
     @return <code>true</code> if the entry is expired.
     */
    private boolean cacheMiss(long excltime, Hashtable cache) {
        Long mt = (Long) cache.get(CACHE_MTIME);
        return ((mt == null) || mt < excltime);
    }

    /**
     Checks or unchecks an HTML form checkbox item.
     @param b  True to check or false to uncheck the box.
     @return "checked" or the empty string ("")
     */
    public static String checked(boolean b) {
        return b ? "checked" : "";
    }

    /**
     Explicitly close SQL connections that need it.
     */
    public void closeAll() {
        for (int i = needsClosing.size(); --i >= 0;) {
            ((GLNeedsCloser) needsClosing.get(i)).close();
        }
    }

    /**
     Get the name of the configuration file corresponding to the named
     configuration property.
     @param id  the name of the configuration property
     @return the pathname of a config file.
     */
    public String configFileName(String id) {
        runtimeDebugMessage("configFileName("+id+")");

        // Split off trailing .-separated components of the name and
        // try the remaining prefix.  E.g. if we don't find
        // "com.adobe.gl.ui-info" then try "com.adobe.gl" then try "com".
        // Relative names are relative to the application's root path.
        String ext = "", pat = (String)cfmap.get(id);
        if (pat == null) {
            String[] com = GLUtils.split(".", id);
            ext = (com.length == 0) ? "" : com[com.length - 1];
            for (int i = com.length; --i > 0;) {
                String prf = GLUtils.join(".", com, 0, i) + '.';
                pat = (String)cfmap.get(prf);
                if (pat != null) {
                    pat = pat + GLUtils.join(FSP, com, i + 1,
                            com.length);
                    break;
                }
            }
        } else {
            int six = pat.lastIndexOf(FSP);
            ext = (id.lastIndexOf(".") + 1 == id.length()) ? "" :
                  (six < 0) ? pat : pat.substring(six + 1);
        }
        if (pat != null) {
            if (ext.length() > 0) {
                pat = GLUtils.join(ext, GLUtils.split("?", pat));
            } else {
                String[] com = GLUtils.split(FSP, pat);
                com[com.length - 1] = "";
                pat = GLUtils.join(FSP, com);
            }
        }
        if (pat != null) {
            String root = getApplication().getRealPath("/");
            if (!root.endsWith(FSP)) {
                pat = root + FSP + pat;
            } else {
                pat = root + pat;
            }
        }
        return pat;
    }

    /**
     Translates an 'href' or 'src' target to one usable as-is in a Web page.
     If the path given as <code>uri</code> already contains a host or a context
     name, or begins with a slash, it's assumed to work as-is. Otherwise
     a relative path to the current servlet is derived.

     <p>Certain restrictions apply:</p>

     <ul><li>
     This method won't translate between different hosts.
     It will return an absolute URL for a target host different
     from the current host.
     </li><li>
     This method won't translate between different contexts on
     the same host.
     </li></ul>

     @param uri   URL to use in contructing output
     @return a <code>String</code> suitable to be used as an href target
     */
    public String contextPathFrom(String uri) {
        HttpServletRequest request = getRequest();
        String reqURI = HttpUtils.getRequestURL(request).toString();
        int cix;
        if ((cix = uri.indexOf("://")) > 0) {  // beware of trying to translate URLs for other hosts
            int six = uri.indexOf("/", cix + 3);
            if (six < 0) {
                six = uri.length();
            }
            if (!reqURI.startsWith((uri + "/").substring(0, six + 1))) {
                return uri;  // URL spans hosts
            }
            uri = (six == uri.length()) ? "/" : uri.substring(six);
        }
        if (uri.indexOf('/') == 0) {
            String contextPath = request.getContextPath();
            if (!uri.startsWith(contextPath)) {
                int six = reqURI.indexOf("/", reqURI.indexOf("://") + 3);
                if (six < 0) {
                    six = reqURI.length();
                }
                String host = reqURI.substring(0, six);
                // relative to host
                return host + uri;
            }
            uri = uri.substring(contextPath.length());
        }
        if (uri.indexOf('/') != 0) {
            String servPath = request.getServletPath();
            int six = servPath.lastIndexOf('/');
            if ((six >= 0) && (six < servPath.length() - 1)) {
                servPath = servPath.substring(0, six);
            }
            uri = servPath + '/' + uri;
        }
        return uri;
    }

    /**
     compares two byte arrays value by value
     @param b  byte array being tested
     @param c  byte array for comparison
     @param m  individual byte "mask"
     @return true if equal
     */
    private static boolean eqaddr(byte[] b, byte[] c, byte[] m) {
        for (int i = 0; i < m.length; i++) {
            if ((b[i] & m[i]) != (c[i] & m[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     Checks whether the values of two database fields are equal.

     @return true if they're equal    */
    public static boolean eqdbval(Object s1, Object s2) {
        return ((s1 == s2)
                || ((s1 != null) && s1.equals(s2)));
    }

    /**
     Compares the string value of a possibly null object to a String.
     @param s1 The string to be tested
     @param s2 What to compare it to.
     @return true if they're equal
     */
    public static boolean eqstr(Object s1, String s2) {
        return (GLNull.nonnull(s1)).toString().equals(s2);
    }

    /**
     Prepare the passed String to be enclosed in a single- or
     double-quoted string.  You can't assume that both single
     and double quote characters would not appear in a datum
     from a form or the DBMS.
     @param sio The object whose "string value" is to be tested
     @return the incoming String with ' and " characters replaced.
     */
    public static String fixHTMLquotes(Object sio) {
        String from = GLNull.nonnull(sio).toString();
        String repl1 = "&#39;";  // '
        String repl2 = "&#34;";  // "
        StringBuffer sb = new StringBuffer();
        int i = from.length(),  j = 0;
        while (--i >= 0) {
            char c = from.charAt(j++);
            if (c == '\'') {
                sb.append(repl1);
            } else if (c == '"') {
                sb.append(repl2);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     Convenience routine to get the application.
     @return the servlet application object
     */

    public ServletContext getApplication() {
        return pc.getServletContext();
    }

    private synchronized static boolean getBooleanAttribute(ServletContext application,
            String name,
            boolean dflt) {
        String g = (String)application.getAttribute(name);
        if (g == null) {
            String s = application.getInitParameter(name);
            boolean b = (s == null) ? dflt : "true".equalsIgnoreCase(s);
            g = b ? "true" : "false";
            application.setAttribute(name, g);
        }
        return g.equalsIgnoreCase("true");
    }

    /**
     Lists the appropriate configured datasources.
     @param suf  The filename ending (typically JDBC_DSUF)
     @param keepSuf  If true keep the suffix, else strip it
     @return a String array containing only the appropriate names.
     */
    public String[] getDataSources(String suf, boolean keepSuf) {
        String[] names =
                new File(configFileName("com.adobe.gl.datasources.")).list(GLUtils.acceptIfNameEndsWith(suf));
        if (names == null) {
            names = new String[0];
        }
        if (!keepSuf) {
            for (int i = names.length, lsuf = suf.length(); --i >= 0;) {
                String n = names[i];
                names[i] = n.substring(0, n.length() - lsuf);
            }
        }
        Arrays.sort(names);
        return names;
    }

    private synchronized static boolean getDebug(ServletContext application) {
        String gName = "com.adobe.gl.runtimeDebug";
        String g = (String)application.getAttribute(gName);
        if (g == null) {
            g = application.getInitParameter(gName);
            if (!"true".equalsIgnoreCase(g)) {
                g = "false";
                application.setAttribute(gName, g);
            }
        }
        return g.equalsIgnoreCase("true");
    }

    private static boolean getDoRecode(ServletContext application) {
        String name = "com.adobe.gl.doRecode";
        return getBooleanAttribute(application, name, true);
    }

    /**
     Retrieve the form error stored in the Session, or null if the request
     does not ask for one.

     @return <code>null</code> or a CSWError object
     */
    public CSWError getError() {
        Hashtable r = getRequestParameters();
        if (r.containsKey(GLContext.FORMERR_NAME)) {
            return (CSWError) getRequest().getSession(true).getAttribute(GLContext.FORMERR_NAME);
        }
        return null;
    }

    /**
     Return form value or null
     */
    public String getFormValue(String name) {
        return getFormValue(getRequestParameters(), name);
    }

    /**
     Return form value or null
     */
    public String getFormValue(Hashtable arp, String name) {
        String s = (String)arp.get(name);

        if (s == null) {
            s = (String)arp.get(new StringBuffer("~").append(name).toString());
        }
        if (s == null) {
            s = (String)arp.get(new StringBuffer(String.valueOf(name)).append(".x").toString());
        }
        if (s == null) {
            s = (String)arp.get(new StringBuffer(String.valueOf(name)).append(".y").toString());
        }

        return s;
    }

    public String[][] getFriends() throws GLException {
        return GLTableReader.getData(this,
                     new File(configFileName("com.adobe.gl.friends")));
    }

    /**
     * Get <code>JspWriter</code> for the page context we were constructed on.
     */
    public JspWriter getOut() {
        return pc.getOut();
    }

    /**
     * Get <code>PageContext</code> on which we were constructed.
     */
    public PageContext getPageContext() {
        return pc;
    }

    /**
     Returns the named parameter if it's in the <code>Hashtable</code>
     of request parameters, or the given default value.

     @param name  The name of the parameter to try
     @param defval  The default value if not found
     @return the result
     */
    public String getParameter(String name, Object defval) {
        String rval = (String)getRequestParameters().get(name);
        if (rval != null) {
            return rval;
        }
        if ((defval == null) || (defval instanceof String)) {
            return (String) defval;
        }
        return defval.toString();
    }

    /**
     Retrieves the configuration parameters named.
     @param name  The name of the parameters - full "dotted" name from the compiler.
     @return a list of parameter information for the named parameters
     */
    public Hashtable getParams(String name) throws GLException {
        String fname = configFileName(name);
        long mtime = new File(fname).lastModified();
        ServletContext app = getApplication();
        Hashtable dp = null;
        synchronized (app) {
            dp = (Hashtable)app.getAttribute(name);
            if ((dp == null) || cacheMiss(mtime, dp)) {
                dp = GLParamReader.getData(this, fname);
                dp.put(CACHE_MTIME, new Long(mtime));
                app.setAttribute(name, dp);
            }
        }
        return dp;
    }

    /**
     Convenience method to retrieve an HttpServletRequest from the given
     <code>PageContext</code>.
     Returns null if the PageContext doesn't have a request.
     @return null or the request
     */
    public HttpServletRequest getRequest() {
        return (HttpServletRequest) pc.getRequest();
    }

    /**
     Returns a <code>Hashtable</code> containing all API parameters for the
     page/screen being processed.  Parses GET or POST data at first access.
     @return the request parameter table for this request.
     */
    public Hashtable getRequestParameters() {
        if (requestParameters == null) {
            initRequestParameters();
        }
        return requestParameters;
    }

    public HttpServletResponse getResponse() {
        return (HttpServletResponse) pc.getResponse();
    }

    /**
     Returns the <code>Locale</code> for this user.
     @return the Java Locale
     */
    public Locale getUserLocale() {
        ServletRequest request = getRequest();
        final String attr = "com.adobe.gl.locale";
        Locale loc = (Locale) request.getAttribute(attr);
        if (loc != null) {
            return loc;
        }
        String lc = "$LC";
        String param = request.getParameter(lc);
        if ((param == null) || ((loc = glocale(param)) == null)) {
            lc = "getLocales()";
            param = "[]";
            Enumeration locList = request.getLocales();
            if (!locList.hasMoreElements()) {
                lc = "default";
                param = "en_US";
                loc = Locale.US;
            } else {
                loc = (Locale)locList.nextElement();
                if (Locale.ENGLISH.equals(loc)) {
                    loc = Locale.US;
                }    // make English, US
            }
        }
        request.setAttribute(attr, loc);
        runtimeDebugMessage(new StringBuffer().append(lc).append(" locale is ").append(param).append(" == ").append(loc.getDisplayCountry()).append(" ").append(loc.getDisplayLanguage()).toString());
        return loc;
    }

    private Locale glocale(String sloc) {
        String[] val = GLUtils.split("_", sloc);
        return new Locale(val[0], (val.length < 2) ? "" : val[1]);
    }

    private void initRequestParameters() {
        ServletRequest request = pc.getRequest();

        ServletResponse response = pc.getResponse();
        String cs = request.getParameter("$CS");
        if (cs == null) {
            cs = response.getCharacterEncoding();
        }
        Hashtable rp = new Hashtable();
        for (Enumeration names = request.getParameterNames();
                     names.hasMoreElements();) {
            String name = (String) names.nextElement();
            String value = request.getParameter(name);
            if (doRecode) {
                value = recode(value, cs);
            }
            rp.put(name, value);
        }
        requestParameters = rp;
    }

    /**
     Allow an object to be accessed by any later request in the Session.
     @return the intern name
     */
    public String intern(Object o) {
        String iname = internName();
        HttpSession s = getRequest().getSession(false);
        if (s != null) {
            s.setAttribute(iname, o);
        }
        return iname;
    }

    private String internName() {
        String ns = GLNumberFormat.Number(this, new Integer(++internID), 0, 0, 3, 0);
        return new StringBuffer().append(idstr).append('#').append(ns).toString();
    }

    private static String istr(byte[] bytes) {
        StringBuffer sb = new StringBuffer((4 * bytes.length) - 1);
        String dot = "";
        for (int i = 0; i < bytes.length; ++i) {
            sb.append(dot).append(0xff & bytes[i]);
            dot = ".";
        }
        return sb.toString();
    }

    public String linkToARecord(ContentSourceWrapper csw, int ri) {
        return linkToARecord(csw, ri, false);
    }

    /**
     Builds an href attribute linking to the given record, or an empty
     string if no link applies.
     */
    public String linkToARecord(ContentSourceWrapper csw, int ri, boolean wc) {
        while (csw instanceof CSWBlockNavigatorView) {
            CSWBlockNavigatorView bnv = (CSWBlockNavigatorView)csw;
            csw = bnv.getViewedCSW();
            ri = 1 + ((ri - 1) * csw.BlockSize());
        }
        if (wc || ((ri >= 1) && (csw.RecordCount() >= ri)
                   && (csw.FirstRecordOnPage() != ri))) {
            Hashtable rp = resetRecordNavigation(getRequestParameters(), csw);
            rp.put(GLUtils.rx(csw.GetName()),
                   String.valueOf(ri));
            return new StringBuffer().append(" href='").append(getRequest().getContextPath()).append(getRequest().getServletPath()).append('?').append(GLUtils.queryArrayToString(rp)).append("'").toString();
        }
        return "";
    }

    public String linkToFirstRecord(ContentSourceWrapper f) {
        return linkToARecord(f, 1);
    }

    public String linkToLastRecord(ContentSourceWrapper f) {
        int rc = f.RecordCount(), bs = f.BlockSize(), ofs = 1;
        if (bs > 1) {
            int r = (rc % bs);
            ofs = (r == 0) ? bs : r;
        }
        return linkToARecord(f, 1 + (rc - ofs));
    }

    public String linkToNewRecord(ContentSourceWrapper f) {
        return new StringBuffer().append(" href='").append(HttpUtils.getRequestURL(getRequest())).append("?RECORD_KEY[").append(f.GetName()).append("]=$newRecord'").toString();
    }

    public String linkToNextRecord(ContentSourceWrapper f) {
        return linkToARecord(f, f.FirstRecordOnPage() + f.BlockSize());
    }

    public String linkToPreviousRecord(ContentSourceWrapper f) {
        int rn = f.FirstRecordOnPage() - f.BlockSize();
        return linkToARecord(f, (rn > 1) ? rn : 1);
    }

    /** Writes a message to the application log, prefixed with the request ID. */
    public void log(String text) {
        getApplication().log(new StringBuffer().append(idstr).append(' ').append(text).toString());
    }

    public String mapPath(Object o) {
        String path = GLNull.nonnull(o).toString();
        if (path.indexOf("://") >= 0) {
            return path;  // fully-qualified URL
        }
        HttpServletRequest request = getRequest();
        String reqURI = HttpUtils.getRequestURL(request).toString();
        String contPath = request.getContextPath();
        int six = reqURI.indexOf(contPath);
        if (six < 0) {
            return path;
        }

        return new StringBuffer().append(reqURI.substring(0, six)).append(path.startsWith("/") ? "" : contPath).append(path.startsWith("/") ? "" : "/").append(path).toString();
    }

    /**
     Constructs the Key Value Hashtable from the request values and current field names.
     @param names A comma-delimited list of the appropriate parameter (key) names to retrieve.
     @return the extracted parameters from <code>request</code>.
     */
    public Hashtable mkkey(String names) {
        String[] n = GLUtils.split(",", names);
        Hashtable keyvalue = new Hashtable(n.length);
        ServletRequest request = getRequest();
        for (int i = 0; i < n.length; i++) {
            keyvalue.put(n[i],
                         (GLNull.nonnull(request.getParameter(n[i]))).toString());
        }
        return keyvalue;
    }

    /**
     Move past the last record.
     @param f  The record set.
     */
    public void moveToEnd(ContentSourceWrapper f) {
        f.MoveTo(1 + f.RecordCount());
    }

    private int nextID() {
        ServletContext app = getApplication();
        int g = 0;
        synchronized (app) {
            try {
                g = ((Integer) app.getAttribute(IDGEN_NAME)).intValue();
            } catch (Throwable ig) {
                ;
            }
            app.setAttribute(IDGEN_NAME, new Integer(++g));
        }
        return g;
    }

    public String pageParameter(String name, Object defval) {
        return getParameter(name, defval);
    }

    private String recode(String s, String cset) {
        if ((s == null) || "".equals(s)) {
            return s;
        }
        byte[] bytes = new byte[s.length()];
        for (int cx = 0; cx < bytes.length; ++cx) {
            bytes[cx] = (byte) (255 /*unsigned*/& s.charAt(cx));
        }
        try {
            s = new String(bytes, cset);
        } catch (Exception e) {
            runtimeDebugMessage(e.toString());
        }
        return s;
    }

    public void redirect(String location, Hashtable ht) throws GLException, IOException {
        if (ht != null) {
            String sep = GLUtils.queryArrayToString(ht);
            if (!"".equals(sep)) {
                location = location +((location.indexOf('?') < 0) ? '?'
                        : '&') + sep;
            }
        }
        if (runtimeDebug) {
            try {
                getRequest().setAttribute(GLContext.REDIRECT_NAME, location);
                getPageContext().forward("/config/actions/redebug.jsp");
            } catch (ServletException se) {
                throw new GLException(se.toString());
            }
        } else {
            getResponse().sendRedirect(location);
        }
    }

    /**
     Redirect with explicit advice as to whether to preserve the
     form record state.

     @param location  the URI to redirect to.
     @param ht  extra values to add to request parameters
     @param ok  true if ok to retain existing form record state.
     */
    public void redirect(String location, Hashtable ht, boolean ok) throws GLException, IOException {
        getRequest().setAttribute(REDIRECT_OK_NAME,
                ok ?
                Boolean.TRUE : Boolean.FALSE);
        redirect(location, ht);
    }

    /**
     Registers a <code>ContentSourceWrapper</code> to get <code>close</code>ed.
     @param f  The ContentSourceWrapper to register.
     */
    public void registerCSW(final ContentSourceWrapper f) {
        registerCloser(new GLNeedsCloser() {

                    public void close() {
                        f.Close();
                    }
                });
    }

    /**
     Registers a <code>GLNeedsCloser</code> to be closed by GL.
     @param c The GLNeedsCloser to register.
     */
    public void registerCloser(GLNeedsCloser c) {
        needsClosing.add(c);
    }

    public void rejectUnauthorizedCallers() throws GLException {
        if (!friendly) {
            rejectUnauthorizedCallersViaFriends(getFriends());
        }
        HttpSession sess = getRequest().getSession(false);
        if (sess != null) {
            sess.setAttribute(GLContext.friendlyName,
                              GLContext.friendlyName);
        }
        friendly = true;
    }

    private void rejectUnauthorizedCallersViaFriends(String[][] friends)
            throws GLException {
        String s = "", host = "";
        byte[] mask = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        ServletRequest request = pc.getRequest();
        boolean auth = false;
        try {
            host = s = request.getRemoteAddr();
            byte[] local = InetAddress.getByName(host).getAddress();
            runtimeDebugMessage(new StringBuffer("friends.length = ").append(friends.length).toString());
            for (int i = 0; i < friends.length; i++) {
                host = friends[i][0];
                byte[] remote = InetAddress.getByName(host).getAddress();
                byte[] rmask =
                        (friends[i].length < 2) ?
                        mask : InetAddress.getByName(host = friends[i][1]).getAddress();
                runtimeDebugMessage(GLUtils.cat("host ", GLContext.istr(remote),
                                                " mask ", GLContext.istr(rmask)));
                if (eqaddr(local, remote, rmask)) {
                    auth = true;
                    break;
                }
            }
        } catch (UnknownHostException e) {
            throw new GLException(new StringBuffer("Invalid hostname").append(host).append("\n").append(e.getMessage()).toString());
        }
        if (!auth) {
            throw new GLException(new StringBuffer("I don't know you, ").append(s).toString(), 403);
        }
    }

    /**
     Copy request parameters other than the primary key fields and the record
     key and index, to set record navigation for a different result row.
     */
    private Hashtable resetRecordNavigation(final Hashtable rs,
            final ContentSourceWrapper f) {
        Hashtable h = new Hashtable();

        // must remove all record-dependent query arguments:
        final String[] pnames = f.PrimaryKey();
        Hashtable b = new Hashtable();
        for (int i = 0; i < pnames.length; i++) {
            b.put(pnames[i], pnames[i]);
        }

        String rname = GLUtils.rk(f.GetName());
        String rnumb = GLUtils.rx(f.GetName());

        String n;
        for (Enumeration names = rs.keys(); names.hasMoreElements();) {
            n = (String) names.nextElement();
            if (!(rname.equals(n) || rnumb.equals(n)) &&
                        ((b.get(n) == null))) {
                h.put(n, rs.get(n));
            }
        }
        return h;
    }

    /**
     Show debugging message.
     */
    public void runtimeDebugMessage(String m) {
        if (runtimeDebug) {
            runtimeMessage(m);
        }
    }

    /**
     Returns the request's debug trace StringBuffer, creating it if needed,
     for in-line construction of message.
     */
    public StringBuffer runtimeDebugMessageBuffer() {
        String gn = "com.adobe.gl.DebugTrace";
        ServletRequest request = getRequest();
        StringBuffer sb = ((StringBuffer)request.getAttribute(gn));
        if (sb == null) {
            request.setAttribute(gn,
                                 sb = new StringBuffer());
        }
        return sb;
    }

    /**
     Show runtime warning.
     */
    public void runtimeErrorMessage(String m) {
        runtimeMessage(m);
    }

    private void runtimeMessage(String m) {
        runtimeDebugMessageBuffer().append("\n").append(m);
        log(m);
    }

    /**
     Returns <code>"selected"</code> or <code>""</code>.
     @return the Selected indication.
     */
    public static String selected(boolean b) {
        return b ? "selected" : "";
    }

    public void setRuntimeDebug(boolean b) {
        String gn = "com.adobe.gl.runtimeDebug";
        runtimeDebug = b;
        getApplication().setAttribute(gn, b ? "true" : "false");
    }

    /**
     Returns <code>"class='error'"</code> to shade the field in case of error
     @param sio The Object to be tested.
     @return an empty string or a html class attribute mark
     */
    public String showError(Object sio) {
        return GLCondition.HasError(this, sio) ?
                    "class='error'" : "";
    }

    public void storeError(CSWError er) {
        HttpSession s = getRequest().getSession(false);
        if (s != null) {
            s.setAttribute(GLContext.FORMERR_NAME, er);
        }
    }

    /**
     Generically converts bean values to Boolean.
     @param val  The value to be tested.
     @return the "boolean value" of the object.
     */
    public static boolean truth(Object val) {
        if (GLNull.val.equals(val)) {
            return false;
        }
        if (val instanceof BigDecimal) {
            return ((BigDecimal)val).signum() != 0;
        }
        if (val instanceof Number) {
            return ((Number)val).doubleValue() != 0d;
        }
        if (val instanceof Boolean) {
            return ((Boolean)val).booleanValue();
        }
        if (val instanceof String) {
            return !"".equals(val);
        }
        return true;
    }

    /**
     Removes and returns an interned object.
     */
    public Object unintern(final String iname) {
        HttpSession sess = getRequest().getSession(false);
        if (sess == null) {
            return null;
        }
        Object old = null;
        synchronized (sess) {
            old = sess.getAttribute(iname);
            if (old != null) {
                sess.removeAttribute(iname);
            }
        }
        return old;
    }

    /**
     Write out setup values as hidden inputs.

     @param ht  the setup values to write.
     */
    public void writeSetupHtml(Hashtable ht) {
        try {
            JspWriter out = getOut();
            for (Enumeration names = ht.keys(); names.hasMoreElements();) {
                String s = (String) names.nextElement();
                GLHOut.hiddenInput(out, s, GLNull.nonnull(ht.get(s)).toString());
            }
            GLHOut.hiddenInput(out, "$CS", getResponse().getCharacterEncoding());
        } catch (Exception e) {
            runtimeErrorMessage("writeSetupHtml took exception! " + e);
        }
    }
}
