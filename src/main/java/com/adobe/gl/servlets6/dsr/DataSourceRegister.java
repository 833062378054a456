package com.adobe.gl.servlets6.dsr;

import com.adobe.gl.runtime6.jdbc.GLDataSource;
import com.adobe.gl.runtime6.jdbc.GLDataSourceFactory;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

/**
 * Undeploy time task: removes the data source factory from the servlet
 * context and shuts down its data sources.
 */
public class DataSourceRegister extends HttpServlet
{
	private final static int logLevel = 10;

	public DataSourceRegister () 
	{
		super();
	}    

	// Destroy the data source factory in the server context, if any.
	public void destroy()
	{
		ServletContext ctx = getServletContext();
		GLDataSourceFactory df = null;
		log (logLevel, "DataSourceRegister destroy {");
		synchronized (ctx) {
			df = (GLDataSourceFactory) ctx.getAttribute (GLDataSourceFactory.FACTNAME);
			ctx.removeAttribute (GLDataSourceFactory.FACTNAME);
		}
		if (df != null) {
			Enumeration ename = df.keys ();
			while (ename.hasMoreElements ()) {
				String name = (String) ename.nextElement();
				log (logLevel, "Shutting down data source " + name);
				DataSource ds = df.getDataSource (name);
				if (ds == null) {
					log (1, "data source " +
								name + " null!");
				} else {
					if (ds instanceof GLDataSource) {
						((GLDataSource) ds).shutdown();
					} else {
						log (1, "What kind of thing is " + name);
					}
				}
			}
		}
		log (logLevel, "DataSourceRegister destroy }");
	}

	private void log (int loglevel, String s) 
	{
		if (loglevel <= logLevel) {
			System.out.println(s);
		}
	}
}
