/*
 * Bundles agent limits with untyped parameter vectors for links, destinations, subscribers and
 * schedules, which Agent.initAgent casts and walks in that order.
 */
package oracle.mgw.engine;

import java.util.Vector;

public class Config
{
  public AgentParams agentParams;
  public Vector links;              // MsgLinkParamsNFactory
  public Vector dests;              // DestParams
  public Vector subscribers;        // SubParams
  public Vector schedules;          // SchParams

  public String toString()
  {
    return null;
  }
}
