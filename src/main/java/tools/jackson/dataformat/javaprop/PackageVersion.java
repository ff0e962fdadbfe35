/*
 * Parses this module's version once into a shared constant, which version() returns to any caller.
 */
package tools.jackson.dataformat.javaprop;

import tools.jackson.core.Version;
import tools.jackson.core.Versioned;
import tools.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned {
    /**
     * Built once at class load from a dotted version string plus group and artifact identifiers.
     */
    public final static Version VERSION = VersionUtil.parseVersion(
            "3.2.4", "tools.jackson.dataformat", "jackson-dataformat-properties");

    @Override
    public Version version() { return VERSION; }
}
