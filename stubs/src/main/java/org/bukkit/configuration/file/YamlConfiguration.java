// Stand-in for the Bukkit API: YAML configuration with dotted paths, read and written by SnakeYAML.
// A section is a YamlConfiguration on the nested map.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

@SuppressWarnings("unchecked")
public class YamlConfiguration {

	private Map<String,Object> map;

	public YamlConfiguration() {
		this(new LinkedHashMap<String,Object>());
	}

	private YamlConfiguration(Map<String,Object> map) {
		this.map = map;
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration yml = new YamlConfiguration();
		try {
			yml.load(file);
		} catch (IOException | InvalidConfigurationException e) {}
		return yml;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration yml = new YamlConfiguration();
		try {
			yml.load(reader);
		} catch (InvalidConfigurationException e) {}
		return yml;
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			load(reader);
		}
	}

	private void load(Reader reader) throws InvalidConfigurationException {
		try {
			Object data = new Yaml().load(reader);
			map = data==null ? new LinkedHashMap<String,Object>() : (Map<String,Object>) data;
		} catch (YAMLException | ClassCastException e) {
			throw new InvalidConfigurationException(e);
		}
	}

	/**
	 * Missing parent folders make this throw; Bukkit's save creates them first.
	 */
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = Files.newBufferedWriter(file.toPath())) {
			new Yaml(options).dump(map, writer);
		}
	}

	public boolean contains(String path) {
		return get(path)!=null;
	}

	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<String,Object>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value==null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String,Object> section = map;
		for (int i = 0; i<keys.length-1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String,Object>());
			}
			section = (Map<String,Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length-1], value);
	}

	public YamlConfiguration getConfigurationSection(String path) {
		Object value = path.isEmpty() ? map : get(path);
		return value instanceof Map ? new YamlConfiguration((Map<String,Object>) value) : null;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Map;
	}

	/**
	 * deep is ignored, so only top-level keys come back; Bukkit with true lists every nested path
	 * too.
	 */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(map.keySet());
	}
}
