package dto;

import util.Util;

/**
 * Una ficha de parchís: su casilla (pos, -1 en casa y -2 en la meta), su sitio dentro de la
 * casilla y su color.
 */
public class DTOficha {
	public int pos;
	public int pos_celda;
	public Util.colores color;
}
