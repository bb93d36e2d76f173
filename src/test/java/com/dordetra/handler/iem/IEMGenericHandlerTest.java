/*
 * Checks that the IEM handler turns hex-encoded frames from PressureTel and LibroGraph devices
 * into stored measurements. Each handler must first answer "ATE0\r" with OK. After that, each
 * frame of hex digits ended by Ctrl-Z gets the "> " prompt once it is whole and decodes. A decoded
 * frame holds a two-letter device tag, an eight-digit serial, the device clock and one timed entry
 * per measurement; each entry's date is its offset from the device clock, applied to the phone's
 * current time. The SupportedDevices choice filters only what is stored.
 */
package com.dordetra.handler.iem;

import static com.dordetra.AppCallbacks.bytes;
import static com.dordetra.AppCallbacks.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordetra.AppCallbacks;
import com.dordetra.handler.iem.IEMGenericHandler.SupportedDevices;
import com.dordetra.models.bloodpressurepulse.PressureTelMeasurement;
import com.dordetra.models.weight.LibroOGraphMeasurement;
import com.dordetra.models.weight.WeightValue.WeightUnit;

import org.junit.Test;

import java.math.BigDecimal;

/**
 * The IEM handler as ConnectionThread drives it, with the test playing PressureTel and LibroGraph
 * devices.
 */
public class IEMGenericHandlerTest
{
	private static final byte[] OK = bytes("\r\nOK\r\n");
	private static final byte[] PROMPT = bytes("> ");

	/** A PressureTel frame: clock at 1000 s, one measurement at 400 s of 120/80 mmHg, pulse 70. */
	private static final byte[] PRESSURETEL = frame(bytes("PT", "12345678", time(1000), 1, time(400), 120 - 45, 80, 70));

	/** A LibroGraph frame: clock at 5000 s, 82.5 kg at 4000 s and 0x1234 tenths (466.0 kg) at 4900 s. */
	private static final byte[] LIBROGRAPH = frame(bytes("LG", "87654321", time(5000), 2, time(4000), 0x39, 0x03,
			time(4900), 0x34, 0x12));

	private final AppCallbacks app = new AppCallbacks();

	/** Seconds of the device clock, least significant byte first. */
	private static byte[] time(long seconds)
	{
		// Shifting by 8, 16 and 24 brings each higher byte down; for example, 1000 = 0x03E8 gives
		// E8, 03, 00, 00.
		return bytes(seconds, seconds >> 8, seconds >> 16, seconds >> 24);
	}

	/** The bytes as hex digits, ended by Ctrl-Z. */
	private static byte[] frame(byte[] decoded)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : decoded)
		{
			// Masking with 0xFF stops negative bytes printing as sign-extended ints, so every byte
			// becomes exactly two upper-case digits.
			hex.append(String.format("%02X", b & 0xFF));
		}
		// 0x1A (Ctrl-Z) is the terminator that closes a frame.
		return bytes(hex.toString(), 0x1A);
	}

	private IEMGenericHandler answeredAte0(SupportedDevices devices)
	{
		IEMGenericHandler handler = new IEMGenericHandler(app, devices);
		// Every handler must answer ATE0 with OK before it receives any frame.
		assertArrayEquals(OK, app.start(handler, "ATE0\r"));
		return handler;
	}

	@Test
	public void pressureTelMeasurementsAreStoredAndTheFrameAnswered()
	{
		IEMGenericHandler handler = answeredAte0(SupportedDevices.BOTH);
		long before = System.currentTimeMillis();
		assertArrayEquals(PROMPT, send(handler, PRESSURETEL));
		long after = System.currentTimeMillis();

		assertEquals(1, app.stored.size());
		PressureTelMeasurement measurement = (PressureTelMeasurement) app.stored.get(0);
		assertEquals(120, measurement.getSystolicBloodPressure().getValue());
		assertEquals(80, measurement.getDiastolicBloodPressure().getValue());
		assertEquals(70, measurement.getPulseValue().getValue());
		assertEquals("12345678", measurement.getSerialNumber());
		assertEquals("PT0012345678", measurement.getSensorId());
		// taken 600 s before the device clock's reading: 600 s before the phone's time
		long date = measurement.getDate().getTime();
		// The second of slack on each side covers the phone time the handler reads somewhere
		// between before and after.
		assertTrue(date >= before - 600_000 - 1000 && date <= after - 600_000 + 1000);
	}

	@Test
	public void libroGraphMeasurementsAreStoredInKilograms()
	{
		IEMGenericHandler handler = answeredAte0(SupportedDevices.BOTH);
		long before = System.currentTimeMillis();
		assertArrayEquals(PROMPT, send(handler, LIBROGRAPH));

		assertEquals(2, app.stored.size());
		LibroOGraphMeasurement first = (LibroOGraphMeasurement) app.stored.get(0);
		assertEquals(new BigDecimal("82.5"), first.getWeightValue().getValue(WeightUnit.KG));
		assertEquals(new BigDecimal("466.0"), ((LibroOGraphMeasurement) app.stored.get(1)).getWeightValue().getValue(WeightUnit.KG));
		assertEquals("87654321", first.getSerialNumber());
		assertEquals("LG0087654321", first.getSensorId());
		// The clock reads 5000 s and the measurement 4000 s, so the first weighing is dated
		// 1,000,000 ms before now.
		long date = first.getDate().getTime();
		assertTrue(date >= before - 1_000_000 - 1000 && date <= System.currentTimeMillis() - 1_000_000 + 1000);
	}

	@Test
	public void onlyTheChosenDevicesAreStoredButEveryFrameIsAnswered()
	{
		IEMGenericHandler pressureTel = answeredAte0(SupportedDevices.PRESSURETEL);
		// A frame from a device that was not chosen is still answered with the prompt, but nothing
		// is stored.
		assertArrayEquals(PROMPT, send(pressureTel, LIBROGRAPH));
		IEMGenericHandler libroGraph = answeredAte0(SupportedDevices.LIBROGRAPH);
		assertArrayEquals(PROMPT, send(libroGraph, PRESSURETEL));
		assertTrue(app.stored.isEmpty());

		// The constructor without a device choice stores both kinds: one PressureTel and two
		// LibroGraph measurements make 3.
		IEMGenericHandler both = new IEMGenericHandler(app);
		assertArrayEquals(OK, app.start(both, "ATE0\r"));
		send(both, PRESSURETEL);
		send(both, LIBROGRAPH);
		assertEquals(3, app.stored.size());
	}

	@Test
	public void splitFrameIsStoredOnceWhole()
	{
		IEMGenericHandler handler = answeredAte0(SupportedDevices.BOTH);
		// Lower-case hex must decode too. The frame is split after 20 characters, and nothing is
		// answered or stored until the rest arrives with Ctrl-Z.
		String lowerCase = new String(PRESSURETEL).toLowerCase();
		assertNull(send(handler, lowerCase.substring(0, 20)));
		assertTrue(app.stored.isEmpty());
		assertArrayEquals(PROMPT, send(handler, lowerCase.substring(20)));
		assertEquals(1, app.stored.size());
	}

	@Test
	public void frameWithANonHexCharacterIsDroppedWithoutPrompt()
	{
		IEMGenericHandler handler = answeredAte0(SupportedDevices.BOTH);
		byte[] broken = PRESSURETEL.clone();
		// Index 7 lies within the hex digits, so the frame fails to decode: there is no prompt and
		// nothing is stored. The good frame that follows is still handled, so the bad one was
		// discarded up to its terminator.
		broken[7] = 'G';
		assertNull(send(handler, broken));
		assertArrayEquals(PROMPT, send(handler, PRESSURETEL));
		assertEquals(1, app.stored.size());
	}
}
