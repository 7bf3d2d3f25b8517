/*
 * Reads the plugin's settings from its current configuration on every call, so a reloaded file
 * takes effect at once, and falls back to a fixed default when a key is absent; message and
 * broadcast texts all live under the messages section.
 */
package com.zaltavel.voidpunishments;

import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final VoidPunishments plugin;

    public ConfigManager(VoidPunishments plugin) {
        this.plugin = plugin;
    }

    /**
     * Fetched fresh each time rather than cached, so the getters see values after a configuration
     * reload.
     */
    private FileConfiguration cfg() {
        return plugin.getConfig();
    }

    // ---- server ----
    public String serverName()    { return cfg().getString("server-name", "Server"); }
    public String dateFormat()    { return cfg().getString("date-format", "dd/MM/yyyy HH:mm"); }
    public String discordInvite() { return cfg().getString("discord.invite", "discord.gg/tuserver"); }
    public String dbFileName()    { return cfg().getString("storage.file", "punishments.db"); }

    // ---- warns ----
    public int maxWarns()              { return cfg().getInt("warns.max-warns", 3); }
    /**
     * Lowercased so the value matches the lowercase action names the warn logic switches on.
     */
    public String warnActionOnMax()    { return cfg().getString("warns.action-on-max", "tempban").toLowerCase(); }
    public String warnActionDuration() { return cfg().getString("warns.action-duration", "1d"); }
    public boolean warnResetOnAction() { return cfg().getBoolean("warns.reset-on-action", true); }

    // ---- messages ----
    public List<String> messageList(String path) {
        // Also empty when the path is missing or is not a list.
        List<String> list = cfg().getStringList("messages." + path);
        // Never returns an empty list: a missing entry becomes a single empty line, so callers
        // joining lines always get a string.
        return list.isEmpty() ? Collections.singletonList("") : list;
    }

    public String message(String path) {
        return cfg().getString("messages." + path, "");
    }

    public String prefix() {
        return message("prefix");
    }

    // ---- broadcasts ----
    public boolean broadcastEnabled(String action) {
        return cfg().getBoolean("messages.broadcast-enabled." + action, false);
    }

    public String broadcastMessage(String action) {
        return cfg().getString("messages.broadcast." + action, "");
    }
}
