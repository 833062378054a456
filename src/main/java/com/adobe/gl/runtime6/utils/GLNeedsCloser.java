/*
 * Declares a single close() method that takes no arguments and returns nothing.
 */
package com.adobe.gl.runtime6.utils;

public interface GLNeedsCloser{
	public void close();
}
