// Stand-in for the teaching engine's SPIEL class, written for this game from what Platformer calls:
// a Swing window with a frame loop, keys, camera, gravity, ticker and delays. It is not the engine.

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.AlphaComposite;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class SPIEL {

	// The game whose constructor runs; new figures join its list.
	static SPIEL aktuell;

	// Drawn in this order. The constructor adds figures on main while the loop runs.
	final List<SPIELOBJEKT> objekte = new CopyOnWriteArrayList<>();
	// Game time in seconds; animations, sprite frames and delays run on it.
	double zeit;

	private record Verzoegerung(double faellig, Runnable aktion) {
	}

	private final List<Verzoegerung> verzoegerungen = new ArrayList<>();
	private final Set<Integer> gedrueckt = new HashSet<>();
	private final Random zufall = new Random();
	private final JFrame fenster = new JFrame();
	private final JPanel leinwand;
	private final Timer schleife;
	private long letzterSchritt = System.nanoTime();
	private double zoom = 10;
	private double schwerkraft;
	private double tickerSekunden;
	private double tickerZeit;
	private boolean koordinatensystem;
	private FIGUR fokus;

	// option: the game passes true; nothing in it tells what for, so it does nothing here.
	public SPIEL(int breite, int hoehe, boolean option) {
		aktuell = this;
		leinwand = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				zeichne((Graphics2D) g);
			}
		};
		leinwand.setPreferredSize(new Dimension(breite, hoehe));
		leinwand.setBackground(Color.BLACK);
		leinwand.setFocusable(true);
		leinwand.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				gedrueckt.add(e.getKeyCode());
				tasteReagieren(e.getKeyCode());
			}

			@Override
			public void keyReleased(KeyEvent e) {
				gedrueckt.remove(e.getKeyCode());
			}
		});
		fenster.add(leinwand);
		fenster.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fenster.setResizable(false);
		fenster.pack();
		fenster.setLocationRelativeTo(null);
		fenster.setVisible(true);
		leinwand.requestFocusInWindow();
		schleife = new Timer(16, e -> schritt());
		schleife.start();
	}

	// One frame on the Swing thread: animations, physics, the game's hooks, delays, painting.
	private void schritt() {
		if (!fenster.isDisplayable()) {
			schleife.stop();
			return;
		}
		long jetzt = System.nanoTime();
		double sekunden = (jetzt - letzterSchritt) / 1e9;
		letzterSchritt = jetzt;
		zeit += sekunden;
		for (SPIELOBJEKT o : objekte) {
			o.animieren(zeit);
		}
		for (SPIELOBJEKT o : objekte) {
			if (o instanceof FIGUR f && f.aktiv) {
				f.bewegen(sekunden, schwerkraft);
			}
		}
		bildAktualisierungReagieren(sekunden);
		for (Verzoegerung v : new ArrayList<>(verzoegerungen)) {
			if (v.faellig() <= zeit) {
				verzoegerungen.remove(v);
				v.aktion().run();
			}
		}
		if (tickerSekunden > 0) {
			for (tickerZeit += sekunden; tickerZeit >= tickerSekunden; tickerZeit -= tickerSekunden) {
				tick();
			}
		}
		leinwand.repaint();
	}

	// Metres to pixels, y up, the camera's focus in the middle of the window.
	private void zeichne(Graphics2D g) {
		double kx = fokus == null ? 0 : fokus.mx;
		double ky = fokus == null ? 0 : fokus.my;
		double mitteX = leinwand.getWidth() / 2.0;
		double mitteY = leinwand.getHeight() / 2.0;
		for (SPIELOBJEKT o : objekte) {
			if (o.sichtbar) {
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1 - o.transparenz)));
				o.zeichne(g, (int) Math.round(mitteX + (o.mx - o.breite / 2 - kx) * zoom),
						(int) Math.round(mitteY - (o.my + o.hoehe / 2 - ky) * zoom), (int) Math.round(o.breite * zoom),
						(int) Math.round(o.hoehe * zoom));
			}
		}
		if (koordinatensystem) {
			g.setComposite(AlphaComposite.SrcOver);
			g.setColor(Color.WHITE);
			g.drawLine(0, (int) (mitteY + ky * zoom), leinwand.getWidth(), (int) (mitteY + ky * zoom));
			g.drawLine((int) (mitteX - kx * zoom), 0, (int) (mitteX - kx * zoom), leinwand.getHeight());
		}
	}

	void verzoegere(double sekunden, Runnable aktion) {
		verzoegerungen.add(new Verzoegerung(zeit + sekunden, aktion));
	}

	public void zeigeKoordinatensystem(boolean zeigen) {
		koordinatensystem = zeigen;
	}

	public void setzeKamerazoom(double pixelProMeter) {
		zoom = pixelProMeter;
	}

	public void setzeKamerafokus(FIGUR figur) {
		fokus = figur;
	}

	public void setzeSchwerkraft(double schwerkraft) {
		this.schwerkraft = schwerkraft;
	}

	public void starteTickerNeu(double sekunden) {
		tickerSekunden = sekunden;
		tickerZeit = 0;
	}

	public boolean istTasteGedrueckt(int taste) {
		return gedrueckt.contains(taste);
	}

	public int zufallsGanzzahlVonBis(int von, int bis) {
		return von + zufall.nextInt(bis - von + 1);
	}

	// Not modal, so the game goes on behind it.
	public void zeigeNachricht(String nachricht) {
		JDialog dialog = new JOptionPane(nachricht).createDialog(fenster, "Nachricht");
		dialog.setModal(false);
		dialog.setVisible(true);
	}

	public void bildAktualisierungReagieren(double sekunden) {
	}

	public void tick() {
	}

	public void tasteReagieren(int taste) {
	}
}
