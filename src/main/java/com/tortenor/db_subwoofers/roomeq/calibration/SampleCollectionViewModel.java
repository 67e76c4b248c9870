package com.tortenor.db_subwoofers.roomeq.calibration;

import android.content.Context;

import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.roomeq.AppResources;

import app.logging.AppLogger;

/**
 * View model tracking how many samples have been collected during the room eq process
 * and providing the matching body text.
 */
public class SampleCollectionViewModel extends ObservableViewModel{

    private final Context context;
    private final RoomTypeViewModel.RoomType roomType;
    private int sampleCount;

    /**
     * Constructor for the view model.
     * @param title The title to set in the parent Observable View Model.
     * @param context The context required by the strings and icons system.
     * @param roomType The current room type selected by the user, used when displaying the correct viewing sample collection text.
     */
    public SampleCollectionViewModel(String title, Context context, RoomTypeViewModel.RoomType roomType) {
        super(title);
        this.roomType = roomType;
        this.context = context.getApplicationContext();
        // Counting starts at 1 so that the first screen shows the opening text for the first
        // sample.
        sampleCount = 1;
    }

    /**
     * Getter for the current Room Type
     * @return The current room type
     */
    public RoomTypeViewModel.RoomType getRoomType(){

        return this.roomType;
    }

    /**
     * Getter for the number of samples collected
     * @return The current number of sample collected
     */
    public int getSampleCount(){
        return sampleCount;
    }

    /**
     * Method to increase sample collection number.
     * Once we call this method, a callback for sample count change event will be triggered.
     */
    public void incrementSampleCount(){
        sampleCount++;
        // Observers are notified after every increment so the body text can be re-read.
        callbacks.notifyChange(this, BindingIds.sampleCount);
    }

    /**
     * Returns the associated body text for the sample collection page based on the current sample count for this item and
     * the value of the room type stepper.
     * @return Body text string.
     */
    public String getBodyText() {
        String bodyText;
        switch (this.roomType){
            case INDIVIDUAL:

                // A count of 1 gives the opening text and 8 gives the closing text. Any other
                // count gives the middle text, and the count is not capped, so 9 shows the middle
                // text again.
                switch (sampleCount){
                    case 1:{
                        bodyText = context.getString(AppResources.Strings.REQ_004_01);
                        break;
                    }
                    case 8:{
                        bodyText = context.getString(AppResources.Strings.REQ_004_03);
                        break;
                    }
                    default:{
                        bodyText = context.getString(AppResources.Strings.REQ_004_02);
                        break;
                    }
                }
                break;
            case GROUP:
                switch (sampleCount){
                    case 1:{
                        bodyText = context.getString(AppResources.Strings.REQ_005_01);
                        break;
                    }
                    case 8:{
                        bodyText = context.getString(AppResources.Strings.REQ_005_03);
                        break;
                    }
                    default:{
                        bodyText = context.getString(AppResources.Strings.REQ_005_02);
                        break;
                    }
                }
                break;
            // ROOM reuses the GROUP opening and closing strings and differs only in the middle
            // text.
            case ROOM:

                switch (sampleCount){
                    case 1:{
                        bodyText = context.getString(AppResources.Strings.REQ_005_01);
                        break;
                    }
                    case 8:{
                        bodyText = context.getString(AppResources.Strings.REQ_005_03);
                        break;
                    }
                    default:{
                        bodyText = context.getString(AppResources.Strings.REQ_006_01);
                        break;
                    }
                }
                break;
            default:
                AppLogger.error("Invalid room type selected when attempting to get sample collection body text");
                return null;
        }
        return bodyText;
    }
}
