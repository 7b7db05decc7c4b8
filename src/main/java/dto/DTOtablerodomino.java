package dto;

import java.util.ArrayList;

/**
 * Una entrada del tablero: una celda por índice en las listas paralelas valores, posiciones,
 * fila y tipo. pintado es 0 por pintar, 1 ya pintada y -1 por ocultar.
 */
public class DTOtablerodomino {
	public ArrayList<Integer> valores;
	public ArrayList<Integer> posiciones;
	public ArrayList<Integer> fila;
	public ArrayList<Integer> tipo;
	public int pintado;

	public DTOtablerodomino(ArrayList<Integer> valores, ArrayList<Integer> posiciones,
			ArrayList<Integer> fila, ArrayList<Integer> tipo, int pintado) {
		this.valores = valores;
		this.posiciones = posiciones;
		this.fila = fila;
		this.tipo = tipo;
		this.pintado = pintado;
	}
}
