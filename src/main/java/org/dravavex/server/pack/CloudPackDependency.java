/*
 * Immutable value pairing a UUID with a semantic version, compared by both fields.
 */
package org.dravavex.server.pack;

import java.util.UUID;

import org.dravavex.api.util.SemVersion;

public record CloudPackDependency(UUID uuid, SemVersion version) {
}
