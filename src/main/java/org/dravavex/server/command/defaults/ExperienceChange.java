/*
 * Models a change to a target's experience that is applied through the Target callbacks and
 * returns a feedback key with the amount to report. Points adds raw points, while Levels shifts
 * the level up or down. parseLevels builds a Levels change from a text token.
 */
package org.dravavex.server.command.defaults;

import java.util.Optional;

public sealed interface ExperienceChange permits ExperienceChange.Points, ExperienceChange.Levels {

    Feedback apply(Target target);

    /**
     * Accepts only a number followed by l or L, so "5L" gives Levels(5) and "-3l" gives
     * Levels(-3), while "5", "L" and "xL" give empty.
     */
    static Optional<ExperienceChange> parseLevels(String token) {
        if (token.isEmpty()) {
            return Optional.empty();
        }

        // The empty check above keeps charAt from throwing on an empty token.
        char suffix = token.charAt(token.length() - 1);
        if (suffix != 'l' && suffix != 'L') {
            return Optional.empty();
        }

        try {
            return Optional.of(new Levels(Integer.parseInt(token.substring(0, token.length() - 1))));
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    record Feedback(String key, long amount) {
    }

    record Points(int amount) implements ExperienceChange {
        /**
         * Rejects negative amounts at construction, so apply only ever adds points.
         */
        public Points {
            if (amount < 0) {
                throw new IllegalArgumentException("XP point grants must be non-negative");
            }
        }

        @Override
        public Feedback apply(Target target) {
            target.givePoints(amount);
            return new Feedback("commands.xp.success", amount);
        }
    }

    record Levels(int amount) implements ExperienceChange {
        private static final int MAXIMUM_COMMAND_LEVEL = 24791;

        @Override
        public Feedback apply(Target target) {
            // Clamp to the command maximum; a negative total resets the target instead.
            long requested = (long) target.level() + amount;
            // The sum is done in long so it cannot overflow int; for example, level 10 with amount
            // -15 gives -5, which resets the target.
            if (requested >= 0) {
                target.setLevel((int) Math.min(MAXIMUM_COMMAND_LEVEL, requested));
            } else {
                target.reset();
            }

            // An amount of zero takes the negative key.
            String key = amount > 0 ? "commands.xp.success.levels" : "commands.xp.success.negative.levels";
            // Taking abs in long keeps Integer.MIN_VALUE from staying negative.
            return new Feedback(key, Math.abs((long) amount));
        }
    }

    interface Target {
        int level();

        void setLevel(int level);

        void reset();

        void givePoints(int points);
    }
}
