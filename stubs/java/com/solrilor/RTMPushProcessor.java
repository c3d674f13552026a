// Stand-in for the real-time messaging SDK's push processor (not served by any registry): the client calls these
// for what the RTM service pushes; subclasses override the ones they handle.
package com.solrilor;

public class RTMPushProcessor {

    public void kickout() {
    }

    public void kickoutRoom(long roomId) {
    }

    public boolean reloginWillStart(long uid, RTMStruct.RTMAnswer answer, int reloginCount) {
        return true;
    }

    public void reloginCompleted(long uid, boolean successful, RTMStruct.RTMAnswer answer, int reloginCount) {
    }

    public void pushMessage(RTMStruct.RTMMessage message) {
    }

    public void pushGroupMessage(RTMStruct.RTMMessage message) {
    }

    public void pushRoomMessage(RTMStruct.RTMMessage message) {
    }

    public void pushBroadcastMessage(RTMStruct.RTMMessage message) {
    }

    public void pushChat(RTMStruct.RTMMessage message) {
    }

    public void pushGroupChat(RTMStruct.RTMMessage message) {
    }

    public void pushRoomChat(RTMStruct.RTMMessage message) {
    }

    public void pushBroadcastChat(RTMStruct.RTMMessage message) {
    }

    public void pushCmd(RTMStruct.RTMMessage message) {
    }

    public void pushGroupCmd(RTMStruct.RTMMessage message) {
    }

    public void pushRoomCmd(RTMStruct.RTMMessage message) {
    }

    public void pushBroadcastCmd(RTMStruct.RTMMessage message) {
    }

    public void pushFile(RTMStruct.RTMMessage message) {
    }

    public void pushGroupFile(RTMStruct.RTMMessage message) {
    }

    public void pushRoomFile(RTMStruct.RTMMessage message) {
    }

    public void pushBroadcastFile(RTMStruct.RTMMessage message) {
    }
}
