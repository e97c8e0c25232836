/*
 * Converts between dp and pixels for the current display density. It also converts height between
 * cm, feet and inches, and weight between kg, pounds and ounces. Compound conversions are built
 * from the single-unit ones, and results split into two units come back as two-element arrays.
 */
package com.belvirel.Helper.Converter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class MetricConvertHelper
{
    public static int convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi/160 is the scale factor. At 480 dpi, 10 dp gives 30 px, and the int cast
        // truncates, so 10.5 dp at 240 dpi gives 15 rather than 15.75.
        int px = (int) (dp * (metrics.densityDpi / 160f));
        return px;
    }

    public static float convertPixelsToDp(float px, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Converter for cm
     */
    public static double calcInchToCm(double inch)
    {
        return 2.54 * inch;
    }

    public static double calcFeettoCm(double feet)
    {
        return 30.48 * feet;
    }

    public static double calcFeetInchToCm(double feettoCm, double inchtoCm)
    {
        return calcFeettoCm(feettoCm) + calcInchToCm(inchtoCm);
    }

    public static double calcCmtoInch(double cm)
    {
        return cm / (double) 2.54;
    }

    public static int calcCmtoFeet(double cm)
    {
        // Truncates to whole feet: 180 cm is 5.9 ft and returns 5.
        return (int) (cm / (double) 30.48);
    }

    public static double[] calcCmtoFeetInch(double cm)
    {
        // Despite its name this holds total inches. Both parts are truncated, so 180 cm (70.87 in)
        // gives {5, 10}.
        double feetInInch = calcCmtoInch(cm);
        double[] result = new double[2];
        result[0] = (int) (feetInInch / 12);
        result[1] = (int) (feetInInch % 12);

        return result;
    }


    /**
     * Converter for imperial (lb.oz) to kg
     */
    public static double calcLbOztoKg(double lb, double oz)
    {
        return calcLbToKg(lb) + calcOzToKg(oz);
    }

    public static double calcLbToKg(double lb)
    {
        return 0.453592 * lb;
    }

    public static double calcOzToKg(double oz)
    {
        return 0.02835 * oz;
    }


    /**
     * Converter for kg to imperial (lb.oz)
     */
    public static double[] calcKgtoLbOz(double kg)
    {
        double oz = calcKgToOz(kg);
        double[] result = new double[2];
        // Whole pounds come from total ounces divided by 16, while the remainder keeps its
        // fraction. So 1 kg (about 35.27 oz) gives {2, about 3.27}.
        result[0] = (int) (oz / 16);
        result[1] = oz % 16;

        return result;

    }

    public static double calcKgToLb(double kg)
    {
        return kg / 0.453592;
    }

    public static double calcKgToOz(double kg)
    {
        return kg / 0.02835;
    }

}
