package com.tortenor.db_subwoofers.roomeq.views;

import com.tortenor.db_subwoofers.roomeq.calibration.RoomEqViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomTypeViewModel;

/**
 * Implemented by the hosting activity. Fragments cast their context to it in onAttach and drop the
 * reference in onDetach().
 */
interface RoomEqView {
    void setStage(RoomEqViewModel.StepState stepState);
    void setRoomType(RoomTypeViewModel.RoomType roomType);
    void finishStep(boolean success, String stageName, Integer errorCode);
    void setLevels(double... levels);
    void navigateBack();
}
