package com.dordetra;

import java.util.UUID;

/**
 * A Bluetooth service record to listen on: the UUID of the service and the label it is announced
 * with. Identities are equal when both fields are, so handlers with equal identities share one
 * listening socket.
 */
public final class DeviceIdentity implements Callback
{
	/** The service UUID as text. */
	private final String uuid;

	/** The name of the service record. */
	private final String label;

	/**
	 * Creates a new DeviceIdentity.
	 *
	 * @param uuid
	 *            The service UUID, such as "00001101-0000-1000-8000-00805F9B34FB".
	 * @param label
	 *            The name of the service record.
	 */
	public DeviceIdentity(final String uuid, final String label)
	{
		this.uuid = uuid;
		this.label = label;
	}

	/**
	 * Gets the service UUID.
	 *
	 * @return The UUID parsed from the text given at creation.
	 */
	public UUID getUuid()
	{
		return UUID.fromString(uuid);
	}

	/**
	 * Gets the name of the service record.
	 *
	 * @return The label.
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Does nothing: an identity takes no part in a transfer.
	 */
	@Override
	public void onComplete()
	{
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object other)
	{
		if (!(other instanceof DeviceIdentity))
		{
			return false;
		}
		final DeviceIdentity identity = (DeviceIdentity) other;
		return uuid.equals(identity.uuid) && label.equals(identity.label);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode()
	{
		return 31 * uuid.hashCode() + label.hashCode();
	}
}
