/*
 * Handles the Merlin game's chat commands. Players can queue or unqueue themselves, an operator
 * can queue one named player or every online player, and three role commands pin a named player to
 * King Arthur, Merlin or Mordred. All state lives on the plugin instance: the joined collection of
 * queued players and the chosenking, chosenmerlin and chosenmordred fields, which this class reads
 * and writes directly. Each branch matches the command name case-insensitively, checks the
 * argument count, then changes state and replies. Returning false lets Bukkit show the command's
 * usage text, while true means the command was handled.
 */
package plugin.Merlin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MerlinCommands implements CommandExecutor {
	private Merlin plugin;
	
	public MerlinCommands(Merlin plugin)
	{
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("merlinjoin")){
			boolean joinedAlready = false;
			if(!(sender instanceof Player))
			{
				sender.sendMessage(plugin.prefix + ChatColor.RED + "This command can only be run by a player.");
				return true;
			}
			if(args.length!=0)
			{
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
			}
			// Membership is tested by reference identity over the whole list, and the loop does
			// not stop at the first match.
			for(Player p : plugin.joined)
			{
			if(p == sender)
			{
				joinedAlready = true;
			}
			}
			if(joinedAlready)
			{
				sender.sendMessage(plugin.prefix + ChatColor.RED + "You are already queued for Merlin.");
				sender.sendMessage(plugin.prefix + ChatColor.YELLOW + "Use " + ChatColor.GOLD + "/merlinleave" + ChatColor.YELLOW + " to leave the queue.");
				return true;
			}
			
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Queued for the next game of Merlin.");
			// This cast cannot fail because non-player senders already returned above.
			plugin.joined.add((Player)sender);
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("merlinleave")){
			boolean joined = false;
			if(!(sender instanceof Player))
			{
				sender.sendMessage(plugin.prefix + ChatColor.RED + "This command can only be run by a player.");
				return true;
			}
			if(args.length!=0)
			{
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
			}
			for(Player p : plugin.joined)
			{
			if(p == sender)
			{
				joined = true;
			}
			}
			if(joined)
			{
				sender.sendMessage(plugin.prefix + ChatColor.GREEN + "You are have left the queue for Merlin.");
				// The loop above has just confirmed the sender is in the list, so this removes an
				// entry rather than doing nothing.
				plugin.joined.remove(sender);
				return true;
			}else{
				sender.sendMessage(plugin.prefix + ChatColor.RED + "You are not queued for Merlin.");
				return true;
			}
		}
		if(cmd.getName().equalsIgnoreCase("merlinforcejoin")){
			boolean joinedAlready = false;
			// Unlike the join and leave commands, this one does not require a player sender, so
			// the console can also queue someone.
			if(args.length<1)
			{
				sender.sendMessage(ChatColor.RED + "Not enough arguments.");
				return false;
			}
			if(args.length>1)
			{
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
			}
			// Only an online player matching the name is found; otherwise the result is null and
			// the usage text is shown.
			Player chosen = Bukkit.getServer().getPlayer(args[0]);
			if(chosen==null)
			{
				sender.sendMessage(ChatColor.RED + "That is not a valid player.");
				return false;
			}
			for(Player p : plugin.joined)
			{
			if(p == chosen)
			{
				joinedAlready = true;
			}
			}
			if(joinedAlready)
			{
				sender.sendMessage(plugin.prefix + ChatColor.RED + "That player is already queued for Merlin.");
				return true;
			}
			
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Player queued for the next game of Merlin.");
			plugin.joined.add(chosen);
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("merlinforcejoinall")){
			boolean joinedAlready = false;
			if(args.length!=0)
			{
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
			}
			for(Player p : Bukkit.getServer().getOnlinePlayers())
			{
				// The flag is reset for each online player so that one match does not carry over.
				// With A queued and B not, A sets the flag, and without this reset B would be
				// skipped.
				joinedAlready = false;
			for(Player p2 : plugin.joined)
			{
			if(p == p2)
			{
				joinedAlready = true;
			}
			}
			if(!joinedAlready)
			{
			// Only players not already queued are added, so repeating the command creates no
			// duplicates.
			plugin.joined.add(p);
			}
			}
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "All players queued for the next game of Merlin.");
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("choosearthur")){
			if(args.length<1)
			{
				sender.sendMessage(ChatColor.RED + "Not enough arguments.");
				return false;
			}
			if(args.length>1)
			{
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
			}
			Player chosen = Bukkit.getServer().getPlayer(args[0]);
			if(chosen==null)
			{
				sender.sendMessage(ChatColor.RED + "That is not a valid player.");
				return false;
			}
			// Taking the player out of any other role keeps one player from holding two roles. If
			// X was Merlin and is now made Arthur, chosenmerlin becomes null and that role is left
			// unassigned. The player does not need to be queued to receive a role.
			if(chosen==plugin.chosenmerlin)
			{
				plugin.chosenmerlin = null;
			}
			if(chosen==plugin.chosenmordred)
			{
				plugin.chosenmordred = null;
			}
			plugin.chosenking = chosen;
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Set " + ChatColor.DARK_GREEN + chosen.getName() + ChatColor.GREEN + " to become King Arthur.");
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("choosemerlin")){
			if(args.length<1)
			{
				sender.sendMessage(ChatColor.RED + "Not enough arguments.");
				return false;
			}
			if(args.length>1)
			{
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
			}
			Player chosen = Bukkit.getServer().getPlayer(args[0]);
			if(chosen==null)
			{
				sender.sendMessage(ChatColor.RED + "That is not a valid player.");
				return false;
			}
			// Same role-exclusion step as choosearthur, here clearing king and Mordred before
			// assigning Merlin.
			if(chosen==plugin.chosenking)
			{
				plugin.chosenking = null;
			}
			if(chosen==plugin.chosenmordred)
			{
				plugin.chosenmordred = null;
			}
			plugin.chosenmerlin = chosen;
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Set " + ChatColor.DARK_GREEN + chosen.getName() + ChatColor.GREEN + " to become Merlin.");
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("choosemordred")){
			if(args.length<1)
			{
				sender.sendMessage(ChatColor.RED + "Not enough arguments.");
				return false;
			}
			if(args.length>1)
			{
				sender.sendMessage(ChatColor.RED + "Too many arguments.");
				return false;
			}
			Player chosen = Bukkit.getServer().getPlayer(args[0]);
			if(chosen==null)
			{
				sender.sendMessage(ChatColor.RED + "That is not a valid player.");
				return false;
			}
			// Clears king and Merlin if this player held either, so Mordred stays exclusive.
			if(chosen==plugin.chosenking)
			{
				plugin.chosenking = null;
			}
			if(chosen==plugin.chosenmerlin)
			{
				plugin.chosenmerlin = null;
			}
			plugin.chosenmordred = chosen;
			sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Set " + ChatColor.DARK_GREEN + chosen.getName() + ChatColor.GREEN + " to become Mordred.");
			return true;
		}
		// Command names not matched above fall through to false.
		return false;
	}
}
