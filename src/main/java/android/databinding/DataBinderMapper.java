/*
 * Connects layouts to their binding classes in both directions. getLayoutId turns a root view's
 * tag such as "layout/toolbar_0" into a layout id by looking up its name part in LAYOUTS.
 * getDataBinder turns a layout id into a new binding object for that view. LAYOUTS is filled once
 * in the static block and only read afterwards. Each of the 36 names in it has a matching case in
 * the switch, with each area's entries in the same order in both places. convertBrIdToString maps
 * a field id back to a BindingIds field name by reflection.
 */
package android.databinding;

import android.view.View;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.core.BindingIds;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * What a data-binding build generates for DataBindingUtil: the binding class of each layout (by its
 * id) and the layout of each root tag ("layout/NAME_0"). Each area adds its layouts in both places.
 */
class DataBinderMapper {
    // read by ViewDataBinding's static initializer (library 1.3.1): the app's minimum SDK
    static final int TARGET_MIN_SDK = 21;
    /**
     * Keyed by the bare layout name, without the folder before '/' and without the trailing "_0".
     * If a name is left out here, getLayoutId returns 0 for that layout even when getDataBinder
     * has a case for it.
     */
    private static final Map<String, Integer> LAYOUTS = new HashMap<>();

    static {
        // common + core
        LAYOUTS.put("toolbar", R.layout.toolbar);
        LAYOUTS.put("toolbar_back_icon", R.layout.toolbar_back_icon);
        LAYOUTS.put("toolbar_no_icon", R.layout.toolbar_no_icon);
        LAYOUTS.put("toolbar_close_icon", R.layout.toolbar_close_icon);
        LAYOUTS.put("activity_first_launch", R.layout.activity_first_launch);
        LAYOUTS.put("fragment_first_launch", R.layout.fragment_first_launch);
        LAYOUTS.put("fragment_subwoofer_list", R.layout.fragment_subwoofer_list);
        LAYOUTS.put("item_subwoofer", R.layout.item_subwoofer);
        LAYOUTS.put("fragment_errors", R.layout.fragment_errors);
        LAYOUTS.put("fragment_settings", R.layout.fragment_settings);
        LAYOUTS.put("item_guide", R.layout.item_guide);
        LAYOUTS.put("fragment_guide_list", R.layout.fragment_guide_list);
        LAYOUTS.put("fragment_guide_detail", R.layout.fragment_guide_detail);
        // firmware
        LAYOUTS.put("fragment_firmware", R.layout.fragment_firmware);
        LAYOUTS.put("fragment_firmware_proximity", R.layout.fragment_firmware_proximity);
        // submanagement
        LAYOUTS.put("fragment_audio_tuning", R.layout.fragment_audio_tuning);
        LAYOUTS.put("fragment_device_info", R.layout.fragment_device_info);
        LAYOUTS.put("fragment_custom_eq", R.layout.fragment_custom_eq);
        LAYOUTS.put("fragment_stereo_settings", R.layout.fragment_stereo_settings);
        LAYOUTS.put("fragment_input_info", R.layout.fragment_input_info);
        LAYOUTS.put("fragment_in_use_with_selection", R.layout.fragment_in_use_with_selection);
        LAYOUTS.put("item_sub_selection", R.layout.item_sub_selection);
        LAYOUTS.put("item_info_item_text", R.layout.item_info_item_text);
        LAYOUTS.put("item_info_item_actionable", R.layout.item_info_item_actionable);
        LAYOUTS.put("item_info_item_continuous", R.layout.item_info_item_continuous);
        LAYOUTS.put("item_info_item_large_text", R.layout.item_info_item_large_text);
        LAYOUTS.put("item_info_item_discrete", R.layout.item_info_item_discrete);
        LAYOUTS.put("item_info_item_title", R.layout.item_info_item_title);
        LAYOUTS.put("item_info_item_in_use_with", R.layout.item_info_item_in_use_with);
        LAYOUTS.put("item_info_item_out_of_box", R.layout.item_info_item_out_of_box);
        LAYOUTS.put("item_info_item_discrete_descriptive", R.layout.item_info_item_discrete_descriptive);
        // roomeq
        LAYOUTS.put("activity_roomeq", R.layout.activity_roomeq);
        LAYOUTS.put("fragment_roomeq_calibration", R.layout.fragment_roomeq_calibration);
        LAYOUTS.put("fragment_roomeq_room_selection", R.layout.fragment_roomeq_room_selection);
        LAYOUTS.put("fragment_roomeq_sample_collection", R.layout.fragment_roomeq_sample_collection);
        LAYOUTS.put("fragment_roomeq_tuning", R.layout.fragment_roomeq_tuning);
        // other areas: add here
    }

    /**
     * Returns a new binding built on the given root view, or null when layoutId has no case below.
     * The tag is read once up front, but only the fragment_subwoofer_list case looks at it.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        final Object tag = view.getTag();
        // Case labels must be constant expressions, so this switch compiles only while every
        // R.layout field it uses is a final constant.
        switch (layoutId) {
            // common + core
            case R.layout.toolbar:
                return new com.tortenor.db_subwoofers.common.databinding.ToolbarCountBinding(component, view);
            case R.layout.toolbar_back_icon:
                return new com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding(component, view);
            case R.layout.toolbar_no_icon:
                return new com.tortenor.db_subwoofers.common.databinding.ToolbarEndTextBinding(component, view);
            case R.layout.toolbar_close_icon:
                return new com.tortenor.db_subwoofers.common.databinding.ToolbarCloseBinding(component, view);
            case R.layout.activity_first_launch:
                return new com.tortenor.db_subwoofers.core.binding.FirstLaunchBinding(component, view);
            case R.layout.fragment_first_launch:
                return new com.tortenor.db_subwoofers.core.binding.DescriptionItemBinding(component, view);
            case R.layout.fragment_subwoofer_list:
                // the ConstraintLayout configuration carries another folder in its tag
                if ("layout/fragment_subwoofer_list_0".equals(tag)) {
                    return new com.tortenor.db_subwoofers.core.binding.SubwooferListSimpleBinding(component, view);
                }
                return new com.tortenor.db_subwoofers.core.binding.SubwooferListGuidedBinding(component, view);
            case R.layout.item_subwoofer:
                return new com.tortenor.db_subwoofers.core.binding.SubwooferNameBinding(component, view);
            case R.layout.fragment_errors:
                // This is core.binding.ToolbarTitleBinding, a different class from the
                // common.databinding.ToolbarTitleBinding returned for toolbar_back_icon. Only the
                // fully qualified names keep the two apart.
                return new com.tortenor.db_subwoofers.core.binding.ToolbarTitleBinding(component, view);
            case R.layout.fragment_settings:
                return new com.tortenor.db_subwoofers.core.binding.AnalyticsSettingsBinding(component, view);
            case R.layout.item_guide:
                return new com.tortenor.db_subwoofers.core.binding.ChevronItemBinding(component, view);
            case R.layout.fragment_guide_list:
                return new com.tortenor.db_subwoofers.core.binding.GuidesListBinding(component, view);
            case R.layout.fragment_guide_detail:
                return new com.tortenor.db_subwoofers.core.binding.GuideDetailBinding(component, view);
            // firmware
            case R.layout.fragment_firmware:
                // Binding packages differ by area: common.databinding, core.binding,
                // firmware.databinding, submanagement.binding and roomeq.bindings. A new case must
                // name the package of its own area.
                return new com.tortenor.db_subwoofers.firmware.databinding.FirmwareFragmentBinding(component, view);
            case R.layout.fragment_firmware_proximity:
                return new com.tortenor.db_subwoofers.firmware.databinding.DebugRssiBinding(component, view);
            // submanagement
            case R.layout.fragment_audio_tuning:
                return new com.tortenor.db_subwoofers.submanagement.binding.SubwooferItemBinding(component, view);
            case R.layout.fragment_device_info:
                return new com.tortenor.db_subwoofers.submanagement.binding.SubwooferGroupBinding(component, view);
            case R.layout.fragment_custom_eq:
                return new com.tortenor.db_subwoofers.submanagement.binding.SubwooferSettingBinding(component, view);
            case R.layout.fragment_stereo_settings:
                return new com.tortenor.db_subwoofers.submanagement.binding.SubwooferListBinding(component, view);
            case R.layout.fragment_input_info:
                return new com.tortenor.db_subwoofers.submanagement.binding.SpeakerHeadingBinding(component, view);
            case R.layout.fragment_in_use_with_selection:
                return new com.tortenor.db_subwoofers.submanagement.binding.SpeakerSelectionBinding(component, view);
            case R.layout.item_sub_selection:
                return new com.tortenor.db_subwoofers.submanagement.binding.CheckIconBinding(component, view);
            case R.layout.item_info_item_text:
                return new com.tortenor.db_subwoofers.submanagement.binding.PairBinding(component, view);
            case R.layout.item_info_item_actionable:
                return new com.tortenor.db_subwoofers.submanagement.binding.InfoItemBinding(component, view);
            case R.layout.item_info_item_continuous:
                return new com.tortenor.db_subwoofers.submanagement.binding.LevelControlBinding(component, view);
            case R.layout.item_info_item_large_text:
                return new com.tortenor.db_subwoofers.submanagement.binding.TitleValueBinding(component, view);
            case R.layout.item_info_item_discrete:
                return new com.tortenor.db_subwoofers.submanagement.binding.DiscreteSelectorBinding(component, view);
            case R.layout.item_info_item_title:
                return new com.tortenor.db_subwoofers.submanagement.binding.SingleTextBinding(component, view);
            case R.layout.item_info_item_in_use_with:
                return new com.tortenor.db_subwoofers.submanagement.binding.ActionItemBinding(component, view);
            case R.layout.item_info_item_out_of_box:
                return new com.tortenor.db_subwoofers.submanagement.binding.ButtonCellBinding(component, view);
            case R.layout.item_info_item_discrete_descriptive:
                return new com.tortenor.db_subwoofers.submanagement.binding.DiscreteDescriptiveBinding(component, view);
            // roomeq
            case R.layout.activity_roomeq:
                return new com.tortenor.db_subwoofers.roomeq.bindings.ToolbarBackFragmentBinding(component, view);
            case R.layout.fragment_roomeq_calibration:
                return new com.tortenor.db_subwoofers.roomeq.bindings.CalibrationHeaderBinding(component, view);
            case R.layout.fragment_roomeq_room_selection:
                return new com.tortenor.db_subwoofers.roomeq.bindings.RoomSelectionBinding(component, view);
            case R.layout.fragment_roomeq_sample_collection:
                return new com.tortenor.db_subwoofers.roomeq.bindings.SampleCollectionStagesBinding(component, view);
            case R.layout.fragment_roomeq_tuning:
                return new com.tortenor.db_subwoofers.roomeq.bindings.FrequencyViewBinding(component, view);
            // other areas: add here
        }
        // Every case returns directly, so control reaches this line only for layout ids not listed
        // above.
        return null;
    }

    /**
     * Returns null for every input, so a layout inflated with several root views gets no binding
     * from this mapper.
     */
    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // no layout of this app has a merge root
        return null;
    }

    /**
     * Returns 0 when the tag is null, lacks the "_0" ending or a '/', or names a layout not in
     * LAYOUTS. For "layout/fragment_firmware_0" the slash is at index 6, so the substring runs
     * from 7 to length minus 2 and yields "fragment_firmware".
     */
    int getLayoutId(String tag) {
        if (tag == null || !tag.endsWith("_0") || tag.indexOf('/') < 0) {
            return 0;
        }
        // indexOf finds the first '/'. In a tag with two slashes the key therefore keeps the
        // second slash, and no entry matches.
        final Integer id = LAYOUTS.get(tag.substring(tag.indexOf('/') + 1, tag.length() - 2));
        // A missing key gives null, which is turned into 0 here rather than unboxed.
        return id == null ? 0 : id;
    }

    /**
     * Returns the name of the first public BindingIds field whose value equals id, or null if none
     * does; 0 gives "_all" and 6 gives null. Many names share a value, such as 29, and
     * Class.getFields lists fields in no specified order, so which of them comes back is not
     * fixed.
     */
    String convertBrIdToString(int id) {
        for (Field field : BindingIds.class.getFields()) {
            try {
                // getInt(null) reads a static field without an instance. getFields yields only
                // public members, and every public field of BindingIds is a static int.
                if (field.getInt(null) == id) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // An access failure ends the whole search at once rather than moving on to the
                // next field.
                return null;
            }
        }
        return null;
    }
}
