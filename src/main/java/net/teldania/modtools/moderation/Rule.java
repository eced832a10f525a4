package net.teldania.modtools.moderation;

import java.util.List;

/**
 * A moderation rule with its escalation ladder of {@link RuleStep}s.
 *
 * <p>{@code translationKey} is optional and may be blank.</p>
 */
public record Rule(String id, String name, String translationKey, String icon, List<RuleStep> steps) {

    /** Whether this rule has a non-blank translation key. */
    public boolean hasTranslationKey() {
        // Both null and whitespace-only keys count as absent.
        return translationKey != null && !translationKey.isBlank();
    }
}
