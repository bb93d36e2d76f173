/*
 * Holds the fields every event shares (when it was taken and received, a time-zone offset, a name,
 * and patient and submitter ids) behind getters and setters that store what they are given. Each
 * measurement class builds on this one and adds only its own readings. toString prints these
 * shared fields as the first labelled block, and subclasses put that block inside their own text.
 */
package com.dordetra.models;

import java.util.Date;

public abstract class AbstractEvent implements Event {

    private Date date;
    private int timeZoneOffset;
    private String name;
    private String patientId;
    private Date receivedOnClient;
    private String submitterId;

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @Override
    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    @Override
    public String getPatientId() {
        return patientId;
    }

    @Override
    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    @Override
    public Date getReceivedOnClient() {
        return receivedOnClient;
    }

    @Override
    public void setReceivedOnClient(Date receivedOnClient) {
        this.receivedOnClient = receivedOnClient;
    }

    @Override
    public String getSubmitterId() {
        return submitterId;
    }

    @Override
    public void setSubmitterId(String submitterId) {
        this.submitterId = submitterId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes one newline-ended line per field. The two dates are checked for null and print as
     * <null>, while a null id prints as null through string concatenation. The name and the
     * time-zone offset do not appear in the text.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("- Event -\n");
        sb.append("date:             ");
        if(date != null) sb.append(date+"\n");
        else sb.append("<null>\n");
        sb.append("patientId:        "+patientId+"\n");
        sb.append("receivedOnClient: ");
        if(receivedOnClient != null) sb.append(receivedOnClient+"\n");
        else sb.append("<null>\n");
        sb.append("submitterId:      "+submitterId+"\n");
        return sb.toString();
    }

}
