/*
 * Holds the agent's memory and thread limits; Agent.initAgent reads both getters to size its
 * Scheduler and its array of Worker threads.
 */
package oracle.mgw.engine;

public class AgentParams
{
  private int maxMemory;
  private int maxThreads;

  public AgentParams(int mem, int thr)
  {
    this.maxMemory = mem;
    this.maxThreads = thr;
  }

  public void setMaxMemory(int mem)
  {
    maxMemory = mem;
  }

  public void setMaxThreads(int thrs)
  {
    maxThreads = thrs;
  }

  public int getMaxMemory()
  {
    return maxMemory;
  }

  public int getMaxThreads()
  {
    return maxThreads;
  }
}
