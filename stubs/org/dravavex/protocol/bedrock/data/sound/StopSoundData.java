// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.sound;

/**
 * Stops the sound a ClientboundUpdateSoundDataPacket names.
 */
public class StopSoundData {
}
