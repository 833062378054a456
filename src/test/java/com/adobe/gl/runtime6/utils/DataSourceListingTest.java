/*
 * Lists the data sources configured for the webapp through GLJdbc, GLContext and CSWXML, then
 * checks how the XML writer GLXOut and the HTML writer GLHOut escape what they write to a JSP
 * writer.
 */
package com.adobe.gl.runtime6.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.gl.Pages;
import com.adobe.gl.runtime6.jdbc.GLJdbc;
import com.adobe.gl.runtime6.xml.CSWXML;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockJspWriter;

/** Job 13: the data source listing and its APML output. */
public class DataSourceListingTest {

    @Test
    public void listsDataSourcesAndWritesThemAsApml() throws Exception {
        GLContext gl = Pages.context(Pages.WEBAPP);
        // The boolean chooses bare names (false) or full file names with the suffix (true).
        assertArrayEquals(new String[] {"demo"}, GLJdbc.getDataSources(gl, false));
        assertArrayEquals(new String[] {"demo.jdbc.sbs"}, gl.getDataSources(GLContext.JDBC_DSUF, true));
        assertArrayEquals(new String[] {"authors", "catalog"}, CSWXML.getDataSources(gl, false));
        // A root with no matching file gives an empty array.
        assertArrayEquals(new String[0], Pages.context(Pages.root("none.txt", "")).getDataSources(".xds", false));

        StringWriter text = new StringWriter();
        MockJspWriter out = new MockJspWriter(text);
        GLXOut.dumpDataSources(out, new String[] {"demo", "a&b"});
        GLXOut.errorMessage(out, "7", "it's <bad>");
        GLXOut.inlineComment(out, "a--b", 1);
        out.flush();
        // Element text escapes & as &amp;, and attributes use &apos;, &lt; and &gt;. A double
        // hyphen in a comment is broken with &#45; so the comment stays well formed. Lines end in
        // CRLF, except after the error element, which uses the platform separator.
        assertEquals("<DATASOURCES>\r\n\t<DATASOURCE>demo</DATASOURCE>\r\n\t<DATASOURCE>a&amp;b</DATASOURCE>\r\n</DATASOURCES>\r\n"
            + "<ERROR Number='7' Description='it&apos;s &lt;bad&gt;' />" + System.lineSeparator()
            + "\t<!-- a-&#45;b -->", text.toString());

        // Clearing the buffer leaves only the HTML writer's output for the next assertion.
        text.getBuffer().setLength(0);
        GLHOut.hiddenInput(out, "$k", "a'b");
        GLHOut.oneMessage(out, "x<y");
        out.flush();
        // The HTML writers use numeric references instead: &#39; for an apostrophe and &#60; for
        // <.
        assertEquals("<input type='hidden' name='$k' value='a&#39;b'>\r\n\t<MESSAGE>x&#60;y</MESSAGE>\r\n", text.toString());
    }
}
