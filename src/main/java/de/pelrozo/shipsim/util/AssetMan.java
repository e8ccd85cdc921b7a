/*
 * Caches libGDX assets in static maps keyed by path, shader base name or cubemap folder. Each
 * loader returns the stored object on a hit, and on a miss builds it and stores it, so all callers
 * share one instance. Shared instances are released through the dispose overloads or dispose(),
 * which also remove them from the caches. The loaders call into Gdx, so they need a running
 * application and, for GPU assets, a GL context.
 */
package de.pelrozo.shipsim.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.ModelLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.UBJsonReader;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class AssetMan
{
	/**
	 * Keys are the exact strings passed in, so two spellings of one path load two copies.
	 */
	private static HashMap<String,ShaderProgram> sShaders = new HashMap<String,ShaderProgram>();
	private static HashMap<String,Texture> sTextures = new HashMap<String,Texture>();
	private static HashMap<String,Cubemap> sCubemaps = new HashMap<String,Cubemap>();
	private static HashMap<String,Sound> sSounds = new HashMap<String,Sound>();
	private static HashMap<String,Music> sMusic = new HashMap<String,Music>();
	private static HashMap<String,Model> sModels = new HashMap<String,Model>();
	private static HashMap<String,Pixmap> sPixmaps = new HashMap<String,Pixmap>();
	private static ModelLoader<?> sLoader = new G3dModelLoader(new UBJsonReader());
	/**
	 * Created lazily by loadSkin and reset to null by dispose().
	 */
	private static Skin sSkin = null;
	
	public static ShaderProgram loadShader(String name)
	{
		ShaderProgram result = sShaders.get(name);
		if (result == null)
		{
			// The name "model" reads model_vertex.glsl and model_fragment.glsl.
			String vertexShader = Gdx.files.internal(name + "_vertex.glsl").readString();
			String fragmentShader = Gdx.files.internal(name + "_fragment.glsl").readString();
			result = new ShaderProgram(vertexShader, fragmentShader);
			// A failed program is disposed and not cached, so the exception carries the name and
			// compile log, and a later call compiles again.
			if (result.isCompiled() == false)
			{
				String log = result.getLog();
				result.dispose();
				throw new RuntimeException(name + " _________ " + log);
			}
			sShaders.put(name, result);
		}
		return result;
	}
	
	public static Texture loadTexture2D(String file)
	{
		Texture result = sTextures.get(file);
		if (result == null)
		{
			result = new Texture(Gdx.files.internal(file));
			sTextures.put(file, result);
		}
		return result;
	}
	
	
	public static Texture loadTexture2D(String file, boolean applyFilter)
	{
		// The filter is set on the cached instance, so it changes the texture for every holder.
		Texture result = loadTexture2D(file);
		if (result != null && applyFilter == true)
			result.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return result;
	}
	
	public static Pixmap loadPixmap(String file)
	{
		Pixmap result = sPixmaps.get(file);
		if (result == null)
		{
			result = new Pixmap(Gdx.files.internal(file));
			sPixmaps.put(file, result);
		}
		return result;
	}
	
	public static Cubemap loadTextureCube(String folder)
	{
		String prefix = folder + "/"; 
		// Only one cubemap is cached: a miss disposes every earlier one before loading, so a
		// cubemap from an older call must not be used afterwards.
		Cubemap result = sCubemaps.get(folder);
		if (result == null)
		{
			// kill existing Cubemap
			for (Cubemap c : sCubemaps.values())
				c.dispose();
			sCubemaps.clear();

			// Expects six PNG faces named xpos, xneg, ypos, yneg, zpos and zneg in the folder.
			result = new Cubemap(
				Gdx.files.internal(prefix + "xpos.png"),
				Gdx.files.internal(prefix + "xneg.png"),
				Gdx.files.internal(prefix + "ypos.png"),
				Gdx.files.internal(prefix + "yneg.png"),
				Gdx.files.internal(prefix + "zpos.png"),
				Gdx.files.internal(prefix + "zneg.png"));
			sCubemaps.put(folder, result);
			
			return result;
		}
		return result;
	}	
	
	public static Sound loadSound(String file)
	{
		Sound result = sSounds.get(file);
		if (result == null)
		{
			result = Gdx.audio.newSound(Gdx.files.internal(file));
			sSounds.put(file, result);
		}
		return result;
	}
	
	public static Music loadMusic(String file)
	{
		Music result = sMusic.get(file);
		if (result == null)
		{
			result = Gdx.audio.newMusic(Gdx.files.internal(file));
			sMusic.put(file, result);
		}
		return result;
	}
	
	public static Model loadModel(String file)
	{
		Model result = sModels.get(file);
		if (result == null)
		{
			result = sLoader.loadModel(Gdx.files.internal(file));
			sModels.put(file, result);
		}
		return result;
	}
	
	public static Skin loadSkin()
	{
		if (sSkin == null)
		{
			sSkin = new Skin(Gdx.files.internal("menu/uiskin.json"));
			BitmapFont[] fonts = new BitmapFont[] {
				sSkin.getFont("default-font"),
				sSkin.getFont("heading-font"),
			};
			// The textures of both fonts and the first atlas texture get linear filtering.
			for (BitmapFont f : fonts)
				f.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			sSkin.getAtlas().getTextures().first().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			
			// tweak patches
			float w = Gdx.graphics.getHeight() / 35;
			// w comes from integer division because getHeight() is an int: a 720-pixel screen
			// gives 20, not 20.57, and each of these four patches gets w as all four border
			// insets.
			for (String sp : new String[]{ "default-round", "default-round-down", "main-round", "main-round-down" })
			{
				NinePatch p = sSkin.getPatch(sp); 
				p.setLeftWidth(w); p.setRightWidth(w);
				p.setTopHeight(w); p.setBottomHeight(w);
			}
		}
		return sSkin;
	}
	
	public static void dispose(Cubemap cubemap)
	{
		// values().remove drops the first entry holding this object and reports whether it found
		// one; an uncached object is not disposed.
		if (sCubemaps.values().remove(cubemap) == true)
			cubemap.dispose();
	}
	
	public static void dispose(Texture texture)
	{
		if (sTextures.values().remove(texture) == true)
			texture.dispose();
	}
	
	/**
	 * Disposes and clears every cache and the skin; later loads build fresh assets.
	 */
	public static void dispose()
	{
		for (Texture t : sTextures.values())
			t.dispose();
		sTextures.clear();
		
		for (Pixmap p : sPixmaps.values())
			p.dispose();
		sPixmaps.clear();
		
		for (Cubemap c : sCubemaps.values())
			c.dispose();
		sCubemaps.clear();

		for (ShaderProgram s : sShaders.values())
			s.dispose();
		sShaders.clear();

		for (Model m : sModels.values())
			m.dispose();
		sModels.clear();

		for (Sound s : sSounds.values())
			s.dispose();
		sSounds.clear();

		for (Music s : sMusic.values())
			s.dispose();
		sMusic.clear();
		
		if (sSkin != null)
		{
			sSkin.dispose();
			sSkin = null;
		}
	}

}
