/*
 * Value holder for one ranking row as V_Puntos fills it: position, nick, avatar kept as text, and
 * month points as a long.
 */
package util;

/**
 * Una fila del ranking del club.
 */
public class UserRecord {
	public int posicion;
	public String nombre;
	public String avatar;
	public long puntos;

	public UserRecord(int posicion, String nombre, String avatar, long puntos) {
		this.posicion = posicion;
		this.nombre = nombre;
		this.avatar = avatar;
		this.puntos = puntos;
	}
}
