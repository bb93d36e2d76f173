package com.dordetra;

import static org.junit.Assert.assertTrue;

import com.dordetra.handler.glucotel.InvalidCalibrationCodeException;
import com.dordetra.models.Event;
import com.dordetra.sensor.ISensorHandler;
import com.dordetra.sensor.SensorHandlerCallbacks;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app as the tests play it: its services (a set date and calibration code, a list of what is
 * stored) and, for the handler tests, the ConnectionThread that a handler completes.
 */
public class AppCallbacks implements SensorHandlerCallbacks, Callback
{
	public final List<Event> stored = new CopyOnWriteArrayList<Event>();
	public Date currentDate = new Date();
	/** The calibration code; null makes the call throw. */
	public Integer calibrationCode = 0x0203;
	public int completed;

	@Override
	public Date getCurrentDate()
	{
		return currentDate;
	}

	@Override
	public int getGlucotelCalibrationCode() throws InvalidCalibrationCodeException
	{
		if (calibrationCode == null)
		{
			throw new InvalidCalibrationCodeException();
		}
		return calibrationCode;
	}

	@Override
	public void storeEvent(Event message)
	{
		stored.add(message);
	}

	@Override
	public void storeEvents(List<Event> list)
	{
		stored.addAll(list);
	}

	@Override
	public void onComplete()
	{
		completed++;
	}

	/** Detects the handler with the first chunk as ConnectionThread does, and hands it over. */
	public byte[] start(ISensorHandler handler, Object... chunk)
	{
		assertTrue(handler.isCommunicationStart(bytes(chunk)));
		handler.setCommunicationListener(this);
		return send(handler, chunk);
	}

	/** Hands a chunk to the active handler as ConnectionThread does; returns the reply. */
	public static byte[] send(ISensorHandler handler, Object... chunk)
	{
		byte[] reply = handler.parseData(bytes(chunk));
		handler.postParsingAction();
		return reply;
	}

	/** Joins numbers (a byte each), chars, ASCII strings and byte arrays. */
	public static byte[] bytes(Object... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts)
		{
			if (part instanceof Number)
			{
				out.write(((Number) part).intValue());
			}
			else if (part instanceof Character)
			{
				out.write((Character) part);
			}
			else
			{
				byte[] b = part instanceof String ? ((String) part).getBytes(StandardCharsets.US_ASCII)
						: (byte[]) part;
				out.write(b, 0, b.length);
			}
		}
		return out.toByteArray();
	}
}
