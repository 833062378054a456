/*
 * Formats a java.util.Date as a date, date-time or time string in the context's user locale,
 * passing the style ints straight to java.text.DateFormat, whose FULL, LONG, MEDIUM and SHORT have
 * the same values as the fields here. Any argument that is not a Date is returned as its string
 * form, with null becoming "" through GLNull.
 */
package com.adobe.gl.runtime6.utils;

import java.text.DateFormat;
import java.util.Date;

public class GLDateFormat{
	public static final int	FULL	= 0;
	public static final int	LONG	= 1;
	public static final int	MEDIUM	= 2;
	public static final int	SHORT	= 3;
	public static final int	DEFAULT	= MEDIUM;

	private GLDateFormat(){}	// private constructor, can't be instantiated

	public static String Date(GLContext ctx,Object obj,int fmt){
		if(!(obj instanceof java.util.Date)){ return GLNull.nonnull(obj).toString(); }
		return DateFormat.getDateInstance(fmt,ctx.getUserLocale()).format((java.util.Date)obj);
	}

	public static String DateTime(GLContext ctx,Object obj,int date_fmt,int time_fmt){
		if(!(obj instanceof java.util.Date)){ return GLNull.nonnull(obj).toString(); }
		return DateFormat.getDateTimeInstance(date_fmt,time_fmt,ctx.getUserLocale()).format((java.util.Date)obj);
	}

	public static String Time(GLContext ctx,Object obj,int fmt){
		if(!(obj instanceof java.util.Date)){ return GLNull.nonnull(obj).toString(); }
		return DateFormat.getTimeInstance(fmt,ctx.getUserLocale()).format((java.util.Date)obj);
	}
}
