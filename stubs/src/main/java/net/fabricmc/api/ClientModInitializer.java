// Stand-in for Fabric Loader's client entrypoint: a mod's `client` entrypoint, run when the client starts.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
