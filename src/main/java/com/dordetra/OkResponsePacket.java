package com.dordetra;

import java.nio.charset.StandardCharsets;

/**
 * The modem answer "\r\nOK\r\n" to an IEM device's command.
 */
public final class OkResponsePacket
{
	/**
	 * Gets the bytes of the answer.
	 *
	 * @return The ASCII text "\r\nOK\r\n".
	 */
	public byte[] getPayload()
	{
		return "\r\nOK\r\n".getBytes(StandardCharsets.US_ASCII);
	}
}
