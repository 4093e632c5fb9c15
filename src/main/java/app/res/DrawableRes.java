/*
 * Maps drawable names to fixed int ids as public static final fields of a final class, so other
 * code can name a drawable instead of writing its number. Fields with an inline value are
 * compile-time constants that callers copy into their own bytecode. The blank ones declared
 * through the middle of the class are filled by the static initializer at the bottom and read from
 * this class at runtime. Taken together, the inline and static values interleave into one numbered
 * run, which the static block lists in rising order.
 */
package app.res;

public final class DrawableRes {
    /**
     * Blank final set to 2131230726 in the static block; the next inline field holds 2131230727
     * and the next static assignment 2131230728, which shows how the two kinds of field share one
     * run of values.
     */
    public final static int abc_ab_share_pack_mtrl_alpha;
    /**
     * Constant variable: a new value here reaches other classes only after they are recompiled,
     * because they hold the inlined number.
     */
    public final static int abc_action_bar_item_background_material = 2131230727;
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131230737;
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131230738;
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
    public final static int abc_control_background_material = 2131230744;
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131230748;
    public final static int abc_ic_clear_material = 2131230749;
    public final static int abc_ic_go_search_api_material = 2131230751;
    public final static int abc_ic_menu_overflow_material = 2131230754;
    public final static int abc_ic_search_api_material = 2131230758;
    public final static int abc_ic_star_black_16dp = 2131230759;
    public final static int abc_ic_star_black_36dp = 2131230760;
    public final static int abc_ic_star_black_48dp = 2131230761;
    public final static int abc_ic_star_half_black_16dp = 2131230762;
    public final static int abc_ic_star_half_black_36dp = 2131230763;
    public final static int abc_ic_star_half_black_48dp = 2131230764;
    public final static int abc_ic_voice_search_api_material = 2131230765;
    public final static int abc_item_background_holo_dark = 2131230766;
    public final static int abc_item_background_holo_light = 2131230767;
    public final static int abc_list_divider_material = 2131230768;
    public final static int abc_list_focused_holo = 2131230770;
    public final static int abc_list_longpressed_holo = 2131230771;
    public final static int abc_list_pressed_holo_dark = 2131230772;
    public final static int abc_list_pressed_holo_light = 2131230773;
    public final static int abc_list_selector_background_transition_holo_dark = 2131230774;
    public final static int abc_list_selector_background_transition_holo_light = 2131230775;
    public final static int abc_list_selector_disabled_holo_dark = 2131230776;
    public final static int abc_list_selector_disabled_holo_light = 2131230777;
    public final static int abc_list_selector_holo_dark = 2131230778;
    public final static int abc_list_selector_holo_light = 2131230779;
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131230785;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
    public final static int abc_scrubber_primary_mtrl_alpha = 2131230788;
    public final static int abc_scrubber_track_mtrl_alpha = 2131230789;

    public final static int abc_tab_indicator_mtrl_alpha = 2131230798;

    /**
     * Inline constant 2131230811, one above the highest static-block value 2131230810, so it ends
     * the run of names starting with abc_.
     */
    public final static int abc_vector_test = 2131230811;
    public final static int notification_icon_background = 2131230973;
    public final static int notification_template_icon_bg = 2131230974;
    public final static int notification_template_icon_low_bg = 2131230975;
    public final static int notify_panel_notification_icon_bg = 2131230977;

    public final static int tooltip_frame_dark = 2131231065;
    public final static int tooltip_frame_light = 2131231066;
    /**
     * From here down the list mixes blank finals with inline constants; each blank one needs
     * exactly one assignment in the static block or the class will not compile.
     */
    public final static int abc_cab_background_internal_bg;
    public final static int abc_btn_borderless_material;
    public final static int abc_btn_colored_material;
    public final static int abc_textfield_activated_mtrl_alpha;
    public final static int abc_textfield_search_default_mtrl_alpha;
    public final static int abc_btn_radio_material;
    public final static int abc_ratingbar_indicator_material;
    public final static int abc_text_select_handle_left_mtrl_light;
    public final static int abc_text_select_handle_left_mtrl_dark;
    public final static int abc_btn_check_material;
    public final static int abc_btn_check_material_anim;
    public final static int abc_ratingbar_small_material;
    public final static int abc_spinner_mtrl_am_alpha;
    public final static int abc_textfield_search_material;
    public final static int abc_textfield_default_mtrl_alpha;
    public final static int abc_edit_text_material;
    public final static int abc_btn_radio_material_anim;
    /**
     * Inline value 2131230976 among blank fields; declaration position has no effect on the value,
     * since each field is set independently.
     */
    public final static int notification_tile_bg = 2131230976;
    public final static int abc_text_select_handle_middle_mtrl_light;
    public final static int abc_text_select_handle_middle_mtrl_dark;
    public final static int abc_spinner_textfield_background_material;
    public final static int abc_cab_background_top_material;
    public final static int abc_seekbar_tick_mark_material;
    public final static int abc_popup_background_mtrl_mult;
    public final static int abc_cab_background_top_mtrl_alpha;
    public final static int abc_list_divider_mtrl_alpha;
    public final static int abc_dialog_material_background;
    public final static int abc_text_select_handle_right_mtrl_light;
    public final static int abc_textfield_search_activated_mtrl_alpha;
    public final static int abc_btn_default_mtrl_shape;
    public final static int abc_ic_ab_back_material;
    public final static int abc_menu_hardkey_panel_mtrl_mult;

    public final static int abc_text_cursor_material;
    public final static int abc_seekbar_track_material;
    public final static int abc_seekbar_thumb_material;
    public final static int abc_tab_indicator_material;
    /**
     * The check-to-on frames are split apart: the 015 frame here holds 2131230732 while the 000
     * frame, declared much lower, holds 2131230731.
     */
    public final static int abc_btn_check_to_on_mtrl_015= 2131230732;
    public final static int btn_checkbox_checked_mtrl = 2131230845;
    /**
     * Blank final filled with 2131230804 in the static block, next to its light counterpart at
     * 2131230805.
     */
    public final static int abc_text_select_handle_right_mtrl_dark;
    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230846;
    public final static int abc_switch_track_mtrl_alpha;
    public final static int abc_switch_thumb_material;
    public final static int abc_ratingbar_material;

    public final static int notification_action_background = 2131230966;
    public final static int btn_radio_off_mtrl = 2131230852;
    /**
     * The copy, cut, select-all, paste, commit and share menu icons are blank here and receive
     * 2131230752, 2131230753, 2131230756, 2131230755, 2131230750 and 2131230757 in the static
     * block.
     */
    public final static int abc_ic_menu_copy_mtrl_am_alpha;
    public final static int abc_ic_menu_cut_mtrl_alpha;
    public final static int abc_ic_menu_selectall_mtrl_alpha;
    public final static int btn_radio_on_to_off_mtrl_animation = 2131230855;
    public final static int abc_ic_menu_paste_mtrl_am_alpha;
    public final static int abc_ic_commit_search_api_mtrl_alpha;
    public final static int abc_ic_menu_share_mtrl_alpha;
    /**
     * Inline constant 2131230848, placed between the checked and unchecked checkbox ids 2131230845
     * through 2131230847 declared elsewhere.
     */
    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230848;
    public final static int btn_radio_on_mtrl = 2131230854;
    public final static int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public final static int btn_checkbox_unchecked_mtrl = 2131230847;
    public final static int btn_radio_off_to_on_mtrl_animation = 2131230853;
    public final static int notification_bg_low_pressed = 2131230970;
    public final static int notification_bg_low_normal = 2131230969;
    public final static int notification_bg_low = 2131230968;
    public final static int notification_bg_normal_pressed = 2131230972;
    public final static int notification_bg_normal = 2131230971;

    /**
     * Holds 2131230967, the lowest of the notification background ids, although it is declared
     * after the others.
     */
    public final static int notification_bg = 2131230967;

    static {
        // Runs once on class initialization; the assignments go in rising value order from
        // 2131230726 to 2131230810. That order keeps the list easy to check, but nothing depends
        // on it, because no assignment reads another field.
        abc_ab_share_pack_mtrl_alpha = 2131230726;
        abc_btn_borderless_material = 2131230728;
        abc_btn_check_material = 2131230729;
        abc_btn_check_material_anim = 2131230730;
        abc_btn_colored_material = 2131230733;
        abc_btn_default_mtrl_shape = 2131230734;
        abc_btn_radio_material = 2131230735;
        abc_btn_radio_material_anim = 2131230736;
        abc_cab_background_internal_bg = 2131230741;
        abc_cab_background_top_material = 2131230742;
        abc_cab_background_top_mtrl_alpha = 2131230743;
        abc_dialog_material_background = 2131230745;
        abc_edit_text_material = 2131230746;
        abc_ic_ab_back_material = 2131230747;
        abc_ic_commit_search_api_mtrl_alpha = 2131230750;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
        abc_ic_menu_cut_mtrl_alpha = 2131230753;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
        abc_ic_menu_selectall_mtrl_alpha = 2131230756;
        abc_ic_menu_share_mtrl_alpha = 2131230757;
        abc_list_divider_mtrl_alpha = 2131230769;
        abc_menu_hardkey_panel_mtrl_mult = 2131230780;
        abc_popup_background_mtrl_mult = 2131230781;
        abc_ratingbar_indicator_material = 2131230782;
        abc_ratingbar_material = 2131230783;
        abc_ratingbar_small_material = 2131230784;
        abc_seekbar_thumb_material = 2131230790;
        abc_seekbar_tick_mark_material = 2131230791;
        abc_seekbar_track_material = 2131230792;
        abc_spinner_mtrl_am_alpha = 2131230793;
        abc_spinner_textfield_background_material = 2131230794;
        abc_switch_thumb_material = 2131230795;
        abc_switch_track_mtrl_alpha = 2131230796;
        abc_tab_indicator_material = 2131230797;
        abc_text_cursor_material = 2131230799;
        abc_text_select_handle_left_mtrl_dark = 2131230800;
        abc_text_select_handle_left_mtrl_light = 2131230801;
        abc_text_select_handle_middle_mtrl_dark = 2131230802;
        abc_text_select_handle_middle_mtrl_light = 2131230803;
        abc_text_select_handle_right_mtrl_dark = 2131230804;
        abc_text_select_handle_right_mtrl_light = 2131230805;
        abc_textfield_activated_mtrl_alpha = 2131230806;
        abc_textfield_default_mtrl_alpha = 2131230807;
        abc_textfield_search_activated_mtrl_alpha = 2131230808;
        abc_textfield_search_default_mtrl_alpha = 2131230809;
        // Last assignment; any new blank final added above needs a matching line in this block.
        abc_textfield_search_material = 2131230810;
    }
}
