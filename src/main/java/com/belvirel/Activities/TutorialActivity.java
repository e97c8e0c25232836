/*
 * Shows a full-screen, swipeable tutorial of five layouts and records in shared preferences that
 * the tutorial was seen. onCreate wires together three pieces: a skip button, a ViewPager fed by a
 * FragmentPagerAdapter over a list of layout IDs, and a line indicator bound to the same pager. A
 * page listener swaps the skip button's image to a start image on the last page. The boolean
 * "first" intent extra decides whether leaving the tutorial also opens MainActivity.
 */
package com.belvirel.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.belvirel.Fragment.TutorialImageFragment;
import com.belvirel.Helper.UI.BaseActivity;
import com.belvirel.R;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("Tutorial", "onCreate");
        // The fullscreen flag is set before setContentView, so the layout is inflated with the
        // status bar already hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_tutorial);
        final ImageButton skip = (ImageButton)findViewById(R.id.tuto_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("Tutorial", "onClick");

                // MainActivity is started only when the launching intent carries "first" as true;
                // otherwise the button just finishes this activity and returns to whatever started
                // it.
                if(getIntent().getBooleanExtra("first", false)) {
                    startActivity(new Intent(TutorialActivity.this, MainActivity.class));
                }
                finish();
            }
        });

        // The list index is the page position, and both getItem and getCount read this list, so
        // adding a layout ID here adds a page.
        final ArrayList<Integer> files = new ArrayList<>();
        files.add(0, R.layout.tutorial_activity);
        files.add(1, R.layout.tutorial_balance_1);
        files.add(2, R.layout.tutorial_balance_2);
        files.add(3, R.layout.tutorial_excercise);
        files.add(4, R.layout.tutorial_record);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialImageFragment.newInstance(files.get(position));
            }

            @Override
            public int getCount() {
                return files.size();
            }
        };

        ViewPager container = (ViewPager)findViewById(R.id.tutorial_images);
        container.setAdapter(adapter);
        container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.d("Tutorial", "onPageScrolled " + i + " " + v);
            }

            @Override
            public void onPageSelected(int page) {
                Log.d("Tutorial", "onPageSelected " + page);
                // With five entries, page 4 is the last and shows the start image; any other page
                // restores the skip image, so swiping back from the last page reverts it.
                if(page == files.size() - 1) {
                    skip.setBackgroundResource(R.drawable.ic_tuto_start);
                } else {
                    skip.setBackgroundResource(R.drawable.ic_tuto_skip);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.d("Tutorial", "onPageScrollStateChanged " + i);
            }
        });

        LinePageIndicator indicator = (LinePageIndicator)findViewById(R.id.tuto_indi);
        // The indicator is bound after the adapter is set, so it reads the pager's page count.
        indicator.setViewPager(container);

        // The flag is written as soon as the tutorial opens, not when it ends, so leaving midway
        // still counts as done; commit writes synchronously.
        SharedPreferences systemPref = getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = systemPref.edit();
        editor.putBoolean(getString(R.string.pref_did_tutorial), true);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The same flag is written again as the activity is destroyed.
        SharedPreferences systemPref = getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = systemPref.edit();
        editor.putBoolean(getString(R.string.pref_did_tutorial), true);
        editor.apply();
        editor.commit();
        Log.w("Tutorial", "onDestroy");
    }
}
