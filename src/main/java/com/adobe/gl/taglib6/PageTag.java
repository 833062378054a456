/*
 * Gives each page a GLContext: doStartTag creates one and stores it in page scope under GL_NAME so
 * tags in the body can find it, and doEndTag or release closes what it holds and removes the
 * attribute.
 */
package com.adobe.gl.taglib6;

import com.adobe.gl.runtime6.utils.GLContext;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * PageTag handles per-page context setup and cleanup.
 */
public class PageTag extends TagSupport
{
	private GLContext gl;			// context object

	public PageTag ()
	{
	}

	//
	// PageTag core API:
	//

	public int doEndTag ()
	{
		gl.closeAll ();
		pageContext.removeAttribute (GLContext.GL_NAME);
		return EVAL_PAGE;
	}

	public int doStartTag ()
	{
		gl = new GLContext(pageContext);
		pageContext.setAttribute (GLContext.GL_NAME, gl);
		return EVAL_BODY_INCLUDE;
	}

	public void release ()
	{
		gl.closeAll ();
		pageContext.removeAttribute (GLContext.GL_NAME);
		super.release ();
	}
}
