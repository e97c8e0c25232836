/*
 * Static getter/setter pairs persist strings in one private SharedPreferences file whose name
 * comes from R.string.pref_default, and each pair is bound to its own key string resource. They
 * cover a goal, an auto goal, and balance explanation texts for four categories (normal, fine,
 * caution, manage) in Kor, Jpn and Eng. Setters write synchronously with commit and ignore its
 * result. Getters return an empty string when the key has never been written. Keys come from
 * resources, so changing a resource value makes earlier stored values unreachable.
 */
package com.belvirel.Helper.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvirel.R;

public class PrefDefault {
	
	/**
	 * Mode 0 is MODE_PRIVATE. The file name is resolved from resources on each call, so every
	 * method here shares one file only because all of them use the same pref_default resource.
	 */
	public static void setGoal(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		// commit writes on the calling thread before returning, so a getGoal right after sees the
		// new value; its boolean result is not checked.
		editor.putString(context.getString(R.string.pref_goal), str).commit();
	}
	/**
	 * Returns the stored goal, or "" if none was set, so callers cannot tell an unset goal from
	 * one saved as empty.
	 */
	public static String getGoal(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_goal), "");
	}
	
	/**
	 * Same pattern as setGoal but under the pref_auto_goal key, so goal and auto goal are stored
	 * independently.
	 */
	public static void setAutoGoal(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_auto_goal), str).commit();
	}
	/**
	 * Returns an empty string when no auto goal has been saved.
	 */
	public static String getAutoGoal(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_auto_goal), "");
	}
	
	/**
	 * The balance explanation setters and getters below differ only in the key resource: there is
	 * one key per category and language pair, twelve in all.
	 */
	public static void setBalanceExplainNormalKor(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_normal_kor), str).commit();
	}
	/**
	 * Reads the normal Kor text from the same file; returns "" when missing.
	 */
	public static String getBalanceExplainNormalKor(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_normal_kor), "");
	}
	
	/**
	 * Passing null as str makes SharedPreferences remove the key, so the matching getter then
	 * returns "".
	 */
	public static void setBalanceExplainNormalJpn(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_normal_jpn), str).commit();
	}
	public static String getBalanceExplainNormalJpn(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_normal_jpn), "");
	}
	
	public static void setBalanceExplainNormalEng(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_normal_eng), str).commit();
	}
	public static String getBalanceExplainNormalEng(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_normal_eng), "");
	}
	
	
	/**
	 * The fine-category texts start here, keyed by the pref_def_bal_explain_fine_* resources;
	 * writing one language leaves the other two unchanged.
	 */
	public static void setBalanceExplainFineKor(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_fine_kor), str).commit();
	}
	public static String getBalanceExplainFineKor(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_fine_kor), "");
	}
	
	public static void setBalanceExplainFineJpn(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_fine_jpn), str).commit();
	}
	public static String getBalanceExplainFineJpn(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_fine_jpn), "");
	}
	
	/**
	 * Each setter opens its own editor and commits, so writing all three languages takes three
	 * separate synchronous writes.
	 */
	public static void setBalanceExplainFineEng(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_fine_eng), str).commit();
	}
	public static String getBalanceExplainFineEng(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_fine_eng), "");
	}
	
	/**
	 * Caution-category texts use the same file and the same empty-string default as the other
	 * categories.
	 */
	public static void setBalanceExplainCautionKor(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_caution_kor), str).commit();
	}
	public static String getBalanceExplainCautionKor(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_caution_kor), "");
	}
	
	public static void setBalanceExplainCautionJpn(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_caution_jpn), str).commit();
	}
	public static String getBalanceExplainCautionJpn(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_caution_jpn), "");
	}
	
	public static void setBalanceExplainCautionEng(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_caution_eng), str).commit();
	}
	public static String getBalanceExplainCautionEng(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_caution_eng), "");
	}
	
	/**
	 * Manage-category texts; as with every setter here, a later call with the same key overwrites
	 * the earlier value.
	 */
	public static void setBalanceExplainManageKor(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_manage_kor), str).commit();
	}
	public static String getBalanceExplainManageKor(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_manage_kor), "");
	}
	
	public static void setBalanceExplainManageJpn(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_manage_jpn), str).commit();
	}
	public static String getBalanceExplainManageJpn(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_manage_jpn), "");
	}
	
	public static void setBalanceExplainManageEng(Context context, String str){
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(context.getString(R.string.pref_def_bal_explain_manage_eng), str).commit();
	}
	/**
	 * As with the other getters, getSharedPreferences is called again on each read, and this class
	 * keeps no instance state.
	 */
	public static String getBalanceExplainManageEng(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_default), 0);
		return pref.getString(context.getString(R.string.pref_def_bal_explain_manage_eng), "");
	}
}
