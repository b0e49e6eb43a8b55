package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AgentTest
{
  @Test
  void unsupportedVersionExitsBeforeStart()
  {
    assertEquals(-102, Agent.agentMain(new String[] {"-version", "2"}, 64));
    assertEquals(-102, Agent.agentMain(new String[] {"-version", "x"}, 64));
  }
}
