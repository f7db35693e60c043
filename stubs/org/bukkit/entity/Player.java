package org.bukkit.entity;

import org.bukkit.Server;

/** Stand-in for a Bukkit player. */
public record Player(String getDisplayName, Server server) {
    public void sendPluginMessage(Object plugin, String channel, byte[] message) {
        // The message goes straight to the proxy, without Bukkit's check that the channel is
        // registered.
        server.proxy.onPluginMessageReceived(channel, this, message);
    }
}
