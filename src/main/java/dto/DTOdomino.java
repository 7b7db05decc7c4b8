package dto;

/**
 * Una ficha de dominó: el valor de su mitad de arriba y el de su mitad de abajo.
 */
public class DTOdomino {
	public int top;
	public int bot;

	public DTOdomino(int top, int bot) {
		this.top = top;
		this.bot = bot;
	}
}
