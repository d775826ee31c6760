package plugin.Merlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Console;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the plug-in through the stand-in server's console. In a round, a is King Arthur, b Merlin,
 * c Mordred, d the knight and e the sorcerer.
 */
public class MerlinTest {
	private static final String[] QUEUE = { "join a", "join b", "join c", "join d", "join e", "console /merlinforcejoinall",
			"console /choosearthur a", "console /choosemerlin b", "console /choosemordred c", "move a" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private Console console;

	private String run(String... lines) throws Exception {
		new File(folder.getRoot(), "Camelot/region").mkdirs();
		console = new Console(folder.getRoot(), new PrintStream(bytes, true, "UTF-8"));
		return more(lines);
	}

	private String more(String... lines) throws Exception {
		bytes.reset();
		console.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return bytes.toString("UTF-8");
	}

	private String round(String... lines) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(QUEUE));
		all.add("tick 600");
		all.addAll(Arrays.asList(lines));
		return run(all.toArray(new String[0]));
	}

	private int stat(String name, String stat) throws Exception {
		Matcher m = Pattern.compile(" " + stat + " (-?\\d+) ").matcher(more("look " + name));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	private Merlin merlin() {
		return (Merlin) console.plugin;
	}

	@Test
	public void enableWritesEveryDefaultAndKeepsAChangedValue() throws Exception {
		run();
		File config = new File(folder.getRoot(), "plugins/Merlin/config.yml");
		String yml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertEquals("Plugin:\n  SecondsToStart: 30\n  PlayerMinimum: 5\n  CustomMapSaveName: Camelot\n"
				+ "SpawnCoordinates:\n  CamelotX: 185\n  CamelotY: 69\n  CamelotZ: 80\n  SorcererCampX: 60\n  SorcererCampY: 90\n  SorcererCampZ: 297\n"
				+ "MagicPoints:\n  Merlin:\n    Max: 40\n    SecondsTillGivePoints: 1\n    PointsPerGive: 1\n    NormalCastCost: 1\n    FrenzyCastCost: 20\n"
				+ "  Mordred:\n    Max: 40\n    SecondsTillGivePoints: 2\n    PointsPerGive: 1\n    NormalCastCost: 1\n    SummonCastCost: 20\n"
				+ "  Sorcerers:\n    Max: 30\n    SecondsTillGivePoints: 2\n    PointsPerGive: 1\n    NormalCastCost: 1\n", yml);
		Files.write(config.toPath(), yml.replace("SecondsToStart: 30", "SecondsToStart: 5").getBytes(StandardCharsets.UTF_8));
		List<String> lines = new ArrayList<String>(Arrays.asList(QUEUE));
		lines.add("tick 100");
		String out = run(lines.toArray(new String[0]));
		assertTrue(out.contains("[console] [Merlin] Starting in 5 seconds!"));
		assertTrue(out.contains("[a] You are King Arthur"));
		assertEquals(5, merlin().config.getInt("Plugin.SecondsToStart"));
		assertEquals(yml.replace("SecondsToStart: 30", "SecondsToStart: 5"), new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
	}
}
