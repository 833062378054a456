package com.adobe.gl.runtime6.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

class GLConnectionPool {
  /** Statistics of your pool.
   *  IDs correspond to array positions in our stats array.
   */
  public static final int STALE = 1;
  public static final int FROMPOOL = 2;
  public static final int FROMDB = 3;
  public static final int BACKTOPOOL = 4;
  public static final int BACKTODB = 5;
  public static final int NOUT = 6;
  public static final int STALE_BY_TIMEOUT = 7;
  public static final int NSTATS = 8;
  
  public GLConnectionPool(GLDataSource ds, int nstart, int nmax) {
    avail = new java.util.ArrayList();
    this.nmore = 1;
    stats = new int[NSTATS];
    condates = new Hashtable();
    Long datev = new Long(System.currentTimeMillis());
    this.nstart = nstart;
    this.nmax = nmax;
    this.ds = ds;
    // nstart connections are opened up front, all stamped with the same time. Failures are logged
    // and skipped, so the pool may start smaller.
    for (int i = nstart; --i >= 0;) {
      try {
        Connection con = ds.getcon();
        avail.add(con);
        condates.put(con, datev);
      } catch (SQLException e) {
        log(8, e.toString());
      }
    }
  }
  
  /** find an available connection. As a synchronized method
   *  this should avoid multiple callers trying to grab the same one.
   */
  private synchronized Connection availcon() {
    if (avail != null && avail.size() > 0) {
      // Taking from the front while recyclecon appends at the back hands out the longest-idle
      // connection first.
      Connection con = (Connection)avail.get(0);
      avail.remove(0);
      return con;
    }
    return null;
  }
  
  /** Call this method at app shutdown to get rid of the
   *  connections in the pool.
   */
  public void closePool() {
    Connection con = null; 
    ArrayList savem = null;
    synchronized(this) {
      // After shutdown, nmax 0 makes every returned connection close instead of recycle. A null
      // avail makes getConnection always open a new one.
      nmax = 0;
      savem = avail; avail = null;
    }
    for (int i = (savem == null ? 0 : savem.size()); --i >= 0;) {
      con = (Connection)savem.get(i);
      closecon(con); con = null;
    }
    condates = null;
  }
  
  private void closecon(Connection con) {
    if (con == null) return;
    try {
      con.close();
    } catch (SQLException yeah) {}
  }
  
  private long condate(Connection con) {
    Long datev = (Long)condates.get(con);
    log(10, "condate " + datev);
    // A connection with no timestamp reads as 0, so it is treated as timed out.
    return datev == null ? 0 : datev.longValue();
  }
  
  /** Remove a connection from the pool if one is available;
   *  create one if you run off the puddle.
   *  If we have not heard from a connection in over 45 minutes, throw it
   *  away on the assumption that it has gone stale on the database side.
   */
  
  public Connection getConnection() throws SQLException {
    Connection con = null;
    long goodtime = System.currentTimeMillis() - TIMEOUT_GONG;
    log(10, "GLConnectionPool.get {");
    while ((con = availcon()) != null) {
      // The timestamp records when the connection entered the pool. Anything idle for longer than
      // 45 minutes is discarded.
      if (condate(con) > goodtime) {
        condates.remove(con); // cleanliness
        // check for stale connections we may have forgotten
        // normal application operation would not result in
        // a great deal of this
        try {
          // These cheap calls probe the connection. If one fails, the connection is counted as
          // stale and the next one is tried.
          con.clearWarnings();
          con.getCatalog();
        } catch (SQLException stale) {
          synchronized(stats) {
            ++stats[STALE]; closecon(con); con = null;
          }
        }
        if (con != null) {
          synchronized(stats) {
            ++stats[FROMPOOL]; ++stats[NOUT];
          }
          log(10, "GLConnectionPool.get pool }");
          return con;
        }
      } else {
        condates.remove(con); // cleanliness
        log(10, "Dropped timed out connection.");
        synchronized(stats) {
          ++stats[STALE_BY_TIMEOUT];
        }
        closecon(con);
        con = null;
      }
    }  // couldn't find any, create a new connection
    // Failures from the data source propagate to the caller. NOUT counts connections handed out
    // minus connections returned.
    con = ds.getcon();
    synchronized(stats) {
      ++stats[FROMDB]; ++stats[NOUT];
    }
    log(10, "GLConnectionPool.get db }");
    return con;
  }
  
  public int getOutstandingConnections() {
    return stats[NOUT];
  } 
  
  /** Fill the argument buffer with some statistics from our pool.
   */
  public void getStatistics(StringBuffer stb) {
    int keep = -1; int stale = -1; int frompool = -1; int fromdb = -1; 
    int backtopool = -1; int backtodb = -1; int nout = -1;
    int staleByTimeout = -1;
    // The counters are copied under the stats lock so the report is one consistent snapshot.
    synchronized(stats) {
      keep = stats[0];
      stale = stats[STALE];
      staleByTimeout = stats[STALE_BY_TIMEOUT];
      frompool = stats[FROMPOOL];
      fromdb = stats[FROMDB];
      backtopool = stats[BACKTOPOOL];
      backtodb = stats[BACKTODB];
      nout = stats[NOUT];
    }
    stb.append("frompool ").append(frompool).append("\n").append(
    "fromdb ").append(fromdb).append("\n").append(
    "backtopool ").append(backtopool).append("\n").append(
    "backtodb ").append(backtodb).append("\n").append(
    "outstanding ").append(nout).append("\n").append(
    "stale ").append(stale).append("\n").append(
    "stale_by_timeout ").append(staleByTimeout).append("\n").append(
    "bucket0 ").append(keep)
    ;
  }
  
  private GLDataSource ds;
  private java.util.ArrayList avail;
  private int nstart;
  private int nmore;
  private int nmax;
  /**
   * Only levels up to 9 print, so the level-10 tracing stays silent and only startup failures at
   * level 8 appear.
   */
  private static final int logLevel = 9;
  
  private void log(int level, String message) {
    if (level <= logLevel) scr(message);
  }
  private boolean logp(int level) {return level <= logLevel;}
  private void scr(Object boring) {
    System.out.println(boring);
  }
  private synchronized boolean recyclecon(Connection con) {
    // At most nmax idle connections are kept. A recycled connection is restamped, which restarts
    // its 45-minute window.
    if (avail != null && avail.size() < nmax) {
      avail.add(con); 
      condates.put(con, new Long(System.currentTimeMillis()));
      return true; 
    }
    con = null; return false;
  }
  
  /** Return a connection that someone else has been using to the pool.
   *  If the pool is full, close it.
   */
  public void returnConnection(Connection con) {
    // A null connection is ignored and does not change the outstanding count.
    if (con == null) {
      log(10, "GLConnectionPool.return [discard null con] {}");
      return;
    }
    int ii = BACKTODB;
    log(10, "GLConnectionPool.return {");
    if (recyclecon(con)) {
      ii = BACKTOPOOL;
    } else closecon(con);
    synchronized(stats) {
      ++stats[ii];
      --stats[NOUT];
    }
    if (logp(10)) log(10, "GLConnectionPool.return " + 
      (ii == BACKTODB ? "db" : "pool") + " }");
  }
  
  private Hashtable condates;
  private int[] stats;
  
  /** A pooled connection that has not been used for 45 minutes
   *  is presumed stale and is dropped instead of handed out.
   *  The above logic is implemented in getConnection.
   */
  private static final long TIMEOUT_GONG = 2700000L; // 45 min * 60 sec/min * 1000 ms/sec
}
