/*
 * Exercises the video module against StubBackend: opening the feed from the home page, then
 * liking, following, commenting with reload and paging, reporting, and moving through the feed to
 * the recommendations. Each step follows one pattern: mark the output, trigger the action by a
 * click command or performClick, wait for the route's "-> 200" line, then check the request body
 * with last and the views on screen. StubBackend.STORE is changed during a test to add comments,
 * and the next load must return them. last is package-visible and OfflineVideoListTest uses it as
 * well.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CreekUiHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview.RefreshRecyclerView;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

// Agora's engine runs instrumented: its native library is not loaded and its native calls do nothing.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
public class VideoFeedTest {

    /**
     * Returns the JSON body of the most recent request on path. It throws if no request arrived,
     * so it is only called after a waitFor has seen that route.
     */
    static JSONObject last(String path) throws Exception {
        List<StubBackend.Request> got = StubBackend.received(path);
        return got.get(got.size() - 1).json();
    }

    /**
     * Reads the title shown in the top bar, which belongs to the video on screen; the cast assumes
     * text_title is a TextView.
     */
    static String title() {
        return ((TextView) CreekHost.activity.findViewById(R.id.layout_top).findViewById(R.id.text_title)).getText().toString();
    }

    /**
     * The wait for getChannel lets the home page build its modules before the click. The mark that
     * follows makes the getVideo wait match only the request started by the click.
     */
    static void openFeed() throws Exception {
        CreekUiHost.start();
        CreekHost.open();
        HostSupport.waitFor("/sdk/getChannel -> 200", 10000);
        HostSupport.mark();
        CreekHost.find(R.id.ll_video_module_layout).performClick();
        HostSupport.waitFor("/sdk/video/getVideo -> 200", 10000);
    }

    @Test
    public void feedLikeFollowCommentsAndReport() throws Exception {
        // the video module of the home page: the feed of the latest videos, the first one's details
        openFeed();
        HostSupport.settle(500);
        // The first video of the feed is expected to be v1.
        assertEquals("v1", last("/sdk/video/getVideo").getString("videoID"));

        // like
        HostSupport.mark();
        HostSupport.run("click img_like");
        HostSupport.waitFor("/sdk/video/createFavorite -> 200", 10000);
        HostSupport.settle(300);
        // After the favorite succeeds, the like count is expected to read "1".
        assertEquals("1", CreekHost.<TextView>findAny(R.id.text_like_count).getText().toString());

        // follow the streamer from the video
        HostSupport.mark();
        HostSupport.run("click btn_follow");
        HostSupport.waitFor("/sdk/subscribe -> 200", 10000);
        // The follow sends streamer 7, the same streamer the recommendations later ask for.
        assertEquals(7, last("/sdk/subscribe").getLong("streamerID"));

        // the comments: the list, then one written by the viewer
        HostSupport.mark();
        HostSupport.run("click img_comment");
        HostSupport.waitFor("/sdk/video/getComments -> 200", 10000);
        HostSupport.settle(300);
        assertTrue(HostSupport.run("tree").contains("Great fight"));
        // another viewer comments meanwhile: a pull on the list reloads it
        ((JSONArray) StubBackend.STORE.get("creek.comments.v1")).put(new JSONObject().put("commentID", "c2")
                .put("content", "Epic ending").put("createdAt", "2026.01.02 11:00:00").put("userID", "300"));
        // The mark comes after STORE was changed, so the wait matches the reload the pull causes
        // and not the first load.
        HostSupport.mark();
        CreekUiHost.pullDown(CreekHost.findAny(R.id.recycler_comment));
        HostSupport.waitFor("/sdk/video/getComments -> 200", 10000);
        HostSupport.settle(300);
        assertTrue(HostSupport.run("tree").contains("Epic ending"));
        // The input is opened first; the text is then set on input_view and sent with the send
        // button.
        HostSupport.run("click text_input");
        CreekHost.<EditText>findAny(R.id.input_view).setText("Nice clip");
        HostSupport.mark();
        CreekHost.findAny(R.id.send).performClick();
        HostSupport.waitFor("/sdk/video/createComment -> 200", 10000);
        HostSupport.settle(300);
        assertEquals("v1", last("/sdk/video/createComment").getString("videoID"));
        assertTrue(HostSupport.run("tree").contains("Nice clip"));
        HostSupport.run("click img_back");
        // Expects 3 on the video page: the list the comments page started with, plus "Epic ending"
        // added to STORE, plus the sent "Nice clip".
        assertEquals("3", ((TextView) CreekHost.activity.findViewById(R.id.text_comment_count)).getText().toString());

        // the report menu of the video: a video report
        CreekHost.activity.findViewById(R.id.btn_report).performClick();
        HostSupport.settle(300);
        // Both labels are looked up through LanguageUtils, so the clicks match the text in the
        // current language.
        CreekHost.clickText(LanguageUtils.getInstance().getString("gss_res_video_report_label"));
        CreekHost.clickText(LanguageUtils.getInstance().getString("gss_res_report_video_spam_issues"));
        HostSupport.mark();
        CreekHost.find(CreekHost.findAny(R.id.report_dialog_content), R.id.confirm).performClick();
        // Moves the main looper's clock ahead 200 ms so any delayed work queued by the confirm
        // runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        HostSupport.waitFor("/sdk/feedback -> 200", 10000);
        // obType and obID tie the report to the video on screen, v1.
        assertEquals("VIDEO", last("/sdk/feedback").getString("obType"));
        assertEquals("v1", last("/sdk/feedback").getString("obID"));
    }

    @Test
    public void commentsFillTheListAndTheEndAsksForTheNextPage() throws Exception {
        openFeed();
        JSONArray comments = (JSONArray) StubBackend.STORE.get("creek.comments.v1");
        // Adds 25 comments n0..n24, all newer than the starting one, so the first page is filled
        // with these alone.
        for (int i = 0; i < 25; i++) {
            comments.put(new JSONObject().put("commentID", "n" + i).put("content", "Comment " + i)
                    .put("createdAt", "2026.01.03 10:00:00").put("userID", "300"));
        }
        HostSupport.mark();
        HostSupport.run("click img_comment");
        HostSupport.waitFor("/sdk/video/getComments -> 200", 10000);
        HostSupport.settle(300);
        // the newest 20 rows show, "No Comment" does not
        assertTrue(HostSupport.run("tree").contains("Comment 24"));
        // With rows present, the empty tip must not be in the tree.
        assertNull(CreekHost.findAny(R.id.text_empty_tip));

        // 20 rows fill the list: at its end a pull-up asks for the comments older than the last one shown
        RefreshRecyclerView list = CreekHost.findAny(R.id.recycler_comment);
        // Position 19 is the twentieth and last row of the first page, so the following pull-up
        // counts as at the end of the list.
        list.scrollToPosition(19);
        HostSupport.settle(300);
        HostSupport.mark();
        CreekUiHost.pullUp(list);
        HostSupport.waitFor("/sdk/video/getComments -> 200", 10000);
        // Newest first, the first page holds n24 down to n5 (24 − 5 + 1 = 20 rows), so the next
        // page is asked for comments older than n5.
        assertEquals("n5", last("/sdk/video/getComments").getString("offsetID"));
        HostSupport.settle(300);
        // A count above 20 shows the older page was appended.
        assertTrue(list.getRecyclerView().getAdapter().getItemCount() > 20);
    }

    @Test
    public void pagesAndRecommendationsAtTheEnd() throws Exception {
        openFeed();
        assertEquals("Castle siege highlights", title());

        // the next page of the feed: its video's details and title
        HostSupport.mark();
        HostSupport.run("click btn_next");
        HostSupport.waitFor("/sdk/video/getVideo -> 200", 10000);
        assertEquals("v2", last("/sdk/video/getVideo").getString("videoID"));
        assertEquals("Dragon raid", title());

        // the clip plays to its end: the streamer's videos are recommended over it
        RecyclerView recommended = null;
        // Waits for the clip to end: it polls up to 200 times at 50 ms, about 10 s, until
        // layout_video is present.
        for (int i = 0; i < 200 && recommended == null; i++) {
            HostSupport.settle(50);
            recommended = CreekHost.find(R.id.layout_video);
        }
        assertTrue(recommended != null);
        HostSupport.settle(300);
        JSONObject asked = last("/sdk/video/getVideoList");
        // The recommendation request carries type 2 and streamer 7, the streamer of the video that
        // ended.
        assertEquals(2, asked.getInt("type"));
        assertEquals(7, asked.getInt("streamerID"));
        assertEquals(2, recommended.getAdapter().getItemCount());

        // a recommended video plays next
        HostSupport.mark();
        // Position 0 of the recommendations is expected to open v1, and the title changes back
        // with it.
        recommended.findViewHolderForAdapterPosition(0).itemView.performClick();
        HostSupport.waitFor("/sdk/video/getVideo -> 200", 10000);
        assertEquals("v1", last("/sdk/video/getVideo").getString("videoID"));
        assertEquals("Castle siege highlights", title());
    }
}
