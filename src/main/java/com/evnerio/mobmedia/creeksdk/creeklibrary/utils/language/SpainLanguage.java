/*
 * Supplies Spanish text for user-facing messages by filling a key-to-text map once in the
 * constructor and answering lookups from that map. The constructor assigns the inherited
 * languageMap a new HashMap and loads 225 entries. getString then only reads that map and returns
 * null for any key not loaded here. getLanguage and getType return the fixed constants "es_ES" and
 * 3. Many values contain java.util.Formatter specifiers, so a caller that formats them must pass
 * enough arguments for the highest index each text uses.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

import java.util.HashMap;

/**
 * Extends BaseLanguage and overrides three of its methods. All state lives in the inherited
 * languageMap field, which this class assigns and fills only in its constructor and reads only in
 * getString.
 */
public class SpainLanguage extends BaseLanguage{

    /**
     * Builds the whole table eagerly on every instantiation. Nothing here is static, so each new
     * instance allocates and fills its own map of 225 entries.
     */
    public SpainLanguage() {
        // A fresh map replaces whatever languageMap held after the superclass constructor ran.
        // HashMap.put replaces the value on an equal key, so a key listed twice below would keep
        // only its later text.
        languageMap = new HashMap<>();
        languageMap.put("gss_res_game_name_string", "State of Survival");
        languageMap.put("gss_res_exoplayer_hls_auto_quality", "Auto");
        languageMap.put("gss_res_data_is_null", "Datos no encontrados");
        // The embedded \n breaks the message onto two lines wherever the text is rendered. Other
        // connection and channel messages below use the same convention.
        languageMap.put("gss_res_network_error", "No se pudo conectar al servidor, \npor favor compruebe el estado de tu red.");
        languageMap.put("gss_res_live_tag", "LIVE");
        // %s takes the next argument in order, so String.format(text, "EN VIVO") gives "[EN
        // VIVO]". Formatting it with no argument throws MissingFormatArgumentException.
        languageMap.put("gss_res_live_state", "[%s]");
        languageMap.put("gss_res_loading", "Cargando…");
        languageMap.put("gss_res_error", "No se pudo cargar la función");
        languageMap.put("gss_res_resume_context_desc", "Reanudar");
        languageMap.put("gss_res_player_refresh_button", "Actualizar");
        languageMap.put("gss_res_anchor_offline_hint", "Actualmente fuera de linea");
        languageMap.put("gss_res_anchor_shift_hint", "Volveremos pronto");
        languageMap.put("gss_res_channel_off_hint", "No se detectó señal en este canal, \npor favor elija otro.");
        languageMap.put("gss_res_networkbreak_when_playing", "No se pudo cargar la transmisión, \npor favor intente actualizar.");
        // The key name mentions three failures, but the text holds no count or placeholder. Any
        // threshold therefore has to come from the caller, and this text needs no format
        // arguments.
        languageMap.put("gss_res_networkbreak_when_playing_more_than_3_times", "Lamentamos que la transmisión no se haya funcionando correctamente, \npor favor intentelo de nuevo.");
        languageMap.put("gss_res_treasure_bag_claim", "RECIBIR");
        languageMap.put("gss_res_connecting", "Conectando al servidor...");
        // "ENVIAR" is also stored under gss_res_report_submit. The two keys are independent
        // entries, so editing one text does not change the other.
        languageMap.put("gss_res_send", "ENVIAR");
        languageMap.put("gss_res_write_a_comment", "Escribir un comentario...");
        languageMap.put("gss_res_tag_live", "Comentarios");
        languageMap.put("gss_res_tag_ranking", "Tabla de clasificación");
        languageMap.put("gss_res_tag_schedule", "Horário");
        languageMap.put("gss_res_dialog_schedule_title", "Streamer seguido");
        languageMap.put("gss_res_dialog_schedule_notification_context", "El streamer que seguiste ahora está en vivo, ¡no te lo pierdas!");
        languageMap.put("gss_res_dialog_schedule_hint_context", "Ha seguido al streamer y recibirá notificaciones cuando el canal esté en vivo.");
        languageMap.put("gss_res_dialog_schedule_fail_context", "Falló al seguir al streamer, por favor intentelo más tarde.");
        // The same "OK" text appears under several keys. Each lookup matches only its exact key,
        // so each can be changed separately.
        languageMap.put("gss_res_btn_submit_context", "OK");
        languageMap.put("gss_res_live_channel", "CANALES");
        languageMap.put("gss_res_dialog_setting_title", "AJUSTES");
        languageMap.put("gss_res_live_setting_title", "Ajustes");
        languageMap.put("gss_res_live_gifts_title", "REGALO");
        languageMap.put("gss_res_live_setting_barrage_showed", "Comentarios de Vuelo");
        languageMap.put("gss_res_live_setting_barrage_position_label", "Posición: ");
        languageMap.put("gss_res_live_setting_barrage_font_label", "Tamaño de Fuente: ");
        // In Java, %1s is a width of 1, not an argument index. It formats the next argument padded
        // to at least one character, so "Ana" gives "Ana a la sala de comentarios!" and an empty
        // string becomes a single space.
        languageMap.put("gss_res_welcome_other_user_enter_channel", "%1s a la sala de comentarios!");
        languageMap.put("gss_res_can_not_send_blank_message", "No se puede enviar un mensaje en blanco");
        languageMap.put("gss_res_live_close_message", "El servidor de transmisión ahora está en mantenimiento ...");
        languageMap.put("gss_res_live_player_continue_tips", "Jugar");
        languageMap.put("gss_res_danmuku_close", "Efectos de comentarios de vuelo desactivado.");
        languageMap.put("gss_res_danmuku_open", "Efectos de comentarios de vuelo activado.");
        languageMap.put("gss_res_gift_info_close", "Efectos visuales de regalo desactivados");
        languageMap.put("gss_res_gift_info_open", "Efectos visuales de regalo activados");
        languageMap.put("gss_res_got_treasure_box", "¡Tiene la caja del tesoro!");
        languageMap.put("gss_res_live_paused", "La transmisión está en pausa, haga clic para reanudar.");
        languageMap.put("gss_res_got_treasure_box_click_too_early", "Espere la cuenta regresiva y reclame su recompensa.");
        languageMap.put("gss_res_got_treasure_box_click_later_than_10", "Espere a que termine el temporizador de cuenta regresiva, buena suerte.");
        languageMap.put("gss_res_coming_soon", "Aun no está disponible");
        languageMap.put("gss_res_back_to_the_latest", "Volver a lo último");
        languageMap.put("gss_res_send_chat_message_very_frequently", "Por favor, no inundes la zona de comentarios.");
        languageMap.put("gss_res_can_not_send_danmu_tip", "No se pudo enviar los comentarios. por favor inténtelo más tarde.");
        languageMap.put("gss_res_can_not_send_gift_tip", "No se pudo enviar los regalos. por favor inténtelo más tarde.");
        languageMap.put("gss_res_report_label", "Reporte");
        languageMap.put("gss_res_video_report_label", "Reporte");
        languageMap.put("gss_res_report_dlg_instruction", "¿Que te gustaria informar?");
        languageMap.put("gss_res_report_item_live_stream_issues", "Problemas de transmisión");
        languageMap.put("gss_res_report_item_lottery_issues", "Problemas de lotería");
        languageMap.put("gss_res_report_item_payment_issues", "Problemas de pago");
        languageMap.put("gss_res_report_item_exchange_issues", "Problemas de intercambio");
        languageMap.put("gss_res_report_item_gifting_issues", "Problemas de regalos");
        languageMap.put("gss_res_report_item_video_issues", "Problemas de video");
        languageMap.put("gss_res_report_item_leader_boards_issues", "Problemas con las tablas de clasificación");
        languageMap.put("gss_res_report_edit_description", "Detalles");
        languageMap.put("gss_res_report_edit_hint", "Más detalles sobre el problema");
        languageMap.put("gss_res_report_submit_success", "¡Gracias por la respuesta!");
        languageMap.put("gss_res_report_submit", "ENVIAR");
        languageMap.put("gss_res_authentication_error", "Error de autenticación, \npor favor salga y vuelva a intentarlo de nuevo.");
        languageMap.put("gss_res_rtm_login_error", "No se pudo conectar a los servidores de transmisión, \npor favor salga e intente nuevamente.");
        languageMap.put("gss_res_get_channel_error", "No se pudo recibir la señal del canal de transmisión, \npor favor salga e intente nuevamente.");
        languageMap.put("gss_res_join_channel_error", "Ocurrió un error al unirse al canal, \npor favor haga clic en el botón Actualizar y vuelva a intentarlo.");
        // The trailing space after "actualizar." is stored as-is, because nothing in this class
        // trims values.
        languageMap.put("gss_res_get_live_error", "No se pudo cargar la transmisión, \npor favor intente actualizar. ");
        languageMap.put("gss_res_channel_no_content", "No hay contenido en vivo en este momento.");
        languageMap.put("gss_res_exit_dialog_title", "Aviso");
        languageMap.put("gss_res_exit_dialog_not_available", "La transmisión en vivo no está disponible en este momento.");
        languageMap.put("gss_res_exit_dialog_confirm_btn", "Salida");
        languageMap.put("gss_res_ban_reason_inappropriate_content", "Contenido inapropiado");
        languageMap.put("gss_res_ban_reason_sexual_content", "Contenido sexualmente explícito");
        languageMap.put("gss_res_ban_reason_political_content", "Contenido Político");
        languageMap.put("gss_res_ban_reason_deceptive_and_spam_content", "Contenido engañoso y spam");
        // %1$s is the only specifier, so one argument is enough, for example a duration text
        // placed after "baneado".
        languageMap.put("gss_res_ban_owner_toast_message", "Has sido baneado %1$s debido a que infringiste las reglas del canal.");
        // %2$s comes before %1$s, so the Spanish word order can differ from argument order. For
        // example, ("spam", "1 hora(s)") gives "Has sido baneado 1 hora(s) por enviar spam."
        languageMap.put("gss_res_ban_owner_message", "Has sido baneado %2$s por enviar %1$s.");
        // This text needs three arguments, and they appear in the order 1, 3, 2. For example,
        // ("Ana", "spam", "5 minuto(s)") yields "El jugador Ana ha sido baneado 5 minuto(s) por
        // enviar spam."
        languageMap.put("gss_res_ban_other_message", "El jugador %1$s ha sido baneado %3$s por enviar %2$s.");
        // The leading space is part of the value. Plain concatenation after other text therefore
        // keeps a separating space without the caller adding one.
        languageMap.put("gss_res_ban_consist_message", " hasta el final de esta transmision");
        // The unit texts here and on the next two lines start with a space. Concatenating one
        // after a number, as in 5 + " segundo(s)", gives "5 segundo(s)".
        languageMap.put("gss_res_ban_time_second", " segundo(s)");
        languageMap.put("gss_res_ban_time_minute", " minuto(s)");
        languageMap.put("gss_res_ban_time_hour", " hora(s)");
        languageMap.put("gss_res_continue_text_btn", "Continuar");
        languageMap.put("gss_res_send_gift_module", "Los regalos no están disponibles actualmente");
        languageMap.put("gss_res_send_out_string", "enviar");
        languageMap.put("gss_res_unable_to_give_gifts", "El canal aún no está en vivo, no se pueden enviar regalos.");
        languageMap.put("gss_res_lottery_winners_string", "Ganadores");
        languageMap.put("gss_res_lottery_begin_string", "Participa para ganar");
        languageMap.put("gss_res_lottery_join_string", "Unirse");
        languageMap.put("gss_res_lottery_coming_string", "Muy pronto");
        languageMap.put("gss_res_lottery_coming_toast_string", "Por favor espere la cuenta regresiva!");
        languageMap.put("gss_res_lottery_waiting_string", "Espere por favor");
        languageMap.put("gss_res_every_day_task_string", "Misiones diarias");
        languageMap.put("gss_res_gift_list_tab", "Regalos");
        languageMap.put("gss_res_bag_list_tab", "Inventario");
        // %1$s reads the first argument, so ("Oro") gives "Obtener Oro".
        languageMap.put("gss_res_recharge_tab", "Obtener %1$s");
        languageMap.put("gss_res_exchange_tab", "Intercambio");
        languageMap.put("gss_res_gift_combo", "Combo");
        languageMap.put("gss_res_gift_custom", "Personalizado");
        languageMap.put("gss_res_gift_not_warning_string", "No me recuerde hoy");
        // 9999 is literal text, not a placeholder. The message does not follow any limit value
        // held elsewhere and must be edited by hand to change.
        languageMap.put("gss_res_gift_beyond_max_alert", "No puedes regalar más de 9999 a la vez.");
        // Only %2$s is used, so Formatter needs at least two arguments. The first is silently
        // ignored, and a call with a single argument throws MissingFormatArgumentException.
        languageMap.put("gss_res_gold_not_enough", "Monedas Insuficiente %2$s");
        // Two indexed arguments fill the text in order. For example, ("plata", "oro") gives
        // "insuficiente plata y oro".
        languageMap.put("gss_res_silver_and_gold_not_enough", "insuficiente %1$s y %2$s");
        languageMap.put("gss_res_gift_list_req_error_label", "No se pudo solicitar la lista, inténtelo de nuevo.");
        languageMap.put("gss_res_prop_list_req_empty_label", "Tu inventario esta vacio");
        languageMap.put("gss_res_get_sliver", "Obtener %1$s");
        languageMap.put("gss_res_recharge_gold", "Obtener %2$s");
        // %1$s appears twice and %3$s once, so three arguments are required and the second is
        // unused. For example, ("oro", "x", "plata") gives "Monedas insuficientes oro, obtenga
        // monedas oro o use monedas plata para enviar estos regalos."
        languageMap.put("gss_res_recharge_warning_string", "Monedas insuficientes %1$s, obtenga monedas %1$s o use monedas %3$s para enviar estos regalos.");
        languageMap.put("gss_res_presentation_gold", "Usa %2$s");
        languageMap.put("gss_res_product_list_empty", "Vacío");
        languageMap.put("gss_res_cancel_string", "Cancelar");
        languageMap.put("gss_res_deal_history", "Transacción");
        languageMap.put("gss_res_report_item_others_issues", "Otros");
        languageMap.put("gss_gift_input_dlg_hint", "Ingrese el número que desea regalar");
        languageMap.put("gss_gift_input_dlg_confirm", "OK");
        languageMap.put("gss_maintenance_dlg_confirm", "OK");
        languageMap.put("gss_maintenance_dlg_title", "El mantenimiento del servidor");
        languageMap.put("gss_res_live_tab", "LIVE");
        languageMap.put("gss_res_video_tab", "VIDEO");
        languageMap.put("gss_res_property_not_enough_string", "No tienes suficiente de este regalo en tu inventario, ajusta la cantidad que deseas enviar.");
        languageMap.put("gss_res_lottery_waiting_result_string", "Te has unido a la lotería, espera el resultado.");
        languageMap.put("gss_res_btn_guide_recharge_string", "Obtener más");
        languageMap.put("gss_res_create_payment_order_failed", "No se pudo crear el pedido");
        languageMap.put("gss_gift_exchange_silver_success", "¡Éxito!");
        languageMap.put("gss_gift_exchange_silver_failure", "Oops! ¡Algo salió mal!");
        languageMap.put("gss_res_load_balance_failed", "No se pudo cargar el saldo, no puede enviar regalos. Por favor, inténtelo de nuevo más tarde.");
        // Reads only the first argument, so one argument such as "plata" gives "Insuficiente
        // plata".
        languageMap.put("gss_res_silver_not_enough", "Insuficiente %1$s");
        languageMap.put("gss_gift_pay_error_dlg_confirm", "Confirmar");
        languageMap.put("gss_gift_pay_error_dlg_title", "Fallo de pago");
        languageMap.put("gss_gift_pay_error_dlg_content", "Debe iniciar sesión en una cuenta para realizar el pago antes de poder completar la compra.");
        languageMap.put("gss_res_barrageswitch", "Comentario de vuelo: ");
        languageMap.put("gss_res_barrageswitch_on", "ON");
        languageMap.put("gss_res_barrageswitch_off", "OF");
        languageMap.put("gss_res_live_setting_barrage_speed_label", "Velocidad: ");
        languageMap.put("gss_res_live_setting_barrage_alpha_label", "Opacidad: ");
        languageMap.put("gss_res_live_setting_label", "Notificaciones");
        languageMap.put("gss_res_live_setting_notification_title", "Notificaciones de transmisión en vivo");
        languageMap.put("gss_res_live_setting_video_notification_title", "Notificaciones de nuevos videos");
        languageMap.put("gss_res_live_setting_anchor_inform_label", "Los streamers que sigues se transmiten en vivo");
        languageMap.put("gss_res_live_setting_anchor_update_label", "Los streamers que sigues cargan un nuevo video");
        languageMap.put("gss_res_guide_short_video_button", "Mira Highlights");
        languageMap.put("gss_res_guide_short_video_content", "Consulte el horario y reciba notificaciones cuando los streamers se activen siguiéndolos.");
        languageMap.put("gss_res_email_string", "Correo (Opcional)");
        languageMap.put("gss_res_email_input_hint_string", "Tu información estará segura con nosotros");
        languageMap.put("gss_res_un_follow_string", "Dejar de seguir");
        languageMap.put("gss_res_is_un_foloow_string", "¿Estás seguro de dejar de seguir?");
        languageMap.put("gss_res_chat_interaction_default_string", "Di algo en el comentario ...");
        languageMap.put("gss_res_yes_string", "SI");
        languageMap.put("gss_res_no_string", "NO");
        // The leading space lets a name be concatenated in front of it. For example, "Ana" + value
        // gives "Ana ha seguido a streamer".
        languageMap.put("gss_res_followed_streamer", " ha seguido a streamer");
        languageMap.put("gss_res_chat_i_want_too", "Seguir");
        languageMap.put("gss_res_unfollowed_streamer", "Has dejado de seguir al streamer");
        languageMap.put("gss_res_chat_interaction_common_string", "Enviar mensaje...");
        languageMap.put("gss_res_toast_schedule_success", "Has seguido al streamer");
        languageMap.put("gss_res_toast_schedule_fail", "No se pudo seguir al streamer. Vuelve a intentarlo más tarde.");
        languageMap.put("gss_res_toast_un_schedule_success", "Has dejado de seguir al streamer");
        languageMap.put("gss_res_toast_un_schedule_fail", "No se pudo dejar de seguir al streamer. Vuelve a intentarlo más tarde.");
        languageMap.put("gss_res_delete", "Borrar");
        languageMap.put("gss_res_streamer_hot_video_title", "Streamer videos populares");
        languageMap.put("gss_res_streamer_hot_video_more", "Más");
        languageMap.put("gss_res_streamer_hot_video_replay", "Repetición");
        // Two indexed arguments are placed in order. For example, ("100 plata", "1 oro") gives
        // "¿Estás seguro de cambiar 100 plata por 1 oro?"
        languageMap.put("gss_res_ex_double_check_dlg_content", "¿Estás seguro de cambiar %1$s por %2$s?");
        // The trailing space is stored as part of the value, so text appended after it is already
        // separated.
        languageMap.put("gss_res_follow_tv", "Seguir ");
        languageMap.put("gss_res_more_string", "Más Highlights");
        languageMap.put("gss_res_highlights_string", "Highlights");
        languageMap.put("gss_res_guide_warning_text", "¡Siga y reciba notificaciones de este streamer!");
        languageMap.put("gss_res_follow_num", "Seguidores");
        languageMap.put("gss_res_gift_setting_string", "Configuración de regalo");
        languageMap.put("gss_res_gift_hide_all_visual_string", "Ocultar todos los efectos visuales de los regalos");
        // The single quotes are literal characters inside the Java string and need no escaping.
        // %1$s takes the first argument.
        languageMap.put("gss_res_gift_hide_silver_msg_string", "Ocultar todos los mensajes de '%1$s regalo'");
        languageMap.put("gss_res_gif_load_error", "No se pudo cargar las pegatinas");
        languageMap.put("gss_res_gif_res_empty", "No se encontraron pegatinas");
        languageMap.put("gss_res_more_highlights", "Más\nHighlights");
        languageMap.put("gss_res_report_video_title", "Información de video");
        languageMap.put("gss_res_game_version_tip", "La versión actual del juego es demasiado antigua, puedes participar en el minijuego después de actualizar el cliente del juego a la última versión.");
        languageMap.put("gss_res_guide_followed_string", "Seguido");
        languageMap.put("gss_res_report_video_sexually_issues", "Contenido sexualmente explícito");
        languageMap.put("gss_res_report_video_terrorism_issues", "Terrorismo");
        languageMap.put("gss_res_report_video_harmful_issues", "Actos dañinos o peligrosos");
        languageMap.put("gss_res_report_video_child_abuse_issues", "Abuso infantil");
        languageMap.put("gss_res_report_video_hate_issues", "Incitación al odio o contenido abusivo");
        languageMap.put("gss_res_report_video_violence_issues", "Violencia sangrienta o contenido obsceno");
        languageMap.put("gss_res_report_video_spam_issues", "Spam o contenido malicioso");
        languageMap.put("gss_res_video_list_btn", "Lista de video");
        // The relative-time texts here and below include a leading space. Those for plural units
        // contain a literal x, not a Formatter specifier, so String.format leaves the x in place
        // and any number must be substituted by other means.
        languageMap.put("gss_res_minute_ago", " hace 1 minuto");
        languageMap.put("gss_res_minutes_ago", " hace x minutos");
        languageMap.put("gss_res_hour_ago", " hace 1 hora");
        languageMap.put("gss_res_hours_ago", " hace x horas");
        languageMap.put("gss_res_day_ago", " hace 1 día");
        languageMap.put("gss_res_days_ago", " hace x días");
        languageMap.put("gss_res_video_comment_title", "Comentarios");
        // %1$s takes the first argument, so ("Ana") gives "Clipped by Ana".
        languageMap.put("gss_res_video_clipped_by", "Clipped by %1$s");
        languageMap.put("gss_res_video_comment_empty", "No Comentario");
        languageMap.put("gss_res_video_error", "No se pudo cargar el video");
        languageMap.put("gss_res_video_empty", "No Video");
        languageMap.put("gss_res_profile", "Cuenta");
        languageMap.put("gss_res_Mini_streamer", "Mini-streamer");
        languageMap.put("gss_res_forbid_warning_string", "Alcanza Lv.%1s para desbloquear");
        languageMap.put("gss_res_barrage_color_string", "Comentarios de colores");
        languageMap.put("gss_res_barrage_position_string", "Comentarios estacionarios");
        languageMap.put("gss_res_barrage_bubble_string", "Bubbles de Comentarios");
        languageMap.put("gss_res_perk_settings_string", "Configuración de beneficios");
        languageMap.put("gss_res_perk_welcome_effect_string", "Efecto de bienvenida");
        languageMap.put("gss_res_perk_enable_title_string", "Habilitar el efecto de bienvenida");
        languageMap.put("gss_res_perk_enable_des_string", "Enciéndelo para mostrar el efecto de bienvenida.");
        languageMap.put("gss_res_perk_own_effects_string", "Efectos de bienvenida propios");
        languageMap.put("gss_res_perk_select_effects_string", "Seleccione un Efecto de Bienvenida Preferido");
        languageMap.put("gss_res_use_warning_string", "Usar");
        // Two arguments fill name and level in order. For example, ("Ana", "10") gives
        // "¡Felicidades! Ana ha alcanzado el nivel 10!"
        languageMap.put("gss_res_rtm_system_user_upgrade_string", "¡Felicidades! %1$s ha alcanzado el nivel %2$s!");
        languageMap.put("gss_res_congratulations_upgrade_string", "¡Felicitaciones! ¡Has desbloqueado una nueva ventaja!");
        // One argument fills the level. For example, ("3") gives "Desbloquea este beneficio en
        // Lv.3".
        languageMap.put("gss_res_unlock_perk_warning_string", "Desbloquea este beneficio en Lv.%1$s");
        languageMap.put("gss_res_btn_privilege_submit_context", "OK");
        languageMap.put("gss_res_watch_home_live_string", "Entrar");
        languageMap.put("gss_res_watch_all_live_string", "Todos");
        languageMap.put("gss_res_watch_rec_live_string", "Recomendado");
        languageMap.put("gss_res_not_live_warning_string", "Aún no hay otras transmisiones.");
        languageMap.put("gss_res_not_live_net_string", "La conexión falló. Vuelve a intentarlo más tarde.");
        languageMap.put("gss_res_float_video_warning_string", "Mirar");
        languageMap.put("gss_res_not_float_live_warn_text", "Este canal no admite el modo de imagen en imagen en este momento");
        languageMap.put("gss_res_float_live_error_text", "Detectando parámetros de transmisión...");
        languageMap.put("gss_res_float_live_offline_text", "Offline");
        languageMap.put("gss_res_game_gold_not_enough", "Monedas Insuficiente %2$s");
    }

    /**
     * A plain HashMap lookup with no fallback. A key not loaded in the constructor returns null,
     * and so does a null key, because no entry was put under null.
     */
    @Override
    public String getString(String stringKey) {
        // Matching is exact and case-sensitive. For example, "gss_res_Mini_streamer" is found only
        // with its capital M, and "gss_res_mini_streamer" returns null.
        return languageMap.get(stringKey);
    }

    /**
     * Returns a fixed language tag in underscore form, which matches new Locale("es",
     * "ES").toString().
     */
    @Override
    public String getLanguage() {
        return "es_ES";
    }

    /**
     * Returns the constant 3. This class gives the number no other meaning, so any interpretation
     * belongs to code outside it.
     */
    @Override
    public int getType() {
        return 3;
    }
}
