/*
 * Checks the adventure levels built by NivelSingle.iniciaNiveles. There must be 150 levels
 * numbered from 1, with type 0 at level 50 and type 1 at levels 51 and 150. Level 50 must have the
 * listed values, and getInstance must keep returning the same object.
 */
package util;

import static org.junit.Assert.*;

import dto.DTOnivel;

import org.junit.Test;

public class NivelSingleTest {

	@Test
	public void cientoCincuentaNivelesEnTresBloques() {
		NivelSingle n = NivelSingle.getInstance(null);
		n.iniciaNiveles();
		assertEquals(150, n.niveles.size());
		for (int i = 0; i < 150; i++)
			assertEquals(i + 1, n.niveles.get(i).nivel);
		assertEquals(0, n.niveles.get(49).tipo);
		assertEquals(1, n.niveles.get(50).tipo);
		assertEquals(1, n.niveles.get(149).tipo);
		DTOnivel ultimo = n.niveles.get(49);
		assertEquals(5, ultimo.num_manos);
		assertEquals(175, ultimo.dif_puntos);
		assertEquals(350, ultimo.puntos);
		assertFalse(ultimo.reintento);
		assertTrue(ultimo.sinrobar);
		assertEquals(10, ultimo.num_dobles);
		// Level 101 must repeat level 1's hand count.
		assertEquals(n.niveles.get(0).num_manos, n.niveles.get(100).num_manos);
		assertSame(n, NivelSingle.getInstance(null));
	}
}
