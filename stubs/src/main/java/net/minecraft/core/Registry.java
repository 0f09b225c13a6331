// Stand-in for Minecraft's Registry (Minecraft is not served here): only wraps values as holders.
package net.minecraft.core;

public interface Registry<T> {
    default Holder<T> wrapAsHolder(T value) {
        return new Holder.Direct<>(value);
    }
}
