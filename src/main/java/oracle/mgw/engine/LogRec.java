package oracle.mgw.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgCodes;

/**
 * Abstract class <code>LogRec</code> defines the interface 
 * for a log record and contains some common data for the concrete 
 * class EnqLogRec and DeqLogRec. 
 */

abstract class LogRec
{
  // Agent Id
  protected String logpid;

  // JMS Guid        
  protected String logguid;     

  // Log seq number
  protected long   logseqNo;    

  // Log Message Id
  protected MessageID logmsgid;

  // Logger
  protected MgwLog logger;

  /**
   * Log Record types for DeqLogRec and EnqLogRec
   */
  protected static final int DEQ_LOG_REC = 1; 
  protected static final int ENQ_LOG_REC = 2;

  /**
   * Current version
   */
  protected static final int MGW_AGENT_VERSION = 1; 

  public LogRec(String pid, String guid, long no)
  {
    logpid   = pid;
    logguid  = guid;
    logseqNo = no;
    logmsgid = null;

    logger   = MgwLog.getMgwLogger(); 
  }

  public LogRec(String pid, String guid, long no, MessageID mid)
  {
    logpid   = pid;
    logguid  = guid;
    logseqNo = no;
    logmsgid = mid;

    logger   = MgwLog.getMgwLogger(); 
  }

  public void setLogMsgid(MessageID id)
  { logmsgid = id; }

  public MessageID getLogMsgid()
  { return logmsgid; }

  /**
   * Convert LogRec to message.
   */

  public abstract Message toMessage() throws GatewayException;

  /**
   * Write the log record basic information to a byte stream.
   */

  protected void toBytes(DataOutputStream out) throws IOException
  {
    // The header is written as version, pid, guid, seqNo. msg2Log reads these fields back in the
    // same order, so any change to the layout must be made in both places.
    out.writeInt(MGW_AGENT_VERSION);
    out.writeUTF(logpid);
    out.writeUTF(logguid);
    out.writeLong(logseqNo);
  }

  /**
   * This method converts a message to a DeqLogRec if forEnq is false;
   * otherwise, it converts a message to an EnqLogRec object.
   *
   * @param   msg      message for log rec
   * @param   link     MsgLink used for getting message ID
   * @param   jobGuid  job guid
   * @param   forEnq   is for enqueue log rec
   *    
   */
  static LogRec msg2Log(Message msg, MsgLink link, String jobGuid, boolean forEnq)
      throws GatewayException
  {
    if (!(msg.getMsgBody() instanceof MgwBasicBody))
      throw new GatewayException(MsgCodes.BAD_LOG_RECORD, 
        MgwLog.getMgwLogger().getMsg(MsgCodes.BAD_LOG_RECORD), null);

    MessageID logid = msg.getMsgHeader().getMsgId(); 

    MgwBasicBody body = (MgwBasicBody)msg.getMsgBody();
    byte[] byteBody = body.getRawValue();
    if (byteBody == null) 
      throw new GatewayException(MsgCodes.BAD_LOG_RECORD, 
        MgwLog.getMgwLogger().getMsg(MsgCodes.BAD_LOG_RECORD), null);

    try 
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(byteBody);
      DataInputStream dis = new DataInputStream(bais);

      // The version is read only to move past it; its value is never checked.
      dis.readInt();    // version
      String pid = dis.readUTF();
      String guid = dis.readUTF();

      // A record written for a different job guid gives null, not an error, so the caller can skip
      // it.
      if (guid == null || !guid.equals(jobGuid)) return null;

      long seqno = dis.readLong();
      int type = dis.readInt();

      // A record of the other kind also gives null. A type that is neither kind falls through to
      // the exception after both branches.
      if ((forEnq && (type == DEQ_LOG_REC)) ||
         (!forEnq && (type == ENQ_LOG_REC))) // mismatch
        return null; 

      if (type == DEQ_LOG_REC)
      {
        int    numMsgs;
        MessageID[] mids;
        boolean[] ispers;
        int len;

        // After the type comes a count. Each entry then holds an int length, that many id bytes
        // and, in dequeue records only, a persistence boolean.
        numMsgs = dis.readInt();
        mids = new MessageID[numMsgs];
        ispers = new boolean[numMsgs];
        for (int i = 0; i < numMsgs; i++)
        {
          len = dis.readInt();    // message id

          // A zero or negative id length is treated as a corrupt record.
          if (len <= 0) 
            throw new GatewayException(MsgCodes.BAD_LOG_RECORD, 
              MgwLog.getMgwLogger().getMsg(MsgCodes.BAD_LOG_RECORD), null);

          byte[] bytes = new byte[len];
          // With a byte array source, read returns fewer bytes only when the body runs out. A
          // truncated id is therefore rejected here.
          if (dis.read(bytes) != len) 
            throw new GatewayException(MsgCodes.BAD_LOG_RECORD, 
              MgwLog.getMgwLogger().getMsg(MsgCodes.BAD_LOG_RECORD), null);

          mids[i] = link.makeMessageID(bytes);

          ispers[i] = dis.readBoolean(); // persistence
        }
        DeqLogRec ret = new DeqLogRec(pid, guid, seqno, null, 
                                 numMsgs, mids, ispers, null);
        // The log message id is the id from the carrying message's header, not from the body.
        ret.setLogMsgid(logid);
        return ret;
      }

      if (type == ENQ_LOG_REC)
      { 
        int    numMsgs;
        MessageID[] mids;
        int len;

        numMsgs = dis.readInt();
        mids = new MessageID[numMsgs];

        for (int i = 0; i < numMsgs; i++)
        {
          len = dis.readInt();    // message id

          if (len <= 0) 
            throw new GatewayException(MsgCodes.BAD_LOG_RECORD, 
              MgwLog.getMgwLogger().getMsg(MsgCodes.BAD_LOG_RECORD), null);

          byte[] bytes = new byte[len];
          if (dis.read(bytes) != len) 
            throw new GatewayException(MsgCodes.BAD_LOG_RECORD, 
              MgwLog.getMgwLogger().getMsg(MsgCodes.BAD_LOG_RECORD), null);

          mids[i] = link.makeMessageID(bytes);
        }
        EnqLogRec ret = new EnqLogRec(pid, guid, seqno, -1, numMsgs, mids);
        ret.setLogMsgid(logid);
        return ret;
      }

      throw new GatewayException(MsgCodes.BAD_LOG_RECORD, 
        MgwLog.getMgwLogger().getMsg(MsgCodes.BAD_LOG_RECORD), null);
    }
    catch(IOException ioe)
    {
      // Every I/O failure, including an EOFException on a truncated body, is reported as the same
      // error 420.
      throw new GatewayException(MsgCodes.BAD_LOG_RECORD, 
        MgwLog.getMgwLogger().getMsg(MsgCodes.BAD_LOG_RECORD), null);
    }
  }
}
