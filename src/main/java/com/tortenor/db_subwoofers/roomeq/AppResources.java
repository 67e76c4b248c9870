/*
 * Holds the numeric Android resource ids the app hands to resource lookups, grouped by kind into
 * nested classes for colors, strings, layouts, animations, drawables and view or tag ids. Every
 * group but Anims is a list of int literals, and Anims copies its values from the generated R.anim
 * class. There are no methods and no mutable state. Callers pass a value to the Context,
 * Resources, LayoutInflater, AnimationUtils or findViewById call that matches the group it came
 * from. The groups are tied together only by names that repeat across them with different numbers,
 * so each value must go to the lookup for its own group.
 */
package com.tortenor.db_subwoofers.roomeq;

/**
 * Generated resource ids for strings, layouts, views, drawables, colors and animations.
 */
@SuppressWarnings("unused") public final class AppResources {

    /**
     * Each value is a packed Android resource id of the form 0xPPTTEEEE: the top byte is the
     * package, the next byte the resource type, and the low 16 bits the entry index. For example,
     * C1 is 2131099648 = 0x7F060000, which is package 0x7F, type 0x06, entry 0. Every field is a
     * compile-time constant, so javac copies the number into each class that reads it. Editing a
     * value here without rebuilding those readers leaves them holding the old number. The numbers
     * must match the resource table packaged in the same build. If they don't, a lookup either
     * lands on a different resource or throws Resources.NotFoundException. Ids in package 0x7F can
     * be renumbered when resources are added or removed, so keep them out of preferences, files or
     * anything else that outlives one installed build.
     */
    public static final class Colors {
        /**
         * This is the id of a color, not the color itself. Resolve it with ContextCompat.getColor
         * or Resources.getColor before handing it to a setter that takes an ARGB int. Passed raw,
         * 0x7F060000 is read as alpha 0x7F, red 0x06, green 0x00, blue 0x00, which gives a
         * half-transparent near-black instead of an error.
         */
        public static final int C1 = 2131099648;
        /**
         * C1 to C5 run from 0x7F060000 to 0x7F060005 in name order. Reading one needs a Context,
         * as in ContextCompat.getColor(context, AppResources.Colors.C2). The color returned
         * follows that Context's configuration, so read it again after a configuration change
         * rather than keeping an int resolved before it.
         */
        public static final int C2 = 2131099649;
        public static final int C3 = 2131099650;
        public static final int C4 = 2131099651;
        /**
         * Entry 4 (0x7F060004). "C4" is a prefix of this name, so it sorts first and takes entry
         * 3. Since '4' is below '5', this name also sorts before C5, which is pushed to entry 5.
         */
        public static final int C4_20_percent = 2131099652;
        public static final int C5 = 2131099653;
        /**
         * 2131099654 = 0x7F060006, entry 6, right after C5 at entry 5, because lowercase 'a'
         * (0x61) sorts above every uppercase letter. If an entry here is a selector rather than a
         * single color, getColor returns only its default color, while
         * ContextCompat.getColorStateList keeps the color for each state.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 2131099654;
        public static final int abc_background_cache_hint_selector_material_light = 2131099655;
        public static final int abc_btn_colored_borderless_text_material = 2131099656;
        public static final int abc_btn_colored_text_material = 2131099657;
        public static final int abc_color_highlight_material = 2131099658;
        public static final int abc_hint_foreground_material_dark = 2131099659;
        public static final int abc_hint_foreground_material_light = 2131099660;
        public static final int abc_input_method_navigation_guard = 2131099661;
        public static final int abc_primary_text_disable_only_material_dark = 2131099662;
        public static final int abc_primary_text_disable_only_material_light = 2131099663;
        public static final int abc_primary_text_material_dark = 2131099664;
        public static final int abc_primary_text_material_light = 2131099665;
        public static final int abc_search_url_text = 2131099666;
        public static final int abc_search_url_text_normal = 2131099667;
        public static final int abc_search_url_text_pressed = 2131099668;
        public static final int abc_search_url_text_selected = 2131099669;
        public static final int abc_secondary_text_material_dark = 2131099670;
        public static final int abc_secondary_text_material_light = 2131099671;
        public static final int abc_tint_btn_checkable = 2131099672;
        public static final int abc_tint_default = 2131099673;
        public static final int abc_tint_edittext = 2131099674;
        public static final int abc_tint_seek_thumb = 2131099675;
        public static final int abc_tint_spinner = 2131099676;
        public static final int abc_tint_switch_track = 2131099677;
        /**
         * 2131099678 - 2131099648 = 30, so this is entry 30 (0x1E). Subtracting the type base
         * 0x7F060000 = 2131099648 gives the entry index of any value in Colors. That helps when
         * matching a number seen in a log or a stack trace back to a name.
         */
        public static final int accent_material_dark = 2131099678;
        public static final int accent_material_light = 2131099679;
        public static final int background_floating_material_dark = 2131099680;
        public static final int background_floating_material_light = 2131099681;
        public static final int background_material_dark = 2131099682;
        public static final int background_material_light = 2131099683;
        public static final int bright_foreground_disabled_material_dark = 2131099684;
        public static final int bright_foreground_disabled_material_light = 2131099685;
        public static final int bright_foreground_inverse_material_dark = 2131099686;
        public static final int bright_foreground_inverse_material_light = 2131099687;
        public static final int bright_foreground_material_dark = 2131099688;
        public static final int bright_foreground_material_light = 2131099689;
        /**
         * This is entry 0x2E (46), while bright_foreground_material_light just above is entry 0x29
         * (41). The values within a type need not be consecutive, so never compute one id by
         * adding an offset to another or iterate over a numeric range of them.
         */
        public static final int button_material_dark = 2131099694;
        public static final int button_material_light = 2131099695;
        /**
         * 2131099696 = 0x7F060030, entry 48. It sorts after button_material_light because 'c' is
         * above 'b'. colorAccent comes before colorPrimary because 'A' (0x41) is below 'P' (0x50),
         * so in camelCase names the capital letter decides the order.
         */
        public static final int colorAccent = 2131099696;
        public static final int colorPrimary = 2131099697;
        public static final int colorPrimaryDark = 2131099698;
        /**
         * colorPrimaryDark (entry 50) sorts before colorProgressBar (entry 51). After the shared
         * "colorPr", 'i' (0x69) is below 'o' (0x6F). colorPrimary sorts before colorPrimaryDark
         * only because it is a prefix of it.
         */
        public static final int colorProgressBar = 2131099699;
        public static final int colorStatusBar = 2131099700;
        /**
         * Drawables has an entry with the same name, 2131230824 (0x7F080068). The type bytes
         * differ, so each value resolves only through its own kind of lookup: this one through a
         * color lookup, the other through a drawable lookup.
         */
        public static final int common_google_signin_btn_text_dark = 2131099701;
        public static final int common_google_signin_btn_text_dark_default = 2131099702;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099703;
        public static final int common_google_signin_btn_text_dark_focused = 2131099704;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099705;
        public static final int common_google_signin_btn_text_light = 2131099706;
        public static final int common_google_signin_btn_text_light_default = 2131099707;
        public static final int common_google_signin_btn_text_light_disabled = 2131099708;
        public static final int common_google_signin_btn_text_light_focused = 2131099709;
        public static final int common_google_signin_btn_text_light_pressed = 2131099710;
        public static final int common_google_signin_btn_tint = 2131099711;
        /**
         * Entry 64 (0x40); 2131099712 - 2131099648 = 64. These fields are constant expressions, so
         * they can serve as case labels in a switch over a color id. Two labels carrying the same
         * number would not compile, which the rising values in this class rule out.
         */
        public static final int design_bottom_navigation_shadow_color = 2131099712;
        public static final int design_error = 2131099713;
        public static final int design_fab_shadow_end_color = 2131099714;
        public static final int design_fab_shadow_mid_color = 2131099715;
        public static final int design_fab_shadow_start_color = 2131099716;
        public static final int design_fab_stroke_end_inner_color = 2131099717;
        public static final int design_fab_stroke_end_outer_color = 2131099718;
        public static final int design_fab_stroke_top_inner_color = 2131099719;
        public static final int design_fab_stroke_top_outer_color = 2131099720;
        public static final int design_snackbar_background_color = 2131099721;
        public static final int design_tint_password_toggle = 2131099722;
        public static final int dim_foreground_disabled_material_dark = 2131099723;
        public static final int dim_foreground_disabled_material_light = 2131099724;
        public static final int dim_foreground_material_dark = 2131099725;
        public static final int dim_foreground_material_light = 2131099726;
        public static final int divider = 2131099727;
        /**
         * Entry 80, 0x7F060050. Resources.getColor and ContextCompat.getColor throw
         * Resources.NotFoundException when the id is absent from the packaged table. That
         * exception, not a default color, is what a stale number produces when it points past the
         * end of the type.
         */
        public static final int error_color_material = 2131099728;
        public static final int foreground_material_dark = 2131099729;
        public static final int foreground_material_light = 2131099730;
        public static final int highlighted_text_material_dark = 2131099731;
        public static final int highlighted_text_material_light = 2131099732;
        /**
         * Entry 85 (2131099733 - 2131099648). Names that differ only by a trailing number keep
         * their numeric order here because 800, 900 and 950 all have three digits, so character
         * order and numeric order agree.
         */
        public static final int material_blue_grey_800 = 2131099733;
        public static final int material_blue_grey_900 = 2131099734;
        public static final int material_blue_grey_950 = 2131099735;
        public static final int material_deep_teal_200 = 2131099736;
        public static final int material_deep_teal_500 = 2131099737;
        public static final int material_grey_100 = 2131099738;
        public static final int material_grey_300 = 2131099739;
        /**
         * Here character order and numeric order part ways. material_grey_100 is entry 90 and
         * material_grey_300 is entry 91. material_grey_50 follows at entry 92 because '5' is above
         * '3', and material_grey_600 comes next at entry 93 because '5' is below '6'.
         */
        public static final int material_grey_50 = 2131099740;
        public static final int material_grey_600 = 2131099741;
        public static final int material_grey_800 = 2131099742;
        public static final int material_grey_850 = 2131099743;
        public static final int material_grey_900 = 2131099744;
        /**
         * Entry 97 (0x7F060061). The value is still a resource id when it reaches a call that
         * wants a color. Resolve it with getColor first, or the raw id is read as an ARGB color
         * without any error, as the C1 note describes.
         */
        public static final int notification_action_color_filter = 2131099745;
        public static final int notification_icon_bg_color = 2131099746;
        public static final int notification_material_background_media_default_color = 2131099747;
        public static final int primary_dark_material_dark = 2131099748;
        public static final int primary_dark_material_light = 2131099749;
        public static final int primary_material_dark = 2131099750;
        public static final int primary_material_light = 2131099751;
        public static final int primary_text_default_material_dark = 2131099752;
        public static final int primary_text_default_material_light = 2131099753;
        public static final int primary_text_disabled_material_dark = 2131099754;
        public static final int primary_text_disabled_material_light = 2131099755;
        /**
         * Entry 108, 0x7F06006C. A dark and a light entry with the same stem are two separate ids,
         * here 108 and 109. Choosing between them is up to the caller, and one is not derived from
         * the other at lookup time.
         */
        public static final int ripple_material_dark = 2131099756;
        public static final int ripple_material_light = 2131099757;
        public static final int secondary_text_default_material_dark = 2131099758;
        public static final int secondary_text_default_material_light = 2131099759;
        public static final int secondary_text_disabled_material_dark = 2131099760;
        public static final int secondary_text_disabled_material_light = 2131099761;
        public static final int switch_thumb_disabled_material_dark = 2131099762;
        public static final int switch_thumb_disabled_material_light = 2131099763;
        public static final int switch_thumb_material_dark = 2131099764;
        public static final int switch_thumb_material_light = 2131099765;
        public static final int switch_thumb_normal_material_dark = 2131099766;
        public static final int switch_thumb_normal_material_light = 2131099767;
        /**
         * Entry 120. The light entry on the next line is entry 121 = 0x79, the highest Colors
         * value, 2131099769.
         */
        public static final int tooltip_background_dark = 2131099768;
        public static final int tooltip_background_light = 2131099769;
    }

    /**
     * String ids use type byte 0x0F, from AND_001_01 = 0x7F0F0000 up to
     * status_bar_notification_info_overflow = 0x7F0F0122, which is entry 290. The text behind an
     * id is chosen by the resource configuration in effect at lookup time, such as the locale. For
     * that reason, look it up through a Context when it is shown rather than keeping text resolved
     * under an earlier configuration. TextView.setText(int) resolves the id, but concatenating the
     * int into a String yields its digits, for example "2131689472".
     */
    public static final class Strings {
        /**
         * Entry 0, 0x7F0F0000. Context.getString(id) returns the text for the current
         * configuration. getString(id, args) formats that text with String.format under the
         * current locale, and Resources.NotFoundException is thrown if the id is missing from the
         * table.
         */
        public static final int AND_001_01 = 2131689472;
        /**
         * Entry 1. getString returns plain text. Resources.getText returns a CharSequence that
         * keeps any styling spans the resource holds, and getString drops them.
         */
        public static final int APP_01 = 2131689473;
        /**
         * BTN_01 to BTN_19 take entries 2 through 20, 2131689474 to 2131689492. The two-digit
         * suffix keeps character order equal to numeric order: BTN_02 sorts before BTN_10 because
         * '0' is below '1'. A name such as BTN_2 would sort after BTN_19.
         */
        public static final int BTN_01 = 2131689474;
        public static final int BTN_02 = 2131689475;
        public static final int BTN_03 = 2131689476;
        public static final int BTN_04 = 2131689477;
        public static final int BTN_05 = 2131689478;
        public static final int BTN_06 = 2131689479;
        public static final int BTN_07 = 2131689480;
        public static final int BTN_08 = 2131689481;
        public static final int BTN_09 = 2131689482;
        public static final int BTN_10 = 2131689483;
        public static final int BTN_11 = 2131689484;
        public static final int BTN_12 = 2131689485;
        public static final int BTN_13 = 2131689486;
        public static final int BTN_14 = 2131689487;
        public static final int BTN_15 = 2131689488;
        public static final int BTN_16 = 2131689489;
        public static final int BTN_17 = 2131689490;
        public static final int BTN_18 = 2131689491;
        public static final int BTN_19 = 2131689492;
        /**
         * Entry 21 = 0x15, 2131689493. The ERR keys run to entry 40. ERR_007_00 sorts before
         * ERR_007_01 because '0' is below '1', so a key ending in 00 still takes the lower number.
         */
        public static final int ERR_001_01 = 2131689493;
        public static final int ERR_001_02 = 2131689494;
        public static final int ERR_002_01 = 2131689495;
        public static final int ERR_002_02 = 2131689496;
        public static final int ERR_003_01 = 2131689497;
        public static final int ERR_004_01 = 2131689498;
        public static final int ERR_004_02 = 2131689499;
        public static final int ERR_005_01 = 2131689500;
        public static final int ERR_006_01 = 2131689501;
        public static final int ERR_006_02 = 2131689502;
        public static final int ERR_007_00 = 2131689503;
        public static final int ERR_007_01 = 2131689504;
        public static final int ERR_008_01 = 2131689505;
        public static final int ERR_009_01 = 2131689506;
        public static final int ERR_009_02 = 2131689507;
        public static final int ERR_010_01 = 2131689508;
        public static final int ERR_010_02 = 2131689509;
        public static final int ERR_011_01 = 2131689510;
        public static final int ERR_012_01 = 2131689511;
        public static final int ERR_012_02 = 2131689512;
        /**
         * Entry 41 (2131689513 - 2131689472). Adding a key with an FMW prefix, or any name sorting
         * before this point, moves this entry and every later string id up by one.
         */
        public static final int FMW_001_01 = 2131689513;
        public static final int FMW_001_02 = 2131689514;
        public static final int FMW_001_03 = 2131689515;
        public static final int FMW_002_01 = 2131689516;
        public static final int FMW_002_02 = 2131689517;
        public static final int FMW_002_03 = 2131689518;
        public static final int FMW_002_04 = 2131689519;
        public static final int FMW_002_05 = 2131689520;
        public static final int FMW_003_01 = 2131689521;
        public static final int FMW_003_02 = 2131689522;
        public static final int FMW_003_03 = 2131689523;
        public static final int FMW_004_02 = 2131689524;
        public static final int FMW_005_01 = 2131689525;
        /**
         * Entry 54, 0x7F0F0036. It falls between the FMW and LNC keys because 'I' (0x49) sits
         * between 'F' (0x46) and 'L' (0x4C).
         */
        public static final int IOS_003_02 = 2131689526;
        public static final int LNC_001_01 = 2131689527;
        public static final int LNC_001_02 = 2131689528;
        public static final int LNC_002_01 = 2131689529;
        public static final int LNC_002_02 = 2131689530;
        public static final int LNC_002_03 = 2131689531;
        public static final int LNC_003_01 = 2131689532;
        public static final int LNC_003_02 = 2131689533;
        public static final int LNC_004_01 = 2131689534;
        public static final int LNC_004_02 = 2131689535;
        public static final int LNC_004_04 = 2131689536;
        public static final int NOT_001_01 = 2131689537;
        /**
         * Entry 66 = 0x42, right after NOT_001_01 at 65. After the shared 'N', 'O' (0x4F) is below
         * 'S' (0x53), so this mixed-case name is placed by character codes like all the others.
         */
        public static final int NSMicrophoneUsageDescription = 2131689538;
        public static final int OOB_005_01 = 2131689539;
        public static final int OOB_005_02 = 2131689540;
        public static final int OOB_005_03 = 2131689541;
        /**
         * Entry 70, 0x7F0F0046. View.setContentDescription and several other setters take a
         * CharSequence, not an int. Pass getString(id) to them; the int alone will not compile
         * there.
         */
        public static final int REQ_001_01 = 2131689542;
        public static final int REQ_001_02 = 2131689543;
        public static final int REQ_001_03 = 2131689544;
        public static final int REQ_001_04 = 2131689545;
        public static final int REQ_001_05 = 2131689546;
        public static final int REQ_001_06 = 2131689547;
        public static final int REQ_001_07 = 2131689548;
        public static final int REQ_002_01 = 2131689549;
        public static final int REQ_003_01 = 2131689550;
        public static final int REQ_004_01 = 2131689551;
        public static final int REQ_004_02 = 2131689552;
        public static final int REQ_004_03 = 2131689553;
        public static final int REQ_005_01 = 2131689554;
        public static final int REQ_005_02 = 2131689555;
        public static final int REQ_005_03 = 2131689556;
        public static final int REQ_006_01 = 2131689557;
        public static final int REQ_007_01 = 2131689558;
        public static final int REQ_007_02 = 2131689559;
        public static final int REQ_008_01 = 2131689560;
        public static final int REQ_009_01 = 2131689561;
        public static final int REQ_009_02 = 2131689562;
        public static final int REQ_010_01 = 2131689563;
        public static final int REQ_011_01 = 2131689564;
        /**
         * Entry 93 (2131689565 - 2131689472 = 93). The SUB keys take entries 93 through 164, the
         * largest run of uppercase keys in this class.
         */
        public static final int SUB_001_01 = 2131689565;
        public static final int SUB_001_06 = 2131689566;
        public static final int SUB_001_07 = 2131689567;
        public static final int SUB_002_01 = 2131689568;
        public static final int SUB_002_02 = 2131689569;
        public static final int SUB_002_03 = 2131689570;
        public static final int SUB_003_01 = 2131689571;
        public static final int SUB_003_02 = 2131689572;
        public static final int SUB_003_03 = 2131689573;
        public static final int SUB_003_04 = 2131689574;
        public static final int SUB_003_05 = 2131689575;
        public static final int SUB_003_06 = 2131689576;
        public static final int SUB_003_07 = 2131689577;
        public static final int SUB_003_08 = 2131689578;
        public static final int SUB_003_09 = 2131689579;
        public static final int SUB_003_10 = 2131689580;
        public static final int SUB_003_11 = 2131689581;
        public static final int SUB_003_12 = 2131689582;
        public static final int SUB_003_13 = 2131689583;
        public static final int SUB_003_14 = 2131689584;
        public static final int SUB_003_15 = 2131689585;
        public static final int SUB_003_16 = 2131689586;
        public static final int SUB_003_17 = 2131689587;
        public static final int SUB_003_19 = 2131689588;
        /**
         * Entry 117, 0x7F0F0075. TextView.setText(int) resolves the id each time it is called. A
         * text fetched once with getString and then stored keeps the wording of the configuration
         * in force at that moment.
         */
        public static final int SUB_004_01 = 2131689589;
        public static final int SUB_004_02 = 2131689590;
        public static final int SUB_004_03 = 2131689591;
        public static final int SUB_004_04 = 2131689592;
        public static final int SUB_004_05 = 2131689593;
        public static final int SUB_004_06 = 2131689594;
        public static final int SUB_004_07 = 2131689595;
        public static final int SUB_004_08 = 2131689596;
        public static final int SUB_004_09 = 2131689597;
        public static final int SUB_004_10 = 2131689598;
        public static final int SUB_004_11 = 2131689599;
        public static final int SUB_004_12 = 2131689600;
        public static final int SUB_004_13 = 2131689601;
        public static final int SUB_004_14 = 2131689602;
        public static final int SUB_004_15 = 2131689603;
        public static final int SUB_004_16 = 2131689604;
        public static final int SUB_004_17 = 2131689605;
        public static final int SUB_004_18 = 2131689606;
        public static final int SUB_004_19 = 2131689607;
        public static final int SUB_004_20 = 2131689608;
        public static final int SUB_004_21 = 2131689609;
        public static final int SUB_004_22 = 2131689610;
        public static final int SUB_004_23 = 2131689611;
        public static final int SUB_005_01 = 2131689612;
        public static final int SUB_005_02 = 2131689613;
        public static final int SUB_005_03 = 2131689614;
        public static final int SUB_005_04 = 2131689615;
        public static final int SUB_005_05 = 2131689616;
        public static final int SUB_005_06 = 2131689617;
        public static final int SUB_006_01 = 2131689618;
        public static final int SUB_006_02 = 2131689619;
        public static final int SUB_006_03 = 2131689620;
        public static final int SUB_006_04 = 2131689621;
        public static final int SUB_006_05 = 2131689622;
        public static final int SUB_006_06 = 2131689623;
        public static final int SUB_006_07 = 2131689624;
        public static final int SUB_006_08 = 2131689625;
        public static final int SUB_006_09 = 2131689626;
        public static final int SUB_007_01 = 2131689627;
        public static final int SUB_009_01 = 2131689628;
        public static final int SUB_009_02 = 2131689629;
        public static final int SUB_009_03 = 2131689630;
        public static final int SUB_009_04 = 2131689631;
        public static final int SUB_009_05 = 2131689632;
        public static final int SUB_009_06 = 2131689633;
        public static final int SUB_010_01 = 2131689634;
        public static final int SUB_010_02 = 2131689635;
        /**
         * Entry 164 = 0xA4, 2131689636, the last of the uppercase keys. The lowercase names start
         * one higher, at entry 165.
         */
        public static final int SUB_010_03 = 2131689636;
        /**
         * Within every class the shown values rise in the ASCII order of the names, uppercase
         * before lowercase. That is why C1 to C5 and the upper-case string keys come before the
         * lower-case names. Because entries are numbered in this sorted order, adding a resource
         * whose name sorts into the middle can shift the numbers of every entry after it in that
         * type.
         */
        public static final int abc_action_bar_home_description = 2131689637;
        public static final int abc_action_bar_up_description = 2131689638;
        public static final int abc_action_menu_overflow_description = 2131689639;
        public static final int abc_action_mode_done = 2131689640;
        public static final int abc_activity_chooser_view_see_all = 2131689641;
        public static final int abc_activitychooserview_choose_application = 2131689642;
        public static final int abc_capital_off = 2131689643;
        public static final int abc_capital_on = 2131689644;
        /**
         * Entry 173, 0x7F0F00AD. Despite the font wording in the name, this is a string entry with
         * type byte 0x0F. getString returns its text, not a Typeface, and a font lookup given this
         * id will not find a font.
         */
        public static final int abc_font_family_body_1_material = 2131689645;
        public static final int abc_font_family_body_2_material = 2131689646;
        public static final int abc_font_family_button_material = 2131689647;
        public static final int abc_font_family_caption_material = 2131689648;
        public static final int abc_font_family_display_1_material = 2131689649;
        public static final int abc_font_family_display_2_material = 2131689650;
        public static final int abc_font_family_display_3_material = 2131689651;
        public static final int abc_font_family_display_4_material = 2131689652;
        public static final int abc_font_family_headline_material = 2131689653;
        public static final int abc_font_family_menu_material = 2131689654;
        public static final int abc_font_family_subhead_material = 2131689655;
        public static final int abc_font_family_title_material = 2131689656;
        public static final int abc_search_hint = 2131689657;
        public static final int abc_searchview_description_clear = 2131689658;
        public static final int abc_searchview_description_query = 2131689659;
        public static final int abc_searchview_description_search = 2131689660;
        public static final int abc_searchview_description_submit = 2131689661;
        public static final int abc_searchview_description_voice = 2131689662;
        public static final int abc_shareactionprovider_share_with = 2131689663;
        public static final int abc_shareactionprovider_share_with_application = 2131689664;
        public static final int abc_toolbar_collapse_description = 2131689665;
        /**
         * Entry 194 = 0xC2. Context.getString(AppResources.Strings.app_name) returns the text for
         * the active locale. Read it from a Context at the point of use, not from a field set at
         * startup.
         */
        public static final int app_name = 2131689666;
        public static final int appbar_scrolling_view_behavior = 2131689667;
        public static final int bottom_sheet_behavior = 2131689668;
        /**
         * 2131689723 = 0x7F0F00FB, entry 251, while bottom_sheet_behavior just above is entry 196
         * (0xC4). The gap of 55 is another case of ids within a type not being consecutive.
         */
        public static final int cd_toolbar_back = 2131689723;
        public static final int character_counter_pattern = 2131689726;
        /**
         * Entry 256 = 0x100, so the id is 0x7F0F0100. The entry index fills all 16 low bits, and
         * the byte above the low byte becomes nonzero here. Code that masks an id with 0xFF to get
         * an index would wrongly read 0 for this value.
         */
        public static final int common_google_play_services_enable_button = 2131689728;
        public static final int common_google_play_services_enable_text = 2131689729;
        public static final int common_google_play_services_enable_title = 2131689730;
        public static final int common_google_play_services_install_button = 2131689731;
        public static final int common_google_play_services_install_text = 2131689732;
        public static final int common_google_play_services_install_title = 2131689733;
        public static final int common_google_play_services_notification_channel_name = 2131689734;
        public static final int common_google_play_services_notification_ticker = 2131689735;
        public static final int common_google_play_services_unknown_issue = 2131689736;
        public static final int common_google_play_services_unsupported_text = 2131689737;
        public static final int common_google_play_services_update_button = 2131689738;
        public static final int common_google_play_services_update_text = 2131689739;
        public static final int common_google_play_services_update_title = 2131689740;
        public static final int common_google_play_services_updating_text = 2131689741;
        public static final int common_google_play_services_wear_update_text = 2131689742;
        public static final int common_open_on_phone = 2131689743;
        public static final int common_signin_button_text = 2131689744;
        public static final int common_signin_button_text_long = 2131689745;
        /**
         * Entry 275 = 0x113, 2131689747. Like any string id, its text comes from getString and
         * depends on the resource configuration.
         */
        public static final int device_library_android_commit = 2131689747;
        public static final int password_toggle_content_description = 2131689754;
        public static final int path_password_eye = 2131689755;
        public static final int path_password_eye_mask_strike_through = 2131689756;
        public static final int path_password_eye_mask_visible = 2131689757;
        public static final int path_password_strike_through = 2131689758;
        /**
         * 0x7F0F0120, entry 288. Ids.tag_transition_group is 0x7F090120, the same entry under
         * another type byte. The two numbers differ by 0x060000 = 393216 (2131689760 -
         * 2131296544). A check on the low 16 bits alone cannot tell them apart.
         */
        public static final int room_eq_algorithm_version = 2131689760;
        public static final int search_menu_title = 2131689761;
        /**
         * Entry 290 = 0x122, the highest Strings value. getString(id, args) on this or any entry
         * ignores extra arguments that the text has no placeholders for.
         */
        public static final int status_bar_notification_info_overflow = 2131689762;
    }

    /**
     * Layout ids use type byte 0x0B, starting at 0x7F0B0000. They are meant for setContentView or
     * LayoutInflater.inflate. They are not view ids, so a Layouts value passed to findViewById
     * matches no view and returns null.
     */
    public static final class Layouts {
        /**
         * Entry 0, 0x7F0B0000. LayoutInflater.inflate(id, parent, false) uses parent only to build
         * the root's layout params and does not add the view. Passing true adds the result to
         * parent and returns parent instead of the inflated root.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        /**
         * Entry 28 (2131427356 - 2131427328). Activity.setContentView(id) inflates this file and
         * replaces the whole content view. findViewById with Ids values can match views from it
         * only after this call has run.
         */
        public static final int activity_roomeq = 2131427356;
        public static final int activity_single_fragment = 2131427357;
        /**
         * Entry 32, 0x7F0B0020. Each inflate call builds a fresh tree of views. Two inflations of
         * the same layout give separate views that share Ids values, so look views up through the
         * root each one returned.
         */
        public static final int control_discrete_selections = 2131427360;
        public static final int design_bottom_navigation_item = 2131427362;
        public static final int design_bottom_sheet_dialog = 2131427363;
        public static final int design_layout_snackbar = 2131427364;
        public static final int design_layout_snackbar_include = 2131427365;
        public static final int design_layout_tab_icon = 2131427366;
        public static final int design_layout_tab_text = 2131427367;
        public static final int design_menu_item_action_area = 2131427368;
        public static final int design_navigation_item = 2131427369;
        public static final int design_navigation_item_header = 2131427370;
        public static final int design_navigation_item_separator = 2131427371;
        public static final int design_navigation_item_subheader = 2131427372;
        public static final int design_navigation_menu = 2131427373;
        public static final int design_navigation_menu_item = 2131427374;
        public static final int design_text_input_password_icon = 2131427375;
        /**
         * Entry 48 = 0x30. When this layout is inflated for a dialog, keep the returned View and
         * call findViewById on it. Before the dialog is shown, the dialog's own findViewById may
         * not reach these views.
         */
        public static final int dialog_device_lost = 2131427376;
        public static final int dialog_exit_roomeq = 2131427377;
        public static final int dialog_microphone_permission = 2131427380;
        public static final int dialog_roomeq_error = 2131427382;
        public static final int dialog_roomeq_frequency_testing = 2131427383;
        /**
         * Entry 68 = 0x44. In Fragment.onCreateView, inflate with (id, container, false). With
         * true the view is already attached when the fragment system adds it, which raises
         * IllegalStateException because the child already has a parent.
         */
        public static final int fragment_roomeq_calibration = 2131427396;
        public static final int fragment_roomeq_room_selection = 2131427397;
        public static final int fragment_roomeq_sample_collection = 2131427398;
        public static final int fragment_roomeq_tuning = 2131427399;
        /**
         * Entry 91, 2131427419. RemoteViews takes a package name and a layout id like this one. It
         * inflates the layout in another process, so only view types that RemoteViews supports may
         * appear in it.
         */
        public static final int notification_action = 2131427419;
        public static final int notification_action_tombstone = 2131427420;
        public static final int notification_media_action = 2131427421;
        public static final int notification_media_cancel_action = 2131427422;
        public static final int notification_template_big_media = 2131427423;
        public static final int notification_template_big_media_custom = 2131427424;
        public static final int notification_template_big_media_narrow = 2131427425;
        public static final int notification_template_big_media_narrow_custom = 2131427426;
        public static final int notification_template_custom_big = 2131427427;
        public static final int notification_template_icon_group = 2131427428;
        public static final int notification_template_lines_media = 2131427429;
        public static final int notification_template_media = 2131427430;
        public static final int notification_template_media_custom = 2131427431;
        public static final int notification_template_part_chronometer = 2131427432;
        public static final int notification_template_part_time = 2131427433;
        /**
         * Entry 106 (0x6A). ArrayAdapter constructors and setDropDownViewResource take a layout
         * id. Without a text view id argument, the adapter expects the layout root itself to be a
         * TextView.
         */
        public static final int select_dialog_item_material = 2131427434;
        public static final int select_dialog_multichoice_material = 2131427435;
        public static final int select_dialog_singlechoice_material = 2131427436;
        /**
         * Entry 109 = 0x6D. toolbar follows at 110, toolbar_back_icon at 111, toolbar_close_icon
         * at 112 and toolbar_default at 113.
         */
        public static final int support_simple_spinner_dropdown_item = 2131427437;
        /**
         * Ids.toolbar has the same name, but this one is 2131427438 (0x7F0B006E) and that one is
         * 2131296557 (0x7F09012D). Inflate with this value and look up the inflated view with the
         * Ids value. If they are swapped, findViewById returns null, or the inflater throws
         * Resources.NotFoundException because no layout has the view id.
         */
        public static final int toolbar = 2131427438;
        /**
         * The same name pairing as toolbar applies here and on the next line.
         * Layouts.toolbar_back_icon is 0x7F0B006F while Ids.toolbar_back_icon is 0x7F09012E, and
         * the two cannot stand in for each other.
         */
        public static final int toolbar_back_icon = 2131427439;
        public static final int toolbar_close_icon = 2131427440;
        public static final int toolbar_default = 2131427441;
        /**
         * Entry 114 = 0x72, 2131427442, the highest Layouts value.
         */
        public static final int toolbar_no_icon = 2131427442;
    }

    /**
     * Animation ids are read from R: the resource tool cannot give anims the type byte 0x01 of
     * these literals (that type must be attr), so their numbers are the ones R holds. They are
     * resolved by AnimationUtils.loadAnimation or passed to Activity.overridePendingTransition.
     */
    public static final class Anims {
        /**
         * Each Anims field copies a field of R.anim. If those R fields are constant expressions,
         * javac inlines these numbers as well. If not, each Anims field is set when Anims is
         * initialized and cannot be a switch case label. In either build the value equals
         * R.anim's.
         */
        public static final int abc_fade_in = com.tortenor.db_subwoofers.R.anim.abc_fade_in;
        public static final int abc_fade_out = com.tortenor.db_subwoofers.R.anim.abc_fade_out;
        public static final int abc_grow_fade_in_from_bottom = com.tortenor.db_subwoofers.R.anim.abc_grow_fade_in_from_bottom;
        public static final int abc_popup_enter = com.tortenor.db_subwoofers.R.anim.abc_popup_enter;
        public static final int abc_popup_exit = com.tortenor.db_subwoofers.R.anim.abc_popup_exit;
        public static final int abc_shrink_fade_out_from_bottom = com.tortenor.db_subwoofers.R.anim.abc_shrink_fade_out_from_bottom;
        public static final int abc_slide_in_bottom = com.tortenor.db_subwoofers.R.anim.abc_slide_in_bottom;
        public static final int abc_slide_in_top = com.tortenor.db_subwoofers.R.anim.abc_slide_in_top;
        public static final int abc_slide_out_bottom = com.tortenor.db_subwoofers.R.anim.abc_slide_out_bottom;
        public static final int abc_slide_out_top = com.tortenor.db_subwoofers.R.anim.abc_slide_out_top;
        public static final int abc_tooltip_enter = com.tortenor.db_subwoofers.R.anim.abc_tooltip_enter;
        public static final int abc_tooltip_exit = com.tortenor.db_subwoofers.R.anim.abc_tooltip_exit;
        /**
         * Activity.overridePendingTransition(enter, exit) takes two anim ids and must run right
         * after startActivity or finish to affect that transition. Passing 0 for either argument
         * means no animation for that side.
         */
        public static final int activity_no_transition = com.tortenor.db_subwoofers.R.anim.activity_no_transition;
        public static final int design_bottom_sheet_slide_in = com.tortenor.db_subwoofers.R.anim.design_bottom_sheet_slide_in;
        public static final int design_bottom_sheet_slide_out = com.tortenor.db_subwoofers.R.anim.design_bottom_sheet_slide_out;
        public static final int design_snackbar_in = com.tortenor.db_subwoofers.R.anim.design_snackbar_in;
        public static final int design_snackbar_out = com.tortenor.db_subwoofers.R.anim.design_snackbar_out;
        /**
         * AnimationUtils.loadAnimation(context, id) parses the resource on each call and returns a
         * new Animation. Views animated from separate calls do not share timing state. An id that
         * names no anim resource throws Resources.NotFoundException.
         */
        public static final int fade_in = com.tortenor.db_subwoofers.R.anim.fade_in;
        public static final int fade_out = com.tortenor.db_subwoofers.R.anim.fade_out;
        /**
         * An Animation started with View.startAnimation runs according to its own duration and
         * repeat settings. View.clearAnimation stops it and detaches it from the view, and a view
         * that is removed while animating can keep a reference to the animation until then.
         */
        public static final int progress_rotate = com.tortenor.db_subwoofers.R.anim.progress_rotate;
        /**
         * FragmentTransaction.setCustomAnimations takes enter and exit anim ids. It affects only
         * the add, replace and remove operations queued after it in the same transaction, so call
         * it before them.
         */
        public static final int slide_in_from_bottom = com.tortenor.db_subwoofers.R.anim.slide_in_from_bottom;
        public static final int slide_in_from_left = com.tortenor.db_subwoofers.R.anim.slide_in_from_left;
        public static final int slide_in_from_right = com.tortenor.db_subwoofers.R.anim.slide_in_from_right;
        public static final int slide_out_bottom = com.tortenor.db_subwoofers.R.anim.slide_out_bottom;
        public static final int slide_out_left = com.tortenor.db_subwoofers.R.anim.slide_out_left;
        public static final int slide_out_right = com.tortenor.db_subwoofers.R.anim.slide_out_right;
    }

    /**
     * Drawable ids use type byte 0x08. The lowest shown entry, abc_ab_share_pack_mtrl_alpha, is
     * 2131230726 = 0x7F080006, so the shown entries do not start at index 0. Resolve them with
     * ContextCompat.getDrawable or Resources.getDrawable, never as a color or layout.
     */
    public static final class Drawables {
        /**
         * Entry 6, 0x7F080006. Drawables loaded from the same id can share constant state, so
         * changing the tint, alpha or bounds of one can show up in others. Call mutate() on the
         * returned drawable before changing it.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        /**
         * Entry 25 (2131230745 - 2131230720). The type base here is 0x7F080000 = 2131230720.
         * Toolbar.setNavigationIcon(int) and ImageView.setImageResource(int) take a drawable id
         * like this directly.
         */
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        /**
         * Entry 88 = 0x58. ContextCompat.getDrawable is annotated as nullable, so check the result
         * before using it as a Drawable.
         */
        public static final int abc_vector_test = 2131230808;
        /**
         * Entry 89, 0x7F080059. When the resource is an animatable drawable, the returned object
         * implements Animatable, and it runs only after start() is called on it.
         */
        public static final int avd_hide_password = 2131230809;
        public static final int avd_show_password = 2131230810;
        /**
         * Entry 91, 2131230811. View.setBackgroundResource(id) loads the drawable and also
         * replaces any padding the view had with the padding the drawable reports.
         */
        public static final int button_gradient_drawable = 2131230811;
        public static final int button_guide_gradient_drawable = 2131230812;
        public static final int button_light_drawable = 2131230813;
        public static final int common_full_open_on_phone = 2131230814;
        public static final int common_google_signin_btn_icon_dark = 2131230815;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230816;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230817;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230818;
        public static final int common_google_signin_btn_icon_disabled = 2131230819;
        public static final int common_google_signin_btn_icon_light = 2131230820;
        public static final int common_google_signin_btn_icon_light_focused = 2131230821;
        public static final int common_google_signin_btn_icon_light_normal = 2131230822;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230823;
        public static final int common_google_signin_btn_text_dark = 2131230824;
        public static final int common_google_signin_btn_text_dark_focused = 2131230825;
        public static final int common_google_signin_btn_text_dark_normal = 2131230826;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230827;
        public static final int common_google_signin_btn_text_disabled = 2131230828;
        public static final int common_google_signin_btn_text_light = 2131230829;
        public static final int common_google_signin_btn_text_light_focused = 2131230830;
        public static final int common_google_signin_btn_text_light_normal = 2131230831;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230832;
        public static final int design_bottom_navigation_item_background = 2131230837;
        public static final int design_fab_background = 2131230838;
        public static final int design_ic_visibility = 2131230839;
        public static final int design_ic_visibility_off = 2131230840;
        public static final int design_password_eye = 2131230841;
        public static final int design_snackbar_background = 2131230842;
        /**
         * Entry 123 (2131230843 - 2131230720 = 123). The three device_gradient values are entries
         * 123 to 125 and differ only in their last word.
         */
        public static final int device_gradient_black = 2131230843;
        public static final int device_gradient_rosenut = 2131230844;
        public static final int device_gradient_white = 2131230845;
        public static final int googleg_disabled_color_18 = 2131230847;
        public static final int googleg_standard_color_18 = 2131230848;
        /**
         * Entry 131, 0x7F080083. Each getDrawable call returns a Drawable object. Setting one
         * object on two views makes them share its state, so load separately or mutate when the
         * views must differ.
         */
        public static final int heading_underline = 2131230851;
        public static final int icon_arrow_back = 2131230853;
        public static final int icon_arrow_forward = 2131230854;
        public static final int icon_arrow_forward_white = 2131230855;
        /**
         * Entry 141 = 0x8D, six above icon_arrow_forward_white at 135. The numbers in between
         * belong to no name in this class.
         */
        public static final int icon_check = 2131230861;
        public static final int icon_close = 2131230862;
        public static final int icon_help = 2131230885;
        public static final int icon_mini_arrow = 2131230888;
        /**
         * Entry 180 (2131230900 - 2131230720). ImageView.setImageResource decodes the drawable on
         * the calling thread, so a large bitmap resource adds that decoding time to the UI thread.
         */
        public static final int icon_room_eq_overview = 2131230900;
        public static final int icon_spinner = 2131230901;
        public static final int navigation_empty_icon = 2131230906;
        public static final int notification_action_background = 2131230907;
        public static final int notification_bg = 2131230908;
        public static final int notification_bg_low = 2131230909;
        public static final int notification_bg_low_normal = 2131230910;
        public static final int notification_bg_low_pressed = 2131230911;
        public static final int notification_bg_normal = 2131230912;
        public static final int notification_bg_normal_pressed = 2131230913;
        public static final int notification_icon_background = 2131230914;
        public static final int notification_template_icon_bg = 2131230915;
        public static final int notification_template_icon_low_bg = 2131230916;
        public static final int notification_tile_bg = 2131230917;
        public static final int notify_panel_notification_icon_bg = 2131230918;
        /**
         * Entry 199 = 0xC7. It sorts before the roomeq_ names: after "room", '_' (0x5F) is below
         * 'e' (0x65), so the underscore puts it first.
         */
        public static final int room_eq_calibration = 2131230919;
        public static final int roomeq_bg = 2131230920;
        /**
         * Entry 201, 0x7F0800C9. roomeq_chair_1 to roomeq_chair_3 take entries 201 to 203.
         */
        public static final int roomeq_chair_1 = 2131230921;
        public static final int roomeq_chair_2 = 2131230922;
        public static final int roomeq_chair_3 = 2131230923;
        public static final int roomeq_couch_1 = 2131230924;
        public static final int roomeq_location = 2131230925;
        public static final int roomeq_sub = 2131230926;
        public static final int roomeq_tv = 2131230927;
        /**
         * Entry 232. tooltip_frame_light on the next line is entry 233 = 0xE9, 2131230953, the
         * highest Drawables value.
         */
        public static final int tooltip_frame_dark = 2131230952;
        public static final int tooltip_frame_light = 2131230953;
    }

    /**
     * View and tag ids use type byte 0x09. action0 is 2131296262 = 0x7F090006, and wrap_content is
     * 0x7F090142, which is entry 322. findViewById returns null whenever no view in the current
     * hierarchy carries the id, so a correct Ids value can still yield null before the layout is
     * inflated or after the view is removed. Every value here is positive and nonzero, so none
     * collides with View.NO_ID (-1) or with 0, the value used for "no resource".
     */
    public static final class Ids {
        /**
         * Entry 6, 0x7F090006. View.setId with an Ids value on a view built in code lets
         * findViewById find it. If two views in one hierarchy share an id, findViewById returns
         * the first match found while walking the tree.
         */
        public static final int action0 = 2131296262;
        public static final int action_bar = 2131296263;
        public static final int action_bar_activity_content = 2131296264;
        public static final int action_bar_container = 2131296265;
        public static final int action_bar_root = 2131296266;
        public static final int action_bar_spinner = 2131296267;
        public static final int action_bar_subtitle = 2131296268;
        public static final int action_bar_title = 2131296269;
        public static final int action_container = 2131296270;
        public static final int action_context_bar = 2131296271;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_menu_divider = 2131296274;
        public static final int action_menu_presenter = 2131296275;
        public static final int action_mode_bar = 2131296276;
        public static final int action_mode_bar_stub = 2131296277;
        public static final int action_mode_close_button = 2131296278;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296280;
        public static final int activity_chooser_view_content = 2131296281;
        public static final int add = 2131296282;
        public static final int adjust_height = 2131296283;
        public static final int adjust_width = 2131296284;
        public static final int alertTitle = 2131296285;
        public static final int all = 2131296286;
        public static final int always = 2131296287;
        /**
         * Entry 34 (2131296290 - 2131296256 = 34). The Ids type base is 0x7F090000 = 2131296256.
         */
        public static final int async = 2131296290;
        public static final int auto = 2131296293;
        public static final int basic = 2131296294;
        public static final int beginning = 2131296295;
        public static final int blocking = 2131296296;
        public static final int bottom = 2131296298;
        public static final int buttonPanel = 2131296304;
        /**
         * Entry 50, 0x7F090032. A click listener shared by several views can branch on
         * View.getId() against these constants, and they can be case labels because they are
         * constant expressions.
         */
        public static final int button_discrete_back = 2131296306;
        public static final int button_discrete_forward = 2131296307;
        public static final int calibration_body_text = 2131296313;
        public static final int calibration_header_image = 2131296314;
        public static final int cancel_action = 2131296315;
        public static final int center = 2131296316;
        public static final int centerCrop = 2131296317;
        public static final int centerInside = 2131296318;
        public static final int chains = 2131296321;
        public static final int checkbox = 2131296322;
        public static final int chronometer = 2131296323;
        public static final int collapseActionView = 2131296326;
        public static final int container = 2131296327;
        public static final int contentPanel = 2131296328;
        public static final int coordinator = 2131296331;
        public static final int custom = 2131296332;
        public static final int customPanel = 2131296333;
        public static final int dark = 2131296336;
        public static final int dataBinding = 2131296337;
        public static final int decor_content_parent = 2131296339;
        public static final int default_activity_button = 2131296340;
        public static final int design_bottom_sheet = 2131296342;
        public static final int design_menu_item_action_area = 2131296343;
        public static final int design_menu_item_action_area_stub = 2131296344;
        public static final int design_menu_item_text = 2131296345;
        public static final int design_navigation_view = 2131296346;
        public static final int disableHome = 2131296352;
        public static final int discrete_item_selector = 2131296354;
        public static final int discrete_selection_layout = 2131296355;
        public static final int edit_query = 2131296357;
        public static final int end = 2131296358;
        public static final int end_padder = 2131296360;
        public static final int expand_activities_button = 2131296364;
        public static final int expanded_menu = 2131296365;
        public static final int fill = 2131296366;
        public static final int fitBottomStart = 2131296372;
        public static final int fitCenter = 2131296373;
        public static final int fitEnd = 2131296374;
        public static final int fitStart = 2131296375;
        public static final int fitXY = 2131296376;
        public static final int fixed = 2131296377;
        public static final int focusCrop = 2131296378;
        public static final int forever = 2131296380;
        /**
         * Entry 126 = 0x7E. findViewById returns a View, and casting it to a subclass that the
         * laid-out view is not throws ClassCastException.
         */
        public static final int frequency_graph = 2131296382;
        public static final int frequency_input = 2131296383;
        public static final int frequency_test_button = 2131296384;
        public static final int ghost_view = 2131296385;
        public static final int group_selection_elements = 2131296386;
        /**
         * Entry 145, 0x7F090091. MenuItem events from the action bar up button report
         * android.R.id.home, which has package byte 0x01. This value is a different number, so
         * comparing getItemId with it does not match that button.
         */
        public static final int home = 2131296401;
        public static final int homeAsUp = 2131296402;
        public static final int icon = 2131296403;
        public static final int icon_group = 2131296404;
        public static final int icon_only = 2131296405;
        public static final int ifRoom = 2131296406;
        public static final int image = 2131296407;
        public static final int individual_selection_elements = 2131296414;
        public static final int info = 2131296415;
        public static final int italic = 2131296419;
        public static final int item_touch_helper_previous_elevation = 2131296423;
        public static final int label_display_value = 2131296424;
        public static final int largeLabel = 2131296425;
        public static final int left = 2131296427;
        public static final int light = 2131296430;
        public static final int line1 = 2131296431;
        public static final int line3 = 2131296432;
        public static final int listMode = 2131296433;
        public static final int list_item = 2131296434;
        public static final int masked = 2131296435;
        public static final int media_actions = 2131296436;
        /**
         * Entry 181 (2131296437 - 2131296256). MenuItem.getItemId returns this number only for an
         * item given this id, so compare the two in onOptionsItemSelected.
         */
        public static final int menu_privacy_policy = 2131296437;
        public static final int message = 2131296438;
        public static final int middle = 2131296439;
        public static final int mini = 2131296440;
        public static final int multiply = 2131296441;
        public static final int navigation_header_container = 2131296442;
        public static final int never = 2131296443;
        public static final int none = 2131296444;
        public static final int normal = 2131296445;
        public static final int notification_background = 2131296446;
        public static final int notification_main_column = 2131296447;
        public static final int notification_main_column_container = 2131296448;
        /**
         * Entry 193 = 0xC1. With View.setTag(int, Object), each key keeps its own slot: getTag
         * with this id returns only what was stored under it, and getTag with any other id returns
         * something else.
         */
        public static final int onAttachStateChangeListener = 2131296449;
        public static final int onDateChanged = 2131296450;
        public static final int packed = 2131296453;
        public static final int parallax = 2131296455;
        public static final int parent = 2131296456;
        public static final int parentPanel = 2131296457;
        public static final int parent_matrix = 2131296458;
        public static final int pin = 2131296459;
        public static final int progress_circular = 2131296460;
        public static final int progress_horizontal = 2131296462;
        public static final int radio = 2131296466;
        public static final int right = 2131296474;
        public static final int right_icon = 2131296475;
        public static final int right_side = 2131296476;
        /**
         * Entry 221, 0x7F0900DD. A custom view that restores its own saved state needs a unique id
         * in its hierarchy. Two such views under one id would have their saved state mixed up.
         */
        public static final int room_selection_control = 2131296477;
        public static final int room_selection_elements = 2131296478;
        public static final int room_selection_header_text = 2131296479;
        public static final int room_selection_image = 2131296480;
        public static final int roomeq_progress_button = 2131296481;
        /**
         * Entry 226 = 0xE2. Ids.toolbar is entry 301 (0x12D), so a lookup must use whichever of
         * the two ids the inflated view actually carries.
         */
        public static final int roomeq_toolbar = 2131296482;
        public static final int sample_collection_stages = 2131296483;
        public static final int sample_collection_stages_divider = 2131296484;
        public static final int save_image_matrix = 2131296485;
        public static final int save_non_transition_alpha = 2131296486;
        public static final int save_scale_type = 2131296487;
        public static final int screen = 2131296488;
        public static final int scrollIndicatorDown = 2131296490;
        public static final int scrollIndicatorUp = 2131296491;
        public static final int scrollView = 2131296492;
        public static final int scrollable = 2131296493;
        public static final int search_badge = 2131296494;
        public static final int search_bar = 2131296495;
        public static final int search_button = 2131296496;
        public static final int search_close_btn = 2131296497;
        public static final int search_edit_frame = 2131296498;
        public static final int search_go_btn = 2131296499;
        public static final int search_mag_icon = 2131296500;
        public static final int search_plate = 2131296501;
        public static final int search_src_text = 2131296502;
        public static final int search_voice_btn = 2131296503;
        public static final int select_dialog_listview = 2131296504;
        public static final int settings = 2131296505;
        public static final int shortcut = 2131296506;
        public static final int showCustom = 2131296507;
        public static final int showHome = 2131296508;
        public static final int showTitle = 2131296509;
        /**
         * Entry 254 = 0xFE. FragmentTransaction.add or replace with a container id needs a view
         * with that id in the activity's hierarchy when the transaction runs. Otherwise it throws
         * IllegalArgumentException naming the missing view id.
         */
        public static final int single_fragment_container = 2131296510;
        public static final int smallLabel = 2131296511;
        /**
         * Entry 256 = 0x100, 2131296512, where the entry index first needs its upper byte, as with
         * the string entry 256.
         */
        public static final int snackbar_action = 2131296512;
        public static final int snackbar_text = 2131296513;
        public static final int spacer = 2131296515;
        public static final int split_action_bar = 2131296519;
        public static final int spread = 2131296520;
        public static final int spread_inside = 2131296521;
        public static final int src_atop = 2131296522;
        public static final int src_in = 2131296523;
        public static final int src_over = 2131296524;
        public static final int standard = 2131296525;
        public static final int start = 2131296526;
        public static final int status_bar_latest_event_content = 2131296528;
        public static final int submenuarrow = 2131296532;
        public static final int submit_area = 2131296533;
        public static final int tabMode = 2131296543;
        /**
         * Like every Ids value, this one has package byte 0x7F; 2131296544 = 0x7F090120, and
         * 0x7F090120 >>> 24 = 127. Because of that, View.setTag(int, Object) accepts it as a key.
         * That method rejects keys whose top byte is below 2 with IllegalArgumentException.
         */
        public static final int tag_transition_group = 2131296544;
        public static final int text = 2131296545;
        public static final int text2 = 2131296546;
        public static final int textSpacerNoButtons = 2131296547;
        public static final int textSpacerNoTitle = 2131296548;
        /**
         * Ordering shows '_' between uppercase and lowercase: textSpacerNoTitle then textWatcher,
         * because 'S' is below 'W'. text_input_password_toggle follows, since '_' (0x5F) is above
         * 'W' (0x57), and textinput_counter comes after it because 'i' (0x69) is above '_'.
         */
        public static final int textWatcher = 2131296549;
        public static final int text_input_password_toggle = 2131296550;
        public static final int textinput_counter = 2131296551;
        public static final int textinput_error = 2131296552;
        public static final int time = 2131296553;
        public static final int title = 2131296554;
        public static final int titleDividerNoCustom = 2131296555;
        public static final int title_template = 2131296556;
        /**
         * Has the same name as Layouts.toolbar but a different type byte (0x09 against 0x0B). Only
         * this value matches a view inside an inflated hierarchy; the Layouts value names the
         * layout file.
         */
        public static final int toolbar = 2131296557;
        public static final int toolbar_back_icon = 2131296558;
        public static final int toolbar_close_icon = 2131296559;
        public static final int toolbar_end_image = 2131296560;
        /**
         * Entry 305 (2131296561 - 2131296256). It comes after toolbar_end_image (304), because 't'
         * is above 'e'.
         */
        public static final int toolbar_title = 2131296561;
        public static final int top = 2131296562;
        public static final int topPanel = 2131296563;
        public static final int touch_outside = 2131296564;
        /**
         * Entry 309, 0x7F090135. Keys used with setTag(int, Object) here share one id space with
         * view ids. Giving a view a setId value equal to a tag key does not disturb the tags
         * stored under that key.
         */
        public static final int transition_current_scene = 2131296565;
        public static final int transition_layout_save = 2131296566;
        public static final int transition_position = 2131296567;
        public static final int transition_scene_layoutid_cache = 2131296568;
        public static final int transition_transform = 2131296569;
        public static final int uniform = 2131296570;
        public static final int up = 2131296571;
        public static final int useLogo = 2131296572;
        public static final int view_offset_helper = 2131296573;
        public static final int visible = 2131296574;
        public static final int wide = 2131296575;
        public static final int withText = 2131296576;
        /**
         * Entry 321 = 0x141, one below wrap_content at 322, the last and highest Ids value.
         */
        public static final int wrap = 2131296577;
        public static final int wrap_content = 2131296578;
    }

}
