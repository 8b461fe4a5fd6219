/*
 * Drives the shop side of the app end to end. Each test first calls shop() to log a shop in and
 * keep its token, may seed server state through api calls, then walks the screens with Robolectric
 * helpers. It checks both what the screens show and what the server holds, read back through
 * info() or other endpoints. The row and pictures helpers read list rows and photo tiles off a
 * screen, and ids flattens the server's list fields into comparable strings.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lormevio.xiucheche.information.SetNickNameActivityRepair;
import com.lormevio.xiucheche.map.MapLocationActivity;
import com.lormevio.xiucheche.reg.RegActivitySelectLocationActivityRepair;
import com.lormevio.xiucheche.reg.RegActivitySelectLocationRepairInput;
import com.lormevio.xiucheche.utils.SearchIDHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area I: the shop's profile (J98–J103) and its technicians and staff (J104–J106). */
public class ShopProfileTest extends AppTest {
    /**
     * PHONE is the shop's login mobile and NAME its name; tests compare screen and server names
     * against NAME, and the staff test uses PHONE to show that an already registered mobile is
     * refused as a staff account.
     */
    private static final String PHONE = "13900000001", NAME = "顺风汽修";

    /**
     * Set by shop(); info() and the api calls read it, so shop() must run first in every test.
     */
    private String token;

    private void shop() {
        // The shop sits at latitude 28.0, longitude 120.7, the same point the rescue order in the
        // last test is posted from.
        token = loggedInShop(PHONE, NAME, 28.0, 120.7).get("token").getAsString();
    }

    private JsonObject info() {
        return api("v1/repair_info", token).getAsJsonObject("data");
    }

    /**
     * Joins the value under key from each element of the named array with commas and no trailing
     * separator, so st_id 1 and 3 give "1,3" and an empty array gives "".
     */
    private static String ids(JsonObject info, String list, String key) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : info.getAsJsonArray(list)) {
            // A comma goes in front of every value except the first, which is detected by the
            // builder still being empty.
            sb.append(sb.length() == 0 ? "" : ",").append(e.getAsJsonObject().get(key).getAsString());
        }
        return sb.toString();
    }

    /** The shop's home screen, its order socket service bound as the system would. */
    private static MainRepairActivity home() {
        // Binds the socket before the activity starts so the screen finds it already bound.
        bindOrderSocket();
        return start(MainRepairActivity.class);
    }

    private static RepairInfoActivity openInfo() {
        RepairInfoActivity info = start(RepairInfoActivity.class);
        // A non-empty name means the profile has arrived from the server, so callers can click its
        // items right away.
        await(() -> text(info, R.id.text_repair_name).length() > 0);
        return info;
    }

    private static void positive() {
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static String title() {
        // Reads the appcompat alert title view, so the current dialog must be an appcompat
        // AlertDialog.
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The list row showing this text, or null. */
    private static View row(Activity a, int list, String text) {
        ListView lv = a.findViewById(list);
        // No adapter means the list has not loaded yet; returning null lets await predicates poll
        // without throwing.
        if (lv.getAdapter() == null) {
            return null;
        }
        // Robolectric does not lay out list rows by itself, so they are built here before the text
        // search.
        shadowOf(lv).populateItems();
        return shadowOf(lv).findItemContainingText(text);
    }

    private static int pictures(Activity a) {
        // One child of addpicview is not a photo: a group with one child gives 0 and one with two
        // gives 1.
        return ((ViewGroup) a.findViewById(R.id.addpicview)).getChildCount() - 1;
    }

    @Test
    public void j98_shopSeesItsInfoAndRescueStatus() {
        shop();
        // One uploaded image is seeded before the screen opens, which is why one picture is
        // expected below.
        api("v1/repair", token, "repair_images", "http://127.0.0.1:" + server.port() + "/uploads/a.jpg");
        MainRepairActivity main = home();
        click(main, R.id.layout_userinfo);
        RepairInfoActivity info = next(main, RepairInfoActivity.class);
        await(() -> text(info, R.id.text_repair_name).length() > 0);
        assertEquals(NAME, text(info, R.id.text_repair_name));
        assertEquals("车站大道1号", text(info, R.id.text_location));
        // Services, then brands, then car types, each followed by a space, so the text ends with a
        // space.
        assertEquals("保养 钣金 奥迪 宝马 轿车 SUV ", text(info, R.id.text_service_area));
        assertEquals("你已具有救援资质", text(info, R.id.text_rescue_info));
        assertEquals(1, pictures(info));
    }

    @Test
    public void j99_shopRenamesItself() {
        shop();
        RepairInfoActivity info = openInfo();
        click(info, R.id.item_repair_name);
        SetNickNameActivityRepair set = next(info, SetNickNameActivityRepair.class);
        assertEquals("设置名称", text(set, R.id.toolbar_text));
        assertEquals(NAME, text(set, R.id.edit_nickname));
        type(set, R.id.edit_nickname, "顺风汽车维修");
        click(set, R.id.btn_submit);
        assertEquals("修改信息将重新提交审核，你确定要修改吗？", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitToast("设置成功");
        back(info, set);
        await(() -> text(info, R.id.text_repair_name).equals("顺风汽车维修"));
        assertEquals("顺风汽车维修", info().get("name").getAsString());
    }

    @Test
    public void j100_shopMovesItsAddressAndCoordinates() {
        shop();
        RepairInfoActivity info = openInfo();
        click(info, R.id.item_location);
        RegActivitySelectLocationRepairInput input = next(info, RegActivitySelectLocationRepairInput.class);
        assertEquals("浙江省-温州市-鹿城区", text(input, R.id.text_zone));
        assertEquals("车站大道1号", text(input, R.id.edit_location));

        click(input, R.id.layout_select);
        RegActivitySelectLocationActivityRepair region = next(input, RegActivitySelectLocationActivityRepair.class);
        View picker = region.findViewById(R.id.layout_location_select);
        await(() -> picker.getWidth() > 0);
        // The tap lands in the rightmost sixth of the picker, one and a half 48 dp rows down; on a
        // 600 px picker at density 2 that is x 500, y 144. The test then expects the district to
        // become 龙湾区.
        float x = picker.getWidth() * 5 / 6f, y = 48 * picker.getResources().getDisplayMetrics().density * 1.5f;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at the same point 50 ms later make a single tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        click(region, R.id.toolbar_save);
        back(input, region);
        assertEquals("浙江省-温州市-龙湾区", text(input, R.id.text_zone));

        type(input, R.id.edit_location, "永中街道3号");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.95);
        fix.setLongitude(120.81);
        fix.setTime(System.currentTimeMillis());
        // The map screen reads this last known GPS fix; it shows six decimals with a comma and
        // space, while the input screen shows them with no space.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(input, R.id.text_setlocation);
        MapLocationActivity map = next(input, MapLocationActivity.class);
        await(() -> text(map, R.id.text_latlng).equals("27.950000, 120.810000"));
        click(map, R.id.toolbar_massage);
        back(input, map);
        assertEquals("27.950000,120.810000", text(input, R.id.text_setlocation));

        click(input, R.id.toolbar_save);
        // The resubmission dialog comes up on the info screen only after the input screen returns.
        back(info, input);
        assertEquals("修改信息将重新提交审核，你确定要继续吗？", message(dialog()));
        positive();
        awaitToast("修改成功");
        JsonObject d = info();
        assertEquals("浙江省-温州市-龙湾区", d.get("zone_cp").getAsString());
        assertEquals("永中街道3号", d.get("address").getAsString());
        JsonObject store = api("v1/store/" + d.get("id").getAsString(), token).getAsJsonObject("data");
        // The store keeps the coordinates as 27.95 and 120.81, with no trailing zeros.
        assertEquals("27.95,120.81", store.get("lat").getAsString() + "," + store.get("lng").getAsString());
    }

    @Test
    public void j101_shopChangesServiceTypesCarTypesAndBrands() {
        shop();
        RepairInfoActivity info = openInfo();
        click(info, R.id.item_service_area);
        ServiceSelectActivityRepair service = next(info, ServiceSelectActivityRepair.class);
        assertEquals("奥迪 宝马 ", text(service, R.id.text_brand));
        // Clicking a row toggles it: 钣金 was selected and is dropped, 喷漆 and 货车 are added. That
        // turns the services into ids 1,3 and the car types into 1,2,3.
        await(() -> row(service, R.id.list_gongzhong, "喷漆") != null && row(service, R.id.list_chexing, "货车") != null);
        row(service, R.id.list_gongzhong, "钣金").performClick();
        row(service, R.id.list_gongzhong, "喷漆").performClick();
        row(service, R.id.list_chexing, "货车").performClick();

        click(service, R.id.layout_item_brand);
        BrandSelectActivityRepair brands = next(service, BrandSelectActivityRepair.class);
        await(() -> row(brands, R.id.list, "奔驰") != null);
        // Searching "ben" filters the list, so 宝马 has no row while 奔驰 still does.
        type(brands, R.id.edit_search, "ben");
        assertEquals(null, row(brands, R.id.list, "宝马"));
        row(brands, R.id.list, "奔驰").performClick();
        click(brands, R.id.btn_submit);
        back(service, brands);
        assertEquals("已选择品牌：奥迪 宝马 奔驰 ", text(service, R.id.text_brand));

        click(service, R.id.btn_submit);
        awaitToast("修改成功");
        back(info, service);
        assertEquals("保养 喷漆 奥迪 宝马 奔驰 轿车 SUV 货车 ", text(info, R.id.text_service_area));
        JsonObject d = info();
        assertEquals("1,3", ids(d, "serveList", "st_id"));
        assertEquals("1,2,3", ids(d, "vehicleList", "ra_id"));
        assertEquals("1,2,3", ids(d, "brandList", "v_id"));
    }

    @Test
    public void saveSendsTheDetailsWithTheServicesJustPicked() {
        shop();
        RepairInfoActivity info = openInfo();
        // a new address picked, its resubmission dialog put off
        click(info, R.id.item_location);
        // The picker screen is never run; its result is fed straight back to the info screen with
        // the new zone, address and coordinates.
        Intent where = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(where, Activity.RESULT_OK, new Intent().putExtra("zone", "浙江省-温州市-龙湾区")
                .putExtra("location", "永中街道3号").putExtra("lat", 27.95).putExtra("lng", 120.81));
        // Dismisses the resubmission dialog with the negative button, so the new address is held
        // on screen and not yet saved.
        button(dialog(), DialogInterface.BUTTON_NEGATIVE);
        click(info, R.id.item_service_area);
        ServiceSelectActivityRepair service = next(info, ServiceSelectActivityRepair.class);
        await(() -> row(service, R.id.list_gongzhong, "喷漆") != null && row(service, R.id.list_chexing, "货车") != null);
        row(service, R.id.list_gongzhong, "喷漆").performClick();
        click(service, R.id.btn_submit);
        awaitToast("修改成功");
        back(info, service);
        // The save button sends the held address together with the services just picked. The car
        // types and brands stay at 1,2 because they were not touched.
        click(info, R.id.btn_save);
        // The save completes in the background, so the server is polled until the new address
        // appears.
        await(() -> info().get("address").getAsString().equals("永中街道3号"));
        JsonObject d = info();
        assertEquals("浙江省-温州市-龙湾区", d.get("zone_cp").getAsString());
        assertEquals("1,2,3", ids(d, "serveList", "st_id"));
        assertEquals("1,2 1,2", ids(d, "vehicleList", "ra_id") + " " + ids(d, "brandList", "v_id"));
    }

    @Test
    public void serviceChoiceIsSentWithoutBrandsAndReturnedBeforeItsListsLoad() {
        shop();
        // Each SearchIDHelper is empty, so the screen must load its own lookup lists before
        // submitting.
        Intent intent = new Intent().putExtra("serveList", new String[]{"保养"}).putExtra("vehicleList", new String[]{"轿车"})
                .putExtra("serveHelper", new SearchIDHelper()).putExtra("vehicleHelper", new SearchIDHelper())
                .putExtra("brandHelper", new SearchIDHelper());
        ServiceSelectActivityRepair service = start(ServiceSelectActivityRepair.class, intent);
        // Waits until all three lists have loaded, so submit maps the names to ids. With no brands
        // passed, the brand part is empty and the string ends in a space.
        await(() -> service.isUpdateBrand && service.isUpdateServe && service.isUpdateVehicle);
        click(service, R.id.btn_submit);
        awaitToast("修改成功");
        JsonObject d = info();
        assertEquals("1 1 ", ids(d, "serveList", "st_id") + " " + ids(d, "vehicleList", "ra_id") + " " + ids(d, "brandList", "v_id"));
        // sign-up's choice, submitted before the server answered the lists
        System.setProperty("app.backend", "http://127.0.0.1:1");
        ServiceSelectActivityRepair reg = start(ServiceSelectActivityRepair.class, new Intent(intent).putExtra("isReg", true)
                .putExtra("brandList", new String[]{"奥迪"}));
        click(reg, R.id.btn_submit);
        Intent result = shadowOf(reg).getResultIntent();
        assertEquals("[保养] [轿车] [奥迪]", Arrays.toString(result.getStringArrayExtra("serveList")) + " "
                + Arrays.toString(result.getStringArrayExtra("vehicleList")) + " " + Arrays.toString(result.getStringArrayExtra("brandList")));
    }

    @Test
    public void j102_shopAddsAndDeletesStorePhotos() throws Exception {
        shop();
        RepairInfoActivity info = openInfo();
        addPhoto(info, R.id.addpicview);
        awaitToast("更新成功");
        assertEquals(1, pictures(info));
        JsonArray images = info().getAsJsonArray("repair_images");
        assertEquals(1, images.size());
        // The actual URL is passed as the failure message so a mismatch shows what was stored.
        assertTrue(images.get(0).getAsString(), images.get(0).getAsString().startsWith("http://127.0.0.1:" + server.port() + "/uploads/"));

        // Clears earlier toasts so the next awaitToast waits for the second 更新成功 and is not
        // satisfied by the first.
        ShadowToast.reset();
        ViewGroup tile = (ViewGroup) ((ViewGroup) info.findViewById(R.id.addpicview)).getChildAt(0);
        // The tile's second child is the control that deletes that photo.
        tile.getChildAt(1).performClick();
        awaitToast("更新成功");
        assertEquals(0, pictures(info));
        assertEquals(0, info().getAsJsonArray("repair_images").size());
    }

    @Test
    public void j103_shopAppliesForRescueQualification() {
        shop();
        // Clears the rescue flag so the screen shows the apply link instead of the qualified text.
        api("v2/repair", token, "has_rescue", "0");
        RepairInfoActivity info = openInfo();
        TextView rescue = info.findViewById(R.id.text_rescue_info);
        assertEquals("暂不具备救援资质，点击这里申请开通", rescue.getText().toString());
        Spanned s = (Spanned) rescue.getText();
        // Invokes the first clickable span directly, as a tap on the link would.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(rescue);
        awaitToast("救援资质已开通");
        assertEquals(1, info().get("has_rescue").getAsInt());
    }

    @Test
    public void j104_shopSeesItsTechniciansAndStaff() {
        shop();
        api("v1/artisan", token, "username", "张师傅", "avatar", "");
        api("v1/staff", token, "mobile", "13900000009");
        MainRepairActivity main = home();
        click(main, R.id.menu_management);
        EmployeeManagmentActivity staff = next(main, EmployeeManagmentActivity.class);
        await(() -> row(staff, R.id.list_jigong, "张师傅") != null && row(staff, R.id.list_zhanghao, "13900000009") != null);
        assertEquals(1, ((ListView) staff.findViewById(R.id.list_jigong)).getCount());
        assertEquals(1, ((ListView) staff.findViewById(R.id.list_zhanghao)).getCount());
    }

    @Test
    public void j105_shopAddsAndDeletesTechnician() throws Exception {
        shop();
        // Built through a controller so the test can pause and resume the screen later to make it
        // reload its lists.
        ActivityController<EmployeeManagmentActivity> c = Robolectric.buildActivity(EmployeeManagmentActivity.class).setup();
        EmployeeManagmentActivity staff = c.get();
        // Waits for the first load before adding, so the refresh after the add is the one that
        // shows the new technician.
        await(() -> ((ListView) staff.findViewById(R.id.list_jigong)).getAdapter() != null);
        click(staff, R.id.btn_add_employee);
        AddEnginemanActivity add = next(staff, AddEnginemanActivity.class);
        addPhoto(add, R.id.addpicview);
        assertEquals(1, pictures(add));
        type(add, R.id.edit_name, "李师傅");
        click(add, R.id.toolbar_save);
        awaitToast("添加成功");
        assertTrue(add.isFinishing());
        // A pause and resume stands in for returning from the add screen, which has already
        // finished.
        c.pause().resume();
        await(() -> row(staff, R.id.list_jigong, "李师傅") != null);
        // The shop has only the one technician just added, so the first element is it.
        JsonObject a = api("v1/artisans", token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertTrue(a.get("avatar").getAsString().startsWith("http://127.0.0.1:" + server.port() + "/uploads/"));

        row(staff, R.id.list_jigong, "李师傅").findViewById(R.id.btn_delete).performClick();
        assertEquals("你确定要删除李师傅吗？", message(dialog()));
        positive();
        awaitToast("删除成功");
        await(() -> row(staff, R.id.list_jigong, "李师傅") == null);
        assertEquals(0, api("v1/artisans", token).getAsJsonArray("data").size());
    }

    @Test
    public void j106_shopAddsAndDeletesStaffAccount() {
        shop();
        EmployeeManagmentActivity staff = start(EmployeeManagmentActivity.class);
        click(staff, R.id.btn_add_account);
        // The dialog's only input is found by type inside its decor view.
        find(dialog().getWindow().getDecorView(), EditText.class).setText("13900000009");
        positive();
        await(() -> "添加成功".equals(title()));
        assertTrue(message(dialog()), message(dialog()).startsWith("账号：13900000009\n密码："));
        // The password is everything after "密码："; the + 3 skips those three characters.
        String password = message(dialog()).substring(message(dialog()).indexOf("密码：") + 3);
        // Logging in with the shown mobile and password proves the account was created with
        // exactly that password.
        assertEquals(200, api("v2/rr_login", null, "mobile", "13900000009", "password", password).get("code").getAsInt());
        positive();
        await(() -> row(staff, R.id.list_zhanghao, "13900000009") != null);

        row(staff, R.id.list_zhanghao, "13900000009").findViewById(R.id.btn_delete).performClick();
        assertEquals("你确定要删除13900000009吗？", message(dialog()));
        positive();
        awaitToast("删除成功");
        await(() -> row(staff, R.id.list_zhanghao, "13900000009") == null);
        assertEquals(0, api("v1/staffs", token).getAsJsonArray("data").size());
    }

    @Test
    public void repairUpdateKeepsTheFieldsNotSent() {
        shop();
        String photo = "http://127.0.0.1:" + server.port() + "/uploads/a.jpg";
        api("v1/repair", token, "repair_images", photo);
        // Each update sends only some fields; the asserts below check that the fields left out
        // keep their old values.
        api("v1/repair", token, "mobile", PHONE, "nickname", "新名", "name", "新名");
        // Replaces the brands with id 3 alone, which is why the brand part below is "3" while
        // services and car types stay 1,2.
        api("v1/repair", token, "brandList", "[3]");
        // A blank name is refused, and the name set above is still returned afterwards.
        assertEquals("请输入名称", api("v1/repair", token, "name", " ").get("msg").getAsString());
        assertEquals("新名", api("v1/repair", token).getAsJsonObject("data").get("name").getAsString());
        JsonObject d = info();
        assertEquals("新名", d.get("name").getAsString());
        assertEquals("[\"" + photo + "\"]", d.get("repair_images").toString());
        assertEquals("浙江省-温州市-鹿城区 车站大道1号", d.get("zone_cp").getAsString() + " " + d.get("address").getAsString());
        assertEquals("1,2 1,2 3", ids(d, "serveList", "st_id") + " " + ids(d, "vehicleList", "ra_id") + " " + ids(d, "brandList", "v_id"));
        assertEquals(1, d.get("has_rescue").getAsInt());
    }

    @Test
    public void screensRefuseMissingNameAvatarOrShortPhone() throws Exception {
        shop();
        // An empty name is caught on the screen itself: a toast, and the screen stays open.
        SetNickNameActivityRepair set = start(SetNickNameActivityRepair.class, new Intent().putExtra("name", NAME));
        type(set, R.id.edit_nickname, "");
        click(set, R.id.btn_submit);
        assertEquals("请输入名称", toast());
        assertTrue(!set.isFinishing());

        AddEnginemanActivity add = start(AddEnginemanActivity.class);
        type(add, R.id.edit_name, "李师傅");
        click(add, R.id.toolbar_save);
        // With no photo the avatar message comes first, even though a name is typed; once a photo
        // is added, an empty name gives the name message.
        assertEquals("请上传头像", toast());
        addPhoto(add, R.id.addpicview);
        type(add, R.id.edit_name, "");
        click(add, R.id.toolbar_save);
        assertEquals("请输入技工名称", toast());

        EmployeeManagmentActivity staff = start(EmployeeManagmentActivity.class);
        click(staff, R.id.btn_add_account);
        // Ten digits, one short of the eleven the dialog requires.
        find(dialog().getWindow().getDecorView(), EditText.class).setText("1390000000");
        positive();
        assertEquals("手机号长度必须为11位数字", toast());
        // Nothing refused on screen reached the server: the name, technicians and staff are
        // unchanged.
        assertEquals(NAME, info().get("name").getAsString());
        assertEquals(0, api("v1/artisans", token).getAsJsonArray("data").size());
        assertEquals(0, api("v1/staffs", token).getAsJsonArray("data").size());
    }

    @Test
    public void brandPickerKeepsAtMostFiveBrands() {
        shop();
        BrandSelectActivityRepair brands = start(BrandSelectActivityRepair.class, new Intent().putExtra("brandList", new String[]{"奥迪", "宝马"}));
        await(() -> row(brands, R.id.list, "吉利") != null);
        // Two brands are preselected and four more are clicked; only three are kept, so 吉利 is left
        // out and five remain.
        for (String b : new String[]{"奔驰", "本田", "比亚迪", "吉利"}) {
            row(brands, R.id.list, b).performClick();
        }
        click(brands, R.id.btn_submit);
        assertEquals("[奥迪, 宝马, 奔驰, 本田, 比亚迪]", Arrays.toString(shadowOf(brands).getResultIntent().getStringArrayExtra("brandList")));
    }

    @Test
    public void deletedTechnicianIsNoLongerOffered() {
        shop();
        String zhang = api("v1/artisan", token, "username", "张师傅", "avatar", "").getAsJsonObject("data").get("id").getAsString();
        String li = api("v1/artisan", token, "username", "李师傅", "avatar", "").getAsJsonObject("data").get("id").getAsString();
        // Deleting 李师傅 should leave 张师傅 as the only technician in both lists below.
        assertEquals("删除成功", api("v1/del_artisan", token, "id", li).get("msg").getAsString());
        String other = shop("13900000002", "快修店", 28.0, 120.7).get("token").getAsString();
        // A second shop cannot delete this shop's technician and gets 404, so 张师傅 stays.
        assertEquals(404, api("v1/del_artisan", other, "id", zhang).get("code").getAsInt());

        SelectEnginemanActivity select = start(SelectEnginemanActivity.class);
        await(() -> row(select, R.id.list, "张师傅") != null);
        assertEquals(1, ((ListView) select.findViewById(R.id.list)).getCount());
        // The pick screen takes the repair id as an int, parsed from the string kept in
        // BaseConfig.
        ArtisansaActivity pick = start(ArtisansaActivity.class, new Intent().putExtra("repair_id", Integer.parseInt(BaseConfig.id_repair)));
        await(() -> row(pick, R.id.list, "张师傅") != null);
        assertEquals(1, ((ListView) pick.findViewById(R.id.list)).getCount());
    }

    @Test
    public void staffSubAccountLogsInAsItsShopUntilDeleted() {
        shop();
        // The shop's own mobile is already registered, so it cannot become a staff account.
        assertEquals("该手机已注册", api("v1/staff", token, "mobile", PHONE).get("msg").getAsString());
        JsonObject st = api("v1/staff", token, "mobile", "13900000009").getAsJsonObject("data");
        // Dropping the token makes the login below start from a logged-out state.
        BaseConfig.token = null;
        SelectActivity select = start(SelectActivity.class);
        click(select, R.id.img_2);
        LoginActivity login = next(select, LoginActivity.class);
        type(login, R.id.edit_phone, "13900000009");
        type(login, R.id.edit_password, st.get("password").getAsString());
        click(login, R.id.btn_submit);
        awaitToast("登陆成功！");
        assertEquals(NAME, BaseConfig.store_name);
        // A staff login lands on the shop's home screen and reads the shop's own profile.
        assertEquals(MainRepairActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NAME, api("v1/repair_info", BaseConfig.token).getAsJsonObject("data").get("name").getAsString());

        api("v1/del_staff", token, "id", st.get("id").getAsString());
        // The same credentials are refused once the staff account is deleted.
        click(login, R.id.btn_submit);
        awaitToast("账号不存在");
    }

    @Test
    public void rescueQualificationAllowsTakingARescueOrder() {
        shop();
        api("v2/repair", token, "has_rescue", "0");
        String owner = owner("13800000001", "123456").get("token").getAsString();
        // A car owner posts a rescue order at the shop's own point, so only the qualification
        // decides whether it can be taken.
        String oid = api("v1/helpOrder", owner, "location", "28.0,120.7", "car_plate", "浙C12345", "address", "车站大道", "detail", "爆胎")
                .getAsJsonObject("data").get("oid").getAsString();
        JsonObject refused = api("v1/take_order", token, "oid", oid);
        // Without the qualification the take is refused with 503; applying grants it at once, and
        // the same order can then be taken.
        assertEquals("503 你还没有救援资质", refused.get("code").getAsInt() + " " + refused.get("msg").getAsString());
        assertEquals("救援资质已开通", api("v1/applyRescue", token, "mobile", PHONE).get("msg").getAsString());
        assertEquals(200, api("v1/take_order", token, "oid", oid).get("code").getAsInt());
    }
}
