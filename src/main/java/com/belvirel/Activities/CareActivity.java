/*
 * Shows a detail screen for one entry picked by two intent extras: part chooses a group of
 * parallel arrays (description, name, picture, stretching text) and mucle indexes into that group,
 * while matching animated GIFs are read from assets. A stretching panel, stretching_container, is
 * shown with a slide-in animation when the open GIF is tapped and hidden by the close button or
 * the back key. Its visibility is the only state the click handler and onBackPressed share, and it
 * decides whether back closes the panel or leaves the screen.
 */
package com.belvirel.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Helper.State.SelfCheckImg;
import com.belvirel.Helper.State.SelfCheckMucleInfo;
import com.belvirel.Helper.State.SelfCheckMucleName;
import com.belvirel.Helper.State.SelfCheckStretchingInfo;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index into every array of the chosen group; it defaults to 0 when the extra is absent and
     * must be a valid index for each of those arrays.
     */
    private int mucle = 0;
    /**
     * Selects which array group is used, from 0 to 4; any other value leaves the detail views
     * unfilled.
     */
    private int part = 0;

    private String[] mucles;

    private TextView care_desc;
    private ImageView care_mucle_img;
    private TextView care_mucle_name;

    private GifImageView care_stretching_open;
    private ImageButton care_stretching_close;
    private TextView stretching_desc;

    private GifImageView stretching_img;

    private FrameLayout stretching_container;

    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care);
        // Both extras are looked up with keys taken from string resources, so the caller must put
        // them under the same resource strings.
        mucle = getIntent().getIntExtra(getString(R.string.care_mussle), 0);
        part = getIntent().getIntExtra(getString(R.string.care_part), 0);

        stretching_container = (FrameLayout) findViewById(R.id.stretching_container);
        care_stretching_open = (GifImageView)findViewById(R.id.care_stretching_open);
        care_stretching_close = (ImageButton) findViewById(R.id.care_stretching_close);
        btn_back = (ImageButton) findViewById(R.id.btn_back);

        // A missing or unreadable asset is logged and reported, and the screen still opens without
        // this animation.
        try {
            GifDrawable gifFromAssets = new GifDrawable( getAssets(), "care_stretching.gif" );
            care_stretching_open.setImageDrawable(gifFromAssets);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("SET GIF", e.getMessage(), e);
        }

        // An empty listener makes the panel consume taps, so touches on it do not reach the views
        // underneath.
        stretching_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Absorb clicks
            }
        });

        // All three text helpers are built with the language of the current locale, so every
        // string shown comes from that language.
        SelfCheckMucleName selfCheckMucleName = new SelfCheckMucleName(StateHelper.getCurrLocale().getLanguage());
        SelfCheckMucleInfo selfCheckMucleInfo = new SelfCheckMucleInfo(StateHelper.getCurrLocale().getLanguage());
        SelfCheckStretchingInfo selfCheckStretchingInfo = new SelfCheckStretchingInfo(StateHelper.getCurrLocale().getLanguage());

        care_desc = (TextView) findViewById(R.id.care_desc);
        care_mucle_img = (ImageView) findViewById(R.id.care_mucle_img);
        care_mucle_name = (TextView) findViewById(R.id.care_mucle_name);

        stretching_img = (GifImageView) findViewById(R.id.stretching_img);
        stretching_desc = (TextView) findViewById(R.id.stretching_desc);

        // Each case reads the same mucle index from four sources, so those arrays must be aligned
        // entry for entry within a group.
        switch (this.part){
            case 0:
                care_desc.setText(selfCheckMucleInfo.head[mucle]);
                care_mucle_name.setText(selfCheckMucleName.head[mucle]);
                care_mucle_img.setBackgroundResource(SelfCheckImg.head[mucle]);
                try {
                    // Asset names are 1-based while mucle is 0-based; for example, mucle 2 loads
                    // "head_3.gif".
                    GifDrawable gifFromAssets = new GifDrawable( getAssets(), "head_"+Integer.toString(mucle+1)+".gif" );
                    stretching_img.setImageDrawable(gifFromAssets);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("SET GIF", e.getMessage(), e);
                }

                stretching_desc.setText(selfCheckStretchingInfo.head[mucle]);
                break;
            case 1:
                care_desc.setText(selfCheckMucleInfo.weist[mucle]);
                care_mucle_name.setText(selfCheckMucleName.weist[mucle]);
                care_mucle_img.setBackgroundResource(SelfCheckImg.weist[mucle]);
                try {
                    // For example, part 1 with mucle 2 shows weist[2] from each helper and loads
                    // "weist_3.gif".
                    GifDrawable gifFromAssets = new GifDrawable( getAssets(), "weist_"+Integer.toString(mucle+1)+".gif" );
                    stretching_img.setImageDrawable(gifFromAssets);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("SET GIF", e.getMessage(), e);
                }

                stretching_desc.setText(selfCheckStretchingInfo.weist[mucle]);
                break;
            case 2:
                care_desc.setText(selfCheckMucleInfo.pelvis[mucle]);
                care_mucle_name.setText(selfCheckMucleName.pelvis[mucle]);
                care_mucle_img.setBackgroundResource(SelfCheckImg.pelvis[mucle]);
                try {
                    GifDrawable gifFromAssets = new GifDrawable( getAssets(), "pelvis_"+Integer.toString(mucle+1)+".gif" );
                    stretching_img.setImageDrawable(gifFromAssets);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("SET GIF", e.getMessage(), e);
                }

                stretching_desc.setText(selfCheckStretchingInfo.pelvis[mucle]);
                break;
            case 3:
                care_desc.setText(selfCheckMucleInfo.upper_calf[mucle]);
                care_mucle_name.setText(selfCheckMucleName.upper_calf[mucle]);
                care_mucle_img.setBackgroundResource(SelfCheckImg.upper_calf[mucle]);

                try {
                    // Unlike the other cases, this one loads one fixed asset whatever the value of
                    // mucle.
                    GifDrawable gifFromAssets = new GifDrawable( getAssets(), "upper_calf_1.gif" );
                    stretching_img.setImageDrawable(gifFromAssets);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("SET GIF", e.getMessage(), e);
                }


                stretching_desc.setText(selfCheckStretchingInfo.upper_calf[mucle]);
                break;
            case 4:
                care_desc.setText(selfCheckMucleInfo.bottom_calf[mucle]);
                care_mucle_name.setText(selfCheckMucleName.bottom_calf[mucle]);
                care_mucle_img.setBackgroundResource(SelfCheckImg.bottom_calf[mucle]);
                try {
                    GifDrawable gifFromAssets = new GifDrawable( getAssets(), "bottom_calf_"+Integer.toString(mucle+1)+".gif" );
                    stretching_img.setImageDrawable(gifFromAssets);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("SET GIF", e.getMessage(), e);
                }

                stretching_desc.setText(selfCheckStretchingInfo.bottom_calf[mucle]);
                break;
            // Unknown part values keep whatever the layout defines for these views.
            default:
                break;
        }

        // Listeners are attached only after the content is filled, and all three go to onClick,
        // which dispatches on the view id.
        care_stretching_close.setOnClickListener(this);
        care_stretching_open.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every handled tap first gives a 40 ms vibration, even when the id matches no case.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.care_stretching_open:
                // The panel is made visible before its animation starts, so the slide-in is drawn.
                stretching_container.setVisibility(View.VISIBLE);
                Animation animation1  = AnimationUtils.loadAnimation(this,R.anim.slide_in_from_bottom);
                stretching_container.startAnimation(animation1);
                break;
            case R.id.care_stretching_close:
                // The panel is set to GONE before the exit animation starts, and onBackPressed
                // relies on this same visibility flag.
                stretching_container.setVisibility(View.GONE);
                Animation animation2  = AnimationUtils.loadAnimation(this,R.anim.disapear_to_bottom);
                stretching_container.startAnimation(animation2);
                break;
            default:break;
        }
    }


    /**
     * Returning true lets the inflated menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_care, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action; other items go to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // While the panel is visible, back closes it with the same steps as the close button and
        // keeps the screen open; otherwise back leaves the screen as usual.
        if(stretching_container.getVisibility() == View.VISIBLE ){
            stretching_container.setVisibility(View.GONE);
            Animation animation2  = AnimationUtils.loadAnimation(this,R.anim.disapear_to_bottom);
            stretching_container.startAnimation(animation2);
        }else{
            super.onBackPressed();
        }
    }
}
