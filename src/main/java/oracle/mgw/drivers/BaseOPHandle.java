package oracle.mgw.drivers;

import java.util.Hashtable;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;

/**
  * This is the abstract base class for producer and consumer handles.
  * It represents the superclass for all of the output handle's
  * attributes and behavior.
  */
public abstract class BaseOPHandle implements OPHandle
{
  /**
   * Handle states kept in m_state. OPHandlePool hands out FREE handles, skips IN_USE ones, and
   * closes and replaces BAD ones.
   */
  public static final int STATE_FREE   = 0;
  public static final int STATE_IN_USE = 1;
  public static final int STATE_BAD    = 2;

  /** The state of the handle. */
  protected int m_state = STATE_FREE;

  /** A container which stores the producers. */
  protected Hashtable m_producers = new Hashtable();

  /** A container which stores the consumers. */
  protected Hashtable m_consumers = new Hashtable();

  /**
   * Only setUpdateFlag touches this, and this class never sets it back to false. Once set,
   * updated() stays false for the life of the handle.
   */
  protected boolean m_needsUpdated = false;

  /**
   * Associates an identifier to a producer which has been
   * created to enqueue messages.
   *
   * @param   producerID the producer identifier.
   * @param   producer the producer.
   */
  public void addProducer(String producerID, MsgProducer producer)
  {
    // Hashtable rejects null keys and values with a NullPointerException. Reusing an ID replaces
    // the earlier producer without destroying it.
    m_producers.put(producerID, producer);
  }

  /**
   * Associates an identifier to a consumer which has been
   * created to dequeue messages.
   *
   * @param   consumerID the consumer identifier.
   * @param   consumer the consumer.
   */
  public void addConsumer(String consumerID, MsgConsumer consumer)
  {
    m_consumers.put(consumerID, consumer);
  }

  /**
   * This method is used to retrieve the given producer.
   *
   * @param   producerID the producer identifier.
   * @return  the producer, or null if none is registered.
   */
  public MsgProducer getProducer(String producerID)
  {
     return(MsgProducer)m_producers.get(producerID);
  }

  /**
   * This method is used to retrieve the given consumer.
   *
   * @param   consumerID the consumer identifier.
   * @return  the consumer, or null if none is registered.
   */
  public MsgConsumer getConsumer(String consumerID)
  {
     return(MsgConsumer)m_consumers.get(consumerID);
  }

  /**
   * This method is used to destroy the given consumer.
   * The consumer is removed from the Hashtable.
   *
   * @param   consumerID the consumer identifier.
   */
  public void closeConsumer(String consumerID) throws GatewayException
  {
    // The entry is removed before destroyConsumer runs, so it stays removed even if that call
    // throws. An unknown ID does nothing.
    MsgConsumer consumer = (MsgConsumer) m_consumers.remove(consumerID);
    if (consumer != null)
      destroyConsumer(consumer);
  }

  /**
   * This method is used to destroy the given producer.
   * The producer is removed from the Hashtable.
   *
   * @param   producerID the producer identifier.
   */
  public void closeProducer(String producerID) throws GatewayException
  {
    MsgProducer producer = (MsgProducer) m_producers.remove(producerID);
    if (producer != null)
      destroyProducer(producer);
  }

  /**
   * Returns the current state of this handle
   */
  public int getState()
  {
     return m_state;
  }

  /**
   * Sets the current state of this handle
   */
  public void setStateFlag(int state)
  {
     m_state = state;
  }

  public void setUpdateFlag()
  {
    m_needsUpdated = true;
  }

  public boolean updated()
  {
    // Inverted flag: this is true until setUpdateFlag is called. OPHandlePool.updateHandle keeps
    // swapping the handle while this returns false.
    return(!m_needsUpdated);
  }

  public abstract boolean isConnected();

  public abstract void close() throws GatewayException;

  public abstract void commit() throws GatewayException;

  public abstract void rollback() throws GatewayException;

  /**
   * Called by closeConsumer only after the consumer has been removed from m_consumers.
   */
  protected abstract void destroyConsumer(MsgConsumer consumer) throws GatewayException;

  protected abstract void destroyProducer(MsgProducer producer) throws GatewayException;

}
