/*
 * Request body whose public int fields go out under their own names. type defaults to 1, and
 * neither constructor sets streamerID.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

public class RecommendVideoBody {
    //    type = 1 rec list
    public int type = 1;
    public int limit;
    public int offset;
    public int streamerID;


    public RecommendVideoBody() {
    }

    public RecommendVideoBody(int type, int limit, int offset) {
        this.type = type;
        this.limit = limit;
        this.offset = offset;
    }
}
