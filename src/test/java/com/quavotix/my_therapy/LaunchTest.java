package com.quavotix.my_therapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithHeadsetOpensMainWithTwoTabs() {
        MainActivity main = AppHost.launchWithHeadset();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Sound Therapy", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        assertTrue(main.mSoundTherapyFragment.isAdded());
    }
}
