package oracle.mgw.drivers.mq;

import java.text.MessageFormat;
import java.util.Hashtable;

import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgLinkParamsNFactory;
import oracle.mgw.common.MsgCodes;

/**
 * Holds the settings for one MQSeries link and creates the MQLink built from them. MQ exits, their
 * init data and the codepage can come from the extra-property table passed to the constructor.
 */
public class MQLinkParamsNFactory extends MsgLinkParamsNFactory {

  /*
   * Additional MQ Properties
   */
  // Integer, queue manager codepage
  public static final String CCSID = "MQ_CCSID"; 
  // String, Class name of send exit
  public static final String SEND_EXIT = "MQ_SENDEXIT";
  // String, Class name of receive exit
  public static final String RECV_EXIT = "MQ_RECEIVEEXIT";
  // String, Class name of security exit
  public static final String SEC_EXIT = "MQ_SECURITYEXIT";
  // String, Initialization data for send exit
  public static final String SEND_EXIT_INIT = "MQ_SENDEXITINIT";
  // String, Initialization data for receive exit
  public static final String RECV_EXIT_INIT = "MQ_RECEIVEEXITINIT";
  // String, Initialization data for security exit
  public static final String SEC_EXIT_INIT = "MQ_SECURITYEXITINIT"; 

  /*
   * Additional Aq Properties
   */
  // Name of a non default Aq Gateway, String
  public static final String AQ_LINK_NAME = "AQ_LINK_NAME"; 
  // Host where non default Aq Gateway is running, String
  public static final String AQ_LINK_HOST = "AQ_LINK_HOST"; 
  // User on host machine with MQSeries installed, String
  public static final String AQ_LINK_USER = "AQ_LINK_USER";
  // Password for user on host machine with MQSeries installed, String
  public static final String AQ_LINK_PASSWD = "AQ_LINK_PASSWD";


  private String m_qmgr;
  private String m_host;
  private Integer m_port;
  private String m_inlogq;
  private String m_outlogq;
  private String m_channel;
  private Integer m_ccsid;
  private String m_receiveExit, m_sendExit, m_securityExit; 
  private String m_receiveExitInit, m_sendExitInit, m_securityExitInit;
  private Integer m_interfaceType;
  private Hashtable m_extraProps;
  
  public MQLinkParamsNFactory(String guid, String name, String user, String passwd, int conns,
      String qmgr, String host, Integer port, String channel, String inlogq, String outlogq,
      Integer interfaceType, Hashtable extraProps)
  {
    // Name, user and connection count stay in the superclass; logMsgLink reads them back through
    // getName, getUser and getConns.
    super(guid, name, user, passwd, conns);
    m_qmgr = qmgr;
    m_host = host;
    m_port = port;
    m_inlogq = inlogq; 
    m_outlogq = outlogq;
    m_channel = channel;
    m_interfaceType = interfaceType;
    // A null table leaves the exits, their init data, the CCSID and getOptions all null.
    if (extraProps != null)
    {
      // The table is kept as the same reference, so getOptions returns it with any values the
      // caller still holds or changes.
      m_extraProps = extraProps; 
      // Each of these keys must map to a String or be absent; any other value type throws
      // ClassCastException here.
      m_sendExit = (String) extraProps.get(SEND_EXIT);
      m_receiveExit = (String) extraProps.get(RECV_EXIT);
      m_securityExit = (String) extraProps.get(SEC_EXIT); 
      m_sendExitInit = (String) extraProps.get(SEND_EXIT_INIT);
      m_receiveExitInit = (String) extraProps.get(RECV_EXIT_INIT);
      m_securityExitInit = (String) extraProps.get(SEC_EXIT_INIT);
      // The codepage arrives as text, e.g. "819" becomes 819. A non-numeric value is dropped
      // silently and m_ccsid stays null.
      String ccsid = (String) extraProps.get(CCSID);
      if (ccsid != null)
      {
        try 
        {
          m_ccsid = new Integer(ccsid);
        } catch (NumberFormatException nfe) { } 
      }
    }
  }

  public void setQMgr(String qmgr)
  {
    m_qmgr = qmgr;
  }

  public void setHost(String host)
  {
    m_host = host;
  }

  /**
   * Associates a port number with this MQLinkParamsNFactory object
   */
  public void setPort(Integer port)
  {
    m_port = port;
  }

  /**
   * Associates an inbound logging queue name with this MQLinkParamsNFactory object
   */
  public void setInboundLogQ(String logq)
  {
    m_inlogq = logq;
  }

  /**
   * Associates an outbound logging queue name with this MQLinkParamsNFactory object
   */
  public void setOutboundLogQ(String logq)
  {
    m_outlogq = logq;
  }  
  
  /**
   * Associates an channel name with this MQLinkParamsNFactory object
   */
  public void setChannel(String channel)
  {
    m_channel = channel;
  }
  
  /**
   * Associates the queue manager codepage with this MQLinkParamsNFactory object.
   */
  public void setCcsid(Integer ccsid)
  {
    m_ccsid = ccsid;
  } 
  
 /**
  * Associates the send exit name with this MQLinkParamsNFactory object.
  */
  public void setSendExit(String sendExit)
  {
    // Setters change only the field. The table returned by getOptions keeps the value given at
    // construction.
    m_sendExit = sendExit;
  }
  
  /**
   * Associates the receive exit name with this MQLinkParamsNFactory object
   */
  public void setReceiveExit(String recvExit)
  {
    m_receiveExit = recvExit;
  }
  
  /**
   * Associates the security exit name with this MQLinkParamsNFactory object
   */
  public void setSecurityExit(String secExit)
  {
    m_securityExit = secExit;
  } 


  public String getQMgr()
  {
    return m_qmgr;
  }

  public String getHost()
  {
    return m_host;
  }
  
  public Integer getPort()
  {
    return m_port;
  }
  
  public String getInboundLogQ()
  {
    return m_inlogq;
  }

  public String getOutboundLogQ()
  {
    return m_outlogq;
  }

  public String getChannel()
  {
    return m_channel;
  }
  
  public Integer getInterfaceType()
  {
    return m_interfaceType;
  }
  
  public Integer getCcsid()
  {
    return m_ccsid;
  } 
  
  public String getSendExit()
  {
    return m_sendExit;
  }
  
  public String getReceiveExit()
  {
    return m_receiveExit;
  }

  public String getSecurityExit()
  {
    return m_securityExit;
  } 

  public Hashtable getOptions()
  {
    return m_extraProps;
  }

  /**
   * Associates the send exit init. data with this MQLinkParamsNFactory object
   */
  public void setSendExitInit(String sendExitInit)
  {
    m_sendExitInit = sendExitInit;
  }
  
  /**
   * Associates the receive exit init. data with this MQLinkParamsNFactory object
   */
  public void setReceiveExitInit(String recvExitInit)
  {
    m_receiveExitInit = recvExitInit;
  }
  
  /**
   * Associates the security exit init. data with this MQLinkParamsNFactory object
   */
  public void setSecurityExitInit(String secExitInit)
  {
    m_securityExitInit = secExitInit;
  }

  public String getSendExitInit()
  {
    return m_sendExitInit;
  }
  
  public String getReceiveExitInit()
  {
    return m_receiveExitInit;
  }

  public String getSecurityExitInit()
  {
    return m_securityExitInit;
  }

  /**
   * Every call logs the link as created (alter false) and returns a new MQLink over this same
   * parameter object.
   */
  public MsgLink createMsgLink()
  {
    logMsgLink(false);
    return new MQLink(this);
  }
  
  /**
   * The alter flag only selects which of two logger prefixes heads the entry. The details that
   * follow are identical in both cases.
   */
  public void logMsgLink(boolean alter)
  {
    String prefix;
    if (!alter)
      prefix = MgwLog.getMgwLogger().getMsg(MsgCodes.CREATING_LINK, "MQSeries");
    else
      prefix = MgwLog.getMgwLogger().getMsg(MsgCodes.ALTERING_LINK, "MQSeries");

    StringBuffer rawMsg = new StringBuffer().append(prefix).append("\n")
                     .append(MgwLog.getMgwLogger().getMsg(MsgCodes.MQLINK_INFO));

    // The order must match the placeholders of logger message 34. Optional values become "" so an
    // unset field prints as blank rather than "null".
    Object args[] = new Object[]
    {
      getName(), m_qmgr,
      MgwUtil.nvl(m_channel,""),MgwUtil.nvl(m_host,""), MgwUtil.nvl(m_port,"").toString(),
      MgwUtil.nvl(getUser(),""), new Integer(getConns()), MgwUtil.nvl(m_inlogq,""),
      MgwUtil.nvl(m_outlogq,"")
    };

    String msg = MessageFormat.format(rawMsg.toString(), args);
    MgwLog.getMgwLogger().log("MQD", msg);
  }

}
