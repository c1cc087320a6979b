/*
 * Holds one tile of a large image as a node in a tree: it loads its bitmap, draws it into its
 * bounds, and can split into finer child tiles when a deeper level is asked for. updateLevel walks
 * down to the leaves, which split into children and start loading them. As each child becomes
 * ready, the listener addChild installed moves it up to this tile's parent if there is one, and a
 * tile left with no children detaches itself. Drawing and transforms recurse through the children,
 * drawing the parent's bitmap first. Children and hotspots are copy-on-write lists, so each loop
 * works on a snapshot while load callbacks change the tree.
 */
package com.baidu.vr.phoenix.spin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import com.baidu.vr.phoenix.tile.LevelBean;
import com.baidu.vr.phoenix.tile.TileBean;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.utils.BdvrLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**显示大图的分块
 *这些分块是会树结构产生下一层的分块
 *最终会生成很多大图形状的块，他们呈树结构
 */
public class SpinTile {

    private static final String TAG = "SpinTile";

    public interface TileLoadListener {
        void onReady(SpinTile tile);
        void onLoadFailed(SpinTile tile, String error);
    }

    /**
     * Set only after a bitmap arrives; until then draw does nothing for this tile or its children.
     */
    private boolean ready = false;

    private Context context;

    private TileBean tileInfo;
    /**分块从所有图片获取额
     * 此分层的level 与分块运算的结果一致
     */
    private LevelBean level;

    private CopyOnWriteArrayList<SpinTile> children;

    private SpinTile parent;

    private TileLoadListener listener;

    private CopyOnWriteArrayList<SpinHotspot> hotspots;

    public SpinTile(Context context,TileBean tile){
        children = new CopyOnWriteArrayList<>();
        hotspots = new CopyOnWriteArrayList<>();
        this.tileInfo = tile;
        this.context=context;

        // A tile whose info is already loaded keeps level unset, and subdivide returns early for
        // it.
        if (!tileInfo.isLoaded()) {
            level = tile.getLevelBean();
        }

    }

    /**缩略网分子tile
     * 只有大图显示时才需要用
     * 生成下一层分块
     */
    private void subdivide() {
        if (tileInfo.isLoaded()) {
            return;
        }
        RectF bounds = tileInfo.getBounds();
        RectF clip = tileInfo.getClipRect();
        float width = bounds.width();
        float height = bounds.height();
        int tilesize = tileInfo.getLevel();

        // Each level up doubles the size: going up one level gives scale 2, and a 256 by 256 clip
        // with tilesize 256 then yields 2 rows and 2 columns of half-size bounds.
        int scale = 1 << (level.getLevel()-tileInfo.getLevelBean().getLevel());
        // Counts round up, so a partial edge gets its own tile. E.g. clip width 300, scale 2 and
        // tilesize 256 give 600 / 256, so 3 columns, with xRemaining 600 mod 256 = 88, and each
        // column spans 256/600 of the bounds width.
        int rowCount = (int) Math.ceil(clip.height() * scale / tilesize);
        int colCount = (int) Math.ceil(clip.width() * scale / tilesize);
        int xRemaining = ((int) clip.width() * scale) % tilesize;
        int yRemaining = ((int) clip.height() * scale) % tilesize;
        float tileWidth = tilesize * width / (clip.width() * scale);
        float tileHeight = tilesize * height / (clip.height() * scale);

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                float left = bounds.left + j * tileWidth;
                float top = bounds.top + i * tileHeight;
                float right = left + tileWidth;
                float bottom = top + tileHeight;

                float cleft = clip.left + j * tilesize;
                float ctop = clip.top + i * tilesize;
                float cright = cleft + tilesize;
                float cbottom = ctop + tilesize;
                // The last column ends exactly at the bounds' right edge instead of running past
                // it, and its clip covers only the xRemaining pixels; the last row does the same
                // vertically.
                if (xRemaining != 0) {
                    if (j == colCount - 1) {
                        right = bounds.right;
                        cright = cleft + xRemaining;
                    }
                }
                if (yRemaining != 0) {
                    if (i == rowCount - 1) {
                        bottom = bounds.bottom;
                        cbottom = ctop + yRemaining;
                    }
                }
                // Child col is parent col × scale + i and child row is parent row × scale + j.
                int col = tileInfo.getCol() * scale + i;
                int row = tileInfo.getRow() * scale + j;
                // Each child gets the target level, the same tilesize and the parent's image size,
                // directory and extension, so only its rectangles, row and column differ.
                TileBean childInfo = new TileBean();
                childInfo.setLevelBean(level);
                childInfo.setClipRect(new RectF(cleft, ctop, cright, cbottom));
                childInfo.setBounds(new RectF(left, top, right, bottom));
                childInfo.setLevel(tilesize);
                childInfo.setRow(row);
                childInfo.setCol(col);
                childInfo.setImageWidth(tileInfo.getImageWidth());
                childInfo.setImageHeight(tileInfo.getImageHeight());
                childInfo.setBaseDir(tileInfo.getBaseDir());
                childInfo.setExtension(tileInfo.getExtension());
                addChild(new SpinTile(context,childInfo));
            }
        }
        // Every child is added, which installs its load listener, before any child starts loading.
        loadChildren();
    }

    private void loadChildren() {
        for (SpinTile tile : children) {
            tile.load();
        }
    }

    /**
     * Leaves a tile with no parent untouched, so a tile already removed is not removed twice.
     */
    private void detachFromParent() {
        if (parent != null) {
            BdvrLogger.debug(TAG,"detachFromParent!"+this.getTileInfo().getCol()+" "+this.getTileInfo().getRow());
            parent.removeChild(this);
        }
    }

    /**
     * Clears the child's parent link, so a later detach of that child does nothing until it is
     * added somewhere else.
     */
    private void removeChild(SpinTile child) {
        if (children.contains(child)) {
            BdvrLogger.debug(TAG,"remove Child"+ child.toString());
            children.remove(child);
            child.parent = null;
        }
    }

    private void scheduleLoad(int row, int col) {
        if(!hasContext()){
            BdvrLogger.debug(TAG,"scheduleLoad context null!!");
            return;
        }
    }

    /**
     * False for a null context, or for an Activity that is finishing or destroyed; the destroyed
     * check runs only on API 17 and up, where isDestroyed exists. Any other context counts as
     * present.
     */
    private boolean hasContext() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity == null || activity.isFinishing()
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing without a live context; otherwise it queues the file path with ImageManager.
     * Success stores the bitmap and marks the tile ready before telling the listener. Failure
     * leaves ready false, so the tile stays undrawn.
     */
    public void load() {
        BdvrLogger.debug(TAG,"load "+tileInfo.getFilePath());
        if(!hasContext()){
            BdvrLogger.debug(TAG,"load context null!!");
            return;
        }
        //加载图片
        ImageManager.init(context).enqueue(tileInfo.getFilePath(), true, new ImageManager.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                BdvrLogger.debug(TAG,"on tile ResourceReady"+tileInfo.getFilePath());
                tileInfo.setBitmap(bitmap);
                ready = true;
                if (listener != null) {
                    listener.onReady(SpinTile.this);
                }
            }

            @Override
            public void onFailure(String url) {
                if (listener != null) {
                    listener.onLoadFailed(SpinTile.this, "spin tile load error");
                }
            }
        });
    }

    /**
     * 更换所有分块大图level
     */
    public void updateLevel(LevelBean newLevel) {
        // Only leaves act: a leaf adopts newLevel and splits when it is deeper than its current
        // level, and ignores equal or shallower levels. A tile with children passes the call on to
        // each child.
        if (children.isEmpty()) {
            if (level.getLevel() < newLevel.getLevel()) {
                level = newLevel;
                BdvrLogger.debug(TAG,"level to "+level.getLevel());
                subdivide();
            }
        } else {
            for (SpinTile child : children) {
                child.updateLevel(newLevel);
            }
        }
    }


    /**
     * 添加热点
     */
    public void addHotspot(SpinHotspot hotspot) {
        hotspots.add(hotspot);
    }

    /**
     * 移除热点
     */
    public void removeHotspot(SpinHotspot hotspot) {
        if (!hotspots.isEmpty() && hotspots.contains(hotspot)) {
            hotspots.remove(hotspot);
        }
    }

    public CopyOnWriteArrayList<SpinHotspot> getHotspots() {
        return hotspots;
    }

    public void setHotspots(CopyOnWriteArrayList<SpinHotspot> hotspots) {
        // Stores a copy, so later changes to the passed list do not reach this tile; getHotspots,
        // by contrast, returns the live list.
        this.hotspots = new CopyOnWriteArrayList<>(hotspots);
    }

    public void layOutHotspots() {
        for (SpinHotspot hotspot : hotspots) {
            hotspot.layOut();
        }
    }

    public void hideHotspots() {
        for (SpinHotspot hotspot : hotspots) {
            hotspot.hide();
        }
    }

    /**
     * 绘制分块
     */
    public void draw(Canvas canvas, Paint paint, Paint tilePaint) {
        // An unready tile returns before reaching its children, so the whole subtree under it
        // stays hidden.
        if (!ready) {
            return;
        }

        if (children.isEmpty()) {
            canvas.drawBitmap(tileInfo.getBitmap(), null, tileInfo.getBounds(), paint);//null 代表完全显示
            if (tilePaint != null) {
                canvas.drawRect(tileInfo.getBounds(), tilePaint);
            }
        } else {
            // The parent's bitmap is drawn first and each child over it, so finer loaded tiles
            // cover the coarse image; tilePaint outlines only leaves.
            canvas.drawBitmap(tileInfo.getBitmap(), null, tileInfo.getBounds(), paint);//null 代表完全显示
            for (SpinTile child : children) {
                child.draw(canvas, paint, tilePaint);
            }
        }
    }

    public TileBean getTileInfo() {
        return tileInfo;
    }

    /**
     * When the child becomes ready and this tile has a parent, the child moves up to that parent,
     * whose addChild replaces the child's listener. If that leaves this tile childless, it
     * detaches itself too. This tile's listener then hears onReady with this tile, while failures
     * pass on the child itself.
     */
    public void addChild(SpinTile child) {
        child.parent = this;
        children.add(child);

        child.setListener(new TileLoadListener() {
            @Override
            public void onReady(SpinTile tile) {
                if (parent != null) {
                    BdvrLogger.debug(TAG,"onReady!"+child.toString());
                    removeChild(tile);
                    parent.addChild(tile);
                    if (children.isEmpty()) {
                        detachFromParent();
                    }
                }
                if (listener != null) {
                    listener.onReady(SpinTile.this);
                }
            }

            @Override
            public void onLoadFailed(SpinTile tile, String error) {
                if (listener != null) {
                    listener.onLoadFailed(tile, error);
                }
            }
        });
    }

    /**
     * Maps the bounds through the matrix and stores the result, then applies the same matrix to
     * every child, so the whole subtree moves together.
     */
    public void transform(Matrix matrix) {
        RectF bounds = tileInfo.getBounds();
        matrix.mapRect(bounds);
        tileInfo.setBounds(bounds);

        for (SpinTile child : children) {
            child.transform(matrix);
        }
    }

    /**
     * Recurses down to the leaves and calls scheduleLoad on each with the same row and column.
     */
    public void scheduleLoadTree(int row, int col) {
        if (children.isEmpty()) {
            scheduleLoad(row, col);
        } else {
            for (SpinTile tile : children) {
                tile.scheduleLoadTree(row, col);
            }
        }
    }

    public void updateHotspots(RectF visibleRect, int imageWidth, int imageHeight, Matrix matrix) {

        // Only a tile whose info is loaded passes the matrix, visible rect and image size to its
        // hotspots; for any other tile the call changes nothing.
        if (tileInfo.isLoaded()) {
            for (SpinHotspot hotspot : hotspots) {
                hotspot.setDisplayMat(matrix);
                hotspot.setVisibleRect(visibleRect);
                hotspot.setDrawableH(imageHeight);
                hotspot.setDrawableW(imageWidth);
                hotspot.setVisibleRect(visibleRect);
            }
            return;
        }
    }

    public List<SpinTile> getChildren() {
        return children;
    }

    public void setListener(TileLoadListener listener) {
        this.listener = listener;
    }
}
