package com.adobe.gl.runtime6.custommerchant;

import com.adobe.gl.runtime6.utils.ContentSourceWrapper;
import com.adobe.gl.runtime6.utils.GLAction;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLNull;
import com.adobe.gl.runtime6.utils.GLUtils;

import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletRequest;

/**
 * Provides access to some Custom Merchant actions related to a <tt>CSWCMCart</tt>.
 *
 * @see com.adobe.gl.runtime6.custommerchant.CSWCMCart
 */
public class CMCartAction extends GLAction {
    private Hashtable gen;

    /** The merchant identifier related to this action. <br>
        Initialized by the constructor. */
    public final String merchantID;

    /** The URL of the provider related to this action. <br>
        Initialized by the constructor. */
    public final String providerURL;

    /** The shopper identifier related to this action. <br>
        Initialized by the constructor. */
    public final String shopperID;

    /**
     * The description of the line item.
     */
    public String description;

    /**
     * The product identifier of the line item, typically an SKU.
     */
    public String sku;

    /**
     * The unit price of the line item.
     */
    public String unitPrice;

    /**
     * The request attribute name of the Hashtable holding the setup arguments for a single request.
     */
    private static final String SETUP_ARGS_NAME = "com.adobe.gl.CMCartAction.setupArgs";

    private static final String ACTION_PARAM_NAME = "$$action";

    /**
     * The <tt>setupArgs</tt> key under which the interned action is stored.
     */
    private static final String INTERNED_ACTION_PARAM_NAME = "$csg";

    /**
     * Each final field is assigned on both branches. With a cart, its provider details are copied
     * and providerName is ignored. Without one, they come from the provider information looked up
     * by providerName.
     */
    protected CMCartAction(GLContext ctxt, CSWCMCart cart, String providerName) throws GLException {
        super(ctxt, cart);
        if (cart != null) {
            providerURL = cart.providerURL;
            merchantID = cart.merchantID;
            shopperID = cart.shopperID;
        }
        else {
            Properties p = CMUtils.getProviderInfo(ctxt, providerName);
            merchantID = p.getProperty("merchant-id");
            providerURL = p.getProperty("url");
            shopperID = CMUtils.getShopperID(ctxt, p);
        }
    }

    /**
     * Drops the request's setup table, so the next setup call in the same request starts from an
     * empty one.
     */
    private static void getRidOfSetupArgs(GLContext ctxt)  {
        ServletRequest r = ctxt.getRequest();
        r.removeAttribute(SETUP_ARGS_NAME);
    }

    /**
     * The table is kept as a request attribute. Setup calls made one after another in one request
     * therefore all add to the same table until setupForm writes it out and removes it. The table
     * is created on first use.
     */
    private static Hashtable getSetupArgs(GLContext ctxt) {
        ServletRequest r = ctxt.getRequest();

        Hashtable setupArgs = (Hashtable) r.getAttribute(SETUP_ARGS_NAME);
        if (setupArgs == null) {
            setupArgs = new Hashtable();
            r.setAttribute(SETUP_ARGS_NAME, setupArgs);
        }
        return setupArgs;
    }

    /**
     * Common step for every setup method: records the provider and the placeholder return URLs for
     * the given action name. Hashtable rejects null values, so provider must not be null.
     */
    private static void setup(final GLContext ctxt,
                              final String returnURL, final String cancelURL,
                              final String provider, final String action)
    throws GLException {
        final Hashtable setupArgs = getSetupArgs(ctxt);

        setupArgs.put("$$provider", provider);
        CMUtils.setPlaceholderReturnURLs(setupArgs, action, returnURL, cancelURL);
    }

    /**
     * Prepares the setup arguments for adding an item to the shopping cart.
     *
     * @param ctxt The GLContext associated with this request.
     * @param returnURL The return URL.
     * @param cancelURL The cancel URL.
     * @param provider The name of the provider.
     * @param sku The product identifier, typically an SKU.
     * @param description The product description.
     * @param unitPrice The unit price of the product.
     */
    public static void setupAddToCart(final GLContext ctxt,
                                      final String returnURL, final String cancelURL,
                                      final String provider,
                                      final Object sku, final Object description,
                                      final Object unitPrice)
    throws GLException {
        // setup runs first so the table already holds the provider and return URLs before the line
        // item entries are added.
        setup(ctxt, returnURL, cancelURL, provider, "add-to-cart");

        final Hashtable setupArgs = getSetupArgs(ctxt);

        // Stored as Strings because setupForm casts these entries back to String.
        setupArgs.put("$$sku", GLNull.nonnull(sku).toString());
        setupArgs.put("$$description", GLNull.nonnull(description).toString());
        setupArgs.put("$$unitPrice", GLNull.nonnull(unitPrice).toString());
    }

    /**
     * Prepares the setup arguments for removing all items from the shopping cart.
     *
     * @param ctxt The GLContext associated with this request.
     * @param returnURL The return URL.
     * @param cancelURL The cancel URL.
     * @param cart The cart to clear.
     */
    public static void setupClearCart(final GLContext ctxt,
                                      final String returnURL, final String cancelURL,
                                      final Object cart)
    throws GLException {
        // A null cart is not an instance of CSWCMCart either, so it also reaches cswQuack.
        if (! (cart instanceof CSWCMCart)) {
            GLUtils.cswQuack("CMCartAction.setupClearCart", cart);
        }

        final CSWCMCart cscart = (CSWCMCart) cart;
        setup(ctxt, returnURL, cancelURL, cscart.provider, "clear-cart");
    }

    /**
     * Creates the action from the pending setup arguments and writes the setup HTML for it.
     *
     * @param ctxt The GLContext associated with this request.
     * @param cartObj A CSWCMCart, or <tt>null</tt> to take the provider and shopper from the provider information.
     */
    public static void setupForm(final GLContext ctxt, final Object cartObj) throws GLException {
        // Unlike the other setup methods, this one accepts a null cart; the constructor then looks
        // the provider up by name.
        if ((cartObj != null) &&
            (! (cartObj instanceof CSWCMCart))) {
            GLUtils.cswQuack("CMCartAction.setupForm", cartObj);
        }

        final CSWCMCart cart = (CSWCMCart) cartObj;

        final Hashtable setupArgs = getSetupArgs(ctxt);

        // The provider is read from the pending setup arguments, so one of the setup methods must
        // have run earlier in this request.
        CMCartAction newCartAction = new CMCartAction(ctxt, cart, (String) setupArgs.get("$$provider"));

        // These stay null unless setupAddToCart ran earlier in this request, because Hashtable.get
        // returns null for a missing key.
        newCartAction.sku = (String) setupArgs.get("$$sku");
        newCartAction.description = (String) setupArgs.get("$$description");
        newCartAction.unitPrice = (String) setupArgs.get("$$unitPrice");

        // Removed after being copied so they are not written out with the setup HTML.
        setupArgs.remove("$$sku");
        setupArgs.remove("$$description");
        setupArgs.remove("$$unitPrice");

        setupArgs.remove("$$provider");

        // Needs the finished action, so it runs after the line item fields are set and before the
        // table is written.
        CMUtils.fixupPlaceholderReturnURLs(setupArgs, newCartAction, ctxt);

        // Only the interned reference goes into the table, not the action object.
        setupArgs.put(INTERNED_ACTION_PARAM_NAME, ctxt.intern(newCartAction));
        if (cart != null) {
            setupArgs.put("$cswName", cart.GetName());
        }

        ctxt.writeSetupHtml(setupArgs);

        newCartAction = null;

        // Clearing after the write keeps a later form in the same request from inheriting these
        // arguments.
        getRidOfSetupArgs(ctxt);
    }

    /**
     * Prepares the setup arguments for changing the cart, keyed by the sku of each line item.
     *
     * @param ctxt The GLContext associated with this request.
     * @param returnURL The return URL.
     * @param cancelURL The cancel URL.
     * @param cart The cart whose line items are used.
     */
    public static void setupUpdateTotals(final GLContext ctxt,
                                         final String returnURL, final String cancelURL,
                                         final Object cart) throws GLException {
        // Null fails this test as well.
        if (! (cart instanceof CSWCMCart)) {
            GLUtils.cswQuack("CMCartAction.setupUpdateTotals", cart);
        }

        final CSWCMCart cscart = (CSWCMCart) cart;

        setup(ctxt, returnURL, cancelURL, cscart.provider, "change-cart-props");

        final Hashtable setupArgs = getSetupArgs(ctxt);

        // The items of the cart's current record.
        final ContentSourceWrapper skuCSW = cscart.NestedCSW("item");

        // Starts at the first item whatever the wrapper's earlier position. Each item adds an
        // entry such as $key[2] mapped to its sku, indexed by AbsolutePosition. With no items, no
        // $key entries are added.
        skuCSW.MoveFirst();
        while (! skuCSW.EOF()) {
            setupArgs.put(new StringBuffer("$key").
                          append("[").
                          append(skuCSW.AbsolutePosition()).
                          append("]").
                          toString(),
                          skuCSW.Value("sku"));

            // Without this step the loop never reaches EOF.
            skuCSW.Move(1);
        }
    }
}
