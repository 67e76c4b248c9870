package com.tortenor.db_subwoofers.roomeq.calibration;

import android.content.Context;

import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.roomeq.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.ToggleControl;

import java.util.TreeSet;

/**
 * View model for frequency range text.
 */
public class FrequencyRangeViewModel extends ObservableViewModel {

    private final boolean frequencyTestingEnabled;
    private final String frequencyCountText;
    private final String summaryText;
    private final ToggleControl measurementService;
    private TreeSet<Integer> frequencies;
    private boolean testing;


    /**
     * Constructor for the view model.
     * @param title Title to set on the parent view model.
     * @param context The app context to provide strings and resources with.
     * @param summaryArgument The string summary to use as an additional argument
     * @param device The connected device
     * @param frequencyValues Array of the frequency values the device is set to use.
     * @param prefs Shared preferences instance used to determine whether to display custom debug frequency values
     */
    public FrequencyRangeViewModel(String title,
                                   Context context,
                                   String summaryArgument,
                                   Device device,
                                   double[] frequencyValues,
                                   SharedPreferencesHelper prefs) {
        super(title);
        this.measurementService = device.getImplementation(ToggleControl.class);
        // The device must provide ToggleControl, because the result is used here without a null
        // check.
        measurementService.registerTypeListener(ToggleControl.class, null);
        frequencies = new TreeSet<>();
        // Each value is clamped to 20..160 and truncated toward zero. The TreeSet then sorts and
        // removes duplicates, so 10, 15 and 20.7 all become the single entry 20. An empty array
        // leaves the set empty, and then first() and last() in the range getters throw
        // NoSuchElementException.
        for (double frequency : frequencyValues) {
            if (frequency < 20) {
                frequencies.add(20);
            } else if (frequency > 160) {
                frequencies.add(160);
            } else {
                frequencies.add((int) frequency);
            }
        }
        // The count is fixed here at construction and reflects distinct values after clamping. A
        // later setFrequencies call does not change this text.
        frequencyCountText = String.format(context.getString(AppResources.Strings.REQ_007_01), String.valueOf(frequencies.size()));
        summaryText = String.format(context.getString(AppResources.Strings.REQ_008_01),summaryArgument);
        // The preference is read once, so changing it later has no effect on this instance.
        frequencyTestingEnabled = prefs.get("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_FREQUENCY_TESTING",Boolean.class);
    }

    /**
     * Used to calculate the lowest frequency bar to display on the graph, rounding the actual lowest value down to the nearest factor of 10
     * and subtracting 10 if the returned floor value would be a factor of 10.
     * @return The rounded frequency value for the lowest frequency bar to display on the graph
     */
    public double getLowestFrequency(){
        //Get the lowest frequency within the frequency list
        double lowestFrequency = this.frequencies.first().doubleValue();
        //Round down the value so that if will snap to the next lowest divisible by 10, so for a frequency of 25 we will get a value of 20
        double roundedLowestFrequency = (lowestFrequency) - (lowestFrequency%10);
        //If the next rounded down value is equal to the actual lowest frequency (i.e. for a 50Hz frequency we would get 50), then subtract another 10
        //from the total so the graph will start at 40Hz for a frequency of 50Hz, giving it some spacing
        if(roundedLowestFrequency == lowestFrequency){
            // With the constructor's clamping the lowest value is at least 20, which gives a floor
            // of 10. A set passed to setFrequencies is not clamped.
            roundedLowestFrequency -= 10;
        }
        return roundedLowestFrequency;
    }

    /**
     * Setter method to change the lists TreeSet values if some frequency values are not required,
     * the values will be updated when the collection graphs are updated.
     * @param frequencies The new list of frequencies to collect if some are unused.
     */
    public void setFrequencies(TreeSet<Integer> frequencies){
        // The caller's set is stored as given and no change is notified, so observers see it only
        // when they next re-read the frequencies.
        this.frequencies = frequencies;
    }

    /**
     * Setter method for toggling the 'testing' variable. Used to switch one of the below texts to display on screen.
     * @param testing triggers the graph to go from a loading setup to a state where the data points are displayed in real time.
     */
    public void setTesting(boolean testing) {
        // Both events are fired because getText and isTesting both depend on this flag.
        this.testing = testing;
        callbacks.notifyChange(this, BindingIds.testing);
        callbacks.notifyChange(this, BindingIds.text);
    }

    /**
     * Used to in conjunction with the lowest frequency to calculate the value of the highest frequency bar to display on the graph.
     * The actual largest frequency value is rounded up to the nearest factor of 10 and 10 is added if the returned value is also a factor of 10 to
     * avoid the final graph point being cut off from display.
     * @return The rounded frequency value for the highest frequency bar to display on the graph.
     */
    public double getHighestFrequency(){
        // Worked example: 145 rounds to 150; 150 becomes 160; the clamped maximum 160 becomes 170.
        double highestFrequency = this.frequencies.last().intValue();
        //Round up the value so that if will snap to the next largest value divisible by 10, if the value is 145 it will be rounded up to the value of 150.
        double roundedHighestFrequency = Math.ceil(highestFrequency/10.0d)*10;
        //If the next largest divisible by 10 rounded up value is equal to the actual highest frequency (i.e. for a 150Hz frequency we would get 150),
        //then add another 10 so the graph will end at 160Hz for a frequency of 150Hz, ensuring it will no longer get truncated from display.
        if(roundedHighestFrequency == highestFrequency) {
            roundedHighestFrequency += 10;
        }
        return roundedHighestFrequency;
    }

    /**
     * Getter method for the frequencies the graph uses.
     * @return The TreeSet of frequencies the room eq library will test.
     */
    public TreeSet<Integer> getFrequencies(){
        return this.frequencies;
    }

    /**
     * Based on the Boolean value for testing, return either the summary text or the frequency count text.
     * @return A String variable which will either contain the text found the summary text or frequency count text value
     */
    public String getText(){
        String bodyText;
        // While testing, the summary text replaces the frequency count text.
        if(this.testing){
            bodyText = summaryText;
        } else{
            bodyText = frequencyCountText;
        }
        return bodyText;
    }

    /**
     * Getter method for the testing state of this view model.
     * @return Boolean of the testing state.
     */
    public boolean isTesting(){
        return testing;
    }

    /**
     * Getter method for the frequency testing preference state of this view model.
     * This is obtained once when the view model is created.
     * @return Boolean value of whether frequency testing is enabled.
     */

    public boolean isFrequencyTestingEnabled(){
        return frequencyTestingEnabled;
    }

    /**
     * Quick toggle for starting a short measurement within the frequency view model.
     */
    public void startMeasurement() {
        // No callback is given, so the outcome of enabling is not reported.
        measurementService.setEnabled(true);
    }
}
