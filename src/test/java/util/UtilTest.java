/*
 * Checks helpers of util.Util under Robolectric. These cover mail checks, random numbers in a
 * closed range, four-digit codes, MD5 hex, and the five-minute penalty kept in SharedPreferences.
 * They also cover the score refresh from the club API on the local server at port 8080, and the
 * bracketed list text.
 */
package util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	Context c = RuntimeEnvironment.getApplication();
	Util u = new Util(c);

	@BeforeClass
	public static void servidor() throws Exception {
		StandInServer.start(8080);
	}

	/**
	 * POSTs the body and returns the answer as UTF-8 text. Every call here sends a body, even an
	 * empty one.
	 */
	static String post(String ruta, String cuerpo) throws Exception {
		HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:8080" + ruta).openConnection();
		h.setRequestMethod("POST");
		h.setDoOutput(true);
		try (OutputStream o = h.getOutputStream()) {
			o.write(cuerpo.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream i = h.getInputStream()) {
			return new String(i.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void formaDelCorreo() {
		// Only the first address passes both checks. A leading digit, a domain without a dot and a
		// missing @ are each rejected.
		for (String m : new String[] { "ana@correo.es", "1ana@correo.es", "ana@correo", "anacorreo.es" }) {
			boolean bueno = m.equals("ana@correo.es");
			assertEquals(m, bueno, u.mailCorrecto(m));
			assertEquals(m, bueno, Util.validMail(m));
		}
	}

	@Test
	public void aleatorioCodigoYMd5() {
		boolean min = false, max = false;
		// A thousand draws from 3 to 5 must stay in range and reach both ends, so both limits are
		// inclusive.
		for (int i = 0; i < 1000; i++) {
			int n = Util.aleatorio(3, 5);
			assertTrue(n >= 3 && n <= 5);
			min |= n == 3;
			max |= n == 5;
		}
		assertTrue(min && max);
		for (int i = 0; i < 20; i++)
			assertTrue(Util.generaCodigo().matches("\\d{4}"));
		// Expects the MD5 digest as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", u.md5("abc"));
	}

	@Test
	public void penalizacionDeCincoMinutos() {
		SharedPreferences p = c.getSharedPreferences("pen", Context.MODE_PRIVATE);
		// A fresh preference file is not penalised, and penaliza alone makes penalizado true.
		assertFalse(u.penalizado(p));
		u.penaliza(p);
		assertTrue(u.penalizado(p));
		long ahora = System.currentTimeMillis() / 1000;
		// time_banned holds epoch seconds as a string. With 30 s gone, 270 s are left, which is 4
		// whole minutes.
		p.edit().putString("time_banned", "" + (ahora - 30)).commit();
		assertEquals(4, u.minutosPenalizacion(p));
		// At 250 s the ban still holds with 50 s left, which shows as 0 minutes. Past 300 s it
		// ends and penalizado is set back to 0.
		p.edit().putString("time_banned", "" + (ahora - 250)).commit();
		assertTrue(u.penalizado(p));
		assertEquals(0, u.minutosPenalizacion(p));
		p.edit().putString("time_banned", "" + (ahora - 301)).commit();
		assertFalse(u.penalizado(p));
		assertEquals(0, p.getInt("penalizado", 1));
	}

	@Test
	public void actualizaPuntuacionConLaDelClub() throws Exception {
		String nick = "u" + System.nanoTime() % 100000000;
		post("/club/register", "nick=" + nick + "&mail=" + nick + "@correo.es&pass=clave&id_game=1");
		post("/club/validate?nick=" + nick, "");
		JSONObject j = (JSONObject) JSONValue.parse(post("/club/login", "nick_email=" + nick + "&pass=clave&id_game=1"));
		SharedPreferences mala = c.getSharedPreferences("mala", Context.MODE_PRIVATE);
		SharedPreferences buena = c.getSharedPreferences("buena", Context.MODE_PRIVATE);
		// Both files hold the same nick with local points of 77 and 99. Only buena holds the
		// api_key that the login returned.
		for (SharedPreferences p : Arrays.asList(mala, buena))
			p.edit().putString("nombre", nick).putLong("points_month", 77).putLong("points_total", 99).commit();
		mala.edit().putString("api_key", "otra").commit();
		buena.edit().putString("api_key", j.get("api_key").toString()).commit();
		new Util(c).actualizaPuntuacionActual(mala);
		new Util(c).actualizaPuntuacionActual(buena);
		// The refresh answers asynchronously, so the looper is idled until buena takes the new
		// account's 0 points. A last idle runs anything still posted before mala, whose key is
		// refused, is checked for unchanged points.
		long limite = System.currentTimeMillis() + 10000;
		while (buena.getLong("points_month", -1) != 0 || buena.getLong("points_total", -1) != 0) {
			assertTrue("no answer", System.currentTimeMillis() < limite);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(77, mala.getLong("points_month", 0));
		assertEquals(99, mala.getLong("points_total", 0));
	}

	@Test
	public void generaCadena() {
		// Elements are joined with commas inside brackets, from either a list or an array. A
		// single element gets no comma.
		assertEquals("[a,b,c]", u.generaCadena(new ArrayList<String>(Arrays.asList("a", "b", "c"))));
		assertEquals("[a,b]", u.generaCadena(new String[] { "a", "b" }));
		assertEquals("[x]", u.generaCadena(new String[] { "x" }));
	}
}
