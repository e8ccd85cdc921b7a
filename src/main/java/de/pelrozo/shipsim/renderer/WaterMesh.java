/*
 * Renders the water surface as a fixed 85 by 85 vertex grid whose heights are read from the Water
 * height array on each update. The constructor allocates a Mesh with position and normal
 * attributes, uploads flat placeholder vertices and a fixed two-triangles-per-cell index list.
 * updateVertices2 places the grid around the view point using LODInfo offset tables whose spacing
 * widens away from the centre, samples heights through a wrapped index, accumulates face normals
 * into the vertices and uploads the buffer. mVertices is the one scratch buffer reused by every
 * upload.
 */
package de.pelrozo.shipsim.renderer;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import de.pelrozo.shipsim.util.Calc;
import de.pelrozo.shipsim.world.Water;

public class WaterMesh
{
  private final static int PATCHSIZE = 85;

  /**
   * Floats per vertex: three position then three normal, matching the attribute order given to the
   * Mesh.
   */
  private final static int FPV = 6;

  private final float[] mVertices = new float[PATCHSIZE * PATCHSIZE * FPV];

  private final LODInfo mLod = new LODInfo();

  public final Mesh mMesh;

  public WaterMesh()
  {
    // 85 * 85 = 7225 vertices and 84 * 84 * 6 = 42336 indices; the largest vertex index, 7224,
    // fits in a short.
    mMesh = new Mesh(
        false,
        PATCHSIZE * PATCHSIZE,
        (PATCHSIZE - 1) * (PATCHSIZE - 1) * 6,
        new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
        new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal"));

    createVertices();
    createIndices();
  }

  private void createIndices()
  {
    int idx = 0;
    short vidx;
    final short indices[] = new short[(PATCHSIZE - 1) * (PATCHSIZE - 1) * 6];
    for (int y = 0; y < PATCHSIZE - 1; y++)
    {
      vidx = (short) (y * PATCHSIZE);
      for (int x = 0; x < PATCHSIZE - 1; x++)
      {
        // Each cell with top-left vertex v becomes triangles (v+1, v, v+P) and (v+P+1, v+1, v+P),
        // where P is PATCHSIZE and v+P is the vertex one row down.
        indices[idx++] = (short) (vidx + 1);
        indices[idx++] = (vidx);
        indices[idx++] = (short) (vidx + PATCHSIZE);

        indices[idx++] = (short) (vidx + PATCHSIZE + 1);
        indices[idx++] = (short) (vidx + 1);
        indices[idx++] = (short) (vidx + PATCHSIZE);

        vidx++;
      }
    }
    mMesh.setIndices(indices);
  }

  /**
   * Flat grid at the origin with upward normals, a placeholder until updateVertices2 supplies real
   * positions.
   */
  private void createVertices()
  {
    int idx;

    idx = 0;
    for (int y = 0; y < PATCHSIZE; y++)
    {
      for (int x = 0; x < PATCHSIZE; x++)
      {
        mVertices[idx++] = 0.0f;
        mVertices[idx++] = 0.0f;
        mVertices[idx++] = 0.0f;

        // normal
        mVertices[idx++] = 0.0f;
        mVertices[idx++] = 1.0f;
        mVertices[idx++] = 0.0f;
      }
    }

    mMesh.setVertices(mVertices, 0, PATCHSIZE * PATCHSIZE * FPV);
  }

  public void updateVertices2(Water water, BoundingBox viewBoundingBox, Vector3 viewPOI)
  {
    float xc, yc, zc;
    int idx, LODIdx, posIdxX, posIdxY;

    // OPTME Optimize last for loop. Split loop and multiply LODX ansd LODX up to 8 times per
    // loop. Load from LOD table in a dummy var first. Then add to 4 NormalLODx[x] ...

    final float[] verts = mVertices;
    final float[] pos = water.getPositionArray();

    final float[] lodOffsetX = mLod.mOffsetX;
    final float[] lodOffsetZ = mLod.mOffsetZ;

    final int[] lodIndexOffsetX = mLod.mIdxOffsetX;
    final int[] lodIndexOffsetZ = mLod.mIdxOffsetZ;

    // Push vertices into buffer. Calculate and manipulate while we are at it!
    idx = 0;
    // OPTME Generate lod from center + grid offset, not POI
    // POI is somewhere inside one grid! Round to multiple of 4
    // TODO ... why is the precision so bad?
    int baseIdxX = Calc.round(viewPOI.x / Water.SCALE / 4f) * 4;
    // The snapped cell indices address the height array, and baseX/baseZ below are the same point
    // in world units.
    int baseIdxY = Calc.round(viewPOI.z / Water.SCALE / 4f) * 4;

    float baseX = baseIdxX * Water.SCALE;
    float baseZ = baseIdxY * Water.SCALE;

    float offset, best;
    // Fallback of 42, near the middle, used when no table entry passes the search below.
    int baseLODIdxX = PATCHSIZE * 2 / 4, baseLODIdxY = PATCHSIZE * 2 / 4;

    // Find next X LOD base
    offset = viewBoundingBox.min.x - viewPOI.x;
    // Picks the column whose world offset is the largest that still lies more than MAX_OFFSET
    // beyond the view box's minimum x edge; since the candidate is at most 84, the 85-wide window
    // fits within the 170-wide table.
    best = 99999f;
    for (int x = 0; x < PATCHSIZE; x++)
    {
      float d = offset - lodOffsetX[x];

      if (d < best && d > LODInfo.MAX_OFFSET)
      {
        best = d;
        baseLODIdxX = x;
      }
    }

    // Find next Z LOD base
    offset = viewBoundingBox.min.z - viewPOI.z;
    best = 99999f;
    for (int x = 0; x < PATCHSIZE; x++)
    {
      // Steps down column 0 of the Z table, one table row per iteration, since Z offsets vary only
      // by row.
      float d = offset - lodOffsetZ[x * 2 * PATCHSIZE];

      if (d < best && d > LODInfo.MAX_OFFSET)
      {
        best = d;
        baseLODIdxY = x;
      }
    }

    for (int y = 0; y < PATCHSIZE; y++)
    {
      // Index in LOD table
      LODIdx = baseLODIdxX + (baseLODIdxY + y) * 2 * PATCHSIZE;

      for (int x = 0; x < PATCHSIZE; x++)
      {
        xc = baseX + lodOffsetX[LODIdx];
        zc = baseZ + lodOffsetZ[LODIdx];

        posIdxX = baseIdxX + lodIndexOffsetX[LODIdx];
        posIdxY = baseIdxY + lodIndexOffsetZ[LODIdx];

        // XXX No absolute value, but wrapping is OK for now
        final int srcIndex = (posIdxY << Water.WIDTH_SHIFT) + posIdxX & Water.MODULO;
        yc = pos[srcIndex];

        // position
        verts[idx++] = xc;
        verts[idx++] = yc;
        verts[idx++] = zc;

        // normal
        verts[idx++] = 0.0f;
        verts[idx++] = 0.0f;
        verts[idx++] = 0.0f;

        LODIdx++;
      }
    }

    // Calculate vertex normals, one cell at a time: the last row and column start no cell
    int iThis, iNeighbor1, iNeighbor2, iNeighbor3;
    iThis = 0;
    for (int y = 0; y < PATCHSIZE - 1; y++)
    {
      iNeighbor1 = iThis + FPV;
      iNeighbor2 = iThis + PATCHSIZE * FPV;
      iNeighbor3 = iNeighbor2 + FPV;

      // The last column of each row starts no cell, which is why iThis skips one extra vertex
      // after the inner loop.
      for (int x = 0; x < PATCHSIZE - 1; x++)
      {
        float pX = verts[iThis + 0];
        float pY = verts[iThis + 1];
        float pZ = verts[iThis + 2];

        // Triangle upper left
        float uX = verts[iNeighbor1 + 0] - pX;
        float uY = verts[iNeighbor1 + 1] - pY;

        float vY = verts[iNeighbor2 + 1] - pY;
        float vZ = verts[iNeighbor2 + 2] - pZ;

        // Cross product of the down-edge and right-edge vectors, dropping terms that are zero
        // because vertices in one row share z and vertices in one column share x; the sum over up
        // to four cells is left unnormalized.
        xc = -uY * vZ;
        yc = uX * vZ;
        zc = -uX * vY;

        verts[iThis + 3] += xc;
        verts[iThis + 4] += yc;
        verts[iThis + 5] += zc;

        verts[iNeighbor1 + 3] += xc;
        verts[iNeighbor1 + 4] += yc;
        verts[iNeighbor1 + 5] += zc;

        verts[iNeighbor2 + 3] += xc;
        verts[iNeighbor2 + 4] += yc;
        verts[iNeighbor2 + 5] += zc;

        verts[iNeighbor3 + 3] += xc;
        verts[iNeighbor3 + 4] += yc;
        verts[iNeighbor3 + 5] += zc;

        iThis += FPV;
        iNeighbor1 += FPV;
        iNeighbor2 += FPV;
        iNeighbor3 += FPV;
      }
      iThis += FPV;
    }

    // update the mesh with the mVertices
    mMesh.updateVertices(0, mVertices, 0, PATCHSIZE * PATCHSIZE * FPV);
  }

  public void dispose()
  {
    mMesh.dispose();
  }

  /**
   * Two 170 by 170 tables centred on index 85: X offsets depend only on the column and Z offsets
   * only on the row, stored both as height-array cell counts and as world distances.
   */
  private static class LODInfo
  {
    private static final int MAX_OFFSET = 4;

    private final int[] mIdxOffsetX = new int[PATCHSIZE * 2 * PATCHSIZE * 2];
    private final int[] mIdxOffsetZ = new int[PATCHSIZE * 2 * PATCHSIZE * 2];

    private final float[] mOffsetX = new float[PATCHSIZE * 2 * PATCHSIZE * 2];
    private final float[] mOffsetZ = new float[PATCHSIZE * 2 * PATCHSIZE * 2];

    private LODInfo()
    {
      // OPTME Adjust interval size so that texturing looks good
      for (int i = 0; i < PATCHSIZE * 2; i += 1)
      {
        int idx1, idx2, offset, step;

        step = 1;
        offset = 0;
        for (int j = 0; j < PATCHSIZE; j++)
        {
          // Grid spacing grows with distance from the centre: offsets run 0 to 19 in steps of 1,
          // then 21, 23, 25, 27, then 31, 35 and on by 4, reaching 271 cells at j = 84.
          idx1 = i * 2 * PATCHSIZE + PATCHSIZE - j;
          idx2 = i * 2 * PATCHSIZE + PATCHSIZE + j;

          mIdxOffsetX[idx1] = -offset;
          mIdxOffsetX[idx2] = offset;

          mOffsetX[idx1] = -offset * Water.SCALE;
          mOffsetX[idx2] = offset * Water.SCALE;

          idx1 = i + (PATCHSIZE - j) * PATCHSIZE * 2;
          idx2 = i + (j + PATCHSIZE) * PATCHSIZE * 2;

          mIdxOffsetZ[idx1] = -offset;
          mIdxOffsetZ[idx2] = offset;

          mOffsetZ[idx1] = -offset * Water.SCALE;
          mOffsetZ[idx2] = offset * Water.SCALE;

          offset += step;

          // The step change takes effect after this j's offset is written, so j = 18 still uses
          // step 1 and j = 22 still uses step 2.
          if (j > 21)
          {
            step = 4;
          }
          else if (j > 17)
          {
            step = 2;
          }
        }
      }
    }
  }
}
