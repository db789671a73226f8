package org.cocos2dx.cpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric plays Android, creating the launcher activity and taking it through
 * create, start and resume, then the running activity says what it is. Run it with
 * mvn test -Dtest=StartExample; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // Nothing is asserted: the test passes whenever the activity reaches resume without
        // throwing.
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        System.out.println("Running: " + Environment.getAppName() + " " + Environment.getAppVersion());
    }
}
