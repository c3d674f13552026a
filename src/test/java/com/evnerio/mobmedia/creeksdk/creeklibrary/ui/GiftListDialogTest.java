package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.CreekHost;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

// Agora's engine runs instrumented: its native library is not loaded and its native calls do nothing.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.agora")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // frames are drawn, so the stickers' exit animation ends as on a device
public class GiftListDialogTest {

    static JSONObject sent(String path, int i) throws Exception {
        List<StubBackend.Request> got = StubBackend.received(path);
        return got.get(i < 0 ? got.size() + i : i).json();
    }

    static void click(View root, int id) throws Exception {
        View v = CreekHost.find(root, id);
        assertNotNull(root.getResources().getResourceEntryName(id), v);
        v.performClick();
        HostSupport.settle(350);
    }

    @Test
    public void tabsStickersSendComboInsufficientExchangeAndRecharge() throws Exception {
        CreekUiHost.start();
        CreekHost.enterLive();
        // the sticker packs: one pager page per pack
        HostSupport.run("click gif_enty");
        HostSupport.waitFor("/creek-data/stickers_", 10000);
        HostSupport.settle(300);
        ViewPager stickers = CreekHost.find(R.id.emoji_viewpager);
        assertEquals(2, stickers.getAdapter().getCount());
        HostSupport.run("click gif_input_container"); // a tap beside the stickers closes them
        HostSupport.settle(500);

        // the gift panel: catalogue, bag and balance from the service
        HostSupport.run("click right_part_gift");
        HostSupport.waitFor("/sdk/getGiftList -> 200", 10000);
        HostSupport.settle(500);
        View dialog = CreekHost.find(R.id.gift_list_dialog);
        assertEquals("100", CreekHost.<TextView>find(dialog, R.id.gold_diamond_count).getText().toString());
        assertEquals("20", CreekHost.<TextView>find(dialog, R.id.gold_sub_diamond_count).getText().toString());
        ViewPager tabs = CreekHost.find(dialog, R.id.gift_viewpager);
        click(dialog, R.id.prop_tab);
        assertEquals(1, tabs.getCurrentItem());
        RecyclerView bag = CreekHost.find(tabs.getChildAt(1), R.id.gift_list);
        assertEquals(1, bag.getAdapter().getItemCount());
        click(dialog, R.id.gift_tab);
        assertEquals(0, tabs.getCurrentItem());
        RecyclerView gifts = CreekHost.find(tabs.getChildAt(0), R.id.gift_list);
        assertEquals(2, gifts.getAdapter().getItemCount());

        // a silver gift with a combo: the send, a combo tap flushed a second later, the close when time runs out
        HostSupport.mark();
        CreekHost.find(dialog, R.id.send_gift_btn).performClick();
        // the service relays the gift to the room over RTM, and the sender sees its banner
        HostSupport.waitFor("/sdk/sendGift -> 200", 10000);
        HostSupport.settle(300);
        String banner = CreekHost.texts(CreekHost.find(R.id.gift_banner_container));
        assertTrue(banner, banner.contains("Rose"));
        View combo = CreekHost.find(dialog, R.id.gcb_game_combo_btn);
        assertNotNull(combo);
        CreekHost.find(combo, R.id.csl_game_combo_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        for (int i = 0; i < 100 && StubBackend.received("/sdk/sendGift").size() < 3; i++) {
            HostSupport.settle(50);
        }
        HostSupport.settle(300);
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, sent("/sdk/sendGift", i).getInt("stage"));
        }
        assertEquals(1, sent("/sdk/sendGift", 1).getInt("num"));
        assertEquals("10", CreekHost.<TextView>find(dialog, R.id.gold_sub_diamond_count).getText().toString());
        assertEquals(10, ((JSONObject) StubBackend.STORE.get("creek.balance")).getLong("silver"));

        // the gold gift costs more than the balance: the insufficient dialog leads to the recharge guide
        click(gifts.getLayoutManager().findViewByPosition(1), R.id.item_root_view);
        click(dialog, R.id.send_gift_btn);
        View insufficient = CreekHost.find(dialog, R.id.insuffficient_dlg);
        assertNotNull(insufficient);
        click(insufficient, R.id.confirm);
        assertTrue(HostSupport.run("tree").contains("#view_figure_image"));
        HostSupport.run("click view_close_button");

        // exchange: two steps of 10 game currency for 5 silver each, after the double check
        click(dialog, R.id.silver_panel);
        View exchange = CreekHost.find(dialog, R.id.exchange_page);
        click(exchange, R.id.plus_btn);
        click(exchange, R.id.plus_btn);
        click(exchange, R.id.operate_btn);
        View check = CreekHost.find(exchange, R.id.double_check_dlg);
        HostSupport.mark();
        click(check, R.id.confirm);
        HostSupport.waitFor("/sdk/exchangeSilver -> 200", 10000);
        assertEquals(20, sent("/sdk/exchangeSilver", 0).getLong("expectConsume"));
        HostSupport.waitFor("/sdk/getBalance -> 200", 10000);
        HostSupport.settle(300);
        assertEquals("20", CreekHost.<TextView>find(dialog, R.id.gold_sub_diamond_count).getText().toString());

        // recharge in the panel: the game's store price, its billing, then the paid order adds the gold
        AuthCheckConfig.getInstance(CreekHost.activity).setGoldChargeMode(2);
        CreekHost.call("productDefault", new JSONObject("{productInfo:{'com.game.gold60':{formattedPrice:'$0.99'}}}"));
        click(dialog, R.id.gold_panel);
        HostSupport.waitFor("/sdk/getRechargeList -> 200", 10000);
        HostSupport.settle(300);
        View recharge = CreekHost.find(dialog, R.id.recharge_page);
        RecyclerView packs = CreekHost.find(recharge, R.id.pack_list);
        assertEquals(1, packs.getAdapter().getItemCount());
        HostSupport.mark();
        click(packs.getLayoutManager().findViewByPosition(0), R.id.btn_buy);
        String out = HostSupport.waitFor("/sdk/createPayment -> 200", 10000);
        assertTrue(out, out.contains("onBilling") && out.contains("gold_60"));
        CreekHost.call("bill", new JSONObject().put("code", "0").put("productId", "gold_60"));
        HostSupport.waitFor("/sdk/paymentCallback -> 200", 10000);
        assertEquals("SUCCESS", sent("/sdk/paymentCallback", 0).getString("status"));
        assertEquals(160, ((JSONObject) StubBackend.STORE.get("creek.balance")).getLong("gold"));
        // the service tells the payer (an INCOME push over RTM), and the panel shows the new gold
        HostSupport.waitFor("/sdk/getBalance -> 200", 10000);
        HostSupport.settle(300);
        assertEquals("160", CreekHost.<TextView>find(dialog, R.id.gold_diamond_count).getText().toString());
    }

    @Test
    public void quantityListOpensAgainAfterATapOutsideClosedIt() throws Exception {
        CreekUiHost.start();
        CreekHost.enterLive();
        HostSupport.run("click right_part_gift");
        HostSupport.waitFor("/sdk/getGiftList -> 200", 10000);
        HostSupport.settle(500);
        View dialog = CreekHost.find(R.id.gift_list_dialog);
        int windows = HostSupport.windows().size();
        click(dialog, R.id.combo_count);
        List<View> shown = HostSupport.windows();
        assertEquals(windows + 1, shown.size());
        // a tap outside the list: the window manager tells the list's window, which closes itself
        long t = SystemClock.uptimeMillis();
        shown.get(shown.size() - 1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        HostSupport.settle(1000); // the list's exit transition
        assertEquals(windows, HostSupport.windows().size());
        // one tap on the quantity opens the list again
        click(dialog, R.id.combo_count);
        assertEquals(windows + 1, HostSupport.windows().size());
    }

    @Test
    public void customQuantityTypedDigitByDigitAboveATwoDigitMinimum() throws Exception {
        CreekUiHost.start();
        // the service's smallest preset quantity is 10, the least a custom one may be
        StubBackend.STORE.put("creek.giftNums", new JSONArray("[10, 99]"));
        CreekHost.enterLive();
        HostSupport.run("click right_part_gift");
        HostSupport.waitFor("/sdk/getGiftList -> 200", 10000);
        StubBackend.STORE.remove("creek.giftNums");
        HostSupport.settle(500);
        View dialog = CreekHost.find(R.id.gift_list_dialog);
        click(dialog, R.id.combo_count);
        CreekHost.clickText("Custom");
        // the keyboard types 1, then 5
        EditText input = CreekHost.findAny(R.id.input_view);
        input.getText().append("1");
        input.getText().append("5");
        assertEquals("15", input.getText().toString());
        CreekHost.<View>findAny(R.id.send).performClick();
        HostSupport.settle(300);
        assertEquals("15", CreekHost.<TextView>find(dialog, R.id.combo_count).getText().toString());
    }

    @Test
    public void noPresetQuantitySendsNothing() throws Exception {
        CreekUiHost.start();
        // the service lists gifts without preset quantities, so the quantity label stays empty
        StubBackend.STORE.put("creek.giftNums", new JSONArray());
        CreekHost.enterLive();
        HostSupport.run("click right_part_gift");
        HostSupport.waitFor("/sdk/getGiftList -> 200", 10000);
        StubBackend.STORE.remove("creek.giftNums");
        HostSupport.settle(500);
        View dialog = CreekHost.find(R.id.gift_list_dialog);
        assertEquals("", CreekHost.<TextView>find(dialog, R.id.combo_count).getText().toString());
        // a tap on send: no gift goes out, and the panel stays open
        click(dialog, R.id.send_gift_btn);
        assertEquals(0, StubBackend.received("/sdk/sendGift").size());
        assertNotNull(CreekHost.find(R.id.gift_list_dialog));
    }
}
