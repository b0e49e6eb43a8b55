/*
 * Runs the agent in its test mode, given a config file: notify and elem lines are what it sends,
 * and expect and check lines are what it judges. The verdict is then read from the log. Each run
 * reloads the database, adds link MQLINK, starts a fresh agent, waits until both notifications
 * have been sent and SCH2 applied, shuts the agent down and returns its log.
 */
package oracle.mgw.admin;

import static oracle.mgw.AgentRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import oracle.mgw.AgentRun;

import org.junit.jupiter.api.Test;

/** Test mode: the tester sends the file's notifications and judges what the agent applied. */
class TestModeTest
{
  static String run(String config) throws Exception
  {
    resetDb();
    // The bytea literal '\x0a01' gives guid bytes 0a 01.
    sql("insert into sys.mgw$_links (link_name, queue_manager, guid) values ('MQLINK', 'QM1', '\\x0a01')");
    File f = File.createTempFile("mgwtest", ".cfg");
    Files.writeString(f.toPath(), config);
    // try-with-resources destroys the process even if a wait or assert fails.
    try (AgentRun agent = new AgentRun(0, "-Dmgwtest.config=" + f.getPath()))
    {
      agent.waitLog("notification test: sent 2 notification(s)");
      agent.waitLog("Propagation Schedule SCH2 has been added.");
      assertEquals(0, agent.shutdown());
      return agent.log();
    }
  }

  /**
   * Queue Q2 goes out as action 12 with guid 0b02 and schedule SCH2 as action 18 with guid 0c02,
   * and each elem line names its type.
   */
  static final String SENT = "notify 12 0b02\nelem name string Q2\nelem link_name string MQLINK\n"
    + "elem provider_queue string MQ.Q2\nelem domain integer 1\n"
    + "notify 18 0c02\nelem schedule_id string SCH2\nelem source string MGWUSER.SRCQ\n"
    + "elem destination string Q2@MQLINK\nelem prop_type integer 1\nelem state integer 0\n";

  @Test
  void appliedConfigurationIsJudged() throws Exception
  {
    assertTrue(run(SENT + "expect DestParams 0b02\ncheck nativeName MQ.Q2\n"
                   + "expect SchParams 0c02\ncheck enabled false\n").contains("notification test PASSED"));
    // This run expects a wrong nativeName and leaves out the SchParams expectation, so the log
    // shows the real value, flags 0c02 as unexpected and fails.
    String log = run(SENT + "expect DestParams 0b02\ncheck nativeName MQ.OTHER\n");
    assertTrue(log.contains("nativeName is MQ.Q2"));
    assertTrue(log.contains("unexpected SchParams 0c02"));
    assertTrue(log.contains("notification test FAILED"));
  }
}
