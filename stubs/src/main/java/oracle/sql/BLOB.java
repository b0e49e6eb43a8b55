/* Stand-in for the database driver's BLOB class: a binary large object held in memory as its
   bytes; temporary ones are made by createTemporary and end with freeTemporary
   (project stub, not the vendor's code). */
package oracle.sql;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

public class BLOB extends Datum
{
  public static final int MODE_READONLY = 0;

  private byte[] data;
  private boolean temporary;
  private boolean freed;

  /** A LOB holding the given bytes (a copy), e.g. one read from a table. */
  public BLOB(Connection conn, byte[] bytes)
  {
    super(conn);
    data = bytes.clone();
  }

  /** An empty temporary LOB; cache and duration make no difference in memory. */
  public static BLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException
  {
    BLOB blob = new BLOB(conn, new byte[0]);
    blob.temporary = true;
    return blob;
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
    data = null;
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
    return data.length;
  }

  /** Up to length bytes from position pos (1-based). */
  public byte[] getBytes(long pos, int length) throws SQLException
  {
    check();
    int from = (int) Math.min(Math.max(pos - 1, 0), data.length);
    return Arrays.copyOfRange(data, from, (int) Math.min((long) from + length, data.length));
  }

  /** A stream that writes into this LOB from position 1 on. */
  public OutputStream getBinaryOutputStream() throws SQLException
  {
    check();
    return new OutputStream()
    {
      private int pos = 0;

      @Override
      public void write(int b)
      {
        write(new byte[] { (byte) b }, 0, 1);
      }

      @Override
      public void write(byte[] b, int off, int len)
      {
        if (pos + len > data.length)
          data = Arrays.copyOf(data, pos + len);
        System.arraycopy(b, off, data, pos, len);
        pos += len;
      }
    };
  }

  private void check() throws SQLException
  {
    if (freed)
      throw new SQLException("LOB has been freed");
  }
}
