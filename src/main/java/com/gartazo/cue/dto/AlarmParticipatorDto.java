/*
 * Carries one participation read from the server: the alarm and participator ids, when it started,
 * when it next rings, its tip, who created it and which ring file to play. It has getters only, so
 * the rest of the code can only read it.
 */
package com.gartazo.cue.dto;

import java.util.Date;

/**
 * One alarm that the user takes part in, as /alarmParticipatorList sends it.
 */
public class AlarmParticipatorDto {

    private String alarmId;
    private String participatorId;
    private Date startTimestamp;
    private Date nextAlarmTimestamp;
    private String tip;
    private String creatorUserName;
    private String ringFile;

    public String getAlarmId() {
        return alarmId;
    }

    public String getParticipatorId() {
        return participatorId;
    }

    public Date getStartTimestamp() {
        return startTimestamp;
    }

    public Date getNextAlarmTimestamp() {
        return nextAlarmTimestamp;
    }

    public String getTip() {
        return tip;
    }

    public String getCreatorUserName() {
        return creatorUserName;
    }

    public String getRingFile() {
        return ringFile;
    }
}
