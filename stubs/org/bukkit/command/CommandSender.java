// Stand-in for Bukkit's CommandSender: whoever can be told something.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
