package com.adobe.gl.runtime6.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A GLPooledConnection is handed out by a pooled GLDataSource. It wraps the raw connection and
 * returns it to the data source when closed.
 */
class GLPooledConnection
    extends GLConnectionBase
{

  private GLDataSource ds;
  private boolean closed;
  /**
   * Tracks autocommit as set through this wrapper. It starts true because connections are returned
   * with autocommit on.
   */
  private boolean autoCommit = true;

  /**
   * GLDataSource creates one of these for every pooled Connection
   * 
   * @param con
   * @param ds
   */
  public GLPooledConnection(Connection con,
                            GLDataSource ds)
  {
    this.con = con;
    this.ds = ds;
  }

  /**
   * Close this connection. Restore autocommit to true if necessary and return the raw
   * connection to the data source.<p>
   * Set closed flag true, and remove reference to raw connection.
   * Closing an already closed connection does nothing.
   */
  @Override
  public void close()
      throws SQLException
  {
    log(10,"GLPooledConnection.close {");
    if (!this.closed)
    {
      // Closed is set first, so a repeated close does nothing. A failure to restore autocommit is
      // ignored and the connection is still returned.
      this.closed = true;
      if (!this.autoCommit)
      {
        /*
         * We return connections with auto commit true for reuse.
         */
        try
        {
          this.setAutoCommit(true);
        }
        catch (SQLException sex)
        {
        }
      }
      ds.returnConnection(this.con);
      this.con = null;
    }
    log(10,"GLPooledConnection.close }");
  }

  /**
   * Returns the closed state of this GLPooledConnection
   * 
   * @return boolean if closed (true) or open.
   * @throws SQLException
   */
  @Override
  public boolean isClosed()
      throws SQLException
  {
    // After close, con is null, but the closed check short-circuits before con is used.
    return this.closed || this.con.isClosed();
  }

  @Override
  public void setAutoCommit(boolean autoCommit)
      throws SQLException
  {
    // The driver call comes first, so the flag changes only when the driver accepts the setting.
    this.con.setAutoCommit(autoCommit);
    this.autoCommit = autoCommit;
  }

}
