/*
 * Drives the start and account screens under Robolectric against the local server held in the
 * server field. Each test checks toasts, dialogs, the next screen started and the static
 * BaseConfig session fields, and uses direct api calls to check what the server stored. Tests
 * share the BaseConfig statics and the "config" preferences, which restart() clears to act like a
 * fresh process. Some tests point the "app.backend" system property at loopback port 1 or at a
 * failing path, then set it back to server.port(). Screens that return results are often answered
 * with startActivityForResult and receiveResult instead of being walked through.
 */
package com.lormevio.xiucheche;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.github.dfqin.grantor.PermissionActivity;
import com.google.gson.JsonObject;
import com.lormevio.xiucheche.map.MapLocationActivity;
import com.lormevio.xiucheche.reg.RegActivitySelectLocationActivityRepair;
import com.lormevio.xiucheche.reg.RegActivitySelectLocationRepairInput;
import com.lormevio.xiucheche.ui.LocationSelectView;
import com.lormevio.xiucheche.wxapi.WXEntryActivity;
import com.xl.game.tool.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area A: start and account (J02–J14), through the real screens against the replacement server. */
public class AccountTest extends AppTest {

    /**
     * Role 0 taps img_1 and any other value taps img_2 on a new SelectActivity; the login screen
     * this starts is returned.
     */
    static LoginActivity login(int role) {
        SelectActivity select = start(SelectActivity.class);
        click(select, role == 0 ? R.id.img_1 : R.id.img_2);
        return next(select, LoginActivity.class);
    }

    /** The process dies and starts again: BaseConfig as at start, then the first screen reads the prefs back. */
    static void restart() throws Exception {
        // Clears the session fields that a login fills, so anything present afterwards must come
        // from what the app stored.
        BaseConfig.token = BaseConfig.phone = BaseConfig.id_user = BaseConfig.nickName = BaseConfig.money = null;
        BaseConfig.userType = 0;
        // The private static BaseActivity.restoredApplication is set back to null by reflection,
        // as it would be at a fresh start.
        Field f = BaseActivity.class.getDeclaredField("restoredApplication");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void j02_choosingRoleOpensItsLogin() {
        // A tap on img_1 selects role 0, shown by the login label; checkbox_2 and then checkbox_1
        // switch the role each time.
        SelectActivity select = start(SelectActivity.class);
        click(select, R.id.img_1);
        LoginActivity login = next(select, LoginActivity.class);
        assertEquals(0, BaseConfig.userType);
        assertEquals("注 册", text(login, R.id.text_registered_repair));
        click(select, R.id.checkbox_2);
        login = next(select, LoginActivity.class);
        // No second start is queued, so one tap opened exactly one login screen.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(1, BaseConfig.userType);
        assertEquals("申请入驻", text(login, R.id.text_registered_repair));
        // the other box, while this one is ticked: one login screen, the owner's
        click(select, R.id.checkbox_1);
        login = next(select, LoginActivity.class);
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(0, BaseConfig.userType);
    }

    @Test
    public void j03_ownerLogsInAndSeesMap() {
        // The account is set up on the server first, then logged in with the same phone and
        // password.
        owner("13800000001", "123456");
        LoginActivity login = login(0);
        type(login, R.id.edit_phone, "13800000001");
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_submit);
        awaitToast("登陆成功！");
        // The expected nickname is "车主" followed by the user id that the login returned.
        assertEquals("车主" + BaseConfig.id_user, BaseConfig.nickName);
        next(login, MainMenuUserActivity.class);
    }

    @Test
    public void j04_shopLogsInToDashboard() {
        // shop() returns the server's record, whose id must match BaseConfig.id_repair after
        // login.
        JsonObject shop = shop("13900000001", "老王修车", 27.99, 120.65);
        LoginActivity login = login(1);
        type(login, R.id.edit_phone, "13900000001");
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_submit);
        awaitToast("登陆成功！");
        assertEquals("老王修车", BaseConfig.store_name);
        assertEquals(shop.get("id").getAsString(), BaseConfig.id_repair);
        // The shop lands on MainRepairActivity, checked by the class name of the started intent.
        assertEquals(MainRepairActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j05_savedLoginSurvivesRestartAndLogsInAgain() throws Exception {
        owner("13800000002", "123456");
        LoginActivity login = login(0);
        type(login, R.id.edit_phone, "13800000002");
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_submit);
        awaitToast("登陆成功！");
        // Saved before restart() clears them, so they can be compared with what comes back.
        String token = BaseConfig.token, id = BaseConfig.id_user;
        restart();
        // Starting SelectActivity alone must restore all four session fields asserted below.
        SelectActivity select = start(SelectActivity.class);
        assertEquals(token, BaseConfig.token);
        assertEquals(id, BaseConfig.id_user);
        assertEquals("13800000002", BaseConfig.phone);
        assertEquals("车主" + id, BaseConfig.nickName);
        // With a saved session, the selection screen goes straight to login, which signs in
        // without a tap and receives a new token.
        login = next(select, LoginActivity.class);
        assertEquals("13800000002", text(login, R.id.edit_phone));
        awaitToast("登陆成功！");
        assertNotEquals(token, BaseConfig.token);
        next(login, MainMenuUserActivity.class);
    }

    @Test
    public void j06_weChatLoginIsNotSignedIn() {
        LoginActivity login = login(0);
        click(login, R.id.btn_weixinlogin);
        assertEquals("暂未实现", toast());
        // what WeChat would hand back after a sign-in: the stand-in's code is refused by the code exchange
        Intent intent = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "code1");
        // The extras mimic a sign-in response with command type 1, error code 0 and the code
        // "code1". The login then fails: a failure toast appears, no token is kept and the screen
        // stays open.
        WXEntryActivity wx = start(WXEntryActivity.class, intent);
        await(() -> toast().startsWith("登陆失败："));
        assertNull(BaseConfig.token);
        assertFalse(wx.isFinishing());
    }

    @Test
    public void shopWeChatLoginKeepsNoEarlierUsersPhone() {
        JsonObject d = shop("13900000001", "好修车", 27.8, 120.65);
        // Binds the openid "wx-shop" to the new shop on the server, so the route below signs in
        // this shop.
        server.db.shops.get(d.get("id").getAsInt()).wxOpenid = "wx-shop";
        // WeChat has signed the shop in: the code exchange answers its openid
        server.route("sns/oauth2/access_token", r -> Server.obj("openid", "wx-shop", "access_token", "at1", "expires_in", 7200,
                "refresh_token", "rt1", "scope", "snsapi_userinfo", "unionid", "u1"));
        BaseConfig.phone = "13800000001"; // an owner used the app before
        // Role 1, the shop role, is set while the earlier owner's phone is still in BaseConfig.
        BaseConfig.userType = 1;
        Intent intent = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "code1");
        start(WXEntryActivity.class, intent);
        awaitToast("登陆成功！");
        assertEquals(d.get("id").getAsString(), BaseConfig.id_repair);
        // The old phone must not appear in BaseConfig, in the saved repair_phone preference or as
        // JPushInterface's mobile number.
        assertNotEquals("13800000001", BaseConfig.phone);
        assertNotEquals("13800000001", new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getString("repair_phone", null));
        assertNotEquals("13800000001", cn.jpush.android.api.JPushInterface.getMobileNumber());
    }

    @Test
    public void j07_ownerRegistersThenLogsIn() {
        SelectActivity select = start(SelectActivity.class);
        click(select, R.id.img_1);
        // Built by hand instead of with next(), so the same controller can be paused and resumed
        // later, as when returning from registration.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        LoginActivity login = c.get();
        click(login, R.id.text_registered_repair);
        RegActivityUser reg = next(login, RegActivityUser.class);
        type(reg, R.id.edit_phone, "13800000003");
        click(reg, R.id.btn_send);
        // The button shows a 60 s countdown once the code is sent; the code itself is read back
        // from the server.
        await(() -> text(reg, R.id.btn_send).equals("重新发送(60s)"));
        type(reg, R.id.edit_yanshengma, server.smsCode("13800000003"));
        type(reg, R.id.edit_password, "abc123");
        click(reg, R.id.btn_reg);
        awaitToast("注册成功");
        assertEquals("注册成功！", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button of the success dialog closes registration.
        assertTrue(reg.isFinishing());
        // back on the login screen, which fills in the new account
        c.pause().resume();
        assertEquals("13800000003", text(login, R.id.edit_phone));
        click(login, R.id.btn_submit);
        awaitToast("登陆成功！");
    }

    @Test
    public void j08_shopSignsUpAndGoesToQualification() {
        LoginActivity login = login(1);
        click(login, R.id.text_registered_repair);
        // Shop sign-up ends its first step on btn_next, which obtains a token and opens
        // RegActivityRepairTwo.
        RegActivityRepair reg = next(login, RegActivityRepair.class);
        type(reg, R.id.edit_phone, "13900000002");
        click(reg, R.id.btn_send);
        await(() -> text(reg, R.id.btn_send).equals("重新发送(60s)"));
        type(reg, R.id.edit_yanshengma, server.smsCode("13900000002"));
        type(reg, R.id.edit_password, "abc123");
        click(reg, R.id.btn_next);
        await(() -> BaseConfig.token != null);
        next(reg, RegActivityRepairTwo.class);
        // Password login for this shop is answered with code 400 while no qualification has been
        // sent.
        assertEquals(400, api("v2/rr_login", null, "mobile", "13900000002", "password", "abc123").get("code").getAsInt());
    }

    @Test
    public void j09_shopSubmitsQualification() throws Exception {
        // Registers the shop through the api directly: rr_sign_validate, then rr_register with the
        // code that server.smsCode reports, which returns the token used on the screens.
        api("v1/rr_sign_validate", null, "mobile", "13900000003");
        BaseConfig.userType = 1;
        BaseConfig.token = api("v2/rr_register", null, "mobile", "13900000003", "password", "123456", "signCode",
                server.smsCode("13900000003")).getAsJsonObject("data").get("token").getAsString();
        RegActivityRepairTwo two = start(RegActivityRepairTwo.class);
        type(two, R.id.edit_id_repair_name, "老李修车");
        type(two, R.id.edit_name, "李四");
        type(two, R.id.edit_id_card, "330302199001011234");
        type(two, R.id.edit_license, "91330300MA000000");
        // Three photos are added, one per picker view.
        addPhoto(two, R.id.addpicview_id_card);
        addPhoto(two, R.id.addpicview_business);
        addPhoto(two, R.id.addpicview_store);
        // the address screen (J10) answers region, address and coordinates
        Intent where = new Intent(two, RegActivitySelectLocationRepairInput.class);
        // Uses the same request code as the screen, so the injected result is handled as the
        // address screen's answer.
        two.startActivityForResult(where, RegActivityRepairTwo.SELECT_LOCXATION);
        shadowOf(two).receiveResult(where, Activity.RESULT_OK, new Intent().putExtra("zone", "浙江省-温州市-鹿城区")
                .putExtra("location", "车站大道2号").putExtra("lat", 27.99).putExtra("lng", 120.65));
        // service area: a service type and a vehicle type ticked, a brand picked
        click(two, R.id.layout_service);
        ServiceSelectActivityRepair service = next(two, ServiceSelectActivityRepair.class);
        ListView serve = service.findViewById(R.id.list_gongzhong), cars = service.findViewById(R.id.list_chexing);
        // Rows are taken from the adapters only once both lists have one.
        await(() -> serve.getAdapter() != null && cars.getAdapter() != null);
        // Clicks views built by getView: row 0 of the service list and row 1 of the vehicle list,
        // which the stored serveList and vehicleList later show as "保养" and "SUV".
        serve.getAdapter().getView(0, null, serve).performClick();
        cars.getAdapter().getView(1, null, cars).performClick();
        click(service, R.id.layout_item_brand);
        BrandSelectActivityRepair brand = next(service, BrandSelectActivityRepair.class);
        ListView brands = brand.findViewById(R.id.list);
        await(() -> brands.getAdapter() != null && brands.getAdapter().getCount() > 0);
        brands.getAdapter().getView(0, null, brands).performClick();
        click(brand, R.id.btn_submit);
        // Each submit hands the selection back to the screen below: brand to service, then service
        // to the qualification screen.
        back(service, brand);
        click(service, R.id.btn_submit);
        back(two, service);
        // Ticks rescue, which later appears as has_rescue 1.
        click(two, R.id.check_rescue);
        click(two, R.id.btn_reg);
        // Each part of the condition guards the next, so the wait lasts until the dialog is shown
        // with message text, without failing on a null.
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(android.R.id.message) != null && message(dialog()).length() > 0);
        assertEquals("资料已提交，请重新登陆", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(two.isFinishing());
        // Reads back what the server stored, using the screen's token.
        JsonObject info = api("v1/repair_info", BaseConfig.token).getAsJsonObject("data");
        assertEquals("老李修车", info.get("name").getAsString());
        assertEquals("浙江省-温州市-鹿城区", info.get("zone_cp").getAsString());
        assertEquals("车站大道2号", info.get("address").getAsString());
        assertEquals(1, info.get("has_rescue").getAsInt());
        assertEquals(1, info.getAsJsonArray("repair_images").size());
        assertEquals("保养", info.getAsJsonArray("serveList").get(0).getAsJsonObject().get("serve_name").getAsString());
        assertEquals("SUV", info.getAsJsonArray("vehicleList").get(0).getAsJsonObject().get("vehicle_name").getAsString());
        assertEquals(1, info.getAsJsonArray("brandList").size());
        // Once the shop is qualified, password login answers 200, where j08 saw 400.
        assertEquals(200, api("v2/rr_login", null, "mobile", "13900000003", "password", "123456").get("code").getAsInt());
        // The license number is checked in the server's own records, since the repair_info answer
        // is not asserted for it.
        assertEquals("91330300MA000000", server.db.shops.values().stream().filter(sh -> sh.mobile.equals("13900000003")).findFirst().get().businessNo);
    }

    /**
     * Sends DOWN and then UP 50 ms later at the same point, in the view's own pixels; idling the
     * main looper runs whatever the touch posted, such as click handlers.
     */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The region picker is drawn before the cities arrive, after a zone in another province, and after clear and refill. */
    @Test
    public void regionPickerDrawsEmptyOtherProvinceAndRefilled() {
        // The picker is drawn on a 300×600 bitmap before the city list arrives, so drawing must
        // cope with no data.
        RegActivitySelectLocationActivityRepair region = start(RegActivitySelectLocationActivityRepair.class,
                new Intent().putExtra("zone", "浙江省-杭州市-西湖区"));
        LocationSelectView picker = region.findViewById(R.id.layout_location_select);
        Canvas c = new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
        picker.draw(c);
        // The list is cached in the "citys" preference; a non-empty value means it has arrived.
        await(() -> new SharedPreferencesUtil(region).getString("citys", "").length() > 0);
        picker.draw(c);
        assertEquals("浙江省-杭州市-西湖区", picker.getText());
        // A two-part zone is read as province and district, with the province repeated as the
        // city.
        picker.setLocation("北京市-东城区");
        picker.draw(c);
        assertEquals("北京市-北京市-东城区", picker.getText());
        // clear() followed by addLocation2 refills the picker, and the chosen zone must survive
        // this.
        picker.clear();
        picker.draw(c);
        picker.addLocation2("北京市", new ArrayList<>(Arrays.asList("北京市")));
        picker.draw(c);
        assertEquals("北京市-北京市-东城区", picker.getText());
    }

    @Test
    public void j10_shopSetsRegionAddressAndCoordinates() {
        BaseConfig.userType = 1;
        // The map screen is expected to report this last known GPS fix to six decimals, so 27.994
        // becomes "27.994000".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.994);
        fix.setLongitude(120.699);
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        RegActivityRepairTwo two = start(RegActivityRepairTwo.class);
        // A touch at (5, 5) on the address field opens the address screen.
        tap(two.findViewById(R.id.address), 5, 5);
        RegActivitySelectLocationRepairInput input = next(two, RegActivitySelectLocationRepairInput.class);
        click(input, R.id.layout_select);
        RegActivitySelectLocationActivityRepair region = next(input, RegActivitySelectLocationActivityRepair.class);
        View picker = region.findViewById(R.id.layout_location_select);
        await(() -> new SharedPreferencesUtil(region).getString("citys", "").length() > 0);
        // Picker rows are 48 dp high and the picker has three columns. At density 1 the taps land
        // at y 24 for the first row and y 72 for the second, at x w/6, w/2 and 5w/6.
        float row = picker.getResources().getDisplayMetrics().density * 48;
        int w = picker.getWidth();
        tap(picker, w / 6f, row * 0.5f);       // 浙江省
        tap(picker, w / 2f, row * 1.5f);       // 杭州市
        tap(picker, w * 5 / 6f, row * 1.5f);   // 西湖区
        click(region, R.id.toolbar_save);
        back(input, region);
        assertEquals("浙江省-杭州市-西湖区", text(input, R.id.text_zone));
        type(input, R.id.edit_location, "文三路1号");
        click(input, R.id.text_setlocation);
        MapLocationActivity map = next(input, MapLocationActivity.class);
        // The map screen shows coordinates once it has a location, and toolbar_massage sends them
        // back.
        await(() -> text(map, R.id.text_latlng).length() > 0);
        click(map, R.id.toolbar_massage);
        back(input, map);
        assertEquals("27.994000,120.699000", text(input, R.id.text_setlocation));
        click(input, R.id.toolbar_save);
        back(two, input);
        // The zone and the detailed address are joined with no separator.
        assertEquals("浙江省-杭州市-西湖区文三路1号", text(two, R.id.address));
    }

    @Test
    public void j11_forgottenPasswordIsReset() {
        owner("13800000004", "123456");
        LoginActivity login = login(0);
        click(login, R.id.text_forgetpass);
        ForgetActivity forget = next(login, ForgetActivity.class);
        type(forget, R.id.edit_phone, "13800000004");
        click(forget, R.id.btn_send);
        // The reset screen shows the same 60 s countdown as registration once the code is sent.
        await(() -> text(forget, R.id.btn_send).equals("重新发送(60s)"));
        type(forget, R.id.edit_yanshengma, server.smsCode("13800000004"));
        type(forget, R.id.edit_password, "new456");
        click(forget, R.id.btn_reg);
        awaitToast("密码重置成功");
        assertEquals("密码重置成功", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(forget.isFinishing());
        // The new password logs in with 200, and the old one is answered with 1002.
        assertEquals(200, api("v1/login", null, "account", "13800000004", "password", "new456").get("code").getAsInt());
        assertEquals(1002, api("v1/login", null, "account", "13800000004", "password", "123456").get("code").getAsInt());
    }

    @Test
    public void j12_changedPasswordSendsToLogin() {
        loggedInOwner("13800000005");
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_account_and_security);
        // Reached through the account-and-security entry of the settings screen.
        SettingPasswordActivity pw = next(setting, SettingPasswordActivity.class);
        type(pw, R.id.edit_oldpassword, "123456");
        type(pw, R.id.edit_newpassword, "new789");
        click(pw, R.id.btn_submit);
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(android.R.id.message) != null && message(dialog()).length() > 0);
        assertEquals("设置成功，请使用新密码重新登陆账号。", message(dialog()));
        // The token is already cleared while the success dialog shows, before the user answers it.
        assertNull(BaseConfig.token);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        next(pw, LoginActivity.class);
        assertEquals(200, api("v1/login", null, "account", "13800000005", "password", "new789").get("code").getAsInt());
    }

    @Test
    public void j13_logOutReturnsToRoleChoice() throws Exception {
        loggedInOwner("13800000006");
        // The token is also saved, so logout has a stored session to clear.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setString("token", BaseConfig.token);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_exit);
        assertEquals("你确定要退出当前账号吗？", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(BaseConfig.token);
        SelectActivity select = next(setting, SelectActivity.class);
        assertTrue(setting.isFinishing());
        // After logout, the selection screen opens nothing by itself.
        assertNull(shadowOf(select).getNextStartedActivity());
        // After a restart no token comes back from storage, and the screen again stays where it
        // is.
        restart();
        select = start(SelectActivity.class);
        assertNull(BaseConfig.token);
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    /** J14: the exit dialog is never opened (showExitDialog has no caller): back simply closes the login screen. */
    @Test
    public void j14_backOnLoginOpensNoExitDialog() {
        LoginActivity login = login(0);
        // Forgets earlier dialogs, so a null from dialog() refers only to this back press.
        ShadowDialog.reset();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(dialog());
    }

    /** How many times the permission screen was opened since the last call. */
    static int permissionAsks() {
        int n = 0;
        // Each getNextStartedActivity call removes the intent it returns, so the loop empties the
        // queue while counting starts of PermissionActivity.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            n += i.getComponent().getClassName().equals(PermissionActivity.class.getName()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void deniedPermissionsAreAskedOncePerScreen() {
        // Storage and location permissions are denied for the whole test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(1, permissionAsks());
        // the permission screen closes after the user said no
        login.pause().resume();
        // Coming back from the prompt asks for nothing more.
        assertEquals(0, permissionAsks());
        loggedInShop("13900000020", "老赵修车", 27.99, 120.65);
        bindOrderSocket();
        ActivityController<MainRepairActivity> main = Robolectric.buildActivity(MainRepairActivity.class).setup();
        // The same rule, one ask per screen, holds for the shop's and the owner's main screens.
        assertEquals(1, permissionAsks());
        main.pause().resume();
        assertEquals(0, permissionAsks());
        loggedInOwner("13800000020");
        ActivityController<MainMenuUserActivity> home = Robolectric.buildActivity(MainMenuUserActivity.class).setup();
        assertEquals(1, permissionAsks());
        home.pause().resume();
        assertEquals(0, permissionAsks());
    }

    // ---- the checks and answers the jobs rest on ----

    static void clickAndAwait(Activity a, int id, String toast) {
        click(a, id);
        awaitToast(toast);
    }

    @Test
    public void ownerSignUpChecks() {
        owner("13800000010", "123456");
        RegActivityUser reg = start(RegActivityUser.class);
        // btn_send checks the phone in this order: empty, a malformed seven-digit number, then an
        // already registered number.
        clickAndAwait(reg, R.id.btn_send, "请输入手机号");
        type(reg, R.id.edit_phone, "1380000");
        clickAndAwait(reg, R.id.btn_send, "手机格式错误");
        type(reg, R.id.edit_phone, "13800000010");
        clickAndAwait(reg, R.id.btn_send, "该手机已注册");
        type(reg, R.id.edit_phone, "");
        // btn_reg checks the phone, then the password, then the code.
        clickAndAwait(reg, R.id.btn_reg, "请输入手机号");
        type(reg, R.id.edit_phone, "13800000011");
        clickAndAwait(reg, R.id.btn_reg, "请输入密码");
        type(reg, R.id.edit_password, "abc123");
        clickAndAwait(reg, R.id.btn_reg, "请输入验证码");
        click(reg, R.id.btn_send);
        await(() -> server.smsCode("13800000011") != null);
        // Picks a code that cannot match the one sent: "1111" when the real code is "0000",
        // otherwise "0000".
        type(reg, R.id.edit_yanshengma, server.smsCode("13800000011").equals("0000") ? "1111" : "0000");
        clickAndAwait(reg, R.id.btn_reg, "验证码错误");
        // The failed registration created no account.
        assertEquals("账号不存在", api("v1/login", null, "account", "13800000011", "password", "abc123").get("msg").getAsString());
    }

    @Test
    public void shopSignUpChecks() {
        shop("13900000010", "老张修车", 27.99, 120.65);
        RegActivityRepair reg = start(RegActivityRepair.class);
        // A two-digit phone fails with the shop screen's own wording.
        type(reg, R.id.edit_phone, "13");
        clickAndAwait(reg, R.id.btn_send, "请输入正确的手机号");
        type(reg, R.id.edit_phone, "13900000010");
        clickAndAwait(reg, R.id.btn_send, "该手机已注册");
        type(reg, R.id.edit_phone, "13900000011");
        type(reg, R.id.edit_password, "abc123");
        // The server rejects this code, and the error appears in a dialog, not a toast.
        type(reg, R.id.edit_yanshengma, "12345");
        click(reg, R.id.btn_next);
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(android.R.id.message) != null && message(dialog()).length() > 0);
        assertEquals("验证码错误", message(dialog()));
        assertNull(BaseConfig.token);
        // Nothing is logged in and no screen is started.
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void loginAnswers() {
        owner("13800000012", "123456");
        LoginActivity login = login(0);
        type(login, R.id.edit_phone, "13800000012");
        type(login, R.id.edit_password, "654321");
        clickAndAwait(login, R.id.btn_submit, "密码错误");
        type(login, R.id.edit_phone, "13800000013");
        clickAndAwait(login, R.id.btn_submit, "账号不存在");
        // Nothing is expected on loopback port 1, so the login gets a connection failure and no
        // token.
        System.setProperty("app.backend", "http://127.0.0.1:1");
        clickAndAwait(login, R.id.btn_submit, "连接失败");
        assertNull(BaseConfig.token);
        System.setProperty("app.backend", "http://127.0.0.1:" + server.port());
        // a shop that signed up but sent no qualification yet goes on to it
        api("v1/rr_sign_validate", null, "mobile", "13900000012");
        api("v2/rr_register", null, "mobile", "13900000012", "password", "123456", "signCode", server.smsCode("13900000012"));
        login = login(1);
        type(login, R.id.edit_phone, "13900000012");
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_submit);
        await(() -> BaseConfig.token != null);
        next(login, RegActivityRepairTwo.class);
    }

    @Test
    public void qualificationChecksInOrder() {
        BaseConfig.userType = 1;
        RegActivityRepairTwo two = start(RegActivityRepairTwo.class);
        // Each click reports the first missing item, in this order: ID card, shop name, license,
        // address, vehicle types, brand, service types.
        clickAndAwait(two, R.id.btn_reg, "请输入身份证号码");
        type(two, R.id.edit_id_card, "330302199001011234");
        clickAndAwait(two, R.id.btn_reg, "请输入修理方名称");
        type(two, R.id.edit_id_repair_name, "老李修车");
        clickAndAwait(two, R.id.btn_reg, "请输入营业执照号码");
        type(two, R.id.edit_license, "91330300MA000000");
        clickAndAwait(two, R.id.btn_reg, "请选择地址");
        Intent where = new Intent(two, RegActivitySelectLocationRepairInput.class);
        two.startActivityForResult(where, RegActivityRepairTwo.SELECT_LOCXATION);
        // The address result carries no lat or lng, yet the next check is already about vehicle
        // types.
        shadowOf(two).receiveResult(where, Activity.RESULT_OK, new Intent().putExtra("zone", "浙江省-温州市-鹿城区")
                .putExtra("location", "车站大道2号"));
        clickAndAwait(two, R.id.btn_reg, "请设置可维修车型");
        Intent area = new Intent(two, ServiceSelectActivityRepair.class);
        two.startActivityForResult(area, 1001);
        // Request code 1001 first answers with only a vehicle type; the second result reuses the
        // intent and adds a brand.
        shadowOf(two).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("vehicleList", new String[]{"轿车"})
                .putExtra("brandList", new String[0]).putExtra("serveList", new String[0]));
        clickAndAwait(two, R.id.btn_reg, "请选择品牌");
        shadowOf(two).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("vehicleList", new String[]{"轿车"})
                .putExtra("brandList", new String[]{"奥迪"}).putExtra("serveList", new String[0]));
        clickAndAwait(two, R.id.btn_reg, "请设置工种");
    }

    @Test
    public void addressChecks() {
        RegActivitySelectLocationRepairInput input = start(RegActivitySelectLocationRepairInput.class);
        // The save button checks the region, then the detail, then the coordinates, and the screen
        // stays open after each refusal.
        clickAndAwait(input, R.id.toolbar_save, "请选择所在地区");
        input = start(RegActivitySelectLocationRepairInput.class, new Intent().putExtra("zone", "北京市-北京市-东城区"));
        clickAndAwait(input, R.id.toolbar_save, "请输入详细地址");
        type(input, R.id.edit_location, "长安街1号");
        clickAndAwait(input, R.id.toolbar_save, "请设置经纬度");
        assertFalse(input.isFinishing());
    }

    @Test
    public void addressScreenAsksForLocationOnceAndKeepsCoordinatesOnRotation() {
        // Coordinates set beforehand must survive recreate(), as they would on rotation.
        BaseConfig.latitude = 27.8;
        BaseConfig.longitude = 120.65;
        ActivityController<RegActivitySelectLocationRepairInput> c = Robolectric.buildActivity(RegActivitySelectLocationRepairInput.class).setup();
        c.recreate();
        assertEquals(27.8, BaseConfig.latitude, 1e-9);
        assertEquals(120.65, BaseConfig.longitude, 1e-9);
        // the user denies the location permission: coming back from the prompt asks no more
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Empties the queue, so the check below sees only this screen's start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        c = Robolectric.buildActivity(RegActivitySelectLocationRepairInput.class).setup();
        assertEquals("com.github.dfqin.grantor.PermissionActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Returning from the prompt starts nothing else.
        c.pause().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void regionListFetchedAgainAfterABadReply() {
        // The "/down" path gives a reply the screen cannot parse as JSON, so its toast starts with
        // the JSONException class name.
        System.setProperty("app.backend", "http://127.0.0.1:" + server.port() + "/down");
        start(RegActivitySelectLocationActivityRepair.class);
        await(() -> toast() != null && toast().startsWith("org.json.JSONException"));
        System.setProperty("app.backend", "http://127.0.0.1:" + server.port());
        start(RegActivitySelectLocationActivityRepair.class);
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // The second screen fetches again and caches a list containing "province", so the failed
        // reply was not kept.
        await(() -> prefs.getString("citys", "").contains("province"));
    }

    @Test
    public void passwordResetChecks() {
        owner("13800000014", "123456");
        ForgetActivity forget = start(ForgetActivity.class);
        type(forget, R.id.edit_phone, "13800000015");
        // An unregistered phone is refused before any code is sent.
        clickAndAwait(forget, R.id.btn_send, "该手机未注册");
        type(forget, R.id.edit_phone, "13800000014");
        click(forget, R.id.btn_send);
        await(() -> text(forget, R.id.btn_send).equals("重新发送(60s)"));
        type(forget, R.id.edit_yanshengma, server.smsCode("13800000014").equals("0000") ? "1111" : "0000");
        type(forget, R.id.edit_password, "new456");
        clickAndAwait(forget, R.id.btn_reg, "验证码错误");
        System.setProperty("app.backend", "http://127.0.0.1:1");
        // With the backend unreachable, the reset reports a data failure instead.
        clickAndAwait(forget, R.id.btn_reg, "获取数据失败");
        System.setProperty("app.backend", "http://127.0.0.1:" + server.port());
        // None of the failed attempts changed the password.
        assertEquals(200, api("v1/login", null, "account", "13800000014", "password", "123456").get("code").getAsInt());
    }

    @Test
    public void changePasswordChecksAndStaleToken() {
        loggedInOwner("13800000016");
        SettingPasswordActivity pw = start(SettingPasswordActivity.class);
        // The old password, the new password and then a wrong old password are checked in that
        // order.
        clickAndAwait(pw, R.id.btn_submit, "请填写旧密码");
        type(pw, R.id.edit_oldpassword, "111111");
        clickAndAwait(pw, R.id.btn_submit, "请填写新密码");
        type(pw, R.id.edit_newpassword, "new789");
        clickAndAwait(pw, R.id.btn_submit, "旧密码错误");
        // a login elsewhere makes this token stale: the server answers 401
        api("v1/login", null, "account", "13800000016", "password", "123456");
        type(pw, R.id.edit_oldpassword, "123456");
        click(pw, R.id.btn_submit);
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(android.R.id.message) != null && message(dialog()).length() > 0);
        assertEquals("登陆状态异常，请重新登陆", message(dialog()));
        assertNull(BaseConfig.token);
        // Cancelling the dialog, rather than confirming it, still sends the user to SelectActivity
        // once the main looper runs.
        dialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(pw).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), back.getComponent().getClassName());
        // The password was not changed.
        assertEquals(200, api("v1/login", null, "account", "13800000016", "password", "123456").get("code").getAsInt());
    }
}
