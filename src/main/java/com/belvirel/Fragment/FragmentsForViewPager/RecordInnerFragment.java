/*
 * Draws one bar chart from a BaseRecordItem, with a caption beneath it. newInstance copies the
 * item's arrays, labels and text into the argument bundle under the ARG keys, and onCreate reads
 * them back into fields. onCreateView builds a record-mode renderer, tightens x spacing for more
 * than seven labels, and adds a BarChartView for values and labels to the graph container. A bar
 * click listener supplied through the setter reaches the chart only if it is set before the view
 * is created.
 */
package com.belvirel.Fragment.FragmentsForViewPager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvirel.Helper.Converter.MetricConvertHelper;
import com.belvirel.Helper.Graph.BarChartRenderer;
import com.belvirel.Helper.Graph.BarChartView;
import com.belvirel.Helper.Graph.OnBarClickListener;
import com.belvirel.Helper.Objects.BaseItem.BaseRecordItem;
import com.belvirel.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecordInnerFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class RecordInnerFragment extends Fragment {

    /**
     * Bundle keys: newInstance writes each item getter under one of them and onCreate reads the
     * same key back.
     */
    public static final String ARG1 = "values";
    public static final String ARG2 = "steps";
    public static final String ARG3 = "cycles";
    public static final String ARG4 = "goals";
    public static final String ARG5 = "labels";
    public static final String ARG6 = "text";

    int[] values;
    int[] steps;
    int[] cycles;
    int[] goals;
    String[] labels;
    String text;
    /**
     * Passed to the chart once in onCreateView; replacing it later does not change a chart already
     * built.
     */
    private OnBarClickListener onBarClickListener;
    private FrameLayout graph_cont;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RecordInnerFragment.
     */
    public static RecordInnerFragment newInstance(BaseRecordItem item) {
        RecordInnerFragment fragment = new RecordInnerFragment();
        Bundle args = new Bundle();
        // item must be non-null, since its toString is called before any getter.
        Log.d("MAKE FRAG",item.toString());
        args.putIntArray(ARG1, item.getValues());
        args.putIntArray(ARG2,item.getSteps());
        args.putIntArray(ARG3,item.getCycles());
        args.putIntArray(ARG4,item.getGoals());
        args.putStringArray(ARG5,item.getLabels());
        args.putString(ARG6,item.getText());
        fragment.setArguments(args);
        return fragment;
    }

    public RecordInnerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field stays null, and onCreateView then fails on labels.length,
        // so this fragment needs to come from newInstance.
        if (getArguments() != null) {
            values = getArguments().getIntArray(ARG1);
            steps = getArguments().getIntArray(ARG2);
            cycles = getArguments().getIntArray(ARG3);
            goals = getArguments().getIntArray(ARG4);
            labels = getArguments().getStringArray(ARG5);
            text   = getArguments().getString(ARG6);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_record_inner, container,false);
        graph_cont = (FrameLayout) view.findViewById(R.id.graph_cont);
        BarChartRenderer renderer = new BarChartRenderer();
        renderer.setMode(BarChartRenderer.Mode.RECORD,getActivity());
        // Sets the minimum gap between bars to 4 dp, converted to pixels for the current display.
        renderer.setmBarSpaceMin(MetricConvertHelper.convertDpToPixel(4,getActivity()));
        // More than seven labels, e.g. twelve bars, switch to x padding 6 and spacing 3; seven or
        // fewer keep the renderer's defaults.
        if(labels.length>7){
            renderer.setmXPadding(6);
            renderer.setmXSpace(3);
        }
        BarChartView chart = new BarChartView(getActivity(),values,labels,renderer);
        // Hands over the listener value held at this moment, which may be null.
        chart.setOnBarClickListener(onBarClickListener);
        graph_cont.addView(chart);
        TextView graph_text = (TextView) view.findViewById(R.id.graph_text);
        graph_text.setText(text);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener and removes the chart from its container when the fragment leaves the
        // activity.
        onBarClickListener = null;
        graph_cont.removeAllViews();
    }

    public OnBarClickListener getOnBarClickListener() {
        return onBarClickListener;
    }

    public void setOnBarClickListener(OnBarClickListener onBarClickListener) {
        this.onBarClickListener = onBarClickListener;
    }
}
