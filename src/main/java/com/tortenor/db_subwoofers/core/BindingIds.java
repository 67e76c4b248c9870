package com.tortenor.db_subwoofers.core;

/**
 * The one BR table of the app: the field ids the hand-written bindings switch on. Several names may
 * share a number where bindings and view models name the same field differently. 0 means "all".
 */
public final class BindingIds {
    public static final int _all = 0;
    public static final int nextButtonTextId = 4;
    public static final int error = 8;
    public static final int errorVisible = 8;
    public static final int firmwareUpdateAvailable = 9;
    public static final int updateAvailable = 9;
    public static final int imageId = 10;
    public static final int imageVisibility = 11;
    public static final int labelVisible = 12;
    public static final int deviceFound = 13;
    public static final int titleHidden = 13;
    public static final int descriptionId = 14;
    public static final int name = 16;
    public static final int statusText = 17;
    public static final int alpha = 21;
    public static final int confirmAlpha = 21;
    public static final int actionDrawable = 23;
    public static final int pairedDeviceCount = 23;
    public static final int onFinalPage = 24;
    public static final int selectedIndex = 25;
    public static final int toolbarViewModel = 26;
    public static final int countModel = 29;
    public static final int viewModel = 29;
    // submanagement bindings (each setter notifies 29; DiscreteDescriptiveBinding's count provider notifies 7)
    public static final int countProvider = 7;
    public static final int actionModel = 29;
    public static final int cellModel = 29;
    public static final int checkModel = 29;
    public static final int info = 29;
    public static final int infoModel = 29;
    public static final int item = 29;
    public static final int level = 29;
    public static final int model = 29;
    public static final int selection = 29;

    // roomeq (RoomEqViewModel, SampleCollectionViewModel, FrequencyRangeViewModel and their bindings)
    public static final int icon = 2;
    public static final int actionEnabled = 3;
    public static final int title3 = 4;
    public static final int textColor = 5;
    public static final int bodyText = 22;
    public static final int sampleCount = 22;
    public static final int text = 27;
    public static final int testing = 28;

    private BindingIds() {
    }
}
