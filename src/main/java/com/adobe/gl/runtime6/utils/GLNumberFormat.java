/*
 * Formats a value as a number, currency or percent in the user locale, with optional overrides
 * applied by fixup. format first converts the input to a double: a Number is used directly, a
 * Boolean becomes 1 or 0, and null or "" becomes 0. Any other string is parsed with the target
 * format, then with the plain locale number format. If both parses fail, the error goes to the
 * runtime debug messages and the string is returned unchanged.
 */
package com.adobe.gl.runtime6.utils;

import java.text.NumberFormat;
import java.text.ParseException;

public class GLNumberFormat{
	public static final int useDefault	= -1;
	public static final int useFalse	= 0;
	public static final int useTrue		= 1;

	private GLNumberFormat(){}	// private constructor; can't be instantiated

	public static String Currency(GLContext ctx,Object obj,int minF,int maxF,int minI,int grp){
		NumberFormat fmt = NumberFormat.getCurrencyInstance(ctx.getUserLocale());
		fixup(fmt,minF,maxF,minI,grp);
		return format(ctx,fmt,obj);
	}

	public static String Number(GLContext ctx,Object obj,int minF,int maxF,int minI,int grp){
		NumberFormat fmt = NumberFormat.getInstance(ctx.getUserLocale());
		fixup(fmt,minF,maxF,minI,grp);
		return format(ctx,fmt,obj);
	}

	public static String Percent(GLContext ctx,Object obj,int minF,int maxF,int minI,int grp){
		NumberFormat fmt = NumberFormat.getPercentInstance(ctx.getUserLocale());
		fixup(fmt,minF,maxF,minI,grp);
		return format(ctx,fmt,obj);
	}

	private static void fixup(NumberFormat fmt,int minF,int maxF,int minI,int grp){
		// Fraction limits apply only when positive, so passing 0 keeps the locale default rather
		// than forcing no decimals.
		if(minF>0){ fmt.setMinimumFractionDigits(minF); }
		if(maxF>0){ fmt.setMaximumFractionDigits(maxF); }
		if(minI!=useDefault){ fmt.setMinimumIntegerDigits(minI); }
		// Any value other than useFalse and useDefault turns grouping on.
		if(grp!=useDefault){ fmt.setGroupingUsed(grp!=useFalse); }
	}

	private static String format(GLContext ctx,NumberFormat fmt,Object obj){
		double d = -42;	// recognizable default
		if(obj instanceof Number){
			d = ((Number)obj).doubleValue();
		}else if(obj instanceof Boolean){
			d = ((Boolean)obj).booleanValue() ? 1 : 0;
		}else{
			String s = GLNull.nonnull(obj).toString();
			if("".equals(s)){
				d = 0;
			}else{
				try{
					// With an English locale, Percent of "50%" parses to 0.5, while "0.5" fails
					// the percent parse, is read by the plain format as 0.5, and both format as
					// "50%".
					d = fmt.parse(s).doubleValue();
				}catch(ParseException e){
					try{ // try plain number format
						d = NumberFormat.getInstance(ctx.getUserLocale()).parse(s).doubleValue();
					}catch(ParseException e2){
						ctx.runtimeDebugMessage(e2.toString());
						return s;
					}
				}
			}
		}
		return fmt.format(d);
	}
}
