// Stand-in for the teaching engine's TEXT class, written for this game: a number drawn centred
// on a point. It is not the engine.

import java.awt.Color;
import java.awt.Graphics2D;

public class TEXT extends SPIELOBJEKT {

	private int inhalt;

	public TEXT(double mx, double my, double hoehe, int inhalt) {
		setzeMittelpunkt(mx, my);
		this.hoehe = hoehe;
		this.inhalt = inhalt;
		spiel.objekte.add(this);
	}

	public void setzeInhalt(int inhalt) {
		this.inhalt = inhalt;
	}

	@Override
	void zeichne(Graphics2D g, int x, int y, int b, int h) {
		String s = String.valueOf(inhalt);
		g.setColor(Color.WHITE);
		g.setFont(g.getFont().deriveFont((float) h));
		g.drawString(s, x - g.getFontMetrics().stringWidth(s) / 2, y + h * 4 / 5);
	}
}
