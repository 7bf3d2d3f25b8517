/*
 * Entry point of the plugin: onEnable writes the default config, then builds the config reader,
 * the database and the service in that order, because the database file name comes from the
 * config. It then registers the event listener and points all twelve commands at one shared
 * executor. onDisable closes the database.
 */
package com.zaltavel.voidpunishments;

import com.zaltavel.voidpunishments.commands.PunishmentCommand;
import com.zaltavel.voidpunishments.listeners.PunishmentListener;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class VoidPunishments extends JavaPlugin {

    private static final String[] COMMANDS = {
        "ban", "tempban", "unban", "kick", "warn", "unwarn",
        "mute", "tempmute", "unmute", "banip", "tempbanip", "unbanip"
    };

    private ConfigManager configManager;
    private PunishmentManager punishmentManager;
    private PunishmentService punishmentService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        punishmentManager = new PunishmentManager(new File(getDataFolder(), configManager.dbFileName()));
        punishmentService = new PunishmentService(this);
        Bukkit.getPluginManager().registerEvents(new PunishmentListener(this), this);
        PunishmentCommand executor = new PunishmentCommand(this);
        // Each name must be declared in plugin.yml, or getCommand returns null.
        for (String name : COMMANDS) getCommand(name).setExecutor(executor);
    }

    @Override
    public void onDisable() {
        // The field is still null when onEnable failed before the database opened.
        if (punishmentManager != null) punishmentManager.close();
    }

    public ConfigManager getConfigManager() { return configManager; }
    public PunishmentManager getPunishmentManager() { return punishmentManager; }
    public PunishmentService getPunishmentService() { return punishmentService; }
}
