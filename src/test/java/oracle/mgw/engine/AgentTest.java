/*
 * Checks two ways a start is stopped: agentMain returns -102 for a -version of 2 or a non-number,
 * and with no sys.mgw$_gateway row, a run with link MQLINK ends with status -101 and logs a
 * decrypting problem.
 */
package oracle.mgw.engine;

import static oracle.mgw.AgentRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import oracle.mgw.AgentRun;

import org.junit.jupiter.api.Test;

class AgentTest
{
  @Test
  void unsupportedVersionExitsBeforeStart()
  {
    assertEquals(-102, Agent.agentMain(new String[] {"-version", "2"}, 64));
    assertEquals(-102, Agent.agentMain(new String[] {"-version", "x"}, 64));
  }

  @Test
  void linkPasswordWithoutGatewayKeyStopsTheStart() throws Exception
  {
    resetDb();
    sql("delete from sys.mgw$_gateway");
    sql("insert into sys.mgw$_links (link_name, queue_manager, guid) values ('MQLINK', 'QM1', '\\x0a01')");
    try (AgentRun agent = new AgentRun(0))
    {
      assertTrue(agent.proc.waitFor(30, TimeUnit.SECONDS));
      // A process exit status keeps one byte, so -101 is read back as -101 & 0xff, which is 155.
      assertEquals(-101 & 0xff, agent.proc.exitValue());
      assertTrue(agent.log().contains("[607]  0:Problem decrypting string"));
    }
  }
}
