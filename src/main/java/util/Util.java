package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import com.txl.domino.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Util {
	public static int VERSION_CODE = 4;
	public enum colores {AMARILLO, AZUL, ROJO, VERDE};
	private Context context;
	
	static int ID_GAME;
	static String ip;
	static String DOMINIO; // dominio donde se encuentra este proyecto
	static String SRV_CLUB_SCORE_INCREMENT;	
	
	private int TIEMPO_BANNED = 300; 		// 5 minutos
	
	private AsyncHttpPost asyncHttpPost;
	
	public Util(Context context) {
		this.context=context;
		ID_GAME = Integer.valueOf(context.getString(R.string.id_juego));
		ip = context.getString(R.string.host_ip);
		DOMINIO = "http://" + ip + ":8080"; 
		SRV_CLUB_SCORE_INCREMENT = context.getString(R.string.srv_club_score_increment);
	}
	
	/**
	 * Convierte una cadena a su hash MD5
	 * @param in Cadena de entrada
	 * @return Cadena resultado
	 */
	public String md5(String in) {
	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        digest.update(in.getBytes());
	        byte[] hash = digest.digest();

	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < hash.length; i++) {
	        	int intVal = hash[i] & 0xff;
	        	if (intVal < 0x10) hexString.append('0');
	            hexString.append(Integer.toHexString(intVal));
	        }

	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	/**
	 * Verifica si el mail tiene un formato correcto
	 * @param mail Cadena conteniendo el mail
	 * @return true si el formato es correcto, false si no lo es
	 */
	public boolean mailCorrecto(String mail) {
		String pattern = "^\\D.+@.+\\.[a-z]+";
		
		Pattern p = Pattern.compile(pattern);
		
		Matcher m = p.matcher(mail);
		if(m.matches()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Genera un número aleatorio entre min y max incluido
	 * @param min Limite inferior inclusivo
	 * @param max Limite superior inclusivo
	 * @return El número generado
	 */
	public static int aleatorio(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min) + 1) + min;
	}
	
	/**
	 * Indica si se tiene acceso a internet
	 * @return true si se tiene acceso, de otro modo false
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if((ni != null) && (ni.isConnectedOrConnecting()))
			return true;
		return false;
	}
	
	/**
	 * Indica si se tiene acceso a internet
	 * @return true si se tiene acceso, de otro modo false
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if((ni != null) && (ni.isConnectedOrConnecting()))
			return true;
		return false;
	}
	
	/**
	 * Obtiene el timestamp actual en milisegundos como Long
	 * @return Timestamp
	 */
	public static Long getTimestampLong() {
		return System.currentTimeMillis();	
	}
	
	/**
	 * Obtiene el timestamp actual en segundos como String
	 * @return Timestamp
	 */
	public static String getTimestamp() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * Genera un código de 4 dígitos
	 * 
	 * @return Cadena con el código generado
	 */
	public static String generaCodigo() {
		String cadena = "";
		String[] digitos = {"0", "1", "2", "3", 
				            "4", "5", "6", "7",
				            "8", "9"};
		int indice = 0;
		for(int i = 0; i < 4; i++) {
			indice = new Random().nextInt(10);
			cadena = cadena + digitos[indice];
		}
		return cadena;
	}
	
	/**
	 * Verifica el formato del mail introducido
	 * 
	 * @param mail Mail introducido
	 * @return true si el formato es correcto, false de otro modo
	 */
	public static boolean validMail(String mail) {
		Pattern pt = Pattern.compile("^\\D.+@.+\\.[a-z]+");
		
		Matcher mt = pt.matcher(mail);
		if(mt.matches()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Verifica si el jugador  lleva penalizacion o no
	 * @param user Variable settings cargada con los datos del usuario
	 * @return true si está penalizado, false si no está penalizado
	 */
	public boolean penalizado(SharedPreferences user) {
    	if(user.getInt("penalizado", 0) == 1) {
    		// obtiene la hora actual 
    		String actual = Util.getTimestamp();
    		String penalizacion = user.getString("time_banned", "");
    		if((Long.valueOf(actual) - Long.valueOf(penalizacion)) > TIEMPO_BANNED) {
    			SharedPreferences.Editor myEditor = user.edit();
    			myEditor.putInt("penalizado", 0);
    			myEditor.commit();
    			return false; 
    		}
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Penaliza al jugador; la penalización dura TIEMPO_BANNED segundos.
	 * 
	 * @param user objeto con las variables de nivel cargadas
	 */
	public void penaliza(SharedPreferences user) {
		SharedPreferences.Editor myEditor = user.edit();
		myEditor.putInt("penalizado", 1);
		myEditor.putString("time_banned", Util.getTimestamp());
		myEditor.commit();
	}
	
	/**
	 * Obtiene el tiempo de penalizacion restante
	 * @param pref Referencia a los datos del usurio cargados
	 * @return Tiempo restante en minutos
	 */
	public int minutosPenalizacion(SharedPreferences pref) {
		// tiempo transcurrido desde el inicio de la penalizacion
		int transcurrido = (int) (Long.valueOf(Util.getTimestamp()) - 
				       Long.valueOf(pref.getString("time_banned", "")));
		return (TIEMPO_BANNED - transcurrido) / 60;
	}
	
	/**
	 * Obtiene la puntuación actual del jugador
	 * @param user Referencia a los datos del usuario cargados
	 * @return Valor de la puntuación
	 */
	public long puntuacionActual(SharedPreferences user) {
		return user.getLong("points_month", 0);
	}
	
	/**
	 * Actualiza datos referentes a los puntos del usuario
	 * @param user objeto con los datos de usuario
	 */
	public void actualizaPuntuacionActual(SharedPreferences user) {
		
        HashMap<String, String> datos=new HashMap<String, String>();
        datos.put("nick", user.getString("nombre", "jug"));
        datos.put("api_key", user.getString("api_key", "aassddff"));
        datos.put("id_game", ID_GAME + "");
        datos.put("id_user", user.getLong("id_user", 0) + "");
        
        if(asyncHttpPost != null) asyncHttpPost.cancel(true);
        
        asyncHttpPost = new AsyncHttpPost(datos, 1, user);
        asyncHttpPost.execute(DOMINIO + SRV_CLUB_SCORE_INCREMENT);
	}
	
	/**
	 * Obtiene el id del terminal Android
	 * 
	 * @return Cadena con el id
	 */
	public String getDeviceId() {
		return Settings.System.getString(context.getContentResolver(), "android_id"); 
	}
	
	/**
	 * Clase asíncrona que hace una petición POST a un servicio web
	 */
    public class AsyncHttpPost extends AsyncTask<String, String, String> {
    	
    	private HashMap<String, String> mData = null; // Datos a enviar
    	protected boolean error = false;
    	private int tipo = 0;
    	SharedPreferences pref;
    	
    	/**
    	 * Clase asíncrona que hace la petición a un servicio web sin pedir datos en un formulario web.
       	 * Para tipo 1 se interpretan los resultados para sustituir los datos de puntuación
    	 * 
    	 * @param data Datos a enviar como POST
    	 * @param t Tipo de datos
    	 * @param p Preferencias donde se guardan los resultados
    	 */
        public AsyncHttpPost(HashMap<String, String> data, int t, SharedPreferences p) {
            mData = data;
            error = false;
            tipo = t;
            pref = p;
        }
        
        @SuppressWarnings("deprecation")
		@Override
        protected String doInBackground(String... params) {
        	String result = "";
       	    BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(params[0]);
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (String k : mData.keySet()) {
            	nameValuePairs.add(new BasicNameValuePair(k, mData.get(k)));
            }
            
            try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				try {
		            HttpResponse response = httpclient.execute(httppost);
		            HttpEntity entity = response.getEntity();
		            result = EntityUtils.toString(entity);
		        } catch (ClientProtocolException e) {
		        	e.printStackTrace();
		        	error = true;
		        } catch (IOException e) {
		        	e.printStackTrace();
		        	error = true;
		        }
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				error = true;
			}
            httpclient.getConnectionManager().shutdown();
            
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	
        	if(tipo == 1) {	// indica que debe procesarse la respuesta para los datos de juego de usuario
        		if(result == null || "".equals(result)) {
        			// no actualiza puntos
        		} else {
		        	JSONObject parsed = (JSONObject) JSONValue.parse(result);
		        	if(parsed != null && parsed.get("exito").toString().equals("true")) {
		        		long points_month = Long.valueOf(parsed.get("points_month").toString());
		        		long points_total = Long.valueOf(parsed.get("points_total").toString());
		        		SharedPreferences.Editor myEditor = pref.edit();
		        		myEditor.putLong("points_month", points_month);
		        		myEditor.putLong("points_total", points_total);
		        		myEditor.commit();
		        	}
        		}
        	}  
        }
    }  
    
    /**
     * Genera una cadena con valores de lista, no me refiero a java.util.list, 
     * sino a una lista separada por comas de valores
     * @param vals Lista de cadenas
     * @return Cadena con el formato lista
     */
    public String generaCadena(ArrayList<String> vals) {
    	String cadena = "["+vals.get(0);
    	for(int i = 1; i < vals.size(); i ++) {
    		cadena = cadena + "," + vals.get(i);
    	}
    	cadena = cadena + "]";
    	return cadena;
    }
    
    /**
     * Genera una cadena con valores de lista, no me refiero a java.util.list, 
     * sino a una lista separada por comas de valores
     * @param vals Array de cadenas
     * @return Cadena con el formato lista
     */
    public String generaCadena(String[] vals) {
    	String cadena = "["+vals[0];
    	for(int i = 1; i < vals.length; i ++) {
    		cadena = cadena + "," + vals[i];
    	}
    	cadena = cadena + "]";
    	return cadena;
    }
    
}
