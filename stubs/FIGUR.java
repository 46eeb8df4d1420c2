// Stand-in for the teaching engine's FIGUR class, written for this game: an image or sprite sheet
// read at 10 pixels per metre, with states, simple physics, animations and delays. It is not the engine.

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class FIGUR extends SPIELOBJEKT {

	// One mass for every figure, in kg.
	private static final double MASSE = 8;

	private final Map<String, BufferedImage[]> zustaende = new HashMap<>();
	private BufferedImage[] bilder;
	// Active figures fall and are stopped by passive ones; passive ones block and stay put.
	boolean aktiv;
	boolean passiv;
	private double vx;
	private double vy;

	public FIGUR(String bilddatei) {
		this("", bilddatei, 1, 1);
	}

	public FIGUR(String zustand, String bilddatei, int spalten, int zeilen) {
		BufferedImage bild = lade(bilddatei);
		int b = bild.getWidth() / spalten;
		int h = bild.getHeight() / zeilen;
		bilder = new BufferedImage[spalten * zeilen];
		for (int i = 0; i < bilder.length; i++) {
			bilder[i] = bild.getSubimage(i % spalten * b, i / spalten * h, b, h);
		}
		zustaende.put(zustand, bilder);
		breite = b / 10.0;
		hoehe = h / 10.0;
		spiel.objekte.add(this);
	}

	private static BufferedImage lade(String datei) {
		try {
			return ImageIO.read(new File(datei));
		} catch (IOException e) {
			throw new UncheckedIOException(datei, e);
		}
	}

	public void fuegeZustandVonGifHinzu(String name, String gifdatei) {
		zustaende.put(name, new BufferedImage[] { lade(gifdatei) });
	}

	public void setzeZustand(String name) {
		bilder = zustaende.get(name);
	}

	// Sprite sheets show about 10 frames a second.
	@Override
	void zeichne(Graphics2D g, int x, int y, int b, int h) {
		g.drawImage(bilder[(int) (spiel.zeit * 10) % bilder.length], x, y, b, h, null);
	}

	public void skaliere(double faktor) {
		breite *= faktor;
		hoehe *= faktor;
	}

	public void verschiebenUm(double dx, double dy) {
		mx += dx;
		my += dy;
	}

	public double nenneMx() {
		return mx;
	}

	public double nenneMy() {
		return my;
	}

	public boolean istSichtbar() {
		return sichtbar;
	}

	// Overlapping or meeting rectangles; a figure resting on a platform meets it.
	public boolean beruehrt(SPIELOBJEKT o) {
		return Math.abs(mx - o.mx) <= (breite + o.breite) / 2 + 1e-6 && Math.abs(my - o.my) <= (hoehe + o.hoehe) / 2 + 1e-6;
	}

	public void machePassiv() {
		passiv = true;
		aktiv = false;
		vx = 0;
		vy = 0;
	}

	public void macheAktiv() {
		if (!aktiv) {
			aktiv = true;
			passiv = false;
			vx = 0;
			vy = 0;
		}
	}

	public void wirkeImpuls(double ix, double iy) {
		vx += ix / MASSE;
		vy += iy / MASSE;
	}

	// Falls under gravity in steps of at most 0.1 m, so a fast fall still lands on a thin platform.
	void bewegen(double sekunden, double schwerkraft) {
		vy -= schwerkraft * sekunden;
		int schritte = 1 + (int) (Math.hypot(vx, vy) * sekunden / 0.1);
		for (int s = 0; s < schritte; s++) {
			mx += vx * sekunden / schritte;
			my += vy * sekunden / schritte;
			for (SPIELOBJEKT o : spiel.objekte) {
				if (o instanceof FIGUR f && f.passiv) {
					ausweichen(f);
				}
			}
		}
	}

	// Out of a passive figure by the shortest way; the speed into it stops.
	private void ausweichen(FIGUR f) {
		double dx = mx - f.mx;
		double dy = my - f.my;
		double tiefeX = (breite + f.breite) / 2 - Math.abs(dx);
		double tiefeY = (hoehe + f.hoehe) / 2 - Math.abs(dy);
		if (tiefeX <= 0 || tiefeY <= 0) {
			return;
		}
		if (tiefeX < tiefeY) {
			mx += Math.copySign(tiefeX, dx);
			if (vx * dx < 0) {
				vx = 0;
			}
		} else {
			my += Math.copySign(tiefeY, dy);
			if (vy * dy < 0) {
				vy = 0;
			}
		}
	}

	public void animiereKreis(double sekunden, double kreisMx, double kreisMy, boolean endlos, boolean imUhrzeigersinn) {
		double radius = Math.hypot(mx - kreisMx, my - kreisMy);
		double winkel = Math.atan2(my - kreisMy, mx - kreisMx);
		double start = spiel.zeit;
		animation = zeit -> {
			double t = endlos ? (zeit - start) / sekunden : Math.min((zeit - start) / sekunden, 1);
			double w = winkel + (imUhrzeigersinn ? -2 : 2) * Math.PI * t;
			setzeMittelpunkt(kreisMx + radius * Math.cos(w), kreisMy + radius * Math.sin(w));
			return endlos || t < 1;
		};
	}

	public void verzoegere(double sekunden, Runnable aktion) {
		spiel.verzoegere(sekunden, aktion);
	}
}
