/*
 * An empty abstract AppCompatActivity base shared by the app's activities.
 */
package com.belvirel.Helper.UI;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {}
