// Stand-in for the Bukkit API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {

	public final YamlConfiguration yml;

	public PluginDescriptionFile(InputStream in) {
		// Unlike Bukkit, nothing checks that name, main and version exist.
		yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public String getVersion() {
		return yml.getString("version");
	}
}
