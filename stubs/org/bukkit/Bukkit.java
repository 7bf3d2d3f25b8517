// Stand-in for the Bukkit API (stubs/), not the real one: hands on to the console server in standin/.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import standin.ConsoleServer;

public final class Bukkit {
    public static ConsoleServer server;

    public static Player getPlayer(UUID uuid) {
        return server.online.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(String name) { return server.online.get(name.toLowerCase()); }

    // A copy, so a caller may kick players while it walks the list.
    public static Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(server.online.values()); }

    /**
     * Printed once here; Bukkit also sends it to players online.
     */
    public static void broadcastMessage(String message) { server.print(message); }

    public static ConsoleCommandSender getConsoleSender() { return server.console; }

    public static PluginManager getPluginManager() { return server.pluginManager; }
}
