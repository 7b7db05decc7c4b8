/*
 * Shows the club ranking in a full-screen list. onCreate sizes the title and list from the screen
 * pixels and sends one ranking POST. respuestaRanking then turns the reply into UserRecord rows
 * for UserItemAdapter. Every failure, including being offline before sending, ends in a single
 * shared toast at the top of the screen.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.txl.domino.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.PeticionRanking;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import util.UserItemAdapter;
import util.UserRecord;
import util.Util;

/**
 * El ranking del club: los mejores jugadores con su posición, avatar, nombre y puntos.
 */
public class V_Puntos extends Activity {
	/**
	 * Both are set in onCreate from string resources before any request is built.
	 */
	static String DOMINIO;
	static String SRV_CLUB_RANKING;

	private TextView ttitulo;
	private ListView listaPuntos;
	private Toast toast;
	private Util util;
	private int myHeight, myWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base address is the configured host on port 8080; the service path is appended when
		// the request is sent.
		DOMINIO = "http://"+getString(R.string.host_ip)+":8080";
		SRV_CLUB_RANKING = getString(R.string.srv_club_ranking);
		// Android accepts a window feature request only before setContentView, so these two calls
		// stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.v_puntos);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myHeight = metrics.heightPixels;
		myWidth = metrics.widthPixels;
		util = new Util(getApplicationContext());
		iniciaToast();
		ttitulo = (TextView) findViewById(R.id.ttitulo);
		listaPuntos = (ListView) findViewById(R.id.listaPuntos);
		// adjust needs ttitulo and listaPuntos already looked up.
		adjust();
		peticionRanking();
	}

	private void adjust() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		// Example on a 720 by 1280 screen: a 32 px top margin, 50 px title text and a 720 by 960
		// px list below the title.
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tparams.topMargin = myHeight/40;
		ttitulo.setLayoutParams(tparams);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
		ttitulo.setTypeface(tf1);
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(myWidth, (myHeight/4)*3);
		lparams.addRule(RelativeLayout.BELOW, ttitulo.getId());
		lparams.topMargin = myHeight/40;
		listaPuntos.setLayoutParams(lparams);
	}

	public void peticionRanking() {
		if(util.isOnline()){
			HashMap<String, String> params = new HashMap<String, String>();
			// The only parameter is the game id from resources; when offline nothing is sent and
			// the connection toast shows instead.
			params.put("id_game", getString(R.string.id_juego));
			new PeticionRanking(params, V_Puntos.this).execute(DOMINIO+SRV_CLUB_RANKING);
		} else cargaToast(getString(R.string.m_conexion));
	}

	public void respuestaRanking(String respuesta, boolean error) {
		if(!error && respuesta != null && !"".equals(respuesta)){
			// Peticion marks any reply that is not a JSON object as an error, so this cast only
			// sees objects.
			JSONObject data = (JSONObject) JSONValue.parse(respuesta);
			if(data.get("exito").toString().equals("true")){
				JSONArray usuarios = (JSONArray) data.get("usuarios");
				ArrayList<UserRecord> lista = new ArrayList<UserRecord>();
				// Each entry becomes a row in the order the server sent it; the avatar stays a
				// string and the month points are read as a long.
				for (int i = 0; i < usuarios.size(); i++) {
					JSONObject u = (JSONObject) usuarios.get(i);
					lista.add(new UserRecord(Integer.valueOf(u.get("posicion").toString()), u.get("nick").toString(),
							u.get("avatar").toString(), Long.valueOf(u.get("points_month").toString())));
				}
				listaPuntos.setAdapter(new UserItemAdapter(this, R.layout.lista_puntuaciones, lista, myWidth, myHeight));
				// Returning here skips the failure toast below.
				return;
			}
		}
		// Any other outcome, including exito not being true, shows the server-down message while
		// online and the connection message otherwise.
		if(util.isOnline()) cargaToast(getString(R.string.m_servidor_off));
		else cargaToast(getString(R.string.m_conexion));
	}

	private void cargaToast(String mensaje) {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		// A new view is inflated on each call and set on the single Toast from iniciaToast, so
		// that Toast must exist first. At 720 by 1280 the text box is 720 by 106 px with 36 px
		// text.
		View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setLayoutParams(new RelativeLayout.LayoutParams(myWidth, myHeight/12));
		text.setGravity(Gravity.CENTER);
		text.setText(mensaje);
		text.setTypeface(tf1);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth*5/100);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Creates the one Toast that cargaToast reuses, pinned to the top with the short duration.
	 */
	private void iniciaToast(){
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}
}
