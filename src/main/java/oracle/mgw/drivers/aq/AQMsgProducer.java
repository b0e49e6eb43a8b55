package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc.driver.OracleTypes;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.sqlj.MgwAqEnqueueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;

/**
 *  An AQMsgProducer is the AQ driver-specific implementation of the JMS-like
 *  MsgProducer.  MsgProducer is the messaging interface for a producing client in the
 *  point-to-point messaging model.  Messages are enqueued into the database using a
 *  JDBC connection and synchronous operations.
 *
 *<br><br><b>See Also:</b><br>
 *  {@link oracle.mgw.common.MsgProducer MsgProducer}
 *<p>
 *
 *  This class provides the driver-specific implementation of the MsgProducer interface.
 *  It works together with AQMessage and MapProducerMsg to do the enqueue. The mapper and
 *  enqueuer used depend on whether RAW or OBJECT messages are used. When a transformation
 *  is configured, the message type is taken from the transformation source type.
 */

public class AQMsgProducer
implements 
    MsgProducer
{

  private static final String   FACILITY      = "AQD:MsgProducer";
  private static final int      COMPONENT     = MgwLog.AQDRIVER;
  private static final boolean  DEBUG         = true;


  private MgwLog            m_logger;
  private String            m_qname;
  private String            m_schema;
  private String            m_payloadType;
  private String            m_transformation;
  private String            m_transformType;
  private int               m_mesgType = -1;
  private AQOPHandle        m_opHandle;
  private Enqueuer          m_enqueuer;
  private MapProducerMsg    m_mapper;


  /**
   *  Creates an AQMsgProducer.
   *
   *  @param  oph             the AQ operational handle used to create this producer
   *  @param  queueName       the name of the queue being used by this producer
   *  @param  schema          the queue schema
   *  @param  payloadType     the queue payload type
   *  @param  transformation  the transformation to apply, or null for none
   */
  AQMsgProducer(OPHandle oph, String queueName, String schema, String payloadType, TransformData transformation)
  {
    m_logger      = MgwLog.getMgwLogger();
    m_opHandle    = (AQOPHandle)oph;
    m_qname       = queueName;
    m_schema      = schema;
    m_payloadType = payloadType;
    // With no transformation the type code comes from the queue payload type. Otherwise it comes
    // from the transformation source type, because the mapped message has that type and the
    // transformation name is passed with the enqueue options.
    if (null == transformation)
      // no transformation required..
      m_mesgType = AQMessageType.getTypeCode(m_payloadType);
    else
    {
      m_transformation = transformation.getFullName();
      m_transformType = transformation.getSourceType();
      m_mesgType = AQMessageType.getTypeCode(m_transformType);
    }
    // Runs last because it reads m_mesgType, and type 1 needs the connection from m_opHandle set
    // above.
    initEnqueuerMapper();
  }


  /**
   * Picks a matching enqueuer and mapper for type code 0 (RAW) or 1. Any other code leaves both
   * null, so the constructor still succeeds and enqueue rejects every message with error 720 or
   * 721.
   */
  private void initEnqueuerMapper()
  {
    m_enqueuer = null;
    m_mapper   = null;
    switch (m_mesgType)
    {
      // RAW messages
      case AQMessageType.RAW:  
         m_enqueuer = new RAW_Enqueuer();
         m_mapper   = new MapProducerMsg_RAW();
         break;

      case AQMessageType.MGW_BASIC_MSG:
         //Use mgw_basic_msg_t as the default user object
         m_enqueuer = new MgwBasicMsg_Enqueuer();
         // The mapper gets the connection the handle holds at this moment.
         m_mapper   = new MapProducerMsg_MgwBasicMsg(getConnection());
         break;
      default:
         break;
   }
  }

  /**
   * Called by the handle when it closes. Afterwards enqueue fails with error 720 or 721, since
   * both the enqueuer and the mapper are null.
   */
  public void destroy()
  {
    m_opHandle = null;
    m_mapper   = null;
    m_enqueuer = null;
  }

  public String getTransformation()
  {
    return m_transformation;
  }

  /**
   * Returns null once the producer has been destroyed.
   */
  Connection getConnection()
  {
    if (null == m_opHandle)
      return null;
    return m_opHandle.getConnection();
  }

  // MsgProducer interface methods ...

  public MessageID enqueue(Message msg)
  throws MessageException, GatewayException
  {
    MessageID    msgId  = null;
    AQMessage aqMessage = null;

    if (null == msg)
      throw MgwUtil.GatewayException(null,MsgCodes.IS_NULL,"Message");

    // This also covers a destroyed producer and an unsupported type code. The error names the
    // transformation source type when a transformation is set, and the payload type otherwise.
    if ((null == m_enqueuer) || (null == m_mapper))
      if (null == m_transformation)
        throw MgwUtil.GatewayException(null,MsgCodes.AQ_PAYLOAD_TYPE_NOT_SUPPORTED,m_payloadType,m_qname);
      else
        throw MgwUtil.GatewayException(null,MsgCodes.AQ_TRANSFORM_ADT_NOT_SUPPORTED,m_transformType,m_qname,m_transformation);

    // map the Message msg into an AQMessage
    aqMessage = m_mapper.mapMessage(msg);

    // Only the enqueue step is inside the try. The mapper's temporary LOBs are freed whether the
    // enqueue succeeds or throws.
    try
    {
      msgId = m_enqueuer.enqueueMessage(aqMessage,msg.getMsgId(),m_mapper);
    }
    finally
    {
      m_mapper.freeTempLobs();
    }

    // May be null when the database reported no recipients, since that error is logged rather than
    // thrown.
    return msgId;
  }

/**
 *  TYPED ENQUEUERs; specific to the enqueue call used for each type
 */

private abstract class Enqueuer
{
  /**
   * Builds the standard options and then delegates to the type-specific call. An SQL error while
   * building the options becomes a GatewayException carrying the database error code.
   */
  AQMessageID enqueueMessage(    AQMessage   aqMessage,
                                 MessageID    midError,
                                 MapProducerMsg msgMapper)
  throws MessageException, GatewayException
  {
    AQMessageID         msgId  = null;
    MgwAqEnqueueOptions_T enq_opts = null;

    // setup the enqueue options structure
    try
    {
      enq_opts = stdEnqueueOptions();
    } catch (SQLException sqlE) {
      throw MgwUtil.GatewayException(sqlE,MsgCodes.SQL_ERR, String.valueOf(sqlE.getErrorCode()));
    }

    // invoke the proper enqueue operations, based on the message type
    msgId = enqueueOp(getConnection(),m_qname,aqMessage,enq_opts,midError,msgMapper);

    return msgId;
  }


  protected abstract AQMessageID enqueueOp(Connection conn,
                                           String qname,
                                           AQMessage aqMessage,
                                           MgwAqEnqueueOptions_T enq_opts,
                                           MessageID midError,
                                           MapProducerMsg msgMapper)
  throws MessageException, GatewayException;


  /**
   *  Populate and return a standard enqueue options instance.
   */
  protected MgwAqEnqueueOptions_T stdEnqueueOptions()
  throws SQLException
  {
    MgwAqEnqueueOptions_T opts = new MgwAqEnqueueOptions_T();
    // ON_COMMIT visibility means the enqueued message becomes visible only when the handle's
    // transaction commits. The transformation is null when none is configured.
    opts.setVisibility(new Integer(AQQueueConstants.DEFAULT_VISIBILITY));
    opts.setRelativeMsgid(null);
    opts.setSequenceDeviation(null);
    opts.setTransformation(m_transformation);
    return opts;
  }


  /**
   * Turns an enqueue SQL error into a gateway error. Code 24033 (no recipients) is only logged and
   * traced, and the method returns normally. 25229 and the listed codes become a MessageException
   * tied to this message id. Any other code becomes a GatewayException.
   */
  protected void enqueueOp_SQLError(SQLException sqlE, MessageID midError, String qname)
  throws MessageException,GatewayException
  {
    int ecode;
    ecode = sqlE.getErrorCode();
    switch (ecode)
    {
     case 24033:  // no recipients for message...
      {
        m_logger.logMsg(FACILITY,MsgCodes.AQ_NO_MCQ_RECIPIENTS,qname);
        if (DEBUG && m_logger.isTRACE_DEBUG(COMPONENT))
        {
          String trcm = new StringBuffer().
             append("enqueue failed; no recipients for message enqueued to MCQ, queue ").
             append(qname).toString();
          m_logger.trace(FACILITY,trcm,MgwLog.TRACE_DEBUG,COMPONENT);
        }
      }
      break;

     case 25229:  // transformation failure
      {
        throw MgwUtil.MessageException(midError, sqlE,MsgCodes.AQ_TRANSFORM_ERR,
                                                m_qname,m_transformation);
      }

     case 1460:
     case 17070:
     case 17072:
      {
        throw MgwUtil.MessageException(midError, sqlE,MsgCodes.AQ_ENQUEUE_SQL_ERR,
                                                m_qname,String.valueOf(sqlE.getErrorCode()));
      }

     default:
      throw MgwUtil.GatewayException(sqlE,MsgCodes.AQ_ENQUEUE_SQL_ERR,
                                                m_qname,String.valueOf(sqlE.getErrorCode()));
    }
  }


  /**
   *  Close an OracleCallableStatement, ignoring exceptions
   */
  protected void closeStmt(OracleCallableStatement stmt)
  {
    // Close errors are dropped so they cannot replace the enqueue result or the error already
    // being handled.
    if (null != stmt)
    {
      try {stmt.close();} catch (SQLException sqlE) {}
    }
  }

}

//--------------------------------------------------

private class RAW_Enqueuer
extends Enqueuer
{
   private static final String ENQUEUE_STMT = 
      "{call sys.mgw_aqdriver.ENQUEUE_RAW_MSG(?,?,?,?,?)}";

   protected AQMessageID enqueueOp(Connection conn,String qname, AQMessage aqMessage, 
          MgwAqEnqueueOptions_T enq_opts, MessageID midError,
              MapProducerMsg  msgMapper)   
   throws MessageException, GatewayException
   {
      byte[] mid = null;
      OracleCallableStatement ocs = null;
      MgwAqMessageProps_T msgProps = aqMessage.getMessageProps();
      Object payload = aqMessage.getPayload();
      try
      {
         ocs = (OracleCallableStatement) conn.prepareCall(ENQUEUE_STMT);
         ocs.setString(1,qname);
         ocs.setObject(2,enq_opts);  // MgwAqEnqueueOptions_T object
         ocs.setObject(3,msgProps);  // MgwAqMessageProps_T object
         // A null payload is bound as a typed SQL NULL of RAW. Parameter 5 returns the message id
         // as RAW bytes.
         if (null == payload)
            ocs.setNull(4,OracleTypes.RAW);
         else
            ocs.setObject(4, payload);  //payload
         ocs.registerOutParameter(5, OracleTypes.RAW);           // message id

         ocs.execute();

         mid = ocs.getBytes(5);
      }
      catch (SQLException sqlE)
      {
        // Returns here only in the no-recipients case, which leaves mid null so null is returned.
        enqueueOp_SQLError(sqlE,midError,qname);
      }
      finally
      {
        closeStmt(ocs);
        ocs = null;
      }

      // map to an AQMessageID
      if (null == mid)
         return null;
      return new AQMessageID(mid);
   }
}

//--------------------------------------------------

private class MgwBasicMsg_Enqueuer
extends Enqueuer
{
   static final String ENQUEUE_STMT = 
      "{call sys.mgw_aqdriver.ENQUEUE_BASIC_MSG(?,?,?,?,?)}";

   protected AQMessageID enqueueOp(Connection conn,String qname, AQMessage aqMessage, 
          MgwAqEnqueueOptions_T enq_opts, MessageID midError,
              MapProducerMsg msgMapper)
   throws MessageException, GatewayException
   {
      byte[] mid = null;
      OracleCallableStatement ocs = null;
      MgwAqMessageProps_T msgProps = aqMessage.getMessageProps();
      try
      {
         ocs = (OracleCallableStatement) conn.prepareCall(ENQUEUE_STMT);
         ocs.setString(1,qname);
         ocs.setObject(2,enq_opts);  // MgwAqEnqueueOptions_T object
         ocs.setObject(3,msgProps);  // MgwAqMessageProps_T object
         
         // May re-map the payload to LOBs and bind it once more when the first bind fails with
         // 17072.
         setPayload(ocs,4,aqMessage,msgMapper,qname,midError);
         
         ocs.registerOutParameter(5, OracleTypes.RAW);           // message id

         ocs.execute();

         mid = ocs.getBytes(5);
      }
      catch (SQLException sqlE)
      {
         enqueueOp_SQLError(sqlE,midError,qname);
      }
      finally
      {
         closeStmt(ocs);
         ocs = null;
      }

      // map to an AQMessageID
      if (null == mid)
         return null;
      return new AQMessageID(mid);
   }
   

   /**
    * Binds the payload as SYS.MGW_BASIC_MSG_T, or as a typed SQL NULL when there is none. On 17072
    * the mapper is asked to re-map to LOBs and the new payload is bound once. If the re-map is
    * declined, or the error is any other code, it goes through enqueueOp_SQLError. If the retry
    * bind fails, its SQLException reaches enqueueOp's handler.
    */
   protected void setPayload(OracleCallableStatement stmt,int paramIdx,
                             AQMessage aqMessage, MapProducerMsg msgMapper,
                             String qname,MessageID midError)
   throws SQLException,MessageException,GatewayException
   {
      Object payload = aqMessage.getPayload();
      if (null == payload)
      {
         stmt.setNull(paramIdx,OracleTypes.STRUCT,"SYS.MGW_BASIC_MSG_T");
      }
      else
      {
         try
         {
            stmt.setObject(paramIdx,payload);  //payload

         }
         catch (SQLException sqlE)
         {
            boolean handled = false;
            if (17072 == sqlE.getErrorCode())  //17072: payload contains a value too large
            {
               if (DEBUG && m_logger.isTRACE_HIGH(COMPONENT))
               {
                  String trcm = MgwUtil.format(
                   "re-map enqueue message payload, contains value too large; type: {0}, queue: {1}",
                      "SYS.MGW_BASIC_MSG_T",qname);
                  m_logger.trace(FACILITY,trcm,MgwLog.TRACE_HIGH,COMPONENT);
               }
               // retry with the payload re-mapped to use LOBs
               if (msgMapper.remapPayloadUseLOB(aqMessage))
               {
                  // Fetched again after the re-map instead of reusing the old reference. Any
                  // temporary LOBs the mapper holds are freed by enqueue's finally block.
                  payload = aqMessage.getPayload();
                  stmt.setObject(paramIdx,payload);
                  handled = true;
               }
            }
            if (!handled)
            {
               enqueueOp_SQLError(sqlE,midError,qname);
            }
         }
      }
   }
}

}
