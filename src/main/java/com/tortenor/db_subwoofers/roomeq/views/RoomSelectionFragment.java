/*
 * Lets the user pick a room type by swiping on the room image, then moves the room EQ flow on to
 * sample collection. Swipes reach RoomTypeViewModel as increment or decrement calls, and the view
 * model reports each change back through onRoomTypeChanged, which stores the new type and slides
 * three layouts in or out. The activity's shared progress button gets a new listener here that
 * hands the stored type to the activity through RoomEqView and replaces this fragment with
 * SampleCollectionFragment.
 */
package com.tortenor.db_subwoofers.roomeq.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import android.databinding.DataBindingUtil;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.roomeq.R;
import com.tortenor.db_subwoofers.roomeq.bindings.RoomSelectionBinding;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomTypeViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import timber.log.Timber;

public class RoomSelectionFragment extends BaseFragment implements RoomTypeViewModel.RoomTypeListener, RoomEQActivity.NavigableFragment {

    /**
     * Holds the selected room type, serves as the item source for the discrete item selector, and
     * reports each change to this fragment.
     */
    RoomTypeViewModel presenter;

    private FrameLayout individualLayout;
    private FrameLayout groupLayout;
    private FrameLayout roomLayout;

    private TranslateAnimation slideInFromRight;
    private TranslateAnimation slideOutToRight;
    private TranslateAnimation slideInFromLeft;
    private TranslateAnimation slideOutToLeft;

    /**
     * Starts as GROUP in onCreate(Bundle) and follows every change the presenter reports. This value is
     * what the button sends to the host.
     */
    RoomTypeViewModel.RoomType roomType;
    /**
     * The attached activity, set in onAttach and cleared in onDetach; both the progress button and
     * back handling go through it.
     */
    RoomEqView roomEqView;

    /**
     * Only the device identifier goes into the arguments; the roomType field starts as GROUP in
     * onCreate.
     */
    public static Fragment newInstance(DeviceIdentifier device) {
        Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(device));

        Fragment fragment = new RoomSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the group layout, animating away from the previous RoomType's layout.
     */
    private void animateLayoutChange(RoomTypeViewModel.RoomType previousRoomType) {
        // Coming from ROOM, only the room layout slides out to the right, since the group layout
        // is never hidden on the way to ROOM. From any other type, the individual layout slides
        // out left while the group layout slides in from the right.
        if (previousRoomType == RoomTypeViewModel.RoomType.ROOM) {
            roomLayout.startAnimation(slideOutToRight);
            roomLayout.setVisibility(View.INVISIBLE);
        } else {
            individualLayout.startAnimation(slideOutToLeft);
            individualLayout.setVisibility(View.INVISIBLE);
            groupLayout.startAnimation(slideInFromRight);
            groupLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Distances are RELATIVE_TO_SELF multiples of the view's own width: 5 starts or ends five
     * widths to the right and -5 five widths to the left, far enough to be off screen. All four
     * animations run for 350 ms and share one interpolator.
     */
    private void createSlideAnimations() {
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        slideInFromRight = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 5,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
        );

        slideInFromRight.setDuration(350L);
        slideInFromRight.setInterpolator(interpolator);

        slideOutToRight = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 5,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
        );

        slideOutToRight.setDuration(350L);
        slideOutToRight.setInterpolator(interpolator);

        slideInFromLeft = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, -5,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
        );

        slideInFromLeft.setDuration(350L);
        slideInFromLeft.setInterpolator(interpolator);

        slideOutToLeft = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, -5,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0
        );

        slideOutToLeft.setDuration(350L);
        slideOutToLeft.setInterpolator(interpolator);
    }

    /**
     * The individual layout enters from the left while the group layout leaves to the right.
     */
    private void animateToIndividual() {
        groupLayout.startAnimation(slideOutToRight);
        groupLayout.setVisibility(View.INVISIBLE);
        individualLayout.startAnimation(slideInFromLeft);
        individualLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the room layout moves, sliding in over the group layout, which stays visible.
     */
    private void animateToRoom() {
        roomLayout.startAnimation(slideInFromRight);
        roomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RoomSelectionBinding binding = DataBindingUtil.inflate(inflater,
            R.layout.fragment_roomeq_room_selection,
            container,
            false);

        // Passing this fragment as the listener makes every swipe-driven change arrive in
        // onRoomTypeChanged.
        presenter = new RoomTypeViewModel(getString(R.string.SUB_004_15), getContext(), this);
        binding.discreteItemSelector.setDiscreteInfoItem(presenter);
        binding.setViewModel(presenter);

        individualLayout = binding.individualSelectionElements;
        groupLayout = binding.groupSelectionElements;
        roomLayout = binding.roomSelectionElements;
        // Only swipes on the room image change the selection.
        binding.roomSelectionImage.setOnTouchListener(new SwipeTouchListener(getContext()));

        createSlideAnimations();

        // The button belongs to the activity, so setting its listener here replaces whatever
        // listener the previous screen had installed.
        final View progressButton = getActivity().findViewById(R.id.roomeq_progress_button);
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored roomType goes to the activity before the transaction; showNextScreen
                // reads the presenter's type, which onRoomTypeChanged keeps equal to the stored
                // one.
                roomEqView.setRoomType(roomType);
                showNextScreen();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.roomEqView = (RoomEqView)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so roomType already has a value if the button is pressed
        // before any swipe.
        roomType = RoomTypeViewModel.RoomType.GROUP;
    }

    @Override
    public void onRoomTypeChanged(RoomTypeViewModel.RoomType previousRoomType, RoomTypeViewModel.RoomType roomType) {

        // Stored before the switch, so the button sends the new type even when no animation case
        // matches.
        this.roomType = roomType;

        switch (roomType){

            case GROUP:
                animateLayoutChange(previousRoomType);
                break;
            case ROOM:
                animateToRoom();
                break;
            case INDIVIDUAL:
                animateToIndividual();
                break;
            default:
                Timber.e("Uhandled RoomType: %s", roomType);
        }
    }

    @Override
    public void onBackPressed() {
        // This screen has no internal stages, so back always goes to the activity.
        roomEqView.navigateBack();
    }

    @Override
    public String getStageName() {
        return "situation_selection";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.ROOM_EQ_SITUATION_SELECTION);
    }

    /**
     * Replaces this fragment with the sample collection screen for the same device and the
     * presenter's current room type.
     */
    void showNextScreen() {
        getActivity().getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_out_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_right)
            .replace(R.id.single_fragment_container,
                SampleCollectionFragment.newInstance(deviceIdentifier, presenter.getRoomType()))
            .commit();
    }

    @Override
    public void onDetach() {
        this.roomEqView=null;
        super.onDetach();
    }

    private class SwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector detector;

        SwipeTouchListener(Context context) {
            detector = new GestureDetector(context, new SwipeGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is fed to the detector so that it can recognise a fling; the returned
            // value decides whether this view keeps receiving the gesture.
            return detector.onTouchEvent(event);
        }

        final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture at touch-down; without it the later move and
                // up events would not reach the detector, and onFling would never run.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when horizontal movement dominates and both its distance and
                // its speed exceed 100 (pixels and pixels per second). For example, dX -150, dY 40
                // and velocityX -800 call increment, while a dX of 80 is too short and returns
                // false.
                float dX = e2.getX() - e1.getX();
                float dY = e2.getY() - e1.getY();

                if (Math.abs(dX) > Math.abs(dY)
                    && Math.abs(dX) > 100.0F
                    && Math.abs(velocityX) > 100.0F) {
                    // A rightward swipe (positive dX) decrements the selection, and a leftward one
                    // increments it.
                    if (dX > 0) {
                        presenter.decrement();
                    } else {
                        presenter.increment();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
