package oracle.mgw.drivers.aq;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc.driver.OracleTypes;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.MsgCodes;
import oracle.mgw.drivers.aq.sqlj.MgwAqDequeueOptions_T;
import oracle.mgw.drivers.aq.sqlj.MgwAqMessageProps_T;
import oracle.mgw.drivers.aq.sqlj.MgwBasicMsg_T;
import oracle.mgw.drivers.aq.sqlj.MgwRawValue_T;
import oracle.mgw.drivers.aq.sqlj.MgwTextValue_T;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/** <p>Class for processing Message Consumer operations against Advanced Queues, 
 * e.g. dequeue messages from the queue.
 */
public class AQMsgConsumer implements MsgConsumer
{
  // ***************  CONSTANTS  ****************
  private final static String FACILITY = "AQD:MsgConsumer";
  private final static int COMPONENT = MgwLog.AQDRIVER; // AQ driver trace component
  private final static boolean DEBUG = true;
  
  // ***************  INSTANCE DATA  ****************  

  private MgwLog m_logger; // reference to logging instance
  
  private String m_qname; // AQ queue name (no schema)
  private String m_schema; // AQ queue schema/owner  
  private String m_subName; // subscriber name for this consumer

  private String m_payloadType; // AQ payload type (no schema)

  private String m_transformation; // transformation name
  private String m_transformType; // transform target type
  /**
   * Stays -1 only until the constructor maps the type name to a code.
   */
  private int m_mesgType = -1; // message metadata-type
    
  private boolean m_isBrowse; // true => browse the queue

  /**
   * True until a dequeue completes. It selects FIRST_MESSAGE rather than NEXT_MESSAGE when
   * browsing.
   */
  private boolean m_firstBrowse = true;

  private AQOPHandle m_opHandle;
        
  private Dequeuer m_dequeuer; // technology-specific message dequeue method
  private MapConsumerMsg m_mapper; // data type translation mapper

  // ***************  CLASS CONSTRUCTORS  ****************

  /** create an instance of the AQ Message Consumer. 
   */
  AQMsgConsumer( OPHandle oph, String queueName, String schema,
                 String payloadType, TransformData transformation, 
                 String subName, 
                 boolean isBrowse ) 
  {
    m_logger = MgwLog.getMgwLogger();

    m_opHandle = (AQOPHandle)oph;

    m_qname = queueName;
    m_schema = schema;
    m_payloadType = payloadType;
    m_subName = subName;
    m_isBrowse = isBrowse;
    m_firstBrowse = true;

    // The dequeue applies any transformation, so the handlers must match the transformation's
    // target type rather than the queue's payload type. m_transformType stays null when there is
    // no transformation.
    if( null==transformation )
    {
      // no transformation (use payload type as target type)
      m_mesgType = AQMessageType.getTypeCode( m_payloadType );
    }
    else 
    { 
      // transformation specified
      m_transformation = transformation.getFullName();
      m_transformType = transformation.getTargetType();
      m_mesgType = AQMessageType.getTypeCode( m_transformType );
    }
   
    initDequeuerMapper();
      
  }

  /**
   *  Select the appropriate message mapping methods based on the payload
   *  type and/or the transformation's target type. 
   */
  private void initDequeuerMapper()
  {
    // Both start as null, so an unsupported type code leaves no handler set.
    m_dequeuer = null;
    m_mapper = null;
    switch( m_mesgType )
    {
      case AQMessageType.RAW: // RAW
        m_dequeuer = new RAW_Dequeuer();
        m_mapper = new MapConsumerMsg_RAW();
        break;
      case AQMessageType.MGW_BASIC_MSG: // MGW_BASIC_MSG_T
        m_dequeuer = new MgwBasicMsg_Dequeuer();
        m_mapper = new MapConsumerMsg_MgwBasicMsg();        
        break;
      default:
        break;
    }        
  }

  // ***************  PUBLIC METHODS  ****************

  /**
   * Overrides method from MsgConsumer interface.
   * @see oracle.mgw.common.MsgConsumer#destroy() 
   */
  public void destroy()
  {
    // After this, getConnection returns null, and dequeue calls raise the 720/721 error because
    // the handlers are gone.
    m_opHandle = null;
    m_mapper = null;
    m_dequeuer = null;
  }

  /**
   * Get the transformation lookup name used by this consumer to transform
   * messages read from the source queue (if any).
   * @return fully qualified transformation name (e.g. [SCHEMA.]TRANSFORM) 
   *         or null if the consumer does not use a transformation.
   */
  public String getTransformation() { return m_transformation; }

  /** *************** PACKAGE METHODS  ****************  */

  Connection getConnection()
  {
    if( null==m_opHandle ) return null;
    return m_opHandle.getConnection();    
  }

  /** *************** MsgConsumer INTERFACE METHODS  ****************  */

  /**
   * Implementation of method from MsgConsumer interface. Obtains the next 
   * message from the queue and returns it as a Message.
   * <br> see: {@link MsgConsumer#dequeue()}
   */
  public Message dequeue()
    throws MessageException, GatewayException, FatalException
  {
    return doDequeue( null );
  }

  /**
   * Implementation of method from MsgConsumer interface. Obtains the message
   * with the specified ID from the queue.
   * <br> see: {@link MsgConsumer#dequeue(MessageID msgId)}
   */
  public Message dequeue( MessageID msgId )
    throws MessageException, GatewayException, FatalException
  {
    // A null ID is rejected with error 203 so that fetching by ID never falls back to taking the
    // next message, which is what dequeue() does.
    if( null==msgId )
      throw MgwUtil.GatewayException(null,MsgCodes.IS_NULL,"MessageID");    

    return doDequeue( msgId );
  }

  /**
   * Implementation of method from MsgConsumer interface. Dequeues the specified
   * message from the source queue and re-queues it to the specified destination
   * queue.
   * <br> 
   * <br> This method returns the ID of the message in the destination
   * queue, or null if the specified message does not exist. 
   *  
   * <br> see: {@link MsgConsumer#moveMessage(MessageID,String)}
   */
  public MessageID moveMessage( MessageID msgId, String destQueue )
    throws GatewayException
  {
    if( null==msgId )
      throw MgwUtil.GatewayException(null,MsgCodes.IS_NULL,"MessageID");

    if( null==destQueue )
      throw MgwUtil.GatewayException(null,MsgCodes.IS_NULL,"destination queue");

    AQMessageID destMsgId = null;

    Connection conn = getConnection();

    OracleCallableStatement stmt = null;
    try
    {
      String sql = "{call sys.mgw_aqdriver.move_message(?,?,?,?,?)}";
      stmt = (OracleCallableStatement)conn.prepareCall(sql);
      stmt.setString(1,m_qname); // source queue name
      stmt.setBytes(2,msgId.getIDAsBytes()); 
      stmt.setString(3,m_subName);
      stmt.setString(4,destQueue);
      // OracleTypes.RAW is java.sql.Types.BINARY, for the RAW message ID returned by the procedure.
      stmt.registerOutParameter(5,OracleTypes.RAW); // RAW: destination message ID
      stmt.execute();

      destMsgId = new AQMessageID( stmt.getBytes(5) );
    }
    catch(SQLException sqlE)
    {
      // ORA-25263: message not found
      if( 25263 == sqlE.getErrorCode() )
      {
        if( m_logger.isTRACE_LITE(COMPONENT))
        {
          String trcm = MgwUtil.format(
              "attempt to move message that does not exist; queue: {0}, msgid: {1}",
              m_qname, msgId.getIDAsString() );
          m_logger.trace(FACILITY,trcm,MgwLog.TRACE_LITE,COMPONENT);
        }        
      }
      else
        throw MgwUtil.GatewayException(sqlE,MsgCodes.SQL_ERR,String.valueOf(sqlE.getErrorCode()) );
    }
    finally
    {
      if( null!=stmt )
      {
        // Close failures are ignored so they neither replace the returned ID nor mask an exception
        // already in flight.
        try { stmt.close(); } catch( SQLException sqlE) { }            
      }
    }

    return destMsgId;
  }
  
  /**
   * If the MessageConsumer was configured with the browse mode option, then
   * reset the browser to the initial position within the queue, which allows
   * all messages in the queue to be browsed again.
   */
  protected void resetBrowser() { m_firstBrowse = true; }

  /** *************** SUPPORTING METHODS *************** */

  /**
   * Perform actual dequeue of message. This method acts as a 'dispatcher' to
   * the technology-specific Dequeue method.
   */
  private Message doDequeue( MessageID msgId ) 
    throws MessageException, GatewayException, FatalException
  {
    Message message = null;
    AQMessage aqMessage = null;

    // Type codes other than 0 and 1 leave both handlers null. The error is raised on each dequeue,
    // not in the constructor. It is 721 when a transformation is set, which names the target type,
    // and otherwise 720 with the payload type.
    if( null==m_dequeuer || null==m_mapper )
    {
      if( null==m_transformation )
        throw MgwUtil.GatewayException(null,MsgCodes.AQ_PAYLOAD_TYPE_NOT_SUPPORTED,
          m_payloadType,
          m_qname);
      else
        throw MgwUtil.GatewayException(null,MsgCodes.AQ_TRANSFORM_ADT_NOT_SUPPORTED,
          m_transformType,
          m_qname,
          m_transformation);
    }

    aqMessage = m_dequeuer.dequeueMessage( msgId );

    try
    {        
      if( null!=aqMessage )
        message = m_mapper.mapMessage( aqMessage );              

    } 
    finally
    {
      // Temporary LOBs are freed in a finally block only after mapMessage has returned, so the
      // mapper sees live LOBs. They are freed even when mapping throws. Anything kept from the
      // payload's LOBs beyond this point refers to freed temporaries.
      m_dequeuer.freeTempLobs();
    }

    // Cleared after every call that returns, even one that found no message or ran in remove mode,
    // so the next browse continues with NEXT_MESSAGE. A call that throws leaves the flag as it
    // was. Only resetBrowser sets it back to true.
    m_firstBrowse = false;

    return message;
  }


  // ***************  INNER CLASSES  ****************
  
  /**
   * Abstract base class for Dequeue operations, defines common components
   * of the Dequeue call, but leaves the API interface to the technology-specific
   * sub-classes. 
   */
  private abstract class Dequeuer
  {

    private Object m_payload;
    
    /**
     * execute the dequeue operation to obtain the next message. The following
     * steps are performed:
     * <ul>
     * <li> generate the standard dequeue options based on the consumer settings.
     * <li> call the technology-specific Dequeue Operation to obtain the payload.
     * </ul>       
     * @return AQMessage instances that contains the entire AQ message,
     *         or null if no message was obtained.
     */
    protected AQMessage dequeueMessage( MessageID msgId )
      throws MessageException, GatewayException, FatalException
    {
      AQMessage aqMessage = null;

      MgwAqDequeueOptions_T deqOptions = null;
      try
      {
        deqOptions = stdDequeueOptions( msgId );
      }
      catch(SQLException sqlE)
      {
        throw MgwUtil.GatewayException(sqlE,MsgCodes.SQL_ERR,String.valueOf(sqlE.getErrorCode()) );
      }

      // - call dequeue operation, which builds the AQMessage from data
      //   returned from the dequeue operation.
      aqMessage = dequeueOp( getConnection(), m_qname, deqOptions );
        
      if( null!=aqMessage )
      {
        // Kept only so freeTempLobs can release this payload's temporary LOBs. doDequeue clears it
        // after each call.
        m_payload = aqMessage.getPayload();
      }
      return aqMessage;
    }

    /**
     * free any temp-LOB resources associated with the last payload
     * that was read.
     */
    protected void freeTempLobs()
    {
      if( null!=m_payload )
      {
        // Only MgwBasicMsg_T payloads hold LOBs. A RAW byte[] payload is just dropped.
        if( m_payload instanceof MgwBasicMsg_T )
          freeTempLob( (MgwBasicMsg_T)m_payload );
        m_payload= null;            
      }        
    }

    /** *************** SUPPORTING METHODS *************** */
   
    /**
     * abstract dequeue operation method to be provided by the 
     * technology specific sub-classes. 
     * @param conn Connection to database
     * @param qname source queue name 
     * @param deqOptions dequeue options.
     */
      abstract AQMessage dequeueOp( Connection conn, String qname, MgwAqDequeueOptions_T deqOptions )
      throws MessageException,GatewayException,FatalException;

    /**
     * Generate a standard set of dequeue options based on the consumer
     * settings. The source queue is identified within the dequeue procedure call.
     */
    MgwAqDequeueOptions_T stdDequeueOptions( MessageID msgId )
      throws SQLException
    { 
    
      MgwAqDequeueOptions_T opts = new MgwAqDequeueOptions_T();

      int dequeueMode = AQQueueConstants.DEFAULT_DEQ_MODE; // remove
      int navigation = AQQueueConstants.DEFAULT_NAVIGATION; // first message

      if( m_isBrowse ) 
      {
        dequeueMode = AQQueueConstants.BROWSE; // browse
        // Browse restarts from the head of the queue only until the first completed dequeue.
        if( m_firstBrowse ) navigation = AQQueueConstants.FIRST_MESSAGE; // first message
        else navigation = AQQueueConstants.NEXT_MESSAGE; // next message
      }

      byte[] mid = null;
      // A null msgId leaves the msgid option null, so the dequeue takes the next message allowed
      // by the mode and navigation.
      if( null!=msgId )
      {
        mid = msgId.getIDAsBytes();
      }

      opts.setConsumerName( m_subName );
      opts.setDequeueMode( new Integer(dequeueMode) );
      opts.setNavigation( new Integer(navigation) );
      // The removal is visible only when the connection's transaction commits. Commit and rollback
      // are left to whoever owns the connection.
      opts.setVisibility( new Integer( AQQueueConstants.DEFAULT_VISIBILITY ) ); // on commit
      opts.setWait( new Integer( AQQueueConstants.DEFAULT_WAIT ) ); // no wait
      opts.setMsgid( mid );
      opts.setCorrelation(null);
      // Null when there is no transformation, so the payload arrives untransformed.
      opts.setTransformation(m_transformation);

      return opts;    
    }

    /**
     * This supporting method is used by sub-class implementations to factor-out
     * more complicated SQLException handling so that it doesn't have to take up
     * function size by duplicating the same code at different points.
     */
    void dequeueOp_SQLError( SQLException sqlE )
      throws MessageException,GatewayException,FatalException
    {
      int errorCode = sqlE.getErrorCode();
      switch( errorCode )
      {
        // Only this code becomes a FatalException. All other thrown cases are GatewayException 705
        // with the queue and the error code.
        case 600: // treated as fatal
          throw MgwUtil.FatalException(sqlE,MsgCodes.AQ_DEQUEUE_SQL_ERR,
                                         m_qname, String.valueOf(sqlE.getErrorCode()) );
        // For these codes the caller's exception is delayed about 1000 ms before it is thrown. An
        // interrupt only cuts the pause short and is kept on the thread, and the exception is still
        // thrown.
        case 2049:
        case 4020:
        case 4021:
        case 4022:
          // wait a moment before reporting, the operation may be retried
          try 
          { 
            Thread.sleep(1000);
          }
          catch(InterruptedException ie)
          { Thread.currentThread().interrupt(); }
          throw MgwUtil.GatewayException(sqlE,MsgCodes.AQ_DEQUEUE_SQL_ERR,
                                         m_qname, String.valueOf(sqlE.getErrorCode()) );
        case 24010:
        case 25205:
          throw MgwUtil.GatewayException(sqlE,MsgCodes.AQ_DEQUEUE_SQL_ERR,
                                         m_qname, String.valueOf(sqlE.getErrorCode()) );
        case 24035:
        case 24047:
          throw MgwUtil.GatewayException(sqlE,MsgCodes.AQ_DEQUEUE_SQL_ERR,
                                         m_qname, String.valueOf(sqlE.getErrorCode()) );
        case 24756:
          throw MgwUtil.GatewayException(sqlE,MsgCodes.AQ_DEQUEUE_SQL_ERR,
                                         m_qname, String.valueOf(sqlE.getErrorCode()) );
        // The options use a zero wait, so an empty queue ends here. dequeueOp then returns null,
        // and dequeue() returns null instead of blocking.
        case 25228: // no message available
          break;
        case 25229: // transformation error
        {
          // The ID is parsed from the error text so the MessageException names the message that
          // failed its transformation.
          AQMessageID mid = AQUtil.msgIdFromSQL25229( sqlE.getMessage() );
          if( m_logger.isTRACE_DEBUG(COMPONENT) )
              m_logger.trace(FACILITY,"transform error: msgid="+mid,MgwLog.TRACE_DEBUG,COMPONENT);
          
          throw MgwUtil.MessageException(mid,sqlE,MsgCodes.AQ_TRANSFORM_ERR,m_qname, m_transformation );            
        }
        // Also absorbed, so dequeue(msgId) for a missing ID returns null rather than throwing.
        case 25263: // message not found
          if( m_logger.isTRACE_LITE(COMPONENT))
          {
            String trcm = MgwUtil.format(
              "attempt to dequeue message that does not exist; queue: {0}",
              m_qname );
            m_logger.trace(FACILITY,trcm,MgwLog.TRACE_LITE,COMPONENT);
          }           
          break;
        default:
          throw MgwUtil.GatewayException(sqlE,MsgCodes.AQ_DEQUEUE_SQL_ERR,
                                         m_qname, String.valueOf(sqlE.getErrorCode()) );
      }        
    }
    
    void closeStmt( OracleCallableStatement stmt  )
    {
      if( null!=stmt )
      {
        try { stmt.close(); } catch(SQLException sqlE2) { }
      }      
    }

    
    /**
     * free a temporary LOB held in the MgwBasicMsg_T object.
     */
    void freeTempLob( MgwBasicMsg_T adt )
    {
      if( null==adt ) return;

      // Each body is freed in its own try, so a failure on the raw body still lets the text body
      // be freed.
      try
      { 
        freeTempLob( adt.getRawBody() ); 
      } 
      catch(SQLException sqlE) 
      { 
        m_logger.exception(FACILITY,sqlE); 
      }
      try
      { 
        freeTempLob( adt.getTextBody() ); 
      } 
      catch(SQLException sqlE) 
      { 
        m_logger.exception(FACILITY,sqlE); 
      }
    }

    void freeTempLob( MgwRawValue_T adt )
    {
      if( null==adt ) return;
      try
      { 
        freeTempBlob( adt.getLargeValue() ); 
      } 
      catch(SQLException sqlE) 
      { 
        m_logger.exception(FACILITY,sqlE); 
      }      
    }

    void freeTempLob( MgwTextValue_T adt )
    {
      if( null==adt ) return;
      try
      { 
        freeTempClob( adt.getLargeValue() ); 
      } 
      catch(SQLException sqlE) 
      { 
        m_logger.exception(FACILITY,sqlE); 
      }      
    }

    void freeTempBlob( BLOB blob )
    {
      if( null==blob ) return;
      try
      {
        // Only temporary LOBs are freed. A non-temporary LOB is only traced.
        if( blob.isTemporary() )
        {
          if( m_logger.isTRACE_DEBUG(COMPONENT) )
          {
            String trcm = MgwUtil.format(
               "freeing temp BLOB: size={0} for class: {1}", String.valueOf(blob.length()), this);
            m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
          }
          blob.freeTemporary();          
        }
        else
        {
          if( m_logger.isTRACE_DEBUG(COMPONENT) )
          {
            String trcm = MgwUtil.format(
               "non-temporary BLOB: size={0} for class: {1}", String.valueOf(blob.length()), this);
            m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
          }          
        }
      }
      catch(SQLException sqlE)
      {
        m_logger.exception(FACILITY,sqlE);
      }      
    }

    void freeTempClob( CLOB clob )
    {
      if( null==clob ) return;
      try
      {
        if( clob.isTemporary() )
        {
          if( m_logger.isTRACE_DEBUG(COMPONENT) )
          {
            String trcm = MgwUtil.format(
               "freeing temp CLOB: size={0} for class: {1}", String.valueOf(clob.length()), this);
            m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
          }          
          clob.freeTemporary();          
        }
        else
        {
          if( m_logger.isTRACE_DEBUG(COMPONENT) )
          {
            String trcm = MgwUtil.format(
               "non-temporary CLOB: size={0} for class: {1}", String.valueOf(clob.length()), this);
            m_logger.trace(FACILITY, trcm, MgwLog.TRACE_DEBUG, COMPONENT);
          }                    
        }
      }
      catch(SQLException sqlE)
      {
        m_logger.exception(FACILITY,sqlE);
      }      
    }    

  } // END class Dequeuer

  /**
   * Dequeuer class containing the RAW message dequeue methods.
   *    
   */
  private class RAW_Dequeuer extends Dequeuer
  {
   
    private final static String DEQUEUE_STMT = "{call sys.mgw_aqdriver.DEQUEUE_RAW_MSG(?,?,?,?)}";

    /**
     * API-specific implementation of the Dequeue operation, to perform dequeue
     * and content building for AQ RAW messages.
     * @param conn Connection to database from which AQ messages will be dequeued.
     * @param qname source queue name  
     * @param deqOptions dequeue options to be used
     * @return AQMessage instances that represents the next dequeued message or null if
     * no message matched the dequeue criteria (e.g. not-found error).
     */
    AQMessage dequeueOp( Connection conn, String qname, MgwAqDequeueOptions_T deqOptions )
      throws MessageException,GatewayException,FatalException
    { 
      AQMessage aqMessage = null;

      MgwAqMessageProps_T msgProps = null;
      byte[] payload = null;

      OracleCallableStatement ocs = null;
      try
      {
        ocs = (OracleCallableStatement)conn.prepareCall( DEQUEUE_STMT );

        ocs.setString(1,qname); // queue-name
        ocs.setObject(2,deqOptions); // dequeue options

        // OracleTypes.STRUCT is java.sql.Types.STRUCT. The type name must match the database object type that
        // the ORAData factory reads back.
        ocs.registerOutParameter(3,OracleTypes.STRUCT,"SYS.MGW_AQ_MESSAGE_PROPS_T"); // MSG_PROPS (STRUCT)
        ocs.registerOutParameter(4,OracleTypes.RAW); // mesg (RAW)
                
        ocs.execute();

        msgProps = (MgwAqMessageProps_T)ocs.getORAData(3,MgwAqMessageProps_T.getORADataFactory());
        payload = ocs.getBytes(4);

        aqMessage = new AQMessage( msgProps, payload );
          
      }
      catch(SQLException sqlE)
      {
        // Either throws or returns normally for the no-message and not-found codes. In that case
        // aqMessage stays null and null is returned.
        dequeueOp_SQLError( sqlE );
      }
      finally
      {
        closeStmt( ocs );
        ocs = null;
      }
      return aqMessage;
    }    
  
  }

  /**
   * Dequeuer class containing the MGW_BASIC_MSG_T message dequeue methods.
   */
  private class MgwBasicMsg_Dequeuer extends Dequeuer
  {
    
    private final static String DEQUEUE_STMT = "{call sys.mgw_aqdriver.DEQUEUE_BASIC_MSG(?,?,?,?)}";

    /**
     * API-specific implementation of the Dequeue operation, to perform dequeue
     * and content building for AQ messages mapped to the MGW_BASIC_MSG_T.
     * @param conn Connection to database from which AQ messages will be dequeued.
     * @param qname source queue name  
     * @param deqOptions dequeue options to be used
     * @return AQMessage instances that represents the next dequeued message or null if
     * no message matched the dequeue criteria (e.g. not-found error).
     */
    AQMessage dequeueOp( Connection conn, String qname, MgwAqDequeueOptions_T deqOptions )
      throws MessageException,GatewayException,FatalException
    { 
      AQMessage aqMessage = null;

      MgwAqMessageProps_T msgProps = null;
      MgwBasicMsg_T payload = null;

      OracleCallableStatement ocs = null;
      try
      {
        ocs = (OracleCallableStatement)conn.prepareCall( DEQUEUE_STMT );

        ocs.setString(1,qname); // queue-name
        ocs.setObject(2,deqOptions); // dequeue options

        ocs.registerOutParameter(3,OracleTypes.STRUCT,"SYS.MGW_AQ_MESSAGE_PROPS_T"); // MSG_PROPS (STRUCT)
        // The payload struct may carry BLOB or CLOB bodies, which freeTempLobs releases after
        // mapping.
        ocs.registerOutParameter(4,OracleTypes.STRUCT,"SYS.MGW_BASIC_MSG_T"); // mesg (STRUCT)
        
        ocs.execute();

        msgProps = (MgwAqMessageProps_T)ocs.getORAData(3,MgwAqMessageProps_T.getORADataFactory());
        payload = (MgwBasicMsg_T)ocs.getORAData(4,MgwBasicMsg_T.getORADataFactory());

        aqMessage = new AQMessage( msgProps, payload );
        
      }
      catch(SQLException sqlE)
      {
        dequeueOp_SQLError( sqlE );
      }
      finally
      {
        closeStmt( ocs );
        ocs = null;
      }
      return aqMessage;
    }    
  }

}
