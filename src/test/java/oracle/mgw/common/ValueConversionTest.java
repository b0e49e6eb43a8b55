/*
 * Checks, without a database, the value rules that mapping relies on: header lookup by type,
 * typing of name/value pairs, hex conversion and payload type codes.
 */
package oracle.mgw.common;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.Date;

import oracle.mgw.drivers.aq.AQMessageType;

import org.junit.jupiter.api.Test;

/** The value rules that message mapping rests on. */
class ValueConversionTest
{
  @Test
  void headerValueIsGivenOnlyForItsType()
  {
    MsgExtHeader hdr = new MsgExtHeader();
    hdr.putMgwNameValue("MGW_MQ_priority", Integer.valueOf(3));
    hdr.putMgwNameValue("MGW_MQ_format", "MQSTR   ");

    // A value comes back only when its stored type matches the one asked for. A string asked for
    // as INTEGER_VALUE and a name never stored both give null.
    assertEquals(3, hdr.getValueForType("MGW_MQ_priority", MgwNameValue.INTEGER_VALUE));
    assertNull(hdr.getValueForType("MGW_MQ_format", MgwNameValue.INTEGER_VALUE));
    assertNull(hdr.getValueForType("MGW_MQ_expiry", MgwNameValue.INTEGER_VALUE));
  }

  @Test
  void nameValueTypes()
  {
    // A Date is kept as DATE_VALUE and read back as a Timestamp with the same 5000 ms.
    MgwNameValue d = new MgwNameValue("d", new Date(5000));
    assertEquals(MgwNameValue.DATE_VALUE, d.getValueType());
    assertEquals(new Timestamp(5000), d.getValue());
    // An unsupported class and a null value are both rejected.
    assertThrows(IllegalArgumentException.class, () -> new MgwNameValue("x", new Object()));
    assertThrows(IllegalArgumentException.class, () -> new MgwNameValue("x", (Object)null));
  }

  @Test
  void hexConversion()
  {
    // Output is lowercase, and input of either case is accepted.
    assertEquals("00ab7f", MgwUtil.bytesToHex(new byte[] {0, (byte)0xAB, 0x7F}));
    assertArrayEquals(new byte[] {0, (byte)0xAB, 0x7F}, MgwUtil.hexToBytes("00AB7f"));
    // Odd-length input gives null, while non-hex digits throw.
    assertNull(MgwUtil.hexToBytes("abc"));
    assertThrows(IllegalArgumentException.class, () -> MgwUtil.hexToBytes("zz"));
  }

  @Test
  void payloadTypeCodes()
  {
    assertEquals(0, AQMessageType.getTypeCode("RAW"));
    assertEquals(1, AQMessageType.getTypeCode("SYS.MGW_BASIC_MSG_T"));
    // A type name with no code gives -1.
    assertEquals(-1, AQMessageType.getTypeCode("SYS.AQ$_JMS_TEXT_MESSAGE"));
  }
}
