/*
 * Drives the shop side of order handling against the test server. Each test starts with a
 * logged-in shop and a registered owner who has one car, creates orders through the owner's API
 * calls, then works the shop's screens to take, confirm, repair and finish them. order posts a new
 * open order of a given type, and orderAt replays the API steps that bring one to a later stage,
 * using the shop's or the owner's token at each step. Screen helpers wait for list rows, open a
 * tab of the shop's order pages, bind the order socket service and place GPS at the shop. Results
 * are then checked on screen and against the server's order lists.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormevio.xiucheche.ui.RedNumButton;
import com.lormevio.xiucheche.view.OrderButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area D: the shop's order handling, from the dashboard through taking, repairing and finishing orders. */
public class ShopOrderTest extends AppTest {
    /**
     * The owner's phone number, used both as the login and as the number j50's dial intent must
     * carry.
     */
    static final String OWNER = "13800000001";
    /**
     * Tokens taken from the login replies; each API call acts as whichever account's token it
     * passes.
     */
    String shopToken, ownerToken;
    /**
     * The server's id for the owner's car; repair and appointment orders refer to it.
     */
    int gid;

    @Before
    public void shopAndOwner() {
        // The shop stands at 28.0,120.6, so the owner's orders at 28.01,120.61 are nearby and
        // rescue navigation starts from the shop.
        shopToken = loggedInShop("13900000001", "好车修理厂", 28.0, 120.6).get("token").getAsString();
        ownerToken = owner(OWNER, "123456").get("token").getAsString();
        // Registers the owner's one car; its plate, brand, model and frame number are what the
        // rows and the repair-list screen later show.
        gid = data(api("v1/car", ownerToken, "type", "1", "brand", "大众", "vehicle", "帕萨特", "plate_no", "浙C12345",
                "car_num", "LSVAB1234")).get("gid").getAsInt();
    }

    static JsonObject data(JsonObject reply) {
        // Unwraps the data member of a reply. Gson gives null when the member is absent, so a
        // failed call surfaces as a NullPointerException in the caller.
        return reply.getAsJsonObject("data");
    }

    JsonArray list(String path, String token) {
        // Same as data, but for replies whose data member is an array of orders or entries.
        return api(path, token).getAsJsonArray("data");
    }

    /** An open order of this type (1 rescue, 2 repair, 3 appointment at our shop) the owner posted near the shop. */
    int order(int type) {
        // type picks the endpoint: 1 posts a rescue order with an address, 2 a repair order for
        // the car, and any other value an appointment at the shop in BaseConfig.id_repair.
        JsonObject r = type == 1 ? api("v1/helpOrder", ownerToken, "location", "28.01,120.61", "car_plate", "浙C12345",
                "address", "车站大道8号", "detail", "爆胎")
                : type == 2 ? api("v2/specialOrder", ownerToken, "gid", "" + gid, "location", "28.01,120.61", "detail", "刹车异响")
                : api("v2/aheadOrder", ownerToken, "gid", "" + gid, "sid", BaseConfig.id_repair, "ahead_time", "2030-05-01 09:00",
                "project_name", "保养", "detail", "换机油");
        // Each of the three endpoints answers with the new order id under data.oid.
        return data(r).get("oid").getAsInt();
    }

    /** An order moved on to a step: 2 taken, 3 at the shop, 4 list sent (180.00), 5 list agreed, 6 repaired, 7 paid offline. */
    int orderAt(int type, int step) {
        // The id is kept as text because every API argument is passed as a string.
        String oid = "" + order(type);
        // Row i holds the endpoint followed by key/value pairs for step i. Rows 0 and 1 are empty
        // because a posted order is already at the first step, which is also why the loop starts
        // at 2.
        String[][] steps = {{}, {}, {"v1/take_order"}, {"v1/confirm_ahead"},
                {"v1/maintain", "man_hour", "80", "factory_miles", "12000", "head", "李师傅", "maintain_txt", "换刹车片",
                        "fitting", "[{\"name\":\"刹车片\",\"unit_price\":50,\"num\":2,\"total_price\":100}]"},
                {"v1/allowMaintain", "is_confirm", "1"}, {"v1/under_over", "trial_time", "0"}, {"v1/pay", "type", "4", "use_coupon", "0"}};
        // Steps are replayed cumulatively: orderAt(2, 5) calls take_order, confirm_ahead, maintain
        // and allowMaintain in that order, each building on the one before.
        for (int i = 2; i <= step; i++) {
            // kv has room for oid, its value and the step's pairs. Step 4's row has 11 entries, so
            // kv gets 12 slots, and the 10 pair entries are copied in from index 1 of the row.
            String[] kv = new String[steps[i].length + 1];
            kv[0] = "oid";
            kv[1] = oid;
            System.arraycopy(steps[i], 1, kv, 2, steps[i].length - 1);
            // Step 5 (agreeing to the list) and step 7 (paying) are the owner's; every other step
            // is the shop's. The step 4 list costs 80 labour plus one part line of 100, giving the
            // 180.00 total.
            api(steps[i][0], i == 5 || i == 7 ? ownerToken : shopToken, kv);
        }
        return Integer.parseInt(oid);
    }

    static String badge(View v, int id) {
        // getHighLightText returns the number in the red badge as a string, with "0" for none in
        // the tests below.
        return ((RedNumButton) v.findViewById(id)).getHighLightText();
    }

    /** Row `pos` of the list in this view, once the server's answer filled it. */
    static View row(View v, int pos) {
        ListView l = (ListView) v.findViewById(R.id.list);
        // Polls until the adapter exists and holds more than pos items, because the list fills
        // from an asynchronous server reply.
        await(() -> l.getAdapter() != null && l.getAdapter().getCount() > pos);
        // Asks the adapter for a new row view, with no view to recycle, instead of reading the
        // ListView's laid-out children.
        return l.getAdapter().getView(pos, null, l);
    }

    static View row(Activity a, int pos) {
        return row(a.getWindow().getDecorView(), pos);
    }

    static int rows(View v) {
        ListView l = (ListView) v.findViewById(R.id.list);
        // Returns -1 when there is no adapter yet, so waiting for 0 rows waits for a real empty
        // reply rather than an unfilled list.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /** Waits for an alert with this message and answers it with this button. */
    static void answer(String message, int button) {
        awaitMessage(message);
        // Presses the given button on the dialog that awaitMessage found.
        button(dialog(), button);
        await(() -> true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The shop's home screen, its order socket service bound as the system would. */
    MainRepairActivity dashboard() {
        // The service instance is obtained before the screen exists, but onBind is called only
        // once the screen is up.
        RepairOrderSocketService s = bindOrderSocket();
        MainRepairActivity a;
        synchronized (server.db) { // the server answers once the screen is laid out, as on a device
            a = start(MainRepairActivity.class);
        }
        s.onBind(new Intent(app(), RepairOrderSocketService.class)); // the system binds it: the service opens its socket
        return a;
    }

    static View page(MainRepairActivity a, int i) {
        // Fragments are read in the manager's order; in these tests page 0 is the main page and
        // page 1 is the side menu.
        return a.getSupportFragmentManager().getFragments().get(i).getView();
    }

    /** MyOrderActivityRepair on this tab (0 未到店, 1 修理中, 2 修理完成, 3 订单完成); answers the tab's view. Laid out before
     *  onResume asks for the first tab, as on a device (a reply before the tab's fragment is added is dropped). */
    static View myOrders(int tab) {
        MyOrderActivityRepair a = Robolectric.buildActivity(MyOrderActivityRepair.class).create().start().postCreate(null).visible().resume().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Switching without animation makes the requested tab current at once. tab must therefore
        // be one of the four pages, 0 to 3.
        pager.setCurrentItem(tab, false);
        Fragment f = ((MyOrderActivityRepair.MyPagerAdapter) pager.getAdapter()).getItem(tab);
        // The fragment may not have a view yet when its tab is selected, so the test waits for one
        // before returning it.
        await(() -> f.getView() != null);
        return f.getView();
    }

    static Activity activityOf(View v) {
        // The tests use this to reach the activity behind a tab view, for its started intents and
        // its next screen.
        return (Activity) v.getContext();
    }

    /** The device's GPS fix at the shop. */
    static void gpsAtShop() {
        LocationManager lm = locations();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(28.0);
        l.setLongitude(120.6);
        l.setTime(System.currentTimeMillis());
        // The provider is enabled as well as seeded, so rescue screens find GPS on.
        // rescueOrderRefusedWithoutQualificationAndScreenChecks turns it off to get the warning.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Test
    public void j44_dashboardShowsTodayAndFollowsOpenOrdersLive() {
        // Sets up one paid repair order (income 180 and one finished order), one taken rescue
        // order not yet at the shop, and one open appointment. That gives 2 orders, one not
        // arrived, a reserve badge of 1 and a repair badge of 0.
        orderAt(2, 7);
        orderAt(1, 2);
        order(3);
        MainRepairActivity a = dashboard();
        View main = page(a, 0), menu = page(a, 1);
        await(() -> text(main, R.id.text_item_weidaodian).equals("未到店(1)"));
        assertEquals("2", text(main, R.id.text_order_size));
        assertEquals("180.0", text(main, R.id.text_income));
        assertEquals("5.0", text(main, R.id.text_score));
        assertEquals("订单完成(1)", text(main, R.id.text_item_dingdanwancheng));
        assertEquals("1", badge(main, R.id.menu_reserve_order));
        assertEquals("0", badge(main, R.id.menu_repair_order));
        assertEquals("好车修理厂", text(menu, R.id.text_user));
        assertEquals("2", text(menu, R.id.text_order_size));
        assertEquals(null, toast());
        // The status text appears once the bound socket is listening. Only after that does a newly
        // posted repair order raise the repair badge from 0 to 1 live.
        await(() -> text(main, R.id.text_info).equals("接收订单中"));
        order(2);
        await(() -> "1".equals(badge(main, R.id.menu_repair_order)));
        // Both the status count and the badge lead into order screens, checked by which activity
        // each one starts.
        main.findViewById(R.id.text_item_weidaodian).performClick();
        next(a, MyOrderActivityRepair.class);
        main.findViewById(R.id.menu_repair_order).performClick();
        next(a, OrderRepairActivity.class);
    }

    @Test
    public void j45_startTakingOrdersListensUntilStopped() {
        // The order is brought to step 4, so the owner's agreement below arrives as a live notice
        // through the socket.
        int oid = orderAt(2, 4);
        MainRepairActivity a = dashboard();
        OrderButton b = (OrderButton) a.findViewById(R.id.btn_order);
        assertEquals("停止中", b.getText().toString());
        // Clears services started earlier, so getNextStartedService returns the one the button
        // starts.
        shadowOf(app()).clearStartedServices();
        b.performClick();
        assertEquals("停止接单", b.getText().toString());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RepairSocketService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the test builds it from the
        // captured intent and delivers startCommand itself.
        ServiceController<RepairSocketService> service = Robolectric.buildService(RepairSocketService.class, started).create();
        service.startCommand(0, 1);
        awaitToast("监听订单中");
        api("v1/allowMaintain", ownerToken, "oid", "" + oid, "is_confirm", "1");
        // The message names the order; \S+ matches whatever order number is shown.
        await(() -> dialog() != null && dialog().isShowing() && String.valueOf(message(dialog())).matches("车主同意了订单\\S+的维修清单"));
        order(2);
        await(() -> dialog().isShowing() && "有新的修理订单".equals(String.valueOf(message(dialog()))));
        await(() -> "1".equals(badge(page(a, 0), R.id.menu_repair_order)));
        // Stopping relabels the button and disconnects. Starting again is followed by a second
        // startCommand with start id 2, as for a new start.
        b.performClick();
        assertEquals("开始接单", b.getText().toString());
        awaitToast("已断开连接");
        b.performClick();
        service.startCommand(0, 2);
        awaitToast("监听订单中");
        b.performClick();
        awaitToast("已断开连接");
    }

    @Test
    public void j46_shopTakesAppointmentOrder() {
        // A technician is registered first so that the appointment can carry its aid, and the row
        // shows the head section.
        String aid = data(api("v1/artisan", shopToken, "username", "李师傅")).get("id").getAsString();
        int oid = data(api("v2/aheadOrder", ownerToken, "gid", "" + gid, "sid", BaseConfig.id_repair, "aid", aid,
                "ahead_time", "2030-05-01 09:00", "project_name", "保养")).get("oid").getAsInt();
        OrderAppintmentActivity a = start(OrderAppintmentActivity.class);
        View row = row(a, 0);
        assertEquals("浙C12345", text(row, R.id.text_carnum));
        assertEquals("李师傅", text(row, R.id.text_head));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_head).getVisibility());
        assertEquals("预约订单", text(row, R.id.btn_right_type));
        assertEquals("大众 帕萨特", text(row, R.id.text_car_pinpai));
        // btn_ok takes the order. After the alert is confirmed, the list reloads empty and the
        // order appears in the shop's before_orders.
        row.findViewById(R.id.btn_ok).performClick();
        answer("接单成功", DialogInterface.BUTTON_POSITIVE);
        await(() -> rows(a.getWindow().getDecorView()) == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_no_order).getVisibility());
        assertEquals(oid, list("v1/before_orders", shopToken).get(0).getAsJsonObject().get("oid").getAsInt());
    }

    @Test
    public void j47_shopTakesRepairOrder() {
        int oid = order(2);
        OrderRepairActivity a = start(OrderRepairActivity.class);
        View row = row(a, 0);
        assertEquals("轿车", text(row, R.id.text_cartype));
        assertEquals("修理订单", text(row, R.id.btn_right_type));
        row.findViewById(R.id.btn_ok).performClick();
        answer("接单成功", DialogInterface.BUTTON_POSITIVE);
        await(() -> rows(a.getWindow().getDecorView()) == 0);
        assertEquals(oid, list("v1/before_orders", shopToken).get(0).getAsJsonObject().get("oid").getAsInt());
    }

    @Test
    public void j48_shopTakesRescueOrderAndNavigates() {
        // The GPS position must be set before the rescue screen starts, because navigation uses it
        // as the origin checked below.
        gpsAtShop();
        order(1);
        OrderRescueActivity a = start(OrderRescueActivity.class);
        View row = row(a, 0);
        assertEquals("车站大道8号", text(row, R.id.text_location));
        row.findViewById(R.id.btn_lookinfo).performClick();
        OrderRescueActivityInfo info = next(a, OrderRescueActivityInfo.class);
        await(() -> text(info, R.id.text_info).equals("爆胎"));
        assertEquals("救援订单", text(info, R.id.text_order_type));
        row.findViewById(R.id.btn_ok).performClick();
        // The negative button of the success alert leads on to the navigation sheet.
        answer("接单成功", DialogInterface.BUTTON_NEGATIVE);
        Dialog sheet = dialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.dlg_item_baidu).performClick();
        Intent nav = shadowOf(a).getNextStartedActivity();
        // Navigation targets the Baidu Map app by package, with a direction URI from the shop's
        // position to the order's location.
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("baidumap://map/direction?origin=latlng:28.0,120.6"));
        assertTrue(nav.getDataString(), nav.getDataString().contains("destination=latlng:28.01,120.61"));
        // The order stays taken even though the alert was left by its negative button.
        assertEquals(1, list("v1/before_orders", shopToken).size());
    }

    @Test
    public void j49_shopViewsOrderDetails() {
        // Each order type is opened through the info button of its own list screen.
        order(3);
        OrderAppintmentActivity list = start(OrderAppintmentActivity.class);
        row(list, 0).findViewById(R.id.btn_lookinfo).performClick();
        OrderAppintmentActivityInfo a = next(list, OrderAppintmentActivityInfo.class);
        await(() -> text(a, R.id.text_ahead_time).equals("2030-05-01 09:00"));
        assertEquals("保养", text(a, R.id.text_project_name));
        assertEquals("换机油", text(a, R.id.text_info));
        assertEquals("大众 帕萨特", text(a, R.id.text_pinpai));
        order(2);
        OrderRepairActivity fixes = start(OrderRepairActivity.class);
        row(fixes, 0).findViewById(R.id.btn_lookinfo).performClick();
        OrderRepairActivityInfo f = next(fixes, OrderRepairActivityInfo.class);
        await(() -> text(f, R.id.text_info).equals("刹车异响"));
        assertEquals("修理订单", text(f, R.id.text_order_type));
        assertEquals("浙C12345", text(f, R.id.text_carnum));
    }

    @Test
    public void j50_notArrivedOrderCallOwnerAndConfirmArrival() {
        // Step 2 leaves the rescue order taken but not yet at the shop, so it sits on tab 0.
        int oid = orderAt(1, 2);
        View tab = myOrders(0);
        View row = row(tab, 0);
        assertEquals("车站大道8号", text(row, R.id.text_location));
        assertEquals(View.VISIBLE, row.findViewById(R.id.map).getVisibility());
        // Calling from the row dials the owner's registered phone.
        row.findViewById(R.id.btn_tell).performClick();
        Intent dial = shadowOf(activityOf(tab)).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + OWNER, dial.getDataString());
        row.findViewById(R.id.btn_ok).performClick();
        // Confirming arrival empties tab 0 and moves the order into the shop's under_orders.
        answer("已确认到店", DialogInterface.BUTTON_POSITIVE);
        await(() -> rows(tab) == 0);
        assertEquals(oid, list("v1/under_orders", shopToken).get(0).getAsJsonObject().get("oid").getAsInt());
    }

    @Test
    public void j51_underRepairRowShowsListStateAndOpensDetail() {
        // At step 3 no list has been sent, so the complete button is disabled and its label says
        // so.
        orderAt(1, 3);
        View tab = myOrders(1);
        View row = row(tab, 0);
        assertEquals("申请查看修理记录", text(row, R.id.text_lookrepairlist));
        assertEquals("发送修理清单", text(row, R.id.text_list));
        assertEquals("未发送修理清单", text(row, R.id.btn_repair_complete));
        assertFalse(row.findViewById(R.id.btn_repair_complete).isEnabled());
        row.findViewById(R.id.layout_lookinfo).performClick();
        OrderRepairActivityInfoNew a = next(activityOf(tab), OrderRepairActivityInfoNew.class);
        await(() -> text(a, R.id.text_location).equals("车站大道8号"));
        assertEquals("救援订单", text(a, R.id.text_order_type));
        assertEquals(View.GONE, a.findViewById(R.id.layout_to_time).getVisibility());
    }

    @Test
    public void j52_shopAsksOwnerToSeeRepairRecords() {
        orderAt(2, 3);
        View tab = myOrders(1);
        row(tab, 0).findViewById(R.id.layout_looklist).performClick();
        answer("申请已发送，请等待车主同意", DialogInterface.BUTTON_POSITIVE);
        // The request reaches the owner as the first entry of their news list.
        assertEquals("申请查看维修记录", list("v1/news", ownerToken).get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void j53_shopSendsRepairList() {
        // A technician must exist so that the picker below has a first row.
        api("v1/artisan", shopToken, "username", "李师傅");
        int oid = orderAt(2, 3);
        View tab = myOrders(1);
        row(tab, 0).findViewById(R.id.layout_sendlist).performClick();
        SendRepairListActivityRepair a = next(activityOf(tab), SendRepairListActivityRepair.class);
        assertEquals("车牌号: 浙C12345", text(a, R.id.text_chepai));
        assertEquals("LSVAB1234", text(a, R.id.edit_chejia));
        type(a, R.id.edit_licheng, "12000");
        type(a, R.id.edit_money, "80");
        click(a, R.id.btn_add_repair_type);
        // The started intent is peeked before next(), so the result can later be delivered against
        // it with receiveResult.
        Intent toAdd = shadowOf(a).peekNextStartedActivity();
        AddRepairTypeActivity add = next(a, AddRepairTypeActivity.class);
        type(add, R.id.edit_name, "刹车片");
        type(add, R.id.edit_unit_price, "50");
        type(add, R.id.edit_number, "2");
        click(add, R.id.toolbar_save);
        shadowOf(a).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // 80 labour plus 2 × 50 for the part gives 180, shown with two decimals.
        assertEquals("180.00", text(a, R.id.text_money));
        click(a, R.id.item_add_jigong);
        Intent toPick = shadowOf(a).peekNextStartedActivity();
        SelectEnginemanActivity pick = next(a, SelectEnginemanActivity.class);
        // Waits for the technician list. The first row comes checked without a click, as j55
        // shows, so saving returns that technician.
        row(pick, 0);
        click(pick, R.id.toolbar_save);
        shadowOf(a).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("李师傅", text(a, R.id.text_engineman_name));
        click(a, R.id.btn_send);
        awaitToast("发送成功");
        assertTrue(a.isFinishing());
        JsonObject m = data(api("v1/maintain_detail", shopToken, "oid", "" + oid));
        assertEquals("180.00", m.get("price").getAsString());
        // No description was typed, so the stored text is the placeholder 空. is_confirm reads 3
        // after a fresh send, while the owner's answers use 1 (agree) and 2 (refuse).
        assertEquals("空", m.get("maintain_txt").getAsString());
        assertEquals(3, m.get("is_confirm").getAsInt());
        assertEquals("刹车片", m.getAsJsonArray("fitting").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void j54_addLineItemChecksItsFieldsAndRowsCanBeRemoved() {
        // Only line-item editing is checked here, so the screen gets nothing but an oid extra.
        SendRepairListActivityRepair a = start(SendRepairListActivityRepair.class, new Intent().putExtra("oid", "1"));
        click(a, R.id.btn_add_repair_type);
        Intent toAdd = shadowOf(a).peekNextStartedActivity();
        AddRepairTypeActivity add = next(a, AddRepairTypeActivity.class);
        click(add, R.id.toolbar_save);
        // Fields are checked in the order name, quantity, unit price; each empty one stops the
        // save with its own toast.
        assertEquals("请输入配件名称", toast());
        type(add, R.id.edit_name, "机油");
        click(add, R.id.toolbar_save);
        assertEquals("请输入配件数量", toast());
        type(add, R.id.edit_number, "3");
        click(add, R.id.toolbar_save);
        assertEquals("请输入配件单价", toast());
        type(add, R.id.edit_unit_price, "12.5");
        click(add, R.id.toolbar_save);
        shadowOf(a).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals("添加成功，点击相应项目可删除", toast());
        // 3 × 12.5 = 37.50. With no labour entered, the total is the parts alone.
        assertEquals("37.50", text(a, R.id.text_money));
        // The part name is remembered in shared preferences under autoText as a JSON array of
        // names.
        assertEquals("[\"机油\"]", new com.xl.game.tool.SharedPreferencesUtil(a).getString("autoText", "[]"));
        ListView l = (ListView) a.findViewById(R.id.list);
        // Clicking an item asks for confirmation; confirming removes it and the total goes back to
        // 0.00.
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        answer("你确定要删除当前类目吗？", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, l.getAdapter().getCount());
        assertEquals("0.00", text(a, R.id.text_money));
    }

    @Test
    public void j55_pickTechnician() {
        api("v1/artisan", shopToken, "username", "李师傅");
        api("v1/artisan", shopToken, "username", "王师傅");
        SelectEnginemanActivity a;
        synchronized (server.db) { // saved before the server's list arrives
            a = start(SelectEnginemanActivity.class);
            click(a, R.id.toolbar_save);
        }
        // Saving before the list has loaded is refused with a toast.
        assertEquals("初始化未完成", toast());
        // Once rows arrive, the first technician is checked by default. Clicking row 1 moves the
        // single selection, so save returns that name with RESULT_OK.
        assertTrue(((CheckBox) row(a, 0).findViewById(R.id.checkbox)).isChecked());
        ListView l = (ListView) a.findViewById(R.id.list);
        l.performItemClick(row(a, 1), 1, 1);
        click(a, R.id.toolbar_save);
        assertEquals("王师傅", shadowOf(a).getResultIntent().getStringExtra("username"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void j56_shopMarksRepairCompleteWithTrialPeriod() {
        int oid = orderAt(2, 5);
        View tab = myOrders(1);
        View row = row(tab, 0);
        assertEquals("修理完成", text(row, R.id.btn_repair_complete));
        row.findViewById(R.id.btn_repair_complete).performClick();
        Dialog d = dialog();
        CheckBox three = (CheckBox) d.findViewById(R.id.check_3);
        three.setChecked(true);
        ((CheckBox) d.findViewById(R.id.check_7)).setChecked(true);
        // The trial-period boxes act as one choice: checking 7 clears 3.
        assertFalse(three.isChecked());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer("修理完成，等待车主付款", DialogInterface.BUTTON_POSITIVE);
        await(() -> rows(tab) == 0);
        JsonObject done = list("v1/finish_orders", shopToken).get(0).getAsJsonObject();
        assertEquals(oid, done.get("oid").getAsInt());
        // The chosen 7 days are stored on the order as trial_time.
        assertEquals(7, done.get("trial_time").getAsInt());
    }

    @Test
    public void j57_repairDoneAndFinishedOrdersByMonth() {
        // One rescue order repaired but unpaid (step 6) for tab 2, and one paid repair order (step
        // 7) for tab 3.
        orderAt(1, 6);
        orderAt(2, 7);
        // The month label is read from the server's finish_time list, so the test does not depend
        // on the current date.
        String month = list("v1/finish_time", shopToken).get(0).getAsJsonObject().get("time").getAsString();
        View done = myOrders(2);
        await(() -> text(done, R.id.text_ordernum).equals("订单数：1") && text(done, R.id.text_time_spring).equals(month));
        View row = row(done, 0);
        assertEquals("等待车主付款", text(row, R.id.text_info));
        assertEquals("车站大道8号", text(row, R.id.text_location));
        // Picking the only month from the list dialog reloads the tab with the same single row.
        done.findViewById(R.id.text_time_spring).performClick();
        ListView months = ((AlertDialog) dialog()).getListView();
        assertEquals(1, months.getCount());
        months.performItemClick(null, 0, 0);
        await(() -> rows(done) == 1);
        View over = myOrders(3);
        await(() -> text(over, R.id.text_ordernum).equals("订单数：1"));
        View paid = row(over, 0);
        assertEquals("线下支付", text(paid, R.id.text_payment_mode));
        assertEquals("180.00", text(paid, R.id.text_money));
        // The paid repair row hides its location section, while the rescue row on tab 2 shows its
        // address.
        assertEquals(View.GONE, paid.findViewById(R.id.layout_location).getVisibility());
    }

    @Test
    public void j58_shopViewsSentRepairList() {
        // Step 4 leaves a list sent and unanswered, so the row offers to view it and shows that it
        // waits for the owner.
        orderAt(2, 4);
        View tab = myOrders(1);
        View row = row(tab, 0);
        assertEquals("查看修理清单", text(row, R.id.text_list));
        assertEquals("等待车主同意修理清单", text(row, R.id.btn_repair_complete));
        row.findViewById(R.id.layout_sendlist).performClick();
        GetMaintainListActivity a = next(activityOf(tab), GetMaintainListActivity.class);
        await(() -> text(a, R.id.text_money).equals("180.00"));
        assertEquals("好车修理厂", text(a, R.id.text_xiulifang));
        assertEquals("李师傅", text(a, R.id.text_jishi));
        assertEquals("12000", text(a, R.id.text_licheng));
        assertEquals("换刹车片", text(a, R.id.text_info));
        assertEquals(1, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
        // When the shop opens the list, its button area stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.layout_button).getVisibility());
    }

    @Test
    public void j59_cancelOnRepairDetailStaysDead() {
        int oid = orderAt(2, 3);
        View tab = myOrders(1);
        row(tab, 0).findViewById(R.id.layout_lookinfo).performClick();
        OrderRepairActivityInfoNew a = next(activityOf(tab), OrderRepairActivityInfoNew.class);
        await(() -> text(a, R.id.text_info).equals("刹车异响"));
        // The dialog current before the click is kept to show that cancel opens nothing new; the
        // screen stays and the order is still under repair.
        Dialog before = dialog();
        click(a, R.id.btn_cancel);
        assertEquals(before, dialog());
        assertFalse(a.isFinishing());
        assertEquals(oid, list("v1/under_orders", shopToken).get(0).getAsJsonObject().get("oid").getAsInt());
    }

    @Test
    public void takingAnOrderAnotherShopTookFirst() {
        // A second shop at the same spot takes each order after this shop's row has loaded, so the
        // row is out of date when tapped.
        String other = shop("13900000002", "快修店", 28.0, 120.6).get("token").getAsString();
        int fix = order(2), rescue = order(1);
        OrderRepairActivity fixes = start(OrderRepairActivity.class);
        View row = row(fixes, 0);
        api("v1/take_order", other, "oid", "" + fix);
        row.findViewById(R.id.btn_ok).performClick();
        // A repair order taken elsewhere is reported with a toast.
        awaitToast("订单已被其他店铺接走");
        gpsAtShop();
        OrderRescueActivity rescues = start(OrderRescueActivity.class);
        View r = row(rescues, 0);
        api("v1/take_order", other, "oid", "" + rescue);
        r.findViewById(R.id.btn_ok).performClick();
        // For the rescue order, the waiting dialog closes with no new alert, the button stops
        // taking clicks and nothing reaches before_orders.
        Dialog waiting = dialog();
        await(() -> !waiting.isShowing());
        assertEquals(waiting, dialog());
        assertFalse(r.findViewById(R.id.btn_ok).isClickable());
        assertEquals(0, list("v1/before_orders", shopToken).size());
    }

    @Test
    public void rescueNavigationStartsFromTheLastFixAfterAFailedOne() {
        gpsAtShop();
        order(1);
        OrderRescueActivity a = start(OrderRescueActivity.class);
        View row = row(a, 0);
        // Clearing the last known position makes the next request fail. The map click afterwards
        // must still navigate from the earlier good position at the shop.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        a.locationClient.start(); // the next fix fails
        await(() -> true);
        ((TextureMapView) row.findViewById(R.id.map)).getMap().performMapClick(new LatLng(28.01, 120.61));
        dialog().findViewById(R.id.dlg_item_baidu).performClick();
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("baidumap://map/direction?origin=latlng:28.0,120.6"));
    }

    @Test
    public void rescueOrderRefusedWithoutQualificationAndScreenChecks() {
        // Switching off the shop's rescue flag on the server makes taking a rescue order fail.
        api("v2/repair", shopToken, "has_rescue", "0");
        int oid = order(1);
        // GPS is disabled before the screen starts, so the screen warns at once and a map click
        // cannot navigate.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        OrderRescueActivity a = start(OrderRescueActivity.class);
        assertEquals("GPS功能未开启，请先开启GPS", message(dialog()));
        View row = row(a, 0);
        ((TextureMapView) row.findViewById(R.id.map)).getMap().performMapClick(new LatLng(28.01, 120.61));
        assertEquals("定位未完成", toast());
        row.findViewById(R.id.btn_ok).performClick();
        answer("你还没有救援资质", DialogInterface.BUTTON_POSITIVE);
        // The refused order stays open: status 1 on the owner's waiting list, and still listed
        // among the shop's rescue orders.
        assertEquals(1, list("v1/u_wait_orders", ownerToken).get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(oid, list("v1/rescue_orders", shopToken).get(0).getAsJsonObject().get("oid").getAsInt());
    }

    @Test
    public void openOrderCountersFollowTheOrders() {
        String other = shop("13900000002", "快修店", 28.0, 120.6).get("token").getAsString();
        MainRepairActivity a = dashboard();
        View main = page(a, 0);
        await(() -> text(main, R.id.text_info).equals("接收订单中"));
        // One order of each type raises each of the three badges to 1.
        int rescue = order(1), fix = order(2);
        order(3);
        await(() -> "1".equals(badge(main, R.id.menu_order_info)) && "1".equals(badge(main, R.id.menu_repair_order))
                && "1".equals(badge(main, R.id.menu_reserve_order)));
        // Another shop taking the rescue order, then the owner cancelling the repair order, each
        // drop their badge back to 0 live; the appointment badge stays at 1.
        api("v1/take_order", other, "oid", "" + rescue);
        await(() -> "0".equals(badge(main, R.id.menu_order_info)));
        api("v1/cancel", ownerToken, "oid", "" + fix);
        await(() -> "0".equals(badge(main, R.id.menu_repair_order)));
        assertEquals("1", badge(main, R.id.menu_reserve_order));
    }

    @Test
    public void refusedRepairListIsSentAgainAndItsFieldsAreChecked() {
        int oid = orderAt(2, 4);
        api("v1/allowMaintain", ownerToken, "oid", "" + oid, "is_confirm", "2");
        View tab = myOrders(1);
        View row = row(tab, 0);
        assertEquals("车主不同意修理清单", text(row, R.id.btn_repair_complete));
        assertFalse(row.findViewById(R.id.btn_repair_complete).isEnabled());
        row.findViewById(R.id.layout_sendlist).performClick();
        SendRepairListActivityRepair a = next(activityOf(tab), SendRepairListActivityRepair.class);
        // The four checks run in this order, and each send shows the next missing field after the
        // one before was filled. Only the first three map to edit fields, so the technician is
        // never picked and the last send fails too.
        String[] fields = {"车架号未填写", "出厂里程未填写", "工时总价未填写", "未选择技工"};
        int[] ids = {R.id.edit_chejia, R.id.edit_licheng, R.id.edit_money};
        // The frame number is cleared because the screen fills it in from the car, as j53 shows.
        type(a, R.id.edit_chejia, "");
        for (int i = 0; i < fields.length; i++) {
            click(a, R.id.btn_send);
            assertEquals(fields[i], toast());
            if (i < ids.length) {
                // Fills the field just reported, with 90, 91 and 92 in turn.
                type(a, ids[i], "9" + i);
            }
        }
        // No send went through, so the stored list still reads is_confirm 2, the refusal.
        assertEquals(2, data(api("v1/maintain_detail", shopToken, "oid", "" + oid)).get("is_confirm").getAsInt());
    }

    @Test
    public void trialPeriodNeedsDaysWhenCustom() {
        int oid = orderAt(2, 5);
        View tab = myOrders(1);
        View row = row(tab, 0);
        // The first pass leaves the days empty and is rejected, so the dialog is opened again; the
        // second pass enters 10.
        for (String days : new String[]{"", "10"}) {
            row.findViewById(R.id.btn_repair_complete).performClick();
            Dialog d = dialog();
            ((CheckBox) d.findViewById(R.id.check_customize)).setChecked(true);
            ((EditText) d.findViewById(R.id.dlg_edit)).setText(days);
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            answer(days.isEmpty() ? "请选择试用天数" : "修理完成，等待车主付款", DialogInterface.BUTTON_POSITIVE);
        }
        // Only the second pass stored a value, so trial_time is 10.
        assertEquals(10, list("v1/finish_orders", shopToken).get(0).getAsJsonObject().get("trial_time").getAsInt());
        assertEquals(oid, list("v1/finish_orders", shopToken).get(0).getAsJsonObject().get("oid").getAsInt());
    }
}
