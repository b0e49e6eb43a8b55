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
}
