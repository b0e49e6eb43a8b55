/*
 * Builds dequeue and enqueue log records, turns each into a message with toMessage and parses it
 * back with LogRec.msg2Log. A single link from the AQ link factory, made once after the logger is
 * created, makes every message id. msg2Log returns null for another job's record or a record of
 * the other kind.
 */
package oracle.mgw.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import oracle.mgw.common.DBParams;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwBasicBody;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLink;
import oracle.mgw.drivers.aq.AQLinkParamsNFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Log records written to a message body and read back, as recovery reads them. */
class LogRecTest
{
  static MsgLink link;

  @BeforeAll
  static void setUp() throws Exception
  {
    MgwLog.createLogger(File.createTempFile("logrec", ".log").getPath(), 0);
    link = new AQLinkParamsNFactory(new DBParams("", "mgw", "mgw", 2), 1).createMsgLink();
  }

  /**
   * The id is zero except for its last byte, so id(3) gives the same id each time and tests can
   * compare id strings.
   */
  static MessageID id(int b) throws GatewayException
  {
    byte[] v = new byte[16];
    v[15] = (byte)b;
    return link.makeMessageID(v);
  }

  @Test
  void dequeueRecordRoundTripAndFilters() throws Exception
  {
    MessageID[] ids = { id(1), id(2) };
    Message msg = new DeqLogRec("p1", "JOB", 7, null, 2, ids, new boolean[] {true, false}, null).toMessage();

    // The last argument picks the kind read: false for dequeue records, true for enqueue records
    // as at 369.
    DeqLogRec rec = (DeqLogRec)LogRec.msg2Log(msg, link, "JOB", false);
    assertEquals(2, rec.msgCount);
    assertEquals(ids[1].getIDAsString(), rec.msgids[1].getIDAsString());
    assertTrue(rec.isPers[0]);
    assertFalse(rec.isPers[1]);
    // another job's record, or a record of the other kind, is skipped
    assertNull(LogRec.msg2Log(msg, link, "OTHER", false));
    assertNull(LogRec.msg2Log(msg, link, "JOB", true));
  }

  @Test
  void enqueueRecordRoundTrip() throws Exception
  {
    Message msg = new EnqLogRec("p1", "JOB", 8, 1, 1, new MessageID[] { id(3) }).toMessage();

    EnqLogRec rec = (EnqLogRec)LogRec.msg2Log(msg, link, "JOB", true);
    assertEquals(1, rec.msgidCount);
    assertEquals(id(3).getIDAsString(), rec.msgids[0].getIDAsString());
  }

  @Test
  void truncatedRecordIsRejected() throws Exception
  {
    Message msg = new EnqLogRec("p1", "JOB", 8, 1, 1, new MessageID[] { id(3) }).toMessage();
    MgwBasicBody body = (MgwBasicBody)msg.getMsgBody();
    byte[] raw = body.getRawValue();
    // Cutting four bytes off the raw body leaves a record msg2Log cannot finish, and it throws
    // code 420.
    body.setRawValue(java.util.Arrays.copyOf(raw, raw.length - 4));

    GatewayException e = assertThrows(GatewayException.class, () -> LogRec.msg2Log(msg, link, "JOB", true));
    assertEquals(420, e.getCode());
  }
}
