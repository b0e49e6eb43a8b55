/* Stand-in for the MQ client's MQMessage class: a message descriptor plus the message data, a byte
 * buffer with one cursor for the reads and writes the MQ driver makes (project stub, not the
 * vendor's code). */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MQMessage extends MQMD
{
  /** The message data; its length is the message length. */
  byte[] data = new byte[0];
  /** Position of the next read or write. */
  int cursor = 0;

  public MQMessage()
  {
  }

  public int getMessageLength()
  {
    return data.length;
  }

  /** Writes the bytes at the cursor, overwriting or extending the data. */
  public void write(byte[] b) throws IOException
  {
    int end = cursor + b.length;
    if (end > data.length)
      data = Arrays.copyOf(data, end);
    System.arraycopy(b, 0, data, cursor, b.length);
    cursor = end;
  }

  /** Writes the string in the message's characterSet; unmappable characters become '?'. */
  public void writeString(String str) throws IOException
  {
    write(str.getBytes(charset()));
  }

  /** Reads b.length bytes; EOFException, with the cursor unmoved, if fewer remain. */
  public void readFully(byte[] b) throws IOException
  {
    if (cursor + b.length > data.length)
      throw new EOFException();
    System.arraycopy(data, cursor, b, 0, b.length);
    cursor += b.length;
  }

  /**
   * Reads length characters in the message's characterSet; EOFException, with the cursor unmoved,
   * if the remaining data holds fewer.
   */
  public String readString(int length) throws IOException
  {
    CharsetDecoder dec = charset().newDecoder()
                                  .onMalformedInput(CodingErrorAction.REPLACE)
                                  .onUnmappableCharacter(CodingErrorAction.REPLACE);
    ByteBuffer in = ByteBuffer.wrap(data, cursor, data.length - cursor);
    CharBuffer out = CharBuffer.allocate(length);
    dec.decode(in, out, true);
    if (out.position() < length)
      throw new EOFException();
    cursor = in.position();
    out.flip();
    return out.toString();
  }

  private Charset charset()
  {
    switch (characterSet)
    {
      case CCSID_UTF16: return StandardCharsets.UTF_16BE;
      case CCSID_UTF8:  return StandardCharsets.UTF_8;
      default:          return StandardCharsets.ISO_8859_1;
    }
  }
}
