/*
 * Blocks logins from players who have an active personal ban or whose IP has an active IP ban, and
 * otherwise records the player's IP. It also cancels chat from muted players. Each handler looks
 * up records through the plugin's punishment manager and formats the time left through the
 * service. It then fills a configured message with placeholder values and sends it as the kick
 * text or as a private chat reply.
 */
package com.zaltavel.voidpunishments.listeners;

import com.zaltavel.voidpunishments.ConfigManager;
import com.zaltavel.voidpunishments.IpBan;
import com.zaltavel.voidpunishments.Punishment;
import com.zaltavel.voidpunishments.PunishmentManager;
import com.zaltavel.voidpunishments.PunishmentService;
import com.zaltavel.voidpunishments.VoidPunishments;
import com.zaltavel.voidpunishments.util.MessageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class PunishmentListener implements Listener {

    private final VoidPunishments plugin;

    public PunishmentListener(VoidPunishments plugin) {
        this.plugin = plugin;
    }

    /**
     * These accessors ask the plugin on every call instead of caching, so handlers always use
     * whatever manager, config or service the plugin currently holds.
     */
    private ConfigManager cfg() { return plugin.getConfigManager(); }
    private PunishmentManager db() { return plugin.getPunishmentManager(); }
    private PunishmentService svc() { return plugin.getPunishmentService(); }

    /**
     * In Bukkit, HIGH runs after the LOWEST, LOW and NORMAL handlers, so this decision comes late
     * in the login chain.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPreLogin(AsyncPlayerPreLoginEvent e) {
        UUID uuid = e.getUniqueId();
        // The textual address is the key for both the IP-ban lookup and the IP recording below.
        String ip = e.getAddress().getHostAddress();

        // check personal ban
        Punishment ban = db().getActiveBan(uuid);
        // The personal ban is checked first, so a player banned both ways sees the already-banned
        // message, and the return skips the IP check and recording.
        if (ban != null) {
            Map<String, String> v = new HashMap<>();
            v.put("nombre", e.getName());
            v.put("razon", ban.getReason());
            v.put("operador", ban.getOperator());
            v.put("tiempo", svc().formatTime(ban.getExpiresAt()));
            v.put("server", cfg().serverName());
            v.put("discord", cfg().discordInvite());
            // The configured message list is filled with the values in v to build the kick screen
            // text.
            String msg = MessageUtil.formatList(cfg().messageList("already-banned"), v);
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, msg);
            return;
        }

        // This is only reached when the UUID has no active ban.
        IpBan ipBan = db().getActiveIpBan(ip);
        if (ipBan != null) {
            Map<String, String> v = new HashMap<>();
            v.put("nombre", e.getName());
            v.put("ip", ip);
            v.put("razon", ipBan.getReason());
            v.put("operador", ipBan.getOperator());
            v.put("tiempo", svc().formatTime(ipBan.getExpiresAt()));
            v.put("server", cfg().serverName());
            v.put("discord", cfg().discordInvite());
            String msg = MessageUtil.formatList(cfg().messageList("already-ipbanned"), v);
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, msg);
            return;
        }
        // record IP known for player
        db().recordIp(uuid, e.getName(), ip);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onChat(AsyncPlayerChatEvent e) {
        // Players with the bypass permission skip the mute lookup entirely and chat normally.
        if (e.getPlayer().hasPermission("voidpunishments.bypass")) return;
        UUID uuid = e.getPlayer().getUniqueId();
        Punishment mute = db().getActiveMute(uuid);
        if (mute == null) return;
        // Cancelling stops the message from reaching anyone, and only the muted sender gets the
        // explanation below.
        e.setCancelled(true);
        Map<String, String> v = new HashMap<>();
        v.put("nombre", e.getPlayer().getName());
        v.put("razon", mute.getReason());
        v.put("operador", mute.getOperator());
        v.put("tiempo", svc().formatTime(mute.getExpiresAt()));
        v.put("server", cfg().serverName());
        String msg = MessageUtil.format(cfg().message("muted-trying-to-chat"), v);
        // The colorized prefix is prepended to the formatted mute text in one chat line.
        String prefix = MessageUtil.colorize(cfg().prefix());
        e.getPlayer().sendMessage(prefix + msg);
    }
}
