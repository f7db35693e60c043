package example;

import com.google.common.io.ByteStreams;
import java.io.*;
import java.util.*;
import java.util.function.Consumer;
import net.milkbowl.vault.chat.Chat;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.yaml.snakeyaml.Yaml;

/** Example host: Bukkit servers with this plugin and a chat provider, joined by a proxy. */
public class Network extends Chat implements PluginMessageListener {
    final Map<String, Server> servers = new LinkedHashMap<>();

    public Network(File root, Consumer<String> out, String... names) throws Exception {
        Map<String, String> plugin = new Yaml().load(Network.class.getResourceAsStream("/plugin.yml"));
        for (String name : names) {
            var server = new Server(name, out, this);
            var main = (JavaPlugin) Class.forName(plugin.get("main")).getDeclaredConstructor().newInstance();
            main.init(server, new File(root, name + "/plugins/" + plugin.get("name")));
            main.onEnable();
            servers.put(name, server);
        }
    }

    public void enablePermissions() throws Exception {
        for (Server server : servers.values()) {
            server.services.putIfAbsent(Chat.class, this);
            server.callEvent(new PluginEnableEvent());
        }
    }

    public String getName() { return "Ranks"; }

    public String getPlayerPrefix(Player player) {
        return player.getDisplayName().equals("alice") ? "&4[Admin]&c " : "&7[Member]&f ";
    }

    public String getPlayerSuffix(Player player) { return "&r"; }

    /** The proxy: a Forward to ONLINE goes to the other servers with players. */
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        var rest = new ByteArrayInputStream(message);
        var in = ByteStreams.newDataInput(rest);
        // Only a Forward to ONLINE is handled. BungeeCord also answers other subchannels, such as
        // Connect and PlayerCount, and other Forward targets, which this stub drops silently.
        if (channel.equals("BungeeCord") && in.readUTF().equals("Forward") && in.readUTF().equals("ONLINE")) {
            var forward = rest.readAllBytes();
            for (Server server : servers.values())
                if (server != player.server() && !server.players.isEmpty())
                    server.receive(channel, forward);
        }
    }

    public void chat(String line) throws Exception {
        var words = line.split(" ", 3);
        if (words.length == 3 && servers.containsKey(words[0]))
            servers.get(words[0]).chat(words[1], words[2]);
    }

    public static void main(String[] args) throws Exception {
        Network network = new Network(new File("servers"), System.out::println, args);
        network.enablePermissions();
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); )
            network.chat(in.nextLine());
    }
}
