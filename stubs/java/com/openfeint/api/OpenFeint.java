// Stand-in for the OpenFeint leaderboard and achievement service (not rebuilt): keeps the best
// score of each leaderboard and the unlocked achievements, and shows them in a dialog when asked.
package com.openfeint.api;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class OpenFeint {

	public static boolean initialized;
	public static final Map<Integer, Long> scores = new TreeMap<Integer, Long>();
	public static final Set<Integer> achievements = new TreeSet<Integer>();

	public static void initialize(Context context) {
		initialized = true;
	}

	public static void submitScore(int leaderboardId, long score) {
		Long best = scores.get(leaderboardId);
		if (best == null || score > best) {
			scores.put(leaderboardId, score);
		}
	}

	public static void unlockAchievement(int achievementId) {
		achievements.add(achievementId);
	}

	public static void showLeaderboard(Context context) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, Long> e : scores.entrySet()) {
			text.append("Leaderboard ").append(e.getKey()).append(": ").append(e.getValue()).append('\n');
		}
		new AlertDialog.Builder(context).setTitle("Leaderboards").setMessage(text).show();
	}

	public static void showAchievements(Context context) {
		StringBuilder text = new StringBuilder();
		for (Integer id : achievements) {
			text.append("Achievement ").append(id).append(" unlocked\n");
		}
		new AlertDialog.Builder(context).setTitle("Achievements").setMessage(text).show();
	}
}
