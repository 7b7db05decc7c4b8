package dto;

/**
 * Un avatar de la rejilla; selected es 1 en el elegido.
 */
public class DTOavatares {
	public int num;
	public int selected;

	public DTOavatares(int num, int selected) {
		this.num = num;
		this.selected = selected;
	}
}
