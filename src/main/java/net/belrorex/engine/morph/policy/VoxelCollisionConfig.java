package net.belrorex.engine.morph.policy;

import net.belrorex.engine.config.ConfigSection;

/** Config section {@code voxelCollision}: no setting is read yet. */
public final class VoxelCollisionConfig extends ConfigSection {
}
