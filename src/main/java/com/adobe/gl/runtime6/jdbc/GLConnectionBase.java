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
    if (level <= logLevel)
    {
      System.out.println(s);
    }
  }

  @Override
  public Statement createStatement()
      throws SQLException
  {
    return con.createStatement();
  }

  @Override
  public PreparedStatement prepareStatement(String a0)
      throws SQLException
  {
    return con.prepareStatement(a0);
  }

  @Override
  public CallableStatement prepareCall(String a0)
      throws SQLException
  {
    return con.prepareCall(a0);
  }

  @Override
  public String nativeSQL(String a0)
      throws SQLException
  {
    return con.nativeSQL(a0);
  }

  @Override
  public void setAutoCommit(boolean a0)
      throws SQLException
  {
    con.setAutoCommit(a0);
  }

  @Override
  public boolean getAutoCommit()
      throws SQLException
  {
    return con.getAutoCommit();
  }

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

  @Override
  public void setReadOnly(boolean a0)
      throws SQLException
  {
    con.setReadOnly(a0);
  }

  @Override
  public boolean isReadOnly()
      throws SQLException
  {
    return con.isReadOnly();
  }

  @Override
  public void setCatalog(String a0)
      throws SQLException
  {
    con.setCatalog(a0);
  }

  @Override
  public String getCatalog()
      throws SQLException
  {
    return con.getCatalog();
  }

  @Override
  public void setTransactionIsolation(int a0)
      throws SQLException
  {
    con.setTransactionIsolation(a0);
  }

  @Override
  public int getTransactionIsolation()
      throws SQLException
  {
    return con.getTransactionIsolation();
  }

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

  @Override
  public Statement createStatement(int a0,
                                   int a1)
      throws SQLException
  {
    return con.createStatement(a0, a1);
  }

  @Override
  public PreparedStatement prepareStatement(String a0,
                                            int a1,
                                            int a2)
      throws SQLException
  {
    return con.prepareStatement(a0, a1, a2);
  }

  @Override
  public CallableStatement prepareCall(String a0,
                                       int a1,
                                       int a2)
      throws SQLException
  {
    return con.prepareCall(a0, a1, a2);
  }

  @Override
  public Map<String, Class<?>> getTypeMap()
      throws SQLException
  {
    return con.getTypeMap();
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> a0)
      throws SQLException
  {
    con.setTypeMap(a0);
  }

  @Override
  public void setHoldability(int a0)
      throws SQLException
  {
    con.setHoldability(a0);
  }

  @Override
  public int getHoldability()
      throws SQLException
  {
    return con.getHoldability();
  }

  @Override
  public Savepoint setSavepoint()
      throws SQLException
  {
    return con.setSavepoint();
  }

  @Override
  public Savepoint setSavepoint(String a0)
      throws SQLException
  {
    return con.setSavepoint(a0);
  }

  @Override
  public void rollback(Savepoint a0)
      throws SQLException
  {
    con.rollback(a0);
  }

  @Override
  public void releaseSavepoint(Savepoint a0)
      throws SQLException
  {
    con.releaseSavepoint(a0);
  }

  @Override
  public Statement createStatement(int a0,
                                   int a1,
                                   int a2)
      throws SQLException
  {
    return con.createStatement(a0, a1, a2);
  }

  @Override
  public PreparedStatement prepareStatement(String a0,
                                            int a1,
                                            int a2,
                                            int a3)
      throws SQLException
  {
    return con.prepareStatement(a0, a1, a2, a3);
  }

  @Override
  public CallableStatement prepareCall(String a0,
                                       int a1,
                                       int a2,
                                       int a3)
      throws SQLException
  {
    return con.prepareCall(a0, a1, a2, a3);
  }

  @Override
  public PreparedStatement prepareStatement(String a0,
                                            int a1)
      throws SQLException
  {
    return con.prepareStatement(a0, a1);
  }

  @Override
  public PreparedStatement prepareStatement(String a0,
                                            int[] a1)
      throws SQLException
  {
    return con.prepareStatement(a0, a1);
  }

  @Override
  public PreparedStatement prepareStatement(String a0,
                                            String[] a1)
      throws SQLException
  {
    return con.prepareStatement(a0, a1);
  }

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

  @Override
  public boolean isValid(int a0)
      throws SQLException
  {
    return con.isValid(a0);
  }

  @Override
  public void setClientInfo(String a0,
                            String a1)
      throws SQLClientInfoException
  {
    con.setClientInfo(a0, a1);
  }

  @Override
  public void setClientInfo(Properties a0)
      throws SQLClientInfoException
  {
    con.setClientInfo(a0);
  }

  @Override
  public String getClientInfo(String a0)
      throws SQLException
  {
    return con.getClientInfo(a0);
  }

  @Override
  public Properties getClientInfo()
      throws SQLException
  {
    return con.getClientInfo();
  }

  @Override
  public Array createArrayOf(String a0,
                             Object[] a1)
      throws SQLException
  {
    return con.createArrayOf(a0, a1);
  }

  @Override
  public Struct createStruct(String a0,
                             Object[] a1)
      throws SQLException
  {
    return con.createStruct(a0, a1);
  }

  @Override
  public void setSchema(String a0)
      throws SQLException
  {
    con.setSchema(a0);
  }

  @Override
  public String getSchema()
      throws SQLException
  {
    return con.getSchema();
  }

  @Override
  public void abort(Executor a0)
      throws SQLException
  {
    con.abort(a0);
  }

  @Override
  public void setNetworkTimeout(Executor a0,
                                int a1)
      throws SQLException
  {
    con.setNetworkTimeout(a0, a1);
  }

  @Override
  public int getNetworkTimeout()
      throws SQLException
  {
    return con.getNetworkTimeout();
  }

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
