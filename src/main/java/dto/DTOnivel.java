/*
 * Plain holder for one level's rules: the constructor copies its eight arguments into the public
 * fields in the same order and checks none of them, so valid ranges are up to whoever builds it.
 */
package dto;

/**
 * Un nivel de la aventura. Un requisito a -1 no se exige.
 */
public class DTOnivel {
	public int nivel;
	public int num_manos;
	public int dif_puntos;
	public int puntos;
	public boolean reintento;
	public boolean sinrobar;
	public int num_dobles;
	public int tipo;

	public DTOnivel(int nivel, int num_manos, int dif_puntos, int puntos, boolean reintento,
			boolean sinrobar, int num_dobles, int tipo) {
		this.nivel = nivel;
		this.num_manos = num_manos;
		this.dif_puntos = dif_puntos;
		this.puntos = puntos;
		this.reintento = reintento;
		this.sinrobar = sinrobar;
		this.num_dobles = num_dobles;
		this.tipo = tipo;
	}
}
