/*
 * Exercises the owner's main screen and the shop screens reached from it, under Robolectric
 * against the test server. It covers map markers per car type, the marker preview, the drawer's
 * figures, and the shop list's sorting, filters, search and paging. It also covers shop detail
 * with reviews, hand-off to map apps for navigation, adverts, the share QR code, and custom views
 * measured or drawn off-screen. Most tests create shops on the server near LAT,LNG, log an owner
 * in, open a screen and wait on what it shows. The static helpers read the map's overlays as shop
 * ids, badges by reflection and list rows as shown names; home, storeList, storeListAt and detail
 * each open a screen and return only after its data has loaded.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.lormevio.xiucheche.ui.DeleteLayout;
import com.lormevio.xiucheche.ui.GongZhongView;
import com.lormevio.xiucheche.ui.MaxHeightLayout;
import com.lormevio.xiucheche.ui.RedNumButton;
import com.lormevio.xiucheche.ui.RedNumImageButton;
import com.lormevio.xiucheche.ui.RedNumLayout;
import com.lormevio.xiucheche.ui.SearchListView;
import com.lormevio.xiucheche.utils.CarTypes;
import com.lormevio.xiucheche.utils.LocationUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.xl.game.tool.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area B: the owner's main screen (map, drawer), the shop list and search, a shop's detail, navigation, adverts, sharing. */
public class OwnerHomeTest extends AppTest {
    /**
     * The owner's location in most tests; shops are placed at small offsets from it, so their
     * order by distance follows the offset.
     */
    static final double LAT = 28.0, LNG = 120.65;

    /** A logged-in owner at LAT,LNG on the home screen, its shop markers for the first car type loaded. */
    MainMenuUserActivity home(int... shopIds) {
        loggedInOwner("13800000001");
        fix(LAT, LNG);
        MainMenuUserActivity a = start(MainMenuUserActivity.class);
        await(() -> ((TabLayout) a.findViewById(R.id.tablayout)).getTabCount() > 0);
        // Called with no ids, this waits for a map that has held no markers for over 300 ms.
        awaitMarkers(a, shopIds);
        return a;
    }

    /** Waits until the map's markers stand for these shops and have stopped changing for 300 ms (each reply is drawn
     *  on its own thread). */
    static void awaitMarkers(Activity a, int... shopIds) {
        // Shop ids as strings, because markers carry the id in their title; a sorted set, so
        // neither order nor duplicates matter.
        TreeSet<String> want = new TreeSet<>();
        for (int id : shopIds) {
            want.add("" + id);
        }
        // A mutable holder the lambda can update: slot 0 holds the overlays last seen and slot 1
        // the time they last changed. Because it starts from an empty list at time 0, an empty map
        // counts as settled at once.
        List<Object> last = new ArrayList<>(List.of(List.of(), 0L));
        await(() -> {
            List<Overlay> now = new ArrayList<>(map(a).getOverlays());
            // Any change to the overlay list restarts the 300 ms quiet period, so a late reply
            // that redraws the markers is waited out.
            if (!now.equals(last.get(0))) {
                last.set(0, now);
                last.set(1, System.currentTimeMillis());
            }
            // Example: ids 5 and 7 are wanted and markers 5 and 7 are drawn at time t with no
            // change after; the condition first holds once the clock passes t+300.
            return markers(a).equals(want) && System.currentTimeMillis() - (Long) last.get(1) > 300;
        });
    }

    static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.mapView)).getMap();
    }

    /** The shop ids the map's markers stand for. */
    static TreeSet<String> markers(Activity a) {
        TreeSet<String> ids = new TreeSet<>();
        for (Overlay o : map(a).getOverlays()) {
            // Every overlay is cast to Marker and read by its title, so any other kind of overlay
            // on the map fails here.
            ids.add(((Marker) o).getTitle());
        }
        return ids;
    }

    static Marker marker(Activity a, int id) {
        for (Overlay o : map(a).getOverlays()) {
            // Returns the first marker titled with the id; when there is none, the assertion error
            // names the id.
            if (((Marker) o).getTitle().equals("" + id)) {
                return (Marker) o;
            }
        }
        throw new AssertionError("no marker " + id);
    }

    /** The number a RedNum badge draws. */
    static String badge(View v) throws Exception {
        // The private num field is looked up on the view's own runtime class, so a subclass that
        // does not declare num itself fails here.
        Field f = v.getClass().getDeclaredField("num");
        f.setAccessible(true);
        return (String) f.get(v);
    }

    /** Draws the screen once, as the display would (animations such as the drawer's move on while it is drawn). */
    static boolean drawn(Activity a) {
        // Lets 50 ms of main-looper time pass before drawing, so animations advance between polls;
        // it answers true every time so it can lead an await condition.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        View v = a.getWindow().getDecorView();
        // Draws into a throwaway bitmap of the window's size; a window with zero width or height
        // makes createBitmap throw.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Red pixels of this badge view, drawn 200×100 by a parent as the screen draws it. */
    static int red(View v) {
        // Hosting the view in a frame that is measured and laid out at exactly 200×100 gives it a
        // size, even though it is never attached to a window.
        FrameLayout parent = new FrameLayout(v.getContext());
        parent.addView(v, new FrameLayout.LayoutParams(200, 100));
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 100);
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(b));
        // Detaching the view again lets a later call host it in a new frame.
        parent.removeView(v);
        int n = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Only pixels exactly equal to Color.RED are counted, so anti-aliased edges, or a
                // badge drawn in another shade of red, add nothing.
                n += b.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void badgesDrawTheirCountAndHideWhenTold() {
        Application app = RuntimeEnvironment.getApplication();
        RedNumButton button = new RedNumButton(app);
        RedNumImageButton image = new RedNumImageButton(app);
        RedNumLayout layout = new RedNumLayout(app);
        // All three badge kinds get the count 3 and must each draw some red. Each is then hidden
        // through its own method, and together they must draw none.
        button.setNum(3);
        image.setNum(3);
        layout.setNum(3);
        assertTrue(red(button) > 0 && red(image) > 0 && red(layout) > 0);
        button.hideHighLight();
        image.setHighLightIsShow(false);
        layout.setIsShow(false);
        assertEquals(0, red(button) + red(image) + red(layout));
    }

    /** A location result that failed (no fix on the phone) keeps the coordinates of the last fix. */
    @Test
    public void failedLocationResultKeepsTheLastFix() {
        // The last good location is set by hand. The location screen's result then arrives with
        // the criteria-exception error code, and the coordinates must be unchanged.
        BaseConfig.latitude = 28.0;
        BaseConfig.longitude = 120.65;
        start(com.lormevio.xiucheche.ui.LocationActivity.class);
        await(() -> BaseConfig.errorCode == com.baidu.location.BDLocation.TypeCriteriaException);
        assertEquals(28.0, BaseConfig.latitude, 0);
        assertEquals(120.65, BaseConfig.longitude, 0);
    }

    /** A swipe row sizes to its content in a list-like parent, and a swipe that starts on its clickable content moves it by the swipe. */
    @Test
    public void deleteRowMeasuresToItsContentAndSwipesFromAClickableChild() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        DeleteLayout row = new DeleteLayout(app);
        TextView content = new TextView(app);
        content.setText("浙C12345");
        // The content is clickable, so the swipe starts on a child that would normally take the
        // touch itself.
        content.setClickable(true);
        row.setContentView(content);
        row.setDragView(new View(app));
        parent.addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // In a 300×500 exact parent, the wrap-content row must take the full width but only its
        // content's height.
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 500);
        assertEquals(300, row.getMeasuredWidth());
        assertTrue(row.getMeasuredHeight() > 0 && row.getMeasuredHeight() < 500);
        assertEquals(content.getMeasuredHeight(), row.getMeasuredHeight());
        // Down at x=250, then moves to 240 and 200, 20 ms apart and all at y=40: the finger
        // travels 50 px left, so the row scrolls by 50.
        int[] xs = {250, 240, 200};
        for (int i = 0; i < xs.length; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 40, 0));
        }
        assertEquals(50, row.getScrollX());
    }

    /** In a scrolling parent (height not limited) the layout still keeps to its maximum height. */
    @Test
    public void maxHeightLayoutKeepsItsCapInAScrollView() {
        Application app = RuntimeEnvironment.getApplication();
        ScrollView scroll = new ScrollView(app);
        MaxHeightLayout box = new MaxHeightLayout(app);
        View tall = new View(app);
        tall.setMinimumHeight(5000);
        box.addView(tall, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        scroll.addView(box);
        // A ScrollView measures its child with an unbounded height, yet the 5000 px child must
        // still be cut to the layout's own maximum, below 5000.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertTrue(box.getMeasuredHeight() > 0 && box.getMeasuredHeight() < 5000);
    }

    int id(JsonObject shop) {
        return shop.get("id").getAsInt();
    }

    /** The shop names of the list's rows, as shown. */
    static List<String> rows(StoreListActivity a) {
        ListView list = a.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // Footer rows are left out; every other row is built afresh by the adapter and its shop
        // name is read.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.text_store_name));
        }
        return names;
    }

    /** Waits until the list's "请稍候" is gone. */
    static void awaitList() {
        await(() -> !dialog().isShowing());
    }

    /** An order of the shop that the owner finished, paid and rated; answers nothing. */
    void reviewed(String shopToken, int skill, int service, String content, String maintainTxt) {
        // Runs an order through its whole life on the server, switching between the owner's token
        // and the shop's. The owner calls for help at LAT,LNG. The shop takes the order, confirms
        // it and submits the maintenance with man_hour 50, no fittings and the given text. The
        // owner approves, the shop finishes, the owner pays with type 4 and rates skill and
        // service.
        int oid = api("v1/helpOrder", BaseConfig.token, "location", LAT + "," + LNG, "car_plate", "浙C12345", "address", "车站大道")
                .getAsJsonObject("data").get("oid").getAsInt();
        api("v1/take_order", shopToken, "oid", "" + oid);
        api("v1/confirm_ahead", shopToken, "oid", "" + oid);
        api("v1/maintain", shopToken, "oid", "" + oid, "man_hour", "50", "fitting", "[]", "maintain_txt", maintainTxt);
        api("v1/allowMaintain", BaseConfig.token, "oid", "" + oid, "is_confirm", "1");
        api("v1/under_over", shopToken, "oid", "" + oid, "trial_time", "0");
        api("v1/pay", BaseConfig.token, "oid", "" + oid, "type", "4");
        JsonObject r = api("v1/comment", BaseConfig.token, "oid", "" + oid, "skill_score", "" + skill, "service_score", "" + service,
                "content", content, "is_anonymous", "0");
        // Only the final comment call is checked, for code 200, with the whole reply as the
        // failure message.
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
    }

    StoreListActivity storeList(MainMenuUserActivity home) {
        click(home, R.id.layout_btn_mendian);
        StoreListActivity a = next(home, StoreListActivity.class);
        awaitList();
        return a;
    }

    StoreListDetailActivity detail(int shopId) {
        StoreListDetailActivity a = start(StoreListDetailActivity.class, new Intent().putExtra("id", shopId));
        // The name field fills in only once the detail has loaded, so its text serves as the ready
        // signal.
        await(() -> text(a, R.id.text_store_name).length() > 0);
        return a;
    }

    @Test
    public void j15_ownerSeesNearbyShopsOnMapAndRelocates() {
        // One shop 0.001° north-east of the owner: its marker stands at its own latitude and the
        // map is centred on the owner.
        int near = id(shop("13900000001", "城东汽修", LAT + 0.001, LNG + 0.001));
        MainMenuUserActivity a = home(near);
        assertEquals("轿车", ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(0).getText());
        assertEquals(LAT + 0.001, marker(a, near).getPosition().latitude, 1e-9);
        assertEquals(LAT, map(a).getMapStatus().target.latitude, 1e-9);
        // After the location moves by 0.1°, the locate button must re-centre the map on the new
        // point.
        fix(LAT + 0.1, LNG + 0.1);
        click(a, R.id.img_location);
        // Compared exactly, as the centre is expected to carry the same double as LAT + 0.1.
        await(() -> map(a).getMapStatus().target.latitude == LAT + 0.1);
        assertEquals(LNG + 0.1, map(a).getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void j16_ownerPreviewsShopFromMarkerAndOpensIt() {
        int near = id(shop("13900000001", "城东汽修", LAT + 0.001, LNG));
        MainMenuUserActivity a = home(near);
        // Tapping the marker opens the preview; with only one shop at that spot, the strip
        // offering more shops stays hidden.
        map(a).performMarkerClick(marker(a, near));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_join).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_store_more).getVisibility());
        assertEquals("城东汽修", text(a, R.id.text_store_name));
        assertEquals("车站大道1号", text(a, R.id.text_location));
        // 0.001° of latitude is about 111 m, which is the distance the preview shows.
        assertEquals("111m", text(a, R.id.text_distance));
        assertEquals("0", text(a, R.id.text_order_size));
        // Each service name is followed by a space, the last one included.
        assertEquals("保养 钣金 ", text(a, R.id.text_service_type));
        click(a, R.id.btn_join);
        StoreListDetailActivity d = next(a, StoreListDetailActivity.class);
        await(() -> text(d, R.id.text_store_name).equals("城东汽修"));
    }

    @Test
    public void j17_drawerShowsBalanceCouponsPointsOrdersUnreadAndOptions() throws Exception {
        // The single order taken by the shop gives the owner's badges their count, and balance,
        // points and options are written straight into the server's database before the screen
        // opens.
        String shopToken = shop("13900000001", "城东汽修", LAT, LNG).get("token").getAsString();
        loggedInOwner("13800000001");
        int oid = api("v1/helpOrder", BaseConfig.token, "location", LAT + "," + LNG, "car_plate", "浙C12345", "address", "车站大道")
                .getAsJsonObject("data").get("oid").getAsInt();
        api("v1/take_order", shopToken, "oid", "" + oid);
        server.db.ownerByMobile("13800000001").money = 88.5;
        server.db.ownerByMobile("13800000001").score = 12;
        server.db.ownerByMobile("13800000001").options = 3;
        fix(LAT, LNG);
        MainMenuUserActivity a = start(MainMenuUserActivity.class);
        click(a, R.id.toolbar_left);
        DrawerLayout drawer = a.findViewById(R.id.layout_drawer);
        // The drawer slides open while the screen is drawn, so the wait draws on every poll; the
        // balance 88.5 is shown with two decimals as 88.50.
        await(() -> drawn(a) && drawer.isDrawerOpen(a.findViewById(R.id.layout_menu))
                && text(a, R.id.text_options).equals("期权：3") && text(a, R.id.text_balance).equals("88.50"));
        assertEquals("2", text(a, R.id.text_coupon));
        assertEquals("12", text(a, R.id.text_point));
        assertEquals("1", badge(a.findViewById(R.id.menu_dingdan)));
        assertEquals("1", badge(a.findViewById(R.id.toolbar_massage)));
        click(a, R.id.item_balance);
        // Tapping the balance item must start the balance screen; only the started intent is
        // checked.
        assertEquals(BalanceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j18_ownerBrowsesSortsAndFiltersShopList() {
        // Three shops at 0.01°, 0.02° and 0.03° north. The middle one gets the service and brand
        // lists [3], and the nearest gets a poor review (skill 1, service 2).
        JsonObject near = shop("13900000001", "城东汽修", LAT + 0.01, LNG);
        JsonObject mid = shop("13900000002", "城西汽修", LAT + 0.02, LNG);
        api("v1/repair", mid.get("token").getAsString(), "serveList", "[3]", "brandList", "[3]");
        int far = id(shop("13900000003", "城北汽修", LAT + 0.03, LNG));
        MainMenuUserActivity home = home(id(near), id(mid), far);
        reviewed(near.get("token").getAsString(), 1, 2, "差", "");
        StoreListActivity a = storeList(home);
        // The default order is by distance; sorting by score moves the poorly reviewed nearest
        // shop to last.
        assertEquals(List.of("城东汽修", "城西汽修", "城北汽修"), rows(a));
        click(a, R.id.btn_item_pingfen);
        await(() -> rows(a).equals(List.of("城西汽修", "城北汽修", "城东汽修")));
        GongZhongView types = a.findViewById(R.id.gongzhongView);
        SearchListView brands = a.findViewById(R.id.list_search);
        await(() -> types.getChildCount() > 0 && ((ListView) brands.getChildAt(0)).getCount() > 0);
        // Filtering by the 喷漆 service keeps only the middle shop, the one given a service list.
        click(a, R.id.btn_item_gongzhong);
        assertTrue(types.isOpen());
        for (int i = 0; i < types.getChildCount(); i++) {
            if (((TextView) types.getChildAt(i)).getText().toString().equals("喷漆")) {
                types.getChildAt(i).performClick();
            }
        }
        await(() -> rows(a).equals(List.of("城西汽修")));
        // Brand row 0 keeps the other two shops. Neither of them matched the service filter, so
        // picking a brand does not keep that filter.
        click(a, R.id.btn_item_pinpai);
        assertTrue(brands.isOpen());
        ((ListView) brands.getChildAt(0)).performItemClick(null, 0, 0);
        await(() -> rows(a).equals(List.of("城东汽修", "城北汽修")));
    }

    @Test
    public void j19_ownerSearchesShopsByKeyword() {
        int near = id(shop("13900000001", "城东汽修", LAT + 0.01, LNG));
        int far = id(shop("13900000002", "城西轮胎", LAT + 0.02, LNG));
        StoreListActivity a = storeList(home(near, far));
        search(a, "轮胎");
        await(() -> rows(a).equals(List.of("城西轮胎")));
        // When matches exist, the none text must be INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.text_none).getVisibility());
    }

    @Test
    public void j20_ownerViewsShopDetailWithPhotosScoresAndReviews() {
        JsonObject shop = shop("13900000001", "城东汽修", LAT + 0.01, LNG);
        // One uploaded one-byte file is listed twice as the shop's photos, so the pager has two
        // pages.
        String photo = server.saveUpload(new byte[]{1}, "a.jpg");
        api("v1/repair", shop.get("token").getAsString(), "repair_images", "[\"" + photo + "\",\"" + photo + "\"]");
        loggedInOwner("13800000001");
        reviewed(shop.get("token").getAsString(), 4, 5, "修得很好", "更换机油");
        StoreListDetailActivity a = detail(id(shop));
        assertEquals("门店详情", text(a, R.id.toolbar_text));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.store_photo_viewpager)).getAdapter().getCount());
        // Skill 4 and service 5 give an overall 4.5, their mean, shown with one decimal; in the
        // review row the same mean shows with two decimals and as four filled stars.
        assertEquals("4.5", text(a, R.id.text_score));
        assertEquals("4.0", text(a, R.id.text_technology_score));
        assertEquals("5.0", text(a, R.id.text_service_score));
        assertEquals("1", text(a, R.id.text_order));
        assertEquals("车站大道1号", text(a, R.id.text_location));
        ListView list = a.findViewById(R.id.list);
        // The adapter reports two entries, and row 0 holds the single review.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(BaseConfig.nickName, text(row, R.id.text_username));
        assertEquals("修得很好", text(row, R.id.text_comment_info));
        assertEquals("★★★★☆", text(row, R.id.text_star));
        assertEquals("4.50", text(row, R.id.text_star_num));
        assertEquals("更换机油", text(row, R.id.text_service_project));
        assertEquals(View.GONE, row.findViewById(R.id.text_merchant_response).getVisibility());
        // The reservation button leads to the repair-booking screen, checked by its title.
        click(a, R.id.btn_reservation);
        DestoryActivity d = next(a, DestoryActivity.class);
        assertEquals("预约修理", text(d, R.id.toolbar_text));
    }

    @Test
    public void j21_ownerNavigatesToShopWithMapApp() {
        int id = id(shop("13900000001", "城东汽修", LAT + 0.01, LNG + 0.02));
        loggedInOwner("13800000001");
        // The location is set straight in BaseConfig, so the start point in the map-app intents is
        // exactly LAT,LNG.
        BaseConfig.latitude = LAT;
        BaseConfig.longitude = LNG;
        BaseConfig.addressName = "我的位置";
        StoreListDetailActivity a = detail(id);
        click(a, R.id.btn_navigation);
        dialog().findViewById(R.id.dlg_item_baidu).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", i.getPackage());
        String uri = i.getDataString();
        // The Baidu map URI carries both ends as lat,lng with a name, names the shop end by its
        // encoded address and declares the coordinates as gcj02.
        assertTrue(uri, uri.startsWith("baidumap://map/direction?origin=latlng:" + LAT + "," + LNG + "|name:"));
        assertTrue(uri, uri.contains("&destination=latlng:" + (LAT + 0.01) + "," + (LNG + 0.02) + "|name:" + Uri.encode("车站大道1号")));
        assertTrue(uri, uri.contains("&coord_type=gcj02&"));
        click(a, R.id.btn_navigation);
        dialog().findViewById(R.id.dlg_item_gaode).performClick();
        uri = shadowOf(a).getNextStartedActivity().getDataString();
        // The second provider's URI carries the same two points as slat/slon and dlat/dlon.
        assertTrue(uri, uri.contains("&slat=" + LAT + "&slon=" + LNG + "&"));
        assertTrue(uri, uri.contains("&dlat=" + (LAT + 0.01) + "&dlon=" + (LNG + 0.02) + "&"));
    }

    @Test
    public void tencentRouteGetsTheShopsBaiduPointAsGcj02() {
        // the shop detail hands Tencent's map the points converted from Baidu's coordinates (BD09) to GCJ-02
        int id = id(shop("13900000001", "城东汽修", 39.915, 116.404));
        loggedInOwner("13800000001");
        StoreListDetailActivity a = detail(id);
        click(a, R.id.btn_navigation);
        dialog().findViewById(R.id.dlg_item_tencent).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.map", i.getPackage());
        String[] to = Uri.parse(i.getDataString()).getQueryParameter("tocoord").split(",");
        // 39.915,116.404 must arrive as about 39.908657,116.397627, checked to within 1e-5°.
        assertEquals(39.908657, Double.parseDouble(to[0]), 1e-5);
        assertEquals(116.397627, Double.parseDouble(to[1]), 1e-5);
    }

    @Test
    public void j22_ownerOpensAdvertFromHome() {
        // Home with no shops. Opening the drag panel shows one advert image, and tapping it opens
        // the advert page, titled and filled from the server's advert.
        MainMenuUserActivity a = home();
        ViewGroup adv = ((com.lormevio.xiucheche.view.PlateLayout) a.findViewById(R.id.content)).getAdvLayout();
        click(a, R.id.layout_drag);
        await(() -> drawn(a) && adv.isShown() && adv.getChildCount() == 1 && ((ImageView) adv.getChildAt(0)).getDrawable() != null);
        adv.getChildAt(0).performClick();
        AdvActivity d = next(a, AdvActivity.class);
        await(() -> text(d, R.id.toolbar_text).equals("新人注册送优惠券"));
        assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("注册即得满100减10元优惠券"));
    }

    @Test
    public void j24_ownerSharesAppAsQrCode() throws Exception {
        MainMenuUserActivity a = home();
        click(a, R.id.menu_share);
        ShareActivity d = next(a, ShareActivity.class);
        await(() -> ((ImageView) d.findViewById(R.id.img_background2)).getDrawable() != null);
        Bitmap b = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.img_background2)).getDrawable()).getBitmap();
        // Reads the 420×420 square whose top-left pixel is 240,481 in the share image and decodes
        // it as a QR code with ZXing.
        int[] px = new int[420 * 420];
        b.getPixels(px, 0, 420, 240, 481, 420, 420);
        com.google.zxing.BinaryBitmap bits = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(420, 420, px)));
        assertEquals("https://download.example/app", new com.google.zxing.qrcode.QRCodeReader().decode(bits).getText());
    }

    @Test
    public void mapAsksForTheChosenCarTypeAndShowsOnlyItsShops() {
        // A car shop 0.001° north, and a truck shop 0.002° north with vehicleList [3]. The first
        // tab shows only the car shop, tab 2 (货车) shows only the truck shop, and tab 1 shows the
        // car shop again.
        int car = id(shop("13900000001", "城东汽修", LAT + 0.001, LNG));
        JsonObject truck = shop("13900000002", "货车维修", LAT + 0.002, LNG);
        api("v1/repair", truck.get("token").getAsString(), "vehicleList", "[3]");
        MainMenuUserActivity a = home(car);
        TabLayout tabs = a.findViewById(R.id.tablayout);
        assertEquals("货车", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        awaitMarkers(a, id(truck));
        tabs.getTabAt(1).select();
        awaitMarkers(a, car);
    }

    @Test
    public void markerAmongNearbyShopsOffersTheOthers() {
        List<String> names = List.of("甲店", "乙店", "丙店", "丁店", "戊店");
        int[] ids = new int[5];
        for (int i = 0; i < 5; i++) {
            // Shops 0 and 1 share a spot 0.01° north and shops 2 to 4 share another at 0.02°; i is
            // also the phone number's last digit.
            ids[i] = id(shop("1390000000" + i, names.get(i), LAT + (i < 2 ? 0.01 : 0.02), LNG));
        }
        MainMenuUserActivity a = home(ids);
        map(a).performMarkerClick(marker(a, ids[0]));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Which of the two shops at the same spot the preview shows first is not fixed, so the
        // other one is worked out from it.
        String shown = text(a, R.id.text_store_name), other = shown.equals("甲店") ? "乙店" : "甲店";
        // With one other shop at the spot, the strip names it; tapping the strip switches the
        // preview to that shop and hides the strip.
        assertEquals(other + "（点击查看）", text(a, R.id.text_store_more_info));
        click(a, R.id.layout_store_more);
        assertEquals(other, text(a, R.id.text_store_name));
        assertEquals(View.GONE, a.findViewById(R.id.layout_store_more).getVisibility());
        map(a).performMarkerClick(marker(a, ids[2]));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With three shops at the spot, the strip opens a list dialog holding all three, compared
        // as sets; picking 戊店 shows it in the preview.
        assertEquals("附近有多家门店（点击查看）", text(a, R.id.text_store_more_info));
        click(a, R.id.layout_store_more);
        ListView items = ((AlertDialog) dialog()).getListView();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            listed.add(items.getAdapter().getItem(i).toString());
        }
        assertEquals(new TreeSet<>(names.subList(2, 5)), new TreeSet<>(listed));
        items.performItemClick(null, listed.indexOf("戊店"), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("戊店", text(a, R.id.text_store_name));
    }

    @Test
    public void homeWithoutGpsOrFixAsksForGpsAndKeepsShopListShut() {
        loggedInOwner("13800000001");
        // With GPS off and no location, the screen asks for GPS and its positive button opens the
        // location settings.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainMenuUserActivity a = start(MainMenuUserActivity.class);
        AlertDialog d = (AlertDialog) dialog();
        assertEquals("GPS功能未开启，请先开启GPS", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        click(a, R.id.layout_btn_mendian);
        assertEquals("定位未完成", toast());
        // Without a location, the shop-list button only toasts and no activity may start.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // A location at 0,0 still counts as none for the locate button.
        fix(0, 0);
        click(a, R.id.img_location);
        assertEquals("定位未完成", toast());
    }

    /**
     * Opens the shop list directly, with the location set in BaseConfig rather than through the
     * home screen, and waits for its first page.
     */
    StoreListActivity storeListAt(double lat, double lng) {
        loggedInOwner("13800000001");
        BaseConfig.latitude = lat;
        BaseConfig.longitude = lng;
        StoreListActivity a = start(StoreListActivity.class);
        awaitList();
        return a;
    }

    @Test
    public void shopListLoadsTheNextPageUntilTheLast() {
        // Twelve shops 0.001° apart going north, named 店10 to 店21 in distance order.
        for (int i = 0; i < 12; i++) {
            shop("139000000" + (10 + i), "店" + (10 + i), LAT + i * 0.001, LNG);
        }
        StoreListActivity a = storeListAt(LAT, LNG);
        // Pages hold 10 rows: the first load shows 店10 to 店19 and the next adds 店20 and 店21. A
        // third load finds nothing more, so it marks the list as complete and leaves it unchanged.
        assertEquals(10, rows(a).size());
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshlayout);
        refresh.autoLoadMore();
        await(() -> rows(a).size() == 12);
        assertEquals(List.of("店10", "店11"), rows(a).subList(0, 2));
        assertEquals(List.of("店20", "店21"), rows(a).subList(10, 12));
        refresh.autoLoadMore();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(refresh.isNoMoreData());
        assertEquals(12, rows(a).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shopListAsksAFailedPageAgainAndStartsOverOnReturnOrANewSort() throws Exception {
        for (int i = 0; i < 12; i++) {
            shop("139000000" + (10 + i), "店" + (10 + i), LAT + i * 0.001, LNG);
        }
        loggedInOwner("13800000001");
        BaseConfig.latitude = LAT;
        BaseConfig.longitude = LNG;
        org.robolectric.android.controller.ActivityController<StoreListActivity> c =
                org.robolectric.Robolectric.buildActivity(StoreListActivity.class).setup();
        StoreListActivity a = c.get();
        awaitList();
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshlayout);
        // The server's routes map is reached by reflection to keep the real v1/stores handler,
        // which is swapped for one answering error 500 and then put back.
        Field routes = Server.class.getDeclaredField("routes");
        routes.setAccessible(true);
        Server.Handler stores = ((java.util.Map<String, Server.Handler>) routes.get(server)).get("v1/stores");
        server.route("v1/stores", r -> Server.err(500, "服务器繁忙"));
        // The failed page shows the server's message, and the next load asks for that page again,
        // so the list reaches all 12 rows with none skipped.
        refresh.autoLoadMore();
        awaitToast("服务器繁忙");
        server.route("v1/stores", stores);
        refresh.autoLoadMore();
        await(() -> rows(a).size() == 12);
        // back from a shop's page
        c.pause().resume();
        // Resuming reloads from the first page and drops back to 10 rows; choosing the score sort
        // also starts over at 10.
        awaitList();
        assertEquals(10, rows(a).size());
        refresh.autoLoadMore();
        await(() -> rows(a).size() == 12);
        click(a, R.id.btn_item_pingfen);
        awaitList();
        assertEquals(10, rows(a).size());
    }

    @Test
    public void searchNeedsAKeywordAndShowsNoneWhenNothingMatches() {
        shop("13900000001", "城东汽修", LAT + 0.01, LNG);
        StoreListActivity a = storeListAt(LAT, LNG);
        // An empty keyword only toasts and leaves the list as it was.
        search(a, "");
        assertEquals("请输入搜索内容", toast());
        assertEquals(List.of("城东汽修"), rows(a));
        // A keyword that matches no shop empties the list and shows the none text.
        search(a, "洗车");
        await(() -> a.findViewById(R.id.text_none).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), rows(a));
        // the keyboard's search key
        ((EditText) a.findViewById(R.id.edit_search)).setText("城东");
        ((EditText) a.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(a).equals(List.of("城东汽修")));
    }

    /** The map of the first row of the owner's waiting orders (我的订单, 待修理; shown again from 修理中, as the list's
     *  first load can arrive before its page is in place). */
    static BaiduMap waitingOrderMap() {
        MyOrderActivity orders = start(MyOrderActivity.class);
        TabLayout tabs = orders.findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        ListView list = null;
        // The last UserWaitRepairFragment among the fragments supplies the list; if there is none,
        // list stays null and the wait's lambda throws on it.
        for (android.support.v4.app.Fragment f : orders.getSupportFragmentManager().getFragments()) {
            list = f instanceof com.lormevio.xiucheche.ui.UserWaitRepairFragment ? (ListView) f.getView().findViewById(R.id.list) : list;
        }
        ListView l = list;
        // Rows beyond the headers and footers mean at least one order; the map view is taken from
        // the first such row, built fresh by the adapter.
        await(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        return ((com.baidu.mapapi.map.TextureMapView) row.findViewById(R.id.map)).getMap();
    }

    @Test
    public void navigationWithoutMapAppToastsAndWaitsForAFix() {
        JsonObject shop = shop("13900000001", "城东汽修", LAT + 0.01, LNG + 0.02);
        loggedInOwner("13800000001");
        // With activity checking on, the Baidu map app cannot be started, so the detail screen
        // shows its install toast instead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        StoreListDetailActivity d = detail(id(shop));
        click(d, R.id.btn_navigation);
        dialog().findViewById(R.id.dlg_item_baidu).performClick();
        assertEquals("调用导航失败，请安装百度地图", toast());
        // the shop took the owner's appointment: the waiting order's map leads there
        int gid = api("v1/car", BaseConfig.token, "type", "1", "brand", "大众", "vehicle", "朗逸", "plate_no", "浙C12345")
                .getAsJsonObject("data").get("gid").getAsInt();
        int oid = api("v2/aheadOrder", BaseConfig.token, "sid", "" + id(shop), "gid", "" + gid, "ahead_time", "2030-01-01 10:00",
                "project_name", "保养").getAsJsonObject("data").get("oid").getAsInt();
        api("v1/take_order", shop.get("token").getAsString(), "oid", "" + oid);
        // Checking is turned off again so the Tencent map intent can be recorded.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(false);
        // Without a location the map tap only toasts. After fix(LAT, LNG) it offers the map apps,
        // and the Tencent map intent runs from that point to the shop's point and address.
        waitingOrderMap().performMapClick(new LatLng(0, 0));
        assertEquals("定位未完成", toast());
        fix(LAT, LNG);
        waitingOrderMap().performMapClick(new LatLng(0, 0));
        dialog().findViewById(R.id.dlg_item_tencent).performClick();
        // The intent is read from the application's shadow rather than an activity's.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.map", i.getPackage());
        assertTrue(i.getDataString(), i.getDataString().contains("&fromcoord=" + LAT + "," + LNG + "&to=" + Uri.encode("车站大道1号")
                + "&tocoord=" + (LAT + 0.01) + "," + (LNG + 0.02) + "&"));
    }

    static void search(StoreListActivity a, String keyword) {
        EditText e = a.findViewById(R.id.edit_search);
        e.setText(keyword);
        // Only the Enter key's down event is sent; the looper is then idled so that posted work
        // runs before the caller checks.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void shopOfEveryBrandIsMarkedAndMarkersComeBackOnUpdate() {
        JsonObject shop = shop("13900000001", "城东汽修", LAT + 0.001, LNG);
        // A shop listing ten brands must still get a marker; after the map is cleared, updating
        // through the marker manager must bring that marker back.
        api("v1/repair", shop.get("token").getAsString(), "brandList", "[1,2,3,4,5,6,7,8,9,10]");
        MainMenuUserActivity a = home(id(shop));
        map(a).clear();
        a.makerManager.updateMaker();
        awaitMarkers(a, id(shop));
    }

    @Test
    public void failedFixKeepsTheLastGoodStartingPoint() {
        JsonObject shop = shop("13900000001", "城东汽修", LAT + 0.01, LNG + 0.02);
        loggedInOwner("13800000001");
        StoreListDetailActivity d = detail(id(shop));
        // A location helper bound to the detail screen first gets the location LAT,LNG.
        LocationUtil location = new LocationUtil(d);
        location.init();
        fix(LAT, LNG);
        location.start();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the phone loses its fix (airplane mode): the next report fails
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        location.restart();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // BaseConfig keeps the previous good location, and the Gaode route starts from it.
        assertEquals(LAT, BaseConfig.latitude, 1e-9);
        assertEquals(LNG, BaseConfig.longitude, 1e-9);
        location.navigationDialog(LAT + 0.01, LNG + 0.02, "车站大道1号");
        dialog().findViewById(R.id.dlg_item_gaode).performClick();
        String uri = shadowOf(d).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.contains("&slat=" + LAT + "&slon=" + LNG + "&"));
    }

    @Test
    public void carTypesFetchedAgainAfterABadReply() throws Exception {
        // Clears the static car-type cache by reflection so the next construction fetches again.
        Field cache = CarTypes.class.getDeclaredField("json_car_types");
        cache.setAccessible(true);
        cache.set(null, null);
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // Pointing the backend at a path the server does not serve makes the fetch fail with a
        // reply containing 404, which ends up stored under json_cars.
        System.setProperty("app.backend", "http://127.0.0.1:" + server.port() + "/down");
        new CarTypes(RuntimeEnvironment.getApplication(), null);
        await(() -> prefs.getString("json_cars", "").contains("404"));
        // Back on the real backend, a new fetch must not reuse that bad reply: the callback must
        // receive the list whose first type is 轿车.
        System.setProperty("app.backend", "http://127.0.0.1:" + server.port());
        List<String> names = new ArrayList<>();
        new CarTypes(RuntimeEnvironment.getApplication(), list -> names.add(list.get(0).name));
        await(() -> !names.isEmpty());
        assertEquals(List.of("轿车"), names);
    }
}
