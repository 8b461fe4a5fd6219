/*
 * Shows a paged list of repair stores fetched from a remote API, ordered by distance or score,
 * filtered by service type or brand, or found by keyword search. The fields sort, keyword and
 * pageManagment hold the list state. The filter buttons and the two dropdowns set them, reset to
 * page 1 and call getStoreList. Its response callback rebuilds pageManagment from the server's
 * page counts, fills the adapter and closes the refresh or load-more spinner. Pull-to-refresh and
 * load-more reuse the same fields through refreshStoreList, onResume reloads the list and both
 * filter option sets, and the keyword search uses its own endpoint that returns all matches as one
 * page.
 */
package com.lormevio.xiucheche;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.xiucheche.ui.GongZhongView;
import com.lormevio.xiucheche.ui.SearchListView;
import com.lormevio.xiucheche.ui.StoreItem;
import com.lormevio.xiucheche.ui.StoreListAdapter;
import com.lormevio.xiucheche.utils.DrawableDirectionHelper;
import com.lormevio.xiucheche.utils.JSONUtil;
import com.lormevio.xiucheche.utils.PageManagment;
import com.lormevio.xiucheche.utils.XConnect;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.xl.game.tool.ViewTool;
import com.xl.view.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick, switching on view id, serves the back
 * button and the four filter-bar buttons.
 */
public class StoreListActivity extends BaseActivity implements View.OnClickListener {


    Drawable drawable_up, drawable_dowm;
    private Button btn_back;
    private EditText edit_search;
    /**
     * Filter-bar buttons: btn_item_pingfen sorts by "scoring", btn_item_juli by "distance", and
     * btn_item_gongzhong and btn_item_pinpai toggle the service-type and brand dropdowns, whose
     * arrow icons are flipped through DrawableDirectionHelper.
     */
    private Button btn_item_pingfen, btn_item_juli, btn_item_gongzhong, btn_item_pinpai;
    private ImageView img_icon;
    private TextView text_store_name, text_score, text_order_size, text_location, text_distance, text_service_type;
    /**
     * Service-type dropdown, refilled on every resume; picking an entry switches the list to sort
     * "serve_type" with the entry's text as keyword.
     */
    private GongZhongView gongZhongView;

    /**
     * Made VISIBLE when a finished load leaves the adapter empty, otherwise INVISIBLE, so it keeps
     * its layout space while hidden.
     */
    TextView text_none;
    /**
     * Brand dropdown, refilled on every resume from brand_list; picking a name switches the list
     * to sort "brand" with that name as keyword.
     */
    private SearchListView listView_search;

    /**
     * Progress dialog that getStoreList shows right after starting its request and that the
     * response callback cancels before parsing.
     */
    private Dialog dialog;

    private TextView img_jian;
    private ListView list;
    StoreListAdapter adapter;

    SmartRefreshLayout refreshLayout;
    /**
     * Page state for the store list: its current page is sent as pageIndex, and each successful
     * response replaces the whole object with one built from the server's last_page and
     * current_page.
     */
    PageManagment pageManagment;
    /**
     * Sort key sent with every store list request; this class sets it to "distance", "scoring",
     * "brand" or "serve_type".
     */
    String sort;

    /**
     * Filter text that goes with the sort. It is not cleared when switching to scoring or
     * distance, so a brand or service-type filter picked earlier is still sent with those sorts.
     */
    String keyword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);

        // Defaults for the first load in onResume: nearest stores first, with no filter text.
        sort = "distance";
        keyword = "";

        initView();

        // Created after initView, because the listeners only read it once they fire. It must exist
        // before onResume calls setCurrent. The first successful list response replaces it.
        pageManagment = new PageManagment(2);
    }

    /**
     * Requests adverts with display_position=1 and hands the response's data array to
     * addAdvLayout, along with the layout_adv container. A parse or server error only shows a
     * toast.
     */
    private void getAdv() {
        XConnect connect = new XConnect("http://www.autorepair.example/api/v1/adverts", new XConnect.PostGetInfoListener() {

            @Override
            public void onPostGetText(String response) {
                parseJson(response, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject result, String message) {
                        try {
                            JSONArray jsonArray = result.getJSONArray("data");

                            addAdvLayout((ViewGroup) findViewById(R.id.layout_adv), jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }

                    }

                    @Override
                    public void onMessageError(String errorString) {
                        toast(errorString);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        });
        connect.addGetParmeter("display_position", 1);
        connect.start();
    }

    private void initView() {

        listView_search = (SearchListView) findViewById(R.id.list_search);
        text_none = (TextView) findViewById(R.id.text_none);
        // Picking a brand clears the current rows and scrolls to the top before requesting page 1,
        // so the old results do not stay on screen while the filtered page loads.
        listView_search.setOnSelectListItemListener(new SearchListView.OnSelectListItemListener() {
            @Override
            public void onSelectItem(String searchString) {
                keyword = searchString;
                sort = "brand";
                list.smoothScrollToPosition(0);
                adapter.clear();
                pageManagment.setCurrent(1);
                getStoreList(BaseConfig.latitude, BaseConfig.longitude, sort, keyword);
                // The dropdown closes after a pick, so the brand button's arrow is pointed down
                // here.
                DrawableDirectionHelper.setDrawableDowm(btn_item_pinpai);
            }
        });
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        edit_search = (EditText) findViewById(R.id.edit_search);
        // An Enter key-down event or the keyboard's search action starts a search. Returning true
        // consumes it; other actions fall through to default handling.
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    list.smoothScrollToPosition(0);
                    // Searches around the location in BaseConfig with the typed text; searchStore
                    // rejects empty text itself.
                    searchStore(BaseConfig.latitude, BaseConfig.longitude, edit_search.getText().toString());
                    return true;
                }
                return false;
            }
        });
        btn_item_pingfen = (Button) findViewById(R.id.btn_item_pingfen);
        btn_item_pingfen.setOnClickListener(this);
        btn_item_juli = (Button) findViewById(R.id.btn_item_juli);
        btn_item_juli.setOnClickListener(this);
        btn_item_gongzhong = (Button) findViewById(R.id.btn_item_gongzhong);
        btn_item_gongzhong.setOnClickListener(this);
        btn_item_pinpai = (Button) findViewById(R.id.btn_item_pinpai);
        btn_item_pinpai.setOnClickListener(this);
        img_icon = (ImageView) findViewById(R.id.img_icon);
        text_store_name = (TextView) findViewById(R.id.text_store_name);
        text_score = (TextView) findViewById(R.id.text_score);
        text_order_size = (TextView) findViewById(R.id.text_order_size);
        text_location = (TextView) findViewById(R.id.text_location);
        text_distance = (TextView) findViewById(R.id.text_distance);

        gongZhongView = (GongZhongView) findViewById(R.id.gongzhongView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        // Pull-to-refresh returns to page 1 and reloads with the current sort and keyword, and the
        // page-1 response clears the old rows.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {


            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // 开始刷新
                pageManagment.setCurrent(1);
                refreshStoreList();


            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // 开始加载更多.
                if (pageManagment.isEndPages()) {
                    refreshlayout.finishLoadMoreWithNoMoreData();
                } else {
                    // Advances the page before reloading, because getStoreList reads
                    // pageManagment.getCurrent() when it builds the pageIndex parameter.
                    pageManagment.next();
                    refreshStoreList();
                }
            }
        });
        drawable_up = ViewTool.getDrawable(this, R.drawable.small_up);
        drawable_dowm = ViewTool.getDrawable(this, R.drawable.small_down);
        // The service-type dropdown starts hidden and is opened only through btn_item_gongzhong.
        gongZhongView.setVisibility(View.GONE);
        gongZhongView.setOnItemSelectListener(new GongZhongView.OnItemSelectListener() {
            @Override
            public void onItemSelect(int value, String text) {
                sort = "serve_type";
                // The entry's display text, not its integer id, is what gets sent as the keyword.
                keyword = text;
                list.smoothScrollToPosition(0);
                adapter.clear();
                pageManagment.setCurrent(1);
                getStoreList(BaseConfig.latitude, BaseConfig.longitude, sort, keyword);
            }
        });
        img_jian = (TextView) findViewById(R.id.img_jian);
        text_service_type = (TextView) findViewById(R.id.text_service_type);
        list = (ListView) findViewById(R.id.list);
        adapter = new StoreListAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions map straight onto adapter rows; the detail screen receives the store's
                // integer id under the extra "id".
                StoreItem item = adapter.getItem(position);

                Intent intent = new Intent(StoreListActivity.this, StoreListDetailActivity.class);
                intent.putExtra("id", item.id);
                startActivity(intent);
            }
        });
        // Keeps the brand button's arrow in step with the dropdown when it opens or closes by
        // itself, not through onClick.
        listView_search.setOnStateChangeListener(new SearchListView.OnStateChangeListener() {

            @Override
            public void onStateChange(boolean isOpen) {
                if (isOpen) {
                    DrawableDirectionHelper.setDrawableUp(btn_item_pinpai);
                } else {
                    DrawableDirectionHelper.setDrawableDowm(btn_item_pinpai);
                }
            }
        });
        // The same arrow sync as above, for the service-type dropdown and its button.
        gongZhongView.setOnStateChangeListener(new GongZhongView.OnStateChangeListener() {
            @Override
            public void onStateChange(boolean isOpen) {
                if (isOpen) {
                    DrawableDirectionHelper.setDrawableUp(btn_item_gongzhong);
                } else {
                    DrawableDirectionHelper.setDrawableDowm(btn_item_gongzhong);
                }
            }
        });
    }

    /**
     * Each resume reloads the store list from page 1 with the current sort and keyword, and fetches the
     * service-type and brand filter options again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Resets to page 1 so that the response clears the adapter rather than appending to it.
        pageManagment.setCurrent(1);
        refreshStoreList();
        // Loads the service-type options. Each entry gives an id and a serve_name to
        // gongZhongView.
        new XConnect("http://www.autorepair.example/api/v1/serve_type_list", new XConnect.PostGetInfoListener() {

            @Override
            public void onPostGetText(String response) {
                parseJson(response, new OnParseJSON() {

                    @Override
                    public void onParseSuccess(JSONObject result, String message) {
                        try {

                            JSONArray jsonArray = result.getJSONArray("data");
                            // Removes the previous entries first, so repeated resumes do not stack
                            // duplicate options.
                            gongZhongView.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);

                                String name = data.getString("serve_name");
                                int value = data.getInt("id");
                                gongZhongView.addGongzhong(value, name);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String errorString) {
                        toast(errorString);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        }).start();


        // Loads the brand options as plain names into the brand dropdown.
        new XConnect("http://www.autorepair.example/api/v1/brand_list", new XConnect.PostGetInfoListener() {

            @Override
            public void onPostGetText(String response) {
                parseJson(response, new OnParseJSON() {

                    @Override
                    public void onParseSuccess(JSONObject result, String message) {
                        try {

                            JSONArray jsonArray = result.getJSONArray("data");
                            // This local list hides the ListView field of the same name inside
                            // this callback.
                            ArrayList<String> list = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                list.add(data.getString("name"));

                            }
                            listView_search.setList(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String errorString) {
                        toast(errorString);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        }).start();
    }


    /**
     * Reloads the current page with the location from BaseConfig and the stored sort and keyword;
     * refresh and load-more both call it.
     */
    private void refreshStoreList() {
        getStoreList(BaseConfig.latitude, BaseConfig.longitude, sort, keyword);
    }

    /**
     * Keyword search on the RepairSearch endpoint, sending keyword and "lat,lng" location. It does
     * not change the sort or keyword fields.
     */
    private void searchStore(double latitude, double longitud, String keyword) {
        // Empty text only shows a toast: no request is made and no progress dialog is shown.
        if (keyword.length() == 0) {
            toast("请输入搜索内容");
            return;
        }
        XConnect connect = new XConnect("http://www.autorepair.example/api/v1/RepairSearch", new XConnect.PostGetInfoListener() {

            @Override
            public void onPostGetText(String response) {
                // Closes the dialog opened by showProgressDialog below before parsing, so it also
                // closes on error responses.
                dismissDialog();
                parseJson(response, new OnParseJSON() {

                    @Override
                    public void onParseSuccess(JSONObject result, String message) {
                        try {

                            // search results come back as a single page
                            pageManagment = new PageManagment(1);
                            // The page is set to 1 just above, so the clear below always runs and
                            // a search replaces the whole list.
                            pageManagment.setCurrent(1);
                            if (adapter == null)
                                return;

                            // Matches sit directly under "result" here, unlike the stores
                            // endpoint, which nests them under result.data.
                            JSONArray jsonArray = result.getJSONArray("result");
                            if (pageManagment.getCurrent() == 1)
                                adapter.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);


                                // Every key read below is required. A missing key throws into the
                                // catch, which only shows a toast, and rows added before the
                                // failing one stay in the adapter.
                                StoreItem store = new StoreItem();
                                store.id = data.getInt("id");
                                store.name = data.getString("name");
                                store.score = data.getString("scoring");
                                store.order_size = data.getString("total_order");
                                store.address = data.getString("address");

                                store.service_type = new ArrayList<String>();

                                JSONArray serveTypeArray = data.getJSONArray("serve_type");
                                for (int j = 0; j < serveTypeArray.length(); j++) {
                                    String item = serveTypeArray.getString(j);
                                    store.service_type.add(item);
                                }

                                // Vehicle logos are turned into a string array by JSONUtil.
                                store.list_vehicle_logo = JSONUtil.jsonArrayToStringArray(data.getJSONArray("vehicle"));
                                store.icon = data.getString("first_img");
                                // The server sends a bare number, so a distance of "2.5" is shown
                                // as "2.5km".
                                store.distance = data.getString("distance") + "km";
                                store.locationX = data.getString("lat");
                                store.locationY = data.getString("lng");
                                // The two flags arrive as integers; only the value 1 counts as
                                // true, so 0 or any other value gives false.
                                store.has_rescue = data.getInt("has_rescue") == 1;
                                store.is_three_auth = data.getInt("is_three_auth") == 1;
                                adapter.addStore(store);

                            }
                            // Reattaching the adapter makes the ListView rebuild its rows from the
                            // newly added stores.
                            list.setAdapter(adapter);
                            if (adapter.getCount() == 0)
                                text_none.setVisibility(View.VISIBLE);
                            else text_none.setVisibility(View.INVISIBLE);
                            // The current page is 1 at this point, so only the refresh spinner is
                            // closed.
                            if (pageManagment.getCurrent() == 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                if (pageManagment.isEndPages())
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                else
                                    refreshLayout.finishLoadMore();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String errorString) {
                        toast(errorString);
                        // On a server error, the page decides which spinner to stop, and it is
                        // stopped with a failed state; the page number is left as it is.
                        if (pageManagment.getCurrent() == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        // Same spinner handling as onMessageError, with the toast shown after the
                        // spinner stops.
                        if (pageManagment.getCurrent() == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            refreshLayout.finishLoadMore(false);
                        }
                        toast(exception.toString());
                    }
                });
            }
        });
        connect.addGetParmeter("keyword", keyword);
        connect.addGetParmeter("location", latitude + "," + longitud);
        connect.start();
        showProgressDialog("请稍候。。。");
    }

    /**
     * Fetches one page of the store list. The page number comes from pageManagment rather than a
     * parameter, so callers set the current page first. The response parses result.last_page,
     * result.current_page and result.data.
     */
    private void getStoreList(double latitude, double longitud, String sort, String keyword) {
        XConnect connect = new XConnect("http://www.autorepair.example/api/v1/stores", new XConnect.PostGetInfoListener() {

            @Override
            public void onPostGetText(String response) {
                // Cancels the progress dialog shown at the end of this method before parsing, so
                // it also closes when the response is an error.
                dialog.cancel();
                parseJson(response, new OnParseJSON() {

                    @Override
                    public void onParseSuccess(JSONObject result, String message) {
                        try {
                            // The server's counts replace the local page state. For example,
                            // last_page 4 with current_page 2 gives PageManagment(4) at page 2,
                            // and the next load-more asks for page 3.
                            JSONObject resultObject = result.getJSONObject("result");
                            int pageSize = resultObject.getInt("last_page");
                            int current = resultObject.getInt("current_page");
                            pageManagment = new PageManagment(pageSize);
                            pageManagment.setCurrent(current);
                            if (adapter == null)
                                return;

                            JSONArray jsonArray = resultObject.getJSONArray("data");
                            // Page 1 replaces the rows, as after a refresh or a filter change,
                            // while later pages are appended below the rows already shown.
                            if (pageManagment.getCurrent() == 1)
                                adapter.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);


                                StoreItem store = new StoreItem();
                                store.id = data.getInt("id");
                                store.name = data.getString("name");
                                store.score = data.getString("scoring");
                                store.order_size = data.getString("total_order");
                                store.address = data.getString("address");

                                store.service_type = new ArrayList<String>();

                                JSONArray serveTypeArray = data.getJSONArray("serve_type");
                                for (int j = 0; j < serveTypeArray.length(); j++) {
                                    String item = serveTypeArray.getString(j);
                                    store.service_type.add(item);
                                }

                                store.list_vehicle_logo = JSONUtil.jsonArrayToStringArray(data.getJSONArray("vehicle"));

                                store.icon = data.getString("first_img");
                                store.distance = data.getString("distance") + "km";
                                store.locationX = data.getString("lat");
                                store.locationY = data.getString("lng");
                                store.has_rescue = data.getInt("has_rescue") == 1;
                                store.is_three_auth = data.getInt("is_three_auth") == 1;
                                adapter.addStore(store);

                            }
                            // Rows were added straight to the adapter, so the ListView has to be
                            // told to redraw.
                            adapter.notifyDataSetChanged();
                            if (adapter.getCount() == 0)
                                text_none.setVisibility(View.VISIBLE);
                            else text_none.setVisibility(View.INVISIBLE);
                            // Clears a no-more-data footer left by an earlier load that reached
                            // the last page. Otherwise, after a refresh that has more pages, the
                            // footer would still block load-more.
                            if (!pageManagment.isEndPages())
                                refreshLayout.setNoMoreData(false);
                            // Page 1 came from a refresh or a new filter, so the refresh spinner
                            // closes; any later page closes the load-more footer instead.
                            if (pageManagment.getCurrent() == 1) {

                                refreshLayout.finishRefresh();
                            } else {
                                // On the last page, the footer stays in no-more-data, and later
                                // pull-ups are stopped in onLoadMore without a request.
                                if (pageManagment.isEndPages())
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                else {
                                    refreshLayout.setNoMoreData(false);
                                    refreshLayout.finishLoadMore();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String errorString) {
                        toast(errorString);
                        // The failed request's page decides which spinner to close, so a failed
                        // load-more does not leave the footer spinning. A failed load-more steps
                        // back, so the next pull-up asks for the same page again.
                        if (pageManagment.getCurrent() == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            pageManagment.back();
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        // Mirrors onMessageError, including stepping back a page after a failed
                        // load-more, with the toast shown after the spinner stops.
                        if (pageManagment.getCurrent() == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            pageManagment.back();
                            refreshLayout.finishLoadMore(false);
                        }
                        toast(exception.toString());
                    }
                });
            }
        });
        // Location is sent as "lat,lng". For example, latitude 31.2 and longitude 121.5 give
        // "31.2,121.5".
        connect.addGetParmeter("location", latitude + "," + longitud);
        // Concatenating with "" turns a null sort into the text "null" rather than throwing.
        connect.addGetParmeter("sort", "" + sort);
        connect.addGetParmeter("pageIndex", pageManagment.getCurrent() + "");
        connect.addGetParmeter("keyword", keyword);
        connect.start();
        // Shown after start(); the dialog field is overwritten on each call, and the callback
        // cancels whichever dialog is stored there when it runs.
        dialog = ProgressDialog.show(this, null, "请稍候");
    }

    /**
     * Holds a name and an integer type. It is a non-static inner class, so each instance is bound
     * to an enclosing StoreListActivity.
     */
    public class GongZhong {
        String name;
        int type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // Switching to score order highlights this button in yellow, resets the distance
            // button to black, clears the rows and reloads page 1. The current keyword is kept.
            case R.id.btn_item_pingfen:
                sort = "scoring";
                btn_item_pingfen.setTextColor(getResources().getColor(R.color.text_yellow));
                btn_item_juli.setTextColor(getResources().getColor(R.color.text_black));
                adapter.clear();
                list.smoothScrollToPosition(0);
                pageManagment.setCurrent(1);
                getStoreList(BaseConfig.latitude, BaseConfig.longitude, sort, keyword);

                break;
            // The reverse of the score case: distance order is highlighted and page 1 is reloaded
            // with the keyword kept.
            case R.id.btn_item_juli:
                btn_item_juli.setTextColor(getResources().getColor(R.color.text_yellow));
                btn_item_pingfen.setTextColor(getResources().getColor(R.color.text_black));
                sort = "distance";
                adapter.clear();
                list.smoothScrollToPosition(0);
                pageManagment.setCurrent(1);
                getStoreList(BaseConfig.latitude, BaseConfig.longitude, sort, keyword);


                break;
            case R.id.btn_item_gongzhong:
                // Closes the brand dropdown first, so that at most one dropdown is open at a time.
                if (listView_search.isOpen()) {
                    listView_search.closeList();
                    DrawableDirectionHelper.setDrawableDowm(btn_item_pinpai);
                }
                // Toggles the service-type dropdown and sets its button's arrow here directly,
                // besides the arrow update from the state listener.
                if (gongZhongView.isOpen()) {
                    gongZhongView.closeList();
                    DrawableDirectionHelper.setDrawableDowm(btn_item_gongzhong);
                } else {
                    gongZhongView.openList();
                    DrawableDirectionHelper.setDrawableUp(btn_item_gongzhong);
                }
                break;
            case R.id.btn_item_pinpai:
                // Mirror of the service-type case: the other dropdown is closed first, then the
                // brand dropdown is toggled and its arrow updated.
                if (gongZhongView.isOpen()) {
                    gongZhongView.closeList();

                    DrawableDirectionHelper.setDrawableDowm(btn_item_gongzhong);
                }
                if (listView_search.isOpen()) {
                    listView_search.closeList();

                    DrawableDirectionHelper.setDrawableDowm(btn_item_pinpai);
                } else {
                    listView_search.openList();
                    DrawableDirectionHelper.setDrawableUp(btn_item_pinpai);

                }

                break;
            default:
                break;
        }
    }

}
