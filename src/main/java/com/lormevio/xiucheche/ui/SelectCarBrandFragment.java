/*
 * Fragment that requests the brand list from the server and shows the brand names in a ListView.
 * onCreateView sets the activity title, wires the row click and starts the request. When the reply
 * arrives, the progress dialog is dismissed, and a successful parse refills list_brand and puts a
 * new adapter on the list. A tap passes list_brand at that row to the OnSelectItemListener.
 * setCarTypeName and setOnSelectItem should be called before the view is created so that the title
 * and the listener are in place.
 */
package com.lormevio.xiucheche.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.XConnect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The brand list (/api/v1/brand_list) shown in SelectCarBrandActivity; a tap hands the brand name
 * to the OnSelectItemListener.
 */
public class SelectCarBrandFragment extends BaseFragment {

    /**
     * Read only when the view is created; if it is still null, the title falls back to the generic
     * brand prompt.
     */
    private String carTypeName;
    private OnSelectItemListener listener;
    private ListView list;
    private ArrayList<String> list_brand = new ArrayList<>();

    public interface OnSelectItemListener {
        void OnSelectItem(String carbrand);
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public void setOnSelectItem(OnSelectItemListener listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_car_brand, container, false);
        getActivity().setTitle(carTypeName == null ? "选择品牌" : "选择" + carTypeName + "品牌");
        list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Positions match list_brand because the adapter is built directly on that
                    // list in onParseSuccess.
                    listener.OnSelectItem(list_brand.get(position));
                }
            }
        });
        getBrandList();
        return view;
    }

    private void getBrandList() {
        new XConnect("http://api.carservice.example/api/v1/brand_list", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String text) {
                // Dismissed before the reply is parsed, so the dialog closes on success and on
                // every error path alike.
                dismissDialog();
                parseJson(text, new BaseActivity.OnParseJSON() {
                    @Override
                    public void onParseSuccess(JSONObject json, String message) {
                        try {
                            JSONArray data = json.getJSONArray("data");
                            // Cleared before refilling, so a second request replaces the brands
                            // instead of appending duplicates.
                            list_brand.clear();
                            for (int i = 0; i < data.length(); i++) {
                                // Each element of data must be an object with a string name; one
                                // that is not throws JSONException, which the catch below turns
                                // into a toast, and no adapter is set.
                                list_brand.add(data.getJSONObject(i).getString("name"));
                            }
                            // A new adapter is created on every successful reply, bound to
                            // list_brand and the current activity.
                            list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list_brand));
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
                    public void onJSONParseError(JSONException e) {
                        toast(e.toString());
                    }
                });
            }
        }).start();
        // Shown after the request is started and closed by dismissDialog when the reply comes
        // back.
        showProgressDialog("请稍候。。。");
    }
}
