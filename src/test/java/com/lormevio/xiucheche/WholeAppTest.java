package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static com.lormevio.xiucheche.ShopOrderTest.answer;
import static com.lormevio.xiucheche.ShopOrderTest.app;
import static com.lormevio.xiucheche.ShopOrderTest.myOrders;
import static com.lormevio.xiucheche.ShopOrderTest.page;
import static com.lormevio.xiucheche.ShopOrderTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's main path across both roles, each through its own screens, against one server in one app process. */
public class WholeAppTest extends AppTest {
    static final String OWNER = "13800000001", SHOP = "13900000001";

    /** Logs in as this role the way the app does: the role choice, then the login screen (saved accounts log in by themselves). */
    static LoginActivity logIn(int role, String mobile) {
        ShadowToast.reset();
        LoginActivity l = AccountTest.login(role);
        if (text(l, R.id.edit_phone).isEmpty()) {
            type(l, R.id.edit_phone, mobile);
            type(l, R.id.edit_password, "123456");
            click(l, R.id.btn_submit);
        }
        String main = (role == 0 ? MainMenuUserActivity.class : MainRepairActivity.class).getName();
        // with a token, the role choice also opened a login screen at once: pass over it
        await(() -> {
            while (shadowOf(l).peekNextStartedActivity() != null && !main.equals(shadowOf(l).peekNextStartedActivity().getComponent().getClassName())) {
                shadowOf(l).getNextStartedActivity();
            }
            return shadowOf(l).peekNextStartedActivity() != null;
        });
        assertEquals("登陆成功！", toast());
        return l;
    }

    /** The shop's dashboard its login opens, laid out before onResume asks the server, as on a device. */
    static View dashboard(LoginActivity login) {
        Intent i = shadowOf(login).getNextStartedActivity();
        return page(Robolectric.buildActivity(MainRepairActivity.class, i).create().start().postCreate(null).visible().resume().get(), 0);
    }

    @Test
    public void ownerAndShopMeetThroughTheServer() {
        // set-up: an onboarded shop beside the owner with a technician, the owner's position, the shop's order socket
        // service handed to its dashboard as the system binds it
        api("v1/artisan", shop(SHOP, "城东汽修", 28.0, 120.65).get("token").getAsString(), "username", "张师傅");
        OwnerOrderTest.fix();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        bindOrderSocket();

        // the owner signs up from the login screen and logs in
        SelectActivity select = start(SelectActivity.class);
        click(select, R.id.img_1);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        click(c.get(), R.id.text_registered_repair);
        RegActivityUser reg = next(c.get(), RegActivityUser.class);
        type(reg, R.id.edit_phone, OWNER);
        click(reg, R.id.btn_send);
        await(() -> text(reg, R.id.btn_send).equals("重新发送(60s)"));
        type(reg, R.id.edit_yanshengma, server.smsCode(OWNER));
        type(reg, R.id.edit_password, "123456");
        click(reg, R.id.btn_reg);
        awaitToast("注册成功");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        c.pause().resume();
        click(c.get(), R.id.btn_submit);
        awaitToast("登陆成功！");
        MainMenuUserActivity home = next(c.get(), MainMenuUserActivity.class);
        await(() -> BaseConfig.latitude != 0);
        api("v1/car", BaseConfig.token, "type", "1", "brand", "大众", "vehicle", "朗逸", "plate_no", "浙C12345", "car_num", "LSVAB1234");

        // the owner posts a repair request and waits, the websocket open
        click(home, R.id.btn_repair);
        PostRescueCrdinaryActivity post = next(home, PostRescueCrdinaryActivity.class);
        await(() -> "浙C12345".equals(text(post, R.id.text_cartype)));
        type(post, R.id.edit_info, "刹车异响");
        click(post, R.id.btn_post);
        awaitToast("发布成功");
        Intent socket = shadowOf(post).getNextStartedService();
        back(home, post);
        java.util.List<String> actions = localActions(SocketService.LOCAL_BROADCAST_SERVICE);
        Robolectric.buildService(SocketService.class, socket).create().startCommand(0, 1);
        await(() -> actions.contains("onOpen"));

        // the shop logs in, finds the request among its open orders and takes it; the owner is told
        View main = dashboard(logIn(1, SHOP));
        main.findViewById(R.id.menu_repair_order).performClick();
        OrderRepairActivity open = next(ShopOrderTest.activityOf(main), OrderRepairActivity.class);
        assertEquals("浙C12345", text(row(open, 0), R.id.text_carnum));
        row(open, 0).findViewById(R.id.btn_ok).performClick();
        answer("接单成功", DialogInterface.BUTTON_POSITIVE);
        await(() -> home.findViewById(R.id.card_repair_info).isShown());
        assertEquals("城东汽修", text(home, R.id.card_repair_name));
        assertEquals("修理方已接单，点击导航按钮开始导航", text(home, R.id.card_repair_info_text));

        // the car arrives; the shop sends a repair list with a part and its technician
        View tab = myOrders(0);
        row(tab, 0).findViewById(R.id.btn_ok).performClick();
        answer("已确认到店", DialogInterface.BUTTON_POSITIVE);
        tab = myOrders(1);
        row(tab, 0).findViewById(R.id.layout_sendlist).performClick();
        SendRepairListActivityRepair send = next(ShopOrderTest.activityOf(tab), SendRepairListActivityRepair.class);
        type(send, R.id.edit_licheng, "12000");
        type(send, R.id.edit_money, "80");
        click(send, R.id.btn_add_repair_type);
        Intent toAdd = shadowOf(send).peekNextStartedActivity();
        AddRepairTypeActivity add = next(send, AddRepairTypeActivity.class);
        type(add, R.id.edit_name, "刹车片");
        type(add, R.id.edit_unit_price, "50");
        type(add, R.id.edit_number, "2");
        click(add, R.id.toolbar_save);
        shadowOf(send).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        click(send, R.id.item_add_jigong);
        Intent toPick = shadowOf(send).peekNextStartedActivity();
        SelectEnginemanActivity pick = next(send, SelectEnginemanActivity.class);
        row(pick, 0);
        click(pick, R.id.toolbar_save);
        shadowOf(send).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("180.00", text(send, R.id.text_money));
        click(send, R.id.btn_send);
        awaitToast("发送成功");

        // the owner agrees to it
        logIn(0, OWNER);
        MyOrderActivity mine = OwnerOrderTest.orders();
        OwnerOrderTest.row(OwnerOrderTest.tab(mine, 1), 0).findViewById(R.id.btn_look_repair_list).performClick();
        GetMaintainListActivity list = next(mine, GetMaintainListActivity.class);
        await(() -> text(list, R.id.text_money).equals("180.00"));
        assertEquals("张师傅", text(list, R.id.text_jishi));
        click(list, R.id.btn_ok);
        awaitMessage("已同意该维修清单");

        // the shop marks the repair complete, no trial period
        logIn(1, SHOP);
        tab = myOrders(1);
        row(tab, 0).findViewById(R.id.btn_repair_complete).performClick();
        ((CheckBox) dialog().findViewById(R.id.check_0)).setChecked(true);
        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer("修理完成，等待车主付款", DialogInterface.BUTTON_POSITIVE);

        // the owner pays offline, then rates the shop
        logIn(0, OWNER);
        mine = OwnerOrderTest.orders();
        OwnerOrderTest.row(OwnerOrderTest.tab(mine, 2), 0).findViewById(R.id.btn_pay).performClick();
        Dialog pay = dialog();
        await(() -> text(pay, R.id.text_youhuiquan).length() > 0);
        assertEquals("￥180.00", text(pay, R.id.text_money));
        MoneyTest.pay(pay, R.id.item_xianxia);
        awaitMessage("已确认线下支付，订单完成");
        mine = OwnerOrderTest.orders();
        ListView done = OwnerOrderTest.tab(mine, 3);
        OwnerOrderTest.pick(done, 0);
        OrderInfoActivity info = next(mine, OrderInfoActivity.class);
        await(() -> info.findViewById(R.id.btn_replys).isShown());
        click(info, R.id.btn_replys);
        EvaluationActivity rate = next(info, EvaluationActivity.class);
        ((RatingBar) rate.findViewById(R.id.ratingbar_server)).setRating(3);
        type(rate, R.id.edit_info, "修得很好");
        click(rate, R.id.btn_replys);
        awaitToast("提交成功");

        // the shop's dashboard: today's order, its income and the new score
        View today = dashboard(logIn(1, SHOP));
        await(() -> text(today, R.id.text_item_dingdanwancheng).equals("订单完成(1)"));
        assertEquals("1", text(today, R.id.text_order_size));
        assertEquals("180.0", text(today, R.id.text_income));
        assertEquals("4.0", text(today, R.id.text_score));
    }
}
