/*
 * Hands the response to the GLContext set up by an enclosing page tag, redirecting to the page
 * given through setTargetPage, then stops evaluating the rest of the page.
 */
package com.adobe.gl.taglib6;

import com.adobe.gl.runtime6.utils.GLContext;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag implementation create a new response from the given name.
 */
public class RedirectTag extends TagSupport
{
    private String    page;
    private Hashtable args;

    public RedirectTag () 
    {
    }

    public int doEndTag () throws JspException
    {
        GLContext gl = (GLContext) pageContext.findAttribute (GLContext.GL_NAME);
        try {
            gl.redirect(page, args);
        } catch (Exception e) {
            // The error text goes to the context's debug output before being wrapped in a
            // JspException.
            gl.runtimeDebugMessage (e.toString ());
            throw new JspException (e);
        }
        return SKIP_PAGE;
    }

    //
    // bean management:  
    //
    public String getTargetPage () 
    {
        return page;
    }

    public void setTargetPage (String page) 
    {
        // A null target is ignored and the previously set page is kept.
        if (page != null) {
            this.page = page;
        }
    }
}
