/*
 * Runs one agent process for the whole class against a freshly reloaded database holding one MQ
 * link, one foreign queue, a disabled schedule and one subscriber, then drives it step by step.
 * The tests run in their @Order sequence and share the static agent, so each step sees what the
 * earlier ones left: SCH2 from step 4 is expected to activate SUB1, step 5 removes the link, and
 * step 7 ends the process. Commands go in as pipe rows and notifications as notify-queue rows, and
 * results are read back from the agent's log file and from the gateway and subscriber tables.
 */
package oracle.mgw.admin;

import static oracle.mgw.AgentRun.*;
import static org.junit.jupiter.api.Assertions.*;

import oracle.mgw.AgentRun;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The agent started as the README starts it, on a catalog of one MQ link, one foreign queue, a
 * disabled schedule and a new subscriber; then driven by pipe commands and notifications.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminJobsTest
{
  /**
   * Shared by every ordered test; started once in start and forcibly destroyed in stop, even when
   * shutdownByPipe has already ended it.
   */
  static AgentRun agent;

  /**
   * Two-byte guid whose hex form shows up in log lines: guid(13, 2) gives bytes 0x0d 0x02, which
   * the agent prints as 0d02. Values above 127 wrap when cast to byte.
   */
  static byte[] guid(int a, int b)
  {
    return new byte[] {(byte)a, (byte)b};
  }

  @BeforeAll
  static void start() throws Exception
  {
    // The reload must come first, because the inserts below expect a clean catalog with its single
    // gateway row.
    resetDb();
    // startLoadsConfiguration later reads this value back as "connections   : 2" on the AQ link.
    sql("update sys.mgw$_gateway set max_connections = 2");
    one("select sys.create_queue_table('MGWUSER', 'SRC_QT', 'RAW', true)");
    // MGWUSER.SRCQ must exist before the agent starts, since the schedule and both subscribers
    // name it as their source.
    one("select sys.create_queue('MGWUSER', 'SRCQ', 'SRC_QT')");
    // MQ.Q1 backs foreign queue DESTQ, and LOGIN and LOGOUT are the names given to the link as its
    // inbound and outbound log queues.
    sql("insert into mq.queues (name) values ('MQ.Q1'), ('LOGIN'), ('LOGOUT')");
    sql("insert into sys.mgw$_links (link_name, queue_manager, hostname, port, channel, username, password,"
        + " inbound_log_queue, outbound_log_queue, guid) values ('MQLINK', 'QM1', '127.0.0.1', 1414, 'CH1',"
        + " 'mq', ?, 'LOGIN', 'LOGOUT', ?)", "pw".getBytes(), guid(10, 1));
    sql("insert into sys.mgw$_foreign_queues (name, link_name, provider_queue, domain, guid)"
        + " values ('DESTQ', 'MQLINK', 'MQ.Q1', 1, ?)", guid(11, 1));
    // SCH1 starts with state 0. The guid prefixes are 10 for the link, 11 for foreign queues, 12
    // for schedules and 13 for subscribers, and the notifications below keep that pattern.
    sql("insert into sys.mgw$_schedules (schedule_id, prop_type, source, destination, state, guid)"
        + " values ('SCH1', 1, 'MGWUSER.SRCQ', 'DESTQ@MQLINK', 0, ?)", guid(12, 1));
    // SUB1 starts with config_state 1, 3 failures, message 'old' and 7 propagated messages, so
    // startLoadsConfiguration can show that the agent rewrote them as 2, 0, null and 0.
    sql("insert into sys.mgw$_subscribers (subscriber_id, prop_type, queue_name, destination, guid,"
        + " config_state, num_fails, err_message, curr_prop_msgs) values ('SUB1', 1, 'MGWUSER.SRCQ',"
        + " 'DESTQ@MQLINK', ?, 1, 3, 'old', 7)", guid(13, 1));
    agent = new AgentRun(0);
    // waitLog fails early if the process dies before it writes its ready line.
    agent.waitLog("Agent is up and running.");
  }

  @AfterAll
  static void stop()
  {
    agent.close();
  }

  @Test
  @Order(1)
  void startLoadsConfiguration() throws Exception
  {
    String log = agent.log();
    assertTrue(log.contains("link          : MQLINK"));
    assertTrue(log.contains("Queue DESTQ@MQLINK has been registered."));
    assertTrue(log.contains("Propagation Schedule SCH1 has been added."));
    assertTrue(log.contains("MGW subscriber SUB1(MGWUSER.SRCQ --> DESTQ@MQLINK) has been created."));
    // the AQ link's connections, one a worker, come from max_connections
    assertTrue(log.contains("link          : oracleMgwAq"));
    assertTrue(log.contains("connections   : 2"));
    // The test expects status 4 while the agent runs; shutdownByPipe expects 5 once it has
    // stopped.
    assertEquals(4, one("select agent_status from sys.mgw$_gateway"));
    // coalesce turns a null err_message into the word null, so the whole row compares as one
    // string.
    assertEquals("2 0 null 0", one("select concat_ws(' ', config_state, num_fails, coalesce(err_message, 'null'),"
                                   + " curr_prop_msgs) from sys.mgw$_subscribers"));
  }

  @Test
  @Order(2)
  void pingIsAnswered() throws Exception
  {
    // Pipe action 2 is expected to be answered with action 101 on Mgw_Response_Pipe.
    pipe(2);
    // Polls at most 50 times at 50 ms each, about 2.5 seconds; if no reply arrives, the assert
    // below reports null.
    for (int i = 0; i < 50 && one("select action from sys.mgw_pipe_message where pipe_name = 'Mgw_Response_Pipe'") == null; i++)
      Thread.sleep(50);
    assertEquals(101, one("select action from sys.mgw_pipe_message where pipe_name = 'Mgw_Response_Pipe'"));
  }

  @Test
  @Order(3)
  void subscriberNotifications() throws Exception
  {
    // SUB2 is written to the table as well as announced, so the final assertNull can show that
    // removing it deletes the row.
    sql("insert into sys.mgw$_subscribers (subscriber_id, prop_type, queue_name, destination, guid, config_state)"
        + " values ('SUB2', 1, 'MGWUSER.SRCQ', 'DESTQ@MQLINK', ?, 2)", guid(13, 2));
    Object[] sub = {"subscriber_id", "SUB2", "queue_name", "MGWUSER.SRCQ", "destination", "DESTQ@MQLINK",
                    "prop_type", 1, "config_state", 2};
    // Create (14), alter (15), reset (17) and remove (16) run in that order, and each waits for
    // its log line before the next is sent. The reset line is matched exactly, including its
    // double space.
    AgentRun.notify(14, guid(13, 2), sub);
    agent.waitLog("MGW subscriber SUB2(MGWUSER.SRCQ --> DESTQ@MQLINK) has been created.");
    AgentRun.notify(15, guid(13, 2), sub);
    agent.waitLog("MGW subscriber SUB2 has been altered.");
    // Reset and remove carry only the guid, with no elements.
    AgentRun.notify(17, guid(13, 2));
    agent.waitLog("MGW subscriber SUB2 (0d02)  has been reset.");
    AgentRun.notify(16, guid(13, 2));
    agent.waitLog("MGW subscriber SUB2(0d02) has been removed.");
    assertNull(one("select 1 from sys.mgw$_subscribers where subscriber_id = 'SUB2'"));
  }

  @Test
  @Order(4)
  void scheduleNotifications() throws Exception
  {
    Object[] sch = {"schedule_id", "SCH2", "source", "MGWUSER.SRCQ", "destination", "DESTQ@MQLINK",
                    "prop_type", 1, "state", 0};
    // SCH2 arrives with state 0 and is turned on only by the enable that follows.
    AgentRun.notify(18, guid(12, 2), sch);
    agent.waitLog("Propagation Schedule SCH2 has been added.");
    // No log line is awaited for action 19; only the enable after it is checked.
    AgentRun.notify(19, guid(12, 2), sch);
    // SUB1 has the same source and destination as SCH2, so the test expects enabling SCH2 to
    // activate SUB1 and disabling it to deactivate SUB1.
    AgentRun.notify(21, guid(12, 2));
    agent.waitLog("Propagation Schedule SCH2 has been enabled.");
    agent.waitLog("MGW subscriber SUB1 has been activated.");
    AgentRun.notify(22, guid(12, 2));
    agent.waitLog("Propagation Schedule SCH2 has been disabled.");
    agent.waitLog("MGW subscriber SUB1 has been deactivated.");
    AgentRun.notify(20, guid(12, 2));
    agent.waitLog("Propagation Schedule SCH2 has been removed.");
  }

  @Test
  @Order(5)
  void queueAndLinkNotifications() throws Exception
  {
    // The Integer value 1 for domain is stored with val_type 2 by AgentRun.notify.
    AgentRun.notify(12, guid(11, 2), "name", "Q2", "link_name", "MQLINK", "provider_queue", "MQ.Q2", "domain", 1);
    agent.waitLog("Queue Q2@MQLINK has been registered.");
    AgentRun.notify(13, guid(11, 2));
    agent.waitLog("Queue Q2@MQLINK has been unregistered.");
    // Uses guid 0a01, the MQLINK row inserted in start, so no later step has this link.
    AgentRun.notify(11, guid(10, 1));
    agent.waitLog("Link MQLINK has been removed.");
  }

  @Test
  @Order(6)
  void agentNotifications() throws Exception
  {
    // Agent-wide notifications carry a null guid.
    AgentRun.notify(4, null, "max_connections", 3);
    agent.waitLog("connections   : 3");
    // the same database, named the host:port:sid way
    AgentRun.notify(3, null, "agent_database", "127.0.0.1:5432:" + DB, "agent_user", "mgw",
                    "agent_password", "mgw".getBytes());
    // The new name is written host:port:sid, and the log echoes it back in that form.
    agent.waitLog("database      : 127.0.0.1:5432:" + DB);
    // an unknown action is logged and skipped; trace lines come only at log level 1
    AgentRun.notify(99, null);
    agent.waitLog("unknown notification message type 99");
    AgentRun.notify(23, null, "log_level", 1);
    agent.waitLog("Agent logging level is set to 1.");
    // Only while the level is 1 is a trace line awaited for an action.
    AgentRun.notify(98, null);
    agent.waitLog("received notification message of type: 98");
    AgentRun.notify(23, null, "log_level", 0);
    agent.waitLog("Agent logging level is set to 0.");
    AgentRun.notify(97, null);
    agent.waitLog("unknown notification message type 97");
    // Actions 99 and 97 were both sent at level 0, so neither may have a trace line.
    assertFalse(agent.log().contains("of type: 99"));
    assertFalse(agent.log().contains("of type: 97"));
  }

  @Test
  @Order(7)
  void shutdownByPipe() throws Exception
  {
    // Must run last, because the agent process ends here; pipe action 1 is expected to stop it
    // with exit code 0.
    assertEquals(0, agent.shutdown());
    assertTrue(agent.log().contains("Agent is shutdown."));
    assertEquals(5, one("select agent_status from sys.mgw$_gateway"));
  }
}
