package oracle.mgw.drivers.mq;

import static oracle.mgw.AgentRun.*;
import static org.junit.jupiter.api.Assertions.*;

import oracle.mgw.AgentRun;

import org.junit.jupiter.api.Test;

/** MQ links, run from the agent's start, with the MQ stand-in's queues in the test database. */
class MQLinkTest
{
  static final byte[] GUID2 = {0x0a, 0x02};
  /** The MQ stand-in's setting: its tables in the test database. */
  static final String MQ_URL = "-DMGW_MQ_URL=" + URL + "?user=mgw&password=mgw";
  /** num_fails, curr_prop_msgs and curr_exq_msgs of subscriber ? */
  static final String STATS = "select concat_ws(' ', num_fails, curr_prop_msgs, curr_exq_msgs)"
      + " from sys.mgw$_subscribers where subscriber_id = ?";
  /** The messages on MQ queue ?, in order: format, priority, expiry, body (text or hex). */
  static final String MQ_MSGS = "select string_agg(concat_ws(' ', rtrim(format), priority, expiry,"
      + " case when format = 'MGW_Byte' or format = '' then encode(data, 'hex')"
      + " else convert_from(data, 'LATIN1') end), ', ' order by seq) from mq.messages where queue = ?";
  /** The messages on database queue ?, in order: priority, expiration, text or hex raw body. */
  static final String AQ_MSGS = "select string_agg(concat_ws(' ', priority, expiration,"
      + " coalesce(text_body, encode(raw_body, 'hex'))), ', ' order by seq) from sys.aq_message"
      + " where queue_name = ?";

  /** A clean database; link MQLINK1 with log queues LOG.IN and LOG.OUT; MQ queues registered as
   *  foreign queues named with '_' for '.' (MQ.SRC is MQ_SRC@MQLINK1). */
  static void setUp(String... mqQueues) throws Exception
  {
    resetDb();
    sql("insert into mq.queues (name) values ('LOG.IN'), ('LOG.OUT')");
    sql("insert into sys.mgw$_links (link_name, queue_manager, hostname, port, channel,"
        + " inbound_log_queue, outbound_log_queue, guid)"
        + " values ('MQLINK1', 'QM1', '127.0.0.1', 1414, 'CH1', 'LOG.IN', 'LOG.OUT', '\\x0a01')");
    for (String q : mqQueues)
    {
      sql("insert into mq.queues (name) values (?)", q);
      sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain, guid)"
          + " values (?, 'MQLINK1', ?, 1, uuid_send(gen_random_uuid()))", q.replace('.', '_'), q);
    }
  }

  /** Subscriber id (prop_type 1 out, 2 in) and its enabled schedule. */
  static void job(String id, int propType, String src, String dest, String exq) throws Exception
  {
    sql("insert into sys.mgw$_subscribers (subscriber_id, prop_type, queue_name, destination,"
        + " exception_queue, guid) values (?, ?, ?, ?, ?, uuid_send(gen_random_uuid()))",
        id, propType, src, dest, exq);
    sql("insert into sys.mgw$_schedules (schedule_id, prop_type, source, destination, guid)"
        + " values (?, ?, ?, ?, uuid_send(gen_random_uuid()))", "SCH_" + id, propType, src, dest);
  }

  /** Database queue MGWUSER.NAME of payload type SYS.MGW_BASIC_MSG_T or RAW, in its own table. */
  static void queue(String name, String type, boolean multiple) throws Exception
  {
    one("select sys.create_queue_table('MGWUSER', ?, ?, ?)", name + "_QT", type, multiple);
    one("select sys.create_queue('MGWUSER', ?, ?)", name, name + "_QT");
  }

  /** Job 1: a link loaded at start, and one created, altered and removed by notification. */
  @Test
  void linkLoadedCreatedAlteredRemoved() throws Exception
  {
    resetDb();
    sql("insert into sys.mgw$_links (link_name, queue_manager, hostname, port, channel,"
        + " inbound_log_queue, outbound_log_queue, guid)"
        + " values ('MQLINK1', 'QM1', '127.0.0.1', 1414, 'CH1', 'LOG.IN', 'LOG.OUT', '\\x0a01')");
    try (AgentRun agent = new AgentRun(0))
    {
      agent.waitLog("Agent is up and running.");
      assertTrue(agent.log().contains("Creating MQSeries messaging link:\n  link          : MQLINK1\n"
                                      + "  queue manager : QM1\n  channel       : CH1\n"));

      Object[] link = {"link_name", "MQLINK2", "queue_manager", "QM2", "hostname", "127.0.0.1",
                       "port", 1414, "channel", "CH2", "max_connections", 1,
                       "inbound_log_queue", "LOG.IN2", "outbound_log_queue", "LOG.OUT2"};
      AgentRun.notify(5, GUID2, link);
      agent.waitLog("Link MQLINK2 has been created.");
      assertTrue(agent.log().contains("Creating MQSeries messaging link:\n  link          : MQLINK2\n"));

      link[7] = 1415;
      link[11] = 2;
      AgentRun.notify(8, GUID2, link);
      agent.waitLog("Link MQLINK2 has been altered.");
      assertTrue(agent.log().contains("Altering MQSeries messaging link:\n  link          : MQLINK2\n"));
      assertTrue(agent.log().contains("  port          : 1415\n  user          : \n"
                                      + "  connections   : 2\n"));

      AgentRun.notify(11, GUID2);
      agent.waitLog("Link MQLINK2 has been removed.");
      assertEquals(0, agent.shutdown());
    }
  }

  /** Job 6: a message put on the MQ source queue of an idle inbound job is found by polling. */
  @Test
  void messageOnSourceQueueStartsJob() throws Exception
  {
    resetDb();
    one("select sys.create_queue_table('MGWUSER', 'DEST_QT', 'SYS.MGW_BASIC_MSG_T', false)");
    one("select sys.create_queue('MGWUSER', 'DESTQ', 'DEST_QT')");
    sql("insert into mq.queues (name) values ('MQ.SRC'), ('LOG.IN'), ('LOG.OUT')");
    sql("insert into sys.mgw$_links (link_name, queue_manager, hostname, port, channel,"
        + " inbound_log_queue, outbound_log_queue, guid)"
        + " values ('MQLINK1', 'QM1', '127.0.0.1', 1414, 'CH1', 'LOG.IN', 'LOG.OUT', '\\x0a01')");
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain, guid)"
        + " values ('SRCQ', 'MQLINK1', 'MQ.SRC', 1, '\\x0b01')");
    sql("insert into sys.mgw$_subscribers (subscriber_id, prop_type, queue_name, destination, guid)"
        + " values ('SUB_IN', 2, 'SRCQ@MQLINK1', 'MGWUSER.DESTQ', '\\x0c01')");
    sql("insert into sys.mgw$_schedules (schedule_id, prop_type, source, destination, guid)"
        + " values ('SCH_IN', 2, 'SRCQ@MQLINK1', 'MGWUSER.DESTQ', '\\x0d01')");
    try (AgentRun agent = new AgentRun(1, MQ_URL))
    {
      agent.waitLog("Polling thread: SUB_IN new msgCount = 0");
      sql("insert into mq.messages (queue, format, data)"
          + " values ('MQ.SRC', 'MQSTR', convert_to('hello from MQ', 'LATIN1'))");
      agent.waitLog("Polling thread: SUB_IN new msgCount = 1");
      waitFor("hello from MQ", "select text_body from sys.aq_messages where queue = 'DESTQ'");
      waitFor(0, "select count(*) from mq.messages");
      assertEquals(0, agent.shutdown());
    }
  }

  /** Job 2: text, raw, and MGW_MQ_* header values from a database queue to an MQ queue. */
  @Test
  void outboundToMQQueue() throws Exception
  {
    setUp("MQ.DEST");
    queue("SRCQ", "SYS.MGW_BASIC_MSG_T", true);
    one("select sys.add_subscriber('MGWUSER.SRCQ', 'MGW_SUB_OUT')");
    job("SUB_OUT", 1, "MGWUSER.SRCQ", "MQ_DEST@MQLINK1", null);
    // AQ priority 2 is MQ 7 (9 - p); an expiration of 600 s is an expiry of about 6000 tenths
    one("select sys.enqueue('MGWUSER.SRCQ', null, 'text to MQ', 2, 0, 600)");
    one("select sys.enqueue('MGWUSER.SRCQ', '\\x010203'::bytea)");
    byte[] id = (byte[]) one("select sys.enqueue('MGWUSER.SRCQ', null, 'headers win', 2, 0, 600)");
    sql("insert into sys.aq_header (msgid, name, type, integer_value, text_value, raw_value) values"
        + " (?, 'MGW_MQ_priority', 6, 3, null, null), (?, 'MGW_MQ_expiry', 6, 1234, null, null),"
        + " (?, 'MGW_MQ_format', 1, null, 'MYFMT', null),"
        + " (?, 'MGW_MQ_correlationId', 2, null, null, '\\x0c0c')", id, id, id, id);
    try (AgentRun agent = new AgentRun(0, MQ_URL))
    {
      waitFor("0 3 0", STATS, "SUB_OUT");
      assertEquals("MQSTR 7 ~6000 text to MQ, MGW_Byte 8 -1 010203, MYFMT 3 1234 headers win",
          one(MQ_MSGS.replace("expiry,", "case when expiry between 5000 and 6000 then '~6000'"
              + " else expiry::text end,"), "MQ.DEST"));
      assertEquals("0c0c", one("select encode(correlation_id, 'hex') from mq.messages where format = 'MYFMT'"));
      waitFor(0, "select count(*) from mgwuser.aq$srcq_qt");
      assertEquals(0, agent.shutdown());
    }
  }

  /** Job 3: MQ messages to a database queue, their descriptor as MGW_MQ_* header values. */
  @Test
  void inboundFromMQQueue() throws Exception
  {
    setUp("MQ.SRC");
    queue("DESTQ", "SYS.MGW_BASIC_MSG_T", false);
    job("SUB_IN", 2, "MQ_SRC@MQLINK1", "MGWUSER.DESTQ", null);
    sql("insert into mq.messages (queue, format, data, priority, expiry, correlation_id,"
        + " reply_to_queue_name, user_id) values ('MQ.SRC', 'MQSTR', convert_to('text from MQ',"
        + " 'LATIN1'), 4, 600, '\\x0c0c', 'REPLY.Q', 'mquser'), ('MQ.SRC', '', '\\x0102', 0, -1,"
        + " default, default, default)");
    try (AgentRun agent = new AgentRun(0, MQ_URL))
    {
      waitFor("0 2 0", STATS, "SUB_IN");
      // MQ priority 4 is 5 (9 - p); an expiry of 600 tenths is 60 s
      assertEquals("5 60 text from MQ, 9 -1 0102", one(AQ_MSGS, "DESTQ"));
      assertEquals("MGW_MQ_correlationId 0c0c, MGW_MQ_expiry 600, MGW_MQ_format MQSTR   ,"
          + " MGW_MQ_priority 4, MGW_MQ_replyToQueueName REPLY.Q, MGW_MQ_userId mquser",
          one("select string_agg(concat_ws(' ', h.name, coalesce(h.text_value, h.integer_value::text,"
              + " encode(h.raw_value, 'hex'))), ', ' order by h.name) from sys.aq_header h"
              + " join sys.aq_message m using (msgid) where m.text_body is not null and h.name in"
              + " ('MGW_MQ_priority', 'MGW_MQ_expiry', 'MGW_MQ_format', 'MGW_MQ_replyToQueueName',"
              + " 'MGW_MQ_userId', 'MGW_MQ_correlationId')"));
      waitFor(0, "select count(*) from mq.messages where queue = 'MQ.SRC'");
      assertEquals(0, agent.shutdown());
    }
  }

  /** Arms a deferred trigger on table so that the first commit storing a row where cond fails. */
  static void failFirstCommit(String name, String table, String cond) throws Exception
  {
    sql("drop sequence if exists mgwuser." + name);
    sql("create sequence mgwuser." + name);
    sql("create or replace function mgwuser." + name + "() returns trigger language plpgsql as $$ begin"
        + " if nextval('mgwuser." + name + "') = 1 then raise exception '" + name + " fails'; end if;"
        + " return null; end $$");
    sql("create constraint trigger " + name + " after insert on " + table + " deferrable initially"
        + " deferred for each row when (" + cond + ") execute function mgwuser." + name + "()");
  }

  /** Job 4: both ways at once, each target's first commit failing: all arrive, once, in order. */
  @Test
  void exactlyOnceAfterFailedCommits() throws Exception
  {
    setUp("MQ.SRC", "MQ.DEST");
    queue("SRCQ", "RAW", true);
    queue("DESTQ", "RAW", false);
    one("select sys.add_subscriber('MGWUSER.SRCQ', 'MGW_SUB_OUT')");
    job("SUB_OUT", 1, "MGWUSER.SRCQ", "MQ_DEST@MQLINK1", null);
    job("SUB_IN", 2, "MQ_SRC@MQLINK1", "MGWUSER.DESTQ", null);
    for (int i = 0; i < 5; i++)
    {
      one("select sys.enqueue('MGWUSER.SRCQ', ?)", new byte[] {(byte) i});
      sql("insert into mq.messages (queue, data) values ('MQ.SRC', ?)", new byte[] {(byte) i});
    }
    failFirstCommit("mq_commit", "mq.messages", "new.queue = 'MQ.DEST'");
    failFirstCommit("aq_commit", "sys.aq_message", "new.queue_name = 'DESTQ'");
    try (AgentRun agent = new AgentRun(0, MQ_URL))
    {
      waitFor("0 5 0", STATS, "SUB_OUT");
      waitFor("0 5 0", STATS, "SUB_IN");
      assertEquals("MGW_Byte 8 -1 00, MGW_Byte 8 -1 01, MGW_Byte 8 -1 02, MGW_Byte 8 -1 03,"
          + " MGW_Byte 8 -1 04", one(MQ_MSGS, "MQ.DEST"));
      assertEquals("9 -1 00, 9 -1 01, 9 -1 02, 9 -1 03, 9 -1 04", one(AQ_MSGS, "DESTQ"));
      // each target's first commit failed (trigger call 1), then its five messages were stored
      assertEquals(6L, one("select last_value from mgwuser.mq_commit"));
      assertEquals(6L, one("select last_value from mgwuser.aq_commit"));
      assertTrue(agent.log().contains("aq_commit fails"));
      waitFor(0, "select count(*) from mgwuser.aq$srcq_qt");
      waitFor(0, "select count(*) from mq.messages where queue = 'MQ.SRC'");
      // left on the link's log queues: the outbound job's last enq log record, no deq log record
      waitFor("LOG.OUT 1", "select string_agg(queue || ' ' || n, ', ') from (select queue, count(*) n"
          + " from mq.messages where queue like 'LOG.%' group by queue) l");
      assertEquals(0, agent.shutdown());
    }
  }

  /** Job 3: while the inbound log queue is missing the job fails; once it is back, each arrives once. */
  @Test
  void missingLogQueueDelaysMessages() throws Exception
  {
    setUp("MQ.SRC");
    queue("RDESTQ", "RAW", false);
    job("SUB_IN", 2, "MQ_SRC@MQLINK1", "MGWUSER.RDESTQ", null);
    sql("insert into mq.messages (queue, data) values ('MQ.SRC', '\\x01')");
    try (AgentRun agent = new AgentRun(0, MQ_URL))
    {
      waitFor("0 1 0", STATS, "SUB_IN");
      sql("delete from mq.queues where name = 'LOG.IN'");
      sql("insert into mq.messages (queue, data) values ('MQ.SRC', '\\x02'), ('MQ.SRC', '\\x03'),"
          + " ('MQ.SRC', '\\x04')");
      waitFor(true, "select num_fails > 0 from sys.mgw$_subscribers");
      sql("insert into mq.queues (name) values ('LOG.IN')");
      waitFor(0, "select count(*) from mq.messages where queue = 'MQ.SRC'");
      waitFor("0 4 0", STATS, "SUB_IN");
      assertEquals("9 -1 01, 9 -1 02, 9 -1 03, 9 -1 04", one(AQ_MSGS, "RDESTQ"));
      assertEquals(0, agent.shutdown());
    }
  }

  /** Job 5: a text MQ message has no RAW form: it goes to the MQ exception queue, the rest on. */
  @Test
  void undeliverableMessageGoesToExceptionQueue() throws Exception
  {
    setUp("MQ.SRC", "MQ.EXQ");
    queue("RDESTQ", "RAW", false);
    job("SUB_IN", 2, "MQ_SRC@MQLINK1", "MGWUSER.RDESTQ", "MQ_EXQ@MQLINK1");
    sql("insert into mq.messages (queue, format, data, expiry) values ('MQ.SRC', '', '\\x01', -1),"
        + " ('MQ.SRC', 'MQSTR', convert_to('no RAW form', 'LATIN1'), 600), ('MQ.SRC', '', '\\x02', -1)");
    try (AgentRun agent = new AgentRun(0, MQ_URL))
    {
      waitFor("0 2 1", STATS, "SUB_IN");
      assertEquals("9 -1 01, 9 -1 02", one(AQ_MSGS, "RDESTQ"));
      // moved unconverted, without expiry
      waitFor("MQSTR 0 -1 no RAW form", MQ_MSGS, "MQ.EXQ");
      waitFor(0, "select count(*) from mq.messages where queue = 'MQ.SRC'");
      assertEquals(0, agent.shutdown());
    }
  }
}
