/*
 * Opens a URL and returns its response stream, which the caller must close. For HTTP connections,
 * caching is disabled, and redirect following is switched on through the static HttpURLConnection
 * setting, which affects every later connection. Any failure is printed and rethrown as
 * GLException with code 500.
 */
package com.adobe.gl.runtime6.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GLHttp{

	public static InputStream asStream(String address) throws GLException{
		InputStream result=null;
		try{
			URL u = new URL(address);
			URLConnection c = u.openConnection();
			if(c instanceof HttpURLConnection){
				HttpURLConnection hdc = (HttpURLConnection) c;
				hdc.setIfModifiedSince(42);
				hdc.setUseCaches(false);
				HttpURLConnection.setFollowRedirects(true);
			}
			result=c.getInputStream();
		}catch(Exception e){
			e.printStackTrace();
			throw new GLException(e.toString());
		}
		return result;
	}
}
