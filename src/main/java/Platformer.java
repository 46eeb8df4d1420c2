/*
 * Runs a three-stage platform game on the SPIEL engine: main shows the rules and a difficulty
 * chooser, and the constructor lays out three stages in one world, a cave near the origin, an
 * enclosed water area around (0, 75) and a moon stage from x = 300. The engine then drives three
 * callbacks that share the player state: bildAktualisierungReagieren moves the player and picks
 * its sprite each frame, tasteReagieren handles jumps, and tick checks portals, hazards, oxygen
 * and the falling moon platforms. Every death goes through spielerStirbt, which puts the player
 * back at the cave start and restores the world state that play has changed. Reaching the UFO sets
 * gestartet and ends the run.
 */
import javax.swing.JOptionPane;

public class Platformer extends SPIEL {

	private int restart = 'R'; // Rücksetzen des Levels
	private boolean restartGehalten; // R schon im letzten Bild gedrückt
	// Zweitsprung in der Luft möglich
	private boolean jumpAvailable;

	// Spieler
	FIGUR spieler;
	/**
	 * These four figures only show the player. Each frame they are moved onto spieler, and while
	 * the game runs the sprite logic makes exactly one of the five visible. Only spieler is made
	 * active and receives impulses.
	 */
	FIGUR spielerR;
	FIGUR spielerL;
	FIGUR spielerSR;
	FIGUR spielerSL;

	// Höhlenlevel
	FIGUR[] höhlenplatform;
	FIGUR[] stalagmiten;
	FIGUR[] stalagtiten;
	FIGUR endplatformHöhle;
	
	// Wasserlevel
	FIGUR[] wasserwände;
	FIGUR[] sauerstoffflaschen;
	FIGUR[] icespikes;
	FIGUR[] fische;
	/**
	 * Touching this background is how the code tells that the player is in the water stage. There
	 * it switches to four-way swimming, drains oxygen, and blocks walking, fast falling and the
	 * walk sprites.
	 */
	FIGUR wasserhintergrund;
	
	// Hintergründe und Mondlevel
	FIGUR hintergrundCave;
	FIGUR hintergrundMond;
	FIGUR endPlatform;
	FIGUR ufo;
	/**
	 * Set once, when the UFO is reached. From then on keyboard walking, the reset key and the
	 * sprite switching in bildAktualisierungReagieren stop, and the finish block in tick cannot
	 * run a second time.
	 */
	boolean gestartet;
	
	// Portale
	FIGUR portal1;
	FIGUR portal2;

	// Lava
	FIGUR lava;

	// Sauerstoff
	TEXT sauerstoff;
	/**
	 * Oxygen units from 0 to 150. tick removes one per tick in water unless a bottle is touched,
	 * and each frame on a bottle adds one, up to 150. At 0 the player dies; spielerStirbt and
	 * portal2 refill it to 150.
	 */
	int sauerstoffLevel;

	// Höhlenmensch
	FIGUR höhlenmensch;
	/**
	 * Invisible rectangle riding on top of the caveman; touching it kills him instead of the
	 * player.
	 */
	RECHTECK höhlenmenschTöten;
	boolean hmT;

	// Mondplatform
	FIGUR[] Mondplatform;
	/**
	 * Seconds from first touching a moon platform until it starts to fall: 3, 2 or 1 depending on
	 * difficulty.
	 */
	int mondPlatformDelay;

	/**
	 * Spawn positions of the moon platforms, which spielerStirbt uses to put fallen platforms
	 * back. The length of 20 matches the largest platform count, used on "schwer".
	 */
	double[] mondpX;
	double[] mondpY;
	/**
	 * True once a fall timer is running for that platform. It stays true until spielerStirbt
	 * clears it, so tick schedules at most one timer per platform per life.
	 */
	boolean[] mondpWartet;

	/**
	 * Wide strip below the moon platforms; touching it counts as falling into the void and kills
	 * the player.
	 */
	RECHTECK mondvoid;

	// Deathcount und Uhr
	int deathCount;
	/**
	 * Milliseconds at construction and when the UFO is reached; their difference in seconds goes
	 * into Spieldauer for the closing message.
	 */
	long uhrStart;
	long uhrEnde;
	double Spieldauer;

	String diff;

	/**
	 * Number of cave and moon platforms, and size of the scratch arrays for stalagmites and
	 * stalactites. The water stage gets twice this many ice spikes.
	 */
	int arrayLength;

	/**
	 * Number of oxygen bottles in the water stage: 10, 8 or 6 depending on difficulty.
	 */
	int o2zahl;

	public static void main(String[] args) {
		
		String m = "THE RETURNAL\n\nDas Alien ist auf der Erde gestrandet und muss sich durch verschiedene Welten zurück ins Weltall gelangen.\n";
		m += "Gesteuert wird mit W (Sprung; Zweitsprung in der Luft), S (schnelleres Fallen), A (Steuerung nach links), D (Steuerung nach rechts)\n";
		m += "In der Wasserwelt: W (Steuerung nach oben), S (Steuerung nach unten)\n";
		m += "\n";
		m += " Der Spieler stirbt durch Berühren der Stalagtiten und Stalagmiten in der Höhle, durch Berühren des Höhlenmenschen,";
		m += " durch Berühren der Fische, durch Berühren der Eisblöcke in der Wasserwelt,\n";
		m += " wenn er in der Höhle in die Lava fällt oder auf dem Mond, wenn er in die unendliche Tiefe fällt, die Mondplattformen fallen einige Zeit nach Berühren runter.\n";
		m += " Sauerstoffflaschen geben dem Alien Luft in der Wasserwelt, es darf nicht ertrinken.\n";
		m += " Die Portale ebnen den Weg in die folgenden Welten. Um das Höhlenlevel abzuschließen, muss der Höhlenmensch erst getötet werden, indem der Spieler auf ihn springt.\n";
		m += "\n";
		m += " Das Spiel wird erfolgreich abgeschlossen, wenn das Alien zurück zu seinem UFO kommt.\n";
		m += "\n";
		m += " Es kann zwischen drei Schwierigkeitsgraden gewählt werden: leicht, mittel, schwer.\n";
		m += "\n";
		m += " Viel Spaß beim Spielen!\n";
		m += "\n";
		m += " Spielentwickler: Max Mustermann, Erika Beispiel, Paul Platzhalter";
		
		// Modal dialog; the difficulty question appears only after it is closed.
		JOptionPane.showMessageDialog(null, m);
		

		String[] b = { "Leicht", "Mittel", "Schwer" };

		int ret = JOptionPane.showOptionDialog(null, "Wähle deinen Schwierigkeitsgrad", "THE RETURNAL", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, b, b[0]);
		// showOptionDialog returns the index of the chosen button, or -1 when the dialog is closed
		// without a choice, which ends the program with status 1.
		if (ret == -1) {
			System.exit(1);
		} else if (ret == 0) {
			new Platformer("leicht");
		} else if (ret == 1) {
			new Platformer("mittel");
		} else if (ret == 2) {
			new Platformer("schwer");
		}
	}

	public Platformer(String schwierigkeit) {
		super(1200, 800, true);
		zeigeKoordinatensystem(false);
		super.setzeKamerazoom(50);
		
		uhrStart = System.currentTimeMillis();
		
		// Difficulty table: leicht gives 6 platforms per stage and a 3 s moon-platform delay,
		// mittel gives 10 and 2 s, schwer gives 20 and 1 s. Any other string gets the leicht
		// values.
		if (schwierigkeit == "leicht") {
			arrayLength = 6;
			mondPlatformDelay = 3;
			diff = "leicht";
		} else if (schwierigkeit == "mittel") {
			arrayLength = 10;
			mondPlatformDelay = 2;
			diff = "mittel";
		} else if (schwierigkeit == "schwer") {
			arrayLength = 20;
			mondPlatformDelay = 1;
			diff = "schwer";
		} else {
			arrayLength = 6;
			mondPlatformDelay = 3;
			diff = "leicht";
		}
		
		// Bottle count by difficulty. An unknown value also prints a notice and gets the leicht
		// count of 10.
		if (schwierigkeit == "leicht") {
			o2zahl = 10;
		} else if (schwierigkeit == "mittel") {
			o2zahl = 8;
		} else if (schwierigkeit == "schwer") {
			o2zahl = 6;
		} else {
			System.out.println("Keine erkannte Schwierigkeitsangabe, Schwierigkeit auf leicht gesetzt.");
			o2zahl = 10;
		}

		sauerstoffLevel = 150;

		hmT = true;

		wasserhintergrund = new FIGUR("Texturen/Hintergrund_Wasser_bewegt.gif");
		wasserhintergrund.skaliere(15);
		wasserhintergrund.setzeMittelpunkt(0, 75);

		wasserwände = new FIGUR[4];
		wasserwände[0] = new FIGUR("Texturen/Wasserwelt_Boden.png");
		wasserwände[1] = new FIGUR("Texturen/Wasserwelt_Decke.png");
		wasserwände[2] = new FIGUR("Texturen/Wasserwelt_linkeWand.png");
		wasserwände[3] = new FIGUR("Texturen/Wasserwelt_rechteWand.png");
		for (int i = 0; i < wasserwände.length; i++) {
			wasserwände[i].machePassiv();
			wasserwände[i].skaliere(5);
		}
		// The walls frame the water area around the background centre (0, 75): floor at y 50,
		// ceiling at y 100, side walls at x -50 and 50.
		wasserwände[0].setzeMittelpunkt(0, 50);
		wasserwände[1].setzeMittelpunkt(0, 100);
		wasserwände[2].setzeMittelpunkt(-50, 75);
		wasserwände[3].setzeMittelpunkt(50, 75);

		sauerstoffflaschen = new FIGUR[o2zahl];
		for (int i = 0; i < sauerstoffflaschen.length; i++) {
			sauerstoffflaschen[i] = new FIGUR("Texturen/Sauerstoffflasche.png");
			sauerstoffflaschen[i].skaliere(1);
			// Bottles land at random inside the walls, at x -40..40 and y 55..95.
			sauerstoffflaschen[i].setzeMittelpunkt(zufallsGanzzahlVonBis(-40, 40), zufallsGanzzahlVonBis(55, 95));
		}

		fische = new FIGUR[7];
		for (int i = 0; i < fische.length; i++) {
			fische[i] = new FIGUR("Texturen/Fisch.png");
			fische[i].skaliere(1);
			fische[i].setzeMittelpunkt(zufallsGanzzahlVonBis(-12, 12), zufallsGanzzahlVonBis(63, 87));
			fische[i].machePassiv();
			// A coin flip gives each fish one of two looping animations: a straight run to a
			// random point, or a circle around a random centre in the inner box x -12..12, y
			// 63..87.
			if (zufallsGanzzahlVonBis(0, 1) == 1) {
				fische[i].animiereGerade(zufallsGanzzahlVonBis(5, 10), zufallsGanzzahlVonBis(-40, 40), zufallsGanzzahlVonBis(55, 95), true);
			} else {
				fische[i].animiereKreis(zufallsGanzzahlVonBis(5, 12), zufallsGanzzahlVonBis(-12, 12), zufallsGanzzahlVonBis(63, 87), true, false);
			}
		}

		icespikes = new FIGUR[2 * arrayLength];
		for (int i = 0; i < icespikes.length; i++) {
			icespikes[i] = new FIGUR("Texturen/icespike.png");
			icespikes[i].skaliere(1);

			int x = zufallsGanzzahlVonBis(-45, 45);
			int y = zufallsGanzzahlVonBis(55, 95);

			// Spikes drawn into the box x -35..-25, y 70..80 are parked far off at (-1000, -1000).
			// This keeps the area around (-30, 75), where portal1 drops the player, free of them.
			if (x >= -35 && x <= -25 && y >= 70 && y <= 80) {
				icespikes[i].setzeMittelpunkt(-1000, -1000);
			} else {
				icespikes[i].setzeMittelpunkt(x, y);
			}
		}

		hintergrundCave = new FIGUR("Texturen/Hintergrundcave.png");
		hintergrundCave.skaliere(16);
		hintergrundCave.setzeMittelpunkt(60, 4);
		hintergrundCave.setzeTransparenz(0.7);

		hintergrundMond = new FIGUR("Texturen/Mondhintergrund.png");
		hintergrundMond.skaliere(13);
		hintergrundMond.setzeMittelpunkt(420, 4);
		
		
		// Cave platforms start at (1, 0), with 5 units between pairs and up to 4 units of height
		// change. At most arrayLength / 4 of them use the long image: 1 on leicht (6 / 4) and 5 on
		// schwer (20 / 4).
		höhlenplatform = generateArray(1, 0, arrayLength, 5, 4, 0.5, "Texturen/Platform_Höhle1.png", "Texturen/Platform_Höhle_Lang1.png",
				arrayLength / 4, 1, .5);
		// Both methods read höhlenplatform positions, so they must run after it is built.
		stalagmiten = setzeStalagmiten();
		stalagtiten = setzeStalagtiten();

		endplatformHöhle = new FIGUR("Texturen/endplatform_Höhle.png");
		endplatformHöhle.machePassiv();
		endplatformHöhle.skaliere(.5);
		// The cave end platform sits 10 units right of the last cave platform, at height 5;
		// portal1 and the caveman are placed relative to it.
		endplatformHöhle.setzeMittelpunkt(höhlenplatform[höhlenplatform.length - 1].nenneMx() + 10, 5);

		lava = new FIGUR("Texturen/Lavaboden.png");
		lava.skaliere(15);
		lava.setzeMittelpunkt(65, -10);

		// portal1 is at the caveman's starting spot, and tick only lets the player through once
		// the caveman has been made invisible.
		portal1 = new FIGUR("", "Texturen/portal1.png", 19, 1);
		portal1.skaliere(0.1);
		portal1.setzeMittelpunkt(endplatformHöhle.nenneMx() + 7, endplatformHöhle.nenneMy() + 1.5);

		portal2 = new FIGUR("", "Texturen/portal1.png", 19, 1);
		portal2.skaliere(0.1);
		// portal2 sits 40 units right of the water centre, at (40, 75), next to the right wall at
		// x 50.
		portal2.setzeMittelpunkt(wasserhintergrund.nenneMx() + 40, wasserhintergrund.nenneMy());

		spieler = new FIGUR("Texturen/Alien.png");
		spielerR = new FIGUR("", "Texturen/Alien_Laufen_Rechts.png", 9, 1);
		spielerL = new FIGUR("", "Texturen/Alien_Laufen_Links.png", 9, 1);
		spielerSR = new FIGUR("Texturen/Alien_R.png");
		spielerSL = new FIGUR("Texturen/Alien_L.png");
		spielerR.setzeSichtbar(false);
		spielerL.setzeSichtbar(false);
		spielerSR.setzeSichtbar(false);
		spielerSL.setzeSichtbar(false);

		// Same spawn point that spielerStirbt uses.
		spieler.setzeMittelpunkt(0, 1);
		spielerR.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy());
		spielerL.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy());
		spielerSR.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy());
		spielerSL.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy());
		spieler.macheAktiv();

		// Hidden until portal1 takes the player into the water; bildAktualisierungReagieren moves
		// it above the player each frame.
		sauerstoff = new TEXT(spieler.nenneMx(), spieler.nenneMy() + 2, 1, sauerstoffLevel);
		sauerstoff.setzeSichtbar(false);

		höhlenmensch = new FIGUR("", "Texturen/höhlenmensch8.png", 16, 1);
		höhlenmenschTöten = new RECHTECK();
		höhlenmenschTöten.setzeSichtbar(false);
		höhlenmenschTöten.setzeGroesse(1.3, 0.5);

		höhlenmensch.setzeMittelpunkt(endplatformHöhle.nenneMx() + 7, endplatformHöhle.nenneMy() + 1.2);
		// The kill rectangle starts 0.55 above the caveman and animates to the same end point with
		// the same offset and the same first argument. This keeps it on his head while he patrols
		// between 7 units right and 7 units left of the end platform's centre.
		höhlenmenschTöten.setzeMittelpunkt(endplatformHöhle.nenneMx() + 7, endplatformHöhle.nenneMy() + 1.75);
		höhlenmensch.animiereGerade(2, endplatformHöhle.nenneMx() - 7, endplatformHöhle.nenneMy() + 1.2, hmT);
		höhlenmenschTöten.animiereGerade(2, endplatformHöhle.nenneMx() - 7, endplatformHöhle.nenneMy() + 1.75, true);

		mondpX = new double[20];
		mondpY = new double[20];
		mondpWartet = new boolean[20];
		// Moon platforms start at (300, 0), with 8 units between pairs, up to 1 unit of height
		// change and 2 extra units of spacing per step. At most arrayLength / 3 of them are long.
		Mondplatform = generateArray(300, 0, arrayLength, 8, 1, 0.5, "Texturen/Mondplatform_kurz.png", "Texturen/Mondplatform_lang.png",
				arrayLength / 3, 2, 2);
		// Spawn positions are recorded here, before any platform can fall.
		for (int c = 0; c < Mondplatform.length; c++) {
			mondpX[c] = Mondplatform[c].nenneMx();
			mondpY[c] = Mondplatform[c].nenneMy();
		}
		
		endPlatform = new FIGUR("Texturen/Mondplatform_lang.png");
		// Goal platform 15 units right of the last moon platform, with the UFO placed 1.7 above
		// it.
		endPlatform.setzeMittelpunkt(Mondplatform[Mondplatform.length - 1].nenneMx() + 15, Mondplatform[Mondplatform.length - 1].nenneMy());
		endPlatform.machePassiv();
		
		ufo = new FIGUR("Texturen/ufo.png");
		ufo.skaliere(2);
		ufo.setzeMittelpunkt(endPlatform.nenneMx(), endPlatform.nenneMy() + 1.7);
		// Registers the launch animation as the state "gestartet", which tick switches on when the
		// player reaches the UFO.
		ufo.fuegeZustandVonGifHinzu("gestartet", "Texturen/ufo_startet.gif");

		deathCount = 0;
		
		gestartet = false;
		
		// mondvoid sits at (300, -20), 20 units below the first moon platform.
		mondvoid = new RECHTECK( 400, 20);
		mondvoid.setzeMittelpunkt(300, -20);
		mondvoid.setzeTransparenz(1.0);

		// The camera follows the physics figure. Gravity stays at 9.81 until a portal changes it.
		super.setzeKamerafokus(spieler);
		super.setzeSchwerkraft(9.81);
		super.starteTickerNeu(0.1);
		
	}

	@Override
	public void bildAktualisierungReagieren(double sekunden) {
		// Walking moves the player directly by 0.1 per frame rather than by impulse. It is blocked
		// in water, where the block further down handles all four directions.
		if (!gestartet) {
			if (istTasteGedrueckt('A') && !spieler.beruehrt(wasserhintergrund)) {
				spieler.verschiebenUm(-0.1, 0);
			}
			if (istTasteGedrueckt('D') && !spieler.beruehrt(wasserhintergrund)) {
				spieler.verschiebenUm(0.1, 0);
			}
			// Only the first frame of an R press kills the player; restartGehalten keeps it from
			// firing again on every frame while R stays held.
			if (istTasteGedrueckt(restart) && !restartGehalten) {
				spielerStirbt();
			}
			restartGehalten = istTasteGedrueckt(restart);
			// Holding S pushes down by 5 each frame to fall faster. Only cave platforms are
			// excluded here, so S still pushes while standing on moon platforms.
			if (istTasteGedrueckt('S') && !beruehrtFigur(höhlenplatform) && !spieler.beruehrt(wasserhintergrund)) {
				spieler.wirkeImpuls(0, -5);
			}
		}
		
		// The first matching branch picks the sprite. Ground means touching a cave platform, the
		// cave end platform, a moon platform or the moon end platform. An in-air branch is reached
		// only after the ground branch for the same key failed outside water, so its negated
		// condition always holds there. In water the in-air sprites are reused for swimming, and
		// with both A and D held the right-facing one wins.
		if (spieler != null && spielerR != null && spielerL != null && spielerSR != null && spielerSL != null && !gestartet) {
				
			if (istTasteGedrueckt('A') && !spieler.beruehrt(wasserhintergrund)
					&& ((beruehrtFigur(höhlenplatform) || spieler.beruehrt(endplatformHöhle) || beruehrtFigur(Mondplatform)) 
							|| spieler.beruehrt(endPlatform))) {
				// Laufen links
					spieler.setzeSichtbar(false);
					spielerR.setzeSichtbar(false);
					spielerL.setzeSichtbar(true);
					spielerSR.setzeSichtbar(false);
					spielerSL.setzeSichtbar(false);
				
			} else if (istTasteGedrueckt('D') && !spieler.beruehrt(wasserhintergrund)
					&& ( ( beruehrtFigur(höhlenplatform) || spieler.beruehrt(endplatformHöhle) || beruehrtFigur(Mondplatform))
							|| spieler.beruehrt(endPlatform))) {

				// Laufen rechts
					spieler.setzeSichtbar(false);
					spielerR.setzeSichtbar(true);
					spielerL.setzeSichtbar(false);
					spielerSR.setzeSichtbar(false);
					spielerSL.setzeSichtbar(false);
				
			} else if (spieler.beruehrt(wasserhintergrund) && !istTasteGedrueckt('D') && !istTasteGedrueckt('A')) {

				// Rumtreiben unter Wasser
					spieler.setzeSichtbar(true);
					spielerR.setzeSichtbar(false);
					spielerL.setzeSichtbar(false);
					spielerSR.setzeSichtbar(false);
					spielerSL.setzeSichtbar(false);
				
			} else if (istTasteGedrueckt('A') && !spieler.beruehrt(wasserhintergrund)
					&& (!beruehrtFigur(höhlenplatform) || !spieler.beruehrt(endplatformHöhle) || !beruehrtFigur(Mondplatform)
					|| !spieler.beruehrt(endPlatform))) {

				// In der Luft links
					spieler.setzeSichtbar(false);
					spielerR.setzeSichtbar(false);
					spielerL.setzeSichtbar(false);
					spielerSR.setzeSichtbar(false);
					spielerSL.setzeSichtbar(true);
				
			} else if (istTasteGedrueckt('D') && !spieler.beruehrt(wasserhintergrund)
					&& (!beruehrtFigur(höhlenplatform) || !spieler.beruehrt(endplatformHöhle) || !beruehrtFigur(Mondplatform)
						|| !spieler.beruehrt(endPlatform))) {

				// In der Luft rechts
					spieler.setzeSichtbar(false);
					spielerR.setzeSichtbar(false);
					spielerL.setzeSichtbar(false);
					spielerSR.setzeSichtbar(true);
					spielerSL.setzeSichtbar(false);

			} else if (spieler.beruehrt(wasserhintergrund) && istTasteGedrueckt('D')) {

				// Schwimmen rechts
					spieler.setzeSichtbar(false);
					spielerR.setzeSichtbar(false);
					spielerL.setzeSichtbar(false);
					spielerSR.setzeSichtbar(true);
					spielerSL.setzeSichtbar(false);

			} else if (spieler.beruehrt(wasserhintergrund) && istTasteGedrueckt('A')) {

				// Schwimmen links
					spieler.setzeSichtbar(false);
					spielerR.setzeSichtbar(false);
					spielerL.setzeSichtbar(false);
					spielerSR.setzeSichtbar(false);
					spielerSL.setzeSichtbar(true);

			} else {
				// Stehen
					spieler.setzeSichtbar(true);
					spielerR.setzeSichtbar(false);
					spielerL.setzeSichtbar(false);
					spielerSR.setzeSichtbar(false);
					spielerSL.setzeSichtbar(false);
			}
		}

		// Gravity is 0 in the water after portal1, so here the player is moved 0.1 per frame in
		// each held direction.
		if (istTasteGedrueckt('A') && spieler.beruehrt(wasserhintergrund)) {
			spieler.verschiebenUm(-0.1, 0);
		}
		if (istTasteGedrueckt('D') && spieler.beruehrt(wasserhintergrund)) {
			spieler.verschiebenUm(0.1, 0);
		}
		if (istTasteGedrueckt('S') && spieler.beruehrt(wasserhintergrund)) {
			spieler.verschiebenUm(0, -0.1);
		}
		if (istTasteGedrueckt('W') && spieler.beruehrt(wasserhintergrund)) {
			spieler.verschiebenUm(0, 0.1);
		}

		if (spieler != null && sauerstoff != null) {
			// Shows the oxygen value 7 units above the player; the text stays hidden outside the
			// water.
			sauerstoff.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy() + 7);
			sauerstoff.setzeInhalt(sauerstoffLevel);
		}

		if (spieler != null && spielerR != null && spielerL != null && spielerSR != null && spielerSL != null) {
			// Keeps the four display sprites on the physics figure, so switching between them does
			// not make the player jump.
			spielerR.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy());
			spielerL.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy());
			spielerSR.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy());
			spielerSL.setzeMittelpunkt(spieler.nenneMx(), spieler.nenneMy());
		}

		// Refill runs once per frame and the drain once per tick, and the drain skips ticks spent
		// on a bottle. Bottles are never removed, so one bottle can be used repeatedly.
		if (sauerstoffflaschen != null && beruehrtFigur(sauerstoffflaschen) && sauerstoffLevel < 150) {
			sauerstoffLevel++;
		}

		// spielerStirbt resets the level to 150, so this fires once each time the oxygen runs out.
		if (sauerstoffLevel <= 0) {
			spielerStirbt();
		}
		if (spieler != null && mondvoid != null && spieler.beruehrt(mondvoid)) {
			spielerStirbt();
		}
	}

	@Override
	public void tasteReagieren(int taste) {
		// A W press while touching a cave platform, the cave end platform or a moon platform jumps
		// with impulse 80 and arms one extra jump. The moon end platform is not in this list.
		if (taste == 'W' && istTasteGedrueckt('W') && (beruehrtFigur(höhlenplatform) || spieler.beruehrt(endplatformHöhle) || beruehrtFigur(Mondplatform))) {
			spieler.wirkeImpuls(0, 80);
			jumpAvailable = true;
		}
		// The armed jump is spent only when none of those platforms is touched, giving one more
		// impulse of 80 in the air.
		if (taste == 'W' && istTasteGedrueckt('W') && jumpAvailable) {
			if (!beruehrtFigur(höhlenplatform) && !spieler.beruehrt(endplatformHöhle) && !beruehrtFigur(Mondplatform)) {
				spieler.wirkeImpuls(0, 80);
				jumpAvailable = false;
			}
		}
	}

	@Override
	public void tick() {

		// The cave exit needs the player on the end platform at portal1, with the caveman already
		// stomped and therefore invisible.
		if (spieler.beruehrt(portal1) && spieler.beruehrt(endplatformHöhle) && !höhlenmensch.istSichtbar()) {
			spieler.setzeMittelpunkt(-30, 75);
			super.setzeSchwerkraft(0);
			// Teleports into the water at (-30, 75) with gravity off and a small downward push.
			// Clearing jumpAvailable means W in the water only swims and cannot fire a leftover
			// air jump.
			spieler.wirkeImpuls(0, -15);
			jumpAvailable = false;
			sauerstoff.setzeSichtbar(true);
		}

		if (spieler.beruehrt(lava)) {
			spielerStirbt();
		}

		if (beruehrtFigur(stalagmiten)) {
			spielerStirbt();
		}

		if (beruehrtFigur(stalagtiten)) {
			spielerStirbt();
		}

		// The rectangle on his head is tested first, so landing on top kills the caveman even if
		// his own figure is touched too. He is then hidden and moved to (-100, -100);
		// spielerStirbt makes him visible again.
		if (spieler.beruehrt(höhlenmenschTöten) && höhlenmensch.istSichtbar()) {
			hmT = false;
			höhlenmensch.setzeMittelpunkt(-100, -100);
			höhlenmensch.setzeSichtbar(false);
		} else if (spieler.beruehrt(höhlenmensch) && höhlenmensch.istSichtbar()) {
			spielerStirbt();
		}

		if (beruehrtFigur(icespikes)) {
			spielerStirbt();
		}

		// One unit per tick, so a full level of 150 lasts 150 ticks away from bottles.
		if (spieler.beruehrt(wasserhintergrund) && !beruehrtFigur(sauerstoffflaschen)) {
			sauerstoffLevel--;
		}

		// Each platform gets at most one pending timer per life, because mondpWartet stays set
		// after the first contact.
		for (int i = 0; i < Mondplatform.length; i++) {
			FIGUR mp = Mondplatform[i];

			if (spieler.beruehrt(mp) && !mondpWartet[i]) {
				// After mondPlatformDelay seconds the platform turns active and falls under
				// gravity, unless the player died meanwhile. spielerStirbt makes it passive again.
				mondpWartet[i] = true;
				int tode = deathCount;
				mp.verzoegere(mondPlatformDelay, () -> {
					if (tode == deathCount) {
						mp.macheAktiv();
					}
				});
			}
		}

		// Moving to (300, 1) puts the player just above the first moon platform at (300, 0), with
		// gravity reduced to 3. Touching a fish in the same tick blocks the move, and the check
		// below kills the player instead.
		if (spieler.beruehrt(portal2) && !beruehrtFigur(fische)) {
			spieler.setzeMittelpunkt(300, 1);
			sauerstoffLevel = 150;
			sauerstoff.setzeSichtbar(false);
			super.setzeSchwerkraft(3);
		}

		if (beruehrtFigur(fische)) {
			spielerStirbt();
		}

		// gestartet makes this block run only once. The player is hidden and moved onto the UFO's
		// x, and 2 s later the UFO flies 15 units up without looping.
		if (spieler.beruehrt(ufo) && spieler.beruehrt(endPlatform) && !gestartet) {
			gestartet = true;
			spieler.setzeSichtbar(false);
			spielerL.setzeSichtbar(false);
			spielerR.setzeSichtbar(false);
			spielerSL.setzeSichtbar(false);
			spielerSR.setzeSichtbar(false);
			spieler.setzeMittelpunkt(ufo.nenneMx(), spieler.nenneMy());
			ufo.setzeZustand("gestartet");
			ufo.verzoegere(2, () -> {
				ufo.animiereGerade(3, ufo.nenneMx(), ufo.nenneMy() + 15, false);

			});
			

			uhrEnde = System.currentTimeMillis();
			// Converts milliseconds to seconds; the message truncates with (int), so 83456 ms
			// shows as 83 seconds.
			Spieldauer = (uhrEnde - uhrStart) * 0.001;

			// A run without deaths gets its own text.
			if (deathCount != 0) {
				zeigeNachricht("Das Alien kommt nach Hause, es hat " + (int) Spieldauer + " Sekunden auf der Erde verbracht und ist nach " + deathCount + " Toden komischerweise noch am Leben. Du hast auf der Schwierigkeit " + diff + " gespielt.");
			} else {
				zeigeNachricht("Das Alien kommt nach Hause, es hat " + (int) Spieldauer + " Sekunden auf der Erde verbracht und ist glücklicherweise kein einziges mal gestorben. Du hast auf der Schwierigkeit " + diff + " gespielt.");
			}
			
		}

	}

	/**
	 * Returns true at the first rectangle the player touches, and false for an empty array.
	 */
	public boolean beruehrtPlatform(RECHTECK[] input) {
		for (RECHTECK r : input) {
			if (spieler.beruehrt(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same search over figures; it returns false for an empty array or while spieler is null.
	 * Every array passed here in this class is filled without gaps, so no null element reaches
	 * beruehrt.
	 */
	public boolean beruehrtFigur(FIGUR[] input) {
		for (FIGUR h : input) {
			if (spieler != null && (spieler.beruehrt(h))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds platforms in pairs. Even index i goes xModifier right of the previous platform and
	 * 1..ampY above y; odd index i + 1 goes ampX + xModifier further right and 1..ampY below y.
	 * xModifier only grows (modAdd per short even platform after the first, xModAdded per long
	 * one), so gaps widen along the stage. count must be even, because each pass writes both i and
	 * i + 1.
	 */
	public FIGUR[] generateArray(int x, int y, int count, int ampX, int ampY, double scale, String image1, String image2, int longerMax,
			double xModAdded, double modAdd) {
		FIGUR[] array = new FIGUR[count];

		double xModifier = 0;
		int lMax = longerMax;

		for (int i = 0; i < count; i += 2) {
			if (i == 0) {
				array[i] = new FIGUR(image1);
				array[i].machePassiv();
				array[i].skaliere(scale);
				array[i].setzeMittelpunkt(x, y);
			} else {
				// Each slot becomes long with a chance of 1 in count / longerMax while lMax lasts.
				// For the leicht cave that is 1 in 6 (6 / 1), and at most one platform is long.
				if (zufallsGanzzahlVonBis(1, (count / longerMax)) == 1 && lMax > 0) {
					array[i] = new FIGUR(image2);
					xModifier += xModAdded;
					lMax--;
				} else {
					array[i] = new FIGUR(image1);
					xModifier += modAdd;
				}
				array[i].machePassiv();
				array[i].skaliere(scale);
				// Example with ampX 5, modAdd 0.5 and no long platforms: index 0 at x 1, index 1
				// at 1 + 5 + 0 = 6, index 2 at 6 + 0.5 = 6.5, index 3 at 6.5 + 5 + 0.5 = 12.
				array[i].setzeMittelpunkt(array[i - 1].nenneMx() + xModifier, zufallsGanzzahlVonBis(1, ampY) + y);
			}
			if (zufallsGanzzahlVonBis(1, (count / longerMax)) == 1 && lMax > 0) {
				array[i + 1] = new FIGUR(image2);
				xModifier += xModAdded;
				lMax--;
			} else {
				array[i + 1] = new FIGUR(image1);
			}

			array[i + 1].machePassiv();
			array[i + 1].skaliere(scale);
			array[i + 1].setzeMittelpunkt(array[i].nenneMx() + ampX + xModifier, (-1 * zufallsGanzzahlVonBis(1, ampY)) + y);
		}

		return array;
	}

	/**
	 * Gives platforms 2 to arrayLength - 3 a stalagmite 0.5 above the centre, so the first two and
	 * last two platforms never carry one. On leicht (6) only indices 2 and 3 are checked.
	 */
	public FIGUR[] setzeStalagmiten() {
		FIGUR[] st = new FIGUR[arrayLength];
		int c = 0;
		int mod = 0;
		for (int i = 2; i < st.length - 2; i++) {
			// Two independent 1-in-5 draws give a chance of 1/5 + 4/5 · 1/5 = 9/25 per platform.
			if (zufallsGanzzahlVonBis(1, 5) == 1 || zufallsGanzzahlVonBis(1, 5) == 2) {
				// Subtracting mod, the count of skipped platforms, writes hits to consecutive
				// slots from 0, so exactly the first c entries are filled.
				st[i - 2 - mod] = new FIGUR("Texturen/Stalagmit2.png");
				st[i - 2 - mod].machePassiv();
				st[i - 2 - mod].setzeMittelpunkt(höhlenplatform[i].nenneMx(), höhlenplatform[i].nenneMy() + .5);
				c++;
			} else {
				mod++;
			}
		}

		// Copies out only the c filled slots, so the result holds no null entries.
		FIGUR[] ret = new FIGUR[c];
		for (int i = 0; i < c; i++) {
			ret[i] = st[i];
		}
		return ret;
	}

	/**
	 * Same selection, placed 0.5 below each platform and drawn independently, so one platform can
	 * carry both kinds.
	 */
	public FIGUR[] setzeStalagtiten() {
		FIGUR[] st = new FIGUR[arrayLength];
		int c = 0;
		int mod = 0;
		for (int i = 2; i < st.length - 2; i++) {
			if (zufallsGanzzahlVonBis(1, 5) == 1 || zufallsGanzzahlVonBis(1, 5) == 2) {
				st[i - 2 - mod] = new FIGUR("Texturen/Stalagtit2.png");
				st[i - 2 - mod].machePassiv();
				st[i - 2 - mod].setzeMittelpunkt(höhlenplatform[i].nenneMx(), höhlenplatform[i].nenneMy() - .5);
				c++;
			} else {
				mod++;
			}
		}

		FIGUR[] ret = new FIGUR[c];
		for (int i = 0; i < c; i++) {
			ret[i] = st[i];
		}
		return ret;
	}

	/**
	 * Restores everything a run changes: spawn point, gravity (0 in water, 3 on the moon), oxygen,
	 * the caveman and the moon platforms.
	 */
	public void spielerStirbt() {
		spieler.setzeMittelpunkt(0, 1);
		super.setzeSchwerkraft(9.81);
		sauerstoffLevel = 150;
		sauerstoff.setzeSichtbar(false);
		höhlenmensch.setzeSichtbar(true);
		
		// Fallen platforms are made passive and put back; clearing mondpWartet lets each one start
		// a fresh timer.
		for (int c = 0; c < Mondplatform.length; c++) {
			Mondplatform[c].machePassiv();
			Mondplatform[c].setzeMittelpunkt(mondpX[c], mondpY[c]);
			mondpWartet[c] = false;
		}
		
		// endPlatform and the UFO are re-placed from the restored last platform, so they return to
		// their starting spots.
		endPlatform.setzeMittelpunkt(Mondplatform[Mondplatform.length - 1].nenneMx() + 15, Mondplatform[Mondplatform.length - 1].nenneMy());
		ufo.setzeMittelpunkt(endPlatform.nenneMx(), endPlatform.nenneMy()+1.7);
		
		// Incremented last; pending fall timers compare their captured value with this count and
		// do nothing once it has changed.
		deathCount++;
	}
}
