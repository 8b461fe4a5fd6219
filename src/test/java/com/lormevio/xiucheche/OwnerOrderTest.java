/*
 * Drives the owner's order screens under Robolectric against a local test server, and checks both
 * what the screens show and what the server records through direct api calls. Before each test,
 * the socket watcher is stopped, an owner is logged in with one car, and a shop is created at the
 * same point where fix() places the device. order(step) pushes a repair request through the shop's
 * and owner's server calls, so a test can open a screen at a chosen stage. The static helpers
 * build activities, wait for asynchronous replies, and click list rows or dialog buttons so that
 * posted work has run before a test asserts on views, toasts, dialogs or server data.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormevio.xiucheche.ui.CardOrderSuccessHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area C: the owner's requests and orders (J25–J39, J43) through the real screens against the server. */
public class OwnerOrderTest extends AppTest {
    /**
     * Owner and shop session tokens used for direct api calls. accounts() refills them before each
     * test.
     */
    String tok, shopTok;
    /**
     * gid is the owner's first car and shopId is the shop's id. order() and the appointment
     * screens reuse them.
     */
    int gid, shopId;

    @Before
    public void accounts() {
        // Each test starts with the SocketService watcher off. The socket tests switch it on
        // themselves with startCheck.
        SocketService.stopCheck();
        tok = loggedInOwner("13800000001").get("token").getAsString();
        gid = car("浙C12345");
        // The shop sits at 28.0, 120.65, the same point as the device fix and the order location,
        // so it counts as nearby at any range.
        JsonObject s = shop("13900000001", "城东汽修", 28.0, 120.65);
        shopTok = s.get("token").getAsString();
        shopId = s.get("id").getAsInt();
    }

    /**
     * Registers a car for the owner and returns its gid. Only the plate varies, so a second call
     * gives the owner a second car that the car picker lists as row 1.
     */
    int car(String plate) {
        return api("v1/car", tok, "mobile", BaseConfig.phone, "type", "1", "brand", "大众", "vehicle", "朗逸", "plate_no", plate,
                "car_num", "LSVAB12C3D4567890").getAsJsonObject("data").get("gid").getAsInt();
    }

    /** A repair request of the owner beside the shop, moved on to this step: 1 open, 2 taken, 3 at the shop,
     *  4 repair list sent, 5 repaired (list agreed, no trial), 8 paid offline (complete). */
    int order(int step) {
        // Posts the request at the shop's own coordinates with a 10 km range and no images. The
        // server's oid string is kept for the shop calls that follow.
        String oid = api("v2/specialOrder", tok, "location", "28.0,120.65", "detail", "刹车异响", "imgs", "", "gid", "" + gid,
                "distance", "10").getAsJsonObject("data").get("oid").getAsString();
        // The step checks add up: each step also replays every earlier transition. For example,
        // order(4) is taken, marked as arrived, then sent a repair list.
        if (step >= 2) api("v1/take_order?oid=" + oid, shopTok);
        if (step >= 3) api("v1/confirm_ahead", shopTok, "oid", oid);
        // The list is man_hour 100 plus one fitting at 150 × 2 = 300. That makes the 400.00 total
        // that the list, detail and record screens are expected to show.
        if (step >= 4) api("v1/maintain", shopTok, "oid", oid, "man_hour", "100", "head", "张师傅", "factory_miles", "12000",
                "maintain_txt", "更换刹车片", "fitting", "[{\"name\":\"刹车片\",\"unit_price\":150,\"num\":2,\"total_price\":300}]");
        if (step >= 5) {
            // The owner agrees to the list first, then the shop marks the repair over. Steps 6 and
            // 7 have no calls of their own, so order(8) goes straight from repaired to paid.
            api("v1/allowMaintain", tok, "oid", oid, "is_confirm", "1");
            api("v1/under_over", shopTok, "oid", oid, "trial_time", "0");
        }
        if (step >= 8) api("v1/pay", tok, "oid", oid, "type", "4", "use_coupon", "0");
        // Returned as an int for the "oid" extra of OrderInfoActivity. Callers that start
        // GetMaintainListActivity turn it back into a String.
        return Integer.parseInt(oid);
    }

    /**
     * Returns the first entry of an owner list endpoint, or null when the list is empty. Tests use
     * the null to check that an order has left a list.
     */
    JsonObject first(String path) {
        JsonArray a = api(path, tok).getAsJsonArray("data");
        return a.size() == 0 ? null : a.get(0).getAsJsonObject();
    }

    /** The device's position (with the place names the location service reports); the camera besides the permissions AppTest grants. */
    static void fix(String... pois) {
        // The camera permission lets the photo pickers open without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        LocationManager lm = locations();
        // The fix matches the shop's coordinates, so a request posted from it lands beside the
        // shop.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(28.0);
        l.setLongitude(120.65);
        Bundle x = new Bundle();
        x.putString("address", "浙江省温州市鹿城区车站大道");
        // putStringArrayList needs an ArrayList, so the varargs are copied into one. fix() with no
        // arguments gives an empty place list.
        x.putStringArrayList("pois", new ArrayList<>(Arrays.asList(pois)));
        l.setExtras(x);
        // The GPS provider is enabled and its last known location set, so a location client that
        // reads it receives this fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    static ActivityController<MainMenuUserActivity> home() {
        // setup() runs create, start, postCreate, resume and visible. The wait then blocks until
        // the screen has stored a fix in BaseConfig.latitude, so callers call fix() first.
        ActivityController<MainMenuUserActivity> c = Robolectric.buildActivity(MainMenuUserActivity.class).setup();
        await(() -> BaseConfig.latitude != 0);
        return c;
    }

    /** A row as the list shows it. */
    static View row(ListView l, int i) {
        // A null convertView makes the adapter inflate a fresh row. Its views and click listeners
        // can be read and clicked without the ListView being laid out.
        return l.getAdapter().getView(i, null, l);
    }

    static ListView list(Activity a) {
        ListView l = a.findViewById(R.id.list);
        // Waits for at least one row, so this helper is only used where a non-empty list is
        // expected. tab() covers lists that may be empty.
        await(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        return l;
    }

    static void pick(ListView l, int i) {
        // The row's position is passed as both position and id. Idling the main looper runs work
        // the click posts, such as starting an activity or closing a dialog, before the caller
        // checks.
        l.performItemClick(row(l, i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 我的订单, laid out before onResume's request is answered (on a device the tab fragments attach in the first
     *  frame; a reply that comes before is dropped by BaseFragment.parseJson). */
    static MyOrderActivity orders() {
        // Unlike setup(), which resumes before making the activity visible, this chain calls
        // visible() before resume().
        return Robolectric.buildActivity(MyOrderActivity.class).create().start().postCreate(null).visible().resume().get();
    }

    /** The tab's list in MyOrderActivity, once loaded. */
    static ListView tab(MyOrderActivity m, int i) {
        ((TabLayout) m.findViewById(R.id.tablayout)).getTabAt(i).select();
        // The lambda cannot assign a local variable, so the one-element array carries the ListView
        // out of the wait condition that finds it.
        ListView[] l = new ListView[1];
        // The fragment at index i belongs to tab i. The wait needs only an attached view and an
        // adapter, so an empty tab also passes.
        await(() -> m.fragmentList.get(i).getView() != null
                && (l[0] = m.fragmentList.get(i).getView().findViewById(R.id.list)).getAdapter() != null);
        return l[0];
    }

    /** Once the tab's selector shows the month and every reply is in, picks that month, as the person does. */
    static void pickMonth(View f, String month) {
        // The month label comes from a server reply, so the selector is only opened after it shows
        // the expected month.
        await(() -> month.equals(text(f, R.id.text_time_spring)));
        settle();
        f.findViewById(R.id.text_time_spring).performClick();
        // Picks the first row of the month dialog. Callers pass the first month the server lists.
        pick(((android.support.v7.app.AlertDialog) dialog()).getListView(), 0);
    }

    void pickCar(Activity a, int id, int row) {
        // Opens the car picker through the given control, then picks the row and returns to the
        // calling screen with back().
        click(a, id);
        PostSelectCarActivity p = next(a, PostSelectCarActivity.class);
        pick(list(p), row);
        back(a, p);
    }

    /** Fills the appointment form (time, 钣金, need, the first car) and sends it. */
    void book(DestoryActivity d) {
        // Waits for the success message. j28 then confirms it with the positive button.
        send(d);
        awaitMessage("预约成功，请等待店铺确认");
    }

    void send(DestoryActivity d) {
        // The steps follow the form's own check order, time, need, then car, as
        // requestFormsCheckPlateLocationCarAndNeed shows.
        click(d, R.id.item_time);
        // Accepting the time dialog keeps the time it offers. j28 expects the stored ahead_time to
        // end in ":00".
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Selects the project that j28 reads back as project_name.
        click(d, R.id.item_banjin);
        type(d, R.id.edit_info, "车门凹陷");
        pickCar(d, R.id.layout_car_select, 0);
        click(d, R.id.btn_post);
    }

    @Test
    public void j25_ownerPostsRescueRequest() throws Exception {
        // Two place names are offered: the form starts on the first, and row 1 of the location
        // dialog switches to the second.
        fix("万达广场", "车站大道");
        MainMenuUserActivity home = home().get();
        click(home, R.id.btn_rescue);
        PostRescueActivity p = next(home, PostRescueActivity.class);
        // The plate is filled from the owner's only car and the location from the first place
        // name. Both arrive asynchronously.
        await(() -> "浙C12345".equals(text(p, R.id.text_carnum)) && "万达广场".equals(text(p, R.id.btn_location)));
        click(p, R.id.btn_location);
        // The place list is found inside the dialog's decor view and row 1 is picked.
        pick(find(dialog().getWindow().getDecorView(), ListView.class), 1);
        assertEquals("车站大道", text(p, R.id.btn_location));
        type(p, R.id.edit_info, "爆胎了");
        addPhoto(p, R.id.addpicview);
        click(p, R.id.btn_post);
        awaitToast("发布成功");
        assertTrue(p.isFinishing());
        // A successful post starts SocketService, which watches the new order.
        assertEquals(SocketService.class.getName(), shadowOf(p).getNextStartedService().getComponent().getClassName());
        JsonObject o = first("v1/u_wait_orders");
        assertEquals("救援订单", o.get("type_name").getAsString());
        assertEquals("浙C12345", o.get("car_plate").getAsString());
        // The stored address is the fix's address, a space, then the chosen place name.
        assertEquals("浙江省温州市鹿城区车站大道 车站大道", o.get("address").getAsString());
        o = api("v1/u_wait_detail", tok, "oid", o.get("oid").getAsString()).getAsJsonObject("data");
        assertEquals("爆胎了", o.get("detail").getAsString());
        // The one photo from addPhoto was uploaded and attached to the order.
        assertEquals(1, o.getAsJsonArray("imgs").size());
    }

    @Test
    public void rescuePostSendsThePickedCarAndTheLastFixAndCanBeSentAgainAfterAFailedUpload() throws Exception {
        // Gives the owner a second car so the picker has a row 1.
        car("浙C54321");
        fix("万达广场");
        PostRescueActivity p = start(PostRescueActivity.class);
        // The tag on btn_location is set once a fix has been taken. It is the sign used here that
        // the form has a position.
        await(() -> "浙C12345".equals(text(p, R.id.text_carnum)) && p.findViewById(R.id.btn_location).getTag() != null);
        // With no last known location, the restarted client gets no fix. The order later still
        // carries latitude 28.0, so the earlier fix is kept.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        p.locationClient.start(); // the next fix fails
        await(() -> true);
        click(p, R.id.layout_cardtype);
        PostSelectCarActivity s = next(p, PostSelectCarActivity.class);
        pick(list(s), 1);
        back(p, s);
        assertEquals("浙C54321", text(p, R.id.text_cartype));
        addPhoto(p, R.id.addpicview);
        // The image upload fails first with a server error. The post button must be enabled again
        // so the owner can resend.
        server.route("v1/orderImg", r -> Server.err(500, "服务器繁忙"));
        click(p, R.id.btn_post);
        awaitToast("图片上传出错");
        assertTrue(p.findViewById(R.id.btn_post).isEnabled());
        // On the second attempt the upload succeeds and its file is saved, so the same form posts
        // successfully.
        server.route("v1/orderImg", r -> Server.ok("ok", server.saveUpload(r)));
        click(p, R.id.btn_post);
        awaitToast("发布成功");
        JsonObject o = first("v1/u_wait_orders");
        assertEquals("浙C54321", o.get("car_plate").getAsString());
        assertEquals("28.0", o.get("lat").getAsString());
    }

    @Test
    public void appointmentWithAFailedPhotoUploadLeavesTheScreenFree() throws Exception {
        // The appointment form for the shop. Its photo upload is made to fail below.
        DestoryActivity d = start(DestoryActivity.class, new Intent().putExtra("id", shopId));
        addPhoto(d, R.id.addpicview);
        server.route("v1/orderImg", r -> Server.err(500, "服务器繁忙"));
        send(d);
        awaitToast("图片上传出错");
        // After the failed upload the dialog opened by sending is closed, so the screen is not
        // left blocked.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void socketServiceStartedAgainClosesItsOldSocketAndKeepsTheOrder() {
        // Collects the action strings SocketService sends on its local broadcast, such as "onOpen"
        // and "onClose".
        java.util.List<String> socket = localActions(SocketService.LOCAL_BROADCAST_SERVICE);
        org.robolectric.android.controller.ServiceController<SocketService> s = Robolectric.buildService(SocketService.class).create();
        // startCheck comes before startCommand, so the service starts with an order to watch.
        SocketService.startCheck();
        s.startCommand(0, 1);
        await(() -> socket.contains("onOpen"));
        // A second start command must close the first socket and open another: two "onOpen" and
        // one "onClose".
        s.startCommand(0, 2);
        await(() -> java.util.Collections.frequency(socket, "onOpen") == 2 && socket.contains("onClose"));
        // The restart leaves the has-order flag set.
        assertTrue(SocketService.isIsHaveOrder());
    }

    @Test
    public void socketServiceStartedAgainAfterItsWatcherClosedItClosesWhenTheOrderEnds() throws Exception {
        java.util.List<String> socket = localActions(SocketService.LOCAL_BROADCAST_SERVICE);
        org.robolectric.android.controller.ServiceController<SocketService> s = Robolectric.buildService(SocketService.class).create();
        SocketService.startCheck();
        s.startCommand(0, 1);
        await(() -> socket.contains("onOpen"));
        // Ending the order makes the watcher close the socket.
        SocketService.stopCheck();
        await(() -> socket.contains("onClose"));
        Thread.sleep(1500); // the watcher has ended
        SocketService.startCheck();
        // After the watcher has finished, a fresh order and start command open a second socket.
        s.startCommand(0, 2);
        await(() -> java.util.Collections.frequency(socket, "onOpen") == 2);
        // Ending this order must close the new socket too, which gives a second "onClose".
        SocketService.stopCheck();
        await(() -> java.util.Collections.frequency(socket, "onClose") == 2);
    }

    @Test
    public void j26_ownerBroadcastsRepairRequestWithinRange() {
        // A fix without place names is enough for an ordinary repair request.
        fix();
        MainMenuUserActivity home = home().get();
        click(home, R.id.btn_repair);
        PostRescueCrdinaryActivity p = next(home, PostRescueCrdinaryActivity.class);
        await(() -> "浙C12345".equals(text(p, R.id.text_cartype)));
        click(p, R.id.layout_car_select_range);
        // Row 3 of the range dialog is the 20 km choice.
        pick(((android.support.v7.app.AlertDialog) dialog()).getListView(), 3);
        assertEquals("20公里", text(p, R.id.text_range));
        type(p, R.id.edit_info, "发动机异响");
        click(p, R.id.btn_post);
        awaitToast("发布成功");
        assertTrue(p.isFinishing());
        JsonObject o = first("v1/u_wait_orders");
        assertEquals("修理订单", o.get("type_name").getAsString());
        assertEquals("浙C12345", o.get("car_plate").getAsString());
        // a shop 15 km away sees it (inside 20 km, outside the default 10)
        String far = shop("13900000002", "城西汽修", 28.135, 120.65).get("token").getAsString();
        // 28.135 − 28.0 = 0.135° of latitude, about 111 km per degree, so roughly 15 km. That is
        // beyond the default 10 km range and inside the 20 km chosen.
        assertEquals(1, api("v1/fix_orders", far).getAsJsonArray("data").size());
    }

    @Test
    public void j27_ownerWaitsUntilShopTakesRescueOrder() {
        fix("万达广场");
        // ShadowMediaPlayer needs media info for every data source it is given. This provider
        // answers any source with empty info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<MainMenuUserActivity> c = home();
        MainMenuUserActivity home = c.get();
        click(home, R.id.btn_rescue);
        PostRescueActivity p = next(home, PostRescueActivity.class);
        await(() -> "浙C12345".equals(text(p, R.id.text_carnum)) && p.findViewById(R.id.btn_location).getTag() != null);
        click(p, R.id.btn_post);
        awaitToast("发布成功");
        // The intent the post started is kept so the service can be built from it below with the
        // same extras.
        Intent service = shadowOf(p).getNextStartedService();
        back(home, p);
        // Pausing and resuming makes the home screen reload its state, which now shows the waiting
        // card.
        c.pause().resume();
        View waiting = home.findViewById(R.id.card_ordering), taken = home.findViewById(R.id.card_repair_info);
        assertTrue(waiting.isShown());
        java.util.List<String> socket = localActions(SocketService.LOCAL_BROADCAST_SERVICE);
        // The service is built by hand from the recorded intent. Robolectric does not run started
        // services on its own.
        Robolectric.buildService(SocketService.class, service).create().startCommand(0, 1);
        await(() -> socket.contains("onOpen"));
        // The shop takes the order through the server. The home screen must switch from the
        // waiting card to the taken card without being reloaded.
        api("v1/take_order?oid=" + first("v1/u_wait_orders").get("oid").getAsString(), shopTok);
        await(taken::isShown);
        assertFalse(waiting.isShown());
        assertEquals("城东汽修", text(home, R.id.card_repair_name));
        assertEquals("修理方已接单。", text(home, R.id.card_repair_info_text));
        // The card's action dials the shop's phone.
        click(home, R.id.card_repair_action);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        // Closing the card hides it and clears SocketService's has-order flag.
        click(home, R.id.card_btn_close);
        assertFalse(taken.isShown() || SocketService.isIsHaveOrder());
    }

    @Test
    public void reservationCardShowsTheNavigationItsButtonOpens() {
        fix("万达广场");
        MainMenuUserActivity home = home().get();
        // Builds the order card directly and switches it to the reservation type, whose text
        // points to navigation.
        CardOrderSuccessHelper card = new CardOrderSuccessHelper(home);
        card.setOrderType(CardOrderSuccessHelper.PRDER_TYPE_RESERVARION);
        assertEquals("修理方已接单，点击导航按钮开始导航", text(card.getView(), R.id.card_repair_info_text));
        card.getView().findViewById(R.id.card_repair_action).performClick();
        // In this type the action opens a dialog that lists navigation apps instead of dialing.
        assertTrue(dialog().isShowing() && dialog().findViewById(R.id.dlg_item_baidu) != null);
    }

    @Test
    public void j28_ownerBooksAppointmentAtShop() {
        StoreListDetailActivity s = start(StoreListDetailActivity.class, new Intent().putExtra("id", shopId));
        // Waits until the shop detail has loaded its location, because that value is passed on to
        // the appointment form.
        await(() -> text(s, R.id.text_location).length() > 0);
        click(s, R.id.btn_reservation);
        DestoryActivity d = next(s, DestoryActivity.class);
        assertEquals("车站大道1号", d.getIntent().getStringExtra("store_location"));
        book(d);
        // Dismissing the success dialog closes the appointment form.
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        JsonObject o = api("v1/ahead_orders", shopTok).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("钣金", o.get("project_name").getAsString());
        assertEquals("浙C12345", o.get("car_plate").getAsString());
        // No technician was chosen here, unlike j29.
        assertEquals(0, o.get("is_has_head").getAsInt());
        assertTrue(o.get("ahead_time").getAsString().endsWith(":00"));
    }

    @Test
    public void j29_ownerChoosesTechnicianForAppointment() {
        // Adds a technician to the shop so the technician list has a row.
        api("v1/artisan", shopTok, "username", "李师傅", "avatar", "");
        DestoryActivity d = start(DestoryActivity.class, new Intent().putExtra("id", shopId));
        click(d, R.id.layout_select_technician);
        ArtisansaActivity t = next(d, ArtisansaActivity.class);
        ListView l = list(t);
        assertEquals("李师傅", text(row(l, 0), R.id.text_technician_name));
        pick(l, 0);
        back(d, t);
        assertEquals("李师傅", text(d, R.id.text_technician_name));
        book(d);
        assertEquals("李师傅", api("v1/ahead_orders", shopTok).getAsJsonArray("data").get(0).getAsJsonObject().get("head").getAsString());
    }

    @Test
    public void j30_ownerPicksOneOfHisCars() {
        car("浙C54321");
        // Sets the stored position directly instead of calling fix, so the form can post without
        // the location service.
        BaseConfig.latitude = 28.0;
        BaseConfig.longitude = 120.65;
        PostRescueCrdinaryActivity p = start(PostRescueCrdinaryActivity.class);
        click(p, R.id.layout_car_select);
        PostSelectCarActivity s = next(p, PostSelectCarActivity.class);
        ListView l = list(s);
        // Both of the owner's cars are listed.
        assertEquals(2, l.getAdapter().getCount());
        assertEquals("浙C54321", text(row(l, 1), R.id.text_carnum));
        assertEquals("朗逸", text(row(l, 1), R.id.text_car_chexi));
        pick(l, 1);
        back(p, s);
        assertEquals("浙C54321", text(p, R.id.text_cartype));
        type(p, R.id.edit_info, "换机油");
        click(p, R.id.btn_post);
        awaitToast("发布成功");
        assertEquals("浙C54321", first("v1/u_wait_orders").get("car_plate").getAsString());
        // The car picker's add button leads to the car type screen.
        PostSelectCarActivity again = start(PostSelectCarActivity.class);
        click(again, R.id.btn_add_car);
        next(again, AddCardSelectTypeActivity.class);
    }

    @Test
    public void j31_ownerSeesWaitingOrderAndCallsShop() {
        // A taken order appears in the first tab.
        order(2);
        MyOrderActivity m = orders();
        ListView l = tab(m, 0);
        View r = row(l, 0);
        assertEquals("浙C12345", text(r, R.id.text_carnum));
        assertEquals("城东汽修", text(r, R.id.text_repair_id));
        assertEquals("5.00", text(r, R.id.text_score));
        r.findViewById(R.id.img_phone).performClick();
        assertEquals("tel:13900000001", shadowOf(m).getNextStartedActivity().getDataString());
        pick(l, 0);
        OrderInfoActivity info = next(m, OrderInfoActivity.class);
        await(() -> text(info, R.id.text_car_num).equals("浙C12345"));
        // A taken order can still be cancelled from its detail.
        assertTrue(info.findViewById(R.id.btn_cancel).isShown());
    }

    @Test
    public void j32_ownerSeesOrderUnderRepairAndItsList() {
        // Once the repair list has been sent, the second tab's list button is enabled. Compare
        // repairListNotSentYet.
        order(4);
        MyOrderActivity m = orders();
        ListView l = tab(m, 1);
        View r = row(l, 0);
        assertEquals("城东汽修", text(r, R.id.text_repair_id));
        assertTrue(r.findViewById(R.id.btn_look_repair_list).isEnabled());
        r.findViewById(R.id.btn_look_repair_list).performClick();
        GetMaintainListActivity g = next(m, GetMaintainListActivity.class);
        // The list total is the 400.00 built up in order().
        await(() -> text(g, R.id.text_money).equals("400.00"));
    }

    @Test
    public void j33_ownerSeesRepairedOrdersByMonthAndPays() {
        // A repaired order appears in the third tab, with the order count shown above the list.
        order(5);
        MyOrderActivity m = orders();
        ListView l = tab(m, 2);
        View f = m.fragmentList.get(2).getView();
        assertEquals("订单数：1", text(f, R.id.text_ordernum));
        View r = row(l, 0);
        assertEquals("400.00", text(r, R.id.text_amount));
        // The month the server lists first for finished orders is the one picked below.
        String month = api("v1/u_finish_time", tok).getAsJsonArray("data").get(0).getAsJsonObject().get("time").getAsString();
        pickMonth(f, month);
        // Filtering by this order's month keeps its one row. The row view r was built earlier and
        // its pay button still works.
        await(() -> l.getAdapter().getCount() == 1);
        r.findViewById(R.id.btn_pay).performClick();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void j34_ownerSeesFinishedOrdersByMonth() {
        int older = order(8);
        // Moves the first order back 40 days (40 × 86400 = 3,456,000 seconds). Since no month is
        // longer than 31 days, the two orders fall in different months.
        server.db.orders.get(older).createTime -= 40 * 86400L;
        order(8);
        MyOrderActivity m = orders();
        ListView l = tab(m, 3);
        View f = m.fragmentList.get(3).getView();
        // After picking the month the server lists first, one of the two finished orders remains.
        String month = first("v1/u_over_time").get("time").getAsString();
        pickMonth(f, month);
        await(() -> l.getAdapter().getCount() == 1);
        assertEquals("订单数：1", text(f, R.id.text_ordernum));
        pick(l, 0);
        OrderInfoActivity info = next(m, OrderInfoActivity.class);
        await(() -> text(info, R.id.text_money).equals("400.00"));
        // A finished order offers rating and refund.
        assertTrue(info.findViewById(R.id.btn_replys).isShown() && info.findViewById(R.id.btn_refund).isShown());
    }

    @Test
    public void j35_ownerViewsOrderDetail() {
        int oid = order(5);
        // order_status 2 matches the repaired stage of order(5).
        OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("order_status", 2).putExtra("oid", oid));
        await(() -> text(info, R.id.text_price).equals("400.00"));
        assertEquals("修理订单", text(info, R.id.text_order_type));
        assertEquals("朗逸", text(info, R.id.text_chexi));
        assertEquals("刹车异响", text(info, R.id.text_order_info));
        assertEquals("城东汽修", text(info, R.id.text_repair_name));
        // A repaired order shows pay and list buttons but can no longer be cancelled.
        assertTrue(info.findViewById(R.id.btn_pay).isShown() && info.findViewById(R.id.btn_looklist).isShown());
        assertFalse(info.findViewById(R.id.btn_cancel).isShown());
        click(info, R.id.btn_looklist);
        // The list screen receives the oid as a String extra.
        assertEquals("" + oid, next(info, GetMaintainListActivity.class).getIntent().getStringExtra("oid"));
    }

    @Test
    public void j36_ownerCancelsOrder() {
        int oid = order(1);
        // order_status 0 matches the open stage of order(1).
        OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("order_status", 0).putExtra("oid", oid));
        await(() -> info.findViewById(R.id.btn_cancel).isShown());
        click(info, R.id.btn_cancel);
        assertEquals("你确定要取消订单吗？", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitToast("订单已取消");
        assertTrue(info.isFinishing());
        // The cancelled order has left the owner's waiting list.
        assertEquals(null, first("v1/u_wait_orders"));
    }

    @Test
    public void j37_ownerAgreesToRepairList() {
        int oid = order(4);
        GetMaintainListActivity g = start(GetMaintainListActivity.class, new Intent().putExtra("oid", "" + oid));
        await(() -> text(g, R.id.text_money).equals("400.00"));
        assertEquals("城东汽修", text(g, R.id.text_xiulifang));
        assertEquals("张师傅", text(g, R.id.text_jishi));
        assertEquals("12000", text(g, R.id.text_licheng));
        // The first TextView of the fitting row holds the fitting's name.
        assertEquals("刹车片", text(find(row(g.findViewById(R.id.list), 0), TextView.class)));
        assertTrue(g.findViewById(R.id.btn_ok).isShown());
        click(g, R.id.btn_ok);
        awaitMessage("已同意该维修清单");
        // Agreeing sets is_confirm to 1 on the server's under-repair order.
        assertEquals(1, first("v1/u_under_orders").get("is_confirm").getAsInt());
    }

    @Test
    public void j38_ownerRatesFinishedOrder() {
        int oid = order(8);
        // order_status 3 matches the paid stage of order(8).
        OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("order_status", 3).putExtra("oid", oid));
        await(() -> info.findViewById(R.id.btn_replys).isShown());
        click(info, R.id.btn_replys);
        EvaluationActivity e = next(info, EvaluationActivity.class);
        assertEquals("城东汽修", text(e, R.id.text_repair_name));
        ((RatingBar) e.findViewById(R.id.ratingbar_server)).setRating(3);
        type(e, R.id.edit_info, "修得很好");
        click(e, R.id.btn_replys);
        awaitToast("提交成功");
        assertTrue(e.isFinishing());
        JsonObject c = api("v1/store_comment/" + shopId, tok).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("修得很好", c.get("content").getAsString());
        // The comment is stored under the shop's id, and its score is read back with a tolerance
        // of 0.01.
        assertEquals(4.0, c.get("score").getAsDouble(), 0.01);
    }

    @Test
    public void j39_ownerAsksForRefund() throws Exception {
        int oid = order(8);
        OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("order_status", 3).putExtra("oid", oid));
        await(() -> info.findViewById(R.id.btn_refund).isShown());
        click(info, R.id.btn_refund);
        RefundActivity r = next(info, RefundActivity.class);
        type(r, R.id.edit_info, "没有修好");
        // its AddPicView opens the gallery, which answers the picked photo as the intent's data
        ViewGroup pics = r.findViewById(R.id.addpicview);
        // The last child of the picture view is the add control, and clicking it opens the
        // gallery.
        pics.getChildAt(pics.getChildCount() - 1).performClick();
        // The gallery's result is faked with a local photo file as its data URI.
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo()))));
        shadowOf(Looper.getMainLooper()).idle();
        click(r, R.id.btn_post);
        awaitMessage("退款申请已提交，请等待审核");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(r.isFinishing());
        // A refund request moves the order from status 8 to 9.
        assertEquals(9, first("v1/u_finish_orders").get("status").getAsInt());
    }

    @Test
    public void j43_ownerSeesHisRepairRecords() {
        order(8);
        RepairRecordActivity r = start(RepairRecordActivity.class);
        View row = row(list(r), 0);
        assertEquals("城东汽修", text(row, R.id.text_name));
        // The record shows the total from order() with a currency suffix.
        assertEquals("400.00元", text(row, R.id.text_price));
        // Fittings are listed as name "x" count, which gives 2 here.
        assertTrue(text(row, R.id.text_info).contains("刹车片x2"));
    }

    @Test
    public void j43_shopSeesRecordsOfTheCarItRepairsOnceAllowed() {
        // The owner's paid order on this car gives it one repair record.
        order(8);
        // A second order on the same car, at the shop, is what the shop is allowed to look
        // through.
        int oid = order(3);
        // The owner grants the shop access to the car's records through that order.
        api("v1/allowRecord", tok, "oid", "" + oid, "is_confirm", "1");
        // The app now acts as the shop: user type 1 with the shop's token.
        BaseConfig.userType = 1;
        BaseConfig.token = shopTok;
        RepairRecordActivity r = start(RepairRecordActivity.class, new Intent().putExtra("oid", oid));
        ListView l = list(r);
        // One row, the record of the paid order.
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("浙C12345 大众 朗逸", text(row(l, 0), R.id.text_car));
    }

    @Test
    public void requestFormsCheckPlateLocationCarAndNeed() {
        PostRescueActivity p = start(PostRescueActivity.class);
        await(() -> "浙C12345".equals(text(p, R.id.text_carnum)));
        // The plate is checked first for being empty, then for being complete.
        type(p, R.id.text_carnum, "");
        click(p, R.id.btn_post);
        assertEquals("请输入车牌号", toast());
        type(p, R.id.text_carnum, "浙C12");
        click(p, R.id.btn_post);
        assertEquals("车牌号未输入完整", toast());
        type(p, R.id.text_carnum, "浙C12345");
        click(p, R.id.btn_post);
        // No fix() was called, so the plate check passes and the location check fails.
        assertEquals("定位未完成", toast());

        PostRescueCrdinaryActivity c = start(PostRescueCrdinaryActivity.class);
        await(() -> "浙C12345".equals(text(c, R.id.text_cartype)));
        click(c, R.id.btn_post);
        assertEquals("请输入需求服务", toast());
        type(c, R.id.edit_info, "发动机异响");
        click(c, R.id.btn_post);
        // The ordinary form reports the missing position asynchronously, and no order reaches the
        // server.
        awaitToast("未获取到您的位置");
        assertEquals(null, first("v1/u_wait_orders"));

        // With the owner's only car deleted, the form has no car to send.
        api("v1/delCar", tok, "mobile", BaseConfig.phone, "gid", "" + gid);
        PostRescueCrdinaryActivity none = start(PostRescueCrdinaryActivity.class);
        click(none, R.id.btn_post);
        assertEquals("请选择损坏车型", toast());

        DestoryActivity d = start(DestoryActivity.class, new Intent().putExtra("id", shopId));
        click(d, R.id.btn_post);
        // The appointment form checks the time first, then the need, then the car. The car check
        // fails here because the car was deleted above.
        assertEquals("请选择到店时间", toast());
        click(d, R.id.item_time);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(d, R.id.btn_post);
        assertEquals("请输入需求服务", toast());
        type(d, R.id.edit_info, "补漆");
        click(d, R.id.btn_post);
        assertEquals("请选择损坏车型", toast());
    }

    @Test
    public void cancelRefusedByServerShowsItsMsg() {
        int oid = order(2);
        OrderInfoActivity info = start(OrderInfoActivity.class, new Intent().putExtra("order_status", 0).putExtra("oid", oid));
        await(() -> info.findViewById(R.id.btn_cancel).isShown());
        // The shop marks the order as arrived after the screen has loaded. The screen still offers
        // cancel, but the server refuses it.
        api("v1/confirm_ahead", shopTok, "oid", "" + oid);
        click(info, R.id.btn_cancel);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitToast("订单当前状态不能取消");
        // The server's message is shown, the screen stays open, and the order keeps status 3.
        assertFalse(info.isFinishing());
        assertEquals(3, api("v1/u_under_detail", tok, "oid", "" + oid).getAsJsonObject("data").get("status").getAsInt());
    }

    @Test
    public void refusedRepairListLetsOwnerCancel() {
        int oid = order(4);
        GetMaintainListActivity g = start(GetMaintainListActivity.class, new Intent().putExtra("oid", "" + oid));
        // On this screen btn_cancel rejects the repair list.
        await(() -> g.findViewById(R.id.btn_cancel).isShown());
        click(g, R.id.btn_cancel);
        awaitMessage("已拒绝该维修清单");
        // After rejecting, the agree button is hidden and the info area shows text.
        assertFalse(g.findViewById(R.id.btn_ok).isShown());
        assertTrue(find(g.findViewById(R.id.layout_info), TextView.class) != null);
        // A separate button then cancels the whole order.
        click(g, R.id.btn_cancel_order);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitToast("订单已取消");
        assertEquals(null, first("v1/u_under_orders"));
    }

    @Test
    public void repairListNotSentYet() {
        // Step 3 means the shop has confirmed arrival but has sent no list yet.
        int oid = order(3);
        MyOrderActivity m = orders();
        Button b = row(tab(m, 1), 0).findViewById(R.id.btn_look_repair_list);
        assertEquals("等待修理端发送修理清单", b.getText().toString());
        // The list button is disabled and shows the waiting text until the shop sends a list.
        assertFalse(b.isEnabled());
        GetMaintainListActivity g = start(GetMaintainListActivity.class, new Intent().putExtra("oid", "" + oid));
        // The list screen shows a zero total and offers no agree button.
        await(() -> text(g, R.id.text_money).equals("0.00"));
        assertFalse(g.findViewById(R.id.btn_ok).isShown());
        // Started without an oid extra, the screen refuses to send.
        GetMaintainListActivity unknown = start(GetMaintainListActivity.class);
        click(unknown, R.id.btn_ok);
        assertEquals("订单id未知", toast());
    }

    @Test
    public void ratingAndRefundNeedTextAndPhoto() {
        int oid = order(8);
        EvaluationActivity e = start(EvaluationActivity.class, new Intent().putExtra("oid", oid));
        click(e, R.id.btn_replys);
        assertEquals("请输入评价内容", toast());
        RefundActivity r = start(RefundActivity.class, new Intent().putExtra("oid", oid));
        click(r, R.id.btn_post);
        assertEquals("请输入退款理由", toast());
        type(r, R.id.edit_info, "没有修好");
        click(r, R.id.btn_post);
        assertEquals("请上传退款图片", toast());
        // Neither form reached the server, so the order keeps status 8.
        assertEquals(8, first("v1/u_over_orders").get("status").getAsInt());
    }
}
