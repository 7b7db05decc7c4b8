/*
 * Hands the sign-in reply and its error flag to V_Principal.respuestaSignIn on the window stored
 * at construction.
 */
package net;

import java.util.HashMap;

import ui.V_Principal;

public class PeticionGSignIn extends Peticion {

	private V_Principal ventana;

	public PeticionGSignIn(HashMap<String, String> params, V_Principal ventana) {
		super(ventana, params);
		this.ventana = ventana;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaSignIn(respuesta, error);
	}
}
