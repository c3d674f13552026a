package com.lorlabex.ui.account.resource;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int kg_ui_account__btn_text=0x7f0600f0;

    public static final int kg_ui_account__content=0x7f0600f1;

    public static final int kg_ui_account__pop_title=0x7f0600f2;

    public static final int kg_ui_account__small_title=0x7f0600f3;

    public static final int kg_ui_account__title=0x7f0600f4;
  }

  public static final class drawable {
    private drawable() {}

    public static final int kg_ui_account__account_name_line=0x7f080279;

    public static final int kg_ui_account__account_name_panel=0x7f08027a;

    public static final int kg_ui_account__account_name_panel_select=0x7f08027b;

    public static final int kg_ui_account__bg_account=0x7f08027c;

    public static final int kg_ui_account__bg_account_name=0x7f08027d;

    public static final int kg_ui_account__bg_account_panel=0x7f08027e;

    public static final int kg_ui_account__bg_check=0x7f08027f;

    public static final int kg_ui_account__bg_list_1=0x7f080280;

    public static final int kg_ui_account__bg_list_2=0x7f080281;

    public static final int kg_ui_account__bg_popup=0x7f080282;

    public static final int kg_ui_account__bg_popup_title=0x7f080283;

    public static final int kg_ui_account__bg_roles_tips=0x7f080284;

    public static final int kg_ui_account__bg_tips=0x7f080285;

    public static final int kg_ui_account__bg_toast=0x7f080286;

    public static final int kg_ui_account__bg_top_title=0x7f080287;

    public static final int kg_ui_account__btn_back=0x7f080288;

    public static final int kg_ui_account__btn_blue=0x7f080289;

    public static final int kg_ui_account__btn_blue_small=0x7f08028a;

    public static final int kg_ui_account__btn_close=0x7f08028b;

    public static final int kg_ui_account__btn_green=0x7f08028c;

    public static final int kg_ui_account__btn_green_small=0x7f08028d;

    public static final int kg_ui_account__btn_popup_close=0x7f08028e;

    public static final int kg_ui_account__btn_popup_red=0x7f08028f;

    public static final int kg_ui_account__def_kg_avatar=0x7f080290;

    public static final int kg_ui_account__def_role_avatar=0x7f080291;

    public static final int kg_ui_account__icon_account_facebook=0x7f080292;

    public static final int kg_ui_account__icon_account_frame=0x7f080293;

    public static final int kg_ui_account__icon_account_google=0x7f080294;

    public static final int kg_ui_account__icon_account_kg=0x7f080295;

    public static final int kg_ui_account__icon_account_vk=0x7f080296;

    public static final int kg_ui_account__icon_account_wechat=0x7f080297;

    public static final int kg_ui_account__icon_check=0x7f080298;

    public static final int kg_ui_account__icon_close=0x7f080299;

    public static final int kg_ui_account__icon_list_check=0x7f08029a;

    public static final int kg_ui_account__icon_off=0x7f08029b;

    public static final int kg_ui_account__icon_on=0x7f08029c;

    public static final int kg_ui_account__role_list_bg=0x7f08029d;

    public static final int kg_ui_account__title_kg_bg=0x7f08029e;

    public static final int kg_ui_account__title_kglogo=0x7f08029f;

    public static final int kg_ui_account__title_other_divider=0x7f0802a0;
  }
}
