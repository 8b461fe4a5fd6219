/*
 * Lets the user pick one photo, previews it and sends it to OCR, then hands a found VIN back to
 * the caller and closes. Control runs from the button click through PhotoPicker's result in
 * onActivityResult into recognize. recognize's listener either finishes with RESULT_OK or keeps
 * the screen open with a prompt to take another photo.
 */
package com.lormevio.xiucheche;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.OCRUtil;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车架号识别 (callers pass "ocr_type" 2): a photo of the VIN; a recognised VIN goes back as
 * RESULT_OK with "ocr_text".
 */
public class AddCardIdentificationActivityNew extends ToolbarActivity implements View.OnClickListener {

    private ImageView img_photo;
    private TextView text_info;
    private Button btn_photo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_add_card_identification);
        setTitle("车架号识别");
        img_photo = (ImageView) findViewById(R.id.img_photo);
        text_info = (TextView) findViewById(R.id.text_info);
        btn_photo = (Button) findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_photo) {
            // One photo with preview off; the picker reports back through onActivityResult under
            // PhotoPicker.REQUEST_CODE.
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(false)
                    .start(getActivity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, and the earlier preview and text
        // stay as they were.
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null && photos.size() > 0) {
                // The path returned by ImageUtil.zoomImageFile, not the picked path, is both
                // previewed and sent to OCR.
                String path = ImageUtil.zoomImageFile(getActivity(), photos.get(0));
                Glide.with(this).load(new File(path)).into(img_photo);
                recognize(path);
            }
        }
    }

    /**
     * Sends the photo to the OCR host; a recognised VIN goes back as "ocr_text".
     */
    private void recognize(String path) {
        // The OCR helper is built with BaseConfig.access_token, and its listener is registered
        // before tack is called.
        final OCRUtil ocrUtil = new OCRUtil(BaseConfig.access_token);
        ocrUtil.setOnTackListener(new OCRUtil.OnOCRListener() {
            @Override
            public void onOCRSuccess(JSONObject result) {
                try {
                    // The VIN is read from the helper rather than from result; null means none was
                    // found, so the screen stays open for another try.
                    String chejia = ocrUtil.getChejia();
                    if (chejia == null) {
                        text_info.setText("未识别到车架号，请重新拍照");
                        toast("未识别到车架号");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("ocr_text", chejia);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast(e.toString());
                }
            }

            @Override
            public void onOCRError(Exception e) {
                // Errors only toast, so the screen stays open and the user can pick another photo.
                toast(e.getMessage());
            }
        });
        ocrUtil.tack(path);
    }
}
