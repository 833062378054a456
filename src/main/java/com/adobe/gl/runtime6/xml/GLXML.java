/*
 * Static helpers for loading, querying, serializing and transforming XML through the JAXP and
 * Xalan APIs, with failures wrapped in GLException. Documents come from a file, an application
 * resource, a file: URL or an HTTP stream, and each path ends in the InputSource overload of
 * asDom. That overload builds a namespace-aware, non-validating parser whose entity resolver
 * blanks DTDs and loads "ctxt:" system ids from application resources. XPath queries go through
 * selectNodeIterator; getNodes collects the results into an array, and asText serializes them node
 * by node with a Transformer that omits the XML declaration. transform applies a stylesheet given
 * as a DOM and returns the result tree.
 */
package com.adobe.gl.runtime6.xml;

import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLHttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.serialize.Serializer;
import org.apache.xalan.serialize.SerializerFactory;
import org.apache.xalan.templates.OutputProperties;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GLXML {
    private final static Node[] nonodes = new Node[0];
    /**
     * Prefix marking system ids of documents read from application resources; the entity resolver
     * strips it to load such ids again as resources.
     */
    private final static String CX = "ctxt:";

    private static boolean debug() {
        // Always false, so the dumping branch in asDom is never taken.
        return false;
    }

    private GLXML() {}

    public static String addPath(String upstr, String dnstr) {
        if("".equals(dnstr)) return upstr;
        if("".equals(upstr)) return dnstr;
        // An absolute lower path replaces the upper one: ("a","b") gives "a/b", ("a","/b") gives
        // "/b" and ("","b") gives "b".
        if(dnstr.startsWith("/")) return dnstr;

        return upstr + "/" + dnstr;
    }

    public static Document asDom(GLContext cx, File f) throws GLException, FileNotFoundException {
        InputStream in = new FileInputStream(f);
        InputSource magic = new InputSource(in);
        String docURL = f.getAbsolutePath();

        cx.runtimeDebugMessage("in.setSystemId " + docURL);
        // The absolute file path becomes the system id, the base against which the parser resolves
        // relative references.
        magic.setSystemId(docURL);
        try {
            return asDom(cx,magic);
        } finally {
            // The stream is closed whether parsing succeeds or fails; close errors are ignored.
            try {in.close();} catch(Exception e) { }
        }
    }

    public static Document asDom(GLContext cx, String url) throws GLException, FileNotFoundException {
        // The URL is first rewritten by the context, then dispatched on its form: leading slash,
        // file: scheme, or anything else as HTTP.
        url = cx.contextPathFrom(url);

        String docURI = url;
        InputStream in = null;

        if(url.startsWith("/")) {
            in = cx.getApplication().getResourceAsStream(url);
            if(in == null) throw new FileNotFoundException("url " + url);
            // The prefix lets the entity resolver recognize references carrying it and reload them
            // from application resources.
            docURI = CX + url;
        } else if(url.startsWith("file:")) {
            int i = "file:".length();
            int n = url.length();
            // Skips every slash or platform separator that follows the scheme.
            while(i<n) {
                if(url.charAt(i) != '/' && url.charAt(i) != File.separatorChar) break;
                i++;
            }
            if(File.separatorChar == '/') i--;
            String fn = url.substring(i); 
            in = new FileInputStream(new File(fn)); 
            docURI = fn;
        } else {
            in = GLHttp.asStream(url);
        }

        InputSource magic;

        if(!debug()) {
            magic = new InputSource(in);
        } else { // dump out document
            System.out.println("DUMP " + url + " BEGIN");
            // Reads the whole stream to echo it, so parsing continues from the in-memory copy.
            InputStream dup = dupInputStream(in);
            System.out.println("DUMP " + url + " END");
            magic = new InputSource(dup);
        }

        cx.runtimeDebugMessage("in.setSystemId " + docURI);
        magic.setSystemId(docURI);
        try {
            return asDom(cx,magic);
        } finally {
            try {in.close();} catch(Exception e) {} 
        }
    }

    public static Document asDom(final GLContext cx, InputSource magic) throws GLException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // The parser keeps namespaces and does not validate, so documents parse without a DTD.
        f.setNamespaceAware(true);
        f.setValidating(false);

        DocumentBuilder b = null;
        Document doc = null;

        try {
            b = f.newDocumentBuilder();
            // Installed before parse so every external entity request goes through the resolver.
            setEntityResolver(cx,b);
            doc = b.parse(magic);
        } catch (Exception e) {
            // Any configuration, I/O or parse failure surfaces as a GLException that carries only
            // the exception's text.
            throw new GLException(e.toString());
        }
     
        return doc;
    }

    public static String asText(Node doc, String xpath) throws GLException {
        try {
            // Builds a new serializer on each call; callers that query repeatedly can pass their
            // own, as CSWXML does.
            return asText(doc,xpath,serializer());
        } catch(TransformerConfigurationException e) {
            throw new GLException(e.toString());
        }
    }

    public static String asText(Node doc, String xpath, Transformer t)
    throws GLException 
    {
        StringBuffer sb = new StringBuffer();

        try {
            NodeIterator wholemenu = selectNodeIterator(doc,xpath);
            // Each selected node is serialized on its own and appended, so matching text nodes "a"
            // and "b" give "ab" and no match gives an empty string.
            for(Node childx=null;(childx=wholemenu.nextNode())!=null;) {
                StringWriter outtext = new StringWriter();
                t.transform(new DOMSource(childx),new StreamResult(outtext)); 
                sb.append(outtext.getBuffer().toString());
            }
        } catch (Exception e) {
            throw new GLException(e.toString());
        }

        return sb.toString();
    }

    public static void dumpDom(Node doc, OutputStream out) {
        try {
            Serializer s = SerializerFactory.getSerializer(
                OutputProperties.getDefaultMethodProperties("xml"));
            s.setOutputStream(out); 
            // Serialization errors are swallowed, leaving whatever was already written.
            s.asDOMSerializer().serialize(doc); 
        } catch(Exception e) {}
    }

    // copies the stream to stdout and returns a fresh stream over the same bytes
    private static InputStream dupInputStream(InputStream in) throws GLException {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int ch;
            while((ch=in.read())>=0) bout.write(ch);

            byte[] buf = bout.toByteArray();
            System.out.write(buf);

            return new ByteArrayInputStream(buf);
        } catch(IOException e) {
            e.printStackTrace(System.out);
            throw new GLException(e.toString());
        }
    }

    public static Node[] getNodes(Node doc, String xpath)
    throws GLException 
    {
        Vector v = null;
        NodeIterator ni = selectNodeIterator(doc,xpath);
        for(Node childx=null;(childx=ni.nextNode())!=null;) {
            // The Vector is created only on the first hit, so an empty selection returns the
            // shared empty array.
            if(v == null) v = new Vector();
            v.add(childx);
        }

        if(v == null) return nonodes;

        Node[] nlist = new Node[v.size()];
        v.copyInto(nlist);
        return nlist;
    }

    public static NodeIterator selectNodeIterator(Node doc, String xpath) 
    throws GLException 
    {
        try {
            // Evaluates the XPath with doc as the context node; syntax or evaluation errors become
            // GLException.
            return XPathAPI.selectNodeIterator(doc,xpath);
        } catch (Exception e) {
            throw new GLException(e.toString());
        }
    }

    public static Transformer serializer() throws TransformerConfigurationException {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Without a stylesheet this Transformer copies its input unchanged; omitting the
        // declaration lets fragments be concatenated as text.
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
        return t;
    }

    private static void setEntityResolver(final GLContext cx, DocumentBuilder b) {
        b.setEntityResolver( new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                InputSource magic = null;
                cx.runtimeDebugMessage("resolveEntity pub " + publicId + " sys " + systemId);
                // Any DTD is replaced by an empty stream, so no external DTD is fetched and its
                // declarations are ignored.
                if(systemId != null && systemId.toLowerCase().endsWith(".dtd")) {
                    magic = new InputSource(new ByteArrayInputStream(new byte[0]));
                    cx.runtimeDebugMessage("Threw away DTD " + systemId);
                } else if(systemId != null && systemId.startsWith(CX)) {
                    String resname = systemId.substring(CX.length());
                    InputStream in = cx.getApplication().getResourceAsStream(resname);
                    // A missing resource leaves magic null.
                    if(in != null) magic = new InputSource(in);
                }

                if(magic != null) {
                    if(publicId != null) magic.setPublicId(publicId);
                    if(systemId != null) magic.setSystemId(systemId);
                    return magic;
                } else {
                    // Returning null lets the parser open the system id itself.
                    return null;
                }
            }
        });
    }

    public static Document transform(String url, Document doc, Document xform) throws GLException {
        try {
            Transformer t = TransformerFactory.
                       newInstance().newTransformer(new DOMSource(xform));
            DOMSource source = new DOMSource(doc);
            // Gives the source document a base URI for resolving relative references during the
            // transform.
            source.setSystemId(url);

            DOMResult result = new DOMResult();
            t.transform(source,result);
            // With no node supplied, DOMResult receives a new Document built by the transformer.
            return (Document) result.getNode();
            
        } catch(Exception e) {
            throw new GLException(e.toString());
        }
    }
}
