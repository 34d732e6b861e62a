/*
 * Declares the three server-to-client play payloads that drive the client radio (start or stop by
 * a flag, stop, and a volume level) and registers each with its codec in the clientbound play
 * registry when the mod initializes. Each payload is a record: its static TYPE names its channel
 * under the MOD_ID namespace, and its STREAM_CODEC turns the record into bytes and back. The
 * client registers receivers for these same TYPE values, so both sides must agree on the names and
 * codecs.
 */
package io.qzz.kxvi.mistyradioMod;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class MistyradioMod implements ModInitializer {
    /**
     * Namespace for all three payload identifiers, so changing it renames every channel and server
     * and client must use the same value.
     */
    public static final String MOD_ID = "mistyradio-mod";

    @Override
    public void onInitialize() {
        // Registreer payload types
        PayloadTypeRegistry.clientboundPlay().register(PlayRadioPayload.TYPE, PlayRadioPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StopRadioPayload.TYPE, StopRadioPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VolumeRadioPayload.TYPE, VolumeRadioPayload.STREAM_CODEC);
    }

    // Payload: start of stop stream op basis van boolean
    public record PlayRadioPayload(boolean toggle) implements CustomPacketPayload {
        public static final Type<PlayRadioPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(MOD_ID, "play_radio")
        );

        /**
         * The flag is written as one boolean byte; cast widens the codec to FriendlyByteBuf, and
         * map builds the record on decode and reads toggle() back out on encode.
         */
        public static final StreamCodec<FriendlyByteBuf, PlayRadioPayload> STREAM_CODEC =
            ByteBufCodecs.BOOL.cast().map(PlayRadioPayload::new, PlayRadioPayload::toggle);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Payload: stop stream
    public record StopRadioPayload() implements CustomPacketPayload {
        public static final Type<StopRadioPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(MOD_ID, "stop_radio")
        );

        /**
         * A unit codec writes no bytes and decodes to this one instance, so the payload carries
         * nothing but its type.
         */
        public static final StreamCodec<FriendlyByteBuf, StopRadioPayload> STREAM_CODEC =
            StreamCodec.unit(new StopRadioPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Payload: volume instellen
    public record VolumeRadioPayload(int level) implements CustomPacketPayload {
        public static final Type<VolumeRadioPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(MOD_ID, "volume_radio")
        );

        /**
         * The level travels as a VarInt, so any value from 0 to 127, including the 0 to 100 the
         * client uses, takes a single byte.
         */
        public static final StreamCodec<FriendlyByteBuf, VolumeRadioPayload> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.cast().map(VolumeRadioPayload::new, VolumeRadioPayload::level);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
