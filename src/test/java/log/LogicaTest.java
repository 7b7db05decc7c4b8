/*
 * Unit tests for the two-player domino logic. They either run the real shuffle and deal or inject
 * fixed hands through con, then check who opens, which tiles fit, draws from the pile and who wins
 * a blocked game.
 */
package log;

import static org.junit.Assert.*;

import dto.DTOdomino;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class LogicaTest {

	/**
	 * Builds a hand from value pairs, top then bottom, so mano(5,2) is one tile with 5 on top; an
	 * odd count of values throws.
	 */
	static ArrayList<DTOdomino> mano(int... v) {
		ArrayList<DTOdomino> m = new ArrayList<DTOdomino>();
		for (int i = 0; i < v.length; i += 2)
			m.add(new DTOdomino(v[i], v[i + 1]));
		return m;
	}

	/**
	 * Puts both hands into mano0 and mano1 and into manos in that order, skipping the deal so each
	 * test controls the tiles exactly.
	 */
	static Logica con(ArrayList<DTOdomino> a, ArrayList<DTOdomino> b) {
		Logica l = new Logica();
		l.mano0 = a;
		l.mano1 = b;
		l.manos.add(a);
		l.manos.add(b);
		return l;
	}

	/**
	 * The setup calls run in the order the game needs: init, shuffle, create tiles, deal. The
	 * checks expect 28 distinct indices and 28 distinct tiles, 7 tiles per hand, and the next
	 * undealt index at 14.
	 */
	@Test
	public void barajaYRepartoDanSieteFichasDistintasDeUnDobleSeis() {
		Logica l = new Logica();
		l.iniciaFichas();
		l.barajaFichas();
		l.generaFichas();
		l.reparteFichas();
		Set<String> indices = new HashSet<String>();
		for (String s : l.ifichas)
			indices.add(s);
		assertEquals(28, indices.size());
		Set<String> fichas = new HashSet<String>();
		for (DTOdomino f : l.fichas)
			fichas.add(Math.min(f.top, f.bot) + "-" + Math.max(f.top, f.bot));
		assertEquals(28, fichas.size());
		assertEquals(7, l.mano0.size());
		assertEquals(7, l.mano1.size());
		assertEquals(14, l.indiceActual);
		assertSame(l.mano0, l.manos.get(0));
	}

	/**
	 * 3-3 against 5-5 gives player 1; 6-6 against 5-5 gives player 0; with no double in either
	 * hand player 0 starts.
	 */
	@Test
	public void empiezaElDobleMasAltoYElEmpateEsDelCero() {
		assertEquals(1, con(mano(3,3, 0,1, 0,2, 1,2, 1,4, 2,4, 0,4), mano(5,5, 0,5, 1,5, 2,5, 3,5, 4,5, 0,6)).quienEmpiezaInicial());
		assertEquals(0, con(mano(6,6, 0,1, 0,2, 1,2, 1,4, 2,4, 0,4), mano(5,5, 0,5, 1,5, 2,5, 3,5, 4,5, 0,3)).quienEmpiezaInicial());
		assertEquals(0, con(mano(0,1, 0,2, 1,2, 1,4, 2,4, 0,4, 1,3), mano(0,5, 1,5, 2,5, 3,5, 4,5, 0,6, 1,6)).quienEmpiezaInicial());
	}

	/**
	 * With an empty board only the highest double in the hand, 4-4 at index 1, may be played.
	 * After a draw the 6-6 at index 7 still counts.
	 */
	@Test
	public void conTableroVacioSoloAbreElDobleMasAlto() {
		Logica l = con(mano(2,2, 4,4, 1,3, 0,1, 0,2, 1,2, 5,6), mano());
		assertTrue(l.puedeTirar(0, 1));
		assertFalse(l.puedeTirar(0, 0));
		assertFalse(l.puedeTirar(0, 2));
		assertFalse(l.puedeTirarAmbosLados(0, 1));
		assertEquals(1, l.cualParaTirar(0));
		Logica robada = con(mano(0,1, 0,2, 1,2, 1,3, 0,4, 2,4, 5,6, 6,6), mano());
		assertTrue(robada.puedeTirar(0, 7));
	}

	/**
	 * With ends 4 and 5, tile 5-2 fits one end, 4-5 fits both, 4-4 fits end 4 only and 1-2 fits
	 * none. Player 1's lone 1-1 fits nothing, so cualParaTirar returns -1.
	 */
	@Test
	public void unaFichaEncajaEnUnExtremoOEnLosDos() {
		Logica l = con(mano(5,2, 4,5, 4,4, 1,2), mano(1,1));
		l.last_valor[0] = 4;
		l.last_valor[1] = 5;
		assertTrue(l.puedeTirar(0, 0));
		assertFalse(l.puedeTirarAmbosLados(0, 0));
		assertTrue(l.puedeTirarAmbosLados(0, 1));
		assertTrue(l.puedeTirar(0, 2));
		assertFalse(l.puedeTirarAmbosLados(0, 2));
		assertFalse(l.puedeTirar(0, 3));
		assertTrue(l.tieneParaTirar(0));
		assertFalse(l.tieneParaTirar(1));
		assertEquals(-1, l.cualParaTirar(1));
	}

	/**
	 * The first draw must take the tile at shuffled index 14. Thirteen more draws for player 1
	 * empty the pile, leaving 7 + 13 = 20 tiles in that hand.
	 */
	@Test
	public void robarTomaLaSiguienteDelMazoHastaAgotarlo() {
		Logica l = new Logica();
		l.iniciaFichas();
		l.barajaFichas();
		l.generaFichas();
		l.reparteFichas();
		DTOdomino siguiente = l.fichas.get(Integer.valueOf(l.ifichas[14]));
		assertTrue(l.robaMazo(0));
		assertSame(siguiente, l.mano0.get(7));
		for (int i = 15; i < 28; i++)
			assertTrue(l.robaMazo(1));
		assertFalse(l.quedanParaRobar());
		assertFalse(l.robaMazo(1));
		assertEquals(20, l.mano1.size());
	}

	/**
	 * 2-2 beats 5-5 for player 0, 2-2 held by player 1 wins for player 1, and equal lowest doubles
	 * of 3-3 go to player 1.
	 */
	@Test
	public void elBloqueoLoGanaElDobleMasBajoYElEmpateElUno() {
		assertEquals(0, con(mano(2,2, 0,6), mano(5,5, 1,6)).quienGanaBloqueo());
		assertEquals(1, con(mano(5,5, 0,6), mano(2,2, 1,6)).quienGanaBloqueo());
		assertEquals(1, con(mano(3,3), mano(3,3, 0,1)).quienGanaBloqueo());
	}
}
