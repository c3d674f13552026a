package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of an illegal-comment report.
 */
public class IllegalCommentBody {
}
