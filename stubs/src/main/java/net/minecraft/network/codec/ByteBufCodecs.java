package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Stand-in for Minecraft's ByteBufCodecs. Typed on FriendlyByteBuf, so that cast().map(...)
 * yields the StreamCodec&lt;FriendlyByteBuf, ...&gt; the mod's payloads declare.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = FriendlyByteBuf::readBoolean;
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = FriendlyByteBuf::readVarInt;

    private ByteBufCodecs() {
    }
}
