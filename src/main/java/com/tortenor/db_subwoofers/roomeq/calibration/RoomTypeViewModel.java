package com.tortenor.db_subwoofers.roomeq.calibration;

import android.content.Context;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.roomeq.AppResources;

import java.beans.PropertyChangeEvent;

import app.logging.AppLogger;

/**
 * View model for room eq room type selection stepper. This facilitates switching between 3 discrete values for the type of room being tested
 * (individual, group, room), ensuring a correct text message is returned based on the current value.
 */
public final class RoomTypeViewModel extends AbstractItemModel<String> implements StepperModel {

    public interface RoomTypeListener {
        void onRoomTypeChanged(RoomType previous, RoomType current);
    }

    public enum RoomType {
        INDIVIDUAL,
        GROUP,
        ROOM
    }

    private final Context context;
    /**
     * The stepper starts on the middle value, so it can move one step in either direction.
     */
    private RoomType roomType = RoomType.GROUP;
    private final RoomTypeListener listener;

    /**
     * Constructor for view model.
     * @param title The title to set in the parent Observable View Model
     * @param context The context required by the strings and icons system
     * @param listener Listener for changes to the room type
     */
    public RoomTypeViewModel(String title,Context context, RoomTypeListener listener) {
        super(title);
        this.context = context.getApplicationContext();
        this.listener = listener;
        // context must be assigned before this call, because getValueText reads strings from it.
        setValue(getValueText());
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public String getValueText(){
        String displayValue;
        // The default branch is reached only if a RoomType constant is added without a case here.
        switch (this.roomType) {
            case INDIVIDUAL:
                displayValue = context.getString(AppResources.Strings.REQ_001_02);
                break;
            case GROUP:
                displayValue = context.getString(AppResources.Strings.REQ_001_03);
                break;
            case ROOM:
                displayValue = context.getString(AppResources.Strings.REQ_001_04);
                break;
            default:
                AppLogger.error("Invalid room type selected when attempting to call getDisplayValue");
                return null;
        }

        return displayValue;
    }

    /**
     * Returns a text description based on the current value of the room type variable.
     * @return The text description for the room type variable.
     */
    public String getRoomTypeDescription() {
        String description;
        switch (this.roomType) {
            case INDIVIDUAL:
                description = context.getString(AppResources.Strings.REQ_001_05);
                break;
            case GROUP:
                description = context.getString(AppResources.Strings.REQ_001_06);
                break;
            case ROOM:
                description = context.getString(AppResources.Strings.REQ_001_07);
                break;
            default:
                AppLogger.error("Invalid room type selected when attempting to get description text");
                return null;
        }
        return description;
    }

    @Override
    public boolean isSwitchedOn() {
        return false;
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void performAction() {

    }

    @Override
    public void expand() {

    }

    @Override
    public void collapse() {

    }

    /**
     * Moves to the previous value in the Room Type list (ROOM ----> GROUP ----> INDIVIDUAL).
     * Moving down the list beyond the limit has no effect.
     */
    @Override
    public void decrement() {
        // The listener receives the previous and the new type, and only when the type actually
        // changes.
        switch (this.roomType){
            case GROUP:{
                this.roomType = RoomType.INDIVIDUAL;
                this.listener.onRoomTypeChanged(RoomType.GROUP,this.roomType);
                break;
            }
            case ROOM:{
                this.roomType = RoomType.GROUP;
                this.listener.onRoomTypeChanged(RoomType.ROOM,this.roomType);
                break;
            }
            // At INDIVIDUAL there is nothing below. This only warns and does not notify the
            // listener, but setValue still runs with the unchanged text.
            default:
                AppLogger.warn("Invalid room type selected when attempting to call onDiscreteBack");

        }
        setValue(getValueText());
    }

    /**
     * Moves to the next value in the Room Type list (INDIVIDUAL ----> GROUP ----> ROOM).
     * Moving up the list beyond the limit has no effect.
     */
    @Override
    public void increment() {
        // The listener receives the previous and the new type, and only when the type actually
        // changes.
        switch (this.roomType){
            case INDIVIDUAL:{
                this.roomType = RoomType.GROUP;
                this.listener.onRoomTypeChanged(RoomType.INDIVIDUAL,this.roomType);
                break;
            }
            case GROUP:{
                this.roomType = RoomType.ROOM;
                this.listener.onRoomTypeChanged(RoomType.GROUP,this.roomType);
                break;
            }
            // At ROOM there is nothing above. This only warns and does not notify the listener,
            // but setValue still runs with the unchanged text.
            default:
                AppLogger.warn("Invalid room type selected when attempting to call onDiscreteForward");

        }
        setValue(getValueText());
    }

    @Override
    public int getPositionCount() {
        return RoomType.values().length;
    }

    @Override
    public int getCurrentPosition() {
        // Returns the 1-based position of the current type: INDIVIDUAL 1, GROUP 2, ROOM 3. The -1
        // is reachable only if a RoomType constant is added without a case here.
        switch (this.roomType){
            case INDIVIDUAL:
                return 1;
            case GROUP:
                return 2;
            case ROOM:
                return 3;
            default:
                AppLogger.error("Invalid room type selected when attempting to call getCurrentValue");
                return -1;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }

    @Override
    public void refresh() {

    }

    /**
     * Getter for the current Room Type
     * @return The current room type
     */
    public RoomType getRoomType(){
        return this.roomType;
    }

}
