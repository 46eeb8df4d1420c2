// Stand-in for the teaching engine, written for this game: what FIGUR, RECHTECK and TEXT share
// (position and size in metres, visibility, transparency, straight-line animation). It is not the engine.

import java.awt.Graphics2D;
import java.util.function.DoublePredicate;

public abstract class SPIELOBJEKT {

	final SPIEL spiel = SPIEL.aktuell;
	double mx;
	double my;
	double breite;
	double hoehe;
	double transparenz;
	boolean sichtbar = true;
	// Sets the position from the game time every frame; answers false once it is over.
	DoublePredicate animation;

	// x, y: the top left corner in pixels; b, h: the size in pixels.
	abstract void zeichne(Graphics2D g, int x, int y, int b, int h);

	void animieren(double zeit) {
		if (animation != null && !animation.test(zeit)) {
			animation = null;
		}
	}

	public void setzeMittelpunkt(double x, double y) {
		mx = x;
		my = y;
	}

	public void setzeSichtbar(boolean sichtbar) {
		this.sichtbar = sichtbar;
	}

	public void setzeTransparenz(double transparenz) {
		this.transparenz = transparenz;
	}

	public void animiereGerade(double sekunden, double zielX, double zielY, boolean schleife) {
		double startX = mx;
		double startY = my;
		double start = spiel.zeit;
		animation = zeit -> {
			double t = (zeit - start) / sekunden;
			// With schleife, 0 to 1 and back again, for ever.
			double f = schleife ? 1 - Math.abs(t % 2 - 1) : Math.min(t, 1);
			setzeMittelpunkt(startX + (zielX - startX) * f, startY + (zielY - startY) * f);
			return schleife || t < 1;
		};
	}
}
