package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Ageable;
import org.dravavex.api.level.Location;

/**
 * A turtle, which keeps the beach it hatched on as its home.
 */
public interface Turtle extends Ageable {

    Location getHome();

    void setHome(Location home);
}
