package org.bukkit;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.messaging.PluginMessageListener;

/** Stand-in for a Bukkit server, also its services manager, plugin manager and messenger. */
public class Server {
    public final String name;
    public final PluginMessageListener proxy;
    public final Map<Class<?>, Object> services = new HashMap<>();
    public final Map<String, Player> players = new LinkedHashMap<>();
    final Consumer<String> out;
    final List<Listener> listeners = new ArrayList<>();
    final Map<String, PluginMessageListener> incoming = new HashMap<>();

    public Server(String name, Consumer<String> out, PluginMessageListener proxy) {
        this.name = name;
        this.out = out;
        this.proxy = proxy;
    }

    public Server getServicesManager() { return this; }

    public Server getPluginManager() { return this; }

    public Server getMessenger() { return this; }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return services.containsKey(service) ? new RegisteredServiceProvider<>(service.cast(services.get(service))) : null;
    }

    public void registerEvents(Listener listener, Object plugin) { listeners.add(listener); }

    /**
     * This body is empty. Bukkit records the channel and rejects sends on channels that were never
     * registered; nothing is checked here.
     */
    public void registerOutgoingPluginChannel(Object plugin, String channel) {}

    public void registerIncomingPluginChannel(Object plugin, String channel, PluginMessageListener listener) {
        incoming.put(channel, listener);
    }

    public void callEvent(Object event) throws Exception {
        Bukkit.server = this;
        // Handlers run in registration order, with no EventPriority sorting and no ignoreCancelled
        // handling, unlike Bukkit.
        for (var listener : listeners)
            for (var method : listener.getClass().getMethods())
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
                    method.invoke(listener, event);
    }

    public void chat(String player, String message) throws Exception {
        var event = new AsyncPlayerChatEvent(players.computeIfAbsent(player, n -> new Player(n, this)), message);
        callEvent(event);
        show(String.format(event.format, player, message));
    }

    public void receive(String channel, byte[] message) {
        Bukkit.server = this;
        if (incoming.containsKey(channel))
            incoming.get(channel).onPluginMessageReceived(channel, players.values().iterator().next(), message);
    }

    void show(String line) { out.accept("[" + name + "] " + line); }
}
