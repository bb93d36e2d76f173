/*
 * Shared base for sensor handlers: it keeps an id, the host callbacks, a list of distinct
 * connection callbacks and a communication listener. It also grows a byte buffer as data arrives.
 * Subclasses implement the protocol methods of ISensorHandler and call appendData to collect
 * incoming bytes in the protected buffer.
 */
package com.dordetra.sensor;

import com.dordetra.Callback;
import com.dordetra.handler.iem.NullProtocol;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSensorHandler implements ISensorHandler {

    private NullProtocol handlerId;

    /**
     * Null until the first appendData; nothing here resets it.
     */
    protected byte[] buffer;

    protected List<Callback> connectionInformationList;

    protected Callback communicationListener;

    protected SensorHandlerCallbacks callbacks;

    public AbstractSensorHandler(NullProtocol handlerId, SensorHandlerCallbacks callbacks) {
        this.handlerId = handlerId;
        this.callbacks = callbacks;
        this.connectionInformationList = new ArrayList<Callback>();
    }

    @Override
    public void add(Callback connectionInformation) {
        if (connectionInformation == null) {
            return;
        }
        if (!connectionInformationList.contains(connectionInformation)) {
            this.connectionInformationList.add(connectionInformation);
        }
    }

    @Override
    public List<Callback> getConnectionInformationList() {
        // Returns the live list, so changes made by callers affect this handler.
        return connectionInformationList;
    }

    @Override
    public NullProtocol getSensorHandlerId() {
        return handlerId;
    }

    @Override
    public void setCommunicationListener(Callback communicationListener) {
        this.communicationListener = communicationListener;
    }

    /**
     * The first chunk is kept as the same array, not copied. Later chunks build a new array of old
     * bytes then new, for example 3 bytes plus 2 gives 5. Each call copies the whole buffer, so
     * its cost grows with the buffer's length.
     */
    protected final void appendData(byte[] data) {
        if (data == null) {return;}
        if (buffer == null) {
            buffer = data;
            return;
        }
        byte[] tempBuffer = new byte[buffer.length + data.length];
        for (int i = 0; i < buffer.length; i++) {
            tempBuffer[i] = buffer[i];
        }
        for (int i = 0; i < data.length; i++) {
            tempBuffer[i + buffer.length] = data[i];
        }
        buffer = tempBuffer;
    }
}
