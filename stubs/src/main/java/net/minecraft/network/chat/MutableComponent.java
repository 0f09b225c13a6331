// Stand-in for Minecraft's MutableComponent (Minecraft is not served here): literal text, a style
// and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> updater) {
        style = updater.apply(style);
        return this;
    }

    /**
     * Returns a copy, so adding to it leaves the component unchanged, unlike Minecraft, which
     * returns the component's own list.
     */
    public List<Component> getSiblings() {
        return List.copyOf(siblings);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
