/*
 * Plays the WeightTel and WeightTelPro scales through whole transfers. Each transfer runs: a 'K'
 * confirm with a type byte (3 for WeightTel, 2 for Pro); a 'W' weight frame; a space, answered
 * with 0x05; an information frame ('R' or 'F'); a space, answered with 0x04, 0; and finally 4, 4,
 * which completes the transfer. Each frame is echoed with its tag doubled. The stored weighing
 * carries the information frame's address, version and serial number.
 */
package com.dordetra.handler.weighttel;

import static com.dordetra.AppCallbacks.bytes;
import static com.dordetra.AppCallbacks.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dordetra.AppCallbacks;
import com.dordetra.handler.weighttelpro.WeightTelProHandler;
import com.dordetra.models.weight.WeightTelMeasurement;
import com.dordetra.models.weight.WeightTelProMeasurement;
import com.dordetra.models.weight.WeightValue.WeightUnit;

import org.junit.Test;

import java.math.BigDecimal;

/**
 * The WeightTel and WeightTelPro handlers as ConnectionThread drives them, with the test playing
 * the scales.
 */
public class WeightTelHandlersTest
{
	private static final byte[] ADDRESS = { 0x00, 0x1A, 0x7D, (byte) 0xDA, 0x71, 0x13 };
	/** Address, version "1.05" and serial number 12345. */
	private static final byte[] INFO = bytes(ADDRESS, "1.05", 0, 0, 0x30, 0x39);

	private final AppCallbacks app = new AppCallbacks();

	@Test
	public void weightTelTransferStoresTheWeighingAndCompletes()
	{
		WeightTelHandler handler = new WeightTelHandler(app);

		// The confirm is echoed as 'K', 'K' and its type byte.
		assertArrayEquals(bytes('K', 'K', 3), app.start(handler, 'K', 3));
		// 'W' with only part of the weight is incomplete, so there is no reply yet.
		assertNull(send(handler, 'W', 0x03));
		// Weight 0x0339 = 825 tenths, which is 82.5 kg, with status 0 and count 7; the echo covers
		// the whole frame.
		assertArrayEquals(bytes('W', 'W', 0x03, 0x39, 0, 0, 7), send(handler, 0x39, 0, 0, 7));
		assertArrayEquals(bytes(0x05), send(handler, ' '));
		assertArrayEquals(bytes('R', 'R', INFO), send(handler, 'R', INFO));
		assertArrayEquals(bytes(0x04, 0), send(handler, ' '));
		// 0x04, 0 alone does not complete the transfer; the scale's closing 4, 4 does, with no
		// reply.
		assertEquals(0, app.completed);
		assertNull(send(handler, 4, 4));
		assertEquals(1, app.completed);

		assertEquals(1, app.stored.size());
		WeightTelMeasurement measurement = (WeightTelMeasurement) app.stored.get(0);
		assertEquals(new BigDecimal("82.5"), measurement.getWeightValue().getValue(WeightUnit.KG));
		// compareTo ignores scale, which equals would not; 82.5 kg is expected as 181.5 lb.
		assertEquals(0, new BigDecimal("181.5").compareTo(measurement.getWeightValue().getValue(WeightUnit.LBS)));
		assertEquals(WeightUnit.KG, measurement.getSelectedWeightUnit());
		assertEquals(7, measurement.getMeasurementCount());
		assertArrayEquals(ADDRESS, measurement.getBluetoothAddress());
		assertEquals("1.05", measurement.getFirmwareVersion());
		assertEquals("12345", measurement.getSerialNumber());
		// The sensor id is "WTh" followed by the address in hex.
		assertEquals("WTh001A7DDA7113", measurement.getSensorId());

		// ready for the next weighing, where status 1 selects pounds
		app.start(handler, 'K', 3);
		send(handler, 'W', 0x03, 0x39, 1, 0, 8);
		send(handler, ' ');
		send(handler, 'R', INFO);
		// The second weighing is already stored once its information frame has been sent.
		assertEquals(WeightUnit.LBS, ((WeightTelMeasurement) app.stored.get(1)).getSelectedWeightUnit());
	}

	@Test
	public void weightTelProTransferStoresTheWeighingAndCompletes()
	{
		WeightTelProHandler handler = new WeightTelProHandler(app);

		assertArrayEquals(bytes('K', 'K', 2), app.start(handler, 'K', 2));
		// The Pro weight bytes 0, 100 read back as 220.4600 lb, at four decimals.
		assertArrayEquals(bytes('W', 'W', 0, 100, 0, 0, 9), send(handler, 'W', 0, 100, 0, 0, 9));
		assertArrayEquals(bytes(0x05), send(handler, ' '));
		// The Pro tags its information frame 'F' where WeightTel uses 'R'.
		assertArrayEquals(bytes('F', 'F', INFO), send(handler, 'F', INFO));
		assertArrayEquals(bytes(0x04, 0), send(handler, ' '));
		assertNull(send(handler, 4, 4));
		assertEquals(1, app.completed);

		WeightTelProMeasurement measurement = (WeightTelProMeasurement) app.stored.get(0);
		assertEquals(new BigDecimal("220.4600"), measurement.getWeightValue().getValue(WeightUnit.LBS));
		assertEquals(9, measurement.getMeasurementCount());
		assertEquals("12345", measurement.getSerialNumber());
		// The Pro sensor id uses the prefix "WTp".
		assertEquals("WTp001A7DDA7113", measurement.getSensorId());
	}

	@Test
	public void proReadingWithStatusOneIsStoredWithoutWeight()
	{
		WeightTelProHandler handler = new WeightTelProHandler(app);
		app.start(handler, 'K', 2);
		// Status byte 1 on the Pro stores the reading with a null weight value.
		send(handler, 'W', 0, 100, 1, 0, 9);
		send(handler, ' ');
		send(handler, 'F', INFO);
		assertNull(((WeightTelProMeasurement) app.stored.get(0)).getWeightValue().getValue());
	}

	@Test
	public void eachHandlerRefusesTheOthersConfirmType()
	{
		// The confirm's type byte decides which handler takes the transfer: WeightTel accepts 3,
		// Pro accepts 2.
		assertFalse(new WeightTelHandler(app).isCommunicationStart(bytes('K', 2)));
		assertFalse(new WeightTelProHandler(app).isCommunicationStart(bytes('K', 3)));
	}

	@Test
	public void linkLossMidTransferStartsTheNextTransferFromTheConfirm()
	{
		WeightTelHandler handler = new WeightTelHandler(app);
		app.start(handler, 'K', 3);
		send(handler, 'W', 0x03, 0x39, 0, 0, 7);
		// After a link loss in the middle of a weighing, the handler must accept a fresh confirm
		// rather than wait for the rest of the old exchange.
		handler.onConnectionLoss();
		assertArrayEquals(bytes('K', 'K', 3), app.start(handler, 'K', 3));
	}
}
