/*
 * Turns server events into the rules of a team game held in the world plugin.w, reading and
 * changing the shared game state kept on the Merlin instance: roles, the lists of knights,
 * sorcerers, souls and summoned mobs, the flags playing, soulfrenzy and end, and the join queue.
 * Right-clicks spend a player's experience level as magic points to cast spells, and damage,
 * targeting and chat handlers enforce which roles can hurt, target or hear one another. Dead
 * players respawn as souls at Camelot, and a Soul Frenzy spell briefly makes souls visible and
 * able to fight. Before a game, player movement triggers the check of the join queue that loads
 * the game world and starts a countdown.
 */
package plugin.Merlin;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Difficulty;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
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
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Listener for the game. Apart from the queue handling in playerDeath, playerLeave and playerMove,
 * every handler acts only while plugin.playing is set and, where it checks, only in the game world
 * plugin.w.
 */
public class MerlinEvents implements Listener
{
	/**
	 * Holds every piece of shared state the handlers read and write; handlers keep nothing of
	 * their own.
	 */
	private Merlin plugin;
	public MerlinEvents(Merlin plugin)
	{
		this.plugin = plugin;
	}

	@EventHandler (priority = EventPriority.HIGHEST)
	public void interact(PlayerInteractEvent event)
	{
		if (plugin.playing)
		{
			if (event.getPlayer().getWorld() == plugin.w)
			{
				Player player = event.getPlayer();
				ItemStack item = player.getItemInHand();
				// Only non-left-click actions cast spells; left clicks fall through to the
				// cancellation below. A cast needs level > cost-1, that is level >= cost: with
				// cost 3, level 3 passes and leaves 0.
				if (event.getAction() != Action.LEFT_CLICK_BLOCK && event.getAction() != Action.LEFT_CLICK_AIR)
				{
					// Each role checks its own cast items independently, so one click can run at
					// most the casts whose item matches the held stack.
					if (player == plugin.merlin)
					{
						if (item.equals(plugin.getFireball()) && plugin.merlin.getLevel() > plugin.config.getInt("MagicPoints.Merlin.NormalCastCost")-1)
						{
							plugin.merlin.setLevel(plugin.merlin.getLevel()-plugin.config.getInt("MagicPoints.Merlin.NormalCastCost"));
							plugin.merlin.launchProjectile(SmallFireball.class);
						}
						if (item.equals(plugin.getFrenzy()) && plugin.merlin.getLevel() > plugin.config.getInt("MagicPoints.Merlin.FrenzyCastCost")-1)
						{
							if (plugin.souls.size() > 0)
							{
								plugin.merlin.setLevel(plugin.merlin.getLevel()-plugin.config.getInt("MagicPoints.Merlin.FrenzyCastCost"));
								// The Frenzy item is used up, so the spell can be cast again only
								// once another copy is added to Merlin's inventory.
								plugin.merlin.getInventory().removeItem(item);
								plugin.soulfrenzy = true;
								// Makes every soul visible to every player in the world, and moves
								// each of those players to Merlin's location, once per soul.
								for (Player p : plugin.w.getPlayers())
								{
									for (Player p2 : plugin.souls)
									{
										p.showPlayer(p2);
										p.teleport(plugin.merlin.getLocation());
									}
								}
								Firework firework = plugin.w.spawn(plugin.merlin.getLocation(), Firework.class);
								FireworkMeta data = firework.getFireworkMeta();
								data.addEffects(FireworkEffect.builder().withColor(Color.WHITE).with(FireworkEffect.Type.BURST).build());
								data.setPower(2);
								firework.setFireworkMeta(data);
								for (Player p : plugin.w.getPlayers())
								{
									p.sendRawMessage(ChatColor.YELLOW + "You hear a shriek as a " + ChatColor.AQUA + "" + ChatColor.UNDERLINE + "Soul Frenzy" + ChatColor.YELLOW + " begins...");
								}
								// Ends the frenzy after 20*60 ticks, which is sixty seconds at the
								// normal rate of twenty ticks per second.
								new BukkitRunnable()
								{
									@Override
									public void run()
									{
										// The flag is cleared even if the game has stopped, so
										// damage and chat rules return to normal either way.
										plugin.soulfrenzy = false;
										if (plugin.playing)
										{
											// Hides all souls from everyone first and then
											// re-shows souls to each other; reversing the order
											// would leave souls unable to see one another.
											for (Player p : plugin.souls)
											{
												for (Player p2 : plugin.w.getPlayers())
												{
													p2.hidePlayer(p);
												}
											}
											for (Player p : plugin.souls)
											{
												for (Player p2 : plugin.souls)
												{
													if (p != p2)
													{
														p.showPlayer(p2);
													}
												}
											}
											for (Player p : plugin.w.getPlayers())
											{
												p.sendRawMessage(ChatColor.YELLOW + "The " + ChatColor.AQUA + "" + ChatColor.UNDERLINE + "Soul Frenzy" + ChatColor.YELLOW + " has ended!");
											}
										}
									}
								}.runTaskLater(plugin, 20*60);
							}
							else
							{
								event.getPlayer().sendRawMessage(ChatColor.RED + "No souls to revive at this time.");
							}
						}
					}
					if (player == plugin.mordred)
					{
						if (item.equals(plugin.getFireball()) && plugin.mordred.getLevel() > plugin.config.getInt("MagicPoints.Mordred.NormalCastCost")-1)
						{
							plugin.mordred.setLevel(plugin.mordred.getLevel()-plugin.config.getInt("MagicPoints.Mordred.NormalCastCost"));
							plugin.mordred.launchProjectile(SmallFireball.class);
						}
						// The wither skull costs the same NormalCastCost points as Mordred's
						// fireball.
						if (item.equals(plugin.getWitherskull()) && plugin.mordred.getLevel() > plugin.config.getInt("MagicPoints.Mordred.NormalCastCost")-1)
						{
							plugin.mordred.setLevel(plugin.mordred.getLevel()-plugin.config.getInt("MagicPoints.Mordred.NormalCastCost"));
							plugin.mordred.launchProjectile(WitherSkull.class);
						}
						if (item.equals(plugin.getSummonUndead()) && plugin.mordred.getLevel() > plugin.config.getInt("MagicPoints.Mordred.SummonCastCost")-1)
						{
							plugin.mordred.setLevel(plugin.mordred.getLevel()-plugin.config.getInt("MagicPoints.Mordred.SummonCastCost"));
							// The summon item is consumed; Mordred gets another one when a knight
							// dies.
							plugin.mordred.getInventory().removeItem(item);
							// 0.0 summons a zombie, 1.0 a skeleton
							double mobtype = Math.round(Math.random());
							LivingEntity mob = null;
							if (mobtype == 0.0)
							{
								// Spawns at the block Mordred is looking at, searched up to 100
								// blocks away.
								mob = (LivingEntity) plugin.w.spawnEntity(plugin.mordred.getTargetBlock(null, 100).getLocation(), EntityType.ZOMBIE);
							}
							else
							{
								mob = (LivingEntity) plugin.w.spawnEntity(plugin.mordred.getTargetBlock(null, 100).getLocation(), EntityType.SKELETON);
							}
							EntityEquipment armor = mob.getEquipment();
							armor.setHelmet(new ItemStack(Material.CHAINMAIL_HELMET, 1));
							armor.setChestplate(new ItemStack(Material.CHAINMAIL_CHESTPLATE, 1));
							armor.setLeggings(new ItemStack(Material.CHAINMAIL_LEGGINGS, 1));
							armor.setBoots(new ItemStack(Material.CHAINMAIL_BOOTS, 1));
							if (mobtype == 0.0)
							{
								// Only the zombie gets a sword; the firework colour below tells
								// players which mob appeared.
								armor.setItemInHand(new ItemStack(Material.IRON_SWORD, 1));
							}
							Firework firework = plugin.w.spawn(mob.getLocation(), Firework.class);
							FireworkMeta data = firework.getFireworkMeta();
							if (mobtype == 0.0)
							{
								data.addEffects(FireworkEffect.builder().withColor(Color.GREEN).with(FireworkEffect.Type.BURST).withFade(Color.RED).build());
							}
							else
							{
								data.addEffects(FireworkEffect.builder().withColor(Color.WHITE).with(FireworkEffect.Type.BURST).withFade(Color.RED).build());
							}
							data.setPower(2);
							firework.setFireworkMeta(data);
							// Registering the mob lets mobTarget keep it off Mordred and sorcerers
							// and lets entityDeath drop it when it dies.
							plugin.summonedmobs.add(mob);
						}
					}
					// Sorcerers share the fireball spell but pay their own configured cost.
					for (Player p : plugin.sorcerers)
					{
						if (player == p)
						{
							if (item.equals(plugin.getFireball()) && p.getLevel() > plugin.config.getInt("MagicPoints.Sorcerers.NormalCastCost")-1)
							{
								p.setLevel(p.getLevel()-plugin.config.getInt("MagicPoints.Sorcerers.NormalCastCost"));
								p.launchProjectile(SmallFireball.class);
							}
						}
					}
				}
				// Left clicks in the game world are always cancelled, after any right-click cast
				// has already run.
				if (event.getAction() == Action.LEFT_CLICK_BLOCK)
				{
					event.setCancelled(true);
				}
				if (event.getAction() == Action.LEFT_CLICK_AIR)
				{
					event.setCancelled(true);
				}
				// Once plugin.end is set, every interaction in the game world is cancelled.
				if (plugin.end)
				{
					event.setCancelled(true);
				}
			}
		}
	}
	@EventHandler (priority = EventPriority.MONITOR)
	public void entityInteract(PlayerInteractEntityEvent event)
	{
		if (plugin.playing)
		{
			if (event.getPlayer().getWorld() == plugin.w)
			{
				// A soul right-clicking a player only sends that player a hint; nothing else
				// happens.
				for (Player p : plugin.souls)
				{
					if (event.getPlayer() == p && event.getRightClicked() instanceof Player)
					{
						((Player) event.getRightClicked()).sendRawMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + "You feel a presence...");
					}
				}
			}
		}
	}

	@EventHandler (priority = EventPriority.HIGHEST)
	public void itemDrop(PlayerDropItemEvent event)
	{
		if (plugin.playing)
		{
			if (event.getPlayer().getWorld() == plugin.w)
			{
				// Players cannot drop items anywhere in the game world while a game runs.
				event.setCancelled(true);
			}
		}
	}
	

	@EventHandler (priority = EventPriority.HIGHEST)
	public void playerDamage(EntityDamageByEntityEvent event)
	{
		int damage = event.getDamage();
		if (plugin.playing)
		{
			if (event.getEntity().getWorld() == plugin.w)
			{
				// Matches the damaged entity against the world's players, so the role rules only
				// apply when a player is hurt.
				for (Player p : plugin.w.getPlayers())
				{
					if (event.getEntity() == p)
					{
						// The king cannot be hurt by Merlin or by any knight.
						if (event.getEntity() == plugin.king)
						{
							if (event.getDamager() == plugin.merlin)
							{
								damage = 0;
								event.setCancelled(true);
							}
							for (Player p2 : plugin.knights)
							{
								if (event.getDamager() == p2)
								{
									damage = 0;
									event.setCancelled(true);
								}
							}
						}
						if (event.getEntity() == plugin.merlin)
						{
							if (event.getDamager() == plugin.king)
							{
								damage = 0;
								event.setCancelled(true);
							}
							for (Player p2 : plugin.knights)
							{
								if (event.getDamager() == p2)
								{
									damage = 0;
									event.setCancelled(true);
								}
							}
						}
						// Hits on Mordred from players not holding Excalibur cannot take him below
						// 10 health: at 14 health a 6-point hit would leave 8, so the damage is
						// zeroed and health set to 10. Excalibur hits bypass this floor.
						if (event.getEntity() == plugin.mordred)
						{
							if (plugin.w.getPlayers().contains(event.getDamager()))
							{
								if (!((Player) event.getDamager()).getItemInHand().equals(plugin.getExcalibur()))
								{
									if (plugin.mordred.getHealth()-damage < 10)
									{
										event.setDamage(0);
										plugin.mordred.setHealth(10);
									}
								}
							}
						}
						for (Player p2 : plugin.knights)
						{
							if (event.getEntity() == p2)
							{
								if (event.getDamager() == plugin.king)
								{ event.setCancelled(true); }
								if (event.getDamager() == plugin.merlin)
								{ event.setCancelled(true); }
							}
						}
						// Mordred cannot hurt sorcerers.
						for (Player p2 : plugin.sorcerers)
						{
							if (event.getEntity() == p2)
							{
								if (event.getDamager() == plugin.mordred)
								{
									event.setCancelled(true);
								}
							}
						}
						// Outside a frenzy a soul's hits are all cancelled; during one, souls can
						// still never hurt the king, Merlin or knights.
						for (Player p2 : plugin.souls)
						{
							if (event.getDamager() == p2)
							{
								if (!plugin.soulfrenzy)
								{ event.setCancelled(true); }
								else
								{
									if (event.getEntity() == plugin.king)
									{ event.setCancelled(true); }
									if (event.getEntity() == plugin.merlin)
									{ event.setCancelled(true); }
									for (Player p3 : plugin.knights)
									{
										if (event.getEntity() == p3)
										{ event.setCancelled(true); }
									}
								}
							}
						}
					}
				}
			}
		}
	}
	@EventHandler (priority = EventPriority.HIGHEST)
	public void damage(EntityDamageEvent event)
	{
		if (plugin.playing)
		{
			if (event.getEntity().getWorld() == plugin.w)
			{
				// Covers damage not caused by direct entity attack, such as fire or falling, with
				// the same 10-health floor; direct attacks are handled in playerDamage so that
				// Excalibur can bypass the floor.
				if (event.getEntity() == plugin.mordred)
				{
					if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK)
					{
						if (plugin.mordred.getHealth()-event.getDamage() < 10)
						{
							event.setDamage(0);
							plugin.mordred.setHealth(10);
						}
					}
				}
				// Souls never take damage of any kind.
				for (Player p : plugin.souls)
				{
					if (event.getEntity() == p)
					{
						event.setCancelled(true);
					}
				}
				// After the game ends, nothing in the game world takes damage.
				if (plugin.end)
				{
					event.setCancelled(true);
				}
			}
		}
	}
	@EventHandler (priority = EventPriority.HIGHEST)
	public void playerDeath(PlayerDeathEvent event)
	{
		if (plugin.playing)
		{
			if (event.getEntity().getWorld() == plugin.w)
			{
				// Dead players drop neither items nor experience, so gear and magic points cannot
				// be picked up by others.
				event.getEntity().getInventory().setArmorContents(null);
				event.getEntity().getInventory().clear();
				event.setDroppedExp(0);
				EntityDamageEvent lastdamage = event.getEntity().getLastDamageCause();
				// The last damage cause can be null, so the message falls back to died.
				if (lastdamage != null && lastdamage.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK)
				{
					event.setDeathMessage(event.getEntity().getDisplayName() + ChatColor.RED + " has been " + ChatColor.DARK_RED + "slain" + ChatColor.RED + "!");
				}
				else
				{
					event.setDeathMessage(event.getEntity().getDisplayName() + ChatColor.RED + " has " + ChatColor.DARK_RED + "died" + ChatColor.RED + "!");
				}
				// Each knight death gives Mordred another summon item while he is alive.
				for (Player p : plugin.knights)
				{
					if (event.getEntity() == p)
					{
						if (!plugin.mordreddead)
						{
							plugin.mordred.getInventory().addItem(plugin.getSummonUndead());
						}
					}
				}
			}
		}
		else
		{
			// quit from pre-start queue
			boolean remove = false;
			Player person = null;
			for (Player p : plugin.joined)
			{
				if (event.getEntity() == p)
				{
					p.sendRawMessage(plugin.prefix + ChatColor.RED + "You have left the queue because you died.");
					remove = true;
					person = p;
				}
			}
			// Removal waits until the loop has finished so the queue is not changed while it is
			// being iterated.
			if (remove)
			{
				plugin.joined.remove(person);
			}
		}
	}
	@EventHandler (priority = EventPriority.MONITOR)
	public void entityDeath(EntityDeathEvent event)
	{
		if (plugin.playing)
		{
			if (event.getEntity().getWorld() == plugin.w)
			{
				boolean remove = false;
				for (LivingEntity e : plugin.summonedmobs)
				{
					if (event.getEntity() == e)
					{
						remove = true;
					}
				}
				// Removed after the loop for the same reason as in playerDeath, so the tracked mob
				// list is not changed mid-iteration.
				if (remove)
				{
					plugin.summonedmobs.remove(event.getEntity());
				}
			}
		}
	}
	@EventHandler (priority = EventPriority.HIGHEST)
	public void playerRespawn(PlayerRespawnEvent event)
	{
		if (plugin.playing)
		{
			if (event.getPlayer().getWorld() == plugin.w)
			{
				// Respawning in the game world turns the player into a soul and sends them to
				// Camelot.
				plugin.makeSoul(event.getPlayer());
				event.setRespawnLocation(plugin.camelot);
			}
		}
	}
	@EventHandler (priority = EventPriority.HIGHEST)
	public void playerChat(AsyncPlayerChatEvent event)
	{
		if (plugin.playing)
		{
			if (event.getPlayer().getWorld() == plugin.w)
			{
				// A soul's chat is cancelled and relayed: outside a frenzy only other souls see
				// it, and during one every player in the world sees it.
				for (Player p : plugin.souls)
				{
					if (event.getPlayer() == p)
					{
						if (!plugin.soulfrenzy)
						{
							for (Player p2 : plugin.souls)
							{
								p2.sendRawMessage(ChatColor.GRAY + "Soul " + event.getPlayer().getName() + ": " + event.getMessage());
							}
						}
						else
						{
							for (Player p2 : plugin.w.getPlayers())
							{
								p2.sendRawMessage(ChatColor.GRAY + "Soul " + event.getPlayer().getName() + ": " + event.getMessage());
							}
						}
						event.setCancelled(true);
					}
				}
			}
		}
	}
	@EventHandler (priority = EventPriority.HIGHEST)
	public void playerLeave(PlayerQuitEvent event)
	{
		Player p = event.getPlayer();
		// Leaving from the game world during a game also restores the player's stats and runs
		// handlePlayerLoss; in every other case the player just leaves the queue.
		if (plugin.playing)
		{
			if (event.getPlayer().getWorld() == plugin.w)
			{
				plugin.returnStats(p);
				plugin.joined.remove(p);
				plugin.handlePlayerLoss(p);
			}
			else
			{
				plugin.joined.remove(p);
			}
		}
		else
		{
			plugin.joined.remove(p);
		}
	}
	@EventHandler (priority = EventPriority.HIGHEST)
	public void mobTarget(EntityTargetEvent event)
	{
		if (plugin.playing)
		{
			if (event.getEntity().getWorld() == plugin.w)
			{
				// Summoned mobs drop a target that is Mordred or a sorcerer, so they only go after
				// the other side.
				for (LivingEntity e : plugin.summonedmobs)
				{
					if (event.getEntity() == e)
					{
						if (event.getTarget() == plugin.mordred)
						{
							event.setTarget(null);
						}
						for (Player p : plugin.sorcerers)
						{
							if (event.getTarget() == p)
							{
								event.setTarget(null);
							}
						}
					}
				}
			}
		}
	}
	@EventHandler (priority = EventPriority.MONITOR)
	public void playerMove(PlayerMoveEvent event)
	{
		// Any player movement triggers the queue check, so a game starts without needing a
		// command.
		if (!plugin.playing)
		{
			int playermin = plugin.config.getInt("Plugin.PlayerMinimum");
			// The configured minimum is raised to at least 5; size > playermin-1 means size >=
			// playermin, so with a configured 3, five queued players are needed.
			if (playermin < 5) { playermin = 5; }
			if (plugin.joined.size() > playermin-1)
			{
				if (!plugin.announcedStart)
				{
	    			// Loads the configured saved map so its folder can be found, then copies its
	    			// region data into the MerlinGame folder before that world is loaded, so each
	    			// game starts from the saved map.
	    			World custommap = Bukkit.getServer().createWorld(new WorldCreator(plugin.config.getString("Plugin.CustomMapSaveName")));
	    			File custommapfile = custommap.getWorldFolder();
	    	        try
					{
	    				plugin.copyDirectory(new File(custommapfile, "region"), new File(new File(Bukkit.getWorldContainer(), "MerlinGame"), "region"));
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
					// The Camelot and sorcerer camp spawn points are built from configured
					// coordinates in the new world.
					plugin.w = Bukkit.getServer().createWorld(new WorldCreator("MerlinGame"));
					plugin.camelot = new Location(plugin.w,
					plugin.config.getInt("SpawnCoordinates.CamelotX"),
					plugin.config.getInt("SpawnCoordinates.CamelotY"),
					plugin.config.getInt("SpawnCoordinates.CamelotZ"));
					plugin.sorcerercamp = new Location(plugin.w,
					plugin.config.getInt("SpawnCoordinates.SorcererCampX"),
					plugin.config.getInt("SpawnCoordinates.SorcererCampY"),
					plugin.config.getInt("SpawnCoordinates.SorcererCampZ"));
					// Setting playing here stops later move events from starting a second
					// countdown. It also means dying during the countdown no longer leaves the
					// queue.
					plugin.playing = true;
					plugin.w.setDifficulty(Difficulty.PEACEFUL);
					Bukkit.broadcastMessage(plugin.prefix + ChatColor.GREEN + "Starting in " + ChatColor.DARK_GREEN + plugin.config.getInt("Plugin.SecondsToStart") + ChatColor.GREEN + " seconds!");
					// After SecondsToStart*20 ticks the queue is checked again, because players
					// may have left during the countdown.
					new BukkitRunnable()
					{
						@Override
						public void run()
						{
							int playermin = plugin.config.getInt("Plugin.PlayerMinimum");
							if (playermin < 5) { playermin = 5; }
							if (plugin.joined.size() > playermin-1)
							{
								for (Player p : plugin.joined)
								{
									plugin.clearStats(p);
								}
								// Setting announcedStart only here means a failed countdown leaves
								// it false, so a later move can start a new countdown.
								plugin.announcedStart = true;
								plugin.movePlayers1();
							}
							else
							{
								Bukkit.broadcastMessage(plugin.prefix + ChatColor.RED + "Not enough players to start Merlin.");
								// Clearing playing lets the next move event run the queue check
								// again.
								plugin.playing = false;
							}
						}
					}.runTaskLater(plugin, plugin.config.getInt("Plugin.SecondsToStart")*20);
				}
			}
		}
	}
}
