/*
 * Supplies German text for a keyed set of user-facing strings and identifies itself with the
 * locale tag de_DE and the type number 5. The constructor first runs the BaseLanguage constructor
 * and then stores one value per string key in the inherited languageMap, so the full table is in
 * place as soon as an instance exists. Values are plain text. Some contain embedded line breaks,
 * and some contain positional placeholders in java.util.Formatter syntax. Those placeholders must
 * be filled in the order their indices expect, not the order they appear in the sentence.
 * getLanguage and getType return constants and read no state.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

/**
 * Declares no fields of its own. Every entry written below goes into languageMap, which is
 * declared in BaseLanguage, and neither overridden method looks at that map.
 */
public class GermanyLanguage extends BaseLanguage {


    /**
     * Every construction runs the whole fill once, so each new instance repeats all of the puts.
     * Put order would matter only if two lines shared a key; with a java.util.Map the later value
     * would replace the earlier one.
     */
    public GermanyLanguage(){
        // Runs BaseLanguage's constructor and its field initializers before any put below.
        // Whatever set-up languageMap receives there has therefore already happened when these
        // lines run.
        super();
        languageMap.put("gss_res_game_name_string","State of Survival");
        languageMap.put("gss_res_exoplayer_hls_auto_quality","Auto");
        languageMap.put("gss_res_data_is_null","Keine Daten gefunden");
        // The \n escape stores a real newline, so the message shows on two lines. The space before
        // the escape stays as trailing text on the first line.
        languageMap.put("gss_res_network_error","Die Verbindung zum Server konnte nicht hergestellt werden. \nÜberprüfen Sie Ihren Netzwerkstatus.");
        languageMap.put("gss_res_live_tag","LIVE");
        // %s has no index, so it takes the first argument passed and wraps it in square brackets;
        // for example, an argument "abc" gives "[abc]".
        languageMap.put("gss_res_live_state","[%s]");
        languageMap.put("gss_res_loading","Geladen…");
        languageMap.put("gss_res_error","Fehler beim Laden der Funktion");
        languageMap.put("gss_res_resume_context_desc","Weiter");
        languageMap.put("gss_res_player_refresh_button","Aktualisieren");
        languageMap.put("gss_res_anchor_offline_hint","Momentan offline");
        languageMap.put("gss_res_anchor_shift_hint","Gleich wieder da");
        // Like the other two-line messages here, the newline follows a comma and space. The second
        // line therefore starts with lowercase text.
        languageMap.put("gss_res_channel_off_hint","Kein Signal in diesem Kanal erkannt, \nbitte wählen Sie einen anderen zum Anschauen.");
        languageMap.put("gss_res_networkbreak_when_playing","Fehler beim Laden des Livestreams. \nBitte versuchen Sie es zu aktualisieren.");
        languageMap.put("gss_res_networkbreak_when_playing_more_than_3_times","Es tut uns leid, dass der Livestream nicht richtig lief. \nBitte versuchen Sie es später noch einmal.");
        languageMap.put("gss_res_treasure_bag_claim","EINFORDERN");
        languageMap.put("gss_res_connecting","Verbinden mit dem Server...");
        languageMap.put("gss_res_send","SENDEN");
        languageMap.put("gss_res_write_a_comment","Schreiben Sie einen Kommentar...");
        languageMap.put("gss_res_tag_live","Chat");
        languageMap.put("gss_res_tag_ranking","Leaderboard");
        languageMap.put("gss_res_tag_schedule","Zeitplan");
        languageMap.put("gss_res_dialog_schedule_title","Streamer gefolgt");
        languageMap.put("gss_res_dialog_schedule_notification_context","Der Streamer, dem Sie gefolgt sind, ist jetzt live, nicht verpassen!");
        languageMap.put("gss_res_dialog_schedule_hint_context","Sie sind dem Streamer gefolgt und werden Benachrichtigungen erhalten, wenn der Kanal live ist.");
        languageMap.put("gss_res_dialog_schedule_fail_context","Fehler beim Folgen, bitte versuchen Sie es noch einmal.");
        languageMap.put("gss_res_btn_submit_context","OK");
        languageMap.put("gss_res_live_channel","KANÄLE");
        languageMap.put("gss_res_dialog_setting_title","EINSTELLUNGEN");
        languageMap.put("gss_res_live_setting_title","Einstellungen");
        languageMap.put("gss_res_live_gifts_title","GESCHENK");
        languageMap.put("gss_res_live_setting_barrage_showed","Danmaku");
        languageMap.put("gss_res_live_setting_barrage_position_label","Position: ");
        languageMap.put("gss_res_live_setting_barrage_font_label","Schriftgröße: ");
        // %1s has no $, so the 1 is a minimum width, not an argument index. It takes the next
        // argument in order and pads it to at least one character, which leaves any non-empty
        // value unchanged.
        languageMap.put("gss_res_welcome_other_user_enter_channel","%1s zum Chatroom!");
        languageMap.put("gss_res_can_not_send_blank_message","Kann keine leere Nachricht senden");
        languageMap.put("gss_res_live_close_message","Der Streaming-Server ist jetzt in Wartung...");
        languageMap.put("gss_res_live_player_continue_tips","Abspielen");
        languageMap.put("gss_res_danmuku_close","Danmaku ausgeschaltet");
        languageMap.put("gss_res_danmuku_open","Danmaku eingeschaltet");
        languageMap.put("gss_res_gift_info_close","Visuelle Effekte von Geschenken deaktiviert");
        languageMap.put("gss_res_gift_info_open","Visuelle Effekte von Geschenken aktiviert");
        languageMap.put("gss_res_got_treasure_box","You got the Treasure box!");
        languageMap.put("gss_res_live_paused","Livestream ist pausiert, zum Fortsetzen klicken.");
        languageMap.put("gss_res_got_treasure_box_click_too_early","Warten Sie auf den Countdown und fordern Sie Ihre Belohnung ein.");
        languageMap.put("gss_res_got_treasure_box_click_later_than_10","Bitte warten Sie, bis der Countdown-Timer abgelaufen ist, viel Glück.");
        languageMap.put("gss_res_coming_soon","Noch nicht verfügbar");
        languageMap.put("gss_res_back_to_the_latest","Zurück zum Neuesten");
        languageMap.put("gss_res_send_chat_message_very_frequently","Bitte den Chat nicht überfluten");
        languageMap.put("gss_res_can_not_send_danmu_tip","Nachrichten konnten nicht gesendet werden, \nbitte versuchen Sie es später noch einmal.");
        languageMap.put("gss_res_can_not_send_gift_tip","Geschenk konnte nicht gesendet werden, \nbitte versuchen Sie es später noch einmal.");
        languageMap.put("gss_res_report_label","Report");
        languageMap.put("gss_res_video_report_label","Report");
        languageMap.put("gss_res_report_dlg_instruction","Welches Problem haben Sie?");
        languageMap.put("gss_res_report_item_live_stream_issues","Livestreamsprobleme");
        languageMap.put("gss_res_report_item_lottery_issues","Verlosungsprobleme");
        languageMap.put("gss_res_report_item_payment_issues","Zahlungsprobleme");
        languageMap.put("gss_res_report_item_exchange_issues","Umtauschprobleme");
        languageMap.put("gss_res_report_item_gifting_issues","Spendenprobleme");
        languageMap.put("gss_res_report_item_video_issues","Videoprobleme");
        languageMap.put("gss_res_report_item_leader_boards_issues","Leaderboardsprobleme");
        languageMap.put("gss_res_report_edit_description","Details");
        languageMap.put("gss_res_report_edit_hint","Weitere Details zum Thema");
        languageMap.put("gss_res_report_submit_success","Danke für das Feedback!");
        languageMap.put("gss_res_report_submit","ABGEBEN");
        languageMap.put("gss_res_authentication_error","Authentifizierungsfehler aufgetreten, \nbitte beenden und erneut versuchen.");
        languageMap.put("gss_res_rtm_login_error","Verbindung zu RTM-Servern fehlgeschlagen, \nbitte beenden und erneut versuchen.");
        languageMap.put("gss_res_get_channel_error","Fehler beim Empfang des Signals vom Livestream-Kanal, \nbitte beenden und erneut versuchen.");
        languageMap.put("gss_res_join_channel_error","Beim Betreten des Kanals ist ein Fehler aufgetreten. \nBitte klicken Sie auf die Schaltfläche Aktualisieren und versuchen Sie es erneut.");
        languageMap.put("gss_res_get_live_error","Fehler beim Laden des Livestreams, \nbitte beenden und erneut versuchen. ");
        languageMap.put("gss_res_channel_no_content","Derzeit keine Live-Inhalte. ");
        languageMap.put("gss_res_exit_dialog_title","Achtung");
        languageMap.put("gss_res_exit_dialog_not_available","Der Livestream ist im Moment nicht verfügbar.");
        languageMap.put("gss_res_exit_dialog_confirm_btn","Verlassen");
        languageMap.put("gss_res_ban_reason_inappropriate_content","Unpassender Inhalt");
        languageMap.put("gss_res_ban_reason_sexual_content","Sexueller Inhalt");
        languageMap.put("gss_res_ban_reason_political_content","Politischer Inhalt");
        languageMap.put("gss_res_ban_reason_deceptive_and_spam_content","Irreführende und Spam-Inhalte");
        // Only %1$s appears, so a single argument fills this message.
        languageMap.put("gss_res_ban_owner_toast_message","Sie wurden %1$s gesperrt, weil Sie gegen die Kanalregeln verstoßen haben.");
        // The indices are out of sentence order: the second argument is printed first and the
        // first argument second. A call with arguments (a, b) therefore yields text in which b
        // comes before a.
        languageMap.put("gss_res_ban_owner_message","Sie wurden %2$s gesperrt, weil Sie %1$s gesendet haben. ");
        // Three positional arguments are placed in the order first, third, second. With arguments
        // (p, r, d), the text reads "Spieler p wurde d gesperrt, weil er r gesendet hat."
        languageMap.put("gss_res_ban_other_message","Spieler %1$s wurde %3$s gesperrt, weil er %2$s gesendet hat.");
        // The leading space is part of the stored value. Text joined directly in front of it stays
        // separated without any extra separator.
        languageMap.put("gss_res_ban_consist_message"," bis zum Ende dieses Streams");
        // This and the next two unit strings also start with a space. A number placed directly
        // before them, such as 5, reads "5 Sekunde(n)".
        languageMap.put("gss_res_ban_time_second"," Sekunde(n)");
        languageMap.put("gss_res_ban_time_minute"," Minute(n)");
        languageMap.put("gss_res_ban_time_hour"," Stunde(n)");
        languageMap.put("gss_res_continue_text_btn","Weiter");
        languageMap.put("gss_res_send_gift_module","Spenden ist derzeit nicht möglich");
        languageMap.put("gss_res_send_out_string","senden");
        languageMap.put("gss_res_unable_to_give_gifts","Der Kanal ist noch nicht live, kann keine Geschenke senden.");
        languageMap.put("gss_res_lottery_winners_string","Gewinner");
        languageMap.put("gss_res_lottery_begin_string","Beitreten, um zu gewinnen");
        languageMap.put("gss_res_lottery_join_string","Beitreten");
        languageMap.put("gss_res_lottery_coming_string","Bis gleich");
        languageMap.put("gss_res_lottery_coming_toast_string","Bitte warten Sie auf den Countdown!");
        languageMap.put("gss_res_lottery_waiting_string","Bitte warten Sie mal");
        languageMap.put("gss_res_every_day_task_string","Tägliche Aufgaben");
        languageMap.put("gss_res_gift_list_tab","Geschenke");
        languageMap.put("gss_res_bag_list_tab","Inventar");
        languageMap.put("gss_res_recharge_tab","%1$s erhalten");
        languageMap.put("gss_res_exchange_tab","Umtausch");
        languageMap.put("gss_res_gift_combo","Kombo");
        languageMap.put("gss_res_gift_custom","Custom");
        languageMap.put("gss_res_gift_not_warning_string","Heute nicht mehr erscheinen");
        // 9999 is literal text, not a placeholder. This message does not change with any value
        // passed at run time.
        languageMap.put("gss_res_gift_beyond_max_alert","Sie können nicht mehr als 9999 auf einmal spenden");
        // Only %2$s appears, so at least two arguments must be passed and the first is never
        // printed. With a single argument, java.util.Formatter throws
        // MissingFormatArgumentException.
        languageMap.put("gss_res_gold_not_enough","Unzureichende %2$s Münzen");
        // Two indexed placeholders appear in sentence order, so arguments (a, b) read
        // "unzureichend a und b".
        languageMap.put("gss_res_silver_and_gold_not_enough","unzureichend %1$s und %2$s");
        languageMap.put("gss_res_gift_list_req_error_label","Die Liste konnte nicht angefordert werden. Bitte versuchen Sie es erneut.");
        languageMap.put("gss_res_prop_list_req_empty_label","Ihr Inventar ist leer");
        // Holds the same text as the recharge tab entry above, and both read the first argument.
        languageMap.put("gss_res_get_sliver","%1$s erhalten");
        // As with the earlier gold message, only the second argument is printed, so two arguments
        // are required.
        languageMap.put("gss_res_recharge_gold","%2$s erhalten");
        // %1$s appears twice and %3$s once. The first argument is printed two times, the second is
        // not used, and at least three arguments are required; with (a, b, c) the text names a
        // twice and c once.
        languageMap.put("gss_res_recharge_warning_string","Unzureichende %1$s Münzen, bitte besorgen Sie sich %1$s Münzen oder verwenden Sie %3$s Münzen, um diese Geschenke zu versenden.");
        // Only %2$s appears, so the first argument is skipped and two must be supplied.
        languageMap.put("gss_res_presentation_gold","%2$s verwenden");
        languageMap.put("gss_res_product_list_empty","Leer");
        languageMap.put("gss_res_cancel_string","Abbrechen");
        languageMap.put("gss_res_deal_history","Transaktionen");
        languageMap.put("gss_res_report_item_others_issues","Andere");
        // This key and several below use gss_gift_ and gss_maintenance_ prefixes instead of
        // gss_res_. Keys are plain string literals, so any lookup has to spell out the same
        // prefix.
        languageMap.put("gss_gift_input_dlg_hint","Geben Sie die Anzahl ein, die Sie spenden möchten");
        languageMap.put("gss_gift_input_dlg_confirm","OK");
        languageMap.put("gss_maintenance_dlg_confirm","OK");
        languageMap.put("gss_maintenance_dlg_title","Server-Wartung ");
        languageMap.put("gss_res_live_tab","LIVE");
        languageMap.put("gss_res_video_tab","VIDEO");
        languageMap.put("gss_res_property_not_enough_string","Sie haben nicht genug von diesem Geschenk in Ihrem Inventar, bitte passen Sie die Anzahl an, die Sie spenden möchten.");
        languageMap.put("gss_res_lottery_waiting_result_string","Sie haben an der Verlosung teilgenommen, bitte warten Sie auf das Ergebnis.");
        languageMap.put("gss_res_btn_guide_recharge_string","Mehr bekommen");
        languageMap.put("gss_res_create_payment_order_failed","Auftrag-Erstellung fehlgeschlagen");
        // Another gss_gift_ key. It, its failure counterpart and the pay-error dialog keys below
        // all keep this prefix.
        languageMap.put("gss_gift_exchange_silver_success","Erfolg!");
        languageMap.put("gss_gift_exchange_silver_failure","Oops! Etwas ist schief gelaufen!");
        languageMap.put("gss_res_load_balance_failed","Die Balance konnte nicht geladen werden, es können keine Geschenke gesendet werden. Bitte versuchen Sie es später noch einmal.");
        // Only the first argument is used here, unlike the combined message that takes two.
        languageMap.put("gss_res_silver_not_enough","Unzureichend %1$s");
        languageMap.put("gss_gift_pay_error_dlg_confirm","Bestätigen");
        languageMap.put("gss_gift_pay_error_dlg_title","Zahlungsfehler");
        languageMap.put("gss_gift_pay_error_dlg_content","Sie müssen sich für die Zahlung bei einem Konto anmelden, bevor Sie den Kauf abschließen können.");
        // The label ends in a colon and space, so an on or off value appended right after it
        // reads, for example, "Danmaku: Ein".
        languageMap.put("gss_res_barrageswitch","Danmaku: ");
        languageMap.put("gss_res_barrageswitch_on","Ein");
        languageMap.put("gss_res_barrageswitch_off","Aus");
        languageMap.put("gss_res_live_setting_barrage_speed_label","Geschwindigkeit: ");
        languageMap.put("gss_res_live_setting_barrage_alpha_label","Opazität: ");
        languageMap.put("gss_res_live_setting_label","Benachrichtigungen");
        languageMap.put("gss_res_live_setting_notification_title","Livestream-Benachrichtigungen");
        languageMap.put("gss_res_live_setting_video_notification_title","Neues-Video-Benachrichtigungen");
        languageMap.put("gss_res_live_setting_anchor_inform_label","Streamer, denen Sie folgen, gehen live");
        languageMap.put("gss_res_live_setting_anchor_update_label","Streamer, denen Sie folgen, laden ein neues Video hoch");
        languageMap.put("gss_res_guide_short_video_button","Highlights anschauen");
        languageMap.put("gss_res_guide_short_video_content","Überprüfen Sie den Zeitplan und lassen Sie sich benachrichtigen, wenn Streamer live gehen, indem Sie ihnen folgen.");
        languageMap.put("gss_res_email_string","Email (optional)");
        languageMap.put("gss_res_email_input_hint_string","Ihre Daten sind bei uns sicher");
        languageMap.put("gss_res_un_follow_string","Nicht mehr folgen");
        languageMap.put("gss_res_is_un_foloow_string","Sind Sie sicher, dass Sie nicht mehr folgen?");
        languageMap.put("gss_res_chat_interaction_default_string","Sag etwas im Chat...");
        languageMap.put("gss_res_yes_string","JA");
        languageMap.put("gss_res_no_string","Nein");
        // Starts with a space, so text placed directly before it stays a separate word.
        languageMap.put("gss_res_followed_streamer"," ist Streamer gefolgt");
        languageMap.put("gss_res_chat_i_want_too","Folgen");
        languageMap.put("gss_res_unfollowed_streamer","Sie haben dem Streamer nicht mehr gefolgt");
        languageMap.put("gss_res_chat_interaction_common_string","Nachricht senden...");
        languageMap.put("gss_res_toast_schedule_success","Sie sind dem Streamer gefolgt");
        languageMap.put("gss_res_toast_schedule_fail","Fehler beim Folgen des Streamers, bitte es später noch einmal versuchen.");
        languageMap.put("gss_res_toast_un_schedule_success","Sie sind dem Streamer nicht mehr gefolgt");
        languageMap.put("gss_res_toast_un_schedule_fail","Fehler beim Entfolgen des Streamers, bitte es später noch einmal versuchen.");
        languageMap.put("gss_res_delete","Löschen");
        languageMap.put("gss_res_streamer_hot_video_title","Anker beliebte Videos");
        languageMap.put("gss_res_streamer_hot_video_more","Mehr》");
        languageMap.put("gss_res_streamer_hot_video_replay","Wiederholen");
        // Two placeholders appear in index order. Arguments (a, b) read "Sind Sie sicher, a gegen
        // b umzutauschen?"
        languageMap.put("gss_res_ex_double_check_dlg_content","Sind Sie sicher, %1$s gegen %2$s umzutauschen?");
        languageMap.put("gss_res_follow_tv","Folgen ");
        languageMap.put("gss_res_more_string","Mehr Highlights");
        languageMap.put("gss_res_highlights_string","Highlights");
        languageMap.put("gss_res_guide_warning_text","Folgen und Benachrichtigungen von diesem Streamer erhalten!");
        languageMap.put("gss_res_follow_num","Follower");
        languageMap.put("gss_res_gift_setting_string","Geschenkeinstelungen");
        languageMap.put("gss_res_gift_hide_all_visual_string","Alle visuellen Effekte des Geschenkes ausblenden");
        // In Formatter syntax the single quotes are ordinary characters and are printed as they
        // stand. The first argument lands inside them, just before the literal word gift.
        languageMap.put("gss_res_gift_hide_silver_msg_string","Alle '%1$s gift'-Nachrichten ausblenden");
        languageMap.put("gss_res_gif_load_error","Fehler beim Laden der Sticker");
        languageMap.put("gss_res_gif_res_empty","Keine Sticker gefunden");
        // The embedded newline splits this label into two lines, while the related entry above
        // keeps the same words on one line.
        languageMap.put("gss_res_more_highlights","Mehr\nHighlights");
        languageMap.put("gss_res_report_video_title","Videoinfo");
        languageMap.put("gss_res_game_version_tip","Die aktuelle Spielversion ist zu alt, Sie können am Minispiel teilnehmen, nachdem Sie den Spielclient auf die neueste Version aktualisiert haben.");
        languageMap.put("gss_res_guide_followed_string","Gefolgt");
        languageMap.put("gss_res_report_video_sexually_issues","Sexuell explizite Inhalte");
        languageMap.put("gss_res_report_video_terrorism_issues","Terrorismus");
        languageMap.put("gss_res_report_video_harmful_issues","Schädliche oder gefährliche Handlungen");
        languageMap.put("gss_res_report_video_child_abuse_issues","Kindesmissbrauch");
        languageMap.put("gss_res_report_video_hate_issues","Hassreden oder beleidigende Inhalte");
        languageMap.put("gss_res_report_video_violence_issues","Gewalt, Gore oder obszöne Inhalte");
        languageMap.put("gss_res_report_video_spam_issues","Spam oder schädliche Inhalte");
        languageMap.put("gss_res_video_list_btn","Videoliste");
        // The singular and plural minute keys hold identical text, as do the two hour keys below.
        // Either lookup produces the same output.
        languageMap.put("gss_res_minute_ago","Vor Min");
        languageMap.put("gss_res_minutes_ago","Vor Min");
        languageMap.put("gss_res_hour_ago","Vor Std.");
        languageMap.put("gss_res_hours_ago","Vor Std.");
        languageMap.put("gss_res_day_ago","Vor Tag");
        languageMap.put("gss_res_days_ago","Vor Tagen");
        languageMap.put("gss_res_video_comment_title","Kommentare");
        // One indexed placeholder, filled by the first argument.
        languageMap.put("gss_res_video_clipped_by","Geschnitten von %1$s");
        languageMap.put("gss_res_video_comment_empty","Kein Kommentar");
        languageMap.put("gss_res_video_error","Video konnte nicht geladen werden");
        languageMap.put("gss_res_video_empty","Kein Video");
        languageMap.put("gss_res_profile","Konto");
        languageMap.put("gss_res_Mini_streamer","Mini-streamer");
        // Like the chat welcome string, %1s is a width of 1, not an index, so it consumes the next
        // argument in order.
        languageMap.put("gss_res_forbid_warning_string","Erreichen Sie Lv. %1s zum Freischalten");
        languageMap.put("gss_res_barrage_color_string","Farbiges Danmaku");
        languageMap.put("gss_res_barrage_position_string","Statisches Danmaku");
        languageMap.put("gss_res_barrage_bubble_string","Chat Bubbles");
        languageMap.put("gss_res_perk_settings_string","Vorteileinstellungen");
        languageMap.put("gss_res_perk_welcome_effect_string","Willkommeneffekt");
        languageMap.put("gss_res_perk_enable_title_string","Willkommeneffekt aktivieren");
        languageMap.put("gss_res_perk_enable_des_string","Schalten Sie es ein, um den Willkommenseffekt zu zeigen");
        languageMap.put("gss_res_perk_own_effects_string","Willkommeneffekt im Besitz");
        languageMap.put("gss_res_perk_select_effects_string","Wählen Sie einen bevorzugten Willkommenseffekt");
        languageMap.put("gss_res_use_warning_string","Verwenden");
        // Two placeholders in index order. "Lv." is literal text, so the second argument follows
        // it directly after a space.
        languageMap.put("gss_res_rtm_system_user_upgrade_string","Herzliche Glückwünsche! %1$s hat Lv. %2$s erreicht!");
        languageMap.put("gss_res_congratulations_upgrade_string","Herzlichen Glückwunsch! Sie haben einen neuen Vorteil freigeschaltet!");
        // The first argument follows the literal "Lv." text.
        languageMap.put("gss_res_unlock_perk_warning_string","Diesen Vorteil auf Lv. %1$s freischalten");
        languageMap.put("gss_res_btn_privilege_submit_context","OK");
        languageMap.put("gss_res_watch_home_live_string","Beitreten");
        languageMap.put("gss_res_watch_all_live_string","Alle");
        languageMap.put("gss_res_watch_rec_live_string","Empfohlen");
        languageMap.put("gss_res_not_live_warning_string","Noch keine anderen Streams.");
        languageMap.put("gss_res_not_live_net_string","Verbindung fehlgeschlagen, bitte versuchen Sie es später noch einmal.");
        languageMap.put("gss_res_float_video_warning_string","Anschauen");
        languageMap.put("gss_res_not_float_live_warn_text","Dieser Kanal unterstützt derzeit keinen Bild-in-Bild-Modus");
        languageMap.put("gss_res_float_live_error_text","Streamparameter werden überprüft...");
        languageMap.put("gss_res_float_live_offline_text","Offline");
        // Like the earlier gold entry, only %2$s appears. Two arguments are needed, and the first
        // is not printed.
        languageMap.put("gss_res_game_gold_not_enough","Unzureichende %2$s Münzen");
    }

    /**
     * Ignores languageMap and returns the same value for every instance.
     */
    @Override
    public String getLanguage() {
        // The tag uses the language_COUNTRY form with an underscore, as java.util.Locale.toString
        // writes it, not the hyphenated BCP 47 form.
        return "de_DE";
    }

    @Override
    public int getType() {
        // Returns the constant 5 on every call, independent of languageMap and of anything set in
        // the constructor.
        return 5;
    }
}
