/*
 * Regular-expression matching, substitution and truncation over Jakarta Regexp, with null input
 * treated as "". When a pattern fails to compile, remake returns null after requack prints the
 * error and records it as a runtime debug message. The public methods then return the
 * pattern-failure marker instead of throwing.
 */
package com.adobe.gl.runtime6.utils;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public abstract class GLExtraFilters{

	private final static String patternFailure="*Pattern failure*";

	public static String regExpMatch(GLContext ctx,Object str,String pattern,boolean icase,String repl,String missing){
		String s=GLNull.nonnull(str).toString();
		RE r = remake(ctx,pattern,icase);
		if(r==null){ return patternFailure; }
		// On no match the result is missing, or the input itself when missing is "".
		if(!r.match(s)){ return "".equals(missing)?s:missing; }

		if("".equals(repl)){ return s; }
		if(repl.indexOf('$')<0){ return repl; }
		StringBuffer result = new StringBuffer();
		int i, len = repl.length();
		char c;
		for(i=0;i<len;i++){
			c = repl.charAt(i);
			// "$n" inserts group n, with 0 being the whole match: pattern "(\w+)@(\w+)" on "a@b"
			// with repl "$2:$1" gives "b:a". Groups beyond getParenCount insert nothing, "$"
			// before a non-digit stays literal, and a trailing "$" is kept.
			if(c=='$'&&++i<len){
				c = repl.charAt(i);
				int g = c-'0';
				if(g>=0&&g<=9){
					if(g<r.getParenCount()){ result.append(r.getParen(g)); }
				}else{
					result.append('$').append(c);
				}
			}else{
				result.append(c);
			}
		}
		return result.toString();
	}

	public static String regExpReplace(GLContext ctx,Object cfstr,String pattern,boolean icase,String repl){
		String s=GLNull.nonnull(cfstr).toString();
		RE r = remake(ctx,pattern,icase);
		if(r==null){ return patternFailure; }
		return r.subst(s,repl);
	}

	private static RE remake(GLContext ctx,String pattern,boolean icase){
		RE result=null;
		try{
			result=new RE(pattern,icase?RE.MATCH_CASEINDEPENDENT:RE.MATCH_NORMAL);
		}catch(RESyntaxException e){
			requack(ctx,e);
		}
		return result;
	}

	private static void requack(GLContext ctx,Exception e){
		e.printStackTrace();
		StringBuffer sb = new StringBuffer();
		GLDebug.reportException(e,sb);
		ctx.runtimeDebugMessage(sb.toString());
	}

	public static String truncate(GLContext ctx,Object cfstr,int len,String repl){
		String s=GLNull.nonnull(cfstr).toString();
		// "abcdef" with len 3 and repl "..." gives "abc..."; a len of zero or less returns repl
		// alone.
		if(s.length()<=len){ return s; }
		if(len<=0){ return repl; }
		return new StringBuffer(s.substring(0,len)).append(repl).toString();
	}
}
