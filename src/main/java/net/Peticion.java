package net;

import android.content.Context;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import util.Util;

/**
 * Petición POST a un servicio web: la hace util.Util.AsyncHttpPost y la respuesta, con su
 * marca de error, pasa a la ventana que la pidió. Una respuesta que no es un objeto JSON (una
 * página de error del servidor, por ejemplo) cuenta como error.
 */
public abstract class Peticion extends Util.AsyncHttpPost {

	protected Peticion(Context context, HashMap<String, String> params) {
		new Util(context.getApplicationContext()).super(params, 0, null);
	}

	@Override
	protected void onPostExecute(String result) {
		responde(result, error || !(JSONValue.parse(result) instanceof JSONObject));
	}

	protected abstract void responde(String respuesta, boolean error);
}
