// Stand-in for Bukkit's FileConfiguration: config.yml read and written with SnakeYAML, defaults by dotted path.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final File file;
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final Options options = new Options();

	public FileConfiguration(File file) {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				Map<String, Object> loaded = new Yaml().load(in);
				if (loaded != null) {
					values = loaded;
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public Options options() {
		return options;
	}

	/**
	 * A missing path with no default throws a NullPointerException here, unlike Bukkit, which
	 * returns 0.
	 */
	public int getInt(String path) {
		return ((Number) get(path)).intValue();
	}

	/**
	 * A missing path gives the text "null" here, unlike Bukkit, which returns null.
	 */
	public String getString(String path) {
		return String.valueOf(get(path));
	}

	private Object get(String path) {
		Object value = find(path);
		return value != null ? value : defaults.get(path);
	}

	private Object find(String path) {
		Object node = values;
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private void set(String path, Object value) {
		Map<String, Object> node = values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(node.get(keys[i]) instanceof Map)) {
				node.put(keys[i], new LinkedHashMap<String, Object>());
			}
			node = (Map<String, Object>) node.get(keys[i]);
		}
		node.put(keys[keys.length - 1], value);
	}

	/**
	 * Defaults are copied only while saving in this stub, whereas Bukkit's copyDefaults also makes
	 * them part of the loaded values.
	 */
	public void save() throws IOException {
		if (options.copyDefaults) {
			for (Map.Entry<String, Object> d : defaults.entrySet()) {
				if (find(d.getKey()) == null) {
					set(d.getKey(), d.getValue());
				}
			}
		}
		file.getParentFile().mkdirs();
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(dump).dump(values, out);
		}
	}

	public class Options {
		private boolean copyDefaults;

		public Options copyDefaults(boolean copy) {
			copyDefaults = copy;
			return this;
		}
	}
}
