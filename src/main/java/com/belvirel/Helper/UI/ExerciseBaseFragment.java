/*
 * An abstract support Fragment that must implement ExerciseFragment's exercise-selection callback.
 */
package com.belvirel.Helper.UI;

import android.support.v4.app.Fragment;

import com.belvirel.Fragment.ExerciseFragment;

public abstract class ExerciseBaseFragment extends Fragment implements ExerciseFragment.ExerciseSelectedCallback {}
