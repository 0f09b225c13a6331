/*
 * Checks a per-budget reservation counter with separate unit and packet limits. Each cost is
 * multiplied by the number of recipients. A reservation either adds both amounts or adds nothing.
 * The two-argument form charges the same amount to units and packets. The single-argument
 * constructor leaves a packet limit of 9216.
 */
package io.github.norletra.facefireworks.render;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FaceRenderBudgetTest {
    @Test
    void reservesUpToTheLimitAndFailureReservesNothing() {
        FaceRenderBudget budget = new FaceRenderBudget(100, 1_000);
        // 30 × 3 recipients charges 90 to both units and packets.
        assertTrue(budget.tryReserve(30, 3));
        // 90 + 11 = 101 exceeds 100, and the failed call leaves the used counts at 90.
        assertFalse(budget.tryReserve(11, 1));
        assertEquals(90, budget.used());
        assertEquals(90, budget.usedPackets());
        assertTrue(budget.tryReserve(5, 2));
        assertEquals(0, budget.remaining());
        assertFalse(budget.tryReserve(1, 1));
        assertEquals(100, budget.used());
        assertEquals(100, budget.usedPackets());
    }

    @Test
    void packetLimitIsCheckedSeparately() {
        FaceRenderBudget budget = new FaceRenderBudget(1_000, 10);
        // 11 packets exceed the limit of 10, so the call fails, and its 1 unit is not charged
        // either.
        assertFalse(budget.tryReserve(1, 11, 1));
        assertEquals(0, budget.used());
        // 200 × 2 = 400 units and 5 × 2 = 10 packets, which fills the packet limit exactly.
        assertTrue(budget.tryReserve(200, 5, 2));
        assertEquals(400, budget.used());
        assertEquals(10, budget.usedPackets());
        assertFalse(budget.tryReserve(1, 1, 1));
        assertEquals(400, budget.used());
        // A zero-packet reservation still succeeds after the packet limit is full.
        assertTrue(budget.tryReserve(600, 0, 1));
        assertEquals(1_000, budget.used());

        FaceRenderBudget defaultPackets = new FaceRenderBudget(100_000);
        // Shows the single-argument constructor's packet limit is 9216: one more fails, 9216
        // succeeds and leaves no packets.
        assertFalse(defaultPackets.tryReserve(9_217, 1));
        assertTrue(defaultPackets.tryReserve(9_216, 1));
        assertEquals(0, defaultPackets.remainingPackets());
    }

    @Test
    void zeroRecipientsCostNothing() {
        FaceRenderBudget budget = new FaceRenderBudget(0, 0);
        // With zero recipients both products are 0, so even maximal counts pass under zero limits.
        assertTrue(budget.tryReserve(Integer.MAX_VALUE, Integer.MAX_VALUE, 0));
        assertEquals(0, budget.used());
        assertEquals(0, budget.usedPackets());
    }

    @Test
    void negativeCountsThrow() {
        FaceRenderBudget budget = new FaceRenderBudget(100, 100);
        // A negative units, packets or recipients argument throws, and nothing is reserved.
        assertAll(
                () -> assertThrows(IllegalArgumentException.class, () -> budget.tryReserve(-1, 0, 1)),
                () -> assertThrows(IllegalArgumentException.class, () -> budget.tryReserve(0, -1, 1)),
                () -> assertThrows(IllegalArgumentException.class, () -> budget.tryReserve(0, 0, -1)));
        assertEquals(0, budget.used());
    }

    @Test
    void largeProductsDoNotWrap() {
        FaceRenderBudget budget = new FaceRenderBudget(Integer.MAX_VALUE, Integer.MAX_VALUE);
        // 65536 * 65536 wraps to 0 in int arithmetic
        assertFalse(budget.tryReserve(65_536, 0, 65_536));
        // The 65536 × 65536 product on the packet side must also be seen as too large.
        assertFalse(budget.tryReserve(0, 65_536, 65_536));
        // MAX_VALUE × 2 recipients exceeds the limit instead of wrapping negative.
        assertFalse(budget.tryReserve(Integer.MAX_VALUE, 2));
        assertEquals(0, budget.used());
        // MAX_VALUE × 1 fills the budget exactly. Afterwards even one more unit is refused.
        assertTrue(budget.tryReserve(Integer.MAX_VALUE, 1));
        assertEquals(Integer.MAX_VALUE, budget.used());
        assertFalse(budget.tryReserve(1, 1));
        assertEquals(0, budget.remaining());
    }
}
