/*
 * Wraps a JDBC Connection held in con and forwards every Connection method to it unchanged, so
 * statements, transactions, metadata and wrapper queries all act on the inner connection. The
 * class itself adds only a log helper. A subclass sets con and overrides the calls it wants to
 * change, and each call it leaves alone keeps the driver's behaviour. Nothing here checks state or
 * catches exceptions, so each SQLException comes straight from the inner connection.
 */
package com.adobe.gl.runtime6.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A Connection that hands every call on to the connection in con. Subclasses
 * override the calls they handle themselves.
 */
class GLConnectionBase
    implements Connection
{
  /**
   * Inner connection that every method calls. No constructor here assigns it, so a subclass must
   * set it before the first call; while it is null each forwarding method throws
   * NullPointerException.
   */
  protected Connection con;
  //
  // log
  //
  private final static int logLevel = 9 ;

  /**
   * Log to standard output if the message log level is at or below the class log level
   * 
   * @param level Level of log message
   * @param s Log message
   */
  protected void log(int level,
                     String s)
  {
    // Messages with a level of 9 or less are printed: log(3, s) prints s, log(10, s) prints
    // nothing. Output goes straight to System.out with no prefix, so whatever currently replaces
    // System.out receives it.
    if (level <= logLevel)
    {
      System.out.println(s);
    }
  }

  /**
   * Statements are created by con and returned unwrapped, so they are the driver's own objects and
   * act on con directly.
   */
  @Override
  public Statement createStatement()
      throws SQLException
  {
    return con.createStatement();
  }

  /**
   * The SQL text is passed as given with no rewriting; syntax errors surface from the driver, at
   * prepare time or at execution as the driver decides.
   */
  @Override
  public PreparedStatement prepareStatement(String sql)
      throws SQLException
  {
    return con.prepareStatement(sql);
  }

  @Override
  public CallableStatement prepareCall(String sql)
      throws SQLException
  {
    return con.prepareCall(sql);
  }

  /**
   * Only asks the driver how it would translate sql; nothing is executed.
   */
  @Override
  public String nativeSQL(String sql)
      throws SQLException
  {
    return con.nativeSQL(sql);
  }

  /**
   * Auto-commit and transaction state live only in con; this object keeps no copy, so
   * getAutoCommit reads the driver's current value.
   */
  @Override
  public void setAutoCommit(boolean autoCommit)
      throws SQLException
  {
    con.setAutoCommit(autoCommit);
  }

  @Override
  public boolean getAutoCommit()
      throws SQLException
  {
    return con.getAutoCommit();
  }

  /**
   * commit and rollback act on whatever transaction con has open; JDBC drivers reject them while
   * auto-commit is on.
   */
  @Override
  public void commit()
      throws SQLException
  {
    con.commit();
  }

  @Override
  public void rollback()
      throws SQLException
  {
    con.rollback();
  }

  /**
   * Closes con outright. A subclass that wants close to mean something else, such as keeping the
   * connection for reuse, must override this method, and isClosed too if its answer should change.
   */
  @Override
  public void close()
      throws SQLException
  {
    con.close();
  }

  @Override
  public boolean isClosed()
      throws SQLException
  {
    return con.isClosed();
  }

  @Override
  public DatabaseMetaData getMetaData()
      throws SQLException
  {
    return con.getMetaData();
  }

  /**
   * Read-only, catalog, isolation, holdability, schema and type-map settings are all stored on
   * con; each value is passed through unchecked, so an unsupported one fails in the driver.
   */
  @Override
  public void setReadOnly(boolean readOnly)
      throws SQLException
  {
    con.setReadOnly(readOnly);
  }

  @Override
  public boolean isReadOnly()
      throws SQLException
  {
    return con.isReadOnly();
  }

  @Override
  public void setCatalog(String catalog)
      throws SQLException
  {
    con.setCatalog(catalog);
  }

  @Override
  public String getCatalog()
      throws SQLException
  {
    return con.getCatalog();
  }

  @Override
  public void setTransactionIsolation(int level)
      throws SQLException
  {
    con.setTransactionIsolation(level);
  }

  @Override
  public int getTransactionIsolation()
      throws SQLException
  {
    return con.getTransactionIsolation();
  }

  /**
   * Warnings accumulate on con, and clearWarnings clears that same chain.
   */
  @Override
  public SQLWarning getWarnings()
      throws SQLException
  {
    return con.getWarnings();
  }

  @Override
  public void clearWarnings()
      throws SQLException
  {
    con.clearWarnings();
  }

  /**
   * The overloads taking result-set type, concurrency, holdability, generated keys or key columns
   * pass each argument through as given; unsupported constants are refused or downgraded by the
   * driver, not here.
   */
  @Override
  public Statement createStatement(int resultSetType,
                                   int resultSetConcurrency)
      throws SQLException
  {
    return con.createStatement(resultSetType, resultSetConcurrency);
  }

  @Override
  public PreparedStatement prepareStatement(String sql,
                                            int resultSetType,
                                            int resultSetConcurrency)
      throws SQLException
  {
    return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public CallableStatement prepareCall(String sql,
                                       int resultSetType,
                                       int resultSetConcurrency)
      throws SQLException
  {
    return con.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public Map<String, Class<?>> getTypeMap()
      throws SQLException
  {
    return con.getTypeMap();
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map)
      throws SQLException
  {
    con.setTypeMap(map);
  }

  @Override
  public void setHoldability(int holdability)
      throws SQLException
  {
    con.setHoldability(holdability);
  }

  @Override
  public int getHoldability()
      throws SQLException
  {
    return con.getHoldability();
  }

  /**
   * Savepoints are created by con, so only con can later roll back to or release them; the same
   * objects are handed back unchanged.
   */
  @Override
  public Savepoint setSavepoint()
      throws SQLException
  {
    return con.setSavepoint();
  }

  @Override
  public Savepoint setSavepoint(String name)
      throws SQLException
  {
    return con.setSavepoint(name);
  }

  @Override
  public void rollback(Savepoint savepoint)
      throws SQLException
  {
    con.rollback(savepoint);
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint)
      throws SQLException
  {
    con.releaseSavepoint(savepoint);
  }

  @Override
  public Statement createStatement(int resultSetType,
                                   int resultSetConcurrency,
                                   int resultSetHoldability)
      throws SQLException
  {
    return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public PreparedStatement prepareStatement(String sql,
                                            int resultSetType,
                                            int resultSetConcurrency,
                                            int resultSetHoldability)
      throws SQLException
  {
    return con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public CallableStatement prepareCall(String sql,
                                       int resultSetType,
                                       int resultSetConcurrency,
                                       int resultSetHoldability)
      throws SQLException
  {
    return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public PreparedStatement prepareStatement(String sql,
                                            int autoGeneratedKeys)
      throws SQLException
  {
    return con.prepareStatement(sql, autoGeneratedKeys);
  }

  @Override
  public PreparedStatement prepareStatement(String sql,
                                            int[] columnIndexes)
      throws SQLException
  {
    return con.prepareStatement(sql, columnIndexes);
  }

  @Override
  public PreparedStatement prepareStatement(String sql,
                                            String[] columnNames)
      throws SQLException
  {
    return con.prepareStatement(sql, columnNames);
  }

  /**
   * LOB, SQLXML, array and struct factories return driver objects tied to con.
   */
  @Override
  public Clob createClob()
      throws SQLException
  {
    return con.createClob();
  }

  @Override
  public Blob createBlob()
      throws SQLException
  {
    return con.createBlob();
  }

  @Override
  public NClob createNClob()
      throws SQLException
  {
    return con.createNClob();
  }

  @Override
  public SQLXML createSQLXML()
      throws SQLException
  {
    return con.createSQLXML();
  }

  /**
   * timeout is in seconds as JDBC defines it, and the check is made on con.
   */
  @Override
  public boolean isValid(int timeout)
      throws SQLException
  {
    return con.isValid(timeout);
  }

  /**
   * Client-info setters declare SQLClientInfoException as the interface requires, so a failure can
   * report which properties were not set.
   */
  @Override
  public void setClientInfo(String name,
                            String value)
      throws SQLClientInfoException
  {
    con.setClientInfo(name, value);
  }

  @Override
  public void setClientInfo(Properties properties)
      throws SQLClientInfoException
  {
    con.setClientInfo(properties);
  }

  @Override
  public String getClientInfo(String name)
      throws SQLException
  {
    return con.getClientInfo(name);
  }

  @Override
  public Properties getClientInfo()
      throws SQLException
  {
    return con.getClientInfo();
  }

  @Override
  public Array createArrayOf(String typeName,
                             Object[] elements)
      throws SQLException
  {
    return con.createArrayOf(typeName, elements);
  }

  @Override
  public Struct createStruct(String typeName,
                             Object[] attributes)
      throws SQLException
  {
    return con.createStruct(typeName, attributes);
  }

  @Override
  public void setSchema(String schema)
      throws SQLException
  {
    con.setSchema(schema);
  }

  @Override
  public String getSchema()
      throws SQLException
  {
    return con.getSchema();
  }

  /**
   * abort and the network timeout hand the caller's Executor to con, which runs its work on it.
   */
  @Override
  public void abort(Executor executor)
      throws SQLException
  {
    con.abort(executor);
  }

  @Override
  public void setNetworkTimeout(Executor executor,
                                int milliseconds)
      throws SQLException
  {
    con.setNetworkTimeout(executor, milliseconds);
  }

  @Override
  public int getNetworkTimeout()
      throws SQLException
  {
    return con.getNetworkTimeout();
  }

  /**
   * Unwrapping is answered by con alone, so this wrapper never reports itself:
   * isWrapperFor(GLConnectionBase.class) is whatever con answers, and unwrap returns con's objects
   * rather than this one.
   */
  @Override
  public <T> T unwrap(Class<T> iface)
      throws SQLException
  {
    return con.unwrap(iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface)
      throws SQLException
  {
    return con.isWrapperFor(iface);
  }
}
