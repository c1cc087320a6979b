/*
 * Represents one region of a face as a tree node that either loads its own image and draws it, or,
 * once refined, passes drawing down to finer child tiles. refine walks down to leaf tiles and
 * subdivides them. draw walks the same tree and, for each leaf, loads and draws it or stops
 * loading it depending on whether its sample points are near the camera's view direction. Each
 * child gets a listener from its parent: on its tenth draw it is moved up to the grandparent, and
 * a parent left with no children drops its texture and detaches itself. Images arrive through
 * TileProvider, which builds a URL from the plan.
 */
package com.baidu.vr.phoenix.mesh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import com.baidu.vr.phoenix.BDVRConfig;
import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.BitmapCallback;
import com.baidu.vr.phoenix.render.Camera;
import com.baidu.vr.phoenix.render.Shader;
import com.baidu.vr.phoenix.geometry.TilePlan;
import com.baidu.vr.phoenix.render.texture.BitmapTexture;
import com.baidu.vr.phoenix.render.texture.Texture;
import com.baidu.vr.phoenix.render.util.BufferUtils;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.utils.BdvrLogger;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tile extends Mesh {
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    /**
     * A CopyOnWriteArrayList lets draw and refine iterate while a listener adds or removes
     * children mid-loop. release sets this to null, so getChildren returns null afterwards.
     */
    private CopyOnWriteArrayList<Tile> children = new CopyOnWriteArrayList<>();
    private Tile parent;
    private Texture loadTask;
    /**
     * These flags are package-private so TileProvider can read released and set loaded. In this
     * code, loaded becomes true only through TileProvider.onImageCleared.
     */
    boolean released;
    boolean loaded;

    TilePlan plan;
    String face;
    Context context;
    private float[] positions;
    private float[] samplePoints;
    /**
     * The level this tile has been refined to. It starts at the plan's level, and refine raises it
     * before subdivide, which compares it with the plan's own level.
     */
    private int level;
    private boolean loading;
    private TileListener listener;

    /**
     * Counts completed draws up to 10, so the listener fires once, on the tenth.
     */
    private int drawCount = 0;

    /**
     * With a null plan, level stays 0 and loadBuffers and subdivide return without doing anything.
     */
    public Tile(TilePlan planModel, String face) {
        this.plan = planModel;
        this.face = face;
        if (planModel != null) {
            level = planModel.getCurrentLevel();
        }
    }

    /**
     * Debug overlay. The bitmap is copied as mutable ARGB_8888 so a Canvas can draw on it, and the
     * red 40px text "row levelface column" starts at the bitmap's center.
     */
    private Bitmap drawLabel(Bitmap bitmap) {
        String label = plan.formatRow() + " " + plan.getCurrentLevel() +
                face + " " + plan.formatColumn();
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(40);
        paint.setColor(Color.parseColor("#ff0000"));
        canvas.drawText(label, newBitmap.getWidth() / 2, newBitmap.getHeight() /
                2, paint);
        return newBitmap;
    }

    /**
     * Geometry comes from TileGeometry using the face and the plan's corners, and samplePoints is
     * kept for isVisible. The vertex count given to the mesh is the index count, because
     * drawElements reads indices. The texture is only created here; loading waits until draw finds
     * the tile visible.
     */
    private void loadBuffers(Mesh mesh) {
        if (plan == null) {
            return;
        }
        this.positions = TileGeometry.createVertices(face, plan.getCorners());
        this.samplePoints = TileGeometry.createSamplePoints(face, plan.getCorners());
        short[] indices = TileGeometry.indices;
        float[] texCoords = TileGeometry.createTexCoords(face);

        vertexBuffer = BufferUtils.toFloatBuffer(positions);
        texCoordBuffer = BufferUtils.toFloatBuffer(texCoords);
        indexBuffer = BufferUtils.toShortBuffer(indices);
        mesh.setIndices(indexBuffer);
        mesh.setVertices(0, vertexBuffer);
        mesh.setTexCoords(0, texCoordBuffer);
        mesh.setVertexCount(indices.length);
        loadTask = new BitmapTexture(new TileProvider(this));
    }

    // Splits this tile into child tiles of the current level; the last row and column may be smaller.
    private void subdivide() {
        if (plan == null) {
            return;
        }
        // Example: sizes [512, 1024, 1800], refined from level 1 to 2, parent row 2 and column 2
        // with a 264-pixel square. times = 2, nextRow = nextColumn = 2, and nextWidth = nextHeight
        // = 1800 - 1024 = 776. That gives rowLen = columnLen = 2, with the last row and column 264
        // wide.
        float tileSize = plan.getSizes().get(0);
        float faceSize = plan.getSizes().get(level);
        // level already holds the new level here, while the plan keeps this tile's level, so times
        // is the number of children per side at full size. Rows and columns are 1-based, hence the
        // minus 1.
        int times = (int) Math.pow(2.0, level - plan.getCurrentLevel());
        int nextRow = (plan.getRow() - 1) * times;
        int nextColumn = (plan.getColumn() - 1) * times;
        float nextWidth = faceSize - tileSize * nextColumn;
        float nextHeight = faceSize - tileSize * nextRow;
        // A full square parent gets children spanning tileSize * times both ways. If only its
        // width equals tileSize, only the width is capped; otherwise only the height is. Any other
        // span runs to the face edge, so tiles at the edge stop at the border.
        if (plan.getHeight() == plan.getWidth()) {
            if (plan.getHeight() == tileSize && plan.getWidth() ==
                    tileSize) {
                nextHeight = tileSize * times;
                nextWidth = nextHeight;
            }
        } else if (plan.getWidth() == tileSize) {
            nextWidth = tileSize * times;
        } else {
            nextHeight = tileSize * times;
        }
        int rowLen = (int) Math.ceil(nextHeight / tileSize);
        int columnLen = (int) Math.ceil(nextWidth / tileSize);
        // A nonzero remainder makes the last column or row that many units wide instead of
        // tileSize.
        int lastColumnWidth = (int) (nextWidth % tileSize);
        int lastRowHeight = (int) (nextHeight % tileSize);
        float w = tileSize;
        float h = tileSize;
        float[] rectSubdivide = new float[12];
        // The face is centered on the origin: x grows from -faceSize/2 at the left edge, y falls
        // from +faceSize/2 at the top, and each corner's third value is -faceSize/2.
        float top = -faceSize / 2.0f;
        float start = faceSize / 2.0f;
        int index;
        for (int row = 0; row < rowLen; row++) {
            for (int column = 0; column < columnLen; column++) {
                index = 0;
                float x = top + tileSize * (nextColumn + column);
                float y = start - tileSize * (nextRow + row);
                // Writes four corners as x, y, z in the order top-left, top-right, bottom-left,
                // bottom-right. w and h keep the size of the last corner written, which is the
                // same for all four.
                for (int tableRow = 0; tableRow < 2; tableRow++) {
                    for (int tableColumn = 0; tableColumn < 2; tableColumn++) {
                        if (lastColumnWidth != 0 && column == columnLen - 1) {
                            rectSubdivide[index++] = x + (tableColumn *
                                    lastColumnWidth);
                            w = lastColumnWidth;
                        } else {
                            rectSubdivide[index++] = x + tableColumn *
                                    tileSize;
                            w = tileSize;
                        }
                        if (lastRowHeight != 0 && row == rowLen - 1) {
                            rectSubdivide[index++] = y - tableRow * lastRowHeight;
                            h = lastRowHeight;
                        } else {
                            rectSubdivide[index++] = y - tableRow * tileSize;
                            h = tileSize;
                        }
                        rectSubdivide[index++] = top;
                    }
                }
                TilePlan childPlan = new TilePlan();
                childPlan.setRow(nextRow + 1 + row);
                childPlan.setColumn(nextColumn + 1 + column);
                childPlan.setCorners(rectSubdivide);
                childPlan.setSizes(plan.getSizes());
                childPlan.setCurrentLevel(level);
                childPlan.setHeight(h);
                childPlan.setWidth(w);
                childPlan.setUrl(plan.getUrl());
                childPlan.setUrlTemplate(plan.getUrlTemplate());
                addChild(new Tile(childPlan, face));
                // A fresh array for each child, because setCorners keeps the reference rather than
                // copying.
                rectSubdivide = new float[12];
            }
        }
        // Resources load only after every child is created, and each child reuses this tile's
        // context.
        for (Tile child : children) {
            child.loadResources(context);
        }
    }

    private void removeFromParent() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    private void removeChild(Tile tile) {
        if (children.contains(tile)) {
            children.remove(tile);
            tile.parent = null;
        }
    }

    /**
     * An Activity counts as alive unless it is finishing or, on API 17 and later, destroyed. Any
     * other non-null context counts as alive.
     */
    final boolean isContextAlive() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return (!activity.isFinishing()) && (!(Build.VERSION
                    .SDK_INT >= Build.VERSION_CODES
                    .JELLY_BEAN_MR1 && activity.isDestroyed()));
        } else {
            return true;
        }
    }

    /**
     * If no image has finished loading, this only clears loading, so the next visible draw calls
     * load again. A loaded texture is released and both flags reset, unless the tile is already
     * released.
     */
    private void stopLoading() {
        if (!loading || !loaded) {
            loading = false;
            return;
        }
        if (loadTask == null || released) {
            return;
        }
        loadTask.release();
        loading = false;
        loaded = false;
    }

    // A tile counts as visible when any of its sample points lies within half the field of view plus a margin.
    private boolean isVisible(Camera camera) {
        // 25 points of three floats each means samplePoints must hold at least 75 values. Example:
        // a 90° field of view accepts points up to 45 + 10 = 55° from the view direction.
        int points = 25;
        for (int i = 0; i < points; i++) {
            int index = i * 3;
            float x = samplePoints[index];
            float y = samplePoints[index + 1];
            float z = samplePoints[index + 2];
            float angle = angleTo(camera, x, y, z);
            float halfFov = camera.getFov() / 2;
            float fovMargin = 10f;
            float visibleAngle = halfFov + fovMargin;
            if (angle <= visibleAngle) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadResources(Context context) {
        this.context = context;
        loadBuffers(this);
    }

    public void setListener(TileListener listener) {
        this.listener = listener;
    }

    /**
     * Only leaf tiles draw. A tile with children passes the call on and never loads or unloads its
     * own texture here.
     */
    public void draw(Shader shader, Camera camera) {
        if (children != null && children.size() > 0) {
            for (Tile child : children) {
                child.draw(shader, camera);
            }
        } else {
            if (loadTask == null || released) {
                return;
            }
            if (isVisible(camera)) {
                // create runs on every visible frame, but load runs only once until stopLoading
                // clears loading.
                loadTask.create();
                if (!loading) {
                    loading = true;
                    loadTask.load();
                }
                loadTask.bind(shader);
                // Until the image has arrived, the texture is bound but no geometry is drawn.
                if (!loaded) {
                    return;
                }
                bindVertices(shader, 0);
                bindTexCoords(shader, 0);
                drawElements();
                if (drawCount < 10) {
                    drawCount++;
                    if (listener != null && drawCount == 10) {
                        listener.onTileReady(this);
                    }
                }
            } else {
                stopLoading();
            }
        }
    }

    /**
     * Marks the tile released first, so TileProvider callbacks and draw skip it. It then releases
     * the whole subtree and detaches this tile from its parent.
     */
    public void release() {
        released = true;
        if (loadTask != null) {
            loadTask.release();
            loadTask = null;
        }
        plan = null;
        listener = null;

        for (Tile child : children) {
            child.release();
        }
        children.clear();
        children = null;
        removeFromParent();
    }

    public List<Tile> getChildren() {
        return children;
    }

    /**
     * Only leaves subdivide, and only when newLevel exceeds their level; an equal or lower level
     * leaves the tree unchanged.
     */
    public void refine(int newLevel) {
        if (children.isEmpty()) {
            if (level < newLevel) {
                level = newLevel;
                BdvrLogger.debug("BDVRLOG-VRPLAYER", "level to " + level + "\uff0c face = " + face);
                subdivide();
            }
        } else {
            for (Tile child : children) {
                child.refine(newLevel);
            }
        }
    }

    /**
     * The listener captures this tile. When a child reaches its tenth draw, it is re-added under
     * this tile's parent, which gives it a new listener tied to that parent, and removed here.
     * Once no children remain, this tile drops its texture and detaches itself. A tile with no
     * parent ignores the event.
     */
    public void addChild(Tile tile) {
        tile.parent = this;
        children.add(tile);
        tile.listener = new TileListener() {
            @Override
            public void onTileReady(Tile tile) {
                if (parent != null) {
                    parent.addChild(tile);
                    if (children.contains(tile)) {
                        children.remove(tile);
                    }
                    if (children.isEmpty()) {
                        if (loadTask != null) {
                            loadTask.release();
                            loadTask = null;
                        }
                        removeFromParent();
                    }
                }
            }
        };
    }

    public interface TileListener {
        void onTileReady(Tile tile);
    }

    /**
     * Supplies tile images to the texture. Each request builds a URL from the tile's plan and
     * fetches the image through ImageManager.
     */
    static class TileProvider implements BDVRRender.ImageProvider {

        final Tile tile;

        TileProvider(Tile tile) {
            this.tile = tile;
        }

        @Override
        public void onImageReady(final BitmapCallback callback) {
            if (!tile.isContextAlive() || tile.released) {
                BdvrLogger.debug("BDVRLOG-VRPLAYER", "onProvideBitmap context " +
                        "null!!");
                return;
            }
            // Example with plain numbering: face "f", level 2, row 3 and column 4 give the base
            // URL followed by "f/l2/3/l2_f_3_4.jpg".
            String url = String.format("%s%s/l%d/%s/l%d_%s_%s_%s.jpg", tile
                    .plan.getUrl(), tile.face, tile.plan.getCurrentLevel(),
                    tile.plan.formatRow(), tile.plan.getCurrentLevel(), tile
                            .face, tile.plan.formatRow(),
                    tile.plan.formatColumn());
            BdvrLogger.debug("BDVRLOG-VRPLAYER", "load url: " + url);
            ImageManager.init(tile.context).enqueue(url, true, new
                    ImageManager.LoadCallback() {
                @Override
                public void onSuccess(Bitmap result, String url) {
                    // A tile released while its download was in flight discards the result. In
                    // debug mode the bitmap gets the label overlay.
                    if (callback != null && !tile.released) {
                        callback.onBitmapReady(BDVRConfig.isDebug() ? tile.drawLabel
                                (result) : result);
                    }
                }

                @Override
                public void onFailure(String url) {
                }
            });
        }

        @Override
        public void onImageCleared() {
            // This is the only place in this code that sets loaded, which lets draw start drawing
            // this tile's geometry.
            tile.loaded = true;
        }
    }
}
