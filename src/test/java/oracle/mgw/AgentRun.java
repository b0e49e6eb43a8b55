package oracle.mgw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the database stand-in reloaded, and the agent started the way the README starts
 * it, in its own process, with its log file read back.
 */
public class AgentRun implements AutoCloseable
{
  /** The database the tests use: mgw, or the one env MGW_DB names (setup.sh reads it too). */
  public static final String DB = System.getenv().getOrDefault("MGW_DB", "mgw");
  public static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + DB;

  public final Process proc;
  public final File log;

  /** Reloads the catalog and the stand-in's tables: a clean database with the one gateway row. */
  public static void resetDb() throws Exception
  {
    Process p = new ProcessBuilder("bash", "stubs/db/setup.sh").inheritIO().start();
    assertEquals(0, p.waitFor());
  }

  public static Connection db() throws Exception
  {
    return DriverManager.getConnection(URL, "mgw", "mgw");
  }

  public static int sql(String sql, Object... args) throws Exception
  {
    try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < args.length; i++)
        ps.setObject(i + 1, args[i]);
      return ps.executeUpdate();
    }
  }

  /** The first column of the first row, or null. */
  public static Object one(String sql, Object... args) throws Exception
  {
    try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < args.length; i++)
        ps.setObject(i + 1, args[i]);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getObject(1) : null;
    }
  }

  public AgentRun(int logLevel, String... jvmArgs) throws Exception
  {
    log = File.createTempFile("mgw", ".log");
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    for (String a : jvmArgs)
      cmd.add(a);
    for (String a : new String[] {"oracle.mgw.engine.Agent", "-database", "127.0.0.1:5432/" + DB,
                                  "-username", "mgw", "-password", "mgw", "-connType", "THIN",
                                  "-logFile", log.getPath(), "-logLevel", String.valueOf(logLevel)})
      cmd.add(a);
    proc = new ProcessBuilder(cmd).redirectErrorStream(true)
             .redirectOutput(File.createTempFile("mgw", ".out")).start();
  }

  public String log() throws Exception
  {
    return Files.readString(log.toPath());
  }

  /** Waits up to 30 seconds for the text to stand in the log file. */
  public void waitLog(String text) throws Exception
  {
    for (int i = 0; i < 300; i++)
    {
      if (log().contains(text))
        return;
      if (!proc.isAlive() && i > 0 && !log().contains(text))
        fail("agent ended without \"" + text + "\":\n" + log());
      Thread.sleep(100);
    }
    fail("no \"" + text + "\" in the log:\n" + log());
  }

  /** Waits up to 30 seconds for the text to stand in the log file after its first {@code from} chars. */
  public void waitLog(String text, int from) throws Exception
  {
    for (int i = 0; i < 300 && log().indexOf(text, from) < 0; i++)
      Thread.sleep(100);
    assertTrue(log().indexOf(text, from) >= 0, "no \"" + text + "\" in the log:\n" + log());
  }

  /** Waits up to 30 seconds for the query's first value to read as expected; gives the last one. */
  public static void waitFor(Object expected, String sql, Object... args) throws Exception
  {
    Object v = null;
    for (int i = 0; i < 300; i++)
    {
      v = one(sql, args);
      if (String.valueOf(expected).equals(String.valueOf(v)))
        return;
      Thread.sleep(100);
    }
    assertEquals(String.valueOf(expected), String.valueOf(v), sql);
  }

  /** Enqueues a notification: name/value pairs, the element type taken from the value's class. */
  public static void notify(int action, byte[] guid, Object... elems) throws Exception
  {
    try (Connection c = db())
    {
      c.setAutoCommit(false);
      PreparedStatement ps = c.prepareStatement(
        "insert into sys.mgw_notify_queue (action, guid) values (?, ?) returning msgid");
      ps.setInt(1, action);
      ps.setBytes(2, guid);
      ResultSet rs = ps.executeQuery();
      rs.next();
      long id = rs.getLong(1);
      ps = c.prepareStatement("insert into sys.mgw_notify_element"
             + " (msgid, name, val_type, str_val, num_val, date_val, raw_val) values (?, ?, ?, ?, ?, ?, ?)");
      for (int i = 0; i < elems.length; i += 2)
      {
        Object v = elems[i + 1];
        int type = v instanceof String ? 1 : v instanceof Integer ? 2 : v instanceof Number ? 3
                 : v instanceof Timestamp ? 4 : 5;
        ps.setLong(1, id);
        ps.setObject(2, elems[i]);
        ps.setInt(3, type);
        ps.setObject(4, type == 1 ? v : null);
        ps.setObject(5, type == 2 || type == 3 ? v : null);
        ps.setObject(6, type == 4 ? v : null);
        ps.setObject(7, type == 5 ? v : null);
        ps.executeUpdate();
      }
      c.commit();
    }
  }

  /** Sends a command on the agent's pipe. */
  public static void pipe(int action) throws Exception
  {
    sql("insert into sys.mgw_pipe_message (pipe_name, action) values ('Mgw_Notify_Pipe', ?)", action);
  }

  /** Shuts the agent down by the pipe and gives its exit code. */
  public int shutdown() throws Exception
  {
    pipe(1);
    assertTrue(proc.waitFor(30, java.util.concurrent.TimeUnit.SECONDS), "agent did not stop");
    return proc.exitValue();
  }

  public void close()
  {
    proc.destroyForcibly();
  }
}
