/*
 * Builds a vertical settings screen in code. Each add method appends a padded row with a title, an
 * optional grey description and, depending on its kind, a switch, a check box, a color swatch or
 * nothing, and wires a click handler to it. Rows that store a value are bound to a contentId
 * string: a fully qualified class name and a public field name joined by a final dot. The getters
 * read that field by reflection from a new instance of the class, while the setters write it as a
 * static field. Rows appear in call order, and headings take the head color current when they are
 * added.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.xiucheche.R;
import com.xl.game.math.Str;
import com.xl.game.tool.ColorUtil;
import com.xl.game.tool.DisplayUtil;
import com.xl.game.tool.ViewTool;

import java.lang.reflect.Field;

public class PreferenceView extends LinearLayoutCompat {


    /**
     * The only constructor takes just a Context, so this view is meant to be created in code;
     * layout inflation looks for a constructor that also takes an AttributeSet.
     */
    public PreferenceView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        Context context = getContext();
        // Rows are stacked top to bottom, one per add call.
        this.setOrientation(VERTICAL);

        // Reads colorAccent from the current theme; the next line then replaces it with the app's
        // colorAccent color resource, so headings use the resource color unless setHeadColor is
        // called later.
        headColor = getColorAccent();
        headColor = getContext().getResources().getColor(R.color.colorAccent);
        // Asks for dividers between children only, not before the first row or after the last.
        this.setShowDividers(SHOW_DIVIDER_MIDDLE);

    }

    /**
     * It appends another heading through addHead rather than replacing one, so calling it twice
     * leaves two headings.
     */
    public void setHead(String titile) {
        addHead(titile);
    }

    /**
     * Appends a section heading as a plain TextView; it stores no value and has no click handling.
     */
    public void addHead(String titile) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(15);
        // headColor is read at call time, so a later setHeadColor changes only headings added
        // after it.
        tv.setTextColor(headColor);
        tv.setTag("colorAccent");
        // The 16dp left and right line up with the 16dp row padding, the 32dp top gap separates a
        // section from the rows above, and the bottom is 0 so the heading sits on its first row.
        tv.setPadding(
                DisplayUtil.dip2px(getContext(),16),//l
                DisplayUtil.dip2px(getContext(),32),//t
                DisplayUtil.dip2px(getContext(),16),//r
                DisplayUtil.dip2px(getContext(),0)//b
        );
        tv.setText(titile);
        this.addView(tv);
    }

    /**
     * Color applied to headings as they are created; set in initView and changeable through
     * setHeadColor.
     */
    int headColor ;   //颜色

    public void setHeadColor(int color){
        headColor = color;
    }

    /**
     * Appends a row whose switch is bound to a boolean field named by contentId. The switch starts
     * from the field's current value, and every click writes the new state back at once, with no
     * confirm step.
     */
    public void addSwitch(final String title, String desc, final String contentId){
        final SwitchCompat check = new SwitchCompat(getContext());
        // getBoolean returns false when the class or field can't be read, so such a row starts
        // off.
        check.setChecked(getBoolean( contentId));

        final TextView tvTitle = new TextView(getContext());
        tvTitle.setTextSize(18);
        tvTitle.setText(title);
        tvTitle.setSingleLine(true);

        final TextView tvDesc = new TextView(getContext());
        tvDesc.setTextSize(14);
        tvDesc.setTextColor(ColorUtil.getAlphaColor(ColorUtil.getColorAttr(getContext(), android.R.attr.textColorSecondary), 128));
        tvDesc.setText(desc);
        tvDesc.setSingleLine(true);
        // A null or empty description hides the second line with GONE, so the title alone is
        // centred vertically in the row.
        if (desc == null )
        {
            tvDesc.setVisibility(GONE);
        } else if (desc.length() == 0 )
        {
            tvDesc.setVisibility(GONE);
        }
        LinearLayout layout = new LinearLayout(getContext());
        // Only the alpha byte differs: 0x00 keeps the row transparent, 0x30 (48 of 255, about 19%)
        // tints it white while pressed, and 0x20 (32 of 255, about 13%) while focused.
        ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        ColorDrawable pressedDrawable = new ColorDrawable(0x30ffffff);
        ColorDrawable focusedDrawable = new ColorDrawable(0x20ffffff);
        ViewTool.setBackgroundDrawable(layout, addStateDrawable(getContext(), drawable, pressedDrawable, focusedDrawable));

        layout.setGravity(Gravity.CENTER_VERTICAL);

        // The same 16dp is used on all four sides; dip2px converts it to pixels for this screen's
        // density.
        int p = DisplayUtil.dip2px(getContext(), 16);
        layout.setPadding(p,p,p,p);

        LinearLayout layoutTextContent = new LinearLayout(getContext());
        layoutTextContent.setOrientation(LinearLayout.VERTICAL);
        layoutTextContent.addView(tvTitle);
        layoutTextContent.addView(tvDesc);

        // With MATCH_PARENT width and weight 10, the text column is first measured at full width
        // and then shrunk by the switch's width, so it takes all the space left of the switch.
        layout.addView(layoutTextContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10)  );
        layout.addView(check);

        this.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One listener serves both the row and the switch, so a tap anywhere on the row behaves
        // like a tap on the switch.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the switch has already flipped it before this runs, so only a tap on
                // the row (a ViewGroup) flips it here; without the check, a tap on the switch
                // would flip it twice.
                if (v instanceof ViewGroup)
                    check.toggle();
                // Writes the state after any toggle above, so the stored value follows what the
                // switch shows; a failed write is ignored and the switch keeps its new state.
                setBoolean(contentId, check.isChecked());
            }
        };
        // Makes the row react to taps and show the pressed background from the state list.
        layout.setClickable(true);
        layout.setOnClickListener(listener);
        check.setOnClickListener(listener);
    }
    /**
     * Both ids must name string resources; an empty description string hides the second line just
     * as null does.
     */
    public void addSwitch(int stringTitleId, int stringDescId,String contentId){
        String title = getContext().getString(stringTitleId);
        String desc = getContext().getString(stringDescId);
        addSwitch(title,desc,contentId);
    }

    /**
     * Same row, layout and click logic as addSwitch, with a check box in place of the switch.
     */
    public void addCheck(final String title, String desc, final String contentId){
        final AppCompatCheckBox check = new AppCompatCheckBox(getContext());
        check.setChecked(getBoolean(contentId));

        final TextView tvTitle = new TextView(getContext());
        tvTitle.setTextSize(18);
        tvTitle.setText(title);
        tvTitle.setSingleLine(true);

        final TextView tvDesc = new TextView(getContext());
        tvDesc.setTextSize(14);
        tvDesc.setTextColor(ColorUtil.getAlphaColor(ColorUtil.getColorAttr(getContext(), android.R.attr.textColorSecondary), 128));
        tvDesc.setText(desc);
        tvDesc.setSingleLine(true);
        if (desc == null )
        {
            tvDesc.setVisibility(GONE);
        } else if (desc.length() == 0 )
        {
            tvDesc.setVisibility(GONE);
        }
        LinearLayout layout = new LinearLayout(getContext());
        ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        ColorDrawable pressedDrawable = new ColorDrawable(0x30ffffff);
        ColorDrawable focusedDrawable = new ColorDrawable(0x20ffffff);
        ViewTool.setBackgroundDrawable(layout, addStateDrawable(getContext(), drawable, pressedDrawable, focusedDrawable));

        layout.setGravity(Gravity.CENTER_VERTICAL);

        int p = DisplayUtil.dip2px(getContext(), 16);
        layout.setPadding(p,p,p,p);

        LinearLayout layoutTextContent = new LinearLayout(getContext());
        layoutTextContent.setOrientation(LinearLayout.VERTICAL);
        layoutTextContent.addView(tvTitle);
        layoutTextContent.addView(tvDesc);

        layout.addView(layoutTextContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10)  );
        layout.addView(check);

        this.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same double-toggle guard as in addSwitch: only the row, a ViewGroup, flips the
                // box, because the box's own click has already flipped it.
                if (v instanceof ViewGroup)
                    check.toggle();
                setBoolean(contentId, check.isChecked());
            }
        };
        layout.setClickable(true);
        layout.setOnClickListener(listener);
        check.setOnClickListener(listener);
    }
    public void addCheck(int stringTitleId, int stringDescId,String contentId){
        String title = getContext().getString(stringTitleId);
        String desc = getContext().getString(stringDescId);
        addCheck(title,desc,contentId);
    }








    /**
     * Appends a row with no control of its own. Tapping it opens a dialog with a seek bar that
     * edits an int field, and the row itself never shows the value.
     */
    public void addSeek(String title, String desc, final String contentId){
        final TextView tvTitle = new TextView(getContext());
        tvTitle.setSingleLine(true);
        tvTitle.setTextSize(18);
        tvTitle.setText(title);

        final TextView tvDesc = new TextView(getContext());
        tvDesc.setTextSize(14);
        tvDesc.setTextColor(ColorUtil.getAlphaColor(ColorUtil.getColorAttr(getContext(), android.R.attr.textColorSecondary), 128));
        tvDesc.setText(desc);
        tvDesc.setSingleLine(true);
        if (desc == null )
        {
            tvDesc.setVisibility(GONE);
        } else if (desc.length() == 0 )
        {
            tvDesc.setVisibility(GONE);
        }

        LinearLayout layout = new LinearLayout(getContext());
        ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        ColorDrawable pressedDrawable = new ColorDrawable(0x30ffffff);
        ColorDrawable focusedDrawable = new ColorDrawable(0x20ffffff);
        ViewTool.setBackgroundDrawable(layout, addStateDrawable(getContext(), drawable, pressedDrawable, focusedDrawable));

        layout.setGravity(Gravity.CENTER_VERTICAL);

        int p = DisplayUtil.dip2px(getContext(), 16);
        layout.setPadding(p,p,p,p);

        LinearLayout layoutTextContent = new LinearLayout(getContext());
        layoutTextContent.setOrientation(LinearLayout.VERTICAL);
        layoutTextContent.addView(tvTitle);
        layoutTextContent.addView(tvDesc);
        layout.addView(layoutTextContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10)  );

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These rows have no widget beside the text, so an 80dp minimum height keeps them as tall
        // as a typical control row.
        layout.setMinimumHeight(DisplayUtil.dip2px(getContext(),80));
        this.addView(layout, lp);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // A new SeekBar is built on each tap, so the dialog always starts from the field's
                // current value. The range is SeekBar's default of 0 to 100, and values outside it
                // are clamped when set.
                final SeekBar seekbar = new SeekBar(context);
                seekbar.setProgress(getInt(contentId));
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
                dialog.setTitle("设置数值");
                dialog.setView(seekbar);
                dialog.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is written only on the positive button; moving the bar and
                        // then cancelling or dismissing leaves it unchanged.
                        setNum(contentId, seekbar.getProgress());
                    }
                });
                // The negative handler does nothing itself; the dialog closes on its own after
                // either button.
                dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }
    public void addSeek(int stringTitleId, int stringDescId,String contentId){
        String title = getContext().getString(stringTitleId);
        String desc = getContext().getString(stringDescId);
        addSeek(title,desc,contentId);
    }

    /**
     * Appends a row that opens a text dialog for the field named by contentId. An int field gets a
     * numeric keyboard and is parsed back to a number; any other field is read and written as a
     * String.
     */
    public void addEdit(String title, String desc, final String contentId){
        final TextView tvTitle = new TextView(getContext());
        tvTitle.setSingleLine(true);
        tvTitle.setTextSize(18);
        tvTitle.setText(title);

        final TextView tvDesc = new TextView(getContext());
        tvDesc.setTextSize(14);
        tvDesc.setTextColor(ColorUtil.getAlphaColor(ColorUtil.getColorAttr(getContext(), android.R.attr.textColorSecondary), 128));
        tvDesc.setText(desc);
        tvDesc.setSingleLine(true);
        if (desc == null )
        {
            tvDesc.setVisibility(GONE);
        } else if (desc.length() == 0 )
        {
            tvDesc.setVisibility(GONE);
        }

        LinearLayout layout = new LinearLayout(getContext());
        ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        ColorDrawable pressedDrawable = new ColorDrawable(0x30ffffff);
        ColorDrawable focusedDrawable = new ColorDrawable(0x20ffffff);
        ViewTool.setBackgroundDrawable(layout, addStateDrawable(getContext(), drawable, pressedDrawable, focusedDrawable));

        layout.setGravity(Gravity.CENTER_VERTICAL);

        int p = DisplayUtil.dip2px(getContext(), 16);
        layout.setPadding(p,p,p,p);

        LinearLayout layoutTextContent = new LinearLayout(getContext());
        layoutTextContent.setOrientation(LinearLayout.VERTICAL);
        layoutTextContent.addView(tvTitle);
        layoutTextContent.addView(tvDesc);
        layout.addView(layoutTextContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10)  );

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMinimumHeight(DisplayUtil.dip2px(getContext(),80));
        this.addView(layout, lp);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                final android.support.v7.widget.AppCompatEditText edit = new android.support.v7.widget.AppCompatEditText(context);
                // getString turns an int field into its decimal text (for example, 42 becomes
                // "42"), so the editor starts from the current value.
                edit.setText(getString(contentId));
                // getClassTypeName returns "int" only for a primitive int field; an Integer field
                // reports java.lang.Integer and takes the String path.
                if (getClassTypeName(contentId).equals("int"))
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
                dialog.setTitle("设置文本");
                dialog.setView(edit);
                dialog.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The type is checked again on accept, so the value is stored through the
                        // same branch it was shown in; the number is parsed with Str.atoi.
                        if (getClassTypeName(contentId).equals("int"))
                            setInt(contentId, Str.atoi(edit.getText().toString()));
                        else
                            setString(contentId, edit.getText().toString());
                    }
                });
                dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }

    public void addEdit(int stringTitleId, int stringDescId,String contentId){
        String title = getContext().getString(stringTitleId);
        String desc = getContext().getString(stringDescId);
        addEdit(title,desc,contentId);
    }

    /**
     * Appends a row that shows the current color of an int field in a small swatch on the right;
     * tapping the row or the swatch opens a color picker dialog.
     */
    public void addColor(String title, String desc, final String contentId){
        final TextView tvTitle = new TextView(getContext());
        tvTitle.setSingleLine(true);
        tvTitle.setTextSize(18);
        tvTitle.setText(title);

        final TextView tvDesc = new TextView(getContext());
        tvDesc.setTextSize(14);
        tvDesc.setTextColor(ColorUtil.getAlphaColor(ColorUtil.getColorAttr(getContext(), android.R.attr.textColorSecondary), 128));
        tvDesc.setText(desc);
        tvDesc.setSingleLine(true);
        if (desc == null )
        {
            tvDesc.setVisibility(GONE);
        } else if (desc.length() == 0 )
        {
            tvDesc.setVisibility(GONE);
        }

        LinearLayout layout = new LinearLayout(getContext());
        ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        ColorDrawable pressedDrawable = new ColorDrawable(0x30ffffff);
        ColorDrawable focusedDrawable = new ColorDrawable(0x20ffffff);
        ViewTool.setBackgroundDrawable(layout, addStateDrawable(getContext(), drawable, pressedDrawable, focusedDrawable));

        layout.setGravity(Gravity.CENTER_VERTICAL);

        int p = DisplayUtil.dip2px(getContext(), 16);
        layout.setPadding(p,p,p,p);

        LinearLayout layoutTextContent = new LinearLayout(getContext());
        layoutTextContent.setOrientation(LinearLayout.VERTICAL);
        layoutTextContent.addView(tvTitle);
        layoutTextContent.addView(tvDesc);
        layout.addView(layoutTextContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10)  );

        // The swatch is filled from the field once; only the accept handler below refreshes it, so
        // writes made elsewhere don't show until the row is rebuilt.
        final CirColorView colorView =new CirColorView(getContext());
        colorView.setColor(getInt(contentId));
        colorView.setCirSize(DisplayUtil.dip2px(getContext(),2));
        // A fixed 36 by 32dp box keeps the swatch the same size whatever the title length.
        layout.addView(colorView,new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(),36),DisplayUtil.dip2px(getContext(),32)));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMinimumHeight(DisplayUtil.dip2px(getContext(),80));
        this.addView(layout, lp);
        // Shared by the row and the swatch so both open the same dialog.
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                final ColorPickerSeek view = new ColorPickerSeek(context);
                // The picker starts from the stored value, not from the swatch.
                view.setColor(getInt(contentId));
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
                dialog.setTitle("设置颜色");
                dialog.setView(view);
                dialog.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is written first and the swatch is updated from the same
                        // picker value, so the row shows the color just stored.
                        setNum(contentId, view.getColor());
                        colorView.setColor(view.getColor());
                    }
                });
                dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        };
        layout.setOnClickListener(listener);
        colorView.setOnClickListener(listener);
    }

    public void addColor(int stringTitleId, int stringDescId,String contentId){
        String title = getContext().getString(stringTitleId);
        String desc = getContext().getString(stringDescId);
        addColor(title,desc,contentId);
    }



    public void addList(String title, String desc, String[] items, final String contentId){

    }
    /**
     * Appends a plain row with a title and description that stores nothing; the caller's listener
     * gets every tap on the row.
     */
    public void addItem(String title, String desc, final OnClickListener onclickListener){


        final TextView tvTitle = new TextView(getContext());
        tvTitle.setTextSize(18);
        tvTitle.setText(title);
        tvTitle.setSingleLine(true);

        final TextView tvDesc = new TextView(getContext());
        tvDesc.setTextSize(14);
        tvDesc.setTextColor(ColorUtil.getAlphaColor(ColorUtil.getColorAttr(getContext(), android.R.attr.textColorSecondary), 128));
        tvDesc.setText(desc);
        tvDesc.setSingleLine(true);
        if (desc == null )
        {
            tvDesc.setVisibility(GONE);
        } else if (desc.length() == 0 )
        {
            tvDesc.setVisibility(GONE);
        }
        LinearLayout layout = new LinearLayout(getContext());
        ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        ColorDrawable pressedDrawable = new ColorDrawable(0x30ffffff);
        ColorDrawable focusedDrawable = new ColorDrawable(0x20ffffff);
        ViewTool.setBackgroundDrawable(layout, addStateDrawable(getContext(), drawable, pressedDrawable, focusedDrawable));

        layout.setGravity(Gravity.CENTER_VERTICAL);

        int p = DisplayUtil.dip2px(getContext(), 16);
        layout.setPadding(p,p,p,p);

        LinearLayout layoutTextContent = new LinearLayout(getContext());
        layoutTextContent.setOrientation(LinearLayout.VERTICAL);
        layoutTextContent.addView(tvTitle);
        layoutTextContent.addView(tvDesc);

        layout.addView(layoutTextContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10)  );

        this.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setClickable(true);
        layout.setOnClickListener(onclickListener);
    }


    public void addActivityItem(String title, String desc, String className){

    }

    /**
     * Appends a row that opens url with an ACTION_VIEW intent when tapped; the url is parsed only
     * at tap time.
     */
    public void addUrl(String title, String desc, final String url) {


        final TextView tvTitle = new TextView(getContext());
        tvTitle.setTextSize(18);
        tvTitle.setText(title);
        tvTitle.setSingleLine(true);

        final TextView tvDesc = new TextView(getContext());
        tvDesc.setTextSize(14);
        tvDesc.setTextColor(ColorUtil.getAlphaColor(ColorUtil.getColorAttr(getContext(), android.R.attr.textColorSecondary), 128));
        tvDesc.setText(desc);
        tvDesc.setSingleLine(true);
        if (desc == null )
        {
            tvDesc.setVisibility(GONE);
        } else if (desc.length() == 0 )
        {
            tvDesc.setVisibility(GONE);
        }
        LinearLayout layout = new LinearLayout(getContext());
        ColorDrawable drawable = new ColorDrawable(0x00ffffff);
        ColorDrawable pressedDrawable = new ColorDrawable(0x30ffffff);
        ColorDrawable focusedDrawable = new ColorDrawable(0x20ffffff);
        ViewTool.setBackgroundDrawable(layout, addStateDrawable(getContext(), drawable, pressedDrawable, focusedDrawable));

        layout.setGravity(Gravity.CENTER_VERTICAL);

        int p = DisplayUtil.dip2px(getContext(), 16);
        layout.setPadding(p,p,p,p);

        LinearLayout layoutTextContent = new LinearLayout(getContext());
        layoutTextContent.setOrientation(LinearLayout.VERTICAL);
        layoutTextContent.addView(tvTitle);
        layoutTextContent.addView(tvDesc);

        layout.addView(layoutTextContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10)  );

        this.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setClickable(true);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names no app, so the system picks an activity that can view this kind
                // of address.
                Intent intent = new Intent();
                //创建打开网页的intent
                intent.setAction(Intent.ACTION_VIEW);
                //为Intent设置数据
                intent.setData(Uri.parse(url));
                // Any exception from startActivity, such as no app being able to handle the link,
                // is caught and replaced by a short toast asking the user to get a browser.
                try {
                    getContext().startActivity(intent);
                } catch ( Exception e ){
                    Toast.makeText(getContext(),"请下载网页浏览器",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void addPicture(String title, String desc, String localImagePath) {

    }

    public void addFile(String title, String desc, String localFilePath){

    }





    // contentId is a full class name followed by the name of a public field, split at the last '.'
    private  String getClassTypeName(String contentId) {
        try {
            // Everything after the last dot is the field name and everything before it is the
            // class name; for "pkg.Settings.volume" that gives class "pkg.Settings" and field
            // "volume".
            int index = Str.strrchr(contentId.toCharArray(), '.');
            String lastString = contentId.substring(index + 1);
            contentId = contentId.substring(0, index);


            // Class.forName needs the binary name, so a nested class must be written with $ rather
            // than a dot.
            Class<?> obj_class = Class.forName(contentId);
            Field targetField;
            try {
                // getField finds only public fields, whether declared in the class or inherited.
                targetField = obj_class.getField(lastString);

                // Class.getName gives "int", "boolean" and so on for primitives, and the full name
                // such as "java.lang.String" for classes; null is returned when the class or field
                // can't be found.
                Class<?> ty = targetField.getType();
                return ty.getName();
            }  catch (NoSuchFieldException e  ){
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        } catch (ClassNotFoundException e  ){
            return null;
        }
    }

    /**
     * Writes an int into the field named by contentId through Field.set with a boxed value. A
     * missing class or field, a final field or a type mismatch is caught and ignored, so the call
     * just has no effect.
     */
    private void setInt(String contentId,int i){
        try {
            int index = Str.strrchr(contentId.toCharArray(),'.');
            String lastString = contentId.substring(index + 1 );
            contentId  = contentId.substring(0,index);


            Class<?> obj_class = Class.forName(contentId);
            Field targetField;
            try {
                targetField = obj_class.getField(lastString);

                targetField.setAccessible(true);
                // The target is null, so only a static field can be written; the setter never
                // creates an instance.
                targetField.set(null, i);
            }
            catch (NoSuchFieldException e  ){

            }catch ( IllegalAccessException e) {

            }catch (IllegalArgumentException e  ){

            }
        } catch (ClassNotFoundException e  ){

        }
    }

    /**
     * Writes a String into the static field named by contentId, using the same lookup as setInt
     * and the same silent handling of every caught failure.
     */
    private void setString(String contentId, String value){
        try {
            int index = Str.strrchr(contentId.toCharArray(),'.');
            String lastString = contentId.substring(index + 1 );
            contentId  = contentId.substring(0,index);


            Class<?> obj_class = Class.forName(contentId);
            Field targetField;
            try {
                targetField = obj_class.getField(lastString);

                targetField.setAccessible(true);
                // Field.set rejects a value that doesn't fit the field type with
                // IllegalArgumentException, which is caught, so a non-String field is left as it
                // was.
                targetField.set(null,  value);
            }
            catch (NoSuchFieldException e  ){

            }catch ( IllegalAccessException e) {

            }catch (IllegalArgumentException e  ){

            }
        } catch (ClassNotFoundException e  ){

        }
    }

    /**
     * Writes the switch or check box state into a static boolean field; a field of any other type
     * makes setBoolean throw IllegalArgumentException, which is swallowed.
     */
    private void setBoolean(String contentId, boolean value){
        try {
            int index = Str.strrchr(contentId.toCharArray(),'.');
            String lastString = contentId.substring(index + 1 );
            contentId  = contentId.substring(0,index);


            Class<?> obj_class = Class.forName(contentId);
            Field targetField;
            try {
                targetField = obj_class.getField(lastString);

                targetField.setAccessible(true);
                targetField.setBoolean(null,  value);
            }
            catch (NoSuchFieldException e  ){

            }catch ( IllegalAccessException e) {

            }catch (IllegalArgumentException e  ){

            }
        } catch (ClassNotFoundException e  ){

        }
    }

    /**
     * Used by the seek and color rows. Field.setInt writes a static int field and also widens into
     * long, float or double fields; narrower or boolean fields reject it and the call has no
     * effect.
     */
    private void setNum(String contentId, int i) {
        try {
            int index = Str.strrchr(contentId.toCharArray(),'.');
            String lastString = contentId.substring(index + 1 );
            contentId  = contentId.substring(0,index);


            Class<?> obj_class = Class.forName(contentId);
            Field targetField;
            try {
                targetField = obj_class.getField(lastString);

                targetField.setAccessible(true);
                targetField.setInt(null,  i);
            }
            catch (NoSuchFieldException e  ){

            }catch ( IllegalAccessException e) {

            }catch (IllegalArgumentException e  ){

            }
        } catch (ClassNotFoundException e  ){

        }
    }
    /**
     * Reads the int field named by contentId, printing the stack trace and returning 0 when the
     * class or field can't be read.
     */
    int getInt(String contentId){
        int index = Str.strrchr(contentId.toCharArray(),'.');
        int ret = 0;
        String className = contentId.substring(0,index);
        String fieldName = contentId.substring(index + 1 );
        try {
            Class<?> obj_class = Class.forName(className);
            Object data = null;
            try {
                // The class needs an accessible no-argument constructor, since the field is read
                // from a fresh instance.
                data = obj_class.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                // For a static field the instance is ignored when reading, so this returns the
                // value the setters stored; an instance field reports only its freshly constructed
                // value.
                Field targetField = data.getClass().getField(fieldName);
                try {
                    ret = targetField.getInt(data);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * Same read path as getInt, but for a boolean field; returns false on any caught failure.
     */
    boolean getBoolean(String contentId){
        int index = Str.strrchr(contentId.toCharArray(),'.');
        boolean ret = false;
        String className = contentId.substring(0,index);
        String fieldName = contentId.substring(index + 1 );
        try {
            Class<?> obj_class = Class.forName(className);
            Object data = null;
            try {
                data = obj_class.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                Field targetField = data.getClass().getField(fieldName);
                try {
                    ret = targetField.getBoolean(data);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Same read path again; returns null on any caught failure, so callers must accept null text.
     */
    String getString(String contentId) {
        int index = Str.strrchr(contentId.toCharArray(),'.');
        String ret = null;
        String className = contentId.substring(0,index);
        String fieldName = contentId.substring(index + 1 );
        try {
            Class<?> obj_class = Class.forName(className);
            Object data = null;
            try {
                data = obj_class.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                Field targetField = data.getClass().getField(fieldName);
                try {
                    // An int field is formatted by string concatenation; any other field is cast
                    // to String, so it must hold a String or null.
                    if (targetField.getType().getName().equals("int"))
                    {
                        ret = "" + targetField.getInt(data);
                    } else {
                        ret = (String) targetField.get(data);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Builds a row background from three drawables. A StateListDrawable uses the first entry whose
     * states all match, so the order of the addState calls decides priority.
     */
    private StateListDrawable addStateDrawable(Context context, Drawable idDrawable, Drawable idDrawablePressed, Drawable idDrawableFocused) {
        StateListDrawable bg = new StateListDrawable();

        // Pressed-and-enabled comes first, so a tap shows the pressed drawable even when the view
        // also has focus.
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, idDrawablePressed);// View.PRESSED_ENABLED_STATE_SET
        bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, idDrawableFocused);// View.ENABLED_FOCUSED_STATE_SET
        // This entry and the next lack state_enabled, so they are reached only by a disabled view,
        // which still shows pressed or focused feedback.
        bg.addState(new int[] { android.R.attr.state_pressed }, idDrawablePressed);
        bg.addState(new int[] { android.R.attr.state_focused }, idDrawableFocused);// View.FOCUSED_STATE_SET
        bg.addState(new int[] { android.R.attr.state_enabled }, idDrawable);// View.ENABLED_STATE_SET
        // The empty state list matches anything, so it must stay last; a disabled view that is
        // neither pressed nor focused ends here.
        bg.addState(new int[] {}, idDrawable);// View.EMPTY_STATE_SET

        return bg;
    }

    /**
     * Resource-id form of the builder above: -1 stands for no drawable, and that state entry then
     * gets null.
     */
    private StateListDrawable addStateDrawable(Context context, int idDrawable, int idDrawablePressed, int idDrawableFocused) {
        Drawable normal = null;
        if (idDrawable != -1) {
            normal = context.getResources().getDrawable(idDrawable);
        }
        Drawable pressed = null;
        if (idDrawablePressed != -1) {
            pressed = context.getResources().getDrawable(idDrawablePressed);
        }
        Drawable focused = null;
        if (idDrawableFocused != -1) {
            focused = context.getResources().getDrawable(idDrawableFocused);
        }

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);// View.PRESSED_ENABLED_STATE_SET
        bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);// View.ENABLED_FOCUSED_STATE_SET
        bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
        bg.addState(new int[] { android.R.attr.state_focused }, focused);// View.FOCUSED_STATE_SET
        bg.addState(new int[] { android.R.attr.state_enabled }, normal);// View.ENABLED_STATE_SET
        bg.addState(new int[] {}, normal);// View.EMPTY_STATE_SET
        return bg;
    }

    /**
     * Like addStateDrawable, but with a fourth drawable used by a disabled view; any id of -1
     * leaves that entry empty.
     */
    public static StateListDrawable newSelector(Context context, int idNormal, int idPressed, int idFocused, int idUnable) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);

        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
        Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(idFocused);
        Drawable unable = idUnable == -1 ? null : context.getResources().getDrawable(idUnable);
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
        // Any enabled view that is neither pressed nor focused stops here, so the focused entry
        // below applies only to a disabled view.
        bg.addState(new int[] { android.R.attr.state_enabled }, normal);
        bg.addState(new int[] { android.R.attr.state_focused }, focused);
        // Reached by a view that is disabled and unfocused while its window has focus, which then
        // shows the unable drawable; with the window unfocused, the same view falls through to
        // normal.
        bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
        bg.addState(new int[] {}, normal);
        return bg;
    }

    /**
     * Builds a color list with the same state order as newSelector; colors[i] is used for
     * states[i], so the two arrays must stay aligned.
     */
    private ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        // For example, an enabled, focused, unpressed view fails states[0] and matches states[1],
        // giving the focused color; an enabled view without focus matches states[2] and gets
        // normal.
        int[] colors = new int[] {pressed, focused, normal, focused, unable, normal};
        int[][] states = new int[6][];
        states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
        states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
        states[2] = new int[] { android.R.attr.state_enabled };
        states[3] = new int[] { android.R.attr.state_focused };
        states[4] = new int[] { android.R.attr.state_window_focused };
        states[5] = new int[] {};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * Reads colorAccent from the current theme through the app's own attr id, not android.R.attr.
     */
    int getColorAccent(){
        int[] attrs = new int[] { R.attr.colorAccent };
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        // Falls back to opaque black, 0xFF000000, when the theme doesn't define the attribute.
        int color = typedArray.getColor(0, 0xFF000000);
        // The TypedArray is recycled after the read so it returns to the shared pool; it must not
        // be used afterwards.
        typedArray.recycle();
        return color;
    }
}
