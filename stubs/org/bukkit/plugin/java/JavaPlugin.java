package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's JavaPlugin, which here is also its config.yml. */
public abstract class JavaPlugin {
    private Server server;
    private File config;
    private Map<?, ?> values;

    public final void init(Server server, File dataFolder) {
        this.server = server;
        config = new File(dataFolder, "config.yml");
    }

    public void onEnable() {}

    public Server getServer() { return server; }

    public Logger getLogger() { return Logger.getLogger(server.name); }

    public void saveDefaultConfig() {
        config.getParentFile().mkdirs();
        if (!config.exists())
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, config.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
    }

    /**
     * The file is read once and the stub returns itself. Bukkit returns a YamlConfiguration with
     * the jar defaults added, and gives an empty config rather than throwing when the file is
     * missing.
     */
    public JavaPlugin getConfig() {
        if (values == null)
            try (Reader in = new FileReader(config)) {
                values = new Yaml().load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        return this;
    }

    public String getString(String path) { return (String) get(path); }

    public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\."))
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        return value;
    }
}
