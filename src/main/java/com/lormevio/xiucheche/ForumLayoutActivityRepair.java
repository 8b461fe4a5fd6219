/*
 * Builds the repair-side forum screen from three independent GET requests started in onCreate. One
 * fills the plate layout with board data, one sets its notice, and one feeds an advert array into
 * the layout's advert container. Each response goes through the inherited parseJson, which routes
 * it to a success, message-error or JSON-error callback, and the error paths only toast. All three
 * success callbacks write into plateLayout, so initView must run before any request starts.
 */
package com.lormevio.xiucheche;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lormevio.xiucheche.utils.XConnect;
import com.lormevio.xiucheche.view.PlateLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumLayoutActivityRepair extends ToolbarActivity {
    /**
     * Set in initView and shared by every response callback below; it is null until initView has
     * run.
     */
    private PlateLayout plateLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_forumlayout_repair);
        setTitle("论坛");
        // Runs before the requests are started, so no callback can see a null plateLayout.
        initView();
        updateInfo();
        getAdv();
    }

    private void initView() {
        plateLayout = (PlateLayout) findViewById(R.id.layout_plate);
    }

    /**
     * Fetches adverts and passes the "data" array, with the layout's advert container, to the
     * inherited addAdvLayout. A response without a "data" array throws and is shown as a toast
     * instead.
     */
    private void getAdv(){
        XConnect connect = new XConnect("http://www.repairforum.example/api/v1/adverts", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String info) {
                        try {
                            JSONArray array = json.getJSONArray("data");
                            addAdvLayout(plateLayout.getAdvLayout(),array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(e.toString());
                        }
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast(message);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        });
        // Sent as a query parameter, and added before start so it is part of the request.
        connect.addGetParmeter("display_position",2);
        connect.start();
    }

    /**
     * Starts the board request and the notice request back to back without waiting. They can
     * finish in either order, and each updates a different part of plateLayout, so neither depends
     * on the other.
     */
    private void updateInfo(){
        XConnect connect = new XConnect("http://www.repairforum.example/api/v1/bbs/type", new XConnect.PostGetInfoListener() {
                    @Override
                    public void onPostGetText(String text) {
                        parseJson(text, new OnParseJSON() {
                            @Override
                            public void onParseSuccess(JSONObject json, String info) {
                            // The whole parsed object is handed over, and picking fields out of it
                            // is left to the layout.
                            plateLayout.setData(json);
                            }
                            @Override
                            public void onMessageError(String message) {
                                // Prefixes the server message with a fixed label, so a failed
                                // board load can be told apart from the other toasts.
                                toast("加载板块失败："+message);
                            }
                            @Override
                            public void onJSONParseError(JSONException exception) {
                                toast(exception.toString());
                            }
                        });
                    }
                });
        connect.start();
        XConnect connect2 = new XConnect("http://www.repairforum.example/api/v1/bbs_notice", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                parseJson(text, new OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String info) {
                        plateLayout.setGongGao(json);
                    }

                    @Override
                    public void onMessageError(String message) {
                        toast(message);
                    }

                    @Override
                    public void onJSONParseError(JSONException exception) {
                        toast(exception.toString());
                    }
                });
            }
        });
        connect2.start();
    }
}
