/*
 * Shows three randomly picked self-check statements for one body part over a translucent full
 * screen, and opens CareActivity for the statement the user taps. Callers set the part with
 * setContents before the dialog is shown, because onCreate switches on it to choose rows and
 * entries from a SelfCheckString table. The static isAlreadyRun flag is set when onCreate runs and
 * cleared by cancel or dismiss. Tapping a line vibrates, sends that line's row index and the part
 * code to CareActivity, and dismisses the dialog.
 */
package com.belvirel.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirel.Activities.CareActivity;
import com.belvirel.Helper.State.SelfCheckString;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;

import java.util.Random;

public class SelfCheckDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so every instance in the process shares it: it is true from onCreate until cancel or
     * dismiss, and isAlreadyRun() reads it.
     */
    private static boolean isAlreadyRun = false;
    private FragmentManager fragmentManager;
    private TextView text1, text2, text3;
    private SelfCheckString.Part part;
    private FrameLayout button1, button2, button3;
    /**
     * Row index into the part's statement table for each of the three displayed lines; the tapped
     * line's value is sent to CareActivity as care_mussle.
     */
    private int[] mussle = new int[3];
    /**
     * Entry index within the chosen row for each line, so line k shows
     * table[mussle[k]][casses[k]].
     */
    private int[] casses = new int[3];
    /**
     * Numeric code of part that setContents assigns, from HEAD 0 to BOTTOM_CALF 4, and that every
     * CareActivity launch sends as care_part.
     */
    private int partInt;
    /**
     * Uses the translucent, title-less theme so the layout draws over the screen beneath it.
     */
    public SelfCheckDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }
    /**
     * Applies the same translucent theme as the one-argument constructor; themeResId is not passed
     * to the superclass.
     */
    public SelfCheckDialog(Context context, int themeResId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }
    /**
     * Keeps the default dialog theme; onCreate later sets cancelable to true whatever value is
     * passed here.
     */
    public SelfCheckDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is raised before any view setup, and only cancel or dismiss lower it again.
        isAlreadyRun=true;
        setContentView(R.layout.dialog_selfcheck);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The statement tables are in the current locale's language, and each one used below
        // (head, weist, pelvis, upper_calf, bottom_calf) is indexed [row][entry].
        SelfCheckString selfCheck =new SelfCheckString(StateHelper.getCurrLocale().getLanguage());
        text1=(TextView)findViewById(R.id.self_check_text_1);
        text2=(TextView)findViewById(R.id.self_check_text_2);
        text3=(TextView)findViewById(R.id.self_check_text_3);
        button1=(FrameLayout)findViewById(R.id.self_check_1);
        button2=(FrameLayout)findViewById(R.id.self_check_2);
        button3=(FrameLayout)findViewById(R.id.self_check_3);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        // The inner buttons share the rows' listener, and onClick treats a row and its button as
        // the same choice.
        findViewById(R.id.self_check_1_button).setOnClickListener(this);
        findViewById(R.id.self_check_2_button).setOnClickListener(this);
        findViewById(R.id.self_check_3_button).setOnClickListener(this);
        Random rand=new Random();
        // part must already be set through setContents, because switching on a null enum throws a
        // NullPointerException.
        switch (part){
            case HEAD: {
                Log.d("SelfCheck","");
                // Lines one and two both draw from row 0, and line three draws from row 1.
                mussle[0] = 0;
                mussle[1] = 0;
                mussle[2] = 1;
                casses[0] = rand.nextInt(selfCheck.head[mussle[0]].length);
                int nanji;
                // Draws again until the second entry index differs from the first, so the two
                // row-0 lines never show the same statement.
                while (casses[0] == (nanji = rand.nextInt(selfCheck.head[mussle[1]].length))) {
                }
                casses[1] = nanji;
                casses[2] = rand.nextInt(selfCheck.head[mussle[2]].length);
                text1.setText(selfCheck.head[mussle[0]][casses[0]]);
                text2.setText(selfCheck.head[mussle[1]][casses[1]]);
                text3.setText(selfCheck.head[mussle[2]][casses[2]]);
                break;
            }
            case WEIST:
                // Each line takes one random entry from its own row (0, 1 and 2), so no duplicate
                // check is needed.
                mussle[0] = 0;
                mussle[1] = 1;
                mussle[2] = 2;
                casses[0] = rand.nextInt(selfCheck.weist[mussle[0]].length);
                casses[1] = rand.nextInt(selfCheck.weist[mussle[1]].length);
                casses[2] = rand.nextInt(selfCheck.weist[mussle[2]].length);
                text1.setText(selfCheck.weist[mussle[0]][casses[0]]);
                text2.setText(selfCheck.weist[mussle[1]][casses[1]]);
                text3.setText(selfCheck.weist[mussle[2]][casses[2]]);
                break;
            case PELVIS: {
                Log.d("SelfCheck","");
                // The first line may take any row and any entry within it.
                mussle[0] = rand.nextInt(selfCheck.pelvis.length);
                int i, j;
                casses[0] = rand.nextInt(selfCheck.pelvis[mussle[0]].length);
                // Draws the second pick again until both its row and its entry index differ from
                // the first. Example: after a first pick of (1, 2), draws of (0, 2) and (1, 0) are
                // rejected and (0, 1) is kept.
                while(true){
                    Log.d("SelfCheck","1");
                    i=rand.nextInt(selfCheck.pelvis.length);
                    j=rand.nextInt(selfCheck.pelvis[i].length);
                    if ((mussle[0] == i) || (casses[0] == j)){

                    }else{
                        break;
                    }

                }
                mussle[1]=i;
                casses[1]=j;
                // The third pick must differ in row and in entry index from both earlier picks, so
                // the three lines come from three different rows.
                while(true){
                    Log.d("SelfCheck","2");
                    i=rand.nextInt(selfCheck.pelvis.length);
                    j=rand.nextInt(selfCheck.pelvis[i].length);
                    Log.d("SelfCheck",i+" "+j);
                    if ((mussle[0] == i) || (casses[0] == j) || (mussle[1] == i) || (casses[1] == j)){

                    }else {
                        break;
                    }
                }
                mussle[2]=i;
                casses[2]=j;
                text1.setText(selfCheck.pelvis[mussle[0]][casses[0]]);
                text2.setText(selfCheck.pelvis[mussle[1]][casses[1]]);
                try {
                    text3.setText(selfCheck.pelvis[mussle[2]][casses[2]]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    text3.setText(selfCheck.pelvis[mussle[2]][casses[selfCheck.pelvis[mussle[1]].length]]);
                }
                break;
            }
            case UPPER_CALF:{
                Log.d("SelfCheck","");
                mussle[0] = rand.nextInt(selfCheck.upper_calf.length);
                int i, j;
                casses[0] = rand.nextInt(selfCheck.upper_calf[mussle[0]].length);
                // Same rule as for the pelvis: the second pick must differ from the first in both
                // row and entry index.
                while(true){
                    Log.d("SelfCheck","1");
                    i=rand.nextInt(selfCheck.upper_calf.length);
                    j=rand.nextInt(selfCheck.upper_calf[i].length);
                    if ((mussle[0] == i) || (casses[0] == j)){

                    }else{
                        break;
                    }

                }
                mussle[1]=i;
                casses[1]=j;
                // Unlike the pelvis and bottom calf, the third pick here only needs a row not used
                // yet, and its entry index may repeat an earlier one.
                while(true){
                    Log.d("SelfCheck","2");
                    i=rand.nextInt(selfCheck.upper_calf.length);
                    j=rand.nextInt(selfCheck.upper_calf[i].length);
                    Log.d("SelfCheck",i+" "+j);
                    if ((mussle[0] == i) || (mussle[1] == i)){

                    }else {
                        break;
                    }
                }
                mussle[2]=i;
                casses[2]=j;
                text1.setText(selfCheck.upper_calf[mussle[0]][casses[0]]);
                text2.setText(selfCheck.upper_calf[mussle[1]][casses[1]]);
                text3.setText(selfCheck.upper_calf[mussle[2]][casses[2]]);
                break;
            }
            case BOTTOM_CALF:{
                Log.d("SelfCheck","");
                mussle[0] = rand.nextInt(selfCheck.bottom_calf.length);
                int i, j;
                casses[0] = rand.nextInt(selfCheck.bottom_calf[mussle[0]].length);
                // Same two-step draw as the pelvis: the second pick avoids the first pick's row
                // and index, and the third avoids both earlier rows and indices.
                while(true){
                    Log.d("SelfCheck","1");
                    i=rand.nextInt(selfCheck.bottom_calf.length);
                    j=rand.nextInt(selfCheck.bottom_calf[i].length);
                    if ((mussle[0] == i) || (casses[0] == j)){

                    }else{
                        break;
                    }

                }
                mussle[1]=i;
                casses[1]=j;
                while(true){
                    Log.d("SelfCheck","2");
                    i=rand.nextInt(selfCheck.bottom_calf.length);
                    j=rand.nextInt(selfCheck.bottom_calf[i].length);
                    Log.d("SelfCheck",i+" "+j);
                    if ((mussle[0] == i) || (casses[0] == j) || (mussle[1] == i) || (casses[1] == j)){

                    }else {
                        break;
                    }
                }
                mussle[2]=i;
                casses[2]=j;
                text1.setText(selfCheck.bottom_calf[mussle[0]][casses[0]]);
                text2.setText(selfCheck.bottom_calf[mussle[1]][casses[1]]);
                text3.setText(selfCheck.bottom_calf[mussle[2]][casses[2]]);
                break;
            }
        }
        ((ImageButton)findViewById(R.id.self_check_closs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                dismiss();
            }
        });
        // A tap on the background container dismisses the dialog without vibrating.
        findViewById(R.id.dialog_cont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public SelfCheckDialog setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        return this;
    }
    /**
     * Stores the part and its numeric code and returns this for chaining; it must run before show
     * because onCreate reads part. Example: PELVIS sets partInt to 2.
     */
    public SelfCheckDialog setContents(SelfCheckString.Part part) {
        this.part=part;
        switch (part){
            case HEAD:partInt=0;break;
            case WEIST:partInt=1;break;
            case PELVIS:partInt=2;break;
            case UPPER_CALF:partInt=3;break;
            case BOTTOM_CALF:partInt=4;break;
        }
        return this;
    }

    @Override
    public void cancel() {
        // Lets the dialog close first, then clears the static flag.
        super.cancel();
        isAlreadyRun=false;
    }

    @Override
    public void dismiss() {
        // The close button, background taps and row choices all end here, so the flag is cleared
        // after every exit path this class uses.
        super.dismiss();
        isAlreadyRun=false;
    }

    /**
     * True while an instance has passed onCreate and not yet been cancelled or dismissed.
     */
    public static boolean isAlreadyRun(){return isAlreadyRun;}

    @Override
    public void onClick(View v) {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
        switch (v.getId()){
            // A row and its inner button share a case. Example: with part PELVIS and mussle = {2,
            // 0, 1}, tapping either control on line two sends care_mussle 0 and care_part 2.
            case R.id.self_check_1_button:
            case R.id.self_check_1:
                Log.d("SelfCheck",""+mussle[0]);
                Intent intent=new Intent(getContext(),CareActivity.class);
                intent.putExtra(getContext().getString(R.string.care_mussle),mussle[0]);
                intent.putExtra(getContext().getString(R.string.care_part),partInt);
                getContext().startActivity(intent);
                dismiss();
                break;
            case R.id.self_check_2_button:
            case R.id.self_check_2:
                Log.d("SelfCheck",""+mussle[1]);
                intent=new Intent(getContext(),CareActivity.class);
                intent.putExtra(getContext().getString(R.string.care_mussle),mussle[1]);
                intent.putExtra(getContext().getString(R.string.care_part),partInt);
                getContext().startActivity(intent);
                dismiss();
                break;
            case R.id.self_check_3_button:
            case R.id.self_check_3:
                Log.d("SelfCheck",""+mussle[2]);
                intent=new Intent(getContext(),CareActivity.class);
                intent.putExtra(getContext().getString(R.string.care_mussle),mussle[2]);
                intent.putExtra(getContext().getString(R.string.care_part),partInt);
                getContext().startActivity(intent);
                dismiss();
                break;
        }
    }
}
