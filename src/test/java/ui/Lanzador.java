package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * Starts the program: the stand-in server and ui.V_Principal in Robolectric, its host. Prints
 * the texts the main screen shows and saves a picture of it to target/v_principal.png, at a
 * phone's shape. Left out of the normal test run; README: mvn -B test -Dtest=Lanzador
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Lanzador {

	@Test
	public void lanza() throws Exception {
		StandInServer.start(8080);
		V_Principal principal = Robolectric.buildActivity(V_Principal.class).setup().get();
		View raiz = principal.getWindow().getDecorView();
		System.out.println("== ui.V_Principal ==");
		imprime(raiz);
		Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		try (FileOutputStream salida = new FileOutputStream("target/v_principal.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("== target/v_principal.png ==");
	}

	private static void imprime(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprime(((ViewGroup) v).getChildAt(i));
	}
}
