/*
 * Checks the ranking screen V_Puntos against the local server on port 8080. Once the server
 * answers, the list must be numbered from 1 with scores that never rise down the list. A new
 * account's row must show its position, name, zero points and the avatar set for it. A failed
 * answer, or having no network, must show the matching toast instead.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.txl.domino.R;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import util.UserRecord;

public class V_PuntosTest extends Base {

	/**
	 * Reads the text of the TextView with that id from a row view the adapter built.
	 */
	static String de(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	@Test
	public void t1_elRankingMuestraPosicionAvatarNombreYPuntos() throws Exception {
		// A new account has no points, so its row must show " 0". Avatar 6 is set through the club
		// API with the api_key that login returns, before the screen opens.
		String nick = cuenta();
		JSONObject j = (JSONObject) JSONValue.parse(post("/club/login", "nick_email=" + nick + "&pass=clave&id_game=1"));
		post("/club/avatar_set", "nick=" + nick + "&api_key=" + j.get("api_key") + "&num_avatar=6");
		V_Puntos p = Robolectric.buildActivity(V_Puntos.class).setup().get();
		ListView lista = (ListView) p.findViewById(R.id.listaPuntos);
		// The adapter is only set once the ranking answer arrives, so the main looper is idled
		// until then.
		espera(() -> lista.getAdapter() != null);
		ListAdapter ad = lista.getAdapter();
		int mia = -1;
		// Each item must carry its 1-based position, and no score may exceed the one above it. The
		// loop also finds the row holding this test's nick.
		for (int i = 0; i < ad.getCount(); i++) {
			UserRecord u = (UserRecord) ad.getItem(i);
			assertEquals(i + 1, u.posicion);
			if (i > 0)
				assertTrue(((UserRecord) ad.getItem(i - 1)).puntos >= u.puntos);
			if (u.nombre.equals(nick))
				mia = i;
		}
		assertTrue(mia >= 0);
		View fila = ad.getView(mia, null, lista);
		// Row texts carry a padding space: position then a space, then a space before the name and
		// the points. For example, index 3 shows "4 ".
		assertEquals((mia + 1) + " ", de(fila, R.id.lposicion));
		assertEquals(" " + nick, de(fila, R.id.lnombre));
		assertEquals(" 0", de(fila, R.id.lpuntuacion));
		assertEquals(R.drawable.avatar6, shadowOf(((ImageView) fila.findViewById(R.id.iavatar)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void t1_sinRedOSinServidorAvisa() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		V_Puntos p = Robolectric.buildActivity(V_Puntos.class).setup().get();
		// respuestaRanking is called directly with the error flag set, as a failed request would
		// deliver it.
		p.respuestaRanking("", true);
		assertEquals(texto(R.string.m_servidor_off), toast());
		// With no active network, a second screen shows the connection toast and leaves its list
		// without an adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		V_Puntos q = Robolectric.buildActivity(V_Puntos.class).setup().get();
		assertEquals(texto(R.string.m_conexion), toast());
		assertNull(((ListView) q.findViewById(R.id.listaPuntos)).getAdapter());
	}
}
