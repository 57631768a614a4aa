/*
 * Robolectric tests that drive the main screen's side-menu device list, the device tab's panels,
 * controls, timer, live map and status pushes against a scripted cloud reached through the Cloud
 * helper. Each test logs in and binds robots through Cloud and seeds their status with set(). It
 * then builds MainTabActivity with open() or openTab() and polls views with waitTab() or
 * waitText() until the expected text appears, because replies arrive asynchronously. status()
 * reads back what the UI sent. The controller and main fields are shared by the helpers. tearDown
 * destroys whatever activity is still open so that map polling does not leak into the next test.
 */
package com.fenlevia.fmartandroid.device;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlevia.fmartandroid.Cloud;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.activity.MainTabActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceListActivity;
import com.fenlevia.fmartandroid.activity.login.LoginActivity;
import com.fenlevia.fmartandroid.listener.manager.OnRefreshViewManager;
import com.mxchip.roobitmap.AreaRoomView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side-menu device list and the device tab, run against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabJobsTest {

    /**
     * Holds the running main screen so tearDown can shut it down; a test that destroys the screen
     * itself sets this to null so tearDown does not destroy it twice.
     */
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity main;

    @Before
    public void setUp() {
        // Runs before every test, ahead of any login, bind or activity build.
        Cloud.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy(); // stops the map polling timer
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void sideMenuListsDevicesRefreshesAndTappingOneShowsItOnTheTab() {
        // The helper open() binds but does not log in, so the user must exist before the QR keys
        // are bound to it.
        Cloud.loginNewUser();
        open(Cloud.R1_QR, Cloud.OFFLINE_QR);
        main.menu.showMenu();
        View left = main.getSupportFragmentManager().findFragmentByTag("left_frg").getView();
        // The list fills asynchronously, so the test waits for the count header; two binds give
        // "(2)".
        waitText(left, R.id.listNumber, "设备列表(2)");
        ListView list = left.findViewById(R.id.mListView);
        assertEquals("芬莱维亚扫地机器人R1 在线", row(list, 0));
        assertEquals("芬莱维亚扫地机器人R1 离线", row(list, 1));

        Cloud.bind(Cloud.S2_QR);
        // Reads the SwipeRefreshLayout's private listener by reflection so a refresh can be
        // triggered without simulating a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(left.findViewById(R.id.slide_refresh), "mListener");
        pull.onRefresh();
        waitText(left, R.id.listNumber, "设备列表(3)");
        // The newly bound S2 is expected at position 1, between the online R1 and the offline
        // robot.
        assertEquals("芬莱维亚扫地机器人S2 在线", row(list, 1));

        // Clicking a row should switch to the device tab, close the menu and mark that row with
        // the selected colour.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Device_Fragment", main.getmCurrentTab());
        assertFalse(main.menu.isMenuShowing());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(main.getResources().getColor(R.color.tab_text_selected), ((TextView) row.findViewById(R.id.tv_name)).getCurrentTextColor());
        waitTab(R.id.actionbar_title, "芬莱维亚扫地机器人S2");
        waitTab(R.id.electric_text, "35%");

        // when the list changes, the highlight stays on the robot the tab shows
        Cloud.call("mtop.openalink.app.core.user.unbinddevice", "uuid", Cloud.R1);
        // R1 has been unbound from the cloud, so this refresh leaves two rows with S2 moved to
        // position 0; the highlight must follow S2 rather than stay at index 1.
        pull.onRefresh();
        waitText(left, R.id.listNumber, "设备列表(2)");
        row = list.getAdapter().getView(0, null, list);
        assertEquals("芬莱维亚扫地机器人S2", text(row, R.id.tv_name));
        assertEquals(main.getResources().getColor(R.color.tab_text_selected), ((TextView) row.findViewById(R.id.tv_name)).getCurrentTextColor());
    }

    @Test
    public void deviceTabShowsLoginNoDeviceOfflineAndStatusPanels() {
        // No login here, so the tab must show its logged-out panel.
        open();
        main.setCurrentTab("Device_Fragment");
        Cloud.idleFor(100);
        assertVisible(R.id.no_login);
        assertEquals("请先登陆", text(tab(), R.id.tv_login_tip));
        // getNextStartedActivity consumes each started intent, so each pass checks the intent
        // started by its own button.
        for (int id : new int[]{R.id.actionbar_scan, R.id.actionbar_add}) {
            tab().findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        Cloud.loginNewUser();
        // The test never runs LoginActivity, so it fires the refresh listeners directly to stand
        // in for a successful login.
        OnRefreshViewManager.getInstance().doOnRefreshViewListener(); // what LoginActivity does on success
        Cloud.waitFor("no-device panel", () -> tab().findViewById(R.id.no_device).getVisibility() == View.VISIBLE);
        // With no bound robot, the title falls back to the sample robot's name.
        assertEquals("示例扫地机器人", text(tab(), R.id.actionbar_title));

        Cloud.bind(Cloud.OFFLINE_QR);
        OnRefreshViewManager.getInstance().doOnRefreshViewListener();
        Cloud.waitFor("offline panel", () -> tab().findViewById(R.id.off_status).getVisibility() == View.VISIBLE);
        // The offline panel replaces the status scroll view instead of sitting above it.
        assertEquals(View.GONE, tab().findViewById(R.id.scrollView).getVisibility());

        Cloud.bind(Cloud.S2_QR);
        set(Cloud.S2, "{\"ErrorCode\":\"0\",\"Switch\":\"1\",\"TimerOpen\":\"525\",\"TimerLeft\":\"0715\",\"WorkStatus\":\"4\",\"WorkMode\":\"2\",\"Speed\":\"1\",\"BatteryStatus\":\"35\"}");
        // Opening the menu reloads the list, which now has the offline robot and S2.
        main.menu.showMenu(); // the menu reloads its list on opening
        View left = main.getSupportFragmentManager().findFragmentByTag("left_frg").getView();
        waitText(left, R.id.listNumber, "设备列表(2)");
        ListView list = left.findViewById(R.id.mListView);
        // Index 0 is used because S2 sorts before the offline robot.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // S2 comes first
        waitTab(R.id.electric_text, "35%");
        assertVisible(R.id.scrollView);
        // 35 falls in the 21–40 band, so the 40 icon is expected.
        assertEquals(R.mipmap.electric_40, icon(R.id.electric_img));
        // TimerLeft "0715" is shown with a colon inserted, as "07:15".
        assertEquals("07:15", text(tab(), R.id.open_time));
        assertEquals("座充充电中", text(tab(), R.id.work_mode));
        // Tags "1" and "0" mark selected and unselected buttons: WorkMode 2 selects edgeways and
        // not planning, and Speed 1 selects strong.
        assertEquals("1", tab().findViewById(R.id.re_mode_edgeways).getTag());
        assertEquals("0", tab().findViewById(R.id.re_mode_planning).getTag());
        assertEquals("1", tab().findViewById(R.id.re_strong).getTag());
        assertEquals("唤醒", text(tab(), R.id.btn_sleep));
        assertVisible(R.id.sleep_status_on);
    }

    @Test
    public void controlsAreSentAndShownOnlyAfterTheCloudConfirms() {
        // Starts from Pause 0, Switch 0, WorkMode 1 and Speed 0, with a Direction counter at
        // 00120.
        openTab(Cloud.R1_QR, "{\"ErrorCode\":\"0\",\"Pause\":\"0\",\"Switch\":\"0\",\"WorkMode\":\"1\",\"Speed\":\"0\",\"Direction\":\"0.00120\"}");
        // Each row gives a view id name, the status property a click on it sets, and the value
        // expected in the cloud afterwards; toggles appear in pairs so each click starts from a
        // known state.
        String[][] clicks = {
                {"open_pause", "Pause", "1"}, {"open_pause", "Pause", "0"},
                {"btn_sleep", "Switch", "1"}, {"btn_sleep", "Switch", "0"},
                {"re_mode_edgeways", "WorkMode", "2"}, {"re_mode_point", "WorkMode", "3"},
                {"re_mode_motion", "WorkMode", "4"}, {"re_mode_planning", "WorkMode", "1"},
                {"re_strong", "Speed", "1"}, {"re_auto", "Speed", "0"}};
        for (String[] c : clicks) {
            // Resolves the view id from its resource name so the table can hold plain strings.
            final View v = tab().findViewById(main.getResources().getIdentifier(c[0], "id", main.getPackageName()));
            final Object before = v.getTag();
            v.performClick();
            // The tag must stay unchanged right after the click: the UI changes only when the
            // cloud's reply comes back.
            assertEquals(c[0], before, v.getTag()); // unchanged until the cloud answers
            Cloud.waitFor(c[0], () -> !before.equals(v.getTag()));
            assertEquals(c[0], c[2], status(Cloud.R1).getJSONObject(c[1]).getString("value"));
            // Motion mode is expected to hide line_buttom.
            if (c[0].equals("re_mode_motion")) {
                assertEquals(View.GONE, tab().findViewById(R.id.line_buttom).getVisibility());
            }
        }
        // After the last Switch click sends "0", the sleep button reads 休眠 again.
        assertEquals("休眠", text(tab(), R.id.btn_sleep));

        // Direction pad: the counter continues above the device's last one ("0.00120").
        View left = tab().findViewById(R.id.btn_left);
        // The device last reported 0.00120. A press is expected to send 3.00121, with the leading
        // digit changed and the five-digit counter raised by one. The release then sends 0.00122.
        left.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        Cloud.waitFor("press", () -> "3.00121".equals(status(Cloud.R1).getJSONObject("Direction").getString("value")));
        left.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        Cloud.waitFor("release", () -> "0.00122".equals(status(Cloud.R1).getJSONObject("Direction").getString("value")));
    }

    @Test
    public void timerIsSetInMinutesAcrossMidnightRefusedForNowAndCancelled() {
        // Seeds an active timer (TimerOpen 525) that ends at 07:15.
        openTab(Cloud.S2_QR, "{\"ErrorCode\":\"0\",\"TimerOpen\":\"525\",\"TimerLeft\":\"0715\"}");
        waitTab(R.id.open_time, "07:15");

        // Tapping the time row while a timer is set asks whether to cancel it. The confirming
        // button, labelled 确定, has the id dialog_negative.
        tab().findViewById(R.id.relative_open_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定取消定时吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        TextView ok = dialog.findViewById(R.id.dialog_negative);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        waitTab(R.id.open_time, "未设置定时");
        // Cancelling writes TimerOpen 0 to the cloud.
        assertEquals("0", status(Cloud.S2).getJSONObject("TimerOpen").getString("value"));

        // The picker opens at the current time; TimerOpen is the minutes until the chosen time, past
        // midnight when it is earlier today (an hour earlier: 1380; a minute earlier in this hour: 1439).
        for (int[] turn : new int[][]{{23, 0}, {1, 0}, {0, 59}}) {
            // Example: if the picker opens at 10:30, turning by {23,0} gives 09:30 and 1380
            // minutes, and turning by {0,59} gives 10:29 and 1439 minutes, since the minute wheel
            // wraps without moving the hour.
            String[] chosen = pick(turn[0], turn[1]);
            waitTab(R.id.open_time, chosen[0]);
            // TimerLeft carries the chosen time as "HHMM".
            assertEquals(chosen[0].replace(":", ""), status(Cloud.S2).getJSONObject("TimerLeft").getString("value"));
            assertEquals(chosen[1], status(Cloud.S2).getJSONObject("TimerOpen").getString("value"));
        }
        // Turning by zero picks the current time, which must be refused with a toast.
        pick(0, 0);
        assertEquals("请勿设置当前时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void liveMapLoadsTheRouteInPagesPollsWhileCleaningAndStops() {
        // Stop_Cleaning 0 marks a cleaning in progress, which is what keeps the map polling.
        openTab(Cloud.R1_QR, "{\"ErrorCode\":\"0\",\"Stop_Cleaning\":\"0\",\"Worktime\":\"1260\",\"Workarea\":\"\"}");
        tab().findViewById(R.id.line_btn_map).performClick();
        assertVisible(R.id.line_map);
        // 450 distinct cells of 0.1 m: pages of 200, 200 and 50 points
        waitTab(R.id.tv_map_current_area, "4.5m²");
        AreaRoomView map = tab().findViewById(R.id.area_view);
        // Gives the view a size; without a layout, draw would paint nothing.
        map.layout(0, 0, 600, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        // Exactly one circle is expected, for the robot position taken from the last page's point
        // flagged t "1".
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount()); // the robot: the last page's point with t "1"

        set(Cloud.R1, "{\"Worktime\":\"1500\",\"Workarea\":\"12.5\"}");
        // Worktime is in seconds: 1500 / 60 gives 25min.
        waitTab(R.id.tv_map_current_time, "25min");
        waitTab(R.id.tv_map_current_area, "12.5m²");
        // The pushed area shows first, then the next poll recomputes 4.5 m² from the route.
        waitTab(R.id.tv_map_current_area, "4.5m²"); // the next 3 s poll redraws the route

        // closing and reopening the map loads the route again on an empty map
        tab().findViewById(R.id.line_btn_map).performClick();
        // The second click reopens the map.
        tab().findViewById(R.id.line_btn_map).performClick();
        // Reopening must first clear the old points before the route is loaded again.
        assertEquals(0, points(map));
        Cloud.waitFor("the route again", () -> points(map) == 450);

        set(Cloud.R1, "{\"Stop_Cleaning\":\"1\",\"Workarea\":\"\"}");
        // Stopping the cleaning shows 0.0 m².
        waitTab(R.id.tv_map_current_area, "0.0m²");
        // Waiting 4 s covers more than one 3 s poll period, so an unchanged area shows that
        // polling stopped.
        long until = SystemClock.uptimeMillis() + 4000;
        Cloud.waitFor("no poll for 4 s", () -> SystemClock.uptimeMillis() > until);
        assertEquals("0.0m²", text(tab(), R.id.tv_map_current_area));
        set(Cloud.R1, "{\"Stop_Cleaning\":\"0\"}");
        // Resuming the cleaning is expected to show 2.0 m², polled from the route's first point.
        waitTab(R.id.tv_map_current_area, "2.0m²"); // the next cleaning is polled from its first point

        tab().findViewById(R.id.line_btn_map).performClick();
        assertEquals(View.GONE, tab().findViewById(R.id.line_map).getVisibility());
    }

    @Test
    public void pushesUpdateTheTabForItsDeviceAndReloadTheManagementList() {
        // The tab follows only R1; the later push for S2 must not change it.
        openTab(Cloud.R1_QR, "{\"ErrorCode\":\"0\",\"BatteryStatus\":\"76\"}");
        waitTab(R.id.electric_text, "76%");
        set(Cloud.R1, "{\"BatteryStatus\":\"15\"}");
        waitTab(R.id.electric_text, "15%");
        Cloud.bind(Cloud.S2_QR);
        set(Cloud.S2, "{\"BatteryStatus\":\"99\"}"); // another device's push leaves the tab alone
        // Idles so that a stray update would have had time to land before the assertion.
        Cloud.idleFor(200);
        assertEquals("15%", text(tab(), R.id.electric_text));

        // the tab of a closed main screen takes no more pushes
        View closed = tab();
        // Destroys the first screen while keeping its view, and clears the field so tearDown skips
        // it; open() below builds a fresh screen.
        controller.pause().stop().destroy();
        controller = null;
        set(Cloud.R1, "{\"BatteryStatus\":\"50\"}");
        Cloud.idleFor(200);
        // The detached view must still show the value it had before the screen closed.
        assertEquals("15%", text(closed, R.id.electric_text));
        open();

        // The management list (one row at a time: rows answering out of order trip DeviceManageAdapter).
        Cloud.call("mtop.openalink.app.core.user.unbinddevice", "uuid", Cloud.S2);
        main.menu.showMenu();
        View left = main.getSupportFragmentManager().findFragmentByTag("left_frg").getView();
        waitText(left, R.id.listNumber, "设备列表(1)");
        left.findViewById(R.id.btn_manager).performClick();
        // Builds the management screen from the intent that the manager button started.
        DeviceListActivity manage = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = manage.findViewById(R.id.mListview);
        // The adapter can be null until the first load, so it is checked before counting rows.
        Cloud.waitFor("1 row", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        Cloud.call("mtop.openalink.app.core.user.unbinddevice", "uuid", Cloud.R1);
        Cloud.waitFor("no rows", () -> rows.getAdapter().getCount() == 0);
        Cloud.bind(Cloud.OFFLINE_QR);
        // Binding again should reload the open management list without reopening it.
        Cloud.waitFor("1 row again", () -> rows.getAdapter().getCount() == 1);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void batteryBandsAndErrorCodes() {
        openTab(Cloud.R1_QR, "{\"ErrorCode\":\"0\"}");
        // Each band's upper bound is inclusive, and both sides of each boundary are tested: 20
        // maps to the 20 icon and 21 maps to the 40 icon.
        Object[][] bands = {{"0", R.mipmap.electric_20}, {"20", R.mipmap.electric_20}, {"21", R.mipmap.electric_40},
                {"40", R.mipmap.electric_40}, {"41", R.mipmap.electric_60}, {"60", R.mipmap.electric_60},
                {"61", R.mipmap.electric_80}, {"80", R.mipmap.electric_80}, {"81", R.mipmap.electric_100}, {"100", R.mipmap.electric_100}};
        for (Object[] b : bands) {
            set(Cloud.R1, "{\"BatteryStatus\":\"" + b[0] + "\"}");
            waitTab(R.id.electric_text, b[0] + "%");
            assertEquals(b[0] + "%", (int) (Integer) b[1], icon(R.id.electric_img));
        }
        String[] names = {"左主轮过载", "左主轮悬空", "右主轮过载", "右主轮悬空", "左边刷过载", "右边刷过载",
                "中扫异常", "风机异常", "碰撞传感器异常", "地检异常", "墙检异常", "电池温度过高"};
        // Codes 1 to 12 map to names[code - 1]; each one shows the error panel in place of the
        // status view.
        for (int code = 1; code <= 12; code++) {
            set(Cloud.R1, "{\"ErrorCode\":\"" + code + "\"}");
            waitTab(R.id.error_name, names[code - 1]);
            assertVisible(R.id.error_status);
            assertEquals(View.GONE, tab().findViewById(R.id.scrollView).getVisibility());
            assertTrue(text(tab(), R.id.error_solve).startsWith("请"));
        }
        set(Cloud.R1, "{\"ErrorCode\":\"0\"}");
        // ErrorCode 0 must hide the error panel and bring back the status view.
        Cloud.waitFor("error cleared", () -> tab().findViewById(R.id.error_status).getVisibility() == View.GONE);
        assertVisible(R.id.scrollView);
    }

    // ------------------------------------------------------------------ helpers

    /** A new user bound to the robots of these QR keys, on the main screen. */
    private void open(String... qrKeys) {
        // Binds before the activity is built so its first load already sees the robots; this
        // helper performs no login.
        for (String key : qrKeys) {
            Cloud.bind(key);
        }
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = controller.get();
    }

    /** A new user bound to one robot in the given state, on the device tab showing it. */
    private void openTab(String qrKey, String props) {
        // Any key other than R1_QR is taken as S2.
        String uuid = qrKey.equals(Cloud.R1_QR) ? Cloud.R1 : Cloud.S2;
        Cloud.loginNewUser();
        Cloud.bind(qrKey);
        set(uuid, props);
        open();
        main.setCurrentTab("Device_Fragment");
        // A visible status view means the robot's status has arrived and been applied.
        Cloud.waitFor("device status", () -> tab().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
    }

    /** Sets status properties as the logged-in user (whose reply carries the status push). */
    private static void set(String uuid, String props) {
        // The cloud's reply to this call carries the status push the tests wait for.
        Cloud.call("mtop.openalink.app.core.device.set.status", "uuid", uuid, "setParams", props);
    }

    private static JSONObject status(String uuid) {
        // Converts the reply to text and back, so a JSONObject is obtained whatever type call
        // returns; each property is an object with a "value" field.
        return JSON.parseObject(JSON.toJSONString(Cloud.call("mtop.openalink.app.core.device.get.status", "uuid", uuid)));
    }

    private View tab() {
        // Returns the device tab's root view; the fragment is null until its tab is first
        // selected, so callers must select it first.
        return main.getSupportFragmentManager().findFragmentByTag("Device_Fragment").getView();
    }

    /** Waits until the device tab (created when its tab is first selected) shows expected in view id. */
    private void waitTab(int id, String expected) {
        // Checks that the fragment exists before reading its view, so waiting can start before the
        // tab is created.
        Cloud.waitFor(expected, () -> main.getSupportFragmentManager().findFragmentByTag("Device_Fragment") != null
                && expected.equals(text(tab(), id)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitText(View root, int id, String expected) {
        Cloud.waitFor(expected, () -> expected.equals(text(root, id)));
    }

    private void assertVisible(int id) {
        assertEquals(View.VISIBLE, tab().findViewById(id).getVisibility());
    }

    private int icon(int id) {
        // Identifies which resource the shown drawable was loaded from.
        return shadowOf(((ImageView) tab().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Combines the name and the online label, for example "芬莱维亚扫地机器人R1 在线".
        return text(row, R.id.tv_name) + " " + text(row, R.id.tv_online);
    }

    private static int points(AreaRoomView map) {
        // Reads the map view's private point list by reflection.
        return ReflectionHelpers.<java.util.List<?>>getField(map, "mPoints").size();
    }

    private static MotionEvent touch(int action) {
        // A single-pointer event at (10,10) with no meta keys, stamped with the current uptime.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    /**
     * Opens the timer picker from its row, turns its wheels on by hours and minutes (each wraps on its own)
     * and confirms; returns the chosen "HH:MM" and the minutes from the opening time to it.
     */
    private String[] pick(int hours, int minutes) {
        tab().findViewById(R.id.re_order).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker hour = picker.findViewById(R.id.time_picker_options1);
        NumberPicker minute = picker.findViewById(R.id.time_picker_options2);
        // Converts the opening position to minutes since midnight, for example 10:30 gives 630.
        int from = hour.getValue() * 60 + minute.getValue();
        // Each wheel wraps on its own: a minute overflow never carries into the hour.
        hour.setValue((hour.getValue() + hours) % 24);
        minute.setValue((minute.getValue() + minutes) % 60);
        picker.findViewById(R.id.time_picker_submit).performClick();
        // Reads the wheels back after submitting, which is the time that was confirmed.
        int to = hour.getValue() * 60 + minute.getValue();
        // Adding 1440 before the modulo keeps times earlier in the day positive: 570 − 630 + 1440
        // gives 1380. Choosing the same time gives 0.
        return new String[]{String.format("%02d:%02d", hour.getValue(), minute.getValue()), String.valueOf((to - from + 1440) % 1440)};
    }
}
