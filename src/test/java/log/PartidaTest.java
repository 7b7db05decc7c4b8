/*
 * Tests Partida's board arithmetic on a four-colour game. It covers where a move lands and which
 * cells it crosses, walls of two pieces on one cell, pieces at home and at the goal, and the fixed
 * safe cells. The fixture starts every piece at home, and each test moves only the pieces it
 * needs.
 */
package log;

import static org.junit.Assert.*;

import dto.DTOficha;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import util.Util;

public class PartidaTest {

	Partida p;

	@Before
	public void cuatroColores() {
		// Colour index i is the i-th Util.colores value, and position -1 is home, since
		// tieneEnCasa(0) holds while all four are there.
		p = new Partida();
		Util.colores[] c = Util.colores.values();
		for (int i = 0; i < 4; i++) {
			p.colores[i] = c[i];
			for (int j = 0; j < 4; j++) {
				p.fichas[i][j] = new DTOficha();
				p.fichas[i][j].pos = -1;
				p.fichas[i][j].color = c[i];
			}
		}
	}

	@Test
	public void destinoPorElAnilloLaRectaYElRebote() {
		// Colour 1 from 66 with 5 wraps 67, 68, 1, 2, 3, but colour 0 turns into its stretch at
		// 71. From 73, a 3 lands exactly on -2, the goal, and a 5 overshoots and bounces back to
		// 74.
		assertEquals(13, p.casillaDestino(10, 3, 0));
		assertEquals(3, p.casillaDestino(66, 5, 1));
		assertEquals(71, p.casillaDestino(66, 5, 0));
		assertEquals(77, p.casillaDestino(15, 4, 1));
		assertEquals(74, p.casillaDestino(73, 5, 0));
		assertEquals(-2, p.casillaDestino(73, 3, 0));
		assertTrue(p.sePasaRectaFinal(0, 66, 20));
		assertFalse(p.sePasaRectaFinal(0, 60, 5));
		// blue past its arrival cell is still on the loop
		assertFalse(p.sePasaRectaFinal(1, 30, 20));
	}

	@Test
	public void elCaminoLlevaDeLaSalidaAlDestino() {
		// The path includes the start cell, and it is empty when the move lands exactly on the
		// goal.
		assertEquals(Arrays.asList(10, 11, 12, 13), p.caminoDestino(10, 3, 0));
		assertEquals(Arrays.asList(66, 67, 68, 1, 2, 3), p.caminoDestino(66, 5, 1));
		assertEquals(Arrays.asList(15, 16, 17, 76, 77), p.caminoDestino(15, 4, 1));
		assertTrue(p.caminoDestino(73, 3, 0).isEmpty());
		ArrayList<Integer> rebote = p.caminoDestino(73, 5, 0);
		assertEquals(Integer.valueOf(-2), rebote.get(rebote.size() - 3));
		assertEquals(Integer.valueOf(74), rebote.get(rebote.size() - 1));
	}

	@Test
	public void unMuroCortaElCaminoTambienEnSuDestino() {
		p.fichas[2][0].pos = 12;
		assertFalse(p.hayMuro(p.caminoDestino(10, 3, 0)));
		// A second foreign piece on 12 turns that cell into a wall.
		p.fichas[2][1].pos = 12;
		assertTrue(p.hayMuro(12));
		assertTrue(p.hayMuro(p.caminoDestino(10, 3, 0)));
		p.fichas[3][0].pos = 2;
		p.fichas[3][1].pos = 2;
		// 66 plus 4 for colour 1 ends on cell 2, so a wall on the destination counts as well.
		assertTrue(p.hayMuro(p.caminoDestino(66, 4, 1)));
		// on the way, past the wrap: from beyond the arrival cell and from 67 with a 5
		assertTrue(p.hayMuroIntermedio(1, 66, 5));
		assertTrue(p.hayMuroIntermedio(1, 67, 5));
		// on the arrival cell when entering the stretch
		p.fichas[0][0].pos = 17;
		p.fichas[0][1].pos = 17;
		assertTrue(p.hayMuroIntermedio(1, 15, 4));
		// A third piece on 12 means the cell is no longer a wall, so a wall is exactly two pieces.
		p.fichas[2][2].pos = 12;
		assertFalse(p.hayMuro(12));
		assertEquals(3, p.numFichasCelda(12));
		assertEquals(0, p.numFichasCeldaIgual(12, Util.colores.AMARILLO));
		assertSame(p.fichas[2][0], p.fichaCeldaDistinto(12, Util.colores.AMARILLO));
	}

	@Test
	public void dosFichasEnLaMetaGananYLosSegurosSonFijos() {
		assertTrue(p.tieneEnCasa(0));
		assertEquals(3, p.dameFichaCasa(0));
		p.fichas[1][0].pos = -2;
		assertFalse(p.hayGanador());
		p.fichas[1][3].pos = -2;
		assertTrue(p.hayGanador());
		// Pieces on -2 count as out of home, giving 2 here.
		assertEquals(2, p.numFichasFuera(1));
		assertTrue(p.esSeguro(5) && p.esSeguro(12) && p.esSeguro(68));
		assertFalse(p.esSeguro(6) || p.esSeguro(70));
		assertEquals(22, p.fichaSalida(1));
		p.fichas[0][2].pos = 73;
		// Only the piece on 73 can use a 3, because 73 plus 3 reaches the goal at -2.
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, p.dameFichasFueraPosible(0, 3));
		assertFalse(p.tieneFueraPosible(0, 20));
	}
}
