// Stand-in for Bukkit's Server: players, worlds, commands and the scheduler that the console drives.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	public final File container;
	public final PrintStream out;
	public final List<Player> online = new ArrayList<Player>();
	public final Map<String, World> worlds = new LinkedHashMap<String, World>();
	public final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	public final List<BukkitRunnable> tasks = new ArrayList<BukkitRunnable>();
	public long ticks;
	public int entityIds;
	private final PluginManager pluginManager = new PluginManager();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();

	public Server(File container, PrintStream out) {
		this.container = container;
		this.out = out;
		createWorld(new WorldCreator("world"));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	/**
	 * Only exact names, ignoring case, match in this stub; Bukkit's lookup also accepts a unique
	 * name prefix, so "zed"-style partial names behave differently.
	 */
	public Player getPlayer(String name) {
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public World createWorld(WorldCreator creator) {
		World world = worlds.get(creator.name());
		if (world == null) {
			world = new World(creator.name(), new File(container, creator.name()));
			world.getWorldFolder().mkdirs();
			worlds.put(creator.name(), world);
		}
		return world;
	}

	/**
	 * The save flag is ignored in this stub, unlike Bukkit, which writes the world to disk when it
	 * is true.
	 */
	public boolean unloadWorld(World world, boolean save) {
		return world.getPlayers().isEmpty() && worlds.remove(world.getName()) != null;
	}

	public void broadcastMessage(String message) {
		for (Player p : online) {
			p.sendMessage(message);
		}
		print("[console] " + message);
	}

	public void print(String text) {
		out.println(text.replaceAll("\u00a7.", ""));
	}

	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			ticks++;
			for (BukkitRunnable task : new ArrayList<BukkitRunnable>(tasks)) {
				if (task.due > ticks) {
					continue;
				}
				if (task.period > 0) {
					task.due = ticks + task.period;
				} else {
					tasks.remove(task);
				}
				try {
					task.run();
				} catch (RuntimeException e) {
					e.printStackTrace(out);
				}
			}
		}
	}
}
