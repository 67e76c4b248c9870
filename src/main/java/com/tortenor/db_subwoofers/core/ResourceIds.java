/*
 * Copies Android resource identifiers from the generated R class into public static final int
 * fields, grouped by resource type into nested classes: strings, a menu, layouts, view ids, an XML
 * file, dimensions, drawables, colors and animations. Each field is assigned directly from the R
 * field of the same name, so its value is whatever the resource build gives that resource; nothing
 * here computes, caches or checks a value. Callers read a field such as
 * ResourceIds.StringResources.BTN_02 wherever an Android API takes a resource id. The nested
 * classes share no state and need no call order.
 */
package com.tortenor.db_subwoofers.core;

/**
 * Suppressing "unused" on the outer class also covers every nested class and field below, since a
 * class-level SuppressWarnings applies to all members it encloses. Tools that report members with
 * no references stay quiet for the whole table, and a field can sit here before any screen reads
 * it. A rename or deletion in the resource XML is still caught, because the R reference on the
 * right-hand side then fails to compile.
 */
@SuppressWarnings("unused")
public final class ResourceIds {

    /**
     * Each field holds the R.string id of the same name, so
     * Context.getString(ResourceIds.StringResources.APP_01) returns the same text as
     * Context.getString(R.string.APP_01). Whether these fields are compile-time constants depends
     * on R: if R.string fields are final constants, these are constant variables too, and javac
     * inlines them into callers and allows them as switch case labels. If R fields are not final,
     * each value is read from R once, when this nested class is first initialized, and a switch on
     * them will not compile.
     */
    public static final class StringResources {
        /**
         * The value is an int id, not the text. Android resolves it at lookup time against the
         * current configuration, so the same id can yield different text under different locales
         * without any change here.
         */
        public final static int APP_01 = R.string.APP_01;
        /**
         * The uppercase names in this table, BTN_, ERR_, FMW_, LNC_, NOT_, REQ_ and SUB_, are
         * copied exactly as R declares them. A field here and its R source must keep the same
         * spelling, because the initializer names the R field directly. Renaming a string in the
         * resource XML changes the generated R field name, and this line then fails to compile
         * until it is edited to match.
         */
        public final static int BTN_02 = R.string.BTN_02;
        public final static int BTN_03 = R.string.BTN_03;
        public final static int BTN_04 = R.string.BTN_04;
        public final static int BTN_05 = R.string.BTN_05;
        public final static int BTN_06 = R.string.BTN_06;
        public final static int BTN_07 = R.string.BTN_07;
        public final static int BTN_09 = R.string.BTN_09;
        public final static int BTN_10 = R.string.BTN_10;
        public final static int BTN_12 = R.string.BTN_12;
        public final static int BTN_13 = R.string.BTN_13;
        public final static int BTN_14 = R.string.BTN_14;
        public final static int BTN_15 = R.string.BTN_15;
        public final static int BTN_16 = R.string.BTN_16;
        public final static int BTN_17 = R.string.BTN_17;
        public final static int BTN_18 = R.string.BTN_18;
        public final static int BTN_19 = R.string.BTN_19;
        /**
         * ERR_ entries are plain string ids like the rest; nothing in this class ties them to an
         * exception type, an error code or a dialog. Where a caller shows one, it passes the int
         * to a string lookup as with any other entry in this table.
         */
        public final static int ERR_001_01 = R.string.ERR_001_01;
        public final static int ERR_004_01 = R.string.ERR_004_01;
        public final static int ERR_004_02 = R.string.ERR_004_02;
        public final static int ERR_005_01 = R.string.ERR_005_01;
        /**
         * ERR_007_00 is the only entry in this table whose last number group is 00. The suffix is
         * just part of the R field name, and the value is still whatever R.string.ERR_007_00
         * holds.
         */
        public final static int ERR_007_00 = R.string.ERR_007_00;
        public final static int ERR_009_01 = R.string.ERR_009_01;
        public final static int ERR_009_02 = R.string.ERR_009_02;
        public final static int ERR_012_02 = R.string.ERR_012_02;
        /**
         * FMW_ entries follow the same pattern: each is assigned from R.string with an identical
         * name. The numeric parts of these names are taken as they stand and carry no meaning that
         * this class reads or enforces; two entries with neighbouring suffixes are not required to
         * have neighbouring id values.
         */
        public final static int FMW_001_01 = R.string.FMW_001_01;
        public final static int FMW_001_02 = R.string.FMW_001_02;
        public final static int FMW_001_03 = R.string.FMW_001_03;
        public final static int FMW_002_01 = R.string.FMW_002_01;
        public final static int FMW_002_02 = R.string.FMW_002_02;
        public final static int FMW_002_04 = R.string.FMW_002_04;
        public final static int FMW_002_05 = R.string.FMW_002_05;
        public final static int FMW_003_01 = R.string.FMW_003_01;
        public final static int FMW_003_02 = R.string.FMW_003_02;
        public final static int FMW_003_03 = R.string.FMW_003_03;
        public final static int FMW_004_02 = R.string.FMW_004_02;
        public final static int FMW_005_01 = R.string.FMW_005_01;
        /**
         * LNC_ string ids. As with every int here, nothing stops a caller from passing one to an
         * API that expects another resource type, since Java sees only an int. Passing LNC_001_01
         * where a layout id is expected compiles, and the mismatch surfaces only when Android
         * resolves the id at run time.
         */
        public final static int LNC_001_01 = R.string.LNC_001_01;
        public final static int LNC_001_02 = R.string.LNC_001_02;
        public final static int LNC_002_01 = R.string.LNC_002_01;
        public final static int LNC_002_03 = R.string.LNC_002_03;
        public final static int LNC_003_01 = R.string.LNC_003_01;
        public final static int LNC_003_02 = R.string.LNC_003_02;
        public final static int LNC_004_01 = R.string.LNC_004_01;
        public final static int LNC_004_02 = R.string.LNC_004_02;
        public final static int LNC_004_04 = R.string.LNC_004_04;
        /**
         * NOT_001_01 sits alone between the LNC_ and REQ_ groups. Like its neighbours it maps
         * one-to-one to R.string.NOT_001_01, so removing that resource requires deleting this line
         * as well, or the build fails.
         */
        public final static int NOT_001_01 = R.string.NOT_001_01;
        /**
         * REQ_ string ids. Any placeholders inside these strings, such as format arguments, live
         * in the resource XML and are invisible here; a caller that formats one must pass
         * arguments matching that XML, and this table gives no hint of how many are needed.
         */
        public final static int REQ_001_01 = R.string.REQ_001_01;
        public final static int REQ_001_02 = R.string.REQ_001_02;
        public final static int REQ_001_03 = R.string.REQ_001_03;
        public final static int REQ_001_04 = R.string.REQ_001_04;
        public final static int REQ_001_05 = R.string.REQ_001_05;
        public final static int REQ_001_06 = R.string.REQ_001_06;
        public final static int REQ_001_07 = R.string.REQ_001_07;
        /**
         * A REQ_ entry may have more than one suffix under the same middle number, as with
         * REQ_001_01 through REQ_001_07 above. Each suffix is a separate R field and a separate id
         * value, so the entries are independent and can be added or removed one at a time.
         */
        public final static int REQ_002_01 = R.string.REQ_002_01;
        public final static int REQ_003_01 = R.string.REQ_003_01;
        public final static int REQ_004_01 = R.string.REQ_004_01;
        public final static int REQ_004_02 = R.string.REQ_004_02;
        public final static int REQ_004_03 = R.string.REQ_004_03;
        public final static int REQ_005_01 = R.string.REQ_005_01;
        public final static int REQ_005_02 = R.string.REQ_005_02;
        public final static int REQ_005_03 = R.string.REQ_005_03;
        public final static int REQ_006_01 = R.string.REQ_006_01;
        public final static int REQ_007_01 = R.string.REQ_007_01;
        public final static int REQ_007_02 = R.string.REQ_007_02;
        public final static int REQ_008_01 = R.string.REQ_008_01;
        public final static int REQ_009_01 = R.string.REQ_009_01;
        public final static int REQ_009_02 = R.string.REQ_009_02;
        public final static int REQ_010_01 = R.string.REQ_010_01;
        public final static int REQ_011_01 = R.string.REQ_011_01;
        /**
         * SUB_ string ids make up the largest uppercase group. Adding a new SUB_ string needs two
         * steps in order: declare it in the resource XML so R gains the field, then add the
         * matching line here. Doing the second step first fails to compile, because R.string has
         * no such field yet.
         */
        public final static int SUB_001_01 = R.string.SUB_001_01;
        public final static int SUB_001_06 = R.string.SUB_001_06;
        public final static int SUB_001_07 = R.string.SUB_001_07;
        public final static int SUB_002_01 = R.string.SUB_002_01;
        public final static int SUB_002_02 = R.string.SUB_002_02;
        public final static int SUB_002_03 = R.string.SUB_002_03;
        /**
         * The SUB_003_ run is long, but each line is independent: the order of declarations here
         * has no effect on the id values, which come from R. Reordering or inserting lines inside
         * this class is harmless.
         */
        public final static int SUB_003_01 = R.string.SUB_003_01;
        public final static int SUB_003_02 = R.string.SUB_003_02;
        public final static int SUB_003_03 = R.string.SUB_003_03;
        public final static int SUB_003_04 = R.string.SUB_003_04;
        public final static int SUB_003_05 = R.string.SUB_003_05;
        public final static int SUB_003_06 = R.string.SUB_003_06;
        public final static int SUB_003_07 = R.string.SUB_003_07;
        public final static int SUB_003_08 = R.string.SUB_003_08;
        public final static int SUB_003_09 = R.string.SUB_003_09;
        public final static int SUB_003_10 = R.string.SUB_003_10;
        public final static int SUB_003_11 = R.string.SUB_003_11;
        public final static int SUB_003_12 = R.string.SUB_003_12;
        public final static int SUB_003_13 = R.string.SUB_003_13;
        public final static int SUB_003_14 = R.string.SUB_003_14;
        public final static int SUB_003_15 = R.string.SUB_003_15;
        public final static int SUB_003_16 = R.string.SUB_003_16;
        public final static int SUB_003_17 = R.string.SUB_003_17;
        public final static int SUB_003_19 = R.string.SUB_003_19;
        /**
         * SUB_004_ entries, assigned from R.string like the rest. Keeping new lines next to their
         * name peers makes it easy to see that an entry already exists, since a duplicate field
         * name in the same class is a compile error rather than a silent override.
         */
        public final static int SUB_004_03 = R.string.SUB_004_03;
        public final static int SUB_004_04 = R.string.SUB_004_04;
        public final static int SUB_004_07 = R.string.SUB_004_07;
        public final static int SUB_004_08 = R.string.SUB_004_08;
        public final static int SUB_004_09 = R.string.SUB_004_09;
        public final static int SUB_004_10 = R.string.SUB_004_10;
        public final static int SUB_004_11 = R.string.SUB_004_11;
        public final static int SUB_004_12 = R.string.SUB_004_12;
        public final static int SUB_004_13 = R.string.SUB_004_13;
        public final static int SUB_004_14 = R.string.SUB_004_14;
        public final static int SUB_004_15 = R.string.SUB_004_15;
        public final static int SUB_004_16 = R.string.SUB_004_16;
        public final static int SUB_004_17 = R.string.SUB_004_17;
        public final static int SUB_004_18 = R.string.SUB_004_18;
        public final static int SUB_004_19 = R.string.SUB_004_19;
        public final static int SUB_004_21 = R.string.SUB_004_21;
        public final static int SUB_004_22 = R.string.SUB_004_22;
        public final static int SUB_004_23 = R.string.SUB_004_23;
        /**
         * SUB_005_ and SUB_006_ entries follow. If R.string fields are compile-time constants,
         * callers compiled against these fields hold the inlined number, not a reference, so a
         * rebuild of the resource table without recompiling those callers would leave them with
         * stale ids; a normal full build recompiles both together.
         */
        public final static int SUB_005_01 = R.string.SUB_005_01;
        public final static int SUB_005_02 = R.string.SUB_005_02;
        public final static int SUB_005_03 = R.string.SUB_005_03;
        public final static int SUB_005_04 = R.string.SUB_005_04;
        public final static int SUB_005_05 = R.string.SUB_005_05;
        public final static int SUB_005_06 = R.string.SUB_005_06;
        public final static int SUB_006_01 = R.string.SUB_006_01;
        public final static int SUB_006_02 = R.string.SUB_006_02;
        public final static int SUB_006_03 = R.string.SUB_006_03;
        public final static int SUB_006_04 = R.string.SUB_006_04;
        public final static int SUB_006_05 = R.string.SUB_006_05;
        public final static int SUB_006_06 = R.string.SUB_006_06;
        public final static int SUB_006_07 = R.string.SUB_006_07;
        public final static int SUB_006_08 = R.string.SUB_006_08;
        public final static int SUB_006_09 = R.string.SUB_006_09;
        /**
         * SUB_007_ and SUB_010_ close the uppercase block; below this point the names switch to
         * lowercase and, in several places, to a different naming scheme. Both kinds are handled
         * the same way, by straight assignment from R.string.
         */
        public final static int SUB_007_01 = R.string.SUB_007_01;
        public final static int SUB_010_01 = R.string.SUB_010_01;
        public final static int SUB_010_02 = R.string.SUB_010_02;
        public final static int SUB_010_03 = R.string.SUB_010_03;
        /**
         * Lowercase abc_ string ids are copied here under their R names. They are ordinary string
         * resources from this class's point of view and are read with the same string lookups;
         * this class adds nothing to how a library or screen uses them.
         */
        public final static int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        public final static int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        public final static int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        public final static int abc_action_mode_done = R.string.abc_action_mode_done;
        public final static int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        public final static int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
        public final static int abc_capital_off = R.string.abc_capital_off;
        public final static int abc_capital_on = R.string.abc_capital_on;
        /**
         * The abc_font_family_ entries are string resources, not font resources; their values are
         * strings that a caller must interpret itself. Passing one of these ids to a font lookup
         * such as ResourcesCompat.getFont would ask for a font resource of a different type and is
         * not what these ids are.
         */
        public final static int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
        public final static int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
        public final static int abc_font_family_button_material = R.string.abc_font_family_button_material;
        public final static int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
        public final static int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
        public final static int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
        public final static int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
        public final static int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
        public final static int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
        public final static int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
        public final static int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
        public final static int abc_font_family_title_material = R.string.abc_font_family_title_material;
        /**
         * Search-related string ids. Each is independent of the SearchView ids in IdResources: the
         * names overlap in theme, but the string and id resource types are separate tables, so
         * their int values differ and cannot be interchanged.
         */
        public final static int abc_search_hint = R.string.abc_search_hint;
        public final static int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        public final static int abc_searchview_description_query = R.string.abc_searchview_description_query;
        public final static int abc_searchview_description_search = R.string.abc_searchview_description_search;
        public final static int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        public final static int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
        public final static int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public final static int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        public final static int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        /**
         * appbar_scrolling_view_behavior and bottom_sheet_behavior are string ids too. Their text
         * is whatever the resource XML holds; this class exposes only the id, and a caller that
         * needs the text must look it up through Resources.
         */
        public final static int appbar_scrolling_view_behavior = R.string.appbar_scrolling_view_behavior;
        public final static int bottom_sheet_behavior = R.string.bottom_sheet_behavior;
        /**
         * cd_ string ids. These may be passed anywhere a string id is accepted, such as
         * View.setContentDescription after a getString lookup, or a content description attribute
         * in layout XML. The prefix itself is only part of the name and is not checked or used by
         * this class.
         */
        public final static int cd_analytics_image = R.string.cd_analytics_image;
        public final static int cd_auto_on_section = R.string.cd_auto_on_section;
        public final static int cd_autooff_section = R.string.cd_autooff_section;
        /**
         * cd_tortenor_image sits between cd_autooff_section and cd_connection_section rather than
         * in strict alphabetical order. Position inside the class has no effect on values or
         * behaviour, so it can stay where it is or move without consequence.
         */
        public final static int cd_tortenor_image = R.string.cd_tortenor_image;
        public final static int cd_connection_section = R.string.cd_connection_section;
        public final static int cd_device_list_image = R.string.cd_device_list_image;
        public final static int cd_deviceinfo_section = R.string.cd_deviceinfo_section;
        public final static int cd_firmware_section = R.string.cd_firmware_section;
        public final static int cd_guides_cell_title = R.string.cd_guides_cell_title;
        public final static int cd_in_use_with_section = R.string.cd_in_use_with_section;
        public final static int cd_input_eq_section = R.string.cd_input_eq_section;
        public final static int cd_inputs_oob_section = R.string.cd_inputs_oob_section;
        public final static int cd_inputs_section = R.string.cd_inputs_section;
        public final static int cd_location_permission_image = R.string.cd_location_permission_image;
        public final static int cd_low_pass_filter_section = R.string.cd_low_pass_filter_section;
        public final static int cd_mac_address_section = R.string.cd_mac_address_section;
        public final static int cd_phase_section = R.string.cd_phase_section;
        public final static int cd_roomeq_oob_section = R.string.cd_roomeq_oob_section;
        public final static int cd_roomeq_section = R.string.cd_roomeq_section;
        public final static int cd_rssi_section = R.string.cd_rssi_section;
        public final static int cd_serial_section = R.string.cd_serial_section;
        public final static int cd_slope_section = R.string.cd_slope_section;
        public final static int cd_stereo_settings_oob_section = R.string.cd_stereo_settings_oob_section;
        public final static int cd_stereo_settings_section = R.string.cd_stereo_settings_section;
        public final static int cd_trim_section = R.string.cd_trim_section;
        /**
         * character_counter_pattern and password_toggle_content_description are plain string ids.
         * If a caller formats character_counter_pattern with arguments, the number and type of
         * those arguments depend on the XML text, which is not visible from this table.
         */
        public final static int character_counter_pattern = R.string.character_counter_pattern;
        public final static int password_toggle_content_description = R.string.password_toggle_content_description;
        /**
         * The path_ entries are declared as strings in R. Whatever their text encodes is defined
         * in the resource XML; this class only passes the ids through, so a caller reads them with
         * getString like any other entry.
         */
        public final static int path_password_eye = R.string.path_password_eye;
        public final static int path_password_eye_mask_strike_through = R.string.path_password_eye_mask_strike_through;
        public final static int path_password_eye_mask_visible = R.string.path_password_eye_mask_visible;
        public final static int path_password_strike_through = R.string.path_password_strike_through;
        /**
         * room_eq_algorithm_version is a string id, so the version it names is text that lives in
         * the resource XML. Reading it requires a Context or Resources; the int here is only the
         * key to that text, not the version itself.
         */
        public final static int room_eq_algorithm_version = R.string.room_eq_algorithm_version;
        public final static int search_menu_title = R.string.search_menu_title;
        /**
         * Last entry of StringResources. Adding a new string resource only exposes it here once a
         * matching line is written; nothing generates this table from R automatically.
         */
        public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
    }

    /**
     * Holds a single menu resource id. A menu id is passed to MenuInflater.inflate(int, Menu),
     * typically from an options-menu callback, and the inflater fills the given Menu with the
     * items defined in that resource.
     */
    public static final class MenuResources {
        /**
         * Its value comes from R.menu, so it is unrelated to any R.id value even where item ids
         * inside that menu appear in IdResources. After inflation, menu item selections are
         * usually matched on item ids, not on this menu resource id.
         */
        public final static int menu_overflow = R.menu.menu_overflow;
    }

    /**
     * Layout resource ids, each assigned from the R.layout field of the same name. These are what
     * LayoutInflater.inflate and Activity.setContentView accept. Inflating a layout needs a
     * Context-backed inflater; the ints alone carry no view hierarchy.
     */
    public static final class LayoutResources {
        /**
         * abc_ layout ids are copied here under their R names. Whether any screen inflates them
         * directly is not decided here; the entries simply exist so code can name them through
         * this class.
         */
        public final static int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
        public final static int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
        public final static int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
        public final static int abc_action_menu_layout = R.layout.abc_action_menu_layout;
        public final static int abc_action_mode_bar = R.layout.abc_action_mode_bar;
        public final static int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
        public final static int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
        public final static int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
        public final static int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
        public final static int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
        public final static int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;
        public final static int abc_dialog_title_material = R.layout.abc_dialog_title_material;
        public final static int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
        public final static int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
        public final static int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
        public final static int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
        public final static int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
        public final static int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;
        public final static int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
        public final static int abc_screen_content_include = R.layout.abc_screen_content_include;
        public final static int abc_screen_simple = R.layout.abc_screen_simple;
        public final static int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
        public final static int abc_screen_toolbar = R.layout.abc_screen_toolbar;
        public final static int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
        public final static int abc_search_view = R.layout.abc_search_view;
        public final static int abc_select_dialog_material = R.layout.abc_select_dialog_material;
        public final static int abc_tooltip = R.layout.abc_tooltip;
        /**
         * activity_ layouts. An id from this group is suited to setContentView, which inflates the
         * layout and makes it the activity's content. Calling findViewById with an IdResources
         * value only finds views after that inflation has happened.
         */
        public final static int activity_first_launch = R.layout.activity_first_launch;
        public final static int activity_roomeq = R.layout.activity_roomeq;
        public final static int activity_single_fragment = R.layout.activity_single_fragment;
        public final static int browser_actions_context_menu_page = R.layout.browser_actions_context_menu_page;
        public final static int browser_actions_context_menu_row = R.layout.browser_actions_context_menu_row;
        /**
         * control_ layouts for reusable pieces. Inflating one with a parent and attachToRoot false
         * returns the root of the inflated layout, which the caller must then add to the parent;
         * with attachToRoot true the parent itself is returned instead.
         */
        public final static int control_discrete_selections = R.layout.control_discrete_selections;
        public final static int control_level_slider = R.layout.control_level_slider;
        /**
         * design_ layouts. Like the other entries they are fixed ints from R.layout; changing the
         * XML contents of one of these layouts leaves its field here untouched, and only renaming
         * or deleting the file affects this line.
         */
        public final static int design_bottom_navigation_item = R.layout.design_bottom_navigation_item;
        public final static int design_bottom_sheet_dialog = R.layout.design_bottom_sheet_dialog;
        public final static int design_layout_snackbar = R.layout.design_layout_snackbar;
        public final static int design_layout_snackbar_include = R.layout.design_layout_snackbar_include;
        public final static int design_layout_tab_icon = R.layout.design_layout_tab_icon;
        public final static int design_layout_tab_text = R.layout.design_layout_tab_text;
        public final static int design_menu_item_action_area = R.layout.design_menu_item_action_area;
        public final static int design_navigation_item = R.layout.design_navigation_item;
        public final static int design_navigation_item_header = R.layout.design_navigation_item_header;
        public final static int design_navigation_item_separator = R.layout.design_navigation_item_separator;
        public final static int design_navigation_item_subheader = R.layout.design_navigation_item_subheader;
        public final static int design_navigation_menu = R.layout.design_navigation_menu;
        public final static int design_navigation_menu_item = R.layout.design_navigation_menu_item;
        public final static int design_text_input_password_icon = R.layout.design_text_input_password_icon;
        /**
         * dialog_ layouts. A dialog built from one of these inflates the layout as its content;
         * the buttons and text views inside are found afterwards through IdResources values such
         * as dialog_message, which are separate ints from these layout ids.
         */
        public final static int dialog_device_lost = R.layout.dialog_device_lost;
        public final static int dialog_exit_roomeq = R.layout.dialog_exit_roomeq;
        public final static int dialog_leaving_proximity = R.layout.dialog_leaving_proximity;
        public final static int dialog_low_battery = R.layout.dialog_low_battery;
        public final static int dialog_microphone_permission = R.layout.dialog_microphone_permission;
        public final static int dialog_retry_update = R.layout.dialog_retry_update;
        public final static int dialog_roomeq_error = R.layout.dialog_roomeq_error;
        public final static int dialog_roomeq_frequency_testing = R.layout.dialog_roomeq_frequency_testing;
        public final static int dialog_update_failed = R.layout.dialog_update_failed;
        /**
         * fragment_ layouts. A fragment inflates its layout in onCreateView, usually passing the
         * container with attachToRoot false, because the fragment manager attaches the returned
         * view itself and attaching twice raises an exception.
         */
        public final static int fragment_audio_tuning = R.layout.fragment_audio_tuning;
        public final static int fragment_custom_eq = R.layout.fragment_custom_eq;
        public final static int fragment_device_info = R.layout.fragment_device_info;
        public final static int fragment_errors = R.layout.fragment_errors;
        public final static int fragment_firmware = R.layout.fragment_firmware;
        public final static int fragment_firmware_proximity = R.layout.fragment_firmware_proximity;
        public final static int fragment_first_launch = R.layout.fragment_first_launch;
        public final static int fragment_guide_detail = R.layout.fragment_guide_detail;
        public final static int fragment_guide_list = R.layout.fragment_guide_list;
        public final static int fragment_in_use_with_selection = R.layout.fragment_in_use_with_selection;
        public final static int fragment_input_info = R.layout.fragment_input_info;
        public final static int fragment_roomeq_calibration = R.layout.fragment_roomeq_calibration;
        public final static int fragment_roomeq_room_selection = R.layout.fragment_roomeq_room_selection;
        public final static int fragment_roomeq_sample_collection = R.layout.fragment_roomeq_sample_collection;
        public final static int fragment_roomeq_tuning = R.layout.fragment_roomeq_tuning;
        public final static int fragment_settings = R.layout.fragment_settings;
        public final static int fragment_stereo_settings = R.layout.fragment_stereo_settings;
        public final static int fragment_subwoofer_list = R.layout.fragment_subwoofer_list;
        /**
         * item_ layouts. These suit list rows, which an adapter inflates with the list as parent
         * and attachToRoot false, so the row picks up the parent's layout params without being
         * added twice; the adapter then binds each row's data.
         */
        public final static int item_guide = R.layout.item_guide;
        public final static int item_info_item_actionable = R.layout.item_info_item_actionable;
        public final static int item_info_item_continuous = R.layout.item_info_item_continuous;
        public final static int item_info_item_discrete = R.layout.item_info_item_discrete;
        public final static int item_info_item_discrete_descriptive = R.layout.item_info_item_discrete_descriptive;
        public final static int item_info_item_in_use_with = R.layout.item_info_item_in_use_with;
        public final static int item_info_item_large_text = R.layout.item_info_item_large_text;
        public final static int item_info_item_out_of_box = R.layout.item_info_item_out_of_box;
        public final static int item_info_item_text = R.layout.item_info_item_text;
        public final static int item_info_item_title = R.layout.item_info_item_title;
        public final static int item_sub_selection = R.layout.item_sub_selection;
        public final static int item_subwoofer = R.layout.item_subwoofer;
        public final static int item_subwoofer_guides = R.layout.item_subwoofer_guides;
        public final static int item_subwoofer_recovery = R.layout.item_subwoofer_recovery;
        /**
         * notification_ layouts. Layouts used inside a notification travel through RemoteViews,
         * which take a package name and a layout id; only view classes that RemoteViews supports
         * can render there, which is a limit of the platform rather than of this table.
         */
        public final static int notification_action = R.layout.notification_action;
        public final static int notification_action_tombstone = R.layout.notification_action_tombstone;
        public final static int notification_media_action = R.layout.notification_media_action;
        public final static int notification_media_cancel_action = R.layout.notification_media_cancel_action;
        public final static int notification_template_big_media = R.layout.notification_template_big_media;
        public final static int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
        public final static int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
        public final static int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
        public final static int notification_template_custom_big = R.layout.notification_template_custom_big;
        public final static int notification_template_icon_group = R.layout.notification_template_icon_group;
        public final static int notification_template_lines_media = R.layout.notification_template_lines_media;
        public final static int notification_template_media = R.layout.notification_template_media;
        public final static int notification_template_media_custom = R.layout.notification_template_media_custom;
        public final static int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public final static int notification_template_part_time = R.layout.notification_template_part_time;
        /**
         * select_dialog_ and spinner dropdown layouts. An id from this group can be handed to an
         * ArrayAdapter constructor as its row layout; ArrayAdapter then expects a TextView, either
         * as the root or at a text view id given separately.
         */
        public final static int select_dialog_item_material = R.layout.select_dialog_item_material;
        public final static int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
        public final static int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
        public final static int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
        /**
         * The toolbar layouts share names with toolbar ids in IdResources: LayoutResources.toolbar
         * comes from R.layout and IdResources.toolbar from R.id. They are different resource
         * types, so the ints differ, and using one where the other is expected fails only at run
         * time.
         */
        public final static int toolbar = R.layout.toolbar;
        public final static int toolbar_back_icon = R.layout.toolbar_back_icon;
        public final static int toolbar_close_icon = R.layout.toolbar_close_icon;
        /**
         * Last entry of LayoutResources; a new layout file needs a matching line here before code
         * can name it through this class.
         */
        public final static int toolbar_no_icon = R.layout.toolbar_no_icon;
    }

    /**
     * View and item ids from R.id. These are what findViewById, menu item matching and constraint
     * or fragment container arguments take. Unlike the other holders, this class writes "public
     * static final" instead of "public final static"; Java treats the two modifier orders
     * identically, so the difference changes nothing.
     */
    public static final class IdResources {
        /**
         * action_ ids. findViewById searches only the hierarchy it is called on, so an id from
         * this group returns null when the view carrying it is not part of that hierarchy, even
         * though the int itself is valid.
         */
        public static final int action0 = R.id.action0;
        public static final int action_bar = R.id.action_bar;
        public static final int action_bar_activity_content = R.id.action_bar_activity_content;
        public static final int action_bar_container = R.id.action_bar_container;
        public static final int action_bar_root = R.id.action_bar_root;
        public static final int action_bar_spinner = R.id.action_bar_spinner;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int action_container = R.id.action_container;
        public static final int action_context_bar = R.id.action_context_bar;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_menu_divider = R.id.action_menu_divider;
        public static final int action_menu_presenter = R.id.action_menu_presenter;
        public static final int action_mode_bar = R.id.action_mode_bar;
        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = R.id.action_mode_close_button;
        public static final int action_text = R.id.action_text;
        /**
         * R.id values must be unique per name but may be assigned to several views across layouts;
         * findViewById returns the first match in a depth-first search, so a layout that reuses
         * one of these ids twice can return the wrong view.
         */
        public static final int actions = R.id.actions;
        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
        public static final int add = R.id.add;
        public static final int alertTitle = R.id.alertTitle;
        public static final int all = R.id.all;
        public static final int always = R.id.always;
        /**
         * analyticsOptionToggle keeps the camelCase spelling used in R. Field names here must
         * match R exactly, including case, because the initializer names the R field;
         * R.id.analyticsOptionToggle and R.id.analytics_option_toggle would be distinct fields.
         */
        public static final int analyticsOptionToggle = R.id.analyticsOptionToggle;
        public static final int async = R.id.async;
        public static final int auto = R.id.auto;
        public static final int beginning = R.id.beginning;
        public static final int blocking = R.id.blocking;
        public static final int body_firmware = R.id.body_firmware;
        public static final int bottom = R.id.bottom;
        public static final int browser_actions_header_text = R.id.browser_actions_header_text;
        public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
        public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
        public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
        public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
        public static final int buttonPanel = R.id.buttonPanel;
        /**
         * button_ ids. A click listener set on the view found by one of these ids is tied to that
         * view instance; re-inflating the layout creates new views, and listeners must be set
         * again on them.
         */
        public static final int button_audio_tuning = R.id.button_audio_tuning;
        public static final int button_error = R.id.button_error;
        public static final int button_firmware = R.id.button_firmware;
        public static final int button_rename_cancel = R.id.button_rename_cancel;
        public static final int button_rename_confirm = R.id.button_rename_confirm;
        public static final int button_rename_start = R.id.button_rename_start;
        /**
         * calibration_ ids refer to views inside some layout; this class does not record which
         * layout contains which id, so the pairing between an id here and a layout in
         * LayoutResources lives only in the XML.
         */
        public static final int calibration_body_text = R.id.calibration_body_text;
        public static final int calibration_header_image = R.id.calibration_header_image;
        public static final int cancel_action = R.id.cancel_action;
        public static final int center = R.id.center;
        public static final int centerCrop = R.id.centerCrop;
        public static final int centerInside = R.id.centerInside;
        public static final int chains = R.id.chains;
        public static final int checkbox = R.id.checkbox;
        public static final int chronometer = R.id.chronometer;
        public static final int collapseActionView = R.id.collapseActionView;
        public static final int container = R.id.container;
        public static final int contentPanel = R.id.contentPanel;
        public static final int coordinator = R.id.coordinator;
        public static final int custom = R.id.custom;
        public static final int customPanel = R.id.customPanel;
        /**
         * dataBinding appears among the view ids but is just another R.id value from this class's
         * point of view; whatever uses it is outside this table.
         */
        public static final int dataBinding = R.id.dataBinding;
        /**
         * debug_rssi_text, like every entry, exists in all builds that generate
         * R.id.debug_rssi_text; this class does not switch entries on or off by build type.
         */
        public static final int debug_rssi_text = R.id.debug_rssi_text;
        public static final int decor_content_parent = R.id.decor_content_parent;
        public static final int default_activity_button = R.id.default_activity_button;
        public static final int design_bottom_sheet = R.id.design_bottom_sheet;
        public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
        public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
        public static final int design_menu_item_text = R.id.design_menu_item_text;
        public static final int design_navigation_view = R.id.design_navigation_view;
        public static final int dialog_message = R.id.dialog_message;
        public static final int disableHome = R.id.disableHome;
        /**
         * discrete_ ids. Where a layout includes another layout with an include tag that sets an
         * id, the included root takes that id, so a lookup for the root's own original id returns
         * null; that rule is the platform's, not this table's.
         */
        public static final int discrete_item_selector = R.id.discrete_item_selector;
        public static final int discrete_selection_layout = R.id.discrete_selection_layout;
        public static final int edit_query = R.id.edit_query;
        public static final int end = R.id.end;
        public static final int end_guideline = R.id.end_guideline;
        public static final int end_padder = R.id.end_padder;
        public static final int expand_activities_button = R.id.expand_activities_button;
        public static final int expanded_menu = R.id.expanded_menu;
        public static final int fill = R.id.fill;
        public static final int fitBottomStart = R.id.fitBottomStart;
        public static final int fitCenter = R.id.fitCenter;
        public static final int fitEnd = R.id.fitEnd;
        public static final int fitStart = R.id.fitStart;
        public static final int fitXY = R.id.fitXY;
        public static final int fixed = R.id.fixed;
        public static final int focusCrop = R.id.focusCrop;
        public static final int footer_firmware = R.id.footer_firmware;
        public static final int forever = R.id.forever;
        public static final int frameLayout = R.id.frameLayout;
        /**
         * frequency_input is an R.id value; reading the number typed into the view it names needs
         * the view found first, then its text parsed by the caller, since the id gives no access
         * to the content.
         */
        public static final int frequency_input = R.id.frequency_input;
        public static final int ghost_view = R.id.ghost_view;
        public static final int group_selection_elements = R.id.group_selection_elements;
        /**
         * guide_ ids for views. Each field is independent of LayoutResources.fragment_guide_detail
         * and item_guide; an id here only works against a view hierarchy inflated from a layout
         * that declares it.
         */
        public static final int guide_cell_image = R.id.guide_cell_image;
        public static final int guide_chevron = R.id.guide_chevron;
        public static final int guide_detail_content = R.id.guide_detail_content;
        public static final int guide_icon = R.id.guide_icon;
        public static final int guide_scroll_view = R.id.guide_scroll_view;
        public static final int guide_title = R.id.guide_title;
        public static final int guides_list = R.id.guides_list;
        public static final int guides_title = R.id.guides_title;
        public static final int header_space = R.id.header_space;
        public static final int heading_firmware = R.id.heading_firmware;
        public static final int heading_rca = R.id.heading_rca;
        public static final int heading_xlr = R.id.heading_xlr;
        public static final int home = R.id.home;
        public static final int homeAsUp = R.id.homeAsUp;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int ifRoom = R.id.ifRoom;
        public static final int image = R.id.image;
        public static final int image_container = R.id.image_container;
        public static final int in_use_with_speaker_check_icon = R.id.in_use_with_speaker_check_icon;
        public static final int individual_selection_elements = R.id.individual_selection_elements;
        public static final int info = R.id.info;
        public static final int info_item_toggle = R.id.info_item_toggle;
        public static final int italic = R.id.italic;
        public static final int item_action = R.id.item_action;
        /**
         * item_touch_helper_previous_elevation is an R.id value like the others. Some R.id values
         * are used as view tag keys with View.setTag(int, Object), which requires an id from the
         * resource table; the int here satisfies that requirement whatever it names.
         */
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        public static final int largeLabel = R.id.largeLabel;
        public static final int left = R.id.left;
        public static final int level_slider_background = R.id.level_slider_background;
        public static final int level_slider_foreground = R.id.level_slider_foreground;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int listMode = R.id.listMode;
        public static final int list_item = R.id.list_item;
        public static final int masked = R.id.masked;
        public static final int media_actions = R.id.media_actions;
        /**
         * menu_privacy_policy is an R.id value. Menu item selection callbacks usually compare
         * MenuItem.getItemId against such ids; that comparison works only if the menu XML assigns
         * this same id to the item.
         */
        public static final int menu_privacy_policy = R.id.menu_privacy_policy;
        public static final int message = R.id.message;
        public static final int middle = R.id.middle;
        public static final int mini = R.id.mini;
        public static final int multiply = R.id.multiply;
        public static final int navigation_header_container = R.id.navigation_header_container;
        public static final int never = R.id.never;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        /**
         * onAttachStateChangeListener, onDateChanged and textWatcher read like listener names, yet
         * R declares them as ids, so they are plain ints here. Any meaning beyond that belongs to
         * the code that reads them.
         */
        public static final int onAttachStateChangeListener = R.id.onAttachStateChangeListener;
        public static final int onDateChanged = R.id.onDateChanged;
        public static final int packed = R.id.packed;
        public static final int parallax = R.id.parallax;
        public static final int parent = R.id.parent;
        public static final int parentPanel = R.id.parentPanel;
        public static final int parent_matrix = R.id.parent_matrix;
        public static final int pin = R.id.pin;
        public static final int progress_circular = R.id.progress_circular;
        public static final int progress_horizontal = R.id.progress_horizontal;
        public static final int progress_indicator = R.id.progress_indicator;
        public static final int radio = R.id.radio;
        /**
         * recovery_ ids. As elsewhere, each value comes straight from R.id and is stable within
         * one build, so it can be stored in a Bundle or compared with == across configuration
         * changes of the same installed build.
         */
        public static final int recovery_attention_text = R.id.recovery_attention_text;
        public static final int recovery_cell_image = R.id.recovery_cell_image;
        public static final int recovery_chevron = R.id.recovery_chevron;
        public static final int recovery_divider = R.id.recovery_divider;
        /**
         * rename_controls groups the rename buttons defined by the button_rename_ ids above only
         * if the layout XML nests them; this class records no such relationship between ids.
         */
        public static final int rename_controls = R.id.rename_controls;
        public static final int right = R.id.right;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        /**
         * room_selection_ and roomeq_ ids. The toolbar id roomeq_toolbar is an R.id, so it is what
         * findViewById takes to reach a Toolbar before handing it to setSupportActionBar; the
         * layout for it is a separate LayoutResources entry.
         */
        public static final int room_selection_control = R.id.room_selection_control;
        public static final int room_selection_elements = R.id.room_selection_elements;
        public static final int room_selection_image = R.id.room_selection_image;
        public static final int roomeq_progress_button = R.id.roomeq_progress_button;
        public static final int roomeq_toolbar = R.id.roomeq_toolbar;
        /**
         * sample_collection_ ids. Because these come from R.id, two layouts may share one id name;
         * the same int then refers to whichever view carries it in the hierarchy being searched.
         */
        public static final int sample_collection_stages = R.id.sample_collection_stages;
        public static final int sample_collection_stages_divider = R.id.sample_collection_stages_divider;
        public static final int save_image_matrix = R.id.save_image_matrix;
        public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
        public static final int save_scale_type = R.id.save_scale_type;
        public static final int screen = R.id.screen;
        public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
        public static final int scrollView = R.id.scrollView;
        public static final int scrollable = R.id.scrollable;
        /**
         * search_ ids. These share a theme with the search strings in StringResources but are view
         * ids; mixing the two kinds compiles, because both are ints, and fails only when Android
         * resolves them.
         */
        public static final int search_badge = R.id.search_badge;
        public static final int search_bar = R.id.search_bar;
        public static final int search_button = R.id.search_button;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int search_go_btn = R.id.search_go_btn;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_plate = R.id.search_plate;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_voice_btn = R.id.search_voice_btn;
        public static final int select_dialog_listview = R.id.select_dialog_listview;
        public static final int settings = R.id.settings;
        public static final int shortcut = R.id.shortcut;
        public static final int showCustom = R.id.showCustom;
        public static final int showHome = R.id.showHome;
        public static final int showTitle = R.id.showTitle;
        /**
         * single_fragment_container is an R.id. FragmentTransaction.add and replace take a
         * container view id, and the view with that id must be in the current hierarchy when the
         * transaction runs, or the fragment manager throws.
         */
        public static final int single_fragment_container = R.id.single_fragment_container;
        public static final int smallLabel = R.id.smallLabel;
        public static final int snackbar_action = R.id.snackbar_action;
        public static final int snackbar_text = R.id.snackbar_text;
        public static final int spacer = R.id.spacer;
        public static final int speaker_selection_list = R.id.speaker_selection_list;
        public static final int split_action_bar = R.id.split_action_bar;
        public static final int spread = R.id.spread;
        public static final int spread_inside = R.id.spread_inside;
        public static final int src_atop = R.id.src_atop;
        public static final int src_in = R.id.src_in;
        public static final int src_over = R.id.src_over;
        public static final int standard = R.id.standard;
        public static final int start = R.id.start;
        public static final int start_guideline = R.id.start_guideline;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int submenuarrow = R.id.submenuarrow;
        public static final int submit_area = R.id.submit_area;
        /**
         * subwoofer_ ids. subwoofer_list and subwoofer_list_toolbar are distinct R.id fields with
         * distinct values, even though one name is a prefix of the other.
         */
        public static final int subwoofer_buttons_layout = R.id.subwoofer_buttons_layout;
        public static final int subwoofer_layout = R.id.subwoofer_layout;
        public static final int subwoofer_list = R.id.subwoofer_list;
        public static final int subwoofer_list_toolbar = R.id.subwoofer_list_toolbar;
        public static final int subwoofer_name = R.id.subwoofer_name;
        public static final int tabMode = R.id.tabMode;
        public static final int tag_transition_group = R.id.tag_transition_group;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
        public static final int textWatcher = R.id.textWatcher;
        public static final int text_input_password_toggle = R.id.text_input_password_toggle;
        public static final int textinput_counter = R.id.textinput_counter;
        public static final int textinput_error = R.id.textinput_error;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
        public static final int title_template = R.id.title_template;
        /**
         * toolbar, toolbar_back_icon and toolbar_close_icon also exist in LayoutResources. These
         * are the R.id versions, for finding views; the LayoutResources versions are for inflating
         * layouts. The names match but the ints do not.
         */
        public static final int toolbar = R.id.toolbar;
        public static final int toolbar_back_icon = R.id.toolbar_back_icon;
        public static final int toolbar_close_icon = R.id.toolbar_close_icon;
        public static final int toolbar_end_image = R.id.toolbar_end_image;
        public static final int top = R.id.top;
        public static final int topPanel = R.id.topPanel;
        public static final int touch_outside = R.id.touch_outside;
        /**
         * transition_ ids are R.id values. Treat them like the rest: a caller that uses them as
         * tag keys or view ids gets the int here, with nothing added by this class.
         */
        public static final int transition_current_scene = R.id.transition_current_scene;
        public static final int transition_layout_save = R.id.transition_layout_save;
        public static final int transition_position = R.id.transition_position;
        public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
        public static final int transition_transform = R.id.transition_transform;
        public static final int uniform = R.id.uniform;
        public static final int up = R.id.up;
        public static final int useLogo = R.id.useLogo;
        public static final int view_offset_helper = R.id.view_offset_helper;
        public static final int visible = R.id.visible;
        public static final int withText = R.id.withText;
        public static final int wrap = R.id.wrap;
        /**
         * Last entry of IdResources; the final R.id name sorts here, but order has no effect on
         * any value.
         */
        public static final int wrap_content = R.id.wrap_content;
    }

    /**
     * Holds one XML resource id from R.xml. An id of this kind is what a preference screen loader
     * such as addPreferencesFromResource or setPreferencesFromResource takes, parsing the XML into
     * preference objects at that call.
     */
    public static final class XmlResources {
        /**
         * The id points at the XML file as compiled into the package; changing the file's contents
         * does not change this field, while renaming the file breaks this line at compile time.
         */
        public final static int preferences = R.xml.preferences;
    }

    /**
     * Dimension ids from R.dimen. Resources.getDimension returns a float in pixels,
     * getDimensionPixelSize rounds to an int and getDimensionPixelOffset truncates. A worked case:
     * 10.5dp at density 1.5 is 15.75px, so getDimensionPixelSize gives 16 and
     * getDimensionPixelOffset gives 15. Pick the call to match how the caller rounds layout sizes.
     */
    public static final class DimenResources {
        /**
         * GuideBodyTextSubHeadingTextSize and H5 keep their R spellings. If a dimension is
         * declared in sp, its pixel value also scales with the user's font size setting, so one id
         * can give different pixel results on the same device after that setting changes.
         */
        public final static int GuideBodyTextSubHeadingTextSize = R.dimen.GuideBodyTextSubHeadingTextSize;
        public final static int H5 = R.dimen.H5;
        /**
         * abc_ dimension ids copied under their R names. Like every dimension here, the value is
         * looked up per configuration, so the same id may resolve to different sizes on different
         * screens when the XML gives alternatives.
         */
        public final static int abc_action_bar_content_inset_material = R.dimen.abc_action_bar_content_inset_material;
        public final static int abc_action_bar_content_inset_with_nav = R.dimen.abc_action_bar_content_inset_with_nav;
        public final static int abc_action_bar_default_height_material = R.dimen.abc_action_bar_default_height_material;
        public final static int abc_action_bar_default_padding_end_material = R.dimen.abc_action_bar_default_padding_end_material;
        public final static int abc_action_bar_default_padding_start_material = R.dimen.abc_action_bar_default_padding_start_material;
        public final static int abc_action_bar_elevation_material = R.dimen.abc_action_bar_elevation_material;
        public final static int abc_action_bar_icon_vertical_padding_material = R.dimen.abc_action_bar_icon_vertical_padding_material;
        public final static int abc_action_bar_overflow_padding_end_material = R.dimen.abc_action_bar_overflow_padding_end_material;
        public final static int abc_action_bar_overflow_padding_start_material = R.dimen.abc_action_bar_overflow_padding_start_material;
        public final static int abc_action_bar_stacked_max_height = R.dimen.abc_action_bar_stacked_max_height;
        public final static int abc_action_bar_stacked_tab_max_width = R.dimen.abc_action_bar_stacked_tab_max_width;
        public final static int abc_action_bar_subtitle_bottom_margin_material = R.dimen.abc_action_bar_subtitle_bottom_margin_material;
        public final static int abc_action_bar_subtitle_top_margin_material = R.dimen.abc_action_bar_subtitle_top_margin_material;
        public final static int abc_action_button_min_height_material = R.dimen.abc_action_button_min_height_material;
        public final static int abc_action_button_min_width_material = R.dimen.abc_action_button_min_width_material;
        public final static int abc_action_button_min_width_overflow_material = R.dimen.abc_action_button_min_width_overflow_material;
        public final static int abc_alert_dialog_button_bar_height = R.dimen.abc_alert_dialog_button_bar_height;
        public final static int abc_alert_dialog_button_dimen = R.dimen.abc_alert_dialog_button_dimen;
        public final static int abc_button_inset_horizontal_material = R.dimen.abc_button_inset_horizontal_material;
        public final static int abc_button_inset_vertical_material = R.dimen.abc_button_inset_vertical_material;
        public final static int abc_button_padding_horizontal_material = R.dimen.abc_button_padding_horizontal_material;
        public final static int abc_button_padding_vertical_material = R.dimen.abc_button_padding_vertical_material;
        public final static int abc_cascading_menus_min_smallest_width = R.dimen.abc_cascading_menus_min_smallest_width;
        public final static int abc_config_prefDialogWidth = R.dimen.abc_config_prefDialogWidth;
        public final static int abc_control_corner_material = R.dimen.abc_control_corner_material;
        public final static int abc_control_inset_material = R.dimen.abc_control_inset_material;
        public final static int abc_control_padding_material = R.dimen.abc_control_padding_material;
        public final static int abc_dialog_fixed_height_major = R.dimen.abc_dialog_fixed_height_major;
        public final static int abc_dialog_fixed_height_minor = R.dimen.abc_dialog_fixed_height_minor;
        public final static int abc_dialog_fixed_width_major = R.dimen.abc_dialog_fixed_width_major;
        public final static int abc_dialog_fixed_width_minor = R.dimen.abc_dialog_fixed_width_minor;
        public final static int abc_dialog_list_padding_bottom_no_buttons = R.dimen.abc_dialog_list_padding_bottom_no_buttons;
        public final static int abc_dialog_list_padding_top_no_title = R.dimen.abc_dialog_list_padding_top_no_title;
        public final static int abc_dialog_min_width_major = R.dimen.abc_dialog_min_width_major;
        public final static int abc_dialog_min_width_minor = R.dimen.abc_dialog_min_width_minor;
        public final static int abc_dialog_padding_material = R.dimen.abc_dialog_padding_material;
        public final static int abc_dialog_padding_top_material = R.dimen.abc_dialog_padding_top_material;
        public final static int abc_dialog_title_divider_material = R.dimen.abc_dialog_title_divider_material;
        /**
         * The alpha-named dimension entries are still R.dimen ids. What unit their values carry,
         * and which Resources call reads them correctly, is set in the resource XML rather than
         * here; this field only provides the key.
         */
        public final static int abc_disabled_alpha_material_dark = R.dimen.abc_disabled_alpha_material_dark;
        public final static int abc_disabled_alpha_material_light = R.dimen.abc_disabled_alpha_material_light;
        public final static int abc_dropdownitem_icon_width = R.dimen.abc_dropdownitem_icon_width;
        public final static int abc_dropdownitem_text_padding_left = R.dimen.abc_dropdownitem_text_padding_left;
        public final static int abc_dropdownitem_text_padding_right = R.dimen.abc_dropdownitem_text_padding_right;
        public final static int abc_edit_text_inset_bottom_material = R.dimen.abc_edit_text_inset_bottom_material;
        public final static int abc_edit_text_inset_horizontal_material = R.dimen.abc_edit_text_inset_horizontal_material;
        public final static int abc_edit_text_inset_top_material = R.dimen.abc_edit_text_inset_top_material;
        public final static int abc_floating_window_z = R.dimen.abc_floating_window_z;
        public final static int abc_list_item_padding_horizontal_material = R.dimen.abc_list_item_padding_horizontal_material;
        public final static int abc_panel_menu_list_width = R.dimen.abc_panel_menu_list_width;
        public final static int abc_progress_bar_height_material = R.dimen.abc_progress_bar_height_material;
        public final static int abc_search_view_preferred_height = R.dimen.abc_search_view_preferred_height;
        public final static int abc_search_view_preferred_width = R.dimen.abc_search_view_preferred_width;
        public final static int abc_seekbar_track_background_height_material = R.dimen.abc_seekbar_track_background_height_material;
        public final static int abc_seekbar_track_progress_height_material = R.dimen.abc_seekbar_track_progress_height_material;
        public final static int abc_select_dialog_padding_start_material = R.dimen.abc_select_dialog_padding_start_material;
        public final static int abc_switch_padding = R.dimen.abc_switch_padding;
        public final static int abc_text_size_body_1_material = R.dimen.abc_text_size_body_1_material;
        public final static int abc_text_size_body_2_material = R.dimen.abc_text_size_body_2_material;
        public final static int abc_text_size_button_material = R.dimen.abc_text_size_button_material;
        public final static int abc_text_size_caption_material = R.dimen.abc_text_size_caption_material;
        public final static int abc_text_size_display_1_material = R.dimen.abc_text_size_display_1_material;
        public final static int abc_text_size_display_2_material = R.dimen.abc_text_size_display_2_material;
        public final static int abc_text_size_display_3_material = R.dimen.abc_text_size_display_3_material;
        public final static int abc_text_size_display_4_material = R.dimen.abc_text_size_display_4_material;
        public final static int abc_text_size_headline_material = R.dimen.abc_text_size_headline_material;
        public final static int abc_text_size_large_material = R.dimen.abc_text_size_large_material;
        public final static int abc_text_size_medium_material = R.dimen.abc_text_size_medium_material;
        public final static int abc_text_size_menu_header_material = R.dimen.abc_text_size_menu_header_material;
        public final static int abc_text_size_menu_material = R.dimen.abc_text_size_menu_material;
        public final static int abc_text_size_small_material = R.dimen.abc_text_size_small_material;
        public final static int abc_text_size_subhead_material = R.dimen.abc_text_size_subhead_material;
        public final static int abc_text_size_subtitle_material_toolbar = R.dimen.abc_text_size_subtitle_material_toolbar;
        public final static int abc_text_size_title_material = R.dimen.abc_text_size_title_material;
        public final static int abc_text_size_title_material_toolbar = R.dimen.abc_text_size_title_material_toolbar;
        /**
         * browser_actions_ and compat_ dimension ids. They pass through unchanged, and nothing in
         * this class constrains minimum, maximum or default values; such limits, if any, live in
         * the XML and in the code that reads them.
         */
        public final static int browser_actions_context_menu_max_width = R.dimen.browser_actions_context_menu_max_width;
        public final static int browser_actions_context_menu_min_padding = R.dimen.browser_actions_context_menu_min_padding;
        public final static int compat_button_inset_horizontal_material = R.dimen.compat_button_inset_horizontal_material;
        public final static int compat_button_inset_vertical_material = R.dimen.compat_button_inset_vertical_material;
        public final static int compat_button_padding_horizontal_material = R.dimen.compat_button_padding_horizontal_material;
        public final static int compat_button_padding_vertical_material = R.dimen.compat_button_padding_vertical_material;
        public final static int compat_control_corner_material = R.dimen.compat_control_corner_material;
        /**
         * design_ dimension ids. A caller converting one to pixels needs a Resources from the
         * right Context, because density and configuration come from that object, not from the id.
         */
        public final static int design_appbar_elevation = R.dimen.design_appbar_elevation;
        public final static int design_bottom_navigation_active_item_max_width = R.dimen.design_bottom_navigation_active_item_max_width;
        public final static int design_bottom_navigation_active_text_size = R.dimen.design_bottom_navigation_active_text_size;
        public final static int design_bottom_navigation_elevation = R.dimen.design_bottom_navigation_elevation;
        public final static int design_bottom_navigation_height = R.dimen.design_bottom_navigation_height;
        public final static int design_bottom_navigation_item_max_width = R.dimen.design_bottom_navigation_item_max_width;
        public final static int design_bottom_navigation_item_min_width = R.dimen.design_bottom_navigation_item_min_width;
        public final static int design_bottom_navigation_margin = R.dimen.design_bottom_navigation_margin;
        public final static int design_bottom_navigation_shadow_height = R.dimen.design_bottom_navigation_shadow_height;
        public final static int design_bottom_navigation_text_size = R.dimen.design_bottom_navigation_text_size;
        public final static int design_bottom_sheet_modal_elevation = R.dimen.design_bottom_sheet_modal_elevation;
        public final static int design_bottom_sheet_peek_height_min = R.dimen.design_bottom_sheet_peek_height_min;
        public final static int design_fab_border_width = R.dimen.design_fab_border_width;
        public final static int design_fab_elevation = R.dimen.design_fab_elevation;
        public final static int design_fab_image_size = R.dimen.design_fab_image_size;
        public final static int design_fab_size_mini = R.dimen.design_fab_size_mini;
        public final static int design_fab_size_normal = R.dimen.design_fab_size_normal;
        public final static int design_fab_translation_z_pressed = R.dimen.design_fab_translation_z_pressed;
        public final static int design_navigation_elevation = R.dimen.design_navigation_elevation;
        public final static int design_navigation_icon_padding = R.dimen.design_navigation_icon_padding;
        public final static int design_navigation_icon_size = R.dimen.design_navigation_icon_size;
        public final static int design_navigation_max_width = R.dimen.design_navigation_max_width;
        public final static int design_navigation_padding_bottom = R.dimen.design_navigation_padding_bottom;
        public final static int design_navigation_separator_vertical_padding = R.dimen.design_navigation_separator_vertical_padding;
        public final static int design_snackbar_action_inline_max_width = R.dimen.design_snackbar_action_inline_max_width;
        public final static int design_snackbar_background_corner_radius = R.dimen.design_snackbar_background_corner_radius;
        public final static int design_snackbar_elevation = R.dimen.design_snackbar_elevation;
        public final static int design_snackbar_extra_spacing_horizontal = R.dimen.design_snackbar_extra_spacing_horizontal;
        public final static int design_snackbar_max_width = R.dimen.design_snackbar_max_width;
        public final static int design_snackbar_min_width = R.dimen.design_snackbar_min_width;
        public final static int design_snackbar_padding_horizontal = R.dimen.design_snackbar_padding_horizontal;
        public final static int design_snackbar_padding_vertical = R.dimen.design_snackbar_padding_vertical;
        public final static int design_snackbar_padding_vertical_2lines = R.dimen.design_snackbar_padding_vertical_2lines;
        public final static int design_snackbar_text_size = R.dimen.design_snackbar_text_size;
        public final static int design_tab_max_width = R.dimen.design_tab_max_width;
        public final static int design_tab_scrollable_min_width = R.dimen.design_tab_scrollable_min_width;
        public final static int design_tab_text_size = R.dimen.design_tab_text_size;
        public final static int design_tab_text_size_2line = R.dimen.design_tab_text_size_2line;
        public final static int disabled_alpha_material_dark = R.dimen.disabled_alpha_material_dark;
        public final static int disabled_alpha_material_light = R.dimen.disabled_alpha_material_light;
        public final static int fastscroll_default_thickness = R.dimen.fastscroll_default_thickness;
        public final static int fastscroll_margin = R.dimen.fastscroll_margin;
        public final static int fastscroll_minimum_range = R.dimen.fastscroll_minimum_range;
        public final static int highlight_alpha_material_colored = R.dimen.highlight_alpha_material_colored;
        public final static int highlight_alpha_material_dark = R.dimen.highlight_alpha_material_dark;
        public final static int highlight_alpha_material_light = R.dimen.highlight_alpha_material_light;
        public final static int hint_alpha_material_dark = R.dimen.hint_alpha_material_dark;
        public final static int hint_alpha_material_light = R.dimen.hint_alpha_material_light;
        public final static int hint_pressed_alpha_material_dark = R.dimen.hint_pressed_alpha_material_dark;
        public final static int hint_pressed_alpha_material_light = R.dimen.hint_pressed_alpha_material_light;
        /**
         * item_touch_helper_ dimensions are ordinary R.dimen ids here; a velocity or scroll value
         * read through them is a pixel quantity scaled by density, so the same id yields larger
         * numbers on denser screens.
         */
        public final static int item_touch_helper_max_drag_scroll_per_frame = R.dimen.item_touch_helper_max_drag_scroll_per_frame;
        public final static int item_touch_helper_swipe_escape_max_velocity = R.dimen.item_touch_helper_swipe_escape_max_velocity;
        public final static int item_touch_helper_swipe_escape_velocity = R.dimen.item_touch_helper_swipe_escape_velocity;
        /**
         * notification_ dimension ids. These share prefixes with LayoutResources and
         * DrawableResources entries but are a separate resource type, so equal names in different
         * holders carry unrelated ints.
         */
        public final static int notification_action_icon_size = R.dimen.notification_action_icon_size;
        public final static int notification_action_text_size = R.dimen.notification_action_text_size;
        public final static int notification_big_circle_margin = R.dimen.notification_big_circle_margin;
        public final static int notification_content_margin_start = R.dimen.notification_content_margin_start;
        public final static int notification_large_icon_height = R.dimen.notification_large_icon_height;
        public final static int notification_large_icon_width = R.dimen.notification_large_icon_width;
        public final static int notification_main_column_padding_top = R.dimen.notification_main_column_padding_top;
        public final static int notification_media_narrow_margin = R.dimen.notification_media_narrow_margin;
        public final static int notification_right_icon_size = R.dimen.notification_right_icon_size;
        public final static int notification_right_side_padding_top = R.dimen.notification_right_side_padding_top;
        public final static int notification_small_icon_background_padding = R.dimen.notification_small_icon_background_padding;
        public final static int notification_small_icon_size_as_large = R.dimen.notification_small_icon_size_as_large;
        public final static int notification_subtext_size = R.dimen.notification_subtext_size;
        public final static int notification_top_pad = R.dimen.notification_top_pad;
        public final static int notification_top_pad_large_text = R.dimen.notification_top_pad_large_text;
        /**
         * out_of_box_cell_image_padding_end and out_of_box_cell_image_padding_none are two
         * separate ids; a caller choosing between them does so itself, since this class offers no
         * selection logic.
         */
        public final static int out_of_box_cell_image_padding_end = R.dimen.out_of_box_cell_image_padding_end;
        public final static int out_of_box_cell_image_padding_none = R.dimen.out_of_box_cell_image_padding_none;
        /**
         * tooltip_ dimension ids close DimenResources. DrawableResources and ColorResources also
         * contain tooltip_ names, each from its own R type.
         */
        public final static int tooltip_corner_radius = R.dimen.tooltip_corner_radius;
        public final static int tooltip_horizontal_padding = R.dimen.tooltip_horizontal_padding;
        public final static int tooltip_margin = R.dimen.tooltip_margin;
        public final static int tooltip_precise_anchor_extra_offset = R.dimen.tooltip_precise_anchor_extra_offset;
        public final static int tooltip_precise_anchor_threshold = R.dimen.tooltip_precise_anchor_threshold;
        public final static int tooltip_vertical_padding = R.dimen.tooltip_vertical_padding;
        public final static int tooltip_y_offset_non_touch = R.dimen.tooltip_y_offset_non_touch;
        public final static int tooltip_y_offset_touch = R.dimen.tooltip_y_offset_touch;
    }

    /**
     * Adds "WeakerAccess" to the suppression already inherited from the outer class, so
     * inspections that would suggest narrower visibility for these public fields stay quiet; javac
     * itself acts only on the warning names it recognizes.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class DrawableResources {
        // Drawable ids from R.drawable. ContextCompat.getDrawable and ImageView.setImageResource
        // accept them; the drawable is created at lookup time, and mutating one without calling
        // mutate() first can change other drawables that share the same constant state.
        public final static int abc_ab_share_pack_mtrl_alpha = R.drawable.abc_ab_share_pack_mtrl_alpha;
        public final static int abc_action_bar_item_background_material = R.drawable.abc_action_bar_item_background_material;
        public final static int abc_btn_borderless_material = R.drawable.abc_btn_borderless_material;
        public final static int abc_btn_check_material = R.drawable.abc_btn_check_material;
        // Names ending in digit groups such as _000 and _015 are copied exactly from R; the digits
        // are part of the field name only, and this class does not step through them as a
        // sequence.
        public final static int abc_btn_check_to_on_mtrl_000 = R.drawable.abc_btn_check_to_on_mtrl_000;
        public final static int abc_btn_check_to_on_mtrl_015 = R.drawable.abc_btn_check_to_on_mtrl_015;
        public final static int abc_btn_colored_material = R.drawable.abc_btn_colored_material;
        public final static int abc_btn_default_mtrl_shape = R.drawable.abc_btn_default_mtrl_shape;
        public final static int abc_btn_radio_material = R.drawable.abc_btn_radio_material;
        public final static int abc_btn_radio_to_on_mtrl_000 = R.drawable.abc_btn_radio_to_on_mtrl_000;
        public final static int abc_btn_radio_to_on_mtrl_015 = R.drawable.abc_btn_radio_to_on_mtrl_015;
        public final static int abc_btn_switch_to_on_mtrl_00001 = R.drawable.abc_btn_switch_to_on_mtrl_00001;
        public final static int abc_btn_switch_to_on_mtrl_00012 = R.drawable.abc_btn_switch_to_on_mtrl_00012;
        public final static int abc_cab_background_internal_bg = R.drawable.abc_cab_background_internal_bg;
        public final static int abc_cab_background_top_material = R.drawable.abc_cab_background_top_material;
        public final static int abc_cab_background_top_mtrl_alpha = R.drawable.abc_cab_background_top_mtrl_alpha;
        public final static int abc_control_background_material = R.drawable.abc_control_background_material;
        public final static int abc_dialog_material_background = R.drawable.abc_dialog_material_background;
        public final static int abc_edit_text_material = R.drawable.abc_edit_text_material;
        public final static int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;
        public final static int abc_ic_arrow_drop_right_black_24dp = R.drawable.abc_ic_arrow_drop_right_black_24dp;
        public final static int abc_ic_clear_material = R.drawable.abc_ic_clear_material;
        public final static int abc_ic_commit_search_api_mtrl_alpha = R.drawable.abc_ic_commit_search_api_mtrl_alpha;
        public final static int abc_ic_go_search_api_material = R.drawable.abc_ic_go_search_api_material;
        public final static int abc_ic_menu_copy_mtrl_am_alpha = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
        public final static int abc_ic_menu_cut_mtrl_alpha = R.drawable.abc_ic_menu_cut_mtrl_alpha;
        public final static int abc_ic_menu_overflow_material = R.drawable.abc_ic_menu_overflow_material;
        public final static int abc_ic_menu_paste_mtrl_am_alpha = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
        public final static int abc_ic_menu_selectall_mtrl_alpha = R.drawable.abc_ic_menu_selectall_mtrl_alpha;
        public final static int abc_ic_menu_share_mtrl_alpha = R.drawable.abc_ic_menu_share_mtrl_alpha;
        public final static int abc_ic_search_api_material = R.drawable.abc_ic_search_api_material;
        public final static int abc_ic_star_black_16dp = R.drawable.abc_ic_star_black_16dp;
        public final static int abc_ic_star_black_36dp = R.drawable.abc_ic_star_black_36dp;
        public final static int abc_ic_star_black_48dp = R.drawable.abc_ic_star_black_48dp;
        public final static int abc_ic_star_half_black_16dp = R.drawable.abc_ic_star_half_black_16dp;
        public final static int abc_ic_star_half_black_36dp = R.drawable.abc_ic_star_half_black_36dp;
        public final static int abc_ic_star_half_black_48dp = R.drawable.abc_ic_star_half_black_48dp;
        public final static int abc_ic_voice_search_api_material = R.drawable.abc_ic_voice_search_api_material;
        public final static int abc_item_background_holo_dark = R.drawable.abc_item_background_holo_dark;
        public final static int abc_item_background_holo_light = R.drawable.abc_item_background_holo_light;
        public final static int abc_list_divider_mtrl_alpha = R.drawable.abc_list_divider_mtrl_alpha;
        public final static int abc_list_focused_holo = R.drawable.abc_list_focused_holo;
        public final static int abc_list_longpressed_holo = R.drawable.abc_list_longpressed_holo;
        public final static int abc_list_pressed_holo_dark = R.drawable.abc_list_pressed_holo_dark;
        public final static int abc_list_pressed_holo_light = R.drawable.abc_list_pressed_holo_light;
        public final static int abc_list_selector_background_transition_holo_dark = R.drawable.abc_list_selector_background_transition_holo_dark;
        public final static int abc_list_selector_background_transition_holo_light = R.drawable.abc_list_selector_background_transition_holo_light;
        public final static int abc_list_selector_disabled_holo_dark = R.drawable.abc_list_selector_disabled_holo_dark;
        public final static int abc_list_selector_disabled_holo_light = R.drawable.abc_list_selector_disabled_holo_light;
        public final static int abc_list_selector_holo_dark = R.drawable.abc_list_selector_holo_dark;
        public final static int abc_list_selector_holo_light = R.drawable.abc_list_selector_holo_light;
        public final static int abc_menu_hardkey_panel_mtrl_mult = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
        public final static int abc_popup_background_mtrl_mult = R.drawable.abc_popup_background_mtrl_mult;
        public final static int abc_ratingbar_indicator_material = R.drawable.abc_ratingbar_indicator_material;
        public final static int abc_ratingbar_material = R.drawable.abc_ratingbar_material;
        public final static int abc_ratingbar_small_material = R.drawable.abc_ratingbar_small_material;
        public final static int abc_scrubber_control_off_mtrl_alpha = R.drawable.abc_scrubber_control_off_mtrl_alpha;
        public final static int abc_scrubber_control_to_pressed_mtrl_000 = R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
        public final static int abc_scrubber_control_to_pressed_mtrl_005 = R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
        public final static int abc_scrubber_primary_mtrl_alpha = R.drawable.abc_scrubber_primary_mtrl_alpha;
        public final static int abc_scrubber_track_mtrl_alpha = R.drawable.abc_scrubber_track_mtrl_alpha;
        public final static int abc_seekbar_thumb_material = R.drawable.abc_seekbar_thumb_material;
        public final static int abc_seekbar_tick_mark_material = R.drawable.abc_seekbar_tick_mark_material;
        public final static int abc_seekbar_track_material = R.drawable.abc_seekbar_track_material;
        public final static int abc_spinner_mtrl_am_alpha = R.drawable.abc_spinner_mtrl_am_alpha;
        public final static int abc_spinner_textfield_background_material = R.drawable.abc_spinner_textfield_background_material;
        public final static int abc_switch_thumb_material = R.drawable.abc_switch_thumb_material;
        public final static int abc_switch_track_mtrl_alpha = R.drawable.abc_switch_track_mtrl_alpha;
        public final static int abc_tab_indicator_material = R.drawable.abc_tab_indicator_material;
        public final static int abc_tab_indicator_mtrl_alpha = R.drawable.abc_tab_indicator_mtrl_alpha;
        public final static int abc_text_cursor_material = R.drawable.abc_text_cursor_material;
        public final static int abc_text_select_handle_left_mtrl_dark = R.drawable.abc_text_select_handle_left_mtrl_dark;
        public final static int abc_text_select_handle_left_mtrl_light = R.drawable.abc_text_select_handle_left_mtrl_light;
        public final static int abc_text_select_handle_middle_mtrl_dark = R.drawable.abc_text_select_handle_middle_mtrl_dark;
        public final static int abc_text_select_handle_middle_mtrl_light = R.drawable.abc_text_select_handle_middle_mtrl_light;
        public final static int abc_text_select_handle_right_mtrl_dark = R.drawable.abc_text_select_handle_right_mtrl_dark;
        public final static int abc_text_select_handle_right_mtrl_light = R.drawable.abc_text_select_handle_right_mtrl_light;
        public final static int abc_textfield_activated_mtrl_alpha = R.drawable.abc_textfield_activated_mtrl_alpha;
        public final static int abc_textfield_default_mtrl_alpha = R.drawable.abc_textfield_default_mtrl_alpha;
        public final static int abc_textfield_search_activated_mtrl_alpha = R.drawable.abc_textfield_search_activated_mtrl_alpha;
        public final static int abc_textfield_search_default_mtrl_alpha = R.drawable.abc_textfield_search_default_mtrl_alpha;
        public final static int abc_textfield_search_material = R.drawable.abc_textfield_search_material;
        public final static int abc_vector_test = R.drawable.abc_vector_test;
        // avd_ drawable ids. If the XML defines an animated vector, loading the id gives an
        // animated drawable that the caller must start; a static lookup through this id alone does
        // not run any animation.
        public final static int avd_hide_password = R.drawable.avd_hide_password;
        public final static int avd_show_password = R.drawable.avd_show_password;
        // button_ drawables and the names beginning db_ and dbd_ are copied as R declares them.
        // Their content and meaning live in the resource files; this table exposes only the ids.
        public final static int button_gradient_drawable = R.drawable.button_gradient_drawable;
        public final static int button_light_drawable = R.drawable.button_light_drawable;
        public final static int db_sub_update = R.drawable.db_sub_update;
        public final static int dbd_black = R.drawable.dbd_black;
        public final static int dbd_rosenut = R.drawable.dbd_rosenut;
        public final static int dbd_white = R.drawable.dbd_white;
        public final static int design_bottom_navigation_item_background = R.drawable.design_bottom_navigation_item_background;
        public final static int design_fab_background = R.drawable.design_fab_background;
        public final static int design_ic_visibility = R.drawable.design_ic_visibility;
        public final static int design_ic_visibility_off = R.drawable.design_ic_visibility_off;
        public final static int design_password_eye = R.drawable.design_password_eye;
        public final static int design_snackbar_background = R.drawable.design_snackbar_background;
        // device_gradient_ drawables come in three names that parallel the three dbd_ names above;
        // this class does not link the two sets, so any pairing between them is made by the
        // calling code.
        public final static int device_gradient_black = R.drawable.device_gradient_black;
        public final static int device_gradient_rosenut = R.drawable.device_gradient_rosenut;
        public final static int device_gradient_white = R.drawable.device_gradient_white;
        public final static int guides_main = R.drawable.guides_main;
        public final static int heading_underline = R.drawable.heading_underline;
        // icon_ drawables. Several come as dark and light pairs, such as icon_rename_dark and
        // icon_rename_light; each is a separate id, and choosing one for the current background is
        // the caller's job, as nothing here selects by theme.
        public final static int icon_analytics = R.drawable.icon_analytics;
        public final static int icon_audio_settings_badged_dark = R.drawable.icon_audio_settings_badged_dark;
        public final static int icon_audio_settings_badged_light = R.drawable.icon_audio_settings_badged_light;
        public final static int icon_audio_settings_dark = R.drawable.icon_audio_settings_dark;
        public final static int icon_audio_settings_light = R.drawable.icon_audio_settings_light;
        public final static int icon_check = R.drawable.icon_check;
        public final static int icon_error_dark = R.drawable.icon_error_dark;
        public final static int icon_error_light = R.drawable.icon_error_light;
        public final static int icon_guides_placement_1 = R.drawable.icon_guides_placement_1;
        public final static int icon_launch_logo = R.drawable.icon_launch_logo;
        public final static int icon_launch_start = R.drawable.icon_launch_start;
        public final static int icon_mini_arrow = R.drawable.icon_mini_arrow;
        public final static int icon_minus = R.drawable.icon_minus;
        public final static int icon_oob_inputs = R.drawable.icon_oob_inputs;
        public final static int icon_oob_roomeq = R.drawable.icon_oob_roomeq;
        public final static int icon_oob_stereo_settings = R.drawable.icon_oob_stereo_settings;
        public final static int icon_plus = R.drawable.icon_plus;
        public final static int icon_rename_cancel_dark = R.drawable.icon_rename_cancel_dark;
        public final static int icon_rename_cancel_light = R.drawable.icon_rename_cancel_light;
        public final static int icon_rename_confirm_dark = R.drawable.icon_rename_confirm_dark;
        public final static int icon_rename_confirm_light = R.drawable.icon_rename_confirm_light;
        public final static int icon_rename_dark = R.drawable.icon_rename_dark;
        public final static int icon_rename_light = R.drawable.icon_rename_light;
        public final static int icon_room_eq_overview = R.drawable.icon_room_eq_overview;
        public final static int icon_spinner = R.drawable.icon_spinner;
        public final static int icon_turn_off = R.drawable.icon_turn_off;
        public final static int icon_turn_on = R.drawable.icon_turn_on;
        public final static int icon_update_dark = R.drawable.icon_update_dark;
        public final static int icon_update_light = R.drawable.icon_update_light;
        // navigation_ and notification_ drawable ids. A drawable used inside a notification
        // reaches it by resource id through RemoteViews or the notification builder, so these
        // fields can be passed there as they are.
        public final static int navigation_empty_icon = R.drawable.navigation_empty_icon;
        public final static int notification_action_background = R.drawable.notification_action_background;
        public final static int notification_bg = R.drawable.notification_bg;
        public final static int notification_bg_low = R.drawable.notification_bg_low;
        public final static int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
        public final static int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
        public final static int notification_bg_normal = R.drawable.notification_bg_normal;
        public final static int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
        public final static int notification_icon_background = R.drawable.notification_icon_background;
        public final static int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
        public final static int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
        public final static int notification_tile_bg = R.drawable.notification_tile_bg;
        public final static int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
        // room_eq_calibration is a drawable id; CalibrationFragment-style code would pair it with
        // layout and view ids from the other holders, but that pairing exists only where those ids
        // are read together, not in this class.
        public final static int room_eq_calibration = R.drawable.room_eq_calibration;
        // speaker_ drawables copied under their R names. Mapping a device or model to one of these
        // ids is done elsewhere; there is no lookup table here, so a new image needs both this
        // line and that mapping.
        public final static int speaker_702_s2 = R.drawable.speaker_702_s2;
        public final static int speaker_703_s2 = R.drawable.speaker_703_s2;
        public final static int speaker_704_s2 = R.drawable.speaker_704_s2;
        public final static int speaker_705_s2 = R.drawable.speaker_705_s2;
        public final static int speaker_706_s2 = R.drawable.speaker_706_s2;
        public final static int speaker_707_s2 = R.drawable.speaker_707_s2;
        public final static int speaker_800_d2 = R.drawable.speaker_800_d2;
        public final static int speaker_800_d3 = R.drawable.speaker_800_d3;
        public final static int speaker_802_d2 = R.drawable.speaker_802_d2;
        public final static int speaker_802_d3 = R.drawable.speaker_802_d3;
        public final static int speaker_803_d2 = R.drawable.speaker_803_d2;
        public final static int speaker_803_d3 = R.drawable.speaker_803_d3;
        public final static int speaker_804_d2 = R.drawable.speaker_804_d2;
        public final static int speaker_804_d3 = R.drawable.speaker_804_d3;
        public final static int speaker_805_d2 = R.drawable.speaker_805_d2;
        public final static int speaker_805_d3 = R.drawable.speaker_805_d3;
        public final static int speaker_cm10_s2 = R.drawable.speaker_cm10_s2;
        public final static int speaker_cm1_s2 = R.drawable.speaker_cm1_s2;
        public final static int speaker_cm5_s2 = R.drawable.speaker_cm5_s2;
        public final static int speaker_cm6_s2 = R.drawable.speaker_cm6_s2;
        public final static int speaker_cm8_s2 = R.drawable.speaker_cm8_s2;
        public final static int speaker_cm9_s2 = R.drawable.speaker_cm9_s2;
        // subwoofer_recovery is a drawable; an id of the same theme, recovery_cell_image, lives in
        // IdResources as a view id. The drawable id goes to setImageResource; the view id goes to
        // findViewById.
        public final static int subwoofer_recovery = R.drawable.subwoofer_recovery;
        // tooltip_frame_ drawables close DrawableResources, paired dark and light in the same way
        // as the icon entries, with no selection made here.
        public final static int tooltip_frame_dark = R.drawable.tooltip_frame_dark;
        public final static int tooltip_frame_light = R.drawable.tooltip_frame_light;
    }

    /**
     * Color ids from R.color. ContextCompat.getColor returns an ARGB int, such as 0xFF000000 for
     * opaque black. If an entry is a selector file, getColor returns its default color, while
     * ContextCompat.getColorStateList returns every state; choose the call that keeps state-based
     * colors working.
     */
    public static final class ColorResources {
        /**
         * C1, C3, C4 and C5 are kept exactly as R names them. Their colors are defined only in the
         * resource XML; code here gives no hint of their values, so a reader must check the XML
         * before reusing one.
         */
        public final static int C1 = R.color.C1;
        public final static int C3 = R.color.C3;
        public final static int C4 = R.color.C4;
        public final static int C5 = R.color.C5;
        /**
         * abc_ color ids under their R names. Whether an entry is a single color or a selector is
         * fixed in the XML; the field type is int in either case, so the compiler cannot tell the
         * two apart.
         */
        public final static int abc_background_cache_hint_selector_material_dark = R.color.abc_background_cache_hint_selector_material_dark;
        public final static int abc_background_cache_hint_selector_material_light = R.color.abc_background_cache_hint_selector_material_light;
        public final static int abc_btn_colored_borderless_text_material = R.color.abc_btn_colored_borderless_text_material;
        public final static int abc_btn_colored_text_material = R.color.abc_btn_colored_text_material;
        public final static int abc_color_highlight_material = R.color.abc_color_highlight_material;
        public final static int abc_hint_foreground_material_dark = R.color.abc_hint_foreground_material_dark;
        public final static int abc_hint_foreground_material_light = R.color.abc_hint_foreground_material_light;
        public final static int abc_input_method_navigation_guard = R.color.abc_input_method_navigation_guard;
        public final static int abc_primary_text_disable_only_material_dark = R.color.abc_primary_text_disable_only_material_dark;
        public final static int abc_primary_text_disable_only_material_light = R.color.abc_primary_text_disable_only_material_light;
        public final static int abc_primary_text_material_dark = R.color.abc_primary_text_material_dark;
        public final static int abc_primary_text_material_light = R.color.abc_primary_text_material_light;
        public final static int abc_search_url_text = R.color.abc_search_url_text;
        public final static int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
        public final static int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
        public final static int abc_search_url_text_selected = R.color.abc_search_url_text_selected;
        public final static int abc_secondary_text_material_dark = R.color.abc_secondary_text_material_dark;
        public final static int abc_secondary_text_material_light = R.color.abc_secondary_text_material_light;
        public final static int abc_tint_btn_checkable = R.color.abc_tint_btn_checkable;
        public final static int abc_tint_default = R.color.abc_tint_default;
        public final static int abc_tint_edittext = R.color.abc_tint_edittext;
        public final static int abc_tint_seek_thumb = R.color.abc_tint_seek_thumb;
        public final static int abc_tint_spinner = R.color.abc_tint_spinner;
        public final static int abc_tint_switch_track = R.color.abc_tint_switch_track;
        public final static int accent_material_dark = R.color.accent_material_dark;
        public final static int accent_material_light = R.color.accent_material_light;
        public final static int background_floating_material_dark = R.color.background_floating_material_dark;
        public final static int background_floating_material_light = R.color.background_floating_material_light;
        public final static int background_material_dark = R.color.background_material_dark;
        public final static int background_material_light = R.color.background_material_light;
        public final static int bright_foreground_disabled_material_dark = R.color.bright_foreground_disabled_material_dark;
        public final static int bright_foreground_disabled_material_light = R.color.bright_foreground_disabled_material_light;
        public final static int bright_foreground_inverse_material_dark = R.color.bright_foreground_inverse_material_dark;
        public final static int bright_foreground_inverse_material_light = R.color.bright_foreground_inverse_material_light;
        public final static int bright_foreground_material_dark = R.color.bright_foreground_material_dark;
        public final static int bright_foreground_material_light = R.color.bright_foreground_material_light;
        public final static int browser_actions_bg_grey = R.color.browser_actions_bg_grey;
        public final static int browser_actions_divider_color = R.color.browser_actions_divider_color;
        public final static int browser_actions_text_color = R.color.browser_actions_text_color;
        public final static int browser_actions_title_color = R.color.browser_actions_title_color;
        public final static int button_material_dark = R.color.button_material_dark;
        public final static int button_material_light = R.color.button_material_light;
        /**
         * colorAccent and colorPrimary are R.color ids. A theme may also define attributes with
         * these names, but theme attributes are read through R.attr and a resolved theme, not
         * through these color ids; the two paths can yield different colors.
         */
        public final static int colorAccent = R.color.colorAccent;
        public final static int colorPrimary = R.color.colorPrimary;
        public final static int design_bottom_navigation_shadow_color = R.color.design_bottom_navigation_shadow_color;
        public final static int design_error = R.color.design_error;
        public final static int design_fab_shadow_end_color = R.color.design_fab_shadow_end_color;
        public final static int design_fab_shadow_mid_color = R.color.design_fab_shadow_mid_color;
        public final static int design_fab_shadow_start_color = R.color.design_fab_shadow_start_color;
        public final static int design_fab_stroke_end_inner_color = R.color.design_fab_stroke_end_inner_color;
        public final static int design_fab_stroke_end_outer_color = R.color.design_fab_stroke_end_outer_color;
        public final static int design_fab_stroke_top_inner_color = R.color.design_fab_stroke_top_inner_color;
        public final static int design_fab_stroke_top_outer_color = R.color.design_fab_stroke_top_outer_color;
        public final static int design_snackbar_background_color = R.color.design_snackbar_background_color;
        public final static int design_tint_password_toggle = R.color.design_tint_password_toggle;
        public final static int dim_foreground_disabled_material_dark = R.color.dim_foreground_disabled_material_dark;
        public final static int dim_foreground_disabled_material_light = R.color.dim_foreground_disabled_material_light;
        public final static int dim_foreground_material_dark = R.color.dim_foreground_material_dark;
        public final static int dim_foreground_material_light = R.color.dim_foreground_material_light;
        public final static int foreground_material_dark = R.color.foreground_material_dark;
        public final static int foreground_material_light = R.color.foreground_material_light;
        public final static int highlighted_text_material_dark = R.color.highlighted_text_material_dark;
        public final static int highlighted_text_material_light = R.color.highlighted_text_material_light;
        /**
         * material_ palette color ids. The numeric suffixes are part of the names as R gives them;
         * this class does not order, compare or interpolate colors by those numbers.
         */
        public final static int material_blue_grey_800 = R.color.material_blue_grey_800;
        public final static int material_blue_grey_900 = R.color.material_blue_grey_900;
        public final static int material_blue_grey_950 = R.color.material_blue_grey_950;
        public final static int material_deep_teal_200 = R.color.material_deep_teal_200;
        public final static int material_deep_teal_500 = R.color.material_deep_teal_500;
        public final static int material_grey_100 = R.color.material_grey_100;
        public final static int material_grey_300 = R.color.material_grey_300;
        public final static int material_grey_50 = R.color.material_grey_50;
        public final static int material_grey_600 = R.color.material_grey_600;
        public final static int material_grey_800 = R.color.material_grey_800;
        public final static int material_grey_850 = R.color.material_grey_850;
        public final static int material_grey_900 = R.color.material_grey_900;
        /**
         * notification_ color ids; notification_action_color_filter is a color resource here, and
         * applying it as a filter is up to the code that reads it with getColor.
         */
        public final static int notification_action_color_filter = R.color.notification_action_color_filter;
        public final static int notification_icon_bg_color = R.color.notification_icon_bg_color;
        public final static int notification_material_background_media_default_color = R.color.notification_material_background_media_default_color;
        public final static int primary_dark_material_dark = R.color.primary_dark_material_dark;
        public final static int primary_dark_material_light = R.color.primary_dark_material_light;
        public final static int primary_material_dark = R.color.primary_material_dark;
        public final static int primary_material_light = R.color.primary_material_light;
        public final static int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
        public final static int primary_text_default_material_light = R.color.primary_text_default_material_light;
        public final static int primary_text_disabled_material_dark = R.color.primary_text_disabled_material_dark;
        public final static int primary_text_disabled_material_light = R.color.primary_text_disabled_material_light;
        public final static int ripple_material_dark = R.color.ripple_material_dark;
        public final static int ripple_material_light = R.color.ripple_material_light;
        public final static int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
        public final static int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
        public final static int secondary_text_disabled_material_dark = R.color.secondary_text_disabled_material_dark;
        public final static int secondary_text_disabled_material_light = R.color.secondary_text_disabled_material_light;
        public final static int switch_thumb_disabled_material_dark = R.color.switch_thumb_disabled_material_dark;
        public final static int switch_thumb_disabled_material_light = R.color.switch_thumb_disabled_material_light;
        public final static int switch_thumb_material_dark = R.color.switch_thumb_material_dark;
        public final static int switch_thumb_material_light = R.color.switch_thumb_material_light;
        public final static int switch_thumb_normal_material_dark = R.color.switch_thumb_normal_material_dark;
        public final static int switch_thumb_normal_material_light = R.color.switch_thumb_normal_material_light;
        /**
         * tooltip_background_ colors close ColorResources, paired dark and light like the tooltip
         * drawables, with no theme selection done here.
         */
        public final static int tooltip_background_dark = R.color.tooltip_background_dark;
        public final static int tooltip_background_light = R.color.tooltip_background_light;
    }

    /**
     * Same widened suppression as on DrawableResources, applied to the animation holder so
     * visibility and unused-member inspections stay quiet for its fields.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class AnimResources {
        // Animation ids from R.anim. AnimationUtils.loadAnimation builds an Animation from one of
        // these, and Activity.overridePendingTransition takes two of them, enter first and exit
        // second; swapping the arguments plays each animation on the wrong activity.
        public final static int abc_fade_in = R.anim.abc_fade_in;
        public final static int abc_fade_out = R.anim.abc_fade_out;
        public final static int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;
        public final static int abc_popup_enter = R.anim.abc_popup_enter;
        public final static int abc_popup_exit = R.anim.abc_popup_exit;
        public final static int abc_shrink_fade_out_from_bottom = R.anim.abc_shrink_fade_out_from_bottom;
        public final static int abc_slide_in_bottom = R.anim.abc_slide_in_bottom;
        public final static int abc_slide_in_top = R.anim.abc_slide_in_top;
        public final static int abc_slide_out_bottom = R.anim.abc_slide_out_bottom;
        public final static int abc_slide_out_top = R.anim.abc_slide_out_top;
        public final static int abc_tooltip_enter = R.anim.abc_tooltip_enter;
        public final static int abc_tooltip_exit = R.anim.abc_tooltip_exit;
        // activity_no_transition is an R.anim id like the rest. Passed as one argument of
        // overridePendingTransition, it affects only the side it is given to; the other argument
        // sets the other activity's animation independently.
        public final static int activity_no_transition = R.anim.activity_no_transition;
        public final static int design_bottom_sheet_slide_in = R.anim.design_bottom_sheet_slide_in;
        public final static int design_bottom_sheet_slide_out = R.anim.design_bottom_sheet_slide_out;
        public final static int design_snackbar_in = R.anim.design_snackbar_in;
        public final static int design_snackbar_out = R.anim.design_snackbar_out;
        // fade_in and fade_out are distinct from abc_fade_in and abc_fade_out above: each name is
        // its own R.anim field with its own value, so switching between the two sets changes which
        // XML animation is loaded.
        public final static int fade_in = R.anim.fade_in;
        public final static int fade_out = R.anim.fade_out;
        // progress_rotate is an animation id; starting it on a view needs a loaded Animation and a
        // startAnimation call, and clearing it needs clearAnimation, neither of which this field
        // does.
        public final static int progress_rotate = R.anim.progress_rotate;
        // slide_ animation ids in matching in and out pairs, such as slide_in_from_right and
        // slide_out_left; FragmentTransaction.setCustomAnimations takes such pairs, entering first
        // then exiting.
        public final static int slide_in_from_bottom = R.anim.slide_in_from_bottom;
        public final static int slide_in_from_left = R.anim.slide_in_from_left;
        public final static int slide_in_from_right = R.anim.slide_in_from_right;
        public final static int slide_out_bottom = R.anim.slide_out_bottom;
        public final static int slide_out_left = R.anim.slide_out_left;
        // Last entry of AnimResources and of the table; adding an animation needs the anim XML
        // first so R gains the field, then a line here.
        public final static int slide_out_right = R.anim.slide_out_right;
    }
}
