package com.tortenor.devicelibrary.drivers;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.common.lib.errors.ConnectionError;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for device drivers. Keeps the update progress and reports progress changes, the
 * update's start and its end to its listeners.
 */
public abstract class FirmwareDriver implements DeviceManager.DeviceManagerListener
{
    protected Device device;
    private boolean finished;
    private boolean updateStarted;
    protected int progress;
    /**
     * getClass() names the log after the concrete subclass, not after FirmwareDriver.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    protected List<Listener> listeners;

    public FirmwareDriver( Device device )
    {
        this.device = device;
        listeners = new ArrayList<Listener>();
    }

    /**
     * Listeners are notified even when value equals the current progress.
     */
    protected void setProgress( int value )
    {
        progress = value;

        // Iterating a copy lets a listener add or remove listeners from its callback without a
        // ConcurrentModificationException.
        ArrayList<Listener> listenersCopy = new ArrayList<Listener>( listeners );
        for( Listener listener : listenersCopy )
        {
            listener.onProgressChanged( this, progress );
        }
    }

    public abstract void connect();

    //marks this driver as finished and notifies the listeners. A null error is reported to them
    //as a success.
    protected void finish( ConnectionError errorToSet )
    {
        // Only markStarted() sets finished back to false, even after a null error.
        finished = true;

        // Leaving the manager stops onDeviceUpdated from calling connect() while finished;
        // markStarted() registers again.
        DeviceManager deviceManager = device.getManager();
        if( deviceManager != null )
        {
            deviceManager.removeListener( this );
        }

        ArrayList<Listener> listenersCopy = new ArrayList<Listener>( listeners );
        for( Listener listener : listenersCopy )
        {
            if( errorToSet == null )
            {
                listener.onSucceeded( this );
            }
            else
            {
                listener.onFailed( this, errorToSet );
            }
        }
    }

    public void addListener( Listener listenerToAdd )
    {
        // contains() uses equals(), so an equal listener counts as a duplicate and is only logged.
        if( listeners.contains( listenerToAdd ) )
        {
            logger.warn("FirmwareDriver tried to add a listener that it was already in the listeners' list");
        }
        else
        {
            listeners.add( listenerToAdd );
        }
    }

    @Override
    public void onDeviceAdded( DeviceManager manager, Device device )
    {

    }

    @Override
    public void onDiscovererStateChanged( DeviceManager manager, Discoverer discoverer )
    {

    }

    public abstract void applyFirmware( String firmwarePath );

    public void removeListener( Listener listenerToRemove )
    {
        // Removing a listener that is not in the list only logs a warning.
        if( !listeners.remove( listenerToRemove ) )
        {
            logger.warn("FirmwareDriver tried to remove a listener that it wasn't in the listeners' list");
        }
    }

    @Override
    public void onDeviceRemoved( DeviceManager manager, Device device )
    {

    }

    public Device getDevice()
    {
        return device;
    }

    // Calls connect() when the update is for this driver's device.
    @Override
    public void onDeviceUpdated( DeviceManager manager, Device device )
    {
        // Reference comparison. The parameter shadows the field, so this.device is required.
        if( device == this.device )
        {
            connect();
        }
    }

    public interface Listener
    {
        void onProgressChanged( FirmwareDriver driver, int progress );
        void onFailed( FirmwareDriver driver, ConnectionError error );
        void onSucceeded( FirmwareDriver driver );
        void onUpdateStarted( FirmwareDriver driver );
    }

    /**
     * Returns the live list, so changes made through it affect later notifications and duplicate
     * checks.
     */
    public List<Listener> getListeners()
    {
        return listeners;
    }

    public int getProgress()
    {
        return progress;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public boolean isUpdateStarted()
    {
        return updateStarted;
    }

    // Marks the update as started, resets its progress and notifies the listeners.
    protected void markStarted()
    {
        finished = false;
        updateStarted = true;
        // Assigned directly, so listeners get onUpdateStarted but no onProgressChanged for 0.
        progress = 0;

        DeviceManager deviceManager = device.getManager();
        if( deviceManager != null )
        {
            // Registers with the manager again so onDeviceUpdated can call connect() after
            // the start.
            deviceManager.addListener( this );
        }

        ArrayList<Listener> listenersCopy = new ArrayList<Listener>( listeners );
        for( Listener listener : listenersCopy )
        {
            listener.onUpdateStarted( this );
        }
    }
}
