/*
 * Starts screens directly by class and checks what they display: the personal center for a guest
 * and for a logged-in user, the two message screens with their lists and tabs, and several plain
 * screens through a text they show. showsText searches a view tree depth first for a shown
 * TextView with exactly the given text, and shows applies it to an activity's whole window using a
 * string resource. The fragment test detaches and reattaches each message page to check that a
 * rebuilt view gets its list again.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.app.shellpark.activity.ShellParkCommonAddressActivity;
import com.garvalin.app.shellpark.activity.ShellParkDialog0Activity;
import com.garvalin.app.shellpark.activity.ShellParkLoginActivity;
import com.garvalin.app.shellpark.activity.ShellParkMessageActivity;
import com.garvalin.app.shellpark.activity.ShellParkNewMessageActivity;
import com.garvalin.app.shellpark.activity.ShellParkPersonalCenterActivity;
import com.garvalin.app.shellpark.activity.ShellParkRechargeCardActivity;
import com.garvalin.app.shellpark.activity.ShellParkScanActivity;
import com.garvalin.app.shellpark.activity.ShellParkWankeSearchActivity;
import com.garvalin.app.shellpark.activity.TestActivity;
import com.garvalin.app.shellpark.fragment.NoticeMessageFragment;
import com.garvalin.app.shellpark.fragment.TradeMessageFragment;

import org.junit.Test;

/** J27: the screens nothing in the code starts open from the manifest and show what their code sets. */
public class UnstartedScreensTest extends AppTest {

    /** Whether a shown TextView under view has the given text. */
    private static boolean showsText(View view, String text) {
        // isShown also requires every ancestor to be visible, so text in a hidden part of the
        // layout does not count. The match is exact, with no trimming.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Children are searched in index order, and the search returns on the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(Activity activity, int stringId) {
        return showsText(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    @Test
    public void personalCenterShowsTheSessionAndGuardsItsEntries() {
        ShellParkPersonalCenterActivity guest = start(ShellParkPersonalCenterActivity.class);
        assertEquals(guest.getString(R.string.pp_please_login), text(guest, R.id.personal_center_account_tv));
        // A guest sees the login prompt in place of the account name and no certified-car count,
        // and a guarded entry starts login instead of its own screen.
        assertFalse(shown(guest.findViewById(R.id.personal_center_certified_count_tv)));
        click(guest, R.id.personal_center_my_order_btn);
        assertEquals(ShellParkLoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

        login("13800138000", "123456");
        ShellParkPersonalCenterActivity user = start(ShellParkPersonalCenterActivity.class);
        assertEquals("深圳车主", text(user, R.id.personal_center_account_tv));
        // The counts are formatted into string resources with a string argument, so the check
        // passes only if the screen formats the same text.
        assertEquals(user.getString(R.string.pp_certified_car_count, "2"), text(user, R.id.personal_center_certified_count_tv));
        assertEquals(user.getString(R.string.pp_not_certified_car_count, "1"), text(user, R.id.personal_center_not_certified_count_tv));
    }

    @Test
    public void messageScreensShowTheirListsAndTabs() {
        ShellParkMessageActivity messages = start(ShellParkMessageActivity.class);
        assertEquals(messages.getString(R.string.pp_system_message), text(messages, R.id.lv_base_title_tv));
        // The system message list is expected to hold five items here, and each tab page below
        // six.
        assertEquals(5, ((ListView) messages.findViewById(R.id.lv_base_content_lv)).getAdapter().getCount());

        ShellParkNewMessageActivity news = start(ShellParkNewMessageActivity.class);
        assertEquals(news.getString(R.string.pp_message), text(news, R.id.normal_base_title_tv));
        TabLayout tabs = (TabLayout) news.findViewById(R.id.new_message_tab_layout);
        int[] titles = {R.string.pp_system_message, R.string.pp_recharge_message};
        Class<?>[] kinds = {NoticeMessageFragment.class, TradeMessageFragment.class};
        assertEquals(2, tabs.getTabCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(showsText(tabs.getTabAt(i).getCustomView(), news.getString(titles[i])));
            // Pages are looked up by index in the fragment manager, so this relies on them being
            // added in the same order as the tabs.
            Fragment page = news.getSupportFragmentManager().getFragments().get(i);
            assertEquals(kinds[i], page.getClass());
            assertEquals(6, ((ListView) page.getView().findViewById(R.id.base_fragment_lv)).getAdapter().getCount());
        }
    }

    @Test
    public void aMessageTabsNewViewShowsItsListAgain() {
        FragmentManager pages = start(ShellParkNewMessageActivity.class).getSupportFragmentManager();
        for (Fragment page : pages.getFragments()) {
            // commitNow runs each transaction at once, so the view is destroyed and rebuilt before
            // the adapter count is read.
            pages.beginTransaction().detach(page).commitNow();   // its view destroyed, as on a back stack
            pages.beginTransaction().attach(page).commitNow();
            assertEquals(6, ((ListView) page.getView().findViewById(R.id.base_fragment_lv)).getAdapter().getCount());
        }
    }

    @Test
    public void theOtherScreensShowTheirLayouts() {
        assertTrue(shows(start(ShellParkScanActivity.class), R.string.label_scan_tips));
        assertTrue(shows(start(ShellParkRechargeCardActivity.class), R.string.label_recharge_card_tips));
        assertTrue(shows(start(ShellParkWankeSearchActivity.class), R.string.label_search_hint));
        assertTrue(shows(start(ShellParkDialog0Activity.class), R.string.label_dialog_default_tips));
        assertTrue(shows(start(TestActivity.class), R.string.label_test_text));
        ShellParkCommonAddressActivity address = start(ShellParkCommonAddressActivity.class);
        assertEquals(address.getString(R.string.pp_address), text(address, R.id.normal_base_title_tv));
        // The common address screen uses the shared title bar and also shows its right-hand text
        // and its local-area button.
        assertTrue(shown(address.findViewById(R.id.normal_base_right_tv)));
        assertTrue(shown(address.findViewById(R.id.common_address_select_local_area_btn)));
    }
}
