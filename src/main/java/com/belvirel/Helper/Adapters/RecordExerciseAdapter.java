/*
 * Turns each logged exercise into a row that is ready to show. add matches the icon to a known
 * exercise, works out the kcal and the difficulty label, and stores five display values. getView
 * then only copies those values into an item_record_exercise view, reusing recycled rows.
 */
package com.belvirel.Helper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirel.Helper.Callback.ExerciseCallback;
import com.belvirel.Helper.Parser.ExerciseParser;
import com.belvirel.R;

import java.util.ArrayList;

/**
 * Rows of the exercises logged in the range the record screen shows: icon, name, minutes, difficulty and kcal.
 */
public class RecordExerciseAdapter extends BaseAdapter
{
    /**
     * The exercises ExerciseParser knows; a row's icon tells which one it is, for its METs.
     */
    private static final String[] EXERCISES = {ExerciseCallback.YOGA, ExerciseCallback.SKATE, ExerciseCallback.TENNIS,
            ExerciseCallback.AEROBIG, ExerciseCallback.JUMPING_ROPE, ExerciseCallback.WEIGHT, ExerciseCallback.SWIMMING,
            ExerciseCallback.BADMINTON, ExerciseCallback.CLIMBING, ExerciseCallback.GOLF, ExerciseCallback.BASEBALL,
            ExerciseCallback.VELLYBALL, ExerciseCallback.SOCCOR, ExerciseCallback.FOOTVELLY, ExerciseCallback.BASKETBALL};

    private ArrayList<Object[]> mList;
    private Context mContext;

    public RecordExerciseAdapter(Context context)
    {
        this.mContext = context;
        mList = new ArrayList<Object[]>();
    }

    public void add(int icon, String name, int workTime, int difficulty, double weight)
    {
        // An icon that matches none of EXERCISES falls back to ETC for the kcal.
        String exercise = ExerciseCallback.ETC;
        for (String e : EXERCISES)
        {
            // The loop does not stop at a match, so if two exercises share an icon, the later one
            // in EXERCISES is used.
            if (ExerciseParser.getExerciseResource(e) == icon)
            {
                exercise = e;
            }
        }
        // The kcal is cut to a whole number, so 152.8 shows as 152.
        int kcal = (int) ExerciseParser.getKCalWithExercise(exercise, weight, difficulty, workTime);
        // Difficulty 50 is normal, below it is easy and above it is hard: 30 gives lay_easy, 50
        // lay_normal and 80 lay_hard.
        int level = difficulty < 50 ? R.string.lay_easy : difficulty == 50 ? R.string.lay_normal : R.string.lay_hard;
        // The row holds the icon id, name, minutes text, level text and kcal text, and getView
        // reads them by these indexes. The texts are built once, here, in the context's language
        // at the time of add.
        mList.add(new Object[]{icon, name, workTime + mContext.getString(R.string.minuet), mContext.getString(level),
                kcal + " " + mContext.getString(R.string.lay_kcal)});
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the whole row array, unlike NationAdapter, which returns just the name.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_exercise, parent, false);
        }
        Object[] row = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.record_exer_icon)).setImageResource((Integer) row[0]);
        ((TextView) convertView.findViewById(R.id.record_exer_name)).setText((String) row[1]);
        ((TextView) convertView.findViewById(R.id.record_exer_time)).setText((String) row[2]);
        ((TextView) convertView.findViewById(R.id.record_exer_difficulty)).setText((String) row[3]);
        ((TextView) convertView.findViewById(R.id.record_exer_kcal)).setText((String) row[4]);
        return convertView;
    }
}
