/*
 * Names the six cube faces; their declaration order sets the order points are sampled in.
 */
package io.github.norletra.facefireworks.geometry;

public enum HeadFace {
	FRONT,
	BACK,
	LEFT,
	RIGHT,
	TOP,
	BOTTOM
}
