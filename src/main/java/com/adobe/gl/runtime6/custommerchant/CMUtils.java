package com.adobe.gl.runtime6.custommerchant;

import com.adobe.gl.runtime6.utils.GLAction;
import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;
import com.adobe.gl.runtime6.utils.GLParamReader;
import com.adobe.gl.runtime6.utils.GLUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Helpers shared by the Custom Merchant content sources and actions.
 */
public class CMUtils {
    private final static String CM_DSUF = ".cm.sbs";

    private CMUtils() {}

    /**
     * Reads the settings of the named provider from <providerName>.cm.sbs in the data sources folder.
     */
    public static Properties getProviderInfo(GLContext ctx, String providerName) throws GLException {
        File dir = new File(ctx.configFileName("com.adobe.gl.datasources."));
        return GLParamReader.getData(ctx, new File(dir, providerName + CM_DSUF));
    }

    /**
     * The shopper is the request's HTTP session, so one browser keeps one cart.
     */
    public static String getShopperID(GLContext ctx, Properties providerInfo) {
        return ctx.getRequest().getSession(true).getId();
    }

    public static void setPlaceholderReturnURLs(Hashtable setupArgs, String action,
                                                String returnURL, String cancelURL) {
        setupArgs.put(GLUtils.actionParam(action, "return"), returnURL);
        setupArgs.put(GLUtils.actionParam(action, "cancel"), cancelURL);
    }

    /**
     * Turns each placeholder return and cancel URL into one the browser can follow.
     */
    public static void fixupPlaceholderReturnURLs(Hashtable setupArgs, GLAction action, GLContext ctxt) {
        String[] keys = GLUtils.hkeys(setupArgs);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].endsWith("_return") || keys[i].endsWith("_cancel")) {
                setupArgs.put(keys[i], action.getReturnURL(ctxt, (String) setupArgs.get(keys[i])));
            }
        }
    }
}
