package oracle.mgw.drivers;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;

/**
  * This class represents a pooling for managing the output
  * handles used by the engines.
  */
public class OPHandlePool
{

  /**
   * The pool's own methods never lock on this object; they synchronize on the pool instance.
   */
  public Object m_createHandleSyncObj = new Object();

  private BaseOPHandle[] m_handles;

  private MgwLog m_logger;
  private String m_facility;
  private int m_component;

  /**
   * This constructor creates a pool of output handles having the specified size.
   *
   * @param   size the initial size of the pool.
   */
  public OPHandlePool(int size)
  {
    // All slots start null, and getHandle creates handles on demand. With size 0, getHandle
    // returns null until growPool is called.
    m_handles = new BaseOPHandle[size];
  }

  /**
   * This constructor creates a pool of output handles having the specified size.
   *
   * @param   size the initial size of the pool.
   */
  public OPHandlePool(int size, MgwLog logger, String facility, int component)
  {
    m_handles = new BaseOPHandle[size];
    m_logger = logger;
    m_facility = facility;
    m_component = component;
  }

  public int getSize()
  {
    return m_handles.length;
  }

  /**
   * This method obtains the first free output handle in the pool and creates a
   * new one if necessary.
   *
   * @param   handleFactory the factory used to create new handles.
   * @return  the output handle, or null if no handle is available.
   */  
  public synchronized BaseOPHandle getHandle(BaseOPHandleFactory handleFactory)
    throws GatewayException
  {
    BaseOPHandle handle = null;
    // Takes the first slot in index order that is empty, BAD or FREE. IN_USE slots are skipped. An
    // exception from the factory propagates to the caller.
    for (int i = 0; i < m_handles.length; i++)
    {
      if (m_handles[i] == null)
      {
        handle = handleFactory.createOPHandle();
        m_handles[i] = handle;
        break;
      }
      else if (m_handles[i].getState() == BaseOPHandle.STATE_BAD)
      {
        m_handles[i].close();
        handle = handleFactory.createOPHandle();
        m_handles[i] = handle;
        break;
      }
      else if (m_handles[i].getState() == BaseOPHandle.STATE_FREE)
      {
        handle = m_handles[i];
        // A free handle that is no longer connected is replaced in its slot by a new one from the
        // factory.
        if (!handle.isConnected())
        {
          handle = handleFactory.createOPHandle();
          m_handles[i] = handle;
        }
        break;
      }
    }
    // handle stays null only when every slot is IN_USE.
    if (handle != null)
    {
      handle.setStateFlag(BaseOPHandle.STATE_IN_USE);
    }
    return handle;
  }

/**
   * This method adds handles to the pool.
   */  
  public synchronized void growPool(int amount)
  {
    int i = 0;
    // An amount of zero or less leaves the pool as it is. Existing handles keep their indices:
    // growing size 4 by 2 adds null slots 4 and 5.
    if (amount > 0)
    {
      BaseOPHandle[] temp = new BaseOPHandle [m_handles.length + amount];
      for (i = 0; i < m_handles.length; i++)
        temp[i] = m_handles[i];
      m_handles = temp;
    }
  }

  public synchronized BaseOPHandle updateHandle(BaseOPHandleFactory handleFact,
    BaseOPHandle handle) throws GatewayException
  {
    BaseOPHandle newHandle = handle;
    // Repeats until the handle's update flag is clear. Each outdated handle is closed and marked
    // FREE before another is taken from the pool.
    while (!newHandle.updated())
    {
      newHandle.close();
      returnHandle(newHandle);
      newHandle = getHandle(handleFact);
    }
    return(newHandle);
  }

  /**
   * This method returns the output handles
   * back into the pool.
   */  
  public synchronized void returnHandle(BaseOPHandle handle)
  {
    handle.setStateFlag(BaseOPHandle.STATE_FREE);
  }

  /**
   * Returns the live array. After growPool swaps in a new array, an earlier result no longer
   * reflects the pool.
   */
  public synchronized BaseOPHandle[] getAllHandles()
  {
    return m_handles;
  }

  /**
   * This method destroys the output handles in the pool.
   */
  public synchronized void destroyHandles()
  {
    for (int i = 0; i < m_handles.length; i++)
    {
      if (m_handles[i] != null)
      {
        try
        {
          // A failed close is logged when a logger was given. The slot is cleared anyway, so the
          // remaining handles still get closed.
          m_handles[i].close();
        }
        catch (GatewayException ge)
        {
          if (m_logger != null)
            m_logger.exception(m_facility, ge);
        }
        m_handles[i] = null;
      }
    }
  }

}
