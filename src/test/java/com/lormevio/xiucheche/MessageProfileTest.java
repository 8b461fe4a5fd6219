/*
 * Drives the owner's message list, message detail screens, push login and profile screens under
 * Robolectric, and checks both what the screens show and what the API helper reads back
 * afterwards. repairUnderWay sets up a shop and an order taken through four shop API calls, which
 * leaves the logged-in owner with three messages. The static helpers read text, toolbar titles and
 * list rows from views, and swipeLeft fakes a finger drag. Several tests switch roles by
 * overwriting BaseConfig.token and BaseConfig.userType before starting a screen, so the order of
 * those assignments and the start call matters.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lormevio.xiucheche.information.InformationAvatarActivity;
import com.lormevio.xiucheche.information.SetNickNameActivity;
import com.lormevio.xiucheche.view.ClipView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xl.game.tool.DisplayUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Area G: messages (J82-J85), push (J86) and the owner's profile (J87-J89). */
public class MessageProfileTest extends AppTest {
    /**
     * Token of the shop that repairUnderWay creates; tests use it to read the shop's side of the
     * messages.
     */
    private String shopToken;
    /**
     * Order id from repairUnderWay, passed to later API calls about the same order.
     */
    private String oid;

    /** A shop repairing the logged-in owner's car: it took the order, sent a repair list and asked for the records. */
    private void repairUnderWay() {
        // The shop is created before the owner logs in, so BaseConfig.token ends up holding the
        // owner's token for the order call below.
        shopToken = shop("13900000001", "好修车", 27.8, 120.65).get("token").getAsString();
        loggedInOwner("13800000001");
        oid = api("v1/helpOrder", BaseConfig.token, "location", "27.8,120.65", "car_plate", "浙C12345", "address", "车站大道")
                .getAsJsonObject("data").get("oid").getAsString();
        // take_order, maintain and apply_maintain each leave the owner one message, and j82
        // expects exactly three rows. Reordering or dropping a call changes the row count and
        // titles the tests check.
        api("v1/take_order", shopToken, "oid", oid);
        api("v1/confirm_ahead", shopToken, "oid", oid);
        api("v1/maintain", shopToken, "oid", oid, "man_hour", "100", "fitting", "[]");
        api("v1/apply_maintain", shopToken, "oid", oid);
    }

    /**
     * Collects the text of every non-empty TextView under v, depth-first, one per line. A
     * ViewGroup is descended only while it is VISIBLE, so text under a hidden group is skipped. A
     * TextView's own visibility is not checked. If v is itself a TextView its children are not
     * looked at, which covers EditText and Button too.
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            // An empty TextView adds nothing, not even a newline, so blank labels leave no empty
            // lines in the joined text.
            return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Reads a dialog's text through its window's decor view, the root that holds the title,
     * message and buttons.
     */
    static String texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_text)).getText().toString();
    }

    /**
     * Row i counts only laid-out children of the ListView, so i must be a row that is currently on
     * screen.
     */
    static String row(ListView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * True when row i shows its unread marker view.
     */
    static boolean dot(ListView list, int i) {
        return list.getChildAt(i).findViewById(R.id.img_red).getVisibility() == View.VISIBLE;
    }

    /** Drags the row from its right part to the left, as a finger does. */
    static void swipeLeft(View row) {
        // The events are timed from the current uptime. Every event shares downTime t, so the
        // layout sees a single gesture.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // Down at x=300, then ten moves of 25px each, 30ms apart, which ends at x=50 after 300ms.
        // Up comes at x=50 at t+600, a 250px leftward drag that the SwipeLayout reads as an open.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 300 - i * 25, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, y, 0));
    }

    private ListView messages(Activity a, int rows) {
        ListView list = a.findViewById(R.id.list_message);
        // Waits until the adapter is set and exactly rows rows are laid out, so the row reads that
        // follow see loaded data and not a half-built list.
        await(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    private JsonArray serverMessages(String path, String token) {
        return api(path, token).getAsJsonArray("data");
    }

    @Test
    public void j82_ownerOpensMessagesAndSeesUnreadDots() {
        // Rows come out in the reverse of the order repairUnderWay made them: the records request
        // at 0, the repair list at 1 and the order-taken message at 2.
        repairUnderWay();
        MainMenuUserActivity main = start(MainMenuUserActivity.class);
        click(main, R.id.toolbar_massage);
        MessageActivity m = next(main, MessageActivity.class);
        ListView list = messages(m, 3);
        assertEquals("消息", title(m));
        assertEquals("申请查看维修记录", row(list, 0, R.id.text_title));
        assertEquals("好修车申请查看您车辆浙C12345的维修记录", row(list, 0, R.id.text_info));
        assertEquals("维修清单", row(list, 1, R.id.text_title));
        assertEquals("订单已被接单", row(list, 2, R.id.text_title));
        assertTrue(dot(list, 0) && dot(list, 1) && dot(list, 2));
        // The first text_info in the screen stays GONE while rows exist.
        // onlyOwnMessagesAreListedReadOrDeleted shows the same lookup visible with the empty-list
        // text.
        assertEquals(View.GONE, m.findViewById(R.id.text_info).getVisibility());
    }

    @Test
    public void j83_swipeMessageAsideAndDeleteIt() {
        repairUnderWay();
        MessageActivity m = start(MessageActivity.class);
        ListView list = messages(m, 3);
        // Row 1 is the repair-list message. Its child 0 is the delete button revealed under the
        // surface once the swipe opens the row.
        SwipeLayout row = (SwipeLayout) list.getChildAt(1);
        swipeLeft(row);
        assertEquals(SwipeLayout.Status.Open, row.getOpenStatus());
        TextView delete = (TextView) row.getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        Dialog d = dialog();
        assertTrue(texts(d).contains("你确定要删除这条消息吗？"));
        // Only after the dialog's positive button does the delete reach the server, shown by the
        // toast and then the list dropping to two rows.
        button(d, DialogInterface.BUTTON_POSITIVE);
        awaitToast("删除成功");
        messages(m, 2);
        assertEquals("申请查看维修记录", row(list, 0, R.id.text_title));
        assertEquals("订单已被接单", row(list, 1, R.id.text_title));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.text_info).getVisibility());
        // The server list has also lost the repair-list entry. Its "type" field holds the title
        // the rows show.
        JsonArray left = serverMessages("v1/news", BaseConfig.token);
        assertEquals(2, left.size());
        assertEquals("订单已被接单", left.get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void j84_ownerReadsMessageAndItsDotClears() {
        repairUnderWay();
        // A controller is kept instead of a bare start, so the list screen can be paused and
        // resumed after the detail screen has been shown.
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        ListView list = messages(c.get(), 3);
        ((SwipeLayout) list.getChildAt(2)).getSurfaceView().performClick();
        // Row 2, the order-taken message, is an informational message, so its detail screen hides
        // the button bar.
        MessageInfoActivityNew info = next(c.get(), MessageInfoActivityNew.class);
        TextView text = info.findViewById(R.id.text_info);
        await(() -> text.getText().toString().contains("好修车接下了您的救援订单"));
        assertEquals("订单已被接单", title(info));
        assertEquals(View.GONE, info.findViewById(R.id.layout_button).getVisibility());
        // Cycling pause and resume lets the list screen refresh its rows. The wait then expects
        // only row 2's dot gone and the other two unread.
        c.pause().resume();
        await(() -> list.getChildCount() == 3 && !dot(list, 2));
        assertTrue(dot(list, 0) && dot(list, 1));
        // The server marks the read message with is_show 1.
        assertEquals(1, serverMessages("v1/news", BaseConfig.token).get(2).getAsJsonObject().get("is_show").getAsInt());
    }

    @Test
    public void j84_shopReadsOrderMessageAsCard() {
        repairUnderWay();
        String owner = BaseConfig.token;
        // The owner agrees to the repair list through the API, which gives the shop one message to
        // read.
        api("v1/allowMaintain", owner, "oid", oid, "is_confirm", "1");
        // Role switch: userType 1 and the shop token make the next screen load the shop's message
        // list instead of the owner's.
        BaseConfig.userType = 1;
        BaseConfig.token = shopToken;
        MessageActivity m = start(MessageActivity.class);
        ListView list = messages(m, 1);
        assertEquals("维修清单已同意", row(list, 0, R.id.text_title));
        ((SwipeLayout) list.getChildAt(0)).getSurfaceView().performClick();
        // Shop-side messages open MessageInfoActivity, not the owner's MessageInfoActivityNew, and
        // render as a card with order, plate and customer lines.
        MessageInfoActivity info = next(m, MessageInfoActivity.class);
        // The card's views appear only after the detail load, so the test waits for text_order to
        // exist before reading text.
        await(() -> info.findViewById(R.id.text_order) != null);
        String card = texts(info.getWindow().getDecorView());
        assertTrue(card, card.contains("维修清单已同意\n"));
        assertTrue(card, card.contains("订单："));
        assertTrue(card, card.contains("车牌号：浙C12345"));
        assertTrue(card, card.contains("客户ID：车主"));
        assertTrue(card, card.contains("车主同意了订单"));
    }

    @Test
    public void j85_ownerAgreesToRepairList() {
        repairUnderWay();
        MessageActivity m = start(MessageActivity.class);
        ListView list = messages(m, 3);
        ((SwipeLayout) list.getChildAt(1)).getSurfaceView().performClick();
        MessageInfoActivityNew info = next(m, MessageInfoActivityNew.class);
        await(() -> "申请查看修理清单".equals(title(info)));
        String card = ((TextView) info.findViewById(R.id.text_info)).getText().toString();
        assertTrue(card, card.contains("车牌号：浙C12345") && card.contains("修理方：好修车") && card.contains("点击查看修理清单"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_button).getVisibility());
        click(info, R.id.btn_ok);
        await(() -> dialog() != null && texts(dialog()).contains("已同意该维修清单"));
        // Agreeing sets is_confirm to 1 on the order's repair list and sends the shop a message of
        // that type, which is at the top of its rr_news list.
        JsonObject list2 = api("v1/u_maintain_detail", BaseConfig.token, "oid", oid).getAsJsonObject("data");
        assertEquals(1, list2.get("is_confirm").getAsInt());
        assertEquals("维修清单已同意", serverMessages("v1/rr_news", shopToken).get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void answeredRequestNoLongerAsks() {
        repairUnderWay();
        MessageActivity m = start(MessageActivity.class);
        ListView list = messages(m, 3);
        ((SwipeLayout) list.getChildAt(1)).getSurfaceView().performClick();
        MessageInfoActivityNew info = next(m, MessageInfoActivityNew.class);
        await(() -> "申请查看修理清单".equals(title(info)));
        // Refusing first: is_confirm becomes 2, checked below. A later agree on the same message
        // then gets the no-pending-list answer instead of a second decision.
        click(info, R.id.btn_cancel);
        await(() -> dialog() != null && texts(dialog()).contains("已拒绝该维修清单"));
        // The result dialog is dismissed so that the next dialog() call waits for a new dialog and
        // not this one.
        dialog().dismiss();
        click(info, R.id.btn_ok);
        await(() -> dialog() != null && texts(dialog()).contains("没有待确认的维修清单"));
        assertEquals(2, api("v1/u_maintain_detail", BaseConfig.token, "oid", oid).getAsJsonObject("data").get("is_confirm").getAsInt());

        ((SwipeLayout) list.getChildAt(0)).getSurfaceView().performClick();
        // Row 0 asks to see the repair records. Agreeing sends the shop a records-allowed message.
        MessageInfoActivityNew record = next(m, MessageInfoActivityNew.class);
        await(() -> "申请查看维修记录".equals(title(record)));
        click(record, R.id.btn_ok);
        await(() -> texts(dialog()).contains("已同意修理方查看维修记录"));
        assertEquals("维修记录已允许查看", serverMessages("v1/rr_news", shopToken).get(0).getAsJsonObject().get("type").getAsString());

        // Both answered messages, indexes 0 and 1 of the owner's server list, are opened again by
        // id. Their button bar stays GONE, so an answered request is not offered again.
        for (int i = 0; i < 2; i++) {
            MessageInfoActivityNew again = start(MessageInfoActivityNew.class,
                    new Intent().putExtra("id", serverMessages("v1/news", BaseConfig.token).get(i).getAsJsonObject().get("id").getAsString()));
            await(() -> ((TextView) again.findViewById(R.id.text_info)).getText().toString().contains("好修车"));
            assertEquals(View.GONE, again.findViewById(R.id.layout_button).getVisibility());
        }
    }

    @Test
    public void onlyOwnMessagesAreListedReadOrDeleted() {
        repairUnderWay();
        // Id of the owner's newest message, used to try access under other accounts.
        String id = serverMessages("v1/news", BaseConfig.token).get(0).getAsJsonObject().get("id").getAsString();
        // A second owner with no orders has no messages and gets 404 on both delete and detail for
        // a message it does not own.
        String other = owner("13800000009", "123456").get("token").getAsString();
        assertEquals(0, serverMessages("v1/news", other).size());
        assertEquals(404, api("v1/news_del", other, "id", id).get("code").getAsInt());
        assertEquals(404, api("v1/news_detail", other, "id", id).get("code").getAsInt());
        // The shop's own delete call cannot remove the owner's message either. The owner still has
        // all three afterwards.
        assertEquals(404, api("v1/rr_news_del", shopToken, "id", id).get("code").getAsInt());
        assertEquals(3, serverMessages("v1/news", BaseConfig.token).size());

        // Switching to the other owner's token shows the empty-list label instead of rows.
        BaseConfig.token = other;
        MessageActivity m = start(MessageActivity.class);
        await(() -> m.findViewById(R.id.text_info).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", ((TextView) m.findViewById(R.id.text_info)).getText().toString());
    }

    @Test
    public void j86_ownerAndShopLoginSetPushAliasAndPhone() {
        JsonObject u = owner("13800000001", "123456");
        // Alias and mobile number are reset before login, so the values read afterwards can only
        // come from this login.
        JPushInterface.setAlias(null, 0, null);
        JPushInterface.setMobileNumber(null, 0, null);
        BaseConfig.userType = 0;
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_phone, "13800000001");
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_submit);
        awaitToast("登陆成功！");
        // The owner's alias is the user type, a dash and the server's user_id, here "0-" followed
        // by the id.
        assertEquals("0-" + u.get("user_id").getAsString(), JPushInterface.getAlias());
        assertEquals("13800000001", JPushInterface.getMobileNumber());

        String shop = shop("13900000001", "好修车", 27.8, 120.65).get("id").getAsString();
        // The token is cleared and userType set to 1 so the second login screen starts as a
        // logged-out shop. The alias then becomes "1-" plus the shop id.
        BaseConfig.token = null;
        BaseConfig.userType = 1;
        LoginActivity shopLogin = start(LoginActivity.class);
        type(shopLogin, R.id.edit_phone, "13900000001");
        type(shopLogin, R.id.edit_password, "123456");
        click(shopLogin, R.id.btn_submit);
        // Here the alias is awaited and not asserted at once, so the test does not depend on the
        // shop login answering as quickly as the owner's.
        await(() -> ("1-" + shop).equals(JPushInterface.getAlias()));
        assertEquals("13900000001", JPushInterface.getMobileNumber());
    }

    @Test
    public void j87_ownerSeesProfileAndSetsGender() {
        loggedInOwner("13800000001");
        MainMenuUserActivity main = start(MainMenuUserActivity.class);
        click(main, R.id.img_user);
        InformationActivity info = next(main, InformationActivity.class);
        TextView gender = info.findViewById(R.id.text_gender);
        assertEquals("个人信息", title(info));
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.text_phone_number)).getText().toString());
        await(() -> BaseConfig.avatar_url.contains("://")); // the screen's own profile fetch has landed
        assertEquals(BaseConfig.nickName, ((TextView) info.findViewById(R.id.text_nickname)).getText().toString());
        // A fresh owner's gender shows as unknown. Choosing item_2 in the dialog shows 女 and
        // stores gender 1 on the server.
        assertEquals("未知", gender.getText().toString());
        click(info, R.id.item_gender);
        dialog().findViewById(R.id.item_2).performClick();
        awaitToast("设置成功");
        assertEquals("女", gender.getText().toString());
        assertEquals(1, api("v1/user/4", BaseConfig.token).getAsJsonObject("data").get("gender").getAsInt());
    }

    @Test
    public void j88_ownerChangesNickname() {
        loggedInOwner("13800000001");
        // A controller is used so the profile screen can be resumed after the nickname screen
        // finishes and show the new name.
        ActivityController<InformationActivity> c = Robolectric.buildActivity(InformationActivity.class).setup();
        TextView name = c.get().findViewById(R.id.text_nickname);
        await(() -> name.getText().length() > 0);
        click(c.get(), R.id.item_nickname);
        SetNickNameActivity set = next(c.get(), SetNickNameActivity.class);
        // The nickname screen opens pre-filled with the current name.
        assertEquals(name.getText().toString(), ((TextView) set.findViewById(R.id.edit_nickname)).getText().toString());
        // An empty name is refused at once with a toast and no wait, before any request. "老王" then
        // saves, closes the screen and is stored on the server.
        type(set, R.id.edit_nickname, "");
        click(set, R.id.btn_submit);
        assertEquals("请输入名称", toast());
        type(set, R.id.edit_nickname, "老王");
        click(set, R.id.btn_submit);
        awaitToast("设置成功");
        assertTrue(set.isFinishing());
        c.pause().resume();
        await(() -> name.getText().toString().equals("老王"));
        assertEquals("老王", api("v1/user/4", BaseConfig.token).getAsJsonObject("data").get("nickname").getAsString());
    }

    /**
     * Downloads the whole resource at url and returns its byte count, used to check that a stored
     * avatar URL serves content.
     */
    static int fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void j89_ownerAndShopChangeAvatar() throws Exception {
        loggedInOwner("13800000001");
        InformationActivity info = start(InformationActivity.class);
        await(() -> BaseConfig.avatar_url.contains("://")); // the screen's own profile fetch has landed
        click(info, R.id.item_avatar);
        InformationAvatarActivity avatar = next(info, InformationAvatarActivity.class);
        assertEquals("设置头像", title(avatar));
        click(avatar, R.id.btn_select);
        pickPhoto(avatar, 101, photo());
        awaitToast("设置成功");
        assertTrue(avatar.isFinishing());
        // The avatar URL the server stores for the owner is the one the app keeps in
        // BaseConfig.avatar_url, and fetching it returns at least one byte.
        String url = api("v1/user/4", BaseConfig.token).getAsJsonObject("data").get("avatar").getAsString();
        assertEquals(url, BaseConfig.avatar_url);
        assertTrue(fetch(url) > 0);

        // Same picker flow logged in as a shop: the shop's new image lands in first_img of its
        // repair record, matching BaseConfig.avatar_url.
        String shop = loggedInShop("13900000001", "好修车", 27.8, 120.65).get("token").getAsString();
        InformationAvatarActivity shopAvatar = start(InformationAvatarActivity.class);
        click(shopAvatar, R.id.btn_select);
        pickPhoto(shopAvatar, 101, photo());
        awaitToast("设置成功");
        assertEquals(BaseConfig.avatar_url, api("v1/repair", shop).getAsJsonObject("data").get("first_img").getAsString());
    }

    @Test
    public void clipFrameOfAViewSetInFromItsParentsEdge() {
        ClipView clip = new ClipView(RuntimeEnvironment.getApplication());
        // The left offset of 100 must not leak into the frame: the cut width depends only on the
        // view's 400px width less an 8dp margin on each side. Where 8dp is 8px that gives 400 - 16
        // = 384.
        clip.layout(100, 0, 500, 1000); // 100px in from the parent's left edge
        Bitmap cut = clip.clipBitmap(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888));
        int margin = DisplayUtil.dip2px(RuntimeEnvironment.getApplication(), 8);
        assertEquals(400 - 2 * margin, cut.getWidth());
    }
}
