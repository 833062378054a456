/*
 * Starts the application with WebApp and drives its JSP pages over HTTP. The tests cover paged
 * records with navigation links and hidden form fields, and a form post that either saves rows or
 * returns with the error. They also cover the redirect tag with and without runtime debug, and the
 * flush tag. One test closes the application inside Pages.stdout to read the pool report printed
 * at shutdown. The last test runs PageTag directly on Spring mock objects: doStartTag puts a
 * GLContext under "gl", and doEndTag must close a connection taken through it and remove that
 * attribute.
 */
package com.adobe.gl.taglib6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.WebApp;
import com.adobe.gl.runtime6.jdbc.GLJdbc;
import com.adobe.gl.runtime6.utils.GLContext;

import java.net.http.HttpResponse;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/** Jobs 1 to 5 as a browser sees them: records.jsp, the redirect tag, and the stop of the application; and the page tag
 *  as a container that pools tag handlers uses it. */
public class WebApplicationTest {

    @Test
    public void recordsPageShowsTheSecondBlockWithLinksAndFormSetup() throws Exception {
        try (WebApp web = new WebApp().start()) {
            // Starting at record 4 with blocks of three shows records 4-6 of 10, and each input
            // name carries its record number in brackets.
            String page = web.get("/records.jsp?RECORD_INDEX%5Bproducts%5D=4").body();
            assertTrue(page.contains("Records 4-6 of 10"), page);
            assertTrue(page.contains("name=\"name[4]\" value=\"Notebook\""), page);
            assertTrue(page.contains("name=\"name[6]\" value=\"Scissors\""), page);
            assertTrue(!page.contains("Ruler") && !page.contains("\"Glue\""), page);
            assertTrue(page.contains("$7.40"), page);
            // From 4, First and Previous both lead to 1 because the previous block is 1-3; Next
            // goes to 7, and Last to 10, the start of a final block holding only record 10.
            assertTrue(page.contains("<a href='/records.jsp?RECORD_INDEX%5Bproducts%5D=1'>First</a>"), page);
            assertTrue(page.contains("<a href='/records.jsp?RECORD_INDEX%5Bproducts%5D=1'>Previous</a>"), page);
            assertTrue(page.contains("<a href='/records.jsp?RECORD_INDEX%5Bproducts%5D=7'>Next</a>"), page);
            assertTrue(page.contains("<a href='/records.jsp?RECORD_INDEX%5Bproducts%5D=10'>Last</a>"), page);
            assertTrue(page.contains("RECORD_INDEX%5Bproducts%5D=10'>10-10</a>"), page);
            // The $csg value is not fixed by the test, so only the start of that hidden field is
            // matched.
            assertTrue(page.contains("name='$csg' value='"), page);
            assertTrue(page.contains("name='$cswName' value='products'"), page);
            assertTrue(page.contains("name='$update_success' value='$return'"), page);
        }
    }

    @Test
    public void recordsFormUpdatesTheRowsOrComesBackWithTheError() throws Exception {
        try (WebApp web = new WebApp().start()) {
            // A valid post answers 302 back to the block it came from, and the new names and
            // prices show on the next load.
            HttpResponse<String> r = web.submit("/records.jsp", web.get("/records.jsp").body(), 0,
                "name[1]", "Red pencil", "price[1]", "0.85", "name[2]", "Soft eraser", "price[2]", "1.35");
            assertEquals(302, r.statusCode());
            assertTrue(r.headers().firstValue("Location").get().endsWith("/records.jsp?RECORD_INDEX%5Bproducts%5D=1"));
            String page = web.get("/records.jsp").body();
            assertTrue(page.contains("value=\"Red pencil\"") && page.contains("<td>$0.85</td>"), page);
            assertTrue(page.contains("value=\"Soft eraser\"") && page.contains("<td>$1.35</td>"), page);

            // An invalid price redirects with FORMERR=1; that page shows the submitted values with
            // the bad one marked, while a plain load still shows Ruler at $2.50, so nothing from
            // the failed post was stored.
            r = web.submit("/records.jsp", page, 0, "name[3]", "Long ruler", "price[3]", "abc");
            String location = r.headers().firstValue("Location").get();
            assertTrue(location.endsWith("/records.jsp?RECORD_INDEX%5Bproducts%5D=1&FORMERR=1"), location);
            page = web.get(location.substring(location.indexOf("/records.jsp"))).body();
            assertTrue(page.contains("<input name=\"price[3]\" value=\"abc\" class='error'> invalid value"), page);
            assertTrue(page.contains("value=\"Long ruler\""), page);
            page = web.get("/records.jsp").body();
            assertTrue(page.contains("value=\"Ruler\"") && page.contains("<td>$2.50</td>"), page);
        }
    }

    @Test
    public void redirectTagRedirectsOrShowsRedebugPage() throws Exception {
        try (WebApp web = new WebApp().start()) {
            HttpResponse<String> r = web.get("/redirect.jsp");
            assertEquals(302, r.statusCode());
            assertTrue(r.headers().firstValue("Location").get().endsWith("/records.jsp?from=redirect"));

            // With the runtimeDebug context attribute set to "true", the redirect tag answers 200
            // with a page holding the target link and a trace starting with START /redirect.jsp,
            // instead of a 302.
            web.app.getServletContext().setAttribute("com.adobe.gl.runtimeDebug", "true");
            r = web.get("/redirect.jsp");
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("<a href='records.jsp?from=redirect'>"), r.body());
            assertTrue(r.body().contains("START /redirect.jsp"), r.body());
        }
    }

    @Test
    public void flushTagSendsTheBuffer() throws Exception {
        try (WebApp web = new WebApp().start()) {
            HttpResponse<String> r = web.get("/flush.jsp");
            // The body holds only the flushed text. A header set after the flush must not reach
            // the client, because the servlet API commits headers once the buffer is sent.
            assertTrue(r.body().matches("(?s)\\s*sent \\d+#\\d{4}\\s*"), r.body());
            assertTrue(r.headers().firstValue("X-After-Flush").isEmpty());
        }
    }

    @Test
    public void pageClosesWhatItOpenedAndStopShutsTheDemoPoolDown() throws Exception {
        // There is no try-with-resources here, because the close must run inside Pages.stdout so
        // the shutdown report can be captured.
        WebApp web = new WebApp().start();
        assertEquals(200, web.get("/records.jsp").statusCode());
        assertEquals("false", web.get("/open.jsp").body().trim());
        String out = Pages.stdout(() -> {
            try {
                web.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(out.contains("GLDataSource.shutdown {"), out);
        assertTrue(out.contains("dburl jdbc:h2:mem:demo"), out);
        // Two connections came from the pool and both went back, none outstanding, so the pages
        // closed what they opened.
        assertTrue(out.contains("frompool 2\nfromdb 0\nbacktopool 2\nbacktodb 0\noutstanding 0"), out);
    }

    @Test
    public void pageTagClosesWhatThePageOpenedAtItsEnd() throws Exception {
        // The application root holds t.jdbc.sbs, whose base name is the t passed to getConnection
        // below.
        MockHttpServletRequest req = Pages.request(Pages.application(Pages.root("t.jdbc.sbs", Pages.h2("tag"))));
        MockPageContext pc = new MockPageContext(req.getServletContext(), req, new MockHttpServletResponse());
        PageTag tag = new PageTag();
        tag.setPageContext(pc);
        // doStartTag must run first: it stores the GLContext under "gl", and getConnection needs
        // that context.
        tag.doStartTag();
        Connection c = GLJdbc.getConnection((GLContext) pc.getAttribute("gl"), "t");
        assertEquals(PageTag.EVAL_PAGE, tag.doEndTag());
        assertTrue(c.isClosed());
        assertEquals(null, pc.getAttribute("gl"));
    }
}
