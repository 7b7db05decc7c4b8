/*
 * Lists the tables of the room saved in preferences and lets the player join one. onResume sends a
 * lista_mesas POST each time the screen is shown, and respuestaSalon rebuilds the DTOmesa list for
 * MesasItemAdapter. A click sends con_id_mesa, and a successful reply stores the table id and
 * opens V_Mesa. Both requests go through PeticionSalon, which returns tipo 0 or 1 so
 * respuestaSalon knows which request it is answering.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.txl.domino.R;

import dto.DTOmesa;

import java.util.ArrayList;
import java.util.HashMap;

import lista.MesasItemAdapter;

import net.PeticionSalon;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import util.Util;

/**
 * El salón: sus mesas, pedidas al servidor de dominó cada vez que se vuelve a la pantalla.
 * Tocar una mesa la pide al servidor y abre V_Mesa, salvo a un jugador aún penalizado.
 */
public class V_Salon extends Activity {
	/**
	 * Filled in onCreate from resources: DOMINIO is the host on port 8080 and SRV_DOMINO is the
	 * service path.
	 */
	static String ip;
	static String DOMINIO;
	static String SRV_DOMINO;

	private TextView tsalon;
	private ListView listaMesas;
	/**
	 * Replaced by each table-list reply; click positions index into it, so it has to match the
	 * list the adapter shows.
	 */
	private ArrayList<DTOmesa> mesas = new ArrayList<DTOmesa>();
	private SharedPreferences pref;
	private Toast toast;
	private Util util;
	private int myHeight, myWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ip = getString(R.string.host_ip);
		DOMINIO = "http://"+ip+":8080";
		SRV_DOMINO = getString(R.string.srv_path);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.v_salon);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myHeight = metrics.heightPixels;
		myWidth = metrics.widthPixels;
		// These preferences supply the uuid, room id and room name, the logged flag and the
		// penalty data that Util reads.
		pref = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
		util = new Util(getApplicationContext());
		// init must run first because adjust reads the views it looks up.
		init();
		adjust();
	}

	/**
	 * onResume also follows onCreate, so the list is fetched on first start and again after coming
	 * back from a table.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		peticionMesas();
	}

	private void init() {
		iniciaToast();
		tsalon = (TextView) findViewById(R.id.tsalon);
		// With no saved room name the title is the label followed by a single space.
		tsalon.setText(getString(R.string.l_salon)+" "+pref.getString("nombre_salon", ""));
		listaMesas = (ListView) findViewById(R.id.listaMesas);
		listaMesas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The penalty is checked at click time, so a player whose penalty has run out can
				// join without reloading the list.
				if(util.penalizado(pref))
					cargaToast(getString(R.string.m_penalizado)+" "+util.minutosPenalizacion(pref));
				else
					peticionConectarMesa(mesas.get(position).id_mesa);
			}
		});
	}

	private void adjust() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		// Example on a 720 by 1280 screen: a 32 px top margin, 50 px title text and a 720 by 960
		// px list under the title.
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(tsalon.getLayoutParams());
		tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tparams.topMargin = myHeight/40;
		tsalon.setLayoutParams(tparams);
		tsalon.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
		tsalon.setTypeface(tf1);
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(myWidth, (myHeight/4)*3);
		lparams.addRule(RelativeLayout.BELOW, tsalon.getId());
		lparams.topMargin = myHeight/40;
		listaMesas.setLayoutParams(lparams);
	}

	public void peticionMesas() {
		if(util.isOnline()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("service", "lista_mesas");
			params.put("uuid", pref.getString("uuid", ""));
			// A missing room id is sent as 0.
			params.put("id_salon", pref.getInt("id_salon", 0)+"");
			new PeticionSalon(params, V_Salon.this, 0).execute(DOMINIO+SRV_DOMINO);
		} else cargaToast(getString(R.string.m_conexion));
	}

	public void peticionConectarMesa(int id_mesa) {
		if(util.isOnline()){
			HashMap<String, String> params = new HashMap<String, String>();
			// The join carries the same uuid and room as the list request, plus the table id; when
			// offline nothing is sent.
			params.put("service", "con_id_mesa");
			params.put("uuid", pref.getString("uuid", ""));
			params.put("id_salon", pref.getInt("id_salon", 0)+"");
			params.put("id_mesa", id_mesa+"");
			new PeticionSalon(params, V_Salon.this, 1).execute(DOMINIO+SRV_DOMINO);
		} else cargaToast(getString(R.string.m_conexion));
	}

	/**
	 * tipo 0 answers the table list and tipo 1 joining a table, whose error 1 is a full table.
	 */
	public void respuestaSalon(String respuesta, boolean error, int tipo) {
		// When exito is not true, error 1 on a join shows the table-full toast. Any other code, or
		// any failed list request, shows the server-down toast. A reply flagged as an error shows
		// server-down when online and the connection toast otherwise.
		if(!error && respuesta != null && !"".equals(respuesta)){
			JSONObject data = (JSONObject) JSONValue.parse(respuesta);
			if(data.get("exito").toString().equals("true")){
				if(tipo == 0) recargaMesas((JSONArray) data.get("mesas"));
				else {
					SharedPreferences.Editor editor = pref.edit();
					// The stored table id comes from the reply, not the click, and commit writes
					// it synchronously before V_Mesa starts.
					editor.putInt("id_mesa", Integer.valueOf(data.get("id_mesa").toString()));
					editor.commit();
					startActivity(new Intent(getApplicationContext(), V_Mesa.class));
					// Replaces the default screen change with the fade-in and fade-out animations.
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				}
			} else if(tipo == 1 && Integer.valueOf(data.get("error").toString()) == 1)
				cargaToast(getString(R.string.m_mesa_llena));
			else cargaToast(getString(R.string.m_servidor_off));
		} else if(util.isOnline()) cargaToast(getString(R.string.m_servidor_off));
		else cargaToast(getString(R.string.m_conexion));
	}

	/**
	 * The server counts speed from 1; the row shows num_velocidad + 1, so it is kept one less.
	 */
	private void recargaMesas(JSONArray lista) {
		// A new list is built and a new adapter set, so no row from the previous reply remains.
		mesas = new ArrayList<DTOmesa>();
		for (int i = 0; i < lista.size(); i++) {
			JSONObject m = (JSONObject) lista.get(i);
			JSONArray nombres = (JSONArray) m.get("nombres");
			JSONArray imas = (JSONArray) m.get("imas");
			JSONArray puntos = (JSONArray) m.get("puntos");
			String[] n = new String[2];
			int[] im = new int[2], p = new int[2];
			// Only seats 0 and 1 are read from the three parallel arrays, matching the two-seat
			// arrays of DTOmesa.
			for (int j = 0; j < 2; j++) {
				n[j] = nombres.get(j).toString();
				im[j] = Integer.valueOf(imas.get(j).toString());
				p[j] = Integer.valueOf(puntos.get(j).toString());
			}
			// num is the 1-based position in the reply, so the first table listed is 1; a server
			// speed of 3 is stored as num_velocidad 2.
			mesas.add(new DTOmesa(Integer.valueOf(m.get("id_mesa").toString()), i+1,
					Integer.valueOf(m.get("num_velocidad").toString())-1,
					Integer.valueOf(m.get("admin").toString()), n, im, p));
		}
		// The logged flag, 0 when missing, is passed to the adapter together with the pixel sizes.
		listaMesas.setAdapter(new MesasItemAdapter(this, R.layout.lista_mesas, mesas, myHeight, myWidth, pref.getInt("logged", 0)));
	}

	private void cargaToast(String mensaje) {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		// A new view is inflated each time and set on the single Toast, which iniciaToast must
		// have created first.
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

	private void iniciaToast(){
		// Creates the one Toast reused by cargaToast, shown at the top for the short duration.
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}
}
