// Stand-in for the game's entity render manager (intermediary class_898): culls entities, fills their
// render states and draws them (a model and, for players, a name label) into the render queue.
package net.minecraft;

public class class_898 {
    /** Whether the entity is drawn this frame: its box is in the frustum. */
    public <E extends class_1297> boolean method_3950(E entity, class_4604 frustum, double camX, double camY, double camZ) {
        return frustum.isVisible(entity.dimensions().method_30231(entity.method_23317(), entity.method_23318(), entity.method_23321()));
    }

    /** The entity's render state for this frame. */
    public <E extends class_1297> class_10017 method_72977(E entity, float tickDelta) {
        class_10017 state = entity instanceof class_1657 ? new class_10055() : new class_10017();
        state.entityName = (entity instanceof class_1657 ? "player " : "entity ") + entity.method_5477().getString();
        state.field_61820 = 0xF000F0;
        state.field_61822 = 0.5f;
        if (entity instanceof class_1657 && entity != class_310.method_1551().field_1724) {
            state.field_53337 = entity.method_5477();
            state.field_53338 = new class_243(0, entity.dimensions().height() + 0.5, 0);
        }
        return state;
    }

    /** Draws the entity of the state at x/y/z (relative to the camera). */
    public <S extends class_10017> void method_72976(S state, class_12075 cameraState, double x, double y, double z,
                                                    class_4587 matrices, class_11659 queue) {
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        queue.submitModel(state.entityName, matrices);
        if (state.field_53337 != null && state.field_53338 != null) {
            matrices.method_22904(state.field_53338.field_1352, state.field_53338.field_1351, state.field_53338.field_1350);
            queue.submitLabel(state.field_53337, matrices);
        }
        matrices.method_22909();
    }
}
