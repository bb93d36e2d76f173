/*
 * Declares what a sensor handler offers: registering callbacks, an id, checking and producing the
 * start of communication, parsing incoming bytes, a post-parse step and handling lost connections.
 */
package com.dordetra.sensor;

import com.dordetra.Callback;
import com.dordetra.handler.iem.NullProtocol;

import java.util.List;

public interface ISensorHandler {

    void add(Callback callback);

    List<Callback> getConnectionInformationList();

    NullProtocol getSensorHandlerId();

    boolean isCommunicationStart(byte[] data);

    void onConnectionLoss();

    byte[] parseData(byte[] data);

    void postParsingAction();

    void setCommunicationListener(Callback callback);

    byte[] startsCommunication();

}
