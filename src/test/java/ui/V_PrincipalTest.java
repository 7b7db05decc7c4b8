/*
 * Robolectric tests drive the main activity V_Principal through its flows: a saved name and avatar
 * on start, avatar choice, club login, registration, password recovery and change, Google sign-in,
 * multiplayer entry, the ranking and single-player buttons, outside links and the back key. Shared
 * preferences are the state the app and the tests share, so each test writes them before abre()
 * and reads them after touching views. Most club flows also call the club server through post(),
 * both to set up accounts and to check what the app did. Helpers wrap the repeated steps: open,
 * touch, fill a dialog, read the toast.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpServer;
import com.txl.domino.R;

import dto.DTOavatares;

import java.net.InetSocketAddress;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import util.NivelSingle;

public class V_PrincipalTest extends Base {

	/**
	 * Colour of the name when a session is open; a guest's name is shown in white.
	 */
	static final int ORO = Color.rgb(247, 181, 0);

	/**
	 * setup() takes the activity through its start-up, which reads the preferences, so they must
	 * be written before this call, as m1 does before its second abre().
	 */
	static V_Principal abre() {
		return Robolectric.buildActivity(V_Principal.class).setup().get();
	}

	static TextView nombre(V_Principal a) {
		return (TextView) a.findViewById(R.id.tnombre);
	}

	/**
	 * Message dialogs show their text in tinfo; the tests use it for the mail-validation and
	 * new-version notices and for the logged-in nick.
	 */
	static String info(Dialog d) {
		return ((TextView) d.findViewById(R.id.tinfo)).getText().toString();
	}

	/**
	 * Adds up to eight digits of the nano clock, e.g. "r" + 12345678 gives "r12345678", so nicks
	 * and mails made by one run are unlikely to match accounts left by earlier runs.
	 */
	static String unico(String p) {
		return p + System.nanoTime() % 100000000;
	}

	/** Touches the button and returns the toast it brings, once the server has answered. */
	static String aviso(View boton) {
		// Clearing first means only a toast raised by this touch ends the wait; otherwise an older
		// toast would end it at once and its stale text would be returned.
		ShadowToast.reset();
		toca(boton);
		espera(() -> ShadowToast.shownToastCount() > 0);
		return toast();
	}

	/**
	 * Fields and texts are paired by index, so textos needs at least ids.length entries or the
	 * loop throws ArrayIndexOutOfBoundsException.
	 */
	static void rellena(Dialog d, int[] ids, String... textos) {
		for (int i = 0; i < ids.length; i++)
			((EditText) d.findViewById(ids[i])).setText(textos[i]);
	}

	/**
	 * vcuadro1 opens the club dialog; the chosen button in it opens another, and the dialog read
	 * after that second touch is returned.
	 */
	static Dialog club(V_Principal a, int boton) {
		toca(a.findViewById(R.id.vcuadro1));
		toca(dialogo().findViewById(boton));
		return dialogo();
	}

	static JSONObject login(String nick, String pass) throws Exception {
		// Values go into the form body without URL encoding, so nicks and passwords must be plain
		// text; the reply fields the tests read are api_key, avatar, error, exito and id_user.
		return (JSONObject) JSONValue.parse(post("/club/login", "nick_email=" + nick + "&pass=" + pass + "&id_game=1"));
	}

	/** Logs the account in at the club server and leaves its session in the preferences. */
	static void entra(String nick) throws Exception {
		// Uses the password "clave" that the accounts from cuenta() are logged in with throughout
		// these tests.
		pref().edit().putString("api_key", login(nick, "clave").get("api_key").toString())
				.putString("nombre", nick).putInt("logged", 1).commit();
	}

	static void eligeAvatar(V_Principal a, int n) {
		toca(a.findViewById(R.id.vcuadro));
		Dialog d = dialogo();
		((GridView) d.findViewById(R.id.grid)).performItemClick(null, n, n);
		toca(d.findViewById(R.id.bcerrar));
	}

	static void esInvitado(V_Principal a) {
		// The default of 1 makes a missing "logged" key fail, so the guest state must be written
		// explicitly.
		assertEquals(0, pref().getInt("logged", 1));
		// A guest is named "invitado" plus exactly four digits.
		assertTrue(pref().getString("nombre", "").matches("invitado\\d{4}"));
		assertEquals(pref().getString("nombre", ""), nombre(a).getText().toString());
		assertEquals(Color.WHITE, nombre(a).getCurrentTextColor());
	}

	@Test
	public void m1_arrancaConElNombreYElAvatarGuardados() {
		pref().edit().putString("nombre", "Ana").putInt("ima", 3).commit();
		V_Principal a = abre();
		assertEquals("Ana", nombre(a).getText().toString());
		assertEquals(Color.WHITE, nombre(a).getCurrentTextColor());
		assertEquals(R.drawable.avatar3, shadowOf(((ImageView) a.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
		// Only "logged" changes between the two openings, so the gold colour comes from that flag
		// alone.
		pref().edit().putInt("logged", 1).commit();
		assertEquals(ORO, nombre(abre()).getCurrentTextColor());
	}

	@Test
	public void m2_elInvitadoGuardaElAvatarElegido() {
		pref().edit().putInt("ima", 3).commit();
		V_Principal a = abre();
		toca(a.findViewById(R.id.vcuadro));
		Dialog d = dialogo();
		GridView g = (GridView) d.findViewById(R.id.grid);
		// The saved avatar 3 starts marked; one click moves the mark, leaving a single selected
		// item.
		assertEquals(1, ((DTOavatares) g.getAdapter().getItem(3)).selected);
		assertEquals(0, ((DTOavatares) g.getAdapter().getItem(5)).selected);
		g.performItemClick(null, 5, 5);
		assertEquals(1, ((DTOavatares) g.getAdapter().getItem(5)).selected);
		assertEquals(0, ((DTOavatares) g.getAdapter().getItem(3)).selected);
		toca(d.findViewById(R.id.bcerrar));
		assertFalse(d.isShowing());
		// The pick reaches the preferences and the main screen only after the dialog closes.
		assertEquals(5, pref().getInt("ima", 0));
		assertEquals(R.drawable.avatar5, shadowOf(((ImageView) a.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void m2_conectadoLoGuardaElClubYUnaSesionCaducadaVuelveAInvitado() throws Exception {
		String nick = cuenta();
		entra(nick);
		V_Principal a = abre();
		eligeAvatar(a, 7);
		// With a session open the avatar goes to the club server first, so the preference is
		// awaited rather than read at once.
		espera(() -> pref().getInt("ima", 0) == 7);
		assertEquals("7", login(nick, "clave").get("avatar").toString());
		// that login gave the account a new api_key: the app's one is refused with error 4
		eligeAvatar(a, 2);
		// The refused call turns the app back into a guest instead of keeping the old session.
		espera(() -> pref().getInt("logged", 1) == 0);
		assertEquals(texto(R.string.m_error_sesion_expirada), toast());
		esInvitado(a);
		// The refused avatar 2 is not stored; the last accepted one stays.
		assertEquals(7, pref().getInt("ima", 0));
	}

	@Test
	public void m3_entraConNickYClave() throws Exception {
		String nick = cuenta();
		JSONObject j = login(nick, "clave");
		// The avatar is set on the server only, so the value 4 found later can have come only from
		// the login reply.
		post("/club/avatar_set", "nick=" + nick + "&api_key=" + j.get("api_key") + "&num_avatar=4");
		// A non-zero monthly score shows that a login resets it to 0.
		pref().edit().putLong("points_month", 55).commit();
		V_Principal a = abre();
		Dialog d = club(a, R.id.blogin);
		rellena(d, new int[] { R.id.nombremail, R.id.pass }, nick, "clave");
		toca(d.findViewById(R.id.bentrar));
		espera(() -> pref().getInt("logged", 0) == 1);
		assertFalse(d.isShowing());
		assertEquals(nick, pref().getString("nombre", ""));
		assertEquals(4, pref().getInt("ima", 0));
		assertEquals(j.get("id_user").toString(), "" + pref().getLong("id_user", 0));
		assertEquals(0, pref().getLong("points_month", -1));
		// A session key from the server is 32 characters long.
		assertEquals(32, pref().getString("api_key", "").length());
		assertFalse(pref().getBoolean("gsign", true));
		assertEquals(nick, nombre(a).getText().toString());
		assertEquals(ORO, nombre(a).getCurrentTextColor());
	}

	@Test
	public void m3_loginRechazado() throws Exception {
		String nick = cuenta(), sinValidar = unico("v");
		// This account is registered but its mail is never validated, which gives the last
		// rejection below.
		post("/club/register", "nick=" + sinValidar + "&mail=" + sinValidar + "@correo.es&pass=clave&id_game=1");
		Dialog d = club(abre(), R.id.blogin);
		View b = d.findViewById(R.id.bentrar);
		int[] campos = { R.id.nombremail, R.id.pass };
		// The checks run in this order: empty fields, wrong password, unknown nick, a blank nick
		// of two spaces, unvalidated mail.
		assertEquals(texto(R.string.m_error_credenciales_invalidos), aviso(b));
		rellena(d, campos, nick, "mala");
		assertEquals(texto(R.string.m_error_wrong_pass), aviso(b));
		rellena(d, campos, unico("x"), "clave");
		assertEquals(texto(R.string.m_error_emailnick_inexistentes), aviso(b));
		rellena(d, campos, "  ", "clave");
		assertEquals(texto(R.string.m_error_emailnick_invalidos), aviso(b));
		rellena(d, campos, sinValidar, "clave");
		assertEquals(texto(R.string.m_error_mail_no_validado), aviso(b));
		// The unvalidated case also opens a dialog asking to validate the mail.
		assertEquals(texto(R.string.m_valida_mail), info(dialogo()));
		// No rejection opens a session.
		assertEquals(0, pref().getInt("logged", 0));
	}

	static final int[] REGISTRO = { R.id.nombre, R.id.mail, R.id.repeat_mail, R.id.pass };

	@Test
	public void m4_registraYPideValidarElCorreo() throws Exception {
		String nick = unico("r");
		Dialog d = club(abre(), R.id.bregister);
		rellena(d, REGISTRO, nick, nick + "@correo.es", nick + "@correo.es", "clave");
		assertEquals(texto(R.string.m_usuario_registrado), aviso(d.findViewById(R.id.bentrar)));
		assertEquals(texto(R.string.m_valida_mail), info(dialogo()));
		// Error 5 is what the server gives for this account, whose mail has not been validated.
		assertEquals("5", login(nick, "clave").get("error").toString());
	}

	@Test
	public void m4_registroRechazado() throws Exception {
		String usado = cuenta(), otro = unico("m");
		Dialog d = club(abre(), R.id.bregister);
		View b = d.findViewById(R.id.bentrar);
		// Rejections in order: empty fields, mails that differ, a mail starting with a digit, a
		// nick already in use, and the nick "bot".
		assertEquals(texto(R.string.m_error_credenciales_invalidos), aviso(b));
		rellena(d, REGISTRO, "nuevo", "a@b.es", "c@b.es", "clave");
		assertEquals(texto(R.string.m_error_email_coinciden), aviso(b));
		rellena(d, REGISTRO, "nuevo", "1a@b.es", "1a@b.es", "clave");
		assertEquals(texto(R.string.m_error_email_invalido), aviso(b));
		rellena(d, REGISTRO, usado, otro + "@correo.es", otro + "@correo.es", "clave");
		assertEquals(texto(R.string.m_error_emailnick_en_uso), aviso(b));
		rellena(d, REGISTRO, "bot", otro + "@correo.es", otro + "@correo.es", "clave");
		assertEquals(texto(R.string.m_error_nick_invalido), aviso(b));
		// No rejection closes the registration dialog.
		assertTrue(d.isShowing());
	}

	static Dialog recuperar() {
		Dialog login = club(abre(), R.id.blogin);
		// tolvido swaps the login dialog for the recovery one.
		toca(login.findViewById(R.id.tolvido));
		assertFalse(login.isShowing());
		return dialogo();
	}

	@Test
	public void m5_olvidoCambiaLaClave() throws Exception {
		String nick = cuenta();
		Dialog d = recuperar();
		rellena(d, new int[] { R.id.mail }, nick + "@correo.es");
		assertEquals(texto(R.string.m_pass_cambiada), aviso(d.findViewById(R.id.brecuperar)));
		// After recovery the old password "clave" gets error 8 from the server.
		assertEquals("8", login(nick, "clave").get("error").toString());
	}

	@Test
	public void m5_olvidoRechazado() {
		Dialog d = recuperar();
		View b = d.findViewById(R.id.brecuperar);
		assertEquals(texto(R.string.m_error_credenciales_invalidos), aviso(b));
		rellena(d, new int[] { R.id.mail }, unico("x") + "@correo.es");
		assertEquals(texto(R.string.m_error_emailnick_inexistentes), aviso(b));
		rellena(d, new int[] { R.id.mail }, "  ");
		assertEquals(texto(R.string.m_error_emailnick_invalidos), aviso(b));
	}

	/** Touches the club dialog's Google button and answers the sign-in Intent with the given result. */
	static void google(V_Principal a, int resultado, Intent datos) {
		toca(a.findViewById(R.id.vcuadro1));
		// The button's click starts an activity for result; answering that started Intent with
		// resultado and datos drives the app's result handling.
		dialogo().findViewById(R.id.sign_in_button).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultado, datos);
	}

	static Intent cuentaGoogle(String n) {
		// The extras carry a Google id, a mail and a given name; the name is what the app then
		// shows.
		return new Intent().putExtra("id", "id" + n).putExtra("email", n + "@gmail.com").putExtra("given_name", n);
	}

	@Test
	public void m6_googleEntraYVuelveAEntrarAlArrancar() {
		String n = unico("g");
		V_Principal a = abre();
		google(a, Activity.RESULT_OK, cuentaGoogle(n));
		// A Google login sets gsign as well as logged.
		espera(() -> pref().getInt("logged", 0) == 1);
		assertTrue(pref().getBoolean("gsign", false));
		assertEquals(n, nombre(a).getText().toString());
		assertEquals(ORO, nombre(a).getCurrentTextColor());
		// Every key but gsign is cleared, so the login seen by the second activity is one it made
		// on its own at start.
		pref().edit().clear().putBoolean("gsign", true).commit();
		V_Principal b = abre();
		espera(() -> pref().getInt("logged", 0) == 1);
		assertEquals(n, nombre(b).getText().toString());
	}

	@Test
	public void m6_googleCanceladoNoEntraYCerrarSesionLoOlvida() {
		V_Principal a = abre();
		google(a, Activity.RESULT_CANCELED, new Intent());
		// A cancelled result is settled before "logged" is checked, and still leaves it at 0.
		idle();
		assertEquals(0, pref().getInt("logged", 0));
		google(a, Activity.RESULT_OK, cuentaGoogle(unico("g")));
		espera(() -> pref().getInt("logged", 0) == 1);
		toca(a.findViewById(R.id.vcuadro1));
		Dialog d = dialogo();
		// A Google session offers no club password change.
		assertFalse(d.findViewById(R.id.bpass).isEnabled());
		toca(d.findViewById(R.id.bsesion));
		esInvitado(a);
		// Closing the session also clears gsign and the Google account, so the next start does not
		// sign in again.
		assertFalse(pref().getBoolean("gsign", true));
		assertNull(GoogleSignIn.getLastSignedInAccount(a));
	}

	@Test
	public void m7_cerrarSesionVuelveAInvitado() throws Exception {
		String nick = cuenta();
		entra(nick);
		V_Principal a = abre();
		toca(a.findViewById(R.id.vcuadro1));
		Dialog d = dialogo();
		// The club dialog of an open session shows the nick.
		assertEquals(nick, info(d));
		// For a club account the password button is enabled, unlike a Google session.
		assertTrue(d.findViewById(R.id.bpass).isEnabled());
		toca(d.findViewById(R.id.bsesion));
		assertFalse(d.isShowing());
		esInvitado(a);
	}

	@Test
	public void m7_cambiarClave() throws Exception {
		String nick = cuenta();
		entra(nick);
		V_Principal a = abre();
		toca(a.findViewById(R.id.vcuadro1));
		toca(dialogo().findViewById(R.id.bpass));
		Dialog d = dialogo();
		View b = d.findViewById(R.id.bcambiar);
		int[] campos = { R.id.ori_pass, R.id.new_pass, R.id.repeat_new_pass };
		// Rejections in order: empty fields, new passwords that differ, a wrong current password,
		// an unknown nick.
		assertEquals(texto(R.string.m_error_credenciales_invalidos), aviso(b));
		rellena(d, campos, "clave", "nueva1", "nueva2");
		assertEquals(texto(R.string.m_error_mismatch_pass), aviso(b));
		rellena(d, campos, "mala", "nueva", "nueva");
		assertEquals(texto(R.string.m_error_wrong_pass), aviso(b));
		// The app sends the stored name, so an unknown one here gives the nonexistent-nick error.
		pref().edit().putString("nombre", unico("x")).commit();
		rellena(d, campos, "clave", "nueva", "nueva");
		assertEquals(texto(R.string.m_error_emailnick_inexistentes), aviso(b));
		pref().edit().putString("nombre", nick).commit();
		// The fields still hold "clave", "nueva", "nueva", so with the real nick restored the
		// change succeeds and closes the dialog.
		assertEquals(texto(R.string.m_pass_cambiada), aviso(b));
		assertFalse(d.isShowing());
		assertEquals("true", login(nick, "nueva").get("exito").toString());
	}

	@Test
	public void m8_multijugadorEntraEnElSalonMasConcurrido() throws Exception {
		V_Principal a = abre();
		toca(a.findViewById(R.id.bmultijugador));
		// A guest gets the club dialog instead of a room.
		assertNotNull(dialogo().findViewById(R.id.blogin));
		JSONArray salones = (JSONArray) ((JSONObject) JSONValue.parse(post("/domino", "service=version_code"))).get("salones");
		JSONObject mas = (JSONObject) salones.get(1);
		// Index 0 is left out; a later room replaces the current one only with strictly more
		// num_con, so num_con 3, 5, 5 at indexes 1 to 3 picks index 2.
		for (int i = 2; i < salones.size(); i++)
			if (((Number) ((JSONObject) salones.get(i)).get("num_con")).longValue() > ((Number) mas.get("num_con")).longValue())
				mas = (JSONObject) salones.get(i);
		pref().edit().putInt("logged", 1).putString("nombre", unico("s")).commit();
		toca(a.findViewById(R.id.bmultijugador));
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(V_Salon.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(mas.get("id_salon").toString(), "" + pref().getInt("id_salon", -1));
		assertEquals(mas.get("nombre"), pref().getString("nombre_salon", ""));
		// Entering a room also stores a non-empty uuid.
		assertFalse(pref().getString("uuid", "").isEmpty());
	}

	@Test
	public void m8_versionSalonLlenoServidorYRed() throws Exception {
		pref().edit().putInt("logged", 1).putString("nombre", unico("s")).commit();
		V_Principal a = abre();
		View b = a.findViewById(R.id.bmultijugador);
		try {
			// With version_code at 5 the app shows the new-version dialog; with room_size at 0 it
			// toasts that the room is full.
			System.setProperty("standin.version_code", "5");
			toca(b);
			espera(() -> texto(R.string.m_nueva_version).equals(info(dialogo())));
			System.clearProperty("standin.version_code");
			System.setProperty("standin.room_size", "0");
			assertEquals(texto(R.string.m_salon_lleno), aviso(b));
		} finally {
			// Both properties are cleared even on failure so later tests see normal replies.
			System.clearProperty("standin.version_code");
			System.clearProperty("standin.room_size");
		}
		// None of these cases opens a room.
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowToast.reset();
		// An empty reply body counts as the server being off.
		a.respuestaVersion("", true);
		assertEquals(texto(R.string.m_servidor_off), toast());
		// a body that is not JSON, such as an error page, is the server off too
		String dominio = V_Principal.DOMINIO;
		// Port 0 lets the system pick a free port, read back through getAddress().
		HttpServer pagina = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pagina.createContext("/", x -> {
			byte[] html = "<html>502</html>".getBytes();
			x.sendResponseHeaders(502, html.length);
			x.getResponseBody().write(html);
			x.close();
		});
		pagina.start();
		try {
			// DOMINIO is static, so it is restored in finally to keep other tests on the usual
			// server.
			V_Principal.DOMINIO = "http://127.0.0.1:" + pagina.getAddress().getPort();
			assertEquals(texto(R.string.m_servidor_off), aviso(b));
		} finally {
			pagina.stop(0);
			V_Principal.DOMINIO = dominio;
		}
		// With no active network the app reports the connection and does not reach the server.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(texto(R.string.m_conexion), aviso(b));
	}

	@Test
	public void m9_laCopaAbreElRanking() {
		V_Principal a = abre();
		toca(a.findViewById(R.id.btop));
		// The cup button opens V_Puntos.
		assertEquals(V_Puntos.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void m10_individualYAventura() {
		V_Principal a = abre();
		toca(a.findViewById(R.id.bindividual));
		assertEquals(V_Ind.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The single-player button stores aventura 0 and the play button stores 1.
		assertEquals(0, pref().getInt("aventura", -1));
		// Clearing the levels shows the play button loading them again, 150 in all.
		NivelSingle.getInstance(a).niveles = null;
		toca(a.findViewById(R.id.bjugar));
		assertEquals(V_Ind.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, pref().getInt("aventura", -1));
		assertEquals(150, NivelSingle.getInstance(a).niveles.size());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void m11_enlacesYAtras() {
		V_Principal a = abre();
		// the logo is clear of the banner, and a touch at its centre, through the window, reaches it alone
		View logo = a.findViewById(R.id.logo);
		int[] p = new int[2], banner = new int[2];
		logo.getLocationInWindow(p);
		a.findViewById(R.id.adClasico).getLocationInWindow(banner);
		assertTrue(p[1] + logo.getHeight() <= banner[1]);
		// The touch point is the logo's centre in window coordinates, the same system the decor
		// view dispatches in.
		float x = p[0] + logo.getWidth() / 2f, y = p[1] + logo.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up share one time, making a tap rather than a long press.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getData().getScheme().startsWith("http"));
		// The tap opened exactly one activity, so no view under the logo got it too.
		assertNull(shadowOf(a).getNextStartedActivity());
		toca(a.findViewById(R.id.adClasico));
		Intent tienda = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		// The banner opens a market: link.
		assertEquals("market", tienda.getData().getScheme());
		assertFalse(a.isFinishing());
		// The back key on release finishes the activity.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
