package com.adobe.gl.runtime6.utils;

import java.net.URLEncoder;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public abstract class GLFilters{

	public static final boolean USE_NBSP=true;
	public static final boolean USE_BR=true;
	public static final boolean USE_P=true;
	public static final boolean USE_ENCODE=true;

	private final static String LINE_END_PATTERN="\r\n?|\n";
	private final static String SINGLE_BREAK_MARK="\u0001";
	private final static String DOUBLE_BREAK_MARK="\u0001\u0001";
	public static String convertLineEndings(GLContext ctx,Object cfstr,
		boolean nbsp,boolean br,boolean p,boolean encode)
		throws GLException
	{
		String s=GLNull.nonnull(cfstr).toString();

		RE endLine=null;
		RE doubleBreak=null;
		RE singleBreak=null;
		try{
			if(p||br){
				endLine=new RE(LINE_END_PATTERN,RE.MATCH_MULTILINE);
			}
			if(p){
				doubleBreak=new RE(DOUBLE_BREAK_MARK,RE.MATCH_MULTILINE);
			}
			if(br){
				singleBreak=new RE(SINGLE_BREAK_MARK,RE.MATCH_MULTILINE);
			}
		}catch(RESyntaxException e){ throw new GLException(e.toString()); }

		if(encode){ s=GLUtils.htmlEncode(s); }

		if((p||br)&&endLine.match(s)){ s=endLine.subst(s,SINGLE_BREAK_MARK); }
		if(p&&doubleBreak.match(s)){ s=doubleBreak.subst(s,"\r\n<P>"); }
		if(br&&singleBreak.match(s)){ s=singleBreak.subst(s,"<BR>\r\n"); }
		if(nbsp){ s=nbsp(s); }

		return s;
	}

	public static String htmlEncode(GLContext ctx,Object cfstr){
		return GLUtils.htmlEncode(cfstr);
	}

	public static String mapPath(GLContext ctx,Object relative){
		return ctx.mapPath(relative);
	}

	private static String nbsp(String s){
		int space=0;
		int len=s.length();
		int TAB=4;	// FIXME: should be parameterised
		char c;
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<len;i++){
			c=s.charAt(i);
			if(c==' '){ space++; }
			else if(c=='\t'){ space+=TAB; }
			else{
				if(space>0){ nbspAdd(sb,space); }
				space=0;
				sb.append(c);
			};
		};
		if(space>0){ nbspAdd(sb,space); }
		return sb.toString();
	}
	private static void nbspAdd(StringBuffer sb,int count){
		while(--count>0){ sb.append("&nbsp;"); }
		sb.append(' ');
	}

	public static String urlEncode(GLContext ctx,Object cfstr){
		return URLEncoder.encode(GLNull.nonnull(cfstr).toString());
	}
}
