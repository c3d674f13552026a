/*
 * Callback for a chosen video, given the whole list it came from, the chosen item and its index.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list.nativeimpl;

import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoItemModel;

import java.util.List;

public interface OnItemSelectListener {
    void onItemSelect(List<VideoItemModel> list, VideoItemModel videoItemModel, int index);
}
