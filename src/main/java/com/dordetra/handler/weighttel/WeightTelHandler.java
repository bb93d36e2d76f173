/*
 * Runs the scale's side of a fixed request and reply exchange as a state machine. Each parseData
 * call appends bytes to the inherited buffer and tries to parse the one packet the current state
 * expects. On success it advances the state and returns the reply payload; otherwise it returns
 * null and waits for more bytes. The measurement is built from the reading packet, completed from
 * the device-info packet and stored before the closing space and heartbeat handshake.
 */
package com.dordetra.handler.weighttel;

import com.dordetra.ConfirmPacket;
import com.dordetra.DeviceIdentity;
import com.dordetra.DeviceInfoRecordPacket;
import com.dordetra.DualHeaderPacket;
import com.dordetra.EventParser;
import com.dordetra.HeartbeatPacket;
import com.dordetra.PingPacket;
import com.dordetra.ReadingTenthsPacket;
import com.dordetra.SpacePacket;
import com.dordetra.handler.iem.NullProtocol;
import com.dordetra.models.weight.WeightTelMeasurement;
import com.dordetra.models.weight.WeightValue;
import com.dordetra.models.weight.WeightValue.WeightUnit;
import com.dordetra.sensor.AbstractSensorHandler;
import com.dordetra.sensor.SensorHandlerCallbacks;

import java.math.BigDecimal;
import java.util.Date;

public class WeightTelHandler extends AbstractSensorHandler {
	
	/**
	 * Each constant names the last step completed. A packet that is not yet valid leaves the state
	 * unchanged.
	 */
	private enum WeightState {
		WAITING,
		IDENTIFIED_DEVICE,					// received confirm packet, answered with dual header
		RECEIVED_MEASUREMENT,				// expecting space packet, answer with ping packet
		REQUESTED_FIRMWARE,				    // expecting device info
		GOT_FIRMWARE,				        // expecting space packet, answer with heartbeat packet
		GOT_ACKNOWLEDGE,					// expecting dual header
		END,
	};
	
	private WeightState state;
	
	/**
	 * Null in WAITING and after a reset. Created in IDENTIFIED_DEVICE, so REQUESTED_FIRMWARE
	 * depends on that step having run first.
	 */
	private WeightTelMeasurement measurement;
	
	public WeightTelHandler(final SensorHandlerCallbacks callbacks) {
		super(new NullProtocol(), callbacks);
		connectionInformationList.add(new DeviceIdentity("00001101-0000-1000-8000-00805F9B34FB","GlucoTel SPP"));
		connectionInformationList.add(new DeviceIdentity("00001234-0000-1000-8000-00805F9B34FB","GlucoTel SPP"));
		state = WeightState.WAITING;
	}
	

	/**
	 * Called by the transport when the connection has been closed for whatever reason
	 */
	public void onConnectionLoss() {
		buffer = null;
		measurement = null;
		state = WeightState.WAITING;
	}
	
	@Override
	public boolean isCommunicationStart(final byte[] bytes) {
		// Only probes the given bytes and leaves buffer and state untouched. Type byte 3 is what
		// separates this start packet from the one WeightTelProHandler accepts.
		final ConfirmPacket confirmPacket = new ConfirmPacket((byte)3);
		confirmPacket.parse(bytes);
		return (confirmPacket.isValid());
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
		// Acts only once the closing heartbeat confirmation has set END. It then clears the
		// session and notifies the listener, while onConnectionLoss resets without notifying.
		if(state != WeightState.END) return;
		if(measurement != null) {
			measurement = null;
		}
		buffer = null;
		state = WeightState.WAITING;
		if (communicationListener!=null) {
			communicationListener.onComplete();
		}
	}

	@Override
	public byte[] parseData(final byte[] bytes) {
		appendData(bytes);
		switch(state)  {
			case WAITING:							// how this started, we have read the confirm packet now
			{																						
				final ConfirmPacket confirmPacket = new ConfirmPacket((byte)3);
				// Every state assigns the parser's result back to buffer, valid or not, so the
				// next call continues from what the parser left.
				buffer = confirmPacket.parse(buffer);
				if(confirmPacket.isValid()) {
					state = WeightState.IDENTIFIED_DEVICE;
					return (new DualHeaderPacket(confirmPacket,true)).getPayload();	
				}
			} break; // WAITING
			case IDENTIFIED_DEVICE:					// expecting the reading packet
			{
				final ReadingTenthsPacket readingPacket = new ReadingTenthsPacket();
				buffer = readingPacket.parse(buffer);
				if(readingPacket.isValid()) {
					state = WeightState.RECEIVED_MEASUREMENT;
					measurement = new WeightTelMeasurement();
					Date sent = new Date();
					measurement.setDate(sent);
					measurement.setReceivedOnClient(sent);
					// The scale's own time is not read: date and received-on-client are both the
					// moment the reading was parsed.
					WeightValue value = new WeightValue(WeightUnit.KG, new BigDecimal(readingPacket.getWeightInKilograms()));
					measurement.setWeightValue(value);
					// Status 0 selects kilograms and 1 pounds as the display unit, and any other
					// status leaves it unset. The stored weight value is kilograms in every case.
					if (readingPacket.getStatus()==0) {
						measurement.setSelectedWeightUnit(WeightUnit.KG);
					}
					if (readingPacket.getStatus()==1) {
						measurement.setSelectedWeightUnit(WeightUnit.LBS);
					}
					measurement.setMeasurementCount(readingPacket.getMeasurementCount());
					return (new DualHeaderPacket(readingPacket,true)).getPayload();
				}
			} break; // IDENTIFIED_DEVICE
			case RECEIVED_MEASUREMENT:
			{
				final SpacePacket echo = new SpacePacket();
				buffer = echo.parse(buffer);
				if(echo.isValid()) {
					state = WeightState.REQUESTED_FIRMWARE;
					return (new PingPacket()).getPayload();
				}
			} break; // RECEIVED_MEASUREMENT
			case REQUESTED_FIRMWARE:
			{
				final DeviceInfoRecordPacket deviceInfoPacket = new DeviceInfoRecordPacket();
				buffer = deviceInfoPacket.parse(buffer);
				if(deviceInfoPacket.isValid()) {
					measurement.setBluetoothAddress(deviceInfoPacket.getAddress());
					measurement.setFirmwareVersion(deviceInfoPacket.getVersion());
					measurement.setSerialNumber(Integer.toString(deviceInfoPacket.getSerialNumber()));
					// The sensor ID is "WTh" plus the address in hex with colons removed. The
					// event is stored here, so it is kept even if the later handshake never
					// completes.
					measurement.setSensorId("WTh"+EventParser.Frame.toHex(deviceInfoPacket.getAddress()).replace(":", ""));
					state = WeightState.GOT_FIRMWARE;
					callbacks.storeEvent(measurement);
					return (new DualHeaderPacket(deviceInfoPacket,true)).getPayload();
				}
			} break; // REQUESTED_FIRMWARE
			case GOT_FIRMWARE:
			{
				final SpacePacket echo = new SpacePacket();
				buffer = echo.parse(buffer);
				if(echo.isValid()) {
					state = WeightState.GOT_ACKNOWLEDGE;
					return (new HeartbeatPacket()).getPayload();
				}
			} break; // GOT_FIRMWARE
			case GOT_ACKNOWLEDGE:
			{
				final HeartbeatPacket hb = new HeartbeatPacket((byte) 0);
				// The closing packet is a dual header wrapping a heartbeat, parsed with the false
				// flag unlike the replies built above.
				final DualHeaderPacket heartbeatConfirmation = new DualHeaderPacket(hb,false);
				buffer = heartbeatConfirmation.parse(buffer);
				if(heartbeatConfirmation.isValid()) {
					state = WeightState.END; // start over
					return null;
				}
			} break; // GOT_ACKNOWLEDGE
			default:
			{
				break;
			}
		}
		return null;
	}

}
