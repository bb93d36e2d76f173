package com.dordetra;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A binary packet of the sensor protocols: one header byte followed by a body whose fixed length
 * the packet type sets. Numbers in the body are unsigned and big-endian; texts are ASCII, padded
 * with trailing spaces.
 */
public abstract class Packet
{
	/** The header byte. */
	private byte header;

	/** The body following the header; all zero until it is set or parsed. */
	private final byte[] body;

	/** Indicator showing whether the packet has been parsed from received data. */
	private boolean valid;

	/**
	 * Creates a packet.
	 *
	 * @param header
	 *            The header byte of the packet type.
	 * @param bodyLength
	 *            The length of the body following the header.
	 */
	protected Packet(final int header, final int bodyLength)
	{
		this.header = (byte) header;
		this.body = new byte[bodyLength];
	}

	/**
	 * Takes this packet from the start of the data, if the data starts with its header and holds
	 * its whole body.
	 *
	 * @param data
	 *            The received data, may be <code>null</code>.
	 * @return The bytes after the packet if it was taken (an empty array when none follow),
	 *         otherwise <code>data</code> itself.
	 */
	public byte[] parse(final byte[] data)
	{
		if (data == null || data.length <= body.length || data[0] != header || !accepts(data))
		{
			return data;
		}
		System.arraycopy(data, 1, body, 0, body.length);
		valid = true;
		return Arrays.copyOfRange(data, body.length + 1, data.length);
	}

	/**
	 * Checks the content of a complete packet at the start of the data before it is taken.
	 *
	 * @param data
	 *            The data, starting with the header and holding the whole body.
	 * @return <code>true</code> if the packet may be taken; every content is accepted here.
	 */
	protected boolean accepts(final byte[] data)
	{
		return true;
	}

	/**
	 * Tells whether the packet has been parsed.
	 *
	 * @return <code>true</code> if the packet has been taken from received data.
	 */
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * Gets the bytes of the packet.
	 *
	 * @return The header followed by the body.
	 */
	public byte[] getPayload()
	{
		final byte[] payload = new byte[body.length + 1];
		payload[0] = header;
		System.arraycopy(body, 0, payload, 1, body.length);
		return payload;
	}

	/**
	 * Sets the header byte, so the body can be sent under another header.
	 *
	 * @param header
	 *            The new header byte.
	 */
	public void setHeader(final byte header)
	{
		this.header = header;
	}

	/** Reads an unsigned big-endian number of <code>length</code> bytes from the body. */
	protected final int getNumber(final int offset, final int length)
	{
		int value = 0;
		for (int i = offset; i < offset + length; i++)
		{
			value = (value << 8) | (body[i] & 0xFF);
		}
		return value;
	}

	/** Writes an unsigned big-endian number of <code>length</code> bytes into the body. */
	protected final void setNumber(final int offset, final int length, final int value)
	{
		for (int i = 0; i < length; i++)
		{
			body[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
		}
	}

	/** Reads an ASCII text from the body, without its padding. */
	protected final String getText(final int offset, final int length)
	{
		return new String(body, offset, length, StandardCharsets.US_ASCII).trim();
	}

	/** Reads raw bytes from the body. */
	protected final byte[] getBytes(final int offset, final int length)
	{
		return Arrays.copyOfRange(body, offset, offset + length);
	}
}
