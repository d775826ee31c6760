// Stand-in for Bukkit's Plugin: the type a plug-in is handed on as.
package org.bukkit.plugin;

public interface Plugin {
}
