// Stand-in for Bukkit's static entry point: each call goes to the one running server.
package org.bukkit;

import java.io.File;

import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server running) {
		server = running;
	}

	public static ScoreboardManager getScoreboardManager() {
		return server.getScoreboardManager();
	}

	public static File getWorldContainer() {
		return server.container;
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}

	public static boolean unloadWorld(World world, boolean save) {
		return server.unloadWorld(world, save);
	}
}
