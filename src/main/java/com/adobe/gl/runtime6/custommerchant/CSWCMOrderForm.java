package com.adobe.gl.runtime6.custommerchant;

import com.adobe.gl.runtime6.utils.CSWBase;
import com.adobe.gl.runtime6.utils.ContentSourceWrapper;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLNull;
import com.adobe.gl.runtime6.xml.CSWXML;
import com.adobe.gl.runtime6.xml.GLXML;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Represents a server-stored order form for a particular Custom Merchant,
 * read as XML from the provider.
 *
 * @see com.adobe.gl.runtime6.custommerchant.CMOrderAction
 */
public class CSWCMOrderForm extends CSWBase {
    /** The merchant identifier related to this order form. <br>
        Initialized by the constructor. */
    public final String merchantID;

    /** The URL of the provider related to this order form. <br>
        Initialized by the constructor. */
    public final String providerURL;

    /** The shopper identifier related to this order form. <br>
        Initialized by the constructor. */
    public final String shopperID;

    /** The name of the provider related to this order form. <br>
        Initialized by the constructor. */
    public final String provider;

    private Document doc;

    private CSWXML csx;
    private int xix;

    /**
     * Fetches the order form from the provider while constructing, so every new instance makes one
     * request and reflects the provider's state at that moment.
     */
    private CSWCMOrderForm(GLContext AC, String cswName, String providerURL, String merchantID,
                           String shopperID, String providerName)
    throws GLException, FileNotFoundException {
        this.merchantID = merchantID;
        this.providerURL = providerURL;
        this.shopperID = shopperID;
        this.provider = providerName;
        setName(cswName);

        // Builds
        // <providerURL>?action=get-order-form&merchant-id=<merchantID>&shopper-id=<shopperID>; the
        // values are appended as given.
        doc = GLXML.asDom(AC, new StringBuffer(providerURL).
                          append("?action=get-order-form").
                          append("&").
                          append("merchant-id").
                          append("=").
                          append(merchantID).
                          append("&").
                          append("shopper-id").
                          append("=").
                          append(shopperID).
                          toString());

        // Each child of the XML root element becomes one record.
        csx = new CSWXML(doc,
                         "/*/*",
                         new StringBuffer("x in ").append(cswName).toString());
        ix = 0;
        xix = 0;
        // The record count is fixed here; later changes on the provider side are not seen by this
        // instance.
        blksize = nrow = csx.RecordCount();
        ncol = 1;

        // Runs after the counts are set so the cursor starts on the first record.
        MoveFirst();
    }

    /**
     * @return Error conditions for columns, if any.
     */
    public String Error(String columnName) {
        return csx.Error(columnName);
    }

    /**
     * Always throws; this wrapper cannot generate.
     */
    public Hashtable GetGenerator(boolean forGeneration) throws GLException {
        throw new GLException("CSWCMOrderForm: I don't do GetGenerator");
    }

    /**
     * This CSW does not have a key.
     */
    public String Key() throws GLException {
        // Always throws, unlike the cart, which keys records by sku.
        throw new GLException("CSWCMOrderForm: I don't do Key");
    }

    public void MoveToKey(Hashtable key) throws GLException {
        // Always throws, since records have no key to move to.
        throw new GLException("CSWCMOrderForm: I don't do MoveToKey");
    }

    /**
     * Returns a named nested ContentSourceWrapper, relative to the current record.
     * @param nestedName The name of the nested element.
     * @return A nested ContentSourceWrapper
     */
    public ContentSourceWrapper NestedCSW(String nestedName) throws GLException {
        // Moves csx to the current record before taking the nested wrapper, so the nested elements
        // belong to that record.
        if (xix != ix) {
            csx.MoveTo(xix = ix);
        }
        return csx.NestedCSW(nestedName);
    }

    public String[] PrimaryKey() {
        return new String[0];
    }

    /**
     * Column access by index is not supported.
     */
    public Object Value(int columnIdx) throws GLException {
        // Always throws; columns can be read only by name.
        throw new GLException("Value(z) called out of order");
    }

    /**
     * @return A column of the current record.
     */
    public Object Value(String columnName) throws GLException {
        // If the column has an error message, return it.
        Object ret = errorValue(ix, columnName);

        if (GLNull.val.equals(ret)) {
            // No error message, so fetch the value from the XML.
            if (xix != ix) {
                // csx is moved only when xix differs from ix. xix then holds the position last
                // passed to MoveTo, so repeated reads of one record skip the move.
                csx.MoveTo(xix = ix);
            }

            ret = csx.Value(columnName);
        }
        return ret;
    }

    protected int getColumnByName(String ColumnName) {
        // Returns 0 for every name, where the cart wrapper returns 1.
        return 0;
    }

    /**
     * Generates a <tt>CSWCMOrderForm</tt> using the credentials of a particular provider.
     *
     * @param AC The GLContext associated with this request.
     * @param Class Not used.
     * @param providerName The name of the provider.
     * @param CSWname The name that will be given to the CSW instance.
     * @return A new instance of CSWCMOrderForm
     */
    public static CSWCMOrderForm newOrderForm(GLContext AC, String Class, String providerName, String CSWname)
    throws GLException, FileNotFoundException {
        // The Class argument is ignored. The provider information supplies the URL and merchant
        // ID, and the shopper ID is derived from it.
        java.util.Properties p = CMUtils.getProviderInfo(AC, providerName);
        String url = p.getProperty("url");
        String sid = CMUtils.getShopperID(AC, p);
        final CSWCMOrderForm order = new CSWCMOrderForm(AC, CSWname, url, p.getProperty("merchant-id"),
                                                        sid, providerName);

        // The dump includes the provider URL, merchant ID and shopper ID.
        if (AC.runtimeDebug) {
            AC.runtimeDebugMessage(order.toString());
        }

        return order;
    }

    /**
     * For debugging purposes.
     */
    public String toString() {
        // Returns an HTML fragment for the runtime debug output, not plain text.
        return new StringBuffer("<p><b>CSW ").append(name).append("</b>\r\n").append(super.toString()).
            append("xix ").append(xix).append("<br>").append("\r\n").
            append( "merchantID ").append(merchantID).append("<br>").append("\r\n").
            append( "providerURL ").append(providerURL).append("<br>").append("\r\n").
            append( "shopperID ").append(shopperID).append("<br>").append("\r\n").
            append( "provider ").append(provider).append("<br>").append("\r\n").
            append( "csx {").append("<br>").append("\r\n").
            append(csx.toString()).
            append("<br>").append("\r\n").append("}").append("<br>").append("\r\n").
            toString();
    }
}
