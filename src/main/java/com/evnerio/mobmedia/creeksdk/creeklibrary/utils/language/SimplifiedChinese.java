/*
 * Supplies the Simplified Chinese display text for the SDK's live-stream, gift, chat, report and
 * video screens. The constructor fills the inherited languageMap with resource-style string keys
 * mapped to Chinese text, so all entries exist as soon as an instance is built and nothing is
 * added later in this class. Many values are format patterns using java.util.Formatter syntax (%s,
 * %1s, %1$s, %2$s, %3$s), so callers must format them with enough arguments in the right
 * positions. getLanguage and getType return fixed identifiers for this table, independent of the
 * map contents.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

/**
 * Adds no fields of its own; all text lives in the inherited languageMap.
 */
public class SimplifiedChinese extends BaseLanguage{

    /**
     * Every put runs once per instance, so building a new SimplifiedChinese rebuilds the whole
     * table. A key written twice would keep only the later value if languageMap follows the usual
     * Map put contract, so new keys should be checked against the existing list.
     */
    public SimplifiedChinese() {
        languageMap.put("gss_res_game_name_string", "全面尸控");
        languageMap.put("gss_res_exoplayer_hls_auto_quality", "自动");
        languageMap.put("gss_res_data_is_null", "暂无数据");
        languageMap.put("gss_res_network_error", "网络连接失败，请检查网络。");
        languageMap.put("gss_res_live_tag", "LIVE");
        // A single unindexed %s that wraps the one argument in brackets; for example, formatting
        // with "LIVE" gives "[LIVE]".
        languageMap.put("gss_res_live_state", "[%s]");
        languageMap.put("gss_res_loading", "加载中...");
        languageMap.put("gss_res_error", "此功能暂时无法使用");
        // This text also appears under gss_res_live_player_continue_tips and
        // gss_res_float_video_warning_string; the keys are separate, so each screen's wording can
        // change without touching the others.
        languageMap.put("gss_res_resume_context_desc", "继续观看");
        languageMap.put("gss_res_player_refresh_button", "重新加载");
        languageMap.put("gss_res_anchor_offline_hint", "暂无直播");
        languageMap.put("gss_res_anchor_shift_hint", "马上就好，稍后见。");
        languageMap.put("gss_res_channel_off_hint", "此频道直播已停止，您可以选择其它频道继续观看精彩内容。");
        languageMap.put("gss_res_networkbreak_when_playing", "直播加载失败，请重试。");
        languageMap.put("gss_res_networkbreak_when_playing_more_than_3_times", "很抱歉，直播无法正常运行，请稍后重试。");
        languageMap.put("gss_res_treasure_bag_claim", "领取");
        languageMap.put("gss_res_connecting", "正在连接服务器...");
        languageMap.put("gss_res_send", "发送");
        languageMap.put("gss_res_write_a_comment", "说些什么...");
        languageMap.put("gss_res_tag_live", "大厅");
        languageMap.put("gss_res_tag_ranking", "排行");
        languageMap.put("gss_res_tag_schedule", "日程");
        languageMap.put("gss_res_dialog_schedule_title", "关注成功");
        languageMap.put("gss_res_dialog_schedule_notification_context", "您关注的直播已经开始，不要错过~");
        languageMap.put("gss_res_dialog_schedule_hint_context", "关注成功，将通过系统推送开播通知。");
        languageMap.put("gss_res_dialog_schedule_fail_context", "关注失败，请重试。");
        languageMap.put("gss_res_btn_submit_context", "知道了");
        languageMap.put("gss_res_live_channel", "频道");
        languageMap.put("gss_res_dialog_setting_title", "设置");
        languageMap.put("gss_res_live_setting_title", "直播设置");
        languageMap.put("gss_res_live_gifts_title", "礼物");
        languageMap.put("gss_res_live_setting_barrage_showed", "弹幕设置");
        languageMap.put("gss_res_live_setting_barrage_position_label", "位置：");
        languageMap.put("gss_res_live_setting_barrage_font_label", "字号：");
        languageMap.put("gss_res_live_paused", "直播已暂停，点击开始。");
        // In Formatter syntax, %1s is width 1 with no argument index, not "argument 1". It takes
        // the next argument and pads it only when it is empty. For example, formatting with "Tom"
        // gives "Tom 进入直播间！".
        languageMap.put("gss_res_welcome_other_user_enter_channel", "%1s 进入直播间！");
        languageMap.put("gss_res_can_not_send_blank_message", "一片空白");
        languageMap.put("gss_res_live_close_message", "直播维护中...");
        languageMap.put("gss_res_live_player_continue_tips", "继续观看");
        languageMap.put("gss_res_danmuku_close", "弹幕已关闭");
        languageMap.put("gss_res_danmuku_open", "弹幕已开启");
        languageMap.put("gss_res_gift_info_close", "礼物特效已关闭");
        languageMap.put("gss_res_gift_info_open", "礼物特效已开启");
        languageMap.put("gss_res_got_treasure_box", "You got the Treasure box!");
        languageMap.put("gss_res_got_treasure_box_click_too_early", "倒计时结束才可以打开哦～");
        languageMap.put("gss_res_got_treasure_box_click_later_than_10", "请等待倒计时结束，祝你好运～");
        languageMap.put("gss_res_coming_soon", "此功能暂时无法使用");
        languageMap.put("gss_res_back_to_the_latest", "回到最新评论");
        languageMap.put("gss_res_send_chat_message_very_frequently", "发送评论过于频繁");
        languageMap.put("gss_res_can_not_send_danmu_tip", "评论发送失败，请稍后重试。");
        languageMap.put("gss_res_can_not_send_gift_tip", "礼物发送失败，请稍后重试。");
        languageMap.put("gss_res_report_label", "问题反馈");
        languageMap.put("gss_res_video_report_label", "反馈");
        languageMap.put("gss_res_report_dlg_instruction", "发生了什么？");
        languageMap.put("gss_res_report_item_live_stream_issues", "直播问题");
        languageMap.put("gss_res_report_item_lottery_issues", "抽奖问题");
        languageMap.put("gss_res_report_item_payment_issues", "充值问题");
        languageMap.put("gss_res_report_item_exchange_issues", "兑换问题");
        languageMap.put("gss_res_report_item_gifting_issues", "礼物问题");
        languageMap.put("gss_res_report_item_video_issues", "视频问题");
        languageMap.put("gss_res_report_item_leader_boards_issues", "排行问题");
        languageMap.put("gss_res_report_edit_description", "问题描述");
        languageMap.put("gss_res_report_edit_hint", "欢迎留下更详细的描述");
        languageMap.put("gss_res_report_submit", "提交");
        languageMap.put("gss_res_report_submit_success", "谢谢你的反馈！");
        languageMap.put("gss_res_authentication_error", "验证服务器出错，请退出重试。");
        languageMap.put("gss_res_rtm_login_error", "连接 RTM 服务器出错，请退出重试。");
        languageMap.put("gss_res_get_channel_error", "获取直播频道出错，请退出重试。");
        languageMap.put("gss_res_join_channel_error", "进入直播间出错，请点击刷新按钮重试。");
        languageMap.put("gss_res_get_live_error", "请求直播画面出错，请退出重试。");
        languageMap.put("gss_res_channel_no_content", "暂无直播内容。");
        languageMap.put("gss_res_exit_dialog_title", "通知");
        languageMap.put("gss_res_exit_dialog_not_available", "直播功能暂时无法使用");
        languageMap.put("gss_res_exit_dialog_confirm_btn", "退出");
        languageMap.put("gss_res_ban_reason_inappropriate_content", "不文明内容");
        languageMap.put("gss_res_ban_reason_sexual_content", "色情言论");
        languageMap.put("gss_res_ban_reason_political_content", "政治言论");
        languageMap.put("gss_res_ban_reason_deceptive_and_spam_content", "虚假广告");
        // Needs one argument, placed mid-sentence after 禁言; for example, formatting with "10分钟"
        // gives "…您已被禁言10分钟，暂时无法发送评论。".
        languageMap.put("gss_res_ban_owner_toast_message", "因违反绿色直播规范，您已被禁言%1$s，暂时无法发送评论。");
        // Two indexed arguments in order: the first follows 发布 and the second follows 禁言, so
        // callers must pass them in that order even if a translation reorders the words.
        languageMap.put("gss_res_ban_owner_message", "因发布%1$s言论，违反绿色直播规范，您已被禁言%2$s。");
        // Three indexed arguments: player name, reason, then duration. With ("A", "B", "C") the
        // result reads "玩家A因发布B言论，违反绿色直播规范，被禁言C。".
        languageMap.put("gss_res_ban_other_message", "玩家%1$s因发布%2$s言论，违反绿色直播规范，被禁言%3$s。");
        languageMap.put("gss_res_ban_consist_message", "至本场直播结束");
        languageMap.put("gss_res_ban_time_second", "秒");
        languageMap.put("gss_res_ban_time_minute", "分钟");
        languageMap.put("gss_res_ban_time_hour", "小时");
        languageMap.put("gss_res_continue_text_btn", "连击");
        languageMap.put("gss_res_send_gift_module", "礼物功能暂时无法使用");
        languageMap.put("gss_res_send_out_string", "送出");
        languageMap.put("gss_res_unable_to_give_gifts", "直播未开始，暂时无法赠送礼物。");
        languageMap.put("gss_res_lottery_winners_string", "中奖名单");
        languageMap.put("gss_res_lottery_begin_string", "点击抽奖");
        languageMap.put("gss_res_lottery_join_string", "参与抽奖");
        languageMap.put("gss_res_lottery_coming_string", "即将抽奖");
        languageMap.put("gss_res_lottery_coming_toast_string", "倒计时结束才可以抽奖哦～");
        languageMap.put("gss_res_lottery_waiting_string", "等待开奖");
        languageMap.put("gss_res_every_day_task_string", "每日任务");
        languageMap.put("gss_res_gift_list_tab", "礼物");
        languageMap.put("gss_res_bag_list_tab", "背包");
        // Uses argument 1 inside a tab label, so the tab text changes with whatever name the
        // caller passes.
        languageMap.put("gss_res_recharge_tab", "充值%1$s");
        languageMap.put("gss_res_exchange_tab", "兑换");
        languageMap.put("gss_res_gift_combo", "连击");
        languageMap.put("gss_res_gift_custom", "其它数量");
        // Only %2$s is referenced, so the caller must still pass at least two arguments. For
        // example, formatting with ("X", "Y") gives "Y不足，请先充值" and the first argument is ignored.
        languageMap.put("gss_res_gold_not_enough", "%2$s不足，请先充值");
        // %1$s appears twice and %2$s twice; indexed specifiers can reuse one argument. With ("X",
        // "Y") the result is "X和Y均不足，请先获取X或充值Y。".
        languageMap.put("gss_res_silver_and_gold_not_enough", "%1$s和%2$s均不足，请先获取%1$s或充值%2$s。");
        languageMap.put("gss_res_property_not_enough_string", "背包内该礼物数量不足，请重新选择赠送数量");
        languageMap.put("gss_res_gift_list_req_error_label", "请求礼物列表失败，请稍后重试。");
        languageMap.put("gss_res_prop_list_req_empty_label", "背包是空的");
        // The leading space is part of the value, so text joined in front of it stays separated,
        // as in a name followed by " 送出".
        languageMap.put("gss_res_gift_sent"," 送出");
        // The count 9999 is written literally rather than passed in as an argument, so this
        // message does not change when a limit elsewhere changes.
        languageMap.put("gss_res_gift_beyond_max_alert", "单次最多只能赠送9999个");
        languageMap.put("gss_res_gift_not_warning_string", "今日不再提醒");
        languageMap.put("gss_gift_input_dlg_hint", "请输入赠送数量");
        languageMap.put("gss_gift_input_dlg_confirm", "确定");
        languageMap.put("gss_gift_exchange_silver_success", "兑换成功！");
        languageMap.put("gss_gift_exchange_silver_failure", "兑换失败！");
        languageMap.put("gss_res_product_list_empty", "未找到商品");
        // This and the next entry index different arguments, %1$s here and %2$s in
        // gss_res_recharge_gold, so each needs an argument list long enough to reach its index.
        languageMap.put("gss_res_get_sliver", "获取%1$s");
        languageMap.put("gss_res_recharge_gold", "充值%2$s");
        // Requires three arguments, and they appear out of order: the first twice, then the third
        // directly before the second with no space. With ("X", "Y", "Z") the result ends "…或使用
        // ZY赠送这些礼物。".
        languageMap.put("gss_res_recharge_warning_string","%1$s不足，请先获取%1$s或使用 %3$s%2$s赠送这些礼物。");
        // Like gss_res_gold_not_enough, only the second argument is shown, so a one-argument call
        // would make Formatter throw for the missing index.
        languageMap.put("gss_res_presentation_gold","%2$s赠送");
        languageMap.put("gss_res_cancel_string","取消");
        languageMap.put("gss_res_deal_history","交易记录");
        languageMap.put("gss_res_report_item_others_issues","其它问题");
        languageMap.put("gss_res_live_tab","直播");
        languageMap.put("gss_res_video_tab","视频");
        languageMap.put("gss_res_lottery_waiting_result_string","已成功参与抽奖，请等待开奖～");
        languageMap.put("gss_res_btn_guide_recharge_string","前往充值");
        languageMap.put("gss_res_create_payment_order_failed", "创建订单失败");
        languageMap.put("gss_res_load_balance_failed","获取账户余额失败，暂时无法赠送礼物，请稍后重试。");
        languageMap.put("gss_res_silver_not_enough", "%1$s不足，请先兑换。");
        languageMap.put("gss_gift_pay_error_dlg_confirm", "确认");
        languageMap.put("gss_gift_pay_error_dlg_title", "付款失败");
        languageMap.put("gss_gift_pay_error_dlg_content", "您必须登录您的支付账号，才能完成购买。");
        languageMap.put("gss_maintenance_dlg_confirm", "好的");
        languageMap.put("gss_maintenance_dlg_title", "直播维护中");
        languageMap.put("gss_res_barrageswitch_on","开");
        languageMap.put("gss_res_barrageswitch_off","关");
        // The trailing ": " is kept in the value so a setting value can be appended directly after
        // the label; gss_res_live_setting_barrage_alpha_label and gss_res_barrageswitch follow the
        // same pattern.
        languageMap.put("gss_res_live_setting_barrage_speed_label","速度: ");
        languageMap.put("gss_res_live_setting_barrage_alpha_label","不透明度: ");
        languageMap.put("gss_res_guide_short_video_button","观看精彩花絮");
        languageMap.put("gss_res_guide_short_video_content","查看直播日程，关注主播可以第一时间获取开播通知。");
        languageMap.put("gss_res_email_string","邮箱");
        languageMap.put("gss_res_email_input_hint_string","我们会加密保护您的邮箱信息");
        languageMap.put("gss_res_chat_interaction_default_string","和大家聊点什么吧...");
        languageMap.put("gss_res_un_follow_string","取消关注");
        languageMap.put("gss_res_is_un_foloow_string","是否取消关注");
        languageMap.put("gss_res_yes_string","是的");
        languageMap.put("gss_res_no_string","不要");
        // As with gss_res_gift_sent, the leading space lets this be appended right after a user
        // name.
        languageMap.put("gss_res_followed_streamer"," 关注了主播");
        languageMap.put("gss_res_chat_i_want_too","关注");
        languageMap.put("gss_res_unfollowed_streamer","已取消关注");
        languageMap.put("gss_res_live_setting_label","通知");
        languageMap.put("gss_res_live_setting_notification_title","直播通知");
        languageMap.put("gss_res_live_setting_video_notification_title","视频通知");
        languageMap.put("gss_res_live_setting_anchor_inform_label","关注的主播开始直播时通知我");
        languageMap.put("gss_res_live_setting_anchor_update_label","关注的主播更新视频时通知我");
        languageMap.put("gss_res_barrageswitch","弹幕设置: ");
        languageMap.put("gss_res_chat_interaction_common_string","发送消息...");
        languageMap.put("gss_res_toast_schedule_success","关注成功");
        languageMap.put("gss_res_toast_schedule_fail","关注失败，请稍后重试。");
        languageMap.put("gss_res_toast_un_schedule_success","已取消关注");
        languageMap.put("gss_res_toast_un_schedule_fail","取消关注失败，请稍后重试。");
        // The two arguments are inserted in order, each after a space; with ("X", "Y") the result
        // is "确定使用 X兑换 Y吗？".
        languageMap.put("gss_res_ex_double_check_dlg_content","确定使用 %1$s兑换 %2$s吗？");
        // The trailing space separates this word from whatever is appended after it.
        languageMap.put("gss_res_follow_tv","关注 ");
        languageMap.put("gss_res_more_string","更多精彩花絮");
        languageMap.put("gss_res_highlights_string","精彩花絮");
        languageMap.put("gss_res_guide_warning_text","喜欢主播可以点点关注哦~");
        // Contains no placeholder, so a count has to be joined in front of it by concatenation
        // rather than by formatting.
        languageMap.put("gss_res_follow_num","人已关注");
        languageMap.put("gss_res_gift_setting_string","礼物设置");
        languageMap.put("gss_res_gift_hide_all_visual_string","隐藏全部礼物特效");
        languageMap.put("gss_res_gift_hide_silver_msg_string","隐藏%1$s礼物消息");
        languageMap.put("gss_res_gif_load_error","加载表情失败");
        languageMap.put("gss_res_gif_res_empty","暂无表情资源");
        languageMap.put("gss_res_delete","删除");
        languageMap.put("gss_res_streamer_hot_video_title","主播热门视频");
        languageMap.put("gss_res_streamer_hot_video_more","更多》");
        languageMap.put("gss_res_streamer_hot_video_replay","重播");
        // The embedded \n puts a line break in the displayed text, splitting the label over two
        // lines in a view that renders newlines.
        languageMap.put("gss_res_more_highlights","主播更多\n热门视频");
        languageMap.put("gss_res_report_video_title","视频");
        languageMap.put("gss_res_game_version_tip","当前游戏版本过低，更新游戏版本到最新后即可参与该小游戏。");
        languageMap.put("gss_res_guide_followed_string","已关注");
        languageMap.put("gss_res_report_video_sexually_issues","色情内容");
        languageMap.put("gss_res_report_video_terrorism_issues","宣传恐怖主义");
        languageMap.put("gss_res_report_video_harmful_issues","有害或危险行为");
        languageMap.put("gss_res_report_video_child_abuse_issues","虐待儿童");
        languageMap.put("gss_res_report_video_hate_issues","仇恨或侮辱他人的内容");
        languageMap.put("gss_res_report_video_violence_issues","暴力或令人反感的内容");
        languageMap.put("gss_res_report_video_spam_issues","垃圾内容或误导性内容");
        languageMap.put("gss_res_video_list_btn","推荐视频");
        // The singular and plural keys, minute/minutes, hour/hours and day/days, map to identical
        // text because the Chinese wording does not change with the count. Each value starts with
        // a space so a number can be joined in front, as in "5" + " 分钟前".
        languageMap.put("gss_res_minute_ago"," 分钟前");
        languageMap.put("gss_res_minutes_ago"," 分钟前");
        languageMap.put("gss_res_hour_ago"," 小时前");
        languageMap.put("gss_res_hours_ago"," 小时前");
        languageMap.put("gss_res_day_ago"," 天前");
        languageMap.put("gss_res_days_ago"," 天前");
        languageMap.put("gss_res_video_comment_title","评论");
        // The one argument sits between spaces; with "X" the result is "由 X 剪辑".
        languageMap.put("gss_res_video_clipped_by","由 %1$s 剪辑");
        languageMap.put("gss_res_video_comment_empty","暂无评论");
        languageMap.put("gss_res_video_error","视频加载失败");
        languageMap.put("gss_res_video_empty","暂无视频");
        languageMap.put("gss_res_profile","个人中心");
        // Uses the same %1s width form as the welcome message, so it takes the next argument in
        // order; formatting with "10" gives "Lv. 10 即可解锁".
        languageMap.put("gss_res_forbid_warning_string","Lv. %1s 即可解锁");
        languageMap.put("gss_res_barrage_color_string","弹幕颜色");
        languageMap.put("gss_res_barrage_position_string","固定弹幕");
        languageMap.put("gss_res_barrage_bubble_string","聊天气泡");
        languageMap.put("gss_res_perk_settings_string","特权设置");
        languageMap.put("gss_res_perk_welcome_effect_string","入场特效");
        languageMap.put("gss_res_perk_enable_title_string","展示我的入场特效");
        languageMap.put("gss_res_perk_enable_des_string","向其他玩家展示我的入场特效");
        languageMap.put("gss_res_perk_own_effects_string","已获得的入场特效");
        languageMap.put("gss_res_perk_select_effects_string","选择你要使用的入场特效");
        languageMap.put("gss_res_use_warning_string","使用");
        // Two indexed arguments, a name and then a level; with ("X", "5") the result is "祝贺 X 升级
        // Lv. 5！".
        languageMap.put("gss_res_rtm_system_user_upgrade_string", "祝贺 %1$s 升级 Lv. %2$s！");
        languageMap.put("gss_res_congratulations_upgrade_string","祝贺你解锁了新的特权！");
        // Only the level is inserted, using indexed %1$s here, unlike the %1s form in
        // gss_res_forbid_warning_string.
        languageMap.put("gss_res_unlock_perk_warning_string","用户等级达到 Lv. %1$s 即可解锁此特权");
        languageMap.put("gss_res_btn_privilege_submit_context","我知道了");
        languageMap.put("gss_res_Mini_streamer","迷你主播");
        languageMap.put("gss_res_watch_home_live_string","进入直播间");
        languageMap.put("gss_res_watch_all_live_string","全部直播");
        languageMap.put("gss_res_watch_rec_live_string","推荐直播");
        languageMap.put("gss_res_not_live_warning_string","暂无更多直播");
        languageMap.put("gss_res_float_video_warning_string","继续观看");
        languageMap.put("gss_res_not_live_net_string","列表加载失败，请稍后重试。");
        languageMap.put("gss_res_not_float_live_warn_text","此直播间暂不支持画中画模式");
        languageMap.put("gss_res_float_live_error_text","正在检测直播参数...");
        languageMap.put("gss_res_float_live_offline_text","主播已下播");
        // Same pattern as gss_res_gold_not_enough without the recharge hint; it still reads the
        // second argument, so two arguments are needed.
        languageMap.put("gss_res_game_gold_not_enough","%2$s不足");
    }
    /**
     * Overrides the inherited accessor with a fixed tag, so the value does not depend on the
     * device locale or on the map.
     */
    @Override
    public String getLanguage() {
        // A language-region tag in IETF BCP 47 form, with a hyphen rather than an underscore
        // between the language and region parts.
        return "zh-CN";
    }

    /**
     * Overrides the inherited accessor with a constant, so every instance of this class reports
     * the same value.
     */
    @Override
    public int getType() {
        return 1;
    }
}
