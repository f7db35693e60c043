/*
 * Formats chat from a configured template filled with the Vault prefix and suffix, the player's
 * display name and the message. With bungee enabled, it also forwards each chat line through
 * BungeeCord, and receiving servers broadcast it with their own template. The chat provider is
 * looked up in onEnable and again on each later plugin enable until one is found, and onChat does
 * nothing while it is missing. Bungee settings and channels are only loaded in onEnable, so onChat
 * and the message listener rely on it having run.
 */
package net.velvito.simplechat;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.logging.Level;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * This plugin adds chat-formatting.
 * It uses the Vault-API's Chat.class and replaces the following variables:
 * - %prefix%
 * - %suffix%
 * - %username%
 * - %message%
 * - %server% (when bungee is enabled)
 * Chat is left unformatted while no chat-provider is available.
 */
public class SimpleChat extends JavaPlugin implements Listener, PluginMessageListener {

    public static final String BUNGEE_CHANNEL = "BungeeCord";
    public static final String SIMPLECHAT_CHANNEL = "SimpleChat";
    /**
     * Stays null until a Vault chat service is registered; once set, it is never replaced.
     */
    Chat chatProvider;
    String format;
    boolean bungee = false;
    /**
     * Both bungee strings are read only when bungee.enabled is true and stay null otherwise.
     */
    String bungeeName;
    String bungeeFormat;

    @Override
    public void onEnable() {
        this.saveDefaultConfig();
        RegisteredServiceProvider<Chat> rsp = this.getServer().getServicesManager().getRegistration(Chat.class);
        chatProvider = rsp != null ? rsp.getProvider() : null;
        if (null != chatProvider) {
            this.getLogger().log(Level.INFO, "Found chat-provider: {0}", chatProvider.getName());
        }
        else {
            this.getLogger().info("No chat-provider found yet");
        }
        this.getServer().getPluginManager().registerEvents(this, this);
        format = this.getConfig().getString("format");
        bungee = this.getConfig().getBoolean("bungee.enabled");
        if (bungee) {
            bungeeName = this.getConfig().getString("bungee.servername");
            bungeeFormat = this.getConfig().getString("bungee.format");
            getServer().getMessenger().registerOutgoingPluginChannel(this, BUNGEE_CHANNEL);
            getServer().getMessenger().registerIncomingPluginChannel(this, BUNGEE_CHANNEL, this);
        }
    }

    @EventHandler
    public void onPluginEnabled(PluginEnableEvent e) {
        // Once a provider is known, later plugin enables skip the lookup.
        if (chatProvider != null)
            return;
        RegisteredServiceProvider<Chat> rsp = this.getServer().getServicesManager().getRegistration(Chat.class);
        if (rsp == null || rsp.getProvider() == null)
            return;
        chatProvider = rsp.getProvider();
        this.getLogger().log(Level.INFO, "Found chat-provider: {0}", chatProvider.getName());
    }

    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        if (chatProvider == null)
            return;
        // Without bungee, '%server%' is shown as it is.
        String message = format.replace("%server%", bungee ? bungeeName : "%%server%%");
        // the result is used as a format string, so '%' in player input is escaped
        message =
                message.replace("%prefix%", chatProvider.getPlayerPrefix(e.getPlayer())).
                replace("%suffix%", chatProvider.getPlayerSuffix(e.getPlayer())).
                replace("&", "§").
                replace("%username%", e.getPlayer().getDisplayName().replace("%", "%%")).
                replace("%message%", e.getMessage().replace("%", "%%"));
        // '&' becomes '§' before the name and message are inserted, so color codes come only from
        // the template, prefix and suffix, never from player text. Bukkit fills this format with
        // String.format, so each '%' typed by the player is doubled: "50%" becomes "50%%" and
        // prints as "50%".
        e.setFormat(message);

        if (bungee) {
            // The raw name and message are sent unescaped, because receiving servers insert them
            // with plain replace and broadcast the text directly.
            bungeeBroadcast(e.getPlayer().getDisplayName(), chatProvider.getPlayerPrefix(e.getPlayer()),
                    chatProvider.getPlayerSuffix(e.getPlayer()), e.getMessage());
        }
    }

    private void bungeeBroadcast(String username, String prefix, String suffix, String message) {
        // A plugin message must travel through a connected player, so any online player will do;
        // with nobody online, the line is not relayed.
        Player player = Iterables.getFirst(Bukkit.getOnlinePlayers(), null);
        if (player == null)
            return;

        ByteArrayDataOutput data = ByteStreams.newDataOutput();

        // The five strings are written in the order onPluginMessageReceived reads them back, and
        // each must encode to at most 65535 bytes for writeUTF.
        data.writeUTF(username);
        data.writeUTF(prefix);
        data.writeUTF(suffix);
        data.writeUTF(message);
        data.writeUTF(bungeeName);

        byte[] dataBytes = data.toByteArray();

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // This is a BungeeCord Forward request: the target, the subchannel, then the payload
        // prefixed by its length as a short.
        out.writeUTF("Forward");
        out.writeUTF("ONLINE");
        out.writeUTF(SIMPLECHAT_CHANNEL);
        out.writeShort(dataBytes.length);
        out.write(dataBytes);
        player.sendPluginMessage(this, BUNGEE_CHANNEL, out.toByteArray());
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] bytes) {
        ByteArrayDataInput in = ByteStreams.newDataInput(bytes);
        // A forwarded message arrives as subchannel, length and payload, and any other subchannel
        // is ignored.
        String subchannel = in.readUTF();
        if (!SIMPLECHAT_CHANNEL.equals(subchannel))
            return;

        // skip the payload length
        in.readShort();

        String username = in.readUTF();
        String prefix = in.readUTF();
        String suffix = in.readUTF();
        String message = in.readUTF();
        String server = in.readUTF();

        // As in onChat, '&' is converted before the name and message go in. No '%' escaping is
        // needed, because broadcastMessage sends the text as it is.
        String text = bungeeFormat.
                replace("%prefix%", prefix).
                replace("%suffix%", suffix).
                replace("%server%", server).
                replace("&", "§").
                replace("%username%", username).
                replace("%message%", message);

        Bukkit.broadcastMessage(text);
    }
}
