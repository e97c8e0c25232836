package com.belvirel.Helper.Objects.BaseItem;

import com.belvirel.Helper.Graph.OnBarClickListener;

/**
 * One page of the record chart: a bar per slot (day of a week, week of a month or month of a year) with its
 * total, steps, cycles and goal, the slot labels and the page title. The listener hears the page's bar clicks.
 */
public class BaseRecordItem
{
    private final int[] values;
    private final int[] steps;
    private final int[] cycles;
    private final int[] goals;
    private final String[] labels;
    private final String text;
    private final OnBarClickListener listener;

    public BaseRecordItem(int[] values, int[] steps, int[] cycles, int[] goals, String[] labels, String text, OnBarClickListener listener)
    {
        this.values = values;
        this.steps = steps;
        this.cycles = cycles;
        this.goals = goals;
        this.labels = labels;
        this.text = text;
        this.listener = listener;
    }

    public int[] getValues()
    {
        return values;
    }

    public int[] getSteps()
    {
        return steps;
    }

    public int[] getCycles()
    {
        return cycles;
    }

    public int[] getGoals()
    {
        return goals;
    }

    public String[] getLabels()
    {
        return labels;
    }

    public String getText()
    {
        return text;
    }
}
