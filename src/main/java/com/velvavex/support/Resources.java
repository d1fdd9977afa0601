/*
 * Hard-coded integer resource identifiers grouped by kind: colours, dimensions, views, layouts,
 * strings, a font attribute set and font arrays. The values are plain constants with no link to a
 * resource table, so each lookup works only while its number matches the ID the app's resources
 * compile to.
 */
package com.velvavex.support;

public final class Resources {
    /**
     * Colour identifiers for download background states and the default font colour.
     */
    public static final class ColorIds {
        public static final int download_bg_normal = 2131558403;
        public static final int download_bg_pressed = 2131558404;
        public static final int font_color_default = 2131558405;
    }

    /**
     * Dimension identifiers for switch padding and the default battery font size.
     */
    public static final class DimenIds {
        public static final int action_bar_switch_padding = 2131165187;
        public static final int default_battery_font_size = 2131165188;
    }

    /**
     * View identifiers for colour-picker panels, dialog controls and layered container views.
     */
    public static final class ViewIds {
        public static final int color_picker_view = 2131623975;
        public static final int fragment_container = 2131623985;
        public static final int text_hex_wrapper = 2131623976;
        public static final int old_color_panel = 2131623978;
        public static final int new_color_panel = 2131623979;
        public static final int message = 2131623980;
        public static final int icon = 2131623982;
        public static final int ok = 2131623981;
        public static final int font_size = 2131623984;
        public static final int hex_val = 2131623977;
        public static final int seekbar = 2131623983;
        public static final int value = 2131623998;
        public static final int content_view = 2131623993;
        public static final int AdLinearLayout = 2131623986;
        public static final int root_view = 2131623992;
        public static final int wallpaper = 2131623994;
        public static final int unlock_layer = 2131623995;
        public static final int host_view = 2131623996;
        public static final int foreground_layer = 2131623997;
    }

    /**
     * Layout identifiers for the fragment activity, the preview screen and several dialogs.
     */
    public static final class LayoutIds {
        public static final int fragment_activity = 2130903044;
        public static final int value_adjuster_dialog = 2130903052;
        public static final int dialog_color_picker = 2130903041;
        public static final int download_dialog = 2130903042;
        public static final int font_size_dialog = 2130903043;
        public static final int preview = 2130903048;
        public static final int seekbar_dialog = 2130903049;
    }

    /**
     * String identifiers for clock, date and battery labels, font choices and messages.
     */
    public static final class StringIds {
        public static final int battery_font_size = 2131099673;
        public static final int date = 2131099652;
        public static final int date_color = 2131099653;
        public static final int clock_color = 2131099649;
        public static final int install = 2131099663;
        public static final int default_date_size_factor = 2131099686;
        public static final int battery_font_color = 2131099672;
        public static final int font_system = 2131099657;
        public static final int default_clock_size_factor = 2131099685;
        public static final int select_font_file = 2131099660;
        public static final int need_locker_app = 2131099664;
        public static final int clock = 2131099648;
        public static final int date_font = 2131099654;
        public static final int battery = 2131099671;
        public static final int enable_battery = 2131099674;
        public static final int clock_font = 2131099650;
        public static final int font_custom = 2131099656;
        public static final int clock_size = 2131099651;
        public static final int locker_app_name = 2131099679;
        public static final int set_font_success = 2131099662;
        public static final int locker_app_package = 2131099687;
        public static final int set_font_failed = 2131099661;
        public static final int date_size = 2131099655;
    }

    /**
     * Font is an attribute array, and the three Font_* constants are positions in it, not IDs:
     * Font_displayName 0 picks 2130771971 and Font_preferenceValue 2 picks 2130771973. Reordering
     * the array without updating the indices mismatches them.
     */
    public static final class FontAttrs {
        public static final int Font_assetPath = 1;
        public static final int Font_displayName = 0;
        public static final int Font_preferenceValue = 2;
        public static final int[] Font = new int[]{2130771971, 2130771972, 2130771973};
    }

    /**
     * Identifiers for two font arrays, one for the clock and one for the date.
     */
    public static final class FontIds {
        public static final int third_party_clock_fonts = 2130968577;
        public static final int third_party_date_fonts = 2130968578;
    }

}
