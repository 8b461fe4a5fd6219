/*
 * Shows a share poster: a QR code for a share URL drawn onto a background image from the app's
 * assets. The URL comes from BaseConfig.share_url when it is already known; otherwise getShareUrl
 * fetches it from the prize endpoint, keeps it in BaseConfig and in shared preferences, and then
 * draws the poster. Both paths end in createQrCode, which needs the views from initView.
 */
package com.lormevio.xiucheche;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.xiucheche.utils.ImageUtil;
import com.lormevio.xiucheche.utils.QrCodeUtil;
import com.lormevio.xiucheche.utils.XConnect;
import com.xl.game.tool.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView toolbar_back;
    private ImageView toolbar_close;
    private TextView toolbar_text;
    private ImageView toolbar_massage;
    private ImageView img_background2;
    private TextView text_share_info;
    String share_url = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(R.style.AppTheme_Alpha);
        setContentView(R.layout.activity_share);
        // initView must run before createQrCode, because createQrCode writes to img_background2.
        initView();
        share_url = BaseConfig.avatar_url + "prize";
        if (BaseConfig.share_url != null) {
            createQrCode(BaseConfig.share_url);
        } else {
            getShareUrl();
        }

    }

    /**
     * Builds a 420-pixel QR code for the URL and paints it onto the asset background, then shows
     * the combined bitmap.
     */
    private void createQrCode(String url) {
        Bitmap bitmap = ImageUtil.getBitmapFromAssets(this, "share_bg2.png");
        Bitmap logo = QrCodeUtil.createQRCode(url, 420);
        Bitmap newImg = fusionBitmap(bitmap, logo);
        img_background2.setImageBitmap(newImg);
    }


    private void initView() {
        toolbar_back = (ImageView) findViewById(R.id.toolbar_back);
        toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        toolbar_massage = (ImageView) findViewById(R.id.toolbar_massage);
        img_background2 = (ImageView) findViewById(R.id.img_background2);
        text_share_info = (TextView) findViewById(R.id.text_share_info);
        // Only the back arrow gets a listener, so it is the one view that onClick handles.
        toolbar_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    private void getShareUrl() {
        // Any later fetch is skipped once a URL is known, whether it was cached earlier or set by
        // this request.
        if (BaseConfig.share_url == null) {
            XConnect connect = new XConnect("http://api.carservice.example/api/v1/prize", new XConnect.PostGetInfoListener() {
                @Override
                public void onPostGetText(String text) {
                    // An empty reply, or JSON without data.url, leaves the image view as the
                    // layout set it; parse errors are only printed.
                    if (text.length() != 0) {
                        try {
                            JSONObject dataObj = new JSONObject(text);
                            JSONObject data = dataObj.getJSONObject("data");
                            BaseConfig.share_url = data.getString("url");
                            // Stored under "share_url" so the value can be reused beyond this
                            // screen.
                            new SharedPreferencesUtil(getBaseContext()).setString("share_url", BaseConfig.share_url);
                            createQrCode(BaseConfig.share_url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            connect.start();
        }
    }

    /**
     * Draws onto b1 itself rather than a copy, so the returned bitmap is b1 with the QR code
     * scaled to 420×420 and its top-left corner at (240, 481) in b1's pixels.
     */
    private Bitmap fusionBitmap(Bitmap b1, Bitmap b2) {
        b2 = ImageUtil.zoomImage(b2, 420, 420);
        //fusion
        Canvas canvas = new Canvas(b1);
        canvas.drawBitmap(b2, 240, 481, null);
        return b1;
    }
}
