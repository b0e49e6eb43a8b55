/*
 * Each test reloads the database, builds queue tables, queues, foreign queues on AQLINK and
 * subscriber and schedule rows, and enqueues messages. Only then does it start its own agent and
 * wait on subscriber statistics before checking what reached the destination queues. Since AQLINK
 * points back at this database, both directions end on queues in schema MGWUSER, read in enqueue
 * order through sys.aq_message.seq. Each test reloads the database, so no test depends on another.
 */
package oracle.mgw.drivers.aq;

import static oracle.mgw.AgentRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import oracle.mgw.AgentRun;

import org.junit.jupiter.api.Test;

/**
 * Propagation between database queues, the agent started as the README starts it: the local
 * queues (link oracleMgwAq) and the queues of link AQLINK (option AQ_FOREIGN_MSGLINK), which
 * points at this same database.
 */
class PropagationTest
{
  static final String TEXT = "hello";
  static final byte[] RAW = {1, 2, 3};
  /**
   * 5000 characters, the last one different from the rest.
   */
  static final String BIG_TEXT = "t".repeat(4999) + "!";
  /**
   * 3000 bytes, each set to 7 by the static block below.
   */
  static final byte[] BIG_RAW = new byte[3000];
  /**
   * The expected result of checkArrived's header query, with name:type:value entries sorted by
   * name. nu has an empty value because all its value columns are null, ra is bytes 09 08 in hex,
   * and lo is 2^53+1, which a double could not hold.
   */
  static final String HEADER = "bo:3:1,by:4:-5,da:10:2024-01-02 03:04:05,do:9:2.25,fl:8:1.5,in:6:70000,"
      + "lo:7:9007199254740993,nu:1:,ra:2:0908,sh:5:300,te:1:abc";

  static
  {
    Arrays.fill(BIG_RAW, (byte) 7);
  }

  /**
   * Sixteen random bytes per call, so every row inserted in a run gets its own guid.
   */
  static byte[] guid()
  {
    UUID u = UUID.randomUUID();
    return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
  }

  /** Link AQLINK to this database with its log queues, and queue tables of both payload types. */
  static void setUp() throws Exception
  {
    resetDb();
    one("select sys.create_queue_table('MGWUSER', 'LOG_QT', 'RAW', false)");
    one("select sys.create_queue('MGWUSER', 'LINK_IN_LOG', 'LOG_QT')");
    one("select sys.create_queue('MGWUSER', 'LINK_OUT_LOG', 'LOG_QT')");
    one("select sys.create_queue_table('MGWUSER', 'BASIC_MQT', 'SYS.MGW_BASIC_MSG_T', true)");
    one("select sys.create_queue_table('MGWUSER', 'BASIC_QT', 'SYS.MGW_BASIC_MSG_T', false)");
    one("select sys.create_queue_table('MGWUSER', 'RAW_MQT', 'RAW', true)");
    one("select sys.create_queue_table('MGWUSER', 'RAW_QT', 'RAW', false)");
    // AQLINK has no host or queue manager, only credentials and log queues; its options below say
    // where it connects.
    sql("insert into sys.mgw$_links (link_name, username, password, inbound_log_queue, outbound_log_queue, guid)"
        + " values ('AQLINK', 'mgw', ?, 'MGWUSER.LINK_IN_LOG', 'MGWUSER.LINK_OUT_LOG', ?)", "mgw".getBytes(), guid());
    // AQ_DATABASE is the same host:port/db the agent itself uses.
    sql("insert into sys.mgw$_link_options values ('AQLINK', 'AQ_FOREIGN_MSGLINK', 'TRUE'),"
        + " ('AQLINK', 'AQ_DATABASE', ?), ('AQLINK', 'AQ_DBCONN_TYPE', 'THIN')", "127.0.0.1:5432/" + DB);
  }

  static void queue(String name, String table) throws Exception
  {
    one("select sys.create_queue('MGWUSER', ?, ?)", name, table);
  }

  static void foreignQueue(String name, String providerQueue) throws Exception
  {
    // Every foreign queue here is on AQLINK with domain 1.
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain, guid)"
        + " values (?, 'AQLINK', ?, 1, ?)", name, providerQueue, guid());
  }

  /** Subscriber id (prop_type 1 out, 2 in) with a schedule of the given state; gives its guid. */
  static byte[] job(String id, int propType, String src, String dest, String exq, int state) throws Exception
  {
    // The schedule gets the name SCH_ plus the id, with the same source and destination as the
    // subscriber.
    sql("insert into sys.mgw$_subscribers (subscriber_id, prop_type, queue_name, destination,"
        + " exception_queue, guid) values (?, ?, ?, ?, ?, ?)", id, propType, src, dest, exq, guid());
    byte[] sch = guid();
    sql("insert into sys.mgw$_schedules (schedule_id, prop_type, source, destination, state, guid)"
        + " values (?, ?, ?, ?, ?, ?)", "SCH_" + id, propType, src, dest, state, sch);
    // The schedule guid is returned so that a test can change that schedule and name it in a
    // notification.
    return sch;
  }

  static byte[] enqueue(String queue, byte[] raw, String text) throws Exception
  {
    // sys.enqueue returns the new message's id as bytes.
    return (byte[]) one("select sys.enqueue(?, ?, ?)", queue, raw, text);
  }

  /** On basicQ: text body, raw body, header values of each type, large text, large raw; on rawQ: two. */
  static void enqueueAll(String basicQ, String rawQ) throws Exception
  {
    enqueue(basicQ, null, TEXT);
    enqueue(basicQ, RAW, null);
    // priority is 3 and correlation is corr3, as messages reads them back; the id is kept so the
    // header rows below attach to this message.
    byte[] id = (byte[]) one("select sys.enqueue(?, null, 'h', 3, 0, -1, 'corr3')", basicQ);
    // One header per type code from 1 to 10, plus nu as type 1 with every value column null.
    sql("insert into sys.aq_header (msgid, name, type, text_value, raw_value, integer_value,"
        + " number_value, date_value) values (?, 'te', 1, 'abc', null, null, null, null),"
        + " (?, 'ra', 2, null, '\\x0908', null, null, null), (?, 'bo', 3, null, null, 1, null, null),"
        + " (?, 'by', 4, null, null, -5, null, null), (?, 'sh', 5, null, null, 300, null, null),"
        + " (?, 'in', 6, null, null, 70000, null, null), (?, 'lo', 7, null, null, null, 9007199254740993, null),"
        + " (?, 'fl', 8, null, null, null, 1.5, null), (?, 'do', 9, null, null, null, 2.25, null),"
        + " (?, 'da', 10, null, null, null, null, ?), (?, 'nu', 1, null, null, null, null, null)",
        id, id, id, id, id, id, id, id, id, id,
        Timestamp.valueOf("2024-01-02 03:04:05"), id);
    enqueue(basicQ, null, BIG_TEXT);
    enqueue(basicQ, BIG_RAW, null);
    enqueue(rawQ, RAW, null);
    enqueue(rawQ, BIG_RAW, null);
  }

  /** The messages on queue OWNER.NAME in order: text body, raw body, priority, correlation. */
  static List<List<Object>> messages(String queue) throws Exception
  {
    List<List<Object>> rows = new ArrayList<>();
    // The filter joins owner and queue name, so callers pass OWNER.NAME.
    try (Connection c = db(); PreparedStatement ps = c.prepareStatement("select text_body, raw_body, priority,"
        + " correlation from sys.aq_message where owner || '.' || queue_name = ? order by seq"))
    {
      ps.setString(1, queue);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        rows.add(Arrays.asList(rs.getString(1), rs.getBytes(2), rs.getInt(3), rs.getString(4)));
    }
    return rows;
  }

  static void assertMessage(List<Object> m, String text, byte[] raw, int priority, String corr)
  {
    assertEquals(text, m.get(0));
    assertArrayEquals(raw, (byte[]) m.get(1));
    assertEquals(priority, m.get(2));
    assertEquals(corr, m.get(3));
  }

  /** What enqueueAll put on the source queues arrived once and in order on basicQ and rawQ. */
  static void checkArrived(String basicQ, String rawQ) throws Exception
  {
    List<List<Object>> b = messages(basicQ);
    assertEquals(5, b.size());
    // Plain enqueues come back with priority 1 and no correlation.
    assertMessage(b.get(0), TEXT, null, 1, null);
    assertMessage(b.get(1), null, RAW, 1, null);
    assertMessage(b.get(2), "h", null, 3, "corr3");
    assertMessage(b.get(3), BIG_TEXT, null, 1, null);
    assertMessage(b.get(4), null, BIG_RAW, 1, null);
    // Only the third message has headers, so the aggregate over the whole queue must equal HEADER;
    // coalesce takes the first non-null value column, and '' for nu.
    assertEquals(HEADER, one("select string_agg(h.name || ':' || h.type || ':' || coalesce(h.text_value,"
        + " encode(h.raw_value, 'hex'), h.integer_value::text, h.number_value::text, h.date_value::text, ''),"
        + " ',' order by h.name) from sys.aq_header h join sys.aq_message m using (msgid)"
        + " where m.owner || '.' || m.queue_name = ?", basicQ));
    List<List<Object>> r = messages(rawQ);
    assertEquals(2, r.size());
    assertMessage(r.get(0), null, RAW, 1, null);
    assertMessage(r.get(1), null, BIG_RAW, 1, null);
  }

  /** num_fails, curr_prop_msgs and curr_exq_msgs of subscriber ? */
  static final String STATS = "select concat_ws(' ', num_fails, curr_prop_msgs, curr_exq_msgs)"
      + " from sys.mgw$_subscribers where subscriber_id = ?";

  @Test
  void outboundToForeignLink() throws Exception
  {
    setUp();
    queue("SRCQ", "BASIC_MQT");
    queue("RSRCQ", "RAW_MQT");
    queue("FDESTQ", "BASIC_QT");
    queue("FRDESTQ", "RAW_QT");
    one("select sys.add_subscriber('MGWUSER.SRCQ', 'MGW_SUB1')");
    one("select sys.add_subscriber('MGWUSER.RSRCQ', 'MGW_SUB2')");
    foreignQueue("FDEST", "MGWUSER.FDESTQ");
    foreignQueue("FRDEST", "MGWUSER.FRDESTQ");
    job("SUB1", 1, "MGWUSER.SRCQ", "FDEST@AQLINK", null, 1);
    job("SUB2", 1, "MGWUSER.RSRCQ", "FRDEST@AQLINK", null, 1);
    enqueueAll("MGWUSER.SRCQ", "MGWUSER.RSRCQ");
    try (AgentRun agent = new AgentRun(0))
    {
      // "0 5 0" reads as 0 failures, 5 propagated and 0 to the exception queue.
      waitFor("0 5 0", STATS, "SUB1");
      waitFor("0 2 0", STATS, "SUB2");
      checkArrived("MGWUSER.FDESTQ", "MGWUSER.FRDESTQ");
      // Empty source tables show that each propagated message was also removed from its source.
      assertEquals(0L, one("select count(*) from mgwuser.aq$basic_mqt"));
      assertEquals(0L, one("select count(*) from mgwuser.aq$raw_mqt"));
    }
  }

  @Test
  void inboundFromForeignLink() throws Exception
  {
    setUp();
    queue("FSRCQ", "BASIC_MQT");
    queue("FRSRCQ", "RAW_QT");
    queue("DESTQ", "BASIC_QT");
    queue("RDESTQ", "RAW_QT");
    // the agent adds it too (and is told it is one already)
    one("select sys.add_subscriber('MGWUSER.FSRCQ', 'MGW_SUB1')");
    foreignQueue("FSRC", "MGWUSER.FSRCQ");
    foreignQueue("FRSRC", "MGWUSER.FRSRCQ");
    // Inbound jobs read from the foreign queues on AQLINK and write to the local ones.
    job("SUB1", 2, "FSRC@AQLINK", "MGWUSER.DESTQ", null, 1);
    job("SUB2", 2, "FRSRC@AQLINK", "MGWUSER.RDESTQ", null, 1);
    enqueueAll("MGWUSER.FSRCQ", "MGWUSER.FRSRCQ");
    try (AgentRun agent = new AgentRun(0))
    {
      waitFor("0 5 0", STATS, "SUB1");
      waitFor("0 2 0", STATS, "SUB2");
      checkArrived("MGWUSER.DESTQ", "MGWUSER.RDESTQ");
      assertEquals(0L, one("select count(*) from mgwuser.aq$basic_mqt where queue = 'FSRCQ'"));
      // RDESTQ shares RAW_QT with FRSRCQ, so the count is filtered by queue.
      assertEquals(0L, one("select count(*) from mgwuser.aq$raw_qt where queue = 'FRSRCQ'"));
    }
  }

  @Test
  void subscriberRuleSelectsMessages() throws Exception
  {
    setUp();
    queue("FSRCQ", "RAW_MQT");
    queue("DESTQ", "RAW_QT");
    // OTHER also subscribes, so both messages stay on the source table after MGW_SUB1 takes its
    // one.
    one("select sys.add_subscriber('MGWUSER.FSRCQ', 'OTHER')");
    foreignQueue("FSRC", "MGWUSER.FSRCQ");
    job("SUB1", 2, "FSRC@AQLINK", "MGWUSER.DESTQ", null, 1);
    // The doubled quotes store the rule corrid = 'A'.
    sql("update sys.mgw$_subscribers set rule = 'corrid = ''A''' where subscriber_id = 'SUB1'");
    try (AgentRun agent = new AgentRun(0))
    {
      // the agent subscribes MGW_SUB1 with the rule
      waitFor("corrid = 'A'", "select rule from sys.aq_subscriber where name = 'MGW_SUB1'");
      // B is enqueued first and A second, and only A matches the rule.
      one("select sys.enqueue('MGWUSER.FSRCQ', '\\x01', null, 1, 0, -1, 'B')");
      one("select sys.enqueue('MGWUSER.FSRCQ', '\\x02', null, 1, 0, -1, 'A')");
      waitFor("0 1 0", STATS, "SUB1");
      List<List<Object>> m = messages("MGWUSER.DESTQ");
      assertEquals(1, m.size());
      assertMessage(m.get(0), null, new byte[] {2}, 1, "A");
      // The two rows left are OTHER's copies: MGW_SUB1's copy of A is gone, and it never had B.
      assertEquals("OTHER:B,OTHER:A", one("select string_agg(consumer_name || ':' || corr_id, ','"
          + " order by seq) from mgwuser.aq$raw_mqt"));
    }
  }

  @Test
  void targetCommitFailureIsRecovered() throws Exception
  {
    setUp();
    queue("SRCQ", "RAW_MQT");
    queue("FDESTQ", "RAW_QT");
    one("select sys.add_subscriber('MGWUSER.SRCQ', 'MGW_SUB1')");
    foreignQueue("FDEST", "MGWUSER.FDESTQ");
    job("SUB1", 1, "MGWUSER.SRCQ", "FDEST@AQLINK", null, 1);
    for (int i = 0; i < 10; i++)
      enqueue("MGWUSER.SRCQ", new byte[] {(byte) i}, null);
    // armed: the first commit that stores messages on the target queue fails, as a deferred
    // constraint can make a commit fail
    sql("drop sequence if exists mgwuser.commits");
    // The trigger is deferred to commit time and fires once per row inserted on FDESTQ. Each
    // firing draws from the sequence, and only the first draw (value 1) raises, so exactly one
    // commit fails.
    sql("create sequence mgwuser.commits");
    sql("create or replace function mgwuser.fail_first_commit() returns trigger language plpgsql as"
        + " $$ begin if nextval('mgwuser.commits') = 1 then raise exception 'target commit fails'; end if;"
        + " return null; end $$");
    sql("create constraint trigger fail_first_commit after insert on sys.aq_message deferrable"
        + " initially deferred for each row when (new.queue_name = 'FDESTQ')"
        + " execute function mgwuser.fail_first_commit()");
    try (AgentRun agent = new AgentRun(0))
    {
      // All 10 must arrive once each and in order, with the source empty, after the failed commit.
      waitFor("0 10 0", STATS, "SUB1");
      assertTrue(agent.log().contains("target commit fails"));
      List<List<Object>> m = messages("MGWUSER.FDESTQ");
      assertEquals(10, m.size());
      for (int i = 0; i < 10; i++)
        assertMessage(m.get(i), null, new byte[] {(byte) i}, 1, null);
      assertEquals(0L, one("select count(*) from mgwuser.aq$raw_mqt"));
    }
  }

  @Test
  void undeliverableMessageGoesToExceptionQueue() throws Exception
  {
    setUp();
    queue("SRCQ", "BASIC_MQT");
    // The exception queue lives on the same BASIC_MQT table as the source.
    one("select sys.create_queue('MGWUSER', 'EXQ', 'BASIC_MQT', 'EXCEPTION_QUEUE')");
    queue("FDESTQ", "RAW_QT");
    one("select sys.add_subscriber('MGWUSER.SRCQ', 'MGW_SUB1')");
    one("select sys.add_subscriber('MGWUSER.SRCQ', 'MGW_SUB2')");
    foreignQueue("FDEST", "MGWUSER.FDESTQ");
    // both take the queue's messages to a RAW queue; SUB1 has an exception queue, SUB2 none
    job("SUB1", 1, "MGWUSER.SRCQ", "FDEST@AQLINK", "MGWUSER.EXQ", 1);
    // SUB2 is inserted directly, with no exception queue and no schedule of its own.
    sql("insert into sys.mgw$_subscribers (subscriber_id, prop_type, queue_name, destination, guid)"
        + " values ('SUB2', 1, 'MGWUSER.SRCQ', 'FDEST@AQLINK', ?)", guid());
    enqueue("MGWUSER.SRCQ", new byte[] {1}, null);
    // This text message cannot go to the RAW destination FDESTQ.
    enqueue("MGWUSER.SRCQ", null, "a text body has no RAW form");
    enqueue("MGWUSER.SRCQ", new byte[] {2}, null);
    try (AgentRun agent = new AgentRun(0))
    {
      // For SUB1, two messages are propagated and one goes to its exception queue.
      waitFor("0 2 1", STATS, "SUB1");
      assertEquals("a text body has no RAW form", one("select text_body from mgwuser.aq$basic_mqt"
          + " where queue = 'EXQ' and consumer_name = 'MGW_SUB1'"));
      // SUB2 fails again and again: its messages stay, its failures are written
      waitFor("true", "select num_fails > 0 and err_time is not null and err_message like '%RAW payload'"
          + " from sys.mgw$_subscribers where subscriber_id = 'SUB2'");
      // A count of 3 shows SUB2 removed none of its copies, not even the two RAW ones; the two
      // messages on FDESTQ below are SUB1's.
      assertEquals(3L, one("select count(*) from mgwuser.aq$basic_mqt where consumer_name = 'MGW_SUB2'"));
      List<List<Object>> m = messages("MGWUSER.FDESTQ");
      assertEquals(2, m.size());
      assertMessage(m.get(0), null, new byte[] {1}, 1, null);
      assertMessage(m.get(1), null, new byte[] {2}, 1, null);
    }
  }

  @Test
  void disabledScheduleStopsPropagation() throws Exception
  {
    setUp();
    queue("SRCQ", "RAW_MQT");
    queue("FDESTQ", "RAW_QT");
    one("select sys.add_subscriber('MGWUSER.SRCQ', 'MGW_SUB1')");
    foreignQueue("FDEST", "MGWUSER.FDESTQ");
    byte[] sch = job("SUB1", 1, "MGWUSER.SRCQ", "FDEST@AQLINK", null, 1);
    enqueue("MGWUSER.SRCQ", new byte[] {1}, null);
    // level 2 for the engine (0x10): the polling thread traces the jobs it looks at
    try (AgentRun agent = new AgentRun(0x12))
    {
      waitFor("0 1 0", STATS, "SUB1");
      // The schedule row is changed first, and then notification 22 names it by guid.
      sql("update sys.mgw$_schedules set state = 0 where guid = ?", sch);
      AgentRun.notify(22, sch);
      agent.waitLog("MGW subscriber SUB1 has been deactivated.");
      enqueue("MGWUSER.SRCQ", new byte[] {2}, null);
      // the polling thread passes the deactivated job by
      agent.waitLog("Polling checking job: SUB1 state = 0", agent.log().length());
      // Message 2 stays on the source and the statistics are unchanged.
      assertEquals(1L, one("select count(*) from mgwuser.aq$raw_mqt"));
      assertEquals("0 1 0", one(STATS, "SUB1"));
      sql("update sys.mgw$_schedules set state = 1 where guid = ?", sch);
      AgentRun.notify(21, sch);
      // Once the schedule is enabled again, the waiting message goes too, for 2 in all.
      waitFor("0 2 0", STATS, "SUB1");
      assertEquals(2, messages("MGWUSER.FDESTQ").size());
      assertEquals(0L, one("select count(*) from mgwuser.aq$raw_mqt"));
    }
  }
}
