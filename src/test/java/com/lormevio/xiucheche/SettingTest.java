/*
 * Drives the settings area through Robolectric: each test logs in an owner or shop with helpers
 * from the AppTest base, starts a screen, clicks or taps, and then waits for toasts, dialogs,
 * started intents or records on the test server. Two local helpers support this: find walks a view
 * tree depth-first for a TextView with exact text, and tap repeats performClick to reach the
 * hidden multi-tap triggers. Several tests change shared state before starting a screen:
 * BaseConfig flags and coordinates, the application's debuggable flag, and the server's stored
 * data. The order matters, because the state must be set before the screen reads it.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.lormevio.xiucheche.debug.DebugLocationActivity;
import com.lormevio.xiucheche.reg.RegActivitySelectLocationRepairInput;
import com.lormevio.xiucheche.setting.FeedbackActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.lormevio.xiucheche.MessageProfileTest.texts;
import static com.lormevio.xiucheche.MessageProfileTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area G: settings, feedback, customer service and the hidden and debug screens (J90-J97). */
public class SettingTest extends AppTest {

    /** The TextView showing exactly this text under root. */
    static TextView find(View root, String text) {
        // The node itself is checked first, so a match on the root wins over any descendant. The
        // text must match exactly after toString, so a label with extra spaces or lines is not
        // found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Search is depth-first in child order and returns the first subtree that matches, so with
        // duplicate labels the one earliest in layout order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        // Returns null when neither the root nor any descendant matches. Callers such as j92 call
        // performClick on the result directly, so a missing label fails there with a
        // NullPointerException.
        return null;
    }

    /**
     * Clicks synchronously, times times in a row; zero or a negative count clicks nothing. The
     * exact count matters for the hidden triggers: in j94, 10 taps show nothing and the 11th opens
     * the dialog.
     */
    static void tap(View v, int times) {
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
    }

    /**
     * Login comes first so that the menu starts with this owner's session already in place.
     */
    private MainMenuUserActivity ownerMain() {
        loggedInOwner("13800000001");
        return start(MainMenuUserActivity.class);
    }

    @Test
    public void j90_clearImageCache() throws Exception {
        Glide.tearDown(); // as in a fresh process: Glide's singleton still holds an earlier test's cache folder
        // The folder is resolved after the teardown, so the file written below lands where the new
        // Glide instance will measure and clear it.
        File cache = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        // Writes 2048 zero bytes, which the screen reports as 2048 / 1024 = 2.0 KB, the pattern
        // awaited below.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "old.0"))) {
            out.write(new byte[2048]);
        }
        MainMenuUserActivity main = ownerMain();
        click(main, R.id.menu_setting);
        SettingActivity s = next(main, SettingActivity.class);
        assertEquals("设置", title(s));
        TextView size = s.findViewById(R.id.text_size);
        // The size is computed asynchronously, so the test polls for it. The pattern allows any
        // hundredths digit (2.00 to 2.09 KB), so small extra files in the folder still pass.
        await(() -> size.getText().toString().matches("2\\.0\\dKB"));
        click(s, R.id.setting_clear_cache);
        View done = s.findViewById(R.id.layout_toast);
        // Both conditions must hold together: the success layout is visible, and the size has
        // dropped to a plain byte count with no KB unit.
        await(() -> done.getVisibility() == View.VISIBLE && size.getText().toString().matches("\\d+B"));
        assertEquals("清理成功！", texts(done).trim());
    }

    @Test
    public void j91_checkForUpdates() {
        loggedInOwner("13800000001");
        SettingActivity s = start(SettingActivity.class);
        assertEquals("v1.0", ((TextView) s.findViewById(R.id.text_version)).getText().toString());
        click(s, R.id.setting_version);
        awaitToast("已经是最新版本");

        // Editing the server's stored latest_version in place changes what the next check returns,
        // without restarting the screen.
        JsonObject latest = server.data.getAsJsonObject("latest_version");
        latest.addProperty("version_name", "1.2");
        latest.addProperty("info", "修复了若干问题");
        click(s, R.id.setting_version);
        // With the stored version now 1.2 against the shown v1.0, the same button opens an update
        // dialog instead of the toast.
        await(() -> dialog() != null && texts(dialog()).contains("发现新版本 v1.2"));
        assertTrue(texts(dialog()).contains("修复了若干问题"));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming should hand the download link to a viewer activity. getNextStartedActivity
        // takes that intent off the shadow's queue.
        Intent get = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, get.getAction());
        assertEquals("https://download.example/app", get.getDataString());
    }

    @Test
    public void j92_feedbackWithPhoto() throws Exception {
        loggedInOwner("13800000001");
        SettingActivity s = start(SettingActivity.class);
        click(s, R.id.setting_feedback);
        FeedbackActivity f = next(s, FeedbackActivity.class);
        assertEquals("意见反馈", title(f));
        type(f, R.id.edit_info, "地图加载太慢");
        type(f, R.id.edit_phone, "13800000002");
        ViewGroup pics = f.findViewById(R.id.addpicview);
        // The plus tile is the add-photo cell in the picture strip. A count of 2 after one pick
        // means the strip holds the new photo next to that tile.
        find(pics, "+").performClick();
        // The result is fed back under FeedbackActivity.RESULT_IMG, the request code the screen
        // matches for an image.
        pickPhoto(f, FeedbackActivity.RESULT_IMG, photo());
        assertEquals(2, pics.getChildCount());
        click(f, R.id.btn_submit);
        await(() -> dialog() != null && texts(dialog()).contains("提交成功，感谢你的反馈"));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(f.isFinishing());
        // The server keeps each feedback as a JSON object. Its from field is the sender's role and
        // id, and images holds the uploaded picture's URL on the local server.
        JsonObject sent = server.db.feedback.get(0);
        assertEquals("owner:" + BaseConfig.id_user, sent.get("from").getAsString());
        assertEquals("地图加载太慢", sent.get("content").getAsString());
        assertEquals("13800000002", sent.get("mobile").getAsString());
        assertTrue(sent.get("images").getAsString().startsWith("http://127.0.0.1:" + server.port() + "/uploads/"));
    }

    @Test
    public void shopFeedbackAndEmptyFeedback() {
        String shop = loggedInShop("13900000001", "好修车", 27.8, 120.65).get("id").getAsString();
        FeedbackActivity f = start(FeedbackActivity.class);
        click(f, R.id.btn_submit);
        // An empty submit ends in a failure dialog and stores nothing, as the size check of 0
        // confirms.
        await(() -> dialog() != null && texts(dialog()).contains("连接失败\n请输入反馈内容"));
        assertEquals(0, server.db.feedback.size());
        type(f, R.id.edit_info, "接单提醒不响");
        click(f, R.id.btn_submit);
        await(() -> texts(dialog()).contains("提交成功，感谢你的反馈"));
        assertEquals("shop:" + shop, server.db.feedback.get(0).get("from").getAsString());
        // With no photo picked, images is stored as an empty string rather than left out.
        assertEquals("", server.db.feedback.get(0).get("images").getAsString());
    }

    @Test
    public void j93_callServicePhone() {
        MainMenuUserActivity main = ownerMain();
        click(main, R.id.menu_kefu);
        KefuActivity k = next(main, KefuActivity.class);
        assertEquals("客服", title(k));
        click(k, R.id.layout_zaixian);
        // The online-chat entry only shows a toast, which toast() reads at once.
        assertEquals("暂未实现", toast());
        click(k, R.id.layout_phone);
        // The dial intent appears only after the service number comes back from the server, so the
        // test waits before taking it.
        await(() -> shadowOf(k).peekNextStartedActivity() != null);
        Intent dial = shadowOf(k).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:57788000", dial.getDataString());
        // an ordinary mobile number is dialled as it is
        server.data.addProperty("service_phone", 13812345678L);
        // Each tap asks the server again, so the number changed above is used without restarting
        // the screen.
        click(k, R.id.layout_phone);
        await(() -> shadowOf(k).peekNextStartedActivity() != null);
        assertEquals("tel:13812345678", shadowOf(k).getNextStartedActivity().getDataString());
    }

    @Test
    public void j94_developerInfoAfterElevenQuickTaps() {
        SettingActivity s = start(SettingActivity.class);
        View bar = s.findViewById(R.id.toolbar);
        // Ten taps stay below the trigger and the eleventh opens the dialog, so the threshold is
        // tested exactly.
        tap(bar, 10);
        assertEquals(null, dialog());
        tap(bar, 1);
        // The expected text is the title, two body lines and the confirm button label, each
        // followed by a newline.
        assertEquals("开发信息\nAPP名称：修车车\n安卓端APP开发：小明\n确定\n", texts(dialog()));
    }

    @Test
    public void j95_debugConsoleOnlyInDebugBuild() {
        SettingActivity release = start(SettingActivity.class);
        // With the debuggable flag unset, the console row starts hidden.
        assertEquals(View.GONE, release.findViewById(R.id.setting_debug).getVisibility());

        // Sets FLAG_DEBUGGABLE on the shared ApplicationInfo. Only screens started after this see
        // it, which is why a second SettingActivity is started.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SettingActivity s = start(SettingActivity.class);
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_debug).getVisibility());
        click(s, R.id.setting_debug);
        Dialog d = dialog();
        assertTrue(texts(d).contains("调试控制台v1.0"));
        assertTrue(texts(d).contains("测试版本地址"));
        assertEquals("本功能只出现在测试版中，正式版将移除", toast());
        ((View) find(d.getWindow().getDecorView(), "开启虚拟定位").getParent().getParent()).performClick();
        // The click goes to the row two parents above the label, not to the label itself. It turns
        // on the static BaseConfig.isOpenVirtualPositioning, which j96 instead sets directly.
        assertTrue(BaseConfig.isOpenVirtualPositioning);
        button(d, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!d.isShowing());
    }

    @Test
    public void j96_gpsInfoAndVirtualLocation() {
        // Sets the GPS position before the menu starts, so the location dialog has something to
        // report.
        fix(27.8, 120.65);
        MainMenuUserActivity main = ownerMain();
        TextView title = main.findViewById(R.id.toolbar_text);
        // With virtual positioning off, a long press opens nothing, while ten quick taps open the
        // location result.
        title.performLongClick();
        assertEquals(null, dialog());
        tap(title, 10);
        assertTrue(texts(dialog()), texts(dialog()).startsWith("定位结果\n") && texts(dialog()).contains("GPS定位成功：27.8, 120.65\n"));
        button(dialog(), DialogInterface.BUTTON_POSITIVE);

        // Setting the static flag directly turns the long press into the virtual-location entry.
        BaseConfig.isOpenVirtualPositioning = true;
        title.performLongClick();
        Dialog d = dialog();
        assertTrue(texts(d).startsWith("虚拟定位\n"));
        EditText input = find(d.getWindow().getDecorView(), EditText.class);
        assertEquals("输入经纬度（用,分隔）", input.getHint().toString());
        // A single number with no comma is rejected. The pair 27.9,120.7 is split on the comma and
        // written to BaseConfig.latitude and BaseConfig.longitude.
        input.setText("27.9");
        button(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("输入有误", toast());
        title.performLongClick();
        find(dialog().getWindow().getDecorView(), EditText.class).setText("27.9,120.7");
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("定位成功", toast());
        // Compared with a 1e-9 tolerance, because the coordinates are doubles parsed from text.
        assertEquals(27.9, BaseConfig.latitude, 1e-9);
        assertEquals(120.7, BaseConfig.longitude, 1e-9);
    }

    @Test
    public void j97_coordinatesAfterQuickTapsOnLocationInputTitle() {
        loggedInShop("13900000001", "好修车", 27.8, 120.65);
        // These are the static coordinates the title dialog reads. Here 9 taps show nothing and
        // the 10th shows them, one tap fewer than in j94.
        BaseConfig.latitude = 27.8;
        BaseConfig.longitude = 120.65;
        RegActivitySelectLocationRepairInput input = start(RegActivitySelectLocationRepairInput.class);
        View title = input.findViewById(R.id.toolbar_text);
        tap(title, 9);
        assertEquals(null, dialog());
        tap(title, 1);
        assertEquals("经纬度\n27.8, 120.65\n确定\n", texts(dialog()));
    }

    @Test
    public void debugBuildSplashOpensLocationDebugScreen() {
        fix(27.8, 120.65);
        // With isDebug set, the splash screen's next activity is the location debug screen.
        BaseConfig.isDebug = true;
        LoadActivity load = start(LoadActivity.class);
        DebugLocationActivity debug = next(load, DebugLocationActivity.class);
        assertEquals("定位调试", title(debug));
        TextView info = debug.findViewById(R.id.text_info);
        // lontitude is written as the screen prints it.
        await(() -> info.getText().toString().contains("latitude : 27.8\nlontitude : 120.65"));
        // After the position moves, pressing the locate button must refresh the latitude shown.
        fix(27.9, 120.65);
        click(debug, R.id.btn_location);
        await(() -> info.getText().toString().contains("latitude : 27.9"));
    }
}
