/*
 * Robolectric tests that inflate the real row layouts through SalonesItemAdapter and
 * TerminaItemAdapter at 900 by 900 px. They check the texts and the resource ids that backgrounds
 * and images were created from.
 */
package lista;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.txl.domino.R;

import dto.DTOjug;
import dto.DTOsalones;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.Avatares;

@RunWith(RobolectricTestRunner.class)
public class ListasTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Reads, through the Robolectric shadow, the resource id that the row container's background
	 * drawable was built from.
	 */
	private static int fondo(View fila) {
		return shadowOf(fila.findViewById(R.id.relativeLayout1).getBackground()).getCreatedFromResId();
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private static int imagen(View fila, int id) {
		return shadowOf(((ImageView) fila.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Rows are recycled in the order disabled room, then enabled room, so each branch sets its own background. */
	@Test
	public void l5_salonesHabilitadosSegunElLogin() {
		// The guest adapter gets a login value of 0, and the member adapter 1. Guests see room id
		// 1 as disabled and room id 0 as enabled, and members see the reverse.
		ArrayList<DTOsalones> salones = new ArrayList<>(Arrays.asList(new DTOsalones("Clásico", 1, 3), new DTOsalones("Invitados", 0, 0)));
		SalonesItemAdapter invitado = new SalonesItemAdapter(ctx, R.layout.lista_salones, salones, 900, 900, 0);
		View fila = invitado.getView(0, null, null);
		assertEquals("Salón Clásico", texto(fila, R.id.tnombre));
		assertEquals("3 jugs", texto(fila, R.id.tconectados));
		assertEquals(R.drawable.box_disabled, fondo(fila));
		// Passing the previous row back as convertView checks that a recycled row is refilled and
		// does not keep the last room's text.
		fila = invitado.getView(1, fila, null);
		assertEquals("Salón Invitados", texto(fila, R.id.tnombre));
		assertEquals(R.drawable.box, fondo(fila));

		SalonesItemAdapter socio = new SalonesItemAdapter(ctx, R.layout.lista_salones, salones, 900, 900, 1);
		fila = socio.getView(1, null, null);
		assertEquals(R.drawable.box_disabled, fondo(fila));
		assertEquals(R.drawable.box, fondo(socio.getView(0, fila, null)));
	}

	@Test
	public void l5_filaDeJugadorConAvatarNombreYPuntos() {
		// The second player has avatar -1, so its row must fall back to the shadow drawable.
		ArrayList<DTOjug> jugs = new ArrayList<>(Arrays.asList(new DTOjug("ana", 3, "", 0, 25), new DTOjug("bot", -1, "", 0, 0)));
		TerminaItemAdapter adapter = new TerminaItemAdapter(ctx, R.layout.lista_termina, jugs, 900, 900);
		View fila = adapter.getView(0, null, null);
		assertEquals("ana", texto(fila, R.id.tjug));
		assertEquals("25", texto(fila, R.id.tpuntos));
		assertEquals(Avatares.getAvatar(3), imagen(fila, R.id.ijug));
		// The row is recycled from the first player, so the name, points and image must all be
		// overwritten.
		fila = adapter.getView(1, fila, null);
		assertEquals("bot", texto(fila, R.id.tjug));
		assertEquals("0", texto(fila, R.id.tpuntos));
		assertEquals(R.drawable.sombra, imagen(fila, R.id.ijug));
	}
}
