/*
 * Checks the room screen V_Salon against the local server on port 8080. Other players are seated
 * through the same domino services the app posts, and the preferences are filled as if this player
 * had entered the room. Then the table rows and the taps on them are checked. Each test ends by
 * sending desc_mesa for every seat it took, so later runs find those tables empty.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.txl.domino.R;

import lista.MesasItemAdapter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.Robolectric;

import util.Util;

/** Room 1 table 6 and room 2 tables 1 to 3 belong to these tests. */
public class V_SalonTest extends Base {

	/** Enters room salon on the server as V_Principal does and stores what it would; returns the uuid. */
	private static String entraSalon(String nombre, int ima, int puntos, int salon, int logged) throws Exception {
		// An empty uuid makes the server hand back a new one for this player. logged is 1 for an
		// account and 0 for a guest.
		JSONObject r = (JSONObject) JSONValue.parse(post("/domino", "service=con_id_salon&nombre=" + nombre + "&ima=" + ima
				+ "&puntos=" + puntos + "&uuid=&id_salon=" + salon + "&logged=" + logged));
		return r.get("uuid").toString();
	}

	private static String yo(int salon, int logged) throws Exception {
		String uuid = entraSalon("ana", 2, 0, salon, logged);
		// commit writes at once, so the screen built right after reads this uuid, room, name,
		// avatar and logged flag.
		pref().edit().putString("uuid", uuid).putInt("id_salon", salon).putString("nombre_salon", "Clásico")
				.putString("nombre", "ana").putInt("ima", 2).putInt("logged", logged).commit();
		return uuid;
	}

	/**
	 * Posts a table service for the player with that uuid: con_id_mesa takes a seat and desc_mesa
	 * frees it.
	 */
	private static void mesa(String uuid, int salon, int mesa, String service) throws Exception {
		post("/domino", "service=" + service + "&uuid=" + uuid + "&id_salon=" + salon + "&id_mesa=" + mesa);
	}

	private static V_Salon abre() {
		V_Salon a = Robolectric.buildActivity(V_Salon.class).setup().get();
		ListView lista = a.findViewById(R.id.listaMesas);
		// The adapter appears only after the table list answer, so the looper is idled until it is
		// set.
		espera(() -> lista.getAdapter() != null);
		return a;
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int imagen(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void tocaMesa(V_Salon a, int posicion) {
		ListView lista = a.findViewById(R.id.listaMesas);
		// The row view is clicked through the ListView so the screen's item listener runs as on a
		// tap. idle then runs whatever the click posted.
		lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
		idle();
	}

	@Test
	public void r1_muestraElSalonYSusMesas() throws Exception {
		// Another logged player, with avatar 5 and 25 points, sits at table 6, which is position 5
		// in the list.
		String otro = entraSalon("otro", 5, 25, 1, 1);
		mesa(otro, 1, 6, "con_id_mesa");
		yo(1, 1);
		V_Salon a = abre();
		assertEquals(texto(R.string.l_salon) + " Clásico", ((TextView) a.findViewById(R.id.tsalon)).getText().toString());
		ListAdapter mesas = ((ListView) a.findViewById(R.id.listaMesas)).getAdapter();
		assertTrue(mesas instanceof MesasItemAdapter);
		assertEquals(6, mesas.getCount());
		// Rows differ in their ttiempo text: x 1 on the first table and x 2 on table 6.
		assertEquals("x 1", texto(mesas.getView(0, null, null), R.id.ttiempo));
		View fila = mesas.getView(5, null, null);
		assertEquals("x 2", texto(fila, R.id.ttiempo));
		assertEquals("otro", texto(fila, R.id.tjug0));
		assertEquals(R.drawable.avatar5, imagen(fila, R.id.ijug0));
		assertEquals("25", texto(fila, R.id.pjug0));
		assertEquals(View.VISIBLE, fila.findViewById(R.id.pjug0).getVisibility());
		// The seated player is admin of table 6. The empty second seat keeps a blank name, the
		// sombra image that avatar -1 gives, and a hidden admin mark.
		assertEquals(View.VISIBLE, fila.findViewById(R.id.iadmin0).getVisibility());
		assertEquals("", texto(fila, R.id.tjug1));
		assertEquals(R.drawable.sombra, imagen(fila, R.id.ijug1));
		assertEquals(View.INVISIBLE, fila.findViewById(R.id.iadmin1).getVisibility());
		// a guest sees no scores
		pref().edit().putInt("logged", 0).commit();
		// A fresh screen opened after logged is set to 0 hides the score beside seat 0.
		fila = ((ListView) abre().findViewById(R.id.listaMesas)).getAdapter().getView(5, null, null);
		assertEquals(View.INVISIBLE, fila.findViewById(R.id.pjug0).getVisibility());
		mesa(otro, 1, 6, "desc_mesa");
	}

	@Test
	public void r2_tocarUnaMesaEntraYAbreV_Mesa() throws Exception {
		// A guest in room 2 taps the first row. V_Mesa must start, id_mesa must be 1, and the
		// server must list ana in the first seat with the second empty.
		String uuid = yo(2, 0);
		V_Salon a = abre();
		tocaMesa(a, 0);
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(V_Mesa.class.getName(), i.getComponent().getClassName());
		assertEquals(1, pref().getInt("id_mesa", 0));
		JSONObject lista = (JSONObject) JSONValue.parse(post("/domino", "service=lista_mesas&uuid=" + uuid + "&id_salon=2"));
		assertEquals("[\"ana\",\"\"]", ((JSONObject) ((JSONArray) lista.get("mesas")).get(0)).get("nombres").toString());
		mesa(uuid, 2, 1, "desc_mesa");
	}

	@Test
	public void r2_penalizadoOMesaLlenaNoEntra() throws Exception {
		// b and c take both seats of table 2 (position 1), so that table is full.
		String b = entraSalon("b", 1, 0, 2, 0), c = entraSalon("c", 1, 0, 2, 0);
		mesa(b, 2, 2, "con_id_mesa");
		mesa(c, 2, 2, "con_id_mesa");
		String uuid = yo(2, 0);
		V_Salon a = abre();
		// penalised 90 s ago: 210 s left, 3 whole minutes
		new Util(a).penaliza(pref());
		pref().edit().putString("time_banned", (Long.parseLong(Util.getTimestamp()) - 90) + "").commit();
		// While penalised, a tap on table 3 (position 2) starts nothing and only shows the toast.
		tocaMesa(a, 2);
		assertEquals(texto(R.string.m_penalizado) + " 3", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// the five minutes are over
		pref().edit().putString("time_banned", (Long.parseLong(Util.getTimestamp()) - 301) + "").commit();
		// With 301 s gone the ban is over, so the tap reaches the server, which refuses full table
		// 2. The penalty check has also reset penalizado to 0.
		tocaMesa(a, 1);
		espera(() -> toast().equals(texto(R.string.m_mesa_llena)));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, pref().getInt("penalizado", 1));
		// The same tap on table 3 now succeeds and stores id_mesa 3.
		tocaMesa(a, 2);
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(3, pref().getInt("id_mesa", 0));
		for (String u : new String[] { b, c })
			mesa(u, 2, 2, "desc_mesa");
		mesa(uuid, 2, 3, "desc_mesa");
	}
}
