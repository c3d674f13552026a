/*
 * Request body for joining a lottery; with no serialized names, Gson writes each field under its
 * own field name.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of a lottery join.
 */
public class JoinLotteryBody {
    private String eventID;
    private String flowID;
    private String lotteryID;
    private long channelID;

    /**
     * Values are fixed at construction and have no getters.
     */
    public JoinLotteryBody(String eventID, String flowID, String lotteryID, long channelID) {
        this.eventID = eventID;
        this.flowID = flowID;
        this.lotteryID = lotteryID;
        this.channelID = channelID;
    }
}
