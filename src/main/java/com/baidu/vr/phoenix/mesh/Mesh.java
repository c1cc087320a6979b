/*
 * Holds a shape's drawing data in client-memory buffers: vertex positions and texture coordinates
 * in numbered slots, plus optional short indices. It binds these to a shader's attributes before
 * drawing. A caller binds the vertices and texture coordinates for a slot, then calls
 * drawElements, which draws triangles from the indices when present and straight from the vertex
 * array otherwise. Subclasses fill the buffers in loadResources.
 */
package com.baidu.vr.phoenix.mesh;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SparseArray;

import com.baidu.vr.phoenix.render.Camera;
import com.baidu.vr.phoenix.render.Shader;
import com.baidu.vr.phoenix.geometry.Vector3D;
import com.baidu.vr.phoenix.render.geometry.VectorMath;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class Mesh {

    /**
     * Buffers are keyed by slot number. A slot with nothing stored makes the matching bind call
     * return without touching GL state.
     */
    private SparseArray<FloatBuffer> texCoordBuffers =
            new SparseArray<FloatBuffer>(2);
    private SparseArray<FloatBuffer> vertexBuffers =
            new SparseArray<FloatBuffer>(2);
    private ShortBuffer indices;

    private int vertexCount;

    /**
     * Positions are read as three tightly packed floats per vertex. position(0) rewinds the buffer
     * because GL reads from the buffer's current position.
     */
    public void bindVertices(Shader shader, int index) {
        FloatBuffer vertexBuffer = getVertices(index);
        if (vertexBuffer == null) {
            return;
        }
        vertexBuffer.position(0);
        int aPosition = shader.getPositionHandle();
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPosition);
    }
    protected abstract void loadResources(Context context);

    /**
     * Texture coordinates are read as two tightly packed floats per vertex.
     */
    public void bindTexCoords(Shader shader, int index) {
        FloatBuffer bufferTexCoords = getTexCoords(index);
        if (bufferTexCoords == null) {
            return;
        }
        bufferTexCoords.position(0);
        int aTextureCoord = shader.getTextureCoordinateHandle();
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false,
                0, bufferTexCoords);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public FloatBuffer getVertices(int texIndex) {
        return vertexBuffers.get(texIndex);
    }

    public void setVertices(int slot, FloatBuffer vertices) {
        vertexBuffers.put(slot, vertices);
    }

    public FloatBuffer getTexCoords(int slot) {
        return texCoordBuffers.get(slot);
    }

    public void setTexCoords(int slot, FloatBuffer texCoords) {
        texCoordBuffers.put(slot, texCoords);
    }

    public ShortBuffer getIndices() {
        return indices;
    }

    public void setIndices(ShortBuffer indices) {
        this.indices = indices;
    }

    // Angle in degrees between the camera's viewing direction and the given point.
    public float angleTo(Camera camera, float x, float y, float z) {
        // The direction starts as (0, 0, -1) with w = 1 from the Vector3D constructor, so the view
        // matrix's translation is also applied before the angle is taken.
        Vector3D cameraVector = new Vector3D().setX(0f).setY(0f).setZ(-1f);
        cameraVector.transform(camera.getViewMatrix());
        float[] cameraDirection = new float[3];
        cameraDirection[0] = cameraVector.getX();
        cameraDirection[1] = cameraVector.getY();
        cameraDirection[2] = cameraVector.getZ();
        return (float) Math.toDegrees(VectorMath.angleBetween(cameraDirection,
                new float[]{x, y, z}));
    }

    /**
     * With indices, vertexCount is the number of indices to read, which is how Tile sets it;
     * without indices it is the number of vertices, three per triangle.
     */
    public void drawElements() {
        if (getIndices() != null) {
            getIndices().position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, getVertexCount(),
                    GLES20.GL_UNSIGNED_SHORT, getIndices());
        } else {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, getVertexCount());
        }
    }
}
