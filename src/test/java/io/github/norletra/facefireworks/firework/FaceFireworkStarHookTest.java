/*
 * Checks that star crafting takes a face snapshot only when exactly one readable player head is in
 * the grid.
 */
package io.github.norletra.facefireworks.firework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.norletra.standin.StandInHost;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.crafting.CraftingInput;

class FaceFireworkStarHookTest {
    @Test
    void onlyExactlyOneReadableHeadGivesASnapshot() {
        // A head item whose static profile already carries a skin texture, so no profile lookup is
        // involved.
        ItemStack head = StandInHost.head(new ResolvableProfile.Static(StandInHost.profileWithSkin("Ava", "c".repeat(64))));
        ItemStack gunpowder = new ItemStack(Items.GUNPOWDER);
        assertTrue(FaceFireworkStarHook.findSnapshot(CraftingInput.of(List.of(gunpowder, head))).isPresent());
        // Two heads give no snapshot even though each is readable. Gunpowder in the grid is
        // ignored in both cases.
        assertEquals(Optional.empty(), FaceFireworkStarHook.findSnapshot(CraftingInput.of(List.of(head, gunpowder, head))));
    }
}
