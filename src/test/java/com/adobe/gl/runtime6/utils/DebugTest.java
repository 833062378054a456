/*
 * GLDebug builds one report per context after a failure. The tests check the report's HTTP code,
 * its log, trace and advise flags, its admin address from the application init parameters, and the
 * request parameters and trace it renders as HTML. Over real HTTP, the error page answers with the
 * failure's code and shows more of the report depending on WEB-INF/friends.xml and the
 * runtimeDebug setting.
 */
package com.adobe.gl.runtime6.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.WebApp;
import com.adobe.gl.runtime6.jdbc.CSWResultSet;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockServletContext;

/** Job 11: the debug report after a failing page. */
public class DebugTest {

    @Test
    public void reportHoldsExceptionParametersAndTrace() throws Exception {
        MockServletContext app = Pages.application(Pages.root("d.jdbc.sbs", Pages.h2("d")));
        app.addInitParameter("com.adobe.gl.runtimeDebug", "true");
        app.addInitParameter("com.adobe.gl.admin_email", "admin@example.org");
        // The repeated color parameter checks how several values are listed: the first under its
        // name and each further one under "+ ".
        GLContext gl = Pages.context(Pages.request(app, "color", "<red>", "color", "blue"));
        // friendly marks the caller as trusted, the state rejectUnauthorizedCallers sets for known
        // addresses.
        gl.friendly = true;
        // Querying a missing table through data source d produces the failure the report
        // describes.
        assertThrows(GLException.class, () -> CSWResultSet.wrapJDBCResultSet(gl, "d", "SELECT * FROM missing_table", "all", "id", "m"));
        GLDebug report = GLDebug.getInstance(gl);
        // getInstance keeps one report per context, so a second call returns the same object.
        assertSame(report, GLDebug.getInstance(gl));
        // A failure carrying no HTTP code is reported as 500.
        assertEquals(500, report.err);
        assertTrue(report.log && report.trace && report.advise);
        assertEquals("admin@example.org", report.admin_email);
        String html = report.toString();
        assertTrue(html.contains("Table &#34;missing_table&#34; not found"), html);
        // Parameter values are escaped with numeric references such as &#60;, and the quotes in
        // the database message become &#34;.
        assertTrue(html.contains("<tr><td>color</td>\r\n<td>&#60;red></td></tr>"), html);
        assertTrue(html.contains("<tr><td>+ </td>\r\n<td>blue</td></tr>"), html);
        assertTrue(html.contains("<h4>Trace Data:</h4>\r\n"), html);
        assertTrue(html.contains("START /page.jsp"), html);
    }

    @Test
    public void noReportWithoutFailureAndHttpCodeOfGLException() {
        GLContext gl = Pages.context(Pages.WEBAPP);
        GLDebug quiet = GLDebug.getInstance(gl);
        // With no exception on the context, the report renders as an empty string and has neither
        // trace nor advice.
        assertEquals("", quiet.toString());
        assertFalse(quiet.trace || quiet.advise);

        GLContext nf = Pages.context(Pages.WEBAPP);
        // The HTTP code given to GLException becomes err. Here advise stays off and the trace
        // section reads none.
        nf.exception = new GLException("gone", 404);
        GLDebug report = GLDebug.getInstance(nf);
        assertEquals(404, report.err);
        assertFalse(report.advise);
        assertTrue(report.toString().contains("gone") && report.toString().contains("Trace Data:</h4> none."));
    }

    @Test
    public void errorPageAnswersWithTheCodeAndShowsTheReportOnlyToFriendsInDebug() throws Exception {
        try (WebApp web = new WebApp()) {
            // Listing only another address makes the local caller a stranger, so the page answers
            // 403 with the refusal text and no advice line.
            Pages.write(web.root, "WEB-INF/friends.xml", "<table><tr><td>10.9.9.9</td></tr></table>");
            web.start();
            HttpResponse<String> r = web.get("/fail.jsp");
            assertEquals(403, r.statusCode());
            assertTrue(r.body().contains("<h3>Error 403</h3>") && r.body().contains("I don&#39;t know you, 127.0.0.1"), r.body());
            assertFalse(r.body().contains("Please tell"), r.body());

            // Friends.xml is reread between requests. Once the caller is a friend, the page's own
            // failure shows as 500 with the database message and an advice line quoting a request
            // reference, but no trace while runtimeDebug is off.
            Pages.write(web.root, "WEB-INF/friends.xml", "<table><tr><td>127.0.0.1</td></tr></table>");
            r = web.get("/fail.jsp");
            assertEquals(500, r.statusCode());
            assertTrue(r.body().contains("Column &#34;missing&#34; not found"), r.body());
            assertTrue(r.body().matches("(?s).*Please tell admin@localhost about this error and quote request \\d+#\\d{4}\\..*"), r.body());
            assertFalse(r.body().contains("Trace Data"), r.body());

            // Setting runtimeDebug as a context attribute at run time is enough to add the trace
            // to the next error page.
            web.app.getServletContext().setAttribute("com.adobe.gl.runtimeDebug", "true");
            r = web.get("/fail.jsp");
            assertEquals(500, r.statusCode());
            assertTrue(r.body().contains("<h4>Trace Data:</h4>") && r.body().contains("START /fail.jsp"), r.body());
        }
    }
}
