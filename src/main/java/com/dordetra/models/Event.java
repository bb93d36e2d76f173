/*
 * A serializable contract for every measurement: when it was taken and when it was received, its
 * zone offset, patient, submitter and name, each with a getter and a setter.
 */
package com.dordetra.models;

import java.io.Serializable;
import java.util.Date;

public interface Event extends Serializable {

    Date getDate();

    void setDate(Date date);

    int getTimeZoneOffset();

    void setTimeZoneOffset(int timeZoneOffset);

    String getPatientId();

    void setPatientId(String patientId);

    Date getReceivedOnClient();

    void setReceivedOnClient(Date receivedOnClient);

    String getSubmitterId();

    void setSubmitterId(String submitterId);

    String getName();

    void setName(String name);

    /**
     * Object already supplies toString, so implementers have nothing extra to write.
     */
    String toString();

}
