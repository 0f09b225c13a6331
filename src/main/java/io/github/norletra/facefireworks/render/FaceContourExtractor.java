/*
 * Builds the list of short edges that outline a head's texture cells, one list for the base layer
 * and one for the outer layer. For each face, it walks every horizontal, then every vertical, cell
 * boundary and decides whether an edge belongs there, with what colour, kind and emphasis from 1
 * to 4. Base faces always get their border edges and add inner edges only where the two
 * neighbouring colours differ enough. Outer faces draw a silhouette wherever a visible cell meets
 * an invisible one or the face edge, and judge inner edges by the same contrast test. The FRONT
 * face uses its own thresholds and a one-step emphasis boost throughout.
 */
package io.github.norletra.facefireworks.render;

import io.github.norletra.facefireworks.geometry.HeadFace;
import io.github.norletra.facefireworks.geometry.HeadTexture;
import io.github.norletra.facefireworks.skin.OuterRenderTexture;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Converts head texture cell boundaries into deterministic contour edges. */
final class FaceContourExtractor {
    private FaceContourExtractor() {
    }

    static List<ContourEdge> extractBase(HeadTexture texture) {
        Objects.requireNonNull(texture, "texture");
        List<ContourEdge> result = new ArrayList<>();
        for (HeadFace face : HeadFace.values()) {
            addBaseHorizontalEdges(result, texture, face);
            addBaseVerticalEdges(result, texture, face);
        }
        // Returned as an unmodifiable copy; order is face, then horizontal before vertical, then
        // boundary, then cell.
        return List.copyOf(result);
    }

    static List<ContourEdge> extractOuter(OuterRenderTexture texture) {
        Objects.requireNonNull(texture, "texture");
        List<ContourEdge> result = new ArrayList<>();
        for (HeadFace face : HeadFace.values()) {
            addOuterHorizontalEdges(result, texture, face);
            addOuterVerticalEdges(result, texture, face);
        }
        return List.copyOf(result);
    }

    /**
     * Exposes just the emphasis, which is 0 when the two colours fall below both thresholds.
     */
    static int emphasisForBoundary(HeadFace face, int firstRgb, int secondRgb) {
        return boundaryContrast(face, firstRgb, secondRgb).emphasis();
    }

    private static void addBaseHorizontalEdges(List<ContourEdge> result, HeadTexture texture, HeadFace face) {
        for (int boundary = 0; boundary <= HeadTexture.FACE_SIZE; boundary++) {
            for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
                // The top and bottom boundaries are always perimeter edges coloured by the single
                // cell they touch, regardless of contrast.
                if (boundary == 0) {
                    addHorizontal(result, face, boundary, column, texture.rgb(face, 0, column),
                            EdgeKind.PERIMETER, perimeterEmphasis(face));
                } else if (boundary == HeadTexture.FACE_SIZE) {
                    addHorizontal(result, face, boundary, column,
                            texture.rgb(face, 7, column), EdgeKind.PERIMETER, perimeterEmphasis(face));
                } else {
                    // Interior boundaries compare the cell above with the cell below and are
                    // skipped if the contrast is not meaningful.
                    int upper = texture.rgb(face, boundary - 1, column);
                    int lower = texture.rgb(face, boundary, column);
                    BoundaryContrast contrast = boundaryContrast(face, upper, lower);
                    if (contrast.meaningful()) {
                        addHorizontal(result, face, boundary, column, contourColor(upper, lower),
                                EdgeKind.INTERNAL, contrast.emphasis());
                    }
                }
            }
        }
    }

    private static void addBaseVerticalEdges(List<ContourEdge> result, HeadTexture texture, HeadFace face) {
        for (int boundary = 0; boundary <= HeadTexture.FACE_SIZE; boundary++) {
            for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
                // Same scheme as horizontal edges with rows and columns swapped: left and right
                // borders always, interior boundaries only on contrast.
                if (boundary == 0) {
                    addVertical(result, face, boundary, row, texture.rgb(face, row, 0),
                            EdgeKind.PERIMETER, perimeterEmphasis(face));
                } else if (boundary == HeadTexture.FACE_SIZE) {
                    addVertical(result, face, boundary, row,
                            texture.rgb(face, row, 7), EdgeKind.PERIMETER, perimeterEmphasis(face));
                } else {
                    int left = texture.rgb(face, row, boundary - 1);
                    int right = texture.rgb(face, row, boundary);
                    BoundaryContrast contrast = boundaryContrast(face, left, right);
                    if (contrast.meaningful()) {
                        addVertical(result, face, boundary, row, contourColor(left, right),
                                EdgeKind.INTERNAL, contrast.emphasis());
                    }
                }
            }
        }
    }

    private static void addOuterHorizontalEdges(
            List<ContourEdge> result,
            OuterRenderTexture texture,
            HeadFace face
    ) {
        for (int boundary = 0; boundary <= HeadTexture.FACE_SIZE; boundary++) {
            for (int column = 0; column < HeadTexture.FACE_SIZE; column++) {
                // At boundary 0 the upper row is -1 and at FACE_SIZE the lower row is off the
                // face; visible treats both as invisible, so face edges next to a visible cell
                // become silhouette edges.
                int upperRow = boundary - 1;
                int lowerRow = boundary;
                boolean upper = visible(texture, face, upperRow, column);
                boolean lower = visible(texture, face, lowerRow, column);
                // Two invisible cells produce nothing, and their colours are never read.
                if (!upper && !lower) {
                    continue;
                }
                // Exactly one side visible: the edge takes the visible cell's colour and
                // silhouette emphasis.
                if (upper != lower) {
                    int rgb = upper
                            ? texture.rgb(face, upperRow, column) : texture.rgb(face, lowerRow, column);
                    addHorizontal(result, face, boundary, column, rgb,
                            EdgeKind.OUTER_SILHOUETTE, outerSilhouetteEmphasis(face));
                } else {
                    int upperRgb = texture.rgb(face, upperRow, column);
                    int lowerRgb = texture.rgb(face, lowerRow, column);
                    BoundaryContrast contrast = boundaryContrast(face, upperRgb, lowerRgb);
                    if (contrast.meaningful()) {
                        addHorizontal(result, face, boundary, column, contourColor(upperRgb, lowerRgb),
                                EdgeKind.INTERNAL, contrast.emphasis());
                    }
                }
            }
        }
    }

    private static void addOuterVerticalEdges(
            List<ContourEdge> result,
            OuterRenderTexture texture,
            HeadFace face
    ) {
        for (int boundary = 0; boundary <= HeadTexture.FACE_SIZE; boundary++) {
            for (int row = 0; row < HeadTexture.FACE_SIZE; row++) {
                // Mirrors the horizontal pass: column -1 and column FACE_SIZE fall outside and
                // count as invisible.
                int leftColumn = boundary - 1;
                int rightColumn = boundary;
                boolean left = visible(texture, face, row, leftColumn);
                boolean right = visible(texture, face, row, rightColumn);
                if (!left && !right) {
                    continue;
                }
                if (left != right) {
                    int rgb = left
                            ? texture.rgb(face, row, leftColumn) : texture.rgb(face, row, rightColumn);
                    addVertical(result, face, boundary, row, rgb,
                            EdgeKind.OUTER_SILHOUETTE, outerSilhouetteEmphasis(face));
                } else {
                    int leftRgb = texture.rgb(face, row, leftColumn);
                    int rightRgb = texture.rgb(face, row, rightColumn);
                    BoundaryContrast contrast = boundaryContrast(face, leftRgb, rightRgb);
                    if (contrast.meaningful()) {
                        addVertical(result, face, boundary, row, contourColor(leftRgb, rightRgb),
                                EdgeKind.INTERNAL, contrast.emphasis());
                    }
                }
            }
        }
    }

    private static boolean visible(OuterRenderTexture texture, HeadFace face, int row, int column) {
        // The bounds checks run first so texture.visible is never asked about a cell off the face.
        return row >= 0 && row < HeadTexture.FACE_SIZE
                && column >= 0 && column < HeadTexture.FACE_SIZE
                && texture.visible(face, row, column);
    }

    private static BoundaryContrast boundaryContrast(HeadFace face, int first, int second) {
        // Colour distance is the straight-line RGB distance; for example first 0xFF0000 against
        // 0x000000 gives 255.
        int red = channel(first, 16) - channel(second, 16);
        int green = channel(first, 8) - channel(second, 8);
        int blue = channel(first, 0) - channel(second, 0);
        double color = Math.sqrt(red * red + green * green + blue * blue);
        int brightness = Math.abs(VisibilityAccentSelector.luminance(first)
                - VisibilityAccentSelector.luminance(second));
        int colorThreshold = face == HeadFace.FRONT
                ? FaceRenderConfig.CONTOUR_FRONT_COLOR_DISTANCE_THRESHOLD
                : FaceRenderConfig.CONTOUR_SECONDARY_COLOR_DISTANCE_THRESHOLD;
        int brightnessThreshold = face == HeadFace.FRONT
                ? FaceRenderConfig.CONTOUR_FRONT_LUMINANCE_DIFFERENCE_THRESHOLD
                : FaceRenderConfig.CONTOUR_SECONDARY_LUMINANCE_DIFFERENCE_THRESHOLD;
        // Either test alone is enough: a large hue change with equal brightness still counts.
        boolean meaningful = color >= colorThreshold || brightness >= brightnessThreshold;
        if (!meaningful) {
            return new BoundaryContrast(false, 0);
        }
        // Intensity is the larger of the two ratios to their threshold, so it is at least 1 here;
        // a ratio of 2.5 gives emphasis 3, and 1.2 gives 1.
        double intensity = Math.max(color / colorThreshold, (double) brightness / brightnessThreshold);
        int emphasis;
        if (intensity >= 3.0) {
            emphasis = 4;
        } else if (intensity >= 2.0) {
            emphasis = 3;
        } else if (intensity >= 1.35) {
            emphasis = 2;
        } else {
            emphasis = 1;
        }
        if (face == HeadFace.FRONT) {
            // FRONT edges are raised one level, capped at 4 so the ContourEdge range check still
            // holds.
            emphasis = Math.min(4, emphasis + 1);
        }
        return new BoundaryContrast(true, emphasis);
    }

    private static int perimeterEmphasis(HeadFace face) {
        // Border edges are kept faint, with FRONT one level above the others.
        return face == HeadFace.FRONT
                ? 2
                : 1;
    }

    private static int outerSilhouetteEmphasis(HeadFace face) {
        // Silhouette edges are the strongest fixed emphasis, with FRONT at the maximum of 4.
        return face == HeadFace.FRONT
                ? 4
                : 3;
    }

    private static int contourColor(int first, int second) {
        // The darker colour wins, and on equal luminance the first argument is kept.
        return VisibilityAccentSelector.luminance(first) <= VisibilityAccentSelector.luminance(second)
                ? first : second;
    }

    private static int channel(int rgb, int shift) {
        // The shift binds tighter than the mask, so this reads one 8-bit channel.
        return rgb >>> shift & 0xFF;
    }

    private static void addHorizontal(
            List<ContourEdge> result,
            HeadFace face,
            int row,
            int column,
            int rgb,
            EdgeKind kind,
            int emphasis
    ) {
        // row is a row boundary; the edge runs from column to column + 1 along it.
        result.add(new ContourEdge(face, column, row, column + 1, row, rgb, kind, emphasis));
    }

    private static void addVertical(
            List<ContourEdge> result,
            HeadFace face,
            int column,
            int row,
            int rgb,
            EdgeKind kind,
            int emphasis
    ) {
        // column is a column boundary; the edge runs from row to row + 1 along it.
        result.add(new ContourEdge(face, column, row, column, row + 1, rgb, kind, emphasis));
    }

    private record BoundaryContrast(boolean meaningful, int emphasis) {
    }

    enum EdgeKind {
        PERIMETER,
        INTERNAL,
        OUTER_SILHOUETTE
    }

    record ContourEdge(
            HeadFace face,
            int startColumnBoundary,
            int startRowBoundary,
            int endColumnBoundary,
            int endRowBoundary,
            int rgb,
            EdgeKind kind,
            int emphasis
    ) {
        ContourEdge {
            // Rejects emphasis outside 1 to 4, so callers must never pass the 0 that an
            // unmeaningful contrast carries.
            if (emphasis < 1 || emphasis > 4) {
                throw new IllegalArgumentException("emphasis must be between 1 and 4");
            }
        }
    }
}
