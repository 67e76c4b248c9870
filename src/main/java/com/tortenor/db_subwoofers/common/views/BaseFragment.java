/*
 * Base fragment that resolves its device through the host activity. onAttach requires the host to
 * implement DeviceCallback. onCreate then asks the host to restore the identifier from the
 * fragment's arguments and to find the device, and onDetach drops the host reference. A helper
 * sets up a vertical list with dividers.
 */
package com.tortenor.db_subwoofers.common.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tortenor.db_subwoofers.common.devices.DeviceCallback;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;

public abstract class BaseFragment extends Fragment {
    protected Device device;
    /**
     * Set only between onAttach and onDetach and null outside that span, so code running after
     * detach must not use it.
     */
    protected DeviceCallback connectionHandler;
    protected DeviceIdentifier deviceIdentifier;

    /**
     * A host that does not implement DeviceCallback fails fast with a RuntimeException at attach
     * time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof DeviceCallback)) {
            throw new RuntimeException(context.toString() + " must implement DeviceConnectionHandler");
        }
        connectionHandler = (DeviceCallback) context;
    }

    /**
     * Relies on onAttach having run first so connectionHandler is set. device ends up null when
     * the arguments lack an identifier or the device is unknown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceIdentifier = connectionHandler.restoreDevice(getArguments());
        device = connectionHandler.findDevice(deviceIdentifier);
    }

    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The divider orientation comes from the layout manager, so the lines match its vertical
        // layout.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        connectionHandler = null;
        super.onDetach();
    }

}
