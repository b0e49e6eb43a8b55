/* Stand-in for the SQLJ runtime's ExecutionContext class (project stub, not the vendor's code):
   holds the one statement currently registered on it (statement number stmtNdx of a profile),
   runs it and releases it. Callers serialize register/execute/release by locking the context. */
package sqlj.runtime;

import java.sql.SQLException;

import sqlj.runtime.profile.Profile;
import sqlj.runtime.profile.RTStatement;

public class ExecutionContext
{
  private RTStatement current;

  /** profileKey is a key from ProfileGroup.getProfileKey (DefaultContext.getProfileKey). */
  public RTStatement registerStatement(ConnectionContext ctx, Object profileKey, int stmtNdx)
      throws SQLException
  {
    if (!(profileKey instanceof Profile))
      throw new SQLException("not a profile key: " + profileKey);
    releaseStatement();
    current = new RTStatement(ctx.getConnection(), (Profile) profileKey, stmtNdx);
    return current;
  }

  public int executeUpdate() throws SQLException
  {
    return registered().executeUpdate();
  }

  public boolean execute() throws SQLException
  {
    return registered().execute();
  }

  public void releaseStatement() throws SQLException
  {
    RTStatement s = current;
    current = null;
    if (s != null)
      s.close();
  }

  private RTStatement registered() throws SQLException
  {
    if (current == null)
      throw new SQLException("no statement registered");
    return current;
  }
}
