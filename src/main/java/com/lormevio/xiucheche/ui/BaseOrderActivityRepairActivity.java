/*
 * Base screen for activities that let a repairer accept an order. takeOrder sends the order id to
 * the take_order endpoint and disables the tapped button while a progress dialog runs. It then
 * passes the reply to the inherited parseJson. On success a dialog shows the server message.
 * Closing it by its button or by cancelling calls refreshInfo, which each subclass implements to
 * reload its own data.
 */
package com.lormevio.xiucheche.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.lormevio.xiucheche.BaseActivity;
import com.lormevio.xiucheche.ToolbarActivity;
import com.lormevio.xiucheche.utils.XConnect;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseOrderActivityRepairActivity extends ToolbarActivity
{

    /**
     * Called after a successful take-order reply, whether the dialog is confirmed or cancelled, so
     * the subclass can show the order's new state.
     */
    public abstract void refreshInfo();

    /**
     * The button stays unclickable after the request, whatever the outcome, so one order cannot be
     * taken twice from the same button.
     */
    public void takeOrder(final Button button, String order_id)
    {
        XConnect connect = new XConnect("http://www.repair-service.example/api/v1/take_order", new XConnect.PostGetInfoListener()
        {
            @Override
            public void onPostGetText(String result)
            {
                dismissDialog();
                // The button is disabled again when the reply arrives, before the reply is
                // checked.
                button.setClickable(false);
                parseJson(result, new BaseActivity.OnParseJSON()
                {
                    @Override
                    public void onParseSuccess(JSONObject json, String info)
                    {
                        try
                        {
                            // Building and showing the dialog is wrapped so that a failure, such
                            // as the activity already closing, becomes a toast instead of a crash.
                            AlertDialog.Builder b =
                                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(info).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            refreshInfo();
                                        }
                                    });
                            Dialog d = b.create();
                            // Without this listener, dismissing with back or an outside tap would
                            // skip refreshInfo and leave stale data on screen.
                            d.setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    refreshInfo();
                                }
                            });
                            d.show();
                        } catch (Exception e)
                        {

                            // The inner catch covers toast itself failing while the first error is
                            // reported.
                            try
                            {
                                e.printStackTrace();
                                toast(e.toString());
                            } catch (Exception de)
                            {
                                de.printStackTrace();
                                toast(de.toString());
                            }
                        }
                    }

                    @Override
                    public void onMessageError(String message)
                    {
                        toast(message);
                    }

                    @Override
                    public void onJSONParseError(JSONException e)
                    {
                        toast(e.toString());
                    }
                });
            }
        });
        // The order id travels as the oid query parameter rather than in a POST body.
        connect.addGetParmeter("oid", order_id);
        connect.start();
        // The progress dialog is opened after start; the response callback closes it first thing.
        showProgressDialog("请稍候。。。");
        button.setClickable(false);
    }

}
