// Stand-in for the Bukkit API (stubs/), not the real one: an online player of the console server.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;

    public Player(String name, UUID uuid, InetSocketAddress address) {
        this.name = name;
        this.uuid = uuid;
        this.address = address;
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return uuid; }

    public InetSocketAddress getAddress() { return address; }

    public void sendMessage(String message) { Bukkit.server.print("[to " + name + "] " + message); }

    public void kickPlayer(String message) {
        Bukkit.server.online.remove(name.toLowerCase());
        Bukkit.server.print("[kick " + name + "] " + message);
    }

    // An op holds every permission; nobody else holds any.
    public boolean hasPermission(String permission) { return Bukkit.server.ops.contains(name.toLowerCase()); }
}
