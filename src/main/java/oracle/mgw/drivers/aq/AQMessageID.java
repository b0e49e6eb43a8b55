/*
 * Holds a 16-byte AQ message identifier, built either from a 32-character hexadecimal string or
 * from a byte array. Null or wrong-length input is rejected with a GatewayException. The bytes are
 * the stored form, and the string form, hash code and toString are all derived from them as
 * uppercase hex.
 */
package oracle.mgw.drivers.aq;

import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwUtil;
import oracle.mgw.common.MsgCodes;

/**
 *
 * implementation of MessageID for AQ messages
 *
 */
public class AQMessageID implements MessageID
{
	private final static int MAX_ID_BYTES_LENGTH = 16;


	/**
	 * constructor
	 * @param mid hexadecimal string representating the message ID.  must decodable into byte[]
	 * @exception GatewayException raised if invalid length or format
	 */
	public AQMessageID(String mid)
		throws GatewayException
	{
		m_bytesId = null;
		if (null == mid)
			throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL, "messageId");
			
		// Two hex characters encode one byte, so a valid string has 16 * 2 = 32 characters.
		int len = MAX_ID_BYTES_LENGTH * 2;
		if ( mid.length() != len )
		{
			String errm = MgwUtil.format("invalid length {0}, must be {1}", String.valueOf(mid.length()),
						                                                    String.valueOf(len));
			throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL, errm);
		}

		// convert hex string to bytes
		try
		{
			m_bytesId = MgwUtil.hexToBytes(mid);
		}
		catch (Exception e)
		{
			// Any exception from the conversion is rethrown as an internal GatewayException with
			// no cause attached.
			String errm = MgwUtil.format("cannot convert to byte[]", mid);
			throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL, errm);
		}
	}
	
	/**
	 * constructor
	 * @param mid bytes representing the message ID.
	 * @exception GatewayException raised if invalid length
	 */
	public AQMessageID(byte[] mid)
		throws GatewayException
	{
		if (null == mid)
			throw MgwUtil.GatewayException(null, MsgCodes.IS_NULL, "messageId");

		if (MAX_ID_BYTES_LENGTH != mid.length)
		{
			String errm = MgwUtil.format("invalid length {0}, must be {1}", String.valueOf(mid.length),
						                                                    String.valueOf(MAX_ID_BYTES_LENGTH));
			throw MgwUtil.GatewayException(null, MsgCodes.GENERIC_INTERNAL, errm);
		}

		// Copies the caller's array so later changes to it do not alter this ID.
		m_bytesId = new byte[mid.length];
		System.arraycopy(mid, 0, m_bytesId, 0, mid.length);
	}
	
	public String getIDAsString()
	{
		// Uppercased so the string form is one fixed case whatever case bytesToHex produces.
		return MgwUtil.bytesToHex(m_bytesId).toUpperCase();
	}

	public byte[] getIDAsBytes()
	{
		return m_bytesId;
	}

	public boolean equals(Object mid)
	{
		if (this == mid)
			return true;
			
		if ( (null == mid) || (getClass() != mid.getClass()) )
			return false;
			
		AQMessageID aqmid = (AQMessageID) mid;

		// Compares a fixed 16 bytes rather than the array lengths, which the byte-array
		// constructor checks.
		for (int i = 0; i < MAX_ID_BYTES_LENGTH; i++)
		{
			if (m_bytesId[i] != aqmid.m_bytesId[i])
				return false;
		}
		
		return true;
	}

	public int hashCode()
	{
		// Hashes the hex string of the bytes, so byte-equal IDs give equal hash codes as equals
		// requires.
		return getIDAsString().hashCode();
	}
 
	public java.lang.String toString()
	{
		return getIDAsString();
	}
	

	private byte[] m_bytesId;
}
