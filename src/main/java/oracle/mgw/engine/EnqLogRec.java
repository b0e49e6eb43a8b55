/*
 * Turns an enqueue log record into a Message with a fixed default header and a raw body built by
 * toBytes. The bytes are the base LogRec fields, the enqueue type tag, the id count, and each
 * message id as a length-prefixed byte array, with no persistence flags.
 */
package oracle.mgw.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.MsgCodes;

public class EnqLogRec extends LogRec
{
  /**
   * Carried and copied between records but not written by toBytes.
   */
  protected int numMsgEnqed;
  protected int msgidCount;
  protected MessageID[] msgids;

  /**
   * Uses sequence number -1 and leaves msgids null with msgidCount 0, so toBytes writes only the
   * tag and a zero count after the base fields.
   */
  public EnqLogRec(String pid, String guid)
  {
    super(pid, guid, -1L);
    numMsgEnqed = 0;
  }

  public EnqLogRec(String pid, String guid, long no, int nmsgs, int count, MessageID[] mids)
  {
    super(pid, guid, no);
    numMsgEnqed = nmsgs;
    msgidCount = count;
    msgids = mids;
  }

  /**
   * Copies the fields, but the new record shares the same msgids array with the source record.
   */
  public EnqLogRec(EnqLogRec rec)
  {
    super(rec.logpid, rec.logguid, rec.logseqNo);
    this.numMsgEnqed = rec.numMsgEnqed;
    this.msgidCount = rec.msgidCount;
    this.msgids = rec.msgids;
  }

  public Message toMessage() throws GatewayException
  {
    MsgHeader hdr = new MsgHeader(null, 1,
                                  -1L, null,
                                  0, null,
                                  null, null,
                                  true, -1L);
    MgwBasicBody body = new MgwBasicBody();

    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      toBytes(dos); 
      dos.flush();
      body.setRawValue(baos.toByteArray());
    }
    catch(IOException ioe)
    {
      // Buffer write failures surface as a GatewayException with the receive-log code.
      throw new GatewayException(MsgCodes.BAD_RECV_LOG, logger.getMsg(MsgCodes.BAD_RECV_LOG), ioe);
    }

    return new Message(hdr, null, body);
  }

  protected void toBytes(DataOutputStream out) throws IOException
  {
    super.toBytes(out);
    byte[] mid;
    // record type: enqueue
    out.writeInt(ENQ_LOG_REC);
    out.writeInt(msgidCount);

    // With three 16-byte ids this adds 3 × (4 + 16) = 60 bytes after the tag and count.
    for(int i =0; i < msgidCount; i++)
    {
      mid = msgids[i].getIDAsBytes();
      out.writeInt(mid.length);
      out.write(msgids[i].getIDAsBytes());
    }
  }
}
