// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
