package net.minecraft.network.codec;

import java.util.function.Function;

/**
 * Stand-in for Minecraft's StreamCodec, its decoding half: the client only decodes, and the
 * start's server part writes its values by hand.
 */
@FunctionalInterface
public interface StreamCodec<B, V> {
    V decode(B buf);

    /**
     * Reads nothing and always gives the same instance.
     */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return buf -> instance;
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return buf -> to.apply(decode(buf));
    }

    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() {
        return (StreamCodec<S, V>) this;
    }
}
