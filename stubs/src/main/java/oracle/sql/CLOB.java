/* Stand-in for the database driver's CLOB class: a character large object held in memory as
   its text; temporary ones are made by createTemporary and end with freeTemporary
   (project stub, not the vendor's code). */
package oracle.sql;

import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;

public class CLOB extends Datum
{
  private StringBuilder text;
  private boolean temporary;
  private boolean freed;

  /** A LOB holding the given text, e.g. one read from a table. */
  public CLOB(Connection conn, String text)
  {
    super(conn);
    this.text = new StringBuilder(text);
  }

  /** An empty temporary LOB; cache and duration make no difference in memory. */
  public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException
  {
    CLOB clob = new CLOB(conn, "");
    clob.temporary = true;
    return clob;
  }

  public boolean isTemporary() throws SQLException
  {
    check();
    return temporary;
  }

  public void freeTemporary() throws SQLException
  {
    check();
    if (!temporary)
      throw new SQLException("not a temporary LOB");
    text = null;
    freed = true;
  }

  public void open(int mode) throws SQLException
  {
    check();
  }

  public void close() throws SQLException
  {
    check();
  }

  public long length() throws SQLException
  {
    check();
    return text.length();
  }

  /** Up to length characters from position pos (1-based). */
  public String getSubString(long pos, int length) throws SQLException
  {
    check();
    int from = (int) Math.min(Math.max(pos - 1, 0), text.length());
    return text.substring(from, (int) Math.min((long) from + length, text.length()));
  }

  /** A writer that writes into this LOB from position 1 on. */
  public Writer getCharacterOutputStream() throws SQLException
  {
    check();
    return new Writer()
    {
      private int pos = 0;

      @Override
      public void write(char[] cbuf, int off, int len)
      {
        int end = Math.min(pos + len, text.length());
        text.replace(pos, end, new String(cbuf, off, len));
        pos += len;
      }

      @Override
      public void flush()
      {
      }

      @Override
      public void close()
      {
      }
    };
  }

  private void check() throws SQLException
  {
    if (freed)
      throw new SQLException("LOB has been freed");
  }
}
