/*
 * Builds a static seabed mesh of 33 × 33 vertices spaced 1.25 apart around the origin. Heights
 * come from a sine sum near -4, and each vertex normal averages the slopes of the quads around it.
 * The constructor creates the mesh, a repeating sand texture and the "ground" shader once.
 * render() binds the texture to unit 0, sets the combined camera matrix and draws the triangles.
 */
package de.pelrozo.shipsim.world;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import de.pelrozo.shipsim.util.AssetMan;

public class Ground
{
	/**
	 * 32 subdivisions give 1089 vertices and 6144 indices. Indices are shorts, so (SUBDIV + 1)²
	 * must stay at or below 32767, which allows SUBDIV up to 180.
	 */
	private final int SUBDIV = 32;
	private Mesh mMesh;
	private Texture mDiffTexture;
	private ShaderProgram mShader;
	
	public Ground()
	{
		// Each vertex takes 8 floats: position 3, normal 3 and texture coordinates 2. This matches
		// the stride used in createVertices.
		mMesh = new Mesh(false, (SUBDIV + 1) * (SUBDIV + 1), SUBDIV * SUBDIV * 6, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
		createVertices();
		createIndices();
		
		mDiffTexture = AssetMan.loadTexture2D("ground/sand.png");
		// UVs run up to 6.4, so the texture tiles only because of repeat wrapping.
		mDiffTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		
		mShader = AssetMan.loadShader("ground");
	}
	
	private void createIndices()
	{
		short[] indices = new short[SUBDIV * SUBDIV * 6];
		
		int idx = 0;
		for (int y = 0; y < SUBDIV; y++)
		{
			// vidx is the first vertex of row y. Each quad becomes two triangles; for example, the
			// first quad gives 1, 0, 33 and 34, 1, 33.
			short vidx = (short) (y * (SUBDIV + 1));
			
			for (int x = 0; x < SUBDIV; x++)
			{
				indices[idx++] = (short) (vidx + 1);
				indices[idx++] = vidx;
				indices[idx++] = (short) (vidx + SUBDIV + 1);
				
				indices[idx++] = (short) (vidx + SUBDIV + 2);
				indices[idx++] = (short) (vidx + 1);
				indices[idx++] = (short) (vidx + SUBDIV + 1);
				vidx++;
			}
		}
		
		mMesh.setIndices(indices);
	}
	
	private void createVertices()
	{
		final float g = 1.25f;
		
		float[] vertices = new float[(SUBDIV + 1) * (SUBDIV + 1) * 8];
		
		int idx = 0;
		for (int y = 0; y <= SUBDIV; y++)
		{
			for (int x = 0; x <= SUBDIV; x++)
			{
				// SUBDIV / 2 is integer 16, so x and z both span -20 to 20.
				vertices[idx++] = g * (x - SUBDIV / 2);
				
				// Heights are -4 + 0.5 * (sin x + sin(y / 4)), which keeps them within -5 to -3.
				vertices[idx++] = (float) (-4.0 + 0.5 * (Math.sin(x) + Math.sin(y * 0.25f)));
				vertices[idx++] = g * (y - SUBDIV / 2);
				
				vertices[idx++] = 0; // Normal X
				vertices[idx++] = 1; // Normal Y
				vertices[idx++] = 0; // Normal Z
				// The texture repeats every 5 cells, that is every 6.25 units.
				vertices[idx++] = x / 5f; // U
				vertices[idx++] = y / 5f; // V
			}
		}
		
		// Compute normals for dummies
		
		for (int y = 0; y <= SUBDIV; y++)
		{
			for (int x = 0; x <= SUBDIV; x++)
			{
				// Stride is 8 floats. +8 is the right neighbor, one row of SUBDIV + 1 vertices more
				// is the vertex below, and one more vertex is below-right.
				int iThis = (y * (SUBDIV + 1) + x) * 8;
				int iNeighbor1 = iThis + 8;
				int iNeighbor2 = iThis + ((SUBDIV + 1) * 8);
				int iNeighbor3 = iThis + ((SUBDIV + 2) * 8);
				
				// If not the last vertex compute new normals
				if (x < SUBDIV && y < SUBDIV)
				{
					// x1 and y1 are the height rises to the right and lower neighbors. The slope
					// normal (-x1/g, 1, -y1/g) is added to all four corners of the quad on top of
					// the initial (0, 1, 0).
					float x1 = vertices[iNeighbor1 + 1] - vertices[iThis + 1];
					float y1 = vertices[iNeighbor2 + 1] - vertices[iThis + 1];
					
					vertices[iThis + 3 + 0] += -x1 / g;
					vertices[iThis + 3 + 1] += 1f;
					vertices[iThis + 3 + 2] += -y1 / g;
					
					vertices[iNeighbor1 + 3 + 0] += -x1 / g;
					vertices[iNeighbor1 + 3 + 1] += 1f;
					vertices[iNeighbor1 + 3 + 2] += -y1 / g;
					
					vertices[iNeighbor2 + 3 + 0] += -x1 / g;
					vertices[iNeighbor2 + 3 + 1] += 1f;
					vertices[iNeighbor2 + 3 + 2] += -y1 / g;
					
					vertices[iNeighbor3 + 3 + 0] += -x1 / g;
					vertices[iNeighbor3 + 3 + 1] += 1f;
					vertices[iNeighbor3 + 3 + 2] += -y1 / g;
				}
				
				// Normalize normals
				
				float nx = vertices[iThis + 3 + 0];
				float ny = vertices[iThis + 3 + 1];
				float nz = vertices[iThis + 3 + 2];
				float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
				
				// Row-major order means every quad touching this vertex has already added its
				// share before it is normalized. The length is never zero, because the y component
				// is at least 1.
				vertices[iThis + 3 + 0] /= length;
				vertices[iThis + 3 + 1] /= length;
				vertices[iThis + 3 + 2] /= length;
			}
		}
		
		mMesh.setVertices(vertices);
	}
	
	public void render(com.badlogic.gdx.graphics.Camera camera)
	{
		// The texture goes to unit 0 to match the u_texture uniform set below.
		mDiffTexture.bind(0);
		mShader.begin();
		mShader.setUniformMatrix("u_projTrans", camera.combined);
		mShader.setUniformi("u_texture", 0);
		mMesh.render(mShader, GL20.GL_TRIANGLES);
		mShader.end();
	}
}
