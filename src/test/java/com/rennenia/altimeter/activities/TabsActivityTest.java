package com.rennenia.altimeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.services.AltitudeUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {

    static View drawerRow(TabsActivity activity, String title) {
        ViewGroup drawer = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.drawer_row_text);
            if (text != null && title.contentEquals(text.getText())) {
                return drawer.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    @Test
    public void launcherStartsAndBindsTheServiceAndItsDrawerOpensScreens() {
        AltitudeUpdateService service = AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);

        assertNotNull(activity.getSupportActionBar());
        assertEquals(AltitudeUpdateService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertSame(service, activity.getTrackingService());

        drawerRow(activity, "Help").performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        drawerRow(activity, "My profile").performClick();
        assertEquals(MyProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawerRow(activity, "Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
