/*
 * Decides which events may be queued: all of them when lifetime events are enabled, otherwise only
 * a Conversion or the first Launch. The first-launch flag is set only in didQueueEvent, so a
 * queued first Launch must be reported there, or later launches still pass.
 */
package com.elleno.asotracking;

class EllenoEventFilter {

    private final EllenoDeviceSettingsManager mDeviceSettingsManager;

    EllenoEventFilter(EllenoDeviceSettingsManager deviceSettingsManager) {

        mDeviceSettingsManager = deviceSettingsManager;

    }

    boolean shouldQueueEvent(EllenoEvent event) {

        if (mDeviceSettingsManager.isLifetimeEventsEnabled()) {

            EllenoTrackingManager.logInfo("Event: " + event + " permitted to upload");

            return true;

        }

        if (isFirstLaunchEvent(event)  || isConversionEvent(event)) {

            EllenoTrackingManager.logInfo("Event: " + event + " permitted to upload");

            return true;

        } else {

            EllenoTrackingManager.logInfo("Event: " + event + " not permitted to upload");

            return false;

        }

    }

    void didQueueEvent(EllenoEvent event) {

        if (isFirstLaunchEvent(event)) {

            mDeviceSettingsManager.setFirstLaunchEventQueued(true);

        }

    }

    private boolean isFirstLaunchEvent(EllenoEvent event) {

        if (!isLaunchEvent(event)) {

            return false;

        }

        // A Launch counts as first until the flag is set; for example, a second Launch after
        // didQueueEvent is rejected unless lifetime events are on.
        return (!mDeviceSettingsManager.isFirstLaunchEventQueued());

    }

    private boolean isConversionEvent(EllenoEvent event) {

        return (EllenoEvent.Type.CONVERSION.keyString().equals(event.nameString()));

    }

    private boolean isLaunchEvent(EllenoEvent event) {

        return (EllenoEvent.Type.LAUNCH.keyString().equals(event.nameString()));

    }

}
