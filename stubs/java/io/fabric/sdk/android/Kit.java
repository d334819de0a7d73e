/* Stand-in for Fabric's io.fabric.sdk.android.Kit: the common supertype of the kits passed to Fabric.with. */
package io.fabric.sdk.android;

/**
 * Empty here, unlike Fabric's Kit, which declares abstract methods every kit must implement.
 */
public abstract class Kit {}
