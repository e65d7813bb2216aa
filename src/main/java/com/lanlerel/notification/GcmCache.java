/*
 * Stores push messages in SharedPreferences as a JSON array with one three-string array per
 * message. AddMessage and ClaimMessage reload the stored list, change it and write it back.
 * ReadMessages copies the stored list into m_Messages, which GetCacheSize and NotifyNative then
 * read. Every public method is synchronized on the class, so one call's read-modify-write cannot
 * interleave with another's.
 */
package com.lanlerel.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlerel.px.JniLib;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps received push messages (id, message, payload) across restarts until the game claims them.
 * ReadMessages loads them; NotifyNative hands them to the engine.
 */
public class GcmCache {

	private static final String PREFS = "GcmCache";
	private static final String KEY = "messages";

	/**
	 * Snapshot taken by the last ReadMessages or ClaimMessage; AddMessage changes only the stored
	 * copy.
	 */
	private static List<String[]> m_Messages = new ArrayList<String[]>();

	public static synchronized void AddMessage(Context context, String id, String message, String payload) {
		// Reloads from storage so that messages added by earlier calls are kept.
		List<String[]> messages = load(context);
		messages.add(new String[] { id, message, payload });
		store(context, messages);
	}

	public static synchronized void ReadMessages(Context context) {
		m_Messages = load(context);
	}

	public static synchronized int GetCacheSize() {
		return m_Messages.size();
	}

	/** Hands each loaded message after the first alreadyProcessed to the engine as "id;message;payload". */
	public static synchronized void NotifyNative(Context context, int alreadyProcessed) {
		// For example, alreadyProcessed 2 with 5 messages sends indices 2, 3 and 4; a negative
		// value starts at 0.
		for (int i = Math.max(alreadyProcessed, 0); i < m_Messages.size(); i++) {
			String[] m = m_Messages.get(i);
			JniLib.ProcessPushNotification(m[0] + ";" + m[1] + ";" + m[2]);
		}
	}

	/** Removes the message with this id; says whether there was one. */
	public static synchronized boolean ClaimMessage(Context context, String id) {
		List<String[]> messages = load(context);
		for (int i = 0; i < messages.size(); i++) {
			// Only the first message with a matching id is removed.
			if (messages.get(i)[0].equals(id)) {
				messages.remove(i);
				store(context, messages);
				m_Messages = messages;
				return true;
			}
		}
		return false;
	}

	private static List<String[]> load(Context context) {
		List<String[]> messages = new ArrayList<String[]>();
		try {
			// With nothing stored the default "[]" gives an empty list.
			JSONArray all = new JSONArray(prefs(context).getString(KEY, "[]"));
			for (int i = 0; i < all.length(); i++) {
				JSONArray m = all.getJSONArray(i);
				// Index 1 is read with optString, while a missing id or payload throws and ends
				// the load.
				messages.add(new String[] { m.getString(0), m.optString(1), m.getString(2) });
			}
		} catch (JSONException e) {
			// The entries parsed before the bad one are still returned.
			android.util.Log.w("GcmCache", "unreadable cache dropped");
		}
		return messages;
	}

	private static void store(Context context, List<String[]> messages) {
		JSONArray all = new JSONArray();
		for (String[] m : messages) {
			JSONArray entry = new JSONArray();
			for (String s : m) {
				entry.put(s);
			}
			all.put(entry);
		}
		// commit writes synchronously, before the lock is released.
		prefs(context).edit().putString(KEY, all.toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
