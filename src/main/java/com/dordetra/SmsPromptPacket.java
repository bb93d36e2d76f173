package com.dordetra;

import java.nio.charset.StandardCharsets;

/**
 * The modem prompt "> " with which an IEM device's frame is answered.
 */
public final class SmsPromptPacket
{
	/**
	 * Gets the bytes of the prompt.
	 *
	 * @return The ASCII text "> ".
	 */
	public byte[] getPayload()
	{
		return "> ".getBytes(StandardCharsets.US_ASCII);
	}
}
