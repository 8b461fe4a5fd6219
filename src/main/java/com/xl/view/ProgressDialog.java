/*
 * Builds and shows a non-cancelable progress dialog from the dlg_progress layout, with an optional
 * title and a message placed in its progress_text view. show does all the work statically and
 * returns the dialog already visible, so the caller is the one that must dismiss it. After showing
 * the dialog, it makes the window and decor backgrounds transparent and turns off dimming behind
 * the dialog.
 */
package com.xl.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xl.game.R;
import com.xl.game.tool.ViewTool;

import java.util.List;

public class ProgressDialog {
	private TextView text;
	
	public static Dialog show( Context context, CharSequence title, CharSequence message) {
		Dialog            dialog	= null;
		AlertDialog.Builder 	builder = null;
		LinearLayout				linearLayout = null;
		TextView						progressText = null;

        builder = new AlertDialog.Builder (context);
	/**
	 * 返回使用了指定id的布局文件的new view对象
	 */
		linearLayout=(LinearLayout) ViewTool.getView(context, R.layout.dlg_progress);
		progressText = (TextView) linearLayout.findViewById( R.id.progress_text );

		builder.setView(linearLayout); // 不用气泡样式

		if (title != null) {
			builder.setTitle(title);
		}
		builder.setCancelable(false); // 点击Dialog以外的地方对话框不会消失

		// If the layout has no progress_text view, the message is dropped instead of causing a
		// crash.
		if(progressText!=null)  progressText.setText(message);
		dialog = builder.create();
		// The window settings below are applied after show(); a dimAmount of 0 leaves the screen
		// behind the dialog undimmed.
		dialog.show();
		//设置Dialog上下左右的背景色  透明
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// 设置空的背景
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// 设置空的背景
		dialog.getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(0));
		//将Dialog所在当层设为透明的
		WindowManager.LayoutParams lf = dialog.getWindow().getAttributes();
		lf.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(lf);


		return dialog;

		}

	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> list, Menu menu, int deviceId) {

	}
}
