/*
 * Groups a header, an extended header and a body into one message. The constructor accepts null
 * for any part.
 */
package oracle.mgw.common;

public class Message {


public Message(MsgHeader header, MsgExtHeader extHdr, MsgBody body)
{
    m_header = header;
    m_extHdr = extHdr;
    m_body = body;
}


public MsgHeader getMsgHeader()
{
    return m_header;
}


public MsgExtHeader getExtHeader()
{
    return m_extHdr;
}


public MsgBody getMsgBody()
{
    return m_body;
}


public MessageID getMsgId()
{
    // A null header yields a null id instead of throwing.
    if (null == m_header)
        return null;
    return m_header.getMsgId();
}


public int size()
{
    // returns the total message size, excluding possible-existing headers!
    
    int size = 0;
    // Only the body counts toward the size; a null body gives 0.
    if (null != m_body)
        size += m_body.size();
    return size;
}


private MsgHeader m_header;

private MsgExtHeader m_extHdr;

private MsgBody m_body;

}
