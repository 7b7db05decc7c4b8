/*
 * Runs a two-player domino hand between the user (index 0) and a computer opponent (index 1) on a
 * 16-column board that snakes through five rows, drawing everything with views sized from the
 * screen. Logica holds both hands, the deck and four arrays per board end: last_fila, last_pos,
 * last_valor and last_tipo, where 0 is the left end and 1 the right. Each placement method appends
 * a DTOtablerodomino to log.tablero, moves those end arrays on, and calls actualizaFichasTablero
 * to draw the new entries. actualizaHabla drives the turns: the user plays by touching hand slots,
 * and the opponent plays through siguienteHabla after a TIEMPO delay.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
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
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import dto.DTOnivel;
import dto.DTOresnivel;
import dto.DTOtablerodomino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lista.TerminaItemAdapter;

import log.Logica;
import log.Partida;

import util.Avatares;
import util.NivelSingle;
import util.Util;

public class V_Ind extends Activity {

	private TextView tjug;
	private TextView tespera;
	private TextView tresultado;
	private TextView tinfohabla;
	private TextView ttiempohabla;
	private TextView tnombrehabla;
	private TextView tnumFichas;
	private TextView tnumFichasDeck;
	private TextView tjug1;
	private TextView tinfo1;
	private TextView tinfo2;
	private TextView texito;

	private Button bjug1;
	private ImageView dorso_jug;
	private ImageView dorso_deck;
	private ImageView madero;
	private ImageView mesa;
	private ImageView avatar;
	private ImageView barra;
	private ImageView ihabla;
	private ImageView ijug1;
	private ImageView iexito;

	private ListView listaJugs;

	private Button bsi, bno, bcerrar, baccion, bizquierda, bderecha, bcontinuar;
	private Button baventura;
	private Button bajustes;

	/**
	 * One container per hand slot, rebuilt by pintaMano on every redraw; onTouchEvent hit-tests
	 * these containers' bounds to find which tile the user touched, so the indices here always
	 * match positions in log.mano0.
	 */
	private RelativeLayout[] rel_manos;
	/**
	 * Indexed [slot][0] for the top half image and [slot][1] for the bottom half;
	 * actualizaManoSelecciona and quitaSeleccionadas change the alpha of these to mark which tiles
	 * can be played.
	 */
	private ImageView[][] imas_manos;

	private RelativeLayout relhabla;
	private RelativeLayout relhabla1;
	private RelativeLayout reltermina;
	private RelativeLayout relexito;

	private ProgressBar progreso;

	/**
	 * Single running countdown for the turn clock; iniciaTimer cancels the previous one before
	 * replacing it, so only one timer ever writes to ttiempohabla.
	 */
	private CountDownTimer countDown;

	MediaPlayer mp_exito, mp_carta;

	/**
	 * Delay in milliseconds before the opponent moves and before the epic banner hides; the draw
	 * banner uses half of it. actualizaAjustes sets it to 3000 at normal speed or 1500 at fast
	 * speed.
	 */
	private int TIEMPO = 3000;
	Bitmap bMap, bMapRotate;

	/**
	 * Created once in onCreate and never replaced, so names, avatars and puntos carry over from
	 * hand to hand; habla holds the index, 0 or 1, of the player whose turn it is.
	 */
	private Partida part;
	/**
	 * Replaced by a fresh Logica at the start of each hand; every drawing and placement method
	 * reads the game through this field rather than through a parameter, except pintaMano.
	 */
	private Logica log;

	private Toast toast;

	/**
	 * Shared by the menu, options, adventure and surrender dialogs; opening one reassigns the
	 * field, so a listener that calls dialog.cancel() acts on whichever dialog is current at that
	 * moment.
	 */
	private Dialog dialog;
	/**
	 * Avatar card built on each press of bjug1; the release handler cancels it, which relies on a
	 * press having created it first.
	 */
	private Dialog dialogAvatar;

	private InterstitialAd interstitial;

	/**
	 * Screen size in pixels taken in onCreate; every layout size, margin and text size in this
	 * class is a fraction of these two values.
	 */
	private int myWidth;
	private int myHeight;

	/**
	 * 1-based adventure level read from nivel_ind; niv is taken from index NIVEL_ACTUAL - 1 of the
	 * level list.
	 */
	int NIVEL_ACTUAL;
	private static int DIFICULTAD;
	private SharedPreferences pref;
	/**
	 * 1 while the user may pick a tile by touch. actualizaHabla sets it to 1 on the user's turn
	 * when a tile can be played and to 0 on the opponent's turn, and tocaFicha clears it while the
	 * left/right choice is pending.
	 */
	private int activa;

	private Util util;

	/**
	 * Goals of the current adventure level, loaded by cargaAventuraInicial. A -1 in dif_puntos,
	 * puntos or num_dobles is listed as "-" in the dialogs, and any result that meets
	 * nivelSuperado's other conditions also clears a -1 goal.
	 */
	DTOnivel niv;
	/**
	 * Adventure progress over the hands of the level: hands played, user points, lead over the
	 * opponent, user draws and doubles played. It is created only in adventure mode, so every
	 * access sits behind a check of the aventura preference.
	 */
	DTOresnivel res_nivel;

	/**
	 * Builds the screen, reads the settings, sets up both seats, deals the first hand and starts
	 * its first turn, then loads the ads and, in adventure mode, shows the level goals.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView, so the title bar is
		// removed and fullscreen set before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.v_ind);

		// The screen metrics must be read before init and adjust, because all view sizes derive
		// from myWidth and myHeight.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		myHeight = metrics.heightPixels;
		myWidth = metrics.widthPixels;

		// Settings, adventure progress and the pending move slot (temp_pos and temp_jug) all live
		// in this one preferences file.
		pref = getSharedPreferences(getString(R.string.pref_name),
				Context.MODE_PRIVATE);

		util = new Util(getApplicationContext());

		part = new Partida();

		// Both sound players are created up front; sonidoExitoEpico and sonidoCarta replace them
		// each time they play.
		mp_exito = MediaPlayer.create(V_Ind.this, R.raw.exito_epico);
		mp_carta = MediaPlayer.create(V_Ind.this, R.raw.repart);

		DIFICULTAD = pref.getInt("dificultad", 0);

		// The order matters: init binds the views, adjust sizes them, actualizaAjustes needs mesa
		// from init, and iniciaPartida fills seats 0 and 1 before initJugadores shows the
		// opponent's avatar.
		init();
		adjust();
		actualizaAjustes();
		iniciaPartida();

		initJugadores();
		// Lanza partida
		log = new Logica();
		// Deck setup runs as build, shuffle, generate, deal; pintaMano then lays out mano0, and
		// quienEmpiezaInicial picks who opens.
		log.iniciaFichas();
		log.barajaFichas();
		log.generaFichas();
		log.reparteFichas();

		pintaMano(log);

		part.habla = log.quienEmpiezaInicial();
		// The board is still empty, so this call draws nothing. actualizaHabla then starts the
		// first turn, scheduling the opponent's move if it opens.
		actualizaFichasTablero(log.tablero);

		actualizaHabla();

		// Ads
		final AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The interstitial is requested only once for the activity; terminaPartida shows it only
		// when it has loaded.
		interstitial = new InterstitialAd(V_Ind.this);
		interstitial.setAdUnitId(getString(R.string.ads_intersitial));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

		// In adventure mode the level goals dialog opens over the first hand and res_nivel starts
		// from zeros; outside adventure mode res_nivel keeps its default of null.
		if (pref.getInt("aventura", 0) == 1) {
			cargaAventuraInicial();
			res_nivel = new DTOresnivel(0, 0, 0, 0, 0);
		}

	}

	/**
	 * The menu key is left unhandled. The back key opens the in-game menu instead of leaving,
	 * because returning true without calling super skips the default back action; every other key
	 * is also reported as handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return false;
		else if (keyCode == KeyEvent.KEYCODE_BACK)
			cargaVentanaMenu();

		return true;
	}

	/**
	 * Touches that no view consumed arrive here. Only an ACTION_DOWN during the user's turn is
	 * checked against the hand slots, and the first slot whose bounds contain the point goes to
	 * tocaFicha. The method always returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (activa == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
			int tocada = 0;
			// tocada stops the scan at the first hit, so where bounds overlap the lowest slot
			// index wins.
			for (int i = 0; i < log.mano0.size() && tocada == 0; i++)
				if (event.getY() > rel_manos[i].getTop()
						&& event.getY() < rel_manos[i].getBottom())
					if (event.getX() > rel_manos[i].getLeft()
							&& event.getX() < rel_manos[i].getRight()) {
						tocaFicha(i);
						tocada = 1;
					}
		}

		return false;
	}

	/**
	 * Places fixed tile sequences through colocaFicha with automatic side choice, one script for
	 * each momento from 0 to 17, without touching either hand; any other value places nothing.
	 * Each script opens with 5|5, which takes the empty-board path while last_valor[0] is -1. A
	 * tile that fits both ends goes to a random side, so one script can draw differently on each
	 * run. With up to 19 tiles, the later scripts can run an end past column 0 or 15 and into the
	 * turn branches.
	 */
	public void testInterface(int momento) {
		if (momento == 0) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(4, 2), -1);
			colocaFicha(new DTOdomino(4, 1), -1);
			colocaFicha(new DTOdomino(1, 3), -1);
			colocaFicha(new DTOdomino(6, 3), -1);
		} else if (momento == 1) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 4), -1);
			colocaFicha(new DTOdomino(2, 4), -1);
			colocaFicha(new DTOdomino(2, 6), -1);
			colocaFicha(new DTOdomino(6, 6), -1);
		} else if (momento == 2) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 4), -1);
			colocaFicha(new DTOdomino(2, 4), -1);
			colocaFicha(new DTOdomino(2, 3), -1);
			colocaFicha(new DTOdomino(6, 3), -1);
		} else if (momento == 3) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 4), -1);
			colocaFicha(new DTOdomino(2, 4), -1);
			colocaFicha(new DTOdomino(2, 2), -1);
			colocaFicha(new DTOdomino(2, 3), -1);
			colocaFicha(new DTOdomino(1, 3), -1);
		} else if (momento == 4) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(4, 2), -1);
			colocaFicha(new DTOdomino(4, 4), -1);
		} else if (momento == 5) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 4), -1);
			colocaFicha(new DTOdomino(2, 4), -1);
			colocaFicha(new DTOdomino(2, 1), -1);
			colocaFicha(new DTOdomino(3, 1), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
		} else if (momento == 6) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 3), -1);
			colocaFicha(new DTOdomino(2, 3), -1);
			colocaFicha(new DTOdomino(2, 2), -1);
			colocaFicha(new DTOdomino(2, 0), -1);
		} else if (momento == 7) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(1, 2), -1);
			colocaFicha(new DTOdomino(1, 6), -1);
			colocaFicha(new DTOdomino(6, 6), -1);
			colocaFicha(new DTOdomino(3, 6), -1);
		} else if (momento == 8) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(6, 2), -1);
			colocaFicha(new DTOdomino(6, 1), -1);
			colocaFicha(new DTOdomino(3, 1), -1);
		} else if (momento == 9) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(6, 2), -1);
			colocaFicha(new DTOdomino(6, 1), -1);
			colocaFicha(new DTOdomino(3, 1), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
		} else if (momento == 10) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 1), -1);
			colocaFicha(new DTOdomino(3, 1), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
			colocaFicha(new DTOdomino(3, 6), -1);
			colocaFicha(new DTOdomino(1, 6), -1);
		} else if (momento == 11) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(1, 2), -1);
			colocaFicha(new DTOdomino(1, 1), -1);
			colocaFicha(new DTOdomino(1, 6), -1);
		} else if (momento == 12) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(6, 2), -1);
			colocaFicha(new DTOdomino(6, 1), -1);
			colocaFicha(new DTOdomino(1, 1), -1);
		} else if (momento == 13) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 6), -1);
			colocaFicha(new DTOdomino(6, 2), -1);
			colocaFicha(new DTOdomino(1, 2), -1);
			colocaFicha(new DTOdomino(1, 3), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
		} else if (momento == 14) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(6, 2), -1);
			colocaFicha(new DTOdomino(6, 1), -1);
			colocaFicha(new DTOdomino(1, 1), -1);
			colocaFicha(new DTOdomino(2, 4), -1);
			colocaFicha(new DTOdomino(2, 1), -1);
			colocaFicha(new DTOdomino(3, 1), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(2, 2), -1);
			colocaFicha(new DTOdomino(2, 3), -1);
		} else if (momento == 15) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(4, 2), -1);
			colocaFicha(new DTOdomino(4, 1), -1);
			colocaFicha(new DTOdomino(1, 3), -1);
			colocaFicha(new DTOdomino(6, 3), -1);
			colocaFicha(new DTOdomino(5, 6), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(4, 4), -1);
			colocaFicha(new DTOdomino(3, 4), -1);
			colocaFicha(new DTOdomino(4, 3), -1);
			colocaFicha(new DTOdomino(4, 4), -1);
			colocaFicha(new DTOdomino(4, 6), -1);
			colocaFicha(new DTOdomino(6, 6), -1);
		} else if (momento == 16) {
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(6, 4), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(0, 2), -1);
			colocaFicha(new DTOdomino(0, 4), -1);
			colocaFicha(new DTOdomino(3, 4), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(4, 2), -1);
			colocaFicha(new DTOdomino(4, 4), -1);
			colocaFicha(new DTOdomino(4, 5), -1);
			colocaFicha(new DTOdomino(3, 5), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(1, 2), -1);
			colocaFicha(new DTOdomino(1, 3), -1);
			colocaFicha(new DTOdomino(3, 3), -1);
			colocaFicha(new DTOdomino(3, 2), -1);
			colocaFicha(new DTOdomino(2, 2), -1);
		} else if (momento == 17) {
			// Repeating 6|3 keeps extending whichever end shows a 3 or a 6; with automatic side
			// choice, a copy that fits neither end is dropped by colocaFicha and nothing is
			// placed.
			colocaFicha(new DTOdomino(5, 5), -1);
			colocaFicha(new DTOdomino(5, 4), -1);
			colocaFicha(new DTOdomino(5, 3), -1);
			colocaFicha(new DTOdomino(6, 3), -1);
			colocaFicha(new DTOdomino(6, 3), -1);
			colocaFicha(new DTOdomino(6, 3), -1);
			colocaFicha(new DTOdomino(6, 3), -1);
			colocaFicha(new DTOdomino(6, 3), -1);
		}

	}

	/**
	 * Replays the scripts in sequence. Each call starts a fresh Logica, runs script momento, and
	 * 5000 ms later calls itself with momento + 1, stopping after script 13. Starting at 0
	 * therefore runs scripts 0 to 13, with the last one starting 65 seconds after the first.
	 */
	public void testSimulaFun(final int momento) {
		log = new Logica();
		testInterface(momento);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (momento < 13)
					testSimulaFun(momento + 1);
			}
		}, 5000);
	}

	/**
	 * Applies the speed and table-colour settings. It runs at creation and after each choice in
	 * the speed, colour or sound dialogs; a new TIEMPO only affects delays that are scheduled
	 * after the change.
	 */
	private void actualizaAjustes() {
		if (pref.getInt("velocidad", 0) == 0)
			TIEMPO = 3000;
		else
			TIEMPO = 1500;

		if (pref.getInt("color_mesa", 0) == 0)
			mesa.setImageResource(R.drawable.mesa);
		else
			mesa.setImageResource(R.drawable.mesa_azul);

	}

	/**
	 * Shows the opponent's button and avatar, using the avatar index that iniciaPartida stored in
	 * part.imagenes[1].
	 */
	private void initJugadores() {
		bjug1.setVisibility(View.VISIBLE);
		ijug1.setVisibility(View.VISIBLE);
		ijug1.setImageResource(Avatares.getAvatar(part.imagenes[1]));

	}

	/**
	 * Binds every view of the v_ind layout and attaches the button listeners. Each button swaps to
	 * its pressed background on ACTION_DOWN and acts on ACTION_UP, returning false so the button's
	 * own touch handling still runs.
	 */
	private void init() {

		iniciaToast();

		progreso = (ProgressBar) findViewById(R.id.progreso);

		relhabla = (RelativeLayout) findViewById(R.id.relhabla);
		relhabla1 = (RelativeLayout) findViewById(R.id.relhabla1);
		reltermina = (RelativeLayout) findViewById(R.id.reltermina);
		relexito = (RelativeLayout) findViewById(R.id.relexito);

		listaJugs = (ListView) findViewById(R.id.listaJugs);

		tjug = (TextView) findViewById(R.id.tjug);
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
		// bsi answers the result screen's question by starting the next hand; the scores in part
		// are kept.
		bsi.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bsi.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsi.setBackgroundResource(R.drawable.boton_verde_rect);
					nuevaPartida();
				}

				return false;
			}
		});

		bno = (Button) findViewById(R.id.bno);
		bno.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bno.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bno.setBackgroundResource(R.drawable.boton_rojo_rect);
					// In adventure mode leaving counts as giving up a try, so the surrender dialog
					// is shown instead of closing the screen.
					if (pref.getInt("aventura", 0) == 1)
						cargaVentanaRendirse();
					else {
						V_Ind.this.overridePendingTransition(
								R.drawable.fadein, R.drawable.fadeout);
						V_Ind.this.finish();
					}
				}

				return false;
			}
		});

		bjug1 = (Button) findViewById(R.id.bjug1);
		bjug1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The card stays open only while the finger is down. dialogAvatar.cancel() on
				// release uses the dialog created by the matching press.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bjug1.setBackgroundResource(R.drawable.customshapedark_press);
					cargaVentanaAvatar(1);
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bjug1.setBackgroundResource(R.drawable.customshapedark);
					dialogAvatar.cancel();
				}

				return false;
			}
		});

		baccion = (Button) findViewById(R.id.baccion);
		baccion.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					baccion.setBackgroundResource(R.drawable.boton_azul_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					baccion.setBackgroundResource(R.drawable.boton_azul_rect);
					// A user draw counts toward res_nivel.nrobar only in adventure mode, where
					// res_nivel exists. After drawing, the hand is redrawn and actualizaHabla
					// re-checks the same turn, since habla is not changed.
					if (pref.getInt("aventura", 0) == 1)
						res_nivel.nrobar++;
					log.robaMazo(0);
					pintaMano(log);
					actualizaHabla();

				}
				return false;
			}
		});

		// bizquierda and bderecha complete a move that tocaFicha left pending because the tile
		// fits both ends; they are visible only during that choice.
		bizquierda = (Button) findViewById(R.id.bizquierda);
		bizquierda.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bizquierda
							.setBackgroundResource(R.drawable.boton_azul_izq_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bizquierda.setBackgroundResource(R.drawable.boton_azul_izq);
					tocaIzquierda();
				}
				return false;
			}
		});

		bderecha = (Button) findViewById(R.id.bderecha);
		bderecha.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bderecha
							.setBackgroundResource(R.drawable.boton_azul_der_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bderecha.setBackgroundResource(R.drawable.boton_azul_der);
					tocaDerecha();
				}
				return false;
			}
		});

		// bcerrar opens the same in-game menu as the back key, rather than closing the screen
		// directly.
		bcerrar = (Button) findViewById(R.id.bcerrar);
		bcerrar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcerrar.setBackgroundResource(R.drawable.boton_cerrar);
					cargaVentanaMenu();
				}
				return false;
			}
		});

		// The options dialog changes apply to the running game at once through actualizaAjustes or
		// the sonido preference.
		bajustes = (Button) findViewById(R.id.bajustes);
		bajustes.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bajustes.setBackgroundResource(R.drawable.boton_opciones_rect);
					cargaVentanaOpciones();
				}
				return false;
			}
		});

		// Shows the current level's progress; the button is visible only in adventure mode, where
		// niv and res_nivel exist.
		baventura = (Button) findViewById(R.id.baventura);
		baventura.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					baventura.setBackgroundResource(R.drawable.boton_aventura_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					baventura.setBackgroundResource(R.drawable.boton_aventura);
					cargaAventura();
				}
				return false;
			}
		});

		// Visible only after the last hand of an adventure level, where it replaces the yes and no
		// buttons; it closes the activity.
		bcontinuar = (Button) findViewById(R.id.bcontinuar);
		bcontinuar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bcontinuar.setBackgroundResource(R.drawable.boton_naranja_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcontinuar.setBackgroundResource(R.drawable.boton_naranja_rect);
					V_Ind.this.overridePendingTransition(R.drawable.fadein,
							R.drawable.fadeout);
					V_Ind.this.finish();
				}
				return false;
			}
		});

	}

	/**
	 * Sizes and positions every game view from the screen size and sets the fonts. For a 1080 x
	 * 1920 screen the top bar is 1080 x 137, the table below it is 1080 x 1188 ((1920 / 35) * 22 =
	 * 54 * 22), and each of the three top-right buttons is 90 x 106.
	 */
	private void adjust() {
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF");
		Typeface font_fun = Typeface.createFromAsset(getAssets(),
				"fonts/Comix.ttf");

		// The user's avatar is one ninth of the width by one fourteenth of the height, the same
		// height as the top bar, and tjug sits to its right.
		LayoutParams params2 = new LayoutParams(myWidth / 9, myHeight / 14);
		avatar.setLayoutParams(params2);
		LayoutParams params1 = new LayoutParams(tjug.getLayoutParams());
		params1.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		params1.leftMargin = myWidth / 50;
		params1.topMargin = myHeight / 80;
		tjug.setLayoutParams(params1);
		// Text sizes are given in pixels as a share of the width; 6 % of 1080 is 64 px, and other
		// labels here use 4 to 9 %.
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tjug.setTypeface(font);

		params2 = new LayoutParams(myWidth / 12, myHeight / 18);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.topMargin = myHeight / 140;
		params2.rightMargin = myWidth / 100;
		bcerrar.setLayoutParams(params2);

		params2 = new LayoutParams(myWidth / 12, myHeight / 18);
		// The top-bar buttons step left by one button width plus one gap: with myWidth 1080 that
		// is (90 + 10) * 2 = 200, so bajustes starts at x 880, and baventura, three steps in, at
		// 780. bcerrar sits against the right edge.
		params2.leftMargin = myWidth - (myWidth / 12 + myWidth / 100) * 2;
		params2.topMargin = myHeight / 140;
		params2.rightMargin = myWidth / 100;
		bajustes.setLayoutParams(params2);

		params2 = new LayoutParams(myWidth / 12, myHeight / 18);
		params2.leftMargin = myWidth - (myWidth / 12 + myWidth / 100) * 3;
		params2.topMargin = myHeight / 140;
		params2.rightMargin = myWidth / 100;
		baventura.setLayoutParams(params2);
		// The adventure button exists only in adventure mode, because cargaAventura reads niv and
		// res_nivel, which are set up only then.
		if (pref.getInt("aventura", 0) == 0)
			baventura.setVisibility(View.GONE);
		else
			baventura.setVisibility(View.VISIBLE);

		params2 = new LayoutParams(myWidth, myHeight / 14);
		barra.setLayoutParams(params2);

		params2 = new LayoutParams(myWidth, (myHeight / 35) * 22);
		params2.addRule(RelativeLayout.BELOW, barra.getId());
		mesa.setLayoutParams(params2);

		// Back of the opponent's hand, one tile wide and two tall; tnumFichas beside it shows how
		// many tiles mano1 holds.
		params2 = new LayoutParams(myWidth / 20, (myWidth / 20) * 2);
		params2.addRule(RelativeLayout.BELOW, barra.getId());
		params2.topMargin = myHeight / 80;
		params2.leftMargin = myWidth / 3;
		dorso_jug.setLayoutParams(params2);

		params1 = new LayoutParams(tnumFichas.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, barra.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, dorso_jug.getId());
		params1.topMargin = myHeight / 55;
		params1.leftMargin = myWidth / 30;
		tnumFichas.setLayoutParams(params1);
		tnumFichas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tnumFichas.setTypeface(font);

		// The deck back is a little larger than a hand tile: width w/20 + w/80 and height w/10 +
		// w/40. tnumFichasDeck beside it shows the tiles left to draw.
		params2 = new LayoutParams((myWidth / 20) + (myWidth / 40) / 2,
				(myWidth / 20) * 2 + myWidth / 40);
		params2.addRule(RelativeLayout.BELOW, barra.getId());
		params2.topMargin = myHeight / 80;
		params2.leftMargin = (myWidth / 5) * 4;
		dorso_deck.setLayoutParams(params2);

		params1 = new LayoutParams(tnumFichasDeck.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, barra.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, dorso_deck.getId());
		params1.topMargin = myHeight / 45;
		params1.leftMargin = myWidth / 50;
		tnumFichasDeck.setLayoutParams(params1);
		tnumFichasDeck.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6
				/ 100);
		tnumFichasDeck.setTypeface(font);

		params2 = new LayoutParams(myWidth, myHeight / 2);
		params2.addRule(RelativeLayout.BELOW, mesa.getId());
		madero.setLayoutParams(params2);

		params1 = new LayoutParams(tespera.getLayoutParams());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, listaJugs.getId());
		params1.topMargin = myHeight / 40;
		tespera.setLayoutParams(params1);
		tespera.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tespera.setTypeface(font);

		params1 = new LayoutParams(tresultado.getLayoutParams());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, barra.getId());
		params1.topMargin = myHeight / 20;
		tresultado.setLayoutParams(params1);
		tresultado.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tresultado.setTypeface(font);

		params2 = new LayoutParams((myWidth / 3) * 2, myHeight / 4
				+ myHeight / 30);
		params2.addRule(RelativeLayout.BELOW, barra.getId());
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.topMargin = myHeight / 8;
		listaJugs.setLayoutParams(params2);

		// The turn panel shares the row under the table with baccion: baccion takes the left two
		// thirds and relhabla the right third.
		params2 = new LayoutParams(myWidth / 3, myHeight / 8);
		params2.leftMargin = (myWidth / 3) * 2;
		params2.addRule(RelativeLayout.BELOW, mesa.getId());
		relhabla.setLayoutParams(params2);

		params2 = new LayoutParams(myWidth / 3, myHeight / 8);
		relhabla1.setLayoutParams(params2);

		params2 = new LayoutParams(myWidth / 10, myWidth / 10);
		params2.leftMargin = myWidth / 60;
		params2.topMargin = myHeight / 80;
		ihabla.setLayoutParams(params2);
		ihabla.setVisibility(View.INVISIBLE);

		params1 = new LayoutParams(myWidth / 3, tinfohabla.getLayoutParams().height);
		params1.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
		params1.leftMargin = myWidth / 60;
		tinfohabla.setLayoutParams(params1);
		tinfohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 4 / 100);
		tinfohabla.setVisibility(View.INVISIBLE);
		tinfohabla.setTypeface(font);

		params1 = new LayoutParams(myWidth / 3, ttiempohabla.getLayoutParams().height);
		params1.addRule(RelativeLayout.BELOW, tinfohabla.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
		params1.leftMargin = myWidth / 60;
		params1.topMargin = myHeight / 80;
		ttiempohabla.setLayoutParams(params1);
		ttiempohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 4 / 100);
		ttiempohabla.setVisibility(View.INVISIBLE);
		ttiempohabla.setTypeface(font);

		params1 = new LayoutParams(myWidth / 3, tnombrehabla.getLayoutParams().height);
		params1.addRule(RelativeLayout.BELOW, ihabla.getId());
		params1.leftMargin = myWidth / 60;
		tnombrehabla.setLayoutParams(params1);
		tnombrehabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 4 / 100);
		tnombrehabla.setVisibility(View.INVISIBLE);
		tnombrehabla.setTypeface(font);

		params2 = new LayoutParams(myWidth / 8, myWidth / 8);
		params2.addRule(RelativeLayout.BELOW, barra.getId());
		params2.leftMargin = myWidth / 8;
		bjug1.setLayoutParams(params2);

		params2 = new LayoutParams(myWidth / 8, myWidth / 8);
		params2.addRule(RelativeLayout.BELOW, barra.getId());
		params2.leftMargin = myWidth / 8;
		ijug1.setLayoutParams(params2);

		params1 = new LayoutParams(myWidth / 4, myWidth / 8);
		params1.addRule(RelativeLayout.BELOW, barra.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, bjug1.getId());
		tjug1.setLayoutParams(params1);
		tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tjug1.setGravity(Gravity.CENTER);
		tjug1.setTypeface(font);

		params2 = new LayoutParams((myWidth / 3) * 2, myHeight / 8);
		params2.addRule(RelativeLayout.BELOW, mesa.getId());
		baccion.setLayoutParams(params2);
		baccion.setPadding(0, 0, 0, myHeight / 60);
		baccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 7 / 100);
		baccion.setTypeface(font);

		// The left and right choice buttons split baccion's width in half and stay hidden until
		// tocaFicha needs the user to pick an end.
		params2 = new LayoutParams((myWidth / 3) * 2 / 2, myHeight / 8);
		params2.addRule(RelativeLayout.BELOW, mesa.getId());
		bizquierda.setLayoutParams(params2);
		bizquierda.setPadding(0, 0, 0, myHeight / 50);
		bizquierda.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 9 / 100);
		bizquierda.setTypeface(font);
		bizquierda.setVisibility(View.GONE);

		params2 = new LayoutParams((myWidth / 3) * 2 / 2, myHeight / 8);
		params2.addRule(RelativeLayout.BELOW, mesa.getId());
		params2.addRule(RelativeLayout.RIGHT_OF, bizquierda.getId());
		bderecha.setLayoutParams(params2);
		bderecha.setPadding(0, 0, 0, myHeight / 50);
		bderecha.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 9 / 100);
		bderecha.setTypeface(font);
		bderecha.setVisibility(View.GONE);

		params2 = new LayoutParams(myWidth / 14, myWidth / 14);
		params2.addRule(RelativeLayout.BELOW, barra.getId());
		params2.leftMargin = myWidth / 40;
		params2.topMargin = myWidth / 40;
		progreso.setLayoutParams(params2);
		progreso.setVisibility(View.GONE);

		// Result panel under tespera, hidden until terminaPartida shows it and hidden again by
		// nuevaPartida.
		params2 = new LayoutParams((myWidth / 3) * 2, myHeight / 4);
		params2.addRule(RelativeLayout.BELOW, tespera.getId());
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.topMargin = myWidth / 40;
		reltermina.setLayoutParams(params2);
		reltermina.setVisibility(View.GONE);

		params2 = new LayoutParams(myWidth / 3 - myWidth / 50, myHeight / 10);
		bsi.setLayoutParams(params2);
		bsi.setPadding(0, 0, 0, myHeight / 60);
		bsi.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bsi.setTypeface(font);

		params2 = new LayoutParams(myWidth / 3 - myWidth / 50, myHeight / 10);
		params2.addRule(RelativeLayout.RIGHT_OF, bsi.getId());
		params2.leftMargin = myWidth / 25;
		bno.setLayoutParams(params2);
		bno.setPadding(0, 0, 0, myHeight / 60);
		bno.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bno.setTypeface(font);

		params2 = new LayoutParams((myWidth / 3) * 2, myHeight / 10);
		bcontinuar.setLayoutParams(params2);
		bcontinuar.setPadding(0, 0, 0, myHeight / 60);
		bcontinuar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bcontinuar.setTypeface(font);

		params1 = new LayoutParams(tinfo1.getLayoutParams());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.topMargin = myHeight / 4;
		tinfo1.setLayoutParams(params1);
		tinfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 8 / 100);
		tinfo1.setTypeface(font_fun);
		tinfo1.setGravity(Gravity.CENTER);
		tinfo1.setVisibility(View.GONE);
		// A vertical gradient over the first 250 px is painted into tinfo1's text. tinfo2 gets the
		// same position, size and font without the gradient.
		int[] colors = { Color.parseColor("#AE8913"), Color.parseColor("#FFEEB5") };
		float[] pos = { 0f, 1.0f };
		Shader shader1 = new LinearGradient(0, 0, 0, 250, colors, pos, Shader.TileMode.CLAMP);
		tinfo1.getPaint().setShader(shader1);

		params1 = new LayoutParams(tinfo2.getLayoutParams());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.topMargin = myHeight / 4;
		tinfo2.setLayoutParams(params1);
		tinfo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 8 / 100);
		tinfo2.setTypeface(font_fun);
		tinfo2.setGravity(Gravity.CENTER);
		tinfo2.setVisibility(View.GONE);

		// Strip with the user's avatar and name, shown under the epic banner by
		// animacionExitoEpico.
		params2 = new LayoutParams(myWidth / 2, myWidth / 8);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.addRule(RelativeLayout.BELOW, tinfo2.getId());
		relexito.setLayoutParams(params2);
		relexito.setGravity(Gravity.CENTER);
		relexito.setVisibility(View.GONE);

		params2 = new LayoutParams(myWidth / 8, myWidth / 8);
		iexito.setLayoutParams(params2);

		params1 = new LayoutParams(texito.getLayoutParams());
		params1.topMargin = myHeight / 75;
		params1.addRule(RelativeLayout.RIGHT_OF, iexito.getId());
		texito.setLayoutParams(params1);
		texito.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 8 / 100);
		texito.setTypeface(font);

		// The top bar and its controls are raised last, so board and hand views never cover them.
		barra.bringToFront();
		avatar.bringToFront();
		tjug.bringToFront();
		avatar.bringToFront();
		bcerrar.bringToFront();
		bajustes.bringToFront();
		baventura.bringToFront();
	}

	/**
	 * Draws board entries by state. pintado 0 means not yet shown: its cells are placed, given
	 * face images and marked 1. pintado 1 is skipped. pintado -1, set by terminaPartida, hides the
	 * cells and makes their half images visible again. Each entry lists parallel values per cell
	 * in posiciones, fila, tipo and valores. Types below 2 are ordinary cells in a row; types 2 to
	 * 5 are the four turn pieces, each with one fixed view.
	 */
	private void actualizaFichasTablero(ArrayList<DTOtablerodomino> tablero) {

		for (int i = 0; i < tablero.size(); i++) {

			// Marking the entry 1 before drawing means each entry is drawn only once, so the calls
			// after every move only add the newest tile.
			if (tablero.get(i).pintado == 0) {
				tablero.get(i).pintado = 1;
				log.tablero.set(i, tablero.get(i));

				// pinto todo
				RelativeLayout rel_ficha;
				ImageView rel_top, rel_mid, rel_bot;
				LayoutParams params;

				// Row 0 sits at altura_tablero, and rows 1 to 4 are offset by two or four cell
				// heights. For 1080 x 1920, a cell side of 67 and altura 480 + 64 = 544 give row
				// tops of 544, 410 (row 1), 678 (row 2), 276 (row 3) and 812 (row 4). Any other
				// fila value falls back to row 0's height.
				int altura_tablero = (myHeight / 4) + myHeight / 30;

				for (int j = 0; j < tablero.get(i).posiciones.size(); j++) {
					// An ordinary cell is one column wide and two tall. Column x starts at x *
					// (myWidth / 16), so posiciones runs from 0 to 15.
					if (tablero.get(i).tipo.get(j) < 2) {
						// View ids are looked up by name at run time, so the layout must define
						// rel_ficha, rel_top, rel_mid and rel_bot views for every row and column
						// used; otherwise findViewById returns null here.
						rel_ficha = (RelativeLayout) findViewById(getResources()
								.getIdentifier(
										"rel_ficha"
												+ tablero.get(i).fila
														.get(j)
												+ "_"
												+ tablero.get(i).posiciones
														.get(j),
										"id", getPackageName()));
						params = new LayoutParams(myWidth / 16, (myWidth / 16) * 2);
						params.leftMargin = (myWidth / 16) * tablero.get(i).posiciones.get(j);
						if (tablero.get(i).fila.get(j) == 1)
							params.topMargin = altura_tablero - (myWidth / 16) * 2;
						else if (tablero.get(i).fila.get(j) == 2)
							params.topMargin = altura_tablero + (myWidth / 16) * 2;
						else if (tablero.get(i).fila.get(j) == 3)
							params.topMargin = altura_tablero - (myWidth / 16) * 4;
						else if (tablero.get(i).fila.get(j) == 4)
							params.topMargin = altura_tablero + (myWidth / 16) * 4;
						else
							params.topMargin = altura_tablero;
						rel_ficha.setLayoutParams(params);
						rel_ficha.setVisibility(View.VISIBLE);

						rel_top = (ImageView) findViewById(getResources()
								.getIdentifier(
										"rel_top"
												+ tablero.get(i).fila
														.get(j)
												+ "_"
												+ tablero.get(i).posiciones
														.get(j),
										"id", getPackageName()));
						params = new LayoutParams(myWidth / 16, myWidth / 16);
						rel_top.setLayoutParams(params);

						rel_top.setImageDrawable(getResources().getDrawable(
								getResources().getIdentifier(
										"cara"
												+ tablero.get(i).valores
														.get(j), "drawable",
										getPackageName())));
						// tipo 0 shows only the middle image, a single half lying along the row.
						// tipo 1 shows top and bottom with the same value, a double standing
						// across the row, and hides the middle.
						if (tablero.get(i).tipo.get(j) == 0)
							rel_top.setVisibility(View.INVISIBLE);

						rel_mid = (ImageView) findViewById(getResources()
								.getIdentifier(
										"rel_mid"
												+ tablero.get(i).fila
														.get(j)
												+ "_"
												+ tablero.get(i).posiciones
														.get(j),
										"id", getPackageName()));
						params = new LayoutParams(myWidth / 16, myWidth / 16);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						rel_mid.setLayoutParams(params);
						rel_mid.setImageDrawable(getResources().getDrawable(
								getResources().getIdentifier(
										"cara"
												+ tablero.get(i).valores
														.get(j), "drawable",
										getPackageName())));
						// The first cell of each turned row keeps the upright face: row 1 at
						// column 0, rows 2 and 3 at column 15, and row 4 at column 0. Every other
						// middle image goes through giraFicha.
						if ((tablero.get(i).fila.get(j) == 1 && tablero.get(i).posiciones.get(j) == 0)
								|| (tablero.get(i).fila.get(j) == 2 && tablero.get(i).posiciones
										.get(j) == 15)
								|| (tablero.get(i).fila.get(j) == 3 && tablero.get(i).posiciones
										.get(j) == 15)
								|| (tablero.get(i).fila.get(j) == 4 && tablero.get(i).posiciones
										.get(j) == 0)) {
							// En los extremos no se gira
						} else
							giraFicha(rel_mid,
									"cara"
											+ tablero.get(i).valores
													.get(j));

						if (tablero.get(i).tipo.get(j) == 1)
							rel_mid.setVisibility(View.INVISIBLE);

						rel_bot = (ImageView) findViewById(getResources()
								.getIdentifier(
										"rel_bot"
												+ tablero.get(i).fila
														.get(j)
												+ "_"
												+ tablero.get(i).posiciones
														.get(j),
										"id", getPackageName()));
						params = new LayoutParams(myWidth / 16, myWidth / 16);
						// rel_bot goes below rel_top and rel_mid is centred vertically, so a cell
						// two faces tall shows either the pair or the single middle face.
						params.addRule(RelativeLayout.BELOW, rel_top.getId());
						rel_bot.setLayoutParams(params);
						rel_bot.setImageDrawable(getResources().getDrawable(
								getResources().getIdentifier(
										"cara"
												+ tablero.get(i).valores
														.get(j), "drawable",
										getPackageName())));

						if (tablero.get(i).tipo.get(j) == 0)
							rel_bot.setVisibility(View.INVISIBLE);
					}

					else if (tablero.get(i).tipo.get(j) == 2) { // NEXO_0
						rel_ficha = (RelativeLayout) findViewById(getResources()
								.getIdentifier("rel_ficha_nexo_0", "id",
										getPackageName()));
						params = new LayoutParams(myWidth / 16, (myWidth / 16) * 2);
						// Nexo 0 has no left margin, so it always sits in column 0. Nexo 0 and
						// nexo 2 sit one and three cell heights above row 0, and nexo 1 and nexo 3
						// one and three below, each halfway between the two rows it joins.
						params.topMargin = altura_tablero - myWidth / 16;
						rel_ficha.setLayoutParams(params);
						rel_ficha.setVisibility(View.VISIBLE);

						rel_mid = (ImageView) findViewById(getResources()
								.getIdentifier("rel_mid_nexo_0", "id",
										getPackageName()));
						params = new LayoutParams(myWidth / 16, myWidth / 16);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						rel_mid.setLayoutParams(params);
						// Turn pieces only get their middle face set; their other images are left
						// as the layout defines them.
						rel_mid.setImageDrawable(getResources().getDrawable(
								getResources().getIdentifier(
										"cara"
												+ tablero.get(i).valores
														.get(j), "drawable",
										getPackageName())));
					}

					else if (tablero.get(i).tipo.get(j) == 3) { // NEXO_1
						rel_ficha = (RelativeLayout) findViewById(getResources()
								.getIdentifier("rel_ficha_nexo_1", "id",
										getPackageName()));
						params = new LayoutParams(myWidth / 16, (myWidth / 16) * 2);
						params.topMargin = altura_tablero + myWidth / 16;
						params.leftMargin = (myWidth / 16) * tablero.get(i).posiciones.get(j);
						rel_ficha.setLayoutParams(params);
						rel_ficha.setVisibility(View.VISIBLE);

						rel_mid = (ImageView) findViewById(getResources()
								.getIdentifier("rel_mid_nexo_1", "id",
										getPackageName()));
						params = new LayoutParams(myWidth / 16, myWidth / 16);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						rel_mid.setLayoutParams(params);
						rel_mid.setImageDrawable(getResources().getDrawable(
								getResources().getIdentifier(
										"cara"
												+ tablero.get(i).valores
														.get(j), "drawable",
										getPackageName())));
					}

					else if (tablero.get(i).tipo.get(j) == 4) { // NEXO_2
						rel_ficha = (RelativeLayout) findViewById(getResources()
								.getIdentifier("rel_ficha_nexo_2", "id",
										getPackageName()));
						params = new LayoutParams(myWidth / 16, (myWidth / 16) * 2);
						params.topMargin = altura_tablero - (myWidth / 16) * 3;
						params.leftMargin = (myWidth / 16) * tablero.get(i).posiciones.get(j);
						rel_ficha.setLayoutParams(params);
						rel_ficha.setVisibility(View.VISIBLE);

						rel_mid = (ImageView) findViewById(getResources()
								.getIdentifier("rel_mid_nexo_2", "id",
										getPackageName()));
						params = new LayoutParams(myWidth / 16, myWidth / 16);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						rel_mid.setLayoutParams(params);
						rel_mid.setImageDrawable(getResources().getDrawable(
								getResources().getIdentifier(
										"cara"
												+ tablero.get(i).valores
														.get(j), "drawable",
										getPackageName())));
					}

					else if (tablero.get(i).tipo.get(j) == 5) { // NEXO_3
						rel_ficha = (RelativeLayout) findViewById(getResources()
								.getIdentifier("rel_ficha_nexo_3", "id",
										getPackageName()));
						params = new LayoutParams(myWidth / 16, (myWidth / 16) * 2);
						params.topMargin = altura_tablero + (myWidth / 16) * 3;
						params.leftMargin = (myWidth / 16) * tablero.get(i).posiciones.get(j);
						rel_ficha.setLayoutParams(params);
						rel_ficha.setVisibility(View.VISIBLE);

						rel_mid = (ImageView) findViewById(getResources()
								.getIdentifier("rel_mid_nexo_3", "id",
										getPackageName()));
						params = new LayoutParams(myWidth / 16, myWidth / 16);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						rel_mid.setLayoutParams(params);
						rel_mid.setImageDrawable(getResources().getDrawable(
								getResources().getIdentifier(
										"cara"
												+ tablero.get(i).valores
														.get(j), "drawable",
										getPackageName())));
					}
				}
			}

			else if (tablero.get(i).pintado == -1) {
				// Reset after a finished hand: the containers are hidden and the half images made
				// visible again, undoing the per-tipo hiding so the next drawing of these views
				// starts from a known state.
				RelativeLayout rel_fich;
				ImageView rel_top, rel_mid, rel_bot;

				for (int j = 0; j < tablero.get(i).posiciones.size(); j++) {
					if (tablero.get(i).tipo.get(j) < 2) { // NORMAL
						rel_fich = (RelativeLayout) findViewById(getResources()
								.getIdentifier(
										"rel_ficha"
												+ tablero.get(i).fila
														.get(j)
												+ "_"
												+ tablero.get(i).posiciones
														.get(j),
										"id", getPackageName()));
						rel_fich.setVisibility(View.GONE);

						rel_top = (ImageView) findViewById(getResources()
								.getIdentifier(
										"rel_top"
												+ tablero.get(i).fila
														.get(j)
												+ "_"
												+ tablero.get(i).posiciones
														.get(j),
										"id", getPackageName()));
						rel_top.setVisibility(View.VISIBLE);

						rel_mid = (ImageView) findViewById(getResources()
								.getIdentifier(
										"rel_mid"
												+ tablero.get(i).fila
														.get(j)
												+ "_"
												+ tablero.get(i).posiciones
														.get(j),
										"id", getPackageName()));
						rel_mid.setVisibility(View.VISIBLE);

						rel_bot = (ImageView) findViewById(getResources()
								.getIdentifier(
										"rel_bot"
												+ tablero.get(i).fila
														.get(j)
												+ "_"
												+ tablero.get(i).posiciones
														.get(j),
										"id", getPackageName()));
						rel_bot.setVisibility(View.VISIBLE);
					}

					else if (tablero.get(i).tipo.get(j) == 2) { // NEXO_0
						rel_fich = (RelativeLayout) findViewById(getResources()
								.getIdentifier("rel_ficha_nexo_0", "id",
										getPackageName()));
						rel_fich.setVisibility(View.GONE);
					}

					else if (tablero.get(i).tipo.get(j) == 3) { // NEXO_1
						rel_fich = (RelativeLayout) findViewById(getResources()
								.getIdentifier("rel_ficha_nexo_1", "id",
										getPackageName()));
						rel_fich.setVisibility(View.GONE);
					}

					else if (tablero.get(i).tipo.get(j) == 4) { // NEXO_2
						rel_fich = (RelativeLayout) findViewById(getResources()
								.getIdentifier("rel_ficha_nexo_2", "id",
										getPackageName()));
						rel_fich.setVisibility(View.GONE);
					}

					else if (tablero.get(i).tipo.get(j) == 5) { // NEXO_3
						rel_fich = (RelativeLayout) findViewById(getResources()
								.getIdentifier("rel_ficha_nexo_3", "id",
										getPackageName()));
						rel_fich.setVisibility(View.GONE);
					}

				}
			}
		}
	}

	/**
	 * Lays out the user's hand in slots rel_mano0 to rel_mano19: tiles 0 to 9 in one row and 10 to
	 * 19 in a second row below. Each slot is w/14 wide, twice as tall, and shows its tile's top
	 * and bottom faces. The arrays are rebuilt on each call and hold 20 slots, so the hand must
	 * stay at 20 tiles or fewer. Slots past the hand size are left alone, so callers hide a freed
	 * slot themselves.
	 */
	private void pintaMano(Logica log) {

		imas_manos = new ImageView[20][2];
		rel_manos = new RelativeLayout[20];

		for (int i = 0; i < log.mano0.size(); i++) {
			if (i < 10) {
				rel_manos[i] = (RelativeLayout) findViewById(getResources()
						.getIdentifier("rel_mano" + i, "id", getPackageName()));
				LayoutParams params = new LayoutParams(myWidth / 14, (myWidth / 14) * 2);
				params.topMargin = (myHeight / 2) + myWidth / 55;
				// Slot i starts at w/20 + (w/56 + w/14) * i. With myWidth 1080 that is 54 + 96 *
				// i, so slot 3 starts at 342 and slot 9 at 918.
				params.leftMargin = (myWidth / 20)
						+ ((myWidth / 56) + myWidth / 14) * i;
				rel_manos[i].setLayoutParams(params);
				rel_manos[i].setVisibility(View.VISIBLE);

				ImageView rel_top = (ImageView) findViewById(getResources()
						.getIdentifier("rel_top" + i, "id", getPackageName()));
				params = new LayoutParams(myWidth / 14, myWidth / 14);
				rel_top.setLayoutParams(params);
				rel_top.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier(
								"cara" + log.mano0.get(i).top, "drawable",
								getPackageName())));
				// The slot's images are kept in imas_manos so the highlighting methods can change
				// their alpha later.
				imas_manos[i][0] = rel_top;

				ImageView rel_bot = (ImageView) findViewById(getResources()
						.getIdentifier("rel_bot" + i, "id", getPackageName()));
				params = new LayoutParams(myWidth / 14, myWidth / 14);
				params.topMargin = myWidth / 14;
				rel_bot.setLayoutParams(params);
				rel_bot.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier(
								"cara" + log.mano0.get(i).bot, "drawable",
								getPackageName())));
				imas_manos[i][1] = rel_bot;
			} else {
				rel_manos[i] = (RelativeLayout) findViewById(getResources()
						.getIdentifier("rel_mano" + i, "id", getPackageName()));
				LayoutParams params = new LayoutParams(myWidth / 14, (myWidth / 14) * 2);
				// The second row drops by two tile heights plus a small gap, w/125 + 2 * (w/14) =
				// 8 + 154 = 162 px at myWidth 1080. i % 10 reuses the first row's columns.
				params.topMargin = (myHeight / 2) + myWidth / 55 + myWidth / 125 + (myWidth / 14) * 2;
				params.leftMargin = (myWidth / 20)
						+ ((myWidth / 56) + myWidth / 14) * (i % 10);
				rel_manos[i].setLayoutParams(params);
				rel_manos[i].setVisibility(View.VISIBLE);

				ImageView rel_top = (ImageView) findViewById(getResources()
						.getIdentifier("rel_top" + i, "id", getPackageName()));
				params = new LayoutParams(myWidth / 14, myWidth / 14);
				rel_top.setLayoutParams(params);
				rel_top.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier(
								"cara" + log.mano0.get(i).top, "drawable",
								getPackageName())));
				imas_manos[i][0] = rel_top;

				ImageView rel_bot = (ImageView) findViewById(getResources()
						.getIdentifier("rel_bot" + i, "id", getPackageName()));
				params = new LayoutParams(myWidth / 14, myWidth / 14);
				params.topMargin = myWidth / 14;
				rel_bot.setLayoutParams(params);
				rel_bot.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier(
								"cara" + log.mano0.get(i).bot, "drawable",
								getPackageName())));
				imas_manos[i][1] = rel_bot;
			}
		}

	}

	/**
	 * Uses the quarter-turned drawable cara<n>_gira for faces 2, 3 and 6, and the ordinary
	 * drawable for every other face. cara is the full drawable name, such as "cara3".
	 */
	public void giraFicha(ImageView rel_aux, String cara) {
		if (cara.equals("cara6")) {
			rel_aux.setImageDrawable(getResources().getDrawable(
					getResources()
							.getIdentifier(cara + "_gira", "drawable",
									getPackageName())));
		} else if (cara.equals("cara3")) {
			rel_aux.setImageDrawable(getResources().getDrawable(
					getResources()
							.getIdentifier(cara + "_gira", "drawable",
									getPackageName())));
		} else if (cara.equals("cara2")) {
			rel_aux.setImageDrawable(getResources().getDrawable(
					getResources()
							.getIdentifier(cara + "_gira", "drawable",
									getPackageName())));
		} else {
			rel_aux.setImageDrawable(getResources().getDrawable(
					getResources()
							.getIdentifier(cara, "drawable",
									getPackageName())));
		}
	}

	/**
	 * Starts the turn of part.habla. It refreshes the opponent and deck counters, shows whose turn
	 * it is and restarts the clock. On the user's turn it highlights playable tiles and enables
	 * touch, shows the draw button, or ends a blocked hand. On the opponent's turn it disables
	 * touch and posts siguienteHabla after TIEMPO ms, which calls back here until the turn passes
	 * or the hand ends.
	 */
	private void actualizaHabla() {
		tnumFichas.setText("" + log.mano1.size());
		// The deck label is 28 minus log.indiceActual; for example indiceActual 14 shows "x14".
		tnumFichasDeck.setText("x" + (28 - log.indiceActual));

		tinfohabla.setVisibility(View.VISIBLE);
		tnombrehabla.setVisibility(View.VISIBLE);
		ihabla.setVisibility(View.VISIBLE);

		// MARCO el timer
		if (part.habla != 0)
			ttiempohabla.setVisibility(View.VISIBLE);
		else
			ttiempohabla.setVisibility(View.INVISIBLE);

		// MUESTRO A QUIEN LE TOCA
		tinfohabla.setText(getString(R.string.l_habla));
		tnombrehabla.setText(part.nombres[part.habla]);
		// An image index of -1 means the seat has no avatar, and the sombra drawable is shown
		// instead.
		int imagen = part.imagenes[part.habla];

		if (imagen != -1)
			ihabla.setImageResource(Avatares.getAvatar(imagen));
		else
			ihabla.setImageResource(R.drawable.sombra);

		// The label starts at 00:03 to match the first value the four-second countdown shows.
		ttiempohabla.setText("00:03");

		iniciaTimer(0, 4);

		if (part.habla == 0) {

			actualizaManoSelecciona();

			// An empty board (last_valor[0] is -1) needs an opening double. A user without a
			// double gets the draw button instead of touch.
			if (log.last_valor[0] == -1) {
				if (log.tieneDoble(part.habla)) {
					activa = 1;
					baccion.setVisibility(View.INVISIBLE);
				} else
					baccion.setVisibility(View.VISIBLE);
			} else {
				if (log.tieneParaTirar(part.habla)) {
					activa = 1;
					baccion.setVisibility(View.INVISIBLE);
				} else {
					// ROBA O PASA
					if (log.quedanParaRobar())
						baccion.setVisibility(View.VISIBLE);
					else
						terminaPartidaBloqueo();
				}
			}
		} else {
			quitaSeleccionadas();
			baccion.setVisibility(View.INVISIBLE);
			activa = 0;

			// The opponent's move is posted to the main thread after TIEMPO ms, which gives the
			// visible thinking time.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					siguienteHabla();
				}
			}, TIEMPO);
		}

	}

	/**
	 * Plays one opponent turn. It places the tile cualParaTirar picks, or draws one, or ends the
	 * hand as blocked. This runs only when habla is 1, so mano1 is always the acting hand.
	 */
	private void siguienteHabla() {
		// si tiene para tirar --> tira
		// no tiene para tirar --> roba si queda para robar
		// no tiene para tirar --> bloqueo si no queda para robar
		if (log.tieneParaTirar(part.habla)) {
			// The chosen tile's pip total is added to the opponent's hand score before placing,
			// and the tile is copied into a new DTOdomino before its hand entry is removed.
			int i = log.cualParaTirar(part.habla);
			log.puntos_aux[1] = log.puntos_aux[1]
					+ (log.mano1.get(i).top + log.mano1.get(i).bot);
			colocaFicha(new DTOdomino(log.mano1.get(i).top, log.mano1.get(i).bot), -1);
			log.mano1.remove(i);
			if (log.mano1.size() == 0) { // TERMINA PARTIDA
				tnumFichas.setText("" + log.mano1.size());
				terminaPartida(1);
			} else {
				// (habla + 1) % 2 switches between players 0 and 1.
				part.habla = (part.habla + 1) % 2;
				actualizaHabla();
			}
		} else if (log.quedanParaRobar()) {
			// After a draw the turn stays with the opponent: actualizaHabla runs again with the
			// same habla and schedules another attempt TIEMPO ms later.
			cartelRoba(1);
			log.robaMazo(part.habla);
			actualizaHabla();
		} else {
			terminaPartidaBloqueo();
		}
	}

	/**
	 * Shows the draw banner for TIEMPO / 2 ms, which is 1500 or 750 depending on speed. Only
	 * habla 1 makes it visible; the text is set either way.
	 */
	private void cartelRoba(int habla) {
		if (habla == 1)
			tjug1.setVisibility(View.VISIBLE);

		tjug1.setText(getString(R.string.l_roba) + "!");
		tjug1.bringToFront();
		Handler handler = new Handler();
		// Each call posts its own hide, so two draws close together hide the banner at the first
		// deadline.
		handler.postDelayed(new Runnable() {
			public void run() {
				tjug1.setVisibility(View.GONE);

			}
		}, TIEMPO / 2);
	}

	/**
	 * Shows playable tiles at full alpha and dims the rest to 0.6. On an empty board only the
	 * user's highest double counts as playable; otherwise log.puedeTirar decides for each slot.
	 */
	private void actualizaManoSelecciona() {

		if (log.last_valor[0] == -1) {
			// Solo se puede abrir con el doble mayor
			for (int i = 0; i < log.mano0.size(); i++) {
				if (log.esDoble(0, i) && log.esMayorDoble(0, i)) {
					setAlpha(imas_manos[i][0], 1f);
					setAlpha(imas_manos[i][1], 1f);
				}

				else {
					setAlpha(imas_manos[i][0], 0.6f);
					setAlpha(imas_manos[i][1], 0.6f);
				}
			}

		} else {
			// Resalto las que se pueden tirar
			for (int i = 0; i < log.mano0.size(); i++) {
				if (log.puedeTirar(0, i)) {
					setAlpha(imas_manos[i][0], 1f);
					setAlpha(imas_manos[i][1], 1f);
				}

				else {
					setAlpha(imas_manos[i][0], 0.6f);
					setAlpha(imas_manos[i][1], 0.6f);
				}
			}

		}

	}

	/**
	 * Restores full alpha on every slot of the current hand; called when touch is turned off or
	 * after a move.
	 */
	private void quitaSeleccionadas() {

		for (int i = 0; i < log.mano0.size(); i++) {
			setAlpha(imas_manos[i][0], 1f);
			setAlpha(imas_manos[i][1], 1f);
		}
	}

	/**
	 * View.setAlpha(float) exists from Honeycomb (API 11). Before that, a zero-length
	 * AlphaAnimation held with setFillAfter gives the same look without changing the view's own
	 * alpha.
	 */
	public static void setAlpha(ImageView img, float alpha) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
			anim.setDuration(0);
			anim.setFillAfter(true);
			img.startAnimation(anim);
		} else {
			img.setAlpha(alpha);
		}
	}

	/**
	 * Handles a touch on slot i and ignores tiles that log.puedeTirar rejects. A tile that fits
	 * both ends suspends the move: touch is turned off, the tile is dimmed, the two end values
	 * appear on bizquierda and bderecha, and the slot and player are saved for tocaIzquierda or
	 * tocaDerecha. Any other playable tile is placed at once with automatic side choice.
	 */
	private void tocaFicha(int i) {
		if (log.puedeTirar(0, i)) {

			if (log.puedeTirarAmbosLados(0, i)) {
				Log.d("YYY", "puedeTirarAmbosLados");
				quitaSeleccionadas();
				setAlpha(imas_manos[i][0], 0.6f);
				setAlpha(imas_manos[i][1], 0.6f);
				activa = 0;
				bizquierda.setVisibility(View.VISIBLE);
				bizquierda.setText("" + log.last_valor[0]);
				bderecha.setVisibility(View.VISIBLE);
				bderecha.setText("" + log.last_valor[1]);
				// temp_pos and temp_jug are committed to preferences rather than kept in fields;
				// the side buttons read them back on release.
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt("temp_pos", i);
				edit.putInt("temp_jug", 0);
				edit.commit();
			} else {
				// TIRO
				log.puntos_aux[0] = log.puntos_aux[0]
						+ (log.mano0.get(i).top + log.mano0.get(i).bot);
				// In adventure mode a double played by the user counts toward res_nivel.ndobles;
				// the opponent's doubles are not counted.
				if ((pref.getInt("aventura", 0) == 1)
						&& (log.mano0.get(i).top == log.mano0.get(i).bot))
					res_nivel.ndobles++;

				colocaFicha(new DTOdomino(log.mano0.get(i).top, log.mano0.get(i).bot), -1);
				// The last slot must be hidden before the removal: the hand shrinks by one and
				// pintaMano only lays out the slots that remain, so the old last slot would
				// otherwise stay on screen with a stale tile.
				rel_manos[log.mano0.size() - 1].setVisibility(View.INVISIBLE);
				log.mano0.remove(i);
				pintaMano(log);
				quitaSeleccionadas();
				if (log.mano0.size() == 0)
					terminaPartida(0);
				else {
					part.habla = (part.habla + 1) % 2;
					actualizaHabla();
				}

			}

		}
	}

	/**
	 * Decides whether a double stands across the row through colocaFichaDoble or goes down as an
	 * ordinary tile. It must match an end, and that end must not be on the last column its row
	 * runs towards. On the left chain, rows 0 and 3 run to column 0 and row 1 runs to 15; on the
	 * right chain, rows 0 and 4 run to 15 and row 2 runs to 0. If the double matches both ends,
	 * the left end decides. Example: left end 4 at row 0, column 5 makes 4|4 true; at column 0 it
	 * is false.
	 */
	private boolean colocarComoDoble(DTOdomino ficha) {
		return ficha.top == ficha.bot
				&& ((ficha.bot == log.last_valor[0] || ficha.top == log.last_valor[0])
						? (log.last_fila[0] == 0 && log.last_pos[0] != 0
								|| log.last_fila[0] == 1 && log.last_pos[0] != 15
								|| log.last_fila[0] == 3 && log.last_pos[0] != 0)
						: (ficha.bot == log.last_valor[1] || ficha.top == log.last_valor[1])
								&& (log.last_fila[1] == 0 && log.last_pos[1] != 15
										|| log.last_fila[1] == 2 && log.last_pos[1] != 0
										|| log.last_fila[1] == 4 && log.last_pos[1] != 15));
	}

	/**
	 * Places a double one column further along the matching end's row. fila_left and fila_right
	 * both take the played end's row whichever side is played, and lateral records the side (0
	 * left, 1 right). There are three shapes: one standing tipo-1 cell; a corner shape at a row
	 * edge, made of a flat half plus a turn piece; or a flat double across two columns just after
	 * a turn. The end arrays then move to the new cell.
	 */
	private void colocaFichaDoble(DTOdomino ficha) {
		int lateral = -1;
		int pos1, pos2, fila_left = log.last_fila[0], fila_right = log.last_fila[1], valor = -1, varIN;

		// Top equals bot for a double, so comparing bot is enough; the left end is tried first.
		if (ficha.bot == log.last_valor[0]) {
			// Juego por la izquierda
			fila_left = log.last_fila[0];
			fila_right = log.last_fila[0];
			lateral = 0;

			if (log.last_fila[0] == 0 || log.last_fila[0] == 3) {
				valor = ficha.top;
				varIN = ficha.top;
				// Example: with the left end at row 0, column 5, value 4, the double 4|4 gets pos1
				// and pos2 of 4. That is not an edge, so one standing tipo-1 cell goes to column
				// 4, and the left end moves there with value 4 and last_tipo 0.
				pos1 = log.last_pos[0] - 1;
				pos2 = log.last_pos[0] - 1;
			} else {
				valor = ficha.top;
				varIN = ficha.top;
				// Right after the nexo 0 turn (last_tipo[0] is 2), row 1 starts at the turn column
				// itself, so the double spans last_pos and last_pos + 1 instead of moving one
				// column on.
				if (log.last_tipo[0] == 2) {
					pos1 = log.last_pos[0];
					pos2 = log.last_pos[0] + 1;
				}

				else {
					pos1 = log.last_pos[0] + 1;
					pos2 = log.last_pos[0] + 1;
				}
			}

		} else if (ficha.bot == log.last_valor[1]) {
			// Juego por la derecha
			fila_left = log.last_fila[1];
			fila_right = log.last_fila[1];
			lateral = 1;

			if (log.last_fila[1] == 0 || log.last_fila[1] == 4) {
				valor = ficha.top;
				varIN = ficha.top;

				// On rows 0 and 4 the column is capped at 15; at the cap, pos1 and pos2 stay on
				// the end's own column.
				if (log.last_pos[1] + 1 <= 15) {
					pos1 = log.last_pos[1] + 1;
					pos2 = log.last_pos[1] + 1;
				} else {
					pos1 = log.last_pos[1];
					pos2 = log.last_pos[1];
				}

			} else {
				valor = ficha.top;
				varIN = ficha.top;
				if (log.last_tipo[1] == 3) {
					pos1 = log.last_pos[1];
					pos2 = log.last_pos[1] - 1;
				} else {
					pos1 = log.last_pos[1] - 1;
					pos2 = log.last_pos[1] - 1;
				}

			}

		} else {
			// No encaja en ningún lado
			lateral = 0;
			valor = -1;
			pos1 = -1;
			pos2 = -1;
			varIN = -1;
		}

		// PINTO LA FICHA EN EL TABLERO

		// Añado otra dimensión cuando gira hacia atrás
		int tipo1 = 0, tipo2 = 0;

		// Corner shape: the double reaches column 0 or 15 of a row whose end has not just turned
		// there. It is stored as two cells in one column, a flat tipo-0 half in the row and the
		// turn piece, both with the double's value. Example: left end at row 0, column 1 with 3|3
		// gives pos1 0 and tipo 0 then 2; the left end becomes row 1, column 0, value 3, last_tipo
		// 2.
		if (pos1 == 0 && log.last_tipo[0] != 2 && fila_left == 0
				|| pos2 == 15 && log.last_tipo[1] != 3 && fila_right == 0
				|| pos1 == 15 && log.last_tipo[0] != 4 && fila_left == 1
				|| pos2 == 0 && log.last_tipo[1] != 5 && fila_right == 2) {

			if (pos1 == 0 && log.last_tipo[0] != 2 && lateral == 0) { // Nexo 0
				tipo1 = 2;
				tipo2 = 2;
			} else if (pos1 == 15 && log.last_tipo[0] != 4 && lateral == 0) { // Nexo 2
				tipo1 = 4;
				tipo2 = 4;
			} else if (pos2 == 0 && log.last_tipo[1] != 5 && lateral == 1) { // Nexo 3
				tipo2 = 5;
				tipo1 = 5;
			} else if (pos2 == 15 && log.last_tipo[1] != 3 && lateral == 1) { // Nexo 1
				tipo1 = 3;
				tipo2 = 3;
			}

			ArrayList<Integer> valores = new ArrayList<Integer>();
			valores.add(valor);
			valores.add(valor);

			ArrayList<Integer> posiciones = new ArrayList<Integer>();
			posiciones.add(pos1);
			posiciones.add(pos1);

			ArrayList<Integer> tipo = new ArrayList<Integer>();
			tipo.add(0);
			tipo.add(tipo2);

			ArrayList<Integer> fila = new ArrayList<Integer>();
			fila.add(fila_left);
			fila.add(fila_left);

			DTOtablerodomino aux = new DTOtablerodomino(valores, posiciones,
					fila, tipo, 0);
			log.tablero.add(aux);

		} else {

			// Doble justo en el extremo, tras un nexo
			if (pos1 == 0 && pos2 == 1 && log.last_tipo[0] == 2
					|| pos1 == 15 && pos2 == 14 && log.last_tipo[1] == 3) {
				// The double lies flat in two tipo-0 cells, at columns 0 and 1 of row 1 on the
				// left or columns 15 and 14 of row 2 on the right.
				ArrayList<Integer> valores = new ArrayList<Integer>();
				valores.add(valor);
				valores.add(valor);

				ArrayList<Integer> posiciones = new ArrayList<Integer>();
				if (lateral == 0) {
					posiciones.add(0);
					posiciones.add(1);

				} else {
					posiciones.add(15);
					posiciones.add(14);
				}

				ArrayList<Integer> tipo = new ArrayList<Integer>();
				tipo.add(0);
				tipo.add(0);

				ArrayList<Integer> fila = new ArrayList<Integer>();
				if (lateral == 0) {
					fila.add(1);
					fila.add(1);
				}

				else {
					fila.add(2);
					fila.add(2);
				}

				DTOtablerodomino aux = new DTOtablerodomino(valores, posiciones,
						fila, tipo, 0);
				log.tablero.add(aux);
			} else {
				// Any other case stands the double in a single tipo-1 cell at pos1 in the played
				// end's row.
				ArrayList<Integer> valores = new ArrayList<Integer>();
				valores.add(valor);

				ArrayList<Integer> posiciones = new ArrayList<Integer>();
				posiciones.add(pos1);

				ArrayList<Integer> tipo = new ArrayList<Integer>();
				tipo.add(1);

				ArrayList<Integer> fila = new ArrayList<Integer>();
				fila.add(fila_left);

				DTOtablerodomino aux = new DTOtablerodomino(valores, posiciones,
						fila, tipo, 0);
				log.tablero.add(aux);
			}

		}

		// A fresh turn piece moves the end into the row it leads to: nexo 0 into row 1 and nexo 2
		// into row 3 on the left, nexo 1 into row 2 and nexo 3 into row 4 on the right.
		if (lateral == 0) {

			if (tipo1 == 2 || tipo2 == 2)
				log.last_fila[0] = 1;
			else if (tipo1 == 4 || tipo2 == 4)
				log.last_fila[0] = 3;
			else {
				log.last_fila[0] = fila_left;

			}
		} else {

			if (tipo1 == 3 || tipo2 == 3)
				log.last_fila[1] = 2;
			else if (tipo1 == 5 || tipo2 == 5)
				log.last_fila[1] = 4;
			else
				log.last_fila[1] = fila_right;

		}

		// Left ends on row 1 and all right ends take pos2; in the flat shape that is column 1 or
		// 14, the cell further from the turn.
		if (lateral == 0) {
			if (fila_left == 1)
				log.last_pos[0] = pos2;
			else
				log.last_pos[0] = pos1;
		} else {
			if (fila_right == 2)
				log.last_pos[1] = pos2;
			else
				log.last_pos[1] = pos2;
		}

		if (lateral == 0) {

			if (fila_left == 1)
				log.last_valor[0] = varIN;
			else
				log.last_valor[0] = valor;
		} else {

			if (fila_right == 2)
				if (tipo1 == 3 || tipo2 == 3)
					log.last_valor[1] = valor;
				else
					log.last_valor[1] = varIN;
			else
				log.last_valor[1] = valor;
		}

		// last_tipo records a fresh turn piece (2 or 4 on the left, 3 or 5 on the right), so the
		// next placement on that end starts in the turn column; every other shape resets it to 0.
		if (lateral == 0) {
			if (tipo1 == 2)
				log.last_tipo[0] = 2;
			else if (tipo1 == 4)
				log.last_tipo[0] = 4;
			else
				log.last_tipo[0] = 0;
		} else {
			if (tipo2 == 3)
				log.last_tipo[1] = 3;
			else if (tipo2 == 5)
				log.last_tipo[1] = 5;
			else
				log.last_tipo[1] = 0;
		}

		actualizaFichasTablero(log.tablero);
	}

	/**
	 * Places a tile on the left end; this covers every non-double, and doubles that
	 * colocarComoDoble rejects. The left chain runs left along row 0, turns up at column 0 (nexo
	 * 0) into row 1 running right, then turns at column 15 (nexo 2) into row 3 running left.
	 * valor_izq and valor_der are the faces for the lower and higher column, set so the half that
	 * matches the end touches it. The tile becomes two cells: two tipo-0 halves in adjacent
	 * columns, or one half plus a turn piece at an edge.
	 */
	private void colocaFichaNormalIzq(DTOdomino ficha) {

		int pos1, pos2, fila_left, fila_left2, tipo1, tipo2, valor_izq, valor_der;
		fila_left = log.last_fila[0];
		fila_left2 = log.last_fila[0];

		// Juego por la izquierda
		if (log.last_fila[0] == 0 || log.last_fila[0] == 3) {

			// Example: the opening 5|5 leaves the left end at row 0, column 7, value 5. Playing
			// 4|5 (top 4, bot 5) gives valor_izq 4 and valor_der 5 in columns 5 and 6, so the 5
			// touches the double, and the left end becomes column 5 with value 4.
			if (ficha.bot == log.last_valor[0]) {
				valor_izq = ficha.top;
				valor_der = ficha.bot;
			} else {
				valor_izq = ficha.bot;
				valor_der = ficha.top;
			}

			if (log.last_pos[0] - 2 >= 0) { // Coloco en la misma fila
				fila_left = log.last_fila[0];

				// After the nexo 2 turn, row 3 starts at the turn column, so the tile covers
				// last_pos - 1 and last_pos instead of moving two columns on.
				if (log.last_tipo[0] == 4) {
					pos1 = log.last_pos[0] - 1;
					pos2 = log.last_pos[0];
				} else {
					pos1 = log.last_pos[0] - 2;
					pos2 = log.last_pos[0] - 1;
				}

				tipo1 = 0;
				tipo2 = 0;

			} else if (log.last_pos[0] - 1 >= 0) { // Nexo 0 en la misma fila
				// The end is at column 1, so the matching half fills column 0 and the open half
				// goes on the nexo 0 piece. This is why the values are swapped below when a tipo
				// is 2.
				fila_left = log.last_fila[0];
				tipo1 = 0;
				tipo2 = 2;
				pos1 = 0;
				pos2 = 0;

			} else if (log.last_fila[0] != 0) { // Nexo 0 desde la fila 3
				// The end is already at column 0, so the turn piece comes first and takes the
				// matching half; coming from row 0, the open half starts row 1 at column 0.
				fila_left = 3;
				fila_left2 = 5;
				tipo1 = 2;
				tipo2 = 0;
				pos1 = 0;
				pos2 = 0;

			} else { // Nexo 0 desde la fila 0
				fila_left = 0;
				fila_left2 = 1;
				tipo1 = 2;
				tipo2 = 0;
				pos1 = 0;
				pos2 = 0;

			}

		} else if (log.last_fila[0] == 1) {

			// Row 1 runs right, so the orientation flips and the matching half takes the lower
			// column.
			if (ficha.bot == log.last_valor[0]) {
				valor_izq = ficha.bot;
				valor_der = ficha.top;
			} else {
				valor_izq = ficha.top;
				valor_der = ficha.bot;
			}

			if (log.last_pos[0] + 2 <= 15) { // Coloco en la fila1
				fila_left = log.last_fila[0];

				if (log.last_tipo[0] == 2) {
					pos1 = log.last_pos[0];
					pos2 = log.last_pos[0] + 1;
				} else {
					pos1 = log.last_pos[0] + 1;
					pos2 = log.last_pos[0] + 2;
				}

				tipo1 = 0;
				tipo2 = 0;

			} else if (log.last_pos[0] + 1 > 15) { // Nexo 2
				// AL VECINO DE ABAJO!
				fila_left = 1;
				// The end is at column 15: the nexo 2 piece takes the matching half and the open
				// half starts row 3 at column 15.
				fila_left2 = 3;
				tipo1 = 4;
				tipo2 = 0;
				pos1 = 15;
				pos2 = 15;
			} else { // Nexo 2 en la fila 1
				// The end is at column 14: the matching half fills column 15 of row 1 and the open
				// half goes on the nexo 2 piece.
				fila_left = 1;
				fila_left2 = 1;
				tipo1 = 0;
				tipo2 = 4;
				pos1 = 15;
				pos2 = 15;

			}

		} else {
			valor_izq = -1;
			valor_der = -1;
			tipo1 = 0;
			tipo2 = 0;
			pos1 = -1;
			pos2 = -1;
		}

		// A tipo of 2 means the cell order differs from column order, so valor_der goes first to
		// keep the matching half next to the chain.
		ArrayList<Integer> valores = new ArrayList<Integer>();
		// ME ASEGURO DE COLOCAR EL VOLTEADO ALLI DONDE TOCA
		if (tipo1 != 2 && tipo2 != 2) {
			valores.add(valor_izq);
			valores.add(valor_der);
		} else {
			valores.add(valor_der);
			valores.add(valor_izq);
		}

		ArrayList<Integer> posiciones = new ArrayList<Integer>();
		posiciones.add(pos1);
		posiciones.add(pos2);

		ArrayList<Integer> tipo = new ArrayList<Integer>();
		tipo.add(tipo1);
		tipo.add(tipo2);

		ArrayList<Integer> fila = new ArrayList<Integer>();
		fila.add(fila_left);
		fila.add(fila_left2);

		DTOtablerodomino aux = new DTOtablerodomino(valores, posiciones, fila,
				tipo, 0);
		log.tablero.add(aux);

		if (tipo1 == 2 || tipo2 == 2)
			log.last_fila[0] = 1;
		else if (tipo1 == 4 || tipo2 == 4)
			log.last_fila[0] = 3;
		else
			log.last_fila[0] = fila_left;

		// The new end is the outer cell: pos2 and valor_der when the tile went into row 1,
		// otherwise pos1 and valor_izq.
		if (fila_left == 1) {
			log.last_pos[0] = pos2;
		} else {
			log.last_pos[0] = pos1;
		}

		if (fila_left == 1) {
			log.last_valor[0] = valor_der;
		} else {
			log.last_valor[0] = valor_izq;
		}

		// Only a turn piece in the second cell marks the end as just turned. When the turn piece
		// comes first, the open half already sits in the new row, so last_tipo resets to 0.
		if (tipo2 == 2)
			log.last_tipo[0] = 2;
		else if (tipo2 == 4)
			log.last_tipo[0] = 4;
		else
			log.last_tipo[0] = 0;

		actualizaFichasTablero(log.tablero);

	}

	/**
	 * Mirror of colocaFichaNormalIzq for the right end. The right chain runs right along row 0,
	 * turns down at column 15 (nexo 1) into row 2 running left, then turns at column 0 (nexo 3)
	 * into row 4 running right. On rows 0 and 4 the matching half takes the lower column; on row 2
	 * it takes the higher one.
	 */
	private void colocaFichaNormalDer(DTOdomino ficha) {
		int pos1, pos2, fila_right, fila_right2, tipo1, tipo2, valor_izq, valor_der;
		fila_right = log.last_fila[1];
		fila_right2 = log.last_fila[1];

		// Juego por la derecha
		if (log.last_fila[1] == 0 || log.last_fila[1] == 4) {

			// Example: with the right end at row 0, column 7, value 5, the tile 5|2 (top 5, bot 2)
			// gives valor_izq 5 and valor_der 2 at columns 8 and 9, and the right end becomes
			// column 9 with value 2.
			if (ficha.bot == log.last_valor[1]) {
				valor_izq = ficha.bot;
				valor_der = ficha.top;
			} else {
				valor_izq = ficha.top;
				valor_der = ficha.bot;
			}

			if (log.last_pos[1] + 2 <= 15) {
				fila_right = log.last_fila[1];

				// Just after a turn piece, the tile starts on the end's own column.
				if (log.last_tipo[1] == 3 || log.last_tipo[1] == 5) {
					pos1 = log.last_pos[1];
					pos2 = log.last_pos[1] + 1;
				} else {
					pos1 = log.last_pos[1] + 1;
					pos2 = log.last_pos[1] + 2;
				}

				tipo1 = 0;
				tipo2 = 0;

			} else if (log.last_pos[1] + 1 <= 15) {
				// The end is at column 14: the matching half fills column 15 and the open half
				// goes on the nexo 1 piece.
				fila_right = log.last_fila[1];
				tipo1 = 0;
				tipo2 = 3;
				pos1 = 15;
				pos2 = 15;

			} else if (log.last_fila[1] != 0) {

				fila_right = 0;
				fila_right2 = 4;
				tipo1 = 3;
				tipo2 = 0;
				pos1 = 15;
				pos2 = 15;

			} else {

				// From row 0 at column 15, the nexo 1 piece takes the matching half and the open
				// half starts row 2 at column 15.
				fila_right = 0;
				fila_right2 = 2;
				tipo1 = 3;
				tipo2 = 0;
				pos1 = 15;
				pos2 = 15;
			}
		} else {
			if (ficha.bot == log.last_valor[1]) {
				valor_izq = ficha.top;
				valor_der = ficha.bot;
			} else {
				valor_izq = ficha.bot;
				valor_der = ficha.top;
			}

			if (log.last_pos[1] - 2 >= 0) {
				fila_right = log.last_fila[1];

				// Row 2 runs left. Right after nexo 1 (the end at column 15 with last_tipo 3), the
				// tile covers columns 14 and 15.
				if (log.last_pos[1] == 15 && log.last_tipo[1] == 3) {
					pos1 = log.last_pos[1] - 1;
					pos2 = log.last_pos[1];
				} else {
					pos1 = log.last_pos[1] - 2;
					pos2 = log.last_pos[1] - 1;
				}

				tipo1 = 0;
				tipo2 = 0;

			} else if (log.last_pos[1] - 1 >= 0) {
				// The end is at column 1: the matching half fills column 0 and the open half goes
				// on the nexo 3 piece; the swap below for tipo 5 keeps the matching half in column
				// 0.
				fila_right = 2;
				fila_right2 = 2;
				tipo1 = 0;
				tipo2 = 5;
				pos1 = 0;
				pos2 = 0;

			} else {
				fila_right = 2;
				fila_right2 = 4;
				tipo1 = 5;
				tipo2 = 0;
				pos1 = 0;
				pos2 = 0;
			}
		}

		ArrayList<Integer> valores = new ArrayList<Integer>();
		// On this side only tipo 5 triggers the swap, because this method only produces tipos 0, 3
		// and 5.
		if (tipo1 != 2 && tipo2 != 2 && tipo1 != 5 && tipo2 != 5) {
			valores.add(valor_izq);
			valores.add(valor_der);
		} else {
			valores.add(valor_der);
			valores.add(valor_izq);
		}

		ArrayList<Integer> posiciones = new ArrayList<Integer>();
		posiciones.add(pos1);
		posiciones.add(pos2);

		ArrayList<Integer> tipo = new ArrayList<Integer>();
		tipo.add(tipo1);
		tipo.add(tipo2);

		ArrayList<Integer> fila = new ArrayList<Integer>();
		fila.add(fila_right);
		fila.add(fila_right2);

		DTOtablerodomino aux = new DTOtablerodomino(valores, posiciones, fila,
				tipo, 0);
		log.tablero.add(aux);

		if (tipo1 == 3 || tipo2 == 3)
			log.last_fila[1] = 2;
		else if (tipo1 == 5 || tipo2 == 5)
			log.last_fila[1] = 4;
		else
			log.last_fila[1] = fila_right2;

		// fila_right2 of 2 means the tile's second cell lies in row 2, where the chain moves left,
		// so the end column is pos1; otherwise it is pos2.
		if (fila_right2 == 2) {
			log.last_pos[1] = pos1;
		} else {
			log.last_pos[1] = pos2;
		}

		// The open value is valor_izq when the chain now runs left in row 2, except right after
		// nexo 1 where it is valor_der, and also when a nexo 3 piece leads into row 4; otherwise
		// it is valor_der.
		if (fila_right2 == 2 && tipo1 != 3 && tipo2 != 3)
			log.last_valor[1] = valor_izq;
		else if (fila_right2 == 4 && (tipo1 == 5 || tipo2 == 5))
			log.last_valor[1] = valor_izq;
		else
			log.last_valor[1] = valor_der;

		if (tipo2 == 3)
			log.last_tipo[1] = 3;
		else if (tipo2 == 5)
			log.last_tipo[1] = 5;
		else
			log.last_tipo[1] = 0;

		actualizaFichasTablero(log.tablero);

	}

	/**
	 * Puts a tile on the board for either player or for the test scripts. destino -1 lets the
	 * method choose the side, 0 forces the left end and 1 the right. Doubles accepted by
	 * colocarComoDoble ignore destino. With destino -1, a tile matching both ends gets its side
	 * from Util.aleatorio(0, 1), and a tile matching no end is not placed.
	 */
	private void colocaFicha(DTOdomino ficha, int destino) {

		boolean puedeColocarAmbos = false;

		sonidoCarta();

		tnumFichas.setText("" + log.mano1.size());
		tnumFichasDeck.setText("x" + (28 - log.indiceActual));

		// A last_valor[0] of -1 marks an empty board; the first placement replaces it with the
		// opening value.
		if (log.last_valor[0] != -1) {
			if (colocarComoDoble(ficha)) {
				colocaFichaDoble(ficha);
			} else {

				// Puede colocarse en ambos lados
				if ((ficha.bot == log.last_valor[0] || ficha.top == log.last_valor[0])
						&& (ficha.bot == log.last_valor[1] || ficha.top == log.last_valor[1])) {
					Log.d("YYY", "AMBOS LADOSSSS habla " + part.habla);
					// The two-sided case only matters while destino is -1; a side chosen by the
					// user keeps priority.
					puedeColocarAmbos = true;
				}

				if (puedeColocarAmbos && destino == -1)
					destino = Util.aleatorio(0, 1);

				// BUSCO MI HUECO!
				if (destino == -1) {
					if (ficha.bot == log.last_valor[0] || ficha.top == log.last_valor[0])
						colocaFichaNormalIzq(ficha);
					else if (ficha.bot == log.last_valor[1] || ficha.top == log.last_valor[1])
						colocaFichaNormalDer(ficha);
				} else if (destino == 0)
					colocaFichaNormalIzq(ficha);
				else if (destino == 1)
					colocaFichaNormalDer(ficha);
			}
		} else {
			// Primera ficha: al centro del tablero

			ArrayList<Integer> valores = new ArrayList<Integer>();
			valores.add(ficha.bot);

			ArrayList<Integer> posiciones = new ArrayList<Integer>();
			// The opening tile is a single tipo-1 cell in column 7 of row 0, and both ends start
			// there with last_tipo 1. Only ficha.bot is stored, as for a double.
			posiciones.add(7);

			ArrayList<Integer> tipo = new ArrayList<Integer>();
			tipo.add(1);

			ArrayList<Integer> fila = new ArrayList<Integer>();
			fila.add(0);

			DTOtablerodomino aux = new DTOtablerodomino(valores, posiciones,
					fila, tipo, 0);
			log.tablero.add(aux);

			log.last_fila[0] = 0;
			log.last_fila[1] = 0;
			log.last_pos[0] = 7;
			log.last_pos[1] = 7;
			log.last_valor[0] = ficha.bot;
			log.last_valor[1] = ficha.bot;
			log.last_tipo[0] = 1;
			log.last_tipo[1] = 1;

			actualizaFichasTablero(log.tablero);
		}

	}

	/**
	 * Ends a hand won by player gana. The winner's score in part grows by the pip total of the
	 * tiles that player placed this hand, kept in log.puntos_aux. In adventure mode res_nivel
	 * counts the hand and stores the user's total and lead over the opponent. After 2000 ms the
	 * board and hand are cleared and the result screen is shown; on the level's last hand the
	 * level outcome is also scored and saved.
	 */
	private void terminaPartida(int gana) {

		if (gana == 0)
			animacionExitoEpico();

		part.puntos[gana] += log.puntos_aux[gana];
		
		if(pref.getInt("aventura", 0) == 1){
			res_nivel.num_manos++;
			res_nivel.puntos = part.puntos[0];
			int max_otros = 0;
			for (int i = 1; i < 2; i++)
				if (part.puntos[i] > max_otros)
					max_otros = part.puntos[i];
			// Example: totals of 40 for the user and 25 for the opponent give dif_puntos 15.
			res_nivel.dif_puntos = res_nivel.puntos - max_otros;
		}

		Handler handler3 = new Handler();
		handler3.postDelayed(new Runnable() {
			public void run() {

				// PINTO TODO COMO HABIA EMPEZADO
				for (int i = 0; i < log.tablero.size(); i++)
					log.tablero.get(i).pintado = -1;
				// Every entry was just marked -1, so this call hides all board cells.
				actualizaFichasTablero(log.tablero);

				// Oculto la mano
				for (int i = 0; i < log.mano0.size(); i++)
					rel_manos[i].setVisibility(View.INVISIBLE);

				// The hand backs, counters and opponent button are hidden so the result views can
				// use the table area.
				dorso_deck.setVisibility(View.GONE);
				dorso_jug.setVisibility(View.GONE);
				tnumFichas.setVisibility(View.GONE);
				tnumFichasDeck.setVisibility(View.GONE);

				bjug1.setVisibility(View.GONE);
				ijug1.setVisibility(View.GONE);
				bcontinuar.setVisibility(View.GONE);

				// MUESTRO LA RESPUESTA DEL USUARIO
				bsi.setVisibility(View.VISIBLE);
				bno.setVisibility(View.VISIBLE);

				listaJugs.setVisibility(View.VISIBLE);
				tresultado.setVisibility(View.VISIBLE);
				tespera.setVisibility(View.VISIBLE);

				/*
				 * TERMINA LA PARTIDA
				 */
				tespera.setText(getString(R.string.m_seguir_jugando));

				reltermina.setVisibility(View.VISIBLE);
				
				
				// niv is loaded only in adventure mode, by cargaAventuraInicial, so the aventura
				// check must stay first in this condition.
				if(pref.getInt("aventura", 0) == 1 && res_nivel.num_manos == niv.num_manos){
					cargaAventura();
					tresultado.setText(getString(R.string.m_resumen_nivel) + " "+NIVEL_ACTUAL);
		
					bsi.setVisibility(View.GONE);
					bno.setVisibility(View.GONE);
					bcontinuar.setVisibility(View.VISIBLE);
					
					//Cálculo
					if(nivelSuperado()){
						tespera.setText(getString(R.string.m_exito_nivel_1)+" "+NIVEL_ACTUAL + " "+getString(R.string.m_exito_nivel_2));
						SharedPreferences.Editor edit = pref.edit();
						// The stored level stops growing at 150. A passed level refills
						// reintentos_ind to 3, and a failed one takes one off.
						if(pref.getInt("nivel_ind", 1) < 150)
							edit.putInt("nivel_ind", pref.getInt("nivel_ind", 1)+1);
						edit.putInt("reintentos_ind", 3);
						edit.commit();
					}
					else{
						tespera.setText(getString(R.string.m_fallo_nivel)+" "+NIVEL_ACTUAL);
						SharedPreferences.Editor edit = pref.edit();
						edit.putInt("reintentos_ind", pref.getInt("reintentos_ind", 3)-1);
						edit.commit();
					}
					
				}

				recargaJugadoresTermina();

				// The interstitial appears only when it has loaded and Util.aleatorio(0, 3)
				// returns 3.
				if (V_Ind.this.interstitial.isLoaded())
					if (Util.aleatorio(0, 3) == 3)
						V_Ind.this.interstitial.show();

			}
		}, 2000);
	}

	/**
	 * Fills the result list with both players sorted by total points, highest first; the
	 * comparator negates m1.puntos - m2.puntos to reverse the natural order. The user gets 0 and
	 * the opponent 1 as DTOjug's fourth argument.
	 */
	private void recargaJugadoresTermina() {

		ArrayList<DTOjug> jugs = new ArrayList<DTOjug>();
		DTOjug ojug = new DTOjug(part.nombres[0], part.imagenes[0], "",
				0, part.puntos[0]);
		jugs.add(ojug);

		for (int i = 1; i < 2; i++) {
			ojug = new DTOjug(part.nombres[i], part.imagenes[i], "",
					1, part.puntos[i]);
			jugs.add(ojug);
		}
		Collections.sort(jugs, new Comparator<DTOjug>() {
			@Override
			public int compare(DTOjug m1, DTOjug m2) {
				return -(m1.puntos - m2.puntos);
			}
		});

		TerminaItemAdapter adapter = new TerminaItemAdapter(V_Ind.this,
				R.layout.lista_termina, jugs, myHeight, myWidth);
		listaJugs.setAdapter(adapter);
	}

	/**
	 * Ends a hand that neither side can continue, with log.quienGanaBloqueo choosing the winner,
	 * and hides the draw button that may still be visible.
	 */
	private void terminaPartidaBloqueo() {
		terminaPartida(log.quienGanaBloqueo());
		baccion.setVisibility(View.GONE);
	}

	/**
	 * Completes a move that tocaFicha suspended, forcing the left end with destino 0. The slot and
	 * player come back from temp_pos and temp_jug, and the rest follows tocaFicha's immediate
	 * path, including hiding the last slot before the removal.
	 */
	private void tocaIzquierda() {
		bizquierda.setVisibility(View.GONE);
		bderecha.setVisibility(View.GONE);
		// tocaFicha always writes temp_jug as 0, so jug is the user and mano0 is the right hand to
		// read.
		int jug = pref.getInt("temp_jug", 0);
		int i = pref.getInt("temp_pos", 0);
		log.puntos_aux[jug] = log.puntos_aux[jug]
				+ (log.mano0.get(i).top + log.mano0.get(i).bot);
		if ((pref.getInt("aventura", 0) == 1)
				&& (log.mano0.get(i).top == log.mano0.get(i).bot))
			res_nivel.ndobles++;
		colocaFicha(new DTOdomino(log.mano0.get(i).top, log.mano0.get(i).bot), 0);
		rel_manos[log.mano0.size() - 1].setVisibility(View.INVISIBLE);
		log.mano0.remove(i);
		pintaMano(log);
		quitaSeleccionadas();
		if (log.mano0.size() == 0)
			terminaPartida(jug);
		else {
			part.habla = (part.habla + 1) % 2;
			actualizaHabla();
		}
	}

	/**
	 * Same as tocaIzquierda, but it forces the right end with destino 1.
	 */
	private void tocaDerecha() {
		bizquierda.setVisibility(View.GONE);
		bderecha.setVisibility(View.GONE);
		int jug = pref.getInt("temp_jug", 0);
		int i = pref.getInt("temp_pos", 0);
		log.puntos_aux[jug] = log.puntos_aux[jug]
				+ (log.mano0.get(i).top + log.mano0.get(i).bot);
		if ((pref.getInt("aventura", 0) == 1)
				&& (log.mano0.get(i).top == log.mano0.get(i).bot))
			res_nivel.ndobles++;
		colocaFicha(new DTOdomino(log.mano0.get(i).top, log.mano0.get(i).bot), 1);
		rel_manos[log.mano0.size() - 1].setVisibility(View.INVISIBLE);
		log.mano0.remove(i);
		pintaMano(log);
		quitaSeleccionadas();
		if (log.mano0.size() == 0)
			terminaPartida(jug);
		else {
			part.habla = (part.habla + 1) % 2;
			actualizaHabla();
		}

	}

	/**
	 * Sets up the two seats. The user's name and avatar come from preferences, with defaults "jug"
	 * and 0. The opponent's name and avatar come from random entries of the same gendered lists.
	 */
	private void iniciaPartida() {
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tjug.setText(pref.getString("nombre", "jug"));

		part.nombres[0] = pref.getString("nombre", "jug");
		part.imagenes[0] = pref.getInt("ima", 0);

		// When Avatares.generaGenero() returns 1 both name and avatar come from the female lists,
		// otherwise both from the male lists, with indices from 0 to length - 1.
		if (Avatares.generaGenero() == 1) {
			part.nombres[1] = Avatares.NOMBRE_MUJERES[Util.aleatorio(0, Avatares.NOMBRE_MUJERES.length - 1)];
			part.imagenes[1] = Avatares.ava_mujer[Util.aleatorio(0, Avatares.ava_mujer.length - 1)];
		} else {
			part.nombres[1] = Avatares.NOMBRE_HOMBRES[Util.aleatorio(0, Avatares.NOMBRE_HOMBRES.length - 1)];
			part.imagenes[1] = Avatares.ava_hombre[Util.aleatorio(0, Avatares.ava_hombre.length - 1)];
		}

	}

	/**
	 * Starts another hand from the result screen. It restores the game views, hides the result
	 * views and deals from a fresh Logica just as onCreate does. part is kept, so the scores keep
	 * adding up across hands.
	 */
	private void nuevaPartida() {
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

		initJugadores();
		// Lanza partida
		log = new Logica();
		log.iniciaFichas();
		log.barajaFichas();
		log.generaFichas();
		log.reparteFichas();

		pintaMano(log);

		part.habla = log.quienEmpiezaInicial();

		actualizaFichasTablero(log.tablero);

		actualizaHabla();

	}

	/**
	 * Scores the level, but only once the required number of hands has been played. The user
	 * passes when their total is at least the opponent's, the lead and total meet the level's
	 * minimums, no draws were made if the level forbids drawing, and enough doubles were played.
	 */
	private boolean nivelSuperado(){
		boolean ret = false;
		
		if (res_nivel.num_manos == niv.num_manos) {
			int max_other = 0;
			for (int i = 1; i < 2; i++)
				if (part.puntos[i] > max_other)
					max_other = part.puntos[i];
			// Example: goals of 3 hands, lead 10, total -1, no draw limit and 2 doubles are met by
			// totals of 40 against 25 (lead 15) with 2 doubles.
			if (res_nivel.puntos >= max_other && res_nivel.dif_puntos >= niv.dif_puntos && 
					res_nivel.puntos >= niv.puntos &&
					((niv.sinrobar && res_nivel.nrobar == 0) || !niv.sinrobar) && 
					res_nivel.ndobles >= niv.num_dobles)
					ret = true;
		}
		
		return ret;
	}
	
	/*
	 * ANIMACIONES
	 */
	private void animacionExitoEpico() {
		// Celebrates a user win. It adds 1 to the puntos_ind counter, plays the sound, and fades
		// in the banner with the user's avatar and name. On Honeycomb and later it fires star
		// bursts from tinfo2 at 500, 750 and 1000 ms, and it hides everything after TIEMPO ms
		// (3000 or 1500).
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("puntos_ind", pref.getInt("puntos_ind", 0) + 1);
		edit.commit();

		sonidoExitoEpico();

		tinfo2.setText(getString(R.string.m_epico) + "!");
		tinfo1.setText(getString(R.string.m_epico) + "!");
		iexito.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		texito.setText(pref.getString("nombre", "jug"));

		tinfo2.bringToFront();
		tinfo1.bringToFront();
		relexito.bringToFront();

		tinfo1.setVisibility(View.VISIBLE);
		tinfo2.setVisibility(View.VISIBLE);
		relexito.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(V_Ind.this,
				R.drawable.fadein);

		tinfo1.setAnimation(animation);
		tinfo2.setAnimation(animation);
		relexito.setAnimation(animation);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Each ParticleSystem takes a pool size, a star drawable and a particle
					// lifetime in ms; oneShot emits that many particles once from tinfo2's
					// position.
					new ParticleSystem(V_Ind.this, 50, R.drawable.star3, 300)
							.setSpeedRange(0.1f, 0.25f).oneShot(tinfo2, 50);
				}
			}
		}, 500);

		Handler handler1 = new Handler();
		handler1.postDelayed(new Runnable() {
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new ParticleSystem(V_Ind.this, 25, R.drawable.star2, 600)
							.setSpeedRange(0.1f, 0.3f).oneShot(tinfo2, 25);
					new ParticleSystem(V_Ind.this, 25, R.drawable.star3, 300)
							.setSpeedRange(0.1f, 0.3f).oneShot(tinfo2, 25);
				}

			}
		}, 750);

		Handler handler2 = new Handler();
		handler2.postDelayed(new Runnable() {
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new ParticleSystem(V_Ind.this, 25, R.drawable.star2, 300)
							.setSpeedRange(0.1f, 0.35f).oneShot(tinfo2, 25);
					new ParticleSystem(V_Ind.this, 25, R.drawable.star3, 600)
							.setSpeedRange(0.1f, 0.35f).oneShot(tinfo2, 25);
				}
			}
		}, 1000);

		Handler handler3 = new Handler();
		// Hiding after TIEMPO ties the banner's length to the speed setting.
		handler3.postDelayed(new Runnable() {
			public void run() {
				tinfo1.setVisibility(View.GONE);
				tinfo2.setVisibility(View.GONE);
				relexito.setVisibility(View.GONE);
			}
		}, TIEMPO);

	}

	/*
	 * Sonidos
	 */

	private void sonidoExitoEpico() {
		// Plays only when the sonido preference is 1. The current player is stopped, released and
		// replaced by a new one before start, so a clip that is still playing restarts from the
		// beginning.
		if (pref.getInt("sonido", 0) == 1) {
			if (mp_exito.isPlaying() || mp_exito != null) {
				mp_exito.stop();
				mp_exito.release();
				mp_exito = MediaPlayer.create(V_Ind.this, R.raw.exito_epico);
			}

			mp_exito.start();
		}

	}

	private void sonidoCarta() {
		// The same replace-then-start pattern for the tile sound, which colocaFicha plays on every
		// placement.
		if (pref.getInt("sonido", 0) == 1) {
			if (mp_carta.isPlaying() || mp_carta != null) {
				mp_carta.stop();
				mp_carta.release();
				mp_carta = MediaPlayer.create(V_Ind.this, R.raw.repart);
			}

			mp_carta.start();
		}

	}

	/*
	 * VENTANAS
	 */
	private void cargaVentanaAvatar(int jug) {

		// Card for player jug showing avatar, name and match points. It opens on press of bjug1 and
		// is cancelled on release.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF");

		dialogAvatar = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialogAvatar.setContentView(R.layout.dialog_avatar_partida);

		ImageView fondo = (ImageView) dialogAvatar.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((myWidth / 4) * 3,
				(myHeight / 7));
		fondo.setLayoutParams(params1);

		// AVATAR
		ImageView imagenavatar = (ImageView) dialogAvatar.findViewById(R.id.imagenavatar);
		params1 = new RelativeLayout.LayoutParams(myHeight / 9, myHeight / 9);
		params1.topMargin = myHeight / 80;
		params1.leftMargin = myWidth / 60;
		imagenavatar.setLayoutParams(params1);

		imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[jug]));

		TextView tjugador = (TextView) dialogAvatar.findViewById(R.id.tnombreavatar);
		params1 = new RelativeLayout.LayoutParams(tjugador.getLayoutParams());
		params1.topMargin = myHeight / 75;
		params1.leftMargin = myWidth / 50;
		params1.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
		tjugador.setLayoutParams(params1);
		tjugador.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 7 / 100);
		tjugador.setText(part.nombres[jug]);
		tjugador.setTypeface(font);

		TextView tpuntos = (TextView) dialogAvatar.findViewById(R.id.tpuntosavatar);
		params1 = new RelativeLayout.LayoutParams(tpuntos.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tjugador.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
		params1.leftMargin = myWidth / 50;
		params1.topMargin = myHeight / 100;

		tpuntos.setLayoutParams(params1);
		tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		// The points use the default locale's grouping separator, so 12345 shows as "12,345" in an
		// English locale, followed by a space.
		tpuntos.setText(String.format("%,d", part.puntos[jug]) + " ");
		tpuntos.setTypeface(font);

		// AMARRACO
		ImageView amarraco = (ImageView) dialogAvatar.findViewById(R.id.amarraco);
		params1 = new RelativeLayout.LayoutParams(myHeight / 32, myHeight / 32);
		params1.addRule(RelativeLayout.BELOW, tjugador.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, tpuntos.getId());
		params1.topMargin = myHeight / 60;
		amarraco.setLayoutParams(params1);

		dialogAvatar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		dialogAvatar.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		dialogAvatar.show();

	}

	/**
	 * Options dialog with four entries. Each one cancels this dialog before opening its
	 * sub-dialog; the order matters because both use the shared dialog field, and cancelling after
	 * the sub-dialog is built would close the new one instead.
	 */
	private void cargaVentanaOpciones() {
		LayoutParams params;
		Typeface font = Typeface
				.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_opciones_mesa);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		params = new LayoutParams((myWidth / 3) * 2, (myHeight / 2)
				+ myHeight / 15);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(font);
		ttitulo.setText(getString(R.string.m_ajustes_partida));

		// VELOCIDAD
		ImageView ivelocidad = (ImageView) dialog.findViewById(R.id.ivelocidad);
		params = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 11;
		ivelocidad.setLayoutParams(params);
		// The icons reflect the stored settings when the dialog opens: velocidad 0 shows
		// tiempo_normal, sonido 0 shows sonido_off, and color_mesa 0 shows color_verde.
		if (pref.getInt("velocidad", 0) == 0)
			ivelocidad.setImageResource(R.drawable.tiempo_normal);
		else
			ivelocidad.setImageResource(R.drawable.tiempo_rojo);

		Button bvelocidad = (Button) dialog.findViewById(R.id.bvelocidad);
		params = new LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.RIGHT_OF, ivelocidad.getId());
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 70;
		bvelocidad.setLayoutParams(params);
		bvelocidad.setPadding(0, 0, 0, myHeight / 60);
		bvelocidad.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bvelocidad.setTypeface(font);

		// SONIDO
		ImageView isonido = (ImageView) dialog.findViewById(R.id.isonido);
		params = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, bvelocidad.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 11;
		isonido.setLayoutParams(params);
		if (pref.getInt("sonido", 0) == 0)
			isonido.setImageResource(R.drawable.sonido_off);
		else
			isonido.setImageResource(R.drawable.sonido_on);

		Button bsonido = (Button) dialog.findViewById(R.id.bsonido);
		params = new LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, bvelocidad.getId());
		params.addRule(RelativeLayout.RIGHT_OF, isonido.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bsonido.setLayoutParams(params);
		bsonido.setPadding(0, 0, 0, myHeight / 60);
		bsonido.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bsonido.setTypeface(font);

		// COLOR
		ImageView icolor = (ImageView) dialog.findViewById(R.id.icolor);
		params = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, bsonido.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 11;
		icolor.setLayoutParams(params);
		if (pref.getInt("color_mesa", 0) == 0)
			icolor.setImageResource(R.drawable.color_verde);
		else
			icolor.setImageResource(R.drawable.color_azul);

		Button bcolor = (Button) dialog.findViewById(R.id.bcolor);
		params = new LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, bsonido.getId());
		params.addRule(RelativeLayout.RIGHT_OF, icolor.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		bcolor.setLayoutParams(params);
		bcolor.setPadding(0, 0, 0, myHeight / 60);
		bcolor.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bcolor.setTypeface(font);

		// REGLAS
		ImageView ireglas = (ImageView) dialog.findViewById(R.id.ireglas);
		params = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params.addRule(RelativeLayout.BELOW, bcolor.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 11;
		ireglas.setLayoutParams(params);

		Button breglas = (Button) dialog.findViewById(R.id.breglas);
		params = new LayoutParams(myWidth / 3, myHeight / 10);
		params.addRule(RelativeLayout.BELOW, bcolor.getId());
		params.addRule(RelativeLayout.RIGHT_OF, ireglas.getId());
		params.topMargin = myHeight / 60;
		params.leftMargin = myWidth / 70;
		breglas.setLayoutParams(params);
		breglas.setPadding(0, 0, 0, myHeight / 60);
		breglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		breglas.setTypeface(font);

		bvelocidad.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bvelocidad
							.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bvelocidad
							.setBackgroundResource(R.drawable.boton_verde_rect);
					// The options dialog is cancelled while the field still refers to it;
					// cargaVentanaVelocidad then replaces the field.
					dialog.cancel();
					cargaVentanaVelocidad();
				}
				return false;
			}
		});

		bsonido.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bsonido.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsonido.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaSonido();
				}
				return false;
			}
		});

		bcolor.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bcolor.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcolor.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaColor();
				}
				return false;
			}
		});

		breglas.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					breglas.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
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
	 * Speed dialog: the normal button writes velocidad 0 and the fast one writes 1, and
	 * actualizaAjustes turns that into a TIEMPO of 3000 or 1500 ms.
	 */
	private void cargaVentanaVelocidad() {
		LayoutParams params1;
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF");
		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_velocidad);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		params1 = new LayoutParams((myWidth / 3) * 2, myHeight / 3);
		fondo.setLayoutParams(params1);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params1 = new LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(font);
		ttitulo.setText(getString(R.string.m_velocidad_juego));

		ImageView inormal = (ImageView) dialog.findViewById(R.id.inormal);
		params1 = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params1.topMargin = myHeight / 12;
		params1.leftMargin = myWidth / 11;
		inormal.setLayoutParams(params1);

		Button bnormal = (Button) dialog.findViewById(R.id.bnormal);
		params1 = new LayoutParams(myWidth / 3, myHeight / 10);
		params1.addRule(RelativeLayout.RIGHT_OF, inormal.getId());
		params1.topMargin = myHeight / 12;
		params1.leftMargin = myWidth / 70;
		bnormal.setLayoutParams(params1);
		bnormal.setPadding(0, 0, 0, myHeight / 60);
		bnormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bnormal.setTypeface(font);

		ImageView irapido = (ImageView) dialog.findViewById(R.id.irapido);
		params1 = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params1.addRule(RelativeLayout.BELOW, inormal.getId());
		params1.topMargin = myHeight / 60;
		params1.leftMargin = myWidth / 11;
		irapido.setLayoutParams(params1);

		Button brapido = (Button) dialog.findViewById(R.id.brapido);
		params1 = new LayoutParams(myWidth / 3, myHeight / 10);
		params1.addRule(RelativeLayout.BELOW, inormal.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, irapido.getId());
		params1.topMargin = myHeight / 60;
		params1.leftMargin = myWidth / 70;
		brapido.setLayoutParams(params1);
		brapido.setPadding(0, 0, 0, myHeight / 60);
		brapido.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		brapido.setTypeface(font);

		bnormal.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bnormal.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bnormal.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("velocidad", 0);
					edit.commit();

					actualizaAjustes();
				}
				return false;
			}
		});

		brapido.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					brapido.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					brapido.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("velocidad", 1);
					edit.commit();

					actualizaAjustes();
				}
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * Table colour dialog: the buttons write color_mesa 0 or 1, and actualizaAjustes at once swaps
	 * the table image to mesa or mesa_azul.
	 */
	private void cargaVentanaColor() {
		LayoutParams params1;
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_color_mesa);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		params1 = new LayoutParams((myWidth / 3) * 2, myHeight / 3);
		fondo.setLayoutParams(params1);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params1 = new LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(font);
		ttitulo.setText(getString(R.string.m_color_mesa));

		ImageView iverde = (ImageView) dialog.findViewById(R.id.iverde);
		params1 = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params1.topMargin = myHeight / 12;
		params1.leftMargin = myWidth / 11;
		iverde.setLayoutParams(params1);

		Button bverde = (Button) dialog.findViewById(R.id.bverde);
		params1 = new LayoutParams(myWidth / 3, myHeight / 10);
		params1.addRule(RelativeLayout.RIGHT_OF, iverde.getId());
		params1.topMargin = myHeight / 12;
		params1.leftMargin = myWidth / 70;
		bverde.setLayoutParams(params1);
		bverde.setPadding(0, 0, 0, myHeight / 60);
		bverde.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bverde.setTypeface(font);

		ImageView iazul = (ImageView) dialog.findViewById(R.id.iazul);
		params1 = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params1.addRule(RelativeLayout.BELOW, iverde.getId());
		params1.topMargin = myHeight / 60;
		params1.leftMargin = myWidth / 11;
		iazul.setLayoutParams(params1);

		Button bazul = (Button) dialog.findViewById(R.id.bazul);
		params1 = new LayoutParams(myWidth / 3, myHeight / 10);
		params1.addRule(RelativeLayout.BELOW, iverde.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, iazul.getId());
		params1.topMargin = myHeight / 60;
		params1.leftMargin = myWidth / 70;
		bazul.setLayoutParams(params1);
		bazul.setPadding(0, 0, 0, myHeight / 60);
		bazul.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bazul.setTypeface(font);

		bverde.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bverde.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bverde.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("color_mesa", 0);
					edit.commit();
					
					actualizaAjustes();
				}
				return false;
			}
		});

		bazul.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bazul.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bazul.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("color_mesa", 1);
					edit.commit();
					
					actualizaAjustes();
				}
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * Rules dialog: a scroll view three quarters of the screen wide showing the rules text from
	 * the layout, with no buttons of its own.
	 */
	private void cargaVentanaReglas() {

		Typeface font_reglas = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_reglas);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((myWidth / 4) * 3, myHeight / 2);
		fondo.setLayoutParams(params);

		ScrollView sc = (ScrollView) dialog.findViewById(R.id.scroll);
		params = new RelativeLayout.LayoutParams((myWidth / 4) * 3, (myHeight / 2) - myHeight / 15);
		params.topMargin = myHeight / 30;
		params.leftMargin = myWidth / 15;
		sc.setLayoutParams(params);

		TextView treglas = (TextView) dialog.findViewById(R.id.treglas);
		treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		treglas.setTypeface(font_reglas);

		dialog.show();
	}

	/**
	 * Sound dialog built on the table-colour layout with its icons and labels replaced. The two
	 * buttons write sonido 1 or 0, which the sound methods read each time they play.
	 */
	private void cargaVentanaSonido() {
		LayoutParams params1;
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF");
		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_color_mesa);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		params1 = new LayoutParams((myWidth / 3) * 2, myHeight / 3);
		fondo.setLayoutParams(params1);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params1 = new LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(font);
		ttitulo.setText(getString(R.string.m_sonido_partida));

		ImageView iverde = (ImageView) dialog.findViewById(R.id.iverde);
		params1 = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params1.topMargin = myHeight / 12;
		params1.leftMargin = myWidth / 11;
		iverde.setLayoutParams(params1);
		iverde.setImageResource(R.drawable.sonido_on);

		Button bverde = (Button) dialog.findViewById(R.id.bverde);
		params1 = new LayoutParams(myWidth / 3, myHeight / 10);
		params1.addRule(RelativeLayout.RIGHT_OF, iverde.getId());
		params1.topMargin = myHeight / 12;
		params1.leftMargin = myWidth / 70;
		bverde.setLayoutParams(params1);
		bverde.setPadding(0, 0, 0, myHeight / 60);
		bverde.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bverde.setTypeface(font);
		bverde.setText(getString(R.string.m_sonido_on));

		ImageView iazul = (ImageView) dialog.findViewById(R.id.iazul);
		params1 = new LayoutParams((myHeight / 10) - myHeight / 100,
				(myHeight / 10) - myHeight / 100);
		params1.addRule(RelativeLayout.BELOW, iverde.getId());
		params1.topMargin = myHeight / 60;
		params1.leftMargin = myWidth / 11;
		iazul.setLayoutParams(params1);
		iazul.setImageResource(R.drawable.sonido_off);

		Button bazul = (Button) dialog.findViewById(R.id.bazul);
		params1 = new LayoutParams(myWidth / 3, myHeight / 10);
		params1.addRule(RelativeLayout.BELOW, iverde.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, iazul.getId());
		params1.topMargin = myHeight / 60;
		params1.leftMargin = myWidth / 70;
		bazul.setLayoutParams(params1);
		bazul.setPadding(0, 0, 0, myHeight / 60);
		bazul.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bazul.setTypeface(font);
		bazul.setText(getString(R.string.m_sonido_off));

		bverde.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bverde.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bverde.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("sonido", 1);
					edit.commit();
					
					actualizaAjustes();
				}
				return false;
			}
		});

		bazul.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					bazul.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bazul.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();

					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("sonido", 0);
					edit.commit();
					
					actualizaAjustes();
				}
				return false;
			}
		});

		dialog.show();

	}
	
	/**
	 * Opens the level goals dialog at the start of adventure play and loads the level.
	 * NIVEL_ACTUAL comes from nivel_ind (default 1) and niv from index NIVEL_ACTUAL - 1 of
	 * NivelSingle's list, so level 1 is entry 0. It must run before anything reads niv; onCreate
	 * calls it only in adventure mode.
	 */
	private void cargaAventuraInicial(){
		NIVEL_ACTUAL = pref.getInt("nivel_ind", 1);
		
		RelativeLayout.LayoutParams params1;
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF");
		Typeface font_reglas = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_aventura_inicial);

		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		params1 = new LayoutParams((myWidth / 4) * 3, (myHeight / 3) + myHeight / 10);
		fondo.setLayoutParams(params1);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params1 = new LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(font);
		ttitulo.setText(getString(R.string.l_aventura));
		
		TextView tsubtitulo = (TextView) dialog.findViewById(R.id.tsubtitulo);
		params1 = new LayoutParams(tsubtitulo.getLayoutParams());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, ttitulo.getId());
		tsubtitulo.setLayoutParams(params1);
		tsubtitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tsubtitulo.setTypeface(font);
		tsubtitulo.setText(getString(R.string.l_nivel) + " " +NIVEL_ACTUAL);
		
		ScrollView sc = (ScrollView) dialog.findViewById(R.id.scroll);
		params1 = new LayoutParams(sc.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tsubtitulo.getId());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.topMargin = myHeight / 50;
		sc.setLayoutParams(params1);

		TextView treglas = (TextView) dialog.findViewById(R.id.treglas);
		treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		treglas.setTypeface(font_reglas);
		treglas.setPadding(myWidth / 30, myHeight / 50, myWidth / 30, myHeight / 50);
		
		// A stored level outside 1 to the list size would index outside the list, so nivel_ind is
		// kept within range by terminaPartida's cap at 150.
		niv = NivelSingle.getInstance(V_Ind.this).niveles.get(NIVEL_ACTUAL - 1);
		
		int num_manos = niv.num_manos;
		// Goals set to -1 are listed as "-", and the two flags are shown with the yes or no
		// string.
		String dif_puntos = (niv.dif_puntos != -1) ? ""+niv.dif_puntos : "-"; 
		String puntos = (niv.puntos != -1) ? ""+niv.puntos : "-";
		String reintentos = (niv.reintento) ? getString(R.string.l_si) : getString(R.string.l_no) ;
		String sinrobar = (niv.sinrobar) ? getString(R.string.l_si) : getString(R.string.l_no) ;
		String dobles = (niv.num_dobles != -1) ? ""+niv.num_dobles : "-";
		
		String rete = "";
		rete += getString(R.string.m_num_manos) + ": " +num_manos+"\n";
		rete += getString(R.string.m_dif_puntos) + ": " + dif_puntos+"\n";
		rete += getString(R.string.m_puntos_min) + ": " + puntos+"\n";
		rete += getString(R.string.m_con_reintentos) + ": " + reintentos+"\n";
		rete += getString(R.string.m_sin_robar) + ": " + sinrobar+"\n";
		rete += getString(R.string.m_dobles_min) + ": " + dobles;
		treglas.setText(rete);
		
		dialog.show();
		
	}
	
	/**
	 * Progress dialog for the current level. Each goal label sits next to the matching res_nivel
	 * figure: hands as played / required, lead, total, draws and doubles. Below them come the goal
	 * list, built as in cargaAventuraInicial, and a button that closes the dialog. It reads niv
	 * and res_nivel, so it needs adventure mode.
	 */
	private void cargaAventura() {
		LayoutParams params1;
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF");
		Typeface font_reglas = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_aventura);

		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		params1 = new LayoutParams((myWidth / 4) * 3, (myHeight / 2) + (myHeight / 5) + myHeight / 30);
		fondo.setLayoutParams(params1);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params1 = new LayoutParams(ttitulo.getLayoutParams());
		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params1);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(font);
		ttitulo.setText(getString(R.string.l_aventura));
		
		TextView tsubtitulo = (TextView) dialog.findViewById(R.id.tsubtitulo);
		params1 = new LayoutParams(tsubtitulo.getLayoutParams());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, ttitulo.getId());
		tsubtitulo.setLayoutParams(params1);
		tsubtitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tsubtitulo.setTypeface(font);
		tsubtitulo.setText(getString(R.string.l_nivel) + " " +NIVEL_ACTUAL);
		
		
		TextView tregla0 = (TextView) dialog.findViewById(R.id.tregla0);
		params1 = new LayoutParams(tregla0.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tsubtitulo.getId());
		params1.leftMargin = myWidth/20;
		params1.topMargin = myHeight / 70;
		tregla0.setLayoutParams(params1);
		tregla0.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla0.setTypeface(font);
		tregla0.setText(getString(R.string.m_num_manos)+ ": ");
		
		TextView tregla01 = (TextView) dialog.findViewById(R.id.tregla01);
		params1 = new LayoutParams(tregla01.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tsubtitulo.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, tregla0.getId());
		params1.topMargin = myHeight / 70;
		tregla01.setLayoutParams(params1);
		tregla01.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla01.setTypeface(font);
		// For example, after the second hand of a three-hand level this shows "2 / 3".
		tregla01.setText(res_nivel.num_manos+ " / " + niv.num_manos);
		
		
		TextView tregla1 = (TextView) dialog.findViewById(R.id.tregla1);
		params1 = new LayoutParams(tregla1.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tregla0.getId());
		params1.leftMargin = myWidth / 20;
		tregla1.setLayoutParams(params1);
		tregla1.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla1.setTypeface(font);
		tregla1.setText(getString(R.string.m_dif_puntos)+ ": ");

		TextView tregla11 = (TextView) dialog.findViewById(R.id.tregla11);
		params1 = new LayoutParams(tregla11.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tregla0.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, tregla1.getId());
		tregla11.setLayoutParams(params1);
		tregla11.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla11.setTypeface(font);
		tregla11.setText("" + res_nivel.dif_puntos );

		TextView tregla2 = (TextView) dialog.findViewById(R.id.tregla2);
		params1 = new LayoutParams(tregla2.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tregla1.getId());
		params1.leftMargin = myWidth / 20;
		tregla2.setLayoutParams(params1);
		tregla2.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla2.setTypeface(font);
		tregla2.setText(getString(R.string.m_puntos_actuales)+ ": ");

		TextView tregla21 = (TextView) dialog.findViewById(R.id.tregla21);
		params1 = new LayoutParams(tregla21.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tregla1.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, tregla2.getId());
		tregla21.setLayoutParams(params1);
		tregla21.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla21.setTypeface(font);
		tregla21.setText("" + res_nivel.puntos );
		
		TextView tregla3 = (TextView) dialog.findViewById(R.id.tregla3);
		params1 = new LayoutParams(tregla3.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tregla2.getId());
		params1.leftMargin = myWidth / 20;
		tregla3.setLayoutParams(params1);
		tregla3.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla3.setTypeface(font);
		tregla3.setText(getString(R.string.m_numero_robar) + ": ");
		
		TextView tregla31 = (TextView) dialog.findViewById(R.id.tregla31);
		params1 = new LayoutParams(tregla31.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tregla2.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, tregla3.getId());
		tregla31.setLayoutParams(params1);
		tregla31.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla31.setTypeface(font);
		tregla31.setText("" + res_nivel.nrobar );
		
		TextView tregla4 = (TextView) dialog.findViewById(R.id.tregla4);
		params1 = new LayoutParams(tregla4.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tregla3.getId());
		params1.leftMargin = myWidth / 20;
		tregla4.setLayoutParams(params1);
		tregla4.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla4.setTypeface(font);
		tregla4.setText(getString(R.string.m_numero_dobles) + ": ");
		
		TextView tregla41 = (TextView) dialog.findViewById(R.id.tregla41);
		params1 = new LayoutParams(tregla41.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, tregla3.getId());
		params1.addRule(RelativeLayout.RIGHT_OF, tregla4.getId());
		tregla41.setLayoutParams(params1);
		tregla41.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		tregla41.setTypeface(font);
		tregla41.setText("" + res_nivel.ndobles );


		
		TextView treglasnivel = (TextView) dialog.findViewById(R.id.treglasnivel);
		params1 = new LayoutParams(treglasnivel.getLayoutParams());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, tregla4.getId());
		params1.topMargin = myHeight/70;
		treglasnivel.setLayoutParams(params1);
		treglasnivel.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		treglasnivel.setTypeface(font);
		treglasnivel.setText(getString(R.string.m_reglas_nivel));
		
		
		ScrollView sc = (ScrollView) dialog.findViewById(R.id.scroll);
		params1 = new LayoutParams(sc.getLayoutParams());
		params1.addRule(RelativeLayout.BELOW, treglasnivel.getId());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.topMargin = myHeight / 50;
		sc.setLayoutParams(params1);

		TextView treglas = (TextView) dialog.findViewById(R.id.treglas);
		treglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		treglas.setTypeface(font_reglas);
		treglas.setPadding(myWidth / 30, myHeight / 50, myWidth / 30, myHeight / 50);
		
		int num_manos = niv.num_manos;
		String dif_puntos = (niv.dif_puntos != -1) ? ""+niv.dif_puntos : "-"; 
		String puntos = (niv.puntos != -1) ? ""+niv.puntos : "-";
		String reintentos = (niv.reintento) ? getString(R.string.l_si) : getString(R.string.l_no) ;
		String sinrobar = (niv.sinrobar) ? getString(R.string.l_si) : getString(R.string.l_no) ;
		String dobles = (niv.num_dobles != -1) ? ""+niv.num_dobles : "-";
		
		String rete = "";
		rete += getString(R.string.m_num_manos) + ": " +num_manos+"\n";
		rete += getString(R.string.m_dif_puntos) + ": " + dif_puntos+"\n";
		rete += getString(R.string.m_puntos_min) + ": " + puntos+"\n";
		rete += getString(R.string.m_con_reintentos) + ": " + reintentos+"\n";
		rete += getString(R.string.m_sin_robar) + ": " + sinrobar+"\n";
		rete += getString(R.string.m_dobles_min) + ": " + dobles;
		treglas.setText(rete);
		
		Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
		params1 = new LayoutParams(myWidth/3,myHeight / 12);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, sc.getId());
		params1.topMargin = myHeight/80;
		baceptar.setLayoutParams(params1);
		baceptar.setPadding(0, 0, 0, myHeight/60);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		baceptar.setTypeface(font);
		
		baceptar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View vista, MotionEvent evento) {
				if(evento.getAction() == MotionEvent.ACTION_DOWN)
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				else if(evento.getAction() == MotionEvent.ACTION_UP){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
				}
				return false;
			}
		});
		
		dialog.show();

		
	}
	
	
	/**
	 * Surrender confirmation in adventure mode. Leaving costs one retry, taking reintentos_ind
	 * down by 1 from a default of 3, and then finishes the activity; cancelling only closes the
	 * dialog.
	 */
	private void cargaVentanaRendirse(){
		LayoutParams params1;
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		Typeface font_reglas = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_rendirse);

		
		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		params1 = new LayoutParams((myWidth / 4) * 3, (myHeight / 2) - myHeight / 15);
		fondo.setLayoutParams(params1);

		TextView tinfo = (TextView) dialog.findViewById(R.id.tinfo);
		params1 = new LayoutParams(tinfo.getLayoutParams());
		params1.topMargin = myHeight / 50;
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tinfo.setLayoutParams(params1);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		tinfo.setTypeface(font);
		
		
		ScrollView sc = (ScrollView) dialog.findViewById(R.id.scroll);
		params1 = new LayoutParams((myWidth / 4) * 3, (myHeight / 3
				- myHeight / 10));
		params1.addRule(RelativeLayout.BELOW, tinfo.getId());
		params1.topMargin = myHeight / 40;
		params1.leftMargin = myWidth / 15;
		sc.setLayoutParams(params1);

		TextView treintentos = (TextView) dialog.findViewById(R.id.treintentos);
		treintentos.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 4 / 100);
		treintentos.setTypeface(font_reglas);
		
		RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
		params1 = new LayoutParams(myWidth/2, myHeight/10);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, sc.getId());
		params1.topMargin = myHeight/50;
		rel0.setLayoutParams(params1);
		
		Button bsalir = (Button)dialog.findViewById(R.id.bsalir);
		bsalir.setLayoutParams(new RelativeLayout.LayoutParams((myWidth/4) - myWidth/100,myHeight/13));
		bsalir.setPadding(0, 0, 0, myHeight/80);
		bsalir.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bsalir.setTypeface(font);
		
		Button bcancelar = (Button)dialog.findViewById(R.id.bcancelar);
		params1 = new LayoutParams((myWidth/4) - myWidth/100,myHeight/13);
		params1.leftMargin = myWidth/50;
		params1.addRule(RelativeLayout.RIGHT_OF, bsalir.getId());
		bcancelar.setLayoutParams(params1);
		bcancelar.setPadding(0, 0, 0, myHeight/80);
		bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);
		bcancelar.setTypeface(font);
		
		
		dialog.show();
		
		bsalir.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View vista, MotionEvent evento) {
				if(evento.getAction() == MotionEvent.ACTION_DOWN)
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				else if(evento.getAction() == MotionEvent.ACTION_UP){
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
					
					SharedPreferences.Editor edit = pref.edit();
					// The retry is spent before finish, so the loss is saved even though the hand
					// is left unfinished.
					edit.putInt("reintentos_ind", pref.getInt("reintentos_ind", 3)-1);
					edit.commit();
					
					V_Ind.this.overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					V_Ind.this.finish();
				}
				return false;
			}
		});
		
		bcancelar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View vista, MotionEvent evento) {
				if(evento.getAction() == MotionEvent.ACTION_DOWN)
					bcancelar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				else if(evento.getAction() == MotionEvent.ACTION_UP){
					bcancelar.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
				}
				return false;
			}
		});
		
	}

	/**
	 * In-game menu opened by the back key or bcerrar. It lists both players sorted by points,
	 * highest first, and offers leaving; in adventure mode leaving goes through the surrender
	 * dialog.
	 */
	private void cargaVentanaMenu() {
		LayoutParams params;
		Typeface font = Typeface
				.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");

		dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_menu_mesa);

		ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
		params = new LayoutParams((myWidth / 3) * 2, (myHeight / 2)
				+ myHeight / 75);
		fondo.setLayoutParams(params);

		TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
		params = new LayoutParams(ttitulo.getLayoutParams());
		params.topMargin = myHeight / 50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(params);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		ttitulo.setTypeface(font);
		ttitulo.setText(getString(R.string.m_resumen_partida));

		final ListView listaMenu = (ListView) dialog.findViewById(R.id.listaMenu);
		params = new LayoutParams(myWidth / 2, (myHeight / 4)
				+ myHeight / 30);
		params.topMargin = myHeight / 12;
		params.leftMargin = myWidth / 11;
		listaMenu.setLayoutParams(params);

		Button bsalir = (Button) dialog.findViewById(R.id.bsalir);
		params = new LayoutParams(myWidth / 2, myHeight / 10);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, listaMenu.getId());
		params.topMargin = myHeight / 60;
		bsalir.setLayoutParams(params);
		bsalir.setPadding(0, 0, 0, myHeight / 60);
		bsalir.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 6 / 100);
		bsalir.setTypeface(font);

		bsalir.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View vista,
					MotionEvent evento) {
				if (evento.getAction() == MotionEvent.ACTION_DOWN)
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				else if (evento.getAction() == MotionEvent.ACTION_UP) {
					bsalir.setBackgroundResource(R.drawable.boton_rojo_rect);

					// The surrender dialog is opened over this menu and replaces it in the shared
					// dialog field.
					if (pref.getInt("aventura", 0) == 1)
						cargaVentanaRendirse();
					else {
						V_Ind.this.overridePendingTransition(
								R.drawable.fadein, R.drawable.fadeout);
						V_Ind.this.finish();
					}
				}
				return false;
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		ArrayList<DTOjug> jugs = new ArrayList<DTOjug>();

		// Here the fourth DTOjug value comes from part.listos, while the result list passes fixed
		// 0 and 1.
		for (int i = 0; i < 2; i++) {
			DTOjug ojug = new DTOjug(part.nombres[i],
					part.imagenes[i], "", part.listos[i],
					part.puntos[i]);
			jugs.add(ojug);
		}

		Collections.sort(jugs, new Comparator<DTOjug>() {
			@Override
			public int compare(DTOjug ojug1, DTOjug ojug2) {
				return -(ojug1.puntos - ojug2.puntos);
			}
		});

		TerminaItemAdapter adapterMenu = new TerminaItemAdapter(V_Ind.this,
				R.layout.lista_termina, jugs, myHeight, myWidth);
		listaMenu.setAdapter(adapterMenu);

		dialog.show();
	}

	/*
	 * OTROS
	 */
	private void cargaToast(String mensaje) {
		// Shows mensaje in the reused top Toast, using a freshly inflated custom view that is the
		// full screen width and one twelfth of the height; iniciaToast must have run first.
		Typeface font = Typeface
				.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		View view = getLayoutInflater().inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.custom_toast));

		TextView text = (TextView) view.findViewById(R.id.text);
		text.setLayoutParams(new RelativeLayout.LayoutParams(myWidth, myHeight / 12));
		text.setGravity(Gravity.CENTER);
		text.setText(mensaje);
		text.setTypeface(font);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, myWidth * 5 / 100);

		toast.setView(view);
		toast.show();
	}

	/**
	 * A single Toast, created in init, is reused for every message, anchored to the top with the
	 * short duration.
	 */
	private void iniciaToast() {
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}

	/**
	 * Restarts the turn clock for hasta - desde seconds, ticking once per second and showing the
	 * whole seconds left. The clock is display only: onFinish does nothing, so it never ends a
	 * turn.
	 */
	private void iniciaTimer(int desde, int hasta) {

		if (countDown != null)
			countDown.cancel();

		// The label format has room for a single digit, which fits the four-second span that
		// actualizaHabla uses.
		countDown = new CountDownTimer((hasta - desde) * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				long seconds = millisUntilFinished / 1000;
				if (seconds >= 0)
					ttiempohabla.setText("00:0" + seconds);
			}

			public void onFinish() {
			}

		};

		countDown.start();

	}

}
