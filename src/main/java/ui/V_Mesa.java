/*
 * Runs the in-game screen of a two-seat domino table whose state lives on a server, and reads that
 * state through a request loop driven by Handler delays. pull() schedules one request per tick,
 * and PROX_PETICION picks which one: a poll, a move, a chat message, leaving the table or the
 * end-of-game answer. User actions only store their data in SharedPreferences and set that code;
 * the request builders read the data back when the tick fires. Replies reach respuestaPull, which
 * passes successful state to actualizaEstadoMesa; that method parses the JSON into the shared
 * Logica and Partida objects, redraws only the parts whose text changed since the previous reply,
 * and then updates whose turn it is. Each handled reply must end in pull() or the loop stops, and
 * -1 in PROX_PETICION ends the loop on close, stop or failure. Layout is computed in code from the
 * screen's pixel size, and the menu, settings, chat and opponent dialogs are built the same way.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;
import com.txl.domino.R;

import dto.DTOdomino;
import dto.DTOjug;
import dto.DTOmensajes;
import dto.DTOtablerodomino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import lista.ChatItemAdapter;
import lista.TerminaItemAdapter;

import log.Logica;
import log.Partida;

import net.PeticionPullMesa;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import util.Avatares;
import util.Util;

public class V_Mesa extends Activity {
	/**
	 * Filled in by onCreate from string resources. DOMINIO is a plain-HTTP base on port 8080, and
	 * every request is posted to DOMINIO+SRV_DOMINO. Because these fields are static, every
	 * instance of the screen shares them, and each onCreate overwrites them.
	 */
	static String ip;
	static String DOMINIO;
	static String SRV_DOMINO;
	/**
	 * Delay in milliseconds between a handled reply and the next request. The loop sends at most
	 * one request per delay plus one round trip, so a queued move can wait about two seconds plus
	 * the reply time of a poll already in flight.
	 */
	static int TIEMPO_PULL = 2000;

	private Button bcerrar, bajustes, bsi, bno, bjug1, bchat, bizquierda, baccion, bderecha;
	private ImageView avatar, barra, mesa, madero, dorso_jug, dorso_deck, ihabla, iexito, ijug1;
	Bitmap bMap, bMapRotate;
	/**
	 * activa 1 lets touches pick a hand tile and 0 blocks them. PROX_PETICION selects the next
	 * request of the loop in pull(), and -1 stops it. PETICION_PARADA keeps it while the screen is
	 * stopped. ERROR_COUNT counts empty or failed replies in a row.
	 */
	private int myHeight, myWidth, activa, ERROR_COUNT, PROX_PETICION, PETICION_PARADA;
	/**
	 * Rebuilt by pintaMano with twenty slots, looked up by the ids rel_mano0 to rel_mano19.
	 * onTouchEvent hit-tests touches only against the first mano0.size() entries, so slot i always
	 * matches hand index i.
	 */
	private RelativeLayout[] rel_manos;
	private ProgressBar progreso;
	private TextView tjug, tpunt, tjug1, tespera, tresultado, tinfohabla, ttiempohabla, tnombrehabla, tnumFichas, tnumFichasDeck, texito;
	private RelativeLayout relhabla, relhabla1, relexito, reltermina;
	/**
	 * For each hand slot i, [i][0] holds the top half image and [i][1] the bottom half. The
	 * selection methods dim both halves together to 0.6 or restore them to 1, which is how the
	 * player sees which tiles can be played.
	 */
	private ImageView[][] imas_manos;
	/**
	 * Holds both user settings (sound, table colour, avatar, name) and hand-off values between an
	 * action method and the request that sends it later, such as decision, lado, mensaje and
	 * temp_pos. Commits go through commit(), so the values are written before the next tick reads
	 * them.
	 */
	private SharedPreferences pref;
	private Toast toast;
	private Dialog dialog, dialogAvatar;
	private Util util;
	private Logica log;
	private Partida part;
	private ListView listaJugs, listaChat;
	private TextView tinfo1, tinfo2;
	/**
	 * Milliseconds the winner banner from animacionExitoEpico stays on screen before it is hidden
	 * again.
	 */
	private int TIEMPO = 3000;
	private CountDownTimer countDown;
	/**
	 * jugando is true while a hand is in play and turns false once the server reports no speaker
	 * (habla -1), until a later reply names one again. PULL_ACTIVO turns false when pull()
	 * declines to schedule a tick; onResume reads it to know whether the loop has to be restarted.
	 */
	private boolean primeraEjecucion = false, arrastre, jugando, PULL_ACTIVO;
	/**
	 * Last values applied to the screen. The string fields hold the JSON text of each array, and
	 * actualizaEstadoMesa compares against them to skip redraws when nothing changed. onCreate
	 * seeds them with -1, -2 or empty text, so the first reply counts as a change.
	 */
	private int ultimoHabla, ultimoGana, ultimaFase, ultimoFlagDado;
	private String ultimoChat, ultimoJugs, ultimoPuntos, ultimaMano, ultimaManos, ultimoTablero;

	/**
	 * Loaded once in onCreate and shown only on the way out of the table, after finish(), and only
	 * when loading has completed.
	 */
	private InterstitialAd interstitial;

	/**
	 * Created once in onCreate from raw resources. The sonido methods replace each player with a
	 * fresh one before playing it, so each field always points at the latest instance.
	 */
	MediaPlayer mp_exito, mp_carta, mp_bell;
	
	/**
	 * Order matters here: window flags come before setContentView, screen metrics come before init
	 * and adjust because every size is derived from them, and the Logica object exists before the
	 * first poll so the reply has somewhere to write the hand and board.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ip = getString(R.string.host_ip);
		DOMINIO = "http://"+ip+":8080";
		SRV_DOMINO = getString(R.string.srv_path);
		// requestWindowFeature must run before setContentView or Android throws; together with the
		// fullscreen flag it gives the screen the whole display height that the layout math relies
		// on.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.v_mesa);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// These raw pixel sizes feed every layout calculation in the class; nothing below uses
		// density-independent units.
		myHeight = metrics.heightPixels;
		myWidth = metrics.widthPixels;
		pref = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
		util = new Util(getApplicationContext());
		part = new Partida();
		// Start with touches blocked and polling selected: activa 0 ignores taps on the hand until
		// actualizaHabla enables them, and PROX_PETICION 0 makes the first scheduled tick another
		// poll.
		activa = 0;
		ERROR_COUNT = 0;
		jugando = true;
		arrastre = false;
		PULL_ACTIVO = true;
		PROX_PETICION = 0;
		// The -1 and -2 seeds make the first reply's speaker, winner or phase differ from the
		// stored values, so actualizaHabla runs on the first poll and sets up the turn display.
		ultimoHabla = -1;
		ultimoGana = -1;
		ultimaFase = -2;
		ultimoFlagDado = -1;
		ultimoChat = "";
		ultimoJugs = "";
		ultimoPuntos = "";
		ultimaMano = "";
		ultimaManos = "";
		ultimoTablero = "";
		// init must run before adjust, because adjust sets layout params on the view fields that
		// init looks up.
		init();
		adjust();
		log = new Logica();
		// Applies the stored table colour; mesa is already bound by init at this point.
		actualizaAjustes();
		mp_exito = MediaPlayer.create(V_Mesa.this, R.raw.exito_epico);
		mp_carta = MediaPlayer.create(V_Mesa.this, R.raw.repart);
		mp_bell = MediaPlayer.create(V_Mesa.this, R.raw.bell);
		// Missing prefs fall back to avatar 0 and the name "jug".
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tjug.setText(pref.getString("nombre", "jug"));
		// The "%,d" pattern adds locale grouping separators, so 12345 shows as 12,345 in an
		// English locale.
		tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));
		// Sends the first poll at once; every later request is scheduled by pull() after a reply.
		// onResume relies on this call to skip its own restart the first time.
		peticionPull();
		// The banner ad loads here, while the interstitial is preloaded so that it may already be
		// ready when the player leaves the table.
		AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView.loadAd(adRequest2);
 
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ads_intersitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        // Guests (logged 0) get no score display; terminaPartida and other updates still write the
        // text, but it stays hidden.
        if(pref.getInt("logged", 0) == 0) tpunt.setVisibility(View.GONE);
	}

	/**
	 * The menu key returns false so the system handles it, while back opens the table summary
	 * dialog instead of closing the activity. Every other key, back included, is consumed by
	 * returning true.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		else if(keyCode == KeyEvent.KEYCODE_BACK){
			cargaVentanaMenu();
		}
		return true;
	}

	/**
	 * Picks a hand tile on ACTION_DOWN while activa is 1. The first slot whose bounds contain the
	 * touch ends the search, even if that tile cannot be played. A playable tile that fits only
	 * one end is sent at once; one that fits both ends waits for the left or right button. Returns
	 * false in every case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(activa == 1){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				boolean selec = false;
				// The loop condition stops at the first hit through selec, so overlapping bounds
				// can never select two tiles.
				for(int i=0; i<log.mano0.size() && !selec; i++){
					if(event.getY() > rel_manos[i].getTop() && event.getY() < rel_manos[i].getBottom() && event.getX() > rel_manos[i].getLeft() && event.getX() < rel_manos[i].getRight()){
						if(log.puedeTirar(0, i)){
							if(log.puedeTirarAmbosLados(0, i)){
								// Restores full opacity on all tiles first, so only the chosen
								// tile ends up at 0.6 and marks the pending choice.
								quitaSeleccionadas();
								setAlpha(imas_manos[i][0], .6f);
								setAlpha(imas_manos[i][1], .6f);
								// Blocks further picks while the left and right buttons are shown.
								// Otherwise a second tap could overwrite temp_pos before the side
								// is chosen.
								activa = 0;
								bizquierda.setVisibility(View.VISIBLE);
								// Each button is labelled with the open value of its end of the
								// line, taken from last_valor[0] and last_valor[1].
								bizquierda.setText(log.last_valor[0]+"");
								bderecha.setVisibility(View.VISIBLE);
								bderecha.setText(log.last_valor[1]+"");
								// tocaIzquierda and tocaDerecha read temp_pos back to send this
								// tile index with the chosen side.
								Editor editor = pref.edit();
								editor.putInt("temp_pos", i);
								editor.putInt("temp_jug", 0);
								editor.commit();
							} else {
								// The decision is the hand index as text, so the fourth tile sends
								// "3", with lado -1 meaning no side was chosen.
								accionDecision(i+"", -1);
							}
						}
						selec=true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// -1 stops the poll loop at its next tick. onResume sets back the request that was queued
		// and restarts the loop if it has already lapsed.
		PETICION_PARADA = PROX_PETICION;
		PROX_PETICION = -1;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// The first onResume follows onCreate, which has already started polling, so it only sets
		// primeraEjecucion. Later resumes restart the loop only when PULL_ACTIVO shows it has
		// lapsed. If a tick is still pending, setting the request back is enough and no second
		// loop starts. A queued move, message or exit goes out after the restarted poll. The
		// avatar and name are reloaded from prefs in case they changed while the screen was away.
		if(primeraEjecucion){
			if(!PULL_ACTIVO){
				PULL_ACTIVO = true;
				PROX_PETICION = PETICION_PARADA;
				peticionPull();
			} else PROX_PETICION = PETICION_PARADA;
			avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
			tjug.setText(pref.getString("nombre", "jug"));
		} else {
			primeraEjecucion = true;
		}
		super.onResume();
	}

	/**
	 * Cancelling the countdown stops its ticks from writing to the destroyed screen. -1 makes any
	 * tick still queued end the loop instead of sending a request.
	 */
	@Override
	protected void onDestroy() {
		if (countDown != null) countDown.cancel();
		PROX_PETICION = -1;
		super.onDestroy();
	}

	/**
	 * The tick reads PROX_PETICION when it fires, not when it is scheduled, so an action queued
	 * during the wait is the one that goes out. Requests 1 to 4 do not reset the code themselves;
	 * respuestaPull sets it back to 0 or -1 when their reply arrives. Only a reply schedules the
	 * next tick, which keeps a single chain of requests running.
	 */
	public void pull(){
		if(PROX_PETICION != -1){
			// A Handler built without arguments posts to the looper of the thread that calls
			// pull(), so the tick runs on that thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(PROX_PETICION == 0){
						peticionPull();
					} else if (PROX_PETICION == 1){
						peticionDecision();
					} else if (PROX_PETICION == 2) {
						peticionEnviar();
					} else if (PROX_PETICION == 3) {
						peticionSalirMesa();
					} else if (PROX_PETICION == 4) {
						peticionTermina();
					}
					else PULL_ACTIVO = false;
				}
			}, TIEMPO_PULL); 
		} else PULL_ACTIVO = false;
	}

	/**
	 * Polls the table state with service "quien_habla", sending the session uuid, table and room
	 * ids, the logged flag and the api_key pref with its fallback. The reply comes back as tipo 0.
	 * When offline, it closes the screen and does not schedule another tick.
	 */
	public void peticionPull(){
		if(util.isOnline()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("service", "quien_habla");
			params.put("uuid", pref.getString("uuid", ""));
			// Numbers travel as decimal strings; a missing table or room id is sent as "0".
			params.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			params.put("id_salon", pref.getInt("id_salon", 0)+"");
			params.put("logged", pref.getInt("logged", 0)+"");
			params.put("api_key", pref.getString("api_key", "aassddff"));
			new PeticionPullMesa(params, V_Mesa.this, 0).execute(DOMINIO+SRV_DOMINO);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			// Setting -1 after finish() makes any tick already queued stop the loop rather than
			// send another request.
			PROX_PETICION = -1;
		}
	}

	/**
	 * Handles the reply to every request, with tipo numbered like PROX_PETICION (0 poll, 1
	 * decision, 2 chat, 3 leave, 4 end-of-game). Any non-empty reply resets ERROR_COUNT. For tipo
	 * 1, 2 and 4 the loop falls back to polling unless PROX_PETICION is already -1, so a screen
	 * that is closing is not brought back; a stopped one polls when it resumes. pull() runs
	 * after every handled reply, including the ones that finish the activity, where -1 makes it
	 * stop.
	 */
	public void respuestaPull(String respuesta, boolean error, int tipo){
		if(!error && respuesta != null && !"".equals(respuesta)){
			ERROR_COUNT = 0;
			// The reply must be a JSON object carrying an "exito" field; on failure it must also
			// carry a numeric "error" field.
			JSONObject data = ((JSONObject) JSONValue.parse(respuesta));
			// Comparing the string form accepts exito whether the server sends a JSON boolean or
			// the text "true".
			if(data.get("exito").toString().equals("true")){
				if(tipo == 0){
					actualizaEstadoMesa(data);
				} else if(tipo == 1){
					progreso.setVisibility(View.GONE);
					// Without this reset the next tick would send the same decision again, because
					// peticionDecision never clears PROX_PETICION itself. The spinner shown by
					// accionDecision is hidden here.
					if(PROX_PETICION != -1) PROX_PETICION = 0; else PETICION_PARADA = 0;
					actualizaEstadoMesa(data);
				} else if(tipo == 2){
					if(PROX_PETICION != -1) PROX_PETICION = 0; else PETICION_PARADA = 0;
					actualizaEstadoMesa(data);
				} else if(tipo == 3){
					progreso.setVisibility(View.GONE);
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					// The interstitial appears only when it has loaded and util.aleatorio(0, 3)
					// returns 3. It is shown after finish(), so it covers the closing screen.
					if (interstitial.isLoaded()) if(util.aleatorio(0, 3)==3) interstitial.show();
					PROX_PETICION = -1;
				} else if(tipo == 4){
					progreso.setVisibility(View.GONE);
					if(PROX_PETICION != -1) PROX_PETICION = 0; else PETICION_PARADA = 0;
					// jugando is cleared before actualizaEstadoMesa runs, so a changed player list
					// also refreshes the end-of-game ranking. If the reply already names a
					// speaker, actualizaEstadoMesa switches back to play and hides the panel in
					// the same pass.
					jugando = false;
					tespera.setText(getString(R.string.m_esperando_jugadores));
					actualizaEstadoMesa(data);
				}
			} else {
				// Error code 2 resets the stored session: uuid is emptied, the name becomes
				// "invitado" plus a generated code, and logged drops to 0, so later screens treat
				// the user as a guest. Any other error code skips this block but still closes the
				// table below.
				if(Integer.valueOf(data.get("error").toString()) == 2){
					Editor editor = pref.edit();
					editor.putString("uuid", "");
					editor.putString("nombre", "invitado"+util.generaCodigo());
					editor.putInt("logged", 0);
					editor.commit();
					cargaToast(getString(R.string.m_error_sesion_expirada));
				}
				progreso.setVisibility(View.GONE);
				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				finish();
				if (interstitial.isLoaded()) if(util.aleatorio(0, 3)==3) interstitial.show();
				PROX_PETICION = -1;
			}
			// For leave replies and failures PROX_PETICION is already -1, so this call only marks
			// the loop as lapsed.
			pull();
		}else{
			// An empty or failed reply while the device is online counts as a server error. The
			// third in a row (ERROR_COUNT 3) closes the table; fewer only retry on the next tick.
			// A good reply resets the count (above).
			if(util.isOnline()){
				ERROR_COUNT++;
				if(ERROR_COUNT > 2){
					cargaToast(getString(R.string.m_servidor_off));
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION = -1;
				} else pull();
			}else{
				cargaToast(getString(R.string.m_conexion));
				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				finish();
				PROX_PETICION = -1;
			}
		}
	}

	/**
	 * Queues a move instead of sending it: decision is a hand index as text or "-" from the action
	 * button, and lado is -1 for none, 0 for left or 1 for right. The request goes out on the next
	 * tick. Hiding the buttons and setting activa to 0 stops a second move from being queued
	 * meanwhile.
	 */
	public void accionDecision(String decision, int lado) {
		sonidoCarta();
		Editor editor = pref.edit();
		editor.putString("decision", decision);
		editor.putString("lado", ""+lado);
		editor.commit();
		PROX_PETICION = 1;
		bizquierda.setVisibility(View.GONE);
		bderecha.setVisibility(View.GONE);
		baccion.setVisibility(View.GONE);
		progreso.setVisibility(View.VISIBLE);
		activa = 0;
	}

	/**
	 * Sends the queued move with service "decision_jug" and tipo 1. It reads decision and lado as
	 * stored by accionDecision, plus a "destino" pref that this class never writes. Missing values
	 * go out as empty strings.
	 */
	public void peticionDecision() {
		if(util.isOnline()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("service", "decision_jug");
			params.put("uuid", pref.getString("uuid", ""));
			params.put("decision", pref.getString("decision", ""));
			params.put("destino", pref.getString("destino", ""));
			params.put("lado", pref.getString("lado", ""));
			params.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			params.put("id_salon", pref.getInt("id_salon", 0)+"");
			new PeticionPullMesa(params, V_Mesa.this, 1).execute(DOMINIO+SRV_DOMINO);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}

	/**
	 * Rejects text of zero or one character with a toast, so "k" is refused and "ok" is queued.
	 * The chat dialog already caps input at 100 characters.
	 */
	public void accionEnviar(String mensaje){
		if(mensaje.length()>1){
			Editor editor = pref.edit();
			editor.putString("mensaje", mensaje);
			editor.commit();
			PROX_PETICION = 2;
		}else{
			cargaToast(getString(R.string.m_mensaje_invalido));
		}
	}

	/**
	 * Sends the stored chat message with service "mens_mesa" and tipo 2. On success respuestaPull
	 * returns to polling and redraws the table from the reply.
	 */
	public void peticionEnviar(){
		if(util.isOnline()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("service", "mens_mesa");
			params.put("uuid", pref.getString("uuid", ""));
			params.put("mensaje", pref.getString("mensaje", ""));
			params.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			params.put("id_salon", pref.getInt("id_salon", 0)+"");
			new PeticionPullMesa(params, V_Mesa.this, 2).execute(DOMINIO+SRV_DOMINO);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}

	/**
	 * Queues the leave request and shows the spinner. The activity closes only when the reply to
	 * tipo 3 arrives, or on any failure.
	 */
	public void accionSalirMesa(){
		progreso.setVisibility(View.VISIBLE);
		PROX_PETICION = 3;
	}

	/**
	 * Leaves the table with service "desc_mesa"; the tipo 3 reply finishes the activity whatever
	 * its content, success or error.
	 */
	public void peticionSalirMesa(){
		if(util.isOnline()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("service", "desc_mesa");
			params.put("uuid", pref.getString("uuid", ""));
			params.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			params.put("id_salon", pref.getInt("id_salon", 0)+"");
			new PeticionPullMesa(params, V_Mesa.this, 3).execute(DOMINIO+SRV_DOMINO);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}
	
	/**
	 * Answers the end-of-game question: 0 queues the leave request, and any other value queues
	 * tipo 4, which keeps the player at the table. peticionTermina reads the value it sends from
	 * the "otra" pref (default 1), not from this argument.
	 */
	public void accionTermina(int otra){
		progreso.setVisibility(View.VISIBLE);
		reltermina.setVisibility(View.GONE);
		if(otra == 0){
			PROX_PETICION = 3;
		} else {
			PROX_PETICION = 4;
		}
	}
	
	/**
	 * Sends service "termina_partida" with tipo 4. On success respuestaPull sets the waiting text
	 * and returns to polling until a new hand starts.
	 */
	public void peticionTermina(){
		if(util.isOnline()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("service", "termina_partida");
			params.put("uuid", pref.getString("uuid", ""));
			params.put("otra", pref.getInt("otra", 1)+"");
			params.put("id_mesa", pref.getInt("id_mesa", 0)+"");
			params.put("id_salon", pref.getInt("id_salon", 0)+"");
			new PeticionPullMesa(params, V_Mesa.this, 4).execute(DOMINIO+SRV_DOMINO);
		}else{
			cargaToast(getString(R.string.m_conexion));
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			finish();
			PROX_PETICION = -1;
		}
	}

	/**
	 * Runs 1500 ms after the server stops naming a speaker. It hides the board, the hand and the
	 * counters, shows the ranking with the yes and no buttons, and, when the winner seat equals
	 * the player's own seat, plays the winner animation and refreshes the score.
	 */
	private void terminaPartida(){
		// Marking every group -1 sends actualizaFichasTablero down its hide branch for all of
		// them.
		for(int i=0; i<log.pintados.size(); i++) log.pintados.set(i, -1);
		actualizaFichasTablero(log.tablero);
		// Only the slots of the current hand need hiding; pintaMano has already made the others
		// invisible.
		for(int i=0; i<log.mano0.size(); i++) rel_manos[i].setVisibility(View.INVISIBLE);
		dorso_deck.setVisibility(View.GONE);
		dorso_jug.setVisibility(View.GONE);
		tnumFichas.setVisibility(View.GONE);
		tnumFichasDeck.setVisibility(View.GONE);
		bjug1.setVisibility(View.GONE);
		ijug1.setVisibility(View.GONE);
		bsi.setVisibility(View.VISIBLE);
		bno.setVisibility(View.VISIBLE);
		listaJugs.setVisibility(View.VISIBLE);
		listaJugs.bringToFront();
		tresultado.setVisibility(View.VISIBLE);
		tresultado.bringToFront();
		tespera.setVisibility(View.VISIBLE);
		tespera.bringToFront();
		tespera.setText(getString(R.string.m_seguir_jugando));
		reltermina.setVisibility(View.VISIBLE);
		reltermina.bringToFront();
		recargaJugadoresTermina();
		if(part.gana == part.id_jug) {
			animacionExitoEpico();
			// Only logged-in players have their stored score updated; the text is refreshed either
			// way, though guests never see it.
			if(pref.getInt("logged", 0) == 1) util.actualizaPuntuacionActual(pref);
			tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));
		}
	}
	
	/**
	 * Replacing pintados with an empty list makes the next recargaTablero pad it with 0 for every
	 * group, so the whole new board is laid out from scratch. The rest restores the in-game views
	 * and hides the end-of-game panel.
	 */
	private void ocultaTerminaPartida(){
		log.pintados = new ArrayList<Integer>();
		dorso_deck.setVisibility(View.VISIBLE);
		dorso_jug.setVisibility(View.VISIBLE);
		tnumFichas.setVisibility(View.VISIBLE);
		tnumFichasDeck.setVisibility(View.VISIBLE);
		bjug1.setVisibility(View.VISIBLE);
		ijug1.setVisibility(View.VISIBLE);
		listaJugs.setVisibility(View.GONE);
		tresultado.setVisibility(View.GONE);
		tespera.setVisibility(View.GONE);
		tresultado.setVisibility(View.GONE);
		listaJugs.setVisibility(View.GONE);
		reltermina.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the hand in the order the server sends it, which keeps each slot index equal to the
	 * index later sent as a decision. Each entry needs integer "top" and "bot" fields. The slots
	 * are redrawn afterwards.
	 */
	private void recargaMano(JSONArray mano){
		log.mano0 = new ArrayList<DTOdomino>();
		for (int i = 0; i < mano.size(); i++) {
			JSONObject object = (JSONObject) mano.get(i);
			log.mano0.add(new DTOdomino(Integer.valueOf(object.get("top").toString()), Integer.valueOf(object.get("bot").toString())));
		}
		pintaMano(log);
	}
	
	/**
	 * The array has two slots, so the reply may list at most two seats. The counter shows the
	 * other seat's tile count: seat 0 reads entry 1, and any other seat reads entry 0.
	 */
	private void recargaManos(JSONArray manos){
		int[] manos_enemigo = new int[2];
		for (int i = 0; i < manos.size(); i++) {
			JSONObject object = (JSONObject) manos.get(i);
			manos_enemigo[i] = Integer.valueOf(object.get("num").toString());
		}
		if(part.id_jug == 0) tnumFichas.setText(manos_enemigo[1]+"");
		else tnumFichas.setText(manos_enemigo[0]+"");
	}

	/**
	 * Each board group arrives as four parallel arrays (filas, posiciones, tipos, valores) of
	 * single-key objects. Their j-th entries together describe one cell. Each array is unwrapped
	 * into an Integer list before the group is built.
	 */
	private void recargaTablero(JSONArray tablero){
		log.tablero = new ArrayList<DTOtablerodomino>();
		for (int i = 0; i < tablero.size(); i++) {
			JSONObject object = (JSONObject) tablero.get(i);
			JSONArray filas = (JSONArray) object.get("filas");
			JSONArray poss = (JSONArray) object.get("posiciones");
			JSONArray tipos = (JSONArray) object.get("tipos");
			JSONArray vals = (JSONArray) object.get("valores");
			ArrayList<Integer> fil = new ArrayList<Integer>();
			for (int j = 0; j < filas.size(); j++) {
				JSONObject fila = (JSONObject) filas.get(j);
				fil.add(Integer.valueOf(fila.get("fila").toString()));
			}
			ArrayList<Integer> pos = new ArrayList<Integer>();
			for (int j = 0; j < poss.size(); j++) {
				JSONObject posl = (JSONObject) poss.get(j);
				pos.add(Integer.valueOf(posl.get("pos").toString()));
			}
			ArrayList<Integer> tip = new ArrayList<Integer>();
			for (int j = 0; j < tipos.size(); j++) {
				JSONObject tl = (JSONObject) tipos.get(j);
				tip.add(Integer.valueOf(tl.get("tipo").toString()));
			}
			ArrayList<Integer> val = new ArrayList<Integer>();
			for (int j = 0; j < vals.size(); j++) {
				JSONObject vl = (JSONObject) vals.get(j);
				val.add(Integer.valueOf(vl.get("valor").toString()));
			}
			log.tablero.add(new DTOtablerodomino(val, pos, fil, tip, 0));
		}
		// New groups are padded with 0, meaning not drawn yet, while existing groups keep their 1
		// and are skipped. With pintados [1, 1] and a board of three groups, the list becomes [1,
		// 1, 0] and only the third group is laid out.
		while(log.tablero.size() > log.pintados.size()){
			log.pintados.add(0);
		}
		actualizaFichasTablero(log.tablero);
	}
	
	/**
	 * Each of these four readers runs on every reply, not only on change, and builds a fresh
	 * int[2]. Entries missing from the reply stay 0, and a reply with more than two entries does
	 * not fit the array.
	 */
	private void recargaLastFila(JSONArray last_fila){
		log.last_fila = new int[2];
		for(int i=0; i<last_fila.size(); i++){
			JSONObject f = (JSONObject) last_fila.get(i);
			log.last_fila[i] = Integer.valueOf(f.get("fila").toString());
		}
	}
	
	private void recargaLastPos(JSONArray last_pos){
		log.last_pos = new int[2];
		for(int i=0; i<last_pos.size(); i++){
			JSONObject p = (JSONObject) last_pos.get(i);
			log.last_pos[i] = Integer.valueOf(p.get("pos").toString());
		}
	}
	
	private void recargaLastTipo(JSONArray last_tipo){
		log.last_tipo = new int[2];
		for(int i=0; i<last_tipo.size(); i++){
			JSONObject t = (JSONObject) last_tipo.get(i);
			log.last_tipo[i] = Integer.valueOf(t.get("tipo").toString());
		}
	}
	
	/**
	 * A first value of -1 selects the opening-move branch in actualizaHabla and
	 * actualizaManoSelecciona; otherwise the two values label the left and right buttons.
	 */
	private void recargaLastValor(JSONArray last_valor){
		log.last_valor = new int[2];
		for(int i=0; i<last_valor.size(); i++){
			JSONObject v = (JSONObject) last_valor.get(i);
			log.last_valor[i] = Integer.valueOf(v.get("valor").toString());
		}
	}

	/**
	 * Writes each seat's "pjug" value into part.puntos by position; the ranking lists sort on
	 * these numbers.
	 */
	private void recargaPuntos(JSONArray puntos){
		for (int i = 0; i < puntos.size(); i++) {
			JSONObject object = (JSONObject) puntos.get(i);
			part.puntos[i] = Integer.valueOf(object.get("pjug").toString());
		}
	}
	
	/**
	 * Builds a new message list and a new adapter whenever the chat text changes. Each message
	 * needs "nombre", "ima" and "mensaje" fields.
	 */
	private void recargaChat(JSONArray chat){
		ArrayList<DTOmensajes> mensajes = new ArrayList<DTOmensajes>();
		for (int i = 0; i < chat.size(); i++) {
			JSONObject object = (JSONObject) chat.get(i);
			mensajes.add(new DTOmensajes(object.get("nombre").toString(), Integer.valueOf(object.get("ima").toString()), object.get("mensaje").toString()));
		}
		ChatItemAdapter adapter = new ChatItemAdapter(V_Mesa.this, R.layout.lista_chat, mensajes, myHeight, myWidth, 1);
		listaChat.setAdapter(adapter);
	}
	
	/**
	 * Fills the name, avatar, "puntos" (stored as prestigios) and ready flag of each seat. The
	 * opponent button shows only during play, and its avatar comes from the other seat: seat 0
	 * shows entry 1, and seat 1 shows entry 0.
	 */
	private void recargaJugadores(JSONArray jugadores){
		for (int i = 0; i < jugadores.size(); i++) {
			JSONObject object = (JSONObject) jugadores.get(i);
			part.nombres[i] = object.get("nombre").toString();
			part.imagenes[i] = Integer.valueOf(object.get("ima").toString());
			part.prestigios[i] = Integer.valueOf(object.get("puntos").toString());
			part.listos[i] = Integer.valueOf(object.get("listo").toString());
		}
		if(jugando){
			bjug1.setVisibility(View.VISIBLE);
			ijug1.setVisibility(View.VISIBLE);
		}
		if(part.id_jug == 0) ijug1.setImageResource(Avatares.getAvatar(part.imagenes[1]));
		else if(part.id_jug == 1) ijug1.setImageResource(Avatares.getAvatar(part.imagenes[0]));
	}
	
	/**
	 * Builds the two-seat ranking sorted by descending points. The comparator negates the
	 * difference, so with 120 and 80 it returns -40 and the 120 seat comes first.
	 */
	private void recargaJugadoresTermina(){
		ArrayList<DTOjug> jugadores = new ArrayList<DTOjug>();
		for(int i=0; i<2; i++) {
			jugadores.add(new DTOjug(part.nombres[i], part.imagenes[i], "", part.listos[i], part.puntos[i]));
		}
		Collections.sort(jugadores, new Comparator<DTOjug>(){
			public int compare(DTOjug left, DTOjug right) {
				return -(left.puntos - right.puntos);
			}
		});
		TerminaItemAdapter adapter = new TerminaItemAdapter(V_Mesa.this, R.layout.lista_termina, jugadores, myHeight, myWidth);
		listaJugs.setAdapter(adapter);
	}

	/**
	 * elapsedTime is the server's current time minus the turn start, both from the reply, so the
	 * device clock plays no part. A turn lasts 30/num_velocidad seconds and the winner display
	 * 45/num_velocidad, both in integer division. For example, num_velocidad 2 and elapsed 4 give
	 * 15 - 4 = 11, so the label shows "00:11" and the countdown runs 11 s.
	 */
	private void actualizaHabla(int habla, int gana, String timeIni, String tserver){
		tinfohabla.setVisibility(View.VISIBLE);
		tnombrehabla.setVisibility(View.VISIBLE);
		ihabla.setVisibility(View.VISIBLE);
		ttiempohabla.setVisibility(View.VISIBLE);
		int elapsedTime = (int) (Long.valueOf(tserver) - Long.valueOf(timeIni));
		// A named speaker means a hand is running, so a leftover end-of-game panel is hidden
		// before the turn is shown.
		if(habla != -1){
			if(!jugando){
				jugando = true;
				ocultaTerminaPartida();
			}
			tinfohabla.setText(getString(R.string.l_habla));
			tnombrehabla.setText(part.nombres[habla]);
			int ima = part.imagenes[habla];
			// An avatar index of -1 shows the placeholder shadow image instead.
			if(ima != -1) ihabla.setImageResource(Avatares.getAvatar(ima));
			else ihabla.setImageResource(R.drawable.sombra);

			ttiempohabla.setText("00:"+((30/part.num_velocidad)-elapsedTime));
			iniciaTimer(elapsedTime, 30/part.num_velocidad);
		} else {
			tinfohabla.setText(getString(R.string.l_gana));
			tnombrehabla.setText(part.nombres[gana]);
			int ima = part.imagenes[gana];
			if(ima != -1) ihabla.setImageResource(Avatares.getAvatar(ima));
			else ihabla.setImageResource(R.drawable.sombra);

			ttiempohabla.setText("00:"+((45/part.num_velocidad)-elapsedTime));
			iniciaTimer(elapsedTime, 45/part.num_velocidad);
		}
		// On the player's own turn the bell plays, chat is disabled and playable tiles are
		// highlighted. With an empty line (last_valor[0] -1), touches are enabled only if the hand
		// holds a double; otherwise the action button appears. Later on, touches are enabled if
		// any tile fits; otherwise the button appears only while the deck count is above zero.
		if(habla == part.id_jug){
			sonidoCampana();
			bchat.setEnabled(false);
			bchat.setBackgroundResource(R.drawable.boton_azul_rect_press);
			actualizaManoSelecciona();
			if(log.last_valor[0] == -1){
				if(log.tieneDoble(0)){
					activa = 1;
					baccion.setVisibility(View.INVISIBLE);
				} else baccion.setVisibility(View.VISIBLE);
			} else {
				if(log.tieneParaTirar(0)){
					activa = 1;
					baccion.setVisibility(View.INVISIBLE);
				} else if(log.quedanFichas > 0) baccion.setVisibility(View.VISIBLE);
			}
		} else {
			// On anyone else's turn, dimming is cleared, chat is enabled again, touches are
			// blocked and all three action buttons are hidden.
			quitaSeleccionadas();
			bchat.setEnabled(true);
			bchat.setBackgroundResource(R.drawable.boton_azul_rect);
			activa = 0;
			baccion.setVisibility(View.GONE);
			bizquierda.setVisibility(View.GONE);
			bderecha.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the whole reply first, then redraws the hand, opponent count, board, points, chat and
	 * players only when their JSON text differs from the last applied one. The last_* values come
	 * before actualizaHabla, which needs them along with the hand and the seat names.
	 */
	public void actualizaEstadoMesa(JSONObject objeto) {
		tpunt.setText(String.format("%,d", util.puntuacionActual(pref)));
		String tiempoServer, tiempoIni;
		JSONArray mano, manos, tablero, last_fila, last_pos, last_tipo, last_valor, chat, jugadores, puntos;
		mano = (JSONArray) objeto.get("mano");
		manos = (JSONArray) objeto.get("manos");
		tablero = (JSONArray) objeto.get("tablero");
		last_fila = (JSONArray) objeto.get("last_fila");
		last_pos = (JSONArray) objeto.get("last_pos");
		last_tipo = (JSONArray) objeto.get("last_tipo");
		last_valor = (JSONArray) objeto.get("last_valor");
		chat = (JSONArray) objeto.get("mensajes");
		jugadores = (JSONArray) objeto.get("jugadores");
		puntos = (JSONArray) objeto.get("puntos");
		tiempoIni = objeto.get("tiempo").toString();
		tiempoServer = objeto.get("tserver").toString();
		String numMazo = objeto.get("num_mazo").toString();
		// The player's own seat, 0 or 1; the code picks the opponent as the other index.
		part.id_jug = Integer.valueOf(objeto.get("id_jugador").toString());
		part.num_velocidad = Integer.valueOf(objeto.get("num_velocidad").toString());
		part.habla = Integer.valueOf(objeto.get("habla").toString());
		part.gana = Integer.valueOf(objeto.get("gana").toString());
		part.fase = Integer.valueOf(objeto.get("fase").toString());
		tnumFichasDeck.setText("x"+numMazo);
		log.quedanFichas = Integer.valueOf(numMazo);
		// The arrays are compared by their serialized text, so an unchanged hand costs no redraw
		// even though it is parsed on every poll.
		if(!mano.toString().equals(ultimaMano)){
			ultimaMano = mano.toString();
			recargaMano(mano);
		}
		if(!manos.toString().equals(ultimaManos)){
			ultimaManos = manos.toString();
			recargaManos(manos);
		}
		if(!tablero.toString().equals(ultimoTablero)){
			ultimoTablero = tablero.toString();
			recargaTablero(tablero);
		}
		recargaLastFila(last_fila);
		recargaLastPos(last_pos);
		recargaLastTipo(last_tipo);
		recargaLastValor(last_valor);
		if(!puntos.toString().equals(ultimoPuntos)){
			ultimoPuntos = puntos.toString();
			recargaPuntos(puntos);
		}
		if(!chat.toString().equals(ultimoChat)){
			ultimoChat = chat.toString();
			recargaChat(chat);
		}
		if(!jugadores.toString().equals(ultimoJugs)){
			ultimoJugs = jugadores.toString();
			recargaJugadores(jugadores);
			// Between hands the end-of-game ranking is rebuilt as well, so it shows the new names
			// and ready flags.
			if(!jugando) recargaJugadoresTermina();
		}
		// The turn display and its timer are reset only when the speaker, winner, phase or
		// flag_dado changed. Otherwise the running countdown continues untouched.
		if(ultimoHabla != part.habla || ultimoGana != part.gana || ultimaFase != part.fase || ultimoFlagDado != part.flag_dado){
			// The same speaker in a new phase triggers the draw banner; cartelRoba shows it only
			// when that speaker is the opponent.
			if(ultimoHabla == part.habla && ultimaFase != part.fase){
				cartelRoba(part.habla);
			}
			ultimoHabla = part.habla;
			ultimoGana = part.gana;
			ultimaFase = part.fase;
			ultimoFlagDado = part.flag_dado;
			actualizaHabla(part.habla, part.gana, tiempoIni, tiempoServer);
		}
		// The first reply with no speaker during play shows the winner at once and opens the
		// end-of-game panel 1500 ms later. Clearing jugando first keeps later polls from
		// scheduling the panel again.
		if(jugando && part.habla == -1){
			jugando = false;
			new Handler().postDelayed(new Runnable() {			
				public void run() {
					terminaPartida();
				}
			}, 1500);
			actualizaHabla(part.habla, part.gana, tiempoIni, tiempoServer);
		} else if(!jugando && part.habla != -1){
			jugando = true;
			ocultaTerminaPartida();
		}
		
	}

	/**
	 * Only the table colour is applied here; the sound pref is read each time a sound plays.
	 */
	private void actualizaAjustes(){
		if(pref.getInt("color_mesa", 0) == 0) mesa.setImageResource(R.drawable.mesa);
		else mesa.setImageResource(R.drawable.mesa_azul);
	}

	/**
	 * Counts seats whose name is not exactly "bot". For seats named "p1" and "bot" it returns 1,
	 * and the menu then skips the penalty dialog.
	 */
	public int numeroJugadoresReales(){
		int reales = 0;
		for(int i=0; i<2; i++) if(!part.nombres[i].equals("bot")) reales++;
		return reales;
	}
	
	/**
	 * Cancels any previous countdown, so only one timer writes the clock label. The countdown runs
	 * (tiempoTotal - elapsedTime) seconds and ticks once a second, formatting minutes and seconds
	 * with two digits each: 75 s shows "01:15" and 7 s shows "00:07".
	 */
	private void iniciaTimer(int elapsedTime, int tiempoTotal){
		if (countDown != null) countDown.cancel();
		countDown = new CountDownTimer((tiempoTotal-elapsedTime)*1000, 1000) {
			public void onTick(long millisUntilFinished) {
				long segundos = (millisUntilFinished/1000);
				if(segundos >= 0){
					if(segundos%60<10){
						if(segundos/60<10) ttiempohabla.setText("0"+(segundos/60)+":0"+(segundos%60));
						else ttiempohabla.setText((segundos/60)+":0"+(segundos%60));
					}
					else{ 
						if(segundos/60<10) ttiempohabla.setText("0"+(segundos/60)+":"+(segundos%60));
						else ttiempohabla.setText((segundos/60)+":"+(segundos%60));
					}
				}
			}

			public void onFinish() {}
		}.start();
	}

	/**
	 * Hides all twenty slots, then places one per hand tile. The first ten fill a row just below
	 * mid-screen, and tiles 10 to 19 fill a second row placed a tile height plus myWidth/125
	 * lower. A hand of more than twenty tiles does not fit the arrays.
	 */
	private void pintaMano(Logica log){
		imas_manos = new ImageView[20][2];
		rel_manos = new RelativeLayout[20];
		for(int i=0; i<rel_manos.length; i++){
			rel_manos[i] = (RelativeLayout) findViewById(getResources().getIdentifier("rel_mano"+i, "id", getPackageName()));
			rel_manos[i].setVisibility(View.INVISIBLE);
		}
		for(int i=0; i<log.mano0.size(); i++){
			if(i<10){
				rel_manos[i] = (RelativeLayout) findViewById(getResources().getIdentifier("rel_mano"+i, "id", getPackageName()));
				// Each tile is w = myWidth/14 wide and 2w tall, with its left edge at myWidth/20 +
				// i*(myWidth/56 + w). At 1080 px wide that gives w 77, step 96 and start 54, so
				// tile 1 sits at 150 and tile 9 at 918.
				RelativeLayout.LayoutParams loparams = new RelativeLayout.LayoutParams(myWidth/14, (myWidth/14)*2);
				loparams.topMargin = (myHeight/2)+(myWidth/55);
				loparams.leftMargin = (myWidth/20) + i*((myWidth/56) + (myWidth/14));
				rel_manos[i].setLayoutParams(loparams);
				rel_manos[i].setVisibility(View.VISIBLE);
				// Views and drawables are resolved by name at run time, so the layout must define
				// rel_top0 to rel_top19 and rel_bot0 to rel_bot19, and a "cara" drawable must
				// exist for each value the server sends.
				ImageView top = (ImageView) findViewById(getResources().getIdentifier("rel_top"+i, "id", getPackageName()));
				top.setLayoutParams(new RelativeLayout.LayoutParams(myWidth/14, myWidth/14));
				top.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+log.mano0.get(i).top, "drawable", getPackageName())));
				imas_manos[i][0] = top;
				ImageView bot = (ImageView) findViewById(getResources().getIdentifier("rel_bot"+i, "id", getPackageName()));
				RelativeLayout.LayoutParams botparams = new RelativeLayout.LayoutParams(myWidth/14, myWidth/14);
				botparams.topMargin = myWidth/14;
				bot.setLayoutParams(botparams);
				bot.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+log.mano0.get(i).bot, "drawable", getPackageName())));
				imas_manos[i][1] = bot;
			}else{
				rel_manos[i] = (RelativeLayout) findViewById(getResources().getIdentifier("rel_mano"+i, "id", getPackageName()));
				RelativeLayout.LayoutParams loparams = new RelativeLayout.LayoutParams(myWidth/14, (myWidth/14)*2);
				loparams.topMargin = (myHeight/2)+(myWidth/55)+(myWidth/125)+((myWidth/14)*2);
				loparams.leftMargin = (myWidth/20) + (i%10)*((myWidth/56) + (myWidth/14));
				rel_manos[i].setLayoutParams(loparams);
				rel_manos[i].setVisibility(View.VISIBLE);
				ImageView top = (ImageView) findViewById(getResources().getIdentifier("rel_top"+i, "id", getPackageName()));
				top.setLayoutParams(new RelativeLayout.LayoutParams(myWidth/14, myWidth/14));
				top.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+log.mano0.get(i).top, "drawable", getPackageName())));
				imas_manos[i][0] = top;
				ImageView bot = (ImageView) findViewById(getResources().getIdentifier("rel_bot"+i, "id", getPackageName()));
				RelativeLayout.LayoutParams botparams = new RelativeLayout.LayoutParams(myWidth/14, myWidth/14);
				botparams.topMargin = myWidth/14;
				bot.setLayoutParams(botparams);
				bot.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+log.mano0.get(i).bot, "drawable", getPackageName())));
				imas_manos[i][1] = bot;
			}
		}
	}
	
	/**
	 * Walks the groups by their pintados mark: 0 lays the group out and sets it to 1, -1 hides its
	 * views, and 1 is skipped. Cells with tipo below 2 sit in a grid of w = myWidth/16 columns,
	 * with rows offset from centro = myHeight/4 + myHeight/30. At 1920x1080, centro is 544 and w
	 * is 67, so position 5 has left edge 335.
	 */
	private void actualizaFichasTablero(ArrayList<DTOtablerodomino> tablero){
		for(int i=0; i<tablero.size(); i++){
			if(log.pintados.get(i) == 0){
				log.pintados.set(i, 1);
				int centro = myHeight/4 + myHeight/30;
				for(int j=0; j<tablero.get(i).posiciones.size(); j++) {
					if(tablero.get(i).tipo.get(j) < 2){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha"+tablero.get(i).fila.get(j)+"_"+tablero.get(i).posiciones.get(j), "id", getPackageName()));
						RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(myWidth/16, (myWidth/16)*2);
						lparams.leftMargin = myWidth/16 * tablero.get(i).posiciones.get(j);
						// Rows 1 and 2 sit two tile widths above and below centro, rows 3 and 4
						// four widths away, and any other row at centro. At 1920x1080, row 1
						// starts at 410 and row 3 at 276.
						if(tablero.get(i).fila.get(j) == 1) lparams.topMargin = centro - (myWidth/16)*2;
						else if(tablero.get(i).fila.get(j) == 2) lparams.topMargin = centro + (myWidth/16)*2;
						else if(tablero.get(i).fila.get(j) == 3) lparams.topMargin = centro - (myWidth/16)*4;
						else if(tablero.get(i).fila.get(j) == 4) lparams.topMargin = centro + (myWidth/16)*4;
						else lparams.topMargin = centro;
						ficha.setLayoutParams(lparams);
						ficha.setVisibility(View.VISIBLE);
						ImageView top = (ImageView) findViewById(getResources().getIdentifier("rel_top"+tablero.get(i).fila.get(j)+"_"+tablero.get(i).posiciones.get(j), "id", getPackageName()));
						top.setLayoutParams(new RelativeLayout.LayoutParams(myWidth/16, myWidth/16));
						top.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+tablero.get(i).valores.get(j), "drawable", getPackageName())));
						// All three images of a cell get the same face. tipo 0 hides the top and
						// bottom halves and keeps the middle, while tipo 1 hides the middle and
						// keeps the two halves.
						if(tablero.get(i).tipo.get(j) == 0) top.setVisibility(View.INVISIBLE);
						ImageView mid = (ImageView) findViewById(getResources().getIdentifier("rel_mid"+tablero.get(i).fila.get(j)+"_"+tablero.get(i).posiciones.get(j), "id", getPackageName()));
						RelativeLayout.LayoutParams oparams = new RelativeLayout.LayoutParams(myWidth/16, myWidth/16);
						oparams.addRule(RelativeLayout.CENTER_VERTICAL);
						mid.setLayoutParams(oparams);
						mid.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+tablero.get(i).valores.get(j), "drawable", getPackageName())));
						// Las fichas de las esquinas no se giran
						if((tablero.get(i).fila.get(j) != 1 || tablero.get(i).posiciones.get(j) != 0) && (tablero.get(i).fila.get(j) != 2 || tablero.get(i).posiciones.get(j) != 15) && (tablero.get(i).fila.get(j) != 3 || tablero.get(i).posiciones.get(j) != 15) && (tablero.get(i).fila.get(j) != 4 || tablero.get(i).posiciones.get(j) != 0)){
							giraFicha(mid, "cara"+tablero.get(i).valores.get(j));
						}
						if(tablero.get(i).tipo.get(j) == 1) mid.setVisibility(View.INVISIBLE);
						ImageView bot = (ImageView) findViewById(getResources().getIdentifier("rel_bot"+tablero.get(i).fila.get(j)+"_"+tablero.get(i).posiciones.get(j), "id", getPackageName()));
						RelativeLayout.LayoutParams botparams = new RelativeLayout.LayoutParams(myWidth/16, myWidth/16);
						botparams.addRule(RelativeLayout.BELOW, top.getId());
						bot.setLayoutParams(botparams);
						bot.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+tablero.get(i).valores.get(j), "drawable", getPackageName())));
						if(tablero.get(i).tipo.get(j) == 0) bot.setVisibility(View.INVISIBLE);
					}else if(tablero.get(i).tipo.get(j) == 2){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha_nexo_"+0, "id", getPackageName()));
						RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(myWidth/16, (myWidth/16)*2);
						lparams.topMargin = centro - (myWidth/16);
						ficha.setLayoutParams(lparams);
						ficha.setVisibility(View.VISIBLE);
						ImageView mid = (ImageView) findViewById(getResources().getIdentifier("rel_mid_nexo_"+0, "id", getPackageName()));
						RelativeLayout.LayoutParams oparams = new RelativeLayout.LayoutParams(myWidth/16, myWidth/16);
						oparams.addRule(RelativeLayout.CENTER_VERTICAL);
						mid.setLayoutParams(oparams);
						mid.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+tablero.get(i).valores.get(j), "drawable", getPackageName())));
					}else if(tablero.get(i).tipo.get(j) == 3){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha_nexo_"+1, "id", getPackageName()));
						RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(myWidth/16, (myWidth/16)*2);
						lparams.topMargin = centro + myWidth/16;
						lparams.leftMargin = myWidth/16 * tablero.get(i).posiciones.get(j);
						ficha.setLayoutParams(lparams);
						ficha.setVisibility(View.VISIBLE);
						ImageView mid = (ImageView) findViewById(getResources().getIdentifier("rel_mid_nexo_"+1, "id", getPackageName()));
						RelativeLayout.LayoutParams oparams = new RelativeLayout.LayoutParams(myWidth/16, myWidth/16);
						oparams.addRule(RelativeLayout.CENTER_VERTICAL);
						mid.setLayoutParams(oparams);
						mid.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+tablero.get(i).valores.get(j), "drawable", getPackageName())));
					}else if(tablero.get(i).tipo.get(j) == 4){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha_nexo_"+2, "id", getPackageName()));
						RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(myWidth/16, (myWidth/16)*2);
						lparams.topMargin = centro - (myWidth/16)*3;
						lparams.leftMargin = myWidth/16 * tablero.get(i).posiciones.get(j);
						ficha.setLayoutParams(lparams);
						ficha.setVisibility(View.VISIBLE);
						ImageView mid = (ImageView) findViewById(getResources().getIdentifier("rel_mid_nexo_"+2, "id", getPackageName()));
						RelativeLayout.LayoutParams oparams = new RelativeLayout.LayoutParams(myWidth/16, myWidth/16);
						oparams.addRule(RelativeLayout.CENTER_VERTICAL);
						mid.setLayoutParams(oparams);
						mid.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+tablero.get(i).valores.get(j), "drawable", getPackageName())));
					}else if(tablero.get(i).tipo.get(j) == 5){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha_nexo_"+3, "id", getPackageName()));
						RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(myWidth/16, (myWidth/16)*2);
						lparams.topMargin = centro + (myWidth/16)*3;
						lparams.leftMargin = myWidth/16 * tablero.get(i).posiciones.get(j);
						ficha.setLayoutParams(lparams);
						ficha.setVisibility(View.VISIBLE);
						ImageView mid = (ImageView) findViewById(getResources().getIdentifier("rel_mid_nexo_"+3, "id", getPackageName()));
						RelativeLayout.LayoutParams oparams = new RelativeLayout.LayoutParams(myWidth/16, myWidth/16);
						oparams.addRule(RelativeLayout.CENTER_VERTICAL);
						mid.setLayoutParams(oparams);
						mid.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cara"+tablero.get(i).valores.get(j), "drawable", getPackageName())));
					}
				}
			} else if(log.pintados.get(i) == -1){
				for(int j=0; j<tablero.get(i).posiciones.size(); j++) {
					if(tablero.get(i).tipo.get(j) < 2){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha"+tablero.get(i).fila.get(j)+"_"+tablero.get(i).posiciones.get(j), "id", getPackageName()));
						ficha.setVisibility(View.GONE);
						ImageView top = (ImageView) findViewById(getResources().getIdentifier("rel_top"+tablero.get(i).fila.get(j)+"_"+tablero.get(i).posiciones.get(j), "id", getPackageName()));
						top.setVisibility(View.VISIBLE);
						ImageView mid = (ImageView) findViewById(getResources().getIdentifier("rel_mid"+tablero.get(i).fila.get(j)+"_"+tablero.get(i).posiciones.get(j), "id", getPackageName()));
						mid.setVisibility(View.VISIBLE);
						ImageView bot = (ImageView) findViewById(getResources().getIdentifier("rel_bot"+tablero.get(i).fila.get(j)+"_"+tablero.get(i).posiciones.get(j), "id", getPackageName()));
						bot.setVisibility(View.VISIBLE);
					}else if(tablero.get(i).tipo.get(j) == 2){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha_nexo_"+0, "id", getPackageName()));
						ficha.setVisibility(View.GONE);
					}else if(tablero.get(i).tipo.get(j) == 3){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha_nexo_"+1, "id", getPackageName()));
						ficha.setVisibility(View.GONE);
					}else if(tablero.get(i).tipo.get(j) == 4){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha_nexo_"+2, "id", getPackageName()));
						ficha.setVisibility(View.GONE);
					}else if(tablero.get(i).tipo.get(j) == 5){
						RelativeLayout ficha = (RelativeLayout) findViewById(getResources().getIdentifier("rel_ficha_nexo_"+3, "id", getPackageName()));
						ficha.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Only the faces cara6, cara3 and cara2 have a "_gira" drawable; any other name keeps its
	 * plain drawable.
	 */
	public void giraFicha(ImageView image, String nombre){
		if(nombre.equals("cara6")) image.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(nombre+"_gira", "drawable", getPackageName())));
		else if(nombre.equals("cara3")) image.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(nombre+"_gira", "drawable", getPackageName())));
		else if(nombre.equals("cara2")) image.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(nombre+"_gira", "drawable", getPackageName())));
		else image.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(nombre, "drawable", getPackageName())));
	}

	/**
	 * On an empty line, only tiles that pass both esDoble and esMayorDoble keep full opacity.
	 * Later, every tile that puedeTirar allows is at full opacity and the rest are dimmed to 0.6.
	 */
	private void actualizaManoSelecciona(){
		if(log.last_valor[0] == -1){
			for(int i=0; i<log.mano0.size(); i++){
				if(log.esDoble(0, i) && log.esMayorDoble(0, i)){
					setAlpha(imas_manos[i][0], 1f);
					setAlpha(imas_manos[i][1], 1f);
				} else {
					setAlpha(imas_manos[i][0], .6f);
					setAlpha(imas_manos[i][1], .6f);
				}
			}
		} else {
			for(int i=0; i<log.mano0.size(); i++){
				if(log.puedeTirar(0, i)){
					setAlpha(imas_manos[i][0], 1f);
					setAlpha(imas_manos[i][1], 1f);
				} else {
					setAlpha(imas_manos[i][0], .6f);
					setAlpha(imas_manos[i][1], .6f);
				}
			}
		}
	}

	/**
	 * Restores full opacity on every tile in the current hand.
	 */
	private void quitaSeleccionadas(){
		for(int i=0; i<log.mano0.size(); i++){
			setAlpha(imas_manos[i][0], 1f);
			setAlpha(imas_manos[i][1], 1f);
		}		
	}

	/**
	 * View.setAlpha exists only from API 11 (Honeycomb). Older devices get a zero-length
	 * AlphaAnimation with fillAfter, which holds the alpha after it ends.
	 */
	public static void setAlpha(View view, float alpha){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            view.setAlpha(alpha);
        }
    }

	/**
	 * The banner text is set on every call, but it becomes visible only when the speaker is the
	 * other seat. It is hidden again after 1500 ms either way.
	 */
	private void cartelRoba(int habla){
		tjug1.setText(getString(R.string.l_roba)+"!");
		tjug1.bringToFront();
		if(part.id_jug == 0){
			if(habla == 1) tjug1.setVisibility(View.VISIBLE);
		} else if (part.id_jug == 1){
			if(habla == 0) tjug1.setVisibility(View.VISIBLE);
		}
		new Handler().postDelayed(new Runnable() {			
			public void run() {
				tjug1.setVisibility(View.GONE);
			}
		}, 1500);
	}
	
	/**
	 * Sends the tile stored by onTouchEvent with lado 0; a missing temp_pos falls back to index 0.
	 */
	private void tocaIzquierda(){
		bizquierda.setVisibility(View.GONE);
		bderecha.setVisibility(View.GONE);
		accionDecision(pref.getInt("temp_pos", 0)+"", 0);
	}
	
	/**
	 * Same as tocaIzquierda but with lado 1, the end labelled by last_valor[1].
	 */
	private void tocaDerecha(){
		bizquierda.setVisibility(View.GONE);
		bderecha.setVisibility(View.GONE);
		accionDecision(pref.getInt("temp_pos", 0)+"", 1);
	}
	
	/**
	 * Shows the winner banner with the player's own avatar and name and one shared fade-in. It
	 * fires particle bursts from tinfo2 at 500, 750 and 1000 ms on API 11 and later, and hides the
	 * banner after TIEMPO.
	 */
	private void animacionExitoEpico(){
		sonidoExitoEpico();
		tinfo2.setText(getString(R.string.m_epico)+"!");
		tinfo1.setText(getString(R.string.m_epico)+"!");
		iexito.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		texito.setText(pref.getString("nombre", "jug"));
		tinfo2.bringToFront();
		tinfo1.bringToFront();
		relexito.bringToFront();
		tinfo1.setVisibility(View.VISIBLE);
		tinfo2.setVisibility(View.VISIBLE);
		relexito.setVisibility(View.VISIBLE);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.drawable.fadein);
		tinfo1.setAnimation(fadeIn);
		tinfo2.setAnimation(fadeIn);
		relexito.setAnimation(fadeIn);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) new ParticleSystem(V_Mesa.this, 50, R.drawable.star3, 300).setSpeedRange(0.1f, 0.25f).oneShot(tinfo2, 50);
			}
		}, 500);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new ParticleSystem(V_Mesa.this, 25, R.drawable.star2, 600).setSpeedRange(0.1f, 0.3f).oneShot(tinfo2, 25);
					new ParticleSystem(V_Mesa.this, 25, R.drawable.star3, 300).setSpeedRange(0.1f, 0.3f).oneShot(tinfo2, 25);
				}
			}
		}, 750);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					new ParticleSystem(V_Mesa.this, 25, R.drawable.star2, 300).setSpeedRange(0.1f, 0.35f).oneShot(tinfo2, 25);
					new ParticleSystem(V_Mesa.this, 25, R.drawable.star3, 600).setSpeedRange(0.1f, 0.35f).oneShot(tinfo2, 25);
				}
			}
		}, 1000);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				tinfo1.setVisibility(View.GONE);
				tinfo2.setVisibility(View.GONE);
				relexito.setVisibility(View.GONE);
			}
		}, TIEMPO);
	}
	
	/**
	 * Plays only when the "sonido" pref is 1 (default 0). The current player is stopped, released
	 * and recreated from its raw resource before start, so a new call restarts the sound from the
	 * beginning. sonidoCarta and sonidoCampana follow the same steps.
	 */
	private void sonidoExitoEpico(){
		if(pref.getInt("sonido", 0)==1){
			if(mp_exito.isPlaying() || mp_exito != null){
				mp_exito.stop();
				mp_exito.release();
				mp_exito = MediaPlayer.create(V_Mesa.this, R.raw.exito_epico);
			}
			mp_exito.start();
		}
	}
	
	private void sonidoCarta(){
		if(pref.getInt("sonido", 0)==1){
			if(mp_carta.isPlaying() || mp_carta != null){
				mp_carta.stop();
				mp_carta.release();
				mp_carta = MediaPlayer.create(V_Mesa.this, R.raw.repart);
			}
			mp_carta.start();
		}
	}
	
	private void sonidoCampana(){
		if(pref.getInt("sonido", 0)==1){
			if(mp_bell.isPlaying() || mp_bell != null){
				mp_bell.stop();
				mp_bell.release();
				mp_bell = MediaPlayer.create(V_Mesa.this, R.raw.bell);
			}
			mp_bell.start();
		}
	}
	
	/**
	 * Binds every view and attaches the touch handlers. iniciaToast comes first because cargaToast
	 * reuses its Toast. Each button shows its pressed background on ACTION_DOWN, restores it on
	 * ACTION_UP and acts only on UP; all handlers return false.
	 */
	private void init() {
		iniciaToast();
		progreso = (ProgressBar) findViewById(R.id.progreso);
		relhabla = (RelativeLayout) findViewById(R.id.relhabla);
		relhabla1 = (RelativeLayout) findViewById(R.id.relhabla1);
		reltermina = (RelativeLayout) findViewById(R.id.reltermina);
		relexito = (RelativeLayout) findViewById(R.id.relexito);
		listaJugs = (ListView) findViewById(R.id.listaJugs);
		listaChat = (ListView) findViewById(R.id.listaChat);
		tjug = (TextView) findViewById(R.id.tjug);
		tpunt = (TextView) findViewById(R.id.tpunt);
		tespera = (TextView) findViewById(R.id.tespera);
		tresultado = (TextView) findViewById(R.id.tresultado);
		tinfohabla = (TextView) findViewById(R.id.tinfohabla);
		ttiempohabla = (TextView) findViewById(R.id.ttiempohabla);
		tnombrehabla = (TextView) findViewById(R.id.tnombrehabla);
		tnumFichas = (TextView) findViewById(R.id.tnumFichas);
		tnumFichasDeck = (TextView) findViewById(R.id.tnumFichasDeck);
		tjug1 = (TextView) findViewById(R.id.tjug1);
		tinfo1 = (TextView) findViewById(R.id.tinfo1);
		tinfo2 = (TextView) findViewById(R.id.tinfo2);
		texito = (TextView) findViewById(R.id.texito);
		ijug1 = (ImageView) findViewById(R.id.ijug1);
		dorso_jug = (ImageView) findViewById(R.id.dorso_jug);
		dorso_deck = (ImageView) findViewById(R.id.dorso_deck);
		madero = (ImageView) findViewById(R.id.madero);
		mesa = (ImageView) findViewById(R.id.mesa);
		avatar = (ImageView) findViewById(R.id.avatar);
		barra = (ImageView) findViewById(R.id.barra);
		ihabla = (ImageView) findViewById(R.id.ihabla);
		iexito = (ImageView) findViewById(R.id.iexito);
		bsi = (Button) findViewById(R.id.bsi);
		bsi.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bsi.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bsi.setBackgroundResource(R.drawable.boton_verde_rect);
					// Yes stays at the table for another hand (tipo 4), while no below leaves it
					// (tipo 3).
					accionTermina(1);
				}
				return false;
			}
		});
		bno = (Button) findViewById(R.id.bno);
		bno.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bno.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bno.setBackgroundResource(R.drawable.boton_rojo_rect);
					accionTermina(0);
				}
				return false;
			}
		});
		// The opponent card opens on ACTION_DOWN and is cancelled on ACTION_UP, so it shows only
		// while the button is held. The seat shown is the other one, as in recargaJugadores.
		bjug1 = (Button) findViewById(R.id.bjug1);
		bjug1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bjug1.setBackgroundResource(R.drawable.customshapedark_press);
					if(part.id_jug == 0) cargaVentanaAvatar(1);
					else cargaVentanaAvatar(0);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bjug1.setBackgroundResource(R.drawable.customshapedark);
					dialogAvatar.cancel();
				}
				return false;
			}
		});
		bchat = (Button) findViewById(R.id.bchat);
		bchat.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bchat.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bchat.setBackgroundResource(R.drawable.boton_azul_rect);
					cargaVentanaChat();
				}
				return false;
			}
		});
		baccion = (Button) findViewById(R.id.baccion);
		baccion.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					baccion.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					baccion.setBackgroundResource(R.drawable.boton_azul_rect);
					// Sends "-" instead of a hand index, with no side; this button appears only
					// when actualizaHabla finds no tile to play.
					accionDecision("-", -1);
				}
				return false;
			}
		});
		// The action button and the side buttons start hidden, and actualizaHabla shows them on
		// the player's turn.
		baccion.setVisibility(View.GONE);
		bizquierda = (Button) findViewById(R.id.bizquierda);
		bizquierda.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bizquierda.setBackgroundResource(R.drawable.boton_azul_izq_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bizquierda.setBackgroundResource(R.drawable.boton_azul_izq);
					tocaIzquierda();
				}
				return false;
			}
		});
		bderecha = (Button) findViewById(R.id.bderecha);
		bderecha.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bderecha.setBackgroundResource(R.drawable.boton_azul_der_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bderecha.setBackgroundResource(R.drawable.boton_azul_der);
					tocaDerecha();
				}
				return false;
			}
		});
		bcerrar = (Button) findViewById(R.id.bcerrar);
		bcerrar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
					cargaVentanaMenu();
				}
				return false;
			}
		});
		bajustes = (Button) findViewById(R.id.bajustes);
		bajustes.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect);
					cargaVentanaOpciones();
				}
				return false;
			}
		});
	}

	/**
	 * Sizes and places every fixed view as a fraction of the screen, with text sizes in raw pixels
	 * as a percentage of width: 6% of 1080 px gives 64 px. Rules such as RIGHT_OF and BELOW refer
	 * to ids of views already bound by init.
	 */
	private void adjust() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface tf2 = Typeface.createFromAsset(getAssets(),"fonts/Comix.ttf");
		RelativeLayout.LayoutParams aparams = new RelativeLayout.LayoutParams(myWidth/9, myHeight/14);
		avatar.setLayoutParams(aparams);
		RelativeLayout.LayoutParams oparams = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
		oparams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		oparams.leftMargin = myWidth/50;
		oparams.topMargin = myHeight/80;
		tjug.setLayoutParams(oparams);
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tjug.setTypeface(tf1);
		RelativeLayout.LayoutParams opparams = new RelativeLayout.LayoutParams(tpunt.getLayoutParams());
		opparams.addRule(RelativeLayout.RIGHT_OF, tjug.getId());
		opparams.leftMargin = myWidth/50;
		opparams.topMargin = myHeight/80;
		tpunt.setLayoutParams(opparams);
		tpunt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tpunt.setTypeface(tf1);
		RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(myWidth/12, myHeight/18);
		cparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cparams.topMargin = myHeight/140;
		cparams.rightMargin = myWidth/100;
		bcerrar.setLayoutParams(cparams);
		RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(myWidth/12, myHeight/18);
		// Places the settings button two button slots from the right edge, next to the close
		// button that is aligned right. At 1080 px wide that is 1080 - (90 + 10) * 2 = 880.
		bparams.leftMargin = myWidth - (((myWidth/12)+(myWidth/100))*2);
		bparams.topMargin = myHeight/140;
		bparams.rightMargin = myWidth/100;
		bajustes.setLayoutParams(bparams);
		RelativeLayout.LayoutParams oiparams = new RelativeLayout.LayoutParams(myWidth, myHeight/14);
		barra.setLayoutParams(oiparams);
		// The integer division happens first, so at 1920 px tall the table area is 54 * 22 = 1188
		// px, a little under 22/35 of the height.
		RelativeLayout.LayoutParams omparams = new RelativeLayout.LayoutParams(myWidth, (myHeight/35)*22);
		omparams.addRule(RelativeLayout.BELOW, barra.getId());
		mesa.setLayoutParams(omparams);
		RelativeLayout.LayoutParams djparams = new RelativeLayout.LayoutParams(myWidth/20, (myWidth/20)*2);
		djparams.addRule(RelativeLayout.BELOW, barra.getId());
		djparams.topMargin = myHeight/80;
		djparams.leftMargin = myWidth/3;
		dorso_jug.setLayoutParams(djparams);
		RelativeLayout.LayoutParams tfjparams = new RelativeLayout.LayoutParams(tnumFichas.getLayoutParams());
		tfjparams.addRule(RelativeLayout.BELOW, barra.getId());
		tfjparams.addRule(RelativeLayout.RIGHT_OF, dorso_jug.getId());
		tfjparams.topMargin = myHeight/55;
		tfjparams.leftMargin = myWidth/30;
		tnumFichas.setLayoutParams(tfjparams);
		tnumFichas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tnumFichas.setTypeface(tf1);
		RelativeLayout.LayoutParams ddparams = new RelativeLayout.LayoutParams((myWidth/20+((myWidth/40)/2)), (myWidth/20)*2+(myWidth/40));
		ddparams.addRule(RelativeLayout.BELOW, barra.getId());
		ddparams.topMargin = myHeight/80;
		ddparams.leftMargin = (myWidth/5)*4;
		dorso_deck.setLayoutParams(ddparams);
		RelativeLayout.LayoutParams tfdparams = new RelativeLayout.LayoutParams(tnumFichasDeck.getLayoutParams());
		tfdparams.addRule(RelativeLayout.BELOW, barra.getId());
		tfdparams.addRule(RelativeLayout.RIGHT_OF, dorso_deck.getId());
		tfdparams.topMargin = myHeight/45;
		tfdparams.leftMargin = myWidth/50;
		tnumFichasDeck.setLayoutParams(tfdparams);
		tnumFichasDeck.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tnumFichasDeck.setTypeface(tf1);
		RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams(myWidth, myHeight/2);
		mparams.addRule(RelativeLayout.BELOW, mesa.getId());
		madero.setLayoutParams(mparams);
		RelativeLayout.LayoutParams eparams = new RelativeLayout.LayoutParams(tespera.getLayoutParams());
		eparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eparams.addRule(RelativeLayout.BELOW, listaJugs.getId());
		eparams.topMargin = myHeight/40;
		tespera.setLayoutParams(eparams);
		tespera.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tespera.setTypeface(tf1);
		RelativeLayout.LayoutParams eparams2 = new RelativeLayout.LayoutParams(tresultado.getLayoutParams());
		eparams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eparams2.addRule(RelativeLayout.BELOW, barra.getId());
		eparams2.topMargin = myHeight/20;
		tresultado.setLayoutParams(eparams2);
		tresultado.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tresultado.setTypeface(tf1);
		RelativeLayout.LayoutParams lsparams = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/4)+(myHeight/30));
		lsparams.addRule(RelativeLayout.BELOW, barra.getId());
		lsparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lsparams.topMargin = myHeight/8;
		listaJugs.setLayoutParams(lsparams);
		RelativeLayout.LayoutParams ltparams = new RelativeLayout.LayoutParams((myWidth/3)*2, (myHeight/4)-(myHeight/40));
		ltparams.addRule(RelativeLayout.BELOW, mesa.getId());
		ltparams.topMargin = myHeight/250;
		ltparams.rightMargin = myWidth/150;
		listaChat.setLayoutParams(ltparams);
		RelativeLayout.LayoutParams rhparams = new RelativeLayout.LayoutParams(myWidth/3, myHeight/8);
		rhparams.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
		rhparams.addRule(RelativeLayout.BELOW, mesa.getId());
		rhparams.topMargin = myHeight/250;
		relhabla.setLayoutParams(rhparams);
		RelativeLayout.LayoutParams rh1params = new RelativeLayout.LayoutParams(myWidth/3, myHeight/8);
		relhabla1.setLayoutParams(rh1params);
		RelativeLayout.LayoutParams ihparams = new RelativeLayout.LayoutParams(myWidth/10, myWidth/10);
		ihparams.leftMargin = myWidth/60;
		ihparams.topMargin = myHeight/80;
		ihabla.setLayoutParams(ihparams);
		ihabla.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams thparams = new RelativeLayout.LayoutParams(myWidth/3, tinfohabla.getLayoutParams().height);
		thparams.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
		thparams.leftMargin = myWidth/60;
		tinfohabla.setLayoutParams(thparams);
		tinfohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		tinfohabla.setVisibility(View.INVISIBLE);
		tinfohabla.setTypeface(tf1);
		RelativeLayout.LayoutParams ttparams = new RelativeLayout.LayoutParams(myWidth/3, ttiempohabla.getLayoutParams().height);
		ttparams.addRule(RelativeLayout.BELOW, tinfohabla.getId());
		ttparams.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
		ttparams.leftMargin = myWidth/60;
		ttparams.topMargin = myHeight/80;
		ttiempohabla.setLayoutParams(ttparams);
		ttiempohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		ttiempohabla.setVisibility(View.INVISIBLE);
		ttiempohabla.setTypeface(tf1);
		RelativeLayout.LayoutParams tnparams = new RelativeLayout.LayoutParams(myWidth/3, tnombrehabla.getLayoutParams().height);
		tnparams.addRule(RelativeLayout.BELOW, ihabla.getId());
		tnparams.leftMargin = myWidth/60;
		tnombrehabla.setLayoutParams(tnparams);
		tnombrehabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		tnombrehabla.setVisibility(View.INVISIBLE);
		tnombrehabla.setTypeface(tf1);
		RelativeLayout.LayoutParams cparams2 = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		cparams2.addRule(RelativeLayout.BELOW, relhabla.getId());
		cparams2.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
		cparams2.topMargin = myHeight/250;
		bchat.setLayoutParams(cparams2);
		bchat.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bchat.setPadding(0, 0, 0, myHeight/60);
		bchat.setTypeface(tf1);
		RelativeLayout.LayoutParams jparams = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		jparams.addRule(RelativeLayout.BELOW, barra.getId());
		jparams.leftMargin = myWidth/8;
		bjug1.setLayoutParams(jparams);
		RelativeLayout.LayoutParams ajparams = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		ajparams.addRule(RelativeLayout.BELOW, barra.getId());
		ajparams.leftMargin = myWidth/8;
		ijug1.setLayoutParams(ajparams);
		RelativeLayout.LayoutParams abparams = new RelativeLayout.LayoutParams(myWidth/4, myWidth/8);
		abparams.addRule(RelativeLayout.BELOW, barra.getId());
		abparams.addRule(RelativeLayout.RIGHT_OF, bjug1.getId());
		tjug1.setLayoutParams(abparams);
		tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		tjug1.setGravity(Gravity.CENTER);
		tjug1.setTypeface(tf1);
		RelativeLayout.LayoutParams abparams2 = new RelativeLayout.LayoutParams((myWidth/3)*2, myHeight/8);
		abparams2.addRule(RelativeLayout.BELOW, mesa.getId());
		baccion.setLayoutParams(abparams2);
		baccion.setPadding(0, 0, 0, myHeight/60);
		baccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
		baccion.setTypeface(tf1);
		RelativeLayout.LayoutParams abparams3 = new RelativeLayout.LayoutParams(((myWidth/3)*2)/2, myHeight/8);
		abparams3.addRule(RelativeLayout.BELOW, mesa.getId());
		bizquierda.setLayoutParams(abparams3);
		bizquierda.setPadding(0, 0, 0, myHeight/50);
		bizquierda.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*9)/100);
		bizquierda.setTypeface(tf1);
		bizquierda.setVisibility(View.GONE);
		RelativeLayout.LayoutParams abparams4 = new RelativeLayout.LayoutParams(((myWidth/3)*2)/2, myHeight/8);
		abparams4.addRule(RelativeLayout.BELOW, mesa.getId());
		abparams4.addRule(RelativeLayout.RIGHT_OF, bizquierda.getId());
		bderecha.setLayoutParams(abparams4);
		bderecha.setPadding(0, 0, 0, myHeight/50);
		bderecha.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*9)/100);
		bderecha.setTypeface(tf1);
		bderecha.setVisibility(View.GONE);
		RelativeLayout.LayoutParams ndparams = new RelativeLayout.LayoutParams(myWidth/14, myWidth/14);
		ndparams.addRule(RelativeLayout.BELOW, barra.getId());
		ndparams.leftMargin = myWidth/40;
		ndparams.topMargin = myWidth/40;
		progreso.setLayoutParams(ndparams);
		progreso.setVisibility(View.GONE);
		RelativeLayout.LayoutParams mparams2 = new RelativeLayout.LayoutParams((myWidth/3)*2, myHeight/4);
		mparams2.addRule(RelativeLayout.BELOW, tespera.getId());
		mparams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mparams2.topMargin = myWidth/40;
		reltermina.setLayoutParams(mparams2);
		reltermina.setVisibility(View.GONE);
		RelativeLayout.LayoutParams siparams = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50), myHeight/10);
		bsi.setLayoutParams(siparams);
		bsi.setPadding(0, 0, 0, myHeight/60);
		bsi.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bsi.setTypeface(tf1);
		RelativeLayout.LayoutParams noparams = new RelativeLayout.LayoutParams((myWidth/3)-(myWidth/50), myHeight/10);
		noparams.addRule(RelativeLayout.RIGHT_OF, bsi.getId());
		noparams.leftMargin = myWidth/25;
		bno.setLayoutParams(noparams);
		bno.setPadding(0, 0, 0, myHeight/60);
		bno.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bno.setTypeface(tf1);
		RelativeLayout.LayoutParams i1params = new RelativeLayout.LayoutParams(tinfo1.getLayoutParams());
		i1params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		i1params.topMargin = myHeight/4;
		tinfo1.setLayoutParams(i1params);
		tinfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*8)/100);
		tinfo1.setTypeface(tf2);
		tinfo1.setGravity(Gravity.CENTER);
		tinfo1.setVisibility(View.GONE);
		// The gradient runs from y 0 to y 250 in the text's own pixels and is clamped beyond, so
		// taller text keeps the end colour.
		Shader textShader1=new LinearGradient(0, 0, 0, 250,
				new int[]{Color.parseColor("#AE8913"), Color.parseColor("#FFEEB5")},
				new float[]{0, 1}, Shader.TileMode.CLAMP);
		tinfo1.getPaint().setShader(textShader1);
		RelativeLayout.LayoutParams i2params = new RelativeLayout.LayoutParams(tinfo2.getLayoutParams());
		i2params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		i2params.topMargin = myHeight/4;
		tinfo2.setLayoutParams(i2params);
		tinfo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*8)/100);
		tinfo2.setTypeface(tf2);
		tinfo2.setGravity(Gravity.CENTER);
		tinfo2.setVisibility(View.GONE);
		RelativeLayout.LayoutParams exitoparams = new RelativeLayout.LayoutParams(myWidth/2, myWidth/8);
		exitoparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		exitoparams.addRule(RelativeLayout.BELOW, tinfo2.getId());
		relexito.setLayoutParams(exitoparams);
		relexito.setGravity(Gravity.CENTER);
		relexito.setVisibility(View.GONE);
		RelativeLayout.LayoutParams aexitoparams = new RelativeLayout.LayoutParams(myWidth/8, myWidth/8);
		iexito.setLayoutParams(aexitoparams);
		RelativeLayout.LayoutParams oexitoparams = new RelativeLayout.LayoutParams(texito.getLayoutParams());
		oexitoparams.addRule(RelativeLayout.RIGHT_OF, iexito.getId());
		oexitoparams.topMargin = myHeight/75;
		texito.setLayoutParams(oexitoparams);
		texito.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*8)/100);
		texito.setTypeface(tf1);
		// The top bar and its contents are raised last so they draw above the table views laid out
		// under them.
		barra.bringToFront();
		avatar.bringToFront();
		tjug.bringToFront();
		tpunt.bringToFront();
		avatar.bringToFront();
		bcerrar.bringToFront();
		bajustes.bringToFront();
	}

	/**
	 * jug is the seat index to show, always the opponent's when called from bjug1. Sizes follow
	 * the screen like the main layout, and the prestige number gets grouping separators plus a
	 * trailing space before the icon placed to its right.
	 */
	private void cargaVentanaAvatar(int jug){
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		dialogAvatar = new Dialog(this, R.style.cust_dialog);
		dialogAvatar.setContentView(R.layout.dialog_avatar_partida);
		ImageView fondo = (ImageView) dialogAvatar.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((myWidth/4)*3, myHeight/7));
		ImageView imagen = (ImageView) dialogAvatar.findViewById(R.id.imagenavatar);
		RelativeLayout.LayoutParams lparams1 = new RelativeLayout.LayoutParams(myHeight/9, myHeight/9);
		lparams1.topMargin = myHeight/80;
		lparams1.leftMargin = myWidth/60;
		imagen.setLayoutParams(lparams1);
		imagen.setImageResource(Avatares.getAvatar(part.imagenes[jug]));
		TextView nombre = (TextView) dialogAvatar.findViewById(R.id.tnombreavatar);
		RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(nombre.getLayoutParams());
		lparams2.topMargin = myHeight/75;
		lparams2.leftMargin = myWidth/50;
		lparams2.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		nombre.setLayoutParams(lparams2);
		nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*7)/100);
		nombre.setText(part.nombres[jug]);
		nombre.setTypeface(tf1);
		TextView prestigio = (TextView) dialogAvatar.findViewById(R.id.tpuntosavatar);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(prestigio.getLayoutParams());
		rparams.addRule(RelativeLayout.BELOW, nombre.getId());
		rparams.addRule(RelativeLayout.RIGHT_OF, imagen.getId());
		rparams.leftMargin = myWidth/50;
		rparams.topMargin = myHeight/100;
		prestigio.setLayoutParams(rparams);
		prestigio.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		prestigio.setText(String.format("%,d", part.prestigios[jug])+" ");
		prestigio.setTypeface(tf1);
		ImageView puntos = (ImageView) dialogAvatar.findViewById(R.id.amarraco);
		RelativeLayout.LayoutParams rparams2 = new RelativeLayout.LayoutParams(myHeight/32, myHeight/32);
		rparams2.addRule(RelativeLayout.BELOW, nombre.getId());
		rparams2.addRule(RelativeLayout.RIGHT_OF, prestigio.getId());
		rparams2.topMargin = myHeight/60;
		puntos.setLayoutParams(rparams2);
		dialogAvatar.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {

			}
		});
		dialogAvatar.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface arg0) {

			}
		});
		dialogAvatar.show();
	}

	/**
	 * Icons reflect the current sound and colour prefs. Each button cancels this dialog and opens
	 * a follow-up dialog, which replaces the dialog field.
	 */
	private void cargaVentanaOpciones() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_opciones_mesa_multi);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/3)+(myHeight/15)));
		TextView titulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(titulo.getLayoutParams());
		tparams.topMargin = myHeight/50;
		tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titulo.setLayoutParams(tparams);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		titulo.setTypeface(tf1);
		titulo.setText(getString(R.string.m_ajustes_partida));
		ImageView isonido = (ImageView) dialog.findViewById(R.id.isonido);
		RelativeLayout.LayoutParams isparams = new RelativeLayout.LayoutParams(myHeight/10-(myHeight/100), myHeight/10-(myHeight/100));
		isparams.topMargin = myHeight/12;
		isparams.leftMargin = myWidth/11;
		isonido.setLayoutParams(isparams);
		if(pref.getInt("sonido", 0) == 0) isonido.setImageResource(R.drawable.sonido_off);
		else isonido.setImageResource(R.drawable.sonido_on);
		final Button bsonido = (Button) dialog.findViewById(R.id.bsonido);
		RelativeLayout.LayoutParams bsparams = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		bsparams.addRule(RelativeLayout.RIGHT_OF, isonido.getId());
		bsparams.topMargin = myHeight/12;
		bsparams.leftMargin = myWidth/70;
		bsonido.setLayoutParams(bsparams);
		bsonido.setPadding(0, 0, 0, myHeight/60);
		bsonido.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
		bsonido.setTypeface(tf1);
		ImageView icolor = (ImageView) dialog.findViewById(R.id.icolor);
		RelativeLayout.LayoutParams icparams = new RelativeLayout.LayoutParams(myHeight/10-(myHeight/100), myHeight/10-(myHeight/100));
		icparams.addRule(RelativeLayout.BELOW, bsonido.getId());
		icparams.topMargin = myHeight/60;
		icparams.leftMargin = myWidth/11;
		icolor.setLayoutParams(icparams);
		if(pref.getInt("color_mesa", 0) == 0) icolor.setImageResource(R.drawable.color_verde);
		else icolor.setImageResource(R.drawable.color_azul);
		final Button bcolor = (Button) dialog.findViewById(R.id.bcolor);
		RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		cparams.addRule(RelativeLayout.BELOW, bsonido.getId());
		cparams.addRule(RelativeLayout.RIGHT_OF, icolor.getId());
		cparams.topMargin = myHeight/60;
		cparams.leftMargin = myWidth/70;
		bcolor.setLayoutParams(cparams);
		bcolor.setPadding(0, 0, 0, myHeight/60);
		bcolor.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
		bcolor.setTypeface(tf1);
		ImageView ireglas = (ImageView) dialog.findViewById(R.id.ireglas);
		RelativeLayout.LayoutParams irparams = new RelativeLayout.LayoutParams(myHeight/10-(myHeight/100), myHeight/10-(myHeight/100));
		irparams.addRule(RelativeLayout.BELOW, bcolor.getId());
		irparams.topMargin = myHeight/60;
		irparams.leftMargin = myWidth/11;
		ireglas.setLayoutParams(irparams);
		final Button breglas = (Button) dialog.findViewById(R.id.breglas);
		RelativeLayout.LayoutParams bcparams = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		bcparams.addRule(RelativeLayout.BELOW, bcolor.getId());
		bcparams.addRule(RelativeLayout.RIGHT_OF, ireglas.getId());
		bcparams.topMargin = myHeight/60;
		bcparams.leftMargin = myWidth/70;
		breglas.setLayoutParams(bcparams);
		breglas.setPadding(0, 0, 0, myHeight/60);
		breglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
		breglas.setTypeface(tf1);
		bsonido.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bsonido.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bsonido.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaSonido();
				}
				return false;
			}
		});
		bcolor.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bcolor.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bcolor.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaColor();
				}
				return false;
			}
		});
		breglas.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					breglas.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					breglas.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaReglas();
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Green writes colour 0 and blue writes colour 1, then actualizaAjustes swaps the table image
	 * at once.
	 */
	private void cargaVentanaColor() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_color_mesa);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3));
		TextView titulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(titulo.getLayoutParams());
		tparams.topMargin = myHeight/50;
		tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titulo.setLayoutParams(tparams);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		titulo.setTypeface(tf1);
		titulo.setText(getString(R.string.m_color_mesa));
		ImageView iverde = (ImageView) dialog.findViewById(R.id.iverde);
		RelativeLayout.LayoutParams ivparams = new RelativeLayout.LayoutParams(myHeight/10-(myHeight/100), myHeight/10-(myHeight/100));
		ivparams.topMargin = myHeight/12;
		ivparams.leftMargin = myWidth/11;
		iverde.setLayoutParams(ivparams);
		final Button bverde = (Button) dialog.findViewById(R.id.bverde);
		RelativeLayout.LayoutParams bverdeparams = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		bverdeparams.addRule(RelativeLayout.RIGHT_OF, iverde.getId());
		bverdeparams.topMargin = myHeight/12;
		bverdeparams.leftMargin = myWidth/70;
		bverde.setLayoutParams(bverdeparams);
		bverde.setPadding(0, 0, 0, myHeight/60);
		bverde.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bverde.setTypeface(tf1);
		ImageView iazul = (ImageView) dialog.findViewById(R.id.iazul);
		RelativeLayout.LayoutParams iaparams = new RelativeLayout.LayoutParams(myHeight/10-(myHeight/100), myHeight/10-(myHeight/100));
		iaparams.addRule(RelativeLayout.BELOW, iverde.getId());
		iaparams.topMargin = myHeight/60;
		iaparams.leftMargin = myWidth/11;
		iazul.setLayoutParams(iaparams);
		final Button bazul = (Button) dialog.findViewById(R.id.bazul);
		RelativeLayout.LayoutParams bazulparams = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		bazulparams.addRule(RelativeLayout.BELOW, iverde.getId());
		bazulparams.addRule(RelativeLayout.RIGHT_OF, iazul.getId());
		bazulparams.topMargin = myHeight/60;
		bazulparams.leftMargin = myWidth/70;
		bazul.setLayoutParams(bazulparams);
		bazul.setPadding(0, 0, 0, myHeight/60);
		bazul.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bazul.setTypeface(tf1);
		bverde.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bverde.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bverde.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("color_mesa", 0);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}
		});
		bazul.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bazul.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bazul.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("color_mesa", 1);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Uses the regular font file rather than the bold one used elsewhere, and sizes the scroll
	 * area to the dialog background.
	 */
	private void cargaVentanaReglas() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_reglas);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((myWidth/4)*3,myHeight/2));
		ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll);
		RelativeLayout.LayoutParams sparams = new RelativeLayout.LayoutParams((myWidth/4)*3,(myHeight/2)-(myHeight/15));
		sparams.topMargin = myHeight/30;
		sparams.leftMargin = myWidth/15;
		scroll.setLayoutParams(sparams);
		TextView reglas = (TextView) dialog.findViewById(R.id.treglas);
		reglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
		reglas.setTypeface(tf1);
		dialog.show();
	}

	/**
	 * Builds the chat input with a 100-character filter and long-press disabled. Accept closes the
	 * dialog and hands the text to accionEnviar, which applies the minimum length.
	 */
	private void cargaVentanaChat(){
		Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_chat_partida);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((myWidth / 4) * 3, (myHeight / 3)- (myHeight / 9)));
		TextView titulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(titulo.getLayoutParams());
		tparams.topMargin = myHeight / 50;
		tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titulo.setLayoutParams(tparams);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 6) / 100);
		titulo.setTypeface(tf1);
		titulo.setText(getString(R.string.m_enviar_mensaje));
		final EditText mensaje = (EditText) dialog.findViewById(R.id.mensaje);
		RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams((myWidth / 3) * 2, myHeight / 12);
		mparams.topMargin = myHeight / 12;
		mparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mensaje.setLayoutParams(mparams);
		mensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 6) / 100);
		mensaje.setTypeface(tf2);
		RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(myWidth / 2, myHeight / 10);
		rparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rparams.addRule(RelativeLayout.BELOW, mensaje.getId());
		rparams.topMargin = myHeight / 50;
		rel0.setLayoutParams(rparams);
		final Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
		baceptar.setLayoutParams(new RelativeLayout.LayoutParams(myWidth / 4- myWidth / 100, myHeight / 13));
		baceptar.setPadding(0, 0, 0, myHeight / 60);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 5) / 100);
		baceptar.setTypeface(tf1);
		final Button bcancelar = (Button) dialog.findViewById(R.id.bcancelar);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(myWidth / 4 - myWidth / 100, myHeight / 13);
		rp.leftMargin = myWidth / 50;
		rp.addRule(RelativeLayout.RIGHT_OF, baceptar.getId());
		bcancelar.setLayoutParams(rp);
		bcancelar.setPadding(0, 0, 0, myHeight / 60);
		bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth * 5) / 100);
		bcancelar.setTypeface(tf1);
		baceptar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
					accionEnviar(mensaje.getText().toString());
				}
				return false;
			}
		});
		bcancelar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
				}
				return false;
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {

			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface arg0) {

			}
		});
		mensaje.setLongClickable(false);
		mensaje.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an Enter key event hides the keyboard and consumes the action; editor
				// actions that come without a KeyEvent fall through to default handling.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){                        
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		int maxLength = 100;
		mensaje.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		dialog.show();
	}
	
	/**
	 * Shows both seats sorted by points, as at the end of a hand. Exiting during a running hand
	 * with more than one non-bot seat goes through the penalty dialog; otherwise the leave request
	 * is queued directly.
	 */
	private void cargaVentanaMenu() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_menu_mesa);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((myWidth/3)*2,(myHeight/2)+(myHeight/75)));
		TextView titulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(titulo.getLayoutParams());
		tparams.topMargin = myHeight/50;
		tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titulo.setLayoutParams(tparams);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		titulo.setTypeface(tf1);
		titulo.setText(getString(R.string.m_resumen_partida));
		ListView listaMenu = (ListView) dialog.findViewById(R.id.listaMenu);
		RelativeLayout.LayoutParams aparams = new RelativeLayout.LayoutParams(myWidth/2, (myHeight/4)+(myHeight/30));
		aparams.topMargin = myHeight/12;
		aparams.leftMargin = myWidth/11;
		listaMenu.setLayoutParams(aparams);
		final Button bsalir = (Button) dialog.findViewById(R.id.bsalir);
		RelativeLayout.LayoutParams bsparams = new RelativeLayout.LayoutParams(myWidth/2, myHeight/10);
		bsparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bsparams.addRule(RelativeLayout.BELOW, listaMenu.getId());
		bsparams.topMargin = myHeight/60;
		bsalir.setLayoutParams(bsparams);
		bsalir.setPadding(0, 0, 0, myHeight/60);
		bsalir.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bsalir.setTypeface(tf1);
		bsalir.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
					if(numeroJugadoresReales() > 1 && part.habla != -1) cargaVentanaPenalizacion();
					else accionSalirMesa();
				}
				return false;
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {

			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface arg0) {

			}
		});
		ArrayList<DTOjug> jugadores = new ArrayList<DTOjug>();
		for(int i=0; i<2; i++) {
			jugadores.add(new DTOjug(part.nombres[i], part.imagenes[i], "", part.listos[i], part.puntos[i]));
		}
		Collections.sort(jugadores, new Comparator<DTOjug>(){
			public int compare(DTOjug left, DTOjug right) {
				return -(left.puntos - right.puntos);
			}
		});
		TerminaItemAdapter adapter = new TerminaItemAdapter(V_Mesa.this, R.layout.lista_termina, jugadores, myHeight, myWidth);
		listaMenu.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * The handlers are attached after show(), which still takes effect because they are set before
	 * any touch arrives. Exit applies util.penaliza to the stored prefs and then queues the leave
	 * request; cancel only closes the dialog.
	 */
	private void cargaVentanaPenalizacion() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface tf2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_penalizacion);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((myWidth/4)*3, (myHeight/2)-(myHeight/15)));
		ScrollView scroll = (ScrollView) dialog.findViewById(R.id.scroll);
		RelativeLayout.LayoutParams sparams = new RelativeLayout.LayoutParams((myWidth/4)*3, (myHeight/3)-(myHeight/15));
		sparams.topMargin = myHeight/30;
		sparams.leftMargin = myWidth/15;
		scroll.setLayoutParams(sparams);
		TextView tpenalizacion = (TextView) dialog.findViewById(R.id.tpenalizacion);
		tpenalizacion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
		tpenalizacion.setTypeface(tf2);
		RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(myWidth/2, myHeight/10);
		rparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rparams.addRule(RelativeLayout.BELOW, scroll.getId());
		rparams.topMargin = myHeight/50;
		rel0.setLayoutParams(rparams);
		final Button bsalir = (Button) dialog.findViewById(R.id.bsalir);
		bsalir.setLayoutParams(new RelativeLayout.LayoutParams(myWidth/4- myWidth/100, myHeight/13));
		bsalir.setPadding(0, 0, 0, myHeight/60);
		bsalir.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
		bsalir.setTypeface(tf1);
		final Button bcancelar = (Button) dialog.findViewById(R.id.bcancelar);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(myWidth/4- myWidth/100, myHeight/13);
		rp.leftMargin = myWidth/50;
		rp.addRule(RelativeLayout.RIGHT_OF, bsalir.getId());
		bcancelar.setLayoutParams(rp);
		bcancelar.setPadding(0, 0, 0, myHeight/60);
		bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*5)/100);
		bcancelar.setTypeface(tf1);
		dialog.show();
		bsalir.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
					util.penaliza(pref);
					accionSalirMesa();
				}
				return false;
			}
		});
		bcancelar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bcancelar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bcancelar.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
				}
				return false;
			}
		});
	}
	
	/**
	 * Reuses the colour dialog layout with new labels and icons. The first button writes sonido 1
	 * and the second sonido 0, and the next sound played reads the new value.
	 */
	private void cargaVentanaSonido() {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_color_mesa);
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((myWidth/3)*2,myHeight/3));
		TextView titulo = (TextView) dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(titulo.getLayoutParams());
		tparams.topMargin = myHeight/50;
		tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titulo.setLayoutParams(tparams);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		titulo.setTypeface(tf1);
		titulo.setText(getString(R.string.m_sonido_partida));
		ImageView iverde = (ImageView) dialog.findViewById(R.id.iverde);
		RelativeLayout.LayoutParams ivparams = new RelativeLayout.LayoutParams(myHeight/10-(myHeight/100), myHeight/10-(myHeight/100));
		ivparams.topMargin = myHeight/12;
		ivparams.leftMargin = myWidth/11;
		iverde.setLayoutParams(ivparams);
		iverde.setImageResource(R.drawable.sonido_on);
		final Button bverde = (Button) dialog.findViewById(R.id.bverde);
		RelativeLayout.LayoutParams bverdeparams = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		bverdeparams.addRule(RelativeLayout.RIGHT_OF, iverde.getId());
		bverdeparams.topMargin = myHeight/12;
		bverdeparams.leftMargin = myWidth/70;
		bverde.setLayoutParams(bverdeparams);
		bverde.setPadding(0, 0, 0, myHeight/60);
		bverde.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bverde.setTypeface(tf1);
		bverde.setText(getString(R.string.m_sonido_on));
		ImageView iazul = (ImageView) dialog.findViewById(R.id.iazul);
		RelativeLayout.LayoutParams iaparams = new RelativeLayout.LayoutParams(myHeight/10-(myHeight/100), myHeight/10-(myHeight/100));
		iaparams.addRule(RelativeLayout.BELOW, iverde.getId());
		iaparams.topMargin = myHeight/60;
		iaparams.leftMargin = myWidth/11;
		iazul.setLayoutParams(iaparams);
		iazul.setImageResource(R.drawable.sonido_off);
		final Button bazul = (Button) dialog.findViewById(R.id.bazul);
		RelativeLayout.LayoutParams bazulparams = new RelativeLayout.LayoutParams(myWidth/3, myHeight/10);
		bazulparams.addRule(RelativeLayout.BELOW, iverde.getId());
		bazulparams.addRule(RelativeLayout.RIGHT_OF, iazul.getId());
		bazulparams.topMargin = myHeight/60;
		bazulparams.leftMargin = myWidth/70;
		bazul.setLayoutParams(bazulparams);
		bazul.setPadding(0, 0, 0, myHeight/60);
		bazul.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*6)/100);
		bazul.setTypeface(tf1);
		bazul.setText(getString(R.string.m_sonido_off));
		bverde.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bverde.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bverde.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("sonido", 1);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}
		});
		bazul.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bazul.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bazul.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("sonido", 0);
					editor.commit();
					actualizaAjustes();
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Inflates a fresh custom layout on each call but reuses the single Toast made by iniciaToast,
	 * so that method must already have run. It is called before finish() in the closing paths.
	 */
	private void cargaToast(String mensaje) {
		Typeface tf1 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		final View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast));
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
	 * One short Toast pinned to the top edge, shared by every cargaToast call.
	 */
	private void iniciaToast(){
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}
}
