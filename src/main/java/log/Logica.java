/*
 * Models a two-player domino deal: it builds the 28-tile set, shuffles tile indices into a deck,
 * deals seven tiles to each hand, lets hands draw from what remains, and answers rule questions
 * such as who opens, who wins a blocked game and which tiles fit the open ends. Setup must run in
 * order: iniciaFichas blanks the deck slots, generaFichas fills the tile list, barajaFichas writes
 * a permutation of 0..27 into the slots, then reparteFichas deals. indiceActual is the shared deck
 * cursor advanced by dealing and drawing. last_valor holds the two open end values that the move
 * checks compare against, with -1 meaning an empty board.
 */
package log;

import dto.DTOdomino;
import dto.DTOtablerodomino;

import java.util.ArrayList;
import java.util.Random;

import util.Util;

public class Logica
{
        /**
         * Deck order: each slot holds a tile's index in fichas as a decimal string, or a single
         * space while still free. It stays null until iniciaFichas runs, and every deck method
         * here would throw before that.
         */
        public String[] ifichas; //las fichas para barajar
        public ArrayList<Integer>pintados = new ArrayList<Integer>();
        public ArrayList<DTOtablerodomino>tablero = new ArrayList<DTOtablerodomino>(); 
        /**
         * Tiles in a fixed order that the strings in ifichas index into; generaFichas appends
         * without clearing the list first.
         */
        public ArrayList<DTOdomino>fichas = new ArrayList<DTOdomino>();
        /**
         * Next deck slot to hand out; reparteFichas moves it from 0 to 14 and robaMazo up to 28,
         * at which point the deck is empty.
         */
        public int indiceActual = 0; //a donde va sacando
        public int quedanFichas = 28;
        public int[] puntos_aux = new int[2];
        
        //guarda los datos de las ultimas fichas de ambos extremos
        public int[] last_fila; //guarda el indice de la fila
        /**
         * A -1 in slot 0 is how puedeTirar and puedeTirarAmbosLados detect an empty board; in this
         * class these arrays are only ever set by the constructor.
         */
        public int[] last_valor; //guarda los valores en ambos lados 4:5
        public int[] last_pos;
        public int[] last_tipo;

        public ArrayList<DTOdomino>mano0;
        public ArrayList<DTOdomino>mano1;
        /**
         * After reparteFichas it holds mano0 at index 0 and mano1 at index 1 as the same list
         * objects, so a tile drawn through manos in robaMazo also shows up in mano0 or mano1.
         * Before dealing it is empty, and get(jugador) would throw.
         */
        public ArrayList<ArrayList<DTOdomino>>manos;

    public Logica()
    {
        puntos_aux[0] = 0;
        puntos_aux[1] = 0;
        this.last_fila = new int[2];
        this.last_valor = new int[2];
        this.last_pos = new int[2];
        this.last_tipo = new int[2];
        // Both ends start at -1 so the board counts as empty, which switches puedeTirar to the
        // opening-double rule.
        last_fila[0] = -1;
        last_fila[1] = -1;
        last_valor[0] = -1;
        last_valor[1] = -1;
        last_pos[0] = -1;
        last_pos[1] = -1;
        last_tipo[0] = -1;
        last_tipo[1] = -1;
        this.mano0 = new ArrayList<DTOdomino>();
        this.mano1 = new ArrayList<DTOdomino>();
        this.manos = new ArrayList<ArrayList<DTOdomino>>();
    }

    public void iniciaFichas()
    {
        // A single space marks a free slot; quedanHuecos and insertaFicha look for exactly that
        // string.
        ifichas = new String[28];
        ifichas[0] = " ";
        ifichas[1] = " ";
        ifichas[2] = " ";
        ifichas[3] = " ";
        ifichas[4] = " ";
        ifichas[5] = " ";
        ifichas[6] = " ";
        ifichas[7] = " ";
        ifichas[8] = " ";
        ifichas[9] = " ";
        ifichas[10] = " ";
        ifichas[11] = " ";
        ifichas[12] = " ";
        ifichas[13] = " ";
        ifichas[14] = " ";
        ifichas[15] = " ";
        ifichas[16] = " ";
        ifichas[17] = " ";
        ifichas[18] = " ";
        ifichas[19] = " ";
        ifichas[20] = " ";
        ifichas[21] = " ";
        ifichas[22] = " ";
        ifichas[23] = " ";
        ifichas[24] = " ";
        ifichas[25] = " ";
        ifichas[26] = " ";
        ifichas[27] = " ";
    }
        public void generaFichas() 
        {
            // Appends one tile per unordered pair of values 0..6: seven tiles with a 1, six with a
            // 2 (the 1-2 pair already exists), and so on down to the 0-0 double, 28 in all. A
            // tile's list position is the number the deck stores for it.
            this.fichas.add(new DTOdomino(0,1));
            this.fichas.add(new DTOdomino(1,1));
            this.fichas.add(new DTOdomino(2,1));
            this.fichas.add(new DTOdomino(3,1));
            this.fichas.add(new DTOdomino(4,1));
            this.fichas.add(new DTOdomino(5,1));
            this.fichas.add(new DTOdomino(6,1));

            this.fichas.add(new DTOdomino(0,2));
            this.fichas.add(new DTOdomino(2,2));
            this.fichas.add(new DTOdomino(3,2));
            this.fichas.add(new DTOdomino(4,2));
            this.fichas.add(new DTOdomino(5,2));
            this.fichas.add(new DTOdomino(6,2));

            this.fichas.add(new DTOdomino(0,3));
            this.fichas.add(new DTOdomino(3,3));
            this.fichas.add(new DTOdomino(4,3));
            this.fichas.add(new DTOdomino(5,3));
            this.fichas.add(new DTOdomino(6,3));

            this.fichas.add(new DTOdomino(0,4));
            this.fichas.add(new DTOdomino(4,4));
            this.fichas.add(new DTOdomino(5,4));
            this.fichas.add(new DTOdomino(6,4));

            this.fichas.add(new DTOdomino(0,5));
            this.fichas.add(new DTOdomino(5,5));
            this.fichas.add(new DTOdomino(6,5));

            this.fichas.add(new DTOdomino(0,6));
            this.fichas.add(new DTOdomino(6,6));

            this.fichas.add(new DTOdomino(0,0));
        }
        public void barajaFichas()
        {
            int rand;
        //hasta que se llene el mazo
            while(this.quedanHuecos())
            {
                // Draws a random index 0..27 and keeps it only if it has not been placed yet, so
                // the loop ends once all 28 indices fill the slots. The last few slots can take
                // many retries, since most draws are then repeats.
                rand = new Random().nextInt(28);
                if (!this.yaEstaFicha(rand))
                {
                    this.insertaFicha(rand);
                }
            }
        }
        /**
         * Stops at the first single-space slot; false means the shuffle is complete.
         */
        public boolean quedanHuecos()
        {
            boolean quedan = false;
            int i = 0;
            while ((!quedan)&&(i<28))
            {
                if (this.ifichas[i].equals(" "))
                {
                    quedan = true;
                }
                i++;
            }
            return quedan;
        }
        public boolean yaEstaFicha(int ficha) //ya hay una ficha asi?
        {
            boolean ya = false;
            int i = 0;
            while((!ya)&&(i<28))
            {
                // Compares as strings, so index 5 matches only the slot text "5".
                if (this.ifichas[i].equals(ficha+""))
                {
                    ya = true;
                }
                i++;
            }
            return ya;
        }
        
        public void insertaFicha(int ficha)
        {
            for(int i=0; i<28; i++)
            {
                if (this.ifichas[i].equals(" "))
                {
                    this.ifichas[i] = ficha+"";
                    // Setting i to 28 ends the loop, so only the first free slot is filled; if no
                    // slot is free, nothing changes.
                    i = 28;
                }
            }
        }
        public void reparteFichas()
        {
            mano0 = new ArrayList<DTOdomino>();
            //siete fichas para cada uno
            for(int i=this.indiceActual; i<7; i++)
            {
                // Starting at indiceActual, which is 0 on a fresh deal, this takes slots 0..6 for
                // hand 0, and the next loop takes slots 7..13 for hand 1. Each slot's string is
                // parsed back to an index into fichas. If indiceActual were already 7 or more,
                // hand 0 would get fewer than seven tiles.
                mano0.add(this.fichas.get(Integer.valueOf(ifichas[i]))); //atentos
                this.indiceActual++;
            }
            mano1 = new ArrayList<DTOdomino>();
            for(int i=this.indiceActual; i<14; i++)
            {
                mano1.add(this.fichas.get(Integer.valueOf(ifichas[i]))); //atentos
                this.indiceActual++;
            }
            // Rebuilds manos around the new hand lists so it points at the same objects as mano0
            // and mano1.
            this.manos = new ArrayList<ArrayList<DTOdomino>>(); //una para todos
            manos.add(mano0);
            manos.add(mano1);
        }
        /**
         * Finds each hand's highest double by value, counting no double as 0, and returns the
         * player with the higher one. Ties, including neither hand holding a double above 0-0, go
         * to player 0. Example: hand 0's best double 3-3 against hand 1's 6-6 gives 1. Reads
         * exactly indices 0..6, so each hand needs at least seven tiles.
         */
        public int quienEmpiezaInicial()
        {
            int empieza = -1;
            Util.aleatorio(0, 1);
            int mayordobleA = 0;
            for (int i=0; i<7; i++)
            {
                if ((mano0.get(i).bot == mano0.get(i).top))
                {
                    if (mano0.get(i).bot > mayordobleA)
                    {
                        mayordobleA = mano0.get(i).bot;
                    }
                }
            }
            int mayordobleB = 0;
            for (int i=0; i<7; i++)
            {
                if ((mano1.get(i).bot == mano1.get(i).top))
                {
                    if (mano1.get(i).bot > mayordobleB)
                    {
                        mayordobleB = mano1.get(i).bot;
                    }
                }
            }
            if (mayordobleA > mayordobleB)
            {
                empieza = 0;
            }
            else if (mayordobleA == mayordobleB)
            {
                empieza = 0;
            }
            else
            {
                empieza = 1;
            }
            return empieza;
        }
        /**
         * Makes the same highest-double comparison over hands of any size, but here the lower
         * value wins: player 0 only if its highest double is strictly lower, otherwise 1. Example:
         * 2-2 against 5-5 returns 0; equal values, or no doubles on either side, return 1.
         */
        public int quienGanaBloqueo()
        {
            int ganador = -1;
            Util.aleatorio(0, 1);
            int mayordobleA = 0;
            for (int i=0; i<mano0.size(); i++)
            {
                if ((mano0.get(i).bot == mano0.get(i).top))
                {
                    if (mano0.get(i).bot > mayordobleA)
                    {
                        mayordobleA = mano0.get(i).bot;
                    }
                }
            }
            int mayordobleB = 0;
            for (int i=0; i<mano1.size(); i++)
            {
                if ((mano1.get(i).bot == mano1.get(i).top))
                {
                    if (mano1.get(i).bot > mayordobleB)
                    {
                        mayordobleB = mano1.get(i).bot;
                    }
                }
            }
            if (mayordobleA < mayordobleB)
            {
                ganador = 0;
            }
            else if (mayordobleA == mayordobleB)
            {
                ganador = 1;
            }
            else
            {
                ganador = 1;
            }
            return ganador;
        }
        /**
         * Compares the bot value at pos with the highest double in the hand, drawn tiles
         * included. It does not check that the tile at pos is itself a double; puedeTirar pairs
         * it with esDoble for that. It is reached only on an empty board.
         */
        public boolean esMayorDoble(int jugador, int pos) //y el mayor será
        {
            // Stays true when jugador is neither 0 nor 1, since actual and mayordoble then both
            // remain 0.
            boolean esmayordoble = true;
            int mayordoble = 0;
            int actual = 0;
            //el mayor numero de las dobles de su mano
            if (jugador == 0)
            {
                actual = mano0.get(pos).bot;
                mayordoble = 0;
                for (int i=0; i<mano0.size(); i++)
                {
                    if (mano0.get(i).bot == mano0.get(i).top)
                    {
                        if (mano0.get(i).bot > mayordoble)
                        {
                            mayordoble = mano0.get(i).bot;
                        }
                    }
                }
            }
            else if (jugador == 1)
            {
                actual = mano1.get(pos).bot;
                mayordoble = 0;
                for (int i=0; i<mano1.size(); i++)
                {
                    if (mano1.get(i).bot == mano1.get(i).top)
                    {
                        if (mano1.get(i).bot > mayordoble)
                        {
                            mayordoble = mano1.get(i).bot;
                        }
                    }
                }
            }
            // A hand with no double gives mayordoble 0, so any tile whose bot is 0 passes this
            // test.
            if (actual != mayordoble)
            {
                esmayordoble = false;
            }
            return esmayordoble;
        }
        /**
         * Checks every position with puedeTirar without stopping early; any jugador other than 0
         * is treated as player 1.
         */
        public boolean tieneParaTirar(int jugador)
        {
            boolean tiene = false;
            if (jugador == 0)
            {
                for (int i=0; i<mano0.size(); i++)
                {
                    if (puedeTirar(jugador, i))
                    {
                        tiene = true;
                    }
                }
            }
            else 
            {
                for (int i=0; i<mano1.size(); i++)
                {
                    if (puedeTirar(jugador, i))
                    {
                        tiene = true;
                    }
                }
            }
            return tiene;
        }
        /**
         * Goes through manos rather than mano0 or mano1, so reparteFichas must have run first;
         * encontre stops the loop at the first playable position.
         */
        public int cualParaTirar(int jugador) //posicion en la mano, -1 si no hay
        {
            int pos = -1;
            int encontre = 0;
            for (int i=0; i<manos.get(jugador).size()&&encontre==0; i++)
            {
                if (puedeTirar(jugador,i))
                {
                    encontre = 1;
                    pos = i;
                }
            }
            return pos;
        }
        /**
         * Stops at the first tile whose two values match; any jugador other than 0 reads mano1.
         */
        public boolean tieneDoble(int jugador)
        {
            boolean tiene = false;
            if (jugador == 0)
            {
                for (int i=0; i<mano0.size()&&!tiene; i++)
                {
                    if (mano0.get(i).bot == mano0.get(i).top)
                    {
                        tiene = true;
                    }
                }
            }
            else 
            {
                for (int i=0; i<mano1.size()&&!tiene; i++)
                {
                    if (mano1.get(i).bot == mano1.get(i).top)
                    {
                        tiene = true;
                    }
                }
                
            }
            return tiene;
        }
        /**
         * Any jugador other than 0 reads mano1; pos must be a valid index in that hand.
         */
        public boolean esDoble(int jugador, int pos)
        {
            boolean esdoble = false;
            if (jugador == 0)
            {
                esdoble = (mano0.get(pos).bot == mano0.get(pos).top);
            }
            else
            {
                esdoble = (mano1.get(pos).bot == mano1.get(pos).top);
            }
            return esdoble;
        }
        /**
         * On an empty board only the hand's highest double may open. Otherwise a tile fits if
         * either of its values equals either open end: with ends 4 and 5, tile 2-5 fits and 2-3
         * does not.
         */
        public boolean puedeTirar(int jugador, int pos)
        {
            boolean puede = false;
            if (this.last_valor[0] == -1)
            {
                //si es un doble y el mayor... tira
                puede = esDoble(jugador, pos) && esMayorDoble(jugador, pos);
            }
            else
            {
                if (jugador == 0)
                {
                    puede = (mano0.get(pos).bot == this.last_valor[0])||(mano0.get(pos).bot == this.last_valor[1])||
                           (mano0.get(pos).top == this.last_valor[0])||(mano0.get(pos).top == this.last_valor[1]);
                }
                else
                {
                    puede = (mano1.get(pos).bot == this.last_valor[0])||(mano1.get(pos).bot == this.last_valor[1])||
                           (mano1.get(pos).top == this.last_valor[0])||(mano1.get(pos).top == this.last_valor[1]);
                }
            }
            return puede;
        }
        /**
         * True only for a non-double whose bot and top each match an open end, so it could go on
         * either side. With ends 4 and 5, tile 4-5 or 5-4 qualifies; with ends 4 and 4, tile 4-6
         * fails because 6 matches neither end. On an empty board the result stays false.
         */
        public boolean puedeTirarAmbosLados(int jugador, int pos)
        {
            boolean puede = false;
            if (this.last_valor[0] == -1)
            {
                if(esDoble(jugador, pos) && esMayorDoble(jugador, pos))
                {
                }
            }
            else //ya hay al menos 1 ficha...
            {
                //si tiene para ambos lados...
                if (jugador == 0)
                {
                    if (!esDoble(jugador, pos) && ((mano0.get(pos).bot == this.last_valor[0])||(mano0.get(pos).bot == this.last_valor[1]))&&
                                                  ((mano0.get(pos).top == this.last_valor[0])||(mano0.get(pos).top == this.last_valor[1])))
                    {
                        puede = true;
                    }
                }
                else
                {
                    if (!esDoble(jugador, pos) && ((mano1.get(pos).bot == this.last_valor[0])||(mano1.get(pos).bot == this.last_valor[1]))&&
                                                  ((mano1.get(pos).top == this.last_valor[0])||(mano1.get(pos).top == this.last_valor[1])))
                    {
                        puede = true;
                    }
                }
            }
            return puede;
        }
        /**
         * Appends the tile at the deck cursor to the player's hand through manos, so mano0 or
         * mano1 grows too. Once all 28 slots are used, it returns false and changes nothing.
         */
        public boolean robaMazo(int jugador)
        {
            boolean robo = true;
            if (this.indiceActual<28)
            {
                this.manos.get(jugador).add(this.fichas.get(Integer.valueOf(this.ifichas[this.indiceActual])));
                this.indiceActual++;
                robo = true;
            }
            else
            {
                //se acabaron las fichas...
                robo = false;
            }
            return robo;
        }
        /**
         * Uses the same bound as robaMazo, so true means the next robaMazo call will add a tile.
         */
        public boolean quedanParaRobar()
        {
            //quedan para robar?
            return (this.indiceActual<28);
        }
    

    public void imprimeFichas() 
    {
        for(int i=0; i<28; i++)
        {
        }
    }

}
