// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization: a binary network codec for components.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    private static final int MAX_STRING_LENGTH = 262144;
    private static final int MAX_DEPTH = 512;
    private static final StreamCodec<ByteBuf, String> STRING = ByteBufCodecs.stringUtf8(MAX_STRING_LENGTH);

    private static final int LITERAL = 0;
    private static final int TRANSLATABLE = 1;
    private static final int ARG_COMPONENT = 0;
    private static final int ARG_STRING = 1;

    /**
     * Wire format of a component: content (literal text, or translation key + optional fallback + arguments, where
     * component arguments are nested components and any other argument travels as its String.valueOf), then style
     * (colour, the five format flags as unset/false/true, RunCommand click, ShowText hover), then the siblings.
     */
    public static final StreamCodec<ByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC =
            StreamCodec.of((buffer, component) -> write(buffer, component, 0), buffer -> read(buffer, 0));

    private ComponentSerialization() {
    }

    /**
     * Minecraft's codec of this name sends components as NBT built by the component codec, so this
     * custom layout is not compatible with it.
     */
    private static void write(ByteBuf buffer, Component component, int depth) {
        checkDepth(depth);
        if (!(component instanceof MutableComponent mutable)) {
            // Any other implementation travels as an empty literal holding its flattened pieces.
            MutableComponent flat = Component.empty();
            component.toFlatList().forEach(flat::append);
            write(buffer, flat, depth);
            return;
        }
        // Only literal and translatable contents are handled; Minecraft also carries keybind,
        // score, selector and NBT contents.
        if (mutable.literalText() != null) {
            buffer.writeByte(LITERAL);
            STRING.encode(buffer, mutable.literalText());
        } else {
            buffer.writeByte(TRANSLATABLE);
            STRING.encode(buffer, mutable.translationKey());
            String fallback = mutable.translationFallback();
            buffer.writeBoolean(fallback != null);
            if (fallback != null) {
                STRING.encode(buffer, fallback);
            }
            Object[] args = mutable.translationArgs();
            ByteBufCodecs.VAR_INT.encode(buffer, args.length);
            for (Object arg : args) {
                if (arg instanceof Component argument) {
                    buffer.writeByte(ARG_COMPONENT);
                    write(buffer, argument, depth + 1);
                } else {
                    buffer.writeByte(ARG_STRING);
                    STRING.encode(buffer, String.valueOf(arg));
                }
            }
        }
        writeStyle(buffer, mutable.getStyle(), depth);
        ByteBufCodecs.VAR_INT.encode(buffer, mutable.getSiblings().size());
        for (Component sibling : mutable.getSiblings()) {
            write(buffer, sibling, depth + 1);
        }
    }

    private static MutableComponent read(ByteBuf buffer, int depth) {
        checkDepth(depth);
        MutableComponent component;
        int kind = buffer.readByte();
        if (kind == LITERAL) {
            component = Component.literal(STRING.decode(buffer));
        } else if (kind == TRANSLATABLE) {
            String key = STRING.decode(buffer);
            String fallback = buffer.readBoolean() ? STRING.decode(buffer) : null;
            int count = ByteBufCodecs.VAR_INT.decode(buffer);
            if (count < 0 || count > buffer.readableBytes()) {
                throw new IllegalStateException("Bad translation argument count " + count);
            }
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                int argKind = buffer.readByte();
                if (argKind == ARG_COMPONENT) {
                    args[i] = read(buffer, depth + 1);
                } else if (argKind == ARG_STRING) {
                    args[i] = STRING.decode(buffer);
                } else {
                    throw new IllegalStateException("Unknown translation argument kind " + argKind);
                }
            }
            component = MutableComponent.ofTranslatable(key, fallback, args);
        } else {
            throw new IllegalStateException("Unknown component kind " + kind);
        }
        component.setStyle(readStyle(buffer, depth));
        int siblings = ByteBufCodecs.VAR_INT.decode(buffer);
        if (siblings < 0 || siblings > buffer.readableBytes()) {
            throw new IllegalStateException("Bad sibling count " + siblings);
        }
        for (int i = 0; i < siblings; i++) {
            component.append(read(buffer, depth + 1));
        }
        return component;
    }

    private static void writeStyle(ByteBuf buffer, Style style, int depth) {
        TextColor color = style.getColor();
        buffer.writeBoolean(color != null);
        if (color != null) {
            buffer.writeInt(color.getValue());
        }
        writeFlag(buffer, style.rawBold());
        writeFlag(buffer, style.rawItalic());
        writeFlag(buffer, style.rawUnderlined());
        writeFlag(buffer, style.rawStrikethrough());
        writeFlag(buffer, style.rawObfuscated());
        ClickEvent click = style.getClickEvent();
        if (click == null) {
            buffer.writeByte(0);
        } else if (click instanceof ClickEvent.RunCommand run) {
            buffer.writeByte(1);
            STRING.encode(buffer, run.command());
        } else {
            // Only RunCommand clicks can be sent; Minecraft also encodes the other click actions,
            // such as opening a URL.
            throw new IllegalStateException("Cannot encode click event " + click);
        }
        HoverEvent hover = style.getHoverEvent();
        if (hover == null) {
            buffer.writeByte(0);
        } else if (hover instanceof HoverEvent.ShowText show) {
            buffer.writeByte(1);
            write(buffer, show.value(), depth + 1);
        } else {
            // Only ShowText hovers can be sent; Minecraft also encodes item and entity hovers.
            throw new IllegalStateException("Cannot encode hover event " + hover);
        }
    }

    private static Style readStyle(ByteBuf buffer, int depth) {
        Style style = Style.EMPTY;
        if (buffer.readBoolean()) {
            style = style.withColor(buffer.readInt());
        }
        style = style.withBold(readFlag(buffer));
        style = style.withItalic(readFlag(buffer));
        style = style.withUnderlined(readFlag(buffer));
        style = style.withStrikethrough(readFlag(buffer));
        style = style.withObfuscated(readFlag(buffer));
        int click = buffer.readByte();
        if (click == 1) {
            style = style.withClickEvent(new ClickEvent.RunCommand(STRING.decode(buffer)));
        } else if (click != 0) {
            throw new IllegalStateException("Unknown click event kind " + click);
        }
        int hover = buffer.readByte();
        if (hover == 1) {
            style = style.withHoverEvent(new HoverEvent.ShowText(read(buffer, depth + 1)));
        } else if (hover != 0) {
            throw new IllegalStateException("Unknown hover event kind " + hover);
        }
        return style;
    }

    // 0 = unset, 1 = false, 2 = true.
    private static void writeFlag(ByteBuf buffer, Boolean flag) {
        buffer.writeByte(flag == null ? 0 : flag ? 2 : 1);
    }

    private static Boolean readFlag(ByteBuf buffer) {
        int flag = buffer.readByte();
        if (flag < 0 || flag > 2) {
            throw new IllegalStateException("Bad style flag " + flag);
        }
        return flag == 0 ? null : flag == 2;
    }

    private static void checkDepth(int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalStateException("Component nested deeper than " + MAX_DEPTH);
        }
    }
}
