/*
 * Turns a dequeue log record into a Message whose raw body carries its bytes. toMessage pairs a
 * fixed default header with a body filled by toBytes. toBytes writes the base LogRec fields first,
 * then the dequeue type tag and the id count, then each message id as a length-prefixed byte array
 * followed by its persistence flag.
 */
package oracle.mgw.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgHeader;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.MsgCodes;

class DeqLogRec extends LogRec
{
  protected OPHandle ophandle;
  protected int msgCount;
  protected MessageID[] msgids;
  protected boolean[] isPers;
  protected Message[] msgs;

  public DeqLogRec(String id, String guid, long no, 
                   OPHandle oph, int count, MessageID[] ids, 
                   boolean[] isPers, Message[] msgs)
  {
    super(id, guid, no);
    ophandle = oph;
    msgCount = count;
    msgids = ids;
    this.isPers = isPers;
    this.msgs = msgs;
    // Sets the inherited logger that toMessage uses to build its failure text.
    logger = MgwLog.getMgwLogger();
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
      // A write failure into the in-memory buffer is reported as a GatewayException with the
      // send-log code.
      throw new GatewayException(MsgCodes.BAD_SEND_LOG, logger.getMsg(MsgCodes.BAD_SEND_LOG), ioe);
    }

    return new Message(hdr, null, body);
  }

  protected void toBytes(DataOutputStream out) throws IOException
  {
    byte[] mid;
    super.toBytes(out);
    // record type: dequeue
    out.writeInt(DEQ_LOG_REC);
    out.writeInt(msgCount);

    // msgids and isPers must each hold at least msgCount entries; ophandle and msgs are not
    // written. With two 16-byte ids this loop adds 2 × (4 + 16 + 1) = 42 bytes after the tag and
    // count.
    for(int i =0; i < msgCount; i++)
    {
      mid = msgids[i].getIDAsBytes();
      out.writeInt(mid.length);
      out.write(msgids[i].getIDAsBytes());
      out.writeBoolean(isPers[i]);
    }
  }
}
