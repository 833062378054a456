package com.adobe.gl.runtime6.jdbc;

import com.adobe.gl.runtime6.utils.GLContext;
import com.adobe.gl.runtime6.utils.GLException;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

/**
 * The Factory class instantiates GLDataSource instances and caches them by name. The factory itself
 * is stored as an attribute of the servlet context. A cached data source is replaced when its
 * parameters change.
 */
public class GLDataSourceFactory
{
  //
  // This is the attribute name of the factory in a context.
  // It must not collide with a ds name.
  // The main ds name parameter key. It must not collide with another parameter key.
  public final static String FACTNAME = "GLDataSourceFactory0";
  public final static String DSNAME = " my name ";
  //
  // the context where we operate
  //
  private ServletContext application;
  //
  // All data source instances go in here
  //
  private Hashtable dsh = new Hashtable();
  //
  // log
  //
  private final static int logLevel = 9 ;

  /**
   * Application data source 
   * 
   * @param app servlet context 
   */
  private GLDataSourceFactory(ServletContext app)
  {
    this.application = app;
  }

  /**
   * Get a specific data source
   * 
   * @param name - Name of a currently instantiated data source
   * @return data source instance or null if none was instantiated with this name
   */
  public DataSource getDataSource(String name)
  {
    return (DataSource)dsh.get(name);
  }
  
  /**
   * Get all properties defining a database
   * 
   * @param name Name of the database
   * @return Hashtable of parameters from the database ds file
   * @throws GLException
   */
  public static Hashtable getDatabaseInfo(GLContext tc, String name)
      throws GLException
  {
    return tc.getParams("com.adobe.gl.datasources."+name);
  }

  /**
   * Main method to create or retrieve a data source instance<p>
   * 
   * @param tc - context for this request
   * @param name - Name of database
   * @return a GLDataSource created from the JDBC data source properties <p> 
   *         It is created again if its parameters have changed
   * @throws GLException 
   */
  public static DataSource getInstance(GLContext tc,
                                       String name)
      throws GLException
  {
    GLDataSourceFactory f = null;
    GLDataSource n = null;
    ServletContext a = tc.getApplication(); // the factory goes in here
    if(logp(10))
    {
      log(10,"GLDataSourceFactory.getInstance " + name + " {");
    }
    // Locks the servlet context so that concurrent requests create and store a single factory.
    synchronized (a)
    {
      f = (GLDataSourceFactory)a.getAttribute(FACTNAME);
      if (f == null)
      {
        a.setAttribute(FACTNAME,f = new GLDataSourceFactory(a));
      }
    }
    // Parameters are re-read on every call. The name is stored under DSNAME so that the syndrome
    // covers it, the same way the constructor reads it.
    Hashtable h = getDatabaseInfo(tc,name);
    h.put(DSNAME,name);
    // This will be our result
    synchronized (f)
    {
      // Under the factory lock, a cached source is reused only while its syndrome equals the
      // current one. Otherwise it is unmapped and shut down before a replacement is built.
      n = (GLDataSource)f.dsh.get(name);
      if (n == null || !(n.getSyndrome().equals(GLDataSource.makeSyndrome(h))))
      {
        // ds has changed: shut it down
        if (n != null)
        {
          f.dsh.remove(name);
          n.shutdown();
        }
        try
        {
          // If construction fails, the name stays unmapped and the next call tries again. Any
          // Throwable is rethrown as a GLException carrying only its text.
          n = new GLDataSource(h);
          f.dsh.put(name,n);
        }
        catch (Throwable x)
        {
          throw new GLException(x.toString());
        }
      }
    }
    log(10,"GLDataSourceFactory.getInstance }");
    return n;
  }
  
  /**
   * Lookup only: this never creates or refreshes a source. It returns null when no factory exists
   * in this context or the name was never instantiated.
   */
  public static DataSource getInstance(ServletContext c, String name)
  {
    Object o = c.getAttribute(FACTNAME);
    if (o == null)
    {
      return null;
    }
    return ((GLDataSourceFactory)o).getDataSource(name);
  }

  public Enumeration keys()
  {
    return dsh.keys();
  }

  /**
   * Log to standard output if the message log level is at or below the class log level
   * 
   * @param level Level of log message
   * @param s Log message
   */
  private static void log(int level,
                   String s)
  {
    if (level <= logLevel)
    {
      System.out.println(s);
    }
  }

  /**
   * Gets the value of the log level check 
   * 
   * @param level Level of log message
   * @return the value of the logp() method - true if we should log a message at this level
   * 
   */
  private static boolean logp(int level)
  {
    return level <= logLevel;
  }
}
