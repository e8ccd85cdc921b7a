/*
 * Draws the game's 3D scene and its 2D and HUD overlays using libGDX and OpenGL ES 2.0. Its state
 * is all static: create loads shaders, models and fixed meshes once, prepareWorld loads the
 * per-world sky and ground textures, and cleanupWorld releases them again. Each frame calls
 * beginScene, renderScene, renderSceneOverlay, endScene and then renderOverlay2D, and each pass
 * relies on the GL depth, blend and cull state the previous one left behind. When the downsampling
 * factor is above 1, the scene goes into an off-screen frame buffer, which renderOverlay2D then
 * stretches back to the full screen.
 */
package de.pelrozo.shipsim.renderer;

import static com.badlogic.gdx.Gdx.gl20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import de.pelrozo.shipsim.util.AssetMan;
import de.pelrozo.shipsim.util.Debug;
import de.pelrozo.shipsim.util.Temp;
import de.pelrozo.shipsim.util.Vis;
import de.pelrozo.shipsim.world.BuoyBig;
import de.pelrozo.shipsim.world.BuoySmall;
import de.pelrozo.shipsim.world.Particle;
import de.pelrozo.shipsim.world.ParticleGroup;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.Spring;
import de.pelrozo.shipsim.world.SpringVis;
import de.pelrozo.shipsim.world.World;
import de.pelrozo.shipsim.world.ships.ShipType;
import de.pelrozo.shipsim.world.weapon.Weapon;
import de.pelrozo.shipsim.world.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;

/**
 * create must run before any other method, and prepareWorld before renderScene, because
 * renderScene binds the sky, ground, normal and caustics textures that prepareWorld loads.
 */
public final class GraphicsRenderer {

    /**
     * Created only when the downsampling factor is above 1; while it is null every pass draws
     * straight to the default framebuffer.
     */
    private static FrameBuffer mFrameBuffer;
    /**
     * Integer divisor on the screen size; with 2 on a 1920x1080 screen the scene renders at
     * 960x540.
     */
    private static int mFrameBufferDownSampling = 1;
    /**
     * Screen size in pixels, read once in create and used for frame sizes, the frame-buffer blit
     * and viewport restores.
     */
    private static int mWidth;
    private static int mHeight;
    /**
     * Shared by the 2D overlays and by the blit of the off-screen scene texture.
     */
    private static SpriteBatch mBatch;

    private static ShaderProgram mWaterShader;
    private static WaterMesh mWaterMesh;
    private static ShaderProgram mGroundShader;
    private static ShaderProgram mOverlayShader;
    private static ShaderProgram mModelShader;
    private static ShaderProgram mParticleShader;

    /**
     * Uniform locations for the model shader, looked up once in create so the per-object loops set
     * uniforms by index instead of by name.
     */
    private static int mModelShaderCombinedTrans;
    private static int mModelShaderNormalTrans;
    private static int mModelShaderTintColor;
    private static int mModelShaderLightDir;
    private static int mModelShaderLightColor;
    private static int mModelShaderTopColor;
    private static int mModelShaderBottomColor;

    /**
     * Indexed by WeaponType constants, so no constant may reach 32; null slots are skipped when
     * drawing.
     */
    private static Model[] mWeaponModels = new Model[32];
    private static Model[] mWeaponHudModels = new Model[32];
    /**
     * Indexed by ShipType constants, so no constant may reach 16.
     */
    private static Model[] mShipModels = new Model[16];
    /**
     * For each ship type, the mesh part of the model's "waterBlock" node, or null; it is drawn
     * depth-only and never in color.
     */
    private static MeshPart[] mShipWaterBlockers = new MeshPart[16];
    private static Mesh mBigBuoyMesh;
    private static Mesh mSmallBuoyMesh;
    private static Mesh mBuoySocketMesh;
    private static Mesh mSpringMesh;
    private static Mesh mParticleMesh;
    private static Mesh mGateMesh;
    private static Texture mGroundTexture;
    private static Texture mGroundNormal;
    private static Texture mCausticsTexture;
    private static Texture[] mGateTexture;
    private static Cubemap mSkyTexture = null;
    /**
     * Number of particle quads drawn per call; each particle in a batch fills one vec4 and one
     * vec3 slot of the particle shader's uniform arrays.
     */
    private static final int PARTICLE_BATCH = 52;
    /**
     * Scratch buffer of 4 floats per particle, reused for both the vec4 and the smaller vec3
     * uploads.
     */
    private static final float[] mParticleBuffer = new float[PARTICLE_BATCH * 4];
    private static Texture[] mParticleTexture = new Texture[32];
    /**
     * Separate camera for the spinning HUD weapon model, independent of the world camera.
     */
    private static PerspectiveCamera mPerspCam = new PerspectiveCamera();

    /**
     * Spin angle of the HUD weapon in degrees, advanced once per renderOverlay2D call.
     */
    private static float mWeaponAngle = 0;

    public static void create() {
        mWidth = Gdx.graphics.getWidth();
        mHeight = Gdx.graphics.getHeight();

        // The frame buffer gets a depth attachment, which the depth-tested passes need.
        if (mFrameBufferDownSampling > 1) {
            mFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
                    mWidth / mFrameBufferDownSampling,
                    mHeight / mFrameBufferDownSampling, true);
            // Nearest filtering keeps the reduced-size image blocky when it is stretched back to
            // screen size.
            mFrameBuffer.getColorBufferTexture().setFilter(
                    Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }

        mBatch = new SpriteBatch(128);

        // Back faces are culled by default; the particle and gate passes switch culling off, and
        // beginScene turns it back on.
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL20.GL_BACK);
        Gdx.gl.glClearColor(0.33f, 0.8f, 1.0f, 1.0f);
        // LEQUAL lets a fragment at exactly the stored depth pass, so a surface drawn again at the
        // same depth is not rejected.
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);

        mWaterMesh = new WaterMesh();

        mModelShader = AssetMan.loadShader("model");
        mModelShaderCombinedTrans = mModelShader
                .getUniformLocation("u_projTrans");
        mModelShaderNormalTrans = mModelShader.getUniformLocation("u_normalTrans");
        mModelShaderTintColor = mModelShader.getUniformLocation("u_tint_color");
        mModelShaderLightDir = mModelShader.getUniformLocation("u_light_dir");
        mModelShaderLightColor = mModelShader
                .getUniformLocation("u_light_color");
        mModelShaderTopColor = mModelShader.getUniformLocation("u_top_color");
        mModelShaderBottomColor = mModelShader
                .getUniformLocation("u_bottom_color");

        // Auto-binding is off for the fixed meshes because renderScene binds each one once and
        // then renders it many times.
        mBigBuoyMesh = AssetMan.loadModel("buoy/big.g3db").meshes.first();
        mBigBuoyMesh.setAutoBind(false);
        mSmallBuoyMesh = AssetMan.loadModel("buoy/small.g3db").meshes.first();
        mSmallBuoyMesh.setAutoBind(false);

        // Indices are weapon types. UNKNOWN shares the pickup model, and unset slots stay null and
        // are skipped when drawing.
        mWeaponModels[WeaponType.PICKUP] = AssetMan.loadModel("weapon/pickup.g3db");
        mWeaponModels[WeaponType.UNKNOWN] = mWeaponModels[WeaponType.PICKUP];
        mWeaponModels[WeaponType.MINE] = AssetMan.loadModel("weapon/mine.g3db");
        mWeaponModels[WeaponType.TORPEDO] = AssetMan
                .loadModel("weapon/torpedo.g3db");
        mWeaponModels[WeaponType.TRIPLE_TORPEDO] = AssetMan
                .loadModel("weapon/small_torpedo.g3db");
        mWeaponModels[WeaponType.HARPOON] = AssetMan.loadModel("weapon/harpoon.g3db");
        mWeaponModels[WeaponType.BOOSTER] = AssetMan.loadModel("weapon/booster2.g3db");

        mWeaponHudModels[WeaponType.PICKUP] = null;
        mWeaponHudModels[WeaponType.UNKNOWN] = AssetMan.loadModel("weapon/qmark.g3db");
        mWeaponHudModels[WeaponType.MINE] = mWeaponModels[WeaponType.MINE];
        mWeaponHudModels[WeaponType.TORPEDO] = mWeaponModels[WeaponType.TORPEDO];
        mWeaponHudModels[WeaponType.TRIPLE_TORPEDO] = AssetMan
                .loadModel("weapon/triple_torpedo.g3db");
        mWeaponHudModels[WeaponType.HARPOON] = mWeaponModels[WeaponType.HARPOON];
        mWeaponHudModels[WeaponType.BOOSTER] = mWeaponModels[WeaponType.BOOSTER];

        mShipModels[ShipType.FISHING] = AssetMan.loadModel("ships/fish2.g3db");
        mShipModels[ShipType.SUBMARINE] = AssetMan
                .loadModel("ships/submarine.g3db");
        mShipModels[ShipType.CARGO] = AssetMan.loadModel("ships/cargo.g3db");
        mShipModels[ShipType.NAVY] = AssetMan.loadModel("ships/navy.g3db");
        mShipModels[ShipType.PLEASURE] = AssetMan.loadModel("ships/pleasure.g3db");
        mShipModels[ShipType.YACHT] = AssetMan.loadModel("ships/yacht.g3db");

        // Collects each loaded ship model's water-blocker part; only the first part of that node
        // is used.
        for (int i = 0; i < mShipModels.length; ++i) {
            Model m = mShipModels[i];
            if (m == null) {
                continue;
            }
            Node n = m.getNode("waterBlock");
            if (n != null) {
                mShipWaterBlockers[i] = n.parts.first().meshPart;
            }
        }

        mWaterShader = AssetMan.loadShader("water");
        mGroundShader = AssetMan.loadShader("ground");
        mParticleShader = AssetMan.loadShader("particle");
        mOverlayShader = AssetMan.loadShader("overlay");

        // One static mesh of 52 quads, 4 vertices and 6 indices each; every vertex holds 2
        // position floats, 2 texture floats and the quad's index, which the shader uses to pick
        // that quad's entries from the uniform arrays.
        mParticleMesh = new Mesh(false, PARTICLE_BATCH * 4,
                PARTICLE_BATCH * 6, new VertexAttribute(Usage.Position, 2,
                        ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(Usage.TextureCoordinates, 2,
                        "a_texcoord"),
                new VertexAttribute(Usage.Generic, 1, "a_index"));
        mParticleMesh.setAutoBind(false);
        // Corners run clockwise from top-left at plus or minus 0.5 with UVs (0,0), (1,0), (1,1),
        // (0,1), so v grows downward; the buffer holds 52*4*5 = 1040 floats.
        float v[] = new float[PARTICLE_BATCH * 4 * 5];
        int ofs = 0;
        for (int i = 0; i < PARTICLE_BATCH; ++i) {
            v[ofs++] = -0.5f;
            v[ofs++] = 0.5f;
            v[ofs++] = 0;
            v[ofs++] = 0;
            v[ofs++] = i;
            v[ofs++] = 0.5f;
            v[ofs++] = 0.5f;
            v[ofs++] = 1;
            v[ofs++] = 0;
            v[ofs++] = i;
            v[ofs++] = 0.5f;
            v[ofs++] = -0.5f;
            v[ofs++] = 1;
            v[ofs++] = 1;
            v[ofs++] = i;
            v[ofs++] = -0.5f;
            v[ofs++] = -0.5f;
            v[ofs++] = 0;
            v[ofs++] = 1;
            v[ofs++] = i;
        }
        mParticleMesh.setVertices(v);
        // Two triangles per quad, 0-1-2 and 2-3-0; for quad 2 that gives 8,9,10,10,11,8. The
        // highest index, 207, fits in a short.
        short i[] = new short[mParticleMesh.getMaxIndices()];
        ofs = 0;
        for (int p = 0; p < PARTICLE_BATCH; ++p) {
            int p4 = p * 4;
            i[ofs++] = (short) (p4 + 0);
            i[ofs++] = (short) (p4 + 1);
            i[ofs++] = (short) (p4 + 2);
            i[ofs++] = (short) (p4 + 2);
            i[ofs++] = (short) (p4 + 3);
            i[ofs++] = (short) (p4 + 0);
        }
        mParticleMesh.setIndices(i);

        // Textures are indexed by particle group type, matching the lookup in renderScene.
        mParticleTexture[ParticleGroup.TYPE_SMOKE] = AssetMan.loadTexture2D("particle/smoke.png");
        mParticleTexture[ParticleGroup.TYPE_SPLASH] = AssetMan.loadTexture2D("particle/splash.png");
        mParticleTexture[ParticleGroup.TYPE_BUBBLES] = AssetMan.loadTexture2D("particle/bubbles.png");
        mParticleTexture[ParticleGroup.TYPE_BOOST] = AssetMan.loadTexture2D("particle/boost.png");
        mParticleTexture[ParticleGroup.TYPE_SMOKE2] = AssetMan.loadTexture2D("particle/smoke2.png");

        // libGDX builds the cylinder centred on the origin along Y with unit height; renderScene
        // shifts it by 0.5 so it starts at one spring end.
        MeshBuilder mb = new MeshBuilder();
        mb.begin(VertexAttributes.Usage.Position
                | VertexAttributes.Usage.ColorUnpacked
                | VertexAttributes.Usage.Normal, GL20.GL_TRIANGLES);
        mb.setColor(Color.MAGENTA);
        mb.cylinder(1.0f, 1.0f, 1.0f, 3);
        mSpringMesh = mb.end();
        mSpringMesh.setAutoBind(false);

        mb.begin(VertexAttributes.Usage.Position
                | VertexAttributes.Usage.ColorUnpacked
                | VertexAttributes.Usage.Normal, GL20.GL_TRIANGLES);
        mb.setColor(Color.MAGENTA);
        // Flat 16-sided disc, 1 wide and 0.2 high, drawn under each big buoy's chain anchor.
        mb.cylinder(1.0f, 0.2f, 1.0f, 16);
        mBuoySocketMesh = mb.end();
        mBuoySocketMesh.setAutoBind(false);

        // Unit quad in the XY plane with full 0..1 UVs, placed by each gate's transform.
        mb.begin(VertexAttributes.Usage.Position
                | VertexAttributes.Usage.TextureCoordinates,
                GL20.GL_TRIANGLES);
        mb.rect(new MeshPartBuilder.VertexInfo().setPos(-0.5f, -0.5f, 0)
                        .setUV(0, 0), new MeshPartBuilder.VertexInfo()
                        .setPos(0.5f, -0.5f, 0).setUV(1, 0),
                new MeshPartBuilder.VertexInfo().setPos(0.5f, 0.5f, 0).setUV(1,
                        1), new MeshPartBuilder.VertexInfo().setPos(-0.5f, 0.5f,
                        0).setUV(0, 1));
        mGateMesh = mb.end();
        mGateMesh.setAutoBind(false);

        // Indexed by GateOverlay.mTexture; repeat wrapping lets the gate's texture transform tile
        // the pattern.
        mGateTexture = new Texture[]{AssetMan.loadTexture2D("overlay/white.png"),
                AssetMan.loadTexture2D("overlay/checker.png")};
        for (Texture t : mGateTexture) {
            t.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        }

        // The HUD camera's square viewport, in pixels, is also the size of the GL viewport that
        // renderOverlay2D draws the weapon into; the camera sits 3 units in front of the origin.
        mPerspCam.viewportHeight = Vis.cm2px(2.0f);
        mPerspCam.viewportWidth = Vis.cm2px(2.0f);
        mPerspCam.far = 300.0f;
        mPerspCam.near = 0.1f;
        mPerspCam.fieldOfView = 55.0f;
        mPerspCam.position.set(0, 0, 3.0f);
        mPerspCam.lookAt(0, 0, 0);
        mPerspCam.update();
    }

    public static void prepareWorld(World world) {
        // world.mSky picks one cube-map name from this table.
        String[] files  = new String[] { "sky1", "sky2", "sky3", "sky4", "sky5",
                null, null, null };
        mSkyTexture = AssetMan.loadTextureCube(files[world.mSky]);
        // Nearest for minification and linear for magnification.
        mSkyTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        // world.mGround indexes the color and normal-map tables in parallel, so both textures of a
        // ground type come from the same slot.
        files = new String[] { "ground/sand.png", null, "ground/sand2.png", "ground/sand3.png",
                null, null, null, null };
        String[] filesnm = new String[] { "ground/sandnm.png", null, "ground/sand2nm.png", "ground/sand3nm.png",
                null, null, null, null };
        mGroundTexture = AssetMan.loadTexture2D(files[world.mGround]);
        mGroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        mGroundTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        mGroundNormal = AssetMan.loadTexture2D(filesnm[world.mGround]);
        mGroundNormal.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        mGroundNormal.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
        // The caustics texture is the same for every world; only the sky and ground depend on the
        // world.
        mCausticsTexture = AssetMan.loadTexture2D("ground/caustics1.png");
        mCausticsTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        mCausticsTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
    }

    public static void cleanupWorld() {
        // Each texture is released through AssetMan and its field set to null, so a later
        // prepareWorld starts over.
        AssetMan.dispose(mSkyTexture);
        mSkyTexture = null;
        AssetMan.dispose(mGroundTexture);
        mGroundTexture = null;
        AssetMan.dispose(mGroundNormal);
        mGroundNormal = null;
        AssetMan.dispose(mCausticsTexture);
        mCausticsTexture = null;
    }

    public static void dispose() {
        // Releases the batch, the meshes built in create and the optional frame buffer.
        mBatch.dispose();
        mParticleMesh.dispose();
        mGateMesh.dispose();
        mBuoySocketMesh.dispose();
        mSpringMesh.dispose();
        mWaterMesh.dispose();
        if (mFrameBuffer != null) {
            mFrameBuffer.dispose();
        }
    }

    public static int frameWidth() {
        // Size of the scene render target; for example 1280 / 2 = 640 wide.
        return mWidth / mFrameBufferDownSampling;
    }

    public static int frameHeight() {
        return mHeight / mFrameBufferDownSampling;
    }

    public static void beginScene() {
        // Redirects all scene drawing into the off-screen buffer when one exists.
        if (mFrameBuffer != null) {
            mFrameBuffer.begin();
        }

        // Only depth is cleared here. The last frame's passes leave depth writes off, and a clear
        // needs them on.
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        // Culling is restored here because the particle and gate passes leave it off.
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
    }

    public static void renderScene(World world) {
        // The game camera is always updated because its ground intersection and look-at point
        // drive the water mesh even while a debug camera is the view.
        world.mCamera.update();
        PerspectiveCamera viewCam = world.mCamera;
        if (world.mDebugCamera != null) {
            world.mDebugCamera.update();
            viewCam = world.mDebugCamera;
        }
        // Visibility tests below all use the viewing camera's frustum.
        Frustum frustum = viewCam.frustum;

        gl20.glDisable(GL20.GL_BLEND);
        // Render ground
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(false);

        // Temp.boundingBox is shared scratch that holds the game camera's ground-intersection box.
        BoundingBox viewBB = Temp.boundingBox;
        world.mCamera.getGroundIntersectionBB(viewBB);
        Vector3 viewPOI = world.mCamera.getLookAtPos();
        // The water mesh is regenerated for the visible area; the same geometry is drawn twice,
        // once by the ground shader and once by the water shader.
        mWaterMesh.updateVertices2(world.mWater, viewBB, viewPOI);

        // Texture units 0, 1 and 2 match the sampler uniforms set below.
        mGroundTexture.bind(0);
        mGroundNormal.bind(1);
        mCausticsTexture.bind(2);

        ShaderProgram s = mGroundShader;
        s.begin();
        s.setUniformMatrix("u_projTrans", viewCam.combined);
        s.setUniformf("u_campos", viewCam.position);
        s.setUniformf("u_light_dir", world.mLightDir);
        s.setUniformf("u_light_color", world.mLightColor);
        s.setUniformf("u_top_color", world.mSkyColor);
        s.setUniformf("u_caustics_factor", world.mCausticsFactor);
        s.setUniformi("u_groundTexture", 0);
        s.setUniformi("u_normalTexture", 1);
        s.setUniformi("u_causticsTexture", 2);
        mWaterMesh.mMesh.render(s, GL20.GL_TRIANGLES);
        s.end();

        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);

        // Render models
        mModelShader.begin();
        mModelShader.setUniformf(mModelShaderLightDir, world.mLightDir);
        mModelShader.setUniformf(mModelShaderLightColor, world.mLightColor);
        mModelShader.setUniformf(mModelShaderTopColor, world.mSkyColor);
        mModelShader.setUniformf(mModelShaderBottomColor, world.mGroundColor);

        for (int i = 0; i < world.mShips.size(); ++i) {
            Ship ship = world.mShips.get(i);
            if (!ship.isVisible(frustum)) {
                continue;
            }
            // Combined matrix is view-projection times translation to the ship centre times its
            // rotation; the normal matrix is the rotation alone, since no scaling is applied.
            ship.rotationMatrix(Temp.mRotation);
            Temp.mCombined.set(viewCam.combined);
            Temp.mCombined.translate(ship.getCenterPos());
            Temp.mCombined.mul(Temp.mRotation);
            mModelShader.setUniformMatrix(mModelShaderCombinedTrans,
                    Temp.mCombined);
            mModelShader.setUniformMatrix(mModelShaderNormalTrans,
                    Temp.mRotation);
            mModelShader.setUniformf(mModelShaderTintColor, ship.mTintColor);
            Model model = mShipModels[ship.mType];
            MeshPart waterBlocker = mShipWaterBlockers[ship.mType];
            // Every part except the water blocker is drawn in color.
            for (MeshPart p : model.meshParts) {
                if (p == waterBlocker) {
                    continue;
                }
                p.mesh.render(mModelShader, GL20.GL_TRIANGLES, p.offset,
                        p.size, true);
            }
            // The blocker is drawn with color writes off, so only its depth lands; the later water
            // pass, which tests depth, is then rejected inside the hull. This has to happen before
            // the water pass.
            if (waterBlocker != null) {
                // Depth-only pass so the water surface is not drawn inside the hull
                Gdx.gl.glColorMask(false, false, false, false);
                waterBlocker.mesh.render(mModelShader, GL20.GL_TRIANGLES, waterBlocker.offset,
                        waterBlocker.size, true);
                Gdx.gl.glColorMask(true, true, true, true);
            }
        }

        // Bound once, then rendered for each visible buoy with only the uniforms changing.
        mBigBuoyMesh.bind(mModelShader, null);
        int count = world.mBuoysBig.size();
        for (int i = 0; i < count; ++i) {
            BuoyBig b = world.mBuoysBig.get(i);
            if (!b.isVisible(frustum)) {
                continue;
            }
            Temp.mCombined.set(viewCam.combined);
            Temp.mCombined.translate(b.getCenterPos());
            b.rotationMatrix(Temp.mRotation);
            Temp.mCombined.mul(Temp.mRotation);
            mModelShader.setUniformMatrix(mModelShaderCombinedTrans,
                    Temp.mCombined);
            mModelShader.setUniformMatrix(mModelShaderNormalTrans,
                    Temp.mRotation);
            mModelShader.setUniformf(mModelShaderTintColor, b.mTintColor);
            mBigBuoyMesh.render(mModelShader, GL20.GL_TRIANGLES);
        }
        // Sockets sit at the position of the first end of each big buoy's chain spring, with
        // identity rotation and white tint, so only the translation changes per socket; culling is
        // a single point test.
        mBuoySocketMesh.bind(mModelShader, null);
        Temp.mRotation.idt();
        mModelShader.setUniformMatrix(mModelShaderNormalTrans, Temp.mRotation);
        mModelShader.setUniformf(mModelShaderTintColor, Color.WHITE);
        count = world.mBuoysBig.size();
        for (int i = 0; i < count; ++i) {
            BuoyBig b = world.mBuoysBig.get(i);
            Vector3 pos = b.getChainSpring().mF1.mPos;
            if (!frustum.pointInFrustum(pos)) {
                continue;
            }
            Temp.mCombined.set(viewCam.combined);
            Temp.mCombined.translate(pos);
            mModelShader.setUniformMatrix(mModelShaderCombinedTrans,
                    Temp.mCombined);
            mBuoySocketMesh.render(mModelShader, GL20.GL_TRIANGLES);
        }
        mSmallBuoyMesh.bind(mModelShader, null);

        for (BuoySmall b : world.mBuoysSmall) {
            if (!b.isVisible(frustum)) {
                continue;
            }
            Temp.mCombined.set(viewCam.combined);
            Temp.mCombined.translate(b.getCenterPos());
            b.rotationMatrix(Temp.mRotation);
            Temp.mCombined.mul(Temp.mRotation);
            mModelShader.setUniformMatrix(mModelShaderCombinedTrans,
                    Temp.mCombined);
            mModelShader.setUniformMatrix(mModelShaderNormalTrans,
                    Temp.mRotation);
            mModelShader.setUniformf(mModelShaderTintColor, b.mTintColor);
            mSmallBuoyMesh.render(mModelShader, GL20.GL_TRIANGLES);
        }

        // Each spring is drawn as the unit cylinder stretched between its two ends.
        mSpringMesh.bind(mModelShader, null);
        count = world.mSpringsVis.size();
        for (int i = 0; i < count; ++i) {
            SpringVis sv = world.mSpringsVis.get(i);
            if (!sv.isVisible(frustum)) {
                continue;
            }
            Spring spring = sv.mSpring;
            // Direction from the second end to the first; for ends (0,4,0) and (0,0,0) the length
            // is 4 and the unit direction is (0,1,0).
            Temp.v1.set(spring.mF1.mPos).sub(spring.mF2.mPos);
            float length = Temp.v1.len();
            float lengthInv = 1.0f / length;

            Temp.v1.scl(lengthInv);

            // Rotation turns the cylinder's Y axis onto the spring direction, scaling sets width
            // and length, and the 0.5 shift moves the centred cylinder so it runs from the second
            // end to the first, y 0 to 4 in the example.
            Temp.mRotation.idt().rotate(Vector3.Y, Temp.v1);
            Temp.mCombined.set(viewCam.combined).translate(spring.mF2.mPos)
                    .mul(Temp.mRotation).scale(sv.mWidth, length, sv.mWidth)
                    .translate(0, 0.5f, 0);
            mModelShader.setUniformMatrix(mModelShaderCombinedTrans,
                    Temp.mCombined);
            mModelShader.setUniformMatrix(mModelShaderNormalTrans,
                    Temp.mRotation);
            mModelShader.setUniformf(mModelShaderTintColor, sv.mTintColor);
            mSpringMesh.render(mModelShader, GL20.GL_TRIANGLES);
        }

        List<Weapon> weps = world.mWeapons;
        count = weps.size();
        for (int i = 0; i < count; ++i) {
            Weapon w = weps.get(i);
            if (!w.isVisible(frustum)) {
                continue;
            }
            Temp.mCombined.set(viewCam.combined);
            Temp.mCombined.translate(w.getCenterPos());
            w.getRotationMatrix(Temp.mRotation);
            Temp.mCombined.mul(Temp.mRotation);
            mModelShader.setUniformMatrix(mModelShaderCombinedTrans,
                    Temp.mCombined);
            mModelShader.setUniformMatrix(mModelShaderNormalTrans, Temp.mRotation);
            mModelShader.setUniformf(mModelShaderTintColor, Color.WHITE);
            // Weapons without a model are skipped; only the model's first mesh is drawn.
            Model model = mWeaponModels[w.mType];
            if (model != null) {
                model.meshes.first().render(mModelShader, GL20.GL_TRIANGLES);
            }
        }

        mModelShader.end();

        // Debug shapes are drawn after the opaque models and before the transparent water and
        // particles.
        Debug.render(viewCam);

        // Render water surface
        gl20.glEnable(GL20.GL_BLEND);
        gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        // Water is depth-tested against the ground, models and water blockers but writes no depth,
        // so particles drawn after it are not hidden by it.
        Gdx.gl.glDepthMask(false);
        mWaterShader.begin();
        // The sky cube map on unit 0 is the water shader's environment cube map.
        mSkyTexture.bind(0);
        mWaterShader.setUniformMatrix("u_projTrans", viewCam.combined);
        mWaterShader.setUniformf("u_campos", viewCam.position);
        mWaterShader.setUniformf("u_light_dir", world.mLightDir);
        mWaterShader.setUniformf("u_light_color", world.mLightColor);
        mWaterShader.setUniformf("u_top_color", world.mSkyColor);
        mWaterShader.setUniformi("u_environmentCubemap", 0);
        mWaterMesh.mMesh.render(mWaterShader, GL20.GL_TRIANGLES);
        mWaterShader.end();

        // Render particles
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDepthMask(false);
        mParticleShader.begin();
        mParticleMesh.bind(mParticleShader, null);
        mParticleShader.setUniformMatrix("u_projTrans", viewCam.combined);
        // right = up x direction, so the shader gets both camera axes in world space.
        Temp.vRight.set(viewCam.up).crs(viewCam.direction);
        mParticleShader.setUniformf("u_camUp", viewCam.up);
        mParticleShader.setUniformf("u_camRight", Temp.vRight);
        mParticleShader.setUniformi("u_texture", 0);
        // Base particle light is the sum of light and sky colors, multiplied by each group's tint
        // below.
        Temp.color1.set(world.mLightColor).add(world.mSkyColor);
        count = world.mParticles.size();
        for (int i = 0; i < count; ++i) {
            ParticleGroup g = world.mParticles.get(i);
            if (!g.isVisible(frustum)) {
                continue;
            }
            Temp.color2.set(Temp.color1).mul(g.mTintColor);
            mParticleShader.setUniformf("u_light_color", Temp.color2);
            // The boost type uses additive blending. Every other type uses normal alpha blending.
            if (g.mType == ParticleGroup.TYPE_BOOST) {
                gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            } else {
                gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
            // Texture is picked by group type, the same index used in create.
            mParticleTexture[g.mType].bind(0);
            renderParticles(g.mParticles);
        }

        mParticleMesh.unbind(mParticleShader);
        mParticleShader.end();
        // Restores the normal alpha blend function after a boost group may have switched it to
        // additive.
        gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Splits the list into draws of at most 52 particles; 120 particles give draws of 52, 52 and
     * 16, the last rendering 16*6 = 96 indices. An empty list draws nothing.
     */
    private static void renderParticles(ArrayList<Particle> particles) {
        int size = particles.size();
        for (int i = 0; i < size;) {
            int count = Math.min(size - i, PARTICLE_BATCH);
            int end = i + count;
            // First upload: x, y, z and angle per particle, 4 floats each, starting at buffer
            // offset 0.
            for (int j = 0, pI = i; pI < end; ++pI) {
                Particle p = particles.get(pI);
                Vector3 pos = p.mPos;
                mParticleBuffer[j++] = pos.x;
                mParticleBuffer[j++] = pos.y;
                mParticleBuffer[j++] = pos.z;
                mParticleBuffer[j++] = p.angle;
            }
            mParticleShader.setUniform4fv("u_position_angle", mParticleBuffer,
                    0, (end - i) * 4);
            // The buffer is refilled with scale x, scale y and alpha, 3 floats each; the earlier
            // upload has already been sent.
            for (int j = 0, pI = i; pI < end; ++pI) {
                Particle p = particles.get(pI);
                mParticleBuffer[j++] = p.mScale.x;
                mParticleBuffer[j++] = p.mScale.y;
                mParticleBuffer[j++] = p.alpha;
            }
            mParticleShader.setUniform3fv("u_scale_alpha", mParticleBuffer, 0,
                    (end - i) * 3);
            // Only the first count quads are drawn, and each quad's index attribute selects its
            // slot in the uploaded arrays.
            mParticleMesh.render(mParticleShader, GL20.GL_TRIANGLES, 0, count * 6);
            i += count;
        }
    }

    public static void renderSceneOverlay(GameOverlay gameOverlay, World world) {
        // The game camera is not updated here because renderScene already did so this frame; only
        // the debug camera is refreshed.
        PerspectiveCamera viewCam = world.mCamera;
        if (world.mDebugCamera != null) {
            world.mDebugCamera.update();
            viewCam = world.mDebugCamera;
        }

        GameOverlay.GateOverlay[] gateOverlays = gameOverlay.getGateOverlays();
        // Gates are drawn with depth test still on and depth writes off from renderScene, so scene
        // geometry hides them but they hide nothing.
        if (gateOverlays != null) {
            // Culling off shows each gate quad from both sides; blending uses the alpha function
            // renderScene restored at its end.
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
            gl20.glEnable(GL20.GL_BLEND);

            mOverlayShader.begin();
            mGateMesh.bind(mOverlayShader, null);

            for (int i = 0; i < gateOverlays.length; ++i) {
                GameOverlay.GateOverlay ov = gateOverlays[i];
                mGateTexture[ov.mTexture].bind(0);
                // Each gate's matrix is view-projection times the gate's own transform; its
                // texture transform is passed separately.
                Temp.mCombined.set(viewCam.combined);
                Temp.mCombined.mul(ov.mTransform);
                mOverlayShader.setUniformMatrix("u_projTrans", Temp.mCombined);
                mOverlayShader.setUniformMatrix("u_texTrans", ov.mTexTransform);
                mOverlayShader.setUniformf("u_tint_color", ov.mColor);
                mOverlayShader.setUniformi("u_texture", 0);

                mGateMesh.render(mOverlayShader, GL20.GL_TRIANGLES);
            }
            mGateMesh.unbind(mOverlayShader, null);
            mOverlayShader.end();
        }
    }

    public static void endScene() {
        // Returns drawing to the default framebuffer; must pair with the begin in beginScene.
        if (mFrameBuffer != null) {
            mFrameBuffer.end();
        }
    }

    public static void renderOverlay2D(ControlsOverlay ctrlOverlay,
                                       GameOverlay gameOverlay) {
        // The 2D overlays draw without depth test or depth writes.
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(false);

        mBatch.begin();
        if (mFrameBuffer != null) {
            // Blending is off so the scene image is copied opaquely, then turned back on for the
            // overlays.
            mBatch.disableBlending();
            // The negative height flips the frame-buffer texture vertically, since it is stored
            // upside down relative to the batch's coordinates.
            mBatch.draw(mFrameBuffer.getColorBufferTexture(), 0, mHeight,
                    mWidth, -mHeight);
        }
        mBatch.enableBlending();

        ctrlOverlay.render(mBatch);
        gameOverlay.render(mBatch);
        mBatch.end();

        // This no-argument render runs after the batch has ended, outside the sprite batch.
        ctrlOverlay.render();

        // While paused, the HUD weapon is not drawn.
        if (ctrlOverlay.isPauseSignal()) {
            return;
        }
        // The selected weapon indexes the HUD model table; types whose slot is null draw nothing.
        int weapon = ctrlOverlay.getWeapon();
        // Weapons with no HUD model, such as PICKUP, show nothing.
        Model model = mWeaponHudModels[weapon];
        if (model == null) {
            return;
        }
        // Spinning model of the selected weapon in the top-left corner
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        gl20.glDisable(GL20.GL_BLEND);
        gl20.glViewport(0, mHeight - (int)mPerspCam.viewportHeight, (int)mPerspCam.viewportWidth,
                (int)mPerspCam.viewportHeight);
        // Depth is cleared so the scene's depth values cannot hide the HUD model.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
        mModelShader.begin();
        // Fixed white lighting from +Y makes the HUD model look the same in every world.
        mModelShader.setUniformf(mModelShaderLightDir, Vector3.Y);
        mModelShader.setUniformf(mModelShaderLightColor, Color.WHITE);
        mModelShader.setUniformf(mModelShaderTopColor, Color.WHITE);
        mModelShader.setUniformf(mModelShaderBottomColor, Color.WHITE);
        // Advances the spin by 2 degrees per frame. It wraps so the angle stays bounded; 7200 keeps
        // the half and quarter rate angles on whole turns too.
        mWeaponAngle += 2;
        if (mWeaponAngle > 7200) mWeaponAngle -= 7200;
        // Euler angles in degrees at full, half and quarter rate make the model tumble rather than
        // spin on one axis.
        Temp.mRotation.setFromEulerAngles(mWeaponAngle, mWeaponAngle * 0.5f, mWeaponAngle * 0.25f);
        Temp.mCombined.set(mPerspCam.combined);
        Temp.mCombined.mul(Temp.mRotation);
        mModelShader.setUniformMatrix(mModelShaderCombinedTrans, Temp.mCombined);
        mModelShader.setUniformMatrix(mModelShaderNormalTrans, Temp.mRotation);
        model.meshes.first().render(mModelShader, GL20.GL_TRIANGLES);
        mModelShader.end();
        // Restores the full-screen viewport for whatever draws next.
        gl20.glViewport(0, 0, mWidth, mHeight);
    }
}
