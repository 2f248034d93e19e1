/*
 * Tests the parking-lot map, lot list, place search, lot detail and a few helpers with Robolectric
 * and the Baidu map SDK. A @Before step empties the lots cache and resets LocationManager's static
 * instance by reflection, so each test starts as a new process would. Locations reach the app
 * through the shadow of the system location manager, and settle() advances the main looper by
 * three seconds so map and radar animations finish. Helpers find the MapView in a window, collect
 * markers among overlays and locate pager pages by the position tag on their name view. Others
 * read rows of the list screen's two fragments (tab 0 by price, tab 1 by distance) and pick
 * place-search results, returning the Intent that screen finishes with.
 */
package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.garvalin.app.libthirdparty.map.baidu.LocationManager;
import com.garvalin.app.libthirdparty.map.baidu.NavigationUtils;
import com.garvalin.app.shellpark.activity.ShellParkMapActivity;
import com.garvalin.app.shellpark.activity.ShellParkParkingLotsDetailActivity;
import com.garvalin.app.shellpark.activity.ShellParkParkingLotsListActivity;
import com.garvalin.app.shellpark.activity.ShellParkParkingLotsMapActivity;
import com.garvalin.app.shellpark.activity.ShellParkPathPlanActivity;
import com.garvalin.app.shellpark.activity.ShellParkSearchActivity;
import com.garvalin.app.shellpark.adapter.AdvertPagerAdapter;
import com.garvalin.app.shellpark.adapter.ParkingLotsPagerAdapter;
import com.garvalin.app.shellpark.api.ParkingLotsCache;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.util.MapOverlayUtils;
import com.garvalin.app.shellpark.vo.AdvertCover;
import com.garvalin.app.shellpark.vo.ParkingLotsDetailResponse;
import com.garvalin.app.shellpark.vo.ParkingLotsInfo;

import gateway.Gateway;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J17: nearby lots on the map, the pager and markers, the list sorted by price and distance, place
 * search with history. J18: a lot's detail, its route, the navigation choice and its surroundings.
 */
public class ParkingLotsTest extends AppTest {

    /**
     * As in a fresh process: no lots cached yet, and the app's location singleton (which outlives a
     * test's application) bound to this test's application, as at start.
     */
    @Before
    public void freshLotsAndLocation() throws Exception {
        // Clears cached lots, so no screen shows lots found by an earlier test.
        ParkingLotsCache.getInstance().setParkingLots(null);
        // Reflection clears the static instance, so the next getInstance builds a new one.
        Field instance = LocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The context is set before the new instance is created and started.
        LocationManager.setAppContext(RuntimeEnvironment.getApplication());
        LocationManager.getInstance().start();
    }

    @Test
    public void searchHereShowsNearbyLotsThatOpenAndTheListSortsThemAndAPlaceComesBack() {
        ActivityController<ShellParkMapActivity> screen = Robolectric.buildActivity(ShellParkMapActivity.class).setup();
        ShellParkMapActivity map = screen.get();
        // The map centres on the simulated location, as the next assertion checks.
        locate(22.522, 113.942);
        BaiduMap baiduMap = mapOf(map);
        assertEquals(22.522, baiduMap.getMapStatus().target.latitude, 1e-9);

        // The user zooms out (the radar then covers 3.2 km) and taps "search here".
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13f));
        // Lets the zoom animation finish before the search reads the map state.
        settle();
        click(map, R.id.map_search_parking_lots_btn);
        final ViewPager pager = (ViewPager) map.findViewById(R.id.map_parking_lots_info_viewpager);
        // The search answer holds two lots, so the pager gets two pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        settle();
        assertTrue(shown(pager));
        assertEquals("海岸城购物中心停车场", pageText(pager, 0, R.id.map_parking_lot_name_tv));
        assertEquals("8元", pageText(pager, 0, R.id.map_parking_lot_first_hour_fee_tv));
        List<Marker> markers = markers(baiduMap);
        assertEquals(2, markers.size());
        // The second marker sits at the second lot's latitude, 22.529.
        assertEquals(22.529, markers.get(1).getPosition().latitude, 1e-9);

        // The list: by price the cheaper P001 first, by distance the nearer P002 first.
        click(map, R.id.map_nav_btn);
        Intent listIntent = nextStarted(map);
        // The map is paused before the list starts, as when another screen covers it.
        screen.pause();
        ShellParkParkingLotsListActivity list = start(ShellParkParkingLotsListActivity.class, listIntent);
        assertEquals(Arrays.asList("深圳湾科技生态园停车场", "海岸城购物中心停车场"), rows(list, 0));
        assertEquals(Arrays.asList("海岸城购物中心停车场", "深圳湾科技生态园停车场"), rows(list, 1));

        // A place searched from the list comes back to the map, which centres on it.
        click(list, R.id.parking_lots_list_search_content_etv);
        Intent searchIntent = nextStarted(list);
        ShellParkSearchActivity search = start(ShellParkSearchActivity.class, searchIntent);
        // Types the place, picks the first result and returns the Intent the search screen
        // finishes with.
        Intent place = pick(search, "世界之窗", 0);
        // Delivers the place to the list, which must then finish and pass it on.
        shadowOf(list).receiveResult(searchIntent, Activity.RESULT_OK, place);
        assertTrue(list.isFinishing());
        // Forwards the list's result code and Intent to the map, as the system would on return.
        shadowOf(map).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        screen.resume();
        settle();
        // After resuming, the map centres on the picked place at 22.5403, 113.9788.
        assertEquals(22.5403, baiduMap.getMapStatus().target.latitude, 1e-9);
        assertEquals(113.9788, baiduMap.getMapStatus().target.longitude, 1e-9);
        assertTrue(shown(map.findViewById(R.id.map_search_parking_lots_btn)));

        // Back on the map the second marker selects the second page; tapping that page opens that lot.
        baiduMap.getOnMarkerClickListener().onMarkerClick(markers.get(1));
        idle();
        assertEquals(1, pager.getCurrentItem());
        // Tapping page 1 opens the detail screen with a detail response for lot P001.
        page(pager, 1).performClick();
        Intent detail = awaitStarted(map);
        assertEquals(ShellParkParkingLotsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P001", ((ParkingLotsDetailResponse) detail.getSerializableExtra("parking_lots_detail")).parkID);
    }

    @Test
    public void aZoomThatMovesTheMapIsWhereTheSearchLooksAndALateAnswerShowsThePager() throws Exception {
        ShellParkMapActivity map = start(ShellParkMapActivity.class);
        locate(39.9, 116.4);   // far from every lot
        // A pinch zoom about a point off the centre moves the target too.
        mapOf(map).setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(22.522, 113.942)).zoom(13f).build()));
        settle();
        // The gateway answers only after the radar has stopped.
        Field api = Gateway.class.getDeclaredField("api");
        api.setAccessible(true);
        // The click and settle run while this thread holds the lock on the gateway's api object,
        // and the tips layout shown inside means the radar ended with no answer yet.
        synchronized (api.get(gateway)) {
            click(map, R.id.map_search_parking_lots_btn);
            settle();
            assertTrue(shown(map.findViewById(R.id.no_parking_lots_info_tips_layout)));
        }
        ViewPager pager = (ViewPager) map.findViewById(R.id.map_parking_lots_info_viewpager);
        // Once the lock is released the answer lands, and the pager replaces the tips.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertTrue(shown(pager));
        assertFalse(shown(map.findViewById(R.id.no_parking_lots_info_tips_layout)));
    }

    @Test
    public void aSearchWithNothingFoundShowsTheTipsAndNoRows() {
        // The map opens with the lots found before; a search far from every lot finds none.
        ParkingLotsCache.getInstance().setParkingLots(new ParkingLotsInfo[]{lot("P001", "A", "5", 100)});
        ShellParkMapActivity map = start(ShellParkMapActivity.class);
        // Opening the map draws one marker for the one cached lot.
        assertEquals(1, markers(mapOf(map)).size());
        locate(39.9, 116.4);
        click(map, R.id.map_search_parking_lots_btn);
        // Each poll clicks the list button and checks the cache, ending once the search has stored
        // an empty array.
        waitFor(() -> {
            map.findViewById(R.id.map_nav_btn).performClick();
            return ParkingLotsCache.getInstance().getParkingLots().length == 0;
        });
        settle();
        assertTrue(shown(map.findViewById(R.id.no_parking_lots_info_tips_layout)));
        // The empty search also removes the old marker.
        assertTrue(markers(mapOf(map)).isEmpty());

        click(map, R.id.map_search_content_btn);
        ShellParkSearchActivity search = start(ShellParkSearchActivity.class, nextStarted(map));
        ((EditText) search.findViewById(R.id.search_content_etv)).setText("火星");
        idle();
        // A keyword matching no place leaves the result list empty.
        assertEquals(0, ((ListView) search.findViewById(R.id.map_serach_result_lv)).getAdapter().getCount());
    }

    @Test
    public void thePlaceHistoryKeepsPicksAndADeleteIsSaved() {
        // Two picks go into the history, 深圳北 first and 华强北 second.
        pick(start(ShellParkSearchActivity.class), "深圳北", 0);
        pick(start(ShellParkSearchActivity.class), "华强北", 0);

        ShellParkSearchActivity search = start(ShellParkSearchActivity.class);
        ListView history = (ListView) search.findViewById(R.id.search_history_lv);
        assertEquals(2, history.getAdapter().getCount());
        // The place picked last comes first; picking a history row returns it again.
        Intent again = pickRow(search, history, 0);
        // 22.5465 is the latitude the history row returns when picked again.
        assertEquals(22.5465, again.getDoubleExtra("latitude", 0), 1e-9);

        search = start(ShellParkSearchActivity.class);
        history = (ListView) search.findViewById(R.id.search_history_lv);
        assertEquals(2, history.getAdapter().getCount());
        // Swipe menu (a long press here): delete the first row.
        history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
        idle();
        // The dialog's first item deletes the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(1, history.getAdapter().getCount());

        search = start(ShellParkSearchActivity.class);
        history = (ListView) search.findViewById(R.id.search_history_lv);
        // A new screen still shows one row, so the delete was saved, not only shown.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("深圳北站", rowText(history, 0));
    }

    @Test
    public void theListSortsPricesAsNumbersAndAnUnknownLotShowsTheGatewaysMessage() {
        // P001 supports online pay, and its "10.5" must sort after "5" and "8", as numbers do.
        ParkingLotsInfo online = lot("P001", "A", "10.5", 300);
        online.isSupportOnlinePay = 1;
        ParkingLotsCache.getInstance().setParkingLots(new ParkingLotsInfo[]{online, lot("P404", "B", "5", 900), lot("P002", "C", "8", 100)});
        ShellParkParkingLotsListActivity list = start(ShellParkParkingLotsListActivity.class);
        // By price 5 < 8 < 10.5 gives B, C, A, and by distance 100 < 300 < 900 gives C, A, B.
        assertEquals(Arrays.asList("B", "C", "A"), rows(list, 0));
        assertEquals(Arrays.asList("C", "A", "B"), rows(list, 1));
        int on = R.drawable.shellpark_icon_checked, off = R.drawable.garvalin_cb_unchecked;
        // The online-pay icon follows lot A to its position in each tab.
        assertEquals(Arrays.asList(off, off, on), payIcons(list, 0));
        assertEquals(Arrays.asList(off, on, off), payIcons(list, 1));

        // Row 0 of tab 0 is P404, and the gateway's answer for it is shown as a dialog with
        // nothing started.
        listOf(list, 0).performItemClick(null, 0, 0);
        waitFor(() -> "车场不存在".equals(dialogText()));
        assertEquals(null, nextStarted(list));
    }

    @Test
    public void theListPutsLotsWithoutAFirstHourCostLast() {
        ParkingLotsCache.getInstance().setParkingLots(new ParkingLotsInfo[]{lot("P001", "A", "10.5", 300), lot("P002", "B", "", 100),
                lot("P003", "C", "5", 200), lot("P004", "D", "8", 400)});
        // Prices 5, 8, 10.5 come first, and B with an empty first-hour cost goes last though it is
        // the nearest.
        assertEquals(Arrays.asList("C", "D", "A", "B"), rows(start(ShellParkParkingLotsListActivity.class), 0));
    }

    @Test
    public void aDetailAnsweredWithoutABodyShowsNoDataAndOpensNothing() {
        ParkingLotsInfo[] lots = {lot("P001", "A", "5", 100)};
        ParkingLotsCache.getInstance().setParkingLots(lots);
        ShellParkParkingLotsListActivity list = start(ShellParkParkingLotsListActivity.class);
        // A success code with no data field.
        String noBody = "{\"resp_code\":0,\"resp_des\":\"成功\"}";
        // Both tabs are checked; each click gets its own queued no-body answer, and the dialog is
        // closed before the next click.
        for (int tab = 0; tab < 2; tab++) {
            gateway.answerNext("/core/app/public/carParkInfo.do", 200, noBody);
            listOf(list, tab).performItemClick(null, 0, 0);
            waitFor(() -> "返回数据为空".equals(dialogText()));
            confirmDialog();
        }
        assertEquals(null, nextStarted(list));

        ShellParkMapActivity map = start(ShellParkMapActivity.class);
        ViewPager pager = (ViewPager) map.findViewById(R.id.map_parking_lots_info_viewpager);
        // Sets the pager's adapter directly, so the page-click path is tested with exactly one
        // lot.
        pager.setAdapter(new ParkingLotsPagerAdapter(map, lots));
        idle();
        gateway.answerNext("/core/app/public/carParkInfo.do", 200, noBody);
        page(pager, 0).performClick();
        waitFor(() -> "返回数据为空".equals(dialogText()));
        assertEquals(null, nextStarted(map));
    }

    @Test
    public void aLotsDetailShowsItsPricesAndOpensItsRouteTheNavigationChoiceAndItsSurroundings() {
        // The user's position in the session is the start of the route.
        UserSession.getInstance().setLocation(new LatLng(22.522, 113.942));
        ParkingLotsCache.getInstance().setParkingLots(new ParkingLotsInfo[]{lot("P004", "会展", "10", 500)});
        ShellParkParkingLotsListActivity list = start(ShellParkParkingLotsListActivity.class);
        listOf(list, 1).performItemClick(null, 0, 0);
        // The shown values come from the gateway's detail answer for P004, not the cached lot,
        // whose name differs.
        ShellParkParkingLotsDetailActivity detail = start(ShellParkParkingLotsDetailActivity.class, awaitStarted(list));
        assertEquals("福田会展中心停车场", text(detail, R.id.parking_lots_detail_name_tv));
        assertEquals("停车场类型：1", text(detail, R.id.parking_lots_detail_type_tv));
        assertEquals("1320个", text(detail, R.id.parking_lots_detail_space_parking_tv));
        assertEquals("15分钟", text(detail, R.id.parking_lots_detail_free_time_tv));
        assertEquals("120元", text(detail, R.id.parking_lots_detail_big_car_top_fee_tv));
        ListView small = (ListView) detail.findViewById(R.id.parking_lots_detail_small_car_lv);
        // Row 1 of the small-car price list describes the rate after the first hour.
        View second = small.getAdapter().getView(1, null, small);
        assertEquals("首小时后", text(second, R.id.parking_lots_detail_item_first_hour_tv));
        assertEquals("5元/小时", text(second, R.id.parking_lots_detail_item_cost_tv));
        assertEquals(R.drawable.shellpark_icon_checked, iconOf(detail, R.id.parking_lots_detail_online_pay_icon_view));
        assertEquals(R.drawable.garvalin_cb_unchecked, iconOf(detail, R.id.parking_lots_detail_free_pwd_icon_view));

        // The route: a line from the user to the lot, both ends marked, the map fitted to them.
        click(detail, R.id.parking_lots_detail_route_btn);
        BaiduMap route = mapOf(start(ShellParkPathPlanActivity.class, nextStarted(detail)));
        List<Overlay> drawn = route.getOverlays();
        // Three overlays: the route line and a marker at each end.
        assertEquals(3, drawn.size());
        // The line's second point is the lot's position.
        assertEquals(new LatLng(22.533, 114.055), ((Polyline) drawn.get(0)).getPoints().get(1));
        // The map is fitted to both ends, so its target latitude is midway: (22.522 + 22.533) / 2
        // = 22.5275.
        assertEquals(22.5275, route.getMapStatus().target.latitude, 1e-9);

        // Navigation: neither Baidu Maps nor Amap is installed.
        click(detail, R.id.parking_lots_detail_navigation_btn);
        // The navigation dialog's first button picks Baidu's map app and the second the other map
        // app; with neither installed, each shows its own not-installed message.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal2_btn0).performClick();
        idle();
        assertEquals("您尚未安装百度地图", dialogText());
        confirmDialog();
        click(detail, R.id.parking_lots_detail_navigation_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal2_btn1).performClick();
        idle();
        assertEquals("您尚未安装高德地图", dialogText());

        // The surroundings: the map centred on the lot, with its marker.
        click(detail, R.id.parking_lots_detail_around_info_btn);
        BaiduMap around = mapOf(start(ShellParkParkingLotsMapActivity.class, nextStarted(detail)));
        assertEquals(new LatLng(22.533, 114.055), around.getMapStatus().target);
        assertEquals(new LatLng(22.533, 114.055), markers(around).get(0).getPosition());
    }

    @Test
    public void theMarkerAndThePageShowTheFirstChargeFeeAndThePageTheOnlinePayFlag() {
        // A first charge period of 30 minutes at a cost of 3; the marker label reads "¥3".
        ParkingLotsInfo lot = lot("P005", "东门", "3", 100);
        lot.firstChargeInMinute = "30";
        final List<TextView> labels = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // A cloned inflater whose factory records every TextView it creates, so the marker's label
        // can be read though it never joins a window.
        final LayoutInflater inflater = LayoutInflater.from(app).cloneInContext(app);
        inflater.setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Returning null for other view names lets the inflater build them the usual way.
                TextView label = name.equals("TextView") ? new TextView(context, attrs) : null;
                if (label != null) {
                    labels.add(label);
                }
                return label;
            }
        });
        // The wrapped context hands the recording inflater to anything that asks it for one.
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name);
            }
        };
        MapOverlayUtils.showParkingLotsWithSelection(context, new MapView(app).getMap(), new ParkingLotsInfo[]{lot}, 0);
        assertEquals("¥3", labels.get(0).getText().toString());

        ShellParkMapActivity map = start(ShellParkMapActivity.class);
        ViewPager pager = (ViewPager) map.findViewById(R.id.map_parking_lots_info_viewpager);
        pager.setAdapter(new ParkingLotsPagerAdapter(map, new ParkingLotsInfo[]{lot}));
        idle();
        assertEquals("3元", pageText(pager, 0, R.id.map_parking_lot_first_hour_fee_tv));
        // isSupportOnlinePay is left at its default, so the page shows the unchecked icon.
        assertEquals(R.drawable.garvalin_cb_unchecked, shadowOf(page(pager, 0)
                .findViewById(R.id.map_parking_lot_support_online_view).getBackground()).getCreatedFromResId());
    }

    @Test
    public void twoAdvertsShowAPageOnEachSideOfTheShownOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        host.setContentView(pager);   // a pager fills its pages only in a window
        pager.setAdapter(new AdvertPagerAdapter(host, new AdvertCover[]{new AdvertCover(), new AdvertCover()}));
        // Position 1000 with two adverts lies far from either end, so pages exist on both sides
        // and the pager holds three children.
        pager.setCurrentItem(1000, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(3, pager.getChildCount());
    }

    @Test
    public void theNavigationConvertsBaiduToAmapCoordinates() {
        // The Baidu-frame input converts to within 1e-5 of 22.533, 114.055, the lot position used
        // in the detail test.
        double[] gcj = NavigationUtils.convertCoordinate(22.538665665, 114.061545916);
        assertEquals(22.533, gcj[0], 1e-5);
        assertEquals(114.055, gcj[1], 1e-5);
    }

    // ---- helpers ----

    private static int iconOf(Activity activity, int id) {
        // Reads the resource id the background drawable was loaded from, through its Robolectric
        // shadow.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void locate(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The simulated fix goes to the listeners of the system location manager, then the looper
        // settles.
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(location);
        settle();
    }

    /** Runs the looper and the clock past the map's and radar's animations. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static BaiduMap mapOf(Activity activity) {
        // Returns the map of the first MapView in the window's view tree.
        return find(activity.getWindow().getDecorView(), MapView.class).getMap();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, or null when the tree has
        // none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** The pager's page view of a lot (the adapter shares three views, one per position % 3). */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Each page's name view carries its lot position as a tag, so a page kept for another
            // position does not match.
            Object tag = child.findViewById(R.id.map_parking_lot_name_tv).getTag();
            if (tag != null && (int) tag == position) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String pageText(ViewPager pager, int position, int id) {
        return text(page(pager, position), id);
    }

    /** Types a keyword into the place search and picks a found row; returns the screen's result. */
    private static Intent pick(ShellParkSearchActivity search, String keyword, int row) {
        ((EditText) search.findViewById(R.id.search_content_etv)).setText(keyword);
        idle();
        return pickRow(search, (ListView) search.findViewById(R.id.map_serach_result_lv), row);
    }

    private static Intent pickRow(Activity search, ListView list, int row) {
        // Clicks with a fresh row view built by the adapter.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // A pick must finish the screen with RESULT_OK, and its result Intent is returned.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent();
    }

    private static ListView listOf(ShellParkParkingLotsListActivity list, int tab) {
        // The fragment index is the tab, 0 sorted by price and 1 by distance.
        return (ListView) list.getSupportFragmentManager().getFragments().get(tab).getView()
                .findViewById(R.id.base_fragment_lv);
    }

    private static List<String> rows(ShellParkParkingLotsListActivity list, int tab) {
        ListView view = listOf(list, tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add(text(view.getAdapter().getView(i, null, view), R.id.map_parking_lot_name_tv));
        }
        return names;
    }

    /** Each row's online-pay icon, in the order of rows(). */
    private static List<Integer> payIcons(ShellParkParkingLotsListActivity list, int tab) {
        ListView view = listOf(list, tab);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View icon = view.getAdapter().getView(i, null, view).findViewById(R.id.map_parking_lot_pay_online_icon_view);
            icons.add(shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        return icons;
    }

    private static String rowText(ListView list, int row) {
        return text(list.getAdapter().getView(row, null, list), R.id.search_result_item_tv);
    }

    /**
     * Builds a lot with only id, name, first-hour cost and distance set, enough for sorting,
     * markers and pages.
     */
    private static ParkingLotsInfo lot(String id, String name, String firstCost, double distance) {
        ParkingLotsInfo lot = new ParkingLotsInfo();
        lot.parkingLotsID = id;
        lot.parkingLotsName = name;
        lot.firstCost = firstCost;
        lot.distance = distance;
        return lot;
    }
}
