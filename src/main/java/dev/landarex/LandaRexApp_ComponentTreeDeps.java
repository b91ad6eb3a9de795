/*
 * Holds no members; its class name ties it to the application's component tree.
 */
package dev.landarex;

public final class LandaRexApp_ComponentTreeDeps {
}
