/*
 * Shows a full-width dialog with two checkbox rows and a confirm button, and reports the choice to
 * a listener as an integer type code. Each show() call builds a new Dialog and binds the layout
 * through ViewHolder. It then routes row taps to CheckListUtil, wires the button to the listener,
 * and sizes and shows the window. The listener field is read only when the button is clicked, so
 * it can be set before or after show().
 */
package com.lormevio.xiucheche.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lormevio.xiucheche.R;
import com.lormevio.xiucheche.utils.CheckListUtil;
import com.xl.game.tool.ViewTool;

import java.util.ArrayList;

public class ReChangeDialog {

    Activity activity;
    View layout;
    /**
     * Receives 1 for the check_weichat box and 2 for the check_zhifubao box; when null, the
     * confirm button only dismisses.
     */
    OnReChangeSelectListener listener;

    public ReChangeDialog(Activity activity) {
        this.activity = activity;
    }

    public OnReChangeSelectListener getOnReChangeSelectListener() {
        return listener;
    }

    public void setOnReChangeSelectListener(OnReChangeSelectListener listener) {

        this.listener = listener;
    }

    /**
     * Replaced on every show() call, so it refers to the views of the most recently shown dialog.
     */
    ViewHolder viewHolder;

    public Dialog show() {

        final Dialog dialog = new Dialog(activity);
        layout = ViewTool.getView(activity, R.layout.dlg_rechange);
        dialog.setContentView(layout);
        viewHolder = new ViewHolder(layout);

        final ArrayList<CheckBox> list = new ArrayList<CheckBox>();
        list.add(viewHolder.check_weichat);
        list.add(viewHolder.check_zhifubao);

        // Both boxes share one CheckListUtil, and each row tap hands that row's box to it instead
        // of touching the box directly.
        final CheckListUtil checkListUtil = new CheckListUtil(list);


        viewHolder.item_weichat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListUtil.setCheckBox(viewHolder.check_weichat);
            }
        });

        viewHolder.item_zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListUtil.setCheckBox(viewHolder.check_zhifubao);
            }
        });




        viewHolder.btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the dialog closes even when no box is checked or
                // no listener is set.
                dialog.dismiss();
                if (listener != null) {
                    // check_weichat is tested first, so if both boxes were checked only 1 is
                    // reported; if neither is checked the listener is not called.
                    if (viewHolder.check_weichat.isChecked()) {
                        listener.onSelectType(1);
                    }else if(viewHolder.check_zhifubao.isChecked()) {
                        listener.onSelectType(2);
                    }
                }
            }
        });


        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.x = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        // Runs after the WRAP_CONTENT height set above, so the window ends up matching the parent
        // in both width and height.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        win.getDecorView().setPadding(0, 0, 0, 0);
        // With no window background and zero decor padding, the dialog layout itself provides the
        // whole visible area.
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();

        return dialog;

    }


    public interface OnReChangeSelectListener {
        void onSelectType(int type);
    }

    class ViewHolder {

         View view;
         CheckBox check_weichat;
         LinearLayout item_weichat;
         CheckBox check_zhifubao;
         LinearLayout item_zhifubao;
         Button btn_select;

        ViewHolder(View view) {
            this.view = view;
            check_weichat = (CheckBox) view.findViewById(R.id.check_weichat);
            item_weichat = (LinearLayout) view.findViewById(R.id.item_weichat);
            check_zhifubao = (CheckBox) view.findViewById(R.id.check_zhifubao);
            item_zhifubao = (LinearLayout) view.findViewById(R.id.item_zhifubao);
            btn_select = (Button) view.findViewById(R.id.btn_select);
        }

    }

}
