package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.txl.domino.R;

import java.util.function.BooleanSupplier;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The screen plays against the bot (an empty seat) or against a rival the test seats and plays
 * through the server. Room 0, room 1 tables 1 to 5 and room 2 table 4 belong to these tests.
 */
public class V_MesaTest extends Base {

	/**
	 * uuid is the id the server assigned when seating the player; rival is the test-seated
	 * opponent's id, or null when the opponent is the bot.
	 */
	private String nombre, uuid, rival;
	private int salon, mesa;
	/**
	 * The controller is kept so that tests can pause, stop, restart and destroy the same activity.
	 */
	private ActivityController<V_Mesa> ctl;
	private V_Mesa a;

	// ---------------------------------------------------------------- server

	private static JSONObject srv(String cuerpo) throws Exception {
		// Every /domino reply is parsed as a single JSON object.
		return (JSONObject) JSONValue.parse(post("/domino", cuerpo));
	}

	private String q(String quien, String servicio) {
		// Every table request carries the service, the caller's uuid, the room and the table.
		return "service=" + servicio + "&uuid=" + quien + "&id_salon=" + salon + "&id_mesa=" + mesa;
	}

	private String sienta(String quien, int logged) throws Exception {
		// An empty uuid makes the server hand out a new one, which then takes a seat at the
		// current table; logged is 1 only for club accounts.
		String u = srv("service=con_id_salon&nombre=" + quien + "&ima=2&puntos=0&uuid=&id_salon=" + salon + "&logged=" + logged).get("uuid").toString();
		srv(q(u, "con_id_mesa"));
		return u;
	}

	/** The screen's player, seated, with the preferences V_Principal and V_Salon leave. */
	private void yo(String n, int logged, String apiKey, int s, int m) throws Exception {
		nombre = n;
		salon = s;
		mesa = m;
		uuid = sienta(n, logged);
		// Each key the screen reads at start is filled here, including the room name and the
		// avatar.
		pref().edit().putString("uuid", uuid).putInt("id_salon", s).putString("nombre_salon", "x").putString("nombre", n)
				.putInt("ima", 2).putInt("logged", logged).putString("api_key", apiKey).putInt("id_mesa", m).commit();
	}

	private JSONObject estado(String quien) throws Exception {
		return srv(q(quien, "quien_habla"));
	}

	private static int num(JSONObject o, String k) {
		return Integer.parseInt(o.get(k).toString());
	}

	private static JSONArray arr(JSONObject o, String k) {
		return (JSONArray) o.get(k);
	}

	/** One value of a last_* list, e.g. fin(e, "valor", 1) is the right end. */
	private static int fin(JSONObject e, String k, int lado) {
		// last_valor holds one object per end, 0 for left and 1 for right, each keyed by valor.
		return num((JSONObject) arr(e, "last_" + k).get(lado), k);
	}

	private static int celdas(JSONObject e) {
		int n = 0;
		// Summing the filas of every board entry gives the number of row cells, which is compared
		// with the visible rel_ficha cells.
		for (Object f : arr(e, "tablero"))
			n += arr((JSONObject) f, "filas").size();
		return n;
	}

	/** A turn of quien through the server: the first tile it accepts, else a draw or pass, until the turn goes. */
	private void juegaServidor(String quien) throws Exception {
		for (int k = 0; k < 30; k++) {
			JSONObject e = estado(quien);
			// The loop stops once the turn is no longer quien's; 30 rounds bound a run of draws.
			if (num(e, "habla") != num(e, "id_jugador")) return;
			boolean jugo = false;
			for (int i = 0; i < arr(e, "mano").size() && !jugo; i++)
				jugo = (Boolean) srv(q(quien, "decision_jug") + "&decision=" + i + "&lado=-1").get("exito");
			if (!jugo) srv(q(quien, "decision_jug") + "&decision=-&lado=-1");
		}
	}

	// ---------------------------------------------------------------- screen

	private void abre() {
		ctl = Robolectric.buildActivity(V_Mesa.class).setup();
		a = ctl.get();
		// The turn label shows only after the first poll's answer has been drawn.
		espera(() -> vis(R.id.tinfohabla));
	}

	/** Stops the screen and leaves the table (the rival too). */
	private void sale() throws Exception {
		// The activity is destroyed first, then both seats are freed so later tests find the table
		// empty.
		ctl.pause().stop().destroy();
		srv(q(uuid, "desc_mesa"));
		if (rival != null) srv(q(rival, "desc_mesa"));
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private View v(String nombreId) {
		return a.findViewById(a.getResources().getIdentifier(nombreId, "id", a.getPackageName()));
	}

	private boolean vis(int id) {
		return v(id).getVisibility() == View.VISIBLE;
	}

	private String txt(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private static int imagen(View iv) {
		return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
	}

	private int fichas() {
		int n = 0;
		while (n < 20 && v("rel_mano" + n).getVisibility() == View.VISIBLE) n++;
		return n;
	}

	private int celdas() {
		int n = 0;
		for (int f = 0; f < 5; f++)
			for (int p = 0; p < 16; p++) {
				View c = v("rel_ficha" + f + "_" + p);
				// A name the layout lacks gives identifier 0 and a null view, which is skipped.
				if (c != null && c.getVisibility() == View.VISIBLE) n++;
			}
		return n;
	}

	private boolean miTurno() {
		return txt(R.id.tinfohabla).equals(texto(R.string.l_habla)) && txt(R.id.tnombrehabla).equals(nombre);
	}

	private boolean terminada() {
		return txt(R.id.tinfohabla).equals(texto(R.string.l_gana));
	}

	private void tick(BooleanSupplier hasta) {
		// 2000 ms of looper time starts the next poll, and espera then waits for its answer in
		// real time.
		pasa(2000);
		espera(hasta);
	}

	private static int filas(ListView l) {
		ListAdapter ad = l.getAdapter();
		return ad == null ? 0 : ad.getCount();
	}

	private void dedo(View vista, int accion) {
		long t = SystemClock.uptimeMillis();
		vista.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, 1, 1, 0));
		idle();
	}

	/** A finger on hand tile i, as the screen reads it in onTouchEvent. */
	private void tocaFicha(int i) {
		pasa(100);
		View f = v("rel_mano" + i);
		long t = SystemClock.uptimeMillis();
		// Like V_IndTest.tocaFicha, this touches the slot's centre through the activity's own
		// onTouchEvent.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, f.getLeft() + f.getWidth() / 2f, f.getTop() + f.getHeight() / 2f, 0));
	}

	/** Taps the first bright (playable) tile, the left end if asked; else the action button. False if the screen offers no move. */
	private boolean juega() {
		// The loop stops as soon as a touch sends a move (the progress indicator shows) or asks
		// for a side; a tile is playable when its alpha is exactly 1.
		for (int i = 0; i < fichas() && !vis(R.id.progreso) && !vis(R.id.bizquierda); i++)
			if (v("rel_top" + i).getAlpha() == 1f) tocaFicha(i);
		if (vis(R.id.bizquierda)) toca(v(R.id.bizquierda));
		else if (!vis(R.id.progreso) && vis(R.id.baccion)) toca(v(R.id.baccion));
		// The progress indicator stays visible until the answer to the sent move arrives.
		return vis(R.id.progreso);
	}

	/**
	 * One step of the game. With an empty stock and nothing that fits the screen offers no move
	 * and the server would pass for the player after 30 s; the test makes that pass at once.
	 */
	private void paso() throws Exception {
		// On the rival's turn the server plays for it; after the player's move the test waits for
		// the answer. When the screen offers nothing, the server is asked to pass for the player.
		if (!miTurno()) {
			juegaServidor(rival);
			tick(() -> miTurno() || terminada());
		} else if (juega()) {
			tick(() -> !vis(R.id.progreso));
		} else {
			juegaServidor(uuid);
			tick(() -> !miTurno());
		}
	}

	private void partida() throws Exception {
		// 300 steps bound one game.
		for (int k = 0; k < 300 && !terminada(); k++) paso();
		assertTrue(terminada());
	}

	/** After the end: the result panel, both ready, and the next game shows. */
	private void otraPartida() throws Exception {
		// The results panel comes 1500 ms after the end. The rival confirms through
		// termina_partida and the player with bsi, then a fresh deal of 7 tiles with 14 in stock
		// shows.
		pasa(1500);
		assertTrue(vis(R.id.reltermina));
		srv(q(rival, "termina_partida"));
		toca(v(R.id.bsi));
		tick(() -> !vis(R.id.progreso));
		assertFalse(vis(R.id.reltermina));
		assertEquals(texto(R.string.l_habla), txt(R.id.tinfohabla));
		assertEquals(7, fichas());
		assertEquals("x14", txt(R.id.tnumFichasDeck));
	}

	// ---------------------------------------------------------------- tests

	@Test
	public void o1_elPrimerEstadoYElSondeoCadaDosSegundos() throws Exception {
		// Room 0 has no rival, so the empty seat shows the sombra image.
		yo("ana", 0, "", 0, 1);
		abre();
		JSONObject e = estado(uuid);
		assertEquals(7, fichas());
		assertEquals(((JSONObject) arr(e, "manos").get(1)).get("num").toString(), txt(R.id.tnumFichas));
		assertEquals("x14", txt(R.id.tnumFichasDeck));
		assertEquals(celdas(e), celdas());
		assertEquals(texto(R.string.l_habla), txt(R.id.tinfohabla));
		assertEquals("ana", txt(R.id.tnombrehabla));
		assertEquals(R.drawable.avatar2, imagen(v(R.id.ihabla)));
		assertEquals(R.drawable.sombra, imagen(v(R.id.ijug1)));
		String t0 = txt(R.id.ttiempohabla);
		// The turn timer reads 00:10 to 00:30 with at most 30 seconds.
		assertTrue(t0, t0.matches("00:[123]\\d") && Integer.parseInt(t0.substring(3)) <= 30);
		// a message reaches the table; the screen sees it on the poll 2 s after the last answer, not before
		srv(q(uuid, "mens_mesa") + "&mensaje=hola");
		// At 1.5 s plus 300 ms of real time no poll has gone out yet, so the chat is empty while
		// the timer has already counted down; the last 500 ms bring the poll.
		pasa(1500);
		Thread.sleep(300);
		idle();
		ListView chat = (ListView) v(R.id.listaChat);
		assertEquals(0, filas(chat));
		assertTrue(Integer.parseInt(txt(R.id.ttiempohabla).substring(3)) < Integer.parseInt(t0.substring(3)));
		pasa(500);
		espera(() -> filas(chat) == 1);
		sale();
	}

	@Test
	public void o2_contraElBotElTurnoVuelveConSuJugada() throws Exception {
		yo("ana", 0, "", 2, 4);
		abre();
		// a move tapped just before the screen stops goes out once it is back
		int mano = arr(estado(uuid), "mano").size();
		// The move is tapped and the screen stopped at once; after restart the move still reaches
		// the server, which shows in the changed hand size.
		assertTrue(juega());
		ctl.pause().stop();
		pasa(2000);
		ctl.restart().resume();
		espera(() -> {
			pasa(200);
			return !vis(R.id.progreso);
		});
		assertNotEquals(mano, arr(estado(uuid), "mano").size());
		if (!miTurno())
			tick(() -> miTurno() || terminada());
		for (int k = 0; k < 4 && !terminada(); k++) {
			assertTrue(miTurno());
			// On the player's turn there is either a playable tile (activa 1), a draw button, or
			// an empty stock.
			assertTrue((int) campo(a, "activa") == 1 || vis(R.id.baccion) || txt(R.id.tnumFichasDeck).equals("x0"));
			if (!juega()) break;
			tick(() -> !vis(R.id.progreso));
			if (!miTurno()) // a draw keeps the turn; a tile passes it to the bot, who answers on the next poll
				tick(() -> miTurno() || terminada());
		}
		sale();
	}

	@Test
	public void o2_fichaLadoYRoboLleganAlServidorEnElSiguienteTick() throws Exception {
		// Room 1 gives a human rival. The loop runs until both a two-sided tile has been placed
		// and a draw has been made, playing further games if needed.
		yo("ana", 0, "", 1, 1);
		rival = sienta("rival", 0);
		abre();
		boolean ambos = false, roba = false;
		for (int k = 0; k < 2000 && !(ambos && roba); k++) {
			if (terminada()) {
				otraPartida();
				continue;
			}
			if (!miTurno()) {
				paso();
				continue;
			}
			JSONObject e = estado(uuid);
			JSONArray mano = arr(e, "mano");
			int izq = fin(e, "valor", 0), der = fin(e, "valor", 1), ambas = -1;
			for (int i = 0; i < mano.size(); i++) {
				int t = num((JSONObject) mano.get(i), "top"), b = num((JSONObject) mano.get(i), "bot");
				// Only tiles matching both distinct ends count. With ends 2 and 5, tile 2-5 laid
				// on the right meets the 5, so the new right end becomes 2, the old left value.
				if (izq != der && (t == izq && b == der || t == der && b == izq)) ambas = i;
			}
			boolean robo = vis(R.id.baccion);
			if (ambas >= 0) {
				tocaFicha(ambas);
				assertTrue(vis(R.id.bizquierda) && vis(R.id.bderecha));
				assertEquals(izq + "", txt(R.id.bizquierda));
				assertEquals(der + "", txt(R.id.bderecha));
				assertFalse(vis(R.id.progreso));
				toca(v(R.id.bderecha));
			} else if (!juega()) {
				paso();
				continue;
			}
			assertTrue(vis(R.id.progreso));
			assertFalse(vis(R.id.baccion) || vis(R.id.bizquierda));
			// While the indicator shows, the server's hand has not changed yet: the move goes out
			// with the next tick.
			assertEquals(mano.size(), arr(estado(uuid), "mano").size());
			tick(() -> !vis(R.id.progreso));
			JSONObject d = estado(uuid);
			// A draw adds one tile and a laid tile removes one.
			assertEquals(mano.size() + (robo ? 1 : -1), arr(d, "mano").size());
			assertEquals(arr(d, "mano").size(), fichas());
			assertEquals(celdas(d), celdas());
			assertEquals("x" + d.get("num_mazo"), txt(R.id.tnumFichasDeck));
			if (ambas >= 0) assertEquals(izq, fin(d, "valor", 1));
			ambos |= ambas >= 0;
			roba |= robo;
		}
		assertTrue(ambos && roba);
		sale();
	}

	@Test
	public void o3_chatSoloFueraDelTurnoYConDosLetras() throws Exception {
		yo("ana", 0, "", 1, 4);
		rival = sienta("rival", 0);
		abre();
		while (!miTurno()) paso();
		toca(v(R.id.bchat));
		// The chat button is disabled during the player's own turn, so no dialog opens.
		assertFalse(v(R.id.bchat).isEnabled());
		assertNull(dialogo());
		while (miTurno()) paso();
		toca(v(R.id.bchat));
		Dialog d = dialogo();
		((TextView) d.findViewById(R.id.mensaje)).setText("hola");
		toca(d.findViewById(R.id.baceptar));
		ListView chat = (ListView) v(R.id.listaChat);
		tick(() -> filas(chat) == 1);
		View fila = chat.getAdapter().getView(0, null, chat);
		assertEquals("hola", ((TextView) fila.findViewById(R.id.tmensaje)).getText().toString());
		assertEquals("ana", ((TextView) fila.findViewById(R.id.tnombre)).getText().toString());
		toca(v(R.id.bchat));
		((TextView) dialogo().findViewById(R.id.mensaje)).setText("h");
		toca(dialogo().findViewById(R.id.baceptar));
		// A one-letter message is refused with a toast and is never sent; after another poll the
		// server still holds only the first message.
		assertEquals(texto(R.string.m_mensaje_invalido), toast());
		pasa(2000);
		Thread.sleep(300);
		idle();
		assertEquals(1, arr(estado(uuid), "mensajes").size());
		sale();
	}

	@Test
	public void o4_finDePartidaPuntosOtraYSalir() throws Exception {
		String nick = cuenta();
		// A logged-in club account supplies id_user and api_key; logged 1 makes the game count for
		// club points.
		JSONObject login = (JSONObject) JSONValue.parse(post("/club/login", "nick_email=" + nick + "&pass=clave&id_game=1"));
		pref().edit().putLong("id_user", Long.parseLong(login.get("id_user").toString())).commit();
		yo(nick, 1, login.get("api_key").toString(), 1, 2);
		rival = sienta("rival", 0);
		abre();
		boolean gane = false, otra = false;
		for (int g = 0; g < 40; g++) {
			partida();
			// When a game ends, the turn label shows the winner's name.
			boolean mia = txt(R.id.tnombrehabla).equals(nick);
			pasa(1500);
			assertTrue(vis(R.id.reltermina) && vis(R.id.bsi) && vis(R.id.bno));
			ListView jugs = (ListView) v(R.id.listaJugs);
			assertEquals(2, filas(jugs));
			String nombres = "";
			for (int i = 0; i < 2; i++)
				nombres += ((TextView) jugs.getAdapter().getView(i, null, jugs).findViewById(R.id.tjug)).getText() + ";";
			assertTrue(nombres, nombres.contains(nick + ";") && nombres.contains("rival;"));
			long club = puntosClub(nick);
			// The success banner is checked on the first win that earned monthly club points, and
			// the stored points_month must match the server's ranking.
			if (mia && club > 0 && !gane) {
				assertTrue(vis(R.id.relexito));
				assertEquals(nick, txt(R.id.texito));
				espera(() -> pref().getLong("points_month", 0) == club);
				gane = true;
			}
			if (gane && otra) break;
			otraPartida();
			otra = true;
		}
		assertTrue(gane && otra);
		toca(v(R.id.bno));
		tick(() -> a.isFinishing());
		// After leaving, the player's seat reads "" while the rival stays seated.
		assertEquals("[\"\",\"rival\"]", sentados());
		sale();
	}

	/** The names at the table, as the room's list gives them. */
	private String sentados() throws Exception {
		return ((JSONObject) arr(srv(q(rival == null ? uuid : rival, "lista_mesas")), "mesas").get(mesa - 1)).get("nombres").toString();
	}

	private static long puntosClub(String nick) throws Exception {
		for (Object o : arr((JSONObject) JSONValue.parse(post("/club/ranking", null)), "usuarios"))
			if (((JSONObject) o).get("nick").equals(nick)) return Long.parseLong(((JSONObject) o).get("points_month").toString());
		// -1 means the nick is missing from the ranking.
		return -1;
	}

	@Test
	public void o5_salirContraElBotYPenalizacionContraUnJugador() throws Exception {
		yo("ana", 0, "", 0, 3);
		abre();
		toca(v(R.id.bcerrar));
		Dialog menu = dialogo();
		assertEquals(2, filas((ListView) menu.findViewById(R.id.listaMenu)));
		// Against the bot, leaving reuses the same menu dialog, shows progress and frees both
		// seats without a penalty.
		toca(menu.findViewById(R.id.bsalir));
		assertSame(menu, dialogo());
		assertTrue(vis(R.id.progreso));
		tick(() -> a.isFinishing());
		assertEquals(0, pref().getInt("penalizado", 0));
		assertEquals("[\"\",\"\"]", sentados());

		yo("ana", 0, "", 1, 3);
		rival = sienta("rival", 0);
		abre();
		toca(v(R.id.bcerrar));
		toca(dialogo().findViewById(R.id.bsalir));
		Dialog pena = dialogo();
		assertNotNull(pena.findViewById(R.id.tpenalizacion));
		// Leaving a human rival shows a penalty notice; confirming stores penalizado 1, and the
		// rival keeps its seat.
		toca(pena.findViewById(R.id.bsalir));
		assertEquals(1, pref().getInt("penalizado", 0));
		tick(() -> a.isFinishing());
		assertEquals("[\"\",\"rival\"]", sentados());
		sale();
	}

	@Test
	public void o6_ajustesYTarjetaDelRival() throws Exception {
		yo("ana", 0, "", 0, 4);
		abre();
		toca(v(R.id.bajustes));
		toca(dialogo().findViewById(R.id.bcolor));
		toca(dialogo().findViewById(R.id.bazul));
		assertEquals(1, pref().getInt("color_mesa", 0));
		assertEquals(R.drawable.mesa_azul, imagen(v(R.id.mesa)));
		// Each pair is a button and the sonido value it stores: bverde gives 1 and bazul gives 0.
		for (int[] s : new int[][] { { R.id.bverde, 1 }, { R.id.bazul, 0 } }) {
			toca(v(R.id.bajustes));
			toca(dialogo().findViewById(R.id.bsonido));
			toca(dialogo().findViewById(s[0]));
			assertEquals(s[1], pref().getInt("sonido", -1));
		}
		toca(v(R.id.bajustes));
		toca(dialogo().findViewById(R.id.breglas));
		assertNotNull(dialogo().findViewById(R.id.treglas));
		dialogo().dismiss();
		dedo(v(R.id.bjug1), MotionEvent.ACTION_DOWN);
		Dialog carta = dialogo();
		assertTrue(carta.isShowing());
		// At a bot table, the rival's card shows the name "bot" with the sombra image.
		assertEquals("bot", ((TextView) carta.findViewById(R.id.tnombreavatar)).getText().toString());
		assertEquals(R.drawable.sombra, imagen(carta.findViewById(R.id.imagenavatar)));
		dedo(v(R.id.bjug1), MotionEvent.ACTION_UP);
		assertFalse(carta.isShowing());
		sale();
	}

	@Test
	public void o7_sesionCaducadaServidorCaidoYSinRed() throws Exception {
		// An unknown uuid expires the session. The screen closes, resets the name to invitado plus
		// four digits, clears logged and empties the uuid.
		pref().edit().putString("uuid", "desconocido").putInt("id_salon", 0).putInt("id_mesa", 5).putString("nombre", "ana").putInt("logged", 1).commit();
		a = Robolectric.buildActivity(V_Mesa.class).setup().get();
		espera(() -> a.isFinishing());
		assertEquals(texto(R.string.m_error_sesion_expirada), toast());
		assertTrue(pref().getString("nombre", ""), pref().getString("nombre", "").matches("invitado\\d{4}"));
		assertEquals(0, pref().getInt("logged", 1));
		assertEquals("", pref().getString("uuid", null));

		// three failed replies in a row close the table; a good one in between starts the count again
		yo("ana", 0, "", 0, 5);
		abre();
		// Two failed replies, then a good poll that brings the message, then two more failures
		// still leave the screen open; only a third failure in a row closes it.
		a.respuestaPull("", true, 0);
		a.respuestaPull("", true, 0);
		srv(q(uuid, "mens_mesa") + "&mensaje=hola");
		tick(() -> filas((ListView) v(R.id.listaChat)) == 1);
		a.respuestaPull("", true, 0);
		a.respuestaPull("", true, 0);
		assertFalse(a.isFinishing());
		a.respuestaPull("", true, 0);
		assertTrue(a.isFinishing());
		assertEquals(texto(R.string.m_servidor_off), toast());
		srv(q(uuid, "desc_mesa"));

		yo("ana", 0, "", 0, 6);
		abre();
		// With no active network, the next poll closes the table with the connection message.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pasa(2000);
		assertTrue(a.isFinishing());
		assertEquals(texto(R.string.m_conexion), toast());
		srv(q(uuid, "desc_mesa"));
	}
}
