/*
 * Defines leaderboard operations that a subclass implements with Java callbacks, plus overloads
 * taking an int callback index for native code. Each overload wraps the index in a JNI callback
 * whose onFinished forwards to JniLib.onRequestCompleted. It uses the error as the result code
 * and, for score queries, the result object as data; the detail string is not forwarded.
 * migrateScoreToGoogleGamesService is the only operation with a default, empty body.
 */
package com.lanlerel.Interfaces;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

abstract public class LeaderboardInterface extends PXInterface
{
	public interface GetScoreCallback
	{
		public void onFinished(Object p_Result, int p_Error, String p_Detail);
	}

	public interface SubmitScoreCallback
	{
		public void onFinished(int p_Error, String p_Detail);
	}

	//--------------------------------------------

	abstract public void getFriendsScore(int p_ID, GetScoreCallback p_Callback);

	abstract public void getScoreByOnlineID(int p_ID, OnlineInterface.UserData p_UserData, GetScoreCallback p_Callback);

	abstract public void getScoreByOnlineID(int p_ID, String p_OnlineID, GetScoreCallback p_Callback);

	abstract public void getScoreByRange(int p_ID, int p_Range, int p_Index, GetScoreCallback p_Callback);

	abstract public void getUserScore(int p_ID, GetScoreCallback p_Callback);

	abstract public void submitScore(int p_ID, long p_Score, SubmitScoreCallback p_Callback);

	// Optional method to migrate scores to the Google Play Games service;
	// does nothing unless overridden
	public void migrateScoreToGoogleGamesService(int p_ID,int callback)
	{
	}

	//--------------------------------------------
	// PXInterface Methods
	//--------------------------------------------

	@Override
	public String getTypeName()
	{
		return "Leaderboard";
	}

	//--------------------------------------------
	// JNI Methods
	//--------------------------------------------

	public void getFriendsScore(int p_ID, int p_CallbackIndex)
	{
		// Each JNI overload only adapts its callback index; the work happens in the subclass's
		// callback version of the same method.
		getFriendsScore(p_ID, new JNIGetScoreCallback(p_CallbackIndex));
	}

	public void getScoreByOnlineID(int p_ID, OnlineInterface.UserData p_UserData, int p_CallbackIndex)
	{
		getScoreByOnlineID(p_ID, p_UserData, new JNIGetScoreCallback(p_CallbackIndex));
	}

	public void getScoreByOnlineID(int p_ID, String p_OnlineID, int p_CallbackIndex)
	{
		getScoreByOnlineID(p_ID, p_OnlineID, new JNIGetScoreCallback(p_CallbackIndex));
	}

	public void getScoreByRange(int p_ID, int p_Range, int p_Index, int p_CallbackIndex)
	{
		getScoreByRange(p_ID, p_Range, p_Index, new JNIGetScoreCallback(p_CallbackIndex));
	}

	public void getUserScore(int p_ID, int p_CallbackIndex)
	{
		getUserScore(p_ID, new JNIGetScoreCallback(p_CallbackIndex));
	}

	public void submitScore(int p_ID, long p_Score, int p_CallbackIndex)
	{
		submitScore(p_ID, p_Score, new JNISubmitScoreCallback(p_CallbackIndex));
	}

	//--------------------------------------------

	public class JNIGetScoreCallback implements GetScoreCallback
	{
		/**
		 * Index echoed back to native code when the request finishes.
		 */
		private int m_CallbackID;

		public JNIGetScoreCallback(int p_CallbackID)
		{
			m_CallbackID = p_CallbackID;
		}

		public void onFinished(Object p_Results, int p_Error, String p_Detail)
		{
			// p_Detail is dropped; native code receives only the error and the result object.
			JniLib.onRequestCompleted(m_CallbackID, p_Error, p_Results);
		}
	}

	public class JNISubmitScoreCallback implements SubmitScoreCallback
	{
		private int m_CallbackID;

		JNISubmitScoreCallback(int p_CallbackID)
		{
			m_CallbackID = p_CallbackID;
		}

		public void onFinished(int p_Error, String p_Detail)
		{
			// Submitting a score has no result data, so null is passed.
			JniLib.onRequestCompleted(m_CallbackID, p_Error, null);
		}
	}
}
