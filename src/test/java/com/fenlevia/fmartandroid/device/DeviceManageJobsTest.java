/*
 * Drives the device screens end to end against the local cloud server: the firmware dialog and
 * upgrade page, the management list and details, sharing by QR, renaming, unbinding, binding by
 * scanned key, the add-device config page and cleaning history. Each test logs in a fresh account,
 * binds seeded robots with Cloud.bind, then builds real activities with Robolectric and waits on
 * their views with Cloud.waitFor, because replies arrive asynchronously. Robot state on the server
 * is changed mid-test through the device set.status call, and a session is broken on purpose by
 * overwriting the stored client id with "ended". The helpers at the end chain pages by taking the
 * intent each one started and reach private static config fields by reflection.
 */
package com.fenlevia.fmartandroid.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlevia.fmartandroid.Cloud;
import com.fenlevia.fmartandroid.R;
import com.fenlevia.fmartandroid.activity.FirmwareUpdateActivity;
import com.fenlevia.fmartandroid.activity.MainTabActivity;
import com.fenlevia.fmartandroid.activity.device.DevCleanHistoryDetailActivity;
import com.fenlevia.fmartandroid.activity.device.DevCleanHistoryListActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceCodeActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceDetailsActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceListActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceMemberActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceNicknameActivity;
import com.fenlevia.fmartandroid.activity.device.DeviceScanActivity;
import com.fenlevia.fmartandroid.adapter.DeviceManageAdapter;
import com.fenlevia.fmartandroid.configs.Constants;
import com.fenlevia.fmartandroid.fragment.LeftFragment;
import com.fenlevia.fmartandroid.fragment.tab.DeviceFragment;
import com.fenlevia.fmartandroid.utils.QRCodeUtil;
import com.fenlevia.fmartandroid.utils.SharedPrefsUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import io.synevia.sdk.fog.helper.Configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device management: firmware, management list, details, QR bind, add device, cleaning history. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageJobsTest {
    /** Seeded robots only these tests bind (stubs/data/cloud.json): upgraded, low battery, details. */
    static final String UPGRADE_QR = "FLV-R1-9D4V7C";
    /**
     * Bound by the firmware and cleaning-history tests; the firmware test notes its battery as 8,
     * low enough for the low-battery toast.
     */
    static final String LOW_BATTERY_QR = "FLV-R1-5J8L3R";
    /**
     * Only the details test binds this key, so that test's account is the first binder and becomes
     * admin.
     */
    static final String DETAILS_QR = "FLV-S2-6N1Z8K";

    @Before
    public void setUp() {
        Cloud.start();
    }

    // ------------------------------------------------------------------ firmware

    @Test
    public void firmwareDialogOpensUpgradeThatRunsTo100() {
        // A fresh account with only the upgrade robot bound, so the device tab shows that robot
        // and its firmware dialog.
        Cloud.loginNewUser();
        Cloud.bind(UPGRADE_QR);
        MainTabActivity main = main();
        deviceTab(main);
        // The dialog names the target version; its positive button opens the upgrade page, which
        // start then builds from the intent the main activity sent.
        Dialog dialog = waitDialog("固件升级:1.1.0");
        dialog.findViewById(R.id.dialog_positive).performClick();
        FirmwareUpdateActivity page = start(main);
        assertEquals("1.0.3", text(page, R.id.tv_current_version));
        assertEquals("1.1.0", text(page, R.id.tv_wait_update_version));
        page.findViewById(R.id.btn_update).performClick();
        // The first wait proves the progress passes through an intermediate tens value from 40 to
        // 90; the regex also accepts 100 in case the first poll seen lands after completion.
        Cloud.waitFor("upgrade under way", () -> text(page, R.id.tv_progress).matches("已更新[4-9]0%|已更新100%"));
        Cloud.waitFor("upgrade done", () -> "已更新100%".equals(text(page, R.id.tv_progress)));
        // After 100%, 3000 ms of looper time lets the page swap its progress layout for the
        // finished one, checked next.
        Cloud.idleFor(3000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.linelay_updated).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.conslay_updating).getVisibility());
    }

    @Test
    public void firmwareUpgradeStopsWhenOfflineOnLowBatteryAndOnFailure() {
        Cloud.loginNewUser();
        Cloud.bind(Cloud.OFFLINE_QR);
        // upgradeFromDialog opens a new main screen, accepts the firmware dialog and taps update,
        // so the failure dialog here answers an upgrade attempt on the offline robot.
        FirmwareUpdateActivity page = upgradeFromDialog();
        waitDialog("升级失败!").findViewById(R.id.dialog_negative).performClick(); // an offline robot takes no upgrade
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_update).getVisibility());

        // A second fresh account; every scenario after this one works on the low-battery robot.
        Cloud.loginNewUser();
        Cloud.bind(LOW_BATTERY_QR); // battery 8
        FirmwareUpdateActivity low = upgradeFromDialog();
        Cloud.waitFor("low battery toast", () -> "电量不足10%，请充电后再升级".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, low.findViewById(R.id.btn_update).getVisibility());
        low.findViewById(R.id.btn_update).performClick(); // later readings no longer check the battery
        Cloud.waitFor("progress", () -> text(low, R.id.tv_progress).matches("已更新[1-9]\\d*%"));
        // The robot the low page is upgrading, addressed by uuid in each set.status call below.
        String uuid = "C72A4E19B85D4F03A6E2B9D4F1C86238";
        // UpdateStatus 3 is set on the server while the page polls; the next step waits for the
        // failure dialog it causes.
        Cloud.call("mtop.openalink.app.core.device.set.status", "uuid", uuid, "setParams", "{\"UpdateStatus\":{\"value\":\"3\"}}");
        waitDialog("升级失败!").findViewById(R.id.dialog_negative).performClick(); // "好的"
        // Dialogs shown are counted before and after a 2500 ms wait: any further poll seeing the
        // failed state would add a second dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        settle(2500); // polling stopped at the failure: no second dialog
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // a page closed during an upgrade polls no more
        Cloud.call("mtop.openalink.app.core.device.set.status", "uuid", uuid, "setParams", "{\"UpdateStatus\":{\"value\":\"0\"},\"BatteryStatus\":{\"value\":\"50\"}}");
        // A new page built from the same intent, held by a controller so it can be driven through
        // pause, stop and destroy while an upgrade runs.
        ActivityController<FirmwareUpdateActivity> again = Robolectric.buildActivity(FirmwareUpdateActivity.class, low.getIntent()).setup();
        again.get().findViewById(R.id.btn_update).performClick();
        Cloud.waitFor("progress again", () -> text(again.get(), R.id.tv_progress).matches("已更新[1-9]\\d*%"));
        // The page is destroyed while progress shows; failure is set afterwards, and an unchanged
        // dialog count proves the poll stopped with the page.
        again.pause().stop().destroy();
        Cloud.call("mtop.openalink.app.core.device.set.status", "uuid", uuid, "setParams", "{\"UpdateStatus\":{\"value\":\"3\"}}");
        settle(2500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // a refused upgrade request (the session ended) shows the failure and polls no more
        Cloud.call("mtop.openalink.app.core.device.set.status", "uuid", uuid, "setParams", "{\"UpdateStatus\":{\"value\":\"0\"}}");
        // Another page from the same intent; the current client id is saved first so the session
        // can be put back for the retry.
        FirmwareUpdateActivity refused = Robolectric.buildActivity(FirmwareUpdateActivity.class, low.getIntent()).setup().get();
        SharedPrefsUtil sph = new SharedPrefsUtil(refused);
        String session = sph.getValue(Constants.SP_FILE, Constants.SP_CLIENTID, "");
        // With the client id set to "ended" the server refuses the upgrade request, so the tap
        // ends in the failure dialog.
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, "ended");
        refused.findViewById(R.id.btn_update).performClick();
        waitDialog("升级失败!");
        settle(2500);
        // Exactly one dialog more than before: the refusal showed its dialog once and no polling
        // followed it.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // a retry follows the new upgrade, also when a reading of the failed one is answered first; the robot
        // going offline during it stops the polling
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, session);
        // Status 3 is set before the retry, and Cloud.delaying holds only requests naming the
        // upgrade method for 1000 ms, so a reading showing 3 can return while the new upgrade is
        // still pending; the page must still reach 40 to 90%.
        Cloud.call("mtop.openalink.app.core.device.set.status", "uuid", uuid, "setParams", "{\"UpdateStatus\":{\"value\":\"3\"}}");
        // Closes the refusal dialog, which is still the latest one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        Cloud.delaying("mtop.openalink.ota.upgrade", 1000, () -> {
            refused.findViewById(R.id.btn_update).performClick();
            Cloud.waitFor("retry under way", () -> text(refused, R.id.tv_progress).matches("已更新[4-9]0%"));
        });
        // Taking the robot offline mid-upgrade ends the poll with a toast and no dialog, so the
        // count stays at shown + 1 and update reappears.
        Cloud.call("mtop.openalink.app.core.device.set.status", "uuid", uuid, "setParams", "{\"onlineState\":{\"value\":\"off\"}}");
        Cloud.waitFor("offline toast", () -> "设备已离线".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.btn_update).getVisibility());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateDialogShowsOncePerVersionAndRobot() {
        Cloud.loginNewUser();
        Cloud.bind(Cloud.R1_QR);
        SharedPrefsUtil sph = new SharedPrefsUtil(RuntimeEnvironment.getApplication());
        // read marks of another version and another robot do not count
        sph.putValue("share_data", "_dev_update_read_DIALOG1.0.9" + Cloud.R1, "1");
        sph.putValue("share_data", "_dev_update_read_DIALOG1.1.0" + Cloud.S2, "1");
        MainTabActivity main = main();
        deviceTab(main);
        Dialog dialog = waitDialog("固件升级:1.1.0");
        // The negative button dismisses the dialog and writes the mark for this version and robot,
        // checked next.
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertEquals("1", sph.getValue("share_data", "_dev_update_read_DIALOG1.1.0" + Cloud.R1, ""));
        // choosing the robot again checks the firmware again, but the dialog stays away
        int shown = ShadowDialog.getShownDialogs().size();
        LeftFragment left = left(main);
        ListView menuList = left.getView().findViewById(R.id.mListView);
        // The side menu's adapter exists only after the device list loads, and then holds the one
        // bound robot.
        Cloud.waitFor("menu list", () -> menuList.getAdapter() != null && menuList.getAdapter().getCount() == 1);
        // performItemClick runs the same selection path as a tap; 1500 ms of real time then gives
        // the firmware check time to reply.
        menuList.performItemClick(menuList.getAdapter().getView(0, null, menuList), 0, 0);
        settle(1500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    // ------------------------------------------------------------------ management list

    @Test
    public void managementListShowsNewBadgeRefreshesAndOpensDetails() {
        Cloud.loginNewUser();
        Cloud.bind(Cloud.R1_QR);
        // Bound in the order R1 then S2, the row order asserted below.
        Cloud.bind(Cloud.S2_QR);
        MainTabActivity main = main();
        DeviceListActivity list = openList(main, 2);
        ListView rows = list.findViewById(R.id.mListview);
        assertEquals("芬莱维亚扫地机器人R1", rowText(rows, 0, R.id.tv_name));
        assertEquals("芬莱维亚扫地机器人S2", rowText(rows, 1, R.id.tv_name));
        // Only R1's row gets the new badge; the short settle after it confirms S2's badge does not
        // appear late.
        Cloud.waitFor("new badge", () -> rows.getChildAt(0).findViewById(R.id.badge_view).getVisibility() == View.VISIBLE);
        settle(500);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.badge_view).getVisibility());

        // The adapter's identity is kept so the wait can tell a reload happened: the pull must
        // install a new adapter with the same two rows.
        Object before = rows.getAdapter();
        // pullDown dispatches a synthetic drag from y=50 to y=1250 on the refresh scroll view.
        pullDown(list.findViewById(R.id.refresh_scroll));
        Cloud.waitFor("reloaded", () -> rows.getAdapter() != before && rows.getAdapter().getCount() == 2);

        DeviceDetailsActivity details = openDetails(list, 1);
        // The details page shows the nickname, not the model name in the list; its suffix matches
        // the last four characters of S2's uuid.
        assertEquals("FenleviaS2-8342", text(details, R.id.tv_nickname));
    }

    // ------------------------------------------------------------------ device details

    @Test
    public void detailsShowMembersShareQrRenameAndUnbind() {
        String admin = Cloud.loginNewUser();
        Cloud.bind(DETAILS_QR); // nobody else binds this robot: first binder, admin
        MainTabActivity main = main();
        // The tab is kept so that its no-device view and title can be checked after unbinding and
        // scanning.
        DeviceFragment tab = deviceTab(main);
        DeviceListActivity list = openList(main, 1);
        DeviceDetailsActivity details = openDetails(list, 0);
        assertEquals("FenleviaS2-4419", text(details, R.id.tv_nickname));
        assertEquals("1", text(details, R.id.tv_member));
        assertEquals("S2", text(details, R.id.tv_model));
        assertEquals("C8:93:46:2B:44:19", text(details, R.id.tv_identify));
        // The firmware version is fetched separately from the other fields, so it is waited for
        // rather than asserted straight away.
        Cloud.waitFor("version", () -> "2.0.1".equals(text(details, R.id.txt_version)));

        // share QR page: a share key, which a second account binds with (as member)
        details.findViewById(R.id.re_qr).performClick();
        // start waits for the intent the details page started and builds that activity with it.
        DeviceCodeActivity code = start(details);
        ImageView qr = code.findViewById(R.id.deviceCode);
        // The QR image is set only after the share key arrives; once it is a BitmapDrawable its
        // bitmap is decoded back to text.
        Cloud.waitFor("qr image", () -> qr.getDrawable() instanceof BitmapDrawable);
        String key = decode((BitmapDrawable) qr.getDrawable());
        assertTrue(key, key.startsWith("FLV-SHARE-"));
        SharedPrefsUtil sph = new SharedPrefsUtil(RuntimeEnvironment.getApplication());
        // The admin's token and client id are saved before the second login, which overwrites them
        // in preferences.
        String token = sph.getValue(Constants.SP_FILE, Constants.SP_TOKEN, null);
        String client = sph.getValue(Constants.SP_FILE, Constants.SP_CLIENTID, null);
        String member = Cloud.loginNewUser();
        // The second account binds with the share key and so joins the robot as member.
        Cloud.bind(key);
        // Token, client id and username are restored so that pages opened from now on act as the
        // admin again.
        sph.putValue(Constants.SP_FILE, Constants.SP_TOKEN, token);
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, client);
        sph.putValue(Constants.SP_FILE, Constants.SP_USERNAME, admin);

        // The old details page is finished and a new one opened, so the member count is read fresh
        // from the server.
        details.finish();
        DeviceDetailsActivity again = openDetails(list, 0);
        assertEquals("2", text(again, R.id.tv_member));
        again.findViewById(R.id.re_member).performClick();
        DeviceMemberActivity members = start(again);
        // Member names are "用户" plus the phone number from index 7 on; newPhone gives 11 digits,
        // "139" and two four-digit groups, so this is the final four digits.
        assertEquals("用户" + admin.substring(7), text(members, R.id.memberName));
        assertEquals("管理员", text(members, R.id.memberType));
        assertEquals("用户" + member.substring(7), rowText(members.findViewById(R.id.listView), 0, R.id.memberName));
        // The admin sits in the page header, so the list below holds only the one member.
        assertEquals(1, ((ListView) members.findViewById(R.id.listView)).getAdapter().getCount());

        // rename
        again.findViewById(R.id.re_nickname).performClick();
        // The intent is peeked, not taken, so start can still consume it and receiveResult can
        // later be matched against it.
        Intent nickIntent = shadowOf(again).peekNextStartedActivity();
        DeviceNicknameActivity nick = start(again);
        EditText name = nick.findViewById(R.id.etNickname);
        // An empty name is refused with a toast and the page stays open.
        name.setText("");
        nick.findViewById(R.id.actionbar_right).performClick();
        assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("书房机器人");
        nick.findViewById(R.id.actionbar_right).performClick();
        Cloud.waitFor("saved", nick::isFinishing);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // The nickname page's result code and intent are handed back to the details page by hand,
        // which must then show the new name.
        shadowOf(again).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("书房机器人", text(again, R.id.tv_nickname));
        again.findViewById(R.id.re_qr).performClick();
        // A share page opened after the rename shows the new name, so the details page passes the
        // updated name on.
        assertEquals("书房机器人", text(start(again), R.id.deviceName)); // the share page shows the new name
        ListView menuList = left(main).getView().findViewById(R.id.mListView);
        // The management list and the side menu are separate views; one wait checks that both
        // picked up the rename.
        Cloud.waitFor("list and menu renamed", () -> "书房机器人".equals(rowText(list.findViewById(R.id.mListview), 0, R.id.tv_name))
                && "书房机器人".equals(rowText(menuList, 0, R.id.tv_name)));

        // unbind
        again.findViewById(R.id.quit).performClick();
        // waitDialog matches its text against the title or the message view of the latest dialog
        // that is still showing.
        Dialog confirm = waitDialog("你确定要解除绑定吗！");
        confirm.findViewById(R.id.dialog_negative).performClick(); // "确定"
        Cloud.waitFor("unbound", again::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // The list, the menu count and the tab's no-device view refresh independently, so one wait
        // checks all three together.
        Cloud.waitFor("list, menu and tab refreshed", () -> ((ListView) list.findViewById(R.id.mListview)).getAdapter().getCount() == 0
                && "设备列表(0)".equals(text(left(main).getView(), R.id.listNumber))
                && tab.getView().findViewById(R.id.no_device).getVisibility() == View.VISIBLE);
        // the next robot scanned shows on the tab
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera permission is granted first so scan reaches the scanner; scanning S2's own key
        // binds it and the tab then shows that robot.
        assertEquals("添加成功", scan(main, tab, Cloud.S2_QR));
        Cloud.waitFor("the new robot on the tab", () -> "芬莱维亚扫地机器人S2".equals(text(tab.getView(), R.id.actionbar_title)));
    }

    // ------------------------------------------------------------------ bind by QR

    @Test
    public void scanningOwnKeyOrShareKeyBindsAndRefreshesMenu() {
        Cloud.loginNewUser();
        Cloud.bind(Cloud.S2_QR);
        // The first account binds S2 and asks the server for a share key; the untyped reply is
        // written out and parsed again to read qrKey.
        String share = JSON.parseObject(JSON.toJSONString(Cloud.call("mtop.openalink.app.core.user.saveqr", "uuid", Cloud.S2))).getString("qrKey");
        // A second account, with no robots, scans the R1 key and then the share key; the menu
        // count rises after each.
        Cloud.loginNewUser();
        MainTabActivity main = main();
        DeviceFragment tab = deviceTab(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("添加成功", scan(main, tab, Cloud.R1_QR));
        Cloud.waitFor("menu 1", () -> "设备列表(1)".equals(text(left(main).getView(), R.id.listNumber)));
        assertEquals("添加成功", scan(main, tab, share));
        Cloud.waitFor("menu 2", () -> "设备列表(2)".equals(text(left(main).getView(), R.id.listNumber)));
        // S2 was bound first by the other account, and the account that joined by share key reads
        // managerFlag "1" for it.
        assertEquals("1", JSON.parseObject(JSON.toJSONString(Cloud.call("mtop.openalink.app.core.device.getdetail", "uuid", Cloud.S2))).getString("managerFlag"));
    }

    // ------------------------------------------------------------------ add device

    @Test
    public void addDeviceOpensConfigPageAndSelectsReturnedDevice() throws Exception {
        Cloud.loginNewUser();
        Cloud.bind(Cloud.R1_QR);
        MainTabActivity main = main();
        DeviceFragment tab = deviceTab(main);
        Cloud.waitFor("R1 shown", () -> "芬莱维亚扫地机器人R1".equals(text(tab.getView(), R.id.actionbar_title)));
        // configJson is a private static field on DeviceFragment, read by reflection; the add
        // button needs it, so the test waits until it is loaded.
        Cloud.waitFor("config", () -> configJson(DeviceFragment.class) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab.getView().findViewById(R.id.actionbar_add).performClick();
        // The add tap starts a page for a result: a VIEW intent to the server's /page/devconfig
        // with request code 1000.
        ShadowActivity.IntentForResult config = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, config.intent.getAction());
        assertEquals(Configuration.BASE_URL + "/page/devconfig", config.intent.getDataString());
        assertEquals(1000, config.requestCode);

        Cloud.bind(Cloud.S2_QR); // what the config page does: the robot joins the account
        // Returning RESULT_OK with S2's uuid is expected to switch the main screen to the device
        // tab and select that robot.
        shadowOf(main).receiveResult(config.intent, Activity.RESULT_OK, new Intent().putExtra("uuid", Cloud.S2));
        Cloud.waitFor("S2 shown", () -> "芬莱维亚扫地机器人S2".equals(text(tab.getView(), R.id.actionbar_title)));
        assertEquals("Device_Fragment", main.getmCurrentTab());
        ListView menuList = left(main).getView().findViewById(R.id.mListView);
        int selected = main.getResources().getColor(R.color.tab_text_selected);
        // The menu row for S2, at index 1, has the selected text colour and R1's row at index 0
        // does not.
        assertEquals(selected, ((TextView) menuList.getAdapter().getView(1, null, menuList).findViewById(R.id.tv_name)).getCurrentTextColor());
        assertTrue(selected != ((TextView) menuList.getAdapter().getView(0, null, menuList).findViewById(R.id.tv_name)).getCurrentTextColor());
    }

    @Test
    public void addingFailsWithoutConfigOnRefusedPermissionsAndForUnknownKey() throws Exception {
        Cloud.loginNewUser();
        MainTabActivity main = main();
        DeviceFragment tab = deviceTab(main);
        LeftFragment left = left(main);
        // The menu's adapter is awaited so its first load is done before permissions are denied.
        Cloud.waitFor("menu loaded", () -> ((ListView) left.getView().findViewById(R.id.mListView)).getAdapter() != null);
        // With the permissions denied, the scan and add taps each ask for permission;
        // refuseLastPermissionRequest answers with PERMISSION_DENIED and each path shows its own
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab.getView().findViewById(R.id.actionbar_scan).performClick();
        refuseLastPermissionRequest(main);
        assertEquals("您拒绝了授权,导致应用无法正常使用，可以在系统设置中开启相机权限", ShadowToast.getTextOfLatestToast());
        left.getView().findViewById(R.id.add_device).performClick();
        refuseLastPermissionRequest(main);
        assertEquals("您拒绝授权,会导致应用无法正常使用，可以在系统设置中重新开启权限", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both fragments' config fields are awaited before being cleared, so a download still
        // under way cannot refill them afterwards.
        Cloud.waitFor("config", () -> configJson(DeviceFragment.class) != null && configJson(LeftFragment.class) != null);
        Object saved = configJson(DeviceFragment.class), savedLeft = configJson(LeftFragment.class);
        // Clears earlier started intents so that assertNull below sees only what the two taps
        // might start.
        shadowOf(main).clearNextStartedActivities();
        setConfigJson(DeviceFragment.class, null); // as when the config download failed
        setConfigJson(LeftFragment.class, null);
        try {
            tab.getView().findViewById(R.id.actionbar_add).performClick();
            assertEquals("配置获取失败或配置URL为空", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            left.getView().findViewById(R.id.add_device).performClick();
            assertEquals("配置获取失败或配置URL为空", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            setConfigJson(DeviceFragment.class, saved);
            setConfigJson(LeftFragment.class, savedLeft);
        }
        // The server knows no robot for this key, so the scan ends with the failure toast.
        assertEquals("添加失败", scan(main, tab, "FLV-R1-000000"));
    }

    // ------------------------------------------------------------------ cleaning history

    @Test
    public void cleaningHistoryShowsNewestRecordAndPagedList() throws Exception {
        Cloud.loginNewUser();
        Cloud.bind(Cloud.R1_QR);
        MainTabActivity main = main();
        DeviceFragment tab = deviceTab(main);
        Cloud.waitFor("R1 shown", () -> "芬莱维亚扫地机器人R1".equals(text(tab.getView(), R.id.actionbar_title)));
        tab.getView().findViewById(R.id.tv_clean_record).performClick();
        DevCleanHistoryDetailActivity detail = start(main);
        // 27min and 19.5m² are the newest seeded record for R1; the time is awaited because the
        // record loads asynchronously.
        Cloud.waitFor("newest record", () -> "27min".equals(text(detail, R.id.tv_clean_time)));
        assertEquals("19.5m²", text(detail, R.id.tv_cost_area));
        // mPoints is a private list on the area view's class; the route counts as drawn once it
        // holds 66 points.
        Field points = detail.findViewById(R.id.area_view).getClass().getDeclaredField("mPoints");
        points.setAccessible(true);
        Cloud.waitFor("route drawn", () -> {
            try {
                return ((List<?>) points.get(detail.findViewById(R.id.area_view))).size() == 66;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        detail.findViewById(R.id.tv_clean_record).performClick();
        DevCleanHistoryListActivity list = start(detail);
        RecyclerView records = list.findViewById(R.id.lv_dev_clean_his);
        // The totals cover all records, 141 min and 102.5 m², while the first page holds five
        // records plus one footer row, giving 6 items.
        Cloud.waitFor("totals and first page", () -> "141min".equals(text(list, R.id.tv_count_time))
                && records.getAdapter() != null && records.getAdapter().getItemCount() == 6); // 5 records + footer
        assertEquals("102.5m²", text(list, R.id.tv_count_area));
        // Measuring and laying out the RecyclerView at 1080 by 4000 makes it bind its rows, so a
        // view holder exists at footer position 5.
        records.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        records.layout(0, 0, 1080, 4000);
        TextView footer = (TextView) records.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("点击加载更多", footer.getText().toString());
        // a next page that fails (the session ended) keeps the error in the footer, and a tap there retries
        SharedPrefsUtil sph = new SharedPrefsUtil(list);
        String session = sph.getValue(Constants.SP_FILE, Constants.SP_CLIENTID, null);
        // With the client id set to "ended" the next-page request fails; the footer shows the
        // error text and stays tappable.
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, "ended");
        footer.performClick();
        Cloud.waitFor("error footer", () -> "加载出错啦，点击重试".equals(footer.getText().toString()));
        sph.putValue(Constants.SP_FILE, Constants.SP_CLIENTID, session);
        // With the session back, the tap retries; the server has no further records, so the footer
        // says so and the count stays 6.
        footer.performClick();
        Cloud.waitFor("no more", () -> "没有更多数据啦".equals(footer.getText().toString()));
        assertEquals(6, records.getAdapter().getItemCount());

        // a robot that has never cleaned: zero time and area, and its list page opens
        Cloud.loginNewUser();
        // The low-battery robot has no cleaning records, so the detail page shows zero time and
        // area.
        Cloud.bind(LOW_BATTERY_QR);
        MainTabActivity newMain = main();
        DeviceFragment newTab = deviceTab(newMain);
        Cloud.waitFor("R1 shown", () -> "芬莱维亚扫地机器人R1".equals(text(newTab.getView(), R.id.actionbar_title)));
        newTab.getView().findViewById(R.id.tv_clean_record).performClick();
        DevCleanHistoryDetailActivity empty = start(newMain);
        Cloud.waitFor("empty record", () -> "0min".equals(text(empty, R.id.tv_clean_time)));
        assertEquals("0.0m²", text(empty, R.id.tv_cost_area));
        empty.findViewById(R.id.tv_clean_record).performClick();
        // The list page is started even when the robot has no records.
        assertEquals(DevCleanHistoryListActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    static MainTabActivity main() {
        // Builds a new main activity with no intent and runs setup, so it is created, started and
        // resumed.
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    static DeviceFragment deviceTab(MainTabActivity main) {
        // Switching tabs and advancing the clock by 10 ms lets the fragment transaction run, so
        // the lookup by tag finds the device fragment.
        main.setCurrentTab("Device_Fragment");
        Cloud.idleFor(10);
        return (DeviceFragment) main.getSupportFragmentManager().findFragmentByTag("Device_Fragment");
    }

    static LeftFragment left(MainTabActivity main) {
        // The side menu fragment is looked up by its tag in the main activity's support fragment
        // manager.
        return (LeftFragment) main.getSupportFragmentManager().findFragmentByTag("left_frg");
    }

    /** Builds the activity the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Activity from) {
        // Waits until the source activity has started something, then consumes that intent and
        // builds the named class with it, running setup.
        Cloud.waitFor("started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger pulls the view down from its top and lets go. */
    static void pullDown(View view) {
        // Every event shares down time t; event times rise with y, and the finger moves in 10 px
        // steps from 60 to 1250, 120 move events, before the up at t+1300.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 1250; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1250, 0));
    }

    static DeviceListActivity openList(MainTabActivity main, int devices) {
        View menu = left(main).getView();
        // The menu's count label is awaited to show the expected number, so the device list has
        // loaded before the manager button is tapped.
        Cloud.waitFor("menu list", () -> ("设备列表(" + devices + ")").equals(text(menu, R.id.listNumber)));
        menu.findViewById(R.id.btn_manager).performClick();
        DeviceListActivity list = start(main);
        ListView rows = list.findViewById(R.id.mListview);
        // The list must lay out one child per device, because rows are later read and clicked
        // through getChildAt.
        Cloud.waitFor("rows", () -> rows.getAdapter() != null && rows.getChildCount() == devices);
        return list;
    }

    static DeviceDetailsActivity openDetails(DeviceListActivity list, int row) {
        ListView rows = list.findViewById(R.id.mListview);
        // the rows have their firmware info (the page hands it on) once the list has settled; replies
        // still under way (e.g. a reload after a bind push) land first
        Cloud.settle();
        // Each row needs a non-null firmware entry, and as many entries as rows, before a row is
        // clicked, since the details page receives that info.
        Cloud.waitFor("rows settled", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > row
                && ((DeviceManageAdapter) rows.getAdapter()).getDeviceUpdateInfos().size() == rows.getAdapter().getCount()
                && !((DeviceManageAdapter) rows.getAdapter()).getDeviceUpdateInfos().contains(null));
        // The row's laid-out child is clicked, with the row index passed as both position and id.
        rows.performItemClick(rows.getChildAt(row), row, row);
        return start(list);
    }

    static String scan(MainTabActivity main, DeviceFragment tab, String key) {
        // Taps scan, then feeds a 400 by 400 QR image of the key to the capture fragment's onFrame
        // as if the camera saw it.
        tab.getView().findViewById(R.id.actionbar_scan).performClick();
        DeviceScanActivity scanner = start(main);
        CaptureFragment camera = (CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        camera.onFrame(QRCodeUtil.generateBitmap(key, 400, 400));
        // The scanner finishes itself once it has a result, so the latest toast then holds the
        // outcome.
        Cloud.waitFor("scan result", scanner::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Reads a QR image with the scanner stand-in's decoder. */
    static String decode(BitmapDrawable image) {
        final String[] text = new String[1];
        // A new CaptureFragment serves only as a decoder; text[0] is read right after onFrame, and
        // stays null if the decode fails.
        CaptureFragment decoder = new CaptureFragment();
        decoder.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(android.graphics.Bitmap bitmap, String result) {
                text[0] = result;
            }

            @Override
            public void onAnalyzeFailed() {
            }
        });
        decoder.onFrame(image.getBitmap());
        return text[0];
    }

    /** The user answers "deny" to the permission dialog the activity asked for last. */
    static void refuseLastPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results array holds one PERMISSION_DENIED entry, answering the request with the same
        // code it carried.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }

    static Object configJson(Class<? extends Fragment> owner) {
        try {
            Field f = owner.getDeclaredField("configJson");
            f.setAccessible(true);
            // get(null) works because configJson is static; a missing field becomes an
            // AssertionError so the test fails plainly.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setConfigJson(Class<? extends Fragment> owner, Object value) throws Exception {
        Field f = owner.getDeclaredField("configJson");
        f.setAccessible(true);
        // Writes the static field with set(null, value); null makes the add taps show the
        // config-failure toast.
        f.set(null, value);
    }

    static FirmwareUpdateActivity upgradeFromDialog() {
        MainTabActivity main = main();
        deviceTab(main);
        // Accepts the firmware dialog for version 1.1.0, so every robot used here must offer that
        // version.
        waitDialog("固件升级:1.1.0").findViewById(R.id.dialog_positive).performClick();
        FirmwareUpdateActivity page = start(main);
        page.findViewById(R.id.btn_update).performClick();
        return page;
    }

    static Dialog waitDialog(String text) {
        Cloud.waitFor("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dismissed dialog can still be the latest recorded one, so isShowing is checked
            // before its text.
            if (d == null || !d.isShowing()) {
                return false;
            }
            // text returns null for a missing view and equals(null) is false, so a dialog with
            // only a title or only a message still matches.
            return text.equals(text(d.findViewById(R.id.dialog_title))) || text.equals(text(d.findViewById(R.id.dialog_message)));
        });
        return ShadowDialog.getLatestDialog();
    }

    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // waitFor with a clock condition keeps the looper running for at least millis of real
        // time; past about 10 s waitFor fails, and callers here use at most 2500.
        Cloud.waitFor("settle", () -> System.currentTimeMillis() >= end);
    }

    static String rowText(ListView list, int row, int id) {
        // Prefers the laid-out child; if the list has not created that row, the adapter builds a
        // fresh view, which shows adapter data but not state set on the live view.
        View v = list.getChildAt(row) != null ? list.getChildAt(row) : list.getAdapter().getView(row, null, list);
        return text(v.findViewById(id));
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    static String text(View v) {
        // A missing view gives null, so comparisons with expected strings fail as mismatches
        // rather than throwing; a non-TextView would throw ClassCastException.
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
