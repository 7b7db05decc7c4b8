package log;

import dto.DTOficha;

import java.util.ArrayList;

import util.Util;

public class Partida {
    public String[] nombres = new String[4];
    public Util.colores[] colores = new Util.colores[4];
    public int[] puntos = new int[4];
    public int[] prestigios = new int[4];
    public int[] imagenes = new int[4];
    public int[] listos = new int[4];
    /**
     * Row is the player index and column is the piece index. Every entry must be non-null, because
     * the scans read .pos from all 16 entries.
     */
    public DTOficha[][] fichas = new DTOficha[4][4];

    public int fase;
    public int habla;
    public int gana;
    public int ultimoGana;
    public int num_casa[];
    public int num_meta[];
    public int[] pos_posibles;

    public int ultimo_dado;
    public int num_velocidad;
    public int flag_dado;
    public int mov_previo;
    public int id_jug;
    public int [][] pos_fichas;
    public int[] sel_posibles;

    public int selected=-1;

    public int pos_destino=1;
    public int[] pos_destinos;


    //En los casos especiales devolvemos -2, significa que ganamos la ficha, por lo tanto no calcularemos mas caminos.
    public int casillaDestino(int desde, int dado, int jug){
        int casillaDestino=-1;
        // Loop cells are 1..68 and every colour's final stretch is numbered above 68, so a
        // position of at least fichaComienzoFinal always means the piece is already inside its own
        // stretch.
        if(desde>=fichaComienzoFinal(jug)){//En la recta final.
            if(desde+dado<=fichaFinalFinal(jug)) { //Si no te pasas
                return desde+dado;
            }
            else{
                // Overshooting the last cell bounces back. Yellow from 73 with a 5 gives 78, so
                // movTemp = 78-75-1 = 2 and the destination is 75+1-2 = 74. From 73 with a 3,
                // movTemp is 0 and the piece reaches the goal (-2).
                int movTemp=desde+dado-fichaFinalFinal(jug)-1;
                // If the bounce would fall below the stretch start, casillaDestino stays -1, which
                // callers read as an impossible move.
                if(movTemp==0)casillaDestino=-2; //caso ultima casilla.
                else if(fichaFinalFinal(jug)+1-movTemp<fichaComienzoFinal(jug)) {
                }
                else casillaDestino=fichaFinalFinal(jug)+1-movTemp; //Si te pasas, retrocedes lo que sobra.
            }

        }else{//Antes de la recta final
            if(desde<=fichaLlegada(jug)){ //Estas antes de la llegada
                if(desde+dado>fichaLlegada(jug)){
                    // movTemp is the number of steps past llegada minus one, so the first step
                    // after llegada lands on fichaComienzoFinal. Blue from 15 with a 4 gives
                    // 19-17-1 = 1, so the destination is 77.
                    int movTemp=desde+dado-fichaLlegada(jug)-1;
                    // Entering the stretch and overshooting in one move uses the same bounce rule
                    // as inside the stretch.
                    if(fichaComienzoFinal(jug)+movTemp>fichaFinalFinal(jug)){
                        movTemp=fichaComienzoFinal(jug)+movTemp-fichaFinalFinal(jug)-1;
                        if(movTemp==0)casillaDestino=-2; //caso ultima casilla.
                        else if(fichaFinalFinal(jug)+1-movTemp<fichaComienzoFinal(jug)) {
                        }
                        else casillaDestino=fichaFinalFinal(jug)+1-movTemp; //Si te pasas, retrocedes lo que sobra.
                    }
                    else casillaDestino=fichaComienzoFinal(jug)+movTemp;
                }
                else{
                    // The loop wraps after 68. For example, 66 with a 5 gives 71-68 = 3.
                    if(desde+dado>68){
                        casillaDestino=desde+dado-68;
                    }
                    else{
                        casillaDestino=desde+dado;
                    }
                }
            }
            else{
                if(desde+dado>68){
                    casillaDestino=desde+dado-68;
                }
                else{
                    casillaDestino=desde+dado;
                }
            }
        }
        return casillaDestino;
    }

    //Comprueba si existe un muro entre las casillas del camino.
    public boolean hayMuro( ArrayList<Integer> camino){
        boolean mur=false;
        // Index 0 is the moving piece's own starting cell, so it is skipped. Any later cell
        // holding more than one piece of any colour blocks, including the destination.
        for(int i=1;i<camino.size()&&!mur;i++){
            if(camino.get(i)==-2) {
            } //-2 es la meta, no es una casilla del tablero.
            else if(numFichasCelda(camino.get(i)) > 1)mur = true;
        }
        return mur;
    }

    //Hay muro si en la celda hay exactamente 2 fichas.
    public boolean hayMuro(int celda){
        boolean mur=false;
        int cont=0;
        for (int i=0;i<4;i++){
            for(int j=0;j<4;j++){
                if(fichas[i][j].pos==celda)cont++;
            }
        }
        // A wall needs exactly two pieces. Any other count, including three, is not treated as a
        // wall.
        if(cont==2)mur=true;
        return mur;
    }

    public boolean hayMuroIntermedio(int jug, int fichaPos, int dado) {
        boolean existe = false;
        // Positions above 68 are in a final stretch, and no wall is checked there.
        if (fichaPos>68) {
        }
        else if (fichaPos <= fichaLlegada(jug) && fichaPos + dado > fichaLlegada(jug)) {
            int comienzo=0;
            for(int i=fichaPos+1;i<=fichaLlegada(jug)&&!existe;i++){
                if(hayMuro(i)) existe=true;
                comienzo++;
            }
            if(!existe) {
                for (int i = fichaComienzoFinal(jug); i < 1 + comienzo && !existe; i++) {
                    if (hayMuro(i)) existe = true;
                }
            }
        } else if(fichaPos + dado > 68){
            int comienzo=0;
            for(int i=fichaPos+1;i<69&&!existe;i++){
                if(hayMuro(i)) existe=true;
                comienzo++;
            }
            if(!existe) {
                for (int i = 1; i < dado - comienzo&&!existe; i++) {
                    if(hayMuro(i)) existe=true;
                }
            }
        }
        else{
            // Only cells strictly between origin and destination are checked. The destination
            // itself is excluded.
            for(int i=fichaPos+1;i<fichaPos+dado&&!existe;i++){
                if(hayMuro(i)) existe=true;
            }
        }
        return existe;
    }

    //A partir de las posiciones una ficha y un dado obtenemos el array con la lista de las posiciones por las que se va a pasar.
    public ArrayList<Integer> caminoDestino(int desde, int dado, int jug){
        ArrayList<Integer> camino=new ArrayList<Integer>();
        if(desde>=fichaComienzoFinal(jug)){//En la recta final.
            if(desde+dado>fichaFinalFinal(jug)) { //Si te pasas
                int movTemp=desde+dado-fichaFinalFinal(jug)-1;
                // Reaching the goal exactly or an impossible bounce gives an empty path, for which
                // hayMuro returns false.
                if(movTemp==0){camino=new ArrayList<Integer>();}//caso ultima casilla.
                else if(fichaFinalFinal(jug)+1-movTemp<fichaComienzoFinal(jug)) {
                    camino=new ArrayList<Integer>();
                }
                else{
                    for(int i=desde;i<=fichaLlegada(jug);i++){
                        camino.add(i);
                    }
                    for(int i=desde;i<=fichaFinalFinal(jug);i++){
                        camino.add(i);
                    }
                    // -2 marks passing the goal on a bounce. After it, the path walks back down
                    // from fichaFinalFinal, and hayMuro ignores this entry.
                    camino.add(-2);
                    for(int i=fichaFinalFinal(jug);i>=fichaFinalFinal(jug)+1-movTemp;i--){
                        camino.add(i);
                    }
                }
            } else{
                // The path includes the starting cell, so a plain move yields dado+1 entries.
                for(int i=desde;i<=desde+dado;i++){
                    camino.add(i);
                }
            }
        }else{//Antes de la recta final
            if(desde<=fichaLlegada(jug)){ //Estas antes de la llegada
                if(desde+dado>fichaLlegada(jug)){
                    int movTemp=desde+dado-fichaLlegada(jug)-1;
                    if(fichaComienzoFinal(jug)+movTemp>fichaFinalFinal(jug)){
                        movTemp=fichaComienzoFinal(jug)+movTemp-fichaFinalFinal(jug)-1;
                        if(movTemp==0){camino=new ArrayList<Integer>();}//caso ultima casilla.
                        else if(fichaFinalFinal(jug)+1-movTemp<fichaComienzoFinal(jug)) {
                            camino=new ArrayList<Integer>();
                        }
                        else{
                            for(int i=desde;i<=fichaLlegada(jug);i++){
                                camino.add(i);
                            }
                            // The full stretch is seven cells, so fichaComienzoFinal+6 equals
                            // fichaFinalFinal.
                            for(int i=fichaComienzoFinal(jug);i<=fichaComienzoFinal(jug)+6;i++){
                                camino.add(i);
                            }
                            camino.add(-2);
                            for(int i=fichaFinalFinal(jug);i>=fichaFinalFinal(jug)+1-movTemp;i--){
                                camino.add(i);
                            }
                        }
                    }
                    else {
                        for (int i = desde; i <= fichaLlegada(jug); i++) {
                            camino.add(i);
                        }
                        for (int i = fichaComienzoFinal(jug); i <= fichaComienzoFinal(jug) + movTemp; i++) {
                            camino.add(i);
                        }
                    }
                }
                else{
                    if(desde+dado>68){
                        int total=desde+dado-68;
                        for(int i=desde;i<=68;i++){
                            camino.add(i);
                        }
                        for(int i=1;i<=total;i++){
                            camino.add(i);
                        }
                    }
                    else{
                        for(int i=desde;i<=desde+dado;i++){
                            camino.add(i);
                        }
                    }
                }
            }
            else{
                if(desde+dado>68){
                    int total=desde+dado-68;
                    for(int i=desde;i<=68;i++){
                        camino.add(i);
                    }
                    for(int i=1;i<=total;i++){
                        camino.add(i);
                    }
                }
                else{
                    for(int i=desde;i<=desde+dado;i++){
                        camino.add(i);
                    }
                }
            }
        }
        return camino;
    }

    //Método "Boolean" que indica si algún jugador ha llevado 2 fichas a la meta.
    public boolean hayGanador(){
        boolean gana=false;
        for(int i=0;i<4&&!gana;i++){
            int casa=0;
            for(int j=0;j<4&&!gana;j++){
                if(fichas[i][j].pos==-2){
                    casa++;
                }
            }
            // A player wins with two pieces at the goal. This local variable shadows the field of
            // the same name.
            if(casa==2)gana=true;
        }
        return gana;
    }

    //Método "Boolean" que indica si tiene fichas en casa.
    public boolean tieneEnCasa(int jug){
        boolean tiene=false;
        for(int i=0;i<4;i++){
            if(fichas[jug][i].pos==-1)tiene=true;
        }
        return tiene;
    }

    //Método "Boolean" que indica si la ficha va a salir del camino.
    public boolean sePasaRectaFinal(int jug, int desdePos, int sumaVuelta){
        boolean sePasa=false;
        if (desdePos <= fichaLlegada(jug) && desdePos+sumaVuelta>fichaLlegada(jug)) {
            int movTemp=desdePos+sumaVuelta-fichaLlegada(jug);
            if(fichaComienzoFinal(jug)+movTemp-1>fichaFinalFinal(jug)){
                int movTemp2=fichaComienzoFinal(jug)+movTemp-1-fichaFinalFinal(jug);
                // Example: yellow from 66 with 20 gives 86, movTemp 18, 69+17 = 86 > 75, movTemp2
                // = 11 > 8, so true.
                if(movTemp2>8){
                    sePasa=true;
                }
            }
        }
        return sePasa;
    }

    //Boolean que indica si tienes alguna ficha posible de salir para ese dado, es decir,
    //que no salga de la recta final.
    public boolean tieneFueraPosible(int jug, int dado){
        boolean fuera=false;
        for(int i=0;i<4;i++){
            if(fichas[jug][i].pos!=-1&&fichas[jug][i].pos!=-2)
                if(casillaDestino(fichas[jug][i].pos, dado, jug)!=-1)fuera=true;
        }
        return fuera;
    }

    //En el caso que tengas fichas en casa, nos va a indicar aquella que hay disponible.
    public int dameFichaCasa(int jug){
        // If several pieces are at home (-1), the highest index is returned. The result is -1 if
        // none are.
        int ficha=-1;
        for(int i=0;i<4;i++){
            if(fichas[jug][i].pos==-1)ficha=i;
        }
        return ficha;
    }

    //Variante a tieneFueraPosible(jug,dado). Nos devuelve las fichas que cumplen esa condicion
    public int[] dameFichasFueraPosible(int jug, int dado){
        // One flag per piece index: 1 means the piece is on the board and has a valid destination
        // for this roll.
        int[] fuera={0,0,0,0};
        for(int i=0;i<4;i++){
            if(fichas[jug][i].pos!=-1&&fichas[jug][i].pos!=-2)
                if(casillaDestino(fichas[jug][i].pos, dado, jug)!=-1)fuera[i]=1;
        }
        return fuera;
    }

    public int fichaSalida(int jug){
        if(colores[jug]==Util.colores.AMARILLO){//Amarillo
            return 5;
        }
        else if(colores[jug]==Util.colores.AZUL){//Azul
            return 22;
        }
        else if(colores[jug]==Util.colores.ROJO){
            return 39;
        }
        else if(colores[jug]==Util.colores.VERDE){
            return 56;
        }
        // Returns -1 when the colour is null or not one of the four. The other position helpers do
        // the same.
        return -1;
    }

    /**
     * Each colour's arrival cell lies five cells before its exit on the loop, e.g. 22-17 = 5. For
     * yellow this wraps: 68 comes before 5.
     */
    public int fichaLlegada(int jug){
        if(colores[jug]==Util.colores.AMARILLO){//Amarillo
            return 68;
        }
        else if(colores[jug]==Util.colores.AZUL){//Azul
            return 17;
        }
        else if(colores[jug]==Util.colores.ROJO){
            return 34;
        }
        else if(colores[jug]==Util.colores.VERDE){
            return 51;
        }
        return -1;
    }

    public int fichaFinalFinal(int jug){
        if(colores[jug]==Util.colores.AMARILLO){//Amarillo
            return 75;
        }
        else if(colores[jug]==Util.colores.AZUL){//Azul
            return 82;
        }
        else if(colores[jug]==Util.colores.ROJO){
            return 89;
        }
        else if(colores[jug]==Util.colores.VERDE){
            return 96;
        }
        return -1;
    }

    /**
     * The four stretches are consecutive blocks of seven (69..75, 76..82, 83..89, 90..96), so they
     * never overlap the loop or each other.
     */
    public int fichaComienzoFinal(int jug){
        if(colores[jug]==Util.colores.AMARILLO){//Amarillo
            return 69;
        }
        else if(colores[jug]==Util.colores.AZUL){//Azul
            return 76;
        }
        else if(colores[jug]==Util.colores.ROJO){
            return 83;
        }
        else if(colores[jug]==Util.colores.VERDE){
            return 90;
        }
        return -1;
    }

    //Método que nos indica el numero de fichas que hay en la celda del mismo color.
    public int numFichasCeldaIgual(int celda, Util.colores color){
        int cont=0;
        for(int i=0;i<4;i++){
            for(int j=0;j<4;j++){
                if(fichas[i][j].pos==celda&&fichas[i][j].color==color)cont++;
            }
        }
        return cont;
    }

    //Método que nos indica cuantas fichas de distinto color hay
    public int numFichasCeldaDistinto(int celda, Util.colores color){
        int cont=0;
        for(int i=0;i<4;i++){
            for(int j=0;j<4;j++){
                if(fichas[i][j].pos==celda&&fichas[i][j].color!=color)cont++;
            }
        }
        return cont;
    }

    //Método que nos devuelve la primera ficha de distinto color que encontremos.
    public DTOficha fichaCeldaDistinto(int celda, Util.colores color){
        // Returns null when no piece of another colour is on the cell.
        DTOficha ficha=null;
        for(int i=0;i<4&&ficha==null;i++){
            for(int j=0;j<4&&ficha==null;j++){
                if(fichas[i][j].pos==celda&&fichas[i][j].color!=color)ficha=fichas[i][j];
            }
        }
        return ficha;
    }

    //Método que nos indica el número de fichas que hay en la posición dada.
    public int numFichasCelda(int celda){
        int cont=0;
        for(int i=0;i<4;i++){
            for(int j=0;j<4;j++){
                if(fichas[i][j].pos==celda)cont++;
            }
        }
        return cont;
    }

    //Método que nos indica la posicion dentro de la casilla de la ficha para esa celda
    public int posFichaCelda(int celda){
        // Returns the pos_celda of the first piece found on the cell with pos_celda set, or -1.
        int pos=-1;
        for(int i=0;i<4&&pos==-1;i++) {
            for(int j=0;j<4&&pos==-1;j++) {
                if(fichas[i][j].pos==celda){
                    if(fichas[i][j].pos_celda!=-1)pos=fichas[i][j].pos_celda;
                }
            }
        }
        return pos;
    }

    //Método que nos indica el número de fichas que tiene un jugador en la meta.
    public int numFichasFuera(int jug){
        int cont=0;
        for(int i=0;i<4;i++){
            if(fichas[jug][i].pos==-2)cont++;
        }
        return cont;
    }

    //Boolean que indica si tienes alguna ficha posible de salir
    public boolean tieneAlgunaPosible(){
        boolean fuera=false;
        for(int i=0;i<4;i++){
            // pos_posibles must hold at least four entries, and -1 means that piece cannot move.
            if(pos_posibles[i]!=-1)fuera=true;
        }
        return fuera;
    }

    //Boolean que indica si alguna ficha del jugador está en esa posición.
    public boolean tieneAlgunaPosiblePos(int jug, int pos){
        boolean fuera=false;
        for(int i=0;i<4;i++){
            if(pos_fichas[jug][i]==pos)fuera=true;
        }
        return fuera;
    }

    //Definimos un método que nos indicara la última ficha de entre las posibles.
    public int dameAlgunaPosible(){
        // When several pieces can move, the highest index wins.
        int ficha=-1;
        for(int i=0;i<4;i++){
            if(pos_posibles[i]!=-1)ficha=i;
        }
        return ficha;
    }

    public int numMovimientosPosibles(){
        int cont=0;
        for(int i=0;i<4;i++){
            if(pos_posibles[i]!=-1)cont++;
        }
        return cont;
    }

    //Indica si la celda es seguro
    public boolean esSeguro(int pos){
        // The safe cells are each colour's exit, exit+7 (12, 29, 46, 63) and arrival. Cells in the
        // final stretches are never safe here.
        return pos==5||pos==12||pos==17||pos==22||pos==29||pos==34||pos==39||pos==46||pos==51||pos==56||pos==63||pos==68;
    }
}
