/*
 * Holds a message's attributes apart from its body: identifiers, priority, expiration, correlation
 * id, delay, exception queue, enqueue time, persistence and time to live. Fields are filled either
 * by the ten-argument constructor, which sets every one, or by the no-argument constructor plus
 * setters. Getters return fields as stored, with no checks or conversion.
 */
package oracle.mgw.common;

import java.sql.Timestamp;

/**
 *
 * The <code>MsgHeader</code> is an internal class to store message attributes not covered by Message class
 *
 */
public class MsgHeader
{
   // message attributes to keep values returned from receive() operation
   private MessageID   m_msgId;        // message identifier
   private int         m_priority;     // message priority
   private long        m_expiration;   // message expiration time
   private String      m_correlationId;// correlation identifier
   /**
    * Only m_delay has an initializer. After the no-argument constructor, priority, expiration and
    * time to live are 0, so m_priority is not DEFAULT_PRIORITY and m_expiration equals
    * EXPIRATION_EXPIRED.
    */
   private int         m_delay = DEFAULT_DELAY; // delay in seconds
   private String      m_exceptionQueue;
   private Timestamp   m_enqueueTime;
   private MessageID   m_originalMsgId;
   private boolean     m_isPersistent;
   private long        m_timeToLive;

   public static final int EXPIRATION_NEVER = -1;
   public static final int EXPIRATION_EXPIRED = 0;
   /**
    * DEFAULT_EXPIRATION is EXPIRATION_NEVER (-1), an int that widens to long when passed to
    * setExpiration.
    */
   public static final int DEFAULT_EXPIRATION = EXPIRATION_NEVER;
   public static final int DEFAULT_PRIORITY = 1;
   public static final int DEFAULT_DELAY = 0;

   public MsgHeader()
   {
   }

   public MsgHeader(
         MessageID msgId,
         int priority,
         long expiration,
         String correlationId,
         int delay,
         String exceptionQueue,
         Timestamp enqueueTime,
         MessageID originalMsgId,
         boolean isPersistent,
         long timeToLive)
   {
      m_msgId = msgId;
      m_priority = priority;
      m_expiration = expiration;
      m_correlationId = correlationId;
      m_delay = delay;
      m_exceptionQueue = exceptionQueue;
      // The mutable Timestamp is kept by reference, so later changes a caller makes to it show up
      // through getEnqueueTime.
      m_enqueueTime = enqueueTime;
      m_originalMsgId = originalMsgId;
      m_isPersistent = isPersistent;
      m_timeToLive = timeToLive;
   }

   public MessageID getMsgId()
   {
      return m_msgId;
   }

   public int getPriority()
   {
      return m_priority;
   }

   public long getExpiration()
   {
      return m_expiration;
   }

   public String getCorrelationId()
   {
      return m_correlationId;
   }

   public int getDelay()
   {
      return m_delay;
   }

   public String getExceptionQueue()
   {
      return m_exceptionQueue;
   }

   public Timestamp getEnqueueTime()
   {
      return m_enqueueTime;
   }

   public MessageID getOriginalMsgID()
   {
      return m_originalMsgId;
   }

   public boolean isPersistent()
   {
      return m_isPersistent;
   }

   public long getTimeToLive()
   {
      return m_timeToLive;
   }

   public void setMsgID(MessageID msgId)
   {
      m_msgId = msgId;
   }

   public void setPriority(int priority)
   {
      m_priority = priority;
   }

   public void setExpiration(long expiration)
   {
      m_expiration = expiration;
   }

   public void setCorrelationId(String correlationId)
   {
      m_correlationId = correlationId;
   }

   public void setDelay(int delay)
   {
      m_delay = delay;
   }

   public void setExceptionQueue(String exceptionQueue)
   {
      m_exceptionQueue = exceptionQueue;
   }

   public void setEnqueueTime(Timestamp enqueueTime)
   {
      m_enqueueTime = enqueueTime;
   }

   public void setOriginalMsgId(MessageID originalMsgId)
   {
      m_originalMsgId = originalMsgId;
   }

   /**
    * Setter for the persistence flag; it shares the name isPersistent with the getter and differs
    * only by its boolean parameter.
    */
   public void isPersistent(boolean isPersistent)
   {
      m_isPersistent = isPersistent;
   }

   public void setTimeToLive(long timeToLive)
   {
      m_timeToLive = timeToLive;
   }

}
