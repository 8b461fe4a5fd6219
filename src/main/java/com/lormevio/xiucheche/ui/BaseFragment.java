/*
 * Supplies shared helpers to fragments: opening activities, ripple styling, hint views, toasts,
 * dialing, a progress dialog, and parsing of server replies. parseJson is the hub. It reads the
 * code and msg fields of a JSON reply and routes to the caller's BaseActivity.OnParseJSON
 * callbacks. A code of 401 is handled here by clearing BaseConfig.token and showing a re-login
 * dialog through enterError. The dialog and progressDialog fields hold the last dialog of each
 * kind, so a second one is not stacked while the first is still visible.
 */
package com.lormevio.xiucheche.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.RippleHelper;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.BaseConfig;
import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.SelectActivity;
import com.xl.game.tool.DisplayUtil;
import com.xl.view.ProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment
{
    private static final String TAG = "BaseFragment";
    private Dialog dialog;
    private Dialog progressDialog;

    public void gotoActivity(Class activity)
    {
        Intent intent = new Intent(getContext(), activity);
        startActivity(intent);
    }

    public void setRipple(View view)
    {
        // Ripple styling is applied only on API level 15 and above; older devices keep the view's
        // default background.
        if (Build.VERSION.SDK_INT >= 15)
        {
            RippleHelper rippleHelper = new RippleHelper(view);
            // The ARGB value is a mostly transparent gray, so the ripple tints the view rather
            // than hiding it.
            rippleHelper.setRippleColor(0x30808080);
        }
    }

    /**
     * Builds a centered gray placeholder label, such as for an empty list; the minimum height of
     * 120 dp is converted to pixels for the current screen.
     */
    public TextView createHintTextView(String info)
    {
        TextView textView = new TextView(getActivity());
        textView.setTextColor(getResources().getColor(R.color.text_gray));
        textView.setMinHeight(DisplayUtil.dip2px(getActivity(), 120));
        textView.setText(info);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }


    /**
     * 方法描述：获取SD卡路径
     *
     * @return String 路径
     */
    public static String getSDPath()
    {
        // Returns null when external storage is not mounted, so callers must check the result
        // before building paths from it.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
            return sdDir.getPath();
        } else
        {
            return null;
        }
    }

    /**
     * Silently skips the toast when the fragment has no context or is detached, so late network
     * callbacks do not fail.
     */
    public void toast(String text)
    {
        if (getContext() == null)
        {
            return;
        }
        if (!isAdded())
        {
            return;
        }

        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; callPhone below uses
     * ACTION_CALL, which places the call directly and needs the call permission.
     */
    public void diallPhone(String mobile)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + mobile);
        intent.setData(data);
        startActivity(intent);
    }

    public void callPhone(String mobile)
    {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + mobile);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Guarded so that repeated 401 replies show a single dialog; the token is cleared before the
     * dialog appears.
     */
    public void enterError()
    {
        if (dialog != null && dialog.isShowing())
        {
            return;
        }
        if (getActivity() == null)
        {
            return;
        }
        BaseConfig.token = null;
        dialog = new AlertDialog.Builder(getActivity()).setMessage("登陆状态异常，请重新登陆").show();
        dialog.setCancelable(true);
        // The dialog has no buttons, so navigation happens only when it is cancelled; the new-task
        // and clear-task flags make SelectActivity the only screen left.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                Intent intent = new Intent(getActivity(), SelectActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    protected void showProgressDialog(String text)
    {
        // A dialog that is still showing is reused, so overlapping requests open only one progress
        // dialog.
        if (progressDialog != null && progressDialog.isShowing())
        {
            return;
        }
        progressDialog = ProgressDialog.show(getActivity(), null, text);
    }

    protected void dismissDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * A null or empty result shows a toast and returns without calling any listener method, so
     * callers should not depend on a callback to close their dialogs.
     */
    public void parseJson(String result, BaseActivity.OnParseJSON listener)
    {
        if (result == null || (result != null && result.length() == 0))
        {
            toast("获取数据失败");
            return;
        }
        if (!isAdded())
        {
            return;
        }
        String info = "";
        JSONObject json_result = null;
        int code = 0;
        try
        {
            json_result = new JSONObject(result);
            code = json_result.getInt("code");
            info = json_result.getString("msg");
        } catch (JSONException e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                listener.onJSONParseError(e);
            }
        }
        // 200 passes the whole JSON object and its msg to onParseSuccess; any other code except
        // 401 sends msg to onMessageError.
        if (code == 200)
        {
            if (listener != null)
            {
                listener.onParseSuccess(json_result, info);
            }
        } else if (code == 401)
        {
            enterError();
        } else
        {
            if (listener != null)
            {
                listener.onMessageError(info);
            }
        }
    }
}
