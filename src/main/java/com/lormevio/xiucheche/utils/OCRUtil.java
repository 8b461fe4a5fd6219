/*
 * Reads an image file into Base64 text and posts it, with an access token, to a VIN-code OCR
 * endpoint through XConnect. The parsed JSON reply is kept in json_ocr and passed to the listener,
 * and getChejia later searches that stored reply for a 17-character alphanumeric entry. Set the
 * listener before calling tack, because every outcome of tack calls it without a null check.
 * getChejia returns null until a reply has been parsed.
 */
package com.lormevio.xiucheche.utils;

import android.util.Base64;
import android.util.Log;

import com.lormevio.xiucheche.BaseConfig;
import com.xl.game.math.Str;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCRUtil {
    private static final String TAG = "OCRUtil";
    private String access_token;
    private String photo_path;
    private OnOCRListener listener;
    /**
     * Holds the last successfully parsed reply; each successful tack overwrites it, and getChejia
     * reads it.
     */
    private JSONObject json_ocr;

    public interface OnOCRListener{
        void onOCRSuccess(JSONObject result);
        void onOCRError(Exception e);
    }

    public OCRUtil(String access_token){
        this.access_token = access_token;
        // Copies the token into a static field, so the most recently constructed instance decides
        // the shared value.
        BaseConfig.access_token = access_token;
    }
    /**
     * Reads the whole file into memory; Base64.DEFAULT wraps lines at 76 characters, and the later
     * URL encoding turns those breaks into %0A. Returns null when the file can't be opened.
     */
    public static String file2Base64(String filePath){
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n = 0;
        try {
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bos.toByteArray(),Base64.DEFAULT);
    }
    public void setOnTackListener(OnOCRListener listener){
        this.listener = listener;
    }
    /**
     * Runs in this order: encode the file, report an error if it can't be opened, otherwise start
     * one request whose callback parses the reply into json_ocr.
     */
    public void tack(String path){
        String image = file2Base64(path);
        if (image == null) {
            listener.onOCRError(new Exception("识别出错"));
            return;
        }

        XConnect xConnect = new XConnect("https://aip.baidubce.com/rest/2.0/ocr/v1/vin_code", new XConnect.PostGetInfoListener() {
            @Override
            public void onPostGetText(String result) {
                Log.e(TAG, "onPostGetText: " + result);
                // A null or empty reply is reported as an error rather than parsed.
                if (result!=null&&result.length()>0){
                    try {
                        json_ocr = new JSONObject(result);
                        listener.onOCRSuccess(json_ocr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "error " + e.toString());
                        listener.onOCRError(e);
                    }
                }else{
                   listener.onOCRError(new Exception("识别出错"));
                }

            }

        });
        // The token goes in the query string, while the image and options go in the form body.
        xConnect.addGetParmeter("access_token", access_token);
        // Base64 text contains '+', '/' and '=', which XConnect percent-encodes in the form body.
        xConnect.addPostParmeter("image", image);
        xConnect.addPostParmeter("language_type", "CHN_ENG");
        xConnect.addPostParmeter("probability", "true");
        xConnect.start();
    }
    /**
     * Keeps only ASCII letters and digits, so "LSV A-12" becomes "LSVA12".
     */
    private String doText(String text){
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c>='a'&&c<='z')||(c>='A'&&c<='Z')||(c>='0'&&c<='9'))
                stringBuffer.append(c);
        }
        return stringBuffer.toString();
    }
    /**
     * Returns the first entry whose cleaned text is 17 characters long (the length of a vehicle
     * identification number) and fails Str.checkCh. Otherwise it returns null.
     */
    public String getChejia()throws JSONException{
        if (json_ocr==null)
            return null;

        String text_car_frame = null;
        // Throws JSONException to the caller if the reply has no words_result_num, for example an
        // error reply.
        int words_result_num = json_ocr.getInt("words_result_num");
        if (words_result_num>=1){
            JSONArray jsonArray = json_ocr.getJSONArray("words_result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_word = jsonArray.getJSONObject(i);
                String text = doText(json_word.getString("words"));
                if (!Str.checkCh(text)&&text.length()==17){
                   return text;
                }
            }
        }
        return text_car_frame;
    }
}
