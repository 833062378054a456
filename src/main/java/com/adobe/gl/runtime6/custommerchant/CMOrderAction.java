package com.adobe.gl.runtime6.custommerchant;

import com.adobe.gl.runtime6.utils.GLAction;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLUtils;

import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletRequest;

/**
 * Provides access to some Custom Merchant actions related to a <tt>CSWCMOrderForm</tt>.
 *
 * @see com.adobe.gl.runtime6.custommerchant.CSWCMOrderForm
 */
public class CMOrderAction extends GLAction {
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
     * The request attribute name of the Hashtable holding the setup arguments for a single request.
     */
    private static final String SETUP_ARGS_NAME = "com.adobe.gl.CMOrderAction.setupArgs";

    /**
     * The <tt>setupArgs</tt> key under which the interned action is stored.
     */
    private static final String INTERNED_ACTION_PARAM_NAME = "$csg";

    /**
     * Each final field is assigned on both branches. With an order form, its provider details are
     * copied and providerName is ignored. Without one, they come from the provider information
     * looked up by providerName.
     */
    protected CMOrderAction(GLContext ctxt, CSWCMOrderForm order, String providerName) throws GLException {
        super(ctxt, order);
        if (order != null) {
            providerURL = order.providerURL;
            merchantID = order.merchantID;
            shopperID = order.shopperID;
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
     * Kept as a request attribute under a name separate from the cart's, so cart and order setups
     * in one request do not share a table.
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
     * Records the provider and the placeholder return URLs for the given action name. Hashtable
     * rejects null values, so provider must not be null.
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
     * Creates the action from the pending setup arguments and writes the setup HTML for it.
     *
     * @param ctxt The GLContext associated with this request.
     * @param orderObj A CSWCMOrderForm, or <tt>null</tt> to take the provider and shopper from the provider information.
     */
    public static void setupForm(final GLContext ctxt, final Object orderObj) throws GLException {
        // A null order form is accepted here; the constructor then looks the provider up by name.
        if ((orderObj != null) &&
            (! (orderObj instanceof CSWCMOrderForm))) {
            GLUtils.cswQuack("CMOrderAction.setupForm", orderObj);
        }

        final CSWCMOrderForm order = (CSWCMOrderForm) orderObj;

        final Hashtable setupArgs = getSetupArgs(ctxt);

        // The provider is read from the pending setup arguments, so setupPurchaseNow or
        // setupUpdateOrder must have run earlier in this request.
        CMOrderAction newOrderAction = new CMOrderAction(ctxt, order, (String) setupArgs.get("$$provider"));

        // Removed so it is not written out with the setup HTML.
        setupArgs.remove("$$provider");

        // Needs the finished action, so it runs after construction and before the table is
        // written.
        CMUtils.fixupPlaceholderReturnURLs(setupArgs, newOrderAction, ctxt);

        setupArgs.put(INTERNED_ACTION_PARAM_NAME, ctxt.intern(newOrderAction));
        if (order != null) {
            setupArgs.put("$cswName", order.GetName());
        }

        ctxt.writeSetupHtml(setupArgs);

        newOrderAction = null;

        // Clearing after the write keeps a later form in the same request from inheriting these
        // arguments.
        getRidOfSetupArgs(ctxt);
    }

    /**
     * Prepares the setup arguments for purchasing the order.
     *
     * @param ctxt The GLContext associated with this request.
     * @param returnURL The return URL.
     * @param cancelURL The cancel URL.
     * @param order The order form to purchase.
     */
    public static void setupPurchaseNow(final GLContext ctxt,
                                        final String returnURL, final String cancelURL,
                                        final Object order) throws GLException {
        // A null order form fails this test as well.
        if (! (order instanceof CSWCMOrderForm)) {
            GLUtils.cswQuack("CMOrderAction.setupForm", order);
        }

        setup(ctxt, returnURL, cancelURL, ((CSWCMOrderForm)order).provider, "purchase");
    }

    /**
     * Prepares the setup arguments for changing the order form.
     *
     * @param ctxt The GLContext associated with this request.
     * @param returnURL The return URL.
     * @param cancelURL The cancel URL.
     * @param order The order form to change.
     */
    public static void setupUpdateOrder(final GLContext ctxt,
                                        final String returnURL, final String cancelURL,
                                        final Object order) throws GLException {
        if (! (order instanceof CSWCMOrderForm)) {
            GLUtils.cswQuack("CMOrderAction.setupForm", order);
        }

        setup(ctxt, returnURL, cancelURL, ((CSWCMOrderForm)order).provider, "change-order-form-props");
    }
}
