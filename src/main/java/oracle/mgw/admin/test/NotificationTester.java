package oracle.mgw.admin.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.mgw.admin.DBQueue;
import oracle.mgw.admin.MgwAdminException;
import oracle.mgw.admin.sqlj.MgwNotifElement;
import oracle.mgw.admin.sqlj.MgwNotifElementList;
import oracle.mgw.admin.sqlj.MgwNotifMsg;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.SchParams;
import oracle.mgw.common.SubParams;

/**
 * Notification test mode of the Notifier, switched on by the system property
 * <code>mgwtest.config</code>, which names the test file.
 * <p>
 * The Notifier sends the notifications that the file lists to SYS.Mgw_Notify_Queue when it starts
 * ({@link #testNotify}), records every link, queue, subscriber and schedule configuration it
 * applies afterwards ({@link #addToTestConfig}, {@link #replaceInTestConfig},
 * {@link #removeFromTestConfig}), and when it stops compares that configuration with the one the
 * file expects and logs the verdict ({@link #evaluate}). Only configuration applied through
 * notifications is recorded; what the agent read from the catalog at startup is not.
 * <p>
 * File format: one entry per line; blank lines and lines starting with '#' are ignored. Fields are
 * separated by blanks, and the last field of a line (a value) is the rest of the line.
 * <pre>
 * notify &lt;action&gt; &lt;guid-hex&gt;       a notification to send (action code as in Notifier, 3..23)
 * elem &lt;name&gt; &lt;type&gt; [&lt;value&gt;]     an element of the preceding notify line; type is one of
 *                                  string, integer, number, date (yyyy-mm-dd hh:mm:ss[.f]) or
 *                                  raw (hex); without a value the element is sent with a null value
 * expect &lt;type&gt; &lt;guid-hex&gt;         an entry that must be in the applied configuration at the
 *                                  end; type is MsgLinkParamsNFactory, DestParams, SubParams or
 *                                  SchParams; entries not listed must not be there
 * check &lt;field&gt; [&lt;value&gt;]          a field of the preceding expect entry and the value it must
 *                                  have (none: must be null); fields are listed in {@link #fieldsOf}
 * </pre>
 */
public class NotificationTester
{
  private static final String FACILITY = "NotifTester";
  private static final String PROPERTY = "mgwtest.config";
  private static final String NOTIFY_QUEUE = "SYS.Mgw_Notify_Queue";
  /** Entry types, named as Notifier names them in removeFromTestConfig. */
  private static final List<String> TYPES =
    Arrays.asList("MsgLinkParamsNFactory", "DestParams", "SubParams", "SchParams");

  private static NotificationTester s_instance;

  private MgwLog m_logger;
  /** The test file name. */
  private String m_fileName;
  /** Notifications to send, in file order. */
  private List<Notif> m_notifs = new ArrayList<Notif>();
  /** Expected configuration: key "type guid" to the field values that are checked. */
  private Map<String, Map<String, String>> m_expected = new LinkedHashMap<String, Map<String, String>>();
  /** Applied configuration: key "type guid" to all field values of the params. */
  private Map<String, Map<String, String>> m_applied = new LinkedHashMap<String, Map<String, String>>();
  /** Problems found while reading the file or sending; any of them fails the test. */
  private List<String> m_errors = new ArrayList<String>();

  /** A notification to send. */
  private static class Notif
  {
    int action;
    byte[] guid;
    List<Elem> elems = new ArrayList<Elem>();
  }

  /** An element of a notification; valType is the MgwNotifElement value type (1..5). */
  private static class Elem
  {
    String name;
    int valType;
    Object value;
  }

  private NotificationTester(String fileName)
  {
    m_logger = MgwLog.getMgwLogger();
    m_fileName = fileName;
    load();
  }

  /**
   * Returns the one tester, reading the file that the system property mgwtest.config names on the
   * first call.
   */
  public static synchronized NotificationTester getInstance()
  {
    if (s_instance == null)
      s_instance = new NotificationTester(System.getProperty(PROPERTY));
    return s_instance;
  }

  /**
   * Sends the notifications of the test file to SYS.Mgw_Notify_Queue on the given connection and
   * commits them. On failure nothing is sent (the transaction is rolled back) and the test fails.
   */
  public void testNotify(Connection conn)
  {
    int sent = 0;
    try
    {
      DBQueue queue = new DBQueue(conn, NOTIFY_QUEUE);
      for (Notif n : m_notifs)
      {
        queue.sendMessage(toNotifMsg(conn, n));
        sent++;
      }
      conn.commit();
      m_logger.log(FACILITY, "notification test: sent " + sent + " notification(s) to " + NOTIFY_QUEUE);
    }
    catch (SQLException | MgwAdminException | RuntimeException e)
    {
      String err = "sending test notification " + (sent + 1) + " failed: " + e;
      m_errors.add(err);
      m_logger.log(FACILITY, "notification test: " + err, e);
      try { conn.rollback(); } catch (SQLException se) { }
    }
  }

  /** Records link parameters the notifier applied (create link). */
  public void addToTestConfig(MsgLinkParamsNFactory params) { put("MsgLinkParamsNFactory", params.getGuid(), params); }

  /** Records queue parameters the notifier applied (register queue). */
  public void addToTestConfig(DestParams params) { put("DestParams", params.getGuid(), params); }

  /** Records subscriber parameters the notifier applied (add subscriber). */
  public void addToTestConfig(SubParams params) { put("SubParams", params.getGuid(), params); }

  /** Records schedule parameters the notifier applied (schedule). */
  public void addToTestConfig(SchParams params) { put("SchParams", params.getGuid(), params); }

  /** Replaces the recorded link parameters of the same guid (alter link). */
  public void replaceInTestConfig(MsgLinkParamsNFactory params) { put("MsgLinkParamsNFactory", params.getGuid(), params); }

  /** Replaces the recorded subscriber parameters of the same guid (alter subscriber). */
  public void replaceInTestConfig(SubParams params) { put("SubParams", params.getGuid(), params); }

  /** Replaces the recorded schedule parameters of the same guid (alter schedule). */
  public void replaceInTestConfig(SchParams params) { put("SchParams", params.getGuid(), params); }

  /**
   * Removes the recorded entry of the given guid and type.
   *
   * @param type the params class name: MsgLinkParamsNFactory, DestParams, SubParams or SchParams
   */
  public void removeFromTestConfig(String guid, String type)
  {
    m_applied.remove(key(type, guid));
  }

  /**
   * Compares the applied configuration with the expected one and logs each difference and the
   * verdict.
   */
  public void evaluate()
  {
    int failures = 0;

    for (String err : m_errors)
    {
      m_logger.log(FACILITY, "notification test: " + err);
      failures++;
    }

    for (Map.Entry<String, Map<String, String>> exp : m_expected.entrySet())
    {
      Map<String, String> fields = m_applied.get(exp.getKey());
      if (fields == null)
      {
        m_logger.log(FACILITY, "notification test: missing " + exp.getKey());
        failures++;
        continue;
      }
      for (Map.Entry<String, String> check : exp.getValue().entrySet())
      {
        String name = check.getKey();
        if (!fields.containsKey(name))
        {
          m_logger.log(FACILITY, "notification test: " + exp.getKey() + ": unknown field " + name);
          failures++;
        }
        else if (!MgwUtil.isEqual(check.getValue(), fields.get(name), true))
        {
          m_logger.log(FACILITY, "notification test: " + exp.getKey() + ": " + name + " is "
                       + fields.get(name) + ", expected " + check.getValue());
          failures++;
        }
      }
    }

    for (String applied : m_applied.keySet())
    {
      if (!m_expected.containsKey(applied))
      {
        m_logger.log(FACILITY, "notification test: unexpected " + applied + " " + m_applied.get(applied));
        failures++;
      }
    }

    if (failures == 0)
      m_logger.log(FACILITY, "notification test PASSED: " + m_applied.size()
                   + " configuration entries as expected; test file " + m_fileName);
    else
      m_logger.log(FACILITY, "notification test FAILED: " + failures
                   + " difference(s); test file " + m_fileName);
  }

  // ------------------------------------------------------------------

  private void put(String type, String guid, Object params)
  {
    m_applied.put(key(type, guid), fieldsOf(params));
  }

  /** Key of a configuration entry; guids compare without regard to case. */
  private static String key(String type, String guid)
  {
    return type + " " + (guid == null ? null : guid.toLowerCase());
  }

  /**
   * The fields of a params object that check lines can name, with their values as text:
   * <ul>
   * <li>MsgLinkParamsNFactory: class (simple class name), name, user, conns</li>
   * <li>DestParams: destID, linkName, nativeName</li>
   * <li>SubParams: subscriberID, srcQueueName, destQueueName, selector, transformation, inbound,
   *     exQueueName, valid</li>
   * <li>SchParams: scheduleID, srcQueueName, destQueueName, inbound, enabled</li>
   * </ul>
   */
  private static Map<String, String> fieldsOf(Object params)
  {
    Map<String, String> f = new LinkedHashMap<String, String>();
    if (params instanceof MsgLinkParamsNFactory)
    {
      MsgLinkParamsNFactory p = (MsgLinkParamsNFactory) params;
      f.put("class", p.getClass().getSimpleName());
      f.put("name", p.getName());
      f.put("user", p.getUser());
      f.put("conns", String.valueOf(p.getConns()));
    }
    else if (params instanceof DestParams)
    {
      DestParams p = (DestParams) params;
      f.put("destID", p.getDestID());
      f.put("linkName", p.getLinkName());
      f.put("nativeName", p.getNativeName());
    }
    else if (params instanceof SubParams)
    {
      SubParams p = (SubParams) params;
      f.put("subscriberID", p.getSubscriberID());
      f.put("srcQueueName", p.getSrcQueueName());
      f.put("destQueueName", p.getDestQueueName());
      f.put("selector", p.getSelector());
      f.put("transformation", p.getTransformation());
      f.put("inbound", String.valueOf(p.isInbound()));
      f.put("exQueueName", p.getExQueueName());
      f.put("valid", String.valueOf(p.isValid()));
    }
    else if (params instanceof SchParams)
    {
      SchParams p = (SchParams) params;
      f.put("scheduleID", p.getScheduleID());
      f.put("srcQueueName", p.getSrcQueueName());
      f.put("destQueueName", p.getDestQueueName());
      f.put("inbound", String.valueOf(p.isInbound()));
      f.put("enabled", String.valueOf(p.isEnabled()));
    }
    return f;
  }

  /** Builds the SYS.MGW_NOTIF_MSG value of a notification; no elements give a null data list. */
  private static MgwNotifMsg toNotifMsg(Connection conn, Notif n) throws SQLException
  {
    MgwNotifMsg msg = new MgwNotifMsg(conn);
    msg.setAction(Integer.valueOf(n.action));
    msg.setGuid(n.guid);
    if (!n.elems.isEmpty())
    {
      MgwNotifElement[] ela = new MgwNotifElement[n.elems.size()];
      for (int i = 0; i < ela.length; i++)
      {
        Elem e = n.elems.get(i);
        MgwNotifElement el = new MgwNotifElement(conn);
        el.setName(e.name);
        el.setValType(Integer.valueOf(e.valType));
        switch (e.valType)
        {
          case 1: el.setStrVal((String) e.value); break;
          case 2:
          case 3: el.setNumVal((BigDecimal) e.value); break;
          case 4: el.setDateVal((Timestamp) e.value); break;
          case 5: el.setRawVal((byte[]) e.value); break;
        }
        ela[i] = el;
      }
      msg.setData(new MgwNotifElementList(ela));
    }
    return msg;
  }

  // ------------------------------------------------------------------

  /** Reads the test file; every problem is logged and fails the test. */
  private void load()
  {
    if (m_fileName == null)
    {
      m_errors.add("system property " + PROPERTY + " is not set");
      return;
    }

    Notif notif = null;
    Map<String, String> checks = null;
    int lineNo = 0;
    try (BufferedReader in = Files.newBufferedReader(Paths.get(m_fileName), StandardCharsets.UTF_8))
    {
      String line;
      while ((line = in.readLine()) != null)
      {
        lineNo++;
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#"))
          continue;
        String[] tok = line.split("\\s+", 2);
        String kw = tok[0];
        String rest = (tok.length == 2) ? tok[1] : "";
        try
        {
          if (kw.equals("notify"))
          {
            String[] f = fields(rest, 2, 2);
            notif = new Notif();
            notif.action = Integer.parseInt(f[0]);
            notif.guid = parseGuid(f[1]);
            m_notifs.add(notif);
            checks = null;
          }
          else if (kw.equals("elem") && notif != null)
          {
            String[] f = fields(rest, 2, 3);
            notif.elems.add(parseElem(f[0], f[1], f.length == 3 ? f[2] : null));
          }
          else if (kw.equals("expect"))
          {
            String[] f = fields(rest, 2, 2);
            if (!TYPES.contains(f[0]))
              throw new IllegalArgumentException("unknown entry type " + f[0]);
            checks = new LinkedHashMap<String, String>();
            m_expected.put(key(f[0], MgwUtil.bytesToHex(parseGuid(f[1]))), checks);
            notif = null;
          }
          else if (kw.equals("check") && checks != null)
          {
            String[] f = fields(rest, 1, 2);
            checks.put(f[0], f.length == 2 ? f[1] : null);
          }
          else
          {
            throw new IllegalArgumentException("unknown or misplaced line");
          }
        }
        catch (IllegalArgumentException e)
        {
          lineError(lineNo, line, e.getMessage());
        }
      }
    }
    catch (IOException e)
    {
      m_errors.add("cannot read test file " + m_fileName + ": " + e);
      m_logger.log(FACILITY, "notification test: cannot read test file " + m_fileName, e);
      return;
    }
    m_logger.log(FACILITY, "notification test: read " + m_notifs.size() + " notification(s) and "
                 + m_expected.size() + " expected entries from " + m_fileName);
  }

  private void lineError(int lineNo, String line, String reason)
  {
    String err = "test file " + m_fileName + " line " + lineNo + ": " + reason + ": " + line;
    m_errors.add(err);
    m_logger.log(FACILITY, "notification test: " + err);
  }

  /**
   * Splits text at blanks into min to max fields. With min &lt; max the last field is the rest of
   * the text (a value that may hold blanks); with min == max there must be exactly that many.
   */
  private static String[] fields(String text, int min, int max)
  {
    String[] f = (text.length() == 0) ? new String[0] : text.split("\\s+", (min == max) ? -1 : max);
    if (f.length < min || f.length > max)
      throw new IllegalArgumentException("wrong number of fields");
    return f;
  }

  /** Parses a hex guid; it must be a non-empty, even number of hex digits. */
  private static byte[] parseGuid(String hex)
  {
    byte[] guid = null;
    try
    {
      guid = MgwUtil.hexToBytes(hex);
    }
    catch (IllegalArgumentException e)
    {
      // a character that is not a hex digit
    }
    if (guid == null || guid.length == 0)
      throw new IllegalArgumentException("bad guid " + hex);
    return guid;
  }

  /** Parses an element line's name, type and value (null when absent). */
  private static Elem parseElem(String name, String type, String value)
  {
    Elem e = new Elem();
    e.name = name;
    if (type.equals("string"))
    {
      e.valType = 1;
      e.value = value;
    }
    else if (type.equals("integer"))
    {
      e.valType = 2;
      e.value = (value == null) ? null : new BigDecimal(new BigInteger(value));
    }
    else if (type.equals("number"))
    {
      e.valType = 3;
      e.value = (value == null) ? null : new BigDecimal(value);
    }
    else if (type.equals("date"))
    {
      e.valType = 4;
      e.value = (value == null) ? null : Timestamp.valueOf(value);
    }
    else if (type.equals("raw"))
    {
      e.valType = 5;
      e.value = (value == null) ? null : MgwUtil.hexToBytes(value);
      if (value != null && e.value == null)
        throw new IllegalArgumentException("odd number of hex digits in " + value);
    }
    else
    {
      throw new IllegalArgumentException("unknown element type " + type);
    }
    return e;
  }
}
