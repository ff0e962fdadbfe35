// Stand-in for the command library, with only the members this server calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
