package com.adobe.gl.runtime6.utils;

// This is used to distinguish between "" (or "null" or NULL or undefined)
// and an actual true object that has no content (like StringBuffer).
// Can only be instantiated through the immutable val.
final public class GLNull{
	public static final GLNull val = new GLNull();

	private GLNull(){}

	/**
	 * Equal to null and to val, so nonnull maps null to val, whose string form is "".
	 */
	public boolean equals(Object o){ return o==null||o==val; }
	public String toString(){ return ""; }
	public static Object nonnull(Object o){ return val.equals(o)?val:o; }
}
