/*
 * Checked exception carrying an HTTP status code, 500 unless the two-argument constructor sets
 * another.
 */
package com.adobe.gl.runtime6.utils;

public class GLException extends Exception {
	public GLException() {}
	public GLException(String m) { super(m); }
	public GLException(String m,int httperr) { super(m); this.httperr = httperr; }

	public int getHttpError() { return httperr; }
	private int httperr = 500;
}
