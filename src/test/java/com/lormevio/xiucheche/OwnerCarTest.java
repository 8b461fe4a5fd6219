/*
 * Drives the owner's car screens under Robolectric against the test server, and checks both what
 * the views show and what the server's car list returns. The setup logs an owner in and gives them
 * one car. Each test then works the list, add, edit or VIN-photo screens. The setup's token is
 * used by every direct server call. car adds a car and answers its gid, and cars reads the list
 * back so that screen actions can be confirmed on the server side. vinPhoto renders a Code 128
 * barcode into a PNG in the app cache, which is what the recognition screen is handed.
 */
package com.lormevio.xiucheche;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.lormevio.xiucheche.utils.OCRUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.lormevio.xiucheche.OwnerOrderTest.list;
import static com.lormevio.xiucheche.OwnerOrderTest.pick;
import static com.lormevio.xiucheche.OwnerOrderTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Area C: the owner's cars (J40–J42) through the real screens against the server. */
public class OwnerCarTest extends AppTest {
    /**
     * Session token of the owner logged in by the setup, passed to every direct server call in
     * this class.
     */
    String tok;

    @Before
    public void owner() {
        // Runs before each test, so each test begins with this owner holding the car with plate
        // 浙C12345; j42 edits that car and the empty-list test deletes it.
        tok = loggedInOwner("13800000001").get("token").getAsString();
        car("浙C12345");
    }

    int car(String plate) {
        // Adds a car through v1/car with fixed type 1, brand, series and VIN, where only the plate
        // varies, and answers the gid from the reply's data object.
        return api("v1/car", tok, "mobile", BaseConfig.phone, "type", "1", "brand", "大众", "vehicle", "朗逸", "plate_no", plate,
                "car_num", "LSVAB12C3D4567890").getAsJsonObject("data").get("gid").getAsInt();
    }

    JsonArray cars() {
        // Reads the owner's cars straight from the server as a JSON array, in the server's order;
        // tests use index 0 for the setup car and 1 for a car added afterwards.
        return api("v1/user_cats", tok, "mobile", BaseConfig.phone).getAsJsonArray("data");
    }

    @Test
    public void j40_ownerSetsDefaultCarAndDeletesOne() {
        // Adding a second car before the screen opens puts the setup car at row 0, marked as in
        // use, and this car at row 1, which offers to be set.
        car("浙C54321");
        CarManagmentActivity c = start(CarManagmentActivity.class);
        ListView l = list(c);
        View r = row(l, 1);
        assertEquals("浙C54321", text(r, R.id.text_carnum));
        assertEquals("轿车", text(r, R.id.text_car_type));
        assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.text_isset).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.text_noset).getVisibility());
        // Setting row 1 must show the success toast, move the in-use mark to that row and be
        // stored on the server as is_use 1.
        r.findViewById(R.id.text_noset).performClick();
        awaitToast("设置成功");
        await(() -> row(l, 1).findViewById(R.id.text_isset).getVisibility() == View.VISIBLE);
        assertEquals(1, cars().get(1).getAsJsonObject().get("is_use").getAsInt());
        // Deleting row 0 goes through a confirm dialog; only after its positive button does the
        // list shrink to the remaining car, both on screen and on the server.
        row(l, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals("你确定要删除当前车辆信息吗？", message(dialog()));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitToast("删除成功");
        await(() -> l.getAdapter().getCount() == 1);
        assertEquals("浙C54321", text(row(l, 0), R.id.text_carnum));
        assertEquals(1, cars().size());
    }

    /** A photo of a VIN label: the VIN's Code 128 barcode, black on white. */
    static String vinPhoto(String vin) throws Exception {
        // Encodes the VIN as an 800×120 module matrix; each true cell becomes a black pixel, so
        // the bitmap is the barcode at that size.
        BitMatrix m = new Code128Writer().encode(vin, BarcodeFormat.CODE_128, 800, 120);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Written as a lossless PNG into the app cache under one fixed name, so each call
        // overwrites the previous photo; the answered path is what the photo picker receives.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vin.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo's pixels reach the OCR host
    public void j41_ownerAddsCarWithTypeAndBrand() throws Exception {
        // Path through the screens: car list, then type list (row 1, which gives the SUV title),
        // then add form, then brand list (row 1) back into the form, then the VIN recognition
        // screen.
        CarManagmentActivity c = start(CarManagmentActivity.class);
        click(c, R.id.btn_add_car);
        AddCardSelectTypeActivity t = next(c, AddCardSelectTypeActivity.class);
        pick(list(t), 1);
        AddCardActivity a = next(t, AddCardActivity.class);
        assertEquals("添加SUV", text(a, R.id.toolbar_text));
        click(a, R.id.btn_select);
        SelectCarBrandActivity b = next(a, SelectCarBrandActivity.class);
        pick(list(b), 1);
        back(a, b);
        assertEquals("宝马", text(a, R.id.edit_pinpai));
        click(a, R.id.text_paizhao);
        AddCardIdentificationActivityNew o = next(a, AddCardIdentificationActivityNew.class);
        click(o, R.id.btn_photo);
        // The first photo is not read as a VIN, so the screen shows a toast and the retry hint and
        // stays open.
        pickPhoto(o, 233, photo());
        awaitToast("未识别到车架号");
        assertEquals("未识别到车架号，请重新拍照", text(o, R.id.text_info));
        click(o, R.id.btn_photo);
        // The second photo is the rendered barcode; once it is read the screen finishes and hands
        // the VIN back to the form.
        pickPhoto(o, 233, vinPhoto("LSVAB1234C2001234"));
        await(o::isFinishing);
        back(a, o);
        assertEquals("LSVAB1234C2001234", text(a, R.id.edit_chejia));
        type(a, R.id.edit_chexi, "X5");
        type(a, R.id.edit_chepai, "浙C88888");
        click(a, R.id.btn_submit);
        awaitToast("添加成功");
        assertTrue(a.isFinishing());
        // The new car comes second in the server's list after the setup car; its type, brand,
        // series, plate and VIN are joined so that one assertion compares them all.
        JsonObject car = cars().get(1).getAsJsonObject();
        assertEquals("SUV 宝马 X5 浙C88888 LSVAB1234C2001234", car.get("type").getAsString() + " " + car.get("brand").getAsString() + " "
                + car.get("vehicle").getAsString() + " " + car.get("cart_plate").getAsString() + " " + car.get("car_num").getAsString());
    }

    @Test
    public void j42_ownerEditsCar() {
        CarManagmentActivity c = start(CarManagmentActivity.class);
        // Tapping row 0 opens the add form in edit mode, prefilled with the setup car and with the
        // submit button labelled for confirming a change.
        pick(list(c), 0);
        AddCardActivity a = next(c, AddCardActivity.class);
        assertEquals("浙C12345", text(a, R.id.edit_chepai));
        assertEquals("确认修改", text(a, R.id.btn_submit));
        type(a, R.id.edit_chexi, "帕萨特");
        click(a, R.id.btn_submit);
        awaitToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals("帕萨特", cars().get(0).getAsJsonObject().get("vehicle").getAsString());
    }

    @Test
    public void carFormNeedsBrandSeriesPlateAndEmptyListShowsPrompt() {
        // The form is opened directly with type 1. Each submit, made with one more field filled,
        // must stop at the next missing field: brand, then series, then plate. None of these
        // attempts may add a car.
        AddCardActivity a = start(AddCardActivity.class, new Intent().putExtra("type", 1).putExtra("carname", "轿车"));
        click(a, R.id.btn_submit);
        assertEquals("请输入品牌", toast());
        type(a, R.id.edit_pinpai, "大众");
        click(a, R.id.btn_submit);
        assertEquals("请输入车系", toast());
        type(a, R.id.edit_chexi, "朗逸");
        click(a, R.id.btn_submit);
        assertEquals("请输入车牌号", toast());
        assertEquals(1, cars().size());
        // Deleting the setup car on the server leaves the owner with no cars, so once the list's
        // adapter is set the screen must show its empty prompt.
        api("v1/delCar", tok, "mobile", BaseConfig.phone, "gid", cars().get(0).getAsJsonObject().get("gid").getAsString());
        CarManagmentActivity c = start(CarManagmentActivity.class);
        ListView l = c.findViewById(R.id.list);
        await(() -> l.getAdapter() != null);
        assertTrue(c.findViewById(R.id.text_drawprompt).isShown());
    }

    @Test
    public void vinPhotoThatCannotBeOpenedIsAnOcrError() {
        List<String> answers = new ArrayList<>();
        // The OCR helper is given the path of a file this test never writes, so the listener must
        // answer exactly once, with the error message and not with success.
        OCRUtil ocr = new OCRUtil(BaseConfig.access_token);
        ocr.setOnTackListener(new OCRUtil.OnOCRListener() {
            @Override
            public void onOCRSuccess(org.json.JSONObject result) {
                answers.add("recognised");
            }

            @Override
            public void onOCRError(Exception e) {
                answers.add(e.getMessage());
            }
        });
        ocr.tack(new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.jpg").getPath());
        await(() -> !answers.isEmpty());
        assertEquals(List.of("识别出错"), answers);
    }
}
