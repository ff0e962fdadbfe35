package org.dravavex.api.util;

/**
 * A version of three numbers, written {@code major.minor.patch}.
 */
public record SemVersion(int major, int minor, int patch) {

    @Override
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }
}
