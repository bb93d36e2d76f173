package com.dordetra;

import java.util.Arrays;

/**
 * The confirmation of a packet: the packet's header twice, then, if wanted, the packet's body.
 * Handlers echo a received packet with its body; devices confirm with the two headers alone.
 */
public final class DualHeaderPacket
{
	/** The confirmed packet. */
	private final Packet inner;

	/** Whether the body of the confirmed packet follows the headers. */
	private final boolean withBody;

	/** Indicator showing whether the confirmation has been parsed. */
	private boolean valid;

	/**
	 * Creates a new DualHeaderPacket.
	 *
	 * @param inner
	 *            The confirmed packet.
	 * @param withBody
	 *            <code>true</code> if its body follows the two headers.
	 */
	public DualHeaderPacket(final Packet inner, final boolean withBody)
	{
		this.inner = inner;
		this.withBody = withBody;
	}

	/**
	 * Takes the confirmation from the start of the data, as {@link Packet#parse(byte[])} does.
	 *
	 * @param data
	 *            The received data, may be <code>null</code>.
	 * @return The bytes after the confirmation if it was taken, otherwise <code>data</code>.
	 */
	public byte[] parse(final byte[] data)
	{
		final byte header = inner.getPayload()[0];
		if (data == null || data.length < 2 || data[0] != header || data[1] != header)
		{
			return data;
		}
		// with a body, the second header opens the confirmed packet itself
		final byte[] rest = withBody ? inner.parse(Arrays.copyOfRange(data, 1, data.length))
				: Arrays.copyOfRange(data, 2, data.length);
		valid = !withBody || inner.isValid();
		return valid ? rest : data;
	}

	/**
	 * Tells whether the confirmation has been parsed.
	 *
	 * @return <code>true</code> if the confirmation has been taken from received data.
	 */
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * Gets the bytes of the confirmation.
	 *
	 * @return The header twice, then the body if wanted.
	 */
	public byte[] getPayload()
	{
		final byte[] packet = inner.getPayload();
		final byte[] payload = new byte[withBody ? packet.length + 1 : 2];
		payload[0] = packet[0];
		System.arraycopy(packet, 0, payload, 1, payload.length - 1);
		return payload;
	}
}
