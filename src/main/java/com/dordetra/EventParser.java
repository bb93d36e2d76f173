package com.dordetra;

import com.dordetra.handler.iem.HexUtils;
import com.dordetra.handler.iem.IEMGenericHandler.SupportedDevices;
import com.dordetra.handler.iem.LibroGraphParser;
import com.dordetra.handler.iem.PressureTelParser;
import com.dordetra.models.Event;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads one frame of an IEM device: ASCII hex digits, two a byte, ended by Ctrl-Z. The first two
 * decoded bytes name the device ("PT" PressureTel, "LG" LibroGraph), whose parser reads the
 * measurements.
 */
public final class EventParser
{
	/** The byte ending a frame (Ctrl-Z). */
	private static final byte END_OF_FRAME = 0x1A;

	/** The devices whose events are kept. */
	private final SupportedDevices devices;

	/** Indicator showing whether a frame has been decoded. */
	private boolean valid;

	/** The events of the decoded frame. */
	private List<Event> events = new ArrayList<Event>();

	/**
	 * Creates a new EventParser.
	 *
	 * @param devices
	 *            The devices whose events are kept; the events of others are left out.
	 */
	public EventParser(final SupportedDevices devices)
	{
		this.devices = devices;
	}

	/**
	 * Takes a whole frame from the start of the data and decodes it. A frame that cannot be
	 * decoded is taken all the same and leaves the parser invalid.
	 *
	 * @param data
	 *            The received data, may be <code>null</code>.
	 * @return The bytes after the frame, or <code>data</code> itself while the frame is not whole.
	 */
	public byte[] parse(final byte[] data)
	{
		int end = 0;
		while (data != null && end < data.length && data[end] != END_OF_FRAME)
		{
			end++;
		}
		if (data == null || end == data.length)
		{
			return data;
		}
		try
		{
			final byte[] frame = HexUtils.hexDecode(data, 0, end / 2);
			final String device = new String(frame, 0, 2, StandardCharsets.US_ASCII);
			if (device.equals("PT"))
			{
				keep(PressureTelParser.parseMeasurements(frame), SupportedDevices.PRESSURETEL);
			}
			if (device.equals("LG"))
			{
				keep(LibroGraphParser.parseMeasurements(frame), SupportedDevices.LIBROGRAPH);
			}
			valid = true;
		}
		catch (RuntimeException e)
		{
			// not hex digits, or too few bytes for the device name or the measurement count
		}
		return Arrays.copyOfRange(data, end + 1, data.length);
	}

	/** Keeps the events if this parser was built for their device. */
	private void keep(final List<Event> read, final SupportedDevices device)
	{
		if (devices == device || devices == SupportedDevices.BOTH)
		{
			events = read;
		}
	}

	/**
	 * Tells whether a frame has been decoded.
	 *
	 * @return <code>true</code> if a whole frame has been decoded.
	 */
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * Gets the events of the decoded frame.
	 *
	 * @return The events kept, never <code>null</code>.
	 */
	public List<Event> getEvents()
	{
		return events;
	}

	/**
	 * Helpers to turn the bytes of a frame into text and numbers.
	 */
	public static final class Frame
	{
		/** No instances. */
		private Frame()
		{
		}

		/**
		 * Formats bytes as hex digits.
		 *
		 * @param bytes
		 *            The bytes, may be <code>null</code>.
		 * @return Each byte as two upper-case hex digits, joined by ':' (such as "00:1A:7D"), or
		 *         "&lt;null&gt;" for <code>null</code>.
		 */
		public static String toHex(final byte[] bytes)
		{
			if (bytes == null)
			{
				return "<null>";
			}
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++)
			{
				sb.append(i == 0 ? "" : ":").append(String.format("%02X", bytes[i] & 0xFF));
			}
			return sb.toString();
		}

		/**
		 * Reads four bytes as an unsigned number.
		 *
		 * @return The number, <code>b1</code> the most significant byte.
		 */
		public static long toUnsignedInt(final byte b1, final byte b2, final byte b3,
				final byte b4)
		{
			return ((b1 & 0xFFL) << 24) | ((b2 & 0xFFL) << 16) | ((b3 & 0xFFL) << 8) | (b4 & 0xFFL);
		}
	}
}
