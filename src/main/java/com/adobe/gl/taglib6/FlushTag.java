package com.adobe.gl.taglib6;

import java.io.IOException;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that sends the current response buffer off to the client.
 */
public class FlushTag extends TagSupport
{
    public FlushTag() 
    {
    }

    public int doEndTag()
    {
        try {
            javax.servlet.jsp.JspWriter out = pageContext.getOut();
            out.flush();
		} catch( java.io.IOException e ) {
		}
		return EVAL_PAGE;
	}
}
