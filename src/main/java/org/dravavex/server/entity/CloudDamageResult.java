package org.dravavex.server.entity;

/**
 * Outcome of applying damage to an entity.
 */
public enum CloudDamageResult {
    APPLIED,
    HANDLED,
    REJECTED,
    CANCELLED;

    /** Whether the damage was applied or handled. */
    public boolean accepted() {
        // HANDLED also counts as accepted. REJECTED and CANCELLED both fail, but only CANCELLED
        // reports cancelled().
        return this == APPLIED || this == HANDLED;
    }

    /** Whether the damage was cancelled. */
    public boolean cancelled() {
        return this == CANCELLED;
    }
}
