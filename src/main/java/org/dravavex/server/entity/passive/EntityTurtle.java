/*
 * Turtle whose size depends on baby status, whose age is stored even when zero, and which keeps a
 * home block position. Home defaults to the current position at setup and on load when a
 * coordinate key is absent, and is always saved as three integer keys. getHome and setHome convert
 * between that block position and a Location in the turtle's own level. A baby that matures drops
 * a scute when the mob-loot game rule is on.
 */
package org.dravavex.server.entity.passive;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Turtle;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.entity.data.CloudTurtleData;

public class EntityTurtle extends EntityAgeableAnimal implements Turtle {

    public EntityTurtle(EntityType<Turtle> type, Location location) {
        // Passing true keeps an age of 0 stored as 0 rather than absent.
        super(type, location, new CloudTurtleData(), true);
    }

    @Override
    protected String getDefaultName() {
        return "Turtle";
    }

    @Override
    public float getWidth() {
        // A baby is 0.36 wide versus 1.2 for an adult, so the box shrinks to 30% of adult size.
        return this.isBaby() ? 0.36f : 1.2f;
    }

    @Override
    public float getHeight() {
        return this.isBaby() ? 0.12f : 0.4f;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        this.setDefaultMaxHealth(30);
        // Gives a home even if no saved data is loaded afterwards.
        this.data().setHomePosition(this.position.toInt());
    }

    @Override
    protected CloudTurtleData data() {
        return (CloudTurtleData) super.data();
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        // Missing home coordinates fall back to the current position
        Vector3i loaded = this.position.toInt();
        // Each axis falls back on its own, so a tag with only HomePosY keeps the current X and Z.
        data().setHomePosition(Vector3i.from(
                tag.containsKey("HomePosX") ? this.getInt(tag, "HomePosX", loaded.getX()) : loaded.getX(),
                tag.containsKey("HomePosY") ? this.getInt(tag, "HomePosY", loaded.getY()) : loaded.getY(),
                tag.containsKey("HomePosZ") ? this.getInt(tag, "HomePosZ", loaded.getZ()) : loaded.getZ()
        ));
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        Vector3i home = data().getHomePosition();
        // Written unconditionally, so a saved turtle always carries a full home on reload.
        tag.putInt("HomePosX", home.getX());
        tag.putInt("HomePosY", home.getY());
        tag.putInt("HomePosZ", home.getZ());
    }

    @Override
    protected Set<String> customKeys() {
        Set<String> keys = new HashSet<>(super.customKeys());
        keys.add("HomePosX");
        keys.add("HomePosY");
        keys.add("HomePosZ");
        return Set.copyOf(keys);
    }

    public Location getHome() {
        // Returns a new Location with zero yaw and pitch at the block position's float
        // coordinates.
        return Location.from(data().getHomePosition().toFloat(), 0f, 0f, this.level);
    }

    @Override
    public void setHome(Location home) {
        // Fractions are dropped by toInt when the block position is stored.
        Preconditions.checkArgument(home.getLevel() == this.level, "Home must be in the turtle's level");
        this.data().setHomePosition(home.getPosition().toInt());
    }

    @Override
    protected void onMature() {
        // Checked at maturation time, so the rule's value then decides whether the scute drops.
        if (this.level.getGameRules().<Boolean>get(GameRules.DO_MOB_LOOT)) {
            this.level.dropItem(this.position, ItemStack.from(ItemTypes.TURTLE_SCUTE));
        }
    }
}
