/*
 * Loads a properties file into a new Properties, first logging the path as a runtime debug
 * message. Any open or read failure becomes a GLException naming the file. The stream is closed in
 * finally, and close errors are ignored. The File overload passes the absolute path.
 */
package com.adobe.gl.runtime6.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class GLParamReader{

	private GLParamReader(){}

	public static Properties getData(GLContext ctx,File file) throws GLException{
		return getData(ctx,file.getAbsolutePath());
	}

	public static Properties getData(GLContext ctx,String file) throws GLException{
		Properties result = new Properties();
		InputStream f = null;

		ctx.runtimeDebugMessage(new StringBuffer("getData: ").append(file).toString());

		try{
			f = new FileInputStream(file);
			result.load(f);
		}catch(Exception e){
			throw new GLException(GLUtils.cat("GLParamReader.getData(",file,"): ",e.toString()));
		}finally{
			try{ if(f!=null){ f.close(); } }catch(Exception e){}
		}
		
		return result;
	}
}
