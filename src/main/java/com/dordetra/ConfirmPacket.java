package com.dordetra;

/**
 * The packet with which a scale makes itself known: header 'K', then its device type (3 for a
 * WeightTel, 2 for a WeightTelPro scale).
 */
public final class ConfirmPacket extends Packet
{
	/** The device type this packet accepts. */
	private final byte type;

	/**
	 * Creates a packet that is valid only for the given device type.
	 *
	 * @param type
	 *            The device type.
	 */
	public ConfirmPacket(final byte type)
	{
		super('K', 1);
		this.type = type;
	}

	/** Accepts the packet only when its type byte is this packet's type. */
	@Override
	protected boolean accepts(final byte[] data)
	{
		return data[1] == type;
	}
}
