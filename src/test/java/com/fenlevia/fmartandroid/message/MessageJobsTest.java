package com.fenlevia.fmartandroid.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fenlevia.fmartandroid.Cloud;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.TestActivity;
import com.fenlevia.fmartandroid.activity.MainTabActivity;
import com.fenlevia.fmartandroid.activity.message.ActDetailActivity;
import com.fenlevia.fmartandroid.activity.message.ActMessageActivity;
import com.fenlevia.fmartandroid.activity.message.DeviceMessageActivity;
import com.fenlevia.fmartandroid.activity.message.MessageActivity;
import com.fenlevia.fmartandroid.activity.message.MessageDetailActivity;
import com.fenlevia.fmartandroid.activity.message.ServiceMessageActivity;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.entity.bean.UserDevicesBean;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;

import io.synevia.sdk.fog.helper.Configuration;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import q.rorbin.badgeview.Badge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message hub and its screens, run from their own views against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Before
    public void setUp() {
        Cloud.start();
    }

    /**
     * The hub's badge rules: a dot on a device row with an unread newest message, "该设备暂无消息" for a
     * device without messages (also on a row view reused from another device), the unread-activity count; opening a device's page (code 2) and the
     * activities (code 3) hide them, and the next visit counts only what is still unread.
     */
    @Test
    public void hubShowsNewestMessagesAndBadgesAndHidesThemOnReturn() {
        Cloud.loginNewUser();
        Cloud.bind(Cloud.R1_QR);
        Cloud.bind(Cloud.OFFLINE_QR);
        Cloud.call("mtop.openalink.message.history.action", "index", "1201", "action", "delete");
        MessageActivity hub = openHub();
        ListView devices = hub.findViewById(R.id.lv_robot);
        View r1 = row(devices, Cloud.R1), off = row(devices, Cloud.OFFLINE);
        assertEquals("发现新固件版本1.1.0", text(r1, R.id.tv_device_message));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(1716796400000L)), text(r1, R.id.update_time));
        assertEquals("", badge(r1.findViewById(R.id.img_robot)));
        assertEquals("该设备暂无消息", text(off, R.id.tv_device_message));
        assertNull(badge(off.findViewById(R.id.img_robot)));
        assertEquals("端午保养季", text(hub, R.id.tv_act_msg));
        assertEquals("2024-05-26 08:00:00", text(hub, R.id.tv_act_time));
        assertEquals("6", badge(hub.findViewById(R.id.img_act)));
        assertEquals("暂无服务消息", text(hub, R.id.tv_notice_msg));
        assertNull(badge(hub.findViewById(R.id.img_notice)));

        // a row view the list hands on to another device (as scrolling does) shows that device alone,
        // whichever reply lands last
        View reused = devices.getAdapter().getView(devices.indexOfChild(r1), null, devices);
        devices.getAdapter().getView(devices.indexOfChild(off), reused, devices);
        Cloud.waitFor("reused row", () -> "该设备暂无消息".equals(text(reused, R.id.tv_device_message)));
        Cloud.settle();
        assertEquals("该设备暂无消息", text(reused, R.id.tv_device_message));
        assertEquals("", text(reused, R.id.update_time));
        assertNull(badge(reused.findViewById(R.id.img_robot)));

        devices.performItemClick(r1, devices.indexOfChild(r1), 0);
        DeviceMessageActivity page = next(hub, DeviceMessageActivity.class);
        assertEquals(text(r1, R.id.tv_robot_name), text(page, R.id.actionbar_title));
        assertNull(badge(r1.findViewById(R.id.img_robot)));
        hub.findViewById(R.id.layout_actMsg).performClick();
        ActMessageActivity acts = next(hub, ActMessageActivity.class);
        assertNull(badge(hub.findViewById(R.id.img_act)));

        // once the two pages have loaded, the server knows page 1 of the activities and the newest messages as read
        rows(acts.findViewById(R.id.lv_act_msg), "点击加载更多");
        Cloud.waitFor("newest message read", () -> "1".equals(statuses(1)));
        hub = openHub();
        assertEquals("1", badge(hub.findViewById(R.id.img_act)));
        assertNull(badge(row((ListView) hub.findViewById(R.id.lv_robot), Cloud.R1).findViewById(R.id.img_robot)));
    }

    /**
     * Device messages' paging rule: pages of 10 while fewer than the device's count are shown (S2's messages
     * do not count), a failed page retried from the footer, read marks on the server, delete by the right-hand menu, pull to refresh back to page
     * one (a failed one stops and says "加载失败"); a device the user does not have -> "加载失败".
     */
    @Test
    public void deviceMessagesPageMarkReadDeleteAndRefresh() {
        Cloud.loginNewUser();
        Cloud.bind(Cloud.R1_QR);
        Cloud.bind(Cloud.S2_QR);
        DeviceMessageActivity page = Robolectric.buildActivity(DeviceMessageActivity.class,
                new Intent().putExtra("uuid", Cloud.R1).putExtra("deviceName", "R1")).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(10, rows(list, "点击加载更多"));
        assertEquals("1111111111", statuses(12).substring(0, 10));
        // a next page that fails (the session ended) keeps the error in the footer, and a tap there retries
        SharedPrefsUtil sph = new SharedPrefsUtil(page);
        String session = sph.getValue(Constants.SP_FILE, Constants.SP_CLIENTID, null);
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, "ended");
        footer(list).performClick();
        assertEquals(10, rows(list, "加载出错啦，点击重试"));
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, session);
        footer(list).performClick();
        assertEquals(12, rows(list, "没有更多数据啦"));
        assertEquals("111111111111", statuses(12));

        list.scrollToPosition(0);
        Cloud.idleFor(100);
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        assertEquals("发现新固件版本1.1.0", text(first.getChildAt(1), R.id.tv_content));
        ViewGroup menu = (ViewGroup) first.getChildAt(first.getChildCount() - 1);
        assertEquals("删除", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        Cloud.waitFor("row removed", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(11, messages(20).size());
        assertEquals("左边刷缠绕毛发，请及时清理", messages(1).getJSONObject(0).getString("msg"));

        pull(page.findViewById(R.id.refresh_layout));
        assertEquals(10, rows(list, "点击加载更多"));
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, "ended");
        pull(page.findViewById(R.id.refresh_layout));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, session);

        Robolectric.buildActivity(DeviceMessageActivity.class, new Intent().putExtra("uuid", Cloud.OFFLINE)).setup();
        Cloud.waitFor("加载失败", () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Service messages: none -> the no-data text; an answered feedback shows in the hub's service row with a badge that
     * the service page hides; entries with their labels, replies (none yet: no "null") and times; pull to refresh
     * (a broken connection stops it with "加载失败").
     */
    @Test
    public void serviceMessagesListTheUsersFeedback() {
        Cloud.loginNewUser();
        ServiceMessageActivity page = Robolectric.buildActivity(ServiceMessageActivity.class).setup().get();
        Cloud.idleFor(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ref_service_msg).getVisibility());

        answer(FogCallsTest.addFeedback("扫地机", "充电座指示灯不亮").getJSONObject("message").getString("feedback_id"), "请检查电源适配器");
        FogCallsTest.addFeedback("APP", "希望支持分区清扫");
        Cloud.bind(Cloud.OFFLINE_QR); // the hub waits for its device rows
        MessageActivity hub = openHub();
        assertEquals("请检查电源适配器", text(hub, R.id.tv_notice_msg));
        assertEquals("1", badge(hub.findViewById(R.id.img_notice)));
        hub.findViewById(R.id.layout_serviceMsg).performClick();
        page = next(hub, ServiceMessageActivity.class);
        ListView list = page.findViewById(R.id.lv_service_msg);
        Cloud.waitFor("entries", () -> list.getChildCount() == 2);
        assertNull(badge(hub.findViewById(R.id.img_notice)));
        assertEquals(View.GONE, page.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals("您的反馈：希望支持分区清扫", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("回复：", text(list.getChildAt(0), R.id.tv_content));
        View answered = list.getChildAt(1);
        assertEquals("回复：请检查电源适配器", text(answered, R.id.tv_content));
        assertTrue(text(answered, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        FogCallsTest.addFeedback("APP", "增加定时清扫");
        pull(page.findViewById(R.id.ref_service_msg));
        Cloud.waitFor("three entries", () -> list.getChildCount() == 3);
        assertEquals("您的反馈：增加定时清扫", text(list.getChildAt(0), R.id.tv_title));
        ServiceMessageActivity shown = page;
        Cloud.dropping("/fog/servicemsg", () -> pull(shown.findViewById(R.id.ref_service_msg)));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getChildCount());
    }

    /**
     * Activity messages: pages of 5 with load-more until a page comes back empty (a failed page is retried from the footer),
     * pull to refresh (a failed one stops), a tap opens that activity's page; a stale token -> "加载失败".
     */
    @Test
    public void activityMessagesPageRefreshAndOpenDetail() {
        Cloud.loginNewUser();
        ActMessageActivity page = Robolectric.buildActivity(ActMessageActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.lv_act_msg);
        assertEquals(5, rows(list, "点击加载更多"));
        Cloud.dropping("/fog/actmsg", () -> {
            pull(page.findViewById(R.id.ref_act_msg));
            footer(list).performClick();
            assertEquals(5, rows(list, "加载出错啦，点击重试"));
        });
        list.scrollToPosition(0);
        Cloud.idleFor(100);
        View first = list.getChildAt(0);
        assertEquals("端午保养季", text(first, R.id.tv_act_message_title));
        assertEquals("2024-05-26 08:00:00", text(first, R.id.tv_time));
        Cloud.waitFor("picture", () -> ((ImageView) first.findViewById(R.id.img_act)).getDrawable() != null);
        footer(list).performClick();
        assertEquals(6, rows(list, "点击加载更多"));
        footer(list).performClick();
        assertEquals(6, rows(list, "没有更多数据啦"));
        pull(page.findViewById(R.id.ref_act_msg));
        assertEquals(5, rows(list, "点击加载更多"));

        list.scrollToPosition(0);
        Cloud.idleFor(100);
        String title = text(list.getChildAt(1), R.id.tv_act_message_title);
        list.getChildAt(1).performClick();
        ActDetailActivity detail = next(page, ActDetailActivity.class);
        String url = detail.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(Configuration.ACT_DETAIL));
        assertTrue(get(url).contains("<title>" + title + "</title>"));
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wv_act_detail)).getLastLoadedUrl());

        new SharedPrefsUtil(page).putValue(Constants.SP_FILE, Constants.SP_TOKEN, "expired-token");
        Robolectric.buildActivity(ActMessageActivity.class).setup();
        Cloud.waitFor("加载失败", () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message detail screen opens; on the map test screen a wide pinch zooms to 4x and no further. */
    @Test
    public void detailAndMapTestScreensOpenAndZoomStopsAt4x() {
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class).setup().get();
        assertFalse(detail.isFinishing());
        assertNull(detail.findViewById(R.id.actionbar_back)); // no action bar that the screen does not wire
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        View map = test.findViewById(R.id.touch_view);
        float before = scale(map);
        pinch(map, 40, 800);
        assertEquals(4f, scale(map) / before, 0.01f);
    }

    // ------------------------------------------------------------------ helpers

    /** Mine tab -> messages row -> the hub, with its device rows and summary loaded. */
    private static MessageActivity openHub() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurrentTab("Mine_Fragment");
        Cloud.idleFor(100);
        main.getSupportFragmentManager().findFragmentByTag("Mine_Fragment").getView().findViewById(R.id.mine_message).performClick();
        MessageActivity hub = next(main, MessageActivity.class);
        ListView devices = hub.findViewById(R.id.lv_robot);
        Cloud.waitFor("device rows", () -> devices.getChildCount() > 0 && devices.getChildCount() == devices.getCount()
                && !text(devices.getChildAt(devices.getChildCount() - 1), R.id.tv_device_message).isEmpty()
                && !"暂无活动消息".equals(text(hub, R.id.tv_act_msg)));
        Cloud.idleFor(300);
        return hub;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The operator answers a feedback entry through the server's operator request. */
    private static void answer(String feedbackId, String text) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Configuration.BASE_URL + "/operator/reply").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("feedback_id=" + feedbackId + "&reply_content=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String url) {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static View row(ListView list, String uuid) {
        for (int i = 0; i < list.getCount(); i++) {
            if (uuid.equals(((UserDevicesBean) list.getItemAtPosition(i)).getUuid())) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row for " + uuid);
    }

    private static String text(Object in, int id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text the badge on a view draws, or null when none shows. */
    private static String badge(View target) {
        ViewGroup box = (ViewGroup) target.getParent();
        final String[] drawn = {null};
        for (int i = 0; i < box.getChildCount(); i++) {
            View v = box.getChildAt(i);
            if (v instanceof Badge && v.getVisibility() == View.VISIBLE) {
                drawn[0] = "";
                v.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        drawn[0] = text;
                    }
                });
            }
        }
        return drawn[0];
    }

    /** Waits for the footer to say what it should, then gives the number of rows above it. */
    private static int rows(View view, String footerText) {
        RecyclerView list = (RecyclerView) view;
        Cloud.waitFor(footerText, () -> {
            View footer = footer(list);
            return footer instanceof TextView && footerText.equals(((TextView) footer).getText().toString());
        });
        return list.getAdapter().getItemCount() - 1;
    }

    /** The last child of the list scrolled to its end: the load-more footer once the list has laid it out. */
    private static View footer(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Cloud.idleFor(50);
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static JSONArray messages(int limit) {
        return (JSONArray) Cloud.call("mtop.openalink.message.history.list", "uuid", Cloud.R1, "offset", "0", "limit", "" + limit);
    }

    private static String statuses(int limit) {
        StringBuilder b = new StringBuilder();
        for (Object m : messages(limit)) {
            b.append(((com.alibaba.fastjson.JSONObject) m).getString("status"));
        }
        return b.toString();
    }

    /**
     * What the refresh layout does when a pull ends: it shows its spinner and calls its listener (the call
     * comes at the end of the spinner's view animation, which Robolectric does not play, so it is made here).
     */
    private static void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Cloud.waitFor("refreshed", () -> !layout.isRefreshing());
    }

    private static float scale(View view) {
        float[] m = new float[9];
        ((ImageView) view).getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers spread from gap to gap2 pixels apart. */
    private static void pinch(View view, int gap, int gap2) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        for (int step = 0, g = gap; g <= gap2; step++, g += 40) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = cx - g / 2f;
            b.x = cx + g / 2f;
            a.y = b.y = cy;
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            int count = step == 0 ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, count, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
