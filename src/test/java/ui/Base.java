package ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.txl.domino.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.StandInServer;

/**
 * Shared ground of the screen tests: the stand-in server on 127.0.0.1:8080, sounds the
 * MediaPlayer shadow can open, touches as the screens listen to them, and waits for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

	static int cuentas = 0;

	@BeforeClass
	public static void servidor() throws Exception {
		StandInServer.start(8080);
	}

	@Before
	public void sonidos() {
		for (int id : new int[] { R.raw.bell, R.raw.exito_epico, R.raw.repart })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.txl.domino/" + id),
					new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** ACTION_DOWN then ACTION_UP, dispatched to the view as a finger would. */
	static void toca(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pasa(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper until the condition holds, so AsyncTask answers arrive. */
	static void espera(BooleanSupplier condicion) {
		long limite = System.currentTimeMillis() + 10000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > limite)
				throw new AssertionError("timed out waiting");
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static SharedPreferences pref() {
		Context c = RuntimeEnvironment.getApplication();
		return c.getSharedPreferences(c.getString(R.string.pref_name), Context.MODE_PRIVATE);
	}

	static String texto(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Text of the last custom toast, or "" if none. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? "" : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	static <T> T campo(Object o, String nombre) {
		try {
			Field f = o.getClass().getDeclaredField(nombre);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A request to the stand-in server, for what a test needs ready before a screen opens. */
	static String post(String ruta, String cuerpo) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + ruta).openConnection();
		c.setRequestMethod(cuerpo == null ? "GET" : "POST");
		if (cuerpo != null) {
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(cuerpo.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream i = c.getInputStream()) {
			return new String(i.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A registered and validated club account, nick n<number>, password "clave". */
	static String cuenta() throws Exception {
		String nick = "n" + System.nanoTime() % 100000000 + (cuentas++);
		post("/club/register", "nick=" + nick + "&mail=" + nick + "@correo.es&pass=clave&id_game=1");
		post("/club/validate?nick=" + nick, null);
		return nick;
	}
}
