// Stand-in for the stats client: its stats server is gone, so it sends nothing.
package plugin.Merlin;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
	public Metrics(Plugin plugin) throws IOException {
	}

	public void start() {
	}
}
