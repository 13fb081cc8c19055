// Stand-in for Fabric API's packet sender; no project line sends through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
