/* Stand-in for the MQ client's MQMD class: the message descriptor fields the MQ driver reads and
 * sets on a message (project stub, not the vendor's code). */
package com.ibm.mq;

import java.util.GregorianCalendar;

public class MQMD
{
  static final int ID_LENGTH = 24;
  static final int ACCOUNTING_TOKEN_LENGTH = 32;
  static final int EXPIRY_UNLIMITED = -1;
  static final int PERSISTENT = 1;
  static final int NOT_PERSISTENT = 0;
  static final int DATAGRAM = 8;
  static final int CCSID_ISO_8859_1 = 819;
  static final int CCSID_UTF16 = 1200;
  static final int CCSID_UTF8 = 1208;
  /** Eight-character format names: blank means raw bytes. */
  static final String FORMAT_NONE = "        ";
  static final String FORMAT_STRING = "MQSTR   ";

  /** An all-zero id: on a get it matches any message; on a put it asks for a new id. */
  public byte[] messageId = new byte[ID_LENGTH];
  public byte[] correlationId = new byte[ID_LENGTH];
  public byte[] groupId = new byte[ID_LENGTH];
  public byte[] accountingToken = new byte[ACCOUNTING_TOKEN_LENGTH];
  /** Tenths of a second; -1 never expires. */
  public int expiry = EXPIRY_UNLIMITED;
  public int persistence = NOT_PERSISTENT;
  /** 0 (lowest) to 9 (highest). */
  public int priority = 0;
  public int report = 0;
  public int messageType = DATAGRAM;
  public int feedback = 0;
  public int encoding = 0;
  /** Coded character set of the message data: 1200 UTF-16, 1208 UTF-8, else ISO-8859-1. */
  public int characterSet = CCSID_ISO_8859_1;
  public int backoutCount = 0;
  public int putApplicationType = 0;
  public int messageSequenceNumber = 1;
  public int offset = 0;
  public int messageFlags = 0;
  public int originalLength = -1;
  public String replyToQueueName = "";
  public String replyToQueueManagerName = "";
  public String format = FORMAT_NONE;
  public String userId = "";
  public String applicationIdData = "";
  public String putApplicationName = "";
  public String applicationOriginData = "";
  /** Set by the put; null before. */
  public GregorianCalendar putDateTime;
}
