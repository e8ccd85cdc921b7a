/*
 * Drives libGDX Sound playback from world state: create() fills static lookup arrays (engine loops
 * by ship type, effect sounds by sound-source type), and each renderScene() pass starts, fades,
 * stops and repitches instances by their distance from the camera's look-at point. Engine loop IDs
 * live in mEngines keyed by Ship, while each SoundSource keeps its own instance ID, with a
 * negative value meaning none. Both renderScene passes run only when the low two bits of mFrame
 * are zero, and create() resets mFrame to 0. stopAll, pauseAll and unpauseAll act on every loaded
 * Sound at once.
 */
package de.pelrozo.shipsim.renderer;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector3;

import de.pelrozo.shipsim.util.AssetMan;
import de.pelrozo.shipsim.world.Engine;
import de.pelrozo.shipsim.world.Ship;
import de.pelrozo.shipsim.world.SoundSource;
import de.pelrozo.shipsim.world.World;
import de.pelrozo.shipsim.world.ships.ShipType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plays engine loops and world sound sources relative to the camera's look-at point. All state is
 * static, so create() must run before renderScene(). Engine loops are tracked per Ship in
 * mEngines.
 */
public final class SoundRenderer
{
  private static final boolean DEBUG = false;

  /**
   * Distance at which engine volume falls to zero; at 30 units the distance volume is 1 - 30/40 =
   * 0.25.
   */
  private static final int MOTOR_SOUND_RANGE = 40;

  /**
   * Shared start/stop cut-off for engine loops and world sources, compared against the volume
   * before MOTOR_VOLUME is applied.
   */
  private static final float VOLUME_THRESHOLD = 0.25f;
  private static final float MOTOR_VOLUME = 0.25f;

  private static long mFrame;
  /**
   * Indexed by the ShipType constants; slots that create() does not fill stay null.
   */
  private static Sound[] mEngineSounds = new Sound[16];
  /**
   * Multiplies the revolution-based engine pitch per ship type; entries create() leaves alone keep
   * 1.0.
   */
  private static float[] mEngineSoundsPitchFactor = {1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
      1.0f};
  /**
   * Maps each audible ship to the instance ID returned by Sound.loop, so a ship has at most one
   * engine loop.
   */
  private static HashMap<Ship, Long> mEngines = new HashMap<>();
  /**
   * Indexed by SoundSource type constants.
   */
  private static Sound[] mSounds = new Sound[64];

  public static void create()
  {
    // Setup engine sounds
    mEngineSounds[ShipType.FISHING] = AssetMan.loadSound("ships/fish.wav");
    mEngineSounds[ShipType.SUBMARINE] = AssetMan.loadSound("ships/submarine.wav");
    mEngineSounds[ShipType.CARGO] = AssetMan.loadSound("ships/cargo.wav");
    mEngineSounds[ShipType.NAVY] = AssetMan.loadSound("ships/navy.wav");
    mEngineSounds[ShipType.PLEASURE] = AssetMan.loadSound("ships/pleasure.wav");
    mEngineSounds[ShipType.YACHT] = AssetMan.loadSound("ships/yacht.wav");

    // Base engine pitch factor
    mEngineSoundsPitchFactor[ShipType.FISHING] = 1.0f;
    mEngineSoundsPitchFactor[ShipType.SUBMARINE] = 1.0f;
    mEngineSoundsPitchFactor[ShipType.CARGO] = 0.8f;
    mEngineSoundsPitchFactor[ShipType.NAVY] = 0.5f;
    mEngineSoundsPitchFactor[ShipType.PLEASURE] = 0.8f;

    // Weapon sounds
    mSounds[SoundSource.T_EXPLOSION] = AssetMan.loadSound("weapon/mine.wav");
    mSounds[SoundSource.T_CLICK] = AssetMan.loadSound("weapon/click.wav");
    mSounds[SoundSource.T_DROPSPLASH] = AssetMan.loadSound("weapon/dropsplash.wav");
    mSounds[SoundSource.T_TORPEDO] = AssetMan.loadSound("weapon/torpedo.wav");
    mSounds[SoundSource.T_HARPOON] = AssetMan.loadSound("weapon/harpoon.wav");
    mSounds[SoundSource.T_HARPOON_HIT] = AssetMan.loadSound("weapon/harpoon_hit.wav");
    mSounds[SoundSource.T_BOOSTER] = AssetMan.loadSound("weapon/booster.wav");

    // Water stuff
    mSounds[SoundSource.T_SPLASH1] = AssetMan.loadSound("sound/splash1.wav");
    mSounds[SoundSource.T_SPLASH2] = AssetMan.loadSound("sound/splash2.wav");
    mSounds[SoundSource.T_SPLASH3] = AssetMan.loadSound("sound/splash3.wav");
    mSounds[SoundSource.T_SPLASH4] = AssetMan.loadSound("sound/splash4.wav");
    mSounds[SoundSource.T_BREAKING1] = AssetMan.loadSound("sound/breaking1.wav");

    // status
    mFrame = 0;
  }

  public static void renderScene(World world)
  {
    // The listener is the look-at point rather than the camera position, so panning the view moves
    // what is heard.
    final Vector3 ear = world.mCamera.getLookAtPos();
    int i, nShips;

    // Sound for engines. If they are on...
    if ((mFrame & 3) == 0)
    {
      nShips = world.mShips.size();
      for (i = 0; i < nShips; i++)
      {
        // Current ship
        final Ship s = world.mShips.get(i);
        // Only the first engine drives the sound, whatever the ship's other engines do.
        final Engine engine = s.mEngines[0];

        float volume = volumeFromPosition(ear, s.getCenterPos(), MOTOR_SOUND_RANGE);
        // Absolute thrust makes reverse as loud as forward; with thrust 0 the volume is scaled by
        // 0.8, with thrust 1 by 1.0, so an idling ship 30 units away drops to 0.2 and falls below
        // the threshold.
        float thrust = Math.abs(engine.getThrust());

        // Louder with more thrust
        volume *= 0.8f + 0.2f * thrust;

        // Find engine source in active list
        Long soundId = mEngines.get(s);
        final Sound sound = mEngineSounds[s.mType];

        if (volume < VOLUME_THRESHOLD)
        {
          if (soundId != null)
          {
            // Removing the entry matters: the next time the ship is loud enough, a null lookup
            // makes it start a fresh loop instead of adjusting a stopped ID.
            sound.stop(soundId);

            mEngines.remove(s);
          }
        }
        else
        {
          if (soundId == null)
          {
            soundId = sound.loop(MOTOR_VOLUME * volume);

            mEngines.put(s, soundId);
          }
          else
          {
            sound.setVolume(soundId, MOTOR_VOLUME * volume);
          }

          float pitchFactor = mEngineSoundsPitchFactor[s.mType];
          // Example: a NAVY ship (factor 0.5) at normalized revolution 0.6 gets (1 + 0.6) * 0.5 =
          // 0.8; the clamp keeps results just inside 0.5 to 2.
          float pitch = 1.0f + engine.getRevolutionNormalized();
          pitch *= pitchFactor;

          pitch = Math.min(1.99f, Math.max(0.51f, pitch));

          sound.setPitch(soundId, pitch);
        }
      }

      // A ship that has left the world stops its loop and loses its entry.
      Iterator<Map.Entry<Ship, Long>> it = mEngines.entrySet().iterator();
      // The iterator's own remove lets entries be dropped during the walk; each contains() call is
      // a linear search of the ship list.
      while (it.hasNext())
      {
        Map.Entry<Ship, Long> e = it.next();
        if (!world.mShips.contains(e.getKey()))
        {
          mEngineSounds[e.getKey().mType].stop(e.getValue());
          it.remove();
        }
      }
    }

    // Other sounds
    if ((mFrame & 3) == 0)
    {
      int n = world.mSounds.size();

      for (i = 0; i < n; i++)
      {
        final SoundSource s = world.mSounds.get(i);
        final Sound snd = mSounds[s.mType];

        // Each source brings its own falloff range instead of MOTOR_SOUND_RANGE.
        float volume = volumeFromPosition(ear, s.mPos, s.mRange);

        if (s.mLooping)
        {
          if (s.mInstanceId < 0)
          {
            // Starting needs volume above the threshold and stopping needs it below, so a source
            // exactly at 0.25 keeps its current state.
            if (volume > VOLUME_THRESHOLD)
            {
              s.mInstanceId = snd.loop(volume);
            }
          }
          else
          {
            if (volume < VOLUME_THRESHOLD)
            {
              snd.stop(s.mInstanceId);

              s.mInstanceId = -1;
            }
            else
            {
              snd.setVolume(s.mInstanceId, volume);
            }
          }
        }
        else
        {
          if (s.mInstanceId < 0)
          {
            if (volume > VOLUME_THRESHOLD)
            {
              // A one-shot is started only if audible, and either way it is flagged destroyed
              // below after this single pass.
              s.mInstanceId = snd.play(volume);
            }
          }
          else
          {
            snd.stop(s.mInstanceId);
          }

          // This sound is done. Delete it!
          s.mDestroyed = true;
        }
      }
    }
  }

  /**
   * Stops every instance of each Sound; clearing mEngines makes the next renderScene pass start
   * new engine loops instead of updating stopped IDs.
   */
  public static void stopAll()
  {
    for (int i = 0; i < mSounds.length; i++)
    {
      Sound s = mSounds[i];
      if (s != null)
      {
        s.stop();
      }
    }

    for (int i = 0; i < mEngineSounds.length; i++)
    {
      Sound s = mEngineSounds[i];
      if (s != null)
      {
        s.stop();
      }
    }

    mEngines.clear();
  }

  /**
   * mEngines is left intact so unpauseAll resumes the same engine instance IDs.
   */
  public static void pauseAll()
  {
    for (int i = 0; i < mSounds.length; i++)
    {
      Sound s = mSounds[i];
      if (s != null)
      {
        s.pause();
      }
    }

    for (int i = 0; i < mEngineSounds.length; i++)
    {
      Sound s = mEngineSounds[i];
      if (s != null)
      {
        s.pause();
      }
    }
  }

  public static void unpauseAll()
  {
    for (int i = 0; i < mSounds.length; i++)
    {
      Sound s = mSounds[i];
      if (s != null)
      {
        s.resume();
      }
    }

    for (int i = 0; i < mEngineSounds.length; i++)
    {
      Sound s = mEngineSounds[i];
      if (s != null)
      {
        s.resume();
      }
    }
  }

  /**
   * Linear falloff clamped to 0..1; with maxDist 40, a distance of 10 gives 0.75 and 50 gives
   * -0.25, clamped to 0.
   */
  private static float volumeFromPosition(Vector3 ear, Vector3 sound, float maxDist)
  {
    float dist = ear.dst(sound);

    // Full volume
    float vol;
    if (dist < 0.01f)
    {
      vol = 1.0f;
    }
    else
    {
      vol = 1.0f - (1.0f / maxDist) * dist;

      if (vol < 0.0f)
      {
        vol = 0.0f;
      }
      if (vol > 1.0f)
      {
        vol = 1.0f;
      }
    }

    return vol;
  }
}
