/*
 * Supplies the Traditional Chinese display strings for the SDK's user interface. The constructor
 * fills the inherited languageMap with one entry per resource key. getLanguage reports the
 * matching locale tag, and getType reports a fixed integer. All entries are written during
 * construction and no method here changes the map afterward, so an instance is complete as soon as
 * `new TraditionalChinese()` returns.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

public class TraditionalChinese extends BaseLanguage {

    /**
     * Fills the inherited languageMap one key at a time, so lookups are only valid after this
     * constructor has finished. The map is used through its put method, so a repeated key would
     * keep only the value from its last put. Values that carry placeholders use
     * java.util.Formatter syntax and produce finished text only if a caller formats them with
     * matching arguments.
     */
    public TraditionalChinese() {
        // Stores the game title shown by the SDK under its own key, separate from the generic
        // messages below.
        languageMap.put("gss_res_game_name_string", "全面屍控");
        languageMap.put("gss_res_exoplayer_hls_auto_quality", "自動");
        languageMap.put("gss_res_data_is_null", "暫無數據");
        languageMap.put("gss_res_network_error", "網路連線失敗，請檢查網路。");
        languageMap.put("gss_res_live_tag", "LIVE");
        // The `%s` placeholder is wrapped in square brackets, so formatting it with "abc" yields
        // "[abc]".
        languageMap.put("gss_res_live_state", "[%s]");
        languageMap.put("gss_res_loading", "加載中...");
        languageMap.put("gss_res_error", "此功能暫時無法使用");
        languageMap.put("gss_res_resume_context_desc", "持續觀看");
        languageMap.put("gss_res_player_refresh_button", "重新加載");
        languageMap.put("gss_res_anchor_offline_hint", "暫無直播");
        languageMap.put("gss_res_anchor_shift_hint", "馬上就好，稍後見。");
        languageMap.put("gss_res_channel_off_hint", "此頻道直播已經停止，您可以選擇其他頻道繼續觀看精彩內容。");
        languageMap.put("gss_res_networkbreak_when_playing", "直播加載失敗，請重試。");
        // Paired with the key above, which asks for an immediate retry. The key name ties this
        // text to repeated failures, and this value asks the user to try again later instead.
        languageMap.put("gss_res_networkbreak_when_playing_more_than_3_times", "直播加載失敗，請稍後重試。");
        languageMap.put("gss_res_treasure_bag_claim", "領取");
        languageMap.put("gss_res_got_treasure_box_click_too_early", "秒數結束才可以打開哦~");
        languageMap.put("gss_res_got_treasure_box_click_later_than_10", "請等待秒數結束，祝你好運~");
        languageMap.put("gss_res_connecting", "正在連線伺服器中...");
        languageMap.put("gss_res_send", "發送");
        languageMap.put("gss_res_write_a_comment", "說些什麼...");
        languageMap.put("gss_res_tag_live", "大廳");
        languageMap.put("gss_res_tag_ranking", "排行");
        languageMap.put("gss_res_tag_schedule", "日程");
        languageMap.put("gss_res_dialog_schedule_title", "追蹤成功");
        languageMap.put("gss_res_dialog_schedule_notification_context", "您追蹤的直播已經開始，不要錯過~");
        languageMap.put("gss_res_dialog_schedule_hint_context", "追蹤成功，將通過系統推送開播通知。");
        languageMap.put("gss_res_dialog_schedule_fail_context", "追蹤失敗，請重試。");
        languageMap.put("gss_res_btn_submit_context", "知道了");
        languageMap.put("gss_res_live_paused", "直播已暫停，點擊開始。");
        languageMap.put("gss_res_live_channel", "頻道");
        languageMap.put("gss_res_dialog_setting_title", "設置");
        languageMap.put("gss_res_live_setting_title", "直播設置");
        languageMap.put("gss_res_live_gifts_title", "禮物");
        languageMap.put("gss_res_live_setting_barrage_showed", "彈幕設置");
        languageMap.put("gss_res_live_setting_barrage_position_label", "位置：");
        languageMap.put("gss_res_live_setting_barrage_font_label", "字號：");
        // `%1s` is a minimum-width-1 specifier, not a positional one, so it behaves like a plain
        // `%s`. Formatting it with "abc" gives "abc 進入直播間！".
        languageMap.put("gss_res_welcome_other_user_enter_channel", "%1s 進入直播間！");
        languageMap.put("gss_res_can_not_send_blank_message", "一片空白");
        languageMap.put("gss_res_live_close_message", "直播維護中...");
        languageMap.put("gss_res_live_player_continue_tips", "繼續觀看");
        languageMap.put("gss_res_danmuku_close", "彈幕已關閉");
        languageMap.put("gss_res_danmuku_open", "彈幕已開啟");
        languageMap.put("gss_res_gift_info_close", "禮物特效已關閉");
        languageMap.put("gss_res_gift_info_open", "禮物特效已開啟");
        languageMap.put("gss_res_got_treasure_box", "You got the Treasure box!");
        languageMap.put("gss_res_coming_soon", "此功能暫時無法使用");
        languageMap.put("gss_res_back_to_the_latest", "回到最新評論");
        languageMap.put("gss_res_send_chat_message_very_frequently", "發送評論過於頻繁");
        languageMap.put("gss_res_can_not_send_danmu_tip", "評論發送失敗，請稍後重試。");
        languageMap.put("gss_res_can_not_send_gift_tip", "禮物發送失敗，請稍後重試。");
        languageMap.put("gss_res_report_label", "問題反饋");
        languageMap.put("gss_res_video_report_label", "檢舉");
        languageMap.put("gss_res_report_dlg_instruction", "發生了什麼？");
        languageMap.put("gss_res_report_item_live_stream_issues", "直播問題");
        languageMap.put("gss_res_report_item_lottery_issues", "抽獎問題");
        languageMap.put("gss_res_report_item_payment_issues", "儲值問題");
        languageMap.put("gss_res_report_item_exchange_issues", "兌換問題");
        languageMap.put("gss_res_report_item_gifting_issues", "禮物問題");
        languageMap.put("gss_res_report_item_video_issues", "視頻問題");
        languageMap.put("gss_res_report_item_leader_boards_issues", "排行問題");
        languageMap.put("gss_res_report_edit_description", "問題描述");
        languageMap.put("gss_res_report_edit_hint", "歡迎留下更詳細的描述");
        languageMap.put("gss_res_report_submit", "提交");
        languageMap.put("gss_res_report_submit_success", "感謝您的反饋！");
        languageMap.put("gss_res_authentication_error", "驗證伺服器出現錯誤，請退出重試。");
        languageMap.put("gss_res_rtm_login_error", "連線 RTM 伺服器出現錯誤，請退出重試。");
        languageMap.put("gss_res_get_channel_error", "擷取直播頻道錯誤，請退出重試。");
        languageMap.put("gss_res_join_channel_error", "進入直播間出錯，請點擊刷新按鍵重試。");
        languageMap.put("gss_res_get_live_error", "請求直播畫面錯誤，請退出重試。");
        languageMap.put("gss_res_channel_no_content", "暫無直播內容。");
        languageMap.put("gss_res_exit_dialog_title", "通知");
        languageMap.put("gss_res_exit_dialog_not_available", "直播功能暫時無法使用");
        languageMap.put("gss_res_exit_dialog_confirm_btn", "退出");
        languageMap.put("gss_res_ban_reason_inappropriate_content", "不文明內容");
        languageMap.put("gss_res_ban_reason_sexual_content", "色情言論");
        languageMap.put("gss_res_ban_reason_political_content", "政治言論");
        languageMap.put("gss_res_ban_reason_deceptive_and_spam_content", "虛假廣告");
        // Plain text meaning "until this broadcast ends", with no placeholder. It holds a ban
        // length expressed as words rather than a count with a unit.
        languageMap.put("gss_res_ban_consist_message", "至本場直播結束");
        languageMap.put("gss_res_ban_owner_toast_message", "由於違反綠色直播規範, 您已被禁言%1$s，暫時無法發送評論。");
        languageMap.put("gss_res_ban_owner_message", "由於發布%1$s言論, 違反綠色直播規範, 您已被禁言%2$s。");
        // Uses three positional slots: the player name, the reason and the length, in that order.
        // Formatting with ("abc", "政治", "1小時") reads "玩家abc因發布政治言論,  違反綠色直播規範，被禁言1小時。", and the
        // double space after the comma stays in the output.
        languageMap.put("gss_res_ban_other_message", "玩家%1$s因發布%2$s言論,  違反綠色直播規範，被禁言%3$s。");
        languageMap.put("gss_res_ban_time_second", "秒");
        languageMap.put("gss_res_ban_time_minute", "分鐘");
        languageMap.put("gss_res_ban_time_hour", "小時");
        languageMap.put("gss_res_continue_text_btn", "連擊");
        languageMap.put("gss_res_send_gift_module", "禮物功能暫時無法使用");
        languageMap.put("gss_res_send_out_string", "送出");
        languageMap.put("gss_res_unable_to_give_gifts", "實況未開始，暫時無法贈送禮物。");
        languageMap.put("gss_res_lottery_winners_string", "中獎名單");
        languageMap.put("gss_res_lottery_begin_string", "點擊抽獎");
        languageMap.put("gss_res_lottery_join_string", "參與抽獎");
        languageMap.put("gss_res_lottery_coming_string", "即將抽獎");
        languageMap.put("gss_res_lottery_coming_toast_string", "秒數結束後才開獎呦～");
        languageMap.put("gss_res_lottery_waiting_string", "等待開獎");
        languageMap.put("gss_res_every_day_task_string", "每日任務");
        // The 9999 cap appears only in this message text. Nothing in this class enforces the
        // limit.
        languageMap.put("gss_res_gift_beyond_max_alert", "單次最多只能贈送9999個");
        languageMap.put("gss_res_gift_list_tab", "禮物");
        languageMap.put("gss_res_bag_list_tab", "背包");
        // `%1$s` follows "儲值" directly with no space, so the inserted value is joined onto the tab
        // label.
        languageMap.put("gss_res_recharge_tab", "儲值%1$s");
        languageMap.put("gss_res_exchange_tab", "兌換");
        languageMap.put("gss_res_gift_combo", "連擊");
        languageMap.put("gss_res_gift_custom", "其它數量");
        languageMap.put("gss_res_gift_not_warning_string", "今日不再提醒");
        languageMap.put("gss_res_gift_list_req_error_label", "請求禮物列表失敗，請稍後重試。");
        languageMap.put("gss_res_prop_list_req_empty_label", "背包是空的");
        languageMap.put("gss_res_gold_not_enough", "%2$s不足，請先充值");
        // `%1$s` is used twice and `%2$s` twice. Formatting with ("A", "B") gives
        // "A和B均不足，請先獲取A或充值B。".
        languageMap.put("gss_res_silver_and_gold_not_enough", "%1$s和%2$s均不足，請先獲取%1$s或充值%2$s。");
        languageMap.put("gss_res_property_not_enough_string", "背包內該禮物數量不足，請重新選擇贈送數量");
        languageMap.put("gss_gift_input_dlg_hint", "請輸入贈送數量");
        languageMap.put("gss_gift_input_dlg_confirm", "確定");
        // Labels the button that obtains the `%1$s` currency. It takes the same argument order as
        // the lines around it, even though only one argument appears.
        languageMap.put("gss_res_get_sliver", "獲取%1$s");
        languageMap.put("gss_res_recharge_gold", "充值%2$s");
        // Uses the arguments out of order: `%1$s`, then `%3$s`, then `%2$s`. With ("A", "B", "C")
        // the text reads "A不足，請先獲取A或使用CB贈送這些禮物。", so the third argument appears directly before
        // the second.
        languageMap.put("gss_res_recharge_warning_string", "%1$s不足，請先獲取%1$s或使用%3$s%2$s贈送這些禮物。");
        // The second argument is the only one used, and it prefixes "贈送", giving for example "B贈送"
        // when formatted with ("A", "B").
        languageMap.put("gss_res_presentation_gold", "%2$s贈送");
        languageMap.put("gss_res_cancel_string", "取消");
        languageMap.put("gss_gift_exchange_silver_success", "兌換成功！");
        languageMap.put("gss_gift_exchange_silver_failure", "兌換失敗！");
        languageMap.put("gss_res_product_list_empty", "没有");
        languageMap.put("gss_res_deal_history", "交易記錄");
        languageMap.put("gss_res_report_item_others_issues", "其它問題");
        languageMap.put("gss_res_live_tab", "直播");
        languageMap.put("gss_res_video_tab", "視頻");
        languageMap.put("gss_res_lottery_waiting_result_string", "已成功參加抽獎，請等待開獎～");
        languageMap.put("gss_res_btn_guide_recharge_string", "前往儲值");
        languageMap.put("gss_res_create_payment_order_failed", "創建訂單失敗");
        languageMap.put("gss_res_load_balance_failed", "獲取賬戶餘額失敗，暫時無法贈送禮物，請稍後重試。");
        languageMap.put("gss_res_silver_not_enough", "%1$s不足，請先兌換。");
        languageMap.put("gss_gift_pay_error_dlg_confirm", "確認");
        languageMap.put("gss_gift_pay_error_dlg_title", "付款失敗");
        languageMap.put("gss_gift_pay_error_dlg_content", "您必須登入您的支付賬號，才能完成購買。");
        languageMap.put("gss_maintenance_dlg_confirm", "好的");
        languageMap.put("gss_maintenance_dlg_title", "直播維護中");
        languageMap.put("gss_res_guide_short_video_button", "歡看精彩花絮");
        languageMap.put("gss_res_guide_short_video_content", "查看直播日程，追蹤主播可以第一時間獲取開播通知。");
        languageMap.put("gss_res_email_string", "郵箱");
        languageMap.put("gss_res_email_input_hint_string", "我們會加密保護您的郵箱信息");
        languageMap.put("gss_res_chat_interaction_default_string", "和大家聊點什麼吧...");
        languageMap.put("gss_res_un_follow_string", "取消追蹤");
        languageMap.put("gss_res_is_un_foloow_string", "是否取消追蹤");
        languageMap.put("gss_res_yes_string", "是的");
        languageMap.put("gss_res_no_string", "不要");
        // The leading space keeps this fragment apart from whatever text is placed in front of it
        // when the two are joined.
        languageMap.put("gss_res_followed_streamer", " 追蹤了主播");
        languageMap.put("gss_res_chat_i_want_too", "追蹤");
        languageMap.put("gss_res_unfollowed_streamer", "已取消追蹤");
        languageMap.put("gss_res_barrageswitch_on", "開");
        languageMap.put("gss_res_barrageswitch_off", "關");
        languageMap.put("gss_res_live_setting_label", "通知");
        languageMap.put("gss_res_live_setting_notification_title", "直播通知");
        languageMap.put("gss_res_live_setting_video_notification_title", "視頻通知");
        languageMap.put("gss_res_live_setting_anchor_inform_label", "追蹤的主播開始直播時通知我");
        languageMap.put("gss_res_live_setting_anchor_update_label", "追蹤的主播更新視頻時通知我");
        languageMap.put("gss_res_barrageswitch", "彈幕設置: ");
        languageMap.put("gss_res_live_setting_barrage_speed_label", "速度: ");
        languageMap.put("gss_res_live_setting_barrage_alpha_label", "不透明度: ");
        languageMap.put("gss_res_chat_interaction_common_string", "發送消息...");
        languageMap.put("gss_res_toast_schedule_success", "追蹤成功");
        languageMap.put("gss_res_toast_schedule_fail", "追蹤失敗，請稍後重試。");
        languageMap.put("gss_res_toast_un_schedule_success", "取消追蹤成功");
        languageMap.put("gss_res_toast_un_schedule_fail", "取消追蹤失敗，請稍後重試。");
        // Formatting with ("A", "B") gives "確定使用 A兌換 B嗎?". The spaces after "使用" and "兌換" are part
        // of the output.
        languageMap.put("gss_res_ex_double_check_dlg_content", "確定使用 %1$s兌換 %2$s嗎?");
        // The trailing space separates this label from text appended after it.
        languageMap.put("gss_res_follow_tv", "追蹤 ");
        languageMap.put("gss_res_more_string", "更多直播精華");
        languageMap.put("gss_res_highlights_string", "直播精華");
        languageMap.put("gss_res_guide_warning_text", "喜歡主播可以點點關注哦~");
        // Holds no number, so a count shown with it must be placed in front by other code, as in
        // "12" + "人已追蹤".
        languageMap.put("gss_res_follow_num", "人已追蹤");
        languageMap.put("gss_res_gift_setting_string", "禮物設置");
        languageMap.put("gss_res_gift_hide_all_visual_string", "隱藏全部禮物特效");
        languageMap.put("gss_res_gift_hide_silver_msg_string", "隱藏%1$s禮物消息");
        languageMap.put("gss_res_gif_load_error", "加載貼圖失敗");
        languageMap.put("gss_res_gif_res_empty", "暫無貼圖資源");
        languageMap.put("gss_res_guide_followed_string", "已追蹤");
        languageMap.put("gss_res_delete", "刪除");
        languageMap.put("gss_res_streamer_hot_video_title", "主播熱門視頻 ");
        languageMap.put("gss_res_streamer_hot_video_more", "更多》");
        languageMap.put("gss_res_streamer_hot_video_replay", "重播");
        // The embedded `\n` puts "直播精華" on a second line when the text is rendered as-is.
        languageMap.put("gss_res_more_highlights", "主播更多\n直播精華");
        languageMap.put("gss_res_report_video_title", "視頻");
        languageMap.put("gss_res_game_version_tip", "當前遊戲版本過低，更新遊戲版本到最新後即可參與該小遊戲。");
        languageMap.put("gss_res_report_video_sexually_issues", "色情内容");
        languageMap.put("gss_res_report_video_terrorism_issues", "宣揚恐怖主義");
        languageMap.put("gss_res_report_video_harmful_issues", "有害或危險行為");
        languageMap.put("gss_res_report_video_child_abuse_issues", "虐待兒童");
        languageMap.put("gss_res_report_video_hate_issues", "仇恨或侮辱他人的内容");
        languageMap.put("gss_res_report_video_violence_issues", "暴力或令人反感的内容");
        languageMap.put("gss_res_report_video_spam_issues", "垃圾内容或誤導性内容");
        languageMap.put("gss_res_video_list_btn", "視頻列表");
        // The singular and plural keys below hold identical text because Chinese does not inflect
        // for number. Both keys are still present so that a lookup by either form finds a value.
        languageMap.put("gss_res_minute_ago", " 分鐘前");
        languageMap.put("gss_res_minutes_ago", " 分鐘前");
        // The leading space in these relative-time suffixes separates them from a number placed
        // before them, so 5 followed by this value gives "5 小时前".
        languageMap.put("gss_res_hour_ago", " 小时前");
        languageMap.put("gss_res_hours_ago", " 小时前");
        languageMap.put("gss_res_day_ago", " 天前");
        languageMap.put("gss_res_days_ago", " 天前");
        languageMap.put("gss_res_video_comment_title", "評論");
        languageMap.put("gss_res_video_clipped_by", "由 %1$s 剪輯");
        languageMap.put("gss_res_video_comment_empty", "暫無評論");
        languageMap.put("gss_res_video_error", "視頻加載失敗");
        languageMap.put("gss_res_video_empty", "暫無視頻");
        languageMap.put("gss_res_profile", "個人中心");
        languageMap.put("gss_res_forbid_warning_string", "Lv. %1s 即可解鎖");
        languageMap.put("gss_res_barrage_color_string", "彈幕顏色");
        languageMap.put("gss_res_barrage_position_string", "固定彈幕");
        languageMap.put("gss_res_barrage_bubble_string", "聊天氣泡");
        languageMap.put("gss_res_perk_settings_string", "特權設置");
        languageMap.put("gss_res_perk_welcome_effect_string", "入場特效");
        languageMap.put("gss_res_perk_enable_title_string", "展示我的入場特效");
        languageMap.put("gss_res_perk_enable_des_string", "向其他玩家展示我的入場特效");
        languageMap.put("gss_res_perk_own_effects_string", "已獲得的入場特效");
        languageMap.put("gss_res_perk_select_effects_string", "選擇你要使用的入場特效");
        languageMap.put("gss_res_use_warning_string", "使用");
        // The first argument is the user name and the second is the level number. Formatting with
        // ("abc", "5") gives "祝賀 abc 升級 Lv. 5！".
        languageMap.put("gss_res_rtm_system_user_upgrade_string", "祝賀 %1$s 升級 Lv. %2$s！");
        languageMap.put("gss_res_congratulations_upgrade_string", "祝賀你解鎖了新的特權！");
        // Only the level is inserted here. Formatting with "8" gives "用戶等級達到 Lv. 8 即可解鎖此特權".
        languageMap.put("gss_res_unlock_perk_warning_string", "用戶等級達到 Lv. %1$s 即可解鎖此特權");
        languageMap.put("gss_res_btn_privilege_submit_context", "我知道了");
        languageMap.put("gss_res_Mini_streamer", "迷你主播");
        languageMap.put("gss_res_watch_home_live_string", "進入直播間");
        languageMap.put("gss_res_watch_all_live_string", "全部直播");
        languageMap.put("gss_res_watch_rec_live_string", "推薦直播");
        languageMap.put("gss_res_not_live_warning_string", "暫無更多直播");
        languageMap.put("gss_res_float_video_warning_string", "繼續觀看");
        languageMap.put("gss_res_not_live_net_string", "列表加載失敗，請稍後重試。");
        languageMap.put("gss_res_not_float_live_warn_text", "此直播間暫不支持子母畫面模式");
        languageMap.put("gss_res_float_live_error_text", "正在檢測直播參數...");
        languageMap.put("gss_res_float_live_offline_text", "主播已下播");
        languageMap.put("gss_res_game_gold_not_enough", "%2$s不足");
    }

    @Override
    public String getLanguage() {
        // Returns a fixed tag in BCP 47 form for Chinese as used in Taiwan. It is independent of
        // the map contents and of the device settings.
        return "zh-TW";
    }

    @Override
    public int getType() {
        // Returns the constant 2 on every call and reads no instance state.
        return 2;
    }
}
