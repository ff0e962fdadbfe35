/*
 * Implements a hanging painting entity whose variant and facing are kept in a painting-specific
 * persistence object. Changing either one rebuilds the bounding box and respawns the painting for
 * anyone viewing it. Every 20 ticks the tick handler rechecks whether the wall still holds the
 * painting and breaks it if not. Damage is mapped to a break cause and sent down the same break
 * path, which fires a cancellable event, plays effects, may drop an item and removes the entity.
 * Placement helpers, NBT load/save and the add packet all rely on the same fit check and the same
 * variant-name mapping.
 */
package org.dravavex.server.entity.misc;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.entity.misc.Painting;
import org.dravavex.api.entity.misc.PaintingVariant;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.entity.EntitySpawnEvent;
import org.dravavex.api.event.entity.HangingBreakCause;
import org.dravavex.api.event.entity.HangingBreakEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.data.LevelEvent;
import org.dravavex.protocol.bedrock.packet.AddPaintingPacket;
import org.dravavex.server.entity.CloudDamageResult;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.data.CloudPaintingData;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.network.LevelEffectPacketFactory;

/**
 * Entity implementation of a {@link Painting} hanging entity.
 */
public class EntityPainting extends CloudEntity implements Painting {

  /**
   * Cached once, because values() builds a new array on every call.
   */
  private static final PaintingVariant[] VARIANTS = PaintingVariant.values();
  private static final int SUPPORT_CHECK_INTERVAL = 20;
  /**
   * Half the painting's depth along its facing axis, which is 1/32 of a block.
   */
  private static final float HALF_THICKNESS = 0.03125f;

  /**
   * The same object is handed to the superclass constructor, so both sides read and write one
   * shared state.
   */
  private final CloudPaintingData persistenceState;

  /**
   * Holds leftover ticks between support checks, so uneven tickDiff values still add up to a check
   * every 20 ticks.
   */
  private int supportCheckTicks;
  /**
   * Re-entrancy guard for breakPainting, so a break-event handler that damages this painting
   * cannot start a second break.
   */
  private boolean breaking;

  /** Creates a fresh entity state for a new painting. */
  public EntityPainting(EntityType<Painting> type, Location location) {
    this(type, location, new CloudPaintingData());
  }

  private EntityPainting(EntityType<Painting> type, Location location, CloudPaintingData state) {
    super(type, location, state);
    this.persistenceState = state;
  }

  @Override
  protected CloudPaintingData data() {
    return this.persistenceState;
  }

  @Override
  protected void initEntity() {
    this.setDefaultMaxHealth(1);
    super.initEntity();
  }

  @Override
  protected void loadCustom(NbtMap tag) {
    super.loadCustom(tag);
    // The stored byte is a horizontal index and is turned into a yaw by multiplying by 90, so 3
    // becomes 270. setRotation then snaps it.
    tag.listenForByte("Direction", facing -> this.setRotation(facing * 90f, 0f));
    // readVariant maps names it does not recognise to KEBAB.
    tag.listenForString("Motive", name -> this.setVariant(readVariant(name)));
  }

  @Override
  protected void saveCustom(NbtMapBuilder tag) {
    super.saveCustom(tag);
    // Stores the floored block position from anchor() as the tile coordinates.
    tag.putByte("Direction", (byte) this.getFacing().getHorizontalIndex());
    tag.putString("Motive", networkTitle(this.data().getVariant()));
    tag.putInt("TileX", this.anchor().getX());
    tag.putInt("TileY", this.anchor().getY());
    tag.putInt("TileZ", this.anchor().getZ());
  }

  @Override
  public PaintingVariant getVariant() {
    return this.data().getVariant();
  }

  @Override
  public void setVariant(PaintingVariant variant) {
    this.data().setVariant(Objects.requireNonNull(variant, "variant"));
    this.recalculateBoundingBox();
    this.refreshAppearance();
  }

  @Override
  public Direction getFacing() {
    return Direction.fromYaw(this.getYaw());
  }

  @Override
  public Direction getDirection() {
    return this.getFacing();
  }

  @Override
  public void setRotation(float yaw, float pitch) {
    // Snaps any yaw to the horizontal index of its direction times 90 and forces pitch to 0, so
    // the facing and the box always agree.
    super.setRotation(Direction.fromYaw(yaw).getHorizontalIndex() * 90f, 0f);
    this.recalculateBoundingBox();
    this.refreshAppearance();
  }

  /**
   * The add packet carries direction and motive, so viewers only see a change after a despawn and
   * respawn. Nothing is sent when there are no viewers.
   */
  private void refreshAppearance() {
    if (!this.getViewers().isEmpty()) {
      this.despawnFromAll();
      this.refreshViewers();
    }
  }

  @Override
  public void recalculateBoundingBox() {
    // A null variant falls back to KEBAB so that a box can still be built.
    this.boundingBox = bounds(this.anchor(), this.getFacing(),
        this.data().getVariant() == null ? PaintingVariant.KEBAB : this.data().getVariant());
  }

  @Override
  public boolean canCollide() {
    return false;
  }

  @Override
  public boolean entityBaseTick(int tickDiff) {
    this.supportCheckTicks += tickDiff;
    if (this.supportCheckTicks >= SUPPORT_CHECK_INTERVAL) {
      // Keeps the remainder: 19 stored plus a tickDiff of 3 gives 22, which runs a check and
      // leaves 2.
      this.supportCheckTicks %= SUPPORT_CHECK_INTERVAL;

      // VALID and UNLOADED both leave the painting in place, so it is never broken because a
      // neighbouring chunk is not loaded.
      Fit fit = this.checkFit(this.data().getVariant());
      if (fit == Fit.UNSUPPORTED) {
        this.breakPainting(HangingBreakCause.PHYSICS, null);
      } else if (fit == Fit.OBSTRUCTED) {
        this.breakPainting(HangingBreakCause.OBSTRUCTION, null);
      }
    }
    return !this.isClosed();
  }

  /**
   * Selects the largest painting variant that fits at this position.
   * <p>
   * The algorithm is: select the max area and if there are multiple arts with that area, randomly choose one using
   * reservoir sampling.
   *
   * @return {@code true} if any painting variant will fit here.
   */
  public boolean selectLargestVariant() {
    PaintingVariant selected = null;
    int largestArea = 0;
    int ties = 0;
    // Caches fit results by size, since checkFit reads only the variant's width and height. Widths
    // and heights must be 0 to 4, or the lookup throws.
    Fit[][] fitBySize = new Fit[5][5];

    for (PaintingVariant candidate : VARIANTS) {
      int width = candidate.getWidth();
      int height = candidate.getHeight();
      int area = width * height;

      // Variants with the same area are still considered, which lets ties take part in the random
      // pick.
      if (area < largestArea || !isPlaceable(candidate)) {
        continue;
      }

      Fit fit = fitBySize[width][height];
      if (fit == null) {
        fit = this.checkFit(candidate);
        fitBySize[width][height] = fit;
      }

      if (fit == Fit.VALID) {
        if (area > largestArea) {
          largestArea = area;
          ties = 0;
        }

        // Reservoir sampling: the k-th tied variant replaces the selection with chance 1/k. With
        // three ties, each ends up chosen with chance 1/3.
        ties++;
        if (ThreadLocalRandom.current().nextInt(ties) == 0) {
          selected = candidate;
        }
      }
    }

    // When nothing fits, the current variant is left unchanged.
    if (selected == null) {
      return false;
    }

    this.setVariant(selected);
    return true;
  }

  public boolean fitsWall() {
    return this.checkFit(this.data().getVariant()) == Fit.VALID;
  }

  public boolean spawnOnWall() {
    CloudLevel level = this.getLevel();
    // The level is captured first, so the spawn condition fails if the painting has moved to
    // another level before the recheck.
    return this.spawn(new EntitySpawnEvent(this), () -> this.getLevel() == level && this.fitsWall());
  }

  private Fit checkFit(PaintingVariant variant) {
    Vector3i anchor = this.anchor();
    Direction facing = this.getFacing();
    Direction left = facing.rotateCounterClockwise();
    Direction behind = facing.getOpposite();
    // Centres the grid on the anchor. For a 4x3 variant, (4-1)/2 = 1 and (3-1)/2 = 1, so the cells
    // span one block back to two blocks toward the left, and one below to one above.
    Vector3i start = anchor.sub(
        left.getStepX() * ((variant.getWidth() - 1) / 2),
        (variant.getHeight() - 1) / 2,
        left.getStepZ() * ((variant.getWidth() - 1) / 2)
    );
    BoundingBox bounds = bounds(anchor, facing, variant);

    for (int x = 0; x < variant.getWidth(); x++) {
      for (int y = 0; y < variant.getHeight(); y++) {
        Vector3i cell = start.add(left.getStepX() * x, y, left.getStepZ() * x);
        // Any cell outside build height counts as obstructed.
        if (this.getLevel().isOutsideBuildHeight(cell.getY())) {
          return Fit.OBSTRUCTED;
        }

        Block front = this.getLevel().getLoadedBlock(cell);
        Block back = this.getLevel().getLoadedBlock(behind.relative(cell));
        if (front == null || back == null) {
          return Fit.UNLOADED;
        }

        // A front cell fails if it holds an item frame or a block that collides with the
        // painting's box.
        if (isFrame(front.getState().getType())
            || this.getLevel().hasBlockCollision(this, front.getState(), cell, bounds)) {
          return Fit.OBSTRUCTED;
        }

        // The block behind each cell must be solid, or be a repeater or comparator.
        if (!back.getState().isSolid() && !isRedstoneSupport(back.getState().getType())) {
          return Fit.UNSUPPORTED;
        }
      }
    }

    // The first failing cell decides the result. After every cell passes, any other open painting
    // overlapping the box also counts as obstructed.
    return this.getLevel()
        .getNearbyEntities(bounds, entity -> entity != this && entity instanceof Painting && !entity.isClosed())
        .isEmpty() ? Fit.VALID : Fit.OBSTRUCTED;
  }

  @Override
  public CloudDamageResult damageWithResult(float amount, DamageSource source) {
    // Non-positive damage and immune sources are rejected before any event is fired.
    if (amount <= 0 || this.isDamageImmune(source)) {
      return CloudDamageResult.REJECTED;
    }

    CloudEntityDamageEvent damage = this.createDamageEvent(source, amount);
    this.getServer().getEventManager().fire(damage);
    if (damage.cancellation().isCancelled()) {
      return CloudDamageResult.CANCELLED;
    }

    // Event handlers may lower the damage to zero or close the entity, so these are checked again.
    if (damage.getDamage() <= 0 || this.isClosed() || !this.isAlive()) {
      return CloudDamageResult.REJECTED;
    }

    // Uses the causing entity when there is one, and the direct entity otherwise.
    Entity remover = source.getCausingEntity() == null ? source.getDirectEntity() : source.getCausingEntity();
    // An explosion takes precedence even when a remover exists.
    HangingBreakCause cause = source.getDamageType().is(DamageTypeTags.IS_EXPLOSION)
        ? HangingBreakCause.EXPLOSION
        : remover == null ? HangingBreakCause.DEFAULT : HangingBreakCause.ENTITY;

    // If the break event is vetoed, the damage is reported as CANCELLED.
    return this.breakPainting(cause, remover) ? CloudDamageResult.HANDLED : CloudDamageResult.CANCELLED;
  }

  private boolean breakPainting(HangingBreakCause cause, @Nullable Entity remover) {
    if (this.breaking || this.isClosed()) {
      return false;
    }

    this.breaking = true;
    try {
      HangingBreakEvent event = new HangingBreakEvent(this, cause, remover);
      this.getServer().getEventManager().fire(event);
      // A handler may have closed the entity itself, in which case nothing more is done.
      if (event.cancellation().isCancelled() || this.isClosed()) {
        return false;
      }

      Vector3f center = center(this.boundingBox);
      this.getLevel().addLevelEvent(center, LevelEvent.SOUND_ITEMFRAME_BREAK, 0);
      this.getLevel().addChunkPacket(center, LevelEffectPacketFactory.blockDestruction(center, BlockStates.OAK_PLANKS, false));
      // Drops an item only if the gamerule allows it and the break is an explosion or the remover
      // is not a creative player.
      if (this.getLevel().getGameRules().get(GameRules.DO_ENTITY_DROPS)
          && (cause == HangingBreakCause.EXPLOSION || !(remover instanceof Player player) || !player.isCreative())) {
        this.getLevel().dropItem(center, ItemStack.from(ItemTypes.PAINTING));
      }

      // The death state is entered before removal with cause DROP.
      this.enterDeathState();
      this.remove(EntityRemoveCause.DROP);
      return true;
    } finally {
      // Runs even if a handler throws, so the painting never stays locked against breaking.
      this.breaking = false;
    }
  }

  @Override
  public AddPaintingPacket createAddEntityPacket() {
    AddPaintingPacket packet = new AddPaintingPacket();
    packet.setUniqueEntityId(this.getUniqueId());
    packet.setRuntimeEntityId(this.getRuntimeId());
    // The packet position is the centre of the box, not the entity's stored position.
    packet.setPosition(center(this.boundingBox));
    packet.setDirection(this.getFacing().getHorizontalIndex());
    packet.setMotive(networkTitle(this.data().getVariant()));
    return packet;
  }

  private Vector3i anchor() {
    return Vector3i.from(this.position.getFloorX(), this.position.getFloorY(), this.position.getFloorZ());
  }

  private static BoundingBox bounds(Vector3i anchor, Direction facing, PaintingVariant variant) {
    Direction left = facing.rotateCounterClockwise();
    // Moves the centre 15/32 back from the block centre against the facing direction. With a half
    // depth of 1/32, the box runs from 0.5 to 0.4375 behind the centre, so its back face lies on
    // the block boundary.
    float x = anchor.getX() + 0.5f - facing.getStepX() * 0.46875f;
    float y = anchor.getY() + 0.5f + (variant.getHeight() % 2 == 0 ? 0.5f : 0f);
    float z = anchor.getZ() + 0.5f - facing.getStepZ() * 0.46875f;

    // Even sizes shift the centre half a block toward left or up. A 2x2 box then covers the anchor
    // and the next cell to the left and above, the same cells checkFit tests.
    if (variant.getWidth() % 2 == 0) {
      x += left.getStepX() * 0.5f;
      z += left.getStepZ() * 0.5f;
    }

    float halfWidth = variant.getWidth() / 2f;
    float halfHeight = variant.getHeight() / 2f;
    // The thin side lies along the facing axis, and the width lies along the other horizontal
    // axis.
    float halfX = facing.getStepX() == 0 ? halfWidth : HALF_THICKNESS;
    float halfZ = facing.getStepZ() == 0 ? halfWidth : HALF_THICKNESS;
    return new BoundingBox(x - halfX, y - halfHeight, z - halfZ, x + halfX, y + halfHeight, z + halfZ);
  }

  private static Vector3f center(BoundingBox box) {
    return Vector3f.from(
        (box.getMinX() + box.getMaxX()) / 2f,
        (box.getMinY() + box.getMaxY()) / 2f,
        (box.getMinZ() + box.getMaxZ()) / 2f
    );
  }

  private static boolean isFrame(BlockType type) {
    return type == BlockTypes.FRAME || type == BlockTypes.GLOW_FRAME;
  }

  private static boolean isRedstoneSupport(BlockType type) {
    return type == BlockTypes.POWERED_REPEATER
        || type == BlockTypes.UNPOWERED_REPEATER
        || type == BlockTypes.POWERED_COMPARATOR
        || type == BlockTypes.UNPOWERED_COMPARATOR;
  }

  private static boolean isPlaceable(PaintingVariant variant) {
    return switch (variant) {
      // These four are left out only of automatic selection. They can still be loaded or set
      // directly.
      case EARTH, WIND, WATER, FIRE -> false;
      default -> true;
    };
  }

  private static PaintingVariant readVariant(String name) {
    // The spaced name is matched specially before the general search.
    if (name.equalsIgnoreCase("Flaming Skull")) {
      return PaintingVariant.BURNING_SKULL;
    }

    for (PaintingVariant variant : VARIANTS) {
      // Accepts either the network title or the enum constant name, ignoring case.
      if (networkTitle(variant).equalsIgnoreCase(name) || variant.name().equalsIgnoreCase(name)) {
        return variant;
      }
    }

    return PaintingVariant.KEBAB;
  }

  private static String networkTitle(PaintingVariant variant) {
    return switch (variant) {
      case SKULL_AND_ROSES -> "SkullAndRoses";
      case DONKEY_KONG -> "DonkeyKong";
      case BURNING_SKULL -> "BurningSkull";
      // Listed constants keep their first letter and lowercase the rest, so AZTEC2 becomes
      // "Aztec2". Any other constant is lowercased completely.
      case EARTH, WIND, WATER, FIRE, KEBAB, AZTEC, ALBAN, AZTEC2, BOMB, PLANT,
           WASTELAND, WANDERER, GRAHAM, POOL, COURBET, SUNSET, SEA, CREEBET,
           MATCH, BUST, STAGE, VOID, WITHER, FIGHTERS, SKELETON, POINTER, PIGSCENE -> {
        String name = variant.name();
        yield name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
      }
      default -> variant.name().toLowerCase(Locale.ROOT);
    };
  }

  private enum Fit {
    VALID,
    /**
     * Kept apart from the failure results so the tick check can leave the painting alone while
     * blocks are not loaded.
     */
    UNLOADED,
    UNSUPPORTED,
    OBSTRUCTED
  }
}
