/*
 * Plays a running Platformer end to end: each test builds the game, lets its 16 ms Swing timer
 * loop run in real time, sends key events straight to the window's canvas and reads the game's
 * fields on the Swing thread. Helpers place the player directly, for example into the water or
 * onto the moon, so a test skips the play needed to get there and then checks positions, counters
 * and visibility within tolerances. After each test every window is disposed, and the frame loop
 * stops itself once its frame is no longer displayable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

// Plays the game as its main starts it, under a display (xvfb-run): keys sent to its window,
// time let pass, Platformer's own fields and calls read on the game's thread.
public class PlatformerTest {

	/**
	 * The game under test, set by starte or directly; the helpers read it from the test thread.
	 */
	private Platformer p;

	@After
	public void schliessen() {
		// This also closes end-message dialogs left open, so a later test's nachricht only finds
		// its own dialog.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	private void starte(String schwierigkeit) throws Exception {
		p = new Platformer(schwierigkeit);
		// 800 ms lets the window show and the loop run many frames before any key arrives.
		warte(800);
	}

	private static void warte(int ms) throws Exception {
		Thread.sleep(ms);
	}

	/**
	 * Runs c on the Swing thread and waits, so a read never lands in the middle of a frame;
	 * anything c throws comes back from f.get wrapped in an ExecutionException.
	 */
	private static <T> T lies(Callable<T> c) throws Exception {
		FutureTask<T> f = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	private static void tue(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private double x() throws Exception {
		return lies(() -> p.spieler.nenneMx());
	}

	private double y() throws Exception {
		return lies(() -> p.spieler.nenneMy());
	}

	/**
	 * Takes the first showing Frame and returns null if there is none; callers assume the game's
	 * window is the only one showing.
	 */
	private static JFrame fenster() {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing()) {
				return (JFrame) f;
			}
		}
		return null;
	}

	// A key press or release sent to the game's window, on its thread.
	private static void sende(int taste, int art) throws Exception {
		tue(() -> {
			// Component 0 is the panel with the key listener; dispatching to it directly means
			// keys reach the game even when the window lacks focus.
			Component leinwand = fenster().getContentPane().getComponent(0);
			leinwand.dispatchEvent(new KeyEvent(leinwand, art, System.currentTimeMillis(), 0, taste, KeyEvent.CHAR_UNDEFINED));
		});
	}

	private void taste(int taste, int ms) throws Exception {
		sende(taste, KeyEvent.KEY_PRESSED);
		warte(ms);
		sende(taste, KeyEvent.KEY_RELEASED);
		// The 50 ms after the release gives the loop a few frames to react before the next key or
		// read.
		warte(50);
	}

	// Holds the key a while: does the figure show meanwhile?
	private boolean zeigt(FIGUR figur, int taste) throws Exception {
		sende(taste, KeyEvent.KEY_PRESSED);
		// 200 ms spans about a dozen frames, time for the game to switch to the figure's sprite.
		warte(200);
		boolean sichtbar = lies(figur::istSichtbar);
		sende(taste, KeyEvent.KEY_RELEASED);
		return sichtbar;
	}

	// The way a player gets into the water: the cave man gone, standing on portal 1.
	private void insWasser() throws Exception {
		// With the cave man hidden, portal 1 lets the player through; with the fish array empty,
		// nothing in the water kills the player or blocks portal 2.
		tue(() -> {
			p.fische = new FIGUR[0];
			p.höhlenmensch.setzeSichtbar(false);
			p.spieler.setzeMittelpunkt(p.portal1.nenneMx(), 5.95);
		});
		warte(200);
	}

	private void aufDenMond() throws Exception {
		insWasser();
		tue(() -> p.spieler.setzeMittelpunkt(p.portal2.nenneMx(), p.portal2.nenneMy()));
		warte(300);
	}

	// Puts the player on f (dy above its centre) until the game counts a death.
	private void stirbtAn(FIGUR f, double dy) throws Exception {
		// The loop puts the player back on f up to 50 times, about half a second, because the game
		// can move the player between frames; it ends once the count rises.
		int tode = p.deathCount;
		for (int i = 0; i < 50 && p.deathCount == tode; i++) {
			tue(() -> {
				// The count is checked again on the Swing thread, so the player is not put back
				// onto f after a respawn that happened since the loop's check.
				if (p.deathCount == tode) {
					p.spieler.setzeMittelpunkt(f.nenneMx(), f.nenneMy() + dy);
				}
			});
			warte(10);
		}
		warte(50);
		assertEquals(tode + 1, p.deathCount);
		// A death brings the player back to x 0.
		assertEquals(0, x(), 0.01);
	}

	// Reads the end message and closes it.
	private static String nachricht() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				w.dispose();
				// The JOptionPane stays readable after dispose; its message is the text given to
				// zeigeNachricht.
				return (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
			}
		}
		// With no dialog showing, the empty string fails the caller's check and serves as the
		// failure text.
		return "";
	}

	@Test
	public void startZeigtHoehleUndFolgtDemSpieler() throws Exception {
		starte("leicht");
		Container innen = fenster().getContentPane();
		// The frame is packed around the canvas and cannot be resized, so the content pane has
		// exactly the canvas's preferred size.
		assertEquals(1200, innen.getWidth());
		assertEquals(800, innen.getHeight());
		// The player (green) in the middle of the view, once the window is drawn.
		Point ecke = innen.getLocationOnScreen();
		Robot bildschirm = new Robot();
		int farbe = 0;
		// Polls up to 20 times, 100 ms apart, because the first paint may come late; (600, 400) is
		// the centre, where the camera's focus is drawn.
		for (int i = 0; i < 20 && farbe != 0x30c030; i++) {
			warte(100);
			farbe = bildschirm.getPixelColor(ecke.x + 600, ecke.y + 400).getRGB() & 0xffffff;
		}
		assertEquals(0x30c030, farbe);
		assertEquals(0, x(), 0.01);
		assertTrue(lies(() -> p.spieler.beruehrt(p.höhlenplatform[0])));
	}

	@Test
	public void schwierigkeitSetztDieZahlen() throws Exception {
		String[] namen = { "leicht", "mittel", "schwer", "unbekannt" };
		// Per row: cave and moon platform count, ice spikes, oxygen bottles and the moon platform
		// delay; an unknown name gets the leicht numbers.
		int[][] zahlen = { { 6, 12, 10, 3 }, { 10, 20, 8, 2 }, { 20, 40, 6, 1 }, { 6, 12, 10, 3 } };
		PrintStream aus = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Autoflush, so the warning is in text as soon as it is printed.
		System.setOut(new PrintStream(text, true));
		for (int i = 0; i < namen.length; i++) {
			p = new Platformer(namen[i]);
			// The windows close at once; the fields the constructor set stay readable.
			schliessen();
			assertEquals(zahlen[i][0], p.höhlenplatform.length);
			assertEquals(zahlen[i][0], p.Mondplatform.length);
			assertEquals(zahlen[i][1], p.icespikes.length);
			assertEquals(zahlen[i][2], p.sauerstoffflaschen.length);
			assertEquals(zahlen[i][3], p.mondPlatformDelay);
			assertEquals(i == 3 ? "leicht" : namen[i], p.diff);
			assertEquals(i == 3, text.toString().contains("Keine erkannte Schwierigkeitsangabe"));
			// No ice spike in the box round the water entry.
			for (FIGUR e : p.icespikes) {
				// A box of ±5 m around (-30, 75), the point where the player enters the water.
				assertFalse(Math.abs(e.nenneMx() + 30) <= 5 && Math.abs(e.nenneMy() - 75) <= 5);
			}
		}
		System.setOut(aus);
	}

	@Test
	public void landSteuerung() throws Exception {
		starte("leicht");
		assertTrue(zeigt(p.spielerR, KeyEvent.VK_D));
		assertTrue(x() > 0.6);
		assertTrue(zeigt(p.spielerL, KeyEvent.VK_A));
		warte(100);
		assertTrue(p.spieler.istSichtbar());
		// S pulls the player down from the jump at once.
		taste(KeyEvent.VK_W, 10);
		// W starts a jump; S held 400 ms must keep y under 1.5.
		taste(KeyEvent.VK_S, 400);
		assertTrue(y() < 1.5);
		warte(300);
		taste(KeyEvent.VK_W, 100);
		assertTrue(zeigt(p.spielerSR, KeyEvent.VK_D));
	}

	@Test
	public void doppelsprungEinmalInDerLuft() throws Exception {
		starte("leicht");
		double start = y();
		// Three W presses 150 ms apart, all in the air; the 9 to 17 m bounds allow one extra jump
		// there.
		for (int i = 0; i < 3; i++) {
			taste(KeyEvent.VK_W, 10);
			warte(140);
		}
		warte(400);
		double hoehe = y() - start;
		assertTrue(hoehe > 9 && hoehe < 17);
	}

	@Test
	public void neustartMitR() throws Exception {
		starte("leicht");
		taste(KeyEvent.VK_D, 250);
		// R counts as a death and puts the player back at x 0.
		taste(KeyEvent.VK_R, 150);
		assertEquals(0, x(), 0.01);
		assertTrue(p.deathCount > 0);
	}

	@Test
	public void todSetztAllesZurueck() throws Exception {
		starte("leicht");
		FIGUR[] fische = p.fische;
		insWasser();
		tue(() -> {
			// The moved platform and the empty oxygen must both be restored by the death; the fish
			// come back so a fish can kill later on.
			p.Mondplatform[0].setzeMittelpunkt(300, -5);
			p.sauerstoffLevel = 0;
			p.fische = fische;
		});
		warte(100);
		assertEquals(1, p.deathCount);
		assertEquals(150, p.sauerstoffLevel);
		assertFalse(p.sauerstoff.sichtbar);
		assertTrue(p.höhlenmensch.istSichtbar());
		assertEquals(p.mondpY[0], p.Mondplatform[0].nenneMy(), 0.05);
		// Gravity is 9.81 again: 1.2 m in half a second.
		tue(() -> p.spieler.setzeMittelpunkt(0, 6));
		warte(500);
		assertTrue(y() < 5);
		stirbtAn(p.lava, 0);
		stirbtAn(p.höhlenmensch, -0.25);
		stirbtAn(p.icespikes[0], 0);
		stirbtAn(p.Mondplatform[0], -20);
		for (FIGUR[] f : new FIGUR[][] { p.stalagmiten, p.stalagtiten, p.fische }) {
			// On leicht these arrays may be empty.
			if (f.length > 0) {
				stirbtAn(f[0], 0);
			}
		}
	}

	@Test
	public void sprungAufDenHoehlenmenschen() throws Exception {
		starte("leicht");
		tue(() -> p.spieler.setzeMittelpunkt(p.höhlenmensch.nenneMx(), p.höhlenmensch.nenneMy() + 0.6));
		warte(150);
		assertFalse(p.höhlenmensch.istSichtbar());
		assertEquals(0, p.deathCount);
	}

	@Test
	public void portal1NurOhneHoehlenmensch() throws Exception {
		starte("leicht");
		tue(() -> p.spieler.setzeMittelpunkt(p.portal1.nenneMx(), 5.95));
		warte(200);
		// Still beside portal 1: with the cave man shown, the player is not moved to -30.
		assertTrue(x() > -20);
		insWasser();
		assertEquals(-30, x(), 0.01);
		assertTrue(p.sauerstoff.sichtbar);
		double start = y();
		// 1.9 m/s for 0.5 s gives 0.95 m down, checked to within 0.2.
		warte(500);
		// No gravity: only the push of the portal, 1.9 m/s down.
		assertEquals(start - 0.94, y(), 0.2);
	}

	@Test
	public void wasserwelt() throws Exception {
		starte("leicht");
		FIGUR fisch = p.fische[0];
		FIGUR flasche = p.sauerstoffflaschen[0];
		insWasser();
		tue(() -> {
			p.icespikes = new FIGUR[0];
			p.sauerstoffflaschen = new FIGUR[] { flasche };
			flasche.setzeMittelpunkt(40, 90);
		});
		// The push of the portal still drifts the player down, 1.9 m/s.
		int[] tasten = { KeyEvent.VK_D, KeyEvent.VK_A, KeyEvent.VK_W, KeyEvent.VK_S };
		// The W and S bounds allow for the drift: about 0.3 s at 1.9 m/s moves the player roughly
		// 0.57 m down.
		double[] grenze = { 0.9, -0.9, 0.3, -1.2 };
		for (int i = 0; i < 4; i++) {
			double vorher = i < 2 ? x() : y();
			taste(tasten[i], 250);
			double weg = (i < 2 ? x() : y()) - vorher;
			assertTrue(i % 2 == 0 ? weg > grenze[i] : weg < grenze[i]);
		}
		int luft = p.sauerstoffLevel;
		double fx = fisch.nenneMx();
		warte(500);
		// About 10 units of oxygen a second: 5 in 500 ms, ±2.
		assertEquals(luft - 5, p.sauerstoffLevel, 2);
		assertTrue(fisch.nenneMx() != fx);
		tue(() -> p.spieler.setzeMittelpunkt(40, 90));
		warte(300);
		assertTrue(p.sauerstoffLevel > luft);
		// The left wall holds the player.
		tue(() -> p.spieler.setzeMittelpunkt(-48, 75));
		taste(KeyEvent.VK_A, 400);
		assertTrue(x() > -48.61);
	}

	@Test
	public void portal2NurOhneFisch() throws Exception {
		starte("leicht");
		insWasser();
		tue(() -> {
			// Portal 2 is listed as a fish, so standing on it must not take the player to x 300.
			p.fische = new FIGUR[] { p.portal2 };
			p.spieler.setzeMittelpunkt(p.portal2.nenneMx(), p.portal2.nenneMy());
		});
		warte(200);
		assertTrue(x() < 100);
		aufDenMond();
		assertEquals(300, x(), 0.01);
		assertEquals(150, p.sauerstoffLevel);
		assertFalse(p.sauerstoff.sichtbar);
		// Gravity 3: a jump goes far higher than in the cave.
		taste(KeyEvent.VK_W, 10);
		warte(1400);
		// After 1.4 s the jump's height must be 12.3 m, ±2.
		assertEquals(12.3, y(), 2);
	}

	@Test
	public void mondplatformFaelltNachVerzoegerung() throws Exception {
		starte("schwer");
		aufDenMond();
		warte(400);
		// On schwer the delay is 1; 0.7 s after arrival the platform must still hang.
		assertEquals(p.mondpY[0], p.Mondplatform[0].nenneMy(), 0.001);
		// Restarted before the delay ran out: the platform stays.
		taste(KeyEvent.VK_R, 150);
		warte(1200);
		assertEquals(p.mondpY[0], p.Mondplatform[0].nenneMy(), 0.001);
		aufDenMond();
		warte(1900);
		assertTrue(p.Mondplatform[0].nenneMy() < p.mondpY[0] - 0.5);
		taste(KeyEvent.VK_R, 150);
		// Read on the Swing thread right after the restart, before another frame can move the
		// platform.
		assertEquals(p.mondpY[0], lies(() -> p.Mondplatform[0].nenneMy()), 0.05);
	}

	@Test
	public void ufoBringtDasAlienHeim() throws Exception {
		starte("leicht");
		double ufoY = p.ufo.nenneMy();
		tue(() -> p.spieler.setzeMittelpunkt(p.ufo.nenneMx(), p.endPlatform.nenneMy() + 0.95));
		warte(200);
		// None of the three player sprites may show once the UFO has the player.
		assertFalse(lies(() -> p.spieler.istSichtbar() || p.spielerR.istSichtbar() || p.spielerSR.istSichtbar()));
		String text = nachricht();
		assertTrue(text, text.matches(".*hat \\d+ Sekunden.*kein einziges mal gestorben.*leicht gespielt\\."));
		double x = x();
		taste(KeyEvent.VK_D, 300);
		// After the end, keys no longer move the player.
		assertEquals(x, x(), 0.001);
		assertEquals(ufoY, p.ufo.nenneMy(), 0.001);
		warte(5000);
		// Within 5 s the UFO has risen exactly 15 m.
		assertEquals(ufoY + 15, p.ufo.nenneMy(), 0.001);
	}

	@Test
	public void endNachrichtZaehltDieTode() throws Exception {
		starte("mittel");
		taste(KeyEvent.VK_R, 150);
		tue(() -> p.spieler.setzeMittelpunkt(p.ufo.nenneMx(), p.endPlatform.nenneMy() + 0.95));
		warte(200);
		assertTrue(nachricht().contains("nach " + p.deathCount + " Toden komischerweise noch am Leben. Du hast auf der Schwierigkeit mittel"));
	}

	@Test
	public void beruehrtPlatform() throws Exception {
		starte("leicht");
		RECHTECK[] r = { p.höhlenmenschTöten, p.mondvoid };
		assertFalse(lies(() -> p.beruehrtPlatform(r)));
		assertTrue(lies(() -> {
			p.spieler.setzeMittelpunkt(300, -20);
			return p.beruehrtPlatform(r);
		}));
	}

	@Test
	public void generateArrayAbwechselndUndHoechstensLongerMaxLange() throws Exception {
		starte("leicht");
		// count / longerMax is 1, so every slot is long while any are left; a long one adds 1000.
		FIGUR[] a = lies(() -> p.generateArray(0, 0, 10, 5, 4, 0.5, "Texturen/Platform_Höhle1.png", "Texturen/Platform_Höhle_Lang1.png", 6, 1000, 0));
		for (int i = 0; i < a.length; i++) {
			double y = a[i].nenneMy();
			// Even slots lie 1 to 4 above the start (the first 0 to 4), odd slots 1 to 4 below,
			// each to the right of the one before.
			assertTrue(i % 2 == 0 ? y >= (i == 0 ? 0 : 1) && y <= 4 : y >= -4 && y <= -1);
			assertTrue(i == 0 || a[i].nenneMx() > a[i - 1].nenneMx());
		}
		// The last gap, less 5 and divided by 1000, rounds to 6.
		assertEquals(6, Math.round((a[9].nenneMx() - a[8].nenneMx() - 5) / 1000));
	}

	@Test
	public void stalagmitenNurAufMittlerenPlattformenOhneLuecke() throws Exception {
		starte("schwer");
		for (int n = 0; n < 10; n++) {
			FIGUR[][] st = lies(() -> new FIGUR[][] { p.setzeStalagmiten(), p.setzeStalagtiten() });
			for (int seite = 0; seite < 2; seite++) {
				for (FIGUR s : st[seite]) {
					boolean passt = false;
					// Only platforms 2 to length − 3 count, so the first two and the last two
					// never carry one.
					for (int k = 2; k < p.höhlenplatform.length - 2; k++) {
						FIGUR h = p.höhlenplatform[k];
						// Stalagmites sit exactly 0.5 above a platform's centre and stalactites
						// 0.5 below, so plain == on the doubles is enough here.
						passt |= s.nenneMx() == h.nenneMx() && s.nenneMy() == h.nenneMy() + (seite == 0 ? .5 : -.5);
					}
					assertTrue(passt);
				}
			}
		}
	}
}
