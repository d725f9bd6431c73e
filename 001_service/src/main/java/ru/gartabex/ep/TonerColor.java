/*
 * Maps a colorant name or a supply description to a TonerColor. findColor first compares the
 * trimmed, lower-cased colour with each English name. If none matches, it searches the lower-cased
 * description for that name or one of its Russian stems, trying colours in declaration order, and
 * returns UNKNOWN when nothing matches.
 */
package ru.gartabex.ep;

import java.util.Locale;

/**
 * Цвет тонера: по имени красителя (prtMarkerColorantValue) или по описанию расходного материала.
 */
public enum TonerColor {
    BLACK("black", "черн", "чёрн"),
    CYAN("cyan", "голуб", "синий"),
    MAGENTA("magenta", "пурпур", "малинов"),
    YELLOW("yellow", "желт", "жёлт"),
    UNKNOWN("unknown");

    private final String enColor;
    private final String[] keywords;

    TonerColor(String enColor, String... keywords) {
        this.enColor = enColor;
        this.keywords = keywords;
    }

    public String getEnColor() {
        return enColor;
    }

    public static TonerColor findColor(String color, String description) {
        String c = color == null ? "" : color.trim().toLowerCase(Locale.ROOT);
        for (TonerColor tc : values()) {
            // UNKNOWN is skipped here, so a colour of "unknown" still falls through to the
            // description search.
            if (tc != UNKNOWN && tc.enColor.equals(c)) {
                return tc;
            }
        }
        String d = description == null ? "" : description.toLowerCase(Locale.ROOT);
        // Declaration order settles ties: "black and cyan" gives BLACK. Locale.ROOT also
        // lower-cases Cyrillic, so "Картридж Чёрный" matches the stem "чёрн".
        for (TonerColor tc : values()) {
            if (tc == UNKNOWN) {
                continue;
            }
            if (d.contains(tc.enColor)) {
                return tc;
            }
            for (String k : tc.keywords) {
                if (d.contains(k)) {
                    return tc;
                }
            }
        }
        return UNKNOWN;
    }
}
