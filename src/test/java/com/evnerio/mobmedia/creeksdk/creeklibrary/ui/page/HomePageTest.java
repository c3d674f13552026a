/*
 * Robolectric tests of the channel lists on the home page. They drive the UI through HostSupport
 * commands and view lookups, and they check the list requests recorded by StubBackend. The
 * expected counts come from the same streaming.json fixture that the stub serves. The lists, the
 * all-channel grid, its type tabs and the way back from a room are checked against both the
 * requests and the adapters.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CreekUiHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Agora's engine runs instrumented: its native library is not loaded and its native calls do nothing.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
public class HomePageTest {

    /**
     * Counts every channel-list request recorded so far. The tests take it before an action and
     * compare it after, so each action must add exactly one request.
     */
    static int channelCalls() {
        return StubBackend.received("/sdk/getChannelList/v2").size();
    }

    @Test
    public void listsLoadRefreshAndCardOpensLivePage() throws Exception {
        CreekUiHost.start();
        // The expected counts are read from the fixture the stub serves, so editing that file
        // changes them here as well.
        JSONArray channels = new JSONObject(StubBackend.data("creek/streaming.json")).getJSONArray("channels");
        JSONObject first = channels.getJSONObject(0);
        // Counts the channels whose type matches the first channel's type. With types A, A, B the
        // count is 2, and that is the number of cards the grid should show once the first
        // channel's tab is selected.
        int sameType = 0;
        for (int i = 0; i < channels.length(); i++) {
            sameType += channels.getJSONObject(i).getString("type").equals(first.getString("type")) ? 1 : 0;
        }
        CreekHost.open();
        HostSupport.waitFor("/sdk/getChannelList/v2 -> 200", 10000);
        HostSupport.settle(300);
        View rec = CreekHost.find(R.id.fl_channel_list_layout);
        RefreshRecyclerView recList = CreekHost.find(rec, R.id.video_list);
        // Without a filter, the home list shows one card per fixture channel.
        assertEquals(channels.length(), recList.getRecyclerView().getAdapter().getItemCount());
        // the all-channel button shows its picture, which Glide loads (its placeholder stays if the load fails)
        ImageView button = CreekHost.find(R.id.iv_all_live_list_btn_image);
        // The drawable is compared with the placeholder resource id. If the Glide load failed, the
        // placeholder would stay and this assertion would fail.
        assertNotEquals(R.drawable.gss_res_bg_video_list_subtitle, shadowOf(button.getDrawable()).getCreatedFromResId());

        // the all-channel grid: tabs from the answer, then a pull reloads it
        HostSupport.run("click iv_all_live_list_btn_image");
        HostSupport.waitFor("/sdk/getChannelList/v2 -> 200", 10000);
        HostSupport.settle(300);
        View all = CreekHost.find(R.id.gss_id_live_all);
        RefreshRecyclerView grid = CreekHost.find(all, R.id.video_list);
        assertEquals(channels.length(), grid.getRecyclerView().getAdapter().getItemCount());
        LinearLayout tabs = CreekHost.find(all, R.id.gss_id_live_tab);
        assertTrue(tabs.getChildCount() > 1);
        assertNull(CreekHost.find(all, R.id.text_empty_tip));
        // This is taken after the grid has loaded, so the pull below is the only request counted
        // against it.
        int before = channelCalls();
        HostSupport.mark();
        CreekUiHost.pullDown(grid);
        HostSupport.waitFor("/sdk/getChannelList/v2 -> 200", 10000);
        assertEquals(before + 1, channelCalls());

        HostSupport.mark();
        tabs.findViewWithTag(first.getString("type")).performClick();
        HostSupport.waitFor("/sdk/getChannelList/v2 -> 200", 10000);
        HostSupport.settle(300);
        // Index arithmetic: with before equal to 2, the pull's request has index 2 and the tab's
        // request has index 3 (before + 1). So this checks that the tab click sent its type in the
        // request.
        assertTrue(StubBackend.received("/sdk/getChannelList/v2").get(before + 1).text().contains(first.getString("type")));
        // After filtering by the first channel's type, the grid holds only the sameType cards
        // counted above.
        assertEquals(sameType, grid.getRecyclerView().getAdapter().getItemCount());

        // a card opens the live page of its channel
        View card = grid.getRecyclerView().getLayoutManager().findViewByPosition(0);
        // findViewByPosition returns null when the card is not laid out, so a null here means the
        // grid had not been drawn yet.
        assertNotNull(card);
        HostSupport.mark();
        card.performClick();
        HostSupport.settle(1000);
        String tree = HostSupport.run("tree");
        // The tree dump must show both the live view and the channel name, so the card opened that
        // channel's room and not just any room.
        assertTrue(tree, tree.contains("GSSLiveView #glv_live_layout"));
        assertTrue(tree, tree.contains(first.getString("channelName")));
    }

    @Test
    public void gridRowShowsOnlyItsChannelsTags() throws Exception {
        CreekUiHost.start();
        CreekHost.open();
        HostSupport.waitFor("/sdk/getChannelList/v2 -> 200", 10000);
        HostSupport.run("click iv_all_live_list_btn_image");
        HostSupport.waitFor("/sdk/getChannelList/v2 -> 200", 10000);
        HostSupport.settle(300);
        // the first card shows the tagged first channel; the other type's tab puts an untagged channel there
        View all = CreekHost.find(R.id.gss_id_live_all);
        RecyclerView grid = CreekHost.<RefreshRecyclerView>find(all, R.id.video_list).getRecyclerView();
        // Per the comment above, the fixture's first channel is tagged, and its card shows one tag
        // view.
        assertEquals(1, CreekHost.<LinearLayout>find(grid.getChildAt(0), R.id.gss_id_live_tag).getChildCount());
        HostSupport.mark();
        // The PVE tab is found through its view tag, which holds the channel type string.
        CreekHost.<LinearLayout>find(all, R.id.gss_id_live_tab).findViewWithTag("PVE").performClick();
        HostSupport.waitFor("/sdk/getChannelList/v2 -> 200", 10000);
        HostSupport.settle(300);
        assertEquals("Dragon hunt", CreekHost.<TextView>find(grid.getChildAt(0), R.id.gss_id_live_item_cname).getText().toString());
        // The card now shows an untagged channel with no tag views, so tags from the earlier card
        // are not kept after the view is recycled.
        assertEquals(0, CreekHost.<LinearLayout>find(grid.getChildAt(0), R.id.gss_id_live_tag).getChildCount());
    }

    @Test
    public void returnFromRoomRefreshesLists() throws Exception {
        CreekUiHost.start();
        CreekHost.enterLive();
        int before = channelCalls();
        HostSupport.run("click iv_back");
        HostSupport.waitFor("/sdk/getChannelList/v2 -> 200", 10000);
        HostSupport.settle(300);
        // Going back from the room sends exactly one new channel-list request.
        assertEquals(before + 1, channelCalls());
        // The all-channel grid is gone and the home list shows, so back leads to the home list
        // rather than the grid.
        assertNull(CreekHost.find(R.id.gss_id_live_all));
        assertNotNull(CreekHost.find(R.id.fl_channel_list_layout));
    }
}
