/*
 * Carries out bans, kicks, warns, mutes and IP bans and their reversals for a command sender,
 * storing each record through the plugin's punishment manager and taking every text from
 * ConfigManager. Most actions follow one path: resolve the name to a UUID (kick instead needs an
 * online player), parse an optional duration into an expiry where null means permanent, deactivate
 * older records of the same kind, insert the new one, then build a placeholder map. That map feeds
 * the affected player's message, the sender's confirmation through sendMsg and, unless silent, a
 * server-wide broadcast. Warns can chain into another action through applyMaxWarnAction, which
 * calls back into ban, mute or kick as the console.
 */
package com.zaltavel.voidpunishments;

import com.zaltavel.voidpunishments.util.DurationParser;
import com.zaltavel.voidpunishments.util.IpUtil;
import com.zaltavel.voidpunishments.util.MessageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

/**
 * Punishment Service
 *
 * Handles all business logic for punishments: applying them,
 * notifying players/staff, and sending broadcasts.
 * All punishments are recorded permanently; "active" state is a flag.
 */
public class PunishmentService {

    private final VoidPunishments plugin;

    public PunishmentService(VoidPunishments plugin) {
        this.plugin = plugin;
    }

    private ConfigManager cfg() { return plugin.getConfigManager(); }
    private PunishmentManager db() { return plugin.getPunishmentManager(); }

    /**
     * A null expiry means permanent and yields the fixed word instead of a date; otherwise the
     * configured pattern is applied, for example the default pattern renders an expiry as
     * day/month/year hour:minute.
     */
    public String formatTime(Long expiresAt) {
        if (expiresAt == null) return "Permanente";
        // Built per call from the current pattern, which keeps up with config reloads and avoids
        // sharing a SimpleDateFormat, whose instances are not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(cfg().dateFormat());
        return sdf.format(new Date(expiresAt));
    }

    /**
     * Returns a mutable HashMap so callers can add action-specific keys; the name and operator
     * each go under two keys so templates may use either placeholder.
     */
    private Map<String, String> baseVars(String name, String reason, String operator) {
        Map<String, String> vars = new HashMap<>();
        vars.put("nombre",   name);
        vars.put("jugador",  name);
        vars.put("razon",    reason);
        vars.put("operador", operator);
        vars.put("staff",    operator);
        vars.put("server",   cfg().serverName());
        vars.put("discord",  cfg().discordInvite());
        return vars;
    }

    private String operatorName(CommandSender sender) {
        // Console, command blocks and any other non-player sender are all shown under one fixed
        // label.
        return sender instanceof Player ? sender.getName() : "Consola";
    }

    // ================================================================
    // BAN / TEMPBAN
    // ================================================================
    public void ban(CommandSender sender, String targetName, String durationInput, String reason, boolean silent) {
        UUID uuid = db().resolveUuid(targetName);
        if (uuid == null) {
            sendMsg(sender, "player-never-joined", Map.of("nombre", targetName));
            return;
        }

        Long expiresAt;
        try {
            // A null input skips parsing and means permanent; any input the parser rejects ends
            // the command with an invalid-duration message before anything is stored.
            expiresAt = (durationInput == null) ? null : DurationParser.parseToExpiryMillis(durationInput);
        } catch (IllegalArgumentException e) {
            sendMsg(sender, "invalid-duration", Map.of());
            return;
        }

        Punishment.Type type = (expiresAt == null) ? Punishment.Type.BAN : Punishment.Type.TEMPBAN;
        String operator = operatorName(sender);

        // Runs before the insert so any earlier ban of either kind is made inactive while the new
        // record is not touched, leaving the new ban as the one active.
        db().deactivateAllOfType(uuid, Punishment.Type.BAN, Punishment.Type.TEMPBAN);
        db().insert(uuid, targetName, type, reason, operator, expiresAt);
        // Queried after the insert, so the number shown in messages reflects the punishment just
        // recorded.
        int numero = db().countHistory(uuid);

        Map<String, String> vars = baseVars(targetName, reason, operator);
        vars.put("tiempo", formatTime(expiresAt));
        vars.put("numero", String.valueOf(numero));

        // Looked up by UUID, so the player is kicked even if the typed name differs in case; an
        // offline player is simply recorded as banned.
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            String kickMsg = (expiresAt == null)
                    ? MessageUtil.formatList(cfg().messageList("ban-permanent"), vars)
                    : MessageUtil.formatList(cfg().messageList("ban-temp"), vars);
            online.kickPlayer(kickMsg);
        }

        sendMsg(sender, (expiresAt == null) ? "ban-success" : "tempban-success", vars);
        // A permanent and a temporary ban use separate broadcast keys, each with its own enabled
        // flag.
        if (!silent) broadcast((expiresAt == null) ? "ban" : "tempban", vars);
    }

    // ================================================================
    // UNBAN  (works by player name)
    // ================================================================
    public void unban(CommandSender sender, String targetName, boolean silent) {
        UUID uuid = db().resolveUuid(targetName);
        if (uuid == null) {
            sendMsg(sender, "player-never-joined", Map.of("nombre", targetName));
            return;
        }

        // Used only as a check: if no ban is active the command stops with not-banned and nothing
        // is changed.
        Punishment active = db().getActiveBan(uuid);
        if (active == null) {
            sendMsg(sender, "not-banned", Map.of("nombre", targetName));
            return;
        }

        db().deactivateAllOfType(uuid, Punishment.Type.BAN, Punishment.Type.TEMPBAN);
        String operator = operatorName(sender);
        // Unbans carry no reason, so the reason placeholder is filled with an empty string.
        Map<String, String> vars = baseVars(targetName, "", operator);
        sendMsg(sender, "unban-success", vars);
        if (!silent) broadcast("unban", vars);
    }

    // ================================================================
    // KICK
    // ================================================================
    public void kick(CommandSender sender, String targetName, String reason, boolean silent) {
        // Only an exact name match of a player who is online now counts; an offline target gets
        // player-not-found, and nothing is stored.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sendMsg(sender, "player-not-found", Map.of("nombre", targetName));
            return;
        }

        String operator = operatorName(sender);
        // The name stored is the player's current name as given by the server, not the text that
        // was typed.
        db().insert(target.getUniqueId(), target.getName(), Punishment.Type.KICK, reason, operator, null);
        int numero = db().countHistory(target.getUniqueId());

        Map<String, String> vars = baseVars(target.getName(), reason, operator);
        vars.put("numero", String.valueOf(numero));
        String kickMsg = MessageUtil.formatList(cfg().messageList("kick"), vars);

        target.kickPlayer(kickMsg);
        sendMsg(sender, "kick-success", vars);
        if (!silent) broadcast("kick", vars);
    }

    // ================================================================
    // WARN
    // ================================================================
    public void warn(CommandSender sender, String targetName, String reason, boolean silent) {
        UUID uuid = db().resolveUuid(targetName);
        if (uuid == null) {
            sendMsg(sender, "player-never-joined", Map.of("nombre", targetName));
            return;
        }

        String operator = operatorName(sender);
        db().insert(uuid, targetName, Punishment.Type.WARN, reason, operator, null);
        // Read after the insert, so the new warn counts; with the default maximum of 3, the third
        // active warn triggers the automatic action below.
        int activeWarns = db().countActiveWarns(uuid);
        int maxWarns = cfg().maxWarns();
        int numero = db().countHistory(uuid);

        Map<String, String> vars = baseVars(targetName, reason, operator);
        vars.put("advertencias",     String.valueOf(activeWarns));
        vars.put("max_advertencias", String.valueOf(maxWarns));
        vars.put("numero",           String.valueOf(numero));

        // Notify player if online
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            String msg = MessageUtil.formatList(cfg().messageList("warn"), vars);
            online.sendMessage(msg);
        }

        sendMsg(sender, "warn-success", vars);
        if (!silent) broadcast("warn", vars);

        // Checked after the sender's confirmation and the warn broadcast, so those messages come
        // before the automatic action's own messages.
        if (activeWarns >= maxWarns) {
            applyMaxWarnAction(targetName, uuid);
        }
    }

    private void applyMaxWarnAction(String targetName, UUID uuid) {
        String action   = cfg().warnActionOnMax();
        String duration = cfg().warnActionDuration();
        String reason   = "Máximo de advertencias alcanzado";

        // The reset happens before the action runs, so the chained punishment starts from zero
        // active warns when resetting is enabled.
        if (cfg().warnResetOnAction()) db().resetActiveWarns(uuid);

        Map<String, String> vars = Map.of("nombre", targetName);
        String autoMsg = MessageUtil.format(cfg().message("warn-max-reached"), vars);
        // Announced server-wide regardless of the silent flag, and before the chosen action runs.
        Bukkit.broadcastMessage(MessageUtil.colorize(cfg().prefix()) + autoMsg);

        ConsoleCommandSender consoleSender = Bukkit.getConsoleSender();

        // Each branch runs as the console with silent set to false, so the chained action sends
        // its confirmation to the console and may broadcast; kick only succeeds if the player is
        // online, otherwise the console gets player-not-found.
        switch (action) {
            case "kick":
                kick(consoleSender, targetName, reason, false);
                break;
            case "ban":
                ban(consoleSender, targetName, null, reason, false);
                break;
            case "tempban":
                // The configured duration string goes through the same parser as a typed command;
                // if it fails, the console receives invalid-duration and no ban is stored.
                ban(consoleSender, targetName, duration, reason, false);
                break;
            case "mute":
                mute(consoleSender, targetName, null, reason, false);
                break;
            case "tempmute":
                mute(consoleSender, targetName, duration, reason, false);
                break;
            default:
                // An unrecognised action only logs a warning; the warns may already have been
                // reset above.
                plugin.getLogger().warning("Acción de warn desconocida en config.yml: " + action);
        }
    }

    // ================================================================
    // UNWARN
    // ================================================================
    public void unwarn(CommandSender sender, String targetName, boolean silent) {
        UUID uuid = db().resolveUuid(targetName);
        if (uuid == null) {
            sendMsg(sender, "player-never-joined", Map.of("nombre", targetName));
            return;
        }

        // Returns whether a warn was removed; when none is active the sender is told so and no
        // broadcast is made.
        boolean removed = db().removeLastActiveWarn(uuid);
        String operator = operatorName(sender);
        Map<String, String> vars = baseVars(targetName, "", operator);

        if (!removed) {
            sendMsg(sender, "no-active-warns", vars);
            return;
        }

        sendMsg(sender, "unwarn-success", vars);
        if (!silent) broadcast("unwarn", vars);
    }

    // ================================================================
    // MUTE / TEMPMUTE
    // ================================================================
    public void mute(CommandSender sender, String targetName, String durationInput, String reason, boolean silent) {
        UUID uuid = db().resolveUuid(targetName);
        if (uuid == null) {
            sendMsg(sender, "player-never-joined", Map.of("nombre", targetName));
            return;
        }

        Long expiresAt;
        try {
            expiresAt = (durationInput == null) ? null : DurationParser.parseToExpiryMillis(durationInput);
        } catch (IllegalArgumentException e) {
            sendMsg(sender, "invalid-duration", Map.of());
            return;
        }

        Punishment.Type type = (expiresAt == null) ? Punishment.Type.MUTE : Punishment.Type.TEMPMUTE;
        String operator = operatorName(sender);

        // Clears both permanent and temporary mutes before storing the new one, mirroring the ban
        // flow.
        db().deactivateAllOfType(uuid, Punishment.Type.MUTE, Punishment.Type.TEMPMUTE);
        db().insert(uuid, targetName, type, reason, operator, expiresAt);
        int numero = db().countHistory(uuid);

        Map<String, String> vars = baseVars(targetName, reason, operator);
        vars.put("tiempo", formatTime(expiresAt));
        vars.put("numero", String.valueOf(numero));

        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            String msg = (expiresAt == null)
                    ? MessageUtil.formatList(cfg().messageList("mute-permanent"), vars)
                    : MessageUtil.formatList(cfg().messageList("mute-temp"), vars);
            online.sendMessage(msg);
        }

        sendMsg(sender, (expiresAt == null) ? "mute-success" : "tempmute-success", vars);
        // Permanent and temporary mutes share one broadcast key, unlike bans.
        if (!silent) broadcast("mute", vars);
    }

    // ================================================================
    // UNMUTE
    // ================================================================
    public void unmute(CommandSender sender, String targetName, boolean silent) {
        UUID uuid = db().resolveUuid(targetName);
        if (uuid == null) {
            sendMsg(sender, "player-never-joined", Map.of("nombre", targetName));
            return;
        }

        Punishment active = db().getActiveMute(uuid);
        if (active == null) {
            sendMsg(sender, "not-muted", Map.of("nombre", targetName));
            return;
        }

        db().deactivateAllOfType(uuid, Punishment.Type.MUTE, Punishment.Type.TEMPMUTE);
        String operator = operatorName(sender);
        Map<String, String> vars = baseVars(targetName, "", operator);
        sendMsg(sender, "unmute-success", vars);
        if (!silent) broadcast("unmute", vars);
    }

    // ================================================================
    // IPBAN / TEMPIPBAN  (by IP or by player name)
    // ================================================================
    public void banIp(CommandSender sender, String targetInput, String durationInput, String reason, boolean silent) {
        String ip;
        String displayName;
        UUID relatedUuid = null;

        // The target is either a literal IP, used as typed, or a player name, which is turned into
        // that player's last recorded IP; a name with no stored IP stops the command.
        if (IpUtil.isIp(targetInput)) {
            ip = targetInput;
            displayName = targetInput;
        } else {
            relatedUuid = db().resolveUuid(targetInput);
            if (relatedUuid == null) {
                sendMsg(sender, "player-never-joined", Map.of("nombre", targetInput));
                return;
            }
            ip = db().getLastIp(relatedUuid);
            if (ip == null) {
                sendMsg(sender, "no-ip-recorded", Map.of("nombre", targetInput));
                return;
            }
            displayName = targetInput;
        }

        Long expiresAt;
        try {
            expiresAt = (durationInput == null) ? null : DurationParser.parseToExpiryMillis(durationInput);
        } catch (IllegalArgumentException e) {
            sendMsg(sender, "invalid-duration", Map.of());
            return;
        }

        String operator = operatorName(sender);
        // Earlier bans on the same IP are deactivated before the new IP ban is inserted.
        db().deactivateIpBans(ip);
        db().insertIpBan(ip, displayName, reason, operator, expiresAt);

        // Only a ban given by player name also adds an entry to that player's history; a ban given
        // by raw IP records only the IP ban.
        if (relatedUuid != null) {
            Punishment.Type type = (expiresAt == null) ? Punishment.Type.IPBAN : Punishment.Type.TEMPIPBAN;
            db().insert(relatedUuid, displayName, type, reason, operator, expiresAt);
        }

        Map<String, String> vars = baseVars(displayName, reason, operator);
        vars.put("ip", ip);
        vars.put("tiempo", formatTime(expiresAt));

        // Kick any online players matching the IP
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Players with no known address get null, which never equals the banned IP and so are
            // skipped.
            String playerIp = (online.getAddress() != null) ? online.getAddress().getAddress().getHostAddress() : null;
            // Plain string comparison, so the banned IP must be in the same text form as the
            // address the server reports.
            if (ip.equals(playerIp)) {
                // Each matched player gets a map built with their own name, since several accounts
                // may share the IP.
                Map<String, String> kickVars = baseVars(online.getName(), reason, operator);
                kickVars.put("ip", ip);
                kickVars.put("tiempo", formatTime(expiresAt));
                String kickMsg = (expiresAt == null)
                        ? MessageUtil.formatList(cfg().messageList("ipban-kick-permanent"), kickVars)
                        : MessageUtil.formatList(cfg().messageList("ipban-kick-temp"), kickVars);
                online.kickPlayer(kickMsg);
            }
        }

        sendMsg(sender, (expiresAt == null) ? "banip-success" : "tempbanip-success", vars);
        if (!silent) broadcast((expiresAt == null) ? "banip" : "tempbanip", vars);
    }

    // ================================================================
    // UNBANIP  (by IP or by player name)
    // ================================================================
    public void unbanIp(CommandSender sender, String targetInput, boolean silent) {
        String ip;
        String displayName;

        if (IpUtil.isIp(targetInput)) {
            ip = targetInput;
            displayName = targetInput;
        } else {
            UUID uuid = db().resolveUuid(targetInput);
            if (uuid == null) {
                sendMsg(sender, "player-never-joined", Map.of("nombre", targetInput));
                return;
            }
            ip = db().getLastIp(uuid);
            if (ip == null) {
                sendMsg(sender, "no-ip-recorded", Map.of("nombre", targetInput));
                return;
            }
            displayName = targetInput;
        }

        // Checks for an active IP ban first; without one the sender receives not-ipbanned with
        // both the name and the IP, and nothing is changed.
        IpBan active = db().getActiveIpBan(ip);
        if (active == null) {
            sendMsg(sender, "not-ipbanned", Map.of("nombre", displayName, "ip", ip));
            return;
        }

        db().deactivateIpBans(ip);
        String operator = operatorName(sender);
        Map<String, String> vars = baseVars(displayName, "", operator);
        vars.put("ip", ip);
        sendMsg(sender, "unbanip-success", vars);
        if (!silent) broadcast("unbanip", vars);
    }

    // ================================================================
    // HELPERS
    // ================================================================
    public void sendMsg(CommandSender sender, String path, Map<String, String> vars) {
        // An empty or missing message text sends nothing, which lets a server turn off any single
        // message by clearing its entry.
        String raw = cfg().message(path);
        if (raw == null || raw.isEmpty()) return;
        String formatted = MessageUtil.format(raw, vars);
        // The prefix is colorized separately here and placed before the formatted text.
        String prefix = MessageUtil.colorize(cfg().prefix());
        sender.sendMessage(prefix + formatted);
    }

    private void broadcast(String action, Map<String, String> vars) {
        // Needs both the per-action enabled flag, which defaults to false, and a non-empty text
        // before anything is broadcast.
        if (!cfg().broadcastEnabled(action)) return;
        String raw = cfg().broadcastMessage(action);
        if (raw == null || raw.isEmpty()) return;
        String formatted = MessageUtil.format(raw, vars);
        String prefix = MessageUtil.colorize(cfg().prefix());
        Bukkit.broadcastMessage(prefix + formatted);
    }
}
