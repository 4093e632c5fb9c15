/*
 * Maps dimension names to fixed int ids as public static final fields of a final class, so other
 * code can refer to a dimension by field name instead of by a raw number. Most fields get their
 * value inline, which makes each one a compile-time constant that the Java compiler copies into
 * every class that reads it. Twelve fields are declared blank and are filled by the static
 * initializer at the bottom, so readers load those from this class when it is initialized. There
 * are no methods, and no value changes after class initialization.
 */
package app.res;

//尺寸资源类
public final class DimenRes {
    /**
     * An int field that is final, static and initialized with a literal is a constant variable, so
     * callers compile the number into their own bytecode. Changing a value here therefore only
     * reaches callers after they are recompiled, while such a field can still be used in switch
     * case labels and annotation arguments.
     */
    public final static int abc_action_bar_content_inset_material = 2131165844;
    public final static int abc_action_bar_elevation_material = 2131165849;
    public final static int abc_action_bar_overflow_padding_end_material = 2131165851;
    public final static int abc_action_button_min_height_material = 2131165857;
    public final static int abc_action_button_min_width_material = 2131165858;
    /**
     * Declaration order does not follow value order: the subtitle margins hold 2131165855 and
     * 2131165856 but come after the min-width field holding 2131165858. A field can be added or
     * moved anywhere without affecting the others.
     */
    public final static int abc_action_bar_subtitle_bottom_margin_material = 2131165855;
    public final static int abc_action_bar_subtitle_top_margin_material = 2131165856;
    /**
     * Blank final with no initializer here; its value 2131165853 is set in the static block.
     * Because it is not a constant variable, callers read it at runtime instead of inlining it,
     * and it cannot serve as a switch case label.
     */
    public final static int abc_action_bar_stacked_max_height;
    public final static int abc_alert_dialog_button_dimen=2131165861;
    public final static int notification_small_icon_background_padding=2131166174;
    /**
     * Blank final assigned 2131165867 in the static block, so it follows the same runtime-read
     * rule as the stacked action-bar field above.
     */
    public final static int abc_config_prefDialogWidth;
    public final static int abc_text_size_title_material_toolbar=2131165921;
    public final static int abc_dialog_min_width_major=2131165878;
    public final static int abc_action_bar_stacked_tab_max_width;
    public final static int abc_action_bar_content_inset_with_nav=2131165845;
    public final static int notification_small_icon_size_as_large=2131166175;
    public final static int notification_subtext_size=2131166176;
    public final static int abc_text_size_medium_material=2131165914;
    public final static int abc_text_size_subtitle_material_toolbar=2131165919;
    public final static int abc_action_button_min_width_overflow_material=2131165859;
    public final static int abc_action_bar_default_padding_start_material=2131165848;
    public final static int notification_large_icon_width=2131166169;
    public final static int abc_alert_dialog_button_bar_height=2131165860;
    public final static int abc_action_bar_default_height_material=2131165846;
    public final static int abc_text_size_menu_header_material=2131165915;
    public final static int abc_text_size_display_3_material=2131165910;
    /**
     * The preferred width here and the preferred height declared further down are both blank and
     * are filled in the static block, width with 2131165899 and height with 2131165898.
     */
    public final static int abc_search_view_preferred_width;
    public final static int notification_action_text_size=2131166165;
    public final static int abc_dropdownitem_icon_width;
    public final static int abc_dropdownitem_text_padding_left;
    public final static int abc_text_size_display_1_material=2131165908;
    public final static int abc_text_size_body_2_material=2131165905;
    public final static int compat_notification_large_icon_max_width=2131165933;
    public final static int notification_media_narrow_margin=2131166171;
    public final static int abc_text_size_title_material=2131165920;
    public final static int notification_large_icon_height=2131166168;
    public final static int notification_main_column_padding_top=2131166170;
    public final static int notification_right_icon_size=2131166172;
    public final static int notification_right_side_padding_top=2131166173;
    /**
     * Assigned 2131165866 in the static block; reading it triggers initialization of this class if
     * that has not happened yet.
     */
    public final static int abc_cascading_menus_min_smallest_width;
    public final static int abc_text_size_body_1_material=2131165904;
    public final static int notification_action_icon_size=2131166164;

    public final static int abc_text_size_small_material=2131165917;
    public final static int abc_text_size_display_2_material=2131165909;
    public final static int compat_notification_large_icon_max_height=2131165932;

    public final static int abc_action_bar_icon_vertical_padding_material=2131165850;
    public final static int abc_search_view_preferred_height;
    public final static int abc_text_size_headline_material=2131165912;
    public final static int abc_text_size_display_4_material=2131165911;
    public final static int abc_seekbar_track_progress_height_material=2131165901;
    public final static int abc_text_size_button_material=2131165906;
    public final static int abc_action_bar_overflow_padding_start_material=2131165852;
    public final static int abc_text_size_subhead_material=2131165918;

    public final static int abc_text_size_large_material=2131165913;

    public final static int abc_dialog_padding_top_material=2131165881;
    public final static int abc_dialog_title_divider_material=2131165882;
    public final static int abc_dialog_list_padding_top_no_title=2131165877;
    public final static int abc_edit_text_inset_horizontal_material=2131165889;
    public final static int abc_button_inset_vertical_material=2131165863;

    public final static int abc_button_padding_vertical_material=2131165865;
    public final static int abc_dropdownitem_text_padding_right=2131165887;
    public final static int abc_button_inset_horizontal_material=2131165862;
    public final static int abc_button_padding_horizontal_material=2131165864;
    public final static int abc_control_inset_material=2131165869;

    public final static int abc_select_dialog_padding_start_material=2131165902;
    public final static int abc_dialog_corner_radius_material=2131165871;
    public final static int abc_control_corner_material=2131165868;

    /**
     * Only an int id is stored here; no alpha fraction or other measurement is held in this class.
     */
    public final static int disabled_alpha_material_light=2131165982;
    public final static int disabled_alpha_material_dark=2131165981;

    public final static int abc_disabled_alpha_material_light=2131165884;
    public final static int hint_pressed_alpha_material_light=2131165992;
    public final static int hint_pressed_alpha_material_dark=2131165991;
    public final static int abc_dialog_fixed_height_minor=2131165873;
    public final static int abc_dialog_padding_material=2131165880;
    public final static int hint_alpha_material_dark=2131165989;
    public final static int hint_alpha_material_light=2131165990;
    public final static int abc_text_size_menu_material=2131165916;
    public final static int abc_switch_padding=2131165903;
    public final static int abc_dialog_fixed_width_major=2131165874;
    public final static int abc_dialog_fixed_width_minor=2131165875;

    public final static int abc_seekbar_track_background_height_material=2131165900;
    public final static int compat_control_corner_material=2131165931;
    public final static int abc_control_padding_material=2131165870;
    public final static int compat_button_padding_horizontal_material=2131165929;
    public final static int compat_button_padding_vertical_material=2131165930;
    public final static int notification_top_pad_large_text=2131166178;
    public final static int abc_disabled_alpha_material_dark=2131165883;
    public final static int notification_content_margin_start=2131166167;
    public final static int notification_big_circle_margin=2131166166;
    public final static int compat_button_inset_horizontal_material=2131165927;
    public final static int compat_button_inset_vertical_material=2131165928;
    public final static int abc_list_item_padding_horizontal_material=2131165895;
    public final static int abc_panel_menu_list_width=2131165896;
    public final static int abc_list_item_height_small_material=2131165894;
    public final static int abc_list_item_height_large_material=2131165892;
    public final static int abc_list_item_height_material=2131165893;
    public final static int abc_progress_bar_height_material=2131165897;
    public final static int abc_floating_window_z=2131165891;
    public final static int abc_dialog_fixed_height_major=2131165872;
    public final static int highlight_alpha_material_colored=2131165986;
    public final static int highlight_alpha_material_light=2131165988;
    public final static int highlight_alpha_material_dark=2131165987;
    public final static int tooltip_corner_radius=2131166184;
    public final static int tooltip_horizontal_padding=2131166185;
    public final static int tooltip_vertical_padding=2131166189;
    public final static int tooltip_margin=2131166186;

    public final static int abc_edit_text_inset_top_material=2131165890;
    public final static int notification_top_pad=2131166177;
    public final static int abc_dialog_min_width_minor=2131165879;

    public final static int abc_edit_text_inset_bottom_material=2131165888;
    /**
     * Blank final filled with 2131166190 in the static block, one of four tooltip fields handled
     * that way.
     */
    public final static int tooltip_y_offset_non_touch;
    public final static int abc_text_size_caption_material=2131165907;


    public final static int abc_action_bar_default_padding_end_material=2131165847;
    /**
     * The four blank tooltip fields, covering the precise-anchor threshold, the precise-anchor
     * extra offset and the touch and non-touch vertical offsets, take 2131166188, 2131166187,
     * 2131166191 and 2131166190 in the static block.
     */
    public final static int tooltip_precise_anchor_threshold;
    public final static int abc_dialog_list_padding_bottom_no_buttons=2131165876;
    public final static int tooltip_y_offset_touch;
    public final static int tooltip_precise_anchor_extra_offset;

    static {
        // Runs once, when the class is initialized, and must assign each blank final field exactly
        // once: leaving one out or assigning one twice is a compile error. No field read here
        // depends on another, so the order of these assignments does not matter.
        abc_action_bar_stacked_max_height = 2131165853;
        abc_action_bar_stacked_tab_max_width = 2131165854;
        abc_cascading_menus_min_smallest_width = 2131165866;
        abc_config_prefDialogWidth = 2131165867;
        abc_dropdownitem_icon_width = 2131165885;
        abc_dropdownitem_text_padding_left = 2131165886;
        abc_search_view_preferred_height = 2131165898;
        abc_search_view_preferred_width = 2131165899;
        tooltip_precise_anchor_extra_offset = 2131166187;
        tooltip_precise_anchor_threshold = 2131166188;
        tooltip_y_offset_non_touch = 2131166190;
        // Last blank final assigned; after this block ends, every field in the class holds its
        // final value.
        tooltip_y_offset_touch = 2131166191;
    }
}
