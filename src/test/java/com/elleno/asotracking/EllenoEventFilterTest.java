/*
 * Checks under Robolectric which event types EllenoEventFilter accepts for queuing: with default
 * settings a conversion and a first launch pass and a resume does not, a queued launch blocks
 * later launches even through a new filter, and the lifetimeEventsEnabled preference lets every
 * type pass.
 */
package com.elleno.asotracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EllenoEventFilterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private EllenoEventFilter filter() {
        return new EllenoEventFilter(new EllenoDeviceSettingsManager(app));
    }

    private static boolean passes(EllenoEventFilter filter, EllenoEvent.Type type) {
        return filter.shouldQueueEvent(new EllenoEvent(type));
    }

    @Test
    public void onlyConversionAndFirstLaunchPass() {
        EllenoEventFilter filter = filter();
        assertTrue(passes(filter, EllenoEvent.Type.CONVERSION));
        assertTrue(passes(filter, EllenoEvent.Type.LAUNCH));
        assertFalse(passes(filter, EllenoEvent.Type.RESUME));

        filter.didQueueEvent(new EllenoEvent(EllenoEvent.Type.LAUNCH));
        assertFalse(passes(filter, EllenoEvent.Type.LAUNCH));
        // A new filter over a new settings manager still refuses it, so the record of the queued
        // launch outlives the filter object.
        assertFalse(passes(filter(), EllenoEvent.Type.LAUNCH));
        assertTrue(passes(filter(), EllenoEvent.Type.CONVERSION));
    }

    @Test
    public void everyEventPassesWithLifetimeEvents() {
        app.getSharedPreferences(EllenoDeviceSettingsManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("lifetimeEventsEnabled", true).commit();
        EllenoEventFilter filter = filter();
        // A launch is queued first so that a repeat launch is among the types that must pass.
        filter.didQueueEvent(new EllenoEvent(EllenoEvent.Type.LAUNCH));
        for (EllenoEvent.Type type : EllenoEvent.Type.values()) {
            assertTrue(type.keyString(), passes(filter, type));
        }
    }

}
