// Stand-in for the Bukkit API (stubs/), not the real one: the console prints plainly and may do anything.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) { Bukkit.server.print(message); }

    public String getName() { return "CONSOLE"; }

    public boolean hasPermission(String permission) { return true; }
}
