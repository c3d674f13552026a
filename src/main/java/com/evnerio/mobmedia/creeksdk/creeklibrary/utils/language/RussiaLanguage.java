/*
 * Supplies Russian display text for the SDK's interface keys. The constructor writes one
 * key-to-text entry into the inherited languageMap per put call, and two overrides report a locale
 * code and an integer type for this language. Some values are java.util.Formatter patterns with
 * %s, %1s or positional %n$s placeholders. Whatever reads them must pass enough arguments, in the
 * order the indices expect. The only state involved is the set of entries written into the
 * inherited map during construction.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

/**
 * Concrete BaseLanguage subclass whose text is set once, in the constructor. An instance is fully
 * populated as soon as it is created, and nothing in this class alters the entries afterwards.
 */
public class RussiaLanguage extends BaseLanguage {
    /**
     * Java runs the superclass constructor before this body, so the inherited languageMap must
     * already exist when the first put executes. Each value is a literal, so the constructor does
     * no lookups, formatting or I/O. Adding a language key means adding a put here with the same
     * key string the other language classes use.
     */
    public RussiaLanguage() {
        languageMap.put("gss_res_game_name_string","State of Survival");
        // This plain value has no placeholders and can be shown as is; the same holds for most
        // entries that lack a percent sign.
        languageMap.put("gss_res_exoplayer_hls_auto_quality","Авто");
        languageMap.put("gss_res_data_is_null","Данные не найдены");
        // The \n inside the literal is a Java newline escape, so the message shows on two lines.
        // The space before it stays at the end of the first line.
        languageMap.put("gss_res_network_error","Не удалось подключиться к серверу, \nпроверьте статус вашей сети.");
        languageMap.put("gss_res_live_tag","СТРИМЫ");
        // A bare %s takes the next argument in order. For example, String.format("[%s]", "X")
        // yields "[X]". If the value is shown without formatting, the brackets and %s appear
        // literally.
        languageMap.put("gss_res_live_state","[%s]");
        languageMap.put("gss_res_loading","Загрузка ...");
        languageMap.put("gss_res_error","Не удалось загрузить функцию");
        languageMap.put("gss_res_resume_context_desc","Продолжить");
        languageMap.put("gss_res_player_refresh_button","Рефреш");
        languageMap.put("gss_res_anchor_offline_hint","В настоящее время стример не в сети");
        languageMap.put("gss_res_anchor_shift_hint","Скоро вернусь!");
        languageMap.put("gss_res_channel_off_hint","На этом канале сигнала не обнаружено, \nnпожалуйста, выберите другой канал для просмотра.");
        languageMap.put("gss_res_networkbreak_when_playing","Не удалось загрузить стрим, \nпопробуйте обновить)");
        languageMap.put("gss_res_networkbreak_when_playing_more_than_3_times","Мы сожалеем, что стрим не прошел должным образом, \nпожалуйста, повторите попытку позже(");
        languageMap.put("gss_res_treasure_bag_claim","ЖМИ!");
        languageMap.put("gss_res_connecting","Соединение с сервером ...");
        languageMap.put("gss_res_send","ОТПРАВИТЬ");
        languageMap.put("gss_res_write_a_comment","Отправить сообщение...");
        languageMap.put("gss_res_tag_live","ЧАТ");
        languageMap.put("gss_res_tag_ranking","Рейтинг");
        languageMap.put("gss_res_tag_schedule","Расписание");
        languageMap.put("gss_res_dialog_schedule_title","Стример подписан");
        languageMap.put("gss_res_dialog_schedule_notification_context","Стример на которого вы подписаны ведет трансляцию! не пропустите!");
        languageMap.put("gss_res_dialog_schedule_hint_context","Вы подписались на стримера и будете получать уведомления, когда канал в прямом стриме.");
        languageMap.put("gss_res_dialog_schedule_fail_context","Не удалось подписаться, попробуйте еще раз.");
        languageMap.put("gss_res_btn_submit_context","Хорошо");
        languageMap.put("gss_res_live_channel","КАНАЛЫ");
        languageMap.put("gss_res_dialog_setting_title","НАСТРОЙКИ");
        languageMap.put("gss_res_live_setting_title","НАСТРОЙКИ");
        languageMap.put("gss_res_live_gifts_title","ПОДАРОК");
        languageMap.put("gss_res_live_setting_barrage_showed","Настройки комментариев");
        // The label ends with a colon and a space so that a value can be appended directly after
        // it. The size, speed and opacity labels further down follow the same pattern.
        languageMap.put("gss_res_live_setting_barrage_position_label","Позиция: ");
        languageMap.put("gss_res_live_setting_barrage_font_label","Размер: ");
        // %1s is a plain %s with a minimum width of one, not a positional index. Any non-empty
        // argument prints unchanged. For example, String.format("%1s Привет!", "Ann") gives "Ann
        // Привет!".
        languageMap.put("gss_res_welcome_other_user_enter_channel","%1s Привет!");
        languageMap.put("gss_res_can_not_send_blank_message","Скажите что-то?");
        languageMap.put("gss_res_live_close_message","Зомби пришли! Вот и закрыли стрим! Защити себя, пожалуйста!");
        languageMap.put("gss_res_live_player_continue_tips","Play");
        languageMap.put("gss_res_danmuku_close","даммаку закрыто");
        languageMap.put("gss_res_danmuku_open","даммаку открыто");
        languageMap.put("gss_res_gift_info_close","Визуальные эффекты подарков отключены");
        languageMap.put("gss_res_gift_info_open","Включены визуальные эффекты подарков");
        languageMap.put("gss_res_got_treasure_box","You got the Treasure box!");
        languageMap.put("gss_res_live_paused","Стрим приостановлен, нажмите, чтобы возобновить.");
        languageMap.put("gss_res_got_treasure_box_click_too_early","Дождитесь и заберите свою награду)");
        languageMap.put("gss_res_got_treasure_box_click_later_than_10","Подождите, пока таймер обратного отсчета закончится, удачи.");
        languageMap.put("gss_res_coming_soon","Пока недоступно");
        languageMap.put("gss_res_back_to_the_latest","Вернуться к последнему");
        languageMap.put("gss_res_send_chat_message_very_frequently","Сделать перерыв на чашку водки или чая?");
        languageMap.put("gss_res_can_not_send_danmu_tip","Не удалось отправить сообщение, \nnповторите попытку позже.");
        languageMap.put("gss_res_can_not_send_gift_tip","Не удалось отправить подарок, \nповторите еще раз?");
        languageMap.put("gss_res_report_label","Пожаловаться");
        languageMap.put("gss_res_video_report_label","Пожаловаться");
        languageMap.put("gss_res_report_dlg_instruction","Что случилось?");
        languageMap.put("gss_res_report_item_live_stream_issues","Проблемы со стримом");
        languageMap.put("gss_res_report_item_lottery_issues","Проблемы с лотереей");
        languageMap.put("gss_res_report_item_payment_issues","Проблемы с оплатой");
        languageMap.put("gss_res_report_item_exchange_issues","Проблемы с обменом");
        languageMap.put("gss_res_report_item_gifting_issues","Проблемы с подарками");
        languageMap.put("gss_res_report_item_video_issues","Проблемы с видео");
        languageMap.put("gss_res_report_item_leader_boards_issues","Проблемы с рейтингами");
        languageMap.put("gss_res_report_edit_description","Можете рассказать поподробнее?");
        languageMap.put("gss_res_report_edit_hint","Подробнее о проблеме");
        languageMap.put("gss_res_report_submit_success","Спасибо за отзыв Шеф!");
        languageMap.put("gss_res_report_submit","Подавать");
        languageMap.put("gss_res_authentication_error","Произошла ошибка аутентификации, \nnпожалуйста, закройте и попробуйте еще раз.");
        languageMap.put("gss_res_rtm_login_error","Не удалось подключиться к серверам RTM, \nnпожалуйста, закройте и попробуйте еще раз.");
        languageMap.put("gss_res_get_channel_error","Не удалось получить сигнал от канала, \nnпожалуйста, закройте и попробуйте еще раз.");
        languageMap.put("gss_res_join_channel_error","Произошла ошибка при присоединении к каналу, \nnнажмите кнопку «Обновить» и повторите попытку.");
        languageMap.put("gss_res_get_live_error","Не удалось загрузить прямую трансляцию, \nnпожалуйста, закройте и попробуйте еще раз. ");
        languageMap.put("gss_res_channel_no_content","В данный момент нет стрима. ");
        languageMap.put("gss_res_exit_dialog_title","Notice");
        languageMap.put("gss_res_exit_dialog_not_available", "Прямая трансляция в данный момент недоступна.");
        languageMap.put("gss_res_exit_dialog_confirm_btn", "Exit");
        languageMap.put("gss_res_ban_reason_inappropriate_content","Неприемлемый контент");
        languageMap.put("gss_res_ban_reason_sexual_content","Сексуальный контент");
        languageMap.put("gss_res_ban_reason_political_content","Политический контент");
        languageMap.put("gss_res_ban_reason_deceptive_and_spam_content","Обманчивый и спам-контент");
        // %1$s names the first argument explicitly, so this message needs at least one argument.
        languageMap.put("gss_res_ban_owner_toast_message","Вас забанили %1$s за нарушение правил канала.");
        // The indices run in reverse order of appearance: with arguments ("a", "b"), String.format
        // gives "Вас забанили b за отправку a. ". Positional indices let the Russian word order
        // differ from the argument order callers pass.
        languageMap.put("gss_res_ban_owner_message","Вас забанили %2$s за отправку %1$s. ");
        // Three positional arguments are used in the order 1, 3, 2. Callers must supply all three,
        // or java.util.Formatter throws MissingFormatArgumentException when it reaches %3$s.
        languageMap.put("gss_res_ban_other_message","Игрок %1$s заблокирован %3$s из-за отправки %2$s.");
        // The leading space lets this fragment be appended straight after other text without a
        // separator. The time-unit fragments on the following lines begin with a space for the
        // same reason.
        languageMap.put("gss_res_ban_consist_message"," до конца этого стрима");
        languageMap.put("gss_res_ban_time_second", " second(s)");
        languageMap.put("gss_res_ban_time_minute", " minute(s)");
        languageMap.put("gss_res_ban_time_hour", " hour(s)");
        languageMap.put("gss_res_continue_text_btn","Продолжать");
        languageMap.put("gss_res_send_gift_module","Подарки в настоящее время недоступны");
        languageMap.put("gss_res_send_out_string","Отправить");
        languageMap.put("gss_res_unable_to_give_gifts","Канал пока не работает, подарки отправлять нельзя.");
        languageMap.put("gss_res_lottery_winners_string","Победители");
        languageMap.put("gss_res_lottery_begin_string","Войти, чтобы выиграть");
        languageMap.put("gss_res_lottery_join_string","Го!");
        languageMap.put("gss_res_lottery_coming_string","Скоро будет");
        languageMap.put("gss_res_lottery_coming_toast_string","Подождите, пока обратный отсчет!");
        languageMap.put("gss_res_lottery_waiting_string","Подождите");
        languageMap.put("gss_res_every_day_task_string","Ежедневные Квесты");
        languageMap.put("gss_res_gift_list_tab","Подарки");
        languageMap.put("gss_res_bag_list_tab","Рюкзак");
        // Only the first argument is used. Extra arguments passed to String.format are ignored, so
        // a caller handing over two values still gets correct text.
        languageMap.put("gss_res_recharge_tab","Получи %1$s");
        languageMap.put("gss_res_exchange_tab","Пополнить");
        languageMap.put("gss_res_gift_combo","Комбо");
        languageMap.put("gss_res_gift_custom","Другое");
        languageMap.put("gss_res_gift_not_warning_string","Не напоминай мне сегодня");
        // The 9999 here is fixed text, not a placeholder. It is never filled from an argument and
        // does not follow any numeric limit held elsewhere.
        languageMap.put("gss_res_gift_beyond_max_alert","Вы не можете дарить более 9999 за раз");
        // Only index 2 is referenced, yet a call still needs at least two arguments. With a single
        // argument, %2$s has nothing to bind to and Formatter throws. For example, ("x", "y")
        // gives "Недостаточно золото y".
        languageMap.put("gss_res_gold_not_enough", "Недостаточно золото %2$s");
        // Both indices appear, so two arguments are required and they print in their natural
        // order.
        languageMap.put("gss_res_silver_and_gold_not_enough","Недостаточно %1$s and %2$s");
        languageMap.put("gss_res_gift_list_req_error_label","Не удалось запросить список, попробуйте еще раз.");
        languageMap.put("gss_res_prop_list_req_empty_label","Ваш рюкзак пуст");
        // This value uses index 1 while the next entry uses index 2. Callers can therefore pass
        // the same two-argument list to both keys and each picks its own value. With ("A", "B")
        // this gives "Получить A" and the next gives "Получить B".
        languageMap.put("gss_res_get_sliver","Получить %1$s");
        languageMap.put("gss_res_recharge_gold","Получить %2$s");
        // %1$s appears twice and %3$s once, so one argument fills two spots. Three arguments are
        // needed even though %2$s is never referenced. With ("A", "B", "C") the text names A twice
        // and C once.
        languageMap.put("gss_res_recharge_warning_string","Недостаточно монет %1$s, получите монеты %1$s или используйте монеты %3$s для отправки этих подарков.");
        // Like the entry two lines above, this reads only index 2, so at least two arguments must
        // be passed.
        languageMap.put("gss_res_presentation_gold","Юзать %2$s");
        languageMap.put("gss_res_product_list_empty","Пустой");
        languageMap.put("gss_res_cancel_string","Отмена");
        languageMap.put("gss_res_deal_history","Сделки");
        languageMap.put("gss_res_report_item_others_issues","Другие");
        languageMap.put("gss_gift_input_dlg_hint", "Введите число, которое хотите подарить");
        languageMap.put("gss_gift_input_dlg_confirm", "OK");
        languageMap.put("gss_maintenance_dlg_confirm", "OK");
        languageMap.put("gss_maintenance_dlg_title", "Обслуживание сервера ");
        languageMap.put("gss_res_live_tab","СТРИМ");
        languageMap.put("gss_res_video_tab","ВИДЕО");
        languageMap.put("gss_res_property_not_enough_string","У вас недостаточно этого подарка в вашем рюкзаке, измените сумму, которую вы хотите отправить.");
        languageMap.put("gss_res_lottery_waiting_result_string","Вы присоединились к лотерее, ждите результата.");
        languageMap.put("gss_res_btn_guide_recharge_string","Получить больше");
        languageMap.put("gss_res_create_payment_order_failed","Не удалось создать заказ");
        languageMap.put("gss_gift_exchange_silver_success", "Успех!");
        languageMap.put("gss_gift_exchange_silver_failure", "Ой! Что-то пошло не так!");
        languageMap.put("gss_res_load_balance_failed","Не удалось пополнить баланс, невозможно отправить подарки. Пожалуйста, попробуйте позже.");
        // Same one-index pattern as the other %1$s entries: the first argument is inserted and any
        // further arguments are ignored.
        languageMap.put("gss_res_silver_not_enough","Недостаточно %1$s");
        languageMap.put("gss_gift_pay_error_dlg_confirm", "Подтвердить");
        languageMap.put("gss_gift_pay_error_dlg_title", "Ошибка платежа");
        languageMap.put("gss_gift_pay_error_dlg_content", "Вы должны войти в учетную запись для оплаты, прежде чем вы сможете совершить покупку.");
        languageMap.put("gss_res_barrageswitch","Комментарий:");
        languageMap.put("gss_res_barrageswitch_on","ON");
        languageMap.put("gss_res_barrageswitch_off","OFF");
        languageMap.put("gss_res_live_setting_barrage_speed_label","Скорость: ");
        languageMap.put("gss_res_live_setting_barrage_alpha_label","Непрозрачность: ");
        languageMap.put("gss_res_live_setting_label","Уведомления");
        languageMap.put("gss_res_live_setting_notification_title","Уведомления в стриме");
        languageMap.put("gss_res_live_setting_video_notification_title","Уведомления о новых видео");
        languageMap.put("gss_res_live_setting_anchor_inform_label","Стримеры, за которыми вы следите, пришли!");
        languageMap.put("gss_res_live_setting_anchor_update_label","Стримеры, за которыми вы следите, загружают новое видео");
        languageMap.put("gss_res_guide_short_video_button","Посмотреть Хайлайты");
        languageMap.put("gss_res_guide_short_video_content","Следите за расписанием и получайте уведомления, когда стримеры выходят в стрим, следя за ними.");
        languageMap.put("gss_res_email_string","Email(необязательно)");
        languageMap.put("gss_res_email_input_hint_string","Ваша информация будет в безопасности");
        languageMap.put("gss_res_un_follow_string","Отписаться");
        languageMap.put("gss_res_is_un_foloow_string","Вы уверены, что откажетесь от подписки");
        languageMap.put("gss_res_chat_interaction_default_string","Скажи что-нибудь в чате ...");
        languageMap.put("gss_res_yes_string","YES");
        languageMap.put("gss_res_no_string","NO");
        languageMap.put("gss_res_followed_streamer"," подписались на стримера");
        languageMap.put("gss_res_chat_i_want_too","Подписаться");
        languageMap.put("gss_res_unfollowed_streamer","Вы отписались от стримера");
        languageMap.put("gss_res_chat_interaction_common_string","Отправить сообщение...");
        languageMap.put("gss_res_toast_schedule_success","Вы подписались на стример");
        languageMap.put("gss_res_toast_schedule_fail","Не удалось подписаться на стримера, повторите попытку позже.");
        languageMap.put("gss_res_toast_un_schedule_success","Вы отписались от стримера");
        languageMap.put("gss_res_toast_un_schedule_fail","Не удалось отписаться от стримера, повторите попытку позже.");
        languageMap.put("gss_res_delete","Удалить");
        languageMap.put("gss_res_streamer_hot_video_title","Стример популярных видео");
        languageMap.put("gss_res_streamer_hot_video_more","Больше》");
        languageMap.put("gss_res_streamer_hot_video_replay","Повтор");
        // Two positional arguments, each used once, in order. With ("A", "B") the question reads
        // "обменяете A на B".
        languageMap.put("gss_res_ex_double_check_dlg_content", "Вы уверены, что обменяете %1$s на %2$s?");
        languageMap.put("gss_res_follow_tv","Подписать ");
        languageMap.put("gss_res_more_string","Больше Хайлайты");
        languageMap.put("gss_res_highlights_string","Хайлайты");
        languageMap.put("gss_res_guide_warning_text","Подпишитесь и получайте уведомления от стримера!");
        languageMap.put("gss_res_follow_num","фолловеры");
        languageMap.put("gss_res_gift_setting_string","Настройки подарка");
        languageMap.put("gss_res_gift_hide_all_visual_string","Скрыть все визуальные эффекты подарков");
        // The lone apostrophe is ordinary text for java.util.Formatter, which gives quotes no
        // special meaning. Only %1$s is substituted.
        languageMap.put("gss_res_gift_hide_silver_msg_string","Скрыть все сообщения '%1$s подарок");
        languageMap.put("gss_res_gif_load_error","Не удалось загрузить стикеры");
        languageMap.put("gss_res_gif_res_empty","Стикеры не найдены");
        languageMap.put("gss_res_more_highlights","Больше\nХайлайты");
        languageMap.put("gss_res_report_video_title","Информация о видео");
        languageMap.put("gss_res_game_version_tip","Текущая версия игры слишком старая, вы можете участвовать в мини-игре после обновления игрового клиента до последней версии.");
        languageMap.put("gss_res_guide_followed_string","Подписан");
        languageMap.put("gss_res_report_video_sexually_issues","Контент сексуального характера");
        languageMap.put("gss_res_report_video_terrorism_issues","Терроризм");
        languageMap.put("gss_res_report_video_harmful_issues","Вредные или опасные действия");
        languageMap.put("gss_res_report_video_child_abuse_issues","Жестокое обращение с ребенком");
        languageMap.put("gss_res_report_video_hate_issues","Разжигание ненависти или оскорбительный контент");
        languageMap.put("gss_res_report_video_violence_issues","Насилие, жестокость или непристойное содержание");
        languageMap.put("gss_res_report_video_spam_issues","Спам или вредоносный контент");
        languageMap.put("gss_res_video_list_btn","Список видео");
        // These relative-time fragments start with a space so a number can be placed directly in
        // front. Singular and plural forms are separate keys, so choosing between them is left to
        // whatever reads the map.
        languageMap.put("gss_res_minute_ago"," min ago");
        languageMap.put("gss_res_minutes_ago", " mins ago");
        languageMap.put("gss_res_hour_ago"," hr ago");
        languageMap.put("gss_res_hours_ago", " hrs ago");
        languageMap.put("gss_res_day_ago"," day ago");
        languageMap.put("gss_res_days_ago", " days ago");
        languageMap.put("gss_res_video_comment_title","Комментарии");
        // The one positional argument is inserted after the word "Автор".
        languageMap.put("gss_res_video_clipped_by","Автор %1$s");
        languageMap.put("gss_res_video_comment_empty","Нет комментариев");
        languageMap.put("gss_res_video_error","Видео не удалось загрузить");
        languageMap.put("gss_res_video_empty","Нет видео");
        languageMap.put("gss_res_profile","Аккаунт");
        languageMap.put("gss_res_Mini_streamer","Мини-Стример");
        // %1s is again a width-one %s rather than an index, so the first argument is inserted
        // unchanged. With "5" the text reads "Достигните Lv. 5 чтобы разблокировать".
        languageMap.put("gss_res_forbid_warning_string","Достигните Lv. %1s чтобы разблокировать");
        languageMap.put("gss_res_barrage_color_string","Цвет Комментария");
        languageMap.put("gss_res_barrage_position_string","Место комментария");
        languageMap.put("gss_res_barrage_bubble_string","Пузыри в чате");
        languageMap.put("gss_res_perk_settings_string","Настройки перков");
        languageMap.put("gss_res_perk_welcome_effect_string","Эффект приветствия");
        languageMap.put("gss_res_perk_enable_title_string","Включить эффект приветствия");
        languageMap.put("gss_res_perk_enable_des_string","Включите его, чтобы показать эффект приветствия");
        languageMap.put("gss_res_perk_own_effects_string","Приветственные эффекты");
        languageMap.put("gss_res_perk_select_effects_string","Выберите предпочтительный приветственный эффект");
        languageMap.put("gss_res_use_warning_string","Применение");
        // Two positional arguments are used in order. Passing fewer than two makes formatting fail
        // at %2$s.
        languageMap.put("gss_res_rtm_system_user_upgrade_string","Ура! %1$s уже достиг Lv. %2$s！");
        languageMap.put("gss_res_congratulations_upgrade_string","Ура! Вы открыли новый перк!");
        // A single argument is placed after "Lv.", as in the entry a few lines above that uses
        // %1s.
        languageMap.put("gss_res_unlock_perk_warning_string","Разблокируйте этот перк на Lv. %1$s");
        languageMap.put("gss_res_btn_privilege_submit_context","Окей");
        languageMap.put("gss_res_watch_home_live_string","ДА!");
        languageMap.put("gss_res_watch_all_live_string","Все");
        languageMap.put("gss_res_watch_rec_live_string","Рекомендуемые");
        languageMap.put("gss_res_not_live_warning_string","Других стримов пока нет(");
        languageMap.put("gss_res_not_live_net_string","Ошибка подключения. Повторите попытку позже?");
        languageMap.put("gss_res_float_video_warning_string","Смотреть");
        // The \" sequences are Java escapes, so the displayed text contains literal double quotes
        // around the mode name.
        languageMap.put("gss_res_not_float_live_warn_text","Это стрим в настоящее время не поддерживает режим \"КВК\".");
        languageMap.put("gss_res_float_live_error_text","Определение параметров стрима ...");
        languageMap.put("gss_res_float_live_offline_text","Не в сети");
        // This value matches the one at the earlier gold key but sits under a different key. It
        // likewise references only index 2 and needs two arguments.
        languageMap.put("gss_res_game_gold_not_enough", "Недостаточно золото %2$s");
    }


    /**
     * Reports which language this map holds, independently of the map contents.
     */
    @Override
    public String getLanguage() {
        // The underscore form matches what java.util.Locale.toString() produces for language "ru"
        // and country "RU". Code comparing against a Locale string would therefore see the same
        // text.
        return "ru_RU";
    }

    /**
     * Returns a fixed integer for this language class. The value comes from no calculation and
     * does not depend on the map contents.
     */
    @Override
    public int getType() {
        // A literal constant; changing it changes what any code switching on getType() sees for
        // this language.
        return 4;
    }
}
