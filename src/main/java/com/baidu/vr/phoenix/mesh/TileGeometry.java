package com.baidu.vr.phoenix.mesh;

/**
 * Puts a tile on its cube face. Tile.subdivide writes the corners (top-left, top-right,
 * bottom-left, bottom-right) on the plane z = -extent/2 of a face seen from inside, in the pixels
 * of its level; here they are scaled to a cube of half-size 1 and turned to the face's side.
 */
final class TileGeometry {
    /**
     * Two triangles over the four corners.
     */
    static final short[] indices = {0, 2, 1, 1, 2, 3};

    private TileGeometry() {
    }

    static float[] createVertices(String face, float[] corners) {
        float[] vertices = new float[12];
        for (int i = 0; i < 4; i++) {
            place(face, corners, corners[i * 3], corners[i * 3 + 1], vertices, i * 3);
        }
        return vertices;
    }

    /**
     * A 5 x 5 grid over the tile, corners and edges included.
     */
    static float[] createSamplePoints(String face, float[] corners) {
        float[] points = new float[75];
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 5; column++) {
                float u = column / 4f;
                float v = row / 4f;
                float x = corners[0] + (corners[3] - corners[0]) * u;
                float y = corners[1] + (corners[7] - corners[1]) * v;
                place(face, corners, x, y, points, (row * 5 + column) * 3);
            }
        }
        return points;
    }

    /**
     * The whole image over the tile, its top row at the tile's top.
     */
    static float[] createTexCoords(String face) {
        return new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    }

    /**
     * Faces: f looks along -z, b along +z, l along -x, r along +x, u along +y (its bottom edge
     * meets f's top) and d along -y (its top edge meets f's bottom).
     */
    private static void place(String face, float[] corners, float x, float y, float[] out, int at) {
        float half = -corners[2];
        x /= half;
        y /= half;
        float[] point;
        switch (face) {
            case "b":
                point = new float[]{-x, y, 1};
                break;
            case "l":
                point = new float[]{-1, y, -x};
                break;
            case "r":
                point = new float[]{1, y, x};
                break;
            case "u":
                point = new float[]{x, 1, y};
                break;
            case "d":
                point = new float[]{x, -1, -y};
                break;
            default:
                point = new float[]{x, y, -1};
                break;
        }
        System.arraycopy(point, 0, out, at, 3);
    }
}
