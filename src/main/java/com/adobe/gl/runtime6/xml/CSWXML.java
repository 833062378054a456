/*
 * Presents nodes of an XML document as rows of a content source. An XPath selects the record
 * nodes, and each value is the serialized text that another XPath yields relative to the current
 * record. GetXMLSource reads a .xds descriptor, parses the XML, runs it through the descriptor's
 * stylesheet if one is named, builds the source and positions it from request parameters. Value
 * lookups rely on a handshake: getColumnByName stores the column name and the next Value(int)
 * consumes it. NestedCSW builds child sources over the current record and caches them until the
 * row index changes. Key-based operations and GetGenerator always throw.
 */
package com.adobe.gl.runtime6.xml;

import com.adobe.gl.runtime6.utils.CSWBase;
import com.adobe.gl.runtime6.utils.ContentSourceWrapper;
import com.adobe.gl.runtime6.utils.GLBlockParam;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLNull;
import com.adobe.gl.runtime6.utils.GLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CSWXML extends CSWBase {
    /**
     * Suffix of data source descriptor files; getDataSourceFile appends it when the given name
     * lacks it.
     */
    public final static String XML_DSUF = ".xds";
    /**
     * Nested sources keyed by path, valid only for the row index stored in ixOK.
     */
    private Hashtable cswCache;
    private int ixOK;
    private String lastname;
    /**
     * Record nodes selected by the constructor's XPath; row ix maps to data[ix-1].
     */
    private Node[] data;		
    private Node topnode;
    private Transformer _serializer;
    private String _whence;
        // xpath selects node set 
        public CSWXML(Node topnode, String xpath, String name) throws GLException {
            this.setName(name);
            this.topnode = topnode;
            // A malformed XPath throws GLException; an empty selection gives zero rows.
            this.data = GLXML.getNodes(topnode,xpath);
        
            int size = data.length;
            // Every selected node is one row, and all rows form a single block until initPosition
            // narrows it.
            blksize = lastRec = nrow = size;
            // One column only: values are looked up by name through getColumnByName, never by
            // column number.
            ncol = 1;
    
            _whence = "CSWXML("
            + "topnode " + topnode
            + ", xpath " + xpath
            + ", name " + name
            + ")";
        }
    
        private CSWXML(Node topnode, String name, boolean isDocList) throws GLException {
            // true selects only the document element as a single record; false makes each child of
            // the document element a record, so a root with five children gives five rows.
            this(topnode, isDocList ? "/*" : "/*/*", name);
        }
    
        public String Error(String tag) {
            Object err = null;
            try {
                err = Value(tag + "/@error");
            } catch (GLException e) {}
            // A failed lookup leaves err null, which passes through GLNull.nonnull before
            // conversion.
            return GLNull.nonnull(err).toString();
        }
    
        public Hashtable GetGenerator(boolean forDebug) throws GLException {
            throw new GLException("CSWXML: I don't do GetGenerator");
        }
    
        public static CSWXML GetXMLSource(GLContext cx, String block, String dstype, String xmlname, String name) throws GLException, FileNotFoundException {
            Document ds = GLXML.asDom(cx,getDataSourceFile(cx,dstype));
            String xslurl = ds.getDocumentElement().getAttribute("xslurl");
            if(xslurl == null) xslurl = "";
            
            Document doc = GLXML.asDom(cx,xmlname);
            doc = ("".equals(xslurl)
            ? doc
            : GLXML.transform(xmlname,doc,GLXML.asDom(cx,xslurl)));
    
            String single = ds.getDocumentElement().getAttribute("single");
            CSWXML cswxml = new CSWXML(doc,name,"true".equals(single));
    
            cswxml._whence = "CSWXML.GetXMLSource("
            + "block " + block
            + ", dstype " + dstype
            + ", xml " + xmlname
            + ", name " + name
            + ")";
    
            cswxml.MoveFirst();
            cswxml.initPosition(cx,block);
            if(cx.runtimeDebug) cx.runtimeDebugMessage(cswxml.toString());
            return cswxml;
        }
    
        public String Key() throws GLException {
            throw new GLException("CSWXML: I don't do Key");
        }
    
        public void MoveToKey(Hashtable key) throws GLException {
            throw new GLException("CSWXML: I don't do MoveToKey");
        }
    
        public ContentSourceWrapper NestedCSW(String path) throws GLException {
            // Moving to another row drops every cached nested source, since each was built over
            // the old row's node.
            if (ixOK != ix) {
                cswCache = new Hashtable();
                ixOK = ix;
            }
            CSWXML ncs = (CSWXML) cswCache.get(path);
            if(ncs != null) return ncs;
    
            if(locValid(ix,1,false) != RV_YES) 
            throw new GLException("index out of range: ix=" + ix);    
    
            // The path is evaluated relative to the current record node, and the nested name joins
            // the parent name and the path with a newline.
            ncs = new CSWXML(data[ix-1],path,GetName() + "\n" + path);
            cswCache.put(path,ncs);
            return ncs;
        }
    
        public String[] PrimaryKey() {
            return new String[0];
        }
    
        public Object Value(int column) throws GLException {
            // the column name is handed over by getColumnByName and used only once
            String name = lastname;
            // Clearing the name makes a second Value call without a fresh lookup fail.
            lastname = null;
            if(name == null) 
                throw new GLException("Value(Z) called illegally");
    
            // A non-null error value for this row and name is returned in place of the node text.
            Object err = errorValue(ix,name);
            if (!GLNull.val.equals(err)) return err;
    
            if(locValid(ix,column,false) != RV_YES) 
            throw new GLException("index out of range" 
            +": " + ix + "," + column 
            + " length " + nrow); 
    
            String xpath = name;
            // Without an attribute step the element's children are serialized, so "title" becomes
            // "title/node()" and yields the content without the element's own tags, while
            // "title/@lang" is used as is.
            if(xpath.indexOf('@') == -1) xpath = xpath + "/node()";
    
            try {
                return GLXML.asText(data[ix-1],xpath,serializer());
            } catch(TransformerConfigurationException e) {
                throw new GLException(e.toString());
            }
        }
    
        protected int getColumnByName(String name) {
            lastname = name;
            return 1;
        }
    
        public static File getDataSourceFile(GLContext cx, String xmlname) {
            // For example "orders" becomes "orders.xds" inside the configured data source
            // directory.
            String filename = xmlname.endsWith(XML_DSUF) ? xmlname : xmlname + XML_DSUF;
            File dsdir = new File(cx.configFileName("com.adobe.gl.datasources."));
            cx.runtimeDebugMessage("ds directory " + dsdir.getAbsolutePath() + " file " + filename);
            return new File(dsdir,filename);
        }
    
        public static String[] getDataSources(GLContext cx, boolean all) {
            return cx.getDataSources(XML_DSUF,all);
        }
    
	private void initPosition(GLContext cx, String block) {
            GLBlockParam pb = new GLBlockParam(block);
            if(!pb.valid || pb.blksize == 0) {
                blksize = nrow;
                return;
            }
    
            blksize = pb.blksize;
    
            String rk = GLUtils.rk(GetName());
            String skey = cx.getRequest().getParameter(rk);
            try {
                // MoveToKey always throws in this class, so any key parameter ends in a move to
                // row 1.
                if(skey != null) MoveToKey(cx.mkkey(skey));
            } catch(GLException e) { 
                cx.runtimeDebugMessage("initPosition: " + e.toString());
                MoveTo(1);
            }
    
            try {
                String rx = GLUtils.rx(GetName());
                String sx = cx.getRequest().getParameter(rx);
                // A missing or non-numeric parameter throws, and the empty catch keeps the current
                // row; numbers are clamped to 1..nrow.
                int _ix = Integer.parseInt(sx);
                if(_ix < 1) _ix = 1;
                if(_ix > this.nrow) _ix = this.nrow;
                MoveTo(_ix);
            } catch(Exception e) {}
    
            firstRec = ix;
            // For example ix 11, blksize 10 and nrow 15 give firstRec 11 and lastRec 20, clamped
            // to 15.
            lastRec = firstRec + blksize - 1;
            if(lastRec > nrow) lastRec = nrow;
        }
    
        private Transformer serializer() throws TransformerConfigurationException {
            // Created on first use and reused for every Value call on this source.
            if(_serializer == null) _serializer = GLXML.serializer();
        
            return _serializer;
        }
    
        public String toString() {
            return "<p>"
            + "<b>CSW " + name + "</b>\r\n"
            + super.toString()
            + "_whence " + _whence + "<br>\r\n"
            ;
        }
    
}
