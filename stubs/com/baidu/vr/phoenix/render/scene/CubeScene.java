// Stand-in for the VR renderer's cube scene (the renderer is not rebuilt here): loads six faces, runs the tiles.
package com.baidu.vr.phoenix.render.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.geometry.TilePlan;
import com.baidu.vr.phoenix.mesh.Tile;
import com.baidu.vr.phoenix.model.bean.PanoCubeMutiModel;
import com.baidu.vr.phoenix.render.Camera;
import com.baidu.vr.phoenix.render.Shader;
import com.baidu.vr.phoenix.render.texture.CubeFace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A cube: its provider is asked for the six faces, and onComplete follows once all six have a
 * bitmap. For a multi-resolution cube, one tile tree per face then starts at level 1 and is
 * refined as the fov narrows.
 */
public class CubeScene {
    /**
     * Takes the bitmap of one face.
     */
    public interface CubeProvider {
        void setBitmap(Bitmap bitmap);
    }

    private static final String FACES = "fblrud";

    private final Object provider;
    private final PanoCubeMutiModel tileModel;
    private final int tileUpdateDuration;
    private final Context context;
    private CubeFace[] faces;
    private boolean complete;
    private Tile[] tiles;
    private List<Integer> levelSizes;
    private int tileLevel;
    private long refinedAt;

    /**
     * @param provider a BDVRRender.CubemapProvider or CubeMutiProvider.
     * @param tileModel the multi-resolution cube whose tiles to run, or null.
     */
    public CubeScene(Object provider, PanoCubeMutiModel tileModel, int tileUpdateDuration, Context context) {
        this.provider = provider;
        this.tileModel = tileModel;
        this.tileUpdateDuration = tileUpdateDuration;
        this.context = context;
    }

    /**
     * Asks for the six faces, anew: faces of an earlier round are ignored.
     */
    public void load() {
        release();
        complete = false;
        faces = new CubeFace[6];
        for (int i = 0; i < 6; i++) {
            faces[i] = new CubeFace(this);
        }
        CubeFace[] round = faces;
        for (int i = 0; i < 6; i++) {
            if (provider instanceof BDVRRender.CubemapProvider) {
                ((BDVRRender.CubemapProvider) provider).onCubeFaceLoaded(round[i], i);
            } else {
                ((BDVRRender.CubeMutiProvider) provider).onFaceTileLoaded(round[i], i);
            }
        }
    }

    public void onFaceReady(CubeFace face) {
        if (complete || faces == null || !Arrays.asList(faces).contains(face)) {
            return;
        }
        for (CubeFace each : faces) {
            if (each.getBitmap() == null) {
                return;
            }
        }
        complete = true;
        startTiles();
        if (provider instanceof BDVRRender.CubemapProvider) {
            ((BDVRRender.CubemapProvider) provider).onComplete();
        } else {
            ((BDVRRender.CubeMutiProvider) provider).onComplete();
        }
    }

    /**
     * Roots are level 0, one per face, with the face's level-0 size (half of level 1); their
     * children are the level-1 tiles.
     */
    private void startTiles() {
        if (tileModel == null || tileModel.getTileSize() <= 0 || tileModel.getFaceSizes() == null
                || tileModel.getFaceSizes().isEmpty()) {
            return;
        }
        levelSizes = new ArrayList<>();
        levelSizes.add(tileModel.getTileSize());
        levelSizes.addAll(tileModel.getFaceSizes());
        float size = levelSizes.get(1) / 2f;
        float h = size / 2;
        tiles = new Tile[FACES.length()];
        tileLevel = 1;
        refinedAt = SystemClock.uptimeMillis();
        for (int i = 0; i < tiles.length; i++) {
            TilePlan plan = new TilePlan();
            plan.setRow(1);
            plan.setColumn(1);
            plan.setWidth(size);
            plan.setHeight(size);
            plan.setCorners(new float[]{-h, h, -h, h, h, -h, -h, -h, -h, h, -h, -h});
            plan.setSizes(levelSizes);
            plan.setUrl(tileModel.getUrl());
            plan.setUrlTemplate("%s%s/l%d/%s/l%d_%s_%s_%s.jpg");
            tiles[i] = new Tile(plan, FACES.substring(i, i + 1));
            tiles[i].loadResources(context);
            tiles[i].refine(1);
        }
    }

    /**
     * Draws the tiles; every tileUpdateDuration ms they are refined to the level that the fov
     * needs on a view viewHeight pixels high.
     */
    public void draw(Shader shader, Camera camera, int viewHeight) {
        if (tiles == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - refinedAt >= tileUpdateDuration) {
            refinedAt = now;
            int level = levelFor(camera.getFov(), viewHeight);
            if (level > tileLevel) {
                tileLevel = level;
                for (Tile tile : tiles) {
                    tile.refine(level);
                }
            }
        }
        for (Tile tile : tiles) {
            tile.draw(shader, camera);
        }
    }

    /**
     * The lowest level whose face, 90 degrees wide, has as many pixels across the fov as the view
     * has; the highest level at most.
     */
    private int levelFor(float fov, int viewHeight) {
        int level = 1;
        while (level < levelSizes.size() - 1 && levelSizes.get(level) * fov / 90f < viewHeight) {
            level++;
        }
        return level;
    }

    public void release() {
        if (tiles != null) {
            for (Tile tile : tiles) {
                tile.release();
            }
            tiles = null;
        }
        faces = null;
    }
}
