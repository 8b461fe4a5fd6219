/*
 * Drives the forum screens of the app end to end under Robolectric, for both logged-in car owners
 * and shops, against the server reached through the inherited api helper. Each test seeds posts,
 * replies and likes over the API with a token, then opens a screen. It waits with await until the
 * asynchronous load lands, checks the views, and often reads the post back from the API to confirm
 * the server's state. The static helpers flatten a view tree to its texts and read list rows by
 * adapter position, which counts list headers; rows excludes them.
 */
package com.lormevio.xiucheche;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.xiucheche.view.NineGridLayout;
import com.weixinninegridlayout.WeiChatImage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumTest extends AppTest {

    /** Texts of all TextViews under v, in order. */
    static List<String> texts(View v) {
        // Pre-order walk: a view's own text comes before its children's. TextView is checked
        // first, so buttons and edit boxes, which extend TextView, add their text and are not
        // descended into.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The row at this adapter position (headers count), as the list shows it. */
    static View row(ListView l, int position) {
        // Passing null as the convert view makes the adapter build a fresh row from its current
        // data, not the one on screen. A test that clicks inside a row must therefore call row
        // again to read the changed state, as the like tests do.
        return l.getAdapter().getView(position, null, l);
    }

    /**
     * Counts only data rows, because the adapter of a ListView with headers or footers reports
     * those too, so they are subtracted. For example, one header and one reply give 2 - 1 - 0 = 1.
     * Answers -1 while no adapter is set, so awaiting 0 rows cannot pass before the first load has
     * produced an adapter.
     */
    static int rows(Activity a) {
        ListView l = a.findViewById(R.id.list);
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Taps the row at this adapter position. */
    static void tap(Activity a, int position) {
        ListView l = a.findViewById(R.id.list);
        // The position also serves as the row id, and the clicked view is the freshly built row
        // from row.
        l.performItemClick(row(l, position), position, position);
    }

    /** A post in board tid by the owner (or shop) of this token; answers its id. */
    int post(String token, boolean shop, int tid, String content) {
        // Shops use the rr_ endpoints and owners the plain ones. The new post's id is read from
        // data.id of the response, and the call fails with an exception if data is missing.
        return api("v1/" + (shop ? "rr_" : "") + "bbs", token, "tid", "" + tid, "content", content)
                .getAsJsonObject("data").get("id").getAsInt();
    }

    /**
     * Adds a reply to post bid and answers its rid. A rid of 0 replies to the post itself. A
     * nonzero rid makes a sub-reply under that reply, which the server lists in the reply's
     * reply_son array, as the sub-reply test reads back.
     */
    int reply(String token, boolean shop, int bid, int rid, String content) {
        return api("v1/" + (shop ? "rr_" : "") + "reply", token, "bid", "" + bid, "rid", "" + rid, "content", content)
                .getAsJsonObject("data").get("rid").getAsInt();
    }

    /**
     * Reads a post without a token. Tests check its code (200 while the post exists, 404 after
     * deletion) and data fields such as reply and like_num.
     */
    JsonObject read(int id) {
        return api("v1/bbs/" + id, null);
    }

    /** The forum home a shop reaches from its dashboard. */
    ForumLayoutActivityRepair shopForum() {
        // Signs the shop in with its location and binds the order socket before the dashboard
        // starts. The forum home is the next activity the menu tap launches, and the wait ends
        // once the first board's name has loaded.
        loggedInShop("13900000001", "顺风修车", 28.0, 120.6);
        bindOrderSocket();
        MainRepairActivity main = start(MainRepairActivity.class);
        click(main, R.id.menu_forum);
        ForumLayoutActivityRepair f = next(main, ForumLayoutActivityRepair.class);
        await(() -> texts(f.findViewById(R.id.layout_forum)).contains("车友交流"));
        return f;
    }

    /** A board's posts, opened from the owner's forum panel. */
    ForunActivityUser ownerBoard(String board) {
        // Expects an owner already logged in. The board's position in the flattened texts is used
        // as the child index, which holds only while each child of the forum panel shows exactly
        // one text; that child's card is then clicked to open the board.
        MainMenuUserActivity main = start(MainMenuUserActivity.class);
        click(main, R.id.layout_drag);
        ViewGroup forum = main.findViewById(R.id.layout_forum);
        await(() -> texts(forum).contains(board));
        forum.getChildAt(texts(forum).indexOf(board)).findViewById(R.id.card_item).performClick();
        return next(main, ForunActivityUser.class);
    }

    /**
     * The drag handle opens the forum panel on the owner's menu. The wait covers the first board
     * and the notice title, after which the other boards, the notice text and a single advert must
     * have arrived.
     */
    @Test
    public void j71_ownerForumPanelShowsBoardsNoticeAndAdvert() {
        loggedInOwner("13800000001");
        MainMenuUserActivity a = start(MainMenuUserActivity.class);
        click(a, R.id.layout_drag);
        View plate = a.findViewById(R.id.content);
        assertTrue(plate.isShown());
        await(() -> texts(plate).contains("车友交流") && texts(plate).contains("论坛公告"));
        assertTrue(texts(plate).containsAll(Arrays.asList("维修经验", "二手车", "视频交流", "欢迎来到车友论坛，请文明发言。")));
        await(() -> ((ViewGroup) a.findViewById(R.id.layout_adv)).getChildCount() == 1);
    }

    /**
     * The shop's forum home lists exactly the three boards, in this order, as its only texts. The
     * notice and the single advert load on their own, so each is awaited.
     */
    @Test
    public void j71_shopForumHomeShowsBoardsAndNotice() {
        ForumLayoutActivityRepair f = shopForum();
        assertEquals("论坛", text(f, R.id.toolbar_text));
        await(() -> texts(f.findViewById(R.id.layout_gonggao)).contains("论坛公告"));
        assertEquals(Arrays.asList("车友交流", "维修经验", "二手车"), texts(f.findViewById(R.id.layout_forum)));
        await(() -> ((ViewGroup) f.findViewById(R.id.layout_adv)).getChildCount() == 1);
    }

    /**
     * Clicking the one notice opens the board screen. Its title loads asynchronously, and its
     * content and toolbar label are checked once the title appears.
     */
    @Test
    public void j23_noticeOpensBoardActivity() {
        ForumLayoutActivityRepair f = shopForum();
        ViewGroup notices = f.findViewById(R.id.layout_gonggao);
        await(() -> notices.getChildCount() == 1);
        notices.getChildAt(0).performClick();
        BoardActivity b = next(f, BoardActivity.class);
        await(() -> text(b, R.id.text_title).equals("论坛公告"));
        assertEquals("欢迎来到车友论坛，请文明发言。", text(b, R.id.text_content));
        assertEquals("公告", text(b, R.id.toolbar_text));
    }

    /**
     * Tapping the video area's first entry must raise the not-open toast at once, without an
     * await.
     */
    @Test
    public void j81_videoBoardIsNotOpen() {
        ForumLayoutActivityRepair f = shopForum();
        ((ViewGroup) f.findViewById(R.id.layout_video)).getChildAt(0).performClick();
        assertEquals("该板块暂未开放，敬请期待", toast());
    }

    /**
     * Three posts, two in board 1 and one in board 2. Only the board-1 posts are listed, the later
     * one first, and its row carries the owner label and the nickname from BaseConfig.
     */
    @Test
    public void j72_boardShowsItsPostsNewestFirst() {
        String me = loggedInOwner("13800000001").get("token").getAsString();
        post(me, false, 1, "第一帖");
        post(me, false, 2, "别的板块");
        post(me, false, 1, "第二帖");
        ForunActivityUser b = ownerBoard("车友交流");
        assertEquals("车友交流", text(b, R.id.toolbar_text));
        await(() -> rows(b) == 2);
        ListView l = b.findViewById(R.id.list);
        assertTrue(texts(row(l, 0)).containsAll(Arrays.asList("第二帖", "车主", BaseConfig.nickName)));
        assertTrue(texts(row(l, 1)).contains("第一帖"));
    }

    /**
     * Search is opened from the owner's menu and runs on the Enter key. Only the post containing
     * the keyword matches, and its row names its board (board 2 here). Tapping that row opens the
     * post detail.
     */
    @Test
    public void j73_searchFindsPostsAndOpensOne() {
        String me = loggedInOwner("13800000001").get("token").getAsString();
        int id = post(me, false, 2, "换机油的经验");
        post(me, false, 1, "周末自驾");
        MainMenuUserActivity main = start(MainMenuUserActivity.class);
        click(main, R.id.edit_search);
        ForumSearchActivity s = next(main, ForumSearchActivity.class);
        type(s, R.id.edit_search, "机油");
        s.findViewById(R.id.edit_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> rows(s) == 1);
        ListView l = s.findViewById(R.id.list);
        assertTrue(texts(row(l, 0)).containsAll(Arrays.asList("换机油的经验", "车主", "板块：维修经验")));
        tap(s, 0);
        ForumDataActivity d = next(s, ForumDataActivity.class);
        await(() -> text(d, R.id.text_info).equals("换机油的经验"));
    }

    /**
     * A shop post with two image URLs, an owner reply to it (rid 0), and the shop's sub-reply
     * under that reply. The board row and the detail each show two pictures. The detail counts one
     * top-level reply, shown at position 1 after the header, with the sub-reply's author and text
     * in the same row. The owner is not the author, so the delete button stays gone.
     */
    @Test
    public void j74_postShowsItsRepliesAndSubReplies() {
        String shop = shop("13900000001", "顺风修车", 28.0, 120.6).get("token").getAsString();
        int id = api("v1/rr_bbs", shop, "tid", "1", "content", "刹车异响怎么办", "bimages", "http://127.0.0.1/a.jpg,http://127.0.0.1/b.jpg")
                .getAsJsonObject("data").get("id").getAsInt();
        String me = loggedInOwner("13800000001").get("token").getAsString();
        int r = reply(me, false, id, 0, "换刹车片");
        reply(shop, true, id, r, "同意");
        ForunActivityUser b = ownerBoard("车友交流");
        await(() -> rows(b) == 1);
        View post = row(b.findViewById(R.id.list), 0);
        assertTrue(texts(post).containsAll(Arrays.asList("刹车异响怎么办", "修理厂", "顺风修车")));
        assertEquals(2, ((ViewGroup) post.findViewById(R.id.ninegrid_layout)).getChildCount());
        tap(b, 0);
        ForumDataActivity d = next(b, ForumDataActivity.class);
        await(() -> text(d, R.id.text_info).equals("刹车异响怎么办"));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.ninegrid_layout)).getChildCount());
        assertEquals("顺风修车", text(d, R.id.text_user));
        assertEquals("修理厂", text(d, R.id.text_usertypw));
        assertEquals("回复(1)", text(d, R.id.btn_replys));
        assertEquals(1, rows(d));
        List<String> row = texts(row(d.findViewById(R.id.list), 1));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("换刹车片", BaseConfig.nickName, "顺风修车:", "同意")));
        assertEquals(View.GONE, d.findViewById(R.id.btn_delete).getVisibility());
    }

    /**
     * The second board card opens board 2, whose post screen preselects it. Tapping the first
     * picture slot starts a picker, and its result is faked with a three-byte file under
     * SELECTED_PHOTOS. The content holds + and &, which must reach the server unchanged, so the
     * stored profile is compared whole, along with the shop author type and the one stored image.
     */
    @Test
    public void j75_shopWritesPostWithPhoto() throws Exception {
        ForumLayoutActivityRepair f = shopForum();
        ViewGroup forum = f.findViewById(R.id.layout_forum);
        forum.getChildAt(1).findViewById(R.id.card_item).performClick();
        ForunActivityUser b = next(f, ForunActivityUser.class);
        click(b, R.id.btn_add);
        PostActivity p = next(b, PostActivity.class);
        await(() -> text(p, R.id.text_plate).equals("板块：维修经验"));
        ((ViewGroup) p.findViewById(R.id.addpicview)).getChildAt(0).performClick();
        Intent picker = shadowOf(p).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(p).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        type(p, R.id.edit_info, "机油5W-30+滤芯 & 工时共300元");
        click(p, R.id.toolbar_post);
        awaitToast("发表成功");
        assertTrue(p.isFinishing());
        JsonObject row = api("v1/bbs/all", null, "tid", "2").getAsJsonObject("result").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("机油5W-30+滤芯 & 工时共300元", row.get("profile").getAsString());
        assertEquals("修理厂", row.get("type").getAsString());
        assertEquals(1, row.getAsJsonArray("bimages").size());
    }

    /**
     * The owner replies to its own post twice: inline on the detail, then on the reply screen,
     * which first refuses an empty reply. The reply box is given focus before sending. The
     * finished reply screen's result is handed back to the detail by hand using the reply screen's
     * intent, after which the detail must show two replies, matching the server's count.
     */
    @Test
    public void j76_ownerRepliesInlineAndOnReplyScreen() {
        String me = loggedInOwner("13800000001").get("token").getAsString();
        int id = post(me, false, 1, "求推荐轮胎");
        ForumDataActivity d = start(ForumDataActivity.class, new Intent().putExtra("tid", id));
        await(() -> text(d, R.id.text_info).equals("求推荐轮胎"));
        type(d, R.id.edit_reply, "米其林");
        shadowOf(d).setCurrentFocus(d.findViewById(R.id.edit_reply));
        click(d, R.id.btn_send);
        awaitToast("发表成功");
        await(() -> rows(d) == 1);
        click(d, R.id.btn_replys_new);
        PostReplyActivity r = next(d, PostReplyActivity.class);
        click(r, R.id.btn_send);
        assertEquals("请输入评论内容", toast());
        type(r, R.id.edit, "马牌也不错");
        click(r, R.id.btn_send);
        awaitToast("发表成功");
        assertTrue(r.isFinishing());
        shadowOf(d).receiveResult(r.getIntent(), Activity.RESULT_OK, null);
        await(() -> rows(d) == 2);
        assertEquals(2, read(id).getAsJsonObject("data").getAsJsonArray("reply").size());
    }

    /**
     * The owner's post and reply are made without logging the owner in, so the screens run as the
     * shop. Tapping position 1, the first reply, opens its sub-reply screen. Toasts are reset
     * after each send so the second awaitToast cannot be met by the first toast. Both sub-replies
     * land under the post's first reply, in reply_son.
     */
    @Test
    public void j77_shopRepliesToAReply() {
        String owner = owner("13800000001", "123456").get("token").getAsString();
        int id = post(owner, false, 1, "空调不凉");
        reply(owner, false, id, 0, "加氟了吗");
        loggedInShop("13900000001", "顺风修车", 28.0, 120.6);
        ForumDataActivity d = start(ForumDataActivity.class, new Intent().putExtra("tid", id));
        await(() -> rows(d) == 1);
        tap(d, 1);
        ForumReply2Activity r = next(d, ForumReply2Activity.class);
        assertEquals("加氟了吗", text(r, R.id.text_info));
        shadowOf(r).setCurrentFocus(r.findViewById(R.id.edit_reply));
        for (String content : new String[]{"先查漏", "再加氟"}) {
            type(r, R.id.edit_reply, content);
            click(r, R.id.btn_send);
            awaitToast("发表成功");
            ShadowToast.reset();
        }
        await(() -> rows(r) == 2 && texts(row(r.findViewById(R.id.list), 1)).contains("再加氟"));
        assertTrue(texts(row(r.findViewById(R.id.list), 0)).containsAll(Arrays.asList("顺风修车", "先查漏")));
        assertEquals(2, read(id).getAsJsonObject("data").getAsJsonArray("reply").get(0).getAsJsonObject().getAsJsonArray("reply_son").size());
    }

    /**
     * The shop's like over rr_zan gives a count of 1. The owner's tap on the like area raises it
     * to 2, and the other like button takes it back to 1, which the server's like_num confirms.
     */
    @Test
    public void j78_likeAPostAndTakeItBack() {
        String shop = shop("13900000001", "顺风修车", 28.0, 120.6).get("token").getAsString();
        String me = loggedInOwner("13800000001").get("token").getAsString();
        int id = post(me, false, 1, "夏天洗车");
        api("v1/rr_zan", shop, "id", "" + id);
        ForumDataActivity d = start(ForumDataActivity.class, new Intent().putExtra("tid", id));
        await(() -> text(d, R.id.text_likes).equals("1"));
        click(d, R.id.layout_awesome);
        await(() -> text(d, R.id.text_likes).equals("2"));
        click(d, R.id.btn_awesome_new);
        await(() -> text(d, R.id.text_likes).equals("1"));
        assertEquals(1, read(id).getAsJsonObject("data").get("like_num").getAsInt());
    }

    /**
     * Starts the board list straight from an intent carrying tid 1 and the title. After the like
     * tap, the row is rebuilt to read the new count, and the server must agree.
     */
    @Test
    public void j78_likeAPostInTheBoardList() {
        loggedInShop("13900000001", "顺风修车", 28.0, 120.6);
        String owner = owner("13800000001", "123456").get("token").getAsString();
        int id = post(owner, false, 1, "夏天洗车");
        ForunActivityUser b = start(ForunActivityUser.class, new Intent().putExtra("tid", 1).putExtra("title", "车友交流"));
        await(() -> rows(b) == 1);
        ListView l = b.findViewById(R.id.list);
        row(l, 0).findViewById(R.id.layout_awesome).performClick();
        await(() -> ((TextView) row(l, 0).findViewById(R.id.text_awesomes)).getText().toString().equals("1"));
        assertEquals(1, read(id).getAsJsonObject("data").get("like_num").getAsInt());
    }

    /**
     * Liking the first reply on the detail toggles: the first tap sets its count to 1 and the
     * second sets it back to 0. Each read uses a freshly built row.
     */
    @Test
    public void j79_likeAReplyAndTakeItBack() {
        String me = loggedInOwner("13800000001").get("token").getAsString();
        int id = post(me, false, 1, "夏天洗车");
        reply(me, false, id, 0, "早上洗");
        ForumDataActivity d = start(ForumDataActivity.class, new Intent().putExtra("tid", id));
        await(() -> rows(d) == 1);
        ListView l = d.findViewById(R.id.list);
        row(l, 1).findViewById(R.id.layout_awesome).performClick();
        await(() -> ((TextView) row(l, 1).findViewById(R.id.text_likes)).getText().toString().equals("1"));
        row(l, 1).findViewById(R.id.layout_awesome).performClick();
        await(() -> ((TextView) row(l, 1).findViewById(R.id.text_likes)).getText().toString().equals("0"));
    }

    /**
     * The delete button appears for the author once the post loads. Confirming the dialog deletes
     * the post and finishes the screen, and reading the post then gives code 404.
     */
    @Test
    public void j80_authorDeletesOwnPost() {
        String me = loggedInOwner("13800000001").get("token").getAsString();
        int id = post(me, false, 1, "发错了");
        ForumDataActivity d = start(ForumDataActivity.class, new Intent().putExtra("tid", id));
        await(() -> d.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        click(d, R.id.btn_delete);
        AlertDialog dlg = (AlertDialog) dialog();
        assertEquals("你确定要删除当前贴子吗？", ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("删除成功");
        assertTrue(d.isFinishing());
        assertEquals(404, read(id).get("code").getAsInt());
    }

    /**
     * Eleven posts in board 3. The first load shows ten, and loading more adds the oldest as row
     * 10 and marks no more data. Pulling down reloads only the first ten, newest first, and leaves
     * the refresh layout idle.
     */
    @Test
    public void boardPagesEndAndPullingDownStartsOver() {
        String me = loggedInOwner("13800000001").get("token").getAsString();
        for (int i = 1; i <= 11; i++) {
            post(me, false, 3, "帖子" + i);
        }
        ForunActivityUser b = ownerBoard("二手车");
        await(() -> rows(b) == 10);
        ListView l = b.findViewById(R.id.list);
        SmartRefreshLayout refresh = (SmartRefreshLayout) l.getParent();
        assertTrue(refresh.autoLoadMore());
        await(() -> rows(b) == 11);
        assertTrue(texts(row(l, 10)).contains("帖子1"));
        assertTrue(refresh.isNoMoreData());
        assertTrue(refresh.autoRefresh());
        await(() -> rows(b) == 10 && refresh.getState() == SmartRefreshLayout.RefreshState.None);
        assertTrue(texts(row(l, 0)).contains("帖子11"));
    }

    /**
     * The oldest post, which alone makes up page two, gets null images on the server so the
     * load-more response cannot be shown. The spinner must still end (state None). Once the images
     * are an empty list again, a second load more must append that post as row 10.
     */
    @Test
    public void loadMoreThatFailsOnABadPostEndsItsSpinnerAndIsTriedAgain() {
        String me = loggedInOwner("13800000001").get("token").getAsString();
        int first = post(me, false, 3, "帖子1");
        for (int i = 2; i <= 11; i++) {
            post(me, false, 3, "帖子" + i);
        }
        server.db.posts.get(first).images = null;
        ForunActivityUser b = ownerBoard("二手车");
        await(() -> rows(b) == 10);
        ListView l = b.findViewById(R.id.list);
        SmartRefreshLayout refresh = (SmartRefreshLayout) l.getParent();
        assertTrue(refresh.autoLoadMore());
        await(() -> refresh.getState() == SmartRefreshLayout.RefreshState.None);
        server.db.posts.get(first).images = new ArrayList<>();
        assertTrue(refresh.autoLoadMore());
        await(() -> rows(b) == 11);
        assertTrue(texts(row(l, 10)).contains("帖子1"));
    }

    /**
     * A keyword with no match gives an adapter with zero rows (not -1). A search by the shop's
     * name finds its post with the shop label and board name. A later miss, sent with the
     * keyboard's search action, must clear the list back to zero.
     */
    @Test
    public void searchWithoutMatchShowsNoRowsAndNamesMatch() {
        String shop = loggedInShop("13900000001", "顺风修车", 28.0, 120.6).get("token").getAsString();
        post(shop, true, 1, "保养套餐");
        ForumSearchActivity s = start(ForumSearchActivity.class);
        type(s, R.id.edit_search, "轮毂");
        s.findViewById(R.id.edit_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> rows(s) == 0);
        type(s, R.id.edit_search, "顺风");
        s.findViewById(R.id.edit_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> rows(s) == 1);
        assertTrue(texts(row(s.findViewById(R.id.list), 0)).containsAll(Arrays.asList("保养套餐", "修理方", "板块：车友交流")));
        // the keyboard's search key
        type(s, R.id.edit_search, "轮毂");
        ((TextView) s.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(s) == 0);
    }

    /**
     * The owner writes the post while the shop is logged in. The shop sees no delete button, and a
     * delete through rr_bbs_del is refused with 403 and a message while the post stays readable.
     * The owner's bbs_del succeeds, after which opening the post shows a load error toast.
     */
    @Test
    public void onlyTheAuthorDeletesAPost() {
        String owner = owner("13800000001", "123456").get("token").getAsString();
        int id = post(owner, false, 1, "二手轮胎出售");
        String shop = loggedInShop("13900000001", "顺风修车", 28.0, 120.6).get("token").getAsString();
        ForumDataActivity d = start(ForumDataActivity.class, new Intent().putExtra("tid", id));
        await(() -> text(d, R.id.text_info).equals("二手轮胎出售"));
        assertEquals(View.GONE, d.findViewById(R.id.btn_delete).getVisibility());
        JsonObject refused = api("v1/rr_bbs_del", shop, "bid", "" + id);
        assertEquals(403, refused.get("code").getAsInt());
        assertEquals("只能删除自己的贴子", refused.get("msg").getAsString());
        assertEquals(200, read(id).get("code").getAsInt());
        assertEquals(200, api("v1/bbs_del", owner, "bid", "" + id).get("code").getAsInt());
        start(ForumDataActivity.class, new Intent().putExtra("tid", id));
        awaitToast("加载出错：贴子不存在");
    }

    /**
     * The first tap happens while server.db is held, before any board has arrived, and the test
     * expects that tap to do nothing. After release, the default first board shows, and a second
     * tap opens the board dialog.
     */
    @Test
    public void boardSelectorTappedBeforeTheBoardsArriveDoesNothing() {
        loggedInOwner("13800000001");
        PostActivity p;
        synchronized (server.db) { // the boards are not in yet
            p = start(PostActivity.class);
            click(p, R.id.text_plate);
        }
        await(() -> text(p, R.id.text_plate).equals("板块：车友交流"));
        click(p, R.id.text_plate);
        assertTrue(dialog().isShowing());
    }

    /**
     * The board dialog's item 2 is the third board, board 3, which becomes the plate label.
     * Posting with no content shows a toast and keeps the screen open. With content, the post is
     * stored in board 3 with no images.
     */
    @Test
    public void newPostFromMainPicksABoardAndNeedsContent() {
        loggedInOwner("13800000001");
        MainMenuUserActivity main = start(MainMenuUserActivity.class);
        click(main, R.id.img_post);
        PostActivity p = next(main, PostActivity.class);
        await(() -> text(p, R.id.text_plate).equals("板块：车友交流"));
        click(p, R.id.text_plate);
        ListView boards = ((AlertDialog) dialog()).getListView();
        boards.performItemClick(null, 2, 2);
        assertEquals("板块：二手车", text(p, R.id.text_plate));
        click(p, R.id.toolbar_post);
        awaitToast("请输入内容");
        assertFalse(p.isFinishing());
        type(p, R.id.edit_info, "出一台旧车");
        click(p, R.id.toolbar_post);
        awaitToast("发表成功");
        JsonObject row = api("v1/bbs/all", null, "tid", "3").getAsJsonObject("result").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("出一台旧车", row.get("profile").getAsString());
        assertEquals(0, row.getAsJsonArray("bimages").size());
    }

    /** ForumActivityRepair, the shop's tabbed forum (nothing in the app opens it any more): a tab a board. */
    @Test
    public void j72_shopTabbedForumListsEachBoard() {
        // The tabbed forum builds one tab per board, three here. Selecting tab 1 shows board 2's
        // list, whose raw adapter count reaches 1. The post button then starts an intent carrying
        // that board's tid 2 and name.
        String shop = loggedInShop("13900000001", "顺风修车", 28.0, 120.6).get("token").getAsString();
        post(shop, true, 2, "二号板块的帖子");
        ForumActivityRepair f = start(ForumActivityRepair.class);
        TabLayout tabs = f.findViewById(R.id.handle);
        await(() -> tabs.getTabCount() == 3);
        ViewPager pager = f.findViewById(R.id.content);
        tabs.getTabAt(1).select();
        ListView l = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.list);
        await(() -> l.getAdapter().getCount() == 1);
        assertTrue(texts(row(l, 0)).contains("二号板块的帖子"));
        click(f, R.id.img_post);
        Intent post = shadowOf(f).getNextStartedActivity();
        assertEquals(2, post.getIntExtra("tid", 0));
        assertEquals("维修经验", post.getStringExtra("bbsname"));
    }

    /**
     * A NineGridLayout measured at an exact width of 300 and an unspecified height must take no
     * height while it holds no pictures. This holds both before any data is set and after two
     * pictures are replaced by an empty list, which must also remove both child views.
     */
    @Test
    public void pictureGridOfAPostWithoutPictures() {
        NineGridLayout grid = new NineGridLayout(RuntimeEnvironment.getApplication(), null);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // measured before any pictures are set
        grid.measure(width, height);
        assertEquals(0, grid.getMeasuredHeight());
        // a list row that showed a post with two pictures is used again for a post with none
        grid.setImagesData(new ArrayList<>(List.of(new WeiChatImage("http://forum.example/1.jpg", 200, 200),
                new WeiChatImage("http://forum.example/2.jpg", 200, 200))));
        assertEquals(2, grid.getChildCount());
        grid.setImagesData(new ArrayList<>());
        assertEquals(0, grid.getChildCount());
        grid.measure(width, height);
        assertEquals(0, grid.getMeasuredHeight());
    }
}
