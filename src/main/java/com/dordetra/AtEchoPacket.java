package com.dordetra;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The command "ATE0\r" with which an IEM device opens its exchange, as it would with a modem.
 */
public final class AtEchoPacket
{
	/** The text of the command. */
	private static final byte[] COMMAND = "ATE0\r".getBytes(StandardCharsets.US_ASCII);

	/** Indicator showing whether the command has been parsed. */
	private boolean valid;

	/**
	 * Takes the command from the start of the data.
	 *
	 * @param data
	 *            The received data, may be <code>null</code>.
	 * @return The bytes after the command if it was taken, otherwise <code>data</code>.
	 */
	public byte[] parse(final byte[] data)
	{
		if (data == null || data.length < COMMAND.length
				|| !Arrays.equals(COMMAND, Arrays.copyOf(data, COMMAND.length)))
		{
			return data;
		}
		valid = true;
		return Arrays.copyOfRange(data, COMMAND.length, data.length);
	}

	/**
	 * Tells whether the command has been parsed.
	 *
	 * @return <code>true</code> if the command has been taken from received data.
	 */
	public boolean isValid()
	{
		return valid;
	}
}
