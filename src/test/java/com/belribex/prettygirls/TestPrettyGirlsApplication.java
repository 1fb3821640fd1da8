package com.belribex.prettygirls;

import com.bumptech.glide.Glide;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The application the tests run (robolectric.properties): the program's own, whose image loader
 * (Glide, one per process) forgets before each test the loads an earlier test left in flight.
 * Robolectric empties the main looper's queue after each test, so a load whose result was queued
 * there never completes, and Glide would join every later load of the same picture to it.
 */
public class TestPrettyGirlsApplication extends PrettyGirlsApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        // Checked first, because Glide.get would otherwise set Glide up here. The engine's
        // in-flight jobs map is emptied.
        if (Glide.isSetup()) {
            ((Map<?, ?>) StartProgram.field(StartProgram.field(Glide.get(this), "engine"), "jobs")).clear();
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
