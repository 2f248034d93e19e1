/*
 * Starts the launcher once and checks its three bottom tabs and the logged-out home panel. It also
 * checks the back rule: the first press only shows a toast, and the second finishes the activity.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvalin.app.libcommon.util.CityPicker;
import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;

import org.junit.Test;

/** J0: the application and the launcher with its three tabs; Back twice leaves. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsThreeTabsAndTheLoggedOutHomeAndBackTwiceLeaves() {
        ShellParkNewMainActivity activity = start(ShellParkNewMainActivity.class);

        assertEquals(34, CityPicker.provinces.size());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_bottom_tab_layout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            ViewGroup tab = (ViewGroup) tabs.getTabAt(i).getCustomView();
            // Tab 0 is selected at start, so its icon is expected at state 0 and the other two
            // icons at state 1.
            assertEquals(i == 0 ? 0 : 1, shownItem(((ImageView) tab.getChildAt(0)).getDrawable()));   // the selected tab's icon differs
        }
        assertTrue(shown(activity.findViewById(R.id.new_main_no_parking_info_layout)));

        // The two presses come one right after the other, so the second falls within whatever
        // interval the app allows between them.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.pp_re_press_back_button), toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
