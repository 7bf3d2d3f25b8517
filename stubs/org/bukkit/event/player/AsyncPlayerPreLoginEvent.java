// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

public class AsyncPlayerPreLoginEvent {
    /**
     * Bukkit's Result also has KICK_FULL, KICK_WHITELIST and KICK_OTHER; this stub keeps only
     * these two.
     */
    public enum Result { ALLOWED, KICK_BANNED }

    private final String name;
    private final InetAddress address;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public AsyncPlayerPreLoginEvent(String name, InetAddress address, UUID uniqueId) {
        this.name = name;
        this.address = address;
        this.uniqueId = uniqueId;
    }

    public String getName() { return name; }

    public InetAddress getAddress() { return address; }

    public UUID getUniqueId() { return uniqueId; }

    public Result getLoginResult() { return result; }

    public String getKickMessage() { return kickMessage; }

    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }
}
