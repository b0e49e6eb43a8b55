/*
 * Holds the settings for one database connection: database name, user, password and a connection
 * type. There are no setters, so the values are fixed once the object is built.
 */
package oracle.mgw.common;

public class DBParams
{


public static final int CONN_TYPE_OCI  = 1;
public static final int CONN_TYPE_THIN = 2;


/**
 * connType is stored as given; nothing checks it against CONN_TYPE_OCI or CONN_TYPE_THIN.
 */
public DBParams (String database, String user, String password,
                 int connType)
{
  dbDatabase = database;
  dbUser = user;
  dbPasswd = password;
  dbConnType = connType;
}

public String getDatabase()
{
  return dbDatabase;
}

public String getUserName()
{
  return dbUser;
}

public String getPassword()
{
  return dbPasswd;
}

public int getConnType()
{
  return dbConnType;
}


//-----------------------
//--  private attributes
//-----------------------

private String dbDatabase;
private String dbUser;
private String dbPasswd;
private int dbConnType;

}
