/*
 * Parses /setblock as three ints, a block type and an optional mode, then places that type's
 * default state at the position in the sender's level. execute compares the new state with the one
 * already there. It fails with no-change for an identical state or for KEEP over a non-air block,
 * breaks the old block first only in DESTROY, and reports out-of-world when the level refuses the
 * write. The four- and five-argument forms run the same execute, which tells them apart with
 * hasArgument.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.command.AdvertisedCommand;

/**
 * {@code /setblock <x> <y> <z> <block> [replace|destroy|keep]}: places the block's default state in
 * the sender's level, the old block broken with its loot for {@link SetBlockMode#DESTROY}, and only
 * in air for {@link SetBlockMode#KEEP}.
 */
public class SetBlockCommand extends AdvertisedCommand {

    public SetBlockCommand() {
        super("setblock", "commands.setblock.description", "cloudburst.command.setblock");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        // Each coordinate takes the whole int range, so a position outside the world still parses
        // and is caught only by setBlockState; executes on both the block and mode nodes makes the
        // mode optional.
        builder.then(Commands.argument("x", CommandArgumentTypes.integer(Integer.MIN_VALUE, Integer.MAX_VALUE))
                .then(Commands.argument("y", CommandArgumentTypes.integer(Integer.MIN_VALUE, Integer.MAX_VALUE))
                        .then(Commands.argument("z", CommandArgumentTypes.integer(Integer.MIN_VALUE, Integer.MAX_VALUE))
                                .then(Commands.argument("block", arguments.block(null)).executes(this::executeCommand)
                                        .then(Commands.argument("mode", CommandArgumentTypes.fixedEnumNamed("mode", "SetBlockMode",
                                                "replace", "destroy", "keep")).executes(this::executeCommand))))));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        Level level = context.getSource().level();
        Vector3i position = Vector3i.from(this.<Integer>argumentValue(context, "x"), this.<Integer>argumentValue(context, "y"),
                this.<Integer>argumentValue(context, "z"));
        // Only the type's default state is placed; no block properties can be chosen here.
        BlockState state = this.<BlockType>argumentValue(context, "block").getDefaultState();
        // The mode is one of the three fixed names; uppercasing with Locale.ROOT maps "destroy" to
        // DESTROY whatever the default locale is, and no mode means REPLACE.
        SetBlockMode mode = hasArgument(context, "mode")
                ? SetBlockMode.valueOf(this.<String>argumentValue(context, "mode").toUpperCase(Locale.ROOT)) : SetBlockMode.REPLACE;
        BlockState current = level.getBlockState(position);
        // && binds tighter than ||, so this reads: the same state, or KEEP over anything but air.
        // States are compared by reference.
        if (current == state || mode == SetBlockMode.KEEP && current != BlockStates.AIR) {
            return failure(context, Component.translatable("commands.setblock.noChange"));
        }
        if (mode == SetBlockMode.DESTROY) {
            // Breaking comes before the write, so in DESTROY the old block is broken and then
            // replaced by the new state.
            level.breakBlock(position);
        }
        // A false return is reported as a position outside the world.
        if (!level.setBlockState(position, state)) {
            return failure(context, Component.translatable("commands.setblock.outOfWorld"));
        }
        return broadcastSuccess(context, Component.translatable("commands.setblock.success"));
    }
}
