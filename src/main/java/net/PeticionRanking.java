/*
 * Hands the ranking reply and its error flag to V_Puntos.respuestaRanking on the screen that sent
 * the request.
 */
package net;

import java.util.HashMap;

import ui.V_Puntos;

public class PeticionRanking extends Peticion {

	private V_Puntos ventana;

	public PeticionRanking(HashMap<String, String> params, V_Puntos ventana) {
		super(ventana, params);
		this.ventana = ventana;
	}

	@Override
	protected void responde(String respuesta, boolean error) {
		ventana.respuestaRanking(respuesta, error);
	}
}
