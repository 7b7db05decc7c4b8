/*
 * Robolectric tests of V_Ind, where one player plays dominoes against the computer. The tests read
 * the screen's private fields (log, part, TIEMPO, rel_manos, imas_manos) by reflection and drive
 * it with touches. They advance the main looper's clock because the computer's move and the
 * results panel are scheduled delays. Some tests inject a hand-built Logica or call private
 * methods (colocaFicha, actualizaHabla, nivelSuperado) to reach board layouts and verdicts that
 * random deals cannot produce reliably. Settings and adventure progress are read back from the
 * shared preferences.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.txl.domino.R;

import dto.DTOdomino;
import dto.DTOjug;
import dto.DTOnivel;
import dto.DTOresnivel;
import dto.DTOtablerodomino;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import lista.TerminaItemAdapter;
import log.Logica;
import log.Partida;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import util.Avatares;
import util.NivelSingle;

public class V_IndTest extends Base {

	/**
	 * Tiles laid by testInterface(momento), momento 0 to 17. In 14 and 15 a tile fitting both
	 * ends (2-1, 5-6) goes to a random side; on one side later tiles fit no end and are not
	 * laid (3-1 in 14, the five from 4-5 on in 15): the second count.
	 */
	static final int[][] FICHAS = { { 8 }, { 6 }, { 6 }, { 7 }, { 6 }, { 7 }, { 6 }, { 8 }, { 8 }, { 10 },
			{ 8 }, { 8 }, { 8 }, { 8 }, { 14, 13 }, { 16, 11 }, { 19 }, { 8 } };

	static V_Ind abre() {
		// setup() takes the activity through create, start and resume, so the first deal and the
		// opening turn are already in place.
		return Robolectric.buildActivity(V_Ind.class).setup().get();
	}

	static boolean visible(V_Ind a, int id) {
		// INVISIBLE and GONE both count as not visible.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Taps hand slot i through Activity.onTouchEvent, inside the slot's bounds. */
	static void tocaFicha(V_Ind a, int i) {
		pasa(100);
		RelativeLayout r = ((RelativeLayout[]) campo(a, "rel_manos"))[i];
		long t = SystemClock.uptimeMillis();
		// The event goes to the activity rather than to a view, so the screen's own hit test on
		// the touch point decides which slot was hit; the point is the slot's centre.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (r.getLeft() + r.getRight()) / 2f,
				(r.getTop() + r.getBottom()) / 2f, 0));
		idle();
	}

	static void fijaLog(V_Ind a, Logica log) throws Exception {
		Field f = V_Ind.class.getDeclaredField("log");
		f.setAccessible(true);
		// Only the field is replaced, and nothing is redrawn until the screen next draws on its
		// own.
		f.set(a, log);
	}

	/**
	 * Plays the player's side of a hand until the results show, checking the turn rules on the
	 * way. Returns the player's draws and the doubles he laid.
	 */
	static int[] juegaMano(V_Ind a) {
		int robos = 0, dobles = 0;
		boolean probadaApagada = false, recienJugo = false;
		// The hand is over when the results panel shows, and the cap of 500 rounds turns a stuck
		// hand into a failure instead of an endless loop.
		for (int n = 0; !visible(a, R.id.reltermina); n++) {
			assertTrue("the hand never ended", n < 500);
			Logica log = campo(a, "log");
			Partida part = campo(a, "part");
			int tiempo = campo(a, "TIEMPO");
			// Either hand is empty or the game is blocked, with no stock left and nothing for the
			// current speaker to lay, so the only thing to do is let time pass.
			if (log.mano0.isEmpty() || log.mano1.isEmpty()
					|| !log.quedanParaRobar() && !log.tieneParaTirar(part.habla)) {
				pasa(500); // hand over, the results come 2000 ms later
			} else if (visible(a, R.id.bizquierda)) {
				assertEquals("" + log.last_valor[0], ((TextView) a.findViewById(R.id.bizquierda)).getText());
				int antes = log.mano0.size();
				toca(a.findViewById(n % 2 == 0 ? R.id.bizquierda : R.id.bderecha));
				assertEquals(antes - 1, log.mano0.size());
				recienJugo = true;
			} else if (part.habla == 1) {
				int mano = log.mano1.size(), tablero = log.tablero.size();
				// After the player's move, this checks the computer's delay. With TIEMPO 3000,
				// nothing changes at 2700 ms, and by 3300 ms either its hand or the board has
				// changed. When the turn's start time is unknown, the test just waits TIEMPO.
				if (recienJugo) { // the computer waits TIEMPO ms from the start of its turn
					pasa(tiempo - 300);
					assertEquals(mano, log.mano1.size());
					assertEquals(tablero, log.tablero.size());
					pasa(600);
					assertTrue(mano != log.mano1.size() || tablero != log.tablero.size());
				} else
					pasa(tiempo);
				recienJugo = false;
			} else if (visible(a, R.id.baccion)) {
				int antes = log.mano0.size();
				toca(a.findViewById(R.id.baccion));
				assertEquals(antes + 1, log.mano0.size());
				robos++;
			} else {
				ImageView[][] imas = campo(a, "imas_manos");
				int jugable = -1, apagada = -1;
				for (int i = 0; i < log.mano0.size(); i++) {
					boolean puede = log.puedeTirar(0, i);
					// Each tile's two halves are fully opaque when playable and at 0.6 alpha when
					// not.
					assertEquals(puede ? 1f : 0.6f, imas[i][0].getAlpha(), 0.001f);
					assertEquals(puede ? 1f : 0.6f, imas[i][1].getAlpha(), 0.001f);
					if (puede && jugable < 0)
						jugable = i;
					if (!puede)
						apagada = i;
				}
				assertTrue("no playable tile and no draw button", jugable >= 0);
				int antes = log.mano0.size(), tablero = log.tablero.size();
				// The first time a dimmed tile exists, the test touches it once to check that it
				// neither leaves the hand nor reaches the board.
				if (apagada >= 0 && !probadaApagada) { // a dimmed tile does nothing
					tocaFicha(a, apagada);
					assertEquals(antes, log.mano0.size());
					assertEquals(tablero, log.tablero.size());
					probadaApagada = true;
				}
				DTOdomino f = log.mano0.get(jugable);
				tocaFicha(a, jugable);
				// If the side buttons appeared, the tile is still in the hand; a later round lays
				// it through the bizquierda branch.
				if (!visible(a, R.id.bizquierda)) {
					assertEquals(antes - 1, log.mano0.size());
					assertEquals(tablero + 1, log.tablero.size());
					recienJugo = true;
				}
				// Doubles are counted when the tile is chosen, which matches res_nivel.ndobles in
				// the adventure test.
				if (f.top == f.bot)
					dobles++;
			}
		}
		return new int[] { robos, dobles };
	}

	/** Winner of the hand just ended, read from the hands. */
	static int ganador(V_Ind a) {
		Logica log = campo(a, "log");
		// An empty hand wins outright; otherwise the hand ended blocked, and quienGanaBloqueo
		// decides.
		return log.mano0.isEmpty() ? 0 : log.mano1.isEmpty() ? 1 : log.quienGanaBloqueo();
	}

	static int mayorDoble(java.util.List<DTOdomino> mano) {
		// The result is 0 both with no double and with only the 0-0, so a tie there leaves the
		// player to open.
		int m = 0;
		for (DTOdomino f : mano)
			if (f.top == f.bot && f.bot > m)
				m = f.bot;
		return m;
	}

	@Test
	public void i1_unaManoContraLaMaquina() throws Exception {
		V_Ind a = abre();
		Logica log = campo(a, "log");
		Partida part = campo(a, "part");
		assertEquals(7, log.mano0.size());
		assertEquals(7, log.mano1.size());
		// 14 tiles have been dealt, so indiceActual points at the first stock tile; the 28
		// distinct tiles confirm a full set was shuffled.
		assertEquals(14, log.indiceActual);
		assertEquals(28, new HashSet<>(Arrays.asList(log.ifichas)).size());
		// The computer opens only when its highest double is strictly higher than the player's.
		assertEquals(mayorDoble(log.mano1) > mayorDoble(log.mano0) ? 1 : 0, part.habla);
		assertEquals("x14", ((TextView) a.findViewById(R.id.tnumFichasDeck)).getText().toString());

		juegaMano(a);
		int g = ganador(a);
		// Only the winner scores, and the winner gets that hand's puntos_aux.
		assertEquals(log.puntos_aux[g], part.puntos[g]);
		assertEquals(0, part.puntos[1 - g]);
		ListView lista = a.findViewById(R.id.listaJugs);
		ListAdapter ad = lista.getAdapter();
		assertTrue(ad instanceof TerminaItemAdapter);
		assertEquals(2, ad.getCount());
		DTOjug primero = (DTOjug) ad.getItem(0), segundo = (DTOjug) ad.getItem(1);
		assertEquals(new HashSet<>(Arrays.asList(part.nombres[0], part.nombres[1])),
				new HashSet<>(Arrays.asList(primero.nombre, segundo.nombre)));
		// The results list puts the winner first.
		assertEquals(part.puntos[g], primero.puntos);
		assertEquals(0, segundo.puntos);
		assertEquals("" + part.puntos[g],
				((TextView) ad.getView(0, null, lista).findViewById(R.id.tpuntos)).getText().toString());

		int[] antes = part.puntos.clone();
		// Playing again builds a new Logica and deals again, but the scores carry over unchanged
		// until the next hand adds to them.
		toca(a.findViewById(R.id.bsi));
		Logica nuevo = campo(a, "log");
		assertNotSame(log, nuevo);
		assertEquals(7, nuevo.mano0.size());
		assertEquals(7, nuevo.mano1.size());
		assertTrue(nuevo.tablero.isEmpty());
		assertFalse(visible(a, R.id.reltermina));
		assertArrayEquals(antes, part.puntos);

		juegaMano(a);
		int g2 = ganador(a);
		assertEquals(antes[g2] + nuevo.puntos_aux[g2], part.puntos[g2]);
		assertEquals(antes[1 - g2], part.puntos[1 - g2]);
		// Declining another hand finishes the activity.
		toca(a.findViewById(R.id.bno));
		assertTrue(a.isFinishing());
	}

	/** Opens the settings, then entry opcion, then touches boton in the dialog it opens. */
	static void ajusta(V_Ind a, int opcion, int boton) {
		toca(a.findViewById(R.id.bajustes));
		Dialog opciones = dialogo();
		assertTrue(opciones.isShowing());
		// Picking an entry closes the settings list before its own dialog opens; boton 0 leaves
		// that dialog open, as the rules dialog has no choice to make.
		toca(opciones.findViewById(opcion));
		assertFalse(opciones.isShowing());
		Dialog d = dialogo();
		assertTrue(d.isShowing());
		if (boton != 0) {
			toca(d.findViewById(boton));
			assertFalse(d.isShowing());
		}
	}

	static int mesa(V_Ind a) {
		return shadowOf(((ImageView) a.findViewById(R.id.mesa)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void i2_ajustesGuardadosYAplicados() {
		// velocidad 1 gives TIEMPO 1500 and 0 gives 3000, and color_mesa 1 is the blue table.
		pref().edit().putInt("velocidad", 1).putInt("color_mesa", 1).commit();
		V_Ind a = abre();
		assertEquals(1500, (int) campo(a, "TIEMPO"));
		assertEquals(R.drawable.mesa_azul, mesa(a));

		ajusta(a, R.id.bvelocidad, R.id.bnormal);
		assertEquals(0, pref().getInt("velocidad", -1));
		assertEquals(3000, (int) campo(a, "TIEMPO"));
		ajusta(a, R.id.bvelocidad, R.id.brapido);
		assertEquals(1, pref().getInt("velocidad", -1));
		assertEquals(1500, (int) campo(a, "TIEMPO"));

		// In the sound dialog, bverde stores 1 and bazul stores 0, the reverse of the table colour
		// dialog below.
		ajusta(a, R.id.bsonido, R.id.bverde);
		assertEquals(1, pref().getInt("sonido", -1));
		ajusta(a, R.id.bsonido, R.id.bazul);
		assertEquals(0, pref().getInt("sonido", -1));

		ajusta(a, R.id.bcolor, R.id.bverde);
		assertEquals(0, pref().getInt("color_mesa", -1));
		assertEquals(R.drawable.mesa, mesa(a));
		ajusta(a, R.id.bcolor, R.id.bazul);
		assertEquals(1, pref().getInt("color_mesa", -1));
		assertEquals(R.drawable.mesa_azul, mesa(a));

		ajusta(a, R.id.breglas, 0);
		assertNotNull(dialogo().findViewById(R.id.treglas));

		pref().edit().clear().commit();
		// With no stored velocidad, the screen falls back to the normal 3000 ms.
		assertEquals(3000, (int) campo(abre(), "TIEMPO"));
	}

	@Test
	public void i3_fichaDelRivalMientrasSePulsa() {
		V_Ind a = abre();
		Partida part = campo(a, "part");
		part.puntos[1] = 1234;
		View b = a.findViewById(R.id.bjug1);
		long t = SystemClock.uptimeMillis();
		// The rival's card shows only while the button is held down: ACTION_DOWN opens it and
		// ACTION_UP closes it.
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		Dialog d = dialogo();
		assertTrue(d.isShowing());
		assertEquals(part.nombres[1], texto(d, R.id.tnombreavatar));
		// The points use locale grouping plus a trailing space.
		assertEquals(String.format("%,d", 1234) + " ", texto(d, R.id.tpuntosavatar));
		assertEquals(Avatares.getAvatar(part.imagenes[1]),
				shadowOf(((ImageView) d.findViewById(R.id.imagenavatar)).getDrawable()).getCreatedFromResId());
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertFalse(d.isShowing());
	}

	@Test
	public void i4_menuPorCerrarYPorAtras() {
		V_Ind a = abre();
		Partida part = campo(a, "part");
		part.puntos[1] = 20;
		toca(a.findViewById(R.id.bcerrar));
		Dialog menu = dialogo();
		assertTrue(menu.isShowing());
		ListAdapter ad = ((ListView) menu.findViewById(R.id.listaMenu)).getAdapter();
		assertEquals(2, ad.getCount());
		// The menu lists the rival first, with its points, and then the player.
		assertEquals(part.nombres[1], ((DTOjug) ad.getItem(0)).nombre);
		assertEquals(20, ((DTOjug) ad.getItem(0)).puntos);
		assertEquals(part.nombres[0], ((DTOjug) ad.getItem(1)).nombre);

		// The back key is consumed and opens a new menu dialog rather than reusing the first one.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		idle();
		Dialog atras = dialogo();
		assertNotSame(menu, atras);
		assertTrue(atras.isShowing());
		assertEquals(2, ((ListView) atras.findViewById(R.id.listaMenu)).getAdapter().getCount());
		// Outside adventure mode, leaving from the menu finishes the screen at once.
		toca(atras.findViewById(R.id.bsalir));
		assertTrue(a.isFinishing());
	}

	@Test
	public void i5_aventuraNivelVeredictoYRendirse() {
		// aventura 1 opens the game as an adventure level. The levels are loaded if the singleton
		// has none yet, and the level's rules dialog shows on open.
		pref().edit().putInt("aventura", 1).commit();
		NivelSingle ns = NivelSingle.getInstance(RuntimeEnvironment.getApplication());
		if (ns.niveles == null)
			ns.iniciaNiveles();
		V_Ind a = abre();
		Dialog reglas = dialogo();
		assertTrue(reglas.isShowing());
		assertEquals(texto(R.string.l_nivel) + " 1", texto(reglas, R.id.tsubtitulo));
		assertTrue(texto(reglas, R.id.treglas).startsWith(texto(R.string.m_num_manos) + ": 1\n"));
		assertTrue(visible(a, R.id.baventura));
		toca(a.findViewById(R.id.baventura));
		assertEquals("0 / 1", texto(dialogo(), R.id.tregla01));

		int[] jugado = juegaMano(a);
		Partida part = campo(a, "part");
		// res_nivel gathers the hand count, the player's draws, doubles laid, points and lead, so
		// it must match what juegaMano counted.
		DTOresnivel res = a.res_nivel;
		assertEquals(1, res.num_manos);
		assertEquals(jugado[0], res.nrobar);
		assertEquals(jugado[1], res.ndobles);
		assertEquals(part.puntos[0], res.puntos);
		assertEquals(part.puntos[0] - part.puntos[1], res.dif_puntos);
		assertEquals("1 / 1", texto(dialogo(), R.id.tregla01));
		// Ending level with at least the rival's points moves nivel_ind from 1 to 2 and keeps 3
		// retries; otherwise the level stays and one retry is lost.
		boolean supera = part.puntos[0] >= part.puntos[1];
		assertEquals(supera ? 2 : 1, pref().getInt("nivel_ind", 1));
		assertEquals(supera ? 3 : 2, pref().getInt("reintentos_ind", 3));
		// In adventure mode, continue replaces the play-again button.
		assertTrue(visible(a, R.id.bcontinuar));
		assertFalse(visible(a, R.id.bsi));
		toca(a.findViewById(R.id.bcontinuar));
		assertTrue(a.isFinishing());

		pref().edit().putInt("reintentos_ind", 3).commit();
		V_Ind b = abre();
		// Leaving an adventure asks for confirmation; cancel keeps the game, and confirming costs
		// one retry, 3 to 2, then finishes.
		toca(b.findViewById(R.id.bcerrar));
		toca(dialogo().findViewById(R.id.bsalir));
		Dialog rendirse = dialogo();
		assertNotNull(rendirse.findViewById(R.id.bcancelar));
		toca(rendirse.findViewById(R.id.bcancelar));
		assertFalse(rendirse.isShowing());
		assertFalse(b.isFinishing());
		toca(b.findViewById(R.id.bcerrar));
		toca(dialogo().findViewById(R.id.bsalir));
		toca(dialogo().findViewById(R.id.bsalir));
		assertEquals(2, pref().getInt("reintentos_ind", 3));
		assertTrue(b.isFinishing());
	}

	/** Hides every board cell, so a scenario shows only its own. */
	static void limpia(V_Ind a) {
		// The board has 5 rows of 16 cells plus 4 connector cells. Hiding them all first means any
		// visible cell was shown by the current scenario.
		for (int f = 0; f < 5; f++)
			for (int p = 0; p < 16; p++)
				a.findViewById(id(a, "rel_ficha" + f + "_" + p)).setVisibility(View.GONE);
		for (int n = 0; n < 4; n++)
			a.findViewById(id(a, "rel_ficha_nexo_" + n)).setVisibility(View.GONE);
	}

	static int id(V_Ind a, String nombre) {
		// getIdentifier returns 0 for a name the layout lacks, which compruebaTablero treats as a
		// failure.
		return a.getResources().getIdentifier(nombre, "id", a.getPackageName());
	}

	/** Every cell of the board's entries is drawn and shown, and the board has n entries. */
	static void compruebaTablero(V_Ind a, int[] n, String caso) {
		Logica log = campo(a, "log");
		int hay = log.tablero.size();
		// The count must equal the scenario's first figure or, for the scenarios with a random
		// side, the second one.
		assertTrue(caso + ": " + hay + " entries", hay == n[0] || n.length > 1 && hay == n[1]);
		for (DTOtablerodomino e : log.tablero) {
			assertEquals(caso, 1, e.pintado);
			for (int j = 0; j < e.posiciones.size(); j++) {
				int tipo = e.tipo.get(j);
				// tipo 0 or 1 is a row cell named by fila and column, and 2 or more is connector
				// tipo minus 2; tipo 3, for example, is rel_ficha_nexo_1.
				String vista = tipo < 2 ? "rel_ficha" + e.fila.get(j) + "_" + e.posiciones.get(j)
						: "rel_ficha_nexo_" + (tipo - 2);
				int id = id(a, vista);
				assertNotEquals(caso + " " + vista, 0, id);
				assertEquals(caso + " " + vista, View.VISIBLE, a.findViewById(id).getVisibility());
			}
		}
	}

	@Test
	public void i6_escenariosDelTablero() throws Exception {
		V_Ind a = abre();
		Partida part = campo(a, "part");
		// If the computer opens, its move is run out first so that no scheduled move changes the
		// board during the scenarios.
		if (part.habla == 1)
			pasa((int) campo(a, "TIEMPO") + 100); // the computer's opening move, nothing pending after
		for (int m = 0; m < FICHAS.length; m++) {
			limpia(a);
			// Each scenario gets a fresh Logica so that it does not build on the previous one.
			fijaLog(a, new Logica());
			a.testInterface(m);
			compruebaTablero(a, FICHAS[m], "testInterface " + m);
		}
		// testSimulaFun draws scenario 0 and then moves one scenario on every 5000 ms. The log
		// staying the same object after step 13 shows the sequence stops there.
		a.testSimulaFun(0);
		compruebaTablero(a, FICHAS[0], "testSimulaFun 0");
		for (int m = 1; m <= 13; m++) {
			pasa(5000);
			compruebaTablero(a, FICHAS[m], "testSimulaFun " + m);
		}
		Logica ultimo = campo(a, "log");
		pasa(5000);
		assertSame(ultimo, campo(a, "log"));
	}

	@Test
	public void manoBloqueadaLaGanaElDobleMasBajo() throws Exception {
		V_Ind a = abre();
		Partida part = campo(a, "part");
		if (part.habla == 1)
			pasa((int) campo(a, "TIEMPO") + 100); // the computer's opening move, nothing pending after
		// ends 5 and 6, stock empty, neither hand fits; highest doubles 3 and 4
		Logica log = new Logica();
		log.mano0.addAll(Arrays.asList(new DTOdomino(1, 2), new DTOdomino(3, 3)));
		log.mano1.addAll(Arrays.asList(new DTOdomino(4, 4), new DTOdomino(2, 0)));
		log.manos.addAll(Arrays.asList(log.mano0, log.mano1));
		// indiceActual 28 means all 28 tiles are taken, so the stock is empty, and neither hand
		// holds a 5 or a 6.
		log.indiceActual = 28;
		log.last_valor[0] = 5;
		log.last_valor[1] = 6;
		log.puntos_aux[0] = 12;
		log.puntos_aux[1] = 30;
		fijaLog(a, log);
		part.habla = 0;
		int[] antes = part.puntos.clone();
		Method m = V_Ind.class.getDeclaredMethod("actualizaHabla");
		m.setAccessible(true);
		// actualizaHabla finds the hand blocked. The player's highest double, 3, is below the
		// computer's 4, so the player wins and receives puntos_aux[0] of 12, while the rival
		// scores nothing.
		m.invoke(a);
		assertEquals(View.GONE, a.findViewById(R.id.baccion).getVisibility());
		assertEquals(antes[0] + 12, part.puntos[0]);
		assertEquals(antes[1], part.puntos[1]);
		// The results panel appears 2000 ms after the block, with the winner first.
		pasa(2000);
		assertTrue(visible(a, R.id.reltermina));
		assertEquals(part.nombres[0],
				((DTOjug) ((ListView) a.findViewById(R.id.listaJugs)).getAdapter().getItem(0)).nombre);
	}

	static void coloca(V_Ind a, int top, int bot, int destino) throws Exception {
		Method m = V_Ind.class.getDeclaredMethod("colocaFicha", DTOdomino.class, int.class);
		m.setAccessible(true);
		// The tests pass destino as 0 for the left end, 1 for the right, and -1 for the first tile
		// and for doubles.
		m.invoke(a, new DTOdomino(top, bot), destino);
	}

	/** valores posiciones fila tipo of the last board entry, then the ends fila pos valor tipo. */
	static String ultima(Logica log) {
		DTOtablerodomino e = log.tablero.get(log.tablero.size() - 1);
		return e.valores + " " + e.posiciones + " " + e.fila + " " + e.tipo + " | "
				+ Arrays.toString(log.last_fila) + Arrays.toString(log.last_pos)
				+ Arrays.toString(log.last_valor) + Arrays.toString(log.last_tipo);
	}

	@Test
	public void reglasDeColocacionEnElTablero() throws Exception {
		V_Ind a = abre();
		Logica log = new Logica();
		fijaLog(a, log);
		limpia(a);
		// first tile: upright at row 0 column 7, both ends on it
		coloca(a, 5, 5, -1);
		// The first double stands upright in one cell, column 7 with tipo 1, and both ends point
		// at it with value 5.
		assertEquals("[5] [7] [0] [1] | [0, 0][7, 7][5, 5][1, 1]", ultima(log));
		assertTrue(visible(a, id(a, "rel_ficha0_7")));
		// right end of row 0: matching half next to the end, end moves to the free half
		coloca(a, 5, 2, 1);
		// 5-2 on the right fills columns 8 and 9 lying flat, with the matching 5 next to the
		// double. The right end moves to column 9 with value 2, and the left end stays on the
		// upright double.
		assertEquals("[5, 2] [8, 9] [0, 0] [0, 0] | [0, 0][7, 9][5, 2][1, 0]", ultima(log));
		// left end of row 0: the two columns left of the end, matching half next to it
		coloca(a, 3, 5, 0);
		// 3-5 on the left takes columns 5 and 6 with its 5 against the double, and the left end
		// becomes column 5, value 3, tipo 0.
		assertEquals("[3, 5] [5, 6] [0, 0] [0, 0] | [0, 0][5, 9][3, 2][0, 0]", ultima(log));
		// a double away from the edge stands across in one column
		coloca(a, 3, 3, -1);
		assertEquals("[3] [4] [0] [1] | [0, 0][4, 9][3, 2][0, 0]", ultima(log));
		coloca(a, 6, 3, 0);
		assertEquals("[6, 3] [2, 3] [0, 0] [0, 0] | [0, 0][2, 9][6, 2][0, 0]", ultima(log));
		coloca(a, 1, 6, 0);
		assertEquals("[1, 6] [0, 1] [0, 0] [0, 0] | [0, 0][0, 9][1, 2][0, 0]", ultima(log));
		// at column 0 a double lies like any tile and turns the line: nexo_0, then row 1
		coloca(a, 1, 1, -1);
		// The first half goes to nexo_0 (tipo 2 at connector 0) and the second to row 1, column 0,
		// which is where the left end moves.
		assertEquals("[1, 1] [0, 0] [0, 1] [2, 0] | [1, 0][0, 9][1, 2][0, 0]", ultima(log));
		assertTrue(visible(a, id(a, "rel_ficha_nexo_0")));
		// row 1 grows rightwards: matching half on the left, end on the right half
		coloca(a, 1, 4, 0);
		// Row 1 runs rightwards, so 1-4 takes columns 1 and 2 with its 1 on the left, and the end
		// is column 2 with value 4.
		assertEquals("[1, 4] [1, 2] [1, 1] [0, 0] | [1, 0][2, 9][4, 2][0, 0]", ultima(log));
		assertTrue(visible(a, id(a, "rel_ficha1_2")));

		// from column 1 of row 0 the first half takes column 0 and the second becomes nexo_0
		log = new Logica();
		fijaLog(a, log);
		coloca(a, 6, 6, -1);
		coloca(a, 5, 6, 0);
		coloca(a, 4, 5, 0);
		coloca(a, 3, 4, 0);
		// After four left tiles, the left end sits at column 1 with value 3.
		assertEquals("[3, 4] [1, 2] [0, 0] [0, 0] | [0, 0][1, 7][3, 6][0, 1]", ultima(log));
		coloca(a, 2, 3, 0);
		// The values are stored swapped as 3, 2 so the matching 3 is in column 0. The 2 goes on
		// nexo_0, and the left end becomes row 1, value 2, tipo 2.
		assertEquals("[3, 2] [0, 0] [0, 0] [0, 2] | [1, 0][0, 7][2, 6][2, 1]", ultima(log));
		// after that nexo, row 1 starts in the connector's column
		coloca(a, 2, 0, 0);
		// The next tile starts row 1 at columns 0 and 1.
		assertEquals("[2, 0] [0, 1] [1, 1] [0, 0] | [1, 0][1, 7][0, 6][0, 1]", ultima(log));
	}

	@Test
	public void dobleTrasUnNexoNoCubreOtraFicha() throws Exception {
		V_Ind a = abre();
		// top bot destino per tile: a double laid on the right while the left end is on nexo_0,
		// then a double on the right after nexo_1 followed by another right tile
		int[][][] partidas = {
				{ { 3, 3, -1 }, { 3, 1, 0 }, { 1, 4, 0 }, { 4, 0, 0 }, { 0, 6, 0 }, { 3, 5, 1 }, { 5, 2, 1 },
						{ 2, 0, 1 }, { 0, 0, -1 }, { 0, 1, 1 }, { 1, 1, -1 }, { 6, 2, 0 } },
				{ { 6, 6, -1 }, { 6, 2, 0 }, { 3, 2, 0 }, { 6, 3, 0 }, { 6, 1, 1 }, { 5, 1, 1 }, { 5, 4, 1 },
						{ 4, 4, -1 }, { 0, 6, 0 }, { 0, 4, 1 }, { 0, 3, 0 }, { 3, 3, -1 }, { 0, 0, -1 }, { 3, 1, 0 },
						{ 1, 1, -1 }, { 0, 2, 1 } } };
		for (int[][] partida : partidas) {
			Logica log = new Logica();
			fijaLog(a, log);
			limpia(a);
			for (int[] f : partida)
				coloca(a, f[0], f[1], f[2]);
			// Each cell, a row_column or a connector, may hold only one tile. A per-tile set keeps
			// a tile's own cells from clashing with each other, and a clash across tiles fails
			// with the last entry shown for context.
			HashSet<String> celdas = new HashSet<String>();
			for (DTOtablerodomino e : log.tablero) {
				HashSet<String> ficha = new HashSet<String>();
				for (int j = 0; j < e.posiciones.size(); j++)
					ficha.add(e.tipo.get(j) < 2 ? e.fila.get(j) + "_" + e.posiciones.get(j) : "nexo" + e.tipo.get(j));
				for (String c : ficha)
					assertTrue(c + " " + ultima(log), celdas.add(c));
			}
			// Every tile laid must also get its own board entry.
			assertEquals(partida.length, log.tablero.size());
		}
	}

	static boolean supera(V_Ind a) throws Exception {
		Method m = V_Ind.class.getDeclaredMethod("nivelSuperado");
		m.setAccessible(true);
		return (Boolean) m.invoke(a);
	}

	@Test
	public void veredictoDeNivelDeAventura() throws Exception {
		V_Ind a = abre();
		Partida part = campo(a, "part");
		// 3 hands, a lead of 20, 50 points, no draws, 2 doubles
		a.niv = new DTOnivel(99, 3, 20, 50, true, true, 2, 0);
		part.puntos[0] = 50;
		part.puntos[1] = 30;
		a.res_nivel = new DTOresnivel(3, 50, 20, 0, 2);
		// The lead and point thresholds are inclusive: a lead of 20 passes and 19 fails, and 50
		// points pass while 49 fail.
		assertTrue("every requirement met exactly", supera(a));
		a.res_nivel.num_manos = 2;
		assertFalse("hands left to play", supera(a));
		a.res_nivel.num_manos = 3;
		// Being behind on the match score fails even when res_nivel's own numbers meet the level.
		part.puntos[1] = 51;
		assertFalse("behind the opponent", supera(a));
		part.puntos[1] = 30;
		a.res_nivel.dif_puntos = 19;
		assertFalse("lead too short", supera(a));
		a.res_nivel.dif_puntos = 20;
		a.res_nivel.puntos = 49;
		assertFalse("too few points", supera(a));
		a.res_nivel.puntos = 50;
		a.res_nivel.nrobar = 1;
		assertFalse("drew on a no-draw level", supera(a));
		// With sinrobar off, the single draw no longer matters.
		a.niv.sinrobar = false;
		assertTrue("draws allowed on other levels", supera(a));
		a.res_nivel.ndobles = 1;
		assertFalse("too few doubles", supera(a));

		NivelSingle ns = NivelSingle.getInstance(a);
		if (ns.niveles == null)
			ns.iniciaNiveles();
		a.niv = ns.niveles.get(0);
		// level 1 sets no requirement (-1): one hand not lost passes
		part.puntos[0] = 0;
		part.puntos[1] = 0;
		// Three draws, no points and a 0-0 score still pass, because every requirement is switched
		// off.
		a.res_nivel = new DTOresnivel(1, 0, 0, 3, 0);
		assertTrue("no requirements", supera(a));
	}
}
