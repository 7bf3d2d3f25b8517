// Stand-in for a Minecraft server (stubs/), not the real one: it loads the plugin that plugin.yml
// names, gives it plugins/<name>/ under a base folder and is driven by console lines: join, quit,
// op, chat, stop, or a plugin command run as the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Builds the commands from the classpath plugin.yml, then runs init and onEnable in the
 * constructor. Console lines split into at most three words: join fires the pre-login event, chat
 * dispatches slash commands or fires the chat event, and anything else runs as a console command.
 * main reads until stop or end of input, then calls onDisable.
 */
public class ConsoleServer {
    public final Map<String, Player> online = new LinkedHashMap<>();
    public final Set<String> ops = new HashSet<>();
    public final PluginManager pluginManager = new PluginManager();
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    public final JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PrintStream out;

    @SuppressWarnings("unchecked")
    public ConsoleServer(File base, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, c) ->
                commands.put(name, new PluginCommand(name, c.get("usage"), c.get("permission"))));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(base, "plugins/" + name), commands);
        plugin.onEnable();
    }

    // The console shows no colours, so colour codes are dropped.
    public void print(String text) { out.println(text.replaceAll("\u00A7.", "")); }

    public void line(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "join": {
                InetAddress ip = InetAddress.getByName(w[2]);
                UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[1]).getBytes(StandardCharsets.UTF_8));
                AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(w[1], ip, uuid);
                pluginManager.callEvent(login);
                if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                    print("[kick " + w[1] + "] " + login.getKickMessage());
                } else {
                    // The address always gets port 25565 here, whereas a real server reports the
                    // client's own port.
                    online.put(w[1].toLowerCase(), new Player(w[1], uuid, new InetSocketAddress(ip, 25565)));
                    print(w[1] + " joined the game");
                }
                break;
            }
            case "quit":
                online.remove(w[1].toLowerCase());
                break;
            case "op":
                ops.add(w[1].toLowerCase());
                break;
            case "chat": {
                Player player = online.get(w[1].toLowerCase());
                if (player == null) {
                    print("Not online: " + w[1]);
                } else if (w[2].startsWith("/")) {
                    dispatch(player, w[2].substring(1));
                } else {
                    // The event fires on the calling thread and the line prints unformatted,
                    // unlike a real server, which fires it asynchronously.
                    AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player);
                    pluginManager.callEvent(chat);
                    if (!chat.isCancelled()) print("<" + player.getName() + "> " + w[2]);
                }
                break;
            }
            default:
                dispatch(console, line.trim());
        }
    }

    private void dispatch(CommandSender sender, String text) {
        String[] w = text.split("\\s+");
        PluginCommand command = commands.get(w[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + w[0]);
        } else if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("You do not have permission to use this command.");
        } else if (!command.getExecutor().onCommand(sender, command, w[0], Arrays.copyOfRange(w, 1, w.length))) {
            sender.sendMessage(command.getUsage());
        }
    }

    public void stop() { plugin.onDisable(); }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                server.line(line);
            } catch (Exception e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
    }
}
