/*
 * Keeps a queue manager name and connection properties, and each createOPHandle call builds a new
 * MQOPHandle, which constructs its own MQQueueManager from them.
 */
package oracle.mgw.drivers.mq;

import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.drivers.BaseOPHandle;
import oracle.mgw.drivers.BaseOPHandleFactory;

/**
 * Basic implementation of a factory to create OPHandles for MQ resources.
 */
public class MQOPHandleFactory
implements BaseOPHandleFactory
{

  private String m_qmgr;
  private Hashtable m_connProps;


  public MQOPHandleFactory (String qmgr, Hashtable connProps)
  {
    m_qmgr = qmgr;
    // The table is kept as passed, not copied, so later changes by the caller reach handles
    // created afterwards.
    m_connProps = connProps;
  }


  public BaseOPHandle createOPHandle()
  throws GatewayException
  {
    return new MQOPHandle(m_qmgr, m_connProps);
  }
}
