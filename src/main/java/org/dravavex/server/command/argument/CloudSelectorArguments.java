/*
 * Parses selector text into resolvers that take a command source and return the chosen players or
 * entities. The four factories differ only in two checks made at parse time: whether @e and @n are
 * refused, and whether a limit above one is allowed. Parsing yields a Selector record. Resolving
 * later gathers candidates (online players, or the valid entities of every level), drops those
 * that fail the filters, sorts them in the selector's order and cuts the list at its limit.
 * Positions and distances are measured from an origin built from the sender's position, or from
 * the default level's spawn when the sender is not an entity.
 */
package org.dravavex.server.command.argument;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.argument.CommandArgumentType;
import org.dravavex.api.command.argument.resolver.EntitySelectorResolver;
import org.dravavex.api.command.argument.resolver.PlayerSelectorResolver;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.Player;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.CloudServer;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;

/**
 * Player and entity selectors: a player's name, or {@code @p}, {@code @a}, {@code @r}, {@code @s},
 * {@code @e} or {@code @n} with optional filters in brackets: {@code x}, {@code y}, {@code z},
 * {@code dx}, {@code dy}, {@code dz}, {@code r}, {@code rm}, {@code c}, {@code type}, {@code name}
 * and {@code tag}, the last three negated by a leading {@code !}.
 */
public class CloudSelectorArguments {

    /**
     * The messages are plain literals; NO_PLAYER also covers a name that matches no online player.
     */
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    /**
     * Raised at parse time when a single-target argument gets a selector whose limit exceeds one,
     * and again at resolve time if more than one result is found.
     */
    private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(
            new LiteralMessage("Only one may be selected, but the selector allows more"));
    private static final SimpleCommandExceptionType PLAYERS_ONLY = new SimpleCommandExceptionType(
            new LiteralMessage("Only players may be selected, but the selector allows entities"));
    /**
     * Both dynamic types take the offending text: the letter after @ or the filter key.
     */
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(
            selector -> new LiteralMessage("Unknown selector: @" + selector));
    private static final DynamicCommandExceptionType UNKNOWN_FILTER = new DynamicCommandExceptionType(
            filter -> new LiteralMessage("Unknown selector filter: " + filter));

    public CommandArgumentType<PlayerSelectorResolver> player(@Nullable String displayName) {
        return argument(selector -> source -> selector.players(source, true), true, true);
    }

    public CommandArgumentType<PlayerSelectorResolver> players(@Nullable String displayName) {
        return argument(selector -> source -> selector.players(source, false), true, false);
    }

    /**
     * Selects one entity of any kind; names and player selectors are allowed as well.
     */
    public CommandArgumentType<EntitySelectorResolver> entity(@Nullable String displayName) {
        return argument(selector -> source -> selector.entities(source, true), false, true);
    }

    public CommandArgumentType<EntitySelectorResolver> entities(@Nullable String displayName) {
        return argument(selector -> source -> selector.entities(source, false), false, false);
    }

    /**
     * The resolver function turns the parsed Selector into the resolver stored as the argument's
     * value, so the selection itself runs later against the command's source.
     */
    private static <T> CommandArgumentType<T> argument(Function<Selector, T> resolver, boolean playersOnly, boolean single) {
        return new CommandArgumentType<>() {
            @Override
            public T parse(StringReader reader) throws CommandSyntaxException {
                int start = reader.getCursor();
                Selector selector = Selector.parse(reader);
                if (playersOnly && (selector.kind() == CloudSelectorKind.ALL_ENTITIES
                        || selector.kind() == CloudSelectorKind.NEAREST_ENTITY)) {
                    // Rewinding to the selector's start makes the error point at the whole
                    // selector rather than past it.
                    reader.setCursor(start);
                    throw PLAYERS_ONLY.createWithContext(reader);
                }
                if (single && selector.limit() > 1) {
                    reader.setCursor(start);
                    throw TOO_MANY.createWithContext(reader);
                }
                return resolver.apply(selector);
            }

            @Override
            public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
                // Candidates are the selector words plus the names of online players, kept when
                // they start with the typed text regardless of case; with no server instance, only
                // selectors are offered.
                String typed = builder.getRemainingLowerCase();
                List<String> words = new ArrayList<>(List.of("@p", "@a", "@r", "@s"));
                if (!playersOnly) {
                    words.addAll(List.of("@e", "@n"));
                }
                CloudServer server = CloudServer.getInstance();
                if (server != null) {
                    server.getOnlinePlayers().values().forEach(player -> words.add(player.getName()));
                }
                words.stream().filter(word -> word.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
                return builder.buildFuture();
            }
        };
    }

    /**
     * A parsed selector. The filters of position and distance also keep the selection to the
     * level of the source.
     */
    private record Selector(CloudSelectorKind kind, @Nullable String name, CloudSelectorPosition position,
                            @Nullable CloudSelectorBox box, @Nullable Float minDistance, @Nullable Float maxDistance,
                            int limit, CloudSelectorSort sort, List<CloudSelectorTag> types, List<CloudSelectorTag> names,
                            List<CloudSelectorTag> tags) {

        static Selector parse(StringReader reader) throws CommandSyntaxException {
            // Text that does not start with @ is a player name running to the next space or to the
            // end of input; it is limited to one match and carries no filters.
            if (!reader.canRead() || reader.peek() != '@') {
                int start = reader.getCursor();
                while (reader.canRead() && reader.peek() != ' ') {
                    reader.skip();
                }
                return new Selector(CloudSelectorKind.NAME, reader.getString().substring(start, reader.getCursor()),
                        new CloudSelectorPosition(null, null, null), null, null, null, 1, CloudSelectorSort.ARBITRARY,
                        List.of(), List.of(), List.of());
            }
            reader.skip();
            int kindStart = reader.getCursor();
            // A lone @ at the end of input reads as a space, which falls into the unknown-selector
            // error.
            char letter = reader.canRead() ? reader.read() : ' ';
            CloudSelectorKind kind = switch (letter) {
                case 'p' -> CloudSelectorKind.NEAREST_PLAYER;
                case 'a' -> CloudSelectorKind.ALL_PLAYERS;
                case 'r' -> CloudSelectorKind.RANDOM_PLAYER;
                case 's' -> CloudSelectorKind.SELF;
                case 'e' -> CloudSelectorKind.ALL_ENTITIES;
                case 'n' -> CloudSelectorKind.NEAREST_ENTITY;
                default -> {
                    // The cursor goes back to the letter, so the error context starts there.
                    reader.setCursor(kindStart);
                    throw UNKNOWN_SELECTOR.createWithContext(reader, letter);
                }
            };
            // Null means the filter was not given; a repeated numeric key keeps its last value,
            // while type, name and tag filters accumulate.
            Float x = null, y = null, z = null, dx = null, dy = null, dz = null, r = null, rm = null;
            Integer count = null;
            List<CloudSelectorTag> types = new ArrayList<>();
            List<CloudSelectorTag> names = new ArrayList<>();
            List<CloudSelectorTag> tags = new ArrayList<>();
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                reader.skipWhitespace();
                // Filters are key=value pairs, with whitespace allowed around the = and optional
                // commas between pairs; the loop ends at ] or at the end of input, where
                // expect(']') then fails if the bracket is missing.
                while (reader.canRead() && reader.peek() != ']') {
                    int filterStart = reader.getCursor();
                    String key = reader.readUnquotedString();
                    reader.skipWhitespace();
                    reader.expect('=');
                    reader.skipWhitespace();
                    switch (key) {
                        case "x" -> x = reader.readFloat();
                        case "y" -> y = reader.readFloat();
                        case "z" -> z = reader.readFloat();
                        case "dx" -> dx = reader.readFloat();
                        case "dy" -> dy = reader.readFloat();
                        case "dz" -> dz = reader.readFloat();
                        case "r" -> r = reader.readFloat();
                        case "rm" -> rm = reader.readFloat();
                        case "c" -> count = reader.readInt();
                        case "type" -> types.add(tag(reader));
                        case "name" -> names.add(tag(reader));
                        case "tag" -> tags.add(tag(reader));
                        default -> {
                            // The error points at the unknown key itself.
                            reader.setCursor(filterStart);
                            throw UNKNOWN_FILTER.createWithContext(reader, key);
                        }
                    }
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') {
                        reader.skip();
                        reader.skipWhitespace();
                    }
                }
                reader.expect(']');
            }
            // A box exists when any of dx, dy or dz was given, with missing sides counting as
            // zero: @e[dx=4] gives a box of 4, 0, 0.
            CloudSelectorBox box = dx == null && dy == null && dz == null ? null
                    : new CloudSelectorBox(dx == null ? 0 : dx, dy == null ? 0 : dy, dz == null ? 0 : dz);
            // A negative count takes the farthest first.
            CloudSelectorSort sort = switch (kind) {
                // Otherwise @p and @n sort nearest first and @r shuffles, ignoring the count's
                // sign; other kinds keep their encounter order.
                case NEAREST_PLAYER, NEAREST_ENTITY -> count != null && count < 0 ? CloudSelectorSort.FURTHEST : CloudSelectorSort.NEAREST;
                case RANDOM_PLAYER -> CloudSelectorSort.RANDOM;
                default -> count != null && count < 0 ? CloudSelectorSort.FURTHEST : CloudSelectorSort.ARBITRARY;
            };
            // The sign only chooses the order, so c=-3 on @a gives FURTHEST with a limit of 3;
            // without c, @a and @e take everything and the other kinds take one.
            int limit = count != null ? Math.abs(count)
                    : kind == CloudSelectorKind.ALL_PLAYERS || kind == CloudSelectorKind.ALL_ENTITIES ? Integer.MAX_VALUE : 1;
            // rm becomes the minimum distance and r the maximum.
            return new Selector(kind, null, new CloudSelectorPosition(x, y, z), box, rm, r, limit, sort, types, names, tags);
        }

        /**
         * Reads one type, name or tag value: a leading ! negates it, then comes either a quoted
         * string or raw text up to a comma, ] or space, so a value with a space must be quoted.
         */
        private static CloudSelectorTag tag(StringReader reader) throws CommandSyntaxException {
            boolean inverted = reader.canRead() && reader.peek() == '!';
            if (inverted) {
                reader.skip();
                reader.skipWhitespace();
            }
            if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) {
                return new CloudSelectorTag(reader.readQuotedString(), inverted);
            }
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']' && reader.peek() != ' ') {
                reader.skip();
            }
            return new CloudSelectorTag(reader.getString().substring(start, reader.getCursor()), inverted);
        }

        List<Player> players(CommandSourceStack source, boolean single) throws CommandSyntaxException {
            List<Player> players = new ArrayList<>();
            // select is asked for players only, so @s is kept just when the sender is a Player,
            // and the other kinds allowed here draw from the online players; the cast relies on
            // that.
            for (Entity entity : this.select(source, true)) {
                players.add((Player) entity);
            }
            if (players.isEmpty()) {
                throw NO_PLAYER.create();
            }
            if (single && players.size() > 1) {
                throw TOO_MANY.create();
            }
            return players;
        }

        List<Entity> entities(CommandSourceStack source, boolean single) throws CommandSyntaxException {
            List<Entity> entities = this.select(source, false);
            if (entities.isEmpty()) {
                // A name selector searches only online players, so an empty result reports no
                // player rather than no entity.
                throw this.kind == CloudSelectorKind.NAME ? NO_PLAYER.create() : NO_ENTITY.create();
            }
            if (single && entities.size() > 1) {
                throw TOO_MANY.create();
            }
            return entities;
        }

        private List<Entity> select(CommandSourceStack source, boolean playersOnly) {
            CloudServer server = (CloudServer) source.sender().getServer();
            Entity self = source.sender() instanceof Entity entity ? entity : null;
            // Names match online players regardless of case, ignore every filter and the source's
            // level, and stop at the first match.
            if (this.kind == CloudSelectorKind.NAME) {
                return server.getOnlinePlayers().values().stream()
                        .filter(player -> player.getName().equalsIgnoreCase(this.name))
                        .map(Entity.class::cast)
                        .limit(1)
                        .toList();
            }
            // @s yields the sender alone, and only when it is an entity that is allowed here and
            // passes the filters measured from its own position; a console sender yields nothing.
            if (this.kind == CloudSelectorKind.SELF) {
                return self != null && (!playersOnly || self instanceof Player)
                        && this.matches(self, origin(server, self), source.level()) ? List.of(self) : List.of();
            }
            Level level = source.level();
            // Any given x, y or z is resolved against the default origin: the sender's position,
            // or the default level's spawn.
            Vector3f origin = this.position.resolve(origin(server, self));
            List<Entity> candidates = new ArrayList<>();
            // Entity kinds gather valid entities from every level and player kinds gather all
            // online players; the limit to one level comes later, from matches.
            if (this.kind == CloudSelectorKind.ALL_ENTITIES || this.kind == CloudSelectorKind.NEAREST_ENTITY) {
                for (CloudLevel candidateLevel : server.getLevels()) {
                    candidateLevel.getEntities().stream().filter(Entity::isValid).forEach(candidates::add);
                }
            } else {
                candidates.addAll(server.getOnlinePlayers().values());
            }
            candidates.removeIf(entity -> !this.matches(entity, origin, level));
            switch (this.sort) {
                // Sorting by squared distance gives the same order as true distance without taking
                // a square root.
                case NEAREST -> candidates.sort(Comparator.comparingDouble(entity -> entity.getPosition().distanceSquared(origin)));
                case FURTHEST -> candidates.sort(
                        Comparator.comparingDouble((Entity entity) -> entity.getPosition().distanceSquared(origin)).reversed());
                case RANDOM -> Collections.shuffle(candidates, ThreadLocalRandom.current());
                case ARBITRARY -> {
                }
            }
            // The copy detaches the result from the working list; with 7 matches and a limit of 3,
            // the first three after sorting are returned, and c=0 returns none.
            return List.copyOf(candidates.subList(0, Math.min(this.limit, candidates.size())));
        }

        private boolean matches(Entity entity, Vector3f origin, Level level) {
            // Any position, box or distance filter confines matches to the source's level; with
            // none of these, entities from every level can match.
            boolean placed = this.box != null || this.minDistance != null || this.maxDistance != null
                    || this.position.x() != null || this.position.y() != null || this.position.z() != null;
            if (placed && entity.getLevel() != level) {
                return false;
            }
            // The box is made absolute from the origin and must intersect the entity's bounding
            // box.
            if (this.box != null && !this.box.absolute(origin).intersects(entity.getBoundingBox())) {
                return false;
            }
            double distance = Math.sqrt(entity.getPosition().distanceSquared(origin));
            // Both bounds are inclusive: with r=5 an entity exactly 5 blocks away passes, and with
            // rm=5 so does one at 5.
            if (this.minDistance != null && distance < this.minDistance || this.maxDistance != null && distance > this.maxDistance) {
                return false;
            }
            // A type filter matches the full id or the id with a minecraft: prefix added, so
            // type=zombie and type=minecraft:zombie both match minecraft:zombie; every filter must
            // hold, so type=!cow,type=!pig excludes both. Names are compared exactly, case
            // included.
            String type = entity.getType().getId().toString();
            String name = ((CloudEntity) entity).getName();
            // Entities carry no tags, so only a negated tag filter passes.
            return this.types.stream().allMatch(filter -> filter.inverted()
                            != (type.equals(filter.value()) || type.equals("minecraft:" + filter.value())))
                    && this.names.stream().allMatch(filter -> filter.inverted() != filter.value().equals(name))
                    && this.tags.stream().allMatch(CloudSelectorTag::inverted);
        }

        private static Vector3f origin(CloudServer server, @Nullable Entity self) {
            // Without an entity sender, the default level's spawn point, converted to floats,
            // serves as the origin.
            return self != null ? self.getPosition() : server.getDefaultLevel().getData().getSpawn().toFloat();
        }
    }
}
