/*
 * Uploads every image path in its own XConnect request as the multipart field "img", starting all
 * requests at once. It reports the returned URLs only after each path has one. post resets the
 * shared map and lists, so running a second post before the first finishes mixes their state. An
 * empty list reports success immediately with no URLs. Each failed upload reports its own error,
 * so the listener can receive several errors, and then onPostText never fires for that batch.
 */
package com.lormevio.xiucheche.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostImageHelper {
    private static final String TAG = "PostImageHelper";
    /**
     * Maps each local path to the URL returned for it and is used to decide when the batch is
     * complete.
     */
    HashMap<String,String> map_url;
    /**
     * list_url grows in the order replies arrive, not in input order.
     */
    ArrayList<String> list_path,list_url;
    OnPostTextListener listener;
    public interface OnPostTextListener{
        void onPostText(ArrayList<String> image_url);
        void onPostError(String error);
    }

    public void setOnPostTextListener(OnPostTextListener listener){
        this.listener = listener;
    }

    /**上传图片函数
     * @param image_path,list
     * @param post_url,String*/

    public void post(ArrayList<String> image_path, String post_url){
        map_url = new HashMap<>();
        list_path = image_path;
        list_url = new ArrayList<>();
        if (image_path.size()==0) {
            if (listener!=null)
               listener.onPostText(list_url);
            return;
        }
        for (String path:image_path) {
            XConnect xConnect = new XConnect(post_url, new XConnect.PostGetInfoListener() {
                @Override
                public void onPostGetText(String result) {
                    Log.i(TAG, "onPostGetText: " + result);
                    // With no listener set, an empty reply falls through to the parser, which
                    // throws and is caught below.
                    if (result.length() == 0 && listener != null) {
                        listener.onPostError("上传图片失败");
                        return;
                    }
                    try {
                        JSONObject json_result = new JSONObject(result);

                        // Both code and data must be present, or the reply is treated as a parse
                        // error, even when code is not 200.
                        int code = json_result.getInt("code");

                        json_result.getString("msg");
                        String url_new = json_result.getString("data");
                        if (code == 200) {
                            onPostImg(path, url_new);
                        } else {
                            if (listener != null)
                                listener.onPostError("图片上传出错");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.onPostError(e.toString());
                    }
                }
            });
            xConnect.addPostFile("img", path);
            xConnect.start();
        }
    }
    private void onPostImg(String path_image, String url_new){
        Log.i(TAG,"onPostImg: onPostImage"+path_image);
        map_url.put(path_image,url_new);
        list_url.add(url_new);
        boolean everyUploaded = true;
        // For paths [a, b], a's reply leaves b missing, so nothing is reported. b's reply
        // completes the map and sends both URLs.
        for (int i=0;i<list_path.size();i++){
            String key = list_path.get(i);
            if (map_url.get(key)==null){
                everyUploaded = false;
            }
        }
        if (everyUploaded){
            if (listener!=null){
                listener.onPostText(list_url);

            }

        }
    }
}
