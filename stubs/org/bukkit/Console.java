// Stand-in for the server's console: loads the plug-in, then turns typed lines into players, commands, events and ticks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
	public final Server server;
	public final JavaPlugin plugin;
	private final CommandSender console;

	public Console(File folder, PrintStream out) throws ReflectiveOperationException {
		server = new Server(folder, out);
		Bukkit.setServer(server);
		console = message -> server.print("[console] " + message);
		Map<String, Object> description = new Yaml().load(Console.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.init(server, description);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		new Console(new File(args.length > 0 ? args[0] : "server"), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public void run(BufferedReader in) throws IOException {
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			String[] words = line.trim().split("\\s+");
			try {
				if (!words[0].isEmpty()) {
					handle(words);
				}
			} catch (RuntimeException e) {
				server.print("error: " + e);
			}
		}
	}

	private void handle(String[] w) {
		switch (w[0]) {
		case "join":
			Player joined = new Player(w[1]);
			server.online.add(joined);
			joined.teleport(spawn());
			break;
		case "move":
			call(new PlayerMoveEvent(living(w[1])));
			break;
		case "hold":
			living(w[1]).getInventory().heldSlot = Integer.parseInt(w[2]);
			break;
		case "click":
			PlayerInteractEvent click = new PlayerInteractEvent(living(w[1]), w[2].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR);
			call(click);
			if (click.isCancelled()) {
				server.print("click cancelled");
			}
			break;
		case "touch":
			call(new PlayerInteractEntityEvent(living(w[1]), living(w[2])));
			break;
		case "hit":
			damage(new EntityDamageByEntityEvent(entity(w[1]), entity(w[2]), DamageCause.ENTITY_ATTACK, Integer.parseInt(w[3])));
			break;
		case "hurt":
			damage(new EntityDamageEvent(entity(w[1]), DamageCause.valueOf(w[3]), Integer.parseInt(w[2])));
			break;
		case "respawn":
			Player dead = player(w[1]);
			if (dead.getHealth() > 0) {
				throw new IllegalArgumentException(w[1] + " is not dead");
			}
			PlayerRespawnEvent respawn = new PlayerRespawnEvent(dead, spawn());
			call(respawn);
			dead.teleport(respawn.getRespawnLocation());
			dead.setHealth(20);
			break;
		case "chat":
			Player speaker = living(w[1]);
			// This stub fires AsyncPlayerChatEvent on the calling thread, while Bukkit usually
			// fires it for player chat off the main server thread.
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(speaker, String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
			call(chat);
			if (!chat.isCancelled()) {
				for (Player p : server.online) {
					p.sendMessage("<" + speaker.getDisplayName() + "> " + chat.getMessage());
				}
			}
			break;
		case "drop":
			PlayerDropItemEvent drop = new PlayerDropItemEvent(living(w[1]));
			call(drop);
			if (!drop.isCancelled()) {
				drop.getPlayer().getInventory().dropItemInHand();
			}
			break;
		case "quit":
			Player quitter = player(w[1]);
			call(new PlayerQuitEvent(quitter));
			server.online.remove(quitter);
			quitter.remove();
			break;
		case "target":
			EntityTargetEvent target = new EntityTargetEvent(entity(w[1]), living(w[2]));
			call(target);
			server.print(w[1] + " targets " + (target.getTarget() == null ? "nothing" : target.getTarget()));
			break;
		case "tick":
			server.tick(Integer.parseInt(w[1]));
			break;
		case "look":
			server.print(player(w[1]).look());
			break;
		case "world":
			for (World world : server.worlds.values()) {
				server.print(world.toString());
			}
			break;
		default:
			if (w.length < 2 || !w[1].startsWith("/")) {
				throw new IllegalArgumentException("unknown line");
			}
			String label = w[1].substring(1);
			CommandSender sender = w[0].equals("console") ? console : living(w[0]);
			PluginCommand command = server.commands.get(label.toLowerCase());
			if (command == null) {
				sender.sendMessage("Unknown command: " + label);
			} else {
				command.execute(sender, label, Arrays.copyOfRange(w, 2, w.length));
			}
		}
	}

	private Location spawn() {
		return new Location(server.worlds.get("world"), 0, 64, 0);
	}

	private void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	private Player player(String name) {
		Player p = server.getPlayer(name);
		if (p == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return p;
	}

	private Player living(String name) {
		Player p = player(name);
		if (p.getHealth() <= 0) {
			throw new IllegalArgumentException(name + " is dead");
		}
		return p;
	}

	private Entity entity(String nameOrId) {
		if (server.getPlayer(nameOrId) != null) {
			return living(nameOrId);
		}
		for (World world : server.worlds.values()) {
			for (Entity e : world.entities) {
				if (String.valueOf(e.id).equals(nameOrId)) {
					return e;
				}
			}
		}
		throw new IllegalArgumentException("no entity " + nameOrId);
	}

	private void damage(EntityDamageEvent event) {
		call(event);
		if (event.isCancelled()) {
			return;
		}
		LivingEntity victim = (LivingEntity) event.getEntity();
		victim.setHealth(victim.getHealth() - event.getDamage());
		victim.setLastDamageCause(event);
		if (victim.getHealth() > 0) {
			return;
		}
		if (!(victim instanceof Player)) {
			call(new EntityDeathEvent(victim));
			victim.remove();
			return;
		}
		Player p = (Player) victim;
		PlayerDeathEvent death = new PlayerDeathEvent(p, p.getLevel(), p.getName() + " died");
		call(death);
		// Items are only counted and printed, then wiped; unlike Bukkit, nothing is dropped into
		// the world and the event's drop list is never used.
		int items = 0;
		for (ItemStack item : p.getInventory().getContents()) {
			items += item == null ? 0 : 1;
		}
		for (ItemStack item : p.getInventory().getArmorContents()) {
			items += item == null ? 0 : 1;
		}
		server.print(p.getName() + " dropped " + items + " items and " + death.getDroppedExp() + " exp");
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		if (death.getDeathMessage() != null) {
			for (Player online : server.online) {
				online.sendMessage(death.getDeathMessage());
			}
		}
	}
}
