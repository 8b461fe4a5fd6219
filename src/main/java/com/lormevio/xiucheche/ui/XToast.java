/*
 * Builds and immediately shows a toast whose view is the inflated toast_layout, with the message
 * and text colour set on its text view. The toast is laid out fullscreen, centred vertically and
 * stretched horizontally. The three-argument makeText passes white for both colours.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.xiucheche.R;

import java.lang.reflect.Field;

public class XToast {
    public static Toast makeText(Context context, CharSequence text, int bgColor, int tColor, int duration) {
        Toast toast  = null;

            // 在这里自定义 你的Toast
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.toast_layout, null);
            TextView txtContent = (TextView) v.findViewById(R.id.text);
            txtContent.setText(text);
            txtContent.setTextColor(tColor);

            // Toast.makeText is used only to get a toast instance; its default view is replaced by
            // the custom one.
            toast = Toast.makeText(context, text, duration);

            toast.setView(v);

            View toastView = toast.getView();


        toastView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);

            toast.setDuration(duration);
        toast.show();
        // Text colour 0 would be fully transparent, so black is used instead. The short overload
        // passes Color.WHITE.
        if (tColor == 0) {
            txtContent.setTextColor(Color.BLACK);
        }
        return toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, Color.WHITE, Color.WHITE, duration);
    }

    /**
     * Reads a field declared directly on the object's runtime class, not an inherited one, after
     * making it accessible; getDeclaredField throws NoSuchFieldException when no field matches.
     */
    private static Object getField(Object object, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {

        Field field = object.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }
}
