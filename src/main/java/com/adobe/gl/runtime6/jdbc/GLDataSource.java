package com.adobe.gl.runtime6.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Data source built from one parameter table. When pool.nstart and pool.nmax are valid,
 * getConnection hands out pooled wrappers. Otherwise each call opens a new driver connection.
 */
public class GLDataSource
  implements DataSource
{
  /*
   * name of the factory key this data source is installed under 
   */
  private final String name;
  /*
   * data base driver class name
   */
  private final String driver;
  /*
   * jdbc url for creating a new connection
   */
  private final String dburl;
  /*
   * user name for creating a new connection
   */
  private final String user;
  /*
   * password for creating a new connection
   */
  private final String password;

  /*
   * first and max connection count for connection pooling
   */
  private final String nstart;
  private final String nmax;
  /*
   * connection pool or null if no connection pooling
   */
  private GLConnectionPool pool;
  /*
   * "Syndrome": internal identification string for this data source
   */
  private final String syn;
  //
  // log
  //
  private final static int logLevel = 9 ;

  /*
   * Constructor - creates a Data Source instance within an application or servlet context
   * 
   * @param h Hashtable of parameter values
   * 
   * @throws InstantiationException
   * @throws SQLException
   * @throws IllegalAccessException
   * @throws ClassNotFoundException
   */
  public GLDataSource(Hashtable h)
      throws ClassNotFoundException, InstantiationException, SQLException, IllegalAccessException
  {
    name = (String) h.get(GLDataSourceFactory.DSNAME);
    driver = (String) h.get("driver");
    dburl = (String) h.get("dburl");
    user = (String) h.get("user");
    password = (String) h.get("password");
    nstart = (String) h.get("pool." + "nstart");
    nmax = (String) h.get("pool." + "nmax");
    // The syndrome is built from the raw parameters before anything can throw. The factory
    // compares it to one built from a fresh parameter table to detect changed settings.
    syn = makeSyndrome();
    // The masked syndrome is logged here, so the password does not reach standard output.
    log(10, "GLDataSource new " + logSyndrome() + " {");
    // Loads the driver class so DriverManager can find the driver. A missing class throws
    // ClassNotFoundException and no instance is created.
    Class.forName(driver);
    int a;
    int b;
    // A pool is made only when nstart parses to zero or more. A missing or unparsable nmax
    // defaults to nstart. An nmax below nstart leaves pool null; for example, nstart 5 with nmax 3
    // gives no pool.
    if ((a = getint(nstart, -1)) >= 0)
    {
      /*
       * -1 means the parameter is not there
       */
      if ((b = getint(nmax, a)) >= a)
      {
        pool = new GLConnectionPool(this, a, b);
      }
    }
    log(10, "GLDataSource new }");
  }

  @Override
  public Connection getConnection()
      throws SQLException
  {
    Connection c;
    log(10, "GLDataSource.get {");
    // Read the field once into a local, because shutdown may set it to null at any time.
    GLConnectionPool p = pool;
    if (p == null)
    {
      c = getcon();
    }
    else
    {
      // The raw pooled connection is wrapped so that its close() goes back through
      // returnConnection.
      c = new GLPooledConnection(p.getConnection(), this);
    }
    log(10, "GLDataSource.get }");
    return c;
  }

  @Override
  public Connection getConnection(String u, String p)
      throws SQLException
  {
    throw new SQLException("getConnection(u,p) not supported");
  }

  @Override
  public PrintWriter getLogWriter()
      throws SQLException
  {
    throw new SQLException("getLogWriter() not supported");
  }

  @Override
  public int getLoginTimeout()
      throws SQLException
  {
    throw new SQLException("getLoginTimeout() not supported");
  }

  @Override
  public Logger getParentLogger()
      throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("getParentLogger() not supported");
  }

  @Override
  public <T> T unwrap(Class<T> iface)
      throws SQLException
  {
    throw new SQLException("unwrap(c) not supported");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface)
      throws SQLException
  {
    throw new SQLException("isWrapperFor(c) not supported");
  }

  /**
   * Get syndrome string associated with this data source. The syndrome string is
   * a catinated list of all the DataSource parameters and values.
   * Essential parameter regeneration will cause this string to change in a
   * predictable way
   * 
   * @return the syndrome string
   */
  public String getSyndrome()
  {
    return syn;
  }

  /**
   * Create a connection for a non-pooled data source. This method is also used
   * by the connection pool when creating new connections.
   * 
   * @return a Connection instance
   * @throws SQLException is thrown on a database error
   */
  public Connection getcon()
      throws SQLException
  {
    // Each call opens a new physical connection with the stored url, user and password.
    return DriverManager.getConnection(dburl, user, password);
  }

  /**
   * Returns d when s is null or does not parse. Surrounding whitespace is ignored, so " 4 " gives
   * 4.
   */
  private int getint(String s, int d)
  {
    if (s == null)
    {
      return d;
    }
    try
    {
      d = Integer.parseInt(s.trim());
    }
    catch (Throwable t)
    {
      log(1, "Couldn't decode [" + s + "] as an integer value.");
    }
    return d;
  }

  /**
   * Log to standard output if the message log level is at or below the class log level
   * 
   * @param level Level of log message
   * @param s Log message
   */
  private void log(int level,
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
  private boolean logp(int level)
  {
    return level <= logLevel;
  }

  /**
   * Generate the syndrome string for this data source
   * 
   * @return the syndrome string
   */
  private String makeSyndrome()
  {
    // This full syndrome contains the clear password. It is used for comparison only; log output
    // uses logSyndrome.
    return makeSyndrome(name, driver, dburl, user, password, nstart, nmax);
  }

  /**
   * Syndrome string with the password masked, for logging
   * 
   * @return the masked syndrome string
   */
  private String logSyndrome()
  {
    return makeSyndrome(name, driver, dburl, user, password == null ? null : "****", nstart, nmax);
  }

  /**
   * Emits one "key value" line per parameter, each preceded by a newline, with null values shown
   * as "null". Keys and order must match between the constructor and makeSyndrome(Hashtable),
   * because the factory compares the two strings.
   */
  private static String makeSyndrome(String name,
                               String driver,
                               String dburl,
                               String user,
                               String password,
                               String nstart,
                               String nmax)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("\n").append(GLDataSourceFactory.DSNAME).append(" ").append(name).append("\n" +
                                                                                       "driver ").append(
        driver).append("\n" +
                       "dburl ").append(dburl).append("\n" +
                                      "user ").append(user).append("\n" +
                                                      "password ").append(password).append("\n" +
                                                                                            "nstart ").append(
        nstart).append("\n" +
                       "nmax ").append(nmax);
    return sb.toString();
  }

  /**
   * Reads the same keys as the constructor. The result equals getSyndrome() exactly when every
   * parameter is unchanged.
   */
  public static String makeSyndrome(Hashtable h)
  {
    String name = (String) h.get(GLDataSourceFactory.DSNAME);
    String driver = (String) h.get("driver");
    String dburl = (String) h.get("dburl");
    String user = (String) h.get("user");
    String password = (String) h.get("password");
    String nstart = (String) h.get("pool." + "nstart");
    String nmax = (String) h.get("pool." + "nmax");
    return makeSyndrome(name, 
                        driver, 
                        dburl, 
                        user, 
                        password, 
                        nstart, 
                        nmax);
  }

  /**
   * GLConnection is done with this connection. Reuse it or close it
   * 
   * @param con the connection to reuse or close
   */
  public void returnConnection(Connection con)
  {
    Connection c = con;
    log(10, "GLDataSource.return {");
    // With a pool, the connection is handed back and must not be closed here. Without one, for
    // example after shutdown, it is closed and close errors are ignored.
    GLConnectionPool p = pool;
    if (p != null && c != null)
    {
      p.returnConnection(c);
      c = null;
    }
    if (c != null)
    {
      try
      {
        c.close();
      }
      catch (SQLException x)
      {
      }
    }
    log(10, "GLDataSource.return }");
  }

  @Override
  public void setLogWriter(PrintWriter out)
      throws SQLException
  {
    throw new SQLException("getLogWriter() not supported");
  }

  @Override
  public void setLoginTimeout(int seconds)
      throws SQLException
  {
    throw new SQLException("setLoginTimeout(n) not supported");
  }

  /**
   * GLDataSource shutdown.
   * <br>If a connection pool is running, it is stopped.
   */
  public void shutdown()
  {
    log(8,"GLDataSource.shutdown {");
    GLConnectionPool cp;
    /*
     * get pool with lock and null it
     */
    synchronized (this)
    {
      // Take and clear the pool under the lock, so that concurrent shutdown calls close it only
      // once. Afterwards getConnection opens unpooled connections and returned ones are closed.
      cp = pool;
      pool = null;
    }
    /*
     * close the pool if there is one.
     */
    if (cp != null)
    {
      // Statistics are collected before closePool, while the pool still holds them.
      if (logp(8))
      {
        StringBuffer m = new StringBuffer();
        m.append(logSyndrome()).append("\n");
        cp.getStatistics(m);
        log(8,m.toString());
      }
      cp.closePool();
    }
    log(8,"GLDataSource.shutdown }");
  }
}
