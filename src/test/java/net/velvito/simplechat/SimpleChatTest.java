/*
 * Runs the plugin on stub servers built by Network and collects each server-prefixed output line
 * in lines. It checks the chat format before and after a chat provider is registered, and how chat
 * is forwarded between servers through the proxy.
 */
package net.velvito.simplechat;

import static org.junit.Assert.assertEquals;

import example.Network;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class SimpleChatTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    final List<String> lines = new ArrayList<>();

    @Test
    public void formatsChatOnceAProviderEnables() throws Exception {
        Network network = new Network(root.getRoot(), lines::add, "lobby");
        network.chat("lobby bob 50% &a");
        network.enablePermissions();
        network.chat("lobby bob 50% &a");
        assertEquals(List.of("[lobby] <bob> 50% &a", "[lobby] §7[Member]§f bob§r§7: §f50% &a"), lines);
    }

    @Test
    public void sharesChatWithServersThatHavePlayers() throws Exception {
        for (String name : List.of("lobby", "survival"))
            Files.writeString(root.newFolder(name, "plugins", "SimpleChat").toPath().resolve("config.yml"), "{format: '%server% %message%',"
                    + " bungee: {enabled: true, servername: " + name + ", format: '%server% %prefix%%username% %message%'}}");
        Network network = new Network(root.getRoot(), lines::add, "lobby", "survival");
        network.enablePermissions();
        for (String line : List.of("lobby alice one", "survival bob two", "lobby alice %server% &a"))
            network.chat(line);
        // With survival still empty, alice's first line stays on lobby. Bob's line prints on lobby
        // before survival, because the forward happens inside the chat event, before survival
        // shows its own line.
        assertEquals(List.of("[lobby] lobby one", "[lobby] survival §7[Member]§f bob two", "[survival] survival two",
                "[survival] lobby §4[Admin]§c alice %server% &a", "[lobby] lobby %server% &a"), lines);
    }
}
