package oracle.mgw.engine;

/**
 * Schedule return object.
 */

public class SchRet
{
  protected JobData schJob;
  /**
   * The action holds one of the SCH_ codes below and applies to schJob.
   */
  protected int action;
  
  public SchRet(JobData job, int act)
  {
    schJob = job;
    action = act;
  }

  public static final int SCH_CLEANING = 1;    // need DB cleaning
  public static final int SCH_RECOVERING = 2;  // need message recovery
  public static final int SCH_DEQUEUEING = 3;  // need dequeueing by engine
}
