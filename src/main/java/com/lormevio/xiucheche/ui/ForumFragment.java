/*
 * Shows one forum board, chosen by tid, as a ListView inside a SmartRefreshLayout that supports
 * pull-to-refresh and load-more. Both gestures call refreshForum(page), which requests a page with
 * tid, phone and page index, fills ForumAdapter from the result, and ends the refresh or load-more
 * state. A shared PageManagment tracks the current and last page. Load-more advances it before the
 * request and steps back on failure, and each successful response replaces it with the server's
 * last_page and current_page. Tapping a row opens ForumDataActivity with that post's id.
 */
package com.lormevio.xiucheche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.ForumDataActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.PageManagment;
import com.lormevio.xiucheche.utils.XConnect;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ForumAdapter adapter;
    ListView listView;
    /**
     * Replaced after each successful response with values from the server, so this starting value
     * only matters until the first page loads.
     */
    PageManagment pageManagment=new PageManagment(2);
    SmartRefreshLayout refreshLayout;
    int tid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        adapter=new ForumAdapter(getActivity());
        // The refresh layout is the fragment's root view, and the list is found inside it.
        refreshLayout=(SmartRefreshLayout)inflater.inflate(R.layout.fragment_forum_list,container,false);
        listView=(ListView)refreshLayout.findViewById(R.id.list);

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);



        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {//刷新
                // A pull always restarts at page 1, and a successful page-1 result clears the
                // adapter before filling it.
                pageManagment.setCurrent(1);
                refreshForum(pageManagment.getCurrent());
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {//加载


                // On the last page no request is sent, and load-more stops triggering.
                if (pageManagment.isEndPages()) {
                    refreshlayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                } else {
                    // Advances the page before requesting it; each failure path calls back() to
                    // undo this.
                    pageManagment.next();
                    refreshForum(pageManagment.getCurrent());
                }
            }
        });



        return refreshLayout;
    }

    /**
     * Must be set before refreshForum, because tid is sent as the board filter in every request.
     */
    public void setTid(int tid){
        this.tid=tid;
    }
    public int getTid(){
        return tid;
    }

    public void refreshForum(){
        pageManagment.setCurrent(1);
        refreshForum(pageManagment.getCurrent());
    }

    public void refreshForum(int PageIndex) {
        // The requested page is kept for the callbacks, which use it to choose between ending a
        // refresh (page 1) and ending a load-more.
        final int page = PageIndex;
        XConnect connect = new XConnect("https://api.forum.example/api/v1/bbs/all", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                if (text.length() == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        pageManagment.back();
                        refreshLayout.finishLoadMore(false);
                    }
                }
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String msg) {
                        try {
                            // Guards against an adapter that is no longer set when the response
                            // arrives.
                            if(adapter==null)
                                return;
                            JSONObject jsonResult = json.getJSONObject("result");
                            JSONArray jsonArray_data = jsonResult.getJSONArray("data");
                            // Rebuilt from the server's paging, so isEndPages reflects the
                            // server's last page rather than the local guess.
                            pageManagment = new PageManagment(jsonResult.getInt("last_page"));
                            pageManagment.setCurrent(jsonResult.getInt("current_page"));

                            // Page 1 replaces the list; later pages append, and the adapter drops
                            // duplicate ids.
                            if (page == 1) {
                                adapter.clear();
                            }
                            for (int i = 0; i < jsonArray_data.length(); i++) {

                                JSONObject item = jsonArray_data.getJSONObject(i);

                                String name = item.getString("nickname");
                                String usertype = item.getString("type");
                                String url_user = item.getString("avatar");//路径
                                String time = item.getString("createtime");
                                item.getString("avatar");
                                String info = item.getString("profile");
                                // The array is sized to the number of entries in bimages, so a
                                // post without images gets an empty array rather than null.
                                String[] img_url = new String[item.getJSONArray("bimages").length()];

                                JSONArray imgs = item.getJSONArray("bimages");
                                for (int u = 0; u < imgs.length(); u++) {
                                    img_url[u] = imgs.getString(u);
                                }

                                int looks = item.getInt("show_num");
                                int awesomes = item.getInt("like_num");//点赞数
                                int replys = item.getInt("leave_num");//评论数
                                int id = item.getInt("id");
                                int isaw = item.getInt("has_like");
                                // Any nonzero has_like counts as liked.
                                boolean is_awesome = (isaw != 0) ? true : false;

                                adapter.add(id, name, usertype, url_user, time, info, img_url, looks, replys, awesomes, is_awesome);
                            }

                            if (listView != null) {
                                adapter.notifyDataSetChanged();
                                // The row click handler is attached only once a page has loaded
                                // successfully.
                                listView.setOnItemClickListener(ForumFragment.this);
                            }


                            if (page == 1) {//请求成功，不判断数据是否为空
                                refreshLayout.finishRefresh();
                            } else {
                                // After the last page is loaded, marking no more data stops
                                // further load-more attempts.
                                if (pageManagment.isEndPages()) {
                                    refreshLayout.setNoMoreData(true);
                                    refreshLayout.finishLoadMore();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON errors go to the same handler as parse errors, which ends the
                            // refresh or load-more as failed and undoes the page advance.
                            onJSONParseError(e);
                        }
                    }

                    @Override
                    public void onMessageError(String msg) {
                        toast("解析数据失败：" + msg);
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            pageManagment.back();
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onJSONParseError(JSONException e) {
                        toast(e + "");
                        if (page == 1) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            pageManagment.back();
                            refreshLayout.finishLoadMore(false);
                        }
                    }
                });
            }
        });
        // Sent as query parameters: board id, the user's phone and the page number.
        connect.addGetParmeter("tid", tid + "");
        connect.addGetParmeter("mobile", BaseConfig.phone);
        connect.addGetParmeter("pageIndex", page + "");
        connect.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the post id from the adapter, not the board id field, and passes it on under the
        // "tid" extra.
        int tid = adapter.getPostId(position);
        Intent i = new Intent(getActivity(), ForumDataActivity.class);
        i.putExtra("tid", tid);
        getActivity().startActivity(i);
    }
}
