/*
 * Runs the app's start screen: it lays out each widget from the display size, shows the stored
 * avatar and name, and opens the V_Ind, V_Salon and V_Puntos activities. For account and room
 * actions, a peticion* method validates input and connectivity, opens the loading dialog and
 * starts a request object; the matching respuesta* method cancels that dialog, parses the JSON
 * reply, then saves the session in SharedPreferences or shows a toast chosen by the server's error
 * code. The dialog and input fields are rebound by the latest form opened, so each request reads
 * that form. onCreate also sets up ad consent and Google sign-in.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.txl.domino.R;

import dto.DTOavatares;
import dto.DTOsalones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lista.GridItemAdapter;
import lista.SalonesItemAdapter;

import net.PeticionAvatarSet;
import net.PeticionChangePass;
import net.PeticionConectarSalon;
import net.PeticionForgotPass;
import net.PeticionGSignIn;
import net.PeticionLogin;
import net.PeticionRegister;
import net.PeticionVersion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import util.Avatares;
import util.NivelSingle;
import util.Util;

/**
 * The activity is also its own click listener, but only the Google sign-in button in
 * cargaVentanaClub is registered to it, so onClick handles just that one id. Every other button
 * uses an anonymous touch listener instead.
 */
public class V_Principal extends Activity implements OnClickListener{

	/**
	 * Host read from the host_ip string in onCreate. It is static, so every instance in the
	 * process shares it, and DOMINIO is built from it.
	 */
	static String ip;
	static String DOMINIO;
	/**
	 * Cap on nickname length, applied as an InputFilter.LengthFilter to the nick input of the
	 * register form. With 12, a thirteenth typed character is dropped.
	 */
	static public int  MAX_NICK_LENGTH=12;
	/**
	 * Game id parsed from the id_juego string in onCreate and sent as id_game with the Google
	 * sign-in, login and register requests. Integer.valueOf throws NumberFormatException if that
	 * string is not a whole number.
	 */
	static int ID_GAME ;
	/**
	 * Request code passed to startActivityForResult in signIn and matched in onActivityResult. It
	 * lets that method tell the sign-in result apart from any other result.
	 */
	static int RC_SIGN_IN=6969;

	/**
	 * Path of the game service, used for both the version check and the room connection. The
	 * SRV_CLUB_* paths that follow serve the account requests.
	 */
	static String SRV_DOMINO;
	static String SRV_CLUB_GSIGNIN;
	static String SRV_CLUB_LOGIN;
	static String SRV_CLUB_REGISTER;
	static String SRV_CLUB_AVATAR_SET;
	static String SRV_CLUB_CHANGE_PASS;
	static String SRV_CLUB_FORGOT_PASS;


	/**
	 * Transparent touch layers placed exactly over the avatar and the name by adjust. vcuadro
	 * opens the avatar picker, and vcuadro1 opens the club or settings dialog.
	 */
	private View vcuadro,vcuadro1;
	private ImageView avatar,logo;
	/**
	 * Form inputs, bound again each time a form dialog opens. pass is bound by the login, register
	 * and change-password forms alike, so the peticion* methods read whichever of those forms
	 * opened last.
	 */
	private EditText nombremail,nombre,repeat_mail,mail,pass,repeat_pass,new_pass; 
	/**
	 * Decorative tiles that adjust places around the title. giraFicha sets the images of four of
	 * them.
	 */
	private ImageView cara00,cara01,cara1,cara2,cara3,cara4,cara50,cara51,cara60,cara61;
	private TextView tnombre,ttitulo;
	private Button bindividual,bmultijugador,bjugar,btop,breglas; 

	/**
	 * Full-width image pinned to the bottom of the screen; touching it opens a store listing.
	 */
	private ImageView adClasico;
	/**
	 * Interstitial ad. Its ad is requested only by initAdmob, and it is shown only by the delayed
	 * task in onCreate.
	 */
	private InterstitialAd interstitial;

	/**
	 * Preferences holding the whole local session: nombre, ima (avatar index), logged (0 or 1),
	 * gsign, uuid, api_key, id_user, points, last_nick_email and the avatar picker's select value.
	 */
	private SharedPreferences pref; 
	/**
	 * Single toast, created by iniciaToast and reused by cargaToast. Each message replaces its
	 * view before it is shown.
	 */
	private Toast toast;  
	private Util util;
	Animation shake;

	/**
	 * Display size in pixels, read in onCreate before init and adjust run. Nearly every size and
	 * text size in this class is a fraction of these two values.
	 */
	private int myWidth,myHeight;
	/**
	 * dialog is the current form or notice, replaced by each cargaVentana* except the loading one;
	 * dialogCargando is the loading dialog. The respuesta* methods cancel these fields, so they
	 * always act on whatever was opened last.
	 */
	private Dialog dialog,dialogCargando;

	/**
	 * Consent state from the User Messaging Platform. Its canRequestAds result decides when
	 * initAdmob may run.
	 */
	private ConsentInformation consentInformation;

	/**
	 * Guard that makes the ad SDK start only once. initAdmob can be reached both from the consent
	 * callback and directly at the end of onCreate.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(
 			false);


	/**
	 * The order of steps matters. The static config and the screen metrics are read first, then
	 * init binds the views, and only then can adjust size them and the following lines set the
	 * avatar and name. Reordering these steps would touch unbound views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Config is read from string resources on every creation of the activity. After that the
		// static fields feed the request URLs built in each peticion* method.
		ID_GAME=Integer.valueOf(getString(R.string.id_juego));
		ip=getString(R.string.host_ip);
		DOMINIO="http://"+ip+":8080";
		SRV_DOMINO=getString(R.string.srv_path);
		SRV_CLUB_GSIGNIN=getString(R.string.srv_club_gsignin);
		SRV_CLUB_LOGIN=getString(R.string.srv_club_login);
		SRV_CLUB_REGISTER=getString(R.string.srv_club_register);
		SRV_CLUB_AVATAR_SET=getString(R.string.srv_club_avatar_set);
		SRV_CLUB_CHANGE_PASS=getString(R.string.srv_club_change_pass);
		SRV_CLUB_FORGOT_PASS=getString(R.string.srv_club_forgot_pass);

		// requestWindowFeature must run before setContentView, or the platform throws. Together
		// with the fullscreen flag it hides the title bar and the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.v_principal);

		// Pixel size of the default display. For example, 1080x1920 gives myWidth 1080 and
		// myHeight 1920, so a tile of 10*myWidth/100 becomes 108 px.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		myHeight = dm.heightPixels;
		myWidth = dm.widthPixels;


		// Preferences are opened before init, because the touch handlers installed there and the
		// next two lines read them.
		pref = getSharedPreferences(getString(R.string.pref_name),Context.MODE_PRIVATE);
		init();
		adjust();
		// Falls back to avatar 0 and the name "jug" when nothing is stored yet, as on a first
		// launch.
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre", "jug"));

		shake = AnimationUtils.loadAnimation(this, R.drawable.shake);
		// This instance supplies the isOnline check used by the respuesta* methods to choose
		// between the server-down toast and the no-connection toast.
		util=new Util(getApplicationContext());

		// The ad unit is set here, but no ad is requested until initAdmob runs with consent.
		interstitial=new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ads_intersitial));
		Handler handlerA=new Handler();
		// Runs once, 2 seconds after creation. It shows the interstitial only when
		// Util.aleatorio(0, 5) returns 5 and an ad has finished loading; otherwise nothing happens
		// and the task is not repeated.
		handlerA.postDelayed(new Runnable(){
			public void run(){
				if(Util.aleatorio(0, 5)==5)
					if(interstitial.isLoaded())
						interstitial.show();
			}
		},2000L);

		// Configure sign-in to request the user's ID token and email.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
				.requestEmail()
				.build();

		// Build a GoogleSignInClient with the options specified by gso.
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


		// Default consent parameters. The refresh below is asynchronous: on success, the consent
		// form is loaded and shown if the platform requires one, and once that finishes ads start
		// if allowed. A failed refresh does nothing, so ads then depend only on the direct check
		// at the end of onCreate.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
	 			.build();

		// Kept in a field because the success callback calls canRequestAds on it again after the
		// form closes.
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					// The consent information state was updated.
					// You are now ready to check if a form is available.
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this,
							loadAndShowError -> {
								// Consent has been gathered.
								if (consentInformation.canRequestAds()) {
									// Second way into initAdmob. If the direct call at the end of
									// onCreate already ran, the atomic guard turns this into a
									// no-op.
									initAdmob();
								}
							}
					);
				},
				requestConsentError -> {
					// Consent gathering failed.
				});

		// Check if you can initialize the Google Mobile Ads SDK in parallel
		// while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInformation.canRequestAds()) {
			initAdmob();
		}

	}

	/**
	 * getAndSet(true) returns the old value, so only the first caller sees false and continues;
	 * every later call returns at once. This keeps the SDK from starting twice and the
	 * interstitial from loading twice.
	 */
	private void initAdmob() {
		// Initialize the Google Mobile Ads SDK once, after consent, and load the interstitial.
		if (isMobileAdsInitializeCalled.getAndSet(true))
			return;
		// Uses the app id from id_app_admob. The loadAd below fills interstitial, whose isLoaded
		// the delayed task in onCreate checks.
		MobileAds.initialize(this,getString(R.string.id_app_admob));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest); 
	}

	@Override
	public void onClick(View v) {
		// Switching on the view id leaves room for more buttons. An id other than sign_in_button
		// does nothing.
		switch (v.getId()) {
			case R.id.sign_in_button:
				signIn();
				break;
		}
	}

	/**
	 * Opens the Google account chooser built from mGoogleSignInClient. The result returns through
	 * onActivityResult under RC_SIGN_IN. The club dialog stays open meanwhile, and updateUI
	 * cancels it later.
	 */
	private void signIn() {
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for any other request code pass through untouched after the super call.
		if (requestCode == RC_SIGN_IN) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// getResult throws ApiException when sign-in failed or the user backed out. In
				// that case only a warning is logged: the club dialog stays open and no server
				// request is sent.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				Log.d("XXX", "firebaseAuthWithGoogle:" + account.getId());
				// On success the account goes to updateUI, which forwards its name, email and id
				// to the club server.
				updateUI(account);
			} catch (ApiException e) {
				// The ApiException status code indicates the detailed failure reason.
				Log.w("XXX", "Google sign in failed", e);
			}
		}
	}

	/**
	 * Shared by onActivityResult and onStart. It cancels the current form dialog first, which is
	 * the club dialog when sign-in started from its button. A null account, which
	 * getLastSignedInAccount returns when no one is signed in, is only logged.
	 */
	private void updateUI(GoogleSignInAccount account){
		if(dialog!=null)
			dialog.cancel();
		if(account!=null) {
			Log.d("APP", "Hey google logged! " + account.getEmail());
			Log.d("APP", "Hey google logged! " + account.getGivenName());
			Log.d("APP", "Hey google logged! " + account.getId());
			// The given name, email and Google id become the givename, mail and id parameters of
			// peticionSignIn. Any of them may be null if the account lacks it.
			peticionSignIn(account.getGivenName(), account.getEmail(), account.getId());
		}else
			Log.d("APP", "NOT google logged!");
	}

	/**
	 * Silent re-login on every start, but only when respuestaSignIn stored gsign true. The cached
	 * Google account is sent to the server again, which refreshes api_key, nick and points in the
	 * preferences.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(pref.getBoolean("gsign",false))
			updateUI(GoogleSignIn.getLastSignedInAccount(this));
	}

	@Override
	public void onStop() {		
		super.onStop();
	}

	/**
	 * Runs on creation and again on return from V_Ind, V_Salon or V_Puntos. It cancels the loading
	 * dialog left open by abreIndividual, then redraws the avatar and name from the preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(dialogCargando!=null)
			dialogCargando.cancel();

		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre", "jug"));

		// Guests (logged 0) get a white name, and logged-in club members get the gold
		// rgb(247,181,0). sesionExpirada and the login responses use the same two colours.
		if(pref.getInt("logged", 0)==0)
			tnombre.setTextColor(Color.WHITE);
		else
			tnombre.setTextColor(Color.rgb(247,181,0));

	}

	/**
	 * The menu key returns false, so it is not consumed. Back finishes the activity, and every
	 * other key is reported as handled without doing anything.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	/**
	 * Multiplayer entry point reached from bmultijugador. A guest sees the club dialog instead of
	 * connecting. A logged-in user who is online starts the version check, which chains into
	 * peticionConectar; when offline, only a toast appears.
	 */
	public void accionConectar(){
		if(pref.getInt("logged", 0)==0)
			cargaVentanaClub();
		else
			if(util.isOnline())
				peticionVersion();
			else
				cargaToast(getString(R.string.m_conexion));

	}

	/**
	 * Sends service=version_code to the game service. respuestaVersion relies on the loading
	 * dialog opened here being held in dialogCargando.
	 */
	public void peticionVersion(){
		cargaVentanaLoading(getString(R.string.app_name_formal),getString(R.string.m_comprobando_estado));
		HashMap<String, String>params=new HashMap<String, String>();
		params.put("service", "version_code");
		new PeticionVersion(params,this).execute(DOMINIO+SRV_DOMINO);	
	}
	/**
	 * Every path first cancels the loading dialog. A differing version_code opens the version
	 * notice, and a match connects to the busiest room. Any other outcome shows the server-down or
	 * no-connection toast, depending on util.isOnline.
	 */
	public void respuestaVersion(String respuesta,boolean error){
		dialogCargando.cancel();
		// A null or empty reply is treated the same as the error flag, and all three fall to the
		// final else.
		if(!error && respuesta!=null && !"".equals(respuesta)){
			JSONObject json =(JSONObject)JSONValue.parse(respuesta);
			// exito is compared as text, so only the exact string "true" counts as success.
			String exito=json.get("exito").toString();
			if(exito.equals("true")){
				int version_code=Integer.valueOf(json.get("version_code").toString());
				// Any difference from Util.VERSION_CODE, older or newer, blocks the connection and
				// shows the version notice instead.
				if(version_code!= Util.VERSION_CODE)
					cargaVentanaVersion();
				else {
					JSONArray salones=(JSONArray)json.get("salones");
					final ArrayList<DTOsalones> listSalones=new ArrayList<DTOsalones>();
					// Starts at index 1, so entry 0 of the salones array never enters the list.
					// For example, entries [A, B, C] give a list of B and C.
					for(int i=1;i<salones.size();i++) {
						JSONObject itemsalon=(JSONObject)salones.get(i);
						listSalones.add(new DTOsalones(itemsalon.get("nombre").toString(),
								Integer.valueOf(itemsalon.get("id_salon").toString()),
								Integer.valueOf(itemsalon.get("num_con").toString())));
					}
					// Sorts by num_con in descending order: -(o1 - o2) is negative when o1 has
					// more connections, which puts it first. For example, counts 3, 9, 5 sort to
					// 9, 5, 3.
					Collections.sort(listSalones,new Comparator<DTOsalones>() {
						@Override
						public int compare(DTOsalones o1, DTOsalones o2) {
							if(o1.num_con==o2.num_con) return 0;
							return -(o1.num_con - o2.num_con);
						}			    
					});
					// The chosen room's name is stored as nombre_salon before connecting.
					SharedPreferences.Editor editor=pref.edit();
					editor.putString("nombre_salon",listSalones.get(0).nombre);
					editor.commit();
					// Joins the first entry after sorting, which is the room with the most
					// connections, without asking the user.
					peticionConectar(listSalones.get(0).id_salon);
				}
			}
			else
				if(util.isOnline())
					cargaToast(getString(R.string.m_servidor_off));
				else
					cargaToast(getString(R.string.m_conexion));
		}else
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));
	}

	/**
	 * Builds the room-join request from the stored session: name, avatar, monthly points, uuid
	 * (empty right after a login), room id and logged flag. Missing values fall back to "jug", 0
	 * and the empty string.
	 */
	public void peticionConectar(int id_salon){
		cargaVentanaLoading(getString(R.string.app_name_formal),getString(R.string.m_conectando_salon));
		HashMap<String, String>params=new HashMap<String, String>();
		params.put("service", "con_id_salon");
		params.put("nombre", pref.getString("nombre", "jug"));
		params.put("ima",""+pref.getInt("ima", 0));
		params.put("puntos",""+pref.getLong("points_month", 0));
		params.put("uuid",pref.getString("uuid",""));
		params.put("id_salon",""+id_salon);
		params.put("logged",""+pref.getInt("logged", 0));
		new PeticionConectarSalon(params,this).execute(DOMINIO+SRV_DOMINO);

	}
	/**
	 * Cancels the loading dialog, then, on success, stores the server's uuid and id_salon and
	 * opens V_Salon. Error 1 gets its own toast, and other failures get the server-down or
	 * no-connection toast.
	 */
	public void respuestaConectar(String respuesta,boolean error){
		dialogCargando.cancel();
		if(!error && respuesta!=null && !"".equals(respuesta)){
			JSONObject json =(JSONObject)JSONValue.parse(respuesta);
			String exito=json.get("exito").toString();
			// Every reply, successful or not, must carry a numeric error field, because it is
			// parsed before exito is checked.
			int error_code=Integer.valueOf(json.get("error").toString());
			if(exito.equals("true")){
				String uuid=json.get("uuid").toString();
				int id_salon=Integer.valueOf(json.get("id_salon").toString());
				// Committed before V_Salon starts, so the new uuid and room id are in the
				// preferences by the time that screen opens.
				SharedPreferences.Editor editor=pref.edit();
				editor.putString("uuid", uuid);
				editor.putInt("id_salon", id_salon);
				editor.commit();

				// overridePendingTransition must follow startActivity directly to apply the fade
				// to this transition.
				Intent intent=new Intent(getApplicationContext(), V_Salon.class);
				startActivity(intent);
				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			}else
				// 1: the room is full
				if(error_code==1)
					cargaToast(getString(R.string.m_salon_lleno));
				else
					if(util.isOnline())
						cargaToast(getString(R.string.m_servidor_off));
					else
						cargaToast(getString(R.string.m_conexion));
		}else
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));

	}

	/**
	 * Server-side step of Google sign-in. Connectivity is checked with the static Util.isOnline
	 * before the loading dialog opens, so when offline only a toast appears and respuestaSignIn is
	 * never reached.
	 */
	public void peticionSignIn(String givename,String mail,String id){
		Context context=getApplicationContext();
		if(Util.isOnline(context)){
			cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
			HashMap<String, String>params=new HashMap<String, String>();
			params.put("givename",givename);
			params.put("mail",mail);
			params.put("id",id);
			params.put("id_game",""+ID_GAME);
			new PeticionGSignIn(params,this).execute(DOMINIO+SRV_CLUB_GSIGNIN);	
		}else
			cargaToast(getString(R.string.m_conexion));

	}
	/**
	 * On success it writes the full session to the preferences, sets logged=1 and gsign=true, and
	 * repaints the avatar and name in gold. Unlike respuestaLogin it cancels no form dialog,
	 * because updateUI already did that before the request.
	 */
	public void respuestaSignIn(String respuesta,boolean error){
		dialogCargando.cancel();
		if(!error && respuesta!=null && !"".equals(respuesta)){
			JSONObject json =(JSONObject)JSONValue.parse(respuesta);
			String exito=json.get("exito").toString();
			int error_code=Integer.valueOf(json.get("error").toString());
			if(exito.equals("true")){
				// A success reply must carry all six fields. A missing key makes toString throw
				// before anything is saved.
				String api_key=json.get("api_key").toString();
				int avatar=Integer.valueOf(json.get("avatar").toString());
				long id_user=Long.valueOf(json.get("id_user").toString());
				String nick=json.get("nick").toString();
				long points_month=Long.valueOf(json.get("points_month").toString());
				long points_total=Long.valueOf(json.get("points_total").toString());
				SharedPreferences.Editor editor=pref.edit();
				editor.putString("api_key", api_key);
				editor.putString("nombre", nick);
				editor.putInt("ima", avatar);
				editor.putLong("id_user", id_user);
				editor.putInt("logged", 1);
				editor.putLong("points_month", points_month);
				editor.putLong("points_total", points_total);
				// uuid is cleared, so the next peticionConectar sends an empty one and
				// respuestaConectar stores the fresh id from the server.
				editor.putString("uuid","");
				// gsign=true makes onStart repeat this sign-in on later starts. It also makes
				// sesionExpirada sign out of Google and opens the settings dialog in mode 1.
				editor.putBoolean("gsign",true);
				editor.commit();

				// this.avatar is needed because the local int avatar above shadows the field.
				this.avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
				tnombre.setText(pref.getString("nombre", "jug"));
				tnombre.setTextColor(Color.rgb(247,181,0));
			}else
				// Server error codes: 8 wrong password, 7 unknown user, 6 banned, 5 mail not validated, 2 missing data
				if(error_code==8)
					cargaToast(getString(R.string.m_error_wrong_pass));
				else
					if(error_code==7)
						cargaToast(getString(R.string.m_error_emailnick_inexistentes));
					else
						if(error_code==6){
							cargaToast(getString(R.string.m_error_usuario_baneado));
							// The toast shows the reason first; then the ban notice replaces the
							// dialog field.
							cargaVentanaBan();
						}else
							if(error_code==5){
								cargaToast(getString(R.string.m_error_mail_no_validado));
								// The validation notice tells the user the mail still needs
								// confirming. Here it replaces the dialog field without an earlier
								// cancel, because updateUI already closed the club dialog.
								cargaVentanaValidar();
							}else
								if(error_code==2)
									cargaToast(getString(R.string.m_error_emailnick_invalidos));
								else
									if(util.isOnline())
										cargaToast(getString(R.string.m_servidor_off));
									else
										cargaToast(getString(R.string.m_conexion));
		}else
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));

	}


	/**
	 * Reads nombremail and pass as bound by cargaVentanaLogin, hiding the keyboard first. Both
	 * must be non-empty. The nick or email is saved as last_nick_email before sending, so the
	 * login form refills it next time even if this attempt fails.
	 */
	public void peticionLogin(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(nombremail.getWindowToken(), 0);

		Context context=getApplicationContext();
		String scrpass=pass.getText().toString();
		String scrnombremail=nombremail.getText().toString();
		// pass.length() is the EditText's own text length, so it equals scrpass.length().
		if(scrnombremail.length()>0 && pass.length()>0){
			if(Util.isOnline(context)){
				cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
				SharedPreferences.Editor editor=pref.edit();
				editor.putString("last_nick_email", scrnombremail);
				editor.commit();
				HashMap<String, String>params=new HashMap<String, String>();
				params.put("nick_email",scrnombremail);
				params.put("pass",scrpass);
				params.put("id_game",""+ID_GAME);
				new PeticionLogin(params,this).execute(DOMINIO+SRV_CLUB_LOGIN);	
			}else
				cargaToast(getString(R.string.m_conexion));
		}else
			cargaToast(getString(R.string.m_error_credenciales_invalidos));
	}
	/**
	 * Same reply format and error codes as respuestaSignIn, but it stores gsign=false. It closes
	 * the login form on success, ban or unvalidated mail; on wrong password, unknown user or
	 * invalid data the form stays open for another try.
	 */
	public void respuestaLogin(String respuesta,boolean error){
		dialogCargando.cancel();
		if(!error && respuesta!=null && !"".equals(respuesta)){
			JSONObject json =(JSONObject)JSONValue.parse(respuesta);
			String exito=json.get("exito").toString();
			int error_code=Integer.valueOf(json.get("error").toString());
			if(exito.equals("true")){
				String api_key=json.get("api_key").toString();
				int avatar=Integer.valueOf(json.get("avatar").toString());
				long id_user=Long.valueOf(json.get("id_user").toString());
				String nick=json.get("nick").toString();
				long points_month=Long.valueOf(json.get("points_month").toString());
				long points_total=Long.valueOf(json.get("points_total").toString());
				SharedPreferences.Editor editor=pref.edit();
				editor.putString("api_key", api_key);
				editor.putString("nombre", nick);
				editor.putInt("ima", avatar);
				editor.putLong("id_user", id_user);
				editor.putInt("logged", 1);
				editor.putLong("points_month", points_month);
				editor.putLong("points_total", points_total);
				editor.putString("uuid","");
				editor.putBoolean("gsign",false);
				editor.commit();

				this.avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
				tnombre.setText(pref.getString("nombre", "jug"));
				tnombre.setTextColor(Color.rgb(247,181,0));
				// The login form closes only after the session is committed and the header is
				// repainted.
				dialog.cancel();
			}else
				if(error_code==8)
					cargaToast(getString(R.string.m_error_wrong_pass));
				else
					if(error_code==7)
						cargaToast(getString(R.string.m_error_emailnick_inexistentes));
					else
						if(error_code==6){
							cargaToast(getString(R.string.m_error_usuario_baneado));
							// The login form is cancelled before the ban notice takes over the
							// dialog field, so both are not left on screen.
							dialog.cancel();
							cargaVentanaBan();
						}else
							if(error_code==5){
								cargaToast(getString(R.string.m_error_mail_no_validado));
								dialog.cancel();
								cargaVentanaValidar();	
							}else
								if(error_code==2)
									cargaToast(getString(R.string.m_error_emailnick_invalidos));
								else
									if(util.isOnline())
										cargaToast(getString(R.string.m_servidor_off));
									else
										cargaToast(getString(R.string.m_conexion));
		}else
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));

	}
	/**
	 * Checks in this order: all four fields non-empty, mail equal to repeat_mail, Util.validMail,
	 * then connectivity. The first failing check picks the toast, and nothing is sent. For
	 * example, two different mails show m_error_email_coinciden even if both are malformed.
	 */
	public void peticionRegister(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(repeat_mail.getWindowToken(), 0);


		Context context=getApplicationContext();
		String scrpass=pass.getText().toString();
		String scrnombre=nombre.getText().toString();
		String scrmail=mail.getText().toString();
		String scrrepeatmail=repeat_mail.getText().toString();
		// Only the nick, mail, repeat-mail and password inputs are checked here. Length limits
		// beyond the nick filter are left to the server (error 2).
		if(scrnombre.length()>0 && scrmail.length()>0 && scrrepeatmail.length()>0 && pass.length()>0){
			if(scrmail.equals(scrrepeatmail)){
				if(Util.validMail(scrmail)){
					if(Util.isOnline(context)){
						cargaVentanaLoading(getString(R.string.app_name_formal),getString(R.string.m_conectando_server));		
						HashMap<String, String>params=new HashMap<String, String>();
						params.put("nick",scrnombre);
						params.put("mail",scrmail);
						params.put("pass",scrpass);
						params.put("id_game",""+ID_GAME);
						new PeticionRegister(params,this).execute(DOMINIO+SRV_CLUB_REGISTER);	

					}else
						cargaToast(getString(R.string.m_conexion));
				}else
					cargaToast(getString(R.string.m_error_email_invalido));
			}else
				cargaToast(getString(R.string.m_error_email_coinciden));
		}else
			cargaToast(getString(R.string.m_error_credenciales_invalidos));
	}
	/**
	 * A successful registration does not log in. It closes the register form and opens the mail
	 * validation notice, and logged stays 0, so the user must log in afterwards.
	 */
	public void respuestaRegister(String respuesta,boolean error){
		dialogCargando.cancel();
		if(!error && respuesta!=null && !"".equals(respuesta)){
			JSONObject json =(JSONObject)JSONValue.parse(respuesta);
			String exito=json.get("exito").toString();
			int error_code=Integer.valueOf(json.get("error").toString());
			if(exito.equals("true")){
				cargaToast(getString(R.string.m_usuario_registrado));
				dialog.cancel();
				cargaVentanaValidar();
			}else
				// Server error codes: 6 nick or mail in use, 3 invalid mail, 2 invalid nick
				if(error_code==6)
					cargaToast(getString(R.string.m_error_emailnick_en_uso));
				else
					if(error_code==3)
						cargaToast(getString(R.string.m_error_email_invalido));
					else
						if(error_code==2)
							cargaToast(getString(R.string.m_error_nick_invalido));
						else
							if(util.isOnline())
								cargaToast(getString(R.string.m_servidor_off));
							else
								cargaToast(getString(R.string.m_conexion));

		}else
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));

	}

	/**
	 * Reached only for logged-in users, from the avatar picker's close button. It sends nick,
	 * api_key and the chosen index. The stored ima changes only when respuestaAvatarSet confirms
	 * it.
	 */
	public void peticionAvatarSet(int avatar_set){
		Context context=getApplicationContext();
		if(Util.isOnline(context)){
			cargaVentanaLoading(getString(R.string.app_name_formal),getString(R.string.m_conectando_server));
			HashMap<String,String>params=new HashMap<String,String>();
			params.put("nick",pref.getString("nombre", "jug"));
			// When no api_key is stored, a fixed fallback string is sent, and the server's reply
			// decides the outcome.
			params.put("api_key",pref.getString("api_key", "aassddff"));
			params.put("num_avatar",""+avatar_set);
			new PeticionAvatarSet(params,this).execute(DOMINIO+SRV_CLUB_AVATAR_SET);

		}else
			cargaToast(getString(R.string.m_conexion));
	}
	/**
	 * Stores the num_avatar returned by the server, not the index that was requested, and closes
	 * the avatar picker. Error 4 ends the local session through sesionExpirada, and any other
	 * failure keeps the picker open.
	 */
	public void respuestaAvatarSet(String respuesta,boolean error){
		dialogCargando.cancel();
		if(!error && respuesta!=null && !"".equals(respuesta)){
			JSONObject json =(JSONObject)JSONValue.parse(respuesta);
			String exito=json.get("exito").toString();
			int error_code=Integer.valueOf(json.get("error").toString());
			if(exito.equals("true")){
				int num_avatar=Integer.valueOf(json.get("num_avatar").toString());
				SharedPreferences.Editor editor=pref.edit();
				editor.putInt("ima",num_avatar);
				editor.commit();
				avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
				dialog.cancel();
			}else
				// 4: the session has expired
				if(error_code==4)
				{
					cargaToast(getString(R.string.m_error_sesion_expirada));
					dialog.cancel();
					// The user becomes a guest again with a new generated name and must log in to
					// use club features.
					sesionExpirada();
				}else
					if(util.isOnline())
						cargaToast(getString(R.string.m_servidor_off));
					else
						cargaToast(getString(R.string.m_conexion));
		}else
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));

	}
	/**
	 * Reads pass, new_pass and repeat_pass as bound by cargaVentanaCambiaPass. Connectivity is
	 * checked before the new/repeat match, so when offline a mismatch still shows the connection
	 * toast. The nick sent is the stored nombre.
	 */
	public void peticionChangePass(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(new_pass.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(repeat_pass.getWindowToken(), 0);

		Context context=getApplicationContext();
		String scr_pass=pass.getText().toString();
		String scr_new_pass=new_pass.getText().toString();
		String scr_repeat_pass=repeat_pass.getText().toString();
		if(scr_pass.length()>0 && scr_new_pass.length()>0 && scr_repeat_pass.length()>0){
			if(Util.isOnline(context)){
				// Only the two new entries are compared; the old password is checked by the
				// server.
				if(scr_new_pass.equals(scr_repeat_pass)){
					cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
					HashMap<String, String>params=new HashMap<String, String>();
					params.put("nick",pref.getString("nombre","jug"));
					params.put("pass",scr_pass);
					params.put("new_pass",scr_new_pass);
					new PeticionChangePass(params,this).execute(DOMINIO+SRV_CLUB_CHANGE_PASS);	

				}else
					cargaToast(getString(R.string.m_error_mismatch_pass));
			}else
				cargaToast(getString(R.string.m_conexion));
		}else
			cargaToast(getString(R.string.m_error_credenciales_invalidos));
	}

	/**
	 * On success it shows m_pass_cambiada and closes the change-password form; on any error the
	 * form stays open. Its codes differ from the login ones: the same wrong-password message comes
	 * from 4 here and from 8 there.
	 */
	public void respuestaChangePass(String respuesta,boolean error){
		dialogCargando.cancel();
		if(!error && respuesta!=null && !"".equals(respuesta)){
			JSONObject json =(JSONObject)JSONValue.parse(respuesta);
			String exito=json.get("exito").toString();
			int error_code=Integer.valueOf(json.get("error").toString());
			if(exito.equals("true")){
				cargaToast(getString(R.string.m_pass_cambiada));
				dialog.cancel();
			}else
				// Server error codes: 4 wrong password, 5 unknown user, 2 missing data
				if(error_code==4)
					cargaToast(getString(R.string.m_error_wrong_pass));
				else
					if(error_code==5)
						cargaToast(getString(R.string.m_error_emailnick_inexistentes));
					else
						if(error_code==2)
							cargaToast(getString(R.string.m_error_emailnick_invalidos));
						else
							if(util.isOnline())
								cargaToast(getString(R.string.m_servidor_off));	
							else
								cargaToast(getString(R.string.m_conexion));
		}else
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));

	}

	/**
	 * Requires only a non-empty mail. Util.validMail is not applied here, so a malformed address
	 * reaches the server, which answers with error 2.
	 */
	public void peticionForgotPass(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);

		Context context=getApplicationContext();
		String scrmail=mail.getText().toString();
		if(scrmail.length()>0){
			if(Util.isOnline(context)){
				cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
				HashMap<String, String>params=new HashMap<String, String>();
				params.put("email",scrmail);
				new PeticionForgotPass(params,this).execute(DOMINIO+SRV_CLUB_FORGOT_PASS);	
			}else
				cargaToast(getString(R.string.m_conexion));
		}else
			cargaToast(getString(R.string.m_error_credenciales_invalidos));
	}

	/**
	 * On success it shows m_pass_cambiada and closes the recovery form. Error 5 maps to the
	 * unknown-user toast and 2 to the invalid-data toast; anything else gets the server-down or
	 * no-connection toast.
	 */
	public void respuestaForgotPass(String respuesta,boolean error){
		dialogCargando.cancel();
		if(!error && respuesta!=null && !"".equals(respuesta)){
			JSONObject json =(JSONObject)JSONValue.parse(respuesta);
			String exito=json.get("exito").toString();
			int error_code=Integer.valueOf(json.get("error").toString());
			if(exito.equals("true")){
				cargaToast(getString(R.string.m_pass_cambiada));
				dialog.cancel();
			}else
				if(error_code==5)
					cargaToast(getString(R.string.m_error_emailnick_inexistentes));
				else
					if(error_code==2)
						cargaToast(getString(R.string.m_error_emailnick_invalidos));
					else
						if(util.isOnline())
							cargaToast(getString(R.string.m_servidor_off));
						else
							cargaToast(getString(R.string.m_conexion));
		}else
			if(util.isOnline())
				cargaToast(getString(R.string.m_servidor_off));
			else
				cargaToast(getString(R.string.m_conexion));

	}



	/**
	 * Turns the user back into a guest, both when the server reports an expired session and when
	 * the user taps logout in settings. It clears uuid, stores "invitado" plus Util.generaCodigo()
	 * as the name, and sets logged and gsign off. api_key, id_user, points and ima stay in the
	 * preferences.
	 */
	private void sesionExpirada(){
		// A new client with default options is enough to sign out. Afterwards
		// getLastSignedInAccount no longer returns the old account.
		if(pref.getBoolean("gsign",false))
			GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();

		SharedPreferences.Editor editor=pref.edit();
		editor.putString("uuid","");
		editor.putString("nombre","invitado"+ Util.generaCodigo());
		editor.putInt("logged",0);
		editor.putBoolean("gsign",false);
		// commit writes synchronously, so the reads just below already see the guest name.
		editor.commit();
		this.avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre", "jug"));

		tnombre.setTextColor(Color.WHITE);
	}

   

	/**
	 * Binds the main views and installs their touch handlers. Each handler returns false, leaving
	 * the touch unconsumed. The buttons show their pressed background on ACTION_DOWN, and restore
	 * it and act on ACTION_UP.
	 */
	private void init(){
		// The toast must exist before any handler can call cargaToast.
		iniciaToast();
		vcuadro=this.findViewById(R.id.vcuadro);
		vcuadro.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on ACTION_DOWN, so the avatar picker opens on touch rather than on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					cargaVentanaAvatares();	
				}
				return false;
			}
		});

		vcuadro1=this.findViewById(R.id.vcuadro1);
		vcuadro1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					// Guests get the club dialog. Logged-in users get settings: mode 0 for club
					// accounts, and mode 1 for Google accounts (gsign), which disables the
					// change-password button.
					if(pref.getInt("logged", 0)==0)
						cargaVentanaClub();
					else
						if(!pref.getBoolean("gsign",false))
							cargaVentanaSettingsClub(0);
						else
							cargaVentanaSettingsClub(1);
				}
				return false;
			}
		});

		avatar=(ImageView)this.findViewById(R.id.avatar);
		cara00=(ImageView)this.findViewById(R.id.cara00);
		cara01=(ImageView)this.findViewById(R.id.cara01);
		 
		cara1=(ImageView)this.findViewById(R.id.cara1);
		cara2=(ImageView)this.findViewById(R.id.cara2);
		cara3=(ImageView)this.findViewById(R.id.cara3);
		cara4=(ImageView)this.findViewById(R.id.cara4);
		cara50=(ImageView)this.findViewById(R.id.cara50);
		cara51=(ImageView)this.findViewById(R.id.cara51);
		cara60=(ImageView)this.findViewById(R.id.cara60);
		cara61=(ImageView)this.findViewById(R.id.cara61);
		logo=(ImageView)this.findViewById(R.id.logo);
		// Like the tiles, the logo reacts on touch-down and opens a web page in the default
		// browser.
		logo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.studio.example/"));
					startActivity(intent);
				}
				return false;
			}
		});
		tnombre=(TextView)this.findViewById(R.id.tnombre);
		ttitulo=(TextView)this.findViewById(R.id.ttitulo);
		bindividual=(Button)this.findViewById(R.id.bindividual);
		bindividual.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bindividual.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bindividual.setBackgroundResource(R.drawable.boton_azul_rect);
						// abreIndividual(0) starts V_Ind with aventura 0, while bjugar passes 1.
						abreIndividual(0);
					}
				return false;
			}
		});
		bjugar=(Button)this.findViewById(R.id.bjugar);
		bjugar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bjugar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bjugar.setBackgroundResource(R.drawable.boton_azul_rect);
						// The levels are built lazily on first use. The singleton keeps them, so
						// later taps skip iniciaNiveles.
						if(NivelSingle.getInstance(getApplicationContext()).niveles==null)
							NivelSingle.getInstance(getApplicationContext()).iniciaNiveles();
						abreIndividual(1);
					}
				return false;
			}
		});
		bmultijugador=(Button)this.findViewById(R.id.bmultijugador);
		bmultijugador.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bmultijugador.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bmultijugador.setBackgroundResource(R.drawable.boton_azul_rect);
						// Multiplayer goes through accionConectar, which may show the club dialog
						// instead of connecting.
						accionConectar();
					}
				return false;
			}
		});

		btop=(Button)this.findViewById(R.id.btop);
		btop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					btop.setBackgroundResource(R.drawable.boton_copa_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						btop.setBackgroundResource(R.drawable.boton_copa);
						// Opens the ranking activity V_Puntos with the fade transition, without
						// the loading dialog.
						Intent intent=new Intent(getApplicationContext(),V_Puntos.class);
						startActivity(intent);
						overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					}
				return false;
			}
		});
		adClasico=(ImageView)this.findViewById(R.id.adClasico);
		adClasico.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					// Opens a store listing through a market: URI. startActivity throws
					// ActivityNotFoundException when no installed app handles that scheme.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="+"com.txl.clasicos"));
					startActivity(intent);
				}
				return false;
			}
		});
	}

	/**
	 * Abre la partida contra la máquina; aventura 1 la juega por los niveles de NivelSingle.
	 */
	private void abreIndividual(int aventura){
		// The mode travels through the preferences rather than as an intent extra. It is committed
		// before the activity starts.
		SharedPreferences.Editor editor=pref.edit();
		editor.putInt("aventura", aventura);
		editor.commit();
		// The loading dialog stays up while V_Ind starts, and onResume cancels it when this screen
		// returns.
		cargaVentanaLoading(getString(R.string.app_name_formal),getString(R.string.m_conectando_mesa));
		Intent intent=new Intent(getApplicationContext(),V_Ind.class);
		startActivity(intent);
		overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
	}

	/**
	 * Lays out the screen in pixels from myWidth and myHeight, using RelativeLayout rules. Each
	 * view gets new LayoutParams, which replace the sizes from the XML. Integer division
	 * truncates: on 1080x1920 the title text is 8*1080/50 = 172 px and its top margin 1920/40 = 48
	 * px.
	 */
	private void adjust(){
		Typeface face0=Typeface.createFromAsset(getAssets(),"fonts/Comix.ttf");
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/MAIAN.TTF");
		Typeface face3=Typeface.createFromAsset(getAssets(),"fonts/MAIANB.TTF");
		Typeface face4=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		Animation shake = AnimationUtils.loadAnimation(this, R.drawable.shake);
		Animation dissolve = AnimationUtils.loadAnimation(this, R.drawable.dissolve1);
		// Copies the inflated params to keep the XML width and height, then adds horizontal
		// centering.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin=myHeight/40;
		ttitulo.setLayoutParams(layoutParams);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,8*myWidth/50);
		ttitulo.setTypeface(face3);
		ttitulo.startAnimation(dissolve);

		// Tiles are squares a tenth of the width wide (108 px at 1080). cara00 sits centred under
		// the title, and cara01 sits directly below it.
		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,ttitulo.getId());
		layoutParams.topMargin=myHeight/120;
		cara00.setLayoutParams(layoutParams);

		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,cara00.getId());
		cara01.setLayoutParams(layoutParams);

		// cara1 to cara4 spread outward from cara00: cara1 and cara2 beside it, cara3 left of
		// cara1 and cara4 right of cara2. They use the larger top margin myHeight/30 (64 px at
		// 1920) instead of the centre pair's myHeight/120 (16 px).
		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.LEFT_OF,cara00.getId());
		layoutParams.addRule(RelativeLayout.BELOW,ttitulo.getId());
		layoutParams.topMargin=myHeight/30;
		cara1.setLayoutParams(layoutParams);
		// giraFicha picks each tile's image by name; cara6 and cara3 get their _gira variants, and
		// cara5 gets its plain drawable.
		giraFicha(cara1,"cara6");

		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,cara00.getId());
		layoutParams.addRule(RelativeLayout.BELOW,ttitulo.getId());
		layoutParams.topMargin=myHeight/30;
		cara2.setLayoutParams(layoutParams);
		giraFicha(cara2,"cara6");

		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.LEFT_OF,cara1.getId());
		layoutParams.addRule(RelativeLayout.BELOW,ttitulo.getId());
		layoutParams.topMargin=myHeight/30;
		cara3.setLayoutParams(layoutParams);
		giraFicha(cara3,"cara3");

		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,cara2.getId());
		layoutParams.addRule(RelativeLayout.BELOW,ttitulo.getId());
		layoutParams.topMargin=myHeight/30;
		cara4.setLayoutParams(layoutParams);
		giraFicha(cara4,"cara5");

		// cara50/cara51 and cara60/cara61 form two-tile columns at the outer ends, one left of
		// cara3 and one right of cara4, mirroring the centre pair.
		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.LEFT_OF,cara3.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,ttitulo.getId());
		layoutParams.topMargin=myHeight/120;
		cara50.setLayoutParams(layoutParams);

		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.LEFT_OF,cara3.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,cara50.getId());
		cara51.setLayoutParams(layoutParams);

		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,cara4.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,ttitulo.getId());
		layoutParams.topMargin=myHeight/120;
		cara60.setLayoutParams(layoutParams);

		layoutParams=new RelativeLayout.LayoutParams(10*myWidth/100,10*myWidth/100);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,cara4.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,cara60.getId());
		cara61.setLayoutParams(layoutParams);

		// vcuadro and avatar get identical params, so the transparent layer covers the avatar
		// exactly, and bringToFront puts it on top to receive touches. At 1080 wide both are 216
		// px square with a left margin of 135 + 7 = 142 px.
		layoutParams=new RelativeLayout.LayoutParams(myWidth/5,myWidth/5);
		layoutParams.addRule(RelativeLayout.BELOW,cara01.getId());
		layoutParams.topMargin=myHeight/30;
		layoutParams.leftMargin=myWidth/8+myWidth/150;
		vcuadro.setLayoutParams(layoutParams);
		vcuadro.bringToFront();
		
		layoutParams=new RelativeLayout.LayoutParams(myWidth/5,myWidth/5);
		layoutParams.addRule(RelativeLayout.BELOW,cara01.getId());
		layoutParams.topMargin=myHeight/30;
		layoutParams.leftMargin=myWidth/8+myWidth/150;
		avatar.setLayoutParams(layoutParams);

		// vcuadro1 and tnombre overlap in the same way to the right of vcuadro. Their width is
		// myWidth/2 + myWidth/25, which is 540 + 43 = 583 px at 1080.
		layoutParams=new RelativeLayout.LayoutParams(myWidth/2+myWidth/25,myWidth/5);
		layoutParams.addRule(RelativeLayout.BELOW,cara01.getId());
		layoutParams.addRule(RelativeLayout.RIGHT_OF,vcuadro.getId());
		layoutParams.topMargin=myHeight/30;
		vcuadro1.setLayoutParams(layoutParams);
		vcuadro1.bringToFront();

		layoutParams=new RelativeLayout.LayoutParams(myWidth/2+myWidth/25,myWidth/5);
		layoutParams.addRule(RelativeLayout.BELOW,cara01.getId());
		layoutParams.addRule(RelativeLayout.RIGHT_OF,vcuadro.getId());
		layoutParams.topMargin=myHeight/30;
		tnombre.setLayoutParams(layoutParams);
		tnombre.setTypeface(face4);
		tnombre.setTextSize(TypedValue.COMPLEX_UNIT_PX,6*myWidth/100);
		tnombre.setGravity(Gravity.CENTER);


		// bindividual spans 2*(myWidth/3) + myWidth/13, which is 720 + 83 = 803 px at 1080,
		// centred. The row below holds bmultijugador (540 px from the same 142 px margin) and btop
		// (270 - 30 = 240 px after a 13 px gap), ending near bindividual's right edge.
		layoutParams=new RelativeLayout.LayoutParams(2*(myWidth/3)+myWidth/13,myHeight/7);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,vcuadro1.getId());
		layoutParams.topMargin=myHeight/80;
		bindividual.setLayoutParams(layoutParams);
		// The bottom padding lifts the label above the lower edge of the button image; the same
		// pattern is used on the other buttons.
		bindividual.setPadding(0, 0, 0, myHeight/60);
		bindividual.setTextSize(TypedValue.COMPLEX_UNIT_PX,7*myWidth/100);
		bindividual.setTypeface(face1);

		layoutParams=new RelativeLayout.LayoutParams(myWidth/2,myHeight/7);
		layoutParams.addRule(RelativeLayout.BELOW,bindividual.getId());
		layoutParams.topMargin=myHeight/80;
		layoutParams.leftMargin=myWidth/8+myWidth/150;
		bmultijugador.setLayoutParams(layoutParams);
		bmultijugador.setPadding(0, 0, 0, myHeight/60);
		bmultijugador.setTextSize(TypedValue.COMPLEX_UNIT_PX,7*myWidth/100);
		bmultijugador.setTypeface(face1);

		layoutParams=new RelativeLayout.LayoutParams(myWidth/4-myWidth/35,myHeight/7);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,bmultijugador.getId());
		layoutParams.addRule(RelativeLayout.BELOW,bindividual.getId());
		layoutParams.topMargin=myHeight/80;
		layoutParams.leftMargin=myWidth/80;
		btop.setLayoutParams(layoutParams);
		btop.setPadding(0, 0, 0, myHeight/60);
		btop.setTextSize(TypedValue.COMPLEX_UNIT_PX,7*myWidth/100);
		btop.setTypeface(face1);

		// The logo is centred below the multiplayer row, and bjugar sits to its right; both are a
		// twelfth of the height tall.
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3,myHeight/12);
		layoutParams.addRule(RelativeLayout.BELOW,bmultijugador.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin=myHeight/30;
		logo.setLayoutParams(layoutParams);

		layoutParams=new RelativeLayout.LayoutParams(myWidth/4-myWidth/35,myHeight/12);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,logo.getId());
		layoutParams.addRule(RelativeLayout.BELOW,bmultijugador.getId());
		layoutParams.topMargin=myHeight/30;
		layoutParams.leftMargin=myWidth/80;
		bjugar.setLayoutParams(layoutParams);
		bjugar.setTextSize(TypedValue.COMPLEX_UNIT_PX,4*myWidth/100);
		bjugar.setTypeface(face1);

		// adClasico spans the full width along the bottom edge and is an eighth of the height
		// tall.
		layoutParams=new RelativeLayout.LayoutParams(myWidth,myHeight/8);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adClasico.setLayoutParams(layoutParams);
	}

	/**
	 * Sets a tile image from a drawable looked up by name at runtime. For cara6, cara3 and cara2
	 * the suffix _gira is appended; any other name is used as is. For example, cara6 loads
	 * cara6_gira and cara5 loads cara5. An unknown name gives identifier 0, and getDrawable then
	 * throws Resources.NotFoundException.
	 */
	public void giraFicha(ImageView ficha,String name){
		if(name.equals("cara6"))
			ficha.setImageDrawable(
					getResources().getDrawable(
							getResources().getIdentifier(
									name+"_gira", "drawable", getPackageName())));
		else if(name.equals("cara3"))
			ficha.setImageDrawable(
					getResources().getDrawable(
							getResources().getIdentifier(
									name+"_gira", "drawable", getPackageName())));
		else if(name.equals("cara2"))
			ficha.setImageDrawable(
					getResources().getDrawable(
							getResources().getIdentifier(
									name+"_gira", "drawable", getPackageName())));
		else

			ficha.setImageDrawable(
					getResources().getDrawable(
							getResources().getIdentifier(
									name, "drawable", getPackageName())));

	}


	/**
	 * Builds a new loading dialog on each call and stores it in dialogCargando, replacing the
	 * previous reference; each respuesta* method cancels this field. It is cancelable, so back
	 * closes it while the request continues.
	 */
	private void cargaVentanaLoading(String title,String text){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/MAIANB.TTF");
		dialogCargando=new Dialog(this,R.style.cust_dialog);
		dialogCargando.setContentView(R.layout.dialog_loading);
		dialogCargando.setCancelable(true);

		ImageView fondo=(ImageView)dialogCargando.findViewById(R.id.fondo);
		// Division runs before multiplication: 1080/4*3 = 810 px wide and 1920/10*2 = 384 px tall.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/10*2);
		fondo.setLayoutParams(params);

		TextView tfondo=(TextView)dialogCargando.findViewById(R.id.ttitulo);
		params=new RelativeLayout.LayoutParams(tfondo.getLayoutParams());
		params.topMargin=myHeight/50;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tfondo.setLayoutParams(params);
		tfondo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8*myWidth/100);
		tfondo.setTypeface(face2);
		tfondo.setText(title);

		// The spinner is an eighth of the width square (135 px at 1080), with the info text placed
		// to its right.
		ProgressBar pb=(ProgressBar)dialogCargando.findViewById(R.id.progreso);
		params=new RelativeLayout.LayoutParams(myWidth/8,myWidth/8);
		params.addRule(RelativeLayout.BELOW,tfondo.getId());
		params.topMargin=myHeight/100;
		params.leftMargin=myWidth/60;
		pb.setLayoutParams(params);
		pb.setVisibility(View.VISIBLE);
		TextView info=(TextView)dialogCargando.findViewById(R.id.tinfo);
		params=new RelativeLayout.LayoutParams(info.getLayoutParams());
		params.addRule(RelativeLayout.BELOW,tfondo.getId());
		params.addRule(RelativeLayout.RIGHT_OF,pb.getId());
		params.topMargin=myHeight/40;
		params.leftMargin=myWidth/20;
		info.setLayoutParams(params);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*myWidth/100);
		info.setTypeface(face2);
		info.setText(text);	
		dialogCargando.show();
	}

	/**
	 * Inflates a fresh custom view for each message and sets it on the single toast from
	 * iniciaToast, which shows at the top for the short duration. The text box is myWidth wide,
	 * and its font is 5% of the width (54 px at 1080).
	 */
	private void cargaToast(String message){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setLayoutParams(new RelativeLayout.LayoutParams(myWidth,myHeight/12));
		text.setGravity(Gravity.CENTER);
		text.setText(message);
		text.setTypeface(face1);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Avatar picker. The current ima is first copied to select; taps in the grid change only
	 * select, and the close button applies it. Guests get the new ima locally and at once, while
	 * logged-in users go through peticionAvatarSet and the picker stays open until the reply.
	 */
	private void cargaVentanaAvatares(){
		Typeface face=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		SharedPreferences.Editor editor=pref.edit();
		editor.putInt("select",pref.getInt("ima", 0));
		editor.commit();
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_avatares);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/2+myHeight/18);
		fondo.setLayoutParams(layoutParams);

		TextView tfondo=(TextView)dialog.findViewById(R.id.tinfo);
		layoutParams=new RelativeLayout.LayoutParams(tfondo.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin=myHeight/50;
		tfondo.setLayoutParams(layoutParams);
		tfondo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		tfondo.setTypeface(face);

		final GridView avatares=(GridView)dialog.findViewById(R.id.grid);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,tfondo.getId());
		layoutParams.topMargin=myHeight/50;
		avatares.setLayoutParams(layoutParams);

		final Button bcerrar=(Button)dialog.findViewById(R.id.bcerrar);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3+myWidth/10,myHeight/10);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,avatares.getId());
		layoutParams.topMargin=myHeight/50;
		bcerrar.setLayoutParams(layoutParams);
		bcerrar.setPadding(0, 0, 0, myHeight/60);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		bcerrar.setTypeface(face);
		bcerrar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){

						bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
						// When select equals ima nothing changed, so the picker simply closes.
						if(pref.getInt("select", 0)!=pref.getInt("ima", 0)){
							if(pref.getInt("logged", 0)==0){
								dialog.cancel();

								SharedPreferences.Editor editor=pref.edit();
								editor.putInt("ima", pref.getInt("select", 0));
								editor.commit();
								avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
							}
							else
								peticionAvatarSet(pref.getInt("select", 0));
						}
						else
							dialog.cancel();
					}
				return false;
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {	
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {	
				
			}});

		dialog.show();

		// The adapter list flags the current avatar with 1 and every other index with 0, for
		// indices 0 to NUM_AVATARES-1.
		ArrayList<DTOavatares> listaAvatares=new ArrayList<DTOavatares>();
		for(int i=0;i<Avatares.NUM_AVATARES;i++)
			if(i==pref.getInt("ima" ,0 ))				
				listaAvatares.add(new DTOavatares(i,1));
			else				
				listaAvatares.add(new DTOavatares(i,0));

		avatares.setAdapter(new GridItemAdapter(this,listaAvatares,myHeight,myWidth));				
		// Scrolls the grid so the current avatar is in view when the picker opens.
		avatares.setSelection(pref.getInt("ima", 0));
		avatares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Each tap rebuilds the list and the adapter with the tapped position flagged,
				// then stores it as select. A second tap on another cell moves the flag there.
				ArrayList<DTOavatares> listaAvatares=new ArrayList<DTOavatares>();
				for(int i=0;i<Avatares.NUM_AVATARES;i++)
					if(i==position)				
						listaAvatares.add(new DTOavatares(i,1));
					else				
						listaAvatares.add(new DTOavatares(i,0));

				avatares.setAdapter(new GridItemAdapter(V_Principal.this,listaAvatares,myHeight,myWidth));				
				avatares.setSelection(position);
				SharedPreferences.Editor editor=pref.edit();
				editor.putInt("select", position);
				editor.commit();
			}
		});

	}

	private void cargaVentanaNombre(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_nombre_partida);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/4+myHeight/22);
		fondo.setLayoutParams(layoutParams);

		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		layoutParams=new RelativeLayout.LayoutParams(info.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin=myHeight/50;
		info.setLayoutParams(layoutParams);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		info.setTypeface(face1);

		final EditText nombre=(EditText)dialog.findViewById(R.id.nombre);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/50;
		layoutParams.addRule(RelativeLayout.BELOW,info.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nombre.setLayoutParams(layoutParams);
		nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		nombre.setText(pref.getString("nombre", "jug"));
		nombre.setTypeface(face2);


		final Button bcerrar=(Button)dialog.findViewById(R.id.bcerrar);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3+myWidth/10,myHeight/10);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,nombre.getId());
		layoutParams.topMargin=myHeight/50;
		bcerrar.setLayoutParams(layoutParams);
		bcerrar.setPadding(0, 0, 0, myHeight/80);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		bcerrar.setTypeface(face1);
		bcerrar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
						dialog.cancel();
						if(nombre.getText().toString().length()>2){
							String nuevoNombre=nombre.getText().toString();
							if(nuevoNombre.equals("bot"))
								nuevoNombre="lol";
							tnombre.setText(nuevoNombre);
							SharedPreferences.Editor editor=pref.edit();
							editor.putString("nombre",nuevoNombre );
							editor.commit();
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
		dialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {	
				
			}});
		nombre.setLongClickable(false);
		nombre.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
					return true;
				}
				return false;
			}});
		InputFilter[] filtros = new InputFilter[1];
		filtros[0] = new InputFilter.LengthFilter(MAX_NICK_LENGTH);
		nombre.setFilters(filtros);
		dialog.show();
	}

	private void cargaVentanaReglas(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_reglas);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/2);
		fondo.setLayoutParams(layoutParams);

		ScrollView scroll=(ScrollView)dialog.findViewById(R.id.scroll);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/2-myHeight/15);
		layoutParams.topMargin=myHeight/30;
		layoutParams.leftMargin=myWidth/15;
		scroll.setLayoutParams(layoutParams);

		TextView reglas=(TextView)dialog.findViewById(R.id.treglas);
		reglas.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		reglas.setTypeface(face1);


		dialog.show();

	}
	/**
	 * Notice shown when the server's version_code differs from the app's. Only its accept button
	 * or back closes it, and no room connection is attempted.
	 */
	private void cargaVentanaVersion(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_version);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3+myHeight/12);
		fondo.setLayoutParams(params);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		params=new RelativeLayout.LayoutParams(myHeight/9,myHeight/9);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/80;
		imagen.setLayoutParams(params);


		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		params=new RelativeLayout.LayoutParams(myWidth/3*2,info.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW,imagen.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/100;
		params.leftMargin=myWidth/50;
		info.setLayoutParams(params);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		info.setTypeface(face2);
		info.setGravity(Gravity.CENTER);


		final Button baceptar=(Button)dialog.findViewById(R.id.baceptar);
		params=new RelativeLayout.LayoutParams(myWidth/3,myHeight/12);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,info.getId());
		params.topMargin=myHeight/50;
		baceptar.setLayoutParams(params);
		baceptar.setPadding(0, 0, 0, myHeight/80);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		baceptar.setTypeface(face1);

		// The touch listener is attached after show. That still works, because touch events are
		// handled on the main thread only after this method returns.
		dialog.show();	
		baceptar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
						dialog.cancel();

					}
				return false;
			}
		});

	}

	private void cargaVentanaSalones(JSONArray salones){
		Typeface face=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_salones);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/2+myHeight/25);
		fondo.setLayoutParams(layoutParams);

		TextView title=(TextView)dialog.findViewById(R.id.ttitulo);
		layoutParams=new RelativeLayout.LayoutParams(title.getLayoutParams());
		layoutParams.topMargin=myHeight/60;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		title.setLayoutParams(layoutParams);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		title.setTypeface(face);
		title.setText(getString(R.string.m_elige_salon));

		ListView listaSalones=(ListView)dialog.findViewById(R.id.listaSalones);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3+myHeight/10-myHeight/150);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,title.getId());
		layoutParams.topMargin=myHeight/60;
		listaSalones.setLayoutParams(layoutParams);

		final ArrayList<DTOsalones> listSalones=new ArrayList<DTOsalones>();
		for(int i=1;i<salones.size();i++) {
			JSONObject itemsalon=(JSONObject)salones.get(i);
			listSalones.add(new DTOsalones(itemsalon.get("nombre").toString(),
					Integer.valueOf(itemsalon.get("id_salon").toString()),
					Integer.valueOf(itemsalon.get("num_con").toString())));
		}
		Collections.sort(listSalones,new Comparator<DTOsalones>() {
			@Override
			public int compare(DTOsalones o1, DTOsalones o2) {
				if(o1.num_con==o2.num_con) return 0;
				return -(o1.num_con - o2.num_con);
			}			    
		});
		JSONObject mainsalon=(JSONObject)salones.get(0);
		if(pref.getInt("logged",0)==0)
			listSalones.add(0,new DTOsalones(mainsalon.get("nombre").toString(),
					Integer.valueOf(mainsalon.get("id_salon").toString()),
					Integer.valueOf(mainsalon.get("num_con").toString())));
		else
			listSalones.add(new DTOsalones(mainsalon.get("nombre").toString(),
					Integer.valueOf(mainsalon.get("id_salon").toString()),
					Integer.valueOf(mainsalon.get("num_con").toString())));

		listaSalones.setAdapter(new SalonesItemAdapter(this,R.layout.lista_salones,listSalones,myHeight,myWidth,pref.getInt("logged",0)));
		listaSalones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				if((listSalones.get(position).id_salon==0)
						&& (pref.getInt("logged",0)==1))
					cargaToast(getString(R.string.m_salon_invitados));
				else
					if((listSalones.get(position).id_salon!=0)
							&& (pref.getInt("logged",0)==0))
						cargaToast(getString(R.string.m_salon_registrados));
					else{
						dialog.cancel();
						SharedPreferences.Editor editor=pref.edit(); 
						editor.putString("nombre_salon",listSalones.get(position).nombre);
						editor.commit();
						peticionConectar(listSalones.get(position).id_salon);
					}
			}
		});
		dialog.show();
	}
	/**
	 * Account dialog for logged-in users, showing the avatar and name. In mode 1 (Google account)
	 * the password button is disabled and drawn in its pressed image. The red button logs out
	 * through sesionExpirada.
	 */
	private void cargaVentanaSettingsClub(int mode){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_settings_club);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3+myHeight/12);
		fondo.setLayoutParams(params);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		params=new RelativeLayout.LayoutParams(myHeight/9,myHeight/9);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/80;
		imagen.setLayoutParams(params);
		imagen.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));

		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		params=new RelativeLayout.LayoutParams(myWidth/3*2,info.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW,imagen.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/100;
		params.leftMargin=myWidth/50;
		info.setLayoutParams(params);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		info.setTypeface(face2);
		info.setGravity(Gravity.CENTER);
		info.setText(pref.getString("nombre", "jug"));

		final Button bpass=(Button)dialog.findViewById(R.id.bpass);
		params=new RelativeLayout.LayoutParams(myWidth/3+myWidth/12,myHeight/12);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,info.getId());
		params.topMargin=myHeight/40;
		bpass.setLayoutParams(params);
		bpass.setPadding(0, 0, 0, myHeight/80);
		bpass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		bpass.setTypeface(face1);
		// The disabled state is set here, and the listener below is still attached, but a disabled
		// button receives no presses.
		if(mode==1){
			bpass.setEnabled(false);
			bpass.setBackgroundResource(R.drawable.boton_verde_rect_press);
		}else{
			bpass.setEnabled(true);
			bpass.setBackgroundResource(R.drawable.boton_verde_rect);
		}
		final Button bsesion=(Button)dialog.findViewById(R.id.bsesion);
		params=new RelativeLayout.LayoutParams(myWidth/3+myWidth/12,myHeight/12);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,bpass.getId());
		params.topMargin=myHeight/50;
		bsesion.setLayoutParams(params);
		bsesion.setPadding(0, 0, 0, myHeight/80);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		bsesion.setTypeface(face1);

		dialog.show();	
		bpass.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bpass.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bpass.setBackgroundResource(R.drawable.boton_verde_rect);
						// Settings closes before the change-password form opens, because that form
						// takes over the dialog field.
						dialog.cancel();
						cargaVentanaCambiaPass();

					}
				return false;
			}
		});
		bsesion.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
						dialog.cancel();
						// Logging out reuses the expiry reset, including the Google sign-out when
						// gsign is set.
						sesionExpirada();
					}
				return false;
			}
		});

	}

	/**
	 * Entry dialog for guests, offering Google sign-in, club login or registration. Login and
	 * register cancel this dialog before opening their form. Sign-in leaves it open, and updateUI
	 * cancels it after the account chooser returns.
	 */
	private void cargaVentanaClub(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_club);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3+myHeight/6);
		fondo.setLayoutParams(params);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		params=new RelativeLayout.LayoutParams(myHeight/9,myHeight/9);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/80;
		imagen.setLayoutParams(params);

		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		params=new RelativeLayout.LayoutParams(myWidth/3*2,info.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW,imagen.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/100;
		params.leftMargin=myWidth/50;
		info.setLayoutParams(params);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		info.setTypeface(face2);
		info.setGravity(Gravity.CENTER);

		final SignInButton signIn=(SignInButton)dialog.findViewById(R.id.sign_in_button);
		params=new RelativeLayout.LayoutParams(signIn.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,info.getId());
		params.topMargin=myHeight/40;
		signIn.setLayoutParams(params);
		// This activity's onClick receives the tap and calls signIn.
		signIn.setOnClickListener(this);

		final Button blogin=(Button)dialog.findViewById(R.id.blogin);
		params=new RelativeLayout.LayoutParams(myWidth/3+myWidth/12,myHeight/12);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,signIn.getId());
		params.topMargin=myHeight/40;
		blogin.setLayoutParams(params);
		blogin.setPadding(0, 0, 0, myHeight/80);
		blogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		blogin.setTypeface(face1);

		final Button bregister=(Button)dialog.findViewById(R.id.bregister);
		params=new RelativeLayout.LayoutParams(myWidth/3+myWidth/12,myHeight/12);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,blogin.getId());
		params.topMargin=myHeight/50;
		bregister.setLayoutParams(params);
		bregister.setPadding(0, 0, 0, myHeight/80);
		bregister.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		bregister.setTypeface(face1);

		dialog.show();	
		blogin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					blogin.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						blogin.setBackgroundResource(R.drawable.boton_azul_rect);
						dialog.cancel();
						cargaVentanaLogin();
					}
				return false;
			}
		});
		bregister.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bregister.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bregister.setBackgroundResource(R.drawable.boton_azul_rect);
						dialog.cancel();
						cargaVentanaRegister();
					}
				return false;
			}
		});
	}

	/**
	 * Binds nombremail and pass for peticionLogin, with nombremail prefilled from last_nick_email.
	 * Touching the background hides the keyboard, and the forgot-password link swaps to the
	 * recovery form. Long-click is disabled on both inputs.
	 */
	private void cargaVentanaLogin(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_login);


		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/4+myHeight/7+myHeight/15);
		fondo.setLayoutParams(layoutParams);
		fondo.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(nombremail.getWindowToken(), 0);
				in.hideSoftInputFromWindow(pass.getWindowToken(), 0);
				return false;
			}
		});

		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		layoutParams=new RelativeLayout.LayoutParams(info.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin=myHeight/50;
		info.setLayoutParams(layoutParams);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		info.setTypeface(face1);

		nombremail=(EditText)dialog.findViewById(R.id.nombremail);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/50;
		layoutParams.addRule(RelativeLayout.BELOW,info.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nombremail.setLayoutParams(layoutParams);
		nombremail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		nombremail.setTypeface(face2);
		nombremail.setText(pref.getString("last_nick_email",""));


		pass=(EditText)dialog.findViewById(R.id.pass);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/70;
		layoutParams.addRule(RelativeLayout.BELOW,nombremail.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pass.setLayoutParams(layoutParams);
		pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		pass.setTypeface(face2);


		TextView olvido=(TextView)dialog.findViewById(R.id.tolvido);
		layoutParams=new RelativeLayout.LayoutParams(olvido.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,pass.getId());
		layoutParams.topMargin=myHeight/60;
		olvido.setLayoutParams(layoutParams);
		olvido.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		olvido.setTypeface(face1);

		final Button bentrar=(Button)dialog.findViewById(R.id.bentrar);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3+myWidth/10,myHeight/10);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,olvido.getId());
		layoutParams.topMargin=myHeight/40;
		bentrar.setLayoutParams(layoutParams);
		bentrar.setPadding(0, 0, 0, myHeight/80);
		bentrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		bentrar.setTypeface(face1);
		bentrar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bentrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bentrar.setBackgroundResource(R.drawable.boton_azul_rect);
						// The form stays open during the request; respuestaLogin closes it on
						// success, ban or unvalidated mail.
						peticionLogin();
					}
				return false;
			}
		});

		olvido.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					// The login form is cancelled before the recovery form takes over the dialog
					// field.
					dialog.cancel();
					cargaVentanaRecuperar();
				}
				return false;
			}
		});		

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {	
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {	
				
			}});
		nombremail.setLongClickable(false);
		pass.setLongClickable(false);
		dialog.show();
	}

	/**
	 * Binds nombre, mail, repeat_mail and pass for peticionRegister. The form stays open across
	 * failed attempts, and respuestaRegister closes it only on success.
	 */
	private void cargaVentanaRegister(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_register);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/4+myHeight/6+myHeight/6);
		fondo.setLayoutParams(layoutParams);
		fondo.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
				in.hideSoftInputFromWindow(mail.getWindowToken(), 0);
				in.hideSoftInputFromWindow(repeat_mail.getWindowToken(), 0);
				in.hideSoftInputFromWindow(pass.getWindowToken(), 0);
				return false;
			}
		});
		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		layoutParams=new RelativeLayout.LayoutParams(info.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin=myHeight/50;
		info.setLayoutParams(layoutParams);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		info.setTypeface(face1);

		nombre=(EditText)dialog.findViewById(R.id.nombre);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/50;
		layoutParams.addRule(RelativeLayout.BELOW,info.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nombre.setLayoutParams(layoutParams);
		nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		nombre.setTypeface(face2);

		mail=(EditText)dialog.findViewById(R.id.mail);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/70;
		layoutParams.addRule(RelativeLayout.BELOW,nombre.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mail.setLayoutParams(layoutParams);
		mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		mail.setTypeface(face2);

		repeat_mail=(EditText)dialog.findViewById(R.id.repeat_mail);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/70;
		layoutParams.addRule(RelativeLayout.BELOW,mail.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		repeat_mail.setLayoutParams(layoutParams);
		repeat_mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		repeat_mail.setTypeface(face2);


		pass=(EditText)dialog.findViewById(R.id.pass);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/70;
		layoutParams.addRule(RelativeLayout.BELOW,repeat_mail.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pass.setLayoutParams(layoutParams);
		pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		pass.setTypeface(face2);

		final Button bentrar=(Button)dialog.findViewById(R.id.bentrar);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3+myWidth/10,myHeight/10);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,pass.getId());
		layoutParams.topMargin=myHeight/50;
		bentrar.setLayoutParams(layoutParams);
		bentrar.setPadding(0, 0, 0, myHeight/80);
		bentrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		bentrar.setTypeface(face1);
		bentrar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bentrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bentrar.setBackgroundResource(R.drawable.boton_azul_rect);
						peticionRegister();
					}
				return false;
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {	
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {	
				
			}});
		nombre.setLongClickable(false);
		mail.setLongClickable(false);
		pass.setLongClickable(false);
		// Limits the nick to MAX_NICK_LENGTH characters as it is typed, so the server never
		// receives a longer one from this form.
		InputFilter[] filtros = new InputFilter[1];
		filtros[0] = new InputFilter.LengthFilter(MAX_NICK_LENGTH);
		nombre.setFilters(filtros);
		dialog.show();
	}

	/**
	 * Notice about mail validation, opened after registering or after error code 5 from login or
	 * sign-in; it is closed with its accept button or back.
	 */
	private void cargaVentanaValidar(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_valida_mail);
		dialog.setCancelable(true);


		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3+myHeight/12);
		fondo.setLayoutParams(params);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		params=new RelativeLayout.LayoutParams(myHeight/9,myHeight/9);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/80;
		imagen.setLayoutParams(params);


		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		params=new RelativeLayout.LayoutParams(myWidth/3*2,info.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW,imagen.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/100;
		params.leftMargin=myWidth/50;
		info.setLayoutParams(params);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		info.setTypeface(face2);
		info.setGravity(Gravity.CENTER);


		final Button baceptar=(Button)dialog.findViewById(R.id.baceptar);
		params=new RelativeLayout.LayoutParams(myWidth/3,myHeight/12);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,info.getId());
		params.topMargin=myHeight/50;
		baceptar.setLayoutParams(params);
		baceptar.setPadding(0, 0, 0, myHeight/80);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		baceptar.setTypeface(face1);

		dialog.show();	
		baceptar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
						dialog.cancel();

					}
				return false;
			}
		});

	}
	/**
	 * Ban notice opened after error code 6 from login or sign-in; it is closed with its accept
	 * button or back.
	 */
	private void cargaVentanaBan(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_baneado);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/3+myHeight/12);
		fondo.setLayoutParams(params);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		params=new RelativeLayout.LayoutParams(myHeight/9,myHeight/9);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/80;
		imagen.setLayoutParams(params);


		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		params=new RelativeLayout.LayoutParams(myWidth/3*2,info.getLayoutParams().height);
		params.addRule(RelativeLayout.BELOW,imagen.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=myHeight/100;
		params.leftMargin=myWidth/50;
		info.setLayoutParams(params);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		info.setTypeface(face2);
		info.setGravity(Gravity.CENTER);


		final Button baceptar=(Button)dialog.findViewById(R.id.baceptar);
		params=new RelativeLayout.LayoutParams(myWidth/3,myHeight/12);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW,info.getId());
		params.topMargin=myHeight/50;
		baceptar.setLayoutParams(params);
		baceptar.setPadding(0, 0, 0, myHeight/80);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		baceptar.setTypeface(face1);

		dialog.show();	
		baceptar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
						dialog.cancel();

					}
				return false;
			}
		});

	}


	/**
	 * Binds pass to the ori_pass input, the same field the login form uses, along with new_pass
	 * and repeat_pass. The change button runs peticionChangePass, and the form stays open until
	 * respuestaChangePass reports success.
	 */
	private void cargaVentanaCambiaPass(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_change_pass);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/4+myHeight/6+myHeight/15);
		fondo.setLayoutParams(layoutParams);
		fondo.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(repeat_pass.getWindowToken(), 0);
				in.hideSoftInputFromWindow(new_pass.getWindowToken(), 0);
				in.hideSoftInputFromWindow(pass.getWindowToken(), 0);
				return false;
			}
		});
		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		layoutParams=new RelativeLayout.LayoutParams(info.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin=myHeight/50;
		info.setLayoutParams(layoutParams);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		info.setTypeface(face1);

		// From here pass points to this form's old-password input, and peticionChangePass reads
		// it.
		pass=(EditText)dialog.findViewById(R.id.ori_pass);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/50;
		layoutParams.addRule(RelativeLayout.BELOW,info.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pass.setLayoutParams(layoutParams);
		pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		pass.setTypeface(face2);

		new_pass=(EditText)dialog.findViewById(R.id.new_pass);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/70;
		layoutParams.addRule(RelativeLayout.BELOW,pass.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		new_pass.setLayoutParams(layoutParams);
		new_pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		new_pass.setTypeface(face2);

		repeat_pass=(EditText)dialog.findViewById(R.id.repeat_new_pass);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/70;
		layoutParams.addRule(RelativeLayout.BELOW,new_pass.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		repeat_pass.setLayoutParams(layoutParams);
		repeat_pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		repeat_pass.setTypeface(face2);

		final Button bcambiar=(Button)dialog.findViewById(R.id.bcambiar);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3+myWidth/10,myHeight/10);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,repeat_pass.getId());
		layoutParams.topMargin=myHeight/50;
		bcambiar.setLayoutParams(layoutParams);
		bcambiar.setPadding(0, 0, 0, myHeight/80);
		bcambiar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		bcambiar.setTypeface(face1);
		bcambiar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					bcambiar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						bcambiar.setBackgroundResource(R.drawable.boton_azul_rect);
						peticionChangePass();
					}
				return false;
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {	
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {	
				
			}});
		repeat_pass.setLongClickable(false);
		new_pass.setLongClickable(false);
		pass.setLongClickable(false);
		dialog.show();
	}

	/**
	 * Binds mail for peticionForgotPass; the register form binds the same field. The form stays
	 * open until respuestaForgotPass reports success.
	 */
	private void cargaVentanaRecuperar(){
		Typeface face1=Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		Typeface face2=Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_recuperar_pass);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(myWidth/4*3,myHeight/4+myHeight/22);
		fondo.setLayoutParams(layoutParams);

		TextView info=(TextView)dialog.findViewById(R.id.tinfo);
		layoutParams=new RelativeLayout.LayoutParams(info.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin=myHeight/50;
		info.setLayoutParams(layoutParams);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		info.setTypeface(face1);

		mail=(EditText)dialog.findViewById(R.id.mail);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3*2,myHeight/12);
		layoutParams.topMargin=myHeight/50;
		layoutParams.addRule(RelativeLayout.BELOW,info.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mail.setLayoutParams(layoutParams);
		mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*myWidth/100);
		mail.setTypeface(face2);

		final Button brecuperar=(Button)dialog.findViewById(R.id.brecuperar);
		layoutParams=new RelativeLayout.LayoutParams(myWidth/3+myWidth/10,myHeight/10);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW,mail.getId());
		layoutParams.topMargin=myHeight/50;
		brecuperar.setLayoutParams(layoutParams);
		brecuperar.setPadding(0, 0, 0, myHeight/80);
		brecuperar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*myWidth/100);
		brecuperar.setTypeface(face1);
		brecuperar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					brecuperar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else
					if (event.getAction() == MotionEvent.ACTION_UP){
						brecuperar.setBackgroundResource(R.drawable.boton_azul_rect);
						peticionForgotPass();
					}
				return false;
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {	
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {	
				
			}});
		brecuperar.setLongClickable(false);

		dialog.show();
	}


	/**
	 * Called first in init. It sets the top position and short duration once, so cargaToast only
	 * swaps the view.
	 */
	private void iniciaToast(){
		toast=new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}

	private void abreFacebook(){

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("fb://page/000000000000000"));
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// Fall back to the web page when the Facebook app is not installed
		if (list.size() == 0) {
			intent.setData(Uri.parse(
					"http://www.facebook.com/pages/Studio/000000000000000"));
		}
		startActivity(intent);
	}
	private void abreTwitter(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://twitter.com/studio_example"));
		startActivity(intent);
	}

	private void abreClub(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id="+"com.txl.club"));
		startActivity(intent);
	}

	/**
	 * Built in onCreate from options that request an ID token and the email; signIn uses it to get
	 * the chooser intent. sesionExpirada signs out through a separate client with default options.
	 */
	GoogleSignInClient mGoogleSignInClient;
	

}
