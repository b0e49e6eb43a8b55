package oracle.mgw.common;

/**
 * <P> The <code>MsgLink</code> interface defines operations that can be
 * performed on link by the Notification Engine of Messaging Gateway.
 *
 */
public interface MsgLink
{
  // supported link types
  public static final String AQ_LINK  = "aq";
  /**
   * getLinkType returns a String, so link types must be compared to these constants with equals. A
   * string built at runtime need not be the same object as the constant.
   */
  public static final String RV_LINK  = "rv";
  public static final String MQ_LINK  = "mq";
  public static final String MSMQ_LINK = "msmq";
  /**
   * This value starts with the same characters as AQ_LINK, so a prefix test for "aq" matches both.
   * Compare the whole value.
   */
  public static final String AQ_FOREIGN_LINK = "aq_foreign";

  /**
   * Returns the link parameters' factory associated with this link
   */
  MsgLinkParamsNFactory getLinkParamsNFactory();

  /**
   * Alter parameters of this link; reconnect if needed
   *
   */
  void alterLinkParams(MsgLinkParamsNFactory newParams);

  /**
   * Returns true if link supports logging
   */
  boolean supportsLogging();

  /**
   * Obtain an instance of source logging queue; this queue must be registered
   *
   * @return an instance of logging queue DestData
   */
  DestData getLinkSrcLogQ() throws GatewayException;

  /**
   * Obtain an instance of destination logging queue; this queue must be registered
   *
   * @return an instance of logging queue DestData
   */
  DestData getLinkDestLogQ() throws GatewayException;


  /**
   * Returns a link type
   */
  String getLinkType();

  /**
   * Close this link.  Close all consumers and producers created in the context
   * of this link.  Terminate connection to messaging server.
   *
   */
  void close();

  /**
   * Returns the MessageID instance that represents the message identifier
   * of the specific link type.  The array of bytes must contain the valid
   * value that uniquely identifies the message within messaging system.
   *
   * @param v array of bytes that identifies a message
   */
  MessageID makeMessageID(byte[] v) throws GatewayException;

  /**
   * Returns the number of non-delivered messages for a subscriber
   * to a specific destination
   *
   * @param dest an instance of DestData that stores info about a registered destination
   * @param consumer_name consumer name; null for wildcard (all consumers)
   * @return number of messages waiting to be delivered
   */
  int getCountForSubscriber(DestData dest, String consumer_name)
                                                throws GatewayException;
  /**
   * Returns a number of messages ready for dequeue at specified destination.  This value
   * should be treated as an approximate one.
   *
   * @param dest an instance of DestData that stores info about a registered destination
   * @return number of messages at the registered destination
   */
  int getCountForQueue(DestData dest) throws GatewayException;

  /**
   * Returns the link-specific instance of DestData that stores info about
   * the registered destination.
   *
   * @param dest an instance of DestParams
   * @return an instance of DestData that is used to represent the registered destination
   */
  DestData registerDestination(DestParams dest) throws GatewayException;

  /**
   * Unregister this destination
   *
   * @param dest an instance of DestData that stores info about a registered destination
   */
  void unregisterDestination(DestData dest);



  /**
   * Returns OPHandle instance that uniquely identifies the transactional context
   * at the link.  High performance link may not support a concept of transaction
   * and the method should return null.
   *
   * @param needTransaction indicates if local transaction context is needed for
   *        Messaging Gateway operations that can be isolated form other GW calls
   */
  OPHandle startOperation(boolean needTransaction) throws GatewayException;

  /**
   * Begin an operation that will be used for reading or writing to log queue
   * If operation requires different context then what is used for GW transaction
   * to be performed on this link then this method should return valid OPHandle
   * that will be committed or rolled back internally by the link.  If no
   * special transaction context is needed then return value of this method should
   * be the same OPHandle object as it was returned by startOperation() method.
   *
   */
  OPHandle startLogOperation() throws GatewayException;

  /**
   * Commit the transaction context identified by the OPHandle instance
   *
   * @param opHandle an instance of OPHandle
   */
  void commit(OPHandle opHandle) throws GatewayException, FatalException;

  /**
   * Rollback the transaction context identified by the OPHandle instance
   *
   * @param opHandle an instance of OPHandle
   */
  void rollback(OPHandle opHandle) throws GatewayException, FatalException;

  /**
   * Returns the consumer for the destination with the parameters specified.
   * If consumer identified by consumer_name already exists and identifies
   * the same destination then the consumer will be returned unchanged.
   *
   * @param consumerName consumer name (can be subscriber id)
   * @param dest an instance of DestData that stores registered destination info
   * @param selector specified with null or "" no selector is defined; otherwise
   * @param subId non-null value - durable consumer
                  null value - non-durable consumer
   * @param noLocal publish and consume messages from the same link
   * @return an instance of MsgConsumer
   */
  MsgConsumer getConsumer(String consumerName,
                              OPHandle opHandle,
                              DestData dest,
                              String selector,
                              String subId,
                              boolean noLocal) throws GatewayException ;

  /**
   * Close all consumers that match consumerName and were created in the context
   * of this link
   *
   * @param consumerName consumer name
   */
  void closeAllConsumers(String consumerName) throws GatewayException;

  /**
   * Returns the producer for destination. If producer identified by producer_name
   * already exists and identifies the same destination then the producer will
   * be returned unchanged.
   *
   * @param producerName producer name
   * @param opHandle operation handle (contains instance of Session)
   * @param dest an instance of DestData that stores registered destination info
   * @param subID producer belongs to a group - use this parameter to join the group
   * @return an instance of MsgProducer
   */
   MsgProducer getProducer(String producerName,
                               OPHandle opHandle,
                               DestData dest,
                               String subID) throws GatewayException;

  /**
   * Close all producers that match producerName and were created in the context
   * of this link
   *
   * @param producerName producer name
   */
  void closeAllProducers(String producerName) throws GatewayException ;

  /**
   * Send the message to the specified destination using the producer.
   *
   * @param msg an instance of Message class
   * @param producer an instance of MsgProducer
   * @return an instance of MessageID that uniquely identifies the message
   */
  MessageID send(Message msg, MsgProducer producer)
                          throws MessageException, GatewayException ;

 /**
  * Returns the message from the destination identified by the consumer. If the
  * parameter msgID is null and no more messages immediately available then null
  * should be returned.  When msgID is not null then the method should wait for
  * the specific message within predefined timeout interval and return it to the
  * caller if it is available.
  *
  * @param consumer an instance of MsgConsumer that was created for the destination
  * @param msgID message to receive; if attribute value is not null then wait for the message
  * @return the received message
  */
  Message receive(MsgConsumer consumer, MessageID msgID)
                              throws FatalException, MessageException, GatewayException;

  /**
   * Returns the message from the destination identified by the consumer. If no
   * more messages immediately available then null should be returned.
   *
   * @param consumer an instance of MsgConsumer that was created for the destination
   * @return the received message
   */
  Message receive(MsgConsumer consumer)
                              throws FatalException, MessageException, GatewayException;

  /**
   * Move the message from the source to the destination identified by the
   * destData and return move confirmation.
   *
   * @param consumer an instance of a consumer of from this link
   * @param destData an instance of DestData that is destination to move message to
   * @param msgID an instance of MessageID identifies a message to move
   * @return an instance of MessageID or null in case if message was not found at GTS
   */
  MessageID moveMsg(MsgConsumer consumer, DestData destData, MessageID msgID)
                                 throws GatewayException, FatalException;

  /**
   * Subscribe to the destination and apply the selector to filter
   * out subscriber messages
   *
   * @param dest a destination link subscribes to
   * @param subName a subscriber name
   * @param selector a selection string
   */
  void subscribe(DestData dest, String subName, String selector) throws GatewayException;

  /**
   * Unsubscribe from the destination
   *
   * @param dest a destination link subscribes to
   * @param subName a subscriber name
   */
  void unsubscribe(DestData dest, String subName) throws GatewayException;

  /**
   * Update subscription
   *
   * @param dest a destination link subscribes to
   * @param subName a subscriber name
   */
  void updateSub(DestData dest, String subName, String selector)
                    throws GatewayException;
}
