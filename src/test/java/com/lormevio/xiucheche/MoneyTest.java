/*
 * Tests the payment screens and the owner's and shop's wallets under Robolectric, checking what
 * the screens show and the order and balance data read back through the API helper. readyToPay
 * logs the owner in and creates the shop on its first call only, keeping the shop in shopData.
 * Each call then sets the owner's balance and pushes a fresh order through the shop's work steps,
 * so one test can make several orders. asShop overwrites BaseConfig to act as that shop.
 * ownerMoney and shopMoney read balances with tokens taken from the server's records or shopData,
 * so they work whichever role BaseConfig holds. noPaymentYet clears the recorded WeChat request
 * and Alipay order info before each test.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.lormevio.xiucheche.pay.AliPay;
import com.lormevio.xiucheche.pay.WX_Pay;
import com.lormevio.xiucheche.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area E (money): paying orders, coupons, the owner's wallet and recharge, bills, bank cards, the shop's wallet. */
public class MoneyTest extends AppTest {
    static final String OWNER = "13800000001", SHOP = "13900000001";
    /**
     * Set by the first readyToPay call in a test and reused by later calls and by asShop. It stays
     * null in tests that never call readyToPay.
     */
    JsonObject shopData;

    /** A logged-in owner (with this balance) and an order a shop finished at this price (status 5, unpaid); answers its oid. */
    int readyToPay(double price, int trialDays, double balance) {
        // The shop is created only once per test. A second readyToPay makes another order with the
        // same shop and owner.
        if (shopData == null) {
            loggedInOwner(OWNER);
            shopData = shop(SHOP, "好车修理厂", 28.0, 120.6);
        }
        // The balance is written straight into the server's owner record, so it is reset on every
        // call, even when the owner already exists.
        server.db.ownerByMobile(OWNER).money = balance;
        String shop = shopData.get("token").getAsString();
        int oid = api("v1/helpOrder", BaseConfig.token, "location", "28.0,120.6", "car_plate", "浙C12345", "address", "车站大道")
                .getAsJsonObject("data").get("oid").getAsInt();
        api("v1/take_order", shop, "oid", "" + oid);
        api("v1/confirm_ahead", shop, "oid", "" + oid);
        // The price passed goes in as man_hour with an empty parts list. j60 therefore expects the
        // full price, 120, as the amount due.
        api("v1/maintain", shop, "oid", "" + oid, "man_hour", "" + price, "fitting", "[]");
        api("v1/allowMaintain", BaseConfig.token, "oid", "" + oid, "is_confirm", "1");
        // trialDays is sent as trial_time. In j60, 7 shows "该订单为7天试用时间" in the pay dialog.
        api("v1/under_over", shop, "oid", "" + oid, "trial_time", "" + trialDays);
        return oid;
    }

    /** The app state of the shop's login. */
    void asShop() {
        // Mirrors what a shop login leaves in BaseConfig: user type 1, token, phone, repair id and
        // store name. Screens started after this act as the shop.
        BaseConfig.userType = 1;
        BaseConfig.token = shopData.get("token").getAsString();
        BaseConfig.phone = SHOP;
        BaseConfig.id_repair = shopData.get("id").getAsString();
        BaseConfig.store_name = "好车修理厂";
    }

    OrderInfoActivity orderInfo(int oid) {
        // Opens the order detail screen for oid with order_status 2, the form that shows the pay
        // button once loaded.
        return start(OrderInfoActivity.class, new Intent().putExtra("order_status", 2).putExtra("oid", oid));
    }

    /** Presses the detail screen's pay button: the pay dialog, once its coupon count is loaded. */
    Dialog payDialog(OrderInfoActivity a) {
        await(() -> a.findViewById(R.id.btn_pay).getVisibility() == View.VISIBLE);
        click(a, R.id.btn_pay);
        Dialog d = dialog();
        // The coupon line fills only after the coupon list has loaded. Waiting for it keeps the
        // counts that tests read from being empty.
        await(() -> text(d, R.id.text_youhuiquan).length() > 0);
        return d;
    }

    /** Chooses a way in the pay dialog and presses 立即支付. */
    static void pay(Dialog d, int item) {
        d.findViewById(item).performClick();
        d.findViewById(R.id.btn_pay).performClick();
    }

    /** Balance payment: the keypad dialog opens and asks for the SMS code; types it (or, not right, another). */
    void payByBalance(Dialog d, boolean right) {
        pay(d, R.id.item_yue);
        // The keypad dialog is taken before the toast is awaited, so dialog() returns the keypad
        // and not a later dialog.
        Dialog keys = dialog();
        awaitToast("验证码请求已发送");
        // Maps digit d to its keypad button k[d], so each character of the code presses one
        // button.
        int[] k = {R.id.keyboard_btn_0, R.id.keyboard_btn_1, R.id.keyboard_btn_2, R.id.keyboard_btn_3, R.id.keyboard_btn_4,
                R.id.keyboard_btn_5, R.id.keyboard_btn_6, R.id.keyboard_btn_7, R.id.keyboard_btn_8, R.id.keyboard_btn_9};
        // Reads the code the server issued for the owner.
        String code = server.smsCode(OWNER);
        // For a wrong code only the first digit is bumped by one, wrapping 9 to 0: "4821" becomes
        // "5821" and "9035" becomes "0035". The length stays the same, so the full code is still
        // typed.
        code = right ? code : (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        for (char c : code.toCharArray()) {
            keys.findViewById(k[c - '0']).performClick();
        }
    }

    /** The rows of a list screen once loaded: row i's view. */
    static View row(Activity a, int count, int i) {
        ListView list = a.findViewById(R.id.list);
        // Waits on the adapter's count, not laid-out children, so it works before the list has
        // been laid out.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // getView with no recycled view builds a detached row from the adapter, which is enough
        // for reading its texts.
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(Activity a, int i) {
        ListView list = a.findViewById(R.id.list);
        // The click passes i as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    JsonObject order(int oid) {
        return api("v1/u_finish_detail", BaseConfig.token, "oid", "" + oid).getAsJsonObject("data");
    }

    String ownerMoney() {
        // Uses the owner's server-side token, not BaseConfig.token, so it still reads the owner's
        // balance after asShop.
        return api("v1/left/0", server.db.ownerByMobile(OWNER).token).getAsJsonObject("data").get("money").getAsString();
    }

    String shopMoney() {
        return api("v1/rr_wallet", shopData.get("token").getAsString()).getAsJsonObject("data").get("money").getAsString();
    }

    @Before
    public void noPaymentYet() {
        // Both recorded payment values are cleared, so a wait on them or an assertion in a test
        // sees only a payment that test started.
        WXAPIFactory.lastReq = null;
        PayTask.lastOrderInfo = null;
    }

    MainMenuUserActivity ownerHome() {
        return start(MainMenuUserActivity.class);
    }

    @Test
    public void j60_ownerPaysOrderFromBalanceWithSmsCode() {
        int oid = readyToPay(120, 7, 200);
        Dialog d = payDialog(orderInfo(oid));
        // The dialog shows one coupon available on a 120 order. With 7 trial days the offline item
        // is hidden in this setup.
        assertEquals("￥120.00", text(d, R.id.text_money));
        assertEquals("1张可用", text(d, R.id.text_youhuiquan));
        assertEquals("该订单为7天试用时间", text(d, R.id.text_yanchi));
        assertEquals(View.GONE, d.findViewById(R.id.item_xianxia).getVisibility());
        payByBalance(d, true);
        awaitToast("支付成功");
        JsonObject o = order(oid);
        assertEquals(7, o.get("status").getAsInt());
        assertEquals("余额支付", o.get("pay_type_name").getAsString());
        // The balance payment moves 120 from the owner's 200 to the shop: 200 - 120 = 80 left, 120
        // credited. The order reaches status 7.
        assertEquals("80.00", ownerMoney());
        assertEquals("120.00", shopMoney());
    }

    @Test
    public void j61_ownerPicksCouponAndPaysOffline() {
        // Price 150 and no trial days. Here the offline way is offered.
        int oid = readyToPay(150, 0, 0);
        OrderInfoActivity a = orderInfo(oid);
        Dialog d = payDialog(a);
        assertEquals(View.VISIBLE, d.findViewById(R.id.item_xianxia).getVisibility());
        d.findViewById(R.id.item_youhuiquan).performClick();
        // The coupon screen's intent is peeked before next() takes it, so the same intent can
        // later carry the result back to the detail screen.
        Intent started = shadowOf(a).peekNextStartedActivity();
        CouponActivity c = next(a, CouponActivity.class);
        // Row 1 is the coupon needing 300, above the 150 price. It is dimmed to alpha 0.5, and
        // tapping it does not close the screen, while tapping row 0, the 100 coupon, does.
        View over = row(c, 2, 1);
        assertEquals("满300可用", text(over, R.id.text_num_info));
        assertEquals(0.5f, over.findViewById(R.id.text_num).getAlpha(), 0);
        tapRow(c, 1);
        assertFalse(c.isFinishing());
        tapRow(c, 0);
        assertTrue(c.isFinishing());
        // Robolectric does not pass results between activities by itself. The coupon screen's
        // result code and intent are delivered to the detail screen by hand.
        shadowOf(a).receiveResult(started, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("满100可用", text(d, R.id.text_youhuiquan));
        pay(d, R.id.item_xianxia);
        awaitMessage("已确认线下支付，订单完成");
        JsonObject o = order(oid);
        // The 10 off the 100 coupon gives 150 - 10 = 140 actual price. The owner is left with one
        // coupon.
        assertEquals("10.00", o.get("discount_price").getAsString());
        assertEquals("140.00", o.get("actual_price").getAsString());
        assertEquals("线下支付", o.get("pay_type_name").getAsString());
        assertEquals(1, api("v1/coupons", BaseConfig.token).getAsJsonArray("data").size());
    }

    @Test
    public void stoppedCouponIsNotPicked() {
        loggedInOwner(OWNER);
        // Only the coupon whose max is 100 is marked stopped. With a max of 150 passed in, its row
        // is dimmed and tapping it does not pick it.
        server.db.coupons.values().forEach(k -> k.isStop = k.max == 100 ? 1 : 0);
        CouponActivity c = start(CouponActivity.class, new Intent().putExtra("max", 150.0));
        assertEquals(0.5f, row(c, 2, 0).findViewById(R.id.text_num).getAlpha(), 0);
        tapRow(c, 0);
        assertFalse(c.isFinishing());
    }

    @Test
    public void j62_ownerListsCouponsFromDrawer() {
        loggedInOwner(OWNER);
        MainMenuUserActivity home = ownerHome();
        click(home, R.id.item_coupon);
        CouponActivity c = next(home, CouponActivity.class);
        View first = row(c, 2, 0);
        // The first of the owner's two coupons shows 10 off, the 100 threshold, its name and a
        // date range with "至".
        assertEquals("10", text(first, R.id.text_num));
        assertEquals("满100可用", text(first, R.id.text_num_info));
        assertEquals("新人优惠券", text(first, R.id.text_name));
        assertTrue(text(first, R.id.text_info).contains("至"));
        tapRow(c, 0);
        assertFalse(c.isFinishing());
    }

    @Test
    public void j63_ownerSeesBalanceFromDrawer() {
        loggedInOwner(OWNER);
        server.db.ownerByMobile(OWNER).money = 88.5;
        MainMenuUserActivity home = ownerHome();
        click(home, R.id.item_balance);
        BalanceActivity b = next(home, BalanceActivity.class);
        // The balance set on the server as 88.5 is shown with two decimals.
        await(() -> text(b, R.id.text_balance).equals("88.50"));
        click(b, R.id.item_rechange);
        next(b, UserRechangeActivity.class);
    }

    @Test
    public void j64_rechargeGoesToBillingStandInAndStaysUnpaid() {
        loggedInOwner(OWNER);
        BalanceActivity b = start(BalanceActivity.class);
        click(b, R.id.item_chongzhi);
        UserRechangeActivity r = next(b, UserRechangeActivity.class);
        // Submitting with no amount is refused at once with a toast.
        click(r, R.id.btn_submit);
        assertEquals("请输入充值金额", toast());
        type(r, R.id.edit_amount, "50");
        click(r, R.id.btn_submit);
        // The default way sends a WeChat pay request whose prepayId starts with "wx".
        await(() -> WXAPIFactory.lastReq instanceof PayReq);
        assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.startsWith("wx"));
        click(r, R.id.item_select);
        Dialog pick = dialog();
        pick.findViewById(R.id.item_zhifubao).performClick();
        pick.findViewById(R.id.btn_select).performClick();
        assertEquals("支付宝", text(r, R.id.text_pay_type));
        click(r, R.id.btn_submit);
        // After switching to Alipay the payment answers as failed. The order info still carries
        // the amount as URL-encoded JSON, total_amount "50.00", and the owner's balance stays
        // 0.00.
        awaitMessage("充值失败");
        assertTrue(PayTask.lastOrderInfo.contains("total_amount%22%3A%2250.00%22"));
        assertEquals("0.00", ownerMoney());
    }

    @Test
    public void j65_wechatPayResultIsShownAndCloses() {
        // The extras are the keys WeChat's SDK reads back from a response intent. Error code 0
        // shows the success toast and -2 the failure toast, and each time the screen finishes.
        Intent paid = new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0);
        WXPayEntryActivity a = start(WXPayEntryActivity.class, paid);
        assertEquals("支付成功！", toast());
        assertTrue(a.isFinishing());
        a = start(WXPayEntryActivity.class, new Intent(paid).putExtra("_wxapi_baseresp_errcode", -2));
        assertEquals("支付失败！", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void paymentsStartedOnTheDevice() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // the WeChat request the app signs itself carries its time in seconds
        new WX_Pay(a, "wx1").pay("wx1", "1900000109", "wx2014102720093955", "key1");
        long sent = Long.parseLong(((PayReq) WXAPIFactory.lastReq).timeStamp);
        // The timestamp must be within 60 seconds of now counted in seconds. A millisecond value
        // would be about a thousand times larger and fail.
        assertTrue("" + sent, Math.abs(System.currentTimeMillis() / 1000 - sent) < 60);
        // a second Alipay payment made before the first one answers: each answer goes to its own payment
        List<String> answers = new ArrayList<>();
        // Two AliPay objects with their own listeners exist, but only the first is started and
        // joined. Exactly one answer, the first's failure, must arrive, so the second payment's
        // listener gets nothing.
        AliPay first = new AliPay(a, "order1").setOnPayListener(payListener(answers, "first"));
        new AliPay(a, "order2").setOnPayListener(payListener(answers, "second"));
        first.start();
        first.join();
        await(() -> !answers.isEmpty());
        assertEquals(List.of("first unpaid"), answers);
    }

    static AliPay.OnPayListener payListener(List<String> answers, String name) {
        return new AliPay.OnPayListener() {
            @Override
            public void onPaySuccess() {
                answers.add(name + " paid");
            }

            @Override
            public void onPayError() {
                answers.add(name + " unpaid");
            }
        };
    }

    @Test
    public void j66_ownerAndShopSeeTheirBills() {
        int oid = readyToPay(120, 7, 200);
        api("v1/payCaptcha", BaseConfig.token, "oid", "" + oid);
        // Pays through the API with type 3, the balance way with the SMS code, so the test can go
        // straight to the bills.
        api("v1/pay", BaseConfig.token, "oid", "" + oid, "type", "3", "use_coupon", "0", "captcha", server.smsCode(OWNER));
        String num = order(oid).get("order_num").getAsString();
        BalanceActivity b = start(BalanceActivity.class);
        click(b, R.id.item_bill);
        BillActivity bills = next(b, BillActivity.class);
        View line = row(bills, 1, 0);
        // The owner's bill line names the order number and shows -120.00. The shop's bill, read
        // after asShop, shows the same payment as +120.00 income.
        assertEquals("订单支付 " + num, text(line, R.id.text_title));
        assertEquals("-120.00", text(line, R.id.text_money));
        asShop();
        WalletActivityRepair w = start(WalletActivityRepair.class);
        click(w, R.id.item_zhangdan);
        line = row(next(w, BillActivity.class), 1, 0);
        assertEquals("订单收入 " + num, text(line, R.id.text_title));
        assertEquals("+120.00", text(line, R.id.text_money));
    }

    @Test
    public void j67_ownerSeesBankCards() {
        loggedInOwner(OWNER);
        // The card is added through the API before the screen opens, so the list shows one row and
        // hides the empty-list label.
        api("v1/add_bank_card", BaseConfig.token, "bankName", "工商银行", "bankNum", "6222020200112233445", "username", "张三");
        BalanceActivity b = start(BalanceActivity.class);
        click(b, R.id.item_bankcard);
        BankCardActivity cards = next(b, BankCardActivity.class);
        View card = row(cards, 1, 0);
        assertEquals("工商银行", text(card, R.id.text_bank));
        // The masked number keeps only the last four digits, 3445 of 6222020200112233445.
        assertEquals("**** **** **** 3445", text(card, R.id.text_number));
        assertEquals("张三", text(card, R.id.text_name));
        assertEquals(View.GONE, cards.findViewById(R.id.text_none).getVisibility());
    }

    @Test
    public void j68_ownerAddsBankCard() {
        loggedInOwner(OWNER);
        // A controller is kept so the card list can be resumed after the add screen finishes and
        // show the new card.
        ActivityController<BankCardActivity> cards = Robolectric.buildActivity(BankCardActivity.class).setup();
        await(() -> cards.get().findViewById(R.id.text_none).getVisibility() == View.VISIBLE);
        click(cards.get(), R.id.btn_add);
        AddBankCardActivity add = next(cards.get(), AddBankCardActivity.class);
        // Checks run in order, each with its own toast: bank name, then number, then a length of
        // exactly 19. The 12-digit number is refused. "6227000012345678901" has 19 digits and
        // passes, shown afterwards as ending 8901.
        click(add, R.id.btn_submit);
        assertEquals("请输入银行卡名称", toast());
        type(add, R.id.edit_bank, "建设银行");
        click(add, R.id.btn_submit);
        assertEquals("请输入卡号", toast());
        type(add, R.id.edit_number, "622700001234");
        click(add, R.id.btn_submit);
        assertEquals("银行卡号必须为19位", toast());
        type(add, R.id.edit_name, "李四");
        type(add, R.id.edit_number, "6227000012345678901");
        click(add, R.id.btn_submit);
        awaitToast("添加成功");
        assertTrue(add.isFinishing());
        cards.pause().resume();
        assertEquals("**** **** **** 8901", text(row(cards.get(), 1, 0), R.id.text_number));
    }

    @Test
    public void j69_shopSeesWalletFromDashboard() {
        int oid = readyToPay(120, 7, 200);
        api("v1/payCaptcha", BaseConfig.token, "oid", "" + oid);
        // Balance payment through the API credits the shop 120 before its wallet is opened.
        api("v1/pay", BaseConfig.token, "oid", "" + oid, "type", "3", "use_coupon", "0", "captcha", server.smsCode(OWNER));
        asShop();
        // Called before the shop's main screen starts.
        bindOrderSocket();
        MainRepairActivity main = start(MainRepairActivity.class);
        click(main, R.id.layout_income_main);
        WalletActivityRepair w = next(main, WalletActivityRepair.class);
        await(() -> text(w, R.id.text_amount).equals("120.00"));
        assertEquals("120.00", text(w, R.id.text_amount_today));
        assertEquals("1", text(w, R.id.text_list_today));
        // Total and today's income are both the single payment of 120.00. Today's count is 1 and
        // the score shows 5.0.
        assertEquals("5.0", text(w, R.id.text_score));
    }

    @Test
    public void j70_shopWithdrawsToChosenBankCard() {
        readyToPay(120, 7, 0);
        // The shop's balance is set on the server to 300, so the wallet and withdrawal screens
        // show 300.00.
        server.db.shopByMobile(SHOP).money = 300;
        asShop();
        api("v1/add_bank_card", BaseConfig.token, "bankName", "农业银行", "bankNum", "6228480012345678901", "username", "王五");
        WalletActivityRepair w = start(WalletActivityRepair.class);
        await(() -> text(w, R.id.text_amount).equals("300.00"));
        click(w, R.id.item_tixian);
        RepairWithDrawActivity draw = next(w, RepairWithDrawActivity.class);
        assertEquals("余额为300.00，", text(draw, R.id.text_yue));
        click(draw, R.id.item_bankcard);
        // Peeked before next() takes it, so the card screen's result can be delivered back to the
        // withdrawal screen with the same intent.
        Intent started = shadowOf(draw).peekNextStartedActivity();
        BankCardActivity cards = next(draw, BankCardActivity.class);
        row(cards, 1, 0);
        tapRow(cards, 0);
        shadowOf(draw).receiveResult(started, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("农业银行", text(draw, R.id.text_bankcardname));
        type(draw, R.id.edit_money, "100");
        click(draw, R.id.btn_submit);
        awaitMessage("提现申请已提交，预计1-3个工作日到账");
        // Withdrawing 100 of 300 leaves 200.00, and the shop's newest bill records -100.
        assertEquals("200.00", shopMoney());
        assertEquals(-100, api("v1/rr_bills", BaseConfig.token).getAsJsonArray("data").get(0).getAsJsonObject()
                .get("money").getAsDouble(), 0);
    }

    @Test
    public void balancePaymentRefusesShortBalanceAndWrongCode() {
        // Balance 50 is below the 120 price, so even the right code gets the short-balance toast.
        int oid = readyToPay(120, 7, 50);
        Dialog d = payDialog(orderInfo(oid));
        payByBalance(d, true);
        awaitToast("余额不足");
        server.db.ownerByMobile(OWNER).money = 200;
        // A fresh detail screen and dialog are used for the second try. With the balance raised to
        // 200 a wrong code is refused, and the order stays unpaid with no money moved.
        d = payDialog(orderInfo(oid));
        payByBalance(d, false);
        awaitToast("验证码错误");
        assertEquals(0, order(oid).get("is_pay").getAsInt());
        assertEquals("200.00", ownerMoney());
        assertEquals("0.00", shopMoney());
    }

    @Test
    public void alipayAndWechatAnswerUnpaidAndOrderStaysUnpaid() {
        int oid = readyToPay(120, 7, 0);
        OrderInfoActivity a = orderInfo(oid);
        // Alipay answers as failed. Its order info carries the order number as out_trade_no in
        // URL-encoded JSON.
        pay(payDialog(a), R.id.item_zhifu);
        awaitMessage("支付失败");
        String num = order(oid).get("order_num").getAsString();
        assertTrue(PayTask.lastOrderInfo.contains("out_trade_no%22%3A%22" + num));
        // WeChat only sends a request with packageValue "Sign=WXPay". Nothing answers it, so the
        // order stays at status 5, unpaid, and the shop gets nothing.
        pay(payDialog(a), R.id.item_weichat);
        await(() -> WXAPIFactory.lastReq instanceof PayReq);
        assertEquals("Sign=WXPay", ((PayReq) WXAPIFactory.lastReq).packageValue);
        JsonObject o = order(oid);
        assertEquals(5, o.get("status").getAsInt());
        assertEquals(0, o.get("is_pay").getAsInt());
        assertEquals("0.00", shopMoney());
    }

    @Test
    public void payCarriesTheDelayChoice() {
        int oid = readyToPay(120, 7, 0);
        java.util.Map<String, String> sent = new java.util.HashMap<>();
        // Replaces the server's pay route so it records the request's parameters and refuses with
        // code 1010. The refusal message comes back as the toast.
        server.route("v1/pay", r -> {
            sent.putAll(r.p);
            JsonObject refused = new JsonObject();
            refused.addProperty("code", 1010);
            refused.addProperty("msg", "该订单不需要支付");
            return refused;
        });
        Dialog d = payDialog(orderInfo(oid));
        // One click on the delay check makes the request carry is_7day "0", along with the order
        // id.
        d.findViewById(R.id.check_yanchi).performClick();
        pay(d, R.id.item_zhifu);
        awaitToast("该订单不需要支付");
        assertEquals("" + oid, sent.get("oid"));
        assertEquals("0", sent.get("is_7day"));
    }

    @Test
    public void couponIsUsedOnce() {
        int first = readyToPay(150, 0, 0);
        JsonObject c = api("v1/coupons", BaseConfig.token).getAsJsonArray("data").get(0).getAsJsonObject();
        String key = c.get("keys").getAsString();
        // The first order is paid through the API using the owner's only listed coupon, so its key
        // is spent.
        api("v1/pay", BaseConfig.token, "oid", "" + first, "type", "4", "use_coupon", "1", "keys", key);
        int second = readyToPay(150, 0, 0);
        OrderInfoActivity a = orderInfo(second);
        Dialog d = payDialog(a);
        // With the coupon spent the second dialog counts none available.
        assertEquals("0张可用", text(d, R.id.text_youhuiquan));
        d.findViewById(R.id.item_youhuiquan).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // A result carrying the spent key is injected as if picked, so the server is the one that
        // must refuse it. The order stays at status 5.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("coupon_key", key).putExtra("coupon_text", "满100可用"));
        pay(d, R.id.item_xianxia);
        awaitToast("优惠券不可用");
        assertEquals(5, order(second).get("status").getAsInt());
    }

    @Test
    public void withdrawalChecksAndOverBalanceRefused() {
        readyToPay(120, 7, 0);
        server.db.shopByMobile(SHOP).money = 300;
        asShop();
        int bid = api("v1/add_bank_card", BaseConfig.token, "bankName", "农业银行", "bankNum", "6228480012345678901", "username", "王五")
                .getAsJsonObject("data").get("id").getAsInt();
        // money_all gives the screen its balance, 300.00, without opening the wallet.
        RepairWithDrawActivity draw = start(RepairWithDrawActivity.class, new Intent().putExtra("money_all", "300.00"));
        // Each check has its own toast and runs in order: amount, then bank card, then format,
        // then a minimum of 1, then the balance. Each input below fails exactly one check.
        click(draw, R.id.btn_submit);
        assertEquals("请输入提现金额", toast());
        type(draw, R.id.edit_money, "100");
        click(draw, R.id.btn_submit);
        assertEquals("请选择银行卡", toast());
        click(draw, R.id.item_bankcard);
        Intent started = shadowOf(draw).getNextStartedActivity();
        // The card screen's result is faked with the id returned by add_bank_card, so the card
        // check passes.
        shadowOf(draw).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("bankcard_id", bid).putExtra("bank_name", "农业银行"));
        // "1.2.3" and "." fail the format checks with different messages, and 0.5 fails the 1 yuan
        // minimum.
        type(draw, R.id.edit_money, "1.2.3");
        click(draw, R.id.btn_submit);
        assertEquals("输入金额格式错误", toast());
        type(draw, R.id.edit_money, ".");
        click(draw, R.id.btn_submit);
        assertEquals("金额格式错误", toast());
        type(draw, R.id.edit_money, "0.5");
        click(draw, R.id.btn_submit);
        assertEquals("提现金额最低1元", toast());
        // 500 passes the local checks but is above the 300 balance, so the refusal comes after a
        // request and is awaited.
        type(draw, R.id.edit_money, "500");
        click(draw, R.id.btn_submit);
        awaitToast("可提现余额不足");
        // text_all withdraws the whole balance, 300, leaving the shop at 0.00.
        click(draw, R.id.text_all);
        awaitMessage("提现申请已提交，预计1-3个工作日到账");
        assertEquals("0.00", shopMoney());
    }
}
