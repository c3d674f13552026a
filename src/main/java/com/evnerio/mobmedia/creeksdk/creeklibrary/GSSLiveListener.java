/*
 * Host callback that receives the SDK's outgoing JSON messages, both general and video.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

public interface GSSLiveListener {
    void sendMessage(String message);

    void sendVideoMessage(String message);

}
