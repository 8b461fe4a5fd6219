package com.lormevio.xiucheche;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.iwf.photopicker.PhotoPickerActivity;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh replacement server per test, the app pointed at it through app.backend,
 * BaseConfig as the app starts, and helpers that drive screens and wait for the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Map<Field, Object> initialConfig;
    protected Server server;

    @Before
    public void startServer() throws Exception {
        if (initialConfig == null) {
            initialConfig = new HashMap<>();
            for (Field f : BaseConfig.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    initialConfig.put(f, f.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> e : initialConfig.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        server = Server.start(0);
        System.setProperty("app.backend", "http://127.0.0.1:" + server.port());
        // the person using the app has granted what it asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void stopServer() {
        settle();
        System.clearProperty("app.backend");
        server.stop();
    }

    /** Each test is a fresh app: the process-wide LocalBroadcastManager forgets the receivers of earlier tests' screens. */
    @After
    public void forgetLocalReceivers() throws Exception {
        Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds (replies arrive from worker threads), then a little longer,
     * so that replies to requests made at the same time land too before the test goes on.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause();
        }
        for (int i = 0; i < 4; i++) {
            pause();
        }
    }

    /** Runs the main looper until no request of the app is on its way, so that no reply lands later, in another test. */
    protected static void settle() {
        await(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> java.util.Arrays.stream(s)
                .anyMatch(e -> e.getClassName().startsWith(com.lormevio.xiucheche.utils.XConnect.class.getName()))));
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that `from` started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    protected static String text(Dialog d, int id) {
        return text(d.findViewById(id));
    }

    /** The first view of this class under v. */
    protected static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    /** Hands the result the child screen finished with back to the screen that started it, as the system does. */
    protected static void back(Activity parent, Activity child) {
        assertTrue("still open", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of an alert dialog (support library's or the platform's). */
    protected static void button(Dialog d, int which) {
        Button b = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog's message, null without one. */
    protected static String message(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Waits for a dialog showing this message. */
    protected static void awaitMessage(String text) {
        await(() -> dialog() != null && dialog().isShowing() && text.equals(message(dialog())));
    }

    /** The shop's order socket service, handed to MainRepairActivity's bindService as the system would. */
    protected static RepairOrderSocketService bindOrderSocket() {
        Application app = RuntimeEnvironment.getApplication();
        RepairOrderSocketService s = Robolectric.buildService(RepairOrderSocketService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RepairOrderSocketService.class), s.new SendBinder());
        return s;
    }

    /** The "action" of every broadcast the app sends within itself under this name from now on. */
    protected static java.util.List<String> localActions(String name) {
        java.util.List<String> actions = new java.util.concurrent.CopyOnWriteArrayList<>();
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        actions.add(intent.getStringExtra("action"));
                    }
                }, new android.content.IntentFilter(name));
        return actions;
    }

    /** The phone's location service. */
    protected static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone's last GPS fix. */
    protected static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** A picture file on the device. */
    protected static String photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Picks this photo in the photo picker the activity just started for this request. */
    protected static void pickPhoto(Activity a, int request, String path) {
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(request, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(path))).putExtra("CAMEAR_PATH", path));
    }

    /** Taps the "+" of this AddPicView and picks a photo in the photo picker it opens. */
    protected static void addPhoto(Activity a, int addPicView) throws Exception {
        ViewGroup pics = a.findViewById(addPicView);
        pics.getChildAt(pics.getChildCount() - 1).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        String path = photo();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(path))).putExtra("CAMEAR_PATH", path));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server the way the app does (form fields; token header when given). */
    protected JsonObject api(String path, String token, String... kv) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + path).openConnection();
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(body.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(b);
            }
            return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An owner account on the server; answers its login's userinfo. */
    protected JsonObject owner(String mobile, String password) {
        api("v1/sign_validate", null, "mobile", mobile);
        api("v1/register", null, "mobile", mobile, "password", password, "signCode", server.smsCode(mobile));
        return api("v1/login", null, "account", mobile, "password", password).getAsJsonObject("data").getAsJsonObject("userinfo");
    }

    /** The app state LoginActivity leaves for a logged-in owner. */
    protected JsonObject loggedInOwner(String mobile) {
        JsonObject u = owner(mobile, "123456");
        BaseConfig.userType = 0;
        BaseConfig.token = u.get("token").getAsString();
        BaseConfig.phone = mobile;
        BaseConfig.id_user = u.get("user_id").getAsString();
        BaseConfig.nickName = u.get("nickname").getAsString();
        BaseConfig.avatar_url = u.get("avatar").getAsString();
        return u;
    }

    /** An onboarded shop at this place; answers its rr_login data. */
    protected JsonObject shop(String mobile, String name, double lat, double lng) {
        api("v1/rr_sign_validate", null, "mobile", mobile);
        String token = api("v2/rr_register", null, "mobile", mobile, "password", "123456", "signCode", server.smsCode(mobile))
                .getAsJsonObject("data").get("token").getAsString();
        api("v2/repair", token, "name", name, "id_card", "330302199001011234", "zone", "浙江省-温州市-鹿城区", "address", "车站大道1号",
                "serveList", "[1,2]", "vehicleList", "[1,2]", "brandList", "[1,2]", "has_rescue", "1", "lat", "" + lat, "lng", "" + lng);
        return api("v2/rr_login", null, "mobile", mobile, "password", "123456").getAsJsonObject("data");
    }

    /** The app state LoginActivity leaves for a logged-in shop. */
    protected JsonObject loggedInShop(String mobile, String name, double lat, double lng) {
        JsonObject d = shop(mobile, name, lat, lng);
        BaseConfig.userType = 1;
        BaseConfig.token = d.get("token").getAsString();
        BaseConfig.phone = mobile;
        BaseConfig.id_repair = d.get("id").getAsString();
        BaseConfig.store_name = name;
        return d;
    }
}
