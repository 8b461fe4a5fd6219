/*
 * Loads the list of car types from a remote JSON endpoint and hands the parsed list to a listener.
 * The raw response is cached in a static field shared by all instances. Only an instance created
 * while that cache is empty fetches over the network; later ones parse the cached text right away
 * inside the constructor. Each fetched response is also written to shared preferences under
 * "json_cars".
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;

import com.lormevio.xiucheche.obj.CarType;
import com.xl.game.tool.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarTypes {
    private OnGetCarTypesListener listener;
    private ArrayList<CarType> list_cartype;
    /**
     * Static, so it lives for the whole process; null means nothing is cached yet or the last
     * parse failed.
     */
    private static String json_car_types = null;
    public CarTypes(final Context context,OnGetCarTypesListener listener){
        new SharedPreferencesUtil(context);
        this.listener = listener;
        if (CarTypes.json_car_types==null) {
            new XConnect("http://www.xcarcar.com/api/v1/cats", new XConnect.PostGetInfoListener() {
                @Override
                public void onPostGetText(String json) {
                    // An empty response is neither cached nor parsed, so the listener is never
                    // called for it.
                    if (json.length() != 0) {
                        new SharedPreferencesUtil(context).setString("json_cars", json);
                        json_car_types = json;
                        onGetCarParse(json_car_types);
                    }
                }
            }).start();
        }else {
            // On this cached path the callback fires before the constructor returns, so the
            // listener must come in through the constructor; one set later with
            // setOnGetCarTypeListener is not called for this result.
            onGetCarParse(json_car_types);
        }
    }

    public void setOnGetCarTypeListener(OnGetCarTypesListener listener){
        this.listener = listener;
    }

    /**
     * Expects {"data":[{"id":int,"name":string},...]}. On any JSON error the listener is not
     * called and the cached string is dropped, so the next instance fetches again.
     */
    private void onGetCarParse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            list_cartype = new ArrayList<CarType>();
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                CarType type = new CarType();
                JSONObject json_ = array.getJSONObject(i);
                type.id = json_.getInt("id");
                type.name = json_.getString("name");
                list_cartype.add(type);
            }
            if (listener != null) {
                listener.onGetCarTypes(list_cartype);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            json_car_types = null;
        }
    }

    public interface OnGetCarTypesListener{
        void onGetCarTypes(ArrayList<CarType> list);
    }
}
