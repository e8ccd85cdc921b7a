/*
 * Lets the controller show a fullscreen ad and poll whether it has ended.
 */
package de.pelrozo.shipsim;

public interface IFullscreenAd {
    public void show();
    public boolean isFinished();
}
