/*
 * Parses the arguments of every punishment command in the same way and dispatches on the command's
 * registered name, not on the alias that was typed. ArgsUtil strips the silent flag first; the
 * target, an optional duration and the reason are then split off and passed to PunishmentService.
 */
package com.zaltavel.voidpunishments.commands;

import com.zaltavel.voidpunishments.PunishmentService;
import com.zaltavel.voidpunishments.VoidPunishments;
import com.zaltavel.voidpunishments.util.ArgsUtil;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Hands all 12 commands to PunishmentService; returning false makes the server show the usage.
 */
public class PunishmentCommand implements CommandExecutor {

    private static final String DEFAULT_REASON = "Sin razón especificada";

    private final VoidPunishments plugin;

    public PunishmentCommand(VoidPunishments plugin) {
        this.plugin = plugin;
    }

    private PunishmentService svc() { return plugin.getPunishmentService(); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] rawArgs) {
        // The flag is removed before the arguments are counted, so "tempban Steve -s" has only one
        // argument and falls short of the two it needs.
        ArgsUtil.ParsedArgs parsed = ArgsUtil.extractSilent(rawArgs);
        String[] args = parsed.args;
        boolean silent = parsed.silent;
        String name = command.getName().toLowerCase();

        // Temp commands take the duration as their second argument, before the reason.
        boolean temp = name.startsWith("temp");
        // For "tempban Steve 2d spam now" the target is Steve, the duration 2d and the reason
        // "spam now"; "ban Steve" gets DEFAULT_REASON.
        int fixed = temp ? 2 : 1;
        if (args.length < fixed) return false;
        String target = args[0];
        // The un- commands take only a target; any extra words become a reason that their service
        // calls never receive.
        String duration = temp ? args[1] : null;
        String reason = (args.length > fixed)
                ? String.join(" ", Arrays.copyOfRange(args, fixed, args.length))
                : DEFAULT_REASON;

        switch (name) {
            case "ban": case "tempban":     svc().ban(sender, target, duration, reason, silent); break;
            case "mute": case "tempmute":   svc().mute(sender, target, duration, reason, silent); break;
            case "banip": case "tempbanip": svc().banIp(sender, target, duration, reason, silent); break;
            case "kick":    svc().kick(sender, target, reason, silent); break;
            case "warn":    svc().warn(sender, target, reason, silent); break;
            case "unban":   svc().unban(sender, target, silent); break;
            case "unwarn":  svc().unwarn(sender, target, silent); break;
            case "unmute":  svc().unmute(sender, target, silent); break;
            case "unbanip": svc().unbanIp(sender, target, silent); break;
            // An unknown name returns false, so the server shows the usage.
            default: return false;
        }
        return true;
    }
}
