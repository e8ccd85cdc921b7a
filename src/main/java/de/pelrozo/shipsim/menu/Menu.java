/*
 * Owns the scene2d Stage and skin for the whole menu and shows exactly one screen at a time. Each
 * show... method creates a screen, shows it with the given animation, and wires its buttons so
 * they hide that screen and call the next show... method; it also replaces the single back-key
 * handler. The constructor picks the first screen: the regatta view or the finished screen when
 * returning with a regatta, otherwise the splash plus menu music. The caller runs frame and render
 * each tick and polls isStartGameSignal; once it is true, getRaceToStart returns the race chosen
 * by the last start action.
 */
package de.pelrozo.shipsim.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import de.pelrozo.shipsim.campaign.Race;
import de.pelrozo.shipsim.campaign.Regatta;
import de.pelrozo.shipsim.campaign.RegattaState;
import de.pelrozo.shipsim.campaign.Regattas;
import de.pelrozo.shipsim.campaign.Ships;
import de.pelrozo.shipsim.campaign.Tracks;
import de.pelrozo.shipsim.util.AssetMan;
import de.pelrozo.shipsim.world.IItemManager;
import de.pelrozo.shipsim.world.ships.ShipType;

/**
 * Top level menu: Initializes the Stage and shows screens.
 * 
 * Call {@link #frame(float)} to update, if necessary, and {@link #render()} in this order.
 * 
 * Allows to check whether the menu is done and the game should start: {@link #isStartGameSignal()}
 * 
 * Allows to get the selected race: {@link #getRaceToStart()}
 *
 */
public class Menu {
	
	private Stage mStage;
	private Skin mSkin;
	private final Regattas mRegattas;
	private final IItemManager mItemMan;
	/**
	 * Set only by StartGameRunnable; there is no path here that resets it to false.
	 */
	private boolean mStartGame = false;
	/**
	 * Starts as the preset race built in the constructor and is replaced by the single-race and
	 * regatta-start actions.
	 */
	private Race mRace = null;
	/**
	 * Only one back handler exists at a time; each screen overwrites it when shown, so the back
	 * key always acts on the newest screen.
	 */
	private Runnable mOnBackRunnable = null;
	private Music mMusic;
		
	public Menu(Regattas regattas, IItemManager man, Regatta regatta) {

		// A preset race with a player yacht and five other ships on WESTCAPE2, three laps, last
		// man standing; it is what getRaceToStart returns if no start action replaced it.
		Race race = new Race();
		race.player().ship(ShipType.YACHT).setplayer();
		race.player().ship(ShipType.FISHING).ailevel(1.5f);
		race.player().ship(ShipType.NAVY);
		race.player().ship(ShipType.CARGO).ailevel(1.5f);
		race.player().name("x3").ship(ShipType.SUBMARINE);
		race.player().ship(ShipType.PLEASURE);
		race.track(Tracks.WESTCAPE2);
		race.laps(3).lastmanstanding();
		mRace = race;
		
		mRegattas = regattas;
		mItemMan = man;
		mSkin = AssetMan.loadSkin();
		mStage = new Stage(new ScreenViewport());
		
		// The half-transparent vignette is added first so later screens draw on top of it, and it
		// is made untouchable so it does not swallow clicks.
		Image vignette = new Image(mSkin.getDrawable("vignette"));
		vignette.setColor(1, 1, 1, 0.5f);
		vignette.setSize(mStage.getWidth(),mStage.getHeight());
		vignette.setTouchable(Touchable.disabled);
		mStage.addActor(vignette);
		
		mStage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				// Returning true only when a handler exists marks the key as handled; with no
				// handler the event is left unhandled.
				if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
					if (mOnBackRunnable != null) {
						mOnBackRunnable.run();
						return true;
					}
				}
				return false;
			}
		});
		
		// A regatta passed in means the menu is being re-entered after a race: an unfinished
		// regatta reopens its view without animation, a finished one shows the result screen.
		if (regatta != null) {
			if (!regatta.isFinished()) {
				showRegattaView(Screen.ANIM_NONE, regatta);
			} else {
				showRegattaFinished(Screen.ANIM_BOTTOM_UP, regatta);
			}
		} else {
			showSplash();
			// Music is loaded only on the fresh-start path, so when a regatta is passed mMusic
			// stays null and nothing is played or stopped.
			mMusic = AssetMan.loadMusic("menu/ambient.mp3");
			if (mMusic != null) mMusic.play();
		}
	}
	
	public Menu(Regattas regattas, IItemManager man) {
		this(regattas, man, null);
	}
	
	public void frame(float dt) {
		mStage.act(dt);
	}
	
	public void render() {
		mStage.draw();
	}
	
	public InputAdapter getInputAdapter() {
		return mStage; // the Stage is the InputAdapter
	}
	
	// start signal
	public boolean isStartGameSignal() {
		// Polling has a side effect: once the start flag is set, every call stops the menu music
		// before returning true.
		if (mStartGame && (mMusic != null)) mMusic.stop();
		return mStartGame;
	}
	
	public Race getRaceToStart() {
		return mRace;
	}
	
	private void onBackPressed(Runnable r) {
		mOnBackRunnable = r;
	}

	// screens
	
	private void showSplash() {
		final Splash splash = new Splash(mStage);
		splash.onClick(new Runnable() {
			@Override
			public void run() {
				splash.hide(Screen.ANIM_BOTTOM_UP);
				showMain(Screen.ANIM_BOTTOM_UP);
			}
		});
		// On the splash the back key quits the application.
		onBackPressed(new QuitRunnable());
	}
	
	private void showMain(int anim) {
		final Main main = new Main(mStage, mSkin);
		main.show(anim);
		
		main.onRegattaClick(new Runnable() {
			@Override
			public void run() {
				main.hide(Screen.ANIM_BOTTOM_UP);
				showRegattaSelection(Screen.ANIM_BOTTOM_UP);
			}
		});
		
		main.onSingleRaceClick(new Runnable() {
			// Einzelrennen mit allen Booten
			@Override
			public void run() {
				// Single race: the player sails a fishing boat against five AI ships named by
				// their type, on JAVA1 for three laps.
				Race race = new Race();
				race.player().ship(ShipType.FISHING).setplayer();
				race.player().name(Ships.getName(ShipType.FISHING)).ship(ShipType.FISHING);
				race.player().name(Ships.getName(ShipType.CARGO)).ship(ShipType.CARGO);
				race.player().name(Ships.getName(ShipType.NAVY)).ship(ShipType.NAVY);
				race.player().name(Ships.getName(ShipType.PLEASURE)).ship(ShipType.PLEASURE);
				race.player().name(Ships.getName(ShipType.SUBMARINE)).ship(ShipType.SUBMARINE);
				race.track(Tracks.JAVA1);
				race.laps(3);				
				
				mRace = race;
				// The start flag is not set directly; StartGameRunnable is passed to hide together
				// with the animation.
				main.hide(Screen.ANIM_BOTTOM_UP, new StartGameRunnable());
			}
		});
		
		main.onSettingsClick(new Runnable() {
			@Override
			public void run() {
				main.hide(Screen.ANIM_BOTTOM_UP);
				showSettings(Screen.ANIM_BOTTOM_UP);
			}
		});
		
		main.onCreditsClick(new Runnable() {
			@Override
			public void run() {
				main.hide(Screen.ANIM_BOTTOM_UP);
				showCredits(Screen.ANIM_BOTTOM_UP);
			}
		});
		
		// The same runnable serves the quit button and the back key, so both leave through the
		// same top-down hide.
		Runnable quit = new Runnable() {
			@Override
			public void run() {
				// Quit hides with ANIM_TOP_DOWN before exiting.
				main.hide(Screen.ANIM_TOP_DOWN, new QuitRunnable());
			}
		};

		main.onQuitClick(quit);
		onBackPressed(quit);
	}
	
	private void showRegattaSelection(int anim) {
		final RegattaSelection screen = new RegattaSelection(mStage, mSkin, mRegattas);
		screen.show(anim);
		
		screen.onRegattaSelect(new RegattaSelection.Event() {
			@Override
			public void select(Regatta regatta) {
				screen.hide(Screen.ANIM_BOTTOM_UP);
				// A regatta already in progress skips ship selection because its player ship was
				// chosen before.
				if (regatta.isStarted()) {
					showRegattaView(Screen.ANIM_BOTTOM_UP, regatta);
				} else {
					showShipSelection(Screen.ANIM_BOTTOM_UP, regatta);
				}
			}
		});
		
		Runnable back = new Runnable() {
			@Override
			public void run() {
				screen.hide(Screen.ANIM_TOP_DOWN);
				showMain(Screen.ANIM_TOP_DOWN);
			}
		};
		
		screen.onBackClick(back);
		onBackPressed(back);		
	}
	
	private void showShipSelection(int anim, final Regatta regatta) {
		final ShipSelection screen = new ShipSelection(mStage, mSkin, mRegattas, mItemMan);
		screen.show(anim);
		
		Runnable back = new Runnable() {
			@Override
			public void run() {
				screen.hide(Screen.ANIM_TOP_DOWN);
				showRegattaSelection(Screen.ANIM_TOP_DOWN);
			}
		};
		
		screen.onBackClick(back);
		onBackPressed(back);
		
		screen.onSelectClick(new Runnable() {
			@Override
			public void run() {
				int ship = screen.getSelectedShip();
				// The chosen ship is stored in the regatta before its view is built, so the view
				// is created with the new selection.
				regatta.setPlayerShip(ship);
				screen.hide(Screen.ANIM_BOTTOM_UP);
				showRegattaView(Screen.ANIM_BOTTOM_UP, regatta);
			}
		});
	}
	
	private void showRegattaView(int anim, final Regatta regatta) {
		final RegattaView screen = new RegattaView(mStage, mSkin, regatta);
		screen.show(anim);
		
		Runnable back = new Runnable() {
			@Override
			public void run() {
				screen.hide(Screen.ANIM_TOP_DOWN);
				showRegattaSelection(Screen.ANIM_TOP_DOWN);
			}
		};
		
		screen.onBackClick(back);
		onBackPressed(back);		
		
		screen.onStartClick(new Runnable() {
			@Override
			public void run() {
				// The regatta decides which race comes next; mRace is overwritten even when the
				// result is null.
				mRace = regatta.getNextRace();
				if (mRace != null) {
					screen.hide(Screen.ANIM_BOTTOM_UP, new StartGameRunnable());
				} else {
					// just for safety, this should never happen
					screen.hide(Screen.ANIM_TOP_DOWN);
					showRegattaSelection(Screen.ANIM_TOP_DOWN);
				}
			}
		});
		
		// One dialog is created per regatta view and shown again on every reset click. The object
		// of the pressed button reaches result: "OK" clears the results, saves the regatta state
		// and jumps without animation to ship selection, while Cancel passes null and leaves
		// everything as it is.
		final ModalDialog resetDialog = new ModalDialog("Restart Regatta", mSkin) {
			@Override
			protected void result(Object object) {
				if ("OK".equals(object)) {
					regatta.clearResults();
					RegattaState.saveToFile(regatta);
					screen.hide(Screen.ANIM_NONE);
					showShipSelection(Screen.ANIM_NONE, regatta);
				}
			}
		};
		
		resetDialog.text("All progress will be reset.");
		resetDialog.button("OK", "OK");
		resetDialog.button("Cancel", null);
		
		
		screen.onResetClick(new Runnable() {
			@Override
			public void run() {
				resetDialog.show(mStage);
			}
		});
	}
	
	private void showRegattaFinished(int anim, final Regatta regatta) {
		final RegattaFinished screen = new RegattaFinished(mStage, mSkin, regatta, mRegattas, mItemMan);
		screen.show(anim);
				
		// Both the OK button and the back key return to the regatta view with the same runnable.
		Runnable back = new Runnable() {
			@Override
			public void run() {
				screen.hide(Screen.ANIM_TOP_DOWN);
				showRegattaView(Screen.ANIM_TOP_DOWN, regatta);
			}
		};
		
		onBackPressed(back);
		screen.onOKClick(back);
	}
	
	private void showCredits(int anim) {
		final Credits screen = new Credits(mStage, mSkin);
		screen.show(anim);
		
		Runnable back = new Runnable() {
			@Override
			public void run() {
				screen.hide(Screen.ANIM_TOP_DOWN);
				showMain(Screen.ANIM_TOP_DOWN);
			}
		};
		
		screen.onBackClick(back);
		onBackPressed(back);
	}
	
	private void showSettings(int anim) {
		final Settings screen = new Settings(mStage, mSkin);
		screen.show(anim);
		
		Runnable back = new Runnable() {
			@Override
			public void run() {
				screen.hide(Screen.ANIM_TOP_DOWN);
				showMain(Screen.ANIM_TOP_DOWN);
			}
		};
		
		screen.onBackClick(back);
		onBackPressed(back);
	}
	
	public void dispose() {
		mStage.dispose();
	}
	
	// click handlers
	
	private class StartGameRunnable implements Runnable {
		@Override
		public void run() {
			mStartGame = true;
		}
	}

	private static class QuitRunnable implements Runnable {
		@Override
		public void run() {
			Gdx.app.exit();
		}
	}
}
