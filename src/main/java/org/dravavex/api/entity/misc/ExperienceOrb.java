package org.dravavex.api.entity.misc;

import org.dravavex.api.entity.Entity;

/**
 * Experience lying in a level.
 */
public interface ExperienceOrb extends Entity {

    int getExperience();
}
