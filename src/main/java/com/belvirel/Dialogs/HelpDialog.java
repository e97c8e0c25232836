/*
 * Translucent dialog showing a title and one text block, closed by the close button or a tap on
 * the outside area. initUI copies mTitle and mText1 into the views once, in onCreate. The text
 * must therefore be set before the first show; a later setTitle or setText1 changes only the
 * field, not the view.
 */
package com.belvirel.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvirel.R;

public class HelpDialog extends Dialog implements View.OnClickListener{

    private String mTitle = "";
    private String mText1 = "";
    private String mText2 = "";
    private String mText3 = "";

    private TextView mText_Title;
    private TextView mText_Text1;
    private TextView mText_Text2;
    private TextView mText_Text3;

    public HelpDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);
        setCancelable(true);
        setCanceledOnTouchOutside(true);


        initUI();
    }

    private void initUI() {
        mText_Title = (TextView)findViewById(R.id.tv_help_title);
        mText_Text1 = (TextView)findViewById(R.id.tv_help_text1);

        mText_Title.setText(mTitle);
        mText_Text1.setText(mText1);

        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.dialog_outside).setOnClickListener(this);

    }

    @Override
    public void setTitle(int Str_id){
        setTitle(getContext().getString(Str_id));
    }

    /**
     * Takes a String, so callers passing a String reach this overload rather than
     * Dialog.setTitle(CharSequence).
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText1(int Str_id){setText1(getContext().getString(Str_id));}

    public void setText1(String text1) {
        mText1 = text1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The outside area and the close button both simply dismiss.
            case R.id.dialog_outside:
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
        }
    }


}
