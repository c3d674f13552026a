/*
 * Holds the default English text table for the SDK's localized strings and the language
 * identifiers it uses. The constructor fills a key-to-text map once per instance, and getString
 * reads that map, so a lookup is a single hash access with no fallback or formatting applied. Many
 * values are java.util.Formatter templates, so callers must format them with arguments in the
 * order their positional indexes expect. getLanguage and getType report the English code and the
 * English numeric type, which keeps them consistent with the text this class loads.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

import java.util.HashMap;
import java.util.Map;

/**
 * 多语言Base类
 */

public class BaseLanguage {

    /**
     * Language codes are spelled in two styles, hyphenated and underscored, so any code that
     * compares these strings with a locale tag must match the exact spelling used here rather than
     * normalizing it.
     */
    public final static String CN_STRING = "zh-CN";

    public final static String EN_STRING = "en";

    public final static String DE_STRING = "de_DE";

    public final static String ES_STRING = "es_ES";

    public final static String RU_STRING = "ru_RU";

    public final static String TW_STRING = "zh-TW";

    /**
     * Numeric language types run from 0 to 5 and pair with the string constants by suffix; only
     * the EN pair is tied together in the shown code, through getLanguage and getType.
     */
    public final static int EN_TYPE = 0;

    public final static int CN_TYPE = 1;

    public final static int TW_TYPE = 2;

    public final static int ES_TYPE = 3;

    public final static int RU_TYPE = 4;

    public final static int DE_TYPE = 5;

    /**
     * Keyed by resource name and valued by display text; it is protected, so code in a subclass
     * can read it or put more entries into it after this constructor has run, and a put with an
     * existing key replaces the earlier text.
     */
    protected Map<String, String> languageMap;


        /**
         * Builds a fresh HashMap on every construction, so each instance owns its own table and a
         * change made through one instance does not show up in another.
         */
        public BaseLanguage() {
            languageMap = new HashMap<>();
            languageMap.put("gss_res_game_name_string", "State of Survival");
            languageMap.put("gss_res_exoplayer_hls_auto_quality", "Auto");
            languageMap.put("gss_res_data_is_null", "No data found");
            // The embedded \n makes the text render on two lines wherever the view shows line
            // breaks; several later messages use the same pattern.
            languageMap.put("gss_res_network_error", "Failed to connect to the server, \nplease check your network status.");
            languageMap.put("gss_res_live_tag", "LIVE");
            // A Formatter template taking one argument; for example String.format("[%s]", "x")
            // yields "[x]".
            languageMap.put("gss_res_live_state", "[%s]");
            languageMap.put("gss_res_loading", "Loading…");
            languageMap.put("gss_res_error", "Failed to load the function");
            languageMap.put("gss_res_resume_context_desc", "Resume");
            languageMap.put("gss_res_player_refresh_button", "Refresh");

            languageMap.put("gss_res_anchor_offline_hint", "Currently Offline");
            languageMap.put("gss_res_anchor_shift_hint", "Will be back soon");
            languageMap.put("gss_res_channel_off_hint", "No signal detected in this channel, \nplease choose another one to watch.");
            languageMap.put("gss_res_networkbreak_when_playing", "Failed to load the livestream, \nplease try to refresh.");
            languageMap.put("gss_res_networkbreak_when_playing_more_than_3_times", "We're sorry that the livestream didn't run properly, \nplease try again later.");
            languageMap.put("gss_res_treasure_bag_claim", "CLAIM");
            languageMap.put("gss_res_connecting", "Connecting to the server...");
            languageMap.put("gss_res_send", "SEND");
            languageMap.put("gss_res_write_a_comment", "Write a comment...");
            languageMap.put("gss_res_tag_live", "Chat");
            languageMap.put("gss_res_tag_ranking", "Leaderboard");
            languageMap.put("gss_res_tag_schedule", "Schedule");
            languageMap.put("gss_res_dialog_schedule_title", "Streamer Followed");
            languageMap.put("gss_res_dialog_schedule_notification_context", "The streamer you followed is now live, don't miss out!");
            languageMap.put("gss_res_dialog_schedule_hint_context", "You have followed the streamer and will receive notifications when the channel is live.");
            languageMap.put("gss_res_dialog_schedule_fail_context", "Failed to follow, please try again.");
            languageMap.put("gss_res_btn_submit_context", "OK");

            languageMap.put("gss_res_live_channel", "CHANNELS");
            languageMap.put("gss_res_dialog_setting_title", "SETTINGS");
            languageMap.put("gss_res_live_setting_title", "Settings");
            languageMap.put("gss_res_live_gifts_title", "GIFT");
            languageMap.put("gss_res_live_setting_barrage_showed", "Bullet Comments");
            languageMap.put("gss_res_live_setting_barrage_position_label", "Position: ");
            languageMap.put("gss_res_live_setting_barrage_font_label", "Font Size: ");
            // Here %1s is not an argument index: it is %s with a minimum width of one, so it takes
            // the next unused argument; String.format(template, "Anna") yields "Anna to the chat
            // room!".
            languageMap.put("gss_res_welcome_other_user_enter_channel", "%1s to the chat room!");
            languageMap.put("gss_res_can_not_send_blank_message", "Can't send blank message");
            languageMap.put("gss_res_live_close_message", "The streaming server is now in maintenance...");
            languageMap.put("gss_res_live_player_continue_tips", "Play");
            languageMap.put("gss_res_danmuku_close", "Bullet comments turned off");
            languageMap.put("gss_res_danmuku_open", "Bullet comments turned on");
            languageMap.put("gss_res_gift_info_close", "Gift visual effects turned off");
            languageMap.put("gss_res_gift_info_open", "Gift visual effects turned on");
            languageMap.put("gss_res_got_treasure_box", "You got the Treasure box!");
            languageMap.put("gss_res_live_paused", "Livestream is paused, click to resume.");
            languageMap.put("gss_res_got_treasure_box_click_too_early", "Wait for the countdown and claim your reward.");
            languageMap.put("gss_res_got_treasure_box_click_later_than_10", "Please wait for the countdown timer to finish, good luck.");
            languageMap.put("gss_res_coming_soon", "Not available yet");
            languageMap.put("gss_res_back_to_the_latest", "Back to the latest");
            languageMap.put("gss_res_send_chat_message_very_frequently", "Please don't flood the chat");
            languageMap.put("gss_res_can_not_send_danmu_tip", "Failed to send messages, \nplease try again later.");
            languageMap.put("gss_res_can_not_send_gift_tip", "Failed to send gift, \nplease try again later.");
            languageMap.put("gss_res_report_label", "Report");
            languageMap.put("gss_res_video_report_label", "Report");
            languageMap.put("gss_res_report_dlg_instruction", "What would you like to report?");
            languageMap.put("gss_res_report_item_live_stream_issues", "Livestream issues");
            languageMap.put("gss_res_report_item_lottery_issues", "Lottery issues");
            languageMap.put("gss_res_report_item_payment_issues", "Payment issues");
            languageMap.put("gss_res_report_item_exchange_issues", "Exchange issues");
            languageMap.put("gss_res_report_item_gifting_issues", "Gifting issues");
            languageMap.put("gss_res_report_item_video_issues", "Video issues");
            languageMap.put("gss_res_report_item_leader_boards_issues", "Leaderboards issues");
            languageMap.put("gss_res_report_edit_description", "Details");
            languageMap.put("gss_res_report_edit_hint", "More details about the issue");
            languageMap.put("gss_res_report_submit_success", "Thanks for the feedback!");
            languageMap.put("gss_res_report_submit", "SUBMIT");
            languageMap.put("gss_res_authentication_error", "Authentication error occurred, \nplease exit and try again.");
            languageMap.put("gss_res_rtm_login_error", "Failed to connect to RTM servers, \nplease exit and try again.");
            languageMap.put("gss_res_get_channel_error", "Failed to receive signal from the livestream channel, \nplease exit and try again.");
            languageMap.put("gss_res_join_channel_error", "An error occurred when joining the channel, \nplease click the Refresh button and try again.");
            languageMap.put("gss_res_get_live_error", "Failed to load the livestream, \nplease exit and try again. ");
            languageMap.put("gss_res_channel_no_content", "No live content at this moment. ");
            languageMap.put("gss_res_exit_dialog_title", "Notice");
            languageMap.put("gss_res_exit_dialog_not_available", "The livestream is not available at the moment.");
            languageMap.put("gss_res_exit_dialog_confirm_btn", "Exit");

            languageMap.put("gss_res_ban_reason_inappropriate_content", "Inappropriate Content");
            languageMap.put("gss_res_ban_reason_sexual_content", "Sexual Content");
            languageMap.put("gss_res_ban_reason_political_content", "Political Content");
            languageMap.put("gss_res_ban_reason_deceptive_and_spam_content", "Deceptive and Spam Content");
            // Takes one argument that fills the slot after "banned"; the duration pieces below are
            // meant to be built first and passed in as that argument.
            languageMap.put("gss_res_ban_owner_toast_message", "You have been banned %1$s due to violating channel rules.");
            // The indexes are reversed from reading order: argument 1 is the content shown after
            // "sending" and argument 2 is the text shown after "banned", so a call passes content
            // first, then the duration text.
            languageMap.put("gss_res_ban_owner_message", "You have been banned %2$s due to sending %1$s. ");
            // Needs three arguments, in order the player name, the content, then the duration
            // text; with fewer, String.format throws MissingFormatArgumentException for the
            // missing index.
            languageMap.put("gss_res_ban_other_message", "Player %1$s has been banned %3$s due to sending %2$s.");
            // The duration pieces start with a space so they can be appended straight to a number;
            // for example "10" + " minute(s)" gives "10 minute(s)".
            languageMap.put("gss_res_ban_consist_message", " until the end of this stream");
            languageMap.put("gss_res_ban_time_second", " second(s)");
            languageMap.put("gss_res_ban_time_minute", " minute(s)");
            languageMap.put("gss_res_ban_time_hour", " hour(s)");
            languageMap.put("gss_res_continue_text_btn", "Continue");

            languageMap.put("gss_res_send_gift_module", "Gifting is currently not available");
            languageMap.put("gss_res_send_out_string", "send");
            languageMap.put("gss_res_unable_to_give_gifts", "The channel is not live yet, can't send gifts.");
            languageMap.put("gss_res_lottery_winners_string", "Winners");
            languageMap.put("gss_res_lottery_begin_string", "Enter to Win");
            languageMap.put("gss_res_lottery_join_string", "Join");
            languageMap.put("gss_res_lottery_coming_string", "Coming soon");
            languageMap.put("gss_res_lottery_coming_toast_string", "Please wait for the countdown!");
            languageMap.put("gss_res_lottery_waiting_string", "Please wait");

            languageMap.put("gss_res_every_day_task_string", "Daily Quests");

            languageMap.put("gss_res_gift_list_tab", "Gifts");
            languageMap.put("gss_res_bag_list_tab", "Inventory");
            // Currency templates pick their argument by position; with the arguments ("A", "B",
            // "C") this entry yields "Get A", while the gold entry below yields "Get B".
            languageMap.put("gss_res_recharge_tab", "Get %1$s");
            languageMap.put("gss_res_exchange_tab", "Exchange");
            languageMap.put("gss_res_gift_combo", "Combo");
            languageMap.put("gss_res_gift_custom", "Custom");

            languageMap.put("gss_res_gift_not_warning_string", "Don't remind me today");
            languageMap.put("gss_res_gift_beyond_max_alert", "You could't gift more than 9999 at a time");
            // Uses only %2$s, yet formatting still needs at least two arguments, because the
            // second one is read directly by its index even though the first is never shown.
            languageMap.put("gss_res_gold_not_enough", "Insufficient %2$s coins");
            // Uses both of the first two arguments, in the same positions the single-currency
            // templates around it use.
            languageMap.put("gss_res_silver_and_gold_not_enough", "insufficient %1$s and %2$s");

            languageMap.put("gss_res_gift_list_req_error_label", "Failed to request the list, please try again.");
            languageMap.put("gss_res_prop_list_req_empty_label", "Your inventory is empty");
            languageMap.put("gss_res_get_sliver", "Get %1$s");
            languageMap.put("gss_res_recharge_gold", "Get %2$s");
            // Reads arguments 1 and 3 and skips 2, so it needs three arguments; with ("A", "B",
            // "C") it gives "Insufficient A coins, please get A coins or use C coins to send these
            // gifts."
            languageMap.put("gss_res_recharge_warning_string", "Insufficient %1$s coins, please get %1$s coins or use %3$s coins to send these gifts.");
            // Like the gold recharge entry, this shows only the second argument, so it is called
            // with the same ordered argument list.
            languageMap.put("gss_res_presentation_gold", "Use %2$s");
            languageMap.put("gss_res_product_list_empty", "Empty");

            languageMap.put("gss_res_cancel_string", "Cancel");
            languageMap.put("gss_res_deal_history", "Transactions");
            languageMap.put("gss_res_report_item_others_issues", "Others");

            languageMap.put("gss_gift_input_dlg_hint", "Input the number you want to gift");
            languageMap.put("gss_gift_input_dlg_confirm", "OK");

            languageMap.put("gss_maintenance_dlg_confirm", "OK");
            languageMap.put("gss_maintenance_dlg_title", "Server Maintenance ");

            languageMap.put("gss_res_live_tab", "LIVE");
            languageMap.put("gss_res_video_tab", "VIDEO");

            languageMap.put("gss_res_property_not_enough_string", "You don't have enough of this gift in your inventory, please adjust the amount you want to send.");
            languageMap.put("gss_res_lottery_waiting_result_string", "You have joined the lottery, please wait for the result.");

            languageMap.put("gss_res_btn_guide_recharge_string", "Get More");
            languageMap.put("gss_res_create_payment_order_failed", "Creating order failed");

            languageMap.put("gss_gift_exchange_silver_success", "Success!");
            languageMap.put("gss_gift_exchange_silver_failure", "Oops! Something went wrong!");
            languageMap.put("gss_res_load_balance_failed", "Failed to load the balance, unable to send gifts. Please try again later.");
            languageMap.put("gss_res_silver_not_enough", "Insufficient %1$s");

            languageMap.put("gss_gift_pay_error_dlg_confirm", "Confirm");
            languageMap.put("gss_gift_pay_error_dlg_title", "Payment Failure");
            languageMap.put("gss_gift_pay_error_dlg_content", "You have to log in to an account for payment before you can complete the purchase.");
            // Labels ending in ": " expect the caller to append the value right after the label,
            // as with the position and font labels above.
            languageMap.put("gss_res_barrageswitch", "Bullet Comment: ");
            languageMap.put("gss_res_barrageswitch_on", "ON");
            languageMap.put("gss_res_barrageswitch_off", "OF");
            languageMap.put("gss_res_live_setting_barrage_speed_label", "Speed: ");
            languageMap.put("gss_res_live_setting_barrage_alpha_label", "Opacity: ");
            languageMap.put("gss_res_live_setting_label", "Notifications");
            languageMap.put("gss_res_live_setting_notification_title", "Livestream Notifications");
            languageMap.put("gss_res_live_setting_video_notification_title", "New Video Notifications");
            languageMap.put("gss_res_live_setting_anchor_inform_label", "Streamers you follow go live");
            languageMap.put("gss_res_live_setting_anchor_update_label", "Streamers you follow upload a new video");

            languageMap.put("gss_res_guide_short_video_button", "Watch Highlights");
            languageMap.put("gss_res_guide_short_video_content", "Check the schedule and get notified when streamers go live by following them.");
            languageMap.put("gss_res_email_string", "Email (optional)");
            languageMap.put("gss_res_email_input_hint_string", "Your information will be safe with us");
            languageMap.put("gss_res_un_follow_string", "Unfollow");
            languageMap.put("gss_res_is_un_foloow_string", "Are your sure to unfollow");
            languageMap.put("gss_res_chat_interaction_default_string", "Say something in chat...");

            languageMap.put("gss_res_yes_string", "YES");
            languageMap.put("gss_res_no_string", "NO");
            // Starts with a space so it can be appended directly after a user name.
            languageMap.put("gss_res_followed_streamer", " has followed streamer");
            languageMap.put("gss_res_chat_i_want_too", "Follow");
            languageMap.put("gss_res_unfollowed_streamer", "You have unfollowed the streamer");
            languageMap.put("gss_res_chat_interaction_common_string", "Send message...");

            languageMap.put("gss_res_toast_schedule_success", "You have followed the streamer");
            languageMap.put("gss_res_toast_schedule_fail", "Failed to follow the streamer, please try again later.");
            languageMap.put("gss_res_toast_un_schedule_success", "You have unfollowed the streamer");
            languageMap.put("gss_res_toast_un_schedule_fail", "Failed to unfollow the streamer, please try again later.");

            languageMap.put("gss_res_delete", "Delete");

            languageMap.put("gss_res_streamer_hot_video_title", "Anchor popular videos");
            languageMap.put("gss_res_streamer_hot_video_more", "More》");
            languageMap.put("gss_res_streamer_hot_video_replay", "Replay");


            // Takes two arguments, the item given first and the item received second, in that
            // order in the sentence.
            languageMap.put("gss_res_ex_double_check_dlg_content", "Are you sure to exchange %1$s for %2$s?");

            // The trailing space leaves room for whatever text the caller appends after the word.
            languageMap.put("gss_res_follow_tv", "Follow ");
            languageMap.put("gss_res_more_string","More Highlights");
            languageMap.put("gss_res_highlights_string","Highlights");
            languageMap.put("gss_res_guide_warning_text","Follow and get notifications from this streamer!");
            languageMap.put("gss_res_follow_num","Followers");

            languageMap.put("gss_res_gift_setting_string", "Gift Settings");
            languageMap.put("gss_res_gift_hide_all_visual_string", "Hide all visual effects of gifting");
            // Takes one argument, which appears inside the quoted gift label.
            languageMap.put("gss_res_gift_hide_silver_msg_string", "Hide all '%1$s gift' messages");

            languageMap.put("gss_res_gif_load_error", "Failed to load stickers");
            languageMap.put("gss_res_gif_res_empty", "No stickers found");

            languageMap.put("gss_res_more_highlights","More\nHighlights");
            languageMap.put("gss_res_report_video_title","Video Information");
            languageMap.put("gss_res_game_version_tip", "The current game version is too old,you can participate in the mini game after updating the game client to the latest.");
            languageMap.put("gss_res_guide_followed_string", "Followed");
            languageMap.put("gss_res_report_video_sexually_issues", "Sexually explicit content");
            languageMap.put("gss_res_report_video_terrorism_issues", "Terrorism");
            languageMap.put("gss_res_report_video_harmful_issues", "Harmful or dangerous acts");
            languageMap.put("gss_res_report_video_child_abuse_issues", "Child abuse");
            languageMap.put("gss_res_report_video_hate_issues", "Hate speech or abusive content");
            languageMap.put("gss_res_report_video_violence_issues", "Violence, gore or obscene content");
            languageMap.put("gss_res_report_video_spam_issues", "Spam or malicious content");
            languageMap.put("gss_res_video_list_btn","Video List");
            // Singular and plural forms are kept as separate keys and start with a space, so the
            // caller chooses between them by count and appends the result to the number; for
            // example 1 + " min ago" gives "1 min ago" and 5 + " mins ago" gives "5 mins ago".
            languageMap.put("gss_res_minute_ago", " min ago");
            languageMap.put("gss_res_minutes_ago", " mins ago");
            languageMap.put("gss_res_hour_ago", " hr ago");
            languageMap.put("gss_res_hours_ago", " hrs ago");
            languageMap.put("gss_res_day_ago", " day ago");
            languageMap.put("gss_res_days_ago", " days ago");
            languageMap.put("gss_res_video_comment_title", "Comments");
            // Takes one argument, the clipper's name, placed after "Clipped by".
            languageMap.put("gss_res_video_clipped_by", "Clipped by %1$s");
            languageMap.put("gss_res_video_comment_empty", "No Comment");
            languageMap.put("gss_res_video_error", "Video failed to load");
            languageMap.put("gss_res_video_empty", "No Video");
            languageMap.put("gss_res_profile","Account");
            languageMap.put("gss_res_Mini_streamer", "Mini-streamer");

            // Same width-one %1s form as the welcome message, so it consumes the next argument;
            // String.format(template, "5") yields "Reach Lv. 5 to unlock".
            languageMap.put("gss_res_forbid_warning_string", "Reach Lv. %1s to unlock");
            languageMap.put("gss_res_barrage_color_string", "Colored Bullets");
            languageMap.put("gss_res_barrage_position_string", "Stationary Bullets");
            languageMap.put("gss_res_barrage_bubble_string", "Chat Bubbles");
            languageMap.put("gss_res_perk_settings_string", "Perk Settings");
            languageMap.put("gss_res_perk_welcome_effect_string", "Welcome Effect");
            languageMap.put("gss_res_perk_enable_title_string", "Enable Welcome Effect");
            languageMap.put("gss_res_perk_enable_des_string", "Turn it on to show the welcome effect");
            languageMap.put("gss_res_perk_own_effects_string", "Welcome Effects Owned");
            languageMap.put("gss_res_perk_select_effects_string", "Select A Welcome Effect Preferred");
            languageMap.put("gss_res_use_warning_string", "Use");
            // Needs two arguments, the user name first and the level second.
            languageMap.put("gss_res_rtm_system_user_upgrade_string", "Congratulations! %1$s has reached Lv. %2$s！");
            languageMap.put("gss_res_congratulations_upgrade_string", "Congrats! Your have unlocked a new perk!");
            // Takes one argument, the level at which the perk unlocks.
            languageMap.put("gss_res_unlock_perk_warning_string", "Unlock this perk at Lv. %1$s");
            languageMap.put("gss_res_btn_privilege_submit_context", "OK");

            languageMap.put("gss_res_watch_home_live_string", "Join");
            languageMap.put("gss_res_watch_all_live_string", "All");
            languageMap.put("gss_res_watch_rec_live_string", "Recommended");
            languageMap.put("gss_res_not_live_warning_string", "No others streams yet.");
            languageMap.put("gss_res_not_live_net_string", "Connection failed, please try again later.");
            languageMap.put("gss_res_float_video_warning_string", "Watch");
            languageMap.put("gss_res_not_float_live_warn_text", "PIP is not supported in this stream");
            languageMap.put("gss_res_float_live_error_text", "Checking stream parameters...");
            languageMap.put("gss_res_float_live_offline_text", "Offline");
            // Same template as the earlier gold shortage entry, so it also needs at least two
            // arguments and shows only the second.
            languageMap.put("gss_res_game_gold_not_enough", "Insufficient %2$s coins");

    }

    /**
     * Returns the stored text unformatted, or null when the key was never put, because HashMap.get
     * returns null for absent keys; callers must check for null before passing the result to
     * String.format or a view.
     */
    public String getString(String key) {
        return languageMap.get(key);
    }

    /**
     * Returns the hyphen-free English code, matching the English text loaded by the constructor; a
     * subclass can override it to report another language.
     */
    public String getLanguage() {
        return EN_STRING;
    }

    /**
     * Returns 0, the English type, consistent with getLanguage; a subclass can override it
     * alongside getLanguage so the two values stay paired.
     */
    public int getType() {
        return EN_TYPE;
    }

}
