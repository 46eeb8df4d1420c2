// Stand-in for the teaching engine's RECHTECK class, written for this game: a filled rectangle
// with no physics. It is not the engine.

import java.awt.Color;
import java.awt.Graphics2D;

public class RECHTECK extends SPIELOBJEKT {

	public RECHTECK() {
		this(1, 1);
	}

	public RECHTECK(double breite, double hoehe) {
		setzeGroesse(breite, hoehe);
		spiel.objekte.add(this);
	}

	public void setzeGroesse(double breite, double hoehe) {
		this.breite = breite;
		this.hoehe = hoehe;
	}

	@Override
	void zeichne(Graphics2D g, int x, int y, int b, int h) {
		g.setColor(Color.GRAY);
		g.fillRect(x, y, b, h);
	}
}
