/*
 * Describes one analytics event as a component, an action and an ordered list of typed parameters.
 * AnalyticsManager.logEvent sends the action's string as the event name. It puts the component's
 * string and each parameter into the event bundle. Parameters can be supplied at construction and
 * appended later with addParameter, so an event can be built up before it is logged.
 */
package com.tortenor.db_subwoofers.common.analytics;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class AnalyticsEvent {

    private final EventAction action;
    private final EventComponent component;
    private final List<EventParameter> parameters;

    /**
     * Each constant's string is the event name that logEvent reports to Firebase.
     */
    public enum EventAction {
        AUTO_OFF("auto_off"),
        AUTO_ON("auto_on"),
        CONNECT("connect"),
        CONNECTION("connection"),
        DEVICE_FOUND("device_found"),
        DOWNLOAD_FAILED("download_failed"),
        ERROR_READ("error_read"),
        FLOW_ABANDONED("flow_abandoned"),
		FLOW_COMPLETED("flow_completed"),
		FREQUENCY("frequency"),
        GUIDE_ENTERED("guide_entered"),
        GUIDE_READ("guide_read"),
        IN_USE_WITH("in_use_with"),
        INPUT_EQ("input_eq"),
		INPUT_GAIN("input_gain"),
        LOCATION_PERMISSION("location_permission"),
        LOCATION_PERMISSION_REPROMPT("location_permission_reprompt"),
		LOW_PASS_FILTER_TOGGLE("low_pass_filter_toggle"),
		LOW_PASS_FILTER_VALUE("low_pass_filter_value"),
        MICROPHONE_PERMISSION("microphone_permission"),
        PHASE("phase"),
        ROOM_EQ("room_eq"),
        SLOPE("slope"),
        UPDATE_FAILED("update_failed"),
        UPDATE_STARTED("update_started"),
        UPDATED_SUCCEEDED("update_succeeded");

        final String value;

        EventAction(String value){
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Each constant's string is stored under the "component" key of the event bundle.
     */
    public enum EventComponent {
        AUDIO_TUNING("audio_tuning"),
        CUSTOM_EQ("custom_eq"),
        DISCOVERY("discovery"),
        ERROR("error"),
		FIRMWARE("firmware"),
        GUIDES("guides"),
		INPUTS("inputs"),
        OOB("oob"),
		ROOM_EQ("room_eq"),
		STEREO_SETTINGS("stereo_settings");

        final String  value;

        EventComponent(String value){
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    public AnalyticsEvent(final @NonNull EventComponent component, final @NonNull EventAction action, final @NonNull EventParameter ... parameters) {
        this.action = action;
        this.component = component;
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
        // addParameter must be able to append. With no varargs the list starts empty.
        this.parameters = new ArrayList<>(Arrays.asList(parameters));
    }

    String getActionName() {
        return action.getValue();
    }

    public void addParameter(final @NonNull EventParameter parameter) {
        parameters.add(parameter);
    }

    String getComponentName() {
        return component.getValue();
    }

    /**
     * Returns a copy, so callers such as logEvent can iterate without being able to change this
     * event's parameters.
     */
    List<EventParameter> getParameters() {
        return new ArrayList<>(parameters);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnalyticsEvent that = (AnalyticsEvent) o;
        // Parameter comparison is order-sensitive, so the same parameters added in a different
        // order make two events unequal.
        return action == that.action &&
                component == that.component &&
                Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        int result = action.hashCode();
        result = 31 * result + component.hashCode();
        // Arrays.hashCode over toArray yields the same value as the list's own hashCode, which
        // keeps it consistent with the list equality used in equals.
        result = 31 * result + Arrays.hashCode(parameters.toArray());
        return result;
    }
}
