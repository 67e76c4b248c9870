/*
 * A named, typed value attached to an AnalyticsEvent. The type parameter accepts any object.
 * However, AnalyticsManager.logEvent only forwards String, Integer, Boolean, Double, Float and
 * Date values, and drops any other type with a warning.
 */
package com.tortenor.db_subwoofers.common.analytics;

import android.support.annotation.NonNull;

public class EventParameter<T> {

    private final ParameterName name;
    private final T value;

    /**
     * Each constant's string becomes the bundle key for the parameter in logEvent.
     */
    public enum ParameterName {
        ALGORITHM_VERSION("algorithm_ver"),
        BLUETOOTH_ENABLED("bluetooth_enabled"),
        DOWNLOAD_DURATION("download_duration"),
        DURATION("duration"),
        ERROR("error"),
        FIRMWARE_VERSION("firmware_ver"),
		FREQUENCY_0("frequency0"),
        FREQUENCY_1("frequency1"),
		FREQUENCY_2("frequency2"),
		FREQUENCY_3("frequency3"),
        GRANTED("granted"),
        GUIDE_READ("guide_read"),
		HZ_20("hz_20"),
		HZ_28("hz_28"),
		HZ_40("hz_40"),
		HZ_56("hz_56"),
		HZ_80("hz_80"),
		INPUT("input"),
        INPUT_MODE("input_mode"),
        METADATA_IDENTIFIER("metadata_identifier"),
        MICROPHONE_CALIBRATION("mic_cal"),
        MICROPHONE_TOLERANCE("mic_tol"),
        MODEL("model"),
        PAIRED_COUNT("paired_count"),
		PROGRESS_PERCENTAGE("progress_percentage"),
		RECOVERY("recovery"),
        RETRY_COUNT("retry_count"),
		SELECTION("selection"),
		SITUATION("situation"),
        STAGE("stage"),
        START_VERSION("start_ver"),
        TARGET_VERSION("target_ver"),
		TIME("time"),
        TIMESTAMP("timestamp"),
        TOTAL_MEASUREMENTS("total_measurements"),
        UPDATE_DURATION("update_duration"),
        VALUE("value");

        final String value;

        ParameterName(String value){
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    public EventParameter(final @NonNull ParameterName name, @NonNull T value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name.getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventParameter<?> that = (EventParameter<?>) o;
        // Both name and value must match, and the value's type matters. An Integer 5 and a Long 5
        // are not equal because the boxed equals checks the class.
        return name == that.name &&
                value.equals(that.value);
    }

    @Override
    public int hashCode() {

        // Combines name and value the same way equals compares them, so equal parameters hash
        // equally.
        return 31 * name.hashCode() + value.hashCode();
    }

    T getValue() {
        return value;
    }
}
