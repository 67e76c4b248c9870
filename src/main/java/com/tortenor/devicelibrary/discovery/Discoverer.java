/*
 * Base for device discoverers: it holds one optional Listener and the current DiscovererStage, and
 * gives subclasses notify helpers that log each event and then forward it. Subclasses implement
 * start, stop, error reporting and the list of Device classes they produce. The stage begins as
 * STOPPED and changes only through updateStage.
 */
package com.tortenor.devicelibrary.discovery;

import com.common.lib.errors.ConnectionError;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.List;
import java.util.Locale;

public abstract class Discoverer {

    public interface Listener {
        void onDiscoveryMade(Discoverer discoverer, Device discovery);
        void onDiscoveryUpdated(Discoverer discoverer, Device discovery);
        void onDiscoveryLost(Discoverer discoverer, Device discovery);
        void onStageChanged(Discoverer discoverer, DiscovererStage stage);
    }

    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    private Listener listener;
    private DiscovererStage stage = DiscovererStage.STOPPED;

    /* Primary discovery methods */
    public abstract void start();
    public abstract void stop();

    public abstract ConnectionError getError();

    /* The discovery classes this discoverer produces */
    public abstract List<Class<? extends Device>> getDiscoveryClasses();

    /**
     * Only one listener is held; setting another replaces it, and null turns off the events.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void notifyDiscoveryMade(Device discovery) {
        logger.verbose("%s: Raising discovery made: %s", this.getClass().getSimpleName(), discovery);
        if (listener != null)
            listener.onDiscoveryMade(this, discovery);
    }

    protected void notifyDiscoveryLost(Device discovery) {
        logger.verbose("%s: Raising discovery lost: %s", this.getClass().getSimpleName(), discovery);
        if (listener != null)
            listener.onDiscoveryLost(this, discovery);
    }

    protected void notifyDiscoveryUpdated(Device discovery) {
        logger.verbose("%s: Raising discovery updated: %s", this.getClass().getSimpleName(), discovery);
        if (listener != null)
            listener.onDiscoveryUpdated(this, discovery);
    }

    /**
     * Notifies even when the stage is unchanged, so callers that want one event per change must
     * check getStage first.
     */
    protected void updateStage(DiscovererStage to) {
        logger.debug("%s: Raising stage change (old: %s, new: %s)", this.getClass().getSimpleName(), this.stage, to);
        logger.verbose("%s: Raising stage change (old: %s, new: %s)", this.getClass().getSimpleName(), this.stage, to);

        this.stage = to;

        if (listener != null)
            listener.onStageChanged(this, to);
    }

    public final DiscovererStage getStage() {
        return this.stage;
    }

    @Override
    public String toString() {
        // Lists the Device classes the subclass reports, which makes log lines show what each
        // discoverer supports.
        return String.format(Locale.getDefault(), "%s supporting: %s", getClass().getSimpleName(), getDiscoveryClasses());
    }
}
