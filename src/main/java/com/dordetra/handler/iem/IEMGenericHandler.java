package com.dordetra.handler.iem;

import com.dordetra.AtEchoPacket;
import com.dordetra.DeviceIdentity;
import com.dordetra.EventParser;
import com.dordetra.OkResponsePacket;
import com.dordetra.SmsPromptPacket;
import com.dordetra.models.Event;
import com.dordetra.sensor.AbstractSensorHandler;
import com.dordetra.sensor.SensorHandlerCallbacks;

import java.util.List;

/**
 * Drives an exchange that opens with an ATE0 echo answered by OK. After that, every valid event
 * frame is stored and answered with an SMS prompt. The state stays ANSWERED_ATE0_COMMAND until
 * onConnectionLoss resets it.
 */
public class IEMGenericHandler extends AbstractSensorHandler {



	public enum SupportedDevices {
		LIBROGRAPH,
		PRESSURETEL,
		BOTH,	
	}
	
	
	/**
	 * Current State of the parsing process
	 * 
	 *
	 */
	private enum HandlerState {
		WAITING,
		ANSWERED_ATE0_COMMAND,				// ATE0 command, answer with OK.
	};
	private HandlerState mState = HandlerState.WAITING;

	
	private SupportedDevices supportedDevices;

	public IEMGenericHandler(final SensorHandlerCallbacks callbacks, final SupportedDevices allowedDevices) {
		super(new NullProtocol(), callbacks);
		this.supportedDevices = allowedDevices;
		connectionInformationList.add(new DeviceIdentity("00001234-0000-1000-8000-00805F9B34FB","GlucoTel SPP"));
		mState = HandlerState.WAITING;
	}
	
	public IEMGenericHandler(final SensorHandlerCallbacks callbacks) {
		this(callbacks, SupportedDevices.BOTH);
	}
	
	public boolean isCommunicationStart(final byte[] bytes) {
		final AtEchoPacket packet = new AtEchoPacket();
		packet.parse(bytes);
		// This probe parses the given bytes on their own and drops anything buffered earlier, so
		// parseData starts from fresh input.
		buffer = null;
		return (packet.isValid());
	}
	
	
	/**
	 * Called by the transport when the connection has been closed for whatever reason
	 */
	public void onConnectionLoss() {
		mState = HandlerState.WAITING;
		buffer = null;
	}
	
	/**
	 * parse the communications from the sensor. Different states are defined in {@link HandlerState}.
	 */
	public byte[] parseData(final byte[] bytes) {
		appendData(bytes);
		switch(mState)
		{
			case WAITING:
			{
				final AtEchoPacket echo = new AtEchoPacket();
				// The buffer is replaced by what parse returns, so leftover bytes carry into the
				// next call.
				buffer = echo.parse(buffer);
				if(echo.isValid()) { // we saw the packet: ATE0 + \r
					mState = HandlerState.ANSWERED_ATE0_COMMAND;
					return (new OkResponsePacket()).getPayload();
				}
				break;
			}
			case ANSWERED_ATE0_COMMAND:
			{
				// Only events of the device kinds chosen at construction are accepted.
				final EventParser eventParser = new EventParser(supportedDevices);

				buffer = eventParser.parse(buffer);
				if(eventParser.isValid()) {
					final List<Event> events = eventParser.getEvents();
					if(!events.isEmpty()) {
						// A valid frame with no events is still answered with the prompt, but
						// nothing is stored.
						callbacks.storeEvents(events);
					}
					return new SmsPromptPacket().getPayload();
				}
			}
			default:
				break;
		}
		// Null means there is nothing to send back.
		return null;
	}
	
	@Override
	public byte[] startsCommunication() {
		return null;
	}
	
	/**
	 * Called upon completion of {@link #parseData(byte[])}.
	 */
	@Override
	public void postParsingAction() {
	}

}
