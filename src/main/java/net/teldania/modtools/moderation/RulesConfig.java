/*
 * Holds the moderation rule catalogue loaded from moderation_rules.toml and serves it to callers
 * through rules() and find(). A reload parses the file into a fresh State and swaps it into a
 * volatile field in one assignment, so readers always see a whole rule list together with its
 * matching id map. When the file has no rules key, the bundled defaults are used instead and
 * written back to the file before they are published. onServerStarting runs the first load and
 * then hands reload to ReloadManager for later calls.
 */
package net.teldania.modtools.moderation;

import com.electronwill.nightconfig.core.Config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.teldania.modtools.ModToolsPaths;
import net.teldania.modtools.config.ConfigIO;
import net.teldania.modtools.config.ReloadManager;
import net.teldania.modtools.network.NetworkValidation;

@EventBusSubscriber(modid = "modtools")
public final class RulesConfig {

    private static final Path FILE = ModToolsPaths.configFile("moderation_rules.toml");
    /**
     * Starts empty, so rules() gives an empty list and find() gives nothing until a reload
     * succeeds; it is only ever replaced as a whole, never changed in place.
     */
    private static volatile State state = State.empty();

    public static List<Rule> rules() {
        return state.rules();
    }

    /**
     * Null or blank ids return empty without touching the map; any other id is an exact,
     * case-sensitive match on the id as written in the file.
     */
    public static Optional<Rule> find(String id) {
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(state.byId().get(id));
    }

    public static boolean reload() {
        return reload(FILE);
    }

    /**
     * Synchronized so two reloads cannot interleave their save and publish steps; a failure at any
     * stage returns false and leaves the published state as it was.
     */
    static synchronized boolean reload(Path file) {
        Optional<Candidate> loaded = ConfigIO.load(
                file, "moderation_rules.toml", config -> {
                    // A file without a rules key counts as unseeded: the defaults become the
                    // candidate, and the seed flag asks for them to be written out.
                    if (!config.contains("rules")) {
                        return new Candidate(State.of(DEFAULT_RULES), true);
                    }
                    return new Candidate(State.of(readRules(config)), false);
                });
        if (loaded.isEmpty()) {
            return false;
        }

        Candidate candidate = loaded.get();
        // A seeded candidate is published only if writing it succeeds, so after a seed the live
        // rules match what is on disk.
        if (candidate.seed() && !save(file, candidate.state())) {
            return false;
        }

        // One volatile write publishes the new list and its index together.
        state = candidate.state();
        return true;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The boolean result is ignored; if this first load fails, the state stays empty until a
        // later reload succeeds.
        reload();
        ReloadManager.register(RulesConfig.class, RulesConfig::reload);
    }

    /**
     * Validates every entry and throws IllegalArgumentException on the first problem, so one bad
     * rule rejects the whole file rather than loading part of it. An empty or missing list is a
     * problem here, unlike a missing rules key, which seeds the defaults instead.
     */
    private static List<Rule> readRules(Config config) {
        List<Config> rawRules = config.get("rules");
        if (rawRules == null || rawRules.isEmpty()) {
            throw new IllegalArgumentException("The rule list is empty.");
        }
        if (rawRules.size() > NetworkValidation.MAX_RULES) {
            throw new IllegalArgumentException("The rule list exceeds the limit of 256.");
        }

        List<Rule> result = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (Config raw : rawRules) {
            String id = requireText(raw.get("id"), "id", NetworkValidation.MAX_RULE_ID_LENGTH);
            String name = requireText(raw.get("name"), "name", 512);
            String icon = requireText(raw.get("icon"), "icon", NetworkValidation.MAX_RULE_ICON_LENGTH);
            String translationKey = raw.getOrElse("translation_key", "");
            // Only ids that match a bundled rule can have their key upgraded.
            Rule bundled = DEFAULT_RULES_BY_ID.get(id);
            // For id grief-publico the legacy key is gui.moderation.rule_grief_publico; if the
            // file has that key, or none, and keeps the name Griefeo en Zona Pública, the key
            // becomes gui.modtools.moderation.rule_grief_publico from the bundled rule.
            String legacyTranslationKey = "gui.moderation.rule_"
                    + id.replace('-', '_');
            // Bundled rules with an unchanged name and a missing or legacy key get the current key.
            if ((translationKey.isBlank()
                    || translationKey.equals(legacyTranslationKey))
                    && bundled != null && bundled.name().equals(name)) {
                translationKey = bundled.translationKey();
            }
            List<String> stepTokens = raw.get("steps");

            // The duplicate check runs after the text fields pass, so an entry with a bad field is
            // reported for that field even if its id also repeats.
            if (!ids.add(id)) {
                throw new IllegalArgumentException("Rule " + id + " is duplicated.");
            }
            // The steps key must be present and non-empty, and its size is capped by
            // NetworkValidation.MAX_RULE_STEPS.
            if (stepTokens == null || stepTokens.isEmpty() || stepTokens.size() > NetworkValidation.MAX_RULE_STEPS) {
                throw new IllegalArgumentException(
                        "Rule " + id + " must have between 1 and 6 steps.");
            }
            List<RuleStep> steps = stepTokens.stream().map(RuleStep::parse).toList();
            result.add(new Rule(id, name, translationKey, icon, steps));
        }
        // The list handed back is unmodifiable, so callers of rules() cannot alter the published
        // rules.
        return List.copyOf(result);
    }

    /**
     * Blank text is rejected as if it were missing; the length limit counts UTF-16 chars via
     * String.length(), not code points.
     */
    private static String requireText(
            String value, String field, int maximumLength) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(
                    "Rule field " + field + " is empty.");
        }
        if (value.length() > maximumLength) {
            throw new IllegalArgumentException(
                    "Rule field " + field + " exceeds the limit of "
                            + maximumLength + ".");
        }
        return value;
    }

    private static boolean save(Path file, State value) {
        return ConfigIO.save(
                file, "moderation_rules.toml", config -> write(config, value));
    }

    /**
     * Writes the rules in list order as sub-tables under rules. The translation key is written
     * only when the rule reports one, so such a rule is read back with an empty key, which
     * readRules upgrades again if the rule is bundled and keeps its name.
     */
    private static void write(Config config, State value) {
        List<Config> rawRules = new ArrayList<>();
        for (Rule rule : value.rules()) {
            Config raw = config.createSubConfig();
            raw.set("id", rule.id());
            raw.set("name", rule.name());
            if (rule.hasTranslationKey()) {
                raw.set("translation_key", rule.translationKey());
            }
            raw.set("icon", rule.icon());
            raw.set("steps", rule.steps().stream().map(RuleStep::encode).toList());
            rawRules.add(raw);
        }
        config.set("rules", rawRules);
    }

    /**
     * Derives the translation key from the id with hyphens turned into underscores; for example,
     * tpakill-spamkill gives gui.modtools.moderation.rule_tpakill_spamkill.
     */
    private static Rule rule(String id, String name, String icon, String... steps) {
        return new Rule(
                id,
                name,
                "gui.modtools.moderation.rule_" + id.replace('-', '_'),
                icon,
                Arrays.stream(steps).map(RuleStep::parse).toList());
    }

    /**
     * Steps are tokens parsed by RuleStep.parse: either a bare type or a type and a duration
     * joined by a colon, such as TEMPBAN:7d.
     */
    private static final List<Rule> DEFAULT_RULES = List.of(
            rule("hacks", "Uso de Hacks", "minecraft:bedrock", "BAN"),
            rule("bugs", "Abuso de Bugs", "minecraft:barrier", "WARN", "KICK", "TEMPBAN:3d", "TEMPBAN:7d", "TEMPBAN:14d", "BAN"),
            rule("macros", "Uso de Macros o Auto-clicker", "minecraft:redstone_block", "WARN", "KICK", "TEMPBAN:7d", "BAN"),
            rule("dupeos", "Dupeos (economía, ítems)", "minecraft:diamond", "TEMPBAN:14d", "TEMPBAN:30d", "BAN"),
            rule("grief-proteccion", "Griefeo en Protección", "minecraft:tnt", "WARN", "WARN", "KICK", "TEMPBAN:48h", "TEMPBAN:7d", "BAN"),
            rule("grief-publico", "Griefeo en Zona Pública", "minecraft:flint_and_steel", "WARN", "KICK", "KICK", "TEMPBAN:7d", "TEMPBAN:30d", "BAN"),
            rule("tpakill-spamkill", "Intentar/Realizar TPAKILL o SPAMKILL", "minecraft:iron_sword", "WARN", "KICK", "TEMPBAN:48h", "TEMPBAN:7d", "BAN"),
            rule("flood-spam-chat", "Flood o Spam en Chat", "minecraft:sponge", "WARN", "WARN", "MUTE:6h", "MUTE:12h", "TEMPBAN:24h", "BAN"),
            rule("chat-voz", "Uso Indebido del Chat de Voz", "minecraft:jukebox", "WARN", "MUTE:1h", "MUTE:6h", "MUTE:12h", "TEMPBAN:24h", "BAN"),
            rule("toxicidad", "Toxicidad, Insultos o Amenazas", "minecraft:potion", "WARN", "MUTE:24h", "MUTE:48h", "TEMPBAN:7d", "TEMPBAN:30d", "BAN"),
            rule("invitar-servidor", "Invitar a Otro Servidor de MC o Discord", "minecraft:compass", "WARN", "MUTE:24h", "MUTE:48h", "TEMPBAN:7d", "BAN"),
            rule("acoso", "Acoso o Situaciones hacia Otro Jugador", "minecraft:ender_pearl", "WARN", "MUTE:24h", "MUTE:48h", "TEMPBAN:7d", "TEMPBAN:14d", "BAN"),
            rule("mal-uso-comandos", "Mal Uso de Comandos", "minecraft:command_block", "WARN", "WARN", "KICK", "TEMPBAN:24h", "BAN"),
            rule("lag-intencional", "Lag Intencional al Servidor (Máquinas u otros métodos)", "minecraft:piston", "TEMPBAN:14d", "TEMPBAN:30d", "BAN"),
            rule("limites-generales", "Exceder Límites Generales (cofres, entidades, aldeanos, mods)", "minecraft:chest", "WARN", "WARN", "KICK", "KICK", "TEMPBAN:48h", "BAN"),
            rule("tags-skins-nick", "Tags, Skins o Nick Inapropiado", "minecraft:name_tag", "WARN", "WARN", "KICK", "TEMPBAN:72h", "TEMPBAN:7d", "BAN"),
            rule("respeto-staff", "Falta de Respeto al Staff", "minecraft:shield", "WARN", "KICK", "MUTE:24h", "MUTE:48h", "TEMPBAN:7d", "BAN"),
            rule("evasion-sanciones", "Evasión de Sanciones Previamente Aplicadas", "minecraft:elytra", "TEMPBAN:3d", "TEMPBAN:7d", "TEMPBAN:14d", "TEMPBAN:30d", "BAN"),
            rule("ddos-bots", "DDoS, Bots o Sabotaje Técnico", "minecraft:tnt_minecart", "BAN"),
            rule("doxing-suplantacion", "Doxing, Amenazas Reales o Suplantación", "minecraft:player_head", "BAN"),
            rule("info-privada", "Divulgar Información Privada del Servidor", "minecraft:written_book", "BAN"));

    /**
     * Must come after DEFAULT_RULES, because static initializers run in textual order and this
     * stream reads that list; toUnmodifiableMap would throw at class load if two bundled rules
     * shared an id.
     */
    private static final Map<String, Rule> DEFAULT_RULES_BY_ID = DEFAULT_RULES
            .stream()
            .collect(Collectors.toUnmodifiableMap(Rule::id, rule -> rule));

    private RulesConfig() {}

    /**
     * Pairs the ordered rule list with an id index built from that same list, so both always
     * describe the same rules.
     */
    private record State(List<Rule> rules, Map<String, Rule> byId) {

        private static State empty() {
            return new State(List.of(), Map.of());
        }

        private static State of(List<Rule> rules) {
            Map<String, Rule> byId = new LinkedHashMap<>();
            rules.forEach(rule -> byId.put(rule.id(), rule));
            // Map.copyOf makes the index unmodifiable and does not keep insertion order, so
            // ordering comes only from rules.
            return new State(rules, Map.copyOf(byId));
        }
    }

    /**
     * seed marks a candidate built from the defaults that still has to be saved.
     */
    private record Candidate(State state, boolean seed) {}
}
