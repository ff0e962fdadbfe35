package org.dravavex.server.item;

import lombok.experimental.UtilityClass;

import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;

/**
 * Checks an item's component data before a definition is made of it.
 */
@UtilityClass
public class VanillaItemDefinitionDataValidator {

    /**
     * The data's "components", where present, must be a compound.
     */
    public void validate(Identifier id, NbtMap components) {
        Object nested = components.get("components");
        if (nested != null && !(nested instanceof NbtMap)) {
            throw new RegistryException("The components of " + id + " must be a compound");
        }
    }
}
