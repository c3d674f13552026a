/*
 * Tests the rating pop-up on a landscape screen. start() runs startRating for an event and player,
 * waits for the initScore request, lets the UI settle, and returns the shown pop-up or null. The
 * tests cover three cases. The top star opens the store and commits, and the same player is then
 * not asked again. A low star needs a chosen option before Submit commits. An event the server
 * declines shows nothing.
 */
package com.lorlabex.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorlabex.privacy.Views;
import com.lorlabex.rating.view.RatingPopupView;
import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

// A landscape game screen: the pop-up fits its texts into boxes sized for one.
@Config(qualifiers = "w1136dp-h640dp-land-mdpi")
@RunWith(RobolectricTestRunner.class)
public class RatingJobTest {

    /**
     * Passed as appStoreUrl and expected back as the data of the activity that is started.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.obterex.kingofavalon";

    private HostActivity activity;

    /**
     * Returns null when the server declines, so tests can assert that no pop-up appears.
     */
    private RatingPopupView start(String eventId, String uid) throws Exception {
        activity = HostSupport.start();
        HostSupport.run("com.lorlabex.rating.RatingManager.getInstance().startRating {\"baseUrl\":\"${backend}/rating\",\"eventId\":\"" + eventId
                + "\",\"gameVersion\":\"1.4\",\"appStoreUrl\":\"" + STORE + "\",\"userInfo\":{\"fpid\":\"f1\",\"gameId\":\"1001\",\"gameUid\":\""
                + uid + "\",\"lang\":\"en\",\"pkgChannel\":\"gp\",\"serverId\":\"9\",\"gameToken\":\"gt\"}} R");
        HostSupport.waitFor("/rating/api/score/initScore", 5000);
        HostSupport.settle(500);
        return Views.one(activity.findViewById(android.R.id.content), RatingPopupView.class);
    }

    /**
     * Reads a private field by reflection. It throws NoSuchFieldException if the field is renamed,
     * and ClassCastException if the field is not a ViewGroup.
     */
    private static ViewGroup field(RatingPopupView view, String name) throws Exception {
        Field f = RatingPopupView.class.getDeclaredField(name);
        f.setAccessible(true);
        return (ViewGroup) f.get(view);
    }

    /**
     * Waits up to 5 s for the code 1000 result, then checks that the latest commit carried gift_id
     * g-100.
     */
    private static void commitReached() throws Exception {
        HostSupport.waitFor("[R] onResult[{\"code\":1000,\"message\":\"ok\"}]", 5000);
        List<StubBackend.Request> commits = StubBackend.received("/rating/api/score/commit");
        assertEquals("g-100", commits.get(commits.size() - 1).param("gift_id"));
    }

    @Test
    public void highScoreOpensTheStoreAndCommitsThenNoPopAgain() throws Exception {
        RatingPopupView popup = start("spring_review", "u1");
        assertNotNull(popup);
        LinearLayout stars = (LinearLayout) field(popup, "starsLayout");
        assertEquals(5, stars.getChildCount());
        // Child 4 is the fifth and highest star.
        Views.click(stars.getChildAt(4));
        Views.click(Views.text(popup, "Rate and claim"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(STORE, store.getDataString());
        commitReached();

        // The same event and uid, after a commit, returns null.
        assertNull(start("spring_review", "u1"));
    }

    @Test
    public void lowScoreSendsTheChosenFeedback() throws Exception {
        RatingPopupView popup = start("spring_review", "u2");
        // Child 1 is the second star, a low score.
        Views.click(((LinearLayout) field(popup, "starsLayout")).getChildAt(1));
        int commits = StubBackend.received("/rating/api/score/commit").size();
        Views.click(Views.text(popup, "Submit"));
        // Submit with no option chosen sends no commit, so the count is unchanged.
        assertEquals(commits, StubBackend.received("/rating/api/score/commit").size());
        ViewGroup row = (ViewGroup) field(popup, "optionsLayout").getChildAt(0);
        // Clicks the second-to-last child of the first options row, which sends the option "lag"
        // asserted below.
        Views.click(row.getChildAt(row.getChildCount() - 2));
        Views.click(Views.text(popup, "Submit"));
        assertTrue(HostSupport.since(), HostSupport.since().contains("\"event\":\"low_score_submit_event\",\"option\":\"lag\""));
        commitReached();
        // A successful submit removes the pop-up.
        assertNull(Views.one(activity.findViewById(android.R.id.content), RatingPopupView.class));
    }

    @Test
    public void noPopupWhenTheServerSaysNot() throws Exception {
        // The server declines quiet_event, so start returns null.
        assertNull(start("quiet_event", "u3"));
    }
}
