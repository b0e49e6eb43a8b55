package oracle.mgw.engine;

import oracle.mgw.common.MgwLog;

/**
 * ManagedThread defines the interface of a thread that can be managed
 * by the Agent. A managed thread can be stopped/forced to stop by the
 * agent. Exceptions are taken care of by this base class
 * instead of the concrete thread itself.
 *
 * A managed thread is suppose to expose a method that can be called 
 * by the Agent to stop the thread. The workhorse is the <code>myRun</code>
 * method which shall be implemented by the concrete classes.
 *
 */

public abstract class ManagedThr extends Thread
{
  /* 
   * ManagedThr(String)
   * creates a new thread with the specified name.  
   *
   * @param  name  name of the thread
   */

  public ManagedThr(String name) 
  { 
    super(name);

    // As a daemon, a managed thread that never stops does not keep the JVM alive.
    setDaemon(true);

    logger = MgwLog.getMgwLogger(); 
  }

  /**
   * stopThread
   * Stops the thread. The thread will evaluate the status by calling
   * getStop() and act accordingly in the myRun() method. If the thread
   * fails to stop in the specified period, it is forced to stop
   * through the forceStop() method.
   *
   * @param  millisecs   timeout period 
   */

  public void stopThread(int millisecs) 
  {
    synchronized (syncObj)
    {
      stop = true;

      // The thread gets up to millisecs to finish on its own. If it has not, forceStop is called
      // and there is one more wait of at most a second.
      if (!done) 
      {
        try
        {
          syncObj.wait(millisecs);
        }
        catch(InterruptedException intEx) { }
      }
      if (!done)
      { 
        forceStop();
        try
        {
          syncObj.wait(1000);  // one second
        }
        catch(InterruptedException intEx) { }
      }
    }
  }

  /**
   * This method takes care of all runtime exceptions and errors.
   * Concrete classes shall implement their code by putting them
   * inside this method.
   */

  public void run() 
  {  
    // Any Throwable from myRun is logged here instead of being thrown further. done is set in
    // every case, under syncObj, and a waiting stopThread is woken.
    try  { myRun(); }
    catch(Throwable thr) 
    { logger.exception("Agent", thr); }

    finally { synchronized (syncObj) { done = true; syncObj.notifyAll(); } } 
  }

  /**
   * The flag is read under syncObj so the running thread sees the value set by stopThread.
   */
  public boolean getStop() 
  {
    synchronized (syncObj)
    { return stop; }
  }

  /**
   * Abstract methods that shall be implemented by concrete classes.
   */ 

  protected abstract void forceStop();

  protected abstract void myRun();

  /**
   * Instance variables
   */

  protected Object syncObj = new Object();
  private boolean stop;
  private boolean done;

  private MgwLog logger;
}
