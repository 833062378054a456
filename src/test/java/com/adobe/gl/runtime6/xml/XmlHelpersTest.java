/*
 * Loads documents from a webapp path or a file and queries them with XPath for nodes or text. Also
 * covers XSLT transforms into a DOM, node serialization and path joining. The parser wrapper
 * writes its errors to the context's runtime debug buffer, and GLParamReader fails with a message
 * naming the missing file.
 */
package com.adobe.gl.runtime6.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLParamReader;
import com.adobe.gl.runtime6.utils.GL_ParserWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Job 14: the XML helpers. */
public class XmlHelpersTest {

    @Test
    public void domXPathTransformAndDump() throws Exception {
        GLContext gl = Pages.context(Pages.WEBAPP);
        Document doc = GLXML.asDom(gl, "/data/catalog.xml");
        Node[] books = GLXML.getNodes(doc, "/catalog/book[author='Jane Austen']");
        assertEquals(1, books.length);
        // For a text node asText gives its content, and for an element it gives the serialized
        // markup with attributes.
        assertEquals("Emma", GLXML.asText(books[0], "title/node()"));
        assertEquals("<chapter n=\"1\">Volume I</chapter>", GLXML.asText(books[0], "chapters/chapter"));
        // A path that matches nothing gives an empty array, and a malformed one throws
        // GLException.
        assertEquals(0, GLXML.getNodes(doc, "/nothing").length);
        assertThrows(GLException.class, () -> GLXML.getNodes(doc, "/catalog/["));

        // transform takes the source path, the parsed source and the stylesheet as a DOM, and
        // returns the result as a DOM.
        Document authors = GLXML.transform("/data/catalog.xml", doc, GLXML.asDom(gl, new File(Pages.WEBAPP, "data/authors.xsl")));
        assertEquals("Bram Stoker", GLXML.asText(authors, "/authors/author[@book='b3']/node()"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the end is checked because the output may begin with an XML declaration.
        GLXML.dumpDom(GLXML.getNodes(authors, "/authors/author[1]")[0], out);
        assertTrue(out.toString().endsWith("<author book=\"b1\">Herman Melville</author>"), out.toString());
        assertEquals("a/b", GLXML.addPath("a", "b"));
        // Paths are joined with / unless the second part is already absolute.
        assertEquals("/b", GLXML.addPath("a", "/b"));
    }

    @Test
    public void parserWrapperAndParamReader() throws Exception {
        String root = Pages.root("good.xml", "<a><b>x</b></a>");
        // The mismatched end tag makes this file fail to parse.
        Pages.writeDataSource(root, "bad.xml", "<a><b></a>");
        GLContext gl = Pages.context(root);
        GL_ParserWrapper parser = new GL_ParserWrapper(gl);
        assertEquals("x", parser.parse(root + "/config/datasources/good.xml").getDocumentElement().getTextContent());
        assertThrows(Exception.class, () -> new GL_ParserWrapper(gl).parse(root + "/config/datasources/bad.xml"));
        // Besides throwing, the wrapper records fatal errors in the runtime debug buffer.
        assertTrue(gl.runtimeDebugMessageBuffer().toString().contains("[Fatal] "), gl.runtimeDebugMessageBuffer().toString());

        // The message starts with the method and path, followed by the underlying exception.
        GLException x = assertThrows(GLException.class, () -> GLParamReader.getData(gl, root + "/none.sbs"));
        assertTrue(x.getMessage().startsWith("GLParamReader.getData(" + root + "/none.sbs): java.io.FileNotFoundException"), x.getMessage());
    }
}
