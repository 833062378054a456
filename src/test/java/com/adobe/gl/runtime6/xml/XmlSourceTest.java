/*
 * Checks the XML record source two ways: through xml.jsp requested over HTTP, and directly through
 * CSWXML.GetXMLSource with a GLContext built by the Pages helpers. The page test covers paging
 * driven by the RECORD_INDEX[books] parameter and records of a nested source. The direct test
 * covers counts, the first record on a page, path lookups with Value and Error, nested sources,
 * and moving past the last record. It also covers the exceptions for a missing file, an unknown
 * source name and an unreachable URL.
 */
package com.adobe.gl.runtime6.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.WebApp;
import com.adobe.gl.runtime6.utils.ContentSourceWrapper;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.jupiter.api.Test;

/** Job 7: XML documents as record sources. */
public class XmlSourceTest {

    @Test
    public void xmlPageShowsTheSecondBlockWithNestedRecords() throws Exception {
        try (WebApp web = new WebApp().start()) {
            // %5B and %5D are encoded brackets, so this asks for RECORD_INDEX[books]=3, a block
            // that begins at record 3.
            String page = web.get("/xml.jsp?RECORD_INDEX%5Bbooks%5D=3").body();
            // Blocks hold two books here: starting at 3 gives 3-4 of 5, and Next points to 5, the
            // start of the following block.
            assertTrue(page.contains("Books 3-4 of 5"), page);
            assertTrue(page.contains("<h4>Dracula (b3) by Bram Stoker</h4>"), page);
            assertTrue(page.contains("<h4>Ulysses (b4) by James Joyce</h4>"), page);
            assertTrue(page.contains("<li>3. Proteus</li>"), page);
            // Books outside records 3-4 must not be rendered.
            assertTrue(!page.contains("Emma") && !page.contains("Walden"), page);
            assertTrue(page.contains("<a href='/xml.jsp?RECORD_INDEX%5Bbooks%5D=5'>Next</a>"), page);
        }
    }

    @Test
    public void xslSingleAndErrors() throws Exception {
        // The index 9 lies past the 5 authors; with blocks of 2, the first record shown comes out
        // as 5, the last record, which also starts the last block.
        GLContext gl = Pages.context(Pages.WEBAPP, "RECORD_INDEX[a]", "9");
        CSWXML authors = CSWXML.GetXMLSource(gl, "block=2", "authors", "/data/catalog.xml", "a");
        assertEquals(5, authors.RecordCount());
        assertEquals(5, authors.FirstRecordOnPage());
        // "." reads the current record's own text and "@book" one of its attributes.
        assertEquals("Henry David Thoreau", authors.Value("."));
        assertEquals("b5", authors.Value("@book"));

        // With single='true' the whole document counts as one record.
        String root = Pages.root("one.xds", "<xds single='true'/>");
        Pages.write(root, "doc.xml", "<orders><order id='1'><qty error='too many'>99</qty></order><order id='2'/></orders>");
        GLContext fx = Pages.context(root);
        CSWXML one = CSWXML.GetXMLSource(fx, "all", "one", "file://" + new File(root, "doc.xml").getAbsolutePath(), "o");
        assertEquals(1, one.RecordCount());
        // Error gives the error attribute of the node a path selects, or an empty string when that
        // node has none.
        assertEquals("too many", one.Error("order/qty"));
        assertEquals("", one.Error("order[2]"));
        ContentSourceWrapper orders = one.NestedCSW("order");
        assertEquals(2, orders.RecordCount());
        orders.MoveTo(2);
        assertEquals("2", orders.Value("@id"));
        // A path that matches nothing in the current record gives an empty string, not an
        // exception.
        assertEquals("", orders.Value("qty"));
        // MoveTo(3) past the two orders does not throw, but later reads do.
        orders.MoveTo(3);
        assertThrows(GLException.class, () -> orders.NestedCSW("qty"));
        assertThrows(GLException.class, () -> orders.Value("qty"));

        // A missing file and an unknown source name both throw FileNotFoundException; an http URL
        // that cannot be fetched ends in GLException instead.
        assertThrows(FileNotFoundException.class, () -> CSWXML.GetXMLSource(gl, "all", "catalog", "/data/missing.xml", "m"));
        assertThrows(FileNotFoundException.class, () -> CSWXML.GetXMLSource(gl, "all", "missing", "/data/catalog.xml", "m"));
        assertThrows(GLException.class, () -> CSWXML.GetXMLSource(fx, "all", "one", "http://127.0.0.1:1/none.xml", "m"));
    }
}
