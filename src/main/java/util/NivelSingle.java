/*
 * Builds and keeps one shared table of 150 level descriptors, created on demand. getInstance hands
 * every caller the same object, but niveles stays null until iniciaNiveles runs, so that call must
 * come before any read of the list. iniciaNiveles fills the list with three blocks that use the
 * same 50 rows, changing only the running number and the last constructor argument.
 */
package util;

import android.content.Context;

import dto.DTOnivel;

import java.util.ArrayList;

public class NivelSingle {	 
	
	private Context ctx;
	/**
	 * Shared instance; null until the first getInstance call creates it.
	 */
	private static NivelSingle instance=null;
	
	/**
	 * Public and mutable. Each call to iniciaNiveles assigns a new list, so a caller that kept the
	 * old reference goes on reading the old list.
	 */
	public ArrayList<DTOnivel> niveles;
	
    /**
     * Protected rather than private, so code in the same package or a subclass can still build
     * other instances.
     */
    protected NivelSingle(Context context) {
    	ctx=context;
    }
    
    /**
     * Creates the object only on the first call. Later calls return it and ignore their context,
     * so the first caller's context stays stored in ctx.
     */
    public static NivelSingle getInstance(Context context) {
    	if (instance == null) {
    		instance = new NivelSingle(context);
    	}
    	return instance;
    }
    
    public void iniciaNiveles() {
    	// Position inside the current block. It is reset at the start of each block, so numbering
    	// restarts from i * 50.
    	int pos = 0;
    	niveles = new ArrayList<DTOnivel>();
    	int tc=0;
    	// Each pass adds exactly 50 entries, so list index k always holds level number k + 1, for
    	// k from 0 to 149.
    	for(int i = 0; i < 3; i++) {	// tres bloques de 50 niveles
    		pos = 0;
    		tc = i;
    		// The last argument is 0 for the first block and 1 for the other two. For example, i =
    		// 2 gives tc = 1, not 2.
    		if(i == 2) tc = 1;			// el tercer bloque reutiliza el tipo 1
    		// ++pos increments before it is used, so the first row of block i = 1 gets 1 * 50 + 1
    		// = 51.
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1, -1,  true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, -1,  true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, -1, -1,  true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, -1, 180, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, -1, 220, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, -1, 280, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, -1, 310, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, 100, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, 130, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, 160, false,false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, 190, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1, 40,  true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1, 50,  true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1, 70,  true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 90,  -1, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 110, -1, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 140, -1, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, 50,  -1, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, 65,  -1, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, 80,  -1, false,false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, 20,  -1, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, 25,  -1, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, 35,  -1, true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 90,  180,true, false, -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1,  50, true, true,  -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, 100, true, false,  3, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1,  -1, true, true,  -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1,  -1, true, true, 4, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1,  -1, true, false,  1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, -1, 180, false,false,  3, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, -1, 220, true, false,  6, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, -1, 280, true, false,  10, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, 100, true, true,  -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, 130, true, true,  -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1, 160, true, true,  -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1,  40,  true, false,  1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1,  50, true, false,  2, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, -1,  70, true, true,  -1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, 80,  190,true, false, -1,  tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, -1,  130,false, true, -1,  tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 90,  180,true, false,  3, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 110, 220, true, false,  6, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 140, 280, true, false,  10, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, 50,  100, true,false,   3, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, 65,  130, true,false,   4, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, 80,  160, true, false, 7, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 1, 35,  70,  false, true, 1, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 3, 95,  190,false, true,  3, tc));
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 155, 310,true, false, 10, tc));
    		// The fiftieth row gets i * 50 + 50, for example 100 when i = 1. Adding or removing a
    		// row shifts every later number and lets one block overlap the numbers of the next.
    		niveles.add(new DTOnivel((i * 50) + (++pos), 5, 175, 350,false, true, 10, tc));
    	}
    }
}
